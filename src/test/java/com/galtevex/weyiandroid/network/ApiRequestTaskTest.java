/*
 * Tests the app's request task against a real JDK HttpServer on a free local port. The server
 * records the method, URI, Token header and body of each request in seen, and its handler has no
 * branches, so every request gets a 409 answer with the same JSON body. Recorder stores the
 * callbacks, and await keeps idling Robolectric's main looper until onPositionValue or onMessage
 * has fired. Requests go out through SettingsManager, or through ApiRequestTask directly for an
 * absolute URL.
 */
package com.galtevex.weyiandroid.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.settings.SettingsManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTaskTest {

    private HttpServer http;
    private SettingsManager settings;
    /**
     * Slots in order: request method, request URI, first Token header, request body ("" if empty).
     */
    private final String[] seen = new String[4];
    private final Recorder recorder = new Recorder();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the base URL is built.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                seen[0] = exchange.getRequestMethod();
                seen[1] = exchange.getRequestURI().toString();
                seen[2] = exchange.getRequestHeaders().getFirst("Token");
                // The "\A" delimiter makes the whole stream one token; an empty body has no token
                // at all, hence the hasNext check.
                Scanner in = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
                seen[3] = in.hasNext() ? in.next() : "";
                byte[] answer = "{\"Description\":\"refused\"}".getBytes("UTF-8");
                // A non-2xx status shows that an error answer still reaches onPositionValue with
                // its status and body, not onMessage.
                exchange.sendResponseHeaders(409, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        http.start();
        settings = new SettingsManager(RuntimeEnvironment.getApplication());
        // Relative paths are appended to this base, for example "Provider/Task/EvalQuestion"
        // arrives as "/API/Provider/Task/EvalQuestion".
        settings.setApiUrl("http://127.0.0.1:" + http.getAddress().getPort() + "/API/");
        // The saved token is expected to come back as the Token request header.
        settings.saveToken("tok-1");
    }

    @After
    public void stopServer() {
        http.stop(0);
    }

    @Test
    public void postSendsVerbUrlBodyAndTokenAndReportsStatusAndBody() throws Exception {
        settings.requestPostArray(recorder, "Provider/Task/EvalQuestion", new JSONArray().put(new JSONObject().put("Score", 4)));
        recorder.await();

        assertEquals("POST", seen[0]);
        assertEquals("/API/Provider/Task/EvalQuestion", seen[1]);
        assertEquals("tok-1", seen[2]);
        assertEquals("[{\"Score\":4}]", seen[3]);
        assertEquals(409, recorder.status);
        assertEquals("{\"Description\":\"refused\"}", recorder.body);
        // Progress is expected to have reached 100 once the answer is in.
        assertEquals(100, recorder.progress);
    }

    @Test
    public void absolutePathIsUsedAsGivenWithItsVerb() throws Exception {
        // The full URL bypasses the /API/ base; the test checks that the PUT verb and the path
        // arrive as given.
        new ApiRequestTask(RuntimeEnvironment.getApplication(), null, recorder, com.galtevex.weyiandroid.constants.HttpMethod.PUT,
                "http://127.0.0.1:" + http.getAddress().getPort() + "/task/Provider/Name", true).execute();
        recorder.await();

        assertEquals("PUT", seen[0]);
        assertEquals("/task/Provider/Name", seen[1]);
    }

    @Test
    public void failedConnectionGoesToOnMessage() throws Exception {
        // The server is stopped before the request, so the connection fails and nothing reaches
        // the handler.
        http.stop(0);
        settings.requestGet(recorder, "Provider");
        recorder.await();

        assertTrue(recorder.message, recorder.message.contains("Exception"));
        assertNull(recorder.body);
        // Status keeps its default 0 and body stays null, because only onMessage fired.
        assertEquals(0, recorder.status);
    }

    private static class Recorder implements ApiCallback {
        int status;
        int progress;
        String body;
        String message;
        boolean done;

        /**
         * Holds the latest progress value; it does not mark the request done.
         */
        public void onPositionChanged(int pos) {
            progress = pos;
        }

        /**
         * For this task the first argument carries the HTTP status and the second the response
         * body.
         */
        public void onPositionValue(int pos, String json) {
            status = pos;
            body = json;
            done = true;
        }

        public void onMessage(String text) {
            message = text;
            done = true;
        }

        /**
         * Polls for up to 10 seconds, idling the main looper each time so posted callbacks can
         * run, and fails with "no answer" if none arrived.
         */
        void await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no answer", done);
        }
    }
}
