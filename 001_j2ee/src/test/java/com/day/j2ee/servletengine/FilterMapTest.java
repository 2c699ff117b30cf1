/*
 * Parses a web.xml with two filters and three filter mappings, and puts each mapping into a
 * FilterMap together with its filter, found by name. The tests then ask the map which filters
 * apply to a path, servlet name and dispatcher type. The map helper joins the returned filter
 * names with commas, so both the set of filters and their order are checked in one string
 * comparison.
 */
package com.day.j2ee.servletengine;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.day.j2ee.config.Dispatcher;
import com.day.j2ee.config.Filter;
import com.day.j2ee.config.FilterMapping;
import com.day.j2ee.config.WebXml;
import com.day.j2ee.config.WebXmlReader;
import org.junit.Test;

public class FilterMapTest {

    private static final String WEB_XML = "<web-app xmlns='http://java.sun.com/xml/ns/j2ee'>"
            + "<filter><filter-name>log</filter-name><filter-class>a.Log</filter-class></filter>"
            + "<filter><filter-name>auth</filter-name><filter-class>a.Auth</filter-class></filter>"
            + "<filter-mapping><filter-name>auth</filter-name><servlet-name>main</servlet-name>"
            + "<dispatcher>FORWARD</dispatcher><dispatcher>INCLUDE</dispatcher>"
            + "<dispatcher>ERROR</dispatcher></filter-mapping>"
            + "<filter-mapping><filter-name>log</filter-name><url-pattern>/app/*</url-pattern>"
            + "</filter-mapping>"
            + "<filter-mapping><filter-name>auth</filter-name><url-pattern>*.jsp</url-pattern>"
            + "</filter-mapping>"
            + "</web-app>";

    /** Gives the names of the filters mapped, comma-separated, or null. */
    private static String map(FilterMap map, String path, String servlet, Dispatcher d) {
        Filter[] filters = map.map(path, servlet, d);
        // A null array stays null rather than becoming an empty string, as the last two assertions
        // expect.
        if (filters == null) {
            return null;
        }
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < filters.length; i++) {
            buf.append(i == 0 ? "" : ",").append(filters[i].getFilterName());
        }
        return buf.toString();
    }

    @Test
    public void mapsByUrlPatternAndServletNamePerDispatcher() throws Exception {
        WebXml webXml = WebXmlReader.parse(new ByteArrayInputStream(WEB_XML.getBytes("UTF-8")));
        // Filters are indexed by name so each mapping can be paired with its filter object. A
        // mapping naming an unknown filter would be paired with null.
        Map filters = new HashMap();
        for (Iterator i = webXml.getFilters().iterator(); i.hasNext();) {
            Filter f = (Filter) i.next();
            filters.put(f.getFilterName(), f);
        }
        FilterMap map = new FilterMap();
        for (Iterator i = webXml.getFilterMappings().iterator(); i.hasNext();) {
            FilterMapping m = (FilterMapping) i.next();
            map.put(m, (Filter) filters.get(m.getFilterName()));
        }

        // without <dispatcher> a mapping applies to REQUEST only
        assertEquals("log", map(map, "/app/x", "main", Dispatcher.REQUEST));
        assertEquals("log,auth", map(map, "/app/x.jsp", "other", Dispatcher.REQUEST));
        // path matches come before servlet-name matches
        assertEquals("log,auth", map(map, "/app/x.jsp", "main", Dispatcher.REQUEST));
        // Trace for /app/x with FORWARD: the log mapping names no dispatcher, so it drops out. The
        // servlet-name mapping of auth lists FORWARD, so only auth is left.
        assertEquals("auth", map(map, "/app/x", "main", Dispatcher.FORWARD));
        assertEquals("auth", map(map, "/app/x", "main", Dispatcher.INCLUDE));
        // With a null path no url-pattern can match, so the servlet-name mapping alone decides.
        assertEquals("auth", map(map, null, "main", Dispatcher.ERROR));
        assertEquals(null, map(map, "/other", "other", Dispatcher.REQUEST));
        assertEquals(null, map(map, "/app/x", "other", Dispatcher.FORWARD));
    }
}
