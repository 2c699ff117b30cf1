/*
 * Packs a .rar once per class, with an ra.xml naming SampleMcf. Each test starts a new TestServer
 * whose configuration gets a connector element for it under eis/sample, then asks the test app's
 * lookup servlet to look names up in java:comp/env. The nested classes form a minimal JCA adapter.
 * SampleMcf makes SampleCf, which gets SampleConnection handles through the server's
 * ConnectionManager, and each handle is backed by a SampleMc. SampleMc counts its cleanup and
 * destroy calls in static counters, which are zeroed before each server start and read after stop.
 */
package com.day.j2ee.servletengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.day.j2ee.server.ZipCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Set;

import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.ManagedConnectionMetaData;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.transaction.xa.XAResource;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * JNDI and JCA in the engine: a resource adapter packed as a .rar and listed
 * in server.xml, reached by a servlet through its resource-ref under
 * java:comp/env; env-entries; unbound names.
 */
public class JndiConnectorTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The connector element given to TestServer.start. It sets greeting to from-server, and the
     * tests expect that to win over the ra.xml value from-ra.
     */
    private static String connectorXml;

    private TestServer ts;

    /** Packs the adapter's ra.xml (its classes stay on the test classpath) into a .rar. */
    @BeforeClass
    public static void packRar() throws Exception {
        File dir = tmp.newFolder("ra");
        new File(dir, "META-INF").mkdirs();
        OutputStream out = new FileOutputStream(new File(dir, "META-INF/ra.xml"));
        out.write(("<connector><display-name>sample</display-name><resourceadapter>"
                + "<managedconnectionfactory-class>" + SampleMcf.class.getName()
                + "</managedconnectionfactory-class><config-property>"
                + "<config-property-name>greeting</config-property-name>"
                + "<config-property-value>from-ra</config-property-value>"
                + "</config-property></resourceadapter></connector>").getBytes("UTF-8"));
        out.close();
        File rar = new File(tmp.getRoot(), "sample.rar");
        ZipCreator.create(dir, rar);
        // The rar's absolute path is used, since it lies outside the server home.
        connectorXml = "<connector><jndi-name>eis/sample</jndi-name><path>" + rar.getAbsolutePath()
                + "</path><config-property><config-property-name>greeting</config-property-name>"
                + "<config-property-value>from-server</config-property-value></config-property></connector>";
    }

    @Before
    public void setUp() throws Exception {
        // The counters are static and shared by every SampleMc, so they must be zeroed before each
        // start, or counts from earlier tests would carry over.
        SampleMc.cleaned = SampleMc.destroyed = 0;
        // The first two arguments stay empty. The third carries the connector element.
        ts = TestServer.start("", "", connectorXml);
    }

    @After
    public void tearDown() {
        ts.stop();
    }

    private String lookup(String name) throws IOException {
        // name goes into the query as given, so a caller can append more parameters, as
        // closedConnectionIsDestroyedOnce does with &close=1.
        String res = ts.get("/test/lookup?name=" + name, "");
        assertEquals(res, 200, TestServer.status(res));
        return TestServer.body(res);
    }

    @Test
    public void servletGetsConnectionThroughResourceRefAndStopCleansUp() throws Exception {
        // The body starts with filter(on) because the test app's filter runs first. from-server
        // shows the server.xml property reached SampleMcf through setGreeting.
        assertEquals("filter(on) java.lang.String from-server", lookup("eis/sample"));
        assertEquals(0, SampleMc.cleaned);
        // Stopping must clean up and destroy the one managed connection still open, and remove
        // eis/sample from the engine's JNDI.
        ts.stop();
        assertEquals(1, SampleMc.cleaned);
        assertEquals(1, SampleMc.destroyed);
        try {
            new InitialContext(ServletEngine.DEFAULT_ENVIRONMENT).lookup("container0/eis/sample");
            fail("connector still bound");
        } catch (NameNotFoundException expected) {
        }
    }

    @Test
    public void closedConnectionIsDestroyedOnce() throws Exception {
        // Closing the handle fires CONNECTION_CLOSED. The managed connection is then expected to
        // be destroyed at once and not a second time on stop.
        assertEquals("filter(on) java.lang.String from-server", lookup("eis/sample&close=1"));
        assertEquals(1, SampleMc.destroyed);
        ts.stop();
        assertEquals(1, SampleMc.destroyed);
    }

    @Test
    public void envEntryHasItsType() throws IOException {
        // count is an env-entry of the test app and is expected to come back typed as Integer.
        assertEquals("filter(on) java.lang.Integer 42", lookup("count"));
    }

    @Test
    public void unboundNameIsNotFound() throws IOException {
        assertEquals("filter(on) NameNotFoundException", lookup("nothing"));
    }

    /** Looks up java:comp/env/&lt;name&gt; and prints the type and value (a connection's greeting). */
    public static class LookupServlet extends HttpServlet {
        protected void service(HttpServletRequest req, HttpServletResponse res)
                throws IOException, ServletException {
            try {
                // The name comes from the request and is resolved under java:comp/env, so only
                // names the app declares are found.
                Object o = new InitialContext().lookup("java:comp/env/" + req.getParameter("name"));
                // For a connection factory, the printed value is the greeting of a connection it
                // hands out, not the factory itself.
                if (o instanceof SampleCf) {
                    SampleConnection c = ((SampleCf) o).getConnection();
                    o = c.greeting;
                    if (req.getParameter("close") != null) {
                        c.close();
                    }
                }
                // Prints the runtime class name and then the value, e.g. "java.lang.Integer 42".
                res.getWriter().print(o.getClass().getName() + " " + o);
            } catch (NameNotFoundException e) {
                // An unbound name is reported in the body, so the response stays 200 as lookup()
                // requires.
                res.getWriter().print("NameNotFoundException");
            } catch (Exception e) {
                throw new ServletException(e);
            }
        }
    }

    /** The managed connection factory, with the config-property greeting. */
    public static class SampleMcf implements ManagedConnectionFactory {
        /**
         * Set from the config property greeting through setGreeting. Each managed connection
         * copies it when created.
         */
        private String greeting;

        public void setGreeting(String greeting) {
            this.greeting = greeting;
        }

        public Object createConnectionFactory(ConnectionManager cm) {
            return new SampleCf(this, cm);
        }

        public Object createConnectionFactory() {
            // Without a ConnectionManager no connection can be allocated, so this form throws.
            throw new UnsupportedOperationException();
        }

        public ManagedConnection createManagedConnection(Subject s, ConnectionRequestInfo info) {
            return new SampleMc(greeting);
        }

        public ManagedConnection matchManagedConnections(Set set, Subject s, ConnectionRequestInfo info) {
            // Returning null tells the caller that none of the offered connections matches.
            return null;
        }

        public void setLogWriter(PrintWriter out) {
        }

        public PrintWriter getLogWriter() {
            return null;
        }
    }

    /** The connection factory. */
    public static class SampleCf {
        private final ManagedConnectionFactory mcf;
        private final ConnectionManager cm;

        SampleCf(ManagedConnectionFactory mcf, ConnectionManager cm) {
            this.mcf = mcf;
            this.cm = cm;
        }

        public SampleConnection getConnection() throws ResourceException {
            // Allocation goes through the server's ConnectionManager, which calls back into mcf
            // for a managed connection. The result is cast to the handle type that
            // SampleMc.getConnection returns.
            return (SampleConnection) cm.allocateConnection(mcf, null);
        }
    }

    /** The connection handle; closing it tells the managed connection's listener. */
    public static class SampleConnection {
        /**
         * Package-private so LookupServlet can read it directly.
         */
        final String greeting;
        private final SampleMc mc;

        SampleConnection(String greeting, SampleMc mc) {
            this.greeting = greeting;
            this.mc = mc;
        }

        void close() {
            mc.listener.connectionClosed(new ConnectionEvent(mc, ConnectionEvent.CONNECTION_CLOSED));
        }
    }

    /** The managed connection; counts its cleanups and destroys. */
    public static class SampleMc implements ManagedConnection {
        /**
         * Instances are created inside the server, so the test can count only through class
         * fields.
         */
        static int cleaned;
        static int destroyed;
        private final String greeting;
        /**
         * Only the last listener added is kept, and removeConnectionEventListener leaves it in
         * place. close() tells this listener.
         */
        private ConnectionEventListener listener;

        SampleMc(String greeting) {
            this.greeting = greeting;
        }

        public Object getConnection(Subject s, ConnectionRequestInfo info) {
            return new SampleConnection(greeting, this);
        }

        public void cleanup() {
            cleaned++;
        }

        public void destroy() {
            destroyed++;
        }

        public void associateConnection(Object connection) {
        }

        public void addConnectionEventListener(ConnectionEventListener l) {
            listener = l;
        }

        public void removeConnectionEventListener(ConnectionEventListener l) {
        }

        public XAResource getXAResource() {
            return null;
        }

        public LocalTransaction getLocalTransaction() {
            return null;
        }

        public ManagedConnectionMetaData getMetaData() {
            return null;
        }

        public void setLogWriter(PrintWriter out) {
        }

        public PrintWriter getLogWriter() {
            return null;
        }
    }
}
