package com.day.j2ee.servletengine;

import com.day.j2ee.server.Server;
import com.day.util.LogHelper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Category;

/**
 * An HTTP listener of a container: binds to the address and port of its
 * &lt;listener&gt; configuration and hands every accepted connection to an
 * {@link HttpConnection} running in a daemon thread of its own.
 */
class HttpListener implements com.day.j2ee.deploy.Listener, Runnable {

    private static final Category SEL = Server.getCategory("servletengine");

    private final ServletContainer container;

    private final com.day.j2ee.config.Listener config;

    private ServerSocket serverSocket;

    /** the sockets of the open connections, closed on stop */
    private final Set connections = new HashSet();

    /**
     * Creates a listener for the given container and configuration.
     *
     * @param container the container serving the requests
     * @param config    the listener configuration
     */
    public HttpListener(ServletContainer container, com.day.j2ee.config.Listener config) {
        this.container = container;
        this.config = config;
    }

    /**
     * Binds the server socket and starts the accept thread.
     *
     * @throws IOException if the socket cannot be bound
     */
    public synchronized void start() throws IOException {
        InetAddress address = config.getAddress() == null
                ? null : InetAddress.getByName(config.getAddress());
        ServerSocket socket = new ServerSocket();
        // The option is set before binding, so a restart can bind the port while old connections
        // linger in TIME_WAIT.
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(address, config.getPort()));
        serverSocket = socket;
        // getPort is called after serverSocket is set, so the thread name shows the bound port
        // even when the configured port is 0.
        Thread thread = new Thread(this, "HttpListener-" + getPort());
        // Daemon threads do not keep the JVM alive after shutdown.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Closes the server socket and all open connections.
     */
    public void stop() {
        ServerSocket socket;
        // Swapping under the lock lets only one caller of stop go on. Later callers see null and
        // return.
        synchronized (this) {
            socket = serverSocket;
            serverSocket = null;
        }
        if (socket == null) {
            return;
        }
        try {
            // Closing the server socket makes accept throw, which ends run.
            socket.close();
        } catch (IOException e) {
            // ignore
        }
        ArrayList open;
        synchronized (connections) {
            // The set is copied and cleared under the lock, and the sockets are closed outside it.
            // When connectionClosed later runs for these, it finds nothing to remove, and closing
            // an already closed socket has no effect.
            open = new ArrayList(connections);
            connections.clear();
        }
        for (Iterator iter = open.iterator(); iter.hasNext();) {
            close((Socket) iter.next());
        }
        LogHelper.info(SEL, "Stopped HTTP listener on port {0}", String.valueOf(socket.getLocalPort()));
    }

    /**
     * Accepts connections until the server socket is closed.
     */
    public void run() {
        ServerSocket socket = serverSocket;
        while (socket != null && !socket.isClosed()) {
            Socket client;
            try {
                client = socket.accept();
            } catch (IOException e) {
                // An exception after the socket has been closed is the normal stop path and is not
                // logged.
                if (!socket.isClosed()) {
                    LogHelper.warn(SEL, "Accepting a connection failed", e);
                }
                break;
            }
            // The socket is registered before its thread starts, so connectionClosed cannot remove
            // it before it is added.
            synchronized (connections) {
                connections.add(client);
            }
            Thread thread = new Thread(new HttpConnection(this, client),
                    "HttpConnection-" + client.getPort());
            thread.setDaemon(true);
            thread.start();
        }
    }

    /**
     * Forgets and closes a connection socket.
     */
    void connectionClosed(Socket socket) {
        synchronized (connections) {
            connections.remove(socket);
        }
        close(socket);
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // ignore
        }
    }

    /**
     * Returns the bound port while started, else the configured one.
     */
    public synchronized int getPort() {
        // Synchronized with start and stop, so the port matches the current server socket.
        return serverSocket != null ? serverSocket.getLocalPort() : config.getPort();
    }

    /**
     * {@inheritDoc}
     */
    public String getScheme() {
        return config.getScheme();
    }

    /**
     * Returns the configuration of this listener.
     */
    public com.day.j2ee.config.Listener getConfig() {
        return config;
    }

    ServletContainer getContainer() {
        return container;
    }
}
