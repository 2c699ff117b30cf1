/*
 * Collects the taglib children of an element, in that element's namespace, into a list of TagLib
 * objects. write emits each one back as a taglib child in list order.
 */
package com.day.j2ee.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;

public class JspConfig extends DefaultSerializable {

    private static final String ELEMENT_TAGLIB = "taglib";

    private List tagLibs = new ArrayList();


    public void read(Element element) throws JDOMException {
		Namespace ns = element.getNamespace();
		// taglibs
        Iterator iter = element.getChildren(ELEMENT_TAGLIB, ns).iterator();
		while (iter.hasNext()) {
		    TagLib tagLib = new TagLib();
			// read appends, so taglibs added earlier by addTagLib or a prior read remain and are
			// written too.
			tagLib.read((Element) iter.next());
			tagLibs.add(tagLib);
		}
    }

    public void write(Element element) throws JDOMException {
		// taglibs
        Iterator iter = tagLibs.iterator();
		while (iter.hasNext()) {
            TagLib tagLib = (TagLib) iter.next();
            setValue(element, ELEMENT_TAGLIB, tagLib);
		}
    }

	public void addTagLib(TagLib tagLib) {
		tagLibs.add(tagLib);
	}
}
