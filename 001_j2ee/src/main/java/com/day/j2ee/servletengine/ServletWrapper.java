package com.day.j2ee.servletengine;

import com.day.util.LogHelper;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestWrapper;
import javax.servlet.ServletResponse;

/**
 * The <code>ServletWrapper</code> holds one servlet of a web application. The
 * servlet is created and initialized on load-on-startup or on its first
 * request, and destroyed when the application stops.
 */
class ServletWrapper {

    private final WebApplication application;

    private final com.day.j2ee.config.Servlet config;

    /**
     * Volatile because service reads it without the lock. It is assigned only once init has
     * returned, so that read never sees a half-initialized servlet.
     */
    private volatile Servlet servlet;

    /**
     * Creates a wrapper without a configured servlet; subclasses serve the
     * requests themselves.
     */
    ServletWrapper() {
        this(null, null);
    }

    /**
     * Creates a wrapper for a configured servlet.
     * @param application the application of the servlet
     * @param config the &lt;servlet&gt; configuration
     */
    ServletWrapper(WebApplication application, com.day.j2ee.config.Servlet config) {
        this.application = application;
        this.config = config;
    }

    /**
     * Returns the servlet name.
     * @return the servlet name, <code>null</code> for an unconfigured wrapper
     */
    public String getServletName() {
        return config == null ? null : config.getServletName();
    }

    /**
     * Returns the servlet configuration.
     * @return the &lt;servlet&gt; configuration
     */
    com.day.j2ee.config.Servlet getConfig() {
        return config;
    }

    /**
     * Creates and initializes the servlet unless this is done already.
     * @throws ServletException if the servlet cannot be created or initialized
     */
    synchronized void init() throws ServletException {
        if (servlet == null) {
            Servlet s;
            try {
                s = (Servlet) application.newInstance(config.getServletClass());
            } catch (Exception e) {
                throw new ServletException("Unable to create servlet " + getServletName(), e);
            }
            s.init(new ServletConfigImpl(application.getServletContext(), config.getServletName(),
                    config.getInitParams()));
            // Assigned only after init succeeds. If creation or init throws, it stays null, and
            // the next request tries again.
            servlet = s;
        }
    }

    /**
     * Serves a request with the servlet, initializing it first if needed.
     * While it runs, the servlet is the request's current servlet (for its
     * security-role-refs).
     *
     * @param req the request
     * @param res the response
     * @throws IOException if an I/O error occurs
     * @throws ServletException if the servlet fails
     */
    public void service(ServletRequest req, ServletResponse res)
            throws IOException, ServletException {
        Servlet s = servlet;
        if (s == null) {
            // init is synchronized and checks again, so concurrent first requests create only one
            // instance.
            init();
            s = servlet;
        }
        ServletRequest inner = req;
        // Unwraps filter wrappers to reach the engine's own request; for any other request, no
        // current servlet is tracked.
        while (inner instanceof ServletRequestWrapper) {
            inner = ((ServletRequestWrapper) inner).getRequest();
        }
        RequestImpl request = inner instanceof RequestImpl ? (RequestImpl) inner : null;
        // The previous servlet is saved so that a nested include or forward restores the outer one
        // afterwards, even on an exception.
        ServletWrapper previous = request == null ? null : request.getServlet();
        if (request != null) {
            request.setServlet(this);
        }
        try {
            s.service(req, res);
        } finally {
            if (request != null) {
                request.setServlet(previous);
            }
        }
    }

    /**
     * Destroys the servlet if it was initialized.
     */
    synchronized void destroy() {
        if (servlet != null) {
            try {
                servlet.destroy();
            } catch (RuntimeException e) {
                // A failing destroy is only logged; the servlet is dropped either way.
                LogHelper.warn(application.getLogger(), "Servlet destroy failed", e);
            }
            servlet = null;
        }
    }
}
