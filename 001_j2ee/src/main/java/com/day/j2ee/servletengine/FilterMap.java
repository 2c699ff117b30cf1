/*
 * Stores filter mappings in two ways: by URL pattern in a single list, and by servlet name in
 * per-name lists. For a request path, servlet name and dispatcher type, map gathers every matching
 * filter. Path-pattern filters come first, in the order they were put, followed by servlet-name
 * filters in their put order. Only mappings whose dispatcher set contains the given dispatcher are
 * returned.
 */
package com.day.j2ee.servletengine;

import com.day.j2ee.config.Dispatcher;
import com.day.j2ee.config.Filter;
import com.day.j2ee.config.FilterMapping;
import com.day.util.GlobPattern;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The <code>FilterMap</code> maps request paths and servlet names to the
 * filters configured for them.
 */
class FilterMap {

    /** List of PatternMapping objects */
    private final List patternMappings = new ArrayList();

    /** Map between servlet names and servlet mappings ArrayList objects */
    private final Map servletMappings = new HashMap();

    public void put(FilterMapping mapping, Filter filter)
    throws IllegalArgumentException {
        String pattern = mapping.getUrlPattern();
        if (pattern != null) {
            int index = pattern.indexOf('*');
            if ((index != -1) && (index != 0) && (index != (pattern.length() - 1))) {
                throw new IllegalArgumentException("Illegal mapping specification " + pattern);
            }

            patternMappings.add(new PatternMapping(mapping, filter));

        } else {
            // A mapping without a URL pattern is filed under its servlet name, and the list for
            // that name is created on first use.
            List l = (List)servletMappings.get(mapping.getServletName());
            if (l == null) {
                l = new ArrayList();
                servletMappings.put(mapping.getServletName(), l);
            }

            l.add(new ServletMapping(mapping, filter));
        }
    }

    /**
     * Returns null rather than an empty array when no filter matches. A null path skips the
     * pattern step, and a null servlet name skips the name step.
     */
    public Filter[] map(String path, String servletName, Dispatcher dispatcher) {
        List filters = new ArrayList();

        // 1st step: match all pattern mappings
        if (path != null) {
            for (int i = 0; i < patternMappings.size(); i++) {
                PatternMapping m = (PatternMapping) patternMappings.get(i);
                if (m.mapping.getDispatchers().contains(dispatcher) &&
                        m.pattern.matches(path)) {
                    filters.add(m.filter);
                }
            }
        }

        // 2nd step: add all servlet mappings
        if (servletName != null) {
            List l = (List) servletMappings.get(servletName);
            if (l != null) {
                for (int i = 0; i < l.size(); i++) {
                    ServletMapping m = (ServletMapping) l.get(i);
                    if (m.mapping.getDispatchers().contains(dispatcher)) {
                        filters.add(m.filter);
                    }
                }
            }
        }

        // A filter mapped both by pattern and by servlet name is added twice and will run twice in
        // the chain.
        Filter[] result = null;
        if (filters.size() > 0) {
            result = new Filter[filters.size()];
            filters.toArray(result);
        }

        return result;
    }

    /**
     * Compiles the URL pattern once when the mapping is stored, so map can match against it for
     * each request.
     */
    class PatternMapping {
        public final GlobPattern pattern;
        public final FilterMapping mapping;
        public final Filter filter;

        public PatternMapping(FilterMapping mapping, Filter filter) {
            this.pattern = new GlobPattern(mapping.getUrlPattern());
            this.mapping = mapping;
            this.filter = filter;
        }
    }

    class ServletMapping {
        public final FilterMapping mapping;
        public final Filter filter;

        public ServletMapping(FilterMapping mapping, Filter filter) {
            this.mapping = mapping;
            this.filter = filter;
        }
    }
}
