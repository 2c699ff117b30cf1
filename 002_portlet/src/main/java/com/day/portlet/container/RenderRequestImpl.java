/*
 * Wraps a render request so that getPortletSession returns a portlet session backed by the servlet
 * request's HTTP session and scoped by the portlet id. The wrapper superclass receives the
 * delegatee.
 */
package com.day.portlet.container;

import javax.portlet.PortletContext;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

class RenderRequestImpl extends RenderRequestWrapper {
    
    private final PortletContext portletContext;
    
    private final HttpServletRequest servletRequest;
    
    private final String portletId;

    private PortletSession portletSession;

    public RenderRequestImpl(PortletContext portletContext,
            HttpServletRequest servletRequest, String portletId,
            RenderRequest delegatee) {
        super(delegatee);
        this.portletContext = portletContext;
        this.servletRequest = servletRequest;
        this.portletId = portletId;
    }
    
    public PortletSession getPortletSession() {
        return getPortletSession(true);
    }

    /**
     * Creates the portlet session once and reuses it; when create is false and no HTTP session
     * exists yet, null is returned and later calls try again.
     */
    public PortletSession getPortletSession(boolean create) {
        if (portletSession == null) {
            HttpSession httpSession = servletRequest.getSession(create);
            if (httpSession != null) {
                portletSession = new PortletSessionImpl(portletContext, httpSession, portletId);
            }
        }
            
        return portletSession;
    }
}
