package com.day.j2ee.servletengine;

import com.day.util.LogHelper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;

/**
 * The <code>SessionManager</code> holds the sessions of a web application.
 * Expired sessions are invalidated when they are asked for and by a
 * background sweep.
 */
class SessionManager implements Runnable {

    /** milliseconds between two sweeps */
    private static final long SWEEP_INTERVAL = 60 * 1000;

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private final WebApplication application;

    /** the session timeout in seconds (0 or less: never) */
    private final int timeout;

    /** session id to HttpSessionImpl */
    private final Map sessions = new HashMap();

    private final SecureRandom random = new SecureRandom();

    private Thread sweeper;

    /**
     * Creates the session manager of an application.
     * @param application the application
     * @param timeoutMinutes the session timeout from web.xml, in minutes
     */
    SessionManager(WebApplication application, int timeoutMinutes) {
        this.application = application;
        // Seconds derived from minutes, for example 30 minutes gives 1800; a value of 0 or less
        // stays 0 or less, so such sessions never time out.
        this.timeout = timeoutMinutes * 60;
    }

    /**
     * Starts the background sweep.
     */
    synchronized void start() {
        sweeper = new Thread(this, "SessionSweeper " + application.getConfig().getContext());
        sweeper.setDaemon(true);
        sweeper.start();
    }

    /**
     * Ends the background sweep and invalidates all sessions.
     */
    void stop() {
        // Clearing the sweeper under this lock and notifying wakes the sweep thread from its wait,
        // so it sees it is no longer the sweeper and returns without another pass.
        synchronized (this) {
            sweeper = null;
            notifyAll();
        }
        HttpSessionImpl[] all;
        // The sessions are copied under the lock and invalidated outside it, because invalidate()
        // takes the lock itself and calls listeners.
        synchronized (sessions) {
            all = (HttpSessionImpl[]) sessions.values().toArray(new HttpSessionImpl[sessions.size()]);
        }
        for (int i = 0; i < all.length; i++) {
            invalidate(all[i]);
        }
    }

    /**
     * Returns the valid session with the given id, else a new session when
     * <code>create</code> is set, else <code>null</code>.
     *
     * @param id the session id, may be <code>null</code>
     * @param create whether to create a new session
     * @return the session or <code>null</code>
     */
    HttpSession getSession(String id, boolean create) {
        HttpSessionImpl session = null;
        if (id != null) {
            synchronized (sessions) {
                session = (HttpSessionImpl) sessions.get(id);
            }
            // A session that fails access() is invalidated and treated as absent, so a new one can
            // be created below when create is set.
            if (session != null && !session.access()) {
                invalidate(session);
                session = null;
            }
        }
        if (session == null && create) {
            synchronized (sessions) {
                // The id check and the put share one lock, so two threads can never be handed the
                // same id.
                do {
                    id = createId();
                } while (sessions.containsKey(id));
                session = new HttpSessionImpl(this, id, timeout);
                sessions.put(id, session);
            }
            // The listener runs outside the lock, so a slow or reentrant listener does not block
            // other session lookups.
            application.getEventMulticaster().sessionCreated(new HttpSessionEvent(session));
        }
        return session;
    }

    /**
     * Invalidates a session unless this was done already.
     */
    void invalidate(HttpSessionImpl session) {
        synchronized (sessions) {
            // Only the caller that actually removes the session goes on, so a request and the
            // sweep never both send sessionDestroyed for it.
            if (sessions.remove(session.getId()) == null) {
                return;
            }
        }
        try {
            // A failing listener is logged so the attributes are still unbound.
            application.getEventMulticaster().sessionDestroyed(new HttpSessionEvent(session));
        } catch (RuntimeException e) {
            LogHelper.warn(application.getLogger(), "Session listener failed", e);
        }
        session.unbindAll();
    }

    /**
     * Returns the application of the sessions.
     */
    WebApplication getApplication() {
        return application;
    }

    /**
     * Invalidates the expired sessions every {@link #SWEEP_INTERVAL}
     * milliseconds until stopped.
     */
    public void run() {
        while (true) {
            synchronized (this) {
                // The check before and after the wait ends this thread once stop() or a later
                // start() replaced it, and keeps a stopped manager from sweeping.
                if (sweeper != Thread.currentThread()) {
                    return;
                }
                try {
                    wait(SWEEP_INTERVAL);
                } catch (InterruptedException e) {
                    return;
                }
                if (sweeper != Thread.currentThread()) {
                    return;
                }
            }
            HttpSessionImpl[] all;
            synchronized (sessions) {
                all = (HttpSessionImpl[]) sessions.values().toArray(new HttpSessionImpl[sessions.size()]);
            }
            List expired = new ArrayList();
            // One timestamp for the whole pass, so every session is judged against the same
            // instant.
            long now = System.currentTimeMillis();
            for (int i = 0; i < all.length; i++) {
                if (all[i].isExpired(now)) {
                    expired.add(all[i]);
                }
            }
            if (!expired.isEmpty()) {
                // Entered only when something expired, so listeners run with the application's
                // class loader and naming context.
                Object token = application.enter();
                try {
                    for (int i = 0; i < expired.size(); i++) {
                        invalidate((HttpSessionImpl) expired.get(i));
                    }
                } finally {
                    application.exit(token);
                }
            }
        }
    }

    /**
     * Returns a new random session id of 32 hex digits.
     */
    private String createId() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuffer buf = new StringBuffer(32);
        for (int i = 0; i < bytes.length; i++) {
            // Each byte gives two hex digits, high half first, so 16 bytes give 32 characters. The
            // mask after the shift handles signed bytes: 0xA7 is -89, -89 >> 4 is -6, and -6 &
            // 0x0f is 10, giving "A7".
            buf.append(HEX[(bytes[i] >> 4) & 0x0f]).append(HEX[bytes[i] & 0x0f]);
        }
        return buf.toString();
    }
}
