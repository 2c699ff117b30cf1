package com.day.j2ee.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;

/**
 * The model of a <code>WEB-INF/web.xml</code> file: the root
 * &lt;web-app&gt; element with the children the servlet engine uses. The
 * children are looked up in the namespace of the root element, so 2.2/2.3
 * (no namespace) and 2.4 files are read alike. Taglibs directly under the
 * root (2.2/2.3) are held in the same {@link JspConfig} as a 2.4
 * &lt;jsp-config&gt;.
 */
public class WebXml extends DefaultSerializable {

    /** name of the root element */
    public static final String ROOT_ELEMENT = "web-app";

    private static final String ELEMENT_DISPLAY_NAME = "display-name";
    private static final String ELEMENT_CONTEXT_PARAM = "context-param";
    private static final String ELEMENT_FILTER = "filter";
    private static final String ELEMENT_FILTER_MAPPING = "filter-mapping";
    private static final String ELEMENT_LISTENER = "listener";
    private static final String ELEMENT_SERVLET = "servlet";
    private static final String ELEMENT_SERVLET_MAPPING = "servlet-mapping";
    private static final String ELEMENT_SECURITY_ROLE_REF = "security-role-ref";
    private static final String ELEMENT_SESSION_CONFIG = "session-config";
    private static final String ELEMENT_SESSION_TIMEOUT = "session-timeout";
    private static final String ELEMENT_ERROR_PAGE = "error-page";
    private static final String ELEMENT_TAGLIB = "taglib";
    private static final String ELEMENT_JSP_CONFIG = "jsp-config";
    private static final String ELEMENT_SECURITY_CONSTRAINT = "security-constraint";
    private static final String ELEMENT_LOGIN_CONFIG = "login-config";
    private static final String ELEMENT_SECURITY_ROLE = "security-role";
    private static final String ELEMENT_ENV_ENTRY = "env-entry";
    private static final String ELEMENT_RESOURCE_REF = "resource-ref";
    private static final String ELEMENT_RESOURCE_ENV_REF = "resource-env-ref";

    private String displayName;
    private List contextParams = new ArrayList();
    private List filters = new ArrayList();
    private List filterMappings = new ArrayList();
    private List listeners = new ArrayList();
    private List servlets = new ArrayList();
    private List servletMappings = new ArrayList();
    /** servlet name to the List of its SecurityRoleRef objects */
    private Map securityRoleRefs = new HashMap();
    private Integer sessionTimeout;
    private List errorPages = new ArrayList();
    private JspConfig jspConfig;
    private List securityConstraints = new ArrayList();
    private LoginConfig loginConfig;
    private List securityRoles = new ArrayList();
    private List envEntries = new ArrayList();
    private List resourceRefs = new ArrayList();
    private List resourceEnvRefs = new ArrayList();

    /**
     * Children are taken one by one in document order. Lists therefore keep the file's order, and
     * for a repeated single-valued element (session-config, jsp-config, login-config) the last one
     * wins. Element names not handled below are ignored.
     */
    public void read(Element element) throws JDOMException {
        Namespace ns = element.getNamespace();
        displayName = getStringValue(element, ELEMENT_DISPLAY_NAME);
        Iterator iter = element.getChildren().iterator();
        while (iter.hasNext()) {
            Element child = (Element) iter.next();
            // Children in any other namespace are skipped, even when their local name matches.
            if (!child.getNamespace().equals(ns)) {
                continue;
            }
            String name = child.getName();
            if (name.equals(ELEMENT_CONTEXT_PARAM)) {
                contextParams.add(readBean(new Param(), child));
            } else if (name.equals(ELEMENT_FILTER)) {
                filters.add(readBean(new Filter(), child));
            } else if (name.equals(ELEMENT_FILTER_MAPPING)) {
                filterMappings.add(readBean(new FilterMapping(), child));
            } else if (name.equals(ELEMENT_LISTENER)) {
                listeners.add(readBean(new WebListener(), child));
            } else if (name.equals(ELEMENT_SERVLET)) {
                Servlet servlet = (Servlet) readBean(new Servlet(), child);
                servlets.add(servlet);
                // config.Servlet does not model security-role-ref: they are kept here by servlet name
                List refs = new ArrayList();
                Iterator refIter = child.getChildren(ELEMENT_SECURITY_ROLE_REF, ns).iterator();
                while (refIter.hasNext()) {
                    refs.add(readBean(new SecurityRoleRef(), (Element) refIter.next()));
                }
                // The refs are keyed by servlet name, and a later servlet with the same name
                // replaces the earlier list. A servlet without refs still gets an empty list.
                securityRoleRefs.put(servlet.getServletName(), refs);
            } else if (name.equals(ELEMENT_SERVLET_MAPPING)) {
                servletMappings.add(readBean(new ServletMapping(), child));
            } else if (name.equals(ELEMENT_SESSION_CONFIG)) {
                // Only the timeout is taken from session-config. It stays null when the element
                // has no session-timeout child.
                sessionTimeout = getIntegerValue(child, ELEMENT_SESSION_TIMEOUT);
            } else if (name.equals(ELEMENT_ERROR_PAGE)) {
                errorPages.add(readBean(new ErrorPage(), child));
            } else if (name.equals(ELEMENT_TAGLIB)) {
                // 2.2/2.3: taglib directly under web-app
                if (jspConfig == null) {
                    // Created on the first taglib, so 2.2/2.3 taglibs and a 2.4 jsp-config end up
                    // in the same JspConfig.
                    jspConfig = new JspConfig();
                }
                jspConfig.addTagLib((TagLib) readBean(new TagLib(), child));
            } else if (name.equals(ELEMENT_JSP_CONFIG)) {
                // A <jsp-config> replaces the JspConfig built so far, dropping taglibs read before
                // it. Taglibs that come after it are added to it.
                jspConfig = (JspConfig) readBean(new JspConfig(), child);
            } else if (name.equals(ELEMENT_SECURITY_CONSTRAINT)) {
                securityConstraints.add(readBean(new SecurityConstraint(), child));
            } else if (name.equals(ELEMENT_LOGIN_CONFIG)) {
                loginConfig = (LoginConfig) readBean(new LoginConfig(), child);
            } else if (name.equals(ELEMENT_SECURITY_ROLE)) {
                securityRoles.add(readBean(new SecurityRole(), child));
            } else if (name.equals(ELEMENT_ENV_ENTRY)) {
                envEntries.add(readBean(new EnvEntry(), child));
            } else if (name.equals(ELEMENT_RESOURCE_REF)) {
                resourceRefs.add(readBean(new ResourceRef(), child));
            } else if (name.equals(ELEMENT_RESOURCE_ENV_REF)) {
                resourceEnvRefs.add(readBean(new ResourceEnvRef(), child));
            }
        }
    }

