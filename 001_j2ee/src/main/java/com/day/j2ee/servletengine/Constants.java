package com.day.j2ee.servletengine;

/**
 * The <code>Constants</code> interface defines common constants mainly used
 * by the servlet engine classes for API compatibility and presentation.
 */
public interface Constants {

    /** Name of the cookie containing the ID of the Session */
    static final String COOKIE_SESSIONID_NAME = "JSESSIONID";
    /**
     * Name of the path parameter carrying the session ID when cookies are not used; it is lower
     * case, unlike the cookie name, so the two constants are not interchangeable.
     */
    static final String PATH_SESSIONID_NAME = "jsessionid";

    /* The following are the 5 request attributes that must be accessible using
     * getAttribute when in the include request context. */

    /** The Request URI */
    static final String INCLUDE_REQUEST_URI =
                "javax.servlet.include.request_uri";

    /**
     * The context path of the included resource, readable through getAttribute while an include is
     * in progress.
     */
    static final String INCLUDE_CONTEXT_PATH =
                "javax.servlet.include.context_path";

    /** the servlet process as specified in the URL for the request */
    static final String INCLUDE_SERVLET_PATH =
                "javax.servlet.include.servlet_path";

    /** the extra path information as specified in the URL for the request */
    static final String INCLUDE_PATH_INFO = "javax.servlet.include.path_info";

    /* The contents of the query string as specified in the URL for the
     * request. */
    static final String INCLUDE_QUERY_STRING =
                "javax.servlet.include.query_string";


    /* The following are the request attributes which must be accessible using
     * getAttribute when in the forward request context. */

    /** The Request URI */
    static final String FORWARD_REQUEST_URI =
                "javax.servlet.forward.request_uri";

    /**
     * The context path of the original request, readable through getAttribute after a forward.
     */
    static final String FORWARD_CONTEXT_PATH =
                "javax.servlet.forward.context_path";

    /** the servlet process as specified in the URL for the request */
    static final String FORWARD_SERVLET_PATH =
                "javax.servlet.forward.servlet_path";

    /** the extra path information as specified in the URL for the request */
    static final String FORWARD_PATH_INFO = "javax.servlet.forward.path_info";

    /* The contents of the query string as specified in the URL for the
     * request. */
    static final String FORWARD_QUERY_STRING =
                "javax.servlet.forward.query_string";


    /** the the cipher-suite used for SSL over HTTP */
    static final String CIPHER_SUITE = "javax.servlet.request.cipher_suite";

    /** the the key length used for SSL over HTTP */
    static final String KEY_SIZE = "javax.servlet.request.key_size";

    /** the the X509 certificate array for the request */
    static final String X509_CERTIFICATE =
                "javax.servlet.request.X509Certificate";

    /** the temporary directory of the context */
    static final String TEMPDIR = "javax.servlet.context.tempdir";

 
    /** The status code after an error */
    static final String ERROR_STATUS_CODE = "javax.servlet.error.status_code";

    /** A human readable error message */
    static final String ERROR_MESSAGE = "javax.servlet.error.message";

    /** The URI of the page invoked */
    static final String ERROR_REQUEST_URI = "javax.servlet.error.request_uri";

    /** The name of the servlet invoked */
    static final String ERROR_SERVLET_NAME = "javax.servlet.error.servlet_name";

    /** The type of the exception */
    static final String ERROR_EXCEPTION_TYPE = "javax.servlet.error.exception_type";

    /** The exception */
    static final String ERROR_EXCEPTION = "javax.servlet.error.exception";


    /** The webapp we are running in */
    static final String WEBAPP = "webapp";

    /** The servletengine we are running in */
    static final String SERVLETENGINE = "servletengine";

    /** The property for the cq3 jsp pages ... Home */
    static final String COMPAT_CQ3HOME = "cq3.home";

    /** The property for the cq3 jsp pages ... LogLevel */
    static final String COMPAT_CQ3LOGLEVEL = "cq3.loglevel";

    /** The property for the cq3 jsp pages ... Port */
    static final String COMPAT_CQ3PORT = "cq3.port";

    /** The property for the cq3 jsp pages ... InetAddress */
    static final String COMPAT_CQ3ADDRESS = "cq3.address";


    /** The iso-8859-1 encoding */
    static final String ISO_ENC = "8859_1";

    /** The utf-8 encoding */
    static final String UTF8_ENC = "UTF-8";

    /** The URL Form Data Format */
    static final String WWW_FORM_URL_ENC = "application/x-www-form-urlencoded";

    /** The Multipart Form Data Format */
    static final String WWW_MPART_FORM_DATA = "multipart/form-data";


    /** HTTP Auth-Type Basic */
    static final String AUTH_TYPE_BASIC = "BASIC";


    /** The Authorization HTTP Header */
    static final String HEADER_AUTHORIZATION = "Authorization";

    /** The Host HTTP Header */
    static final String HEADER_HOST = "Host";

    /** The Expect HTTP Header */
    static final String HEADER_EXPECT = "Expect";


    /** The Basic Authentication Scheme */
    static final String AUTHENTICATION_SCHEME_BASIC = "Basic";

    /** The WWW-Authenticate HTTP response Header */
    static final String HEADER_WWW_AUTHENTICATE = "WWW-Authenticate";


    /** Indicates the 100-continue Expectation */
    static final String CONTINUE_EXPECTED = "100-continue";
}
