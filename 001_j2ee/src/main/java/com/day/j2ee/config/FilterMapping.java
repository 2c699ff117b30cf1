package com.day.j2ee.config;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;

/**
 * Maps a filter to a servlet name or URL pattern for the chosen dispatchers.
 */
public class FilterMapping extends DefaultSerializable {

	private static final String ELEMENT_FILTER_NAME = "filter-name";
	private static final String ELEMENT_SERVLET_NAME = "servlet-name";
	private static final String ELEMENT_URL_PATTERN = "url-pattern";
	private static final String ELEMENT_DISPATCHER = "dispatcher";

	/**
	 * Shared default used when no dispatcher is given; it is one instance for all mappings, so
	 * adding to it changes every default mapping.
	 */
	private static final Dispatcher.Set DEFAULT_DISPATCHERS
			= new Dispatcher.Set();
	static {
		DEFAULT_DISPATCHERS.add(Dispatcher.REQUEST);
	}

	/**
	 * The dispatchers in the order they are written.
	 */
	private static final Dispatcher[] DISPATCHERS = {
		Dispatcher.REQUEST, Dispatcher.FORWARD, Dispatcher.INCLUDE, Dispatcher.ERROR
	};

    private String filterName;
    private String servletName;
    private String urlPattern;
    private Dispatcher.Set dispatchers;


    public void read(Element element) throws JDOMException {
		Namespace ns = element.getNamespace();
        filterName = getStringValue(element, ELEMENT_FILTER_NAME);
        servletName = getStringValue(element, ELEMENT_SERVLET_NAME);
        urlPattern = getStringValue(element, ELEMENT_URL_PATTERN);
		List list = element.getChildren(ELEMENT_DISPATCHER, ns);
		// No dispatcher elements means REQUEST only.
		if (list.isEmpty()) {
			dispatchers = DEFAULT_DISPATCHERS;
		} else {
			dispatchers = new Dispatcher.Set();
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				Element child = (Element) iter.next();
				// An unknown dispatcher text throws IllegalArgumentException, not JDOMException.
				dispatchers.add(Dispatcher.valueOf(child.getTextTrim()));
			}
		}
    }

    /**
     * Dispatchers are written unless they are REQUEST alone, which is what no dispatcher element
     * reads back as.
     */
    public void write(Element element) throws JDOMException {
        setValue(element, ELEMENT_FILTER_NAME, filterName);
        setValue(element, ELEMENT_SERVLET_NAME, servletName);
        setValue(element, ELEMENT_URL_PATTERN, urlPattern);
        if (dispatchers != null && (dispatchers.contains(Dispatcher.FORWARD)
                || dispatchers.contains(Dispatcher.INCLUDE) || dispatchers.contains(Dispatcher.ERROR))) {
            for (int i = 0; i < DISPATCHERS.length; i++) {
                if (dispatchers.contains(DISPATCHERS[i])) {
                    setValue(element, ELEMENT_DISPATCHER, DISPATCHERS[i]);
                }
            }
        }
    }

	/**
	 * @return Returns the filterName.
	 */
	public String getFilterName() {
		return filterName;
	}

	/**
	 * @param filterName The filterName to set.
	 */
	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}

	/**
	 * @return Returns the servletName.
	 */
	public String getServletName() {
		return servletName;
	}

	/**
	 * @param servletName The servletName to set.
	 */
	public void setServletName(String servletName) {
		this.servletName = servletName;
	}

	/**
	 * @return Returns the urlPattern.
	 */
	public String getUrlPattern() {
		return urlPattern;
	}

	/**
	 * @param urlPattern The urlPattern to set.
	 */
	public void setUrlPattern(String urlPattern) {
		this.urlPattern = urlPattern;
	}

	/**
	 * @return Returns the dispatchers.
	 */
	public Dispatcher.Set getDispatchers() {
		return dispatchers;
	}

	/**
	 * @param dispatchers The dispatchers to set.
	 */
	public void setDispatchers(Dispatcher.Set dispatchers) {
		this.dispatchers = dispatchers;
	}
}
