/*
 * Parses the resource web-2.3.xml, whose DOCTYPE URL is first rewritten, and web-2.4.xml through
 * WebXmlReader.parse. It writes each model back into a bare root element and requires identical
 * text, then spot-checks fields of the model. A second test parses a minimal filter mapping,
 * writes it, parses the output again and checks which dispatchers survive.
 */
package com.day.j2ee.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Scanner;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.junit.Test;

public class WebXmlReaderTest {

    /** The model written into one plain element, so both versions compare alike. */
    private static String xml(WebXml webXml) throws Exception {
        // The element has no namespace or DOCTYPE, so the output depends only on the model and
        // both input forms can match.
        Element root = new Element(WebXml.ROOT_ELEMENT);
        webXml.write(root);
        // XMLOutputter's default format adds no indentation, which lets the substring check below
        // expect adjacent tags such as jsp-config followed by taglib.
        return new XMLOutputter().outputString(root);
    }

    @Test
    public void doctypeAndNamespacedFilesGiveTheSameModel() throws Exception {
        // the DTD points at a closed loopback port: fetching it would fail the parse
        ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // Closing the socket frees the port; the test assumes nothing binds to it again before the
        // parse.
        int port = s.getLocalPort();
        s.close();
        InputStream in = getClass().getResourceAsStream("web-2.3.xml");
        // The \A delimiter makes the whole stream one token. ISO-8859-1 maps every byte to one
        // char and back, so re-encoding keeps all bytes except the replaced text.
        String text = new Scanner(in, "ISO-8859-1").useDelimiter("\\A").next();
        in.close();
        // Every occurrence of the prefix is replaced, so each DTD reference in the file points at
        // the closed port.
        text = text.replace("http://java.sun.com/dtd/", "http://127.0.0.1:" + port + "/");
        // This model is parsed from a stream, the other from a File.
        WebXml w23 = WebXmlReader.parse(new ByteArrayInputStream(text.getBytes("ISO-8859-1")));
        WebXml w24 = WebXmlReader.parse(new File(getClass().getResource("web-2.4.xml").toURI()));

        assertEquals(xml(w23), xml(w24));
        // the 2.3 taglib under web-app ends up in jsp-config as in 2.4
        assertTrue(xml(w23).indexOf("<jsp-config><taglib><taglib-uri>/sample</taglib-uri>") != -1);
        // The first filter mapping of the 2.4 file must carry REQUEST among its dispatchers.
        assertTrue(((FilterMapping) w24.getFilterMappings().get(0)).getDispatchers()
                .contains(Dispatcher.REQUEST));
        // These checks read the 2.3 model alone; the equality above links them to the 2.4 model
        // only as far as write emits each field.
        WebXml w = w23;
        assertEquals("sample", w.getDisplayName());
        assertEquals("test", ((Param) w.getContextParams().get(0)).getParamValue());
        assertEquals("sample.StartListener", ((WebListener) w.getListeners().get(0)).getListenerClass());
        assertEquals(4, w.getServlets().size());
        // Index 2 means the third mapping in document order.
        assertEquals("*.do", ((ServletMapping) w.getServletMappings().get(2)).getUrlPattern());
        // assertEquals compares with equals, so a separately boxed Integer of 30 matches.
        assertEquals(new Integer(30), w.getSessionTimeout());
        assertEquals(new Integer(404), ((ErrorPage) w.getErrorPages().get(0)).getErrorCode());
        SecurityConstraint sc = (SecurityConstraint) w.getSecurityConstraints().get(0);
        assertEquals("/admin/*", ((WebResourceCollection) sc.getWebResourceCollections().get(0))
                .getURLPatterns().get(0));
        assertEquals("admin", sc.getAuthConstraint().getRoleNames().get(0));
        assertEquals("Sample", w.getLoginConfig().getRealmName());
        assertEquals("admin", ((SecurityRole) w.getSecurityRoles().get(0)).getRoleName());
        assertEquals("hello", ((EnvEntry) w.getEnvEntries().get(0)).getEnvEntryValue());
        assertEquals("javax.sql.DataSource", ((ResourceRef) w.getResourceRefs().get(0)).getResType());
        assertEquals("javax.jms.Queue",
                ((ResourceEnvRef) w.getResourceEnvRefs().get(0)).getResourceEnvRefType());
    }

    @Test
    public void filterMappingDispatchersAreWritten() throws Exception {
        // A document without DOCTYPE or namespace, listing FORWARD and INCLUDE for one mapping.
        WebXml w = WebXmlReader.parse(new ByteArrayInputStream(("<web-app><filter-mapping>"
                + "<filter-name>f</filter-name><url-pattern>/*</url-pattern><dispatcher>FORWARD</dispatcher>"
                + "<dispatcher>INCLUDE</dispatcher></filter-mapping></web-app>").getBytes("UTF-8")));
        // Re-parsing the written text makes this check what write emits, not only what parse
        // reads.
        w = WebXmlReader.parse(new ByteArrayInputStream(xml(w).getBytes("UTF-8")));
        Dispatcher.Set d = ((FilterMapping) w.getFilterMappings().get(0)).getDispatchers();
        assertTrue(d.contains(Dispatcher.FORWARD));
        assertTrue(d.contains(Dispatcher.INCLUDE));
        // After the round trip the set holds only the listed dispatchers; REQUEST is not added.
        assertFalse(d.contains(Dispatcher.REQUEST));
    }
}
