package com.day.portlet.container;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Set;

import javax.portlet.PortletContext;
import javax.portlet.PortletRequestDispatcher;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;

/**
 * Default implementation for PortletContext. Everything is delegated to
 * the servlet context of the web application the portlet lives in.
 */
class PortletContextImpl implements PortletContext {

    /**
     * server info returned by {@link #getServerInfo()}.
     */
    private static final String SERVER_INFO = "com.day.portlet/1.0";

    /**
     * the servlet context.
     */
    private final ServletContext servletContext;

    /**
     * Constructor.
     * @param servletContext the servlet context to delegate to
     */
    public PortletContextImpl(ServletContext servletContext) {
        // Not checked for null; a null context fails on the first delegated call.
        this.servletContext = servletContext;
    }

    /**
     * {@inheritDoc}
     */
    public String getServerInfo() {
        // A fixed string, not the server info of the servlet container.
        return SERVER_INFO;
    }

    /**
     * {@inheritDoc}
     */
    public PortletRequestDispatcher getRequestDispatcher(String path) {
        // Null when the servlet context has no dispatcher for the path.
        return wrap(servletContext.getRequestDispatcher(path));
    }

    /**
     * {@inheritDoc}
     */
    public PortletRequestDispatcher getNamedDispatcher(String name) {
        return wrap(servletContext.getNamedDispatcher(name));
    }

    /**
     * Wraps a servlet request dispatcher.
     * @param rd the servlet request dispatcher, may be null
     * @return the portlet request dispatcher or null
     */
    private PortletRequestDispatcher wrap(RequestDispatcher rd) {
        // Null passes through, so callers see the same "no dispatcher" result as in the servlet
        // API.
        return (rd == null) ? null : new PortletRequestDispatcherImpl(this, rd);
    }

    /**
     * {@inheritDoc}
     */
    public InputStream getResourceAsStream(String path) {
        // Paths are resolved by the servlet context, relative to the web app root.
        return servletContext.getResourceAsStream(path);
    }

    /**
     * The version of the portlet API, 1.0.
     */
    public int getMajorVersion() {
        // The portlet API version, independent of the servlet context's version.
        return 1;
    }

    /**
     * The version of the portlet API, 1.0.
     */
    public int getMinorVersion() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    public String getMimeType(String file) {
        return servletContext.getMimeType(file);
    }

    /**
     * {@inheritDoc}
     */
    public String getRealPath(String path) {
        return servletContext.getRealPath(path);
    }

    /**
     * {@inheritDoc}
     */
    public Set getResourcePaths(String path) {
        // The set comes straight from the servlet context.
        return servletContext.getResourcePaths(path);
    }

    /**
     * {@inheritDoc}
     */
    public URL getResource(String path) throws MalformedURLException {
        return servletContext.getResource(path);
    }

    /**
     * {@inheritDoc}
     */
    public Object getAttribute(String name) {
        // Attributes live in the servlet context, so portlets and servlets of the web app see the
        // same values.
        return servletContext.getAttribute(name);
    }

    /**
     * {@inheritDoc}
     */
    public Enumeration getAttributeNames() {
        return servletContext.getAttributeNames();
    }

    /**
     * {@inheritDoc}
     */
    public String getInitParameter(String name) {
        return servletContext.getInitParameter(name);
    }

    /**
     * {@inheritDoc}
     */
    public Enumeration getInitParameterNames() {
        return servletContext.getInitParameterNames();
    }

    /**
     * {@inheritDoc}
     */
    public void log(String msg) {
        servletContext.log(msg);
    }

    /**
     * {@inheritDoc}
     */
    public void log(String message, Throwable throwable) {
        servletContext.log(message, throwable);
    }

    /**
     * {@inheritDoc}
     */
    public void removeAttribute(String name) {
        servletContext.removeAttribute(name);
    }

    /**
     * {@inheritDoc}
     */
    public void setAttribute(String name, Object object) {
        servletContext.setAttribute(name, object);
    }

    /**
     * {@inheritDoc}
     */
    public String getPortletContextName() {
        // The servlet context's display name, which may be null.
        return servletContext.getServletContextName();
    }
}
