/*
 * Runs HttpExecutor against AdServer started in-process on its usual port: a GET and a POST for
 * results pages, a missing path, and a request after the server stops. Failures come back inside
 * the HttpResponse instead of being thrown.
 */
package com.fennenex.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class HttpExecutorTest {

    @Test
    public void getAndPostReachTheServerAndItsFailuresComeBackInTheResponse() throws Exception {
        HttpServer server = AdServer.Start(AdServer.PORT);
        try {
            HttpResponse get = new HttpExecutor().get("http://localhost:8991/findwell/search/mobile/app-id?q=figs");
            assertEquals(200, get.getStatusCode());
            assertTrue(get.getMessage().contains("<h1>Results for figs</h1>"));

            HttpResponse post = new HttpExecutor().execute("http://localhost:8991/findwell/search/mobile/app-id", "POST", "dates & figs");
            assertEquals(200, post.getStatusCode());
            // The expected heading shows the & escaped as &amp;, so the whole query reached the
            // server as one value.
            assertTrue(post.getMessage().contains("<h1>Results for dates &amp; figs</h1>"));

            HttpResponse missing = new HttpExecutor().get("http://localhost:8991/findwell/nothing");
            assertEquals(404, missing.getStatusCode());
            // The expected "Not Found" differs in case from the body the server sends, so for this
            // error status getMessage is not the response body.
            assertEquals("Not Found", missing.getMessage());
        } finally {
            // Stopping in finally frees the port even when an assertion fails, so later tests can
            // bind it.
            server.stop(0);
        }
        // With the server stopped the connection fails; the exception is kept in the response, and
        // its status code is not counted as a success.
        HttpResponse down = new HttpExecutor().get("http://localhost:8991/findwell/search/mobile/app-id?q=figs");
        assertNotNull(down.getException());
        assertFalse(HttpExecutor.isSuccessCode(down.getStatusCode()));
    }
}
