package com.day.j2ee.server;

import com.day.j2ee.config.ServerXml;
import com.day.j2ee.config.ServerXmlReader;
import com.day.j2ee.config.ServerXmlWriter;
import com.day.j2ee.servletengine.ServletEngine;
import com.day.util.LogHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.AccessControlException;
import java.text.MessageFormat;
import java.util.Random;

import org.apache.log4j.Appender;
import org.apache.log4j.Category;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.spi.RootCategory;
import org.jdom.JDOMException;

/**
 * <code>Server</code> is a simple bootstrap class that configures
 * and runs the servlet engine.
 *
 */
public class Server implements Runnable {

    /**
     * the root logger
     */
    private static final Hierarchy ROOT =
            new Hierarchy(new RootCategory(Level.DEBUG));

    private static final String DEF_SERVER_LOG_PATTERN =
            "%d{dd.MM.yyyy HH:mm:ss} *%-5p* %c{1}: %m%n";

    private static final String DEF_SERVER_LOG_MAX_FILE_SIZE = "10MB";

    private static final int DEF_SERVER_LOG_MAX_BACKUP_INDEX = 4;

    private static final Category SRL = getCategory("server");

    private static final String SERVER_CONFIG = "etc/server.xml";

    private static final String CQ3_SERVER_DIR = "cq3.bootstrap.server.dir";

    private static final int STDIN_POLL_DELAY = 1000;


    private static ServerXml config;

    private static long startTime;

    private static File homeDir;
    private static File tempDir;
    private static File runtimeDir;
    private static File webappsDir;
    private static File connectorsDir;

    private ServletEngine servletEngine;
    private Appender appender;

    private boolean started;

    private Random random;

    private Thread shutdownHook;


    /**
     * Initializes the server.
     *
     * @param args command line arguments.
     * @throws IOException if an I/O error occurs while reading the configuration.
     * @throws JDOMException if an jdom parse error occurs while reading the configuration.
     */
    public void init(String[] args) throws IOException, JDOMException {
        // configuration
        initConfig();
        // cleanup temp directory
        Util.clean(getTempDirectory());
        // create appender
        initLogger();

        // create and configure servlet engine
        if (config.getServletEngine() != null) {
            servletEngine = new ServletEngine(config.getServletEngine());
            servletEngine.init(args, appender, SRL.getLevel(), this);
        }
    }

    /**
     * Initializes the server home directory and loads the configuration
     * @throws IOException if an I/o error occurs.
     * @throws JDOMException if a markup error is found.
     */
    protected void initConfig() throws IOException, JDOMException {
        // get home directory
        homeDir = new File(System.getProperty(CQ3_SERVER_DIR, ".")).getCanonicalFile();

        // init config
        loadConfig();
    }

    /**
     * Loads the server configuration file.
     * @throws IOException if an error occurs while reading the configuration
     * @throws JDOMException if a markup error is detected in the configuration file
     */
    protected void loadConfig() throws IOException, JDOMException {
        // read configuration
        File configFile = getAbsolutePath(SERVER_CONFIG);
        config = ServerXmlReader.parse(configFile);
    }

    /**
     * Stores the server configuration back into the configuration file.
     * @throws IOException if an error occurs while writing the configuration
     * @throws JDOMException if a markup error is detected in the configuration
     */
    protected void saveConfig() throws IOException, JDOMException {
        // write configuration
        File configFile = getAbsolutePath(SERVER_CONFIG);
        ServerXmlWriter.write(config, configFile);
    }

    /**
     * Returns the current server configuration
     * @return current server configuration
     */
    public static ServerXml getConfig() {
        return config;
    }

    /**
     * Callback method used to notify the server of configuration changes
     * that should be saved to secondary storage.
     */
    public void configChanged() {
        try {
            saveConfig();
        } catch (IOException e) {
            LogHelper.error(SRL, "Unable to save configuration: {0}", e.getMessage());
        } catch (JDOMException e) {
            LogHelper.error(SRL, "Unable to save configuration: {0}", e.getMessage());
        }
    }

