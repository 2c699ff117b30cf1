package com.day.j2ee.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Utility class to read a <code>WEB-INF/web.xml</code> file into a
 * {@link WebXml}: 2.2/2.3 files with a DOCTYPE and no namespace, and 2.4
 * files in the namespace <code>http://java.sun.com/xml/ns/j2ee</code>. The
 * parse is non-validating and the DTD named in the DOCTYPE is never fetched.
 */
public class WebXmlReader {

    private WebXmlReader() {
        // static only
    }

    /**
     * Reads the web application descriptor from the file.
     * @param webXml the <code>web.xml</code> file
     * @return the descriptor
     * @throws IOException if the file cannot be read
     * @throws JDOMException if the file is not well-formed or holds bad values
     */
    public static WebXml parse(File webXml) throws IOException, JDOMException {
        // The file stream is closed here even when parsing fails. The stream overload leaves
        // closing to its caller.
        InputStream in = new FileInputStream(webXml);
        try {
            return parse(in);
        } finally {
            in.close();
        }
    }

    /**
     * Reads the web application descriptor from the stream, which is not closed.
     * @param in the stream
     * @return the descriptor
     * @throws IOException if the stream cannot be read
     * @throws JDOMException if the content is not well-formed or holds bad values
     */
    public static WebXml parse(InputStream in) throws IOException, JDOMException {
        // Any root other than WebXml.ROOT_ELEMENT is rejected before WebXml.read runs, so read
        // only ever sees the expected root.
        Element root = ServerXmlReader.createBuilder().build(in).getRootElement();
        if (!root.getName().equals(WebXml.ROOT_ELEMENT)) {
            throw new JDOMException("Root element must be <" + WebXml.ROOT_ELEMENT
                    + ">, not <" + root.getName() + ">");
        }
        // A fresh descriptor per parse, so nothing carries over between files.
        WebXml webXml = new WebXml();
        webXml.read(root);
        return webXml;
    }
}
