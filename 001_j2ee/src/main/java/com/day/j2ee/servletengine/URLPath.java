package com.day.j2ee.servletengine;

/**
 * The <code>URLPath</code> splits a request path into context path, servlet
 * path and path info. A query string is split off at the first
 * <code>?</code>. The context path is set when the path is mapped to an
 * application, the servlet path when it is mapped to a servlet; what is left
 * after the context path is the remaining path.
 */
class URLPath {

    private String contextPath;
    /** context-relative path, without query string */
    private String relativePath;
    private String remaining;
    private String servletPath = "";
    private String pathInfo;
    private String queryString;

    /**
     * Creates an URL path with an empty context path.
     *
     * @param uri the path, with an optional query string
     */
    public URLPath(String uri) {
        this("", uri);
    }

    /**
     * Creates an URL path within the given context path.
     *
     * @param contextPath the context path, <code>""</code> for the root
     * @param relPath     the context-relative path, with an optional query string
     */
    public URLPath(String contextPath, String relPath) {
        // Only the first '?' splits: "/a?b?c" gives the path "/a" and the query "b?c"; "/a?" gives
        // an empty query, not null.
        int query = relPath.indexOf('?');
        if (query != -1) {
            queryString = relPath.substring(query + 1);
            relPath = relPath.substring(0, query);
        }
        this.contextPath = contextPath;
        this.relativePath = relPath;
        this.remaining = relPath;
    }

    /**
     * Moves the given prefix of the relative path into the context path. The
     * relative and remaining paths become the rest, which is empty when the
     * path names the context itself.
     *
     * @param contextPath the new context path, a prefix of the request URI
     */
    public void setContextPath(String contextPath) {
        // The URI is read before the context path changes, since getRequestURI() joins the old
        // context path with the old relative path.
        String uri = getRequestURI();
        this.contextPath = contextPath;
        // Only the length of the new context path is used, not its text. For example, the context
        // "" with the path "/shop/cart" set to "/shop" gives "/cart", and "/shop" alone gives "".
        // A longer context path throws StringIndexOutOfBoundsException.
        relativePath = uri.substring(contextPath.length());
        remaining = relativePath;
    }

    /**
     * Sets the servlet path; the path info becomes the rest of the remaining
     * path.
     *
     * @param servletPath the servlet path, a prefix of the remaining path
     */
    public void setServletPath(String servletPath) {
        this.servletPath = servletPath;
        // The servlet path length is cut off the remaining path: remaining "/app/x" with servlet
        // path "/app" gives "/x"; an empty rest becomes null.
        pathInfo = remaining.substring(servletPath.length());
        if (pathInfo.length() == 0) {
            pathInfo = null;
        }
    }

    public String getContextPath() {
        return contextPath;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public String getRemaining() {
        return remaining;
    }

    public String getServletPath() {
        return servletPath;
    }

    /**
     * @return the path info, or <code>null</code> if there is none
     */
    public String getPathInfo() {
        return pathInfo;
    }

    /**
     * @return the query string, or <code>null</code> if there is none
     */
    public String getQueryString() {
        return queryString;
    }

    /**
     * @return the context path followed by the relative path, without query
     */
    public String getRequestURI() {
        return contextPath + relativePath;
    }

    /**
     * Returns the extension of the last segment of the remaining path.
     *
     * @return the text after the last dot of the last segment, or
     *         <code>null</code> if that segment has no dot
     */
    public String getExtension() {
        // A dot before the last slash does not count: "/a.b/c" gives null, "/c.tar.gz" gives "gz"
        // and "/c." gives "".
        int slash = remaining.lastIndexOf('/');
        int dot = remaining.lastIndexOf('.');
        return dot > slash ? remaining.substring(dot + 1) : null;
    }
}
