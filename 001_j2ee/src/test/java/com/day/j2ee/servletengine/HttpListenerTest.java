/*
 * Starts one TestServer for the class and writes hand-made HTTP requests to the test app's
 * /test/exact servlet, checking the parameter q it echoes. It covers form bodies, chunked bodies,
 * persistent HTTP/1.1 connections, malformed requests and Expect: 100-continue. The last needs its
 * own socket, since the server must answer in two steps.
 */
package com.day.j2ee.servletengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The HTTP layer (HttpListener, HttpConnection, RequestImpl, ResponseImpl)
 * over raw sockets, against the test web app of {@link TestServer}.
 */
public class HttpListenerTest {

    private static TestServer ts;

    @BeforeClass
    public static void setUp() throws Exception {
        ts = TestServer.start();
    }

    @AfterClass
    public static void tearDown() {
        ts.stop();
    }

    /**
     * Every POST asks to close the connection and sends a form content type, so the body is read
     * as parameters. The caller gives the framing header, which must end with CRLF, and the blank
     * line is added here.
     */
    private static String post(String path, String headers, String body) throws Exception {
        return ts.request("POST " + path + " HTTP/1.1\r\nHost: localhost\r\nConnection: close\r\n"
                + "Content-Type: application/x-www-form-urlencoded\r\n" + headers + "\r\n" + body);
    }

    @Test
    public void postFormParametersComeAfterQueryParameters() throws Exception {
        // Content-Length 10 covers exactly "x=1&q=form". In the second request the query string
        // and the body both give q, and the echoed value shows query parameters come first.
        String res = post("/test/exact", "Content-Length: 10\r\n", "x=1&q=form");
        assertTrue(res, TestServer.body(res).contains(" q=form "));
        res = post("/test/exact?q=query", "Content-Length: 6\r\n", "q=form");
        assertTrue(res, TestServer.body(res).contains(" q=query "));
    }

    @Test
    public void chunkedBodyIsDecoded() throws Exception {
        // Chunks: 3 bytes "q=c", then 6 bytes "hunked" with an extension that must be skipped,
        // then the zero chunk. Joined, they give q=chunked.
        String res = post("/test/exact", "Transfer-Encoding: chunked\r\n",
                "3\r\nq=c\r\n6;ext=1\r\nhunked\r\n0\r\n\r\n");
        assertTrue(res, TestServer.body(res).contains(" q=chunked "));
    }

    @Test
    public void http11KeepsConnectionUntilClose() throws Exception {
        String res = ts.request("GET /test/exact HTTP/1.1\r\nHost: localhost\r\n\r\n"
                + "GET /test/exact?q=2 HTTP/1.1\r\nHost: localhost\r\nConnection: close\r\n\r\n");
        // Two requests on one connection. The first has no Connection header, so HTTP/1.1 keeps
        // the connection open and both get a 200. The number of split pieces minus one is the
        // number of status lines.
        assertEquals(res, 2, res.split("HTTP/1.1 200 OK").length - 1);
        assertTrue(res, res.endsWith(" q=2 listener=up fwd=null inc=null,null"));
    }

    @Test
    public void malformedRequestIsBadRequest() throws Exception {
        // The first request line has no HTTP version. The second request has a header line with no
        // colon.
        assertEquals(400, TestServer.status(ts.request("GET /test/exact\r\n\r\n")));
        assertEquals(400, TestServer.status(ts.request("GET /test/exact HTTP/1.1\r\nno colon\r\n\r\n")));
    }

    @Test
    public void expectContinueAnswersBeforeBody() throws Exception {
        Socket socket = new Socket("127.0.0.1", ts.port);
        try {
            socket.setSoTimeout(10000);
            OutputStream out = socket.getOutputStream();
            out.write(("POST /test/exact HTTP/1.1\r\nHost: localhost\r\nConnection: close\r\n"
                    + "Content-Type: application/x-www-form-urlencoded\r\nContent-Length: 6\r\n"
                    + "Expect: 100-continue\r\n\r\n").getBytes("ISO-8859-1"));
            out.flush();
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            // Reads one byte at a time, stopping at the blank line that ends the interim answer,
            // so nothing of the final response is taken before the body is sent. The end check
            // comes before each read.
            for (int c; !buf.toString("ISO-8859-1").endsWith("\r\n\r\n") && (c = in.read()) != -1; ) {
                buf.write(c);
            }
            assertEquals("HTTP/1.1 100 Continue\r\n\r\n", buf.toString("ISO-8859-1"));
            // The body is sent only after 100 Continue has arrived. The rest is read until the
            // server closes the connection, as Connection: close asks.
            out.write("q=cont".getBytes("ISO-8859-1"));
            out.flush();
            buf.reset();
            for (int c; (c = in.read()) != -1; ) {
                buf.write(c);
            }
            String res = buf.toString("ISO-8859-1");
            assertTrue(res, TestServer.body(res).contains(" q=cont "));
        } finally {
            socket.close();
        }
    }
}
