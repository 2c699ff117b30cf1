/*
 * Deploys a resource adapter from a directory or from a RAR archive, which is extracted into the
 * container's runtime folder. init reads META-INF/ra.xml and builds a class loader over the folder
 * and its jar files; it must run before start. start creates the managed connection factory with
 * the thread context class loader switched. It applies properties from ra.xml, overridden by
 * runtime config, and binds the connection factory in the container's naming context. As
 * ConnectionManager it tracks each allocated managed connection until a close or error event, or
 * until stop destroys them all, unbinds the factory and drops the loader.
 */
package com.day.j2ee.servletengine;

import com.day.j2ee.config.ConfigProperty;
import com.day.j2ee.config.ResourceAdapterXml;
import com.day.j2ee.config.ResourceAdapterXmlReader;
import com.day.j2ee.deploy.DeployException;
import com.day.j2ee.jndi.SimpleContext;
import com.day.j2ee.server.Server;
import com.day.j2ee.server.ZipExtractor;
import com.day.util.LogHelper;
import com.day.util.PatternFileFilter;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;

import org.apache.log4j.Appender;
import org.apache.log4j.Category;
import org.apache.log4j.Level;
import org.jdom.JDOMException;

/**
 * This class represents an extracted resource adapter.
 */
class Connector implements com.day.j2ee.deploy.Connector, ConnectionManager {

    private static final String CONNECTOR = "connector";

    Category logger;

    private ClassLoader parentLoader;

    private ServletContainer container;

    /**
     * Class loader for the connector's root folder and its libraries.
     */
    private ClassLoader loader;

    private ResourceAdapterXml raXml;

    private File file;

    private File directory;

    private boolean started;

    private final Level level;
    
    private final com.day.j2ee.config.Connector config;

    private String label;

    /**
     * Managed connections handed out and not yet released. Access is guarded by this Connector's
     * monitor, which start and stop also hold.
     */
    private List connections = new LinkedList();

    public Connector(com.day.j2ee.config.Connector config, Level defaultLevel) {
        this.config = config;
        // The configured log level is used if set, otherwise the default passed in.
        level = LogHelper.toLevel(config.getLevel(), defaultLevel);
    }

    public void init(ClassLoader parentLoader, Appender appender, ServletContainer container)
            throws IOException, JDOMException {
        this.parentLoader = parentLoader;
        this.container = container;
        // Example: JNDI name "eis/mail" becomes the folder name "eis_mail".
        String flatPath = config.getJndiName().replace('/', '_');

        File path = Server.getAbsolutePath(config.getPath());
        if (!path.exists()) {
            throw new IOException("connector " + path + " not found");
        }
        if (path.isDirectory()) {
            file = null;
            directory = path;
        } else {
            file = path;
            directory = new File(container.getRuntimeFolder(), flatPath);
            // An extraction folder older than the archive is deleted before reuse.
            if (directory.exists() && directory.lastModified() < file.lastModified()) {
                if (!com.day.j2ee.server.Util.rmdir(directory)) {
                    // outdated folder could not be removed, use a fresh temporary one
                    directory = new File(container.getTempFolder(), Long.toHexString(System.currentTimeMillis()));
                }
            }
        }
        // Only archive deployments are extracted; a directory is used in place.
        if (file != null) {
            extractRAR();
        }
        ResourceAdapterXmlReader reader = new ResourceAdapterXmlReader();
        // The descriptor must sit at META-INF/ra.xml in the expanded folder; read errors leave
        // init via IOException or JDOMException.
        reader.read(new File(directory, "META-INF/ra.xml"));
        raXml = reader.getRaXml();
        // The logger is set up after the descriptor is read because getLabel caches its first
        // result, which should be the display name.
        setupLogger(appender);
        setupLoader(parentLoader);
    }

    /**
     * Rebuilds the loader that stop cleared, so a restarted connector loads classes afresh.
     */
    private void reinit() {
        setupLoader(parentLoader);
    }

    private void setupLogger(Appender appender) {
        String name = getLabel().replace('.', '_');
        logger = Server.getCategory(CONNECTOR + '-' + name);
        logger.addAppender(appender);
        logger.setLevel(level);
    }

