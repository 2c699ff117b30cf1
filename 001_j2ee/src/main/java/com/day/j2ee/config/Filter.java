package com.day.j2ee.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;

/**
 * Filter declaration with its init parameters in document order.
 */
public class Filter extends DefaultSerializable {

    private static final String ELEMENT_FILTER_NAME = "filter-name";
    private static final String ELEMENT_FILTER_CLASS = "filter-class";
    private static final String ELEMENT_INIT_PARAM = "init-param";

    private String filterName;
    private String filterClass;
    private List initParams = new ArrayList();

    /**
     * Cache of params by name, built on first lookup and dropped by setInitParams and addInitParam.
     */
    private transient Map initParamMap;


    public void read(Element element) throws JDOMException {
		Namespace ns = element.getNamespace();
        filterName = getStringValue(element, ELEMENT_FILTER_NAME);
        filterClass = getStringValue(element, ELEMENT_FILTER_CLASS);
		// init params
        Iterator iter = element.getChildren(ELEMENT_INIT_PARAM, ns).iterator();
		while (iter.hasNext()) {
		    Param param = new Param();
			param.read((Element) iter.next());
			initParams.add(param);
		}
    }

    public void write(Element element) throws JDOMException {
        setValue(element, ELEMENT_FILTER_NAME, filterName);
        setValue(element, ELEMENT_FILTER_CLASS, filterClass);
		// init params
        Iterator iter = initParams.iterator();
		while (iter.hasNext()) {
			Param param = (Param) iter.next();
            setValue(element, ELEMENT_INIT_PARAM, param);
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
	 * @return Returns the filterClass.
	 */
	public String getFilterClass() {
		return filterClass;
	}

	/**
	 * @param filterClass The filterClass to set.
	 */
	public void setFilterClass(String filterClass) {
		this.filterClass = filterClass;
	}

	/**
	 * @return Returns the initParams.
	 */
	public List getInitParams() {
		return initParams;
	}

	/**
	 * @param initParams The initParams to set.
	 */
	public void setInitParams(List initParams) {
		this.initParams = initParams;
		initParamMap = null;
	}

	/**
	 * Adds an init param; the next lookup sees it.
	 */
	public void addInitParam(Param initParam) {
		initParams.add(initParam);
		initParamMap = null;
	}

	/**
	 * Returns an Iterator of the initialization parameter names.
	 */
	public Iterator initParamNames() {
		if (initParamMap == null) {
			setupInitParamMap();
		}
		// Names come from the map, so duplicates appear once and order is not kept.
		return initParamMap.keySet().iterator();
	}

	/**
	 * Returns the initialization parameter for the name
	 * <code>paramName</code> or <code>null</code> if the parameter
	 * does not exist.
	 * @param paramName the parameter name.
	 */
	public Param getInitParam(String paramName) {
		if (initParamMap == null) {
			setupInitParamMap();
		}
		return (Param) initParamMap.get(paramName);
	}

	protected void setupInitParamMap() {
		initParamMap = new HashMap();
		Iterator iter = initParams.iterator();
		while (iter.hasNext()) {
			Param param = (Param) iter.next();
			// With duplicate names the later param wins.
			initParamMap.put(param.getParamName(), param);
		}
	}
}
