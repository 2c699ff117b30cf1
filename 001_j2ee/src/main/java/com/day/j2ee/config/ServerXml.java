/*
 * Maps the root element of a server configuration to a Java object. read turns the port and
 * command attributes into checked values with fallbacks, and builds the optional servlet-engine
 * and log-file children as their own objects. write does the reverse and drops attributes that
 * equal their defaults. The nested objects read and write their own content, so this class only
 * decides which children exist. ServerXmlWriter pairs it with a DOCTYPE built from the identifiers
 * declared here.
 */
package com.day.j2ee.config;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Represents a <code>server.xml</code> file.
 */
public class ServerXml extends DefaultSerializable {
    
    /**
     * These public and system identifiers go into the DOCTYPE that ServerXmlWriter builds, with
     * ROOT_ELEMENT as its name.
     */
    public static final String PUBLIC_ID = "-//Day Software AG//DTD J2EE Server 3.0//EN";
    public static final String SYSTEM_ID = "http://www.vendor.example/dtds/server_3_0.dtd";
    
    public static final String ROOT_ELEMENT = "server";
    
    private static final String ATTRIBUTE_PORT = "port";
    private static final String ATTRIBUTE_COMMAND = "command";
    
    private static final String ELEMENT_SERVLETENGINE = "servletengine";

    private static final String ELEMENT_LOG_FILE    = "log-file";
    private static final String ELEMENT_LOG_LEVEL   = "log-level";
    
    private static final int DEFAULT_PORT = 8005;
    private static final String DEFAULT_COMMAND = "quit";
    
    private int shutdownPort;
    private String shutdownCommand;
    
    private ServletEngine servletEngine;
    private LogFile logFile;
    private String logLevel;

    public void read(Element element) throws JDOMException {
        String portString = element.getAttributeValue(ATTRIBUTE_PORT);
        if (portString != null) {
            try {
                shutdownPort = Integer.parseInt(portString);
                // 1 << 16 is 65536, so only 0 to 65535 is kept. For example, port="70000" falls
                // back to 8005, and port="abc" does too through the catch below.
                if (shutdownPort < 0 || shutdownPort >= 1 << 16) {
                    shutdownPort = DEFAULT_PORT;
                }
            }
            catch (NumberFormatException nfe) {
                shutdownPort = DEFAULT_PORT;
            }
        }
        else {
            shutdownPort = DEFAULT_PORT;
        }
        
        shutdownCommand = element.getAttributeValue(ATTRIBUTE_COMMAND);
        if (shutdownCommand == null) {
            shutdownCommand = DEFAULT_COMMAND;
        }
        
        // An absent child leaves the field as it was rather than clearing it, so on a fresh object
        // it stays null.
        Element child = element.getChild(ELEMENT_SERVLETENGINE);
        if (child != null) {
            servletEngine = new ServletEngine();
            servletEngine.read(child);
        }

        child = element.getChild(ELEMENT_LOG_FILE);
        if (child != null) {
            logFile = new LogFile();
            logFile.read(child);
        }
        logLevel = getStringValue(element, ELEMENT_LOG_LEVEL);
    }

    public void write(Element element) throws JDOMException {
        // Leaving out the default means reading the file back gives 8005 again. A fresh object
        // that has not been read holds 0, and that is written as port="0".
        if (shutdownPort != DEFAULT_PORT) {
            element.setAttribute(ATTRIBUTE_PORT, String.valueOf(shutdownPort));
        }
        // A command never set (null) is left out like the default one.
        if (shutdownCommand != null && !shutdownCommand.equals(DEFAULT_COMMAND)) {
            element.setAttribute(ATTRIBUTE_COMMAND, shutdownCommand);
        }
        setValue(element, ELEMENT_SERVLETENGINE, servletEngine);
        setValue(element, ELEMENT_LOG_FILE, logFile);
        setValue(element, ELEMENT_LOG_LEVEL, logLevel);
    }
    

    public int getShutdownPort() {
        return shutdownPort;
    }

    /**
     * Sets the shutdown port; values outside the valid port range are ignored.
     * @param port
     */
    public void setShutdownPort(int port) {
        // An out-of-range port such as -1 or 65536 leaves the previous value in place and raises
        // no error.
        if (port >= 0 && port < 1 << 16) {
            shutdownPort = port;
        }
    }

    public String getShutdownCommand() {
        return shutdownCommand;
    }

    /**
     * Sets the shutdown command; <code>null</code> or empty values are ignored.
     * @param command
     */
    public void setShutdownCommand(String command) {
        if (command != null && command.length() > 0) {
            shutdownCommand = command;
        }
    }

    public ServletEngine getServletEngine() {
        return servletEngine;
    }

    public void setServletEngine(ServletEngine engine) {
        servletEngine = engine;
    }

    public LogFile getLogFile() {
        return logFile;
    }

    public void setLogFile(LogFile logFile) {
        this.logFile = logFile;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(String string) {
        logLevel = string;
    }
}
