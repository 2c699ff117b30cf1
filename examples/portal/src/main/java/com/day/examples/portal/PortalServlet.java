package com.day.examples.portal;

import com.day.portlet.Constants;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletMode;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.WindowState;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The portal's part, and no more: for each request it includes the
 * <code>counter</code> portlet servlet with <code>action</code> when the
 * request is a POST with an <code>add</code> parameter, then with
 * <code>render</code>. The portlet request and response it hands over are
 * proxies backed by the servlet request and response: a portlet method runs
 * the servlet method of the same name and parameters; the mode is always VIEW,
 * the window state NORMAL, and the title is dropped.
 */
public class PortalServlet extends HttpServlet {

    /** servlet name of the portlet servlet in web.xml */
    private static final String PORTLET_SERVLET = "counter";

    /** the portlet window id */
    private static final String WINDOW_ID = "w1";

    protected void doGet(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        // GET goes through the same path. doPost checks the method itself, so a GET never runs the
        // action.
        doPost(req, res);
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        // The user's session is the portal's: made before any include, so its cookie can still be sent.
        req.getSession(true);
        res.setContentType("text/html");
        // The action runs before the render, so a single response already shows the raised
        // counter.
        if ("POST".equals(req.getMethod()) && req.getParameter("add") != null) {
            include(req, res, Constants.METHOD_ACTION, ActionRequest.class, ActionResponse.class);
        }
        include(req, res, Constants.METHOD_RENDER, RenderRequest.class, RenderResponse.class);
    }

    /**
     * Sets the portlet attributes and includes the portlet servlet.
     */
    private void include(HttpServletRequest req, HttpServletResponse res, String method,
            Class requestType, Class responseType) throws ServletException, IOException {
        // Precondition: web.xml must name a servlet "counter", or this dispatcher is null.
        RequestDispatcher rd = getServletContext().getNamedDispatcher(PORTLET_SERVLET);
        // Set again before each include, so the render include replaces the action's method name
        // and proxies.
        req.setAttribute(Constants.ATTR_METHOD, method);
        req.setAttribute(Constants.ATTR_PORTLET_ID, WINDOW_ID);
        req.setAttribute("javax.portlet.request", proxy(requestType, HttpServletRequest.class, req));
        req.setAttribute("javax.portlet.response", proxy(responseType, HttpServletResponse.class, res));
        rd.include(req, res);
    }

    /**
     * Returns a <code>type</code> that runs each call on <code>target</code>.
     */
    private static Object proxy(Class type, final Class targetType, final Object target) {
        // The proxy is defined in the loader of the portlet interface, so the portlet sees the
        // interface class it was built against.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type},
                new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                String name = m.getName();
                // Answered here because the servlet request has no method of these names.
                if (name.equals("getPortletMode")) {
                    return PortletMode.VIEW;
                } else if (name.equals("getWindowState")) {
                    return WindowState.NORMAL;
                } else if (name.equals("setTitle")) {
                    // setTitle returns void, so null is the only possible result; the title is
                    // dropped.
                    return null;
                }
                Method tm;
                try {
                    // Methods declared by Object, such as toString and equals, are found on Object
                    // but still run virtually on target.
                    tm = (m.getDeclaringClass() == Object.class ? Object.class : targetType)
                            .getMethod(name, m.getParameterTypes());
                } catch (NoSuchMethodException e) {
                    // A portlet method with no servlet method of the same name and parameter types
                    // fails here.
                    throw new UnsupportedOperationException(name);
                }
                try {
                    return tm.invoke(target, args);
                } catch (InvocationTargetException e) {
                    // Rethrows the servlet's own exception. A checked one that the portlet method
                    // does not declare reaches the caller as UndeclaredThrowableException.
                    throw e.getTargetException();
                }
            }
        });
    }
}
