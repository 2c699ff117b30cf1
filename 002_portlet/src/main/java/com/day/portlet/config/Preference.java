package com.day.portlet.config;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * Java representation of a preference XML entry.
 */
public class Preference extends AbstractNode {

    /**
     * 'name' element name.
     */
    private static final String ELEMENT_NAME = "name";

    /**
     * 'value' element name.
     */
    private static final String ELEMENT_VALUE = "value";

    /**
     * 'read-only' element name.
     */
    private static final String ELEMENT_READ_ONLY = "read-only";


    private String name;

    /**
     * Null when there is no value child. Otherwise it holds one entry per comma-separated part.
     */
    private String[] values;

    private Boolean readOnly;

    /**
     * {@inheritDoc}
     * Extract data values and parse values.
     */
    public void read(Element el) {
        name = getChildText(el, ELEMENT_NAME);
        values = parseValues(getChildText(el, ELEMENT_VALUE));
        // Boolean.valueOf never returns null and maps anything except a case-insensitive "true"
        // (including null) to false, so a missing read-only element means not read-only.
        readOnly = Boolean.valueOf(getChildText(el, ELEMENT_READ_ONLY));
    }

    /**
     * @return the preference name.
     */
    public String getName() {
        return name;
    }

    /**
     * @return the preference value(s).
     */
    public String[] getValues() {
        return values;
    }

    /**
     * @return the read-only flag.
     */
    public boolean isReadOnly() {
        // The null branch only applies before read has been called.
        return (readOnly == null) ? true : readOnly.booleanValue();
    }

    /**
     * Transforms a comma separated value string into an array.
     * @param str the string to parse
     * @return the result
     */
    private String[] parseValues(String str) {
        if (str == null) {
            return null;
        }
        // When the string has no comma, a single-element array is returned without splitting.
        int i = str.indexOf(',');
        if (i == -1) {
            return new String[]{str};
        }
        ArrayList l = new ArrayList();
        i = 0;
        // Empty parts are kept and nothing is trimmed: "a,,b" gives ["a", "", "b"] and " a, b"
        // gives [" a", " b"]. A trailing comma adds no empty last entry, so "a," gives ["a"].
        while (i < str.length()) {
            int j = str.indexOf(',', i);
            if (j == -1) {
                j = str.length();
            }
            l.add(str.substring(i, j));
            i = j + 1;
        }
        String[] values = new String[l.size()];
        return (String[]) l.toArray(values);
    }

}
