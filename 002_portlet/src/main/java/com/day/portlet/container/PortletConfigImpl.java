package com.day.portlet.container;

import com.day.portlet.config.PortletInfo;
import com.day.portlet.util.Enumerator;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.portlet.PortletConfig;
import javax.portlet.PortletContext;

/**
 * Default implementation for PortletConfig.
 */
class PortletConfigImpl implements PortletConfig {

    /**
     * name as read from portlet config.
     */
    private final String portletName;

    /**
     * reference to the corresponding portlet context.
     */
    protected final PortletContext portletContext;

    /**
     * init params..
     */
    private final Map initParams;

    /**
     * resource bundle.
     */
    private final ResourceBundle bundle;

    /**
     * initParams is kept by reference, not copied, so later changes to that map show through this
     * config.
     */
    public PortletConfigImpl(String name, PortletContext ctx, Map initParams, PortletInfo pi) {
        this.portletName = name;
        this.portletContext = ctx;
        this.initParams = initParams;
        // The bundle is built once from the portlet info and shared by every locale.
        this.bundle = new ResourceBundleImpl(pi);
    }

    public String getPortletName() {
        return portletName;
    }

    public PortletContext getPortletContext() {
        return portletContext;
    }

    /**
     * The locale is ignored and the same bundle is always returned.
     */
    public ResourceBundle getResourceBundle(Locale locale) {
        return bundle;
    }

    public String getInitParameter(String s) {
        // Returns null for an unknown name.
        return (String) initParams.get(s);
    }

    public Enumeration getInitParameterNames() {
        return new Enumerator(initParams.keySet().iterator());
    }

    //----------------------------------------< ResourceBundleImpl class >---

    /**
     * Dummy implementation for resource bundle.
     * Only the portlet info related params are supported.
     */
    static class ResourceBundleImpl extends ResourceBundle {

        /**
         * the map where all elements are stored.
         */
        private final Map data = new HashMap();

        /**
         * title constant
         */
        private static final String TITLE = "javax.portlet.title";

        /**
         * short title constant
         */
        private static final String SHORT_TITLE = "javax.portlet.short-title";

        /**
         * keywords constant.
         */
        private static final String KEYWORDS = "javax.portlet.keywords";

        /**
         * Constructor.
         * @param pi the bundle params.
         */
        public ResourceBundleImpl(PortletInfo pi) {
            // When the portlet info is null the bundle stays empty. Missing title fields are
            // stored as null values under their keys.
            if (pi != null) {
                data.put(TITLE, pi.getTitle());
                data.put(SHORT_TITLE, pi.getShortTitle());
                data.put(KEYWORDS, pi.getKeywords());
            }
        }

        /**
         * {@inheritDoc}
         */
        protected Object handleGetObject(String s) throws MissingResourceException {
            // Returning null makes ResourceBundle.getString throw MissingResourceException once no
            // parent bundle supplies the key.
            return data.get(s);
        }

        /**
         * {@inheritDoc}
         */
        public Enumeration getKeys() {
            // Lists all three keys even when their values are null.
            return new Enumerator(data.keySet().iterator());
        }
    }

}
