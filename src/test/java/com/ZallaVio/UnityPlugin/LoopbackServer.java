/*
 * Test HTTP server and client helpers. The handler records each request's headers, query and body
 * into volatile fields for the test thread, then answers with the current body and content type,
 * cut at a Range start. get and readAll are the client side, used to read both this server and the
 * plug-in's media server.
 */
package com.ZallaVio.UnityPlugin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An HTTP server on 127.0.0.1 at a free port that answers every request with one body of one type,
 * from byte N for a Range of bytes=N-, and keeps the last request.
 */
public final class LoopbackServer implements AutoCloseable {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    private final HttpServer server;
    public final Headers responseHeaders = new Headers();
    /**
     * Tests change the reply and read the last request from their own thread while the handler
     * runs on the server's thread, hence volatile.
     */
    public volatile String contentType;
    public volatile byte[] body;
    public volatile Headers requestHeaders;
    public volatile String requestQuery;
    public volatile byte[] requestBody;

    public LoopbackServer(String contentType, byte[] body) throws IOException {
        this.contentType = contentType;
        this.body = body;
        // Port 0 takes a free port, which url reads back; backlog 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requestHeaders = exchange.getRequestHeaders();
            requestQuery = exchange.getRequestURI().getQuery();
            requestBody = readAll(exchange.getRequestBody());
            String range = requestHeaders.getFirst("Range");
            Matcher matcher = RANGE.matcher(range == null ? "" : range);
            // Only bytes=N- counts, as in MediaWebServer; bytes=0- starts at 0 and so gets 200,
            // since 206 is sent only when start is above 0.
            int start = matcher.matches() ? Integer.parseInt(matcher.group(1)) : 0;
            byte[] answer = Arrays.copyOfRange(this.body, start, this.body.length);
            // Extra headers go first so that the Content-Type set next replaces any given in
            // responseHeaders.
            exchange.getResponseHeaders().putAll(responseHeaders);
            exchange.getResponseHeaders().set("Content-Type", this.contentType);
            exchange.sendResponseHeaders(start > 0 ? 206 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** A GET of url with the given Range header (or none): the status, then the body. */
    public static Object[] get(String url, String range) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        int status = connection.getResponseCode();
        // HttpURLConnection throws from getInputStream on statuses of 400 and up, so those bodies
        // come from the error stream.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        return new Object[]{status, readAll(in)};
    }
}
