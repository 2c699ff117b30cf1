package com.day.j2ee.servletengine;

import com.day.j2ee.config.Listener;
import com.day.j2ee.deploy.DeployException;
import com.day.j2ee.deploy.NoSuchApplicationException;
import com.day.j2ee.deploy.NoSuchConnectorException;
import com.day.j2ee.server.LogFile;
import com.day.j2ee.server.Server;
import com.day.util.LogHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.RollingFileAppender;

/**
 * The <code>ServletContainer</code> holds the listeners, web applications
 * and connectors of one &lt;container&gt; element, and its access log.
 * Applications and connectors deployed or undeployed through the
 * {@link com.day.j2ee.deploy.ServletContainer} methods are written back to
 * the server configuration.
 */
class ServletContainer implements com.day.j2ee.deploy.ServletContainer {

    /** access log lines are complete: the formatter ends them */
    private static final String DEF_ACCESS_LOG_PATTERN = "%m";

    /**
     * These default values are used to build the second LogFile in createAppender.
     */
    private static final String DEF_ACCESS_LOG_MAX_FILE_SIZE = "10MB";

    private static final int DEF_ACCESS_LOG_MAX_BACKUP_INDEX = 4;

    private final ServletEngine engine;

    private final com.day.j2ee.config.Container config;

    private final String label;

    private final File runtimeFolder;

    private final File tempFolder;

    /** the web applications, in configuration order; copied on change, as requests read it */
    private final List applications = new CopyOnWriteArrayList();

    /** the HTTP listeners, in configuration order */
    private final List listeners = new ArrayList();

    /** the connectors set up by {@link #start()}, in configuration order */
    private final List connectors = new CopyOnWriteArrayList();

    private AccessLogger accessLogger;

    /**
     * Creates the container with its applications and listeners.
     * @param engine the engine owning this container
     * @param config the &lt;container&gt; configuration
     * @param label the stable name of this container (no '/')
     */
    ServletContainer(ServletEngine engine, com.day.j2ee.config.Container config, String label) {
        this.engine = engine;
        this.config = config;
        this.label = label;
        // The folders are named by the label, which is why the label must stay stable and contain
        // no '/'.
        runtimeFolder = new File(Server.getRuntimeDirectory(), label);
        tempFolder = new File(Server.getTempDirectory(), label);

        // Applications and listeners are only created here; start() starts them.
        List list = config.getWebapps();
        for (int i = 0; i < list.size(); i++) {
            applications.add(new WebApplication(this,
                    (com.day.j2ee.config.WebApplication) list.get(i)));
        }
        list = config.getListeners();
        for (int i = 0; i < list.size(); i++) {
            listeners.add(new HttpListener(this, (Listener) list.get(i)));
        }
    }

    /**
     * Starts the access log, the listeners, the connectors and the
     * applications that run on startup.
     * @throws IOException if the access log or a listener cannot be opened
     */
    public void start() throws IOException {
        LogHelper.mark(engine.getLogger(), "Start container {0}", label);
        if (config.getLogFile() != null) {
            accessLogger = new AccessLogger(createAppender(config.getLogFile()));
            accessLogger.start();
        }
        for (int i = 0; i < listeners.size(); i++) {
            ((HttpListener) listeners.get(i)).start();
        }
        startConnectors();
        for (int i = 0; i < applications.size(); i++) {
            WebApplication app = (WebApplication) applications.get(i);
            // Only the exact string "true" starts an application here; the others stay stopped.
            if (String.valueOf(true).equals(app.getConfig().getRunOnStartup())) {
                app.start();
            }
        }
    }

    /**
     * Stops the applications, the connectors, the listeners and the access
     * log, in reverse order of {@link #start()}.
     */
    public void stop() {
        LogHelper.mark(engine.getLogger(), "Stop container {0}", label);
        for (int i = applications.size() - 1; i >= 0; i--) {
            ((WebApplication) applications.get(i)).stop();
        }
        for (int i = connectors.size() - 1; i >= 0; i--) {
            ((Connector) connectors.get(i)).stop();
        }
        // Cleared so that the next start() sets the connectors up again from the configuration
        // instead of adding them twice.
        connectors.clear();
        for (int i = listeners.size() - 1; i >= 0; i--) {
            ((HttpListener) listeners.get(i)).stop();
        }
        if (accessLogger != null) {
            // the logger's thread still writes what is queued, so the appender stays open
            accessLogger.stop();
            // Cleared so that getAccessLogger reports no logger while the container is stopped.
            accessLogger = null;
        }
    }

