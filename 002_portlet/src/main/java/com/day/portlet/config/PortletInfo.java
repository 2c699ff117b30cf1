package com.day.portlet.config;

import org.w3c.dom.Element;

/**
 * Java representation of a portlet-info XML entry.
 */
public class PortletInfo extends AbstractNode {

    /**
     * 'title' element name.
     */
    private static final String ELEMENT_TITLE = "title";

    /**
     * 'short-title' element name.
     */
    private static final String ELEMENT_SHORT_TITLE = "short-title";

    /**
     * 'keywords' element name.
     */
    private static final String ELEMENT_KEYWORDS = "keywords";

    /**
     * The three fields are null until read is called, and stay null if the matching child is
     * absent.
     */
    private String title;

    private String shortTitle;

    private String keywords;

    /**
     * {@inheritDoc}
     * Extract the node's data.
     */
    public void read(Element el) {
        // Each value is read independently, so a missing title does not affect the short title or
        // keywords.
        title = getChildText(el, ELEMENT_TITLE);
        shortTitle = getChildText(el, ELEMENT_SHORT_TITLE);
        keywords = getChildText(el, ELEMENT_KEYWORDS);
    }

    public String getTitle() {
        return title;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public String getKeywords() {
        return keywords;
    }


}
