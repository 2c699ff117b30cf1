/*
 * Decides whether a request from an IP address with an HTTP method is permitted, using an ordered
 * list of child rules built from the configured filters. Every rule is checked in insertion order,
 * and the last rule that matches decides the answer. If no rule matches, the request is allowed.
 */
package com.day.j2ee.servletengine;

import com.day.j2ee.config.HttpFilter;
import com.day.util.GlobPattern;

import java.util.Iterator;

/**
 * Represents a complete access constraint.
 */
class AccessConstraint {

    private ChildConstraint[] constraints = new ChildConstraint[0];

    public void init(com.day.j2ee.config.AccessConstraint config) {
        for (Iterator iter = config.getFilters().iterator(); iter.hasNext(); ) {
            addConstraint(new ChildConstraint((HttpFilter) iter.next()));
        }
    }

    /**
     * Grows the array by one slot per call and keeps insertion order, which sets precedence in
     * isOperationAllowed because later rules override earlier ones.
     */
    protected void addConstraint(ChildConstraint c) {
        ChildConstraint cs[] = new ChildConstraint[constraints.length + 1];
        System.arraycopy(constraints, 0, cs, 0, cs.length-1);
        cs[cs.length-1] = c;
        constraints = cs;
    }

    public boolean isOperationAllowed(String ipAddr, String httpMethod) {
        boolean isAllowed = true;
        for (int i = 0; i < constraints.length; i++) {
            ChildConstraint c = constraints[i];
            if (c.applies(ipAddr, httpMethod)) {
                isAllowed = c.allowed;
            }
        }
        return isAllowed;
    }

    class ChildConstraint {

        public final GlobPattern ipAddr;
        public final String httpMethod;
        public final boolean allowed;

        public ChildConstraint(HttpFilter filter) {
            if (filter.getIPAddress() != null) {
                ipAddr = new GlobPattern(filter.getIPAddress());
            } else {
                ipAddr = null;
            }
            httpMethod = filter.getHttpMethod();
            allowed = filter.isAllowed();
        }

        boolean applies(String ipAddr, String httpMethod) {
            // A null pattern or method acts as a wildcard, so a filter that sets neither applies
            // to every request.
            if (this.ipAddr != null && !this.ipAddr.matches(ipAddr)) {
                return false;
            }
            // Methods are compared case-insensitively, so "get" matches a rule for "GET".
            if (this.httpMethod != null && !this.httpMethod.equalsIgnoreCase(httpMethod)) {
                return false;
            }
            return true;
        }
    }
}