    /**
     * Sets up and starts each &lt;connector&gt;: it binds its connection
     * factory under <code>&lt;label&gt;/&lt;jndi-name&gt;</code>. A connector
     * that cannot be set up is logged and left out.
     */
    private void startConnectors() {
        List list = config.getConnectors();
        for (int i = 0; i < list.size(); i++) {
            com.day.j2ee.config.Connector cc = (com.day.j2ee.config.Connector) list.get(i);
            // The connector logs at the engine logger's level.
            Connector connector = new Connector(cc, engine.getLogger().getLevel());
            try {
                // A connector that fails to set up is logged and skipped, so the others still
                // start. It stays in the configuration but is not added to the connectors list.
                connector.init(ServletContainer.class.getClassLoader(), engine.getAppender(), this);
            } catch (Exception e) {
                LogHelper.error(engine.getLogger(), "Unable to set up connector " + cc.getJndiName(), e);
                continue;
            }
            // Added only after start, so a connector set up here is started before findConnector
            // can return it.
            connector.start();
            connectors.add(connector);
        }
    }

    /**
     * Returns the connector with the given JNDI name.
     * @param jndiName the name below the container's naming context
     * @return the connector or <code>null</code> if there is none
     */
    Connector findConnector(String jndiName) {
        // The copy-on-write list iterates over a snapshot, so deploys and removals running at the
        // same time do not disturb the loop.
        for (Iterator iter = connectors.iterator(); iter.hasNext(); ) {
            Connector connector = (Connector) iter.next();
            if (connector.getJndiName().equals(jndiName)) {
                return connector;
            }
        }
        return null;
    }

    /**
     * Builds the access log appender the way the server builds its own: a
     * rolling file, or the console when no file name is given.
     */
    private static Appender createAppender(com.day.j2ee.config.LogFile logFile)
            throws IOException {
        // The second LogFile is built from the DEF_ values above; the first is built from the
        // <log-file> element together with it.
        LogFile lf = new LogFile(logFile, new LogFile(DEF_ACCESS_LOG_PATTERN, null,
                DEF_ACCESS_LOG_MAX_BACKUP_INDEX, DEF_ACCESS_LOG_MAX_FILE_SIZE));
        // Without a file name, the access log goes to the console.
        if (lf.getFilename() == null) {
            return new ConsoleAppender(lf.getLayout());
        }
        File file = Server.getAbsolutePath(lf.getFilename());
        // Parent folders are created first, so the appender can open a file in a new folder.
        file.getParentFile().mkdirs();
        RollingFileAppender appender =
                new RollingFileAppender(lf.getLayout(), file.getPath(), true);
        appender.setMaxBackupIndex(lf.getMaxBackupIndex());
        appender.setMaxFileSize(lf.getMaxFileSize());
        return appender;
    }

    /**
     * Maps a request path to the application with the longest matching
     * context path and moves that context path into the URL path.
     *
     * @param urlPath the path, relative to the container
     * @return the application or <code>null</code> if none matches
     */
    public WebApplication map(URLPath urlPath) {
        String path = urlPath.getRelativePath();
        WebApplication found = null;
        for (Iterator iter = applications.iterator(); iter.hasNext(); ) {
            WebApplication app = (WebApplication) iter.next();
            String context = app.getContextPath();
            // The context must end at a segment boundary: "/app" matches "/app" and "/app/x" but
            // not "/apple". The longest match wins, so "/app/sub" beats "/app". Among matches of
            // equal length, the first in configuration order stays.
            if (path.startsWith(context)
                    && (path.length() == context.length() || path.charAt(context.length()) == '/')
                    && (found == null || context.length() > found.getContextPath().length())) {
                found = app;
            }
        }
        if (found != null) {
            // The context path is only moved into the URL path when an application matched.
            urlPath.setContextPath(found.getContextPath());
        }
        return found;
    }

    /**
     * Stops and removes a connector and saves the configuration.
     * @param connector the connector to remove
     * @throws DeployException if the connector is not part of this container
     */
    public void removeConnector(Connector connector) throws DeployException {
        // Removed from the list first, so lookups no longer find the connector while it stops.
        if (!connectors.remove(connector)) {
            throw new NoSuchConnectorException(connector.getJndiName());
        }
        connector.stop();
        connector.cleanup();
        config.removeConnector(connector.getConfig());
        engine.getServer().configChanged();
    }

