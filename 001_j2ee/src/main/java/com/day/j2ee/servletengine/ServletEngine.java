package com.day.j2ee.servletengine;

import com.day.j2ee.config.Admin;
import com.day.j2ee.config.User;
import com.day.j2ee.deploy.DeployerRuntime;
import com.day.j2ee.deploy.LoginException;
import com.day.j2ee.server.Server;
import com.day.util.LogHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Appender;
import org.apache.log4j.Category;
import org.apache.log4j.Level;
import org.jdom.JDOMException;

/**
 * The <code>ServletEngine</code> runs the servlet containers configured in
 * the &lt;servletengine&gt; element of the server configuration. It is the
 * {@link DeployerRuntime} of the server.
 */
public class ServletEngine extends DeployerRuntime {

    /**
     * The JNDI environment of the engine's global naming tree; each container
     * has a sub-context named by its label.
     */
    public static final Hashtable DEFAULT_ENVIRONMENT = new Hashtable();

    static {
        DEFAULT_ENVIRONMENT.put(Context.INITIAL_CONTEXT_FACTORY,
                "com.day.j2ee.jndi.SimpleInitialContextFactory");
        DEFAULT_ENVIRONMENT.put(Context.PROVIDER_URL, "servletengine");
    }

    /** name of the engine's log category; the applications log below it */
    static final String CATEGORY = "servletengine";

    private final com.day.j2ee.config.ServletEngine config;

    private Server server;

    private Category logger;

    private Appender appender;

    /** the containers in configuration order */
    private final List containers = new ArrayList();

    /**
     * Creates a servlet engine for the given configuration.
     * @param config the &lt;servletengine&gt; configuration
     */
    public ServletEngine(com.day.j2ee.config.ServletEngine config) {
        this.config = config;
    }

    /**
     * Sets up the engine's logging, makes its naming tree the default one
     * (with <code>java:</code> names served by the running application) and
     * creates one container per &lt;container&gt; element, each with a naming
     * sub-context named by its label. The engine becomes the
     * {@link DeployerRuntime}.
     *
     * @param args the server's command line arguments
     * @param appender the server's log appender
     * @param dfltLevel the level used when the engine configures none
     * @param server the server running this engine
     * @throws IOException if an I/O error occurs
     * @throws JDOMException if a configuration error is found
     */
    public void init(String[] args, Appender appender, Level dfltLevel, Server server)
            throws IOException, JDOMException {
        this.server = server;
        // The engine's category; application categories sit below CATEGORY.
        logger = Server.getCategory(CATEGORY);
        logger.addAppender(appender);
        // The engine's configured level wins, and dfltLevel applies only when none is set.
        logger.setLevel(LogHelper.toLevel(config.getLogLevel(), dfltLevel));
        this.appender = appender;

        // plain InitialContexts (and LinkRefs resolved from sub-contexts) reach this tree, and
        // java: names go to com.day.j2ee.jndi.java.javaURLContextFactory
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY,
                (String) DEFAULT_ENVIRONMENT.get(Context.INITIAL_CONTEXT_FACTORY));
        // System properties come first, so code that creates a plain InitialContext reaches this
        // tree as well.
        System.setProperty(Context.PROVIDER_URL, (String) DEFAULT_ENVIRONMENT.get(Context.PROVIDER_URL));
        System.setProperty(Context.URL_PKG_PREFIXES, "com.day.j2ee.jndi");
        Context root;
        try {
            root = new InitialContext(DEFAULT_ENVIRONMENT);
        } catch (NamingException e) {
            throw new IOException("Unable to create the naming tree: " + e);
        }