    private void setupLoader(ClassLoader parentLoader) {
        // A loader is built only when none exists.
        if (loader == null) {
            List urlList = new ArrayList();
            try {
                urlList.add(directory.toURL());
            } catch (MalformedURLException e) {
                LogHelper.warn(logger, "Unable to add root folder to loader", e);
            }
            // Only jar files matched directly in the root folder are added. listFiles returns null
            // on an I/O error, so that case adds no libraries.
            File[] libs = directory.listFiles(new PatternFileFilter("*.jar"));
            if (libs != null) {
                for (int i = 0; i < libs.length; i++) {
                    try { 
                        urlList.add(libs[i].toURL());
                    } catch (MalformedURLException e) {
                        LogHelper.warn(logger, "Unable to add library " + libs[i], e);
                    }
                }
            }
            URL[] urls = new URL[urlList.size()];
            urlList.toArray(urls);

            loader = new URLClassLoader(urls, parentLoader);
            if (logger.isInfoEnabled()) {
                LogHelper.info(logger, "Classpath of connector:");
                for (int i = 0; i < urls.length; i++) {
                    LogHelper.info(logger, " - {0}", toFilename(urls[i]));
                }
            }
        }
    }

    /**
     * On Windows, "/C:/ra/x.jar" becomes "\C:\ra\x.jar", and the leading backslash is then
     * stripped. With '/' as separator the path is unchanged.
     */
    private static final String toFilename(URL url) {
        String filename = url.getFile();
        filename = filename.replace('/', File.separatorChar);
        if (filename.startsWith("\\")) {
            filename = filename.substring(1);
        }
        return filename;
    }

    /**
     * Extracts the monolythic RAR file into the expanded folder.
     */
    private void extractRAR() throws IOException {
        File src = file;
        File dst = directory;
        // Extraction is skipped when the folder exists and is newer than the archive; otherwise
        // the folder is cleaned and refilled.
        if (!dst.exists() || src.lastModified() > dst.lastModified()) {
            com.day.j2ee.server.Util.clean(dst);
            ZipExtractor.extract(src, dst);
        }
    }

    /**
     * Calling start again while started does nothing. On failure started stays false, so a later
     * call tries again.
     */
    public synchronized void start() {
        if (!started) {
            LogHelper.mark(logger, "Start connector");
            reinit();
            ClassLoader cl = null;
            Object cf;
            try {
                // establish loader
                cl = Thread.currentThread().getContextClassLoader();
                Thread.currentThread().setContextClassLoader(loader);

                cf = createConnectionFactory();
            } catch (Throwable e) {
                // Any failure, including errors from adapter code, is logged with its linked
                // causes and leaves the connector stopped.
                log("Connector unavailable", e);
                return;
            } finally {
                Thread.currentThread().setContextClassLoader(cl);
            }
            try {
                InitialContext initCtx = new InitialContext(ServletEngine.DEFAULT_ENVIRONMENT);
                Context ctx = (Context) initCtx.lookup(container.getLabel());
                // The factory is bound under the container's naming context, creating the
                // sub-contexts of a name like eis/x; started is set only after the bind succeeds.
                ((SimpleContext) ctx).bind(getJndiName(), cf, true);
            } catch (NamingException e) {
                LogHelper.error(logger, "Unable to bind connector: {0}", e.getMessage());
                return;
            }
            started = true;
        }
    }