    /**
     * Returns the bean it was given, so the result can be added to a list or cast inline.
     */
    private static Serializable readBean(Serializable bean, Element element)
            throws JDOMException {
        bean.read(element);
        return bean;
    }

    /**
     * Writes the children in 2.4 order; taglibs go into &lt;jsp-config&gt;.
     */
    public void write(Element element) throws JDOMException {
        // The order of these calls is the element order of the output. Moving one moves its
        // elements out of the 2.4 sequence.
        setValue(element, ELEMENT_DISPLAY_NAME, displayName);
        write(element, ELEMENT_CONTEXT_PARAM, contextParams);
        write(element, ELEMENT_FILTER, filters);
        write(element, ELEMENT_FILTER_MAPPING, filterMappings);
        write(element, ELEMENT_LISTENER, listeners);
        write(element, ELEMENT_SERVLET, servlets);
        write(element, ELEMENT_SERVLET_MAPPING, servletMappings);
        // Built by hand because only the timeout is modelled. With no timeout, no session-config
        // is written.
        if (sessionTimeout != null) {
            Element child = new Element(ELEMENT_SESSION_CONFIG, element.getNamespace());
            setValue(child, ELEMENT_SESSION_TIMEOUT, sessionTimeout);
            element.addContent(child);
        }
        write(element, ELEMENT_ERROR_PAGE, errorPages);
        setValue(element, ELEMENT_JSP_CONFIG, jspConfig);
        write(element, ELEMENT_SECURITY_CONSTRAINT, securityConstraints);
        setValue(element, ELEMENT_LOGIN_CONFIG, loginConfig);
        write(element, ELEMENT_SECURITY_ROLE, securityRoles);
        write(element, ELEMENT_ENV_ENTRY, envEntries);
        write(element, ELEMENT_RESOURCE_REF, resourceRefs);
        write(element, ELEMENT_RESOURCE_ENV_REF, resourceEnvRefs);
    }

    /**
     * Each bean becomes its own child with the given name, in list order.
     */
    private void write(Element element, String name, List beans)
            throws JDOMException {
        Iterator iter = beans.iterator();
        while (iter.hasNext()) {
            setValue(element, name, (Serializable) iter.next());
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * @return the context-param Param objects
     */
    public List getContextParams() {
        // These getters return the live lists, so changes made by callers change this model and
        // what write emits.
        return contextParams;
    }

    /**
     * @return the WebListener objects
     */
    public List getListeners() {
        return listeners;
    }

    /**
     * @return the Filter objects
     */
    public List getFilters() {
        return filters;
    }

    /**
     * @return the FilterMapping objects, in document order
     */
    public List getFilterMappings() {
        return filterMappings;
    }

    /**
     * @return the Servlet objects
     */
    public List getServlets() {
        return servlets;
    }

    /**
     * @return the ServletMapping objects
     */
    public List getServletMappings() {
        return servletMappings;
    }

    /**
     * @return the session timeout in minutes, or <code>null</code> if none is set
     */
    public Integer getSessionTimeout() {
        return sessionTimeout;
    }

    /**
     * @return the ErrorPage objects
     */
    public List getErrorPages() {
        return errorPages;
    }

    /**
     * @return the SecurityConstraint objects
     */
    public List getSecurityConstraints() {
        return securityConstraints;
    }

    /**
     * @return the login config, or <code>null</code> if there is none
     */
    public LoginConfig getLoginConfig() {
        return loginConfig;
    }

    /**
     * Returns the &lt;security-role-ref&gt; elements of a servlet (they are
     * read, not written back by {@link #write(Element)}).
     * @param servletName the servlet name
     * @return the SecurityRoleRef objects, empty if none
     */
    public List getSecurityRoleRefs(String servletName) {
        // An unknown servlet name gets the shared immutable empty list, so callers must not add to
        // the result. A known name gets the live stored list.
        List refs = (List) securityRoleRefs.get(servletName);
        return refs == null ? Collections.EMPTY_LIST : refs;
    }

    /**
     * @return the SecurityRole objects
     */
    public List getSecurityRoles() {
        return securityRoles;
    }

    /**
     * @return the EnvEntry objects
     */
    public List getEnvEntries() {
        return envEntries;
    }

    /**
     * @return the ResourceRef objects
     */
    public List getResourceRefs() {
        return resourceRefs;
    }

    /**
     * @return the ResourceEnvRef objects
     */
    public List getResourceEnvRefs() {
        return resourceEnvRefs;
    }
}
