package com.day.j2ee.servletengine;

import com.day.j2ee.config.AuthConstraint;
import com.day.j2ee.config.Dispatcher;
import com.day.j2ee.config.EnvEntry;
import com.day.j2ee.config.ErrorPage;
import com.day.j2ee.config.FilterMapping;
import com.day.j2ee.config.LoginConfig;
import com.day.j2ee.config.ResourceEnvRef;
import com.day.j2ee.config.ResourceRef;
import com.day.j2ee.config.SecurityConstraint;
import com.day.j2ee.config.SecurityRole;
import com.day.j2ee.config.SecurityRoleRef;
import com.day.j2ee.config.Servlet;
import com.day.j2ee.config.ServletMapping;
import com.day.j2ee.config.WebListener;
import com.day.j2ee.config.WebResourceCollection;
import com.day.j2ee.config.WebXml;
import com.day.j2ee.config.WebXmlReader;
import com.day.j2ee.deploy.DeployException;
import com.day.j2ee.deploy.LoginException;
import com.day.j2ee.jndi.JavaObjectFactory;
import com.day.j2ee.jndi.SimpleContext;
import com.day.j2ee.server.Server;
import com.day.j2ee.server.ZipExtractor;
import com.day.util.LogHelper;
import com.day.util.PatternFileFilter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.LinkRef;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletException;
import javax.servlet.ServletRequestEvent;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Category;

/**
 * A web application of a container, built from a folder holding
 * <code>WEB-INF/web.xml</code> or from a .war extracted into the container's
 * runtime folder. Starting it creates its class loader,
 * listeners, filters, servlets, error pages and sessions; stopping it drops
 * them again.
 */
class WebApplication implements com.day.j2ee.deploy.WebApplication {

    /** session timeout in minutes when web.xml sets none */
    private static final int DEFAULT_SESSION_TIMEOUT = 30;

    private final ServletContainer container;

    private final com.day.j2ee.config.WebApplication config;

    /** the servlet-style context path: "" for the root context */
    private final String contextPath;

    private final Category logger;

    private final EventMulticaster eventMulticaster = new EventMulticaster();

    private final ServletContextImpl servletContext;

    private volatile boolean started;

    /** the web.xml display-name, once read */
    private String label;

    // the following are set while the application is started

    private File directory;

    private WebXml webXml;

    private URLClassLoader loader;

    /** the context whose comp/env is the application's java:comp/env */
    private Context namingContext;

    private ServletMap servletMap;

    private FilterMap filterMap;

    /** servlet name to ServletWrapper */
    private Map servlets = new HashMap();

    /** filter name to javax.servlet.Filter */
    private Map filters = new HashMap();

    /** status code (Integer) to ErrorPage */
    private Map statusPages = new HashMap();

    /** exception class name to ErrorPage */
    private Map exceptionPages = new HashMap();

    private SessionManager sessionManager;

    /**
     * Creates a (stopped) application.
     * @param container the container owning the application
     * @param config the &lt;web-app&gt; configuration
     */
    WebApplication(ServletContainer container, com.day.j2ee.config.WebApplication config) {
        this.container = container;
        this.config = config;
        String context = config.getContext();
        // The configured "/" becomes ""; "/shop" stays "/shop".
        contextPath = "/".equals(context) ? "" : context;
        String name = contextPath.length() == 0 ? "ROOT" : contextPath.substring(1);
        // The name follows the context path, so "/a/b" logs under the engine category plus ".a.b",
        // and the root context under ".ROOT".
        logger = Server.getCategory(ServletEngine.CATEGORY + '.' + name.replace('/', '.'));
        // without a level of its own the category inherits the engine's level and appender
        logger.setLevel(LogHelper.toLevel(config.getLevel(), null));
        servletContext = new ServletContextImpl(this);
    }

