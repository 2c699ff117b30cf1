/*
 * Turns one portlet element of a parsed portlet descriptor into plain fields and collections. read
 * fills the four text fields from child text, then walks the init-param, supports, portlet-info
 * and portlet-preferences elements, handing each to its own node class to read, and the getters
 * expose what was collected. read must run before the getters return anything but null or empty
 * collections, and a second call adds to the existing map and list rather than replacing them.
 */
package com.day.portlet.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Java representation of a portlet XML entry.
 */
public class Portlet extends AbstractNode {

    /**
     * 'description' element name.
     */
    private static final String ELEMENT_DESCRIPTION = "description";
    /**
     * 'portlet-name' element name.
     */
    private static final String ELEMENT_PORTLET_NAME = "portlet-name";
    /**
     * 'display-name' element name.
     */
    private static final String ELEMENT_DISPLAY_NAME = "display-name";
    /**
     * 'portlet-class' element name.
     */
    private static final String ELEMENT_PORTLET_CLASS = "portlet-class";
    /**
     * 'init-param' element name.
     */
    private static final String ELEMENT_INIT_PARAM = "init-param";
    /**
     * 'supports' element name.
     */
    private static final String ELEMENT_SUPPORTS = "supports";
    /**
     * 'portlet-info' element name.
     */
    private static final String ELEMENT_PORTLET_INFO = "portlet-info";
    /**
     * 'portlet-preferences' element name.
     */
    private static final String ELEMENT_PORTLET_PREFERENCES = "portlet-preferences";

    private String description;

    private String portletName;

    private String displayName;

    private String portletClass;

    /**
     * Maps init-param names to values; a repeated name keeps the value read last, because each put
     * replaces the earlier entry.
     */
    private Map initParams = new HashMap();

    /**
     * Holds Supports objects in the document order of their elements.
     */
    private List supportsList = new ArrayList();

    /**
     * Stays null when the element has no portlet-info descendant; portletPreferences below behaves
     * the same way.
     */
    private PortletInfo portletInfo;

    private PortletPreferences portletPreferences;

    /**
     * {@inheritDoc}
     * Just start a few nodes list, iterate over them and put them
     * in the appropriate list.
     */
    public void read(Element el) {
        NodeList nl = null;

        // description
        description = getChildText(el, ELEMENT_DESCRIPTION);

        // portlet-name
        portletName = getChildText(el, ELEMENT_PORTLET_NAME);

        // display-name
        displayName = getChildText(el, ELEMENT_DISPLAY_NAME);

        // portlet-class
        portletClass = getChildText(el, ELEMENT_PORTLET_CLASS);

        // init-param
        nl = el.getElementsByTagName(ELEMENT_INIT_PARAM);
        // getElementsByTagName matches descendants at any depth, not only direct children, and an
        // empty list simply skips the loop.
        if (nl != null) {
            for (int i = 0; i < nl.getLength(); i++) {
                InitParam ip = new InitParam();
                ip.read((Element) nl.item(i));
                initParams.put(ip.getName(), ip.getValue());
            }
        }

        // supports
        nl = el.getElementsByTagName(ELEMENT_SUPPORTS);
        if (nl != null) {
            for (int i = 0; i < nl.getLength(); i++) {
                Supports s = new Supports();
                s.read((Element) nl.item(i));
                supportsList.add(s);
            }
        }

        // portlet-info
        nl = el.getElementsByTagName(ELEMENT_PORTLET_INFO);
        // Only the first portlet-info in document order is read; any later ones are ignored.
        if (nl != null && nl.getLength() >= 1) {
            portletInfo = new PortletInfo();
            portletInfo.read((Element) nl.item(0));
        }

        // portlet-preferences
        nl = el.getElementsByTagName(ELEMENT_PORTLET_PREFERENCES);
        if (nl != null && nl.getLength() >= 1) {
            portletPreferences = new PortletPreferences();
            // The getter returns the object created on the line above, so this reads into that
            // fresh instance.
            getPortletPreferences().read((Element) nl.item(0));
        }

    }

    public String getDescription() {
        return description;
    }

    public String getPortletName() {
        return portletName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPortletClass() {
        return portletClass;
    }

    public Map getInitParams() {
        // Returns the live map filled by read, so changes a caller makes are seen by this object
        // too.
        return initParams;
    }

    public List getSupports() {
        return supportsList;
    }

    public PortletInfo getPortletInfo() {
        return portletInfo;
    }

    public PortletPreferences getPortletPreferences() {
        return portletPreferences;
    }

}
