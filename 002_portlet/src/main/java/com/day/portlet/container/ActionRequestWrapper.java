/*
 * Adds the action-specific body and encoding methods to the generic request wrapper, forwarding
 * each one to the same wrapped ActionRequest that the superclass forwards its own methods to.
 */
package com.day.portlet.container;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.portlet.ActionRequest;

/**
 * Default implementation for ActionRequest.
 */
class ActionRequestWrapper extends PortletRequestWrapper implements ActionRequest {

    /**
     * wrapped instance.
     */
    private final ActionRequest delegatee;

    /**
     * Constructor.
     * @param req the wrapped instance
     */
    public ActionRequestWrapper(ActionRequest req) {
        super(req);
        // Kept as ActionRequest because the superclass field is private and typed only as
        // PortletRequest, so the body methods below could not reach it.
        delegatee = req;
    }

    /**
     * {@inheritDoc}
     */
    public InputStream getPortletInputStream() throws IOException {
        // The stream comes straight from the wrapped request; no state of this class is involved.
        return delegatee.getPortletInputStream();
    }

    /**
     * {@inheritDoc}
     */
    public void setCharacterEncoding(String enc) throws UnsupportedEncodingException {
        delegatee.setCharacterEncoding(enc);
    }

    /**
     * {@inheritDoc}
     */
    public BufferedReader getReader() throws UnsupportedEncodingException, IOException {
        return delegatee.getReader();
    }

    /**
     * {@inheritDoc}
     */
    public String getCharacterEncoding() {
        return delegatee.getCharacterEncoding();
    }

    /**
     * {@inheritDoc}
     */
    public String getContentType() {
        return delegatee.getContentType();
    }

    /**
     * {@inheritDoc}
     */
    public int getContentLength() {
        return delegatee.getContentLength();
    }

}
