/*
 * Checks RequestManager.postJson end to end against a JDK HttpServer on a free loopback port: its
 * handler records the method, Content-Type and body it receives and answers with a fixed success
 * reply. The test then waits on the main looper for Volley's listener and checks both what went
 * out and that ApiResponse can read what came back.
 */
package com.action.hzzq.sporter.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.action.hzzq.sporter.AppTestBase;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public class RequestManagerTest extends AppTestBase {

    @Test
    public void postJsonSendsAJsonPostAndHandsOnTheParsedReply() throws Exception {
        // Method, Content-Type header and body, in that order; an array lets the server's handler
        // write values the test later reads.
        final String[] got = new String[3];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            got[0] = exchange.getRequestMethod();
            got[1] = exchange.getRequestHeaders().getFirst("Content-Type");
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            // Reads the body one byte at a time until end of stream; it is decoded as UTF-8 below.
            for (int b; (b = in.read()) != -1; ) body.write(b);
            got[2] = body.toString("UTF-8");
            byte[] reply = "{\"status\":\"1\",\"errorcode\":\"\",\"errormessage\":\"\",\"message\":{\"data\":[{\"echo\":\"ok\"}]}}".getBytes("UTF-8");
            // The length given here must match the number of bytes written below.
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("actioncode", "ping");
            final JSONObject[] reply = new JSONObject[1];
            // The error listener does nothing, so a failed request leaves reply[0] null and the
            // wait times out after 20 seconds instead of failing at once.
            RequestManager.getInstance(RuntimeEnvironment.getApplication()).postJson(map,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/v2.5/setting.php",
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            reply[0] = response;
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
            waitFor("the reply", () -> reply[0] != null);
            assertEquals("POST", got[0]);
            assertTrue(got[1].startsWith("application/json"));
            // The map passed to postJson arrives as a JSON object in the body, with its actioncode
            // key intact.
            assertEquals("ping", new JSONObject(got[2]).getString("actioncode"));
            assertEquals("ok", new ApiResponse(reply[0]).getData().getJSONObject(0).getString("echo"));
        } finally {
            // Stops with no grace delay, and from finally, so the port is freed even when an
            // assertion fails.
            server.stop(0);
        }
    }
}