    /**
     * Starts the application. Errors are logged and leave it stopped.
     */
    public synchronized void start() {
        // Starting a started application does nothing.
        if (started) {
            return;
        }
        LogHelper.mark(logger, "Start web application {0}", config.getContext());
        Object token = null;
        // This records whether contextInitialized was sent, so destroy() sends contextDestroyed
        // only to listeners that were initialized.
        boolean initialized = false;
        try {
            directory = Server.getAbsolutePath(config.getPath());
            // A plain file is taken to be a .war and is extracted. The folder it yields is used
            // from then on.
            if (directory.isFile()) {
                directory = extractWar(directory);
            }
            if (!directory.isDirectory()) {
                throw new FileNotFoundException("web application folder not found: " + directory);
            }
            webXml = WebXmlReader.parse(new File(directory, "WEB-INF/web.xml"));
            if (webXml.getDisplayName() != null) {
                label = webXml.getDisplayName();
            }
            // The loader and naming context must exist before enter(), which installs them;
            // listeners, filters and servlets are then loaded through the application's loader.
            loader = createLoader();
            namingContext = createNamingContext();
            token = enter();

            String tempName = contextPath.length() == 0 ? "ROOT" : contextPath.substring(1);
            // One temp folder per context, for example "/a/b" uses "a_b".
            File tempDir = new File(container.getTempFolder(), tempName.replace('/', '_'));
            tempDir.mkdirs();
            servletContext.setAttribute(Constants.TEMPDIR, tempDir);

            // listeners, then the context event, then filters and servlets
            for (Iterator iter = webXml.getListeners().iterator(); iter.hasNext(); ) {
                String className = ((WebListener) iter.next()).getListenerClass();
                // Classes that addListener() does not accept are logged and skipped, so they do
                // not fail the start.
                if (!eventMulticaster.addListener(newInstance(className))) {
                    LogHelper.warn(logger, "Not a listener: {0}", className);
                }
            }
            eventMulticaster.contextInitialized(new ServletContextEvent(servletContext));
            initialized = true;

            initFilters();
            initServlets();
            initErrorPages();

            // The web.xml timeout is in minutes; SessionManager converts it to seconds.
            Integer timeout = webXml.getSessionTimeout();
            sessionManager = new SessionManager(this, timeout == null
                    ? DEFAULT_SESSION_TIMEOUT : timeout.intValue());
            sessionManager.start();

            loadOnStartup();
            // This is set last, so any exception above leaves the application stopped.
            started = true;
        } catch (Exception e) {
            LogHelper.error(logger, "Unable to start web application " + config.getContext(), e);
            // Tears down whatever was built before the failure.
            destroy(initialized);
        } finally {
            // The token is still null when the failure came before enter(); exit() ignores null.
            exit(token);
        }
    }

    /**
     * Stops the application: invalidates its sessions, destroys servlets,
     * filters and listeners and drops its class loader.
     */
    public synchronized void stop() {
        if (!started) {
            return;
        }
        // Cleared first, so isStarted() is already false while the parts are destroyed.
        started = false;
        LogHelper.mark(logger, "Stop web application {0}", config.getContext());
        Object token = enter();
        try {
            destroy(true);
        } finally {
            exit(token);
        }
    }

    private void destroy(boolean initialized) {
        // Sessions are invalidated first, before servlets, filters and listeners are destroyed.
        if (sessionManager != null) {
            sessionManager.stop();
            sessionManager = null;
        }
        for (Iterator iter = servlets.values().iterator(); iter.hasNext(); ) {
            ((ServletWrapper) iter.next()).destroy();
        }
        for (Iterator iter = filters.values().iterator(); iter.hasNext(); ) {
            try {
                ((Filter) iter.next()).destroy();
            } catch (RuntimeException e) {
                LogHelper.warn(logger, "Filter destroy failed", e);
            }
        }
        if (initialized) {
            try {
                eventMulticaster.contextDestroyed(new ServletContextEvent(servletContext));
            } catch (RuntimeException e) {
                LogHelper.warn(logger, "Context listener failed", e);
            }
        }
        eventMulticaster.clear();
        servletContext.clearAttributes();
        // New empty maps, so a later start() begins with no servlets, filters or error pages.
        servlets = new HashMap();
        filters = new HashMap();
        statusPages = new HashMap();
        exceptionPages = new HashMap();
        servletMap = null;
        filterMap = null;
        webXml = null;
        if (loader != null) {
            try {
                // releases the jars of WEB-INF/lib
                loader.close();
            } catch (IOException e) {
                LogHelper.warn(logger, "Unable to close the class loader", e);
            }
        }
        loader = null;
        namingContext = null;
    }

