/*
 * Starts one server for the whole class and deploys through container 0 of
 * DeployerRuntime.getRuntime(). After each change it re-reads etc/server.xml from disk to see what
 * was saved. The server, container and app folder are static and shared by all tests. Each test
 * works on its own context or JNDI name, so they do not depend on each other's order. The one
 * exception is /test, which the server already serves from the test app folder and which
 * deployingOntoContextInUseFails relies on.
 */
package com.day.j2ee.servletengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.day.j2ee.config.Container;
import com.day.j2ee.config.ServerXmlReader;
import com.day.j2ee.deploy.Connector;
import com.day.j2ee.deploy.DeployException;
import com.day.j2ee.deploy.DeployerRuntime;
import com.day.j2ee.deploy.NoSuchApplicationException;
import com.day.j2ee.deploy.NoSuchConnectorException;
import com.day.j2ee.deploy.ServletContainer;
import com.day.j2ee.deploy.WebApplication;
import com.day.j2ee.server.ZipCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.naming.InitialContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The deploy API, through DeployerRuntime.getRuntime() of one running server:
 * web apps (folder and .war) and a connector deployed, stopped, started and
 * undeployed, each change found in etc/server.xml.
 */
public class DeployTest {

    /**
     * The .war and .rar archives are all written under this folder, which lives for the whole
     * class.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static TestServer ts;

    private static ServletContainer container;

    /** the test web app folder */
    private static File app;

    @BeforeClass
    public static void setUp() throws Exception {
        ts = TestServer.start();
        // The tests expect this container to be the first container element of server.xml, which
        // saved() reads.
        container = DeployerRuntime.getRuntime().getContainer(0);
        // The test app folder is found from its web.xml resource on the classpath: two
        // getParentFile steps climb from web.xml through WEB-INF to the app root.
        app = new File(DeployTest.class.getResource("webapp/WEB-INF/web.xml").toURI())
                .getParentFile().getParentFile();
    }

    @AfterClass
    public static void tearDown() {
        ts.stop();
    }

    /**
     * Zips the test app folder into a file of the given name, so each test deploys its own
     * archive. The name matters, since the saved path is expected to be webapps/ plus this name.
     */
    private static File war(String name) throws IOException {
        File war = new File(tmp.getRoot(), name);
        ZipCreator.create(app, war);
        return war;
    }

    /** The &lt;web-app&gt;s of etc/server.xml by context and its &lt;connector&gt;s by JNDI name. */
    private static Map saved() throws Exception {
        // Parses the file anew on every call, so assertions see what the deploy API wrote rather
        // than the runtime's own state.
        Container c = (Container) ServerXmlReader.parse(new File(TestServer.getHome(), "etc/server.xml"))
                .getServletEngine().getContainers().get(0);
        // Web apps and connectors share one map. They stay apart here because the contexts begin
        // with a slash and the JNDI names used do not. Callers cast an entry back to the config
        // type they expect.
        Map map = new HashMap();
        for (Iterator iter = c.getWebapps().iterator(); iter.hasNext(); ) {
            com.day.j2ee.config.WebApplication wc = (com.day.j2ee.config.WebApplication) iter.next();
            map.put(wc.getContext(), wc);
        }
        for (Iterator iter = c.getConnectors().iterator(); iter.hasNext(); ) {
            com.day.j2ee.config.Connector cc = (com.day.j2ee.config.Connector) iter.next();
            map.put(cc.getJndiName(), cc);
        }
        return map;
    }

    private static String savedPath(String context) throws Exception {
        return ((com.day.j2ee.config.WebApplication) saved().get(context)).getPath();
    }

    private static int status(String path) throws IOException {
        return TestServer.status(ts.get(path, ""));
    }

