/*
 * Tests HttpClientManager's shared client against a MockWebServer started fresh for each test on a
 * local port. Sync calls return the HttpResponse directly, and await turns each async callback
 * into a blocking result. The server's recorded requests show the path, method, content type and
 * body that were sent. A failed or cancelled call is checked through REQUEST_ERROR as the response
 * code.
 */
package com.brilavan.core.common.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientManagerTest {
    private final HttpClientManager client = HttpClientManager.getInstance();
    private MockWebServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.start();
        url = "http://127.0.0.1:" + server.getPort() + "/path";
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * Waits at most 10 seconds, so a callback that never fires fails the test with
     * TimeoutException instead of hanging.
     */
    private static HttpResponse await(Consumer<HttpClient.HttpCallback> call) throws Exception {
        CompletableFuture<HttpResponse> result = new CompletableFuture<>();
        call.accept(result::complete);
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void syncGetJoinsParametersOntoTheUrl() throws Exception {
        server.enqueue(new MockResponse().setBody("text"));
        server.enqueue(new MockResponse().setBody("bytes"));
        Map<String, String> params = new LinkedHashMap<>();
        params.put("a", "1");
        params.put("b", "2");
        // Encoded in insertion order: the space becomes %20, & becomes %26, = becomes %3D, and é
        // becomes its UTF-8 bytes %C3%A9.
        params.put("c", "x y&z=\u00e9");

        HttpResponse text = client.getDatasync(url, params);
        // The url already has a query, so the parameter is joined with &, giving /path?x=0&a=1.
        HttpResponse bytes = client.getByteDatasync(url + "?x=0", Collections.singletonMap("a", "1"));

        assertEquals(200, text.getCode());
        assertEquals("text", text.getBody());
        assertArrayEquals("bytes".getBytes(), bytes.getByteBody());
        // Requests come off the server in the order they were sent, so the first take is the text
        // call.
        assertEquals("/path?a=1&b=2&c=x%20y%26z%3D%C3%A9", server.takeRequest().getPath());
        assertEquals("/path?x=0&a=1", server.takeRequest().getPath());
    }

    @Test
    public void asyncGetReportsTheResponseOrRequestError() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(201).setBody("async"));

        HttpResponse response = await(callback -> client.getDataAsync(url, null, callback, "get"));
        // With the server down, the next call cannot connect and comes back as a response with
        // code REQUEST_ERROR rather than an exception.
        server.shutdown();
        HttpResponse failed = await(callback -> client.getByteDataAsync(url, null, callback, "get"));

        assertEquals(201, response.getCode());
        assertEquals("async", response.getBody());
        assertEquals(HttpClientManager.REQUEST_ERROR, failed.getCode());
    }

    @Test
    public void syncPostSendsEachBodyKind() throws Exception {
        for (int i = 0; i < 5; i++) {
            server.enqueue(new MockResponse().setBody("reply"));
        }
        Map<String, String> form = new LinkedHashMap<>();
        form.put("a", "1");
        // The empty value b is left out, so the form body is just a=1.
        form.put("b", "");

        assertEquals("reply", client.postJsonDataSync(url, "{\"k\":1}").getBody());
        client.postDataSync(url, "plain");
        assertArrayEquals("reply".getBytes(), client.postByteDataSync(url, new byte[]{1, 2}).getByteBody());
        client.postDataSync(url, new byte[]{3});
        client.postDataSync(url, form);

        assertSent("application/json; charset=utf-8", "{\"k\":1}");
        assertSent("text/plain; charset=utf-8", "plain");
        // Byte bodies are sent as application/octet-stream with no charset; bytes 1 and 2 read
        // back as control characters.
        assertSent("application/octet-stream", "\1\2");
        assertSent("application/octet-stream", "\3");
        assertSent("application/x-www-form-urlencoded", "a=1");
    }

    /**
     * Takes the next recorded request, so the checks must follow the order the posts were made.
     */
    private void assertSent(String contentType, String body) throws Exception {
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals(contentType, request.getHeader("Content-Type"));
        assertEquals(body, request.getBody().readUtf8());
    }

    @Test
    public void asyncPostSendsJsonAndText() throws Exception {
        server.enqueue(new MockResponse().setBody("json"));
        server.enqueue(new MockResponse().setBody("text"));

        assertEquals("json", await(callback -> client.postJsonDataAsync(url, "{}", callback, "post")).getBody());
        assertEquals("text", await(callback -> client.postDataAsync(url, "t", callback, "post")).getBody());

        assertSent("application/json; charset=utf-8", "{}");
        assertSent("text/plain; charset=utf-8", "t");
    }

    @Test
    public void cancelByTagEndsTheTaggedCall() throws Exception {
        // Holds the headers back one second, long enough for the cancel to arrive while the call
        // is still open.
        server.enqueue(new MockResponse().setBody("late").setHeadersDelay(1, TimeUnit.SECONDS));

        HttpResponse response = await(callback -> {
            client.getDataAsync(url, null, callback, "slow");
            // Cancels right after starting, and the callback still runs, with REQUEST_ERROR as the
            // code.
            client.cancleRequestByTag("slow");
        });

        assertEquals(HttpClientManager.REQUEST_ERROR, response.getCode());
    }
}
