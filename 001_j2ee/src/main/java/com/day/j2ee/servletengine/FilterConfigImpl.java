package com.day.j2ee.servletengine;

import com.day.j2ee.config.Filter;
import com.day.j2ee.config.Param;

import java.util.Enumeration;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;

/**
 * The <code>FilterConfigImpl</code> hands a filter its name, init parameters
 * and context.
 */
class FilterConfigImpl implements FilterConfig {

    private final ServletContext context;

    private final Filter config;

    /**
     * Creates the configuration of a filter.
     * @param context the servlet context
     * @param config the &lt;filter&gt; configuration
     */
    FilterConfigImpl(ServletContext context, Filter config) {
        this.context = context;
        this.config = config;
    }

    public String getFilterName() {
        return config.getFilterName();
    }

    public ServletContext getServletContext() {
        return context;
    }

    public String getInitParameter(String name) {
        Param param = config.getInitParam(name);
        return param == null ? null : param.getParamValue();
    }

    public Enumeration getInitParameterNames() {
        return ServletConfigImpl.toEnumeration(config.initParamNames());
    }
}
