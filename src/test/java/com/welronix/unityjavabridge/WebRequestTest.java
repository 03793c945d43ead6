/*
 * Drives WebRequest.androidSendRequest against a local HTTP server and checks both what reaches
 * the server and the JSON it answers. Each test starts a fresh server whose single handler records
 * the request's method, headers and body into fields. The handler replies with a fixed header and
 * a three-byte body, with status 404 for path /missing and 200 otherwise. The tests read those
 * fields after send() returns, so the request must have finished by then.
 */
package com.welronix.unityjavabridge;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.List;
import com.sun.net.httpserver.Headers;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebRequestTest {
    private HttpServer server;
    private String base, method;
    private Headers headers;
    private byte[] body;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when building base; backlog
        // 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            method = ex.getRequestMethod();
            headers = ex.getRequestHeaders();
            // Read fully before replying, so the recorded body is the whole upload.
            body = ex.getRequestBody().readAllBytes();
            int status = ex.getRequestURI().getPath().equals("/missing") ? 404 : 200;
            ex.getResponseHeaders().add("X-Reply", "r1");
            // 0xFF checks that response bytes come back as signed values, here -1.
            byte[] reply = {104, 105, (byte) 0xFF};
            ex.sendResponseHeaders(status, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static JSONObject send(String json) throws Exception {
        return new JSONObject(WebRequest.androidSendRequest(json));
    }

    private static String header(JSONObject result, String key) throws Exception {
        JSONArray h = result.getJSONArray("headers");
        for (int i = 0; i < h.length(); i++) {
            // Matched without regard to case, so the lookup holds whatever case the key comes back
            // in; gives null when no entry matches.
            if (h.getJSONObject(i).getString("key").equalsIgnoreCase(key)) return h.getJSONObject(i).getString("value");
        }
        return null;
    }

    @Test
    public void sendsDescribedRequestAndAnswersResponse() throws Exception {
        // Body numbers beyond a byte are sent as their low eight bits, and the repeated X-A header
        // must arrive twice, in order.
        JSONObject result = send("{\"uri\":\"" + base + "/up\",\"method\":\"PUT\",\"body\":[1,2,255,256],"
                + "\"contentType\":\"application/octet-stream\",\"userAgent\":\"game/1\",\"accept\":\"*/*\","
                + "\"headers\":[{\"key\":\"X-A\",\"value\":\"1\"},{\"key\":\"X-A\",\"value\":\"2\"}]}");
        assertEquals("PUT", method);
        // 255 narrows to -1 and 256 to 0, as a cast to byte gives.
        assertArrayEquals(new byte[] {1, 2, -1, 0}, body);
        assertEquals("application/octet-stream", headers.getFirst("Content-Type"));
        assertEquals("game/1", headers.getFirst("User-Agent"));
        assertEquals("*/*", headers.getFirst("Accept"));
        assertEquals(List.of("1", "2"), headers.get("X-A"));
        assertEquals(200, result.getInt("statusCode"));
        assertEquals("r1", header(result, "X-Reply"));
        assertEquals("[104,105,-1]", result.getJSONArray("body").toString());
        assertFalse(result.has("error"));
    }

    @Test
    public void errorsAnswerStatusOrErrorOnly() throws Exception {
        // With only a uri given, the request defaults to GET.
        JSONObject result = send("{\"uri\":\"" + base + "/missing\"}");
        assertEquals("GET", method);
        assertEquals(404, result.getInt("statusCode"));
        assertEquals("r1", header(result, "X-Reply"));
        // A 404 still answers its status and headers, with an error in place of a body.
        assertTrue(result.getString("error").contains("FileNotFoundException"));
        assertFalse(result.has("body"));

        // Not JSON, no uri, and a uri with no scheme: each must answer an object holding only a
        // non-empty error.
        for (String bad : new String[] {"not json", "{}", "{\"uri\":\"nowhere\"}"}) {
            result = send(bad);
            assertEquals(bad, 1, result.length());
            assertTrue(bad, result.getString("error").length() > 0);
        }
    }
}