    /**
     * Extracts a .war into the container's runtime folder, again when the
     * archive is newer than the folder, as a connector does with its RAR.
     */
    private File extractWar(File war) throws IOException {
        File folder = getWarFolder();
        // The archive is extracted again when the folder is missing or older than the archive. The
        // folder is cleaned first so files no longer in the archive do not remain.
        if (!folder.exists() || war.lastModified() > folder.lastModified()) {
            com.day.j2ee.server.Util.clean(folder);
            ZipExtractor.extract(war, folder);
        }
        return folder;
    }

    /**
     * Returns the folder below the container's runtime folder that a .war of
     * this application is extracted to.
     */
    private File getWarFolder() {
        String name = contextPath.length() == 0 ? "ROOT" : contextPath.substring(1);
        return new File(container.getRuntimeFolder(), "webapps/" + name.replace('/', '_'));
    }

    /**
     * Removes the folder the application's .war was extracted to, if it was
     * deployed from a .war.
     */
    void cleanup() {
        // Only .war deployments are removed; an application deployed as a folder is never deleted
        // here.
        if (Server.getAbsolutePath(config.getPath()).isFile()
                && !com.day.j2ee.server.Util.rmdir(getWarFolder())) {
            LogHelper.warn(logger, "Unable to remove all files in: {0}", getWarFolder());
        }
    }

    private URLClassLoader createLoader() throws MalformedURLException {
        File webInf = new File(directory, "WEB-INF");
        List urls = new ArrayList();
        // WEB-INF/classes is listed before the jars, so it wins over WEB-INF/lib within the
        // application. Classes visible to the engine's loader come first through parent
        // delegation.
        urls.add(new File(webInf, "classes").toURI().toURL());
        // listFiles() returns null when WEB-INF/lib does not exist.
        File[] libs = new File(webInf, "lib").listFiles(new PatternFileFilter("*.jar"));
        if (libs != null) {
            for (int i = 0; i < libs.length; i++) {
                urls.add(libs[i].toURI().toURL());
            }
        }
        return new URLClassLoader((URL[]) urls.toArray(new URL[urls.size()]),
                WebApplication.class.getClassLoader());
    }

    /**
     * Builds the naming context of the application: <code>comp/env</code>
     * holds the web.xml env-entry values, typed by their env-entry-type, and
     * links from resource-ref and resource-env-ref names to the container's
     * connector of that JNDI name.
     */
    private Context createNamingContext() throws Exception {
        SimpleContext root = new SimpleContext(ServletEngine.DEFAULT_ENVIRONMENT);
        root.createSubcontext("comp/env", true);
        for (Iterator iter = webXml.getEnvEntries().iterator(); iter.hasNext(); ) {
            EnvEntry entry = (EnvEntry) iter.next();
            // An env-entry without a value is not bound.
            if (entry.getEnvEntryValue() != null) {
                root.bind("comp/env/" + entry.getEnvEntryName(),
                        toEnvValue(entry.getEnvEntryType(), entry.getEnvEntryValue()), true);
            }
        }
        List names = new ArrayList();
        for (Iterator iter = webXml.getResourceRefs().iterator(); iter.hasNext(); ) {
            names.add(((ResourceRef) iter.next()).getResRefName());
        }
        for (Iterator iter = webXml.getResourceEnvRefs().iterator(); iter.hasNext(); ) {
            names.add(((ResourceEnvRef) iter.next()).getResourceEnvRefName());
        }
        for (Iterator iter = names.iterator(); iter.hasNext(); ) {
            String name = (String) iter.next();
            // A reference is bound only when the container has a connector of that name; it links
            // to the container label, a slash and the name.
            if (container.findConnector(name) == null) {
                LogHelper.warn(logger, "No connector for resource reference {0}", name);
            } else {
                root.bind("comp/env/" + name, new LinkRef(container.getLabel() + '/' + name), true);
            }
        }
        return root;
    }

