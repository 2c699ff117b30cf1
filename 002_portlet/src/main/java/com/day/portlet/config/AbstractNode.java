package com.day.portlet.config;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base class of the java representations of the portlet.xml entries.
 * It provides the helpers the subclasses use to read the text of their
 * child elements.
 */
public class AbstractNode {

    /**
     * Reads the data of this entry from the given element. This default
     * implementation does nothing.
     * @param el the element to read
     */
    public void read(Element el) {
    }

    /**
     * Returns the trimmed text of the first direct child element of
     * <code>el</code> with the given local name.
     * @param el the parent element
     * @param childName the local name of the child element
     * @return the text or <code>null</code> if there is no such child
     */
    protected String getChildText(Element el, String childName) {
        // Only direct children are scanned; the first match wins and later ones of the same name
        // are ignored.
        for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                // DOM gives no local name for nodes built without namespace support, so the node
                // name, prefix included, is compared instead.
                String name = n.getLocalName();
                if (name == null) {
                    name = n.getNodeName();
                }
                if (name.equals(childName)) {
                    return getChildText(n);
                }
            }
        }
        return null;
    }

    /**
     * Returns the trimmed text content of the given node.
     * @param node the node
     * @return the text, empty if the node has no text
     */
    protected String getChildText(Node node) {
        // Text content joins all descendant text; trimming drops the whitespace of indented XML.
        return node.getTextContent().trim();
    }
}
