package com.day.portlet.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Java representation of a portlet XML.
 */
public class PortletXml extends AbstractNode {

    /**
     * 'portlet' element name.
     */
    private static final String ELEMENT_PORTLET = "portlet";

    /**
     * 'user-attribute' element name.
     */
    private static final String ELEMENT_USER_ATTRIBUTE = "user-attribute";

    /**
     * Keyed by portlet-name. Two portlets with the same name keep only the one read last.
     */
    private Map portlets = new HashMap();

    private List userAttributes = new ArrayList();

    /**
     * Just read the stream and return a portlet object.
     * @param in the stream
     * @return the representation
     * @throws ParserConfigurationException in case of an error
     * @throws SAXException in case of an error
     * @throws IOException in case of an error
     */
    public static PortletXml load(InputSource in)
            throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Without validation the schema is not enforced, so required elements may be missing and
        // their fields left null.
        dbf.setValidating(false); // validation disabled
        dbf.setNamespaceAware(true); // namespace aware
        // external entities are never expanded
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        // With both entity features off and entity expansion disabled, external entities declared
        // in the file are not fetched.
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setXIncludeAware(false);
        dbf.setExpandEntityReferences(false);

        DocumentBuilder db = dbf.newDocumentBuilder();
        // The resolver serves the bundled schema for one system id only; for every other id it
        // returns null and the parser handles it.
        db.setEntityResolver(new EntityResolver());

        Document doc = db.parse(in);
        PortletXml pxml = new PortletXml();
        pxml.read(doc);
        return pxml;
    }

    /**
     * Just iterate over the nodes and create dedicated objects.
     * @param doc the data
     */
    private void read(Document doc) {
        // Searches all descendants of the root element, so portlet elements nested deeper are read
        // as well.
        NodeList nl = doc.getDocumentElement().getElementsByTagName(ELEMENT_PORTLET);
        if (nl != null) {
            for (int i = 0; i < nl.getLength(); i++) {
                Portlet p = new Portlet();
                p.read((Element) nl.item(i));
                // A portlet without a portlet-name is stored under a null key, which HashMap
                // accepts.
                portlets.put(p.getPortletName(), p);
            }
        }

        nl = doc.getDocumentElement().getElementsByTagName(ELEMENT_USER_ATTRIBUTE);
        if (nl != null) {
            for (int i = 0; i < nl.getLength(); i++) {
                UserAttribute u = new UserAttribute();
                u.read((Element) nl.item(i));
                userAttributes.add(u);
            }
        }
    }

    /**
     * just returns the portlets map.
     * @return get the configured portlets.
     */
    public Map getPortlets() {
        return portlets;
    }

    /**
     * Retrieve a portlet by name.
     * @param name the portlet name
     * @return the portlet or null
     */
    public Portlet getPortlet(String name) {
        // Returns null when no portlet with that name was read.
        return (Portlet) portlets.get(name);  
    }

    //---------------------------------------< EntityResolver class >---------

    /**
     * Resolves the portlet schema from the local resource; every other
     * entity is left to the parser.
     */
    static class EntityResolver implements org.xml.sax.EntityResolver {

        /**
         * name of the resource containing the portlet DTD
         */
        private static final String RESOURCE_NAME =  "/resources/dtd/portlet-app_1_0.xsd";

        /**
         * system ID of the corresponding DTD
         */
        public static final String SYSTEM_ID = "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd";

        /**
         * {@inheritDoc}.
         * Just return the portlet-app_1_0.xsd resource if systemId
         * is its {@link #SYSTEM_ID}.
         */
        public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
            InputStream res = null;
            // Only the standard schema's system id is served locally; a null systemId is not it.
            if (SYSTEM_ID.equals(systemId)) {
                res = getClass().getResourceAsStream(RESOURCE_NAME);
            }
            // Returning null lets the parser resolve the entity in its default way.
            return (res != null) ? new InputSource(res) : null;
        }

    }

}
