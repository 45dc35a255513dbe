/*
 * Answers HTTP requests on a fixed local port during each JUnit test with replies the test sets,
 * and records what each request carried. JUnit calls before() to start the server and after() to
 * stop it. The test thread writes replies and reads received while the server's thread does the
 * opposite, hence the concurrent maps.
 */
package com.example.unlock;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/**
 * An HTTP server on this machine, for the length of a test, that answers each path as the test sets
 * it and keeps what it was sent.
 */
public final class TestServer extends ExternalResource {
    /** Path → the last request's decoded query and body. */
    public final Map<String, String> received = new ConcurrentHashMap<>();
    /**
     * Path → {status code as Integer, body bytes}; a later reply() for a path replaces the earlier
     * one from the next request on.
     */
    private final Map<String, Object[]> replies = new ConcurrentHashMap<>();
    private final int port;
    private HttpServer server;

    public TestServer(int port) {
        this.port = port;
    }

    @Override
    protected void before() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Query and body are joined with "&" and decoded together, so each path keeps one
            // string, overwritten by every new request.
            received.put(path, URLDecoder.decode(exchange.getRequestURI().getRawQuery() + "&" + body, "UTF-8"));
            // A path with no reply set gets 404 and an empty body.
            Object[] reply = replies.getOrDefault(path, new Object[] {404, new byte[0]});
            byte[] bytes = (byte[]) reply[1];
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            exchange.sendResponseHeaders((Integer) reply[0], bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public void reply(String path, int code, String body) {
        reply(path, code, body.getBytes(StandardCharsets.UTF_8));
    }

    public void reply(String path, int code, byte[] body) {
        replies.put(path, new Object[] {code, body});
    }

    @Override
    public void after() {
        // A delay of 0 stops at once without waiting for open exchanges, freeing the port for the
        // next test.
        server.stop(0);
    }

    /** Runs the main looper, its clock 100 ms a step, until done holds, for at most 20 seconds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Returns without failing if done never holds, so the caller must check it; each pass's 20
        // ms sleep lets server and worker threads progress.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