    /**
     * Starts the server.
     *
     * @throws IOException if an I/O error occurs while starting.
     */
    public void start() throws IOException {
        LogHelper.mark(SRL, "Server start");
        if (servletEngine != null) {
            try {
                // start servlet engine and connectors
                servletEngine.start();
                startTime = System.currentTimeMillis();
            } catch (IOException e) {
                LogHelper.error(SRL, "Unable to start servlet engine: {0}", e.getMessage());
                throw new IOException("servlet engine not running");
            }
        }
        started = true;

        // install shutdown hook
        try {
            // The server itself is the hook's Runnable; run() calls stop(), so the JVM exiting
            // still shuts the engine down.
            Thread shutdownHook = new Thread(this);
            Runtime.getRuntime().addShutdownHook(shutdownHook);
            this.shutdownHook = shutdownHook;
        } catch (IllegalArgumentException e) {
            // shutdown hook already registered
        }
        LogHelper.mark(SRL, "Server ready");
    }

    /**
     * Terminates the server.
     */
    public void stop() {
        // synchronize
        synchronized (this) {
            // The check and the reset run under one lock, so when stop() is called from main and
            // from the shutdown hook, only the first call does the teardown.
            if (!started) {
                LogHelper.debug(SRL, "Server already terminated");
                return;
            }
            started = false;
        }

        LogHelper.mark(SRL, "Server stop");
        if (shutdownHook != null) {
            // remove shutdown hook
            try {
                // Removing a hook throws IllegalStateException once the JVM is already shutting
                // down; that is ignored here.
                Runtime.getRuntime().removeShutdownHook(shutdownHook);
            } catch (Exception e) {
                // shutdownHook already in progress
            }
        }
        // stop servlet engine
        if (servletEngine != null) {
            servletEngine.stop();
        }
        // we are done
        LogHelper.mark(SRL, "Server terminated");
    }


    // --------------------------------------------------< Runnable >---

    /**
     * Implements the shutdown hook.
     */
    public void run() {
        // Clearing the field first keeps stop() from trying to remove the hook that is running
        // now.
        shutdownHook = null; // abort further de-registration
        LogHelper.info(SRL, "Shutting down on shutdown hook");
        stop();
    }


    // ----------------------------------------< Command Processing >---

