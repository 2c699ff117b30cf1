package com.day.j2ee.servletengine;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.http.HttpSessionContext;

/**
 * The <code>HttpSessionImpl</code> is a session of a web application, kept
 * by its {@link SessionManager}. Attribute changes are told to the bound
 * objects and the application's session attribute listeners.
 */
class HttpSessionImpl implements HttpSession {

    /**
     * Kept so getServletContext can reach the application; unbindAll is called by it.
     */
    private final SessionManager manager;

    private final String id;

    private final long creationTime;

    /** start of the previous request of the session */
    private volatile long lastAccessedTime;

    /** start of the current request of the session */
    private volatile long thisAccessedTime;

    /** seconds; 0 or less: never expires */
    private volatile int maxInactiveInterval;

    private volatile boolean isNew = true;

    private volatile boolean valid = true;

    private final Map attributes = new HashMap();

    /**
     * Creates a new session.
     * @param manager the manager keeping the session
     * @param id the session id
     * @param maxInactiveInterval the timeout in seconds
     */
    HttpSessionImpl(SessionManager manager, String id, int maxInactiveInterval) {
        this.manager = manager;
        this.id = id;
        this.maxInactiveInterval = maxInactiveInterval;
        // Creation counts as the first access, so a session that is never accessed still expires
        // one interval after it was created.
        creationTime = System.currentTimeMillis();
        lastAccessedTime = creationTime;
        thisAccessedTime = creationTime;
    }

    /**
     * Marks an access by a new request of the client.
     * @return <code>false</code> if the session has expired
     */
    synchronized boolean access() {
        long now = System.currentTimeMillis();
        // Expiry is measured from the start of the current request. An expired session is never
        // revived here; the caller sees false.
        if (isExpired(now)) {
            return false;
        }
        // The previous start moves to lastAccessedTime. During a request started at 5000 after one
        // at 2000, getLastAccessedTime returns 2000, not 5000.
        lastAccessedTime = thisAccessedTime;
        thisAccessedTime = now;
        isNew = false;
        return true;
    }

    /**
     * Tells whether the session timed out at the given time.
     */
    boolean isExpired(long now) {
        // Read the volatile once, so the test and the multiplication use the same value even if
        // setMaxInactiveInterval runs meanwhile.
        int interval = maxInactiveInterval;
        // The 1000L makes this a long multiplication, so large intervals don't overflow int. For
        // example, 3600 s gives 3,600,000 ms, and the session expires only once more than that has
        // passed.
        return interval > 0 && now - thisAccessedTime > interval * 1000L;
    }

    /**
     * Removes all attributes and ends the session; called by the manager.
     */
    void unbindAll() {
        String[] names;
        // Copy the names under the lock and remove them outside it, so unbind callbacks and
        // listeners run without holding the map and may touch the session.
        synchronized (attributes) {
            names = (String[]) attributes.keySet().toArray(new String[attributes.size()]);
        }
        for (int i = 0; i < names.length; i++) {
            removeAttribute(names[i]);
        }
        // Set only after the removals, because removeAttribute calls checkValid and would throw on
        // an invalid session.
        valid = false;
    }

    /**
     * Tells whether the session is still valid.
     */
    boolean isValid() {
        return valid;
    }

    private void checkValid() {
        if (!valid) {
            throw new IllegalStateException("Session " + id + " is invalid");
        }
    }

    public long getCreationTime() {
        checkValid();
        return creationTime;
    }

    public String getId() {
        return id;
    }

    public long getLastAccessedTime() {
        checkValid();
        return lastAccessedTime;
    }

    public ServletContext getServletContext() {
        return manager.getApplication().getServletContext();
    }

    public void setMaxInactiveInterval(int interval) {
        maxInactiveInterval = interval;
    }

    public int getMaxInactiveInterval() {
        return maxInactiveInterval;
    }

    /**
     * @deprecated as of the servlet API 2.1; always <code>null</code>
     */
    public HttpSessionContext getSessionContext() {
        return null;
    }

    public Object getAttribute(String name) {
        checkValid();
        synchronized (attributes) {
            return attributes.get(name);
        }
    }

    /**
     * @deprecated as of the servlet API 2.2
     */
    public Object getValue(String name) {
        return getAttribute(name);
    }

    public Enumeration getAttributeNames() {
        checkValid();
        synchronized (attributes) {
            return new Vector(attributes.keySet()).elements();
        }
    }

    /**
     * @deprecated as of the servlet API 2.2
     */
    public String[] getValueNames() {
        checkValid();
        synchronized (attributes) {
            return (String[]) attributes.keySet().toArray(new String[attributes.size()]);
        }
    }

    /**
     * Binds an object; a <code>null</code> value removes the attribute.
     */
    public void setAttribute(String name, Object value) {
        // A null value goes through removeAttribute, so it also throws on an invalid session and
        // fires no event for an absent name.
        if (value == null) {
            removeAttribute(name);
            return;
        }
        checkValid();
        // The new value is told it is bound before it becomes visible in the map; the old one is
        // told after it was replaced.
        if (value instanceof HttpSessionBindingListener) {
            ((HttpSessionBindingListener) value).valueBound(
                    new HttpSessionBindingEvent(this, name, value));
        }
        Object old;
        synchronized (attributes) {
            old = attributes.put(name, value);
        }
        if (old instanceof HttpSessionBindingListener) {
            ((HttpSessionBindingListener) old).valueUnbound(
                    new HttpSessionBindingEvent(this, name, old));
        }
        EventMulticaster multicaster = manager.getApplication().getEventMulticaster();
        if (old == null) {
            multicaster.attributeAdded(new HttpSessionBindingEvent(this, name, value));
        } else {
            // The replaced event carries the old value, not the new one.
            multicaster.attributeReplaced(new HttpSessionBindingEvent(this, name, old));
        }
    }

    /**
     * @deprecated as of the servlet API 2.2
     */
    public void putValue(String name, Object value) {
        setAttribute(name, value);
    }

    public void removeAttribute(String name) {
        checkValid();
        Object old;
        synchronized (attributes) {
            old = attributes.remove(name);
        }
        // Removing a name that isn't bound fires no unbound callback and no listener event.
        if (old != null) {
            if (old instanceof HttpSessionBindingListener) {
                ((HttpSessionBindingListener) old).valueUnbound(
                        new HttpSessionBindingEvent(this, name, old));
            }
            manager.getApplication().getEventMulticaster().attributeRemoved(
                    new HttpSessionBindingEvent(this, name, old));
        }
    }

    /**
     * @deprecated as of the servlet API 2.2
     */
    public void removeValue(String name) {
        removeAttribute(name);
    }

    public void invalidate() {
        // A second invalidate throws IllegalStateException here before it reaches the manager.
        checkValid();
        manager.invalidate(this);
    }

    public boolean isNew() {
        checkValid();
        return isNew;
    }
}