    /**
     * Returns the application deployed at the given context.
     * @param name the context, as in server.xml (e.g. <code>/hello</code>, or <code>/</code>)
     * @return the application
     * @throws NoSuchApplicationException if no application has that context
     */
    public WebApplication getApplication(String name) throws NoSuchApplicationException {
        for (Iterator iter = applications.iterator(); iter.hasNext(); ) {
            WebApplication app = (WebApplication) iter.next();
            // Compares the context as configured, not the context path used by map.
            if (app.getContext().equals(name)) {
                return app;
            }
        }
        throw new NoSuchApplicationException(name);
    }

    /**
     * Returns the applications, in configuration order.
     * @return the applications
     */
    public com.day.j2ee.deploy.WebApplication[] getApplications() {
        // Returns a snapshot; later deploys do not change the returned array.
        return (WebApplication[]) applications.toArray(new WebApplication[0]);
    }

    /**
     * Deploys a web application folder or .war at a new context: it is copied
     * into the server's webapps folder (unless it is there already), added to
     * the configuration with a path relative to the server home, and started.
     *
     * @param context the context path, <code>/</code> or starting with and not
     *        ending with <code>/</code>
     * @param webapp the folder or .war
     * @return the application
     * @throws DeployException if the context is invalid or in use, or the
     *         application cannot be copied or started
     */
    public synchronized com.day.j2ee.deploy.WebApplication deploy(String context, File webapp)
            throws DeployException {
        com.day.j2ee.config.WebApplication wc = new com.day.j2ee.config.WebApplication();
        try {
            // setContext rejects an invalid context with IllegalArgumentException, which is passed
            // on as a DeployException.
            wc.setContext(context);
        } catch (IllegalArgumentException e) {
            throw new DeployException(e.getMessage());
        }
        // Checked before anything is copied. The method is synchronized, so two deploys of the
        // same context cannot both pass this check.
        for (Iterator iter = applications.iterator(); iter.hasNext(); ) {
            if (((WebApplication) iter.next()).getContext().equals(context)) {
                throw new DeployException("Context " + context + " is in use");
            }
        }
        // The path stored in the configuration is relative to the server home.
        wc.setPath(Server.getRelativePath(copy(webapp, Server.getWebappsDirectory())));
        wc.setRunOnStartup(String.valueOf(true));
        WebApplication app = new WebApplication(this, wc);
        // Started before it is added, so an application that fails to start is neither listed nor
        // saved.
        app.start();
        if (!app.isStarted()) {
            throw new DeployException("Unable to start web application " + context);
        }
        // Only at this point is the configuration changed and saved.
        config.addWebapp(wc);
        applications.add(app);
        engine.getServer().configChanged();
        return app;
    }

    /**
     * Stops and removes an application, and the folder its .war was extracted
     * to, and saves the configuration.
     * @param app the application to remove
     * @throws DeployException if the application is not part of this container
     */
    synchronized void removeApplication(WebApplication app) throws DeployException {
        if (!applications.remove(app)) {
            throw new NoSuchApplicationException(app.getContext());
        }
        app.stop();
        app.cleanup();
        config.removeWebapp(app.getConfig());
        engine.getServer().configChanged();
    }

    /**
     * Returns the connectors that are set up.
     * @return the connectors
     */
    public com.day.j2ee.deploy.Connector[] getConnectors() {
        return (Connector[]) connectors.toArray(new Connector[0]);
    }

    /**
     * Returns the connector with the given JNDI name.
     * @param jndiName the JNDI name below the container's naming context
     * @return the connector
     * @throws NoSuchConnectorException if no connector has that name
     */
    public com.day.j2ee.deploy.Connector getConnector(String jndiName)
            throws NoSuchConnectorException {
        Connector connector = findConnector(jndiName);
        if (connector == null) {
            throw new NoSuchConnectorException(jndiName);
        }
        return connector;
    }

