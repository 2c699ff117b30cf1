/*
 * Integration tests that send multipart POST requests to a running server with commons-httpclient
 * and check the returned status codes. Two tests stream a generated file part of a fixed byte
 * count to the same path. The third uploads a small file without credentials, moves it with a
 * second authenticated request, and then fetches it to confirm it arrived. Each test gets a new
 * client from setUp, so no cookies or connection state carry between tests.
 */
package com.day.qa.test.integration.cq5dam;

import com.day.qa.test.integration.util.BigPart;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class FileUploadTest {

    /**
     * Read once when the class loads, so the system property must be set before the test JVM
     * starts.
     */
    private static String baseUrl = System.getProperty("baseUrl", "http://localhost:4502");

    /**
     * 200,000,000 bytes, about 190 MiB of generated body data.
     */
    private static long CONTENT_BODY_SIZE = 200000000;

    /**
     * 2,000,000,000 bytes; the literal still fits in an int (limit 2,147,483,647) before it is
     * widened to long.
     */
    private static long CONTENT_BODY_SIZE_LONG = 2000000000;

    private HttpClient client;

    @Before
    public void setUp() throws Exception {
        client = new HttpClient();
    }

    @Test
    public void testBigFileUpload() throws Exception {

        // set the request url
        PostMethod post = new PostMethod(baseUrl + "/var/dam");

        // The client state holds no credentials, so authentication relies entirely on this header.
        post.addRequestHeader("Authorization", "Basic YWRtaW46YWRtaW4="); // admin:admin

        // BigPart generates its bytes while the request is written, so no file of this size is
        // needed on disk.
        Part[] parts = { new BigPart("largefile.tmp", CONTENT_BODY_SIZE) };
        // The entity sums the part lengths, including BigPart.lengthOfData, so the request carries
        // an exact Content-Length without buffering the body.
        MultipartRequestEntity entity = new MultipartRequestEntity(parts, post.getParams());
        post.setRequestEntity(entity);
        int response = client.executeMethod(post);

        // Only 200 counts as success; a 201 or a redirect would fail this check.
        Assert.assertTrue("Uploading file with size " + CONTENT_BODY_SIZE + " failed!",
            response == HttpStatus.SC_OK);

    }

    @Test
    public void testLargeBigFileUpload() throws Exception {

        // set the request url
        PostMethod post = new PostMethod(baseUrl + "/var/dam");

        post.addRequestHeader("Authorization", "Basic YWRtaW46YWRtaW4="); // admin:admin

        // Same flow as the previous test, with ten times the body size.
        Part[] parts = { new BigPart("verylargefile.tmp", CONTENT_BODY_SIZE_LONG) };
        MultipartRequestEntity entity = new MultipartRequestEntity(parts, post.getParams());
        post.setRequestEntity(entity);
        int response = client.executeMethod(post);

        Assert.assertTrue("Uploading file with size " + CONTENT_BODY_SIZE_LONG + " failed!",
            response == HttpStatus.SC_OK);
    }

    @Test
    public void testFlashFileUpload() throws HttpException, IOException {

        // The file name is sent as its own field next to a submit value and a 100-byte generated
        // file part.
        Part[] parts = { new StringPart("Filename", "flashtestfile.tmp"),
                new StringPart("Upload", "Submit Query"),
                new BigPart("flashtestfile.tmp", 100) };

        // HttpClientParams extends HttpMethodParams, so the client's settings can stand in for the
        // method's here.
        MultipartRequestEntity entity = new MultipartRequestEntity(parts, client.getParams());

        // set the request url
        PostMethod uploadPost = new PostMethod(baseUrl + "/tmp");

        // This request carries no Authorization header, so the upload runs with whatever rights
        // the server grants an anonymous client.
        uploadPost.setRequestEntity(entity);
        int response = client.executeMethod(uploadPost);

        // httpclient does not follow redirects for POST requests, so the raw 302 status is
        // checked.
        Assert.assertTrue("Flash style file upload failed!", response == HttpStatus.SC_MOVED_TEMPORARILY);

        //now move from /tmp to /var/dam/geometrixx

        PostMethod movePost = new PostMethod(baseUrl
                + "/tmp/flashtestfile.tmp");

        movePost.addRequestHeader("Authorization", "Basic YWRtaW46YWRtaW4="); // admin:admin
        // The move must follow the upload, because it acts on the node that the first request
        // created under the same name; 201 is expected once the destination exists.
        movePost.addParameter(":operation", "move");
        movePost.addParameter(":dest", "/var/dam/geometrixx/flashtestfile.tmp");
        movePost.addParameter("_charset_", "utf-8");

        response = client.executeMethod(movePost);
        Assert.assertTrue("Move of uploaded file failed!", response == HttpStatus.SC_CREATED);

        //now verify the uploaded file

        GetMethod get = new GetMethod(baseUrl
                + "/var/dam/geometrixx/flashtestfile.tmp");
        get.addRequestHeader("Authorization", "Basic YWRtaW46YWRtaW4="); // admin:admin

        // Runs only after the move has succeeded; a 200 shows the file can be read at its new
        // path.
        response = client.executeMethod(get);
        Assert.assertTrue("Uploaded file not found!", response == HttpStatus.SC_OK);
    }

}
