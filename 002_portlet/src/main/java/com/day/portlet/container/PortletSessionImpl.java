/*
 * Presents an HttpSession as a portlet session with two scopes: application-scope attributes use
 * their plain names, while portlet-scope attributes are stored under a key made of
 * "javax.portlet.p.", the window id and a '?' in front of the name. The methods without a scope
 * argument default to portlet scope. A set of portlet-scope names is built lazily under a private
 * monitor and dropped whenever a portlet-scope attribute is set or removed through this object.
 * The remaining getters and setters pass straight through to the wrapped session.
 */
package com.day.portlet.container;

import com.day.portlet.util.Enumerator;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.portlet.PortletContext;
import javax.portlet.PortletSession;
import javax.servlet.http.HttpSession;

class PortletSessionImpl implements PortletSession {

    private static final String PORTLET_SCOPE_PREFIX = "javax.portlet.p.";

    private final PortletContext portletContext;

    private final HttpSession session;

    private final String portletAttributePrefix;

    /**
     * Lock object guarding attributeNames, so that rebuilding and clearing the cached set do not
     * interleave.
     */
    private final Object attributeNamesMonitor = new Object();

    /**
     * Cached portlet-scope names with the prefix stripped; null means the set must be rebuilt from
     * the session on the next lookup.
     */
    private Set attributeNames;

    public PortletSessionImpl(PortletContext portletContext,
            HttpSession session, String portletWindowId) {
        this.portletContext = portletContext;
        this.session = session;
        // For window id "w1" the prefix becomes "javax.portlet.p.w1?", so the portlet attribute
        // "count" is stored in the session as "javax.portlet.p.w1?count".
        StringBuffer buf = new StringBuffer();
        buf.append(PORTLET_SCOPE_PREFIX);
        buf.append(portletWindowId);
        buf.append('?');
        portletAttributePrefix = buf.toString();
    }

    public Object getAttribute(String name) {
        return getAttribute(name, PORTLET_SCOPE);
    }

    public Object getAttribute(String name, int scope) {
        switch (scope) {
            case APPLICATION_SCOPE:
                return session.getAttribute(name);
            case PORTLET_SCOPE:
                return session.getAttribute(portletAttributePrefix + name);
            // Any scope other than the two constants is rejected rather than falling back to a
            // default.
            default:
                throw new IllegalArgumentException("Unknown scope: " + scope);
        }
    }

    public Enumeration getAttributeNames() {
        return getAttributeNames(PORTLET_SCOPE);
    }

    public Enumeration getAttributeNames(int scope) {
        switch (scope) {
            case APPLICATION_SCOPE:
                return session.getAttributeNames();
            case PORTLET_SCOPE:
                synchronized (attributeNamesMonitor) {
                    // Rebuilds by scanning every session attribute name; names without this
                    // window's prefix are skipped, and "javax.portlet.p.w1?count" yields "count".
                    if (attributeNames == null) {
                        attributeNames = new HashSet();
                        Enumeration e = session.getAttributeNames();
                        while (e.hasMoreElements()) {
                            String name = (String) e.nextElement();
                            if (name.startsWith(portletAttributePrefix)) {
                                attributeNames.add(name.substring(portletAttributePrefix.length()));
                            }
                        }
                    }
                    // Each call returns a new Enumerator over the same cached set.
                    return new Enumerator(attributeNames.iterator());
                }
            default:
                throw new IllegalArgumentException("Unknown scope: " + scope);
        }
    }

    public long getCreationTime() {
        return session.getCreationTime();
    }

    public String getId() {
        return session.getId();
    }

    public long getLastAccessedTime() {
        return session.getLastAccessedTime();
    }

    public int getMaxInactiveInterval() {
        return session.getMaxInactiveInterval();
    }

    public void invalidate() {
        session.invalidate();
    }

    public boolean isNew() {
        return session.isNew();
    }

    public void removeAttribute(String name) {
        removeAttribute(name, PORTLET_SCOPE);
    }

    public void removeAttribute(String name, int scope) {
        switch (scope) {
            case APPLICATION_SCOPE:
                session.removeAttribute(name);
                break;
            case PORTLET_SCOPE:
                // Clears the cache before the session changes, so the next getAttributeNames
                // rescans and no longer lists the removed name.
                synchronized (attributeNamesMonitor) {
                    attributeNames = null;
                }
                session.removeAttribute(portletAttributePrefix + name);
                break;
            default:
                throw new IllegalArgumentException("Unknown scope: " + scope);
        }
    }

    public void setAttribute(String name, Object value) {
        setAttribute(name, value, PORTLET_SCOPE);
    }

    public void setAttribute(String name, Object value, int scope) {
        switch (scope) {
            case APPLICATION_SCOPE:
                session.setAttribute(name, value);
                break;
            case PORTLET_SCOPE:
                // Cleared for the same reason as in removeAttribute, so a newly added name shows
                // up in the next enumeration.
                synchronized (attributeNamesMonitor) {
                    attributeNames = null;
                }
                session.setAttribute(portletAttributePrefix + name, value);
                break;
            default:
                throw new IllegalArgumentException("Unknown scope: " + scope);
        }
    }

    public void setMaxInactiveInterval(int interval) {
        session.setMaxInactiveInterval(interval);
    }

    public PortletContext getPortletContext() {
        return portletContext;
    }
}
