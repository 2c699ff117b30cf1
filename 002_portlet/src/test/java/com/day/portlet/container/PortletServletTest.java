/*
 * Tests PortletServlet by driving it the way a portal does, using dynamic proxies in place of
 * container objects. init() hands the servlet a ServletConfig whose context serves portlet.xml
 * from the classpath, records dispatcher includes and collects log calls. call() builds a request
 * carrying the method, portlet request, portlet response and window-id attributes, then calls
 * service(). TestPortlet keeps its config and calls in static fields that reset() clears before
 * each test, while sessionAttrs, included and log collect what the servlet did for the assertions.
 */
package com.day.portlet.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.Portlet;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.Before;
import org.junit.Test;

/**
 * Drives PortletServlet as a portal does: request attributes, then service.
 */
public class PortletServletTest {

    /** Answers one call of a test object. */
    interface Answer {
        /**
         * A value in a mock's answers map that is an Answer is called with the invocation's
         * arguments instead of being returned as is.
         */
        Object answer(Object[] args) throws Exception;
    }

    /** What the test portlet does in render. */
    interface Body {
        /**
         * Run inside render; any exception is wrapped in a PortletException.
         */
        void run(RenderRequest req, RenderResponse res) throws Exception;
    }

    /** The portlet the servlet loads. */
    public static class TestPortlet implements Portlet {
        /**
         * Static because the servlet receives only the class name through the init parameters, so
         * the test holds no instance of its own.
         */
        static PortletConfig config;
        static List calls = new ArrayList();
        static Body body;
        static PortletSession actionSession;

        public void init(PortletConfig c) {
            config = c;
        }

        public void processAction(ActionRequest req, ActionResponse res) {
            calls.add("action");
            // Passing false creates no session, so this stays null when no HTTP session exists
            // yet.
            actionSession = req.getPortletSession(false);
        }

        public void render(RenderRequest req, RenderResponse res) throws PortletException {
            calls.add("render");
            try {
                if (body != null) {
                    body.run(req, res);
                }
            } catch (Exception e) {
                throw new PortletException(e);
            }
        }

        public void destroy() {
        }
    }

    /**
     * Backs the mocked HTTP session, so tests can see the raw attribute names the portlet session
     * writes.
     */
    private final Map sessionAttrs = new HashMap();
    /**
     * Each include adds three entries: the dispatcher path, the request and the response.
     */
    private final List included = new ArrayList();
    private final List log = new ArrayList();
    private HttpServletRequest servletReq;
    private HttpServletResponse servletRes;
    /** The HTTP session, made by the first getSession() or getSession(true). */
    private HttpSession session;

