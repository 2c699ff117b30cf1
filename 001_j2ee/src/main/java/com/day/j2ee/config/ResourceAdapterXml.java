/*
 * Models the root of a resource adapter descriptor: an optional display name and a required
 * resource adapter. The adapter is built as a ResourceAdapter and read from its child element.
 * Write puts the two back in the same order.
 */
package com.day.j2ee.config;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * The &lt;connector&gt; root of a <code>ra.xml</code>: display name and
 * resource adapter.
 */
public class ResourceAdapterXml extends DefaultSerializable {

    private static final String ELEMENT_DISPLAY_NAME = "display-name";
    private static final String ELEMENT_RESOURCEADAPTER = "resourceadapter";

    private String displayName;
    private ResourceAdapter resourceAdapter;

    public void read(Element element) throws JDOMException {
        displayName = getStringValue(element, ELEMENT_DISPLAY_NAME);
        Element child = element.getChild(ELEMENT_RESOURCEADAPTER, element.getNamespace());
        // A descriptor without this child fails here with "The <resourceadapter> element is
        // missing."; only the first such child is read.
        if (child == null) {
            throw new JDOMException("The <" + ELEMENT_RESOURCEADAPTER + "> element is missing.");
        }
        resourceAdapter = new ResourceAdapter();
        resourceAdapter.read(child);
    }

    public void write(Element element) throws JDOMException {
        setValue(element, ELEMENT_DISPLAY_NAME, displayName);
        setValue(element, ELEMENT_RESOURCEADAPTER, resourceAdapter);
    }

    public String getDisplayName() {
        return displayName;
    }

    public ResourceAdapter getResourceAdapter() {
        return resourceAdapter;
    }
}
