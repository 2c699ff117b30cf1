/*
 * Serializes a ServerXml to a file. createDocument wraps the object's output in a root element
 * under a fixed DOCTYPE, and the protected write prints that document in pretty format as UTF-8.
 * The static write is the entry point and runs these two steps in that order.
 */
package com.day.j2ee.config;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Utility class to write a <code>ServerXml</code> object to a file.
 */
public class ServerXmlWriter {

    private static final String UTF8_ENCODING = "UTF-8";
    
    /**
     * Protected, so that only the static write or a subclass creates instances.
     */
    protected ServerXmlWriter() {
        // empty
    }

    protected Document createDocument(ServerXml serverXml) throws JDOMException {
        DocType dt = new DocType(ServerXml.ROOT_ELEMENT);
        dt.setPublicID(ServerXml.PUBLIC_ID);
        dt.setSystemID(ServerXml.SYSTEM_ID);
        Element root = new Element(ServerXml.ROOT_ELEMENT);
        serverXml.write(root);
        Document doc = new Document();
        doc.setDocType(dt);
        doc.setRootElement(root);
        return doc;
    }

    protected void write(Document doc, File file) throws IOException {
        XMLOutputter outputter = new XMLOutputter();
        outputter.setFormat(Format.getPrettyFormat());
        OutputStream out = new FileOutputStream(file);
        Writer w = null;
        try {
            w = new BufferedWriter(new OutputStreamWriter(out, UTF8_ENCODING));
            // Once the writer owns the stream, the local reference is cleared. The finally block
            // therefore closes the raw stream only when building the writer failed, for example on
            // an unsupported encoding.
            out = null;
        }
        finally {
            if (out != null) {
                try {
                    out.close();
                }
                catch (IOException ignore) {}
            }
        }
        try {
            outputter.output(doc, w);
        }
        finally {
            // Closing the buffered writer flushes it and also closes the file stream beneath it.
            w.close();
        }
    }
    
    /**
     * Writes the <code>ServerXml</code> configuration to the file.
     */
    public static void write(ServerXml serverXml, File file) 
            throws IOException, JDOMException {
        ServerXmlWriter writer = new ServerXmlWriter();
        Document doc = writer.createDocument(serverXml);
        writer.write(doc, file);
    }
}