    /**
     * Deploys a resource adapter (.rar or folder) under a new JNDI name: it is
     * copied into the server's connectors folder (unless it is there
     * already), set up, added to the configuration with a path relative to
     * the server home, and started.
     *
     * @param jndiName the JNDI name below the container's naming context
     * @param rar the .rar or folder
     * @return the connector
     * @throws DeployException if the name is invalid or in use, or the
     *         connector cannot be copied or set up
     */
    public synchronized com.day.j2ee.deploy.Connector deployConnector(String jndiName, File rar)
            throws DeployException {
        com.day.j2ee.config.Connector cc = new com.day.j2ee.config.Connector();
        try {
            cc.setJndiName(jndiName);
        } catch (IllegalArgumentException e) {
            throw new DeployException(e.getMessage());
        }
        // Checks the configuration, not the connectors list, so the names of connectors that
        // failed to set up at startup also count as in use.
        for (Iterator iter = config.getConnectors().iterator(); iter.hasNext(); ) {
            if (((com.day.j2ee.config.Connector) iter.next()).getJndiName().equals(jndiName)) {
                throw new DeployException("JNDI name " + jndiName + " is in use");
            }
        }
        File file = copy(rar, Server.getConnectorsDirectory());
        cc.setPath(Server.getRelativePath(file));
        Connector connector = new Connector(cc, engine.getLogger().getLevel());
        try {
            connector.init(ServletContainer.class.getClassLoader(), engine.getAppender(), this);
        } catch (Exception e) {
            connector.cleanup();
            // When the source already lay in the connectors folder, copy returned it unchanged.
            // Only a copy made here is deleted.
            if (!file.equals(rar.getAbsoluteFile())) {
                remove(file);
            }
            throw new DeployException("Unable to set up connector " + jndiName + ": " + e, e);
        }
        // The connector is added and the configuration saved before start().
        config.addConnector(cc);
        connectors.add(connector);
        engine.getServer().configChanged();
        connector.start();
        return connector;
    }

    /**
     * Returns the listeners.
     * @return an iterator of {@link com.day.j2ee.deploy.Listener}s
     */
    public Iterator getListeners() {
        // Returns a read-only view, so callers cannot change the listeners.
        return Collections.unmodifiableList(listeners).iterator();
    }

    /**
     * Copies a file or folder into a folder, unless it is in that folder
     * already.
     * @return the copy
     * @throws DeployException if the source is missing, a different file of
     *         that name is there already, or copying fails
     */
    private static File copy(File src, File folder) throws DeployException {
        // Made absolute so that the equals test with dst, which compares paths as written, sees
        // the same file as equal.
        src = src.getAbsoluteFile();
        File dst = new File(folder, src.getName());
        if (!src.exists()) {
            throw new DeployException(src + " not found");
        }
        // A source already in the target folder is used in place.
        if (dst.equals(src)) {
            return dst;
        }
        // An existing file of that name is never overwritten.
        if (dst.exists()) {
            throw new DeployException(dst + " exists already");
        }
        try {
            copyTree(src, dst);
        } catch (IOException e) {
            // dst did not exist before, so this removes only the partial copy made here.
            remove(dst);
            throw new DeployException("Unable to copy " + src + " to " + folder + ": " + e, e);
        }
        return dst;
    }

    private static void copyTree(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            // mkdirs also creates any missing parent folders of dst.
            if (!dst.mkdirs()) {
                throw new IOException("Unable to create " + dst);
            }
            String[] names = src.list();
            for (int i = 0; i < names.length; i++) {
                copyTree(new File(src, names[i]), new File(dst, names[i]));
            }
        } else {
            // Files.copy without options fails when the target exists.
            Files.copy(src.toPath(), dst.toPath());
        }
    }

    private static void remove(File file) {
        if (file.isDirectory()) {
            // Folders are removed along with their content, while a single file is just deleted.
            com.day.j2ee.server.Util.rmdir(file);
        } else {
            file.delete();
        }
    }

    /**
     * Returns the label of this container.
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * Returns the access logger.
     * @return the access logger, <code>null</code> when no &lt;log-file&gt;
     *         is configured or the container is stopped
     */
    public AccessLogger getAccessLogger() {
        return accessLogger;
    }

    /**
     * Returns the folder for extracted archives of this container.
     * @return the runtime folder
     */
    public File getRuntimeFolder() {
        return runtimeFolder;
    }

    /**
     * Returns the folder for temporary files of this container.
     * @return the temp folder
     */
    public File getTempFolder() {
        return tempFolder;
    }

    /**
     * Returns the engine owning this container.
     * @return the engine
     */
    public ServletEngine getEngine() {
        return engine;
    }
}
