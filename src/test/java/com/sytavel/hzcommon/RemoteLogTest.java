/*
 * Robolectric tests for the remote log printer and the HTTP helper, run against a real HttpServer
 * on a loopback port. Its handler queues every request and answers any path with a small JSON body
 * and an Authorization header, with status 500 only for /fail. next() waits for sent requests and
 * Answer waits for callbacks, which must run on the main looper.
 */
package com.sytavel.hzcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sytavel.hzcommon.log.HZLog;
import com.sytavel.hzcommon.log.HZRemoteLogPrinter;
import com.sytavel.hzcommon.utils.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RemoteLogTest {
    private HttpServer server;
    private String base;
    /** Each request the server got: method, path, query, Authorization, body. */
    private final BlockingQueue<String[]> received = new LinkedBlockingQueue<String[]>();

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                // getQuery is null when the URL has no query, which the POST test checks.
                received.add(new String[]{ex.getRequestMethod(), ex.getRequestURI().getPath(),
                        ex.getRequestURI().getQuery(), ex.getRequestHeaders().getFirst("Authorization"), body});
                byte[] answer = "{\"ok\":1}".getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().add("Authorization", "server-token");
                ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/fail") ? 500 : 200, answer.length);
                OutputStream out = ex.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Sends are asynchronous, so this waits up to 10 seconds and fails if nothing arrives.
     */
    private String[] next() throws InterruptedException {
        String[] request = received.poll(10, TimeUnit.SECONDS);
        assertTrue("no request arrived", request != null);
        return request;
    }

    /** Records the answer and idles the main looper until it comes. */
    private static class Answer implements HttpUtil.Callback {
        boolean done;
        boolean onMain;
        JSONObject response;

        @Override
        public void onResponse(JSONObject response) {
            this.response = response;
            this.onMain = Looper.myLooper() == Looper.getMainLooper();
            this.done = true;
        }

        JSONObject get() throws InterruptedException {
            // Up to 1000 rounds of 10 ms, about 10 seconds; each round idles the paused main
            // looper so a callback posted there can run.
            for (int i = 0; i < 1000 && !done; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The response may be null; only its arrival and its thread are checked.
            assertTrue(done && onMain);
            return response;
        }
    }

    @Test
    public void printSendsOneBatchAndPrintImmediateOneEntry() throws Exception {
        // Both entries are printed before anything is sent, and the test expects them in a single
        // request in print order.
        HZRemoteLogPrinter printer = new HZRemoteLogPrinter(base + "/batch", 1000);
        printer.print(new HZLog("game", "first"));
        printer.print(new HZLog("game", "second"));
        String[] request = next();
        assertEquals("/batch", request[1]);
        // The body's log field holds the batch as a JSON array in string form, hence the second
        // parse.
        JSONArray batch = new JSONArray(new JSONObject(request[4]).getString("log"));
        assertEquals(2, batch.length());
        assertEquals("first", batch.getJSONObject(0).getString("msg"));
        assertEquals("second", batch.getJSONObject(1).getString("msg"));
        // Stopping first keeps later batch sends from being read as the immediate request.
        printer.stop();

        printer.printImmediate(base + "/now", new HZLog("game", "third"));
        request = next();
        assertEquals("/now", request[1]);
        // Here log holds one entry as a JSON object string rather than an array.
        assertEquals("third", new JSONObject(new JSONObject(request[4]).getString("log")).getString("msg"));
    }

    @Test
    public void failedSendStopsTimerUntilNextPrint() throws Exception {
        HZRemoteLogPrinter printer = new HZRemoteLogPrinter(base + "/fail", 1000);
        printer.print(new HZLog("game", "lost"));
        next();
        // Idles the main looper each round so work posted there after the failed send can clear
        // running.
        for (int i = 0; i < 1000 && printer.running; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(printer.running);
        printer.print(new HZLog("game", "again"));
        assertTrue(printer.running);
        printer.stop();
    }

    @Test
    public void getPutsParamsInQueryAndPostInJsonBody() throws Exception {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("x", 1);
        params.put("y", "b");
        // Params join in map order as key=value pairs with &; a null map leaves the URL unchanged.
        assertEquals("a?x=1&y=b", HttpUtil.getGetUrl("a", params));
        assertEquals("a", HttpUtil.getGetUrl("a", null));

        Answer answer = new Answer();
        // The token is sent as the Authorization header and the params as the query string.
        HttpUtil.httpGet(base + "/get", "my-token", params, answer);
        String[] request = next();
        assertEquals("GET", request[0]);
        assertEquals("x=1&y=b", request[2]);
        assertEquals("my-token", request[3]);
        JSONObject response = answer.get();
        assertEquals(1, response.getInt("ok"));
        // The parsed response also carries the server's Authorization header under the key token.
        assertEquals("server-token", response.getString("token"));

        answer = new Answer();
        // POST sends the params as a JSON body with no query, and a null token sends no
        // Authorization header.
        HttpUtil.httpPost(base + "/post", null, params, answer);
        request = next();
        assertEquals("POST", request[0]);
        assertNull(request[2]);
        assertNull(request[3]);
        assertEquals("b", new JSONObject(request[4]).getString("y"));
        answer.get();
    }

    @Test
    public void errorStatusOrMissingServerGivesNull() throws Exception {
        Answer answer = new Answer();
        // A 500 status reaches the callback as a null response rather than an exception.
        HttpUtil.httpGet(base + "/fail", null, null, answer);
        assertNull(answer.get());

        // With the server gone the connection itself fails, and that must also end in a null
        // response.
        server.stop(0);
        answer = new Answer();
        HttpUtil.httpPost(base + "/post", null, new LinkedHashMap<String, Object>(), answer);
        assertNull(answer.get());
    }
}
