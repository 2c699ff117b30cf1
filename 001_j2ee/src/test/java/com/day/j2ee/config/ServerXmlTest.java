/*
 * Round-trips a server.xml resource through ServerXmlReader.parse and ServerXmlWriter.write into a
 * TemporaryFolder that JUnit creates before and deletes after each test. It compares the
 * pretty-printed text of input and output, then parses the written copy and checks some values. A
 * second test writes a small malformed document and expects parse to reject it with a
 * JDOMException carrying a fixed message.
 */
package com.day.j2ee.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.jdom.JDOMException;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ServerXmlTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Pretty-printing both files removes differences in whitespace and indentation, so only
     * elements, attributes and text are compared.
     */
    private static String text(File f) throws Exception {
        return new XMLOutputter(Format.getPrettyFormat())
                .outputString(ServerXmlReader.createBuilder().build(f));
    }

    @Test
    public void readWriteReadGivesSameFile() throws Exception {
        File in = new File(getClass().getResource("server.xml").toURI());
        File out = tmp.newFile("server.xml");
        ServerXmlWriter.write(ServerXmlReader.parse(in), out);
        // every element of the input comes back, in the written order
        assertEquals(text(in), text(out));

        // Parses the written file, not the input, so these checks cover what the writer emitted.
        ServerXml read = ServerXmlReader.parse(out);
        Container c = (Container) read.getServletEngine().getContainers().get(0);
        Listener l = (Listener) c.getListeners().get(0);
        assertEquals(8080, l.getPort());
        assertEquals(2, l.getAccessConstraint().getFilters().size());
        // The user's roles form an ordered list; deployer must be the second role.
        assertEquals("deployer", read.getServletEngine().getAdmin().getUser("admin").getRoles().get(1));
        assertEquals("localhost", ((Connector) c.getConnectors().get(0)).getProperty("serverName").getValue());
        assertEquals(8006, read.getShutdownPort());
    }

    @Test
    public void contextWithoutLeadingSlashIsRejected() throws Exception {
        File f = tmp.newFile("bad.xml");
        OutputStream out = new FileOutputStream(f);
        // The context element is nested under web-app, container, servletengine and server, so the
        // reader has to walk that full path before it validates the value.
        out.write(("<server><servletengine><container><web-app><context>hello</context>"
                + "</web-app></container></servletengine></server>").getBytes("UTF-8"));
        out.close();
        // fail throws an AssertionError, which is not a JDOMException, so a parse that wrongly
        // succeeds is not swallowed by this catch.
        try {
            ServerXmlReader.parse(f);
            fail("bad context accepted");
        } catch (JDOMException expected) {
            assertEquals("The context path is invalid: hello", expected.getMessage());
        }
    }
}
