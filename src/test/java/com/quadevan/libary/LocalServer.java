/*
 * A loopback HTTP server for the library's network tests. Each request is recorded as a Hit before
 * the handler function builds the Reply, so the test can check what the client sent whatever the
 * answer was. awaitOnMain lets a test wait for results that arrive on the Robolectric main looper.
 */
package com.quadevan.libary;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import static org.robolectric.Shadows.shadowOf;

/** A loopback HTTP server for the library's network tests; records every request it gets. */
public class LocalServer implements AutoCloseable {
    public static class Hit {
        /**
         * query is decoded and rawQuery is as sent; token and contentType hold the first value of
         * those headers, or null when absent.
         */
        public String method, path, query, rawQuery, body, token, contentType;
    }

    public static class Reply {
        final int code;
        final byte[] body;

        public Reply(int code, String body) {
            this(code, body.getBytes(StandardCharsets.UTF_8));
        }

        public Reply(int code, byte[] body) {
            this.code = code;
            this.body = body;
        }
    }

    /**
     * Filled on the server's thread and read on the test thread, hence the copy-on-write list.
     */
    public final List<Hit> hits = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public LocalServer(Function<Hit, Reply> handler) throws IOException {
        // Port 0 lets the system pick a free port; url reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context matches every path, so one handler sees all requests.
        server.createContext("/", (HttpExchange ex) -> {
            Hit hit = new Hit();
            hit.method = ex.getRequestMethod();
            hit.path = ex.getRequestURI().getPath();
            hit.query = ex.getRequestURI().getQuery();
            hit.rawQuery = ex.getRequestURI().getRawQuery();
            hit.token = ex.getRequestHeaders().getFirst("token");
            hit.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            hit.body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            // Recorded before the handler runs, so a request counts even if the handler fails.
            hits.add(hit);
            Reply reply = handler.apply(hit);
            // HttpServer treats a length of 0 as chunked encoding, so an empty Reply body is sent
            // chunked.
            ex.sendResponseHeaders(reply.code, reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Runs the main looper until the condition holds (callbacks are posted there from OkHttp's threads). */
    public static void awaitOnMain(BooleanSupplier done) throws InterruptedException {
        // Gives up after ten seconds with an AssertionError. The condition is checked before the
        // first sleep, so one that already holds returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            // Sleeping lets the client threads progress, and idle runs whatever they posted to the
            // main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads 4096 bytes at a time until end of stream.
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    @Override
    public void close() {
        // Stops at once without waiting for exchanges in progress.
        server.stop(0);
    }
}
