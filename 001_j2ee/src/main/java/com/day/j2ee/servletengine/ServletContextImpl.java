/*
 * Implements the servlet context of one web application on top of its directory, its web.xml and
 * its container. Every path-based method resolves through getFile, which gives null while the
 * application has no directory, so resources, real paths and listings are then null. Attributes
 * live in one Hashtable: setAttribute and removeAttribute report adds, replacements and removals
 * to the application's event multicaster, while clearAttributes drops them silently. Dispatchers
 * are created only after the container maps the full URI, or after the application finds the
 * servlet name.
 */
package com.day.j2ee.servletengine;

import com.day.j2ee.config.Param;
import com.day.j2ee.config.WebXml;
import com.day.util.LogHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextAttributeEvent;

/**
 * The <code>ServletContextImpl</code> is the servlet context of a web
 * application: its attributes (with events), init parameters, resources and
 * dispatchers.
 */
class ServletContextImpl implements ServletContext {

    /**
     * Supplies the server header that getServerInfo returns.
     */
    private static final Version VERSION = new DefaultVersion();

    /**
     * Shared by every context; each resource URL is built with it, so opening that URL goes
     * through this handler rather than the default file handler.
     */
    private static final ResourceURLStreamHandler HANDLER = new ResourceURLStreamHandler();

    private final WebApplication application;

    /**
     * Hashtable accepts no null keys or values, so a null attribute name throws
     * NullPointerException in get, put and remove.
     */
    private final Hashtable attributes = new Hashtable();

    /**
     * Creates the context of an application.
     * @param application the application
     */
    ServletContextImpl(WebApplication application) {
        this.application = application;
    }

    public ServletContext getContext(String uripath) {
        if (uripath == null || !uripath.startsWith("/")) {
            return null;
        }
        // The container maps the URI across all its applications, so the result can be another
        // application's context.
        WebApplication app = application.getContainer().map(new URLPath(uripath));
        return app == null ? null : app.getServletContext();
    }

    public int getMajorVersion() {
        return 2;
    }

    public int getMinorVersion() {
        return 4;
    }

    public String getMimeType(String file) {
        return URLConnection.getFileNameMap().getContentTypeFor(file);
    }

