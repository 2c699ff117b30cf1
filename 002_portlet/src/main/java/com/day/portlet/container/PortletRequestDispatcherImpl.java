/*
 * Lets a portlet include a servlet resource while rendering: include pulls the underlying servlet
 * request and response out of the render request's attributes and passes them to a servlet
 * RequestDispatcher.
 */
package com.day.portlet.container;

import java.io.IOException;

import javax.portlet.PortletContext;
import javax.portlet.PortletException;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Portlet request dispatcher that includes through a wrapped servlet
 * request dispatcher.
 */
class PortletRequestDispatcherImpl implements PortletRequestDispatcher {

    /**
     * Servlet request param.
     */
    public static final String SERVLET_REQUEST = "com.day.portlet.container.servlet_request";

    /**
     * Servlet response param.
     */
    public static final String SERVLET_RESPONSE = "com.day.portlet.container.servlet_response";

    private final PortletContext portletContext;

    private final RequestDispatcher requestDispatcher;

    /**
     * Constructor.
     * @param portletContext the owning portlet context
     * @param rd the wrapped request dispatcher
     */
    public PortletRequestDispatcherImpl(PortletContext portletContext,
                                        RequestDispatcher rd) {
        this.portletContext = portletContext;
        this.requestDispatcher = rd;
    }

    /**
     * {@inheritDoc}
     */
    public void include(RenderRequest request,
                        RenderResponse response) throws PortletException, IOException {
        // Both servlet objects come from request attributes stored under SERVLET_REQUEST and
        // SERVLET_RESPONSE, so whoever builds the render request must set them first; a missing
        // attribute reaches the dispatcher as null, and a value of another type fails here with a
        // ClassCastException.
        HttpServletRequest servletRequest =
            (HttpServletRequest) request.getAttribute(SERVLET_REQUEST);
        HttpServletResponse servletResponse =
            (HttpServletResponse) request.getAttribute(SERVLET_RESPONSE);
        try {
            requestDispatcher.include(servletRequest, servletResponse);
        } catch (ServletException se) {
            // A ServletException is logged on the portlet context and rethrown wrapped in a
            // PortletException; an IOException from include passes through unchanged.
            portletContext.log("Error on inclusion", se);
            throw new PortletException(se);
        }
    }
}
