package com.day.j2ee.config;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * A &lt;web-application&gt; element.
 */
public final class WebApplication extends DefaultSerializable {
    
    private static final String ELEMENT_CONTEXT = "context";
    private static final String ELEMENT_PATH    = "path";
    private static final String ELEMENT_LEVEL   = "log-level";
    private static final String ELEMENT_RUN_ON_STARTUP = "run-on-startup";
    
    public static final String STATE_SUSPENDED = "suspended";

    /** context path to identify application */
    private String context;
    /** Contains the path to the application */
    private String path;
    /** The loglevel of this application. */
    private String level;
    /** Web application should run on startup of server. */
    private String runOnStartup;

    public void read(Element element) throws JDOMException {
        context = getStringValue(element, ELEMENT_CONTEXT);
        path = getStringValue(element, ELEMENT_PATH);
        level = getStringValue(element, ELEMENT_LEVEL);
        runOnStartup = getStringValue(element, ELEMENT_RUN_ON_STARTUP);
        // An absent run-on-startup reads as the string "true", so the value written back is
        // explicit.
        if (runOnStartup == null) {
            // run on startup by default
            runOnStartup = String.valueOf(true);
        }
        
        // Validation runs after all fields are assigned, so a failed read still leaves them
        // overwritten.
        if (!isValidContextPath(context)) {
            throw new JDOMException("The context path is invalid: " + context);
        }
    }

    public void write(Element element) throws JDOMException {
        setValue(element, ELEMENT_CONTEXT, context);
        setValue(element, ELEMENT_PATH, path);
        setValue(element, ELEMENT_LEVEL, level);
        setValue(element, ELEMENT_RUN_ON_STARTUP, runOnStartup);
    }

    public void setContext(String contextPath) {
        // Applies the same rule as read(); the field is unchanged when the check throws.
        if (!isValidContextPath(contextPath)) {
            throw new IllegalArgumentException("The context path is invalid: " + contextPath);
        }
        context = contextPath;
    }

    public String getContext() {
        return context;
    }

    public void setPath(String string) {
        path = string;
    }

    public String getPath() {
        return path;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getLevel() {
        return level;
    }

    public void setRunOnStartup(String value) {
        runOnStartup = value;
    }
    
    public String getRunOnStartup() {
        return runOnStartup;
    }
    
    /** 
     * The method tests a String against the criterias of a valid context path
     *  Criteria are: Only strings that start with "/" and don't end with "/"
     *                and the one string "/"
     * @param contextPath
     * @return <code>true</code> - string valid context path
     * <code>false</code> - string not corresponding to context path criteria
     */
    private static boolean isValidContextPath(String contextPath) {

        // Examples: "/" and "/app" are valid; "/app/", "app" and null are not. The empty string
        // fails because it does not start with "/".
        if (contextPath == null || 
                !(contextPath.equals("/") || 
                        (contextPath.startsWith("/") && !contextPath.endsWith("/")))) {
            return false;
        }
        return true;
    }
}
