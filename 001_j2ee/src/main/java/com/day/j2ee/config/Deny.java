package com.day.j2ee.config;

/**
 * A filter rule that always rejects the match.
 */
public final class Deny extends HttpFilter {

    public boolean isAllowed() {
        return false;
    }
}