    /** A proxy of type: answers by method name, else attributes from attrs, else null/0/false. */
    static Object mock(Class type, final Map attrs, final Map answers) {
        // Answers are checked first so a test can override any method, including the attribute
        // methods handled below.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, (p, m, a) -> {
            String n = m.getName();
            if (answers.containsKey(n)) {
                Object v = answers.get(n);
                return (v instanceof Answer) ? ((Answer) v).answer(a) : v;
            } else if (n.equals("equals")) {
                return p == a[0];
            } else if (n.equals("hashCode")) {
                return System.identityHashCode(p);
            } else if (n.equals("getAttribute")) {
                return attrs.get(a[0]);
            } else if (n.equals("setAttribute") && a[1] != null) {
                attrs.put(a[0], a[1]);
            } else if (n.equals("setAttribute") || n.equals("removeAttribute")) {
                attrs.remove(a[0]);
            } else if (n.equals("getAttributeNames")) {
                return Collections.enumeration(new ArrayList(attrs.keySet()));
            }
            Class r = m.getReturnType();
            // Primitive return types need a non-null value, because a proxy handler returning null
            // for them throws a NullPointerException.
            return r == boolean.class ? Boolean.FALSE : r == int.class ? 0 : r == long.class ? (Object) 0L : null;
        });
    }

    @Before
    public void reset() {
        TestPortlet.config = null;
        TestPortlet.calls.clear();
        TestPortlet.body = null;
        TestPortlet.actionSession = null;
    }

    /**
     * With withXml false, getResourceAsStream returns null, as if portlet.xml were absent.
     */
    private PortletServlet init(String name, final boolean withXml) throws Exception {
        Map ctx = new HashMap();
        ctx.put("getResourceAsStream", (Answer) a -> withXml ? getClass().getResourceAsStream((String) a[0]) : null);
        // Each dispatcher captures its path a[0], and its include records that path with the
        // request and response passed in b.
        ctx.put("getRequestDispatcher", (Answer) a -> mock(RequestDispatcher.class, null,
                Collections.singletonMap("include", (Answer) b -> included.addAll(Arrays.asList(a[0], b[0], b[1])))));
        ctx.put("log", (Answer) a -> log.add(a[0]));
        final Map params = new HashMap();
        // These init parameters name the portlet definition to look up and the class to load.
        params.put("portlet-name", name);
        params.put("portlet-class", TestPortlet.class.getName());
        Map cfg = new HashMap();
        cfg.put("getInitParameter", (Answer) a -> params.get(a[0]));
        cfg.put("getServletContext", mock(ServletContext.class, new HashMap(), ctx));
        PortletServlet servlet = new PortletServlet();
        servlet.init((ServletConfig) mock(ServletConfig.class, null, cfg));
        return servlet;
    }

    private void call(PortletServlet servlet, String method) throws Exception {
        // Any method value other than "action" gets render request and response types.
        boolean action = "action".equals(method);
        Map attrs = new HashMap();
        attrs.put("com.day.portlet.method", method);
        attrs.put("javax.portlet.request", mock(action ? ActionRequest.class : RenderRequest.class,
                new HashMap(), Collections.emptyMap()));
        attrs.put("javax.portlet.response", mock(action ? ActionResponse.class : RenderResponse.class,
                null, Collections.emptyMap()));
        attrs.put("com.day.portlet.id", "w1");
        Map answers = new HashMap();
        answers.put("getMethod", "GET");
        // A no-argument getSession() call arrives with null arguments and is treated as
        // getSession(true); getSession(false) returns the existing session or null.
        answers.put("getSession", (Answer) a -> {
            if (session == null && (a == null || (Boolean) a[0])) {
                session = (HttpSession) mock(HttpSession.class, sessionAttrs, Collections.emptyMap());
            }
            return session;
        });
        servletReq = (HttpServletRequest) mock(HttpServletRequest.class, attrs, answers);
        servletRes = (HttpServletResponse) mock(HttpServletResponse.class, null, Collections.emptyMap());
        servlet.service(servletReq, servletRes);
    }

    @Test
    public void initGivesThePortletItsDefinition() throws Exception {
        // The expected name, init parameter and title come from the test portlet.xml resource.
        init("hello", true);
        PortletConfig config = TestPortlet.config;
        assertEquals("hello", config.getPortletName());
        assertEquals("Hi", config.getInitParameter("greeting"));
        assertEquals("Hello Title", config.getResourceBundle(Locale.GERMAN).getString("javax.portlet.title"));
    }

    @Test
    public void methodAttributeSelectsRenderOrAction() throws Exception {
        PortletServlet servlet = init("hello", true);
        call(servlet, "render");
        assertEquals(Arrays.asList("render"), TestPortlet.calls);
        call(servlet, "action");
        assertEquals(Arrays.asList("render", "action"), TestPortlet.calls);
        // An unknown method value such as "edit" invokes neither portlet method; the single log
        // entry is expected to record it.
        call(servlet, "edit");
        assertEquals(2, TestPortlet.calls.size());
        assertEquals(1, log.size());
    }

    @Test
    public void portletSessionKeepsScopesApart() throws Exception {
        final List seen = new ArrayList();
        TestPortlet.body = (req, res) -> {
            PortletSession s = req.getPortletSession();
            s.setAttribute("x", "p");
            s.setAttribute("x", "a", PortletSession.APPLICATION_SCOPE);
            seen.add(s.getAttribute("x"));
            seen.add(s.getAttribute("x", PortletSession.APPLICATION_SCOPE));
        };
        call(init("hello", true), "render");
        assertEquals(Arrays.asList("p", "a"), seen);
        // Portlet-scoped attributes are stored under a name built from the window id, here "w1"
        // and "x" giving "javax.portlet.p.w1?x", while application scope uses the plain name.
        assertEquals("p", sessionAttrs.get("javax.portlet.p.w1?x"));
        assertEquals("a", sessionAttrs.get("x"));
    }

    @Test
    public void actionUsesAnExistingSessionAndCreatesNone() throws Exception {
        PortletServlet servlet = init("hello", true);
        call(servlet, "action");
        // An action with no session gives the portlet null and leaves the HTTP session uncreated.
        assertNull(TestPortlet.actionSession);
        assertNull(session);
        TestPortlet.body = (req, res) -> req.getPortletSession().setAttribute("x", "p");
        call(servlet, "render");
        call(servlet, "action");
        // Once render has created the session and stored "p", the next action sees it through the
        // existing session.
        assertEquals("p", TestPortlet.actionSession.getAttribute("x"));
    }

    @Test
    public void requestDispatcherIncludesTheServletTarget() throws Exception {
        TestPortlet.body = (req, res) ->
            TestPortlet.config.getPortletContext().getRequestDispatcher("/view.jsp").include(req, res);
        call(init("hello", true), "render");
        // The portlet dispatcher passes the servlet request and response, not the portlet ones, to
        // the servlet dispatcher.
        assertEquals(Arrays.asList("/view.jsp", servletReq, servletRes), included);
    }

    @Test
    public void missingDefinitionMakesServletUnavailable() {
        // A missing portlet.xml and an unknown portlet name both make init throw
        // UnavailableException.
        assertThrows(UnavailableException.class, () -> init("hello", false));
        assertThrows(UnavailableException.class, () -> init("nobody", true));
    }
}