    /**
     * Converts an env-entry value to its type: a String, a Character (the
     * first character) or a class with a static <code>valueOf(String)</code>
     * such as Integer or Boolean.
     */
    private static Object toEnvValue(String type, String value) throws Exception {
        // A missing type means String.
        if (type == null || String.class.getName().equals(type)) {
            return value;
        }
        if (Character.class.getName().equals(type)) {
            // An empty value throws here, which fails the start.
            return new Character(value.charAt(0));
        }
        // For example, the type "java.lang.Integer" with "42" gives the Integer 42. Class.forName
        // resolves the type through this class's loader, not the application's.
        return Class.forName(type).getMethod("valueOf", new Class[] {String.class})
                .invoke(null, new Object[] {value});
    }

    /**
     * Creates an instance of a class of this application.
     */
    Object newInstance(String className) throws Exception {
        // Valid only while the application starts or runs, since the loader is null otherwise.
        return loader.loadClass(className).newInstance();
    }

    private void initFilters() throws Exception {
        Map configs = new HashMap();
        for (Iterator iter = webXml.getFilters().iterator(); iter.hasNext(); ) {
            com.day.j2ee.config.Filter fc = (com.day.j2ee.config.Filter) iter.next();
            // A filter failing to load or init fails the whole start.
            Filter filter = (Filter) newInstance(fc.getFilterClass());
            filter.init(new ServletConfigImpl(servletContext, fc.getFilterName(), fc.getInitParams()));
            filters.put(fc.getFilterName(), filter);
            configs.put(fc.getFilterName(), fc);
        }
        filterMap = new FilterMap();
        // Mappings naming an undeclared filter are logged and dropped.
        for (Iterator iter = webXml.getFilterMappings().iterator(); iter.hasNext(); ) {
            FilterMapping mapping = (FilterMapping) iter.next();
            com.day.j2ee.config.Filter fc =
                    (com.day.j2ee.config.Filter) configs.get(mapping.getFilterName());
            if (fc == null) {
                LogHelper.warn(logger, "Filter mapping for unknown filter {0}", mapping.getFilterName());
            } else {
                filterMap.put(mapping, fc);
            }
        }
    }

    private void initServlets() {
        servletMap = new ServletMap();
        Map configs = new HashMap();
        for (Iterator iter = webXml.getServlets().iterator(); iter.hasNext(); ) {
            Servlet sc = (Servlet) iter.next();
            // Every servlet is kept for mapping, even one without a class, so its paths map to it
            // and map() then finds no wrapper.
            configs.put(sc.getServletName(), sc);
            if (sc.getServletClass() == null) {
                // no JSP engine: a jsp-file servlet gets no wrapper, so its paths answer 404
                LogHelper.warn(logger, "Servlet {0} has no servlet class, not available",
                        sc.getServletName());
            } else {
                servlets.put(sc.getServletName(), new ServletWrapper(this, sc));
            }
        }
        for (Iterator iter = webXml.getServletMappings().iterator(); iter.hasNext(); ) {
            ServletMapping mapping = (ServletMapping) iter.next();
            Servlet sc = (Servlet) configs.get(mapping.getServletName());
            if (sc == null) {
                LogHelper.warn(logger, "Servlet mapping for unknown servlet {0}", mapping.getServletName());
            } else {
                servletMap.put(mapping, sc);
            }
        }
    }

    private void initErrorPages() {
        for (Iterator iter = webXml.getErrorPages().iterator(); iter.hasNext(); ) {
            ErrorPage page = (ErrorPage) iter.next();
            if (page.getErrorCode() != null) {
                // Status pages are keyed by Integer and exception pages by class name; an entry
                // without an error code counts as an exception page.
                statusPages.put(page.getErrorCode(), page);
            } else {
                exceptionPages.put(page.getExceptionType(), page);
            }
        }
    }

