package com.day.j2ee.servletengine;

import java.util.HashMap;
import java.util.Map;

/**
 * The <code>PathMap</code> maps the remaining path of an URL to the value of
 * the longest matching path prefix. Prefixes end with a slash, as
 * <code>/foo/</code> for the mapping <code>/foo/*</code>; such a prefix
 * also matches the bare path <code>/foo</code>.
 */
class PathMap {

    /** mapping of prefix (with trailing slash) to value */
    private final Map prefixes = new HashMap();

    /**
     * Adds a prefix.
     *
     * @param prefix the prefix, ending with a slash
     * @param value  the value to map to
     */
    public void insert(String prefix, Object value) {
        prefixes.put(prefix, value);
    }

    /**
     * Maps the remaining path of the URL path to the value of the longest
     * matching prefix and sets the servlet path to that prefix without its
     * trailing slash.
     *
     * @param urlPath the URL path to map
     * @return the value, or <code>null</code> if no prefix matches
     */
    public Object map(URLPath urlPath) {
        String path = urlPath.getRemaining();
        // the bare prefix: "/foo" matches "/foo/"
        String prefix = path + "/";
        // The exact bare-prefix match is tried first. Then the loop walks back one slash at a
        // time. For "/a/b/c" the lookups are "/a/b/c/", "/a/b/", "/a/" and "/".
        Object value = prefixes.get(prefix);
        int slash = path.lastIndexOf('/');
        while (value == null && slash >= 0) {
            prefix = path.substring(0, slash + 1);
            value = prefixes.get(prefix);
            // At slash 0, lastIndexOf with -1 gives -1, so the loop ends after trying "/".
            slash = path.lastIndexOf('/', slash - 1);
        }
        if (value != null) {
            // The servlet path drops the trailing slash: "/a/b/" gives "/a/b", and the root prefix
            // "/" gives "".
            urlPath.setServletPath(prefix.substring(0, prefix.length() - 1));
        }
        return value;
    }
}
