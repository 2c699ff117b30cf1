package com.day.portlet.config;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Java representation of a portlet-preferences XML entry.
 */
public class PortletPreferences extends AbstractNode {

    /**
     * 'preference' element name.
     */
    private static final String ELEMENT_PREFERENCE = "preference";

    /**
     * Preferences are kept in document order; entries with the same name are not merged.
     */
    private List preferences = new ArrayList();

    /**
     * {@inheritDoc}
     * Just iterate over the preference entries and create dedicated
     * objects out of them.
     */
    public void read(Element el) {
        // Matches preference elements at any depth below portlet-preferences.
        NodeList nl = el.getElementsByTagName(ELEMENT_PREFERENCE);
        if (nl != null) {
            for (int i = 0; i < nl.getLength(); i++) {
                Preference p = new Preference();
                p.read((Element) nl.item(i));
                preferences.add(p);
            }
        }
    }

    public List getPreferences() {
        return preferences;
    }

}
