/*
 * Adds the RenderRequest type to PortletRequestWrapper, handing the delegatee to its constructor.
 */
package com.day.portlet.container;

import javax.portlet.RenderRequest;

class RenderRequestWrapper extends PortletRequestWrapper implements
        RenderRequest {

    public RenderRequestWrapper(RenderRequest delegatee) {
        super(delegatee);
    }
}
