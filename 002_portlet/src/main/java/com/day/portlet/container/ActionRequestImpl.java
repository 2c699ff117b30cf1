package com.day.portlet.container;

import javax.portlet.ActionRequest;
import javax.portlet.PortletContext;
import javax.portlet.PortletSession;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Concrete implementation (everything just delegated except
 * the portlet session).
 */
class ActionRequestImpl extends ActionRequestWrapper {

    /**
     * the owning portlet context.
     */
    private final PortletContext portletContext;

    /**
     * the servlet request
     */
    private final HttpServletRequest servletRequest;

    /**
     * the corresponding portlet ID.
     */
    private final String portletId;

    /**
     * this request's portlet session.
     */
    private PortletSession portletSession;

    /**
     * constructor.
     * @param portletContext the owning portlet context
     * @param servletRequest the servlet request
     * @param portletId the corresponding portlet ID
     * @param request the wrapped request 
     */
    public ActionRequestImpl(PortletContext portletContext,
                             HttpServletRequest servletRequest,
                             String portletId,
                             ActionRequest request) {
        // All calls except the session ones are passed on to the wrapped request.
        super(request);
        this.portletContext = portletContext;
        this.servletRequest = servletRequest;
        this.portletId = portletId;
    }

    /**
     * {@inheritDoc}
     */
    public PortletSession getPortletSession() {
        return getPortletSession(true);
    }

    /**
     * {@inheritDoc}
     */
    public PortletSession getPortletSession(boolean create) {
        // The portlet session is built lazily and cached per request. Once it exists, later calls
        // return the same object whatever the value of create.
        if (portletSession == null) {
           // Uses the servlet session that exists; creates one only if create is true.
           HttpSession httpSession = servletRequest.getSession(create);
           if (httpSession != null) {
               portletSession = new PortletSessionImpl(portletContext, httpSession, portletId);
           }
        }
        // Null when create is false and there is no servlet session.
        return portletSession;
    }

}
