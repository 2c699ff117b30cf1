package com.day.j2ee.servletengine;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The <code>DirectoryServlet</code> answers a request for an application's
 * context path without a trailing slash (<code>/ctx</code>) with a redirect to
 * <code>/ctx/</code>, keeping the query string. It works while the
 * application is stopped.
 */
class DirectoryServlet extends ServletWrapper {

    /**
     * Redirects to the request URI with a slash appended.
     *
     * @param req the request
     * @param res the response
     * @throws IOException if the redirect cannot be sent
     * @throws ServletException never
     */
    public void service(ServletRequest req, ServletResponse res)
            throws IOException, ServletException {
        // Only HTTP requests are expected here; any other request type fails this cast.
        HttpServletRequest request = (HttpServletRequest) req;
        // The request URI carries no query string, so the query is appended separately. For
        // example, "/ctx?a=1" redirects to "/ctx/?a=1".
        StringBuffer location = new StringBuffer(request.getRequestURI());
        location.append('/');
        if (request.getQueryString() != null) {
            location.append('?').append(request.getQueryString());
        }
        ((HttpServletResponse) res).sendRedirect(location.toString());
    }
}
