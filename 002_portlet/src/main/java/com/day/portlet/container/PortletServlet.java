package com.day.portlet.container;

import com.day.portlet.Constants;
import com.day.portlet.config.Portlet;
import com.day.portlet.config.PortletXml;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class represents the servlet that provides the portlet container
 * functionality. When initialized, it reads the portlet definition file
 * to gather information on the portlet (like init parameters etc.). Then
 * the class of this portlet is loaded and a portlet object created which
 * will provide the functionality specified by the request type.
 */
public class PortletServlet extends HttpServlet implements Constants {

    /** location of the portlet definition file */
    private static final String PORTLET_XML = "/WEB-INF/portlet.xml";

    /** Portlet name for which this servlet is defined */
    private String portletName;

    /** Portlet definition */
    private Portlet portletDefinition;

    /** portlet object */
    private javax.portlet.Portlet portlet;

    /** portlet config objetc */
    private PortletConfig portletConfig;

    /** name of the init parameter specifying the name of the portlet class */
    private static final String INIT_PORTLET_CLASS = "portlet-class";

    /** name of the init parameter specifying the portlet name */
    private static final String INIT_PORTLET_NAME = "portlet-name";

    /**
     * Initializes this portlet servlet. First, the portlet.xml configuration
     * file is loaded and the definition of the portlet named by the
     * <code>portlet-name</code> init parameter is read from it.
     * Then the portlet class named by the <code>portlet-class</code> init
     * parameter is loaded, instantiated with its default constructor and
     * initialized.
     *
     * If any of these steps fails, a
     * <code>javax.servlet.UnavailableException</code> is thrown.
     * Otherwise this portlet servlet is ready to accept GET, POST
     * and PUT requests and dispatch them to the portlet.
     */
    public void init() throws ServletException {
        // get the portlet name
        portletName = getInitParameter(INIT_PORTLET_NAME);

        // read portlet definition
        try {
            // Throws FileNotFoundException when the resource is missing, which the IOException
            // branch below turns into UnavailableException.
            portletDefinition = loadPortletDefinition();
        } catch (ParserConfigurationException pce) {
            // FIXME: improve message
            String msg = "Unable to load portlet definition file.";
            log(msg, pce);
            throw new UnavailableException(msg);
        } catch (SAXException se) {
            // FIXME: improve message
            String msg = "Unable to load portlet definition file.";
            log(msg, se);
            throw new UnavailableException(msg);
        } catch (IOException ioe) {
            // FIXME: improve message
            String msg = "Unable to load portlet definition file.";
            log(msg, ioe);
            throw new UnavailableException(msg);
        }

        // check portlet definition is not null, that is, the portlet name
        // is really defined
        // FIXME: improve message
        if (portletDefinition == null) {
            // A null definition means portlet.xml was read but names no portlet matching the
            // portlet-name init parameter, including when that parameter is absent.
            throw new UnavailableException("Portlet '" + portletName
                    + "' not defined");
        }

        // find the portlet class name
        String portletClass = getInitParameter(INIT_PORTLET_CLASS);
        // The class name comes from the servlet init parameters, not from the portlet definition
        // read above.
        if (portletClass == null) {
            throw new UnavailableException("Init parameter '"
                    + INIT_PORTLET_CLASS + "' missing.");
        }

        // load and instantiate the portlet class
        javax.portlet.Portlet portlet = null;
        // The class is resolved with Class.forName from this class's loader and must have an
        // accessible no-argument constructor; a class that does not implement
        // javax.portlet.Portlet fails the cast with ClassCastException, which is not caught here.
        try {
            Class<?> portletClazz = Class.forName(portletClass);
            portlet = (javax.portlet.Portlet) portletClazz.newInstance();
        } catch (ClassNotFoundException cnfe) {
            // FIXME: message and log
            throw new UnavailableException("Class '" + portletClass
                    + "' not found.");
        } catch (InstantiationException ie) {
            // FIXME: message and log
            throw new UnavailableException(
                "Unable to instantiate class '" + portletClass + "'.");
        } catch (IllegalAccessException iae) {
            // FIXME: message and log
            throw new UnavailableException(
                "Unable to access class '" + portletClass + "'.");
        }

        // initialize the portlet now
        portletConfig = new PortletConfigImpl(portletName,
            new PortletContextImpl(getServletContext()),
            portletDefinition.getInitParams(),
            portletDefinition.getPortletInfo());

        // The config is built before init so the portlet sees its init parameters and portlet info
        // from portlet.xml during init.
        try {
            portlet.init(portletConfig);
        } catch (PortletException pe) {
            // FIXME: better message
            String msg = "Unable to initialize portlet '" + portletName;
            log(msg, pe);
            throw new UnavailableException(msg);
        }
        // The field is set only after init succeeds, so destroy never calls destroy on a portlet
        // whose init failed.
        this.portlet = portlet;
    }

