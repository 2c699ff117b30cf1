/*
 * Checks how a ServletMap built from the sample web.xml resolves request URIs under the context
 * "/ctx". Each check reads back the servlet name and the servlet path, path info and query string
 * that mapping leaves on the URLPath, and compares them as one
 * "servlet|servletPath|pathInfo|query" string.
 */
package com.day.j2ee.servletengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.day.j2ee.config.Servlet;
import com.day.j2ee.config.ServletMapping;
import com.day.j2ee.config.WebXml;
import com.day.j2ee.config.WebXmlReader;
import org.junit.Test;

public class ServletMapTest {

    /** The mappings of the sample web.xml, optionally without the "/" default. */
    private static ServletMap servletMap(boolean withDefault) throws Exception {
        WebXml webXml = WebXmlReader.parse(
                ServletMapTest.class.getResourceAsStream("/com/day/j2ee/config/web-2.4.xml"));
        // Servlets indexed by name so each mapping can be paired with its Servlet; a mapping
        // naming an unknown servlet is paired with null.
        Map servlets = new HashMap();
        for (Iterator i = webXml.getServlets().iterator(); i.hasNext();) {
            Servlet s = (Servlet) i.next();
            servlets.put(s.getServletName(), s);
        }
        ServletMap map = new ServletMap();
        for (Iterator i = webXml.getServletMappings().iterator(); i.hasNext();) {
            ServletMapping m = (ServletMapping) i.next();
            // Leaving out the "/" pattern removes the default fallback, so a URI matching no other
            // pattern finds no servlet.
            if (withDefault || !m.getUrlPattern().equals("/")) {
                map.put(m, (Servlet) servlets.get(m.getServletName()));
            }
        }
        return map;
    }

    /** Maps the URI in context "/ctx" and gives "servlet|servletPath|pathInfo|query". */
    private static String map(ServletMap map, String uri) {
        URLPath path = new URLPath(uri);
        // The context path is set before mapping, so the expected servlet paths below exclude
        // "/ctx".
        path.setContextPath("/ctx");
        Servlet s = map.map(path);
        // Path fields are read after map(), which the assertions expect to fill them in; null
        // stands for "no servlet".
        return s == null ? null : s.getServletName() + "|" + path.getServletPath() + "|"
                + path.getPathInfo() + "|" + path.getQueryString();
    }

    @Test
    public void mapsExactPrefixExtensionThenDefault() throws Exception {
        ServletMap map = servletMap(true);
        assertEquals("exact|/exact|null|a=1", map(map, "/ctx/exact?a=1"));
        assertEquals("prefix|/prefix|/a/b.do|null", map(map, "/ctx/prefix/a/b.do"));
        // The bare prefix with no trailing slash still matches, with null path info, while the
        // trailing slash on the next line gives "/".
        assertEquals("prefix|/prefix|null|null", map(map, "/ctx/prefix"));
        assertEquals("prefix|/prefix|/|null", map(map, "/ctx/prefix/"));
        // An extension match puts the whole remaining path into the servlet path and leaves path
        // info null.
        assertEquals("ext|/x/y.do|null|null", map(map, "/ctx/x/y.do"));
        // "/prefixed" begins with the characters "/prefix" but is expected to fall through to the
        // default servlet.
        assertEquals("default|/prefixed|null|null", map(map, "/ctx/prefixed"));
        // An exact match is expected not to cover deeper paths, so "/exact/more" goes to the
        // default.
        assertEquals("default|/exact/more|null|null", map(map, "/ctx/exact/more"));
    }

    @Test
    public void unmappedPathGivesNull() throws Exception {
        assertNull(map(servletMap(false), "/ctx/other.html"));
    }
}
