package com.day.j2ee.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Reads the <code>META-INF/ra.xml</code> of a resource adapter, JCA 1.0
 * (DOCTYPE, no namespace) or 1.5 (namespace). The parse is non-validating
 * and no DTD is fetched.
 */
public class ResourceAdapterXmlReader {

    private static final String ROOT_ELEMENT = "connector";

    private ResourceAdapterXml raXml;

    /**
     * Reads the given <code>ra.xml</code> file.
     * @param raXmlFile the file
     * @throws IOException if the file cannot be read
     * @throws JDOMException if the file is not well-formed or holds bad values
     */
    public void read(File raXmlFile) throws IOException, JDOMException {
        Element root;
        // The stream is closed in finally, even when parsing fails.
        InputStream in = new FileInputStream(raXmlFile);
        try {
            root = ServerXmlReader.createBuilder().build(in).getRootElement();
        } finally {
            in.close();
        }
        // An ra.xml with any other root is rejected, and the file is named in the message.
        if (!root.getName().equals(ROOT_ELEMENT)) {
            throw new JDOMException("Root element must be <" + ROOT_ELEMENT
                    + ">, not <" + root.getName() + ">: " + raXmlFile);
        }
        ResourceAdapterXml xml = new ResourceAdapterXml();
        xml.read(root);
        // Assigned only after a complete read, so a failed read keeps the descriptor read before.
        raXml = xml;
    }

    /**
     * Returns the descriptor read last.
     * @return the descriptor or <code>null</code> if none was read
     */
    public ResourceAdapterXml getRaXml() {
        return raXml;
    }
}
