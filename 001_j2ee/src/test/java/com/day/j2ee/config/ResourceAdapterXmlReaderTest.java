/*
 * Reads two resource-adapter descriptors from classpath resources through ResourceAdapterXmlReader
 * and checks that both yield the same display-name pattern, managed connection factory class and
 * two typed config properties. Each test builds a fresh reader, calls read with a File, then takes
 * the result from getRaXml.
 */
package com.day.j2ee.config;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class ResourceAdapterXmlReaderTest {

    /**
     * The name resolves relative to this class's package. new File(URI) accepts only file: URIs,
     * so the resource must sit unpacked on disk and not inside a jar.
     */
    private ResourceAdapterXml read(String name) throws Exception {
        ResourceAdapterXmlReader reader = new ResourceAdapterXmlReader();
        reader.read(new File(getClass().getResource(name).toURI()));
        return reader.getRaXml();
    }

    /**
     * Checks name, then type, then value, so a failure reports the first field that differs.
     */
    private static void assertProperty(ConfigProperty p, String name, String type, String value) {
        assertEquals(name, p.getName());
        assertEquals(type, p.getType());
        assertEquals(value, p.getValue());
    }

    @Test
    public void jca10WithUnreachableDtd() throws Exception {
        ResourceAdapterXml xml = read("ra10.xml");
        assertEquals("Sample 1.0", xml.getDisplayName());
        assertEquals("sample.Mcf10", xml.getResourceAdapter().getMcfClass());
        // Exactly two entries are required, and the test expects serverName at index 0 and port at
        // index 1, so the reader's list order matters.
        assertEquals(2, xml.getResourceAdapter().getConfigProperties().size());
        // a missing type defaults to String
        assertProperty((ConfigProperty) xml.getResourceAdapter().getConfigProperties().get(0),
                "serverName", "java.lang.String", "localhost");
        assertProperty((ConfigProperty) xml.getResourceAdapter().getConfigProperties().get(1),
                "port", "java.lang.Integer", "7");
    }

    @Test
    public void jca15WithNamespace() throws Exception {
        ResourceAdapterXml xml = read("ra15.xml");
        assertEquals("Sample 1.5", xml.getDisplayName());
        assertEquals("sample.Mcf15", xml.getResourceAdapter().getMcfClass());
        // properties of the resourceadapter and of the connection-definition
        assertEquals(2, xml.getResourceAdapter().getConfigProperties().size());
        // The same two properties and order as the 1.0 file, though they come from two places in
        // this descriptor.
        assertProperty((ConfigProperty) xml.getResourceAdapter().getConfigProperties().get(0),
                "serverName", "java.lang.String", "localhost");
        assertProperty((ConfigProperty) xml.getResourceAdapter().getConfigProperties().get(1),
                "port", "java.lang.Integer", "7");
    }
}
