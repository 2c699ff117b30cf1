/*
 * Walks a request through the first length filters, one per doFilter call, and then passes it to
 * the last chain. Each filter receives this object and continues the chain by calling doFilter on
 * it again. A filter that does not call back stops the request there.
 */
package com.day.j2ee.servletengine;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * The <code>FilterChainImpl</code> calls the given filters in order and
 * finally hands the request to the last chain.
 */
class FilterChainImpl implements FilterChain {

    private final Filter[] filters;
    private final int length;
    private final FilterChain last;
    /**
     * Index of the next filter to run. It only moves forward and is never reset, so each instance
     * serves a single pass through the filters.
     */
    private int current;

    public FilterChainImpl(Filter[] filters,
                           int length,
                           FilterChain last) {
        this.filters = filters;
        this.length = length;
        this.last = last;
    }

    public void doFilter(ServletRequest req,
                         ServletResponse res)
    throws IOException, ServletException {
        // With length 2, the first call runs filters[0], its call back runs filters[1], and the
        // third call reaches last. With length 0, the request goes straight to last.
        if (current < length) {
            filters[current++].doFilter(req, res, this);
        } else {
            last.doFilter(req, res);
        }
    }
}