    private Object createConnectionFactory() throws ResourceException {
        // The factory class named in ra.xml is loaded through the connector's own loader and needs
        // a public no-argument constructor.
        String mcfClassName = raXml.getResourceAdapter().getMcfClass();
        ManagedConnectionFactory mcf;
        try {
            Class mcfClass = loader.loadClass(mcfClassName);
            mcf = (ManagedConnectionFactory) mcfClass.newInstance();
        } catch (Exception e) {
            ResourceException re = new ResourceException("Unable to instantiate managed connection factory class: " + mcfClassName);
            re.setLinkedException(e);
            throw re;
        }
        // The factory's log output goes to this connector's logger at info level; the PrintWriter
        // flushes automatically on println.
        mcf.setLogWriter(new PrintWriter(new LogWriter(), true));
        try {
            for (Iterator iter = raXml.getResourceAdapter().getConfigProperties().iterator(); iter.hasNext(); ) {
                ConfigProperty property = (ConfigProperty) iter.next();
                String name = property.getName();
                String type = property.getType();
                String value = property.getValue();
                // A runtime property with the same name overrides the ra.xml value. A property
                // left with a null value is skipped, so its setter is not called.
                ConfigProperty runtime = config.getProperty(property.getName());
                if (runtime != null) {
                    value = runtime.getValue();
                }
                if (value != null) {
                    setProperty(mcf, name, type, value);
                }
            }
        } catch (IllegalArgumentException e) {
            ResourceException re = new ResourceException("Error while setting properties on managed connection factory class: " + mcfClassName);
            re.setLinkedException(e);
            throw re;
        }
        // Passing this Connector as ConnectionManager routes every connection request through
        // allocateConnection.
        return mcf.createConnectionFactory(this);
    }

    /**
     * Invokes the bean setter for the given property, converting the string
     * value to the declared type.
     */
    private static void setProperty(Object o, String name, String type, String value)
            throws IllegalArgumentException {
        // Example: "serverName" becomes "setServerName"; the name must be at least one character
        // long.
        String methodName = "set" + name.substring(0, 1).toUpperCase() + name.substring(1);
        Class parameterType;
        try {
            // The type must be a class name such as java.lang.Integer; a primitive name like "int"
            // fails here.
            parameterType = Class.forName(type);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Unable to find config property class: " + type);
        }
        Object arg = valueOf(parameterType, value);
        try {
            // getMethod finds only public methods with exactly this parameter type, so a setter
            // taking int is not found for java.lang.Integer.
            Method method = o.getClass().getMethod(methodName, new Class[] { parameterType });
            method.invoke(o, new Object[] { arg });
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("Unable to access method: " + methodName);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("Method does not exist: " + methodName);
        } catch (InvocationTargetException e) {
            throw new IllegalArgumentException("Error while invoking " + methodName + ": " + e.getMessage());
        }
    }

    /**
     * Converts a string to an instance of the given class, using its static
     * <code>valueOf(String)</code> method unless it is a string or character.
     */
    private static Object valueOf(Class clazz, String s) {
        // A character property takes the first character of the value.
        if (clazz == String.class) {
            return s;
        }
        if (clazz == Character.class) {
            return new Character(s.charAt(0));
        }
        try {
            Method method = clazz.getMethod("valueOf", new Class[] { String.class });
            // Example: Integer.valueOf("8080"). A parse failure such as NumberFormatException
            // arrives as InvocationTargetException, and createConnectionFactory wraps it in a
            // ResourceException.
            return method.invoke(null, new Object[] { s });
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("Unable to access method: " + clazz.getName() + ".valueOf");
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("Method does not exist: " + clazz.getName() + ".valueOf");
        } catch (InvocationTargetException e) {
            throw new IllegalArgumentException("Error while invoking " + clazz.getName() + ".valueOf:" + e.getMessage());
        }
    }

    public synchronized void stop() {
        if (started) {
            LogHelper.mark(logger, "Stop connector");
            // Every tracked managed connection is removed, then cleaned up and destroyed; a
            // close event that this fires finds it gone.
            for (Iterator iter = connections.iterator(); iter.hasNext(); ) {
                ManagedConnection mc = (ManagedConnection) iter.next();
                iter.remove();
                destroyConnection(mc);
            }
            try {
                InitialContext initCtx = new InitialContext(ServletEngine.DEFAULT_ENVIRONMENT);
                Context ctx = (Context) initCtx.lookup(container.getLabel());
                ctx.unbind(getJndiName());
            } catch (NamingException e) {
                LogHelper.error(logger, "Unable to unbind connector: {0}", e.getMessage());
            }
            // Dropping the loader makes the next start build a new one, and System.gc requests
            // collection of the old classes.
            loader = null;
            started = false;
            System.gc();
        }
    }

