package com.day.examples.portal;

import java.io.IOException;
import java.io.PrintWriter;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletException;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

/**
 * A portlet that counts: its view shows its title, its <code>greeting</code>
 * init parameter and a counter kept in the portlet session; an action raises
 * the counter by the <code>add</code> request parameter.
 */
public class CounterPortlet extends GenericPortlet {

    /** name of the counter in the portlet session (portlet scope) */
    private static final String COUNT = "count";

    /**
     * Writes the title, the greeting and the counter.
     */
    protected void doView(RenderRequest req, RenderResponse res)
            throws PortletException, IOException {
        // A new session has no counter yet and shows 0.
        Integer count = (Integer) req.getPortletSession().getAttribute(COUNT);
        res.setContentType("text/html");
        PrintWriter out = res.getWriter();
        out.println("<h1>" + getTitle(req) + "</h1>");
        // If no greeting init parameter is configured, this prints "null".
        out.println("<p>" + getInitParameter("greeting") + "</p>");
        out.println("<p>count: " + (count == null ? 0 : count.intValue()) + "</p>");
    }

    /**
     * Raises the counter by the <code>add</code> parameter.
     */
    public void processAction(ActionRequest req, ActionResponse res)
            throws PortletException, IOException {
        PortletSession session = req.getPortletSession();
        Integer count = (Integer) session.getAttribute(COUNT);
        // The add parameter must be a decimal int. A missing or non-numeric value throws
        // NumberFormatException, and a sum past Integer.MAX_VALUE wraps.
        int add = Integer.parseInt(req.getParameter("add"));
        // Example: a count of 0 plus add=3 stores 3, which the next render shows.
        session.setAttribute(COUNT, Integer.valueOf((count == null ? 0 : count.intValue()) + add));
    }
}
