package com.day.j2ee.servletengine;

import com.day.j2ee.server.Server;
import com.day.util.LogHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.log4j.Category;

/**
 * Splits a raw request URL into URI, path parameters, session id, query string and extension.
 */
class RequestURL implements Constants {

    private static final Category SEL = Server.getCategory("servletengine");

    private static final String JSESSIONID_PREFIX = ";jsessionid=";

    private String sessionId;

    private String queryString;

    private String extension;

    private String requestURI;

    /**
     * the 'correct' url-decoded requestURI
     */
    private String decodedRequestURI;

    /**
     * Decompose a request URL of the form /filename.ext;params?query to its
     * component parts.
     *
     * @param url The request URL to be parsed
     */
    public RequestURL(String url) {
        decompose(url);
    }

    private void decompose(String url) {
        int pathParameterIndex = url.indexOf(';');
        int queryIndex = url.indexOf('?');
        int sessionIdIndex = -1;

        // A missing ';' or '?' is treated as lying at the end of the URL, so the index comparisons
        // below need no special cases.
        if (pathParameterIndex == -1) {
            pathParameterIndex = url.length();
        }
        if (queryIndex == -1) {
            queryIndex = url.length();
        }

        // Path parameters count only when ';' comes before '?'; a ';' inside the query string is
        // ignored.
        if (pathParameterIndex < queryIndex) {
            // The session id is looked for in the raw parameters, as its index is applied to the
            // raw URL below.
            String pathParameters = url.substring(pathParameterIndex, queryIndex);

            sessionIdIndex = pathParameters.indexOf(JSESSIONID_PREFIX);
            if (sessionIdIndex != -1) {
                // path parameters contain jsessionid
                sessionId = decode(pathParameters
                        .substring(sessionIdIndex + JSESSIONID_PREFIX.length()));
            }
        }
        if (queryIndex < url.length()) {
            queryString = url.substring(queryIndex + 1);
        }

        // requestURI = url without query string and session id
        requestURI = url.substring(0,
                sessionIdIndex == -1 ? queryIndex : pathParameterIndex + sessionIdIndex);

        // compute decoded request URI
        String paramLess = url.substring(0, Math.min(pathParameterIndex,
                queryIndex));
        int nameIndex = paramLess.lastIndexOf('/');
        if (nameIndex != -1) {
            // Searching only after the last '/' means a dot in a directory name, as in
            // "/v1.2/file", gives no extension.
            int extIndex = paramLess.substring(nameIndex).lastIndexOf('.');
            if (extIndex != -1) {
                extension = decode(paramLess.substring(nameIndex + extIndex + 1));
            }
        }
        decodedRequestURI = decode(paramLess);
    }

    /**
     * A URL that fails to decode, such as one with a bad "%" escape, is logged and returned
     * unchanged instead of failing the request.
     */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, UTF8_ENC);
        } catch (UnsupportedEncodingException e) {
            LogHelper.warn(SEL, "UTF-8 unsupported, unable to decode: '" + s + "'");
            return s;
        } catch (IllegalArgumentException e) {
            LogHelper.warn(SEL, "Unable to decode: '" + s + "' because of: "
                    + e.getMessage());
            return s;
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getQueryString() {
        return queryString;
    }

    public String getExtension() {
        return extension;
    }

    public String getRequestURI() {
        return requestURI;
    }

    public String getDecodedRequestURI() {
        return decodedRequestURI;
    }

    /**
     * Returns the full request URL.
     *
     * @return the full request url
     */
    public String toString() {
        // return full request URL (including qs); requestURI already holds the path parameters
        // before the session id
        StringBuffer requestURL = new StringBuffer();
        requestURL.append(requestURI);
        if (sessionId != null) {
            requestURL.append(JSESSIONID_PREFIX);
            requestURL.append(sessionId);
        }
        if (queryString != null) {
            requestURL.append('?');
            requestURL.append(queryString);
        }
        return requestURL.toString();
    }
}