    /**
     * Waits for a client socket connection containing the shutdown command string.
     */
    public void awaitSocket() {
        // Set up a server socket to wait on
        ServerSocket serverSocket = null;
        try {
            // A backlog of 1, bound to the loopback address only, so the shutdown command is
            // accepted only from this host.
            serverSocket =
                new ServerSocket(config.getShutdownPort(),
                                 1,
                                 InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            LogHelper.error(SRL, "Server.awaitSocket: create[" + config.getShutdownPort() + "]: ", e);
            System.exit(1);
        }

        // Loop waiting for a connection and a valid command
        while (true) {

            // Wait for the next connection
            Socket socket = null;
            InputStream stream = null;
            try {
                socket = serverSocket.accept();
                // The read timeout stops a silent client from blocking the shutdown listener
                // forever; a timeout surfaces as an IOException on read and ends the command.
                socket.setSoTimeout(10000);  // Ten seconds
                stream = socket.getInputStream();
            } catch (AccessControlException ace) {
                LogHelper.warn(SRL, "Server.awaitSocket: accept security exception: " + ace.getMessage(), ace);
                // A security refusal skips just this connection; any other accept failure exits
                // the VM.
                continue;
            } catch (IOException e) {
                LogHelper.error(SRL, "Server.awaitSocket: accept: ", e);
                System.exit(1);
            }

            // Read a set of characters from the socket
            StringBuffer command = new StringBuffer();
            // Caps how many characters are read per connection. If the configured command is
            // longer than 1024, the cap is raised by random amounts; as nextInt() % 1024 can be
            // negative, the cap may also shrink before passing the command length.
            int expected = 1024; // Cut off to avoid DoS attack
            while (expected < config.getShutdownCommand().length()) {
                if (random == null) {
                    random = new Random(System.currentTimeMillis());
                }
                expected += (random.nextInt() % 1024);
            }
            while (expected > 0) {
                int ch;
                try {
                    ch = stream.read();
                } catch (IOException e) {
                    LogHelper.warn(SRL, "Server.awaitSocket: read: ", e);
                    ch = -1;
                }
                // Any byte below 32 ends the command, so a trailing newline from the client is
                // never part of the comparison; -1 from EOF or a failed read also ends it.
                if (ch < 32) // Control character or EOF terminates loop
                    break;
                command.append((char) ch);
                expected--;
            }

            // Close the socket now that we are done with it
            try {
                socket.close();
            } catch (IOException e) {
                // Ignore
            }

            // Match against our command string
            boolean match = command.toString().equals(config.getShutdownCommand());
            if (match) {
                // Close the server socket and return
                try {
                    serverSocket.close();
                } catch (IOException e) {
                    // Ignore
                }
                LogHelper.info(SRL, "Shutting down on quit from socket");
                return;
            } else {
                LogHelper.warn(SRL, "Server.awaitSocket: Invalid command '" + command.toString() + "' received");
            }
        }
    }


    public void awaitStdIn() {
        try {
            while (true) {
                try {
                    Thread.sleep(STDIN_POLL_DELAY);
                } catch (InterruptedException ie) {
                }
                // Polls instead of blocking on read, so the loop wakes every STDIN_POLL_DELAY
                // milliseconds. Any input starting with "quit" in any case triggers shutdown;
                // shorter input is ignored.
                if (System.in.available() > 0) {
                    byte[] data = new byte[256];
                    int len = System.in.read(data);
                    if (len >= 4 &&
                            (data[0] == 'q' || data[0] == 'Q') &&
                            (data[1] == 'u' || data[1] == 'U') &&
                            (data[2] == 'i' || data[2] == 'I') &&
                            (data[3] == 't' || data[3] == 'T')) {
                        LogHelper.info(SRL, "Shutting down on quit from stdin");
                        return;
                    }
                }
            }
        } catch (IOException ioe) {
            // input has been closed, block here until notified instead of exiting the vm
            synchronized (this) {
                // With stdin closed the method blocks until notified rather than returning, since
                // returning would make main stop the server and exit.
                while (true) {
                    try {
                        wait();
                        break;
                    } catch (InterruptedException ie) {
                        continue;
                    }
                }
            }
        }
    }


    public void await(String[] args) {
        boolean shutdownSocket = false;
        // Only "-X" followed by a value is recognised; the last shutdown option wins, and the
        // default is stdin.
        for (int i = 0; i < args.length; ) {
            String cmd = args[i++];
            if ("-X".equals(cmd) && i < args.length) {
                String param = args[i++];
                if ("shutdown:Socket".equals(param)) {
                    shutdownSocket = true;
                } else if ("shutdown:StdIn".equals(param)) {
                    shutdownSocket = false;
                }
            }
        }
        if (shutdownSocket) {
            LogHelper.info(SRL, "Listening for shutdown command on configured port");
            awaitSocket();
        } else {
            LogHelper.info(SRL, "Listening for shutdown command on StdIn");
            awaitStdIn();
        }
    }

    public void shutdown() throws IOException {
        // Client side of awaitSocket: sends the configured command to the local shutdown port. It
        // sends no terminator, so the listener ends the read on EOF once the stream closes.
        Socket socket = new Socket("127.0.0.1", config.getShutdownPort());
        OutputStream stream = socket.getOutputStream();
        String shutdown = config.getShutdownCommand();
        for (int i = 0; i < shutdown.length(); i++) {
            // write(int) keeps only the low byte of each char, so the command has to be
            // single-byte characters to match on the other side.
            stream.write(shutdown.charAt(i));
        }
        stream.flush();
        stream.close();
        socket.close();
    }


    // ---------------------------------------------------< Logging >---

    protected void initLogger() throws IOException {
        // log4j logger init
        // 1. set defaults
        LogFile lf = new LogFile(DEF_SERVER_LOG_PATTERN, null,
                DEF_SERVER_LOG_MAX_BACKUP_INDEX, DEF_SERVER_LOG_MAX_FILE_SIZE);
        // 2. server-wide overrides
        if (config.getLogFile() != null) {
            // Server settings from the configuration override the built-in defaults field by
            // field; a missing filename means logging goes to the console.
            lf = new LogFile(config.getLogFile(), lf);
        }

        String logFilename = lf.getFilename();
        if (logFilename == null) {
            appender = new ConsoleAppender(lf.getLayout());
        } else {
            appender = createFileAppender(lf);
        }

        // An unset or unparseable log level falls back to WARN.
        SRL.setLevel(LogHelper.toLevel(config.getLogLevel(), Level.WARN));
        SRL.addAppender(appender);
    }

    private final RollingFileAppender createFileAppender(LogFile lf)
            throws IOException {
        // create log file file
        File logFile =
                getAbsolutePath(lf.getFilename());
        // Creates missing parent directories so log4j can open the file; getAbsolutePath always
        // yields a file that has a parent.
        logFile.getParentFile().mkdirs();
        RollingFileAppender logAppender;
        try {
            logAppender = new RollingFileAppender(new PatternLayout(lf.getPattern()),
                    logFile.getPath(), true);
        } catch (IOException e) {
            // Wraps the error so the message names the resolved log file path.
            throw new IOException(MessageFormat.format("unable to open log file {0}: {1}", logFile.getPath(), e.getMessage()));
        }
        logAppender.setMaxBackupIndex(lf.getMaxBackupIndex());
        logAppender.setMaxFileSize(lf.getMaxFileSize());
        return logAppender;
    }


    // -------------------------------------------------------< vm >---

    private static void doShutdown(String[] args)
            throws IOException, JDOMException {
        // A sole "stop" argument makes this a client run: it loads only the config, sends the
        // shutdown command and exits without starting anything.
        if (args.length == 1 && "stop".equals(args[0])) {
            Server server = new Server();
            server.initConfig();
            server.shutdown();
            System.exit(0);
        }
    }

    /**
     * Main startup method.
     *
     * @param args command line arguments to hand over
     */
    public static void main(String[] args) {
        try {
            doShutdown(args);

            Server server = new Server();
            server.init(args);
            server.start();
            server.await(args);
            server.stop();
            LogHelper.info(SRL, "Exiting VM now");
            System.exit(0);
        } catch (FileNotFoundException e) {
            System.err.println("Unable to start or stop server: file not found: " + e.getMessage());
        } catch (IOException e) {
            System.err.println("Unable to start or stop server: I/O error: " + e.getMessage());
        } catch (IllegalArgumentException e) {
            System.err.println("Unable to start server: " + e.getMessage());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    //--------------------------------------------< paths & category >---

    /**
     * Returns the server home directory.
     * @return server home directory.
     */
    public static File getHomeDirectory() {
        return homeDir;
    }

    /**
     * Created lazily on first use and cached afterwards; the "server.tmp" system property may give
     * it a relative or absolute path.
     */
    public static File getTempDirectory() {
        if (tempDir == null) {
            tempDir = getAbsolutePath(System.getProperty("server.tmp", "tmp"));
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }
        }
        return tempDir;
    }

    public static File getRuntimeDirectory() {
        if (runtimeDir == null) {
            runtimeDir = getAbsolutePath("runtime");
            if (!runtimeDir.exists()) {
                runtimeDir.mkdirs();
            }
        }
        return runtimeDir;
    }

    public static File getWebappsDirectory() {
        if (webappsDir == null) {
            webappsDir = getAbsolutePath("webapps");
            if (!webappsDir.exists()) {
                webappsDir.mkdirs();
            }
        }
        return webappsDir;
    }

    public static File getConnectorsDirectory() {
        if (connectorsDir == null) {
            connectorsDir = getAbsolutePath("connectors");
            if (!connectorsDir.exists()) {
                connectorsDir.mkdirs();
            }
        }
        return connectorsDir;
    }

    /**
     * Returns the absolute path to the given file.
     *
     * @param path the path to the file. may be absolute or relative within the
     *             server home directory
     *
     * @return the corresponding <code>File</code>.
     */
    public static File getAbsolutePath(String path) {
        // Accepts '/' in configured paths on every platform; relative paths resolve under the home
        // directory, e.g. "etc/server.xml" becomes <home>/etc/server.xml.
        File file = new File(path.replace('/', File.separatorChar));
        if (!file.isAbsolute()) {
            file = new File(getHomeDirectory(), file.getPath());
        }
        return file;
    }


    /**
     * Returns a path relative to the server home directory for the given
     * absolute <code>File</code>.
     * @param file the file to get the relative path for.
     * @return the relative path.
     */
    public static String getRelativePath(File file) {
        String relPath = file.getPath();
        if (file.isAbsolute()) {
            String homeDir = Server.getHomeDirectory().getAbsolutePath();
            String filePath = file.getAbsolutePath();
            // The home path must be followed by a separator, so for a home of /srv/a the path
            // /srv/ab/x does not match. Paths outside home come back unchanged, still absolute.
            if (filePath.startsWith(homeDir + File.separator)) {
                relPath = filePath.substring(homeDir.length());
                if (relPath.startsWith(File.separator)) {
                    relPath = relPath.substring(1);
                }
            }
        }
        return relPath.replace(File.separatorChar, '/');
    }


    /**
     * Returns the category with the given name from the server's logger
     * hierarchy.
     * @param pkg the category name
     * @return the category used for code logging
     */
    public static Category getCategory(String pkg) {
        return ROOT.getLogger(pkg);
    }

    /**
     * Returns the server startup time.
     * @return server start as a long value
     */
    public static long getStartTime() {
        return startTime;
    }
}