    @Test
    public void deploysFolderAndWarAtNewContexts() throws Exception {
        // The folder is expected to be saved as webapps/webapp and the war as webapps/hello.war,
        // each named after its source folder or file.
        container.deploy("/dir", app);
        WebApplication war = container.deploy("/war", war("hello.war"));
        assertTrue(TestServer.body(ts.get("/dir/exact", "")).contains("sp=/exact "));
        assertTrue(TestServer.body(ts.get("/war/prefix/a", "")).contains("sp=/prefix pi=/a "));
        assertSame(war, container.getApplication("/war"));
        assertEquals("webapps/webapp", savedPath("/dir"));
        assertEquals("webapps/hello.war", savedPath("/war"));
    }

    @Test
    public void stopsStartsAndUndeploys() throws Exception {
        WebApplication gone = container.deploy("/gone", war("gone.war"));
        // stop makes the context answer 404 while it stays deployed, and start brings it back to
        // 200.
        gone.stop();
        assertEquals(404, status("/gone/exact"));
        gone.start();
        assertEquals(200, status("/gone/exact"));
        // The string value is expected in server.xml straight away, with no further call.
        gone.setRunOnStartup("false");
        assertEquals("false", ((com.day.j2ee.config.WebApplication) saved().get("/gone")).getRunOnStartup());

        // undeploy is expected to remove the server.xml entry and the unpacked copy under
        // runtime/container0/webapps. After it, the runtime lookup throws
        // NoSuchApplicationException.
        gone.undeploy();
        assertEquals(404, status("/gone/exact"));
        assertNull(saved().get("/gone"));
        assertFalse(new File(TestServer.getHome(), "runtime/container0/webapps/gone").exists());
        try {
            container.getApplication("/gone");
            fail("still deployed");
        } catch (NoSuchApplicationException expected) {
        }
    }

    @Test
    public void deployingOntoContextInUseFails() throws Exception {
        try {
            // /test is already in use, so deploy must throw DeployException.
            container.deploy("/test", war("other.war"));
            fail("deployed onto /test");
        } catch (DeployException expected) {
        }
        // The failed deploy must leave no copied archive under webapps. The existing /test entry
        // must keep the app folder's absolute path as its path.
        assertFalse(new File(TestServer.getHome(), "webapps/other.war").exists());
        assertEquals(app.getAbsolutePath(), savedPath("/test"));
    }

    @Test
    public void deploysConnectorAndUndeploysIt() throws Exception {
        // Builds the smallest resource adapter that deploys: a META-INF/ra.xml naming
        // JndiConnectorTest's factory class, zipped into a .rar.
        File dir = tmp.newFolder("ra");
        new File(dir, "META-INF").mkdirs();
        OutputStream out = new FileOutputStream(new File(dir, "META-INF/ra.xml"));
        out.write(("<connector><resourceadapter><managedconnectionfactory-class>"
                + JndiConnectorTest.SampleMcf.class.getName()
                + "</managedconnectionfactory-class></resourceadapter></connector>").getBytes("UTF-8"));
        out.close();
        File rar = new File(tmp.getRoot(), "deployed.rar");
        ZipCreator.create(dir, rar);

        Connector connector = container.deployConnector("eis/deployed", rar);
        assertSame(connector, container.getConnector("eis/deployed"));
        // The connector is expected under container0/ plus its JNDI name in the engine's JNDI,
        // bound to the connection factory the adapter creates.
        assertTrue(new InitialContext(ServletEngine.DEFAULT_ENVIRONMENT).lookup("container0/eis/deployed")
                instanceof JndiConnectorTest.SampleCf);
        assertEquals("connectors/deployed.rar",
                ((com.day.j2ee.config.Connector) saved().get("eis/deployed")).getPath());

        // Undeploy drops the saved entry, and the runtime lookup then throws
        // NoSuchConnectorException.
        connector.undeploy();
        assertNull(saved().get("eis/deployed"));
        try {
            container.getConnector("eis/deployed");
            fail("still deployed");
        } catch (NoSuchConnectorException expected) {
        }
    }
}