    /**
     * Loads the portlet definition for the portlet referenced by this portlet
     * servlet, if it exists. If the portlet is not known, <code>null</code>
     * is returned. If the portlet.xml file in WEB-INF cannot be found an
     * {@link IOException} is thrown.
     *
     * @throws ParserConfigurationException
     */
    private Portlet loadPortletDefinition()
            throws IOException, ParserConfigurationException, SAXException {

        // get the portlet.xml stream first, if available
        InputStream in = getServletContext().getResourceAsStream(PORTLET_XML);
        // getResourceAsStream returns null rather than throwing when the resource is absent.
        if (in == null) {
            throw new FileNotFoundException("Portlet definition file not found.");
        }

        try {
            PortletXml portletXml = PortletXml.load(new InputSource(in));
            // Returns null when the file has no portlet with this name; init treats that as an
            // unavailable servlet.
            return portletXml.getPortlet(portletName);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * All three HTTP methods go through the same dispatch; the request attribute, not the HTTP
     * method, decides between render and action.
     */
    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        dispatch(req, resp);
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        dispatch(req, resp);
    }

    protected void doPut(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        dispatch(req, resp);
    }

    /**
     * Dispatches the request to the render or action processing methods
     * based on the value of the <code>com.day.portlet.method</code> request
     * attribute. If the attribute does not name a known method or is
     * <code>null</code> only a message is logged.
     */
    private void dispatch(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        // Set by the caller that includes or forwards to this servlet; a missing or unknown value
        // is only logged, and the response is left untouched.
        String method = (String) req.getAttribute(ATTR_METHOD);
        if (METHOD_RENDER.equals(method)) {
            render(req, resp);
        } else if (METHOD_ACTION.equals(method)) {
            processAction(req, resp);
        } else {
            String msg = "Unable to invoke portlet '" + portletName
                    + "': method '" + method + "' unknown.";
            log(msg);
        }
    }

    private void render(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {

        // Both objects are expected as request attributes placed by the invoking container; the
        // servlet request itself carries no portlet objects.
        RenderRequest rReq = (RenderRequest) req.getAttribute("javax.portlet.request");
        RenderResponse rRes = (RenderResponse) req.getAttribute("javax.portlet.response");
        String portletId = (String) req.getAttribute(ATTR_PORTLET_ID);

        if (rReq != null && rRes != null) {
            // The previous values are saved so nested or repeated invocations on the same servlet
            // request see their own config and request again after this call.
            Object oldPortletConfig = req.getAttribute("javax.portlet.config");
            Object oldPortletRequest = req.getAttribute("javax.portlet.request");
            try {
                // Stored on the original portlet request before it is wrapped, so they are visible
                // through the wrapper as well.
                rReq.setAttribute(PortletRequestDispatcherImpl.SERVLET_REQUEST, req);
                rReq.setAttribute(PortletRequestDispatcherImpl.SERVLET_RESPONSE, resp);

                // The wrapper supplies a portlet session scoped to portletId; other calls go to
                // the original request.
                rReq = new RenderRequestImpl(portletConfig.getPortletContext(),
                    req, portletId, rReq);

                // make sure the portlet config and the portlet request
                // are available as request attributes
                req.setAttribute("javax.portlet.config", portletConfig);
                req.setAttribute("javax.portlet.request", rReq);

                // The portlet gets the wrapped request but the original response.
                portlet.render(rReq, rRes);
            } catch (PortletException pe) {
                // FIXME: better message
                String msg = "Unable to invoke portlet '" + portletName + "'";
                log(msg, pe);

                throw new ServletException(msg, pe);
            } finally {
                // Runs on success and on failure, so the saved attributes are always put back,
                // including null when none were set before.
                req.setAttribute("javax.portlet.config", oldPortletConfig);
                req.setAttribute("javax.portlet.request", oldPortletRequest);
            }
        } else {
            log("Bad invocation: request and/or response not set");
        }
    }

    private void processAction(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {

        // Same protocol as render: request, response and portlet id come from request attributes
        // set by the caller.
        ActionRequest aReq = (ActionRequest) req.getAttribute("javax.portlet.request");
        ActionResponse aRes = (ActionResponse) req.getAttribute("javax.portlet.response");
        String portletId = (String) req.getAttribute(ATTR_PORTLET_ID);

        if (aReq != null && aRes != null) {
            Object oldPortletConfig = req.getAttribute("javax.portlet.config");
            Object oldPortletRequest = req.getAttribute("javax.portlet.request");
            try {
                // Stored before wrapping so the wrapper passes them through from the original
                // action request.
                aReq.setAttribute(PortletRequestDispatcherImpl.SERVLET_REQUEST, req);
                aReq.setAttribute(PortletRequestDispatcherImpl.SERVLET_RESPONSE, resp);

                aReq = new ActionRequestImpl(portletConfig.getPortletContext(),
                    req, portletId, aReq);

                // make sure the portlet config and the portlet request
                // are available as request attributes
                req.setAttribute("javax.portlet.config", portletConfig);
                req.setAttribute("javax.portlet.request", aReq);

                portlet.processAction(aReq, aRes);
            } catch (PortletException pe) {
                // FIXME: better message
                String msg = "Unable to invoke portlet '" + portletName + "'";
                log(msg, pe);

                throw new ServletException(msg, pe);
            } finally {
                // Always restores the caller's attributes, whether processAction succeeds or
                // throws.
                req.setAttribute("javax.portlet.config", oldPortletConfig);
                req.setAttribute("javax.portlet.request", oldPortletRequest);
            }
        } else {
            log("Bad invocation: request and/or response not set");
        }
    }

    /**
     * Releases and destroys the portlet.
     */
    public void destroy() {
        // Null when init failed or never ran.
        if (portlet != null) {
            portlet.destroy();
        }

        super.destroy();
    }
}
