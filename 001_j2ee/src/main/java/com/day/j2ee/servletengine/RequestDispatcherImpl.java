/*
 * Resolves a path to a web application and servlet, then runs a request through that application's
 * filter chain as a top-level request, a forward, an include or an error-page dispatch. parseURL
 * fills the application, servlet and chain fields. forward, include and service(String, ...) then
 * set up request state, check access and build a filter chain whose last link is this object's
 * doFilter. They run it through the protected service, which brackets the call with
 * application.enter and exit. Servlet exceptions and error statuses go to the error methods, which
 * either dispatch to a configured error page through the same chain mechanism or write a default
 * HTML page.
 */
package com.day.j2ee.servletengine;

import com.day.j2ee.config.Dispatcher;
import com.day.j2ee.config.ErrorPage;
import com.day.j2ee.server.Server;
import com.day.util.LogHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.FilterChain;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestWrapper;
import javax.servlet.ServletResponse;
import javax.servlet.ServletResponseWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;

/**
 * The class is both the dispatcher and the final link of every chain it creates, so the chain's
 * last doFilter reaches the mapped servlet.
 */
class RequestDispatcherImpl
        implements RequestDispatcher, FilterChain, Constants {

    /**
     * Logger category used to mark servlet exceptions before they are routed to error handling.
     */
    private static final Category SEL = Server.getCategory("servletengine");

    /**
     * Used only by parseURL to map a path to its web application.
     */
    private final ServletContainer container;
    /**
     * Application the current path mapped to; null when mapping failed, and cleared again after
     * service(String, ...) finishes.
     */
    private WebApplication application;
    /**
     * Chain for the current dispatch; when null, the protected service calls doFilter on this
     * dispatcher directly.
     */
    private FilterChain chain;
    /**
     * Servlet at the end of the chain; null means the path could not be mapped, which forward and
     * include answer with 404.
     */
    private ServletWrapper servlet;
    /**
     * Parsed target path, used by forward and include to set the request's paths and the include
     * attributes.
     */
    private URLPath urlPath;

    /**
     * Servlet used for requests that map to an application without a
     * remaining path.
     */
    private final ServletWrapper directoryServlet = new DirectoryServlet();

    /**
     * Resolves the path once, up front; an unmappable path is swallowed here and leaves servlet
     * null, so a later forward or include answers 404 instead of the constructor failing.
     */
    public RequestDispatcherImpl(ServletContainer container, String path) {
        this.container = container;
        try {
            urlPath = parseURL(path);
        } catch (FileNotFoundException e) {
            // ignore
        }
    }

    /**
     * No servlet or path is set until service(String, ...) parses one, so forward or include on
     * this instance answer 404.
     */
    public RequestDispatcherImpl(ServletContainer container) {
        this.container = container;
    }

    /**
     * Dispatcher bound to an already known servlet, addressed at the application root.
     */
    public RequestDispatcherImpl(ServletContainer container,
                                 WebApplication application,
                                 ServletWrapper servlet) {
        this.container = container;
        this.application = application;
        this.servlet = servlet;
        // For invoking servlet.service()
        chain = null;
        // Root path with servlet path "/", so a forward or include through this dispatcher sees
        // the context root as its target URI.
        urlPath = new URLPath(application.getContextPath(), "/");
        urlPath.setServletPath("/");
    }

    //-------------------------------------------------------< RequestDispatcher >
    /**
     * {@inheritDoc}
     */
    public void forward(ServletRequest request, ServletResponse response)
            throws ServletException, IOException {
        // An unmapped dispatcher sends 404 only while the response can still change; a committed
        // response is left untouched and the call returns quietly.
        if (servlet == null) {
            if (response instanceof HttpServletResponse) {
                HttpServletResponse hsr = (HttpServletResponse) response;
                if (!hsr.isCommitted()) {
                    hsr.sendError(HttpServletResponse.SC_NOT_FOUND);
                }
            }
            return;
        }

        RequestImpl req;
        ResponseImpl res;
        try {
            // Wrappers are peeled down to the engine's own request and response, whose extra
            // methods the dispatch needs; any other type becomes IllegalArgumentException.
            req = unwrap(request);
            res = unwrap(response);
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("request or response not of required type");
        }

        // save relevant fields
        Object oldPath = req.getRequestURI();
        // These are read before reset and setURLPath, so the forward attributes describe the
        // original request rather than the target.
        Object oldContextPath = req.getContextPath();
        Object oldPathInfo = req.getPathInfo();
        Object oldQueryString = req.getQueryString();
        Object oldServletPath = req.getServletPath();

        // reset request and response in case they have been altered
        req.reset();
        // Uncommitted body output is discarded so the target starts writing into an empty buffer.
        res.resetBuffer();

        // From here the request reports the target's URI and paths and belongs to the target
        // application.
        req.setURLPath(urlPath);
        req.setApplication(application);
        res.setApplication(application);

        try {
            // set forward specific attributes
            req.setAttribute(FORWARD_REQUEST_URI, oldPath, false);
            req.setAttribute(FORWARD_CONTEXT_PATH, oldContextPath, false);
            req.setAttribute(FORWARD_PATH_INFO, oldPathInfo, false);
            req.setAttribute(FORWARD_QUERY_STRING, oldQueryString, false);
            req.setAttribute(FORWARD_SERVLET_PATH, oldServletPath, false);
            // The target's query parameters are pushed onto the request and popped in finally, so
            // they apply only during the forward.
            req.pushParameters(urlPath.getQueryString());

            // check ACL
            if (!application.isAccessAllowed(req, res)) {
                // A refused access check ends the forward without running the chain; the finally
                // block still suspends the response and pops the parameters.
                return;
            }

            // []*"/path" : filter chain
            chain = application.createFilterChain(urlPath.getRelativePath(),
                    servlet.getServletName(), this, Dispatcher.FORWARD);

            // Only ServletExceptions go to the error page here; IOExceptions propagate to the
            // caller.
            try {
                service(request, response);
            } catch (ServletException e) {
                LogHelper.mark(SEL, "Servlet threw exception: ", Util.getRootCause(e));
                error(req, res, e);
            }

        } finally {
            // prevent from adding something to the buffer
            res.setSuspended(true);
            // Runs on every exit path, keeping each pushParameters paired with one pop.
            req.popParameters();
        }
    }

    /**
     * {@inheritDoc}
     */
    public void include(ServletRequest request, ServletResponse response)
            throws ServletException, IOException {
        // A dispatcher whose path failed to map may have no application, so the 404 comes before
        // the trace that uses it.
        if (servlet == null) {
            if (response instanceof HttpServletResponse) {
                HttpServletResponse hsr = (HttpServletResponse) response;
                if (!hsr.isCommitted()) {
                    hsr.sendError(HttpServletResponse.SC_NOT_FOUND);
                }
            }
            return;
        }

        LogHelper.trace(application.getLogger(), "include({0},{1})",
                request, response);

        RequestImpl req;
        ResponseImpl res;
        try {
            req = unwrap(request);
            res = unwrap(response);
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("request or response not of required type: "+e.getMessage());
        }

        // save relevant fields
        Object oldPath = null;
        // Declared outside the try so the finally block can restore whatever was saved, even if
        // saving stopped partway.
        Object oldContextPath = null;
        Object oldPathInfo = null;
        Object oldQueryString = null;
        Object oldServletPath = null;
        WebApplication oldApplication = null;
        try {
            // The earlier include attributes are saved rather than the request's own path, because
            // a nested include must hand the outer include's values back when it ends.
            oldPath = req.getAttribute(INCLUDE_REQUEST_URI);
            oldContextPath = req.getAttribute(INCLUDE_CONTEXT_PATH);
            oldPathInfo = req.getAttribute(INCLUDE_PATH_INFO);
            oldQueryString = req.getAttribute(INCLUDE_QUERY_STRING);
            oldServletPath = req.getAttribute(INCLUDE_SERVLET_PATH);
            oldApplication = req.getApplication();

            // set include specific attributes
            req.setAttribute(INCLUDE_REQUEST_URI, urlPath.getRequestURI(), false);
            // Unlike forward, the request's own URI and paths are left unchanged; the target is
            // visible only through these include attributes.
            req.setAttribute(INCLUDE_CONTEXT_PATH, urlPath.getContextPath(), false);
            req.setAttribute(INCLUDE_PATH_INFO, urlPath.getPathInfo(), false);
            req.setAttribute(INCLUDE_QUERY_STRING, urlPath.getQueryString(), false);
            req.setAttribute(INCLUDE_SERVLET_PATH, urlPath.getServletPath(), false);

            req.setApplication(application);
            res.setApplication(application);

            req.pushParameters(urlPath.getQueryString());
            // Paired with afterInclude in the finally block.
            res.beforeInclude();

            // check ACL
            if (!application.isAccessAllowed(req, res)) {
                // A refused access check skips the chain; the finally block still restores the
                // caller's state.
                return;
            }

            // []*"/path" : filter chain
            chain = application.createFilterChain(urlPath.getRelativePath(),
                    servlet.getServletName(), this, Dispatcher.INCLUDE);

            // Unlike forward and service(String, ...), a ServletException from the included
            // servlet is not routed to an error page; it reaches the caller after the finally
            // block has restored state.
            service(request, response);
        } finally {
            // Restoring in finally hands the caller back its application, parameters and include
            // attributes even when the included servlet throws; for a first-level include the
            // saved attributes are usually null.
            res.afterInclude();

            req.popParameters();
            req.setApplication(oldApplication);
            res.setApplication(oldApplication);
            // restore include attributes
            req.setAttribute(INCLUDE_REQUEST_URI, oldPath, false);
            req.setAttribute(INCLUDE_CONTEXT_PATH, oldContextPath, false);
            req.setAttribute(INCLUDE_PATH_INFO, oldPathInfo, false);
            req.setAttribute(INCLUDE_QUERY_STRING, oldQueryString, false);
            req.setAttribute(INCLUDE_SERVLET_PATH, oldServletPath, false);
        }
    }

    /**
     * Clears the shared fields first so a failed parse never leaves an earlier mapping behind,
     * then strips any scheme and host, maps the path to an application and then to a servlet, and
     * throws FileNotFoundException at each failure. If only the servlet step fails, application
     * stays set, which service(String, ...) uses to look up that application's 404 page.
     */
    protected URLPath parseURL(String path) throws FileNotFoundException {
        // reset
        application = null;
        servlet = null;
        chain = null;

        // check for absolute URL (http://host:port/context/path)
        if (!path.startsWith("/")) {
            // get position of protocol section (e.g. "http://")
            int protocol = path.indexOf("://");
            if (protocol != -1) {
                // get position of next slash after host and port
                int slash = path.indexOf('/', protocol + 3);
                if (slash != -1) {
                    // trim protocol and host:port
                    path = path.substring(slash);
                } else {
                    // invalid -> request URI must start with '/'
                    throw new FileNotFoundException();
                }
            }
        }

        URLPath urlPath = new URLPath(path);

        // map uri to application; throws exception if not found
        application = container.map(urlPath);
        if (application == null) {
            throw new FileNotFoundException();
        }

        // An empty remainder goes to the directory servlet without checking whether the
        // application is started.
        if (urlPath.getRemaining().equals("")) {
            // nothing left after the application path
            servlet = directoryServlet;
        } else {
            // A stopped application is started on demand only if its run-on-startup setting equals
            // the suspended state; any other stopped application is reported as not found.
            if (!application.isStarted()) {
                // check if application should be started on request
                if (com.day.j2ee.config.WebApplication.STATE_SUSPENDED.equals(
                        application.getConfig().getRunOnStartup())) {
                    application.start();
                } else {
                    throw new FileNotFoundException();
                }
            }

            servlet = application.map(urlPath);
            if (servlet == null) {
                throw new FileNotFoundException();
            }
        }

        return urlPath;
    }

    /**
     * {@inheritDoc}
     */
    public void doFilter(ServletRequest req, ServletResponse res)
            throws IOException, ServletException {
        // end of filter chain
        servlet.service(req, res);
    }

    /**
     * Runs the filter chain (or the servlet) inside the application and wraps
     * runtime exceptions and errors into ServletExceptions.
     *
     * @param req     servlet request
     * @param res servlet response
     * @throws IOException      propagated from servlet
     * @throws ServletException propagated from servlet
     */
    protected void service(ServletRequest req, ServletResponse res)
            throws IOException, ServletException {
        Object token = null;
        // RuntimeExceptions and Errors are wrapped so that callers' ServletException handlers
        // route them to error pages; IOExceptions pass through unwrapped, and exit runs on every
        // path.
        try {
            // enter application
            token = application.enter();
            (chain == null ? this : chain).doFilter(req, res);
        } catch (RuntimeException e) {
            // wrap runtime exception
            throw new ServletException("Unhandled exception in servlet", e);
        } catch (Error e) {
            // wrap error
            throw new ServletException("Error occurred in servlet", e);
        } finally {
            // leave application
            application.exit(token);
        }
    }

    /**
     * Handles a top-level request: resolves the path on each call and answers a mapping failure
     * with 404. It fires the request-initialized and request-destroyed listeners around the chain,
     * and clears the shared fields afterwards so the next path starts fresh.
     */
    public void service(String path, final RequestImpl req, final ResponseImpl res)
            throws IOException, ServletException {
        URLPath urlPath;
        try {
            urlPath = parseURL(path);
        } catch (FileNotFoundException e) {
            // A committed response cannot take a new status, so nothing is sent in that case.
            if (!res.isCommitted()) {
                res.sendError(HttpServletResponse.SC_NOT_FOUND);
                // application is non-null here only when an application matched but no servlet
                // did, for example an unknown path inside a known context.
                if (application != null) {
                    // the application's error page for 404, if it has one
                    req.setApplication(application);
                    res.setApplication(application);
                    // The two-argument error reads the status that sendError just set and
                    // dispatches to that application's page for it, if one is configured.
                    error(req, res);
                }
            }
            // do not fire event
            return;
        }

        req.setURLPath(urlPath);
        req.setApplication(application);
        res.setApplication(application);

        boolean initialized = false;
        try {
            // A refused check returns before requestInitialized, so listeners see neither event
            // for this request.
            if (!application.isAccessAllowed(req, res)) {
                // do not fire event
                return;
            }

            // notify request listeners
            application.requestInitialized(req);
            // Set only after the listener call returns, so requestDestroyed is never fired for a
            // request whose initialization threw.
            initialized = true;

            // []*"/path" : filter chain
            chain = application.createFilterChain(urlPath.getRelativePath(),
                    servlet.getServletName(), this, Dispatcher.REQUEST);

            try {
                // The two-argument call resolves to the protected overload that runs the chain.
                service(req, res);
            } catch (ServletException e) {
                LogHelper.mark(SEL, "Servlet threw exception: ", Util.getRootCause(e));
                error(req, res, e);
            }

            // handle an error status set on the response
            if (res.isError()) {
                // Even after a normal return, the servlet may have left an error status on the
                // response, which still gets its error page or default body.
                error(req, res);
            }

        } finally {
            // requestDestroyed follows requestInitialized even when a later step throws.
            if (initialized) {
                application.requestDestroyed(req);
            }
            // Cleared on every exit, including an access refusal or an exception.
            servlet = null;
            chain = null;
            application = null;
        }
    }

    /**
     * Dispatches to the error page matching the cause of the exception, or
     * sets the "500 Internal Error" status and marks the response as error.
     */
    void error(RequestImpl req, ResponseImpl res, ServletException e)
            throws IOException, ServletException {
        // The root cause, or the exception itself when it wraps nothing, selects the error page,
        // so a page configured for a RuntimeException still matches after service wrapped it.
        Throwable t = e.getRootCause();
        if (t == null) {
            t = e;
        }

        // check if there's an error-page
        ErrorPage errorPage = application.getErrorPage(t);
        if (errorPage != null) {
            // The error page location is resolved inside the same application, relative to its
            // context path.
            URLPath urlPath = new URLPath(application.getContextPath(), errorPage.getLocation());
            ServletWrapper servlet = application.map(urlPath);
            if (servlet != null) {
                // 500 is set before the error page runs; a location that maps to no servlet falls
                // through to the plain 500 below.
                res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                error(servlet, urlPath, req, res, t);
                return;
            }
        }

        // send 500 error
        res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        res.setError();
    }

    /**
     * Handles an error status already on the response by dispatching to the page configured for
     * that status, or by writing a minimal HTML page that names it.
     */
    void error(RequestImpl req, ResponseImpl res)
            throws IOException, ServletException {
        // Output written while the response is suspended is dropped by the output stream, so
        // suspension is lifted before the error body is written.
        res.setSuspended(false);

        int status = res.getStatus();
        // check if there's an error-page
        ErrorPage errorPage = application.getErrorPage(status);
        if (errorPage != null) {
            URLPath urlPath = new URLPath(application.getContextPath(), errorPage.getLocation());
            ServletWrapper servlet = application.map(urlPath);
            if (servlet != null) {
                error(servlet, urlPath, req, res, null);
                return;
            }
        }

        // For example, status 404 gives a title of "404", a space and
        // ResponseImpl.reasonPhrase(404).
        if (status != HttpServletResponse.SC_NOT_MODIFIED
                && status != HttpServletResponse.SC_NO_CONTENT) {
            // write default error page if no error page exists
            res.setContentType("text/html");

            PrintWriter writer = res.getWriter();
            writer.println("<html><head><title>");
            writer.println(String.valueOf(status));
            writer.println(" ");
            writer.println(ResponseImpl.reasonPhrase(status));
            writer.println("</title></head><body><h1>");
            writer.println(ResponseImpl.reasonPhrase(status));
            writer.println("</h1>");
            String message = res.getMessage();
            // The message is escaped so that characters such as < or & appear as text in the page
            // and cannot form markup.
            if (message != null) {
                writer.println("<p>");
                writer.println(escapeHtml(message));
                writer.println("</p>");
            }
            writer.println("</body></html>");

            writer.flush();
        } else {
            // there should be no body, so we explicitly null the length
            res.setContentLength(0);
        }
    }

    /**
     * Escapes the HTML special characters of the given text.
     */
    private static String escapeHtml(String s) {
        // Capacity is the input length, a lower bound since each escape grows the text; "a<b"
        // becomes "a&lt;b".
        StringBuffer buf = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<':
                    buf.append("&lt;");
                    break;
                case '>':
                    buf.append("&gt;");
                    break;
                case '&':
                    buf.append("&amp;");
                    break;
                case '"':
                    buf.append("&quot;");
                    break;
                case '\'':
                    buf.append("&#39;");
                    break;
                default:
                    buf.append(c);
            }
        }
        return buf.toString();
    }

    /**
     * Runs the mapped error-page servlet in place of the failed one. It saves the status and
     * message and sets the standard error attributes. It then points the request at the error page
     * and builds a new chain for the ERROR dispatcher type.
     */
    void error(ServletWrapper errorPage, URLPath urlPath,
               RequestImpl req, ResponseImpl res, Throwable t)
            throws IOException, ServletException {
        // save status and message
        int status = res.getStatus();
        // Read first so the error attributes carry what the failed servlet left on the response.
        String message = res.getMessage();

        req.reset();
        res.resetBuffer();

        // set error specific attributes
        req.setAttribute(ERROR_REQUEST_URI, req.getRequestURI(), false);
        // At this point the field still names the servlet that failed; it is replaced by the error
        // page only further down.
        if (servlet != null) {
            req.setAttribute(ERROR_SERVLET_NAME, servlet.getServletName(), false);
        }
        // With an exception, the status attribute is always 500 whatever the response holds;
        // otherwise the saved status and message are used.
        if (t != null) {
            req.setAttribute(ERROR_STATUS_CODE, new Integer(HttpServletResponse.SC_INTERNAL_SERVER_ERROR));
            req.setAttribute(ERROR_MESSAGE, t.getMessage());
            req.setAttribute(ERROR_EXCEPTION, t);
            req.setAttribute(ERROR_EXCEPTION_TYPE, t.getClass());
        } else {
            req.setAttribute(ERROR_STATUS_CODE, new Integer(status));
            req.setAttribute(ERROR_MESSAGE, message);
        }

        req.setURLPath(urlPath);
        // The end of the new chain calls doFilter, which now runs the error page.
        servlet = errorPage;

        // filter chain for the error dispatch
        chain = application.createFilterChain(urlPath.getRelativePath(),
                null, this, Dispatcher.ERROR);
        // A ServletException thrown by the error page itself propagates to the caller instead of
        // starting another error dispatch.
        service(req, res);
    }

    /**
     * Follows getRequest through any depth of wrapping; the final cast throws ClassCastException
     * for anything that is not a RequestImpl.
     */
    private RequestImpl unwrap(ServletRequest request)
            throws ClassCastException {
        while (request instanceof ServletRequestWrapper) {
            request = ((ServletRequestWrapper) request).getRequest();
        }
        return (RequestImpl) request;
    }

    /**
     * Same unwrapping for responses, ending in a cast to ResponseImpl.
     */
    private ResponseImpl unwrap(ServletResponse response)
            throws ClassCastException {
        while (response instanceof ServletResponseWrapper) {
            response = ((ServletResponseWrapper) response).getResponse();
        }
        return (ResponseImpl) response;
    }
}
