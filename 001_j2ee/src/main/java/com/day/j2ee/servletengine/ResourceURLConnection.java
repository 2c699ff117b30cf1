/*
 * Serves a URL as a local file. The URL's path is URL-decoded as UTF-8 and turned into a File, and
 * the content length, type and last-modified time come from that file. Header lookups by name, and
 * by indexes 0 to 2, are answered from the file; other names and indexes fall back to
 * URLConnection. connect only sets the connected flag, and each getInputStream call opens a new
 * stream.
 */
package com.day.j2ee.servletengine;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Date;

class ResourceURLConnection extends URLConnection {

	/**
	 * header key for content length
	 */
	protected static final String CONTENT_LENGTH = "content-length";

	/**
	 * header key for content type
	 */
	protected static final String CONTENT_TYPE = "content-type";

	/**
	 * header key for last modified date
	 */
	protected static final String LAST_MODIFIED = "last-modified";

	/**
	 * the file for this connection
	 */
	protected final File file;

	public ResourceURLConnection(URL u) {
		super(u);
		try {
			// Decoding turns escapes such as %20 into characters before the path is used on disk,
			// and '/' is swapped for the platform separator.
			String path = URLDecoder.decode(url.getFile(), "UTF-8");
			file = new File(path.replace('/', File.separatorChar));
		} catch (UnsupportedEncodingException e) {
			throw new InternalError("UTF-8 not supported");
		}
	}

	public void connect() throws IOException {
		if (!connected) {
			// setup connection
			connected = true;
		}
	}

	/**
	 * determine content length
	 */
	public int getContentLength() {
		return (int) file.length();
	}

	/**
	 * determine content type
	 */
	public String getContentType() {
		// Without a set type, the first bytes are sniffed from a freshly opened stream that is
		// always closed; the result is null if they are not recognized.
		String contentType = super.getContentType();
		if (contentType == null) {
			InputStream is = null;
			try {
				is = getInputStream();
				contentType = guessContentTypeFromStream(is);
			} catch (IOException ioe) {
				// ignore
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException ignore) {
					}
				}
			}
		}
		return contentType;
	}

	public String getHeaderField(String name) {
		if (CONTENT_LENGTH.equals(name)) {
			return String.valueOf(file.length());
		} else if (CONTENT_TYPE.equals(name)) {
			// By name, the content type is looked up from the file name, unlike getContentType,
			// which sniffs the content.
			return URLConnection.getFileNameMap().getContentTypeFor(
					file.getPath());
		} else if (LAST_MODIFIED.equals(name)) {
			return new Date(file.lastModified()).toString();
		}
		return super.getHeaderField(name);
	}

	/**
	 * Indexes 0 to 2 name the three file-backed headers in fixed order.
	 */
	public String getHeaderFieldKey(int index) {
		switch (index) {
		case 0:
			return CONTENT_LENGTH;
		case 1:
			return CONTENT_TYPE;
		case 2:
			return LAST_MODIFIED;
		default:
			return super.getHeaderFieldKey(index);
		}
	}

	public String getHeaderField(int index) {
		String key = getHeaderFieldKey(index);
		if (key != null) {
			return getHeaderField(key);
		}
		return super.getHeaderField(index);
	}

	public InputStream getInputStream() throws IOException {
		return new BufferedInputStream(new FileInputStream(file));
	}

	public long getLastModified() {
		return file.lastModified();
	}
}