    /**
     * Initializes the servlets with a load-on-startup value of 0 or more, in
     * ascending order; a failing servlet is logged and tried again on its
     * first request.
     */
    private void loadOnStartup() {
        List list = new ArrayList();
        for (Iterator iter = servlets.values().iterator(); iter.hasNext(); ) {
            ServletWrapper wrapper = (ServletWrapper) iter.next();
            Integer order = wrapper.getConfig().getLoadOnStartupInt();
            // Servlets without a load-on-startup value, or with a negative one, are initialized on
            // their first request only.
            if (order != null && order.intValue() >= 0) {
                list.add(wrapper);
            }
        }
        // The sort is stable, but equal values keep the order of the servlets HashMap, which is
        // unspecified.
        Collections.sort(list, new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((ServletWrapper) o1).getConfig().getLoadOnStartupInt().compareTo(
                        ((ServletWrapper) o2).getConfig().getLoadOnStartupInt());
            }
        });
        for (int i = 0; i < list.size(); i++) {
            ServletWrapper wrapper = (ServletWrapper) list.get(i);
            try {
                wrapper.init();
            } catch (ServletException e) {
                // Only ServletException is caught; a runtime exception from init() fails the
                // start.
                LogHelper.error(logger, "Unable to load servlet " + wrapper.getServletName(),
                        Util.getRootCause(e));
            }
        }
    }

    /**
     * Maps a context-relative path to its servlet and sets the servlet path.
     * @param urlPath the path inside this application
     * @return the servlet or <code>null</code> if none is mapped
     */
    public ServletWrapper map(URLPath urlPath) {
        // The field is read once, because stop() may null it meanwhile; a stopped application maps
        // nothing.
        ServletMap map = servletMap;
        if (map == null) {
            return null;
        }
        Servlet sc = map.map(urlPath);
        return sc == null ? null : (ServletWrapper) servlets.get(sc.getServletName());
    }

    /**
     * Returns the servlet of the given name.
     * @param name the servlet name
     * @return the servlet or <code>null</code>
     */
    ServletWrapper getServletWrapper(String name) {
        return (ServletWrapper) servlets.get(name);
    }

    /**
     * Builds the filter chain for a path and servlet, ending in
     * <code>last</code>.
     *
     * @param relativePath the context-relative path
     * @param servletName the servlet name or <code>null</code>
     * @param last the end of the chain
     * @param dispatcher the kind of dispatch
     * @return the chain, or <code>last</code> when no filter applies
     */
    public FilterChain createFilterChain(String relativePath, String servletName,
                                         FilterChain last, Dispatcher dispatcher) {
        // The field is read once, as in map(), and a stopped application has no filters.
        FilterMap map = filterMap;
        if (map == null) {
            return last;
        }
        com.day.j2ee.config.Filter[] configs = map.map(relativePath, servletName, dispatcher);
        if (configs == null) {
            return last;
        }
        Filter[] chain = new Filter[configs.length];
        for (int i = 0; i < configs.length; i++) {
            chain[i] = (Filter) filters.get(configs[i].getFilterName());
        }
        // Filters run in the order FilterMap returns them, then last.
        return new FilterChainImpl(chain, chain.length, last);
    }

    /**
     * Enters the application on the current thread: its class loader becomes
     * the context class loader and its naming context the one of
     * <code>java:</code> names.
     * @return the token to hand to {@link #exit(Object)}
     */
    public Object enter() {
        Thread thread = Thread.currentThread();
        Context naming = namingContext;
        // The token records the previous loader and whether a context was pushed, so exit() undoes
        // exactly this call. A stopped application changes nothing but still returns a token.
        Token token = new Token(thread.getContextClassLoader(), naming != null);
        if (loader != null) {
            thread.setContextClassLoader(loader);
        }
        if (naming != null) {
            JavaObjectFactory.pushContext(naming);
        }
        return token;
    }

    /**
     * Leaves the application, restoring what {@link #enter()} changed.
     * @param token the token of <code>enter()</code>, may be <code>null</code>
     */
    public void exit(Object token) {
        if (token != null) {
            // The context is popped only if this enter pushed one, so the naming stack stays
            // balanced.
            if (((Token) token).pushed) {
                JavaObjectFactory.popContext();
            }
            Thread.currentThread().setContextClassLoader(((Token) token).contextLoader);
        }
    }

    /**
     * Checks the access constraint of the listener that received the
     * request, then the security constraints of web.xml matching the path
     * and method. A constrained request needs BASIC credentials of a user
     * (of the engine's &lt;admin&gt;) having one of the roles; without valid
     * credentials it is answered with 401, else a denied request with 403.
     * A request authenticated already (by an earlier dispatch) is not
     * challenged again.
     *
     * @param req the request
     * @param res the response
     * @return <code>true</code> if the request may proceed
     * @throws IOException if the response cannot be written
     */
    public boolean isAccessAllowed(RequestImpl req, ResponseImpl res) throws IOException {
        HttpListener listener = req.getListener();
        if (listener != null && listener.getConfig().getAccessConstraint() != null) {
            // The listener's constraint is built for every request.
            AccessConstraint constraint = new AccessConstraint();
            constraint.init(listener.getConfig().getAccessConstraint());
            if (!constraint.isOperationAllowed(req.getRemoteAddr(), req.getMethod())) {
                res.sendError(HttpServletResponse.SC_FORBIDDEN);
                return false;
            }
        }
        // A stopped application checks only the listener constraint.
        WebXml xml = webXml;
        if (xml == null) {
            return true;
        }
        // an auth-constraint without roles denies, a constraint without one leaves the
        // request open, else the roles of all matching constraints are united
        String path = getRelativePath(req);
        boolean open = false;
        List roles = new ArrayList();
        for (Iterator iter = xml.getSecurityConstraints().iterator(); iter.hasNext(); ) {
            SecurityConstraint sc = (SecurityConstraint) iter.next();
            if (!matches(sc, path, req.getMethod())) {
                continue;
            }
            AuthConstraint ac = sc.getAuthConstraint();
            if (ac == null) {
                open = true;
            } else if (ac.getRoleNames().isEmpty()) {
                res.sendError(HttpServletResponse.SC_FORBIDDEN);
                return false;
            } else {
                roles.addAll(ac.getRoleNames());
            }
        }
        // A request is allowed when no constraint matches or when any matching constraint has no
        // auth-constraint. An empty role list still denies, because it returned inside the loop.
        if (open || roles.isEmpty()) {
            return true;
        }
        // A user authenticated by an earlier dispatch is not asked again.
        String user = req.getRemoteUser();
        if (user == null) {
            user = authenticate(req);
        }
        if (user == null) {
            // BASIC is the only login method served, whatever the login-config names
            LoginConfig lc = xml.getLoginConfig();
            // The realm defaults to the configured context, for example "/shop".
            String realm = lc == null || lc.getRealmName() == null
                    ? config.getContext() : lc.getRealmName();
            res.setHeader(Constants.HEADER_WWW_AUTHENTICATE,
                    Constants.AUTHENTICATION_SCHEME_BASIC + " realm=\"" + realm + "\"");
            res.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            return false;
        }
        // One matching role is enough; marking the request authenticated spares later dispatches
        // the challenge.
        for (Iterator iter = roles.iterator(); iter.hasNext(); ) {
            if (hasRole(xml, user, (String) iter.next())) {
                req.setAuthenticated(Constants.AUTH_TYPE_BASIC, user);
                return true;
            }
        }
        // Valid credentials without a needed role give 403, not 401.
        res.sendError(HttpServletResponse.SC_FORBIDDEN);
        return false;
    }

    /**
     * Returns the context-relative path of the request or, during an
     * include, of the included resource.
     */
    private static String getRelativePath(RequestImpl req) {
        // Set include attributes take precedence, so an include is checked against the included
        // resource.
        String servletPath = (String) req.getAttribute(Constants.INCLUDE_SERVLET_PATH);
        String pathInfo;
        if (servletPath != null) {
            pathInfo = (String) req.getAttribute(Constants.INCLUDE_PATH_INFO);
        } else {
            servletPath = req.getServletPath();
            pathInfo = req.getPathInfo();
        }
        return pathInfo == null ? servletPath : servletPath + pathInfo;
    }

    /**
     * Tells whether a web resource collection of the constraint covers the
     * path and method; a collection listing no method covers all.
     */
    private static boolean matches(SecurityConstraint sc, String path, String method) {
        for (Iterator iter = sc.getWebResourceCollections().iterator(); iter.hasNext(); ) {
            WebResourceCollection wrc = (WebResourceCollection) iter.next();
            // HTTP methods are compared case-sensitively.
            if (wrc.hasHttpMethods() && !wrc.getHttpMethods().contains(method)) {
                continue;
            }
            for (Iterator patterns = wrc.getURLPatterns().iterator(); patterns.hasNext(); ) {
                if (matches((String) patterns.next(), path)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches a servlet-spec url-pattern: exact, <code>/prefix/*</code>
     * (also the bare prefix), <code>*.ext</code> or <code>/</code>.
     */
    private static boolean matches(String pattern, String path) {
        if (pattern.equals("/")) {
            return true;
        }
        if (pattern.endsWith("/*")) {
            String prefix = pattern.substring(0, pattern.length() - 2);
            return path.equals(prefix) || path.startsWith(prefix + "/");
        }
        if (pattern.startsWith("*.")) {
            // "*.jsp" matches any path ending in ".jsp", such as "/a/b.jsp".
            return path.endsWith(pattern.substring(1));
        }
        return pattern.equals(path);
    }

    /**
     * Returns the user of the request's BASIC credentials if the engine
     * accepts them, else <code>null</code>.
     */
    private String authenticate(RequestImpl req) throws IOException {
        String header = req.getHeader(Constants.HEADER_AUTHORIZATION);
        String scheme = Constants.AUTHENTICATION_SCHEME_BASIC + " ";
        // The scheme is compared case-insensitively, including the space after it.
        if (header == null || !header.regionMatches(true, 0, scheme, 0, scheme.length())) {
            return null;
        }
        try {
            String credentials = new String(Base64.getDecoder().decode(
                    header.substring(scheme.length()).trim()), Constants.ISO_ENC);
            // The split is at the first colon, so the password may contain colons: "user:pa:ss"
            // gives the user "user" and the password "pa:ss".
            int colon = credentials.indexOf(':');
            if (colon == -1) {
                return null;
            }
            String user = credentials.substring(0, colon);
            // A rejected login throws LoginException; returning means accepted.
            container.getEngine().authenticate(user, credentials.substring(colon + 1).toCharArray());
            return user;
        } catch (IllegalArgumentException e) {
            // not Base64
            return null;
        } catch (LoginException e) {
            LogHelper.info(logger, "Login failed: {0}", e.getMessage());
            return null;
        }
    }

    /**
     * Tells whether the user has the role; "*" stands for any security role
     * of the application.
     */
    private boolean hasRole(WebXml xml, String user, String role) {
        // "*" checks the roles declared in web.xml one by one; any other name goes straight to the
        // engine.
        if (!"*".equals(role)) {
            return container.getEngine().isUserInRole(user, role);
        }
        for (Iterator iter = xml.getSecurityRoles().iterator(); iter.hasNext(); ) {
            if (container.getEngine().isUserInRole(user, ((SecurityRole) iter.next()).getRoleName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Notifies the request listeners of a new request.
     * @param req the request
     */
    public void requestInitialized(RequestImpl req) {
        eventMulticaster.requestInitialized(new ServletRequestEvent(servletContext, req));
    }

    /**
     * Notifies the request listeners of the end of a request.
     * @param req the request
     */
    public void requestDestroyed(RequestImpl req) {
        eventMulticaster.requestDestroyed(new ServletRequestEvent(servletContext, req));
    }

    /**
     * Returns the error page for an exception, looked up by its class and
     * then its superclasses.
     * @param t the exception
     * @return the error page or <code>null</code>
     */
    public ErrorPage getErrorPage(Throwable t) {
        // The nearest class wins, up to Object; interfaces are not looked up.
        for (Class c = t.getClass(); c != null; c = c.getSuperclass()) {
            ErrorPage page = (ErrorPage) exceptionPages.get(c.getName());
            if (page != null) {
                return page;
            }
        }
        return null;
    }

    /**
     * Returns the error page for a status code.
     * @param status the status code
     * @return the error page or <code>null</code>
     */
    public ErrorPage getErrorPage(int status) {
        return (ErrorPage) statusPages.get(new Integer(status));
    }

    /**
     * Returns the valid session with the given id, else a new one if
     * <code>create</code> is set.
     *
     * @param id the session id or <code>null</code>
     * @param create whether to create a session
     * @return the session or <code>null</code>
     */
    public HttpSession getSession(String id, boolean create) {
        SessionManager manager = sessionManager;
        // Null while stopped, whatever create says.
        return manager == null ? null : manager.getSession(id, create);
    }

    /**
     * Tells whether the request's user has the given role. A
     * security-role-ref of the current servlet maps the role name to its
     * role-link first.
     *
     * @param req the request
     * @param role the role name used by the servlet
     * @return <code>true</code> if the request is authenticated and its user has the role
     */
    public boolean isUserInRole(RequestImpl req, String role) {
        String user = req.getRemoteUser();
        if (user == null) {
            return false;
        }
        WebXml xml = webXml;
        ServletWrapper servlet = req.getServlet();
        if (xml != null && servlet != null) {
            for (Iterator iter = xml.getSecurityRoleRefs(servlet.getServletName()).iterator();
                 iter.hasNext(); ) {
                SecurityRoleRef ref = (SecurityRoleRef) iter.next();
                // The first ref of that name with a role-link wins; a ref without a link leaves
                // the name unchanged.
                if (role.equals(ref.getRoleName()) && ref.getRoleLink() != null) {
                    role = ref.getRoleLink();
                    break;
                }
            }
        }
        return container.getEngine().isUserInRole(user, role);
    }

    /**
     * Returns the servlet-style context path ("" for the root context).
     * @return the context path
     */
    public String getContextPath() {
        return contextPath;
    }

    /**
     * Returns the configuration of this application.
     * @return the &lt;web-app&gt; configuration
     */
    public com.day.j2ee.config.WebApplication getConfig() {
        return config;
    }

    /**
     * Returns the log category of this application.
     * @return the category
     */
    public Category getLogger() {
        return logger;
    }

    /**
     * Tells whether the application is started.
     * @return <code>true</code> if started
     */
    public boolean isStarted() {
        return started;
    }

    /**
     * Returns the web.xml display-name once the application was started,
     * else the context.
     * @return the label
     */
    public String getLabel() {
        // The label is not cleared on stop, so it remains after the first start.
        return label != null ? label : config.getContext();
    }

    /**
     * Returns the context as configured (<code>/</code> for the root context).
     * @return the context
     */
    public String getContext() {
        return config.getContext();
    }

    /**
     * Tells whether the application is part of the server itself; the engine
     * has no such applications.
     * @return <code>false</code>
     */
    public boolean isInternal() {
        return false;
    }

    /**
     * Sets the run-on-startup option (<code>true</code>, <code>false</code>
     * or <code>suspended</code>) and saves the configuration.
     * @param runOnStartup the option
     */
    public void setRunOnStartup(String runOnStartup) {
        config.setRunOnStartup(runOnStartup);
        saveConfig();
    }

    /**
     * Has the server save its configuration.
     */
    public void saveConfig() {
        container.getEngine().getServer().configChanged();
    }

    /**
     * Stops the application and removes it from its container and the
     * configuration.
     * @throws DeployException if the application is no longer deployed
     */
    public void undeploy() throws DeployException {
        container.removeApplication(this);
    }

    /**
     * Returns the servlet context of this application.
     * @return the servlet context
     */
    public ServletContext getServletContext() {
        return servletContext;
    }

    /**
     * Returns the event multicaster of this application.
     * @return the multicaster
     */
    public EventMulticaster getEventMulticaster() {
        return eventMulticaster;
    }

    /**
     * Returns the container of this application.
     * @return the container
     */
    public ServletContainer getContainer() {
        return container;
    }

    /**
     * Returns the folder of the started application.
     * @return the folder
     */
    File getDirectory() {
        return directory;
    }

    /**
     * Returns the web.xml of the started application.
     * @return the web.xml, <code>null</code> when stopped
     */
    WebXml getWebXml() {
        return webXml;
    }

    /**
     * What {@link WebApplication#enter()} changed on the thread.
     */
    private static final class Token {
        final ClassLoader contextLoader;

        /** whether a naming context was pushed */
        final boolean pushed;

        Token(ClassLoader contextLoader, boolean pushed) {
            this.contextLoader = contextLoader;
            this.pushed = pushed;
        }
    }
}
