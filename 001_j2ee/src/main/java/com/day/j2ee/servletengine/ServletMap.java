package com.day.j2ee.servletengine;

import com.day.j2ee.config.Servlet;
import com.day.j2ee.config.ServletMapping;

import java.util.HashMap;
import java.util.Map;

class ServletMap {

    /**
     * mapping of urlMapping to urlMapping config
     */
    private final Map exactMappings = new HashMap();

    /**
     * mapping of extension (e.g. "jsp") to urlMapping config
     */
    private final Map extensionMap = new HashMap();

    /**
     * mapping of path prefix to urlMapping config
     */
    private final PathMap pathMappings = new PathMap();

    public void put(ServletMapping mapping, Servlet servlet)
            throws IllegalArgumentException {
        String pattern = mapping.getUrlPattern();
        // "/" is kept in the exact map and serves only as the last-resort default.
        if (pattern.equals("/")) {
            exactMappings.put(pattern, servlet);
        } else if (pattern.startsWith("*.")) {
            String extension = pattern.substring(2);
            extensionMap.put(extension, servlet);
        } else if (pattern.startsWith("/") && pattern.endsWith("/*")) {
            String prefix = pattern.substring(0, pattern.length() - 1);
            pathMappings.insert(prefix, servlet);
        } else {
            exactMappings.put(pattern, servlet);
        }
    }

    /**
     * Maps an URL based on its <code>pathInfo</code> and <code>extension</code>
     * to a servlet mapping in the following order:
     * <ol>
     * <li>(<code>pathInfo</code> in exact mappings)</li>
     * <li>(<code>pathInfo</code> based on longest match of path prefix</li>
     * <li>(<code>extension</code> in extension map)</li>
     * <li>(<code>pathInfo</code> in exact mappings) = ("/")</li>
     * </ol>
     *
     * @param urlPath the URL path to map
     * @return the servlet configuration the file was mapped to, or <code>null</code> if none was found.
     */
    public Servlet map(URLPath urlPath) {
        String relativePath = urlPath.getRemaining();
        Servlet config = (Servlet) exactMappings.get(relativePath);
        if (config != null) {
            urlPath.setServletPath(relativePath);
        } else {
            // The path map sets the servlet path itself when it finds a match.
            config = (Servlet) pathMappings.map(urlPath);
            if (config == null) {
                // mapping based on extension
                String extension = urlPath.getExtension();
                if (extension != null) {
                    config = (Servlet) extensionMap.get(extension);
                    if (config != null) {
                        // servlet path = relative path
                        urlPath.setServletPath(relativePath);
                    }
                }
                if (config == null) {
                    config = (Servlet) exactMappings.get("/");
                    if (config != null) {
                        // servlet path = relative path
                        urlPath.setServletPath(relativePath);
                    }
                }
            }
        }
        return config;
    }

}