    public String getLabel() {
        // The label is computed once. Before init reads the descriptor, it falls back to the JNDI
        // name and keeps that value.
        if (label == null) {
            if (raXml != null && raXml.getDisplayName() != null) {
                label = raXml.getDisplayName();
            } else {
                label = config.getJndiName();
            }
        }
        return label;
    }

    public String getJndiName() {
        return config.getJndiName();
    }

    public boolean isStarted() {
        return started;
    }

    public void undeploy() throws DeployException {
        container.removeConnector(this);
    }

    com.day.j2ee.config.Connector getConfig() {
        return config;
    }

    // implementation specific

    /**
     * Removes the extracted files if the connector was deployed from a RAR file.
     */
    void cleanup() {
        // Only archive deployments remove their extracted folder; a deployed directory is left as
        // it is.
        if (file != null && !com.day.j2ee.server.Util.rmdir(directory)) {
            LogHelper.warn(logger, "Unable to remove all files in: " + directory);
        }
    }

    /**
     * Each linked exception of nested ResourceExceptions is logged as a root cause, stopping at
     * null or at a non-ResourceException.
     */
    private void log(String message, Throwable t)  {
        LogHelper.error(logger, message, t);
        while (t instanceof ResourceException) {
            t = ((ResourceException) t).getLinkedException();
            if (t == null) {
                break;
            }
            LogHelper.error(logger, "Root cause", t);
        }
    }

    // ---------------------------------------------------< ConnectionManager >---

    /**
     * {@inheritDoc}
     */
    public Object allocateConnection(ManagedConnectionFactory mcf, ConnectionRequestInfo info)
            throws ResourceException {
        // Each managed connection is kept until its handle is closed or fails, or until stop().
        ManagedConnection mc = mcf.createManagedConnection(null, info);
        // The listener is attached before the connection is tracked; the handle is then obtained
        // with a null subject.
        mc.addConnectionEventListener(new ReleaseListener());
        // Allocation may run on many threads, so the list is changed only under the same monitor
        // that start and stop hold.
        synchronized (this) {
            connections.add(mc);
        }
        return mc.getConnection(null, info);
    }

    /**
     * Destroys a managed connection once its handle is closed or has failed.
     */
    class ReleaseListener implements ConnectionEventListener {

        public void connectionClosed(ConnectionEvent event) {
            release((ManagedConnection) event.getSource());
        }

        public void connectionErrorOccurred(ConnectionEvent event) {
            release((ManagedConnection) event.getSource());
        }

        public void localTransactionStarted(ConnectionEvent event) {
        }

        public void localTransactionCommitted(ConnectionEvent event) {
        }

        public void localTransactionRolledback(ConnectionEvent event) {
        }

        private void release(ManagedConnection mc) {
            synchronized (Connector.this) {
                // If stop or an earlier event already removed the connection, nothing more is
                // done, so each connection is destroyed once.
                if (!connections.remove(mc)) {
                    return;
                }
            }
            // Destruction runs outside the lock, so a slow cleanup does not block allocations or
            // stop.
            destroyConnection(mc);
        }
    }

    /**
     * Cleans up and destroys a managed connection that is no longer tracked.
     */
    private void destroyConnection(ManagedConnection mc) {
        try {
            // If cleanup throws, destroy is skipped; the failure is logged and not rethrown.
            mc.cleanup();
            mc.destroy();
        } catch (ResourceException e) {
            LogHelper.warn(logger, "Unable to cleanup connection {0}: {1}", mc, e.getMessage());
        }
    }

    class LogWriter extends Writer {

        /**
         * Once set, this flag makes every later write a no-op.
         */
        private boolean closed;

        public void write(char[] cbuf, int off, int len) throws IOException {
            // Each chunk written becomes its own info entry.
            if (!closed) {
                LogHelper.info(logger, new String(cbuf, off, len));
            }
        }

        public void flush() throws IOException {
            // nothing to do
        }

        public void close() throws IOException {
            if (!closed) {
                closed = true;
            }
        }

    }
}
