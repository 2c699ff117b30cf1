/*
 * A volume test that submits the registration form many times against the server named by baseUrl,
 * each time with a new numeric user id. All requests share one parts array and one client, and
 * only the user id slot changes between iterations. A request fails the test only when the server
 * answers 500, so any other status, including a rejection, is accepted.
 */
package com.day.qa.test.integration.cq5wcm;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class UserProfileVolumeTest {

    private static String baseUrl = System.getProperty("baseUrl", "http://localhost:4503");

    /**
     * Number of POSTs sent, so the user ids run from 0 to 9999.
     */
    private static int PROFILE_COUNT = 10000;

    private HttpClient client;

    @Before
    public void setUp() throws Exception {
        client = new HttpClient();
    }

    @Test
    public void testMassiveUserProfileCreation() throws HttpException, IOException {

        // The seventh slot starts as null and is filled with the user id before the first entity
        // is built.
        Part[] parts = { new StringPart(":formid", "register"),
                new StringPart(":formstart",
                    "/content/geometrixx/en/toolbar/register/jcr:content/par/start"),
                new StringPart("_charset_", "UTF-8"), new StringPart("rep:password", "test"),
                new StringPart("rep:password_confirm", "test"), new StringPart("familyName", ""), null };

        for (Integer index = 0; index < PROFILE_COUNT; index++) {

            // Replaces the previous id: index 42 sends rep:userId "42".
            parts[6] = new StringPart("rep:userId", index.toString());

            // set the request url
            PostMethod post =
                    new PostMethod(baseUrl
                            + "/content/geometrixx/en/toolbar/register/_jcr_content/par/start.form.html");

            MultipartRequestEntity entity = new MultipartRequestEntity(parts, client.getParams());
            post.setRequestEntity(entity);
            int response = client.executeMethod(post);

            // The loop stops at the first 500; a 4xx response or a redirect passes.
            Assert.assertTrue("Registering new profile failed!", response != HttpStatus.SC_INTERNAL_SERVER_ERROR);
        }
    }
}