        List list = config.getContainers();
        for (int i = 0; i < list.size(); i++) {
            com.day.j2ee.config.Container cc = (com.day.j2ee.config.Container) list.get(i);
            // the label names the container's folders and its JNDI sub-context, so it
            // must be stable and free of '/'
            String label = "container" + i;
            try {
                // the tree lives as long as the JVM: drop what an earlier engine left there
                root.destroySubcontext(label);
                root.createSubcontext(label);
            } catch (NamingException e) {
                throw new IOException("Unable to create naming context " + label + ": " + e);
            }
            // Each container is created only after its naming sub-context exists.
            containers.add(new ServletContainer(this, cc, label));
        }
        // Set last, so a failure above leaves the engine not registered as runtime.
        DeployerRuntime.setRuntime(this);
    }

    /**
     * Starts all containers in configuration order. If one fails, all are
     * stopped again, so no listener thread outlives the failure.
     * @throws IOException if a container cannot be started
     */
    public void start() throws IOException {
        LogHelper.mark(logger, "Servlet engine start");
        try {
            for (int i = 0; i < containers.size(); i++) {
                ((ServletContainer) containers.get(i)).start();
            }
        } catch (IOException e) {
            // stop() goes over every container, including those never started, so a container's
            // stop must handle that.
            stop();
            throw e;
        }
    }

    /**
     * Stops all containers in reverse order.
     */
    public void stop() {
        LogHelper.mark(logger, "Servlet engine stop");
        // Reverse order, so containers started later stop first.
        for (int i = containers.size() - 1; i >= 0; i--) {
            ((ServletContainer) containers.get(i)).stop();
        }
    }

    /**
     * Checks the password of a user of the &lt;admin&gt; element.
     *
     * @param userName the user name
     * @param password the password
     * @throws LoginException if the user is unknown or the password wrong
     */
    public void authenticate(String userName, char[] password) throws LoginException {
        User user = getUser(userName);
        // A user without a password never authenticates.
        if (user == null || user.getPassword() == null
                || !user.getPassword().equals(new String(password))) {
            throw new LoginException("Invalid user name or password");
        }
    }

    /**
     * Tells whether a user of the &lt;admin&gt; element has a role.
     *
     * @param userName the user name
     * @param role the role name
     * @return <code>true</code> if the user is known and has the role
     */
    public boolean isUserInRole(String userName, String role) {
        User user = getUser(userName);
        return user != null && user.getRoles().contains(role);
    }

    /**
     * Changes the password of a user of the &lt;admin&gt; element and has
     * the server save its configuration.
     *
     * @param userName the user name
     * @param oldPassword the current password
     * @param newPassword the new password
     * @throws LoginException if the user is unknown or the old password wrong
     */
    public synchronized void changePassword(String userName, char[] oldPassword,
                                            char[] newPassword) throws LoginException {
        // This throws for an unknown user before getUser is dereferenced below. Password changes
        // run one at a time because the method is synchronized.
        authenticate(userName, oldPassword);
        getUser(userName).setPassword(new String(newPassword));
        // Called only after the new password is set, so the saved configuration holds it.
        server.configChanged();
    }

    /**
     * Returns the number of containers.
     * @return the number of containers
     */
    public int getContainers() {
        return containers.size();
    }

    /**
     * Returns the container with the given index, in configuration order.
     * @param index the index
     * @return the container
     */
    public com.day.j2ee.deploy.ServletContainer getContainer(int index) {
        // An index outside 0 to getContainers() - 1 throws IndexOutOfBoundsException.
        return (ServletContainer) containers.get(index);
    }

    private User getUser(String userName) {
        Admin admin = config.getAdmin();
        // With no admin element or a null name, every user is unknown.
        return admin == null || userName == null ? null : admin.getUser(userName);
    }

    /**
     * Returns the server running this engine.
     * @return the server
     */
    Server getServer() {
        return server;
    }

    /**
     * Returns the engine's log category.
     * @return the log category
     */
    Category getLogger() {
        return logger;
    }

    /**
     * Returns the server's log appender, which the connectors log to.
     * @return the appender
     */
    Appender getAppender() {
        return appender;
    }
}
