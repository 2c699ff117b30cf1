package com.day.j2ee.servletengine;

import com.day.j2ee.config.Param;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.FilterConfig;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

/**
 * The <code>ServletConfigImpl</code> hands a servlet or a filter its name,
 * init parameters and context.
 */
class ServletConfigImpl implements ServletConfig, FilterConfig {

    private final ServletContext context;

    private final String name;

    /** init param name to value; of two params of one name the later wins */
    private final Map params = new HashMap();

    /**
     * Creates the configuration of a servlet or a filter.
     * @param context the servlet context
     * @param name the servlet or filter name
     * @param initParams the {@link Param} objects of its &lt;init-param&gt; elements
     */
    ServletConfigImpl(ServletContext context, String name, List initParams) {
        this.context = context;
        this.name = name;
        // Values are stored as given. A later param with the same name replaces an earlier one.
        for (Iterator iter = initParams.iterator(); iter.hasNext(); ) {
            Param param = (Param) iter.next();
            params.put(param.getParamName(), param.getParamValue());
        }
    }

    public String getServletName() {
        return name;
    }

    /**
     * One instance serves either a servlet or a filter, so both names are the same value.
     */
    public String getFilterName() {
        return name;
    }

    public ServletContext getServletContext() {
        return context;
    }

    /**
     * Returns null for a name that has no init-param.
     */
    public String getInitParameter(String name) {
        return (String) params.get(name);
    }

    public Enumeration getInitParameterNames() {
        // The map is only filled in the constructor, so the enumeration sees a fixed set of names.
        return Collections.enumeration(params.keySet());
    }
}
