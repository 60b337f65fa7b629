/*
 * Test helpers for the screen tests. serve starts a local HTTP server with a fixed reply and
 * points the app's base url at it. waitFor polls until an asynchronous reply has reached the main
 * thread.
 */
package com.nortazo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

/** Test helpers for screens that wait on a server. */
public class Network {

    /** Runs the main looper until the condition holds, for five seconds at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Callbacks posted to the main looper run only when it is idled, so each pass sleeps
            // and then drains it; after 100 passes it returns without failing, and the caller's
            // next assertion reports the timeout.
            ShadowLooper.idleMainLooper();
        }
    }

    /** A server on a free localhost port that answers every request with this code and body. */
    public static HttpServer serve(final int code, final String body) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] bytes = body.getBytes("UTF-8");
                // The length counts UTF-8 bytes, not characters, so a non-ASCII body is sent
                // whole.
                exchange.sendResponseHeaders(code, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        // The property outlives server.stop, so later tests must set it again.
        System.setProperty("nortazo.baseurl", "http://localhost:" + server.getAddress().getPort() + "/");
        return server;
    }
}
