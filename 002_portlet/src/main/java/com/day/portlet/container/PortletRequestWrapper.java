/*
 * Forwards every PortletRequest method unchanged to one wrapped request, so subclasses can
 * override only the calls they need to change; ActionRequestImpl, for example, replaces the two
 * getPortletSession methods and inherits the rest. The wrapper holds no state of its own beyond
 * the wrapped request, so every value read or written through it lives in that request.
 */
package com.day.portlet.container;

import java.security.Principal;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;

import javax.portlet.PortalContext;
import javax.portlet.PortletMode;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;
import javax.portlet.WindowState;

/**
 * Default implementation for PortletRequest.
 */
class PortletRequestWrapper implements PortletRequest {

    /**
     * wrapped instance.
     */
    private final PortletRequest delegatee;

    /**
     * Constructor.
     * @param req the wrapped instance
     */
    public PortletRequestWrapper(PortletRequest req) {
        // There is no null check: a null request is accepted here and fails with a
        // NullPointerException on the first forwarded call.
        delegatee = req;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isWindowStateAllowed(WindowState ws) {
        // Allowed window states and portlet modes are decided by the wrapped request; this class
        // adds no checks of its own.
        return delegatee.isWindowStateAllowed(ws);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isPortletModeAllowed(PortletMode pm) {
        return delegatee.isPortletModeAllowed(pm);
    }

    /**
     * {@inheritDoc}
     */
    public PortletMode getPortletMode() {
        return delegatee.getPortletMode();
    }

    /**
     * {@inheritDoc}
     */
    public WindowState getWindowState() {
        return delegatee.getWindowState();
    }

    /**
     * {@inheritDoc}
     */
    public PortletPreferences getPreferences() {
        return delegatee.getPreferences();
    }

    /**
     * {@inheritDoc}
     */
    public PortletSession getPortletSession() {
        // A subclass that overrides getPortletSession(boolean) must override this one too, because
        // here the no-argument form goes straight to the wrapped request rather than through the
        // other method.
        return delegatee.getPortletSession();
    }

    /**
     * {@inheritDoc}
     */
    public PortletSession getPortletSession(boolean create) {
        return delegatee.getPortletSession(create);
    }

    /**
     * {@inheritDoc}
     */
    public String getProperty(String name) {
        return delegatee.getProperty(name);
    }

    /**
     * {@inheritDoc}
     */
    public Enumeration getProperties(String name) {
        return delegatee.getProperties(name);
    }

    /**
     * {@inheritDoc}
     */
    public Enumeration getPropertyNames() {
        return delegatee.getPropertyNames();
    }

    /**
     * {@inheritDoc}
     */
    public PortalContext getPortalContext() {
        return delegatee.getPortalContext();
    }

    /**
     * {@inheritDoc}
     */
    public String getAuthType() {
        return delegatee.getAuthType();
    }

    /**
     * {@inheritDoc}
     */
    public String getContextPath() {
        return delegatee.getContextPath();
    }

    /**
     * {@inheritDoc}
     */
    public String getRemoteUser() {
        return delegatee.getRemoteUser();
    }

    /**
     * {@inheritDoc}
     */
    public Principal getUserPrincipal() {
        return delegatee.getUserPrincipal();
    }

    /**
     * {@inheritDoc}
     */
    public boolean isUserInRole(String role) {
        return delegatee.isUserInRole(role);
    }

    /**
     * {@inheritDoc}
     */
    public Object getAttribute(String name) {
        // Attribute reads and writes go to the wrapped request, so a value set through either
        // object is visible through the other, and lookups such as the servlet-object attributes
        // read by PortletRequestDispatcherImpl give the same result on the wrapper or the wrapped
        // request.
        return delegatee.getAttribute(name);
    }

    /**
     * {@inheritDoc}
     */
    public Enumeration getAttributeNames() {
        return delegatee.getAttributeNames();
    }

    /**
     * {@inheritDoc}
     */
    public String getParameter(String name) {
        return delegatee.getParameter(name);
    }

    /**
     * {@inheritDoc}
     */
    public Enumeration getParameterNames() {
        return delegatee.getParameterNames();
    }

    /**
     * {@inheritDoc}
     */
    public String[] getParameterValues(String name) {
        return delegatee.getParameterValues(name);
    }

    /**
     * {@inheritDoc}
     */
    public Map getParameterMap() {
        // Returns the wrapped request's map object itself; no copy is made here.
        return delegatee.getParameterMap();
    }

    /**
     * {@inheritDoc}
     */
    public boolean isSecure() {
        return delegatee.isSecure();
    }

    /**
     * {@inheritDoc}
     */
    public void setAttribute(String name, Object val) {
        // Writes land in the wrapped request's attribute store; there is no local attribute map to
        // keep in sync.
        delegatee.setAttribute(name, val);
    }

    /**
     * {@inheritDoc}
     */
    public void removeAttribute(String name) {
        delegatee.removeAttribute(name);
    }

    /**
     * {@inheritDoc}
     */
    public String getRequestedSessionId() {
        return delegatee.getRequestedSessionId();
    }

    /**
     * {@inheritDoc}
     */
    public boolean isRequestedSessionIdValid() {
        return delegatee.isRequestedSessionIdValid();
    }

    /**
     * {@inheritDoc}
     */
    public String getResponseContentType() {
        // Content-type, locale and server values from here on are read from the wrapped request on
        // each call; nothing is cached, so later changes in that request show through.
        return delegatee.getResponseContentType();
    }

    /**
     * {@inheritDoc}
     */
    public Enumeration getResponseContentTypes() {
        return delegatee.getResponseContentTypes();
    }

    /**
     * {@inheritDoc}
     */
    public Locale getLocale() {
        return delegatee.getLocale();
    }

    /**
     * {@inheritDoc}
     */
    public Enumeration getLocales() {
        return delegatee.getLocales();
    }

    /**
     * {@inheritDoc}
     */
    public String getScheme() {
        return delegatee.getScheme();
    }

    /**
     * {@inheritDoc}
     */
    public String getServerName() {
        return delegatee.getServerName();
    }

    /**
     * {@inheritDoc}
     */
    public int getServerPort() {
        // Like every method here, this is a plain forward; the port is whatever the wrapped
        // request reports.
        return delegatee.getServerPort();
    }

}