    public Set getResourcePaths(String path) {
        File dir = getFile(path);
        // listFiles returns null when the file is missing or not a directory, so a plain file path
        // also gives null.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return null;
        }
        // Example: "/WEB-INF" holding web.xml and a folder lib gives "/WEB-INF/web.xml" and
        // "/WEB-INF/lib/".
        String prefix = path.endsWith("/") ? path : path + "/";
        Set paths = new HashSet();
        for (int i = 0; i < files.length; i++) {
            paths.add(prefix + files[i].getName() + (files[i].isDirectory() ? "/" : ""));
        }
        return paths;
    }

    /**
     * Returns a URL of the resource, served through
     * {@link ResourceURLStreamHandler}. The file path is encoded so that the
     * <code>URLDecoder</code> of {@link ResourceURLConnection} gives it back.
     */
    public URL getResource(String path) throws MalformedURLException {
        if (path == null || !path.startsWith("/")) {
            throw new MalformedURLException("Path must start with '/': " + path);
        }
        File file = getFile(path);
        if (file == null || !file.exists()) {
            return null;
        }
        String encoded;
        try {
            // Separators become '/' so the encoded path looks the same on every platform;
            // URLEncoder also encodes each '/' as "%2F".
            encoded = URLEncoder.encode(file.getAbsolutePath().replace(File.separatorChar, '/'),
                    Constants.UTF8_ENC);
        } catch (IOException e) {
            throw new InternalError("UTF-8 not supported");
        }
        // a space as %20 (not '+'), and the slashes kept
        encoded = encoded.replace("+", "%20").replace("%2F", "/");
        // Example: /tmp/a b.txt first encodes to %2Ftmp%2Fa+b.txt and ends as /tmp/a%20b.txt; the
        // URL has no host and port -1.
        return new URL("file", null, -1, encoded, HANDLER);
    }

    public InputStream getResourceAsStream(String path) {
        try {
            // A malformed path and any failure while opening both end as null, since this method
            // declares no exception.
            URL url = getResource(path);
            return url == null ? null : url.openStream();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Returns a dispatcher for a context-relative path, or <code>null</code>
     * if the path is not absolute or no application maps it.
     */
    public RequestDispatcher getRequestDispatcher(String path) {
        if (path == null || !path.startsWith("/")) {
            return null;
        }
        // The context path is prepended, so "/a.jsp" in context "/shop" dispatches "/shop/a.jsp";
        // the mapping is only checked, and the dispatcher keeps the URI.
        String uri = application.getContextPath() + path;
        ServletContainer container = application.getContainer();
        if (container.map(new URLPath(uri)) == null) {
            return null;
        }
        return new RequestDispatcherImpl(container, uri);
    }

    public RequestDispatcher getNamedDispatcher(String name) {
        ServletWrapper servlet = application.getServletWrapper(name);
        if (servlet == null) {
            return null;
        }
        // A named dispatcher gets the application and wrapper directly and needs no URI mapping.
        return new RequestDispatcherImpl(application.getContainer(), application, servlet);
    }

    /**
     * @deprecated as of the servlet API 2.1; always <code>null</code>
     */
    public Servlet getServlet(String name) {
        return null;
    }

    /**
     * @deprecated as of the servlet API 2.1; always empty
     */
    public Enumeration getServlets() {
        return new Vector().elements();
    }

    /**
     * @deprecated as of the servlet API 2.1; always empty
     */
    public Enumeration getServletNames() {
        return new Vector().elements();
    }

    public void log(String msg) {
        LogHelper.info(application.getLogger(), msg);
    }

    /**
     * @deprecated as of the servlet API 2.1
     */
    public void log(Exception exception, String msg) {
        // Swaps the arguments to reach the Throwable overload, so this also logs at error level.
        log(msg, exception);
    }

    public void log(String message, Throwable throwable) {
        LogHelper.error(application.getLogger(), message, throwable);
    }

    public String getRealPath(String path) {
        File file = getFile(path);
        return file == null ? null : file.getAbsolutePath();
    }

    public String getServerInfo() {
        return VERSION.getServerHeader();
    }

    public String getInitParameter(String name) {
        WebXml webXml = application.getWebXml();
        if (webXml != null) {
            // Linear scan where the first match wins, so a name repeated in web.xml yields its
            // earliest value; a null name matches nothing.
            for (Iterator iter = webXml.getContextParams().iterator(); iter.hasNext(); ) {
                Param param = (Param) iter.next();
                if (param.getParamName().equals(name)) {
                    return param.getParamValue();
                }
            }
        }
        return null;
    }

    public Enumeration getInitParameterNames() {
        Vector names = new Vector();
        WebXml webXml = application.getWebXml();
        if (webXml != null) {
            for (Iterator iter = webXml.getContextParams().iterator(); iter.hasNext(); ) {
                names.add(((Param) iter.next()).getParamName());
            }
        }
        return names.elements();
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public Enumeration getAttributeNames() {
        // Copies the keys into a Vector, so the enumeration is a snapshot that later set or remove
        // calls don't change.
        return new Vector(attributes.keySet()).elements();
    }

    /**
     * Sets an attribute and tells the context attribute listeners; a
     * <code>null</code> value removes it.
     */
    public void setAttribute(String name, Object object) {
        if (object == null) {
            removeAttribute(name);
            return;
        }
        // The value that put returns decides between the added and replaced events; the replaced
        // event carries the old value, not the new one.
        Object old = attributes.put(name, object);
        if (old == null) {
            application.getEventMulticaster().attributeAdded(
                    new ServletContextAttributeEvent(this, name, object));
        } else {
            application.getEventMulticaster().attributeReplaced(
                    new ServletContextAttributeEvent(this, name, old));
        }
    }

    public void removeAttribute(String name) {
        // An event is sent only when something was removed, so removing an unknown name is silent.
        Object old = attributes.remove(name);
        if (old != null) {
            application.getEventMulticaster().attributeRemoved(
                    new ServletContextAttributeEvent(this, name, old));
        }
    }

    public String getServletContextName() {
        WebXml webXml = application.getWebXml();
        return webXml == null ? null : webXml.getDisplayName();
    }

    /**
     * Drops all attributes without events (the application stops).
     */
    void clearAttributes() {
        // No listener learns of these removals.
        attributes.clear();
    }

    /**
     * Returns the file of a context-relative path, <code>null</code> while
     * the application is stopped.
     */
    private File getFile(String path) {
        File dir = application.getDirectory();
        if (dir == null || path == null) {
            return null;
        }
        // Example: directory /apps/shop and "/img/x.gif" give /apps/shop/img/x.gif, with each '/'
        // turned into the platform separator.
        return new File(dir, path.replace('/', File.separatorChar));
    }
}
