package com.day.portlet.config;

import java.util.ArrayList;
import java.util.List;

import javax.portlet.PortletMode;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Java representation of a supports XML entry.
 */
public class Supports extends AbstractNode {

    /**
     * 'mime-type' element name.
     */
    private static final String ELEMENT_MIME_TYPE = "mime-type";

    /**
     * 'portlet-mode' element name.
     */
    private static final String ELEMENT_PORTLET_MODE = "portlet-mode";

    /**
     * The three know portlet modes.
     */
    private static final PortletMode[] KNOWN_PORTLET_MODES = new PortletMode[]{ PortletMode.EDIT, PortletMode.VIEW, PortletMode.HELP};

    private String mimeType;

    /**
     * Keeps one entry per portlet-mode element, in document order and including duplicates.
     */
    private List portletModes = new ArrayList();

    /**
     * {@inheritDoc}
     * Extract data points.
     */
    public void read(Element el) {
        mimeType = getChildText(el, ELEMENT_MIME_TYPE);
        // Collects portlet-mode elements at any depth below this supports element.
        NodeList nl = el.getElementsByTagName(ELEMENT_PORTLET_MODE);
        if (nl != null) {
            for (int i = 0; i < nl.getLength(); i++) {
                String p = getChildText(nl.item(i));
                // Reuses the standard constants where the name matches, so callers can compare
                // known modes by identity.
                portletModes.add(portletModeFromString(p));
            }
        }
    }

    /**
     * @return the mime type
     */
    public String getMimeType() {
        return mimeType;
    }

    /**
     * @return the supported portlet modes
     */
    public List getPortletModes() {
        return portletModes;
    }

    /**
     * Returns the known portlet mode with the given name, or a new one.
     *
     * @param s the portlet mode name
     * @return the corresponding portlet mode
     */
    private PortletMode portletModeFromString(String s) {
        PortletMode pm;
        // The match is an exact, case-sensitive comparison with each constant's string form.
        for(int i=0;i<KNOWN_PORTLET_MODES.length;i++) {
            pm = KNOWN_PORTLET_MODES[i];
            if (pm.toString().equals(s))
                return pm;
        }
        // An unknown name, custom modes included, becomes a new PortletMode. Behaviour for a null
        // text is left to the PortletMode constructor.
        return new PortletMode(s);
    }
}
