package com.day.portlet;

/**
 * The <code>Constants</code> interface defines the names shared by the
 * invoking portal and the portlet servlet: the request attributes the portal
 * sets before it includes the servlet, and their values.
 */
public interface Constants {

    /** Request attribute naming the portlet method to invoke */
    static final String ATTR_METHOD = "com.day.portlet.method";

    /** Value of {@link #ATTR_METHOD} to render the portlet */
    static final String METHOD_RENDER = "render";

    /** Value of {@link #ATTR_METHOD} to process an action */
    static final String METHOD_ACTION = "action";

    /** Request attribute holding the portlet window id */
    static final String ATTR_PORTLET_ID = "com.day.portlet.id";
}
