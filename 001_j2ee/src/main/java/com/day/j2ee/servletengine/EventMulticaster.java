/*
 * Fans each servlet context, session and request event out to every registered listener that
 * implements the matching interface. addListener sorts an object into one list per listener
 * interface it implements and clears that list's cached array. Each dispatch method then reads the
 * array through its getter, which rebuilds the array from the list when it has been cleared.
 * Because a dispatch loops over an array rather than the live list, a listener added during a
 * dispatch is called only from the next event on. clear() empties every list and cache at once.
 */
package com.day.j2ee.servletengine;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContextAttributeEvent;
import javax.servlet.ServletContextAttributeListener;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletRequestAttributeEvent;
import javax.servlet.ServletRequestAttributeListener;
import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * The <code>EventMulticaster</code> dispatches context, session and request
 * events to all registered listeners of the matching type.
 */
class EventMulticaster
    implements
        ServletContextListener,
            ServletContextAttributeListener,
        HttpSessionListener,
            HttpSessionAttributeListener,
        ServletRequestListener,
            ServletRequestAttributeListener {

    /** List of registered ServletContextListener objects. */
    private final List contextListeners = new ArrayList();

    /** Cached array of ServletContextListener objects. */
    private volatile ServletContextListener[] cachedContextListeners;

    /** List of registered ServletContextAttributeListener objects. */
    private final List ctxtAttrListeners = new ArrayList();

    /** Cached array of ServletContextAttributeListener objects. */
    private volatile ServletContextAttributeListener[] cachedCtxtAttrListeners;

    /** List of registered HttpSessionListener objects. */
    private final List sessionListeners = new ArrayList();

    /** Cached array of HttpSessionListener objects. */
    private volatile HttpSessionListener[] cachedSessionListeners;

    /** List of registered HttpSessionAttributeListener objects. */
    private final List sessAttrListeners = new ArrayList();

    /** Cached array of HttpSessionAttributeListener objects. */
    private volatile HttpSessionAttributeListener[] cachedSessAttrListeners;

    /** List of registered ServletRequestListener objects. */
    private final List requestListeners = new ArrayList();

    /** Cached array of ServletRequestListener objects. */
    private volatile ServletRequestListener[] cachedRequestListeners;

    /** List of registered ServletRequestAttributeListener objects. */
    private final List reqAttrListeners = new ArrayList();

    /** Cached array of ServletRequestAttributeListener objects. */
    private volatile ServletRequestAttributeListener[] cachedReqAttrListeners;


    /**
     * Calls listeners in registration order. An exception thrown by one listener propagates and
     * skips the listeners after it, because no call is guarded.
     */
    public void contextInitialized(ServletContextEvent event) {
        ServletContextListener[] listeners = getContextListeners();
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].contextInitialized(event);
        }
    }


    /**
     * Walks the array backwards, so the listener registered first is told last. Shutdown therefore
     * runs in the reverse order of contextInitialized.
     */
    public void contextDestroyed(ServletContextEvent event) {
        ServletContextListener[] listeners = getContextListeners();
        for (int i = listeners.length - 1; i >= 0; i--) {
            listeners[i].contextDestroyed(event);
        }
    }


    /**
     * Servlet context attribute events go to listeners in registration order, and the same holds
     * for the replaced and removed events below.
     */
    public void attributeAdded(ServletContextAttributeEvent event) {
        ServletContextAttributeListener[] listeners = getCtxtAttrListeners();
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].attributeAdded(event);
        }
    }


    public void attributeReplaced(ServletContextAttributeEvent event) {
        ServletContextAttributeListener[] listeners = getCtxtAttrListeners();
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].attributeReplaced(event);
        }
    }


    public void attributeRemoved(ServletContextAttributeEvent event) {
        ServletContextAttributeListener[] listeners = getCtxtAttrListeners();
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].attributeRemoved(event);
        }
    }


    /**
     * Session creation notifies listeners from first registered to last.
     */
    public void sessionCreated(HttpSessionEvent event) {
        HttpSessionListener[] listeners = getSessionListeners();
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].sessionCreated(event);
        }
    }


    /**
     * Like contextDestroyed, this notifies listeners in reverse registration order, so they see
     * teardown in the opposite order to sessionCreated.
     */
    public void sessionDestroyed(HttpSessionEvent event) {
        HttpSessionListener[] listeners = getSessionListeners();
        for (int i = listeners.length - 1; i >= 0; i--) {
            listeners[i].sessionDestroyed(event);
        }
    }


    /**
     * The session attribute events are separate overloads keyed on HttpSessionBindingEvent, so
     * Java picks this list rather than the context or request one from the event type.
     */
    public void attributeAdded(HttpSessionBindingEvent event) {
        HttpSessionAttributeListener[] listeners = getSessAttrListeners();
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].attributeAdded(event);
        }
    }


    public void attributeReplaced(HttpSessionBindingEvent event) {
        HttpSessionAttributeListener[] listeners = getSessAttrListeners();
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].attributeReplaced(event);
        }
    }


    public void attributeRemoved(HttpSessionBindingEvent event) {
        HttpSessionAttributeListener[] listeners = getSessAttrListeners();
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].attributeRemoved(event);
        }
    }


    /**
     * Request start notifies listeners in registration order.
     */
    public void requestInitialized(ServletRequestEvent event) {
        ServletRequestListener[] listeners = getRequestListeners();
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].requestInitialized(event);
        }
    }


    /**
     * Unlike the context and session destroy methods, this loop runs forward, in the same order as
     * requestInitialized.
     */
    public void requestDestroyed(ServletRequestEvent event) {
        ServletRequestListener[] listeners = getRequestListeners();
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].requestDestroyed(event);
        }
    }


    /**
     * Request attribute events dispatch by event type in the same way as the session ones, in
     * registration order.
     */
    public void attributeAdded(ServletRequestAttributeEvent event) {
        ServletRequestAttributeListener[] listeners = getReqAttrListeners();
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].attributeAdded(event);
        }
    }


    public void attributeRemoved(ServletRequestAttributeEvent event) {
        ServletRequestAttributeListener[] listeners = getReqAttrListeners();
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].attributeRemoved(event);
        }
    }


    public void attributeReplaced(ServletRequestAttributeEvent event) {
        ServletRequestAttributeListener[] listeners = getReqAttrListeners();
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].attributeReplaced(event);
        }
    }


    /**
     * Returns true when obj implements at least one supported listener interface and false
     * otherwise, in which case nothing is stored. An object implementing several interfaces lands
     * in several lists. Adding the same object twice stores it twice, so it is then notified twice
     * per event.
     */
    public boolean addListener(Object obj) {
        // Counts matched interfaces only to produce the return value. For example, an object that
        // is both a session listener and a request listener gives 2, which makes the result true.
        int interfacesImplemented = 0;
        if (obj instanceof ServletContextListener) {
            contextListeners.add(obj);
            // Nulling the cache makes the next getContextListeners call rebuild the array, so the
            // new listener is seen from the next event on.
            cachedContextListeners = null;
            interfacesImplemented++;
        }
        if (obj instanceof ServletContextAttributeListener) {
            ctxtAttrListeners.add(obj);
            cachedCtxtAttrListeners = null;
            interfacesImplemented++;
        }
        if (obj instanceof HttpSessionListener) {
            sessionListeners.add(obj);
            cachedSessionListeners = null;
            interfacesImplemented++;
        }
        if (obj instanceof HttpSessionAttributeListener) {
            sessAttrListeners.add(obj);
            cachedSessAttrListeners = null;
            interfacesImplemented++;
        }
        if (obj instanceof ServletRequestListener) {
            requestListeners.add(obj);
            cachedRequestListeners = null;
            interfacesImplemented++;
        }
        if (obj instanceof ServletRequestAttributeListener) {
            reqAttrListeners.add(obj);
            cachedReqAttrListeners = null;
            interfacesImplemented++;
        }

        // A non-listener object gives 0 here, and the false result tells the caller it was
        // ignored.
        return interfacesImplemented > 0;
    }


    /**
     * Builds the array lazily on first use after a change, then returns the same array for every
     * event until addListener or clear nulls it again. The other five getters below follow the
     * same pattern for their own list.
     */
    private ServletContextListener[] getContextListeners() {
        if (cachedContextListeners == null) {
            // Each cached array is filled before it is published, so another thread never sees
            // empty slots.
            cachedContextListeners = (ServletContextListener[])
                contextListeners.toArray(new ServletContextListener[contextListeners.size()]);
        }
        return cachedContextListeners;
    }


    /**
     * Rebuilt from ctxtAttrListeners only when addListener or clear has nulled the cache.
     */
    private ServletContextAttributeListener[] getCtxtAttrListeners() {
        if (cachedCtxtAttrListeners == null) {
            cachedCtxtAttrListeners = (ServletContextAttributeListener[])
                ctxtAttrListeners.toArray(new ServletContextAttributeListener[ctxtAttrListeners.size()]);
        }
        return cachedCtxtAttrListeners;
    }


    /**
     * Rebuilt from sessionListeners only when the cache is null. The array is sized to the list,
     * so with no listeners the dispatch loops run zero times.
     */
    private HttpSessionListener[] getSessionListeners() {
        if (cachedSessionListeners == null) {
            cachedSessionListeners = (HttpSessionListener[])
                sessionListeners.toArray(new HttpSessionListener[sessionListeners.size()]);
        }
        return cachedSessionListeners;
    }


    /**
     * Rebuilt from sessAttrListeners only when the cache is null.
     */
    private HttpSessionAttributeListener[] getSessAttrListeners() {
        if (cachedSessAttrListeners == null) {
            cachedSessAttrListeners = (HttpSessionAttributeListener[])
                sessAttrListeners.toArray(new HttpSessionAttributeListener[sessAttrListeners.size()]);
        }
        return cachedSessAttrListeners;
    }


    /**
     * Rebuilt from requestListeners only when the cache is null.
     */
    private ServletRequestListener[] getRequestListeners() {
        if (cachedRequestListeners == null) {
            cachedRequestListeners = (ServletRequestListener[])
                requestListeners.toArray(new ServletRequestListener[requestListeners.size()]);
        }
        return cachedRequestListeners;
    }


    /**
     * Rebuilt from reqAttrListeners only when the cache is null.
     */
    private ServletRequestAttributeListener[] getReqAttrListeners() {
        if (cachedReqAttrListeners == null) {
            cachedReqAttrListeners = (ServletRequestAttributeListener[])
                reqAttrListeners.toArray(new ServletRequestAttributeListener[reqAttrListeners.size()]);
        }
        return cachedReqAttrListeners;
    }


    /**
     * Each list is cleared together with its cache. Without the nulls, a getter would keep
     * returning the old array and the removed listeners would still be called.
     */
    public void clear() {
        contextListeners.clear();
        cachedContextListeners = null;
        ctxtAttrListeners.clear();
        cachedCtxtAttrListeners = null;
        sessionListeners.clear();
        cachedSessionListeners = null;
        sessAttrListeners.clear();
        cachedSessAttrListeners = null;
        requestListeners.clear();
        cachedRequestListeners = null;
        reqAttrListeners.clear();
        cachedReqAttrListeners = null;
    }
}
