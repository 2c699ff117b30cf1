/*
 * Stream handler whose connections read the URL's path as a local file through
 * ResourceURLConnection.
 */
package com.day.j2ee.servletengine;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

class ResourceURLStreamHandler extends URLStreamHandler {

    protected URLConnection openConnection(URL u) throws IOException {
        return new ResourceURLConnection(u);
    }
}
