package com.day.j2ee.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Utility class to read a <code>server.xml</code> file into a
 * <code>ServerXml</code> object. The parse is non-validating and the DTD
 * named in the DOCTYPE is never fetched.
 */
public class ServerXmlReader {

    private ServerXmlReader() {
        // static only
    }

    /**
     * Reads the server configuration from the file.
     * @param file the <code>server.xml</code> file
     * @return the configuration
     * @throws java.io.FileNotFoundException if the file does not exist
     * @throws IOException if the file cannot be read
     * @throws JDOMException if the file is not well-formed or holds bad values
     */
    public static ServerXml parse(File file) throws IOException, JDOMException {
        Document doc;
        InputStream in = new FileInputStream(file);
        try {
            // The stream is closed in finally, even when the build fails.
            doc = createBuilder().build(in);
        } finally {
            in.close();
        }
        Element root = doc.getRootElement();
        // Only the local name is compared, so a root in any namespace passes.
        if (!root.getName().equals(ServerXml.ROOT_ELEMENT)) {
            throw new JDOMException("Root element must be <" + ServerXml.ROOT_ELEMENT
                    + ">, not <" + root.getName() + ">: " + file);
        }
        ServerXml serverXml = new ServerXml();
        serverXml.read(root);
        return serverXml;
    }

    /**
     * Returns a non-validating builder that resolves every external entity
     * (such as the DTD) to an empty document.
     */
    static SAXBuilder createBuilder() {
        // A new builder is made per call, and both file readers share this setup. The resolver
        // below hands the parser an empty document in place of any external entity, so parsing
        // never goes to the network.
        SAXBuilder builder = new SAXBuilder(false);
        builder.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        return builder;
    }
}
