package com.day.j2ee.servletengine;

import com.day.j2ee.config.Param;
import com.day.j2ee.config.Servlet;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

/**
 * The <code>ServletConfigImpl</code> hands a servlet its name, init
 * parameters and context.
 */
class ServletConfigImpl implements ServletConfig {

    private final ServletContext context;

    private final Servlet config;

    /**
     * Creates the configuration of a servlet.
     * @param context the servlet context
     * @param config the &lt;servlet&gt; configuration
     */
    ServletConfigImpl(ServletContext context, Servlet config) {
        this.context = context;
        this.config = config;
    }

    public String getServletName() {
        return config.getServletName();
    }

    public ServletContext getServletContext() {
        return context;
    }

    public String getInitParameter(String name) {
        Param param = config.getInitParam(name);
        return param == null ? null : param.getParamValue();
    }

    public Enumeration getInitParameterNames() {
        return toEnumeration(config.initParamNames());
    }

    /**
     * Copies an iterator into an enumeration.
     */
    static Enumeration toEnumeration(Iterator iter) {
        Vector v = new Vector();
        while (iter.hasNext()) {
            v.add(iter.next());
        }
        return v.elements();
    }
}
