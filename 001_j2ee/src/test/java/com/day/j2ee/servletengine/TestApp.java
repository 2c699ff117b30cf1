/*
 * Servlets, a filter and a context listener for the test web app, each writing what it sees into
 * the response as plain text so the HTTP tests can compare bodies. Listener sets the context
 * attribute "listener" that EchoServlet prints, so its output shows whether listeners ran before
 * requests. DispatchServlet forwards to or includes paths under /prefix, and EchoServlet reports
 * the forward and include attributes it receives. FailServlet produces errors that ErrorServlet
 * renders from the standard error attributes.
 */
package com.day.j2ee.servletengine;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The classes of the test web app (src/test/resources/.../webapp).
 */
public class TestApp {

    /** Prints what it sees of the request. */
    public static class EchoServlet extends HttpServlet {
        protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
            // Absent values print as "null", so one line shows whether the request came directly,
            // by forward (fwd set) or by include (inc set).
            res.getWriter().print("sp=" + req.getServletPath() + " pi=" + req.getPathInfo()
                    + " q=" + req.getParameter("q")
                    + " listener=" + getServletContext().getAttribute("listener")
                    + " fwd=" + req.getAttribute("javax.servlet.forward.request_uri")
                    + " inc=" + req.getAttribute("javax.servlet.include.servlet_path")
                    + "," + req.getAttribute("javax.servlet.include.path_info"));
        }
    }

    /** Forwards to the parameter to or /prefix/fwd, or includes /prefix/inc, by the parameter mode. */
    public static class DispatchServlet extends HttpServlet {
        protected void service(HttpServletRequest req, HttpServletResponse res)
                throws IOException, ServletException {
            if ("forward".equals(req.getParameter("mode"))) {
                String to = req.getParameter("to");
                // Without "to" the target is "/prefix/fwd?q=f", so the dispatch query is meant to
                // reach the target as parameter q.
                req.getRequestDispatcher(to == null ? "/prefix/fwd?q=f" : to).forward(req, res);
            } else {
                // The brackets around the include show that the included output lands between
                // them, in order.
                res.getWriter().print("<");
                req.getRequestDispatcher("/prefix/inc").include(req, res);
                res.getWriter().print(">");
            }
        }
    }

    /** Sends the status of the parameter status, else throws by the parameter ex. */
    public static class FailServlet extends HttpServlet {
        protected void service(HttpServletRequest req, HttpServletResponse res)
                throws IOException, ServletException {
            if (req.getParameter("status") != null) {
                // A status parameter takes precedence over ex; a non-numeric status makes parseInt
                // throw NumberFormatException.
                res.sendError(Integer.parseInt(req.getParameter("status")));
            } else if ("servlet".equals(req.getParameter("ex"))) {
                throw new ServletException("plain");
            } else if ("io".equals(req.getParameter("ex"))) {
                throw new IOException("io");
            } else {
                // With neither parameter an unchecked exception is thrown, so each of the three
                // exception kinds can be tested.
                throw new IllegalStateException("boom");
            }
        }
    }

    /** The error page. */
    public static class ErrorServlet extends HttpServlet {
        protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
            // The standard exception_type attribute holds a Class; it is absent for errors from
            // sendError, so the output then reads "null".
            Class type = (Class) req.getAttribute("javax.servlet.error.exception_type");
            res.getWriter().print("error " + req.getAttribute("javax.servlet.error.status_code")
                    + " " + (type == null ? null : type.getName()));
        }
    }

    /** Counts the requests of a session and tells if it is new. */
    public static class CountServlet extends HttpServlet {
        protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
            // getSession(true) creates the session on the first request; the count starts at 1 and
            // is written back each time.
            HttpSession session = req.getSession(true);
            Integer n = (Integer) session.getAttribute("n");
            n = new Integer(n == null ? 1 : n.intValue() + 1);
            session.setAttribute("n", n);
            // isNew() is true only on the request that created the session, so " new" appears just
            // once per session.
            res.getWriter().print(n + (req.getSession().isNew() ? " new" : ""));
        }
    }

    /** Writes its init parameter before the rest of the chain. */
    public static class MarkFilter implements Filter {
        private String mark;

        public void init(FilterConfig config) {
            // Null when the filter config has no "mark" init parameter, and then printed as
            // "filter(null)".
            mark = config.getInitParameter("mark");
        }

        public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
                throws IOException, ServletException {
            // Printed before chain.doFilter so the mark precedes the servlet's output in the body.
            res.getWriter().print("filter(" + mark + ") ");
            chain.doFilter(req, res);
        }

        public void destroy() {
        }
    }

    /** Marks the context as initialized. */
    public static class Listener implements ServletContextListener {
        public void contextInitialized(ServletContextEvent event) {
            event.getServletContext().setAttribute("listener", "up");
        }

        public void contextDestroyed(ServletContextEvent event) {
        }
    }
}
