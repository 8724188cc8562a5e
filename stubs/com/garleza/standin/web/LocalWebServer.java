/*
 * Stand-in for the web services the apps call (radio directory, feeds, map services...): a small
 * HTTP server on loopback that answers each GET or POST with the file of the same path under its
 * data folder, the file named path?query first where there is one (404 when there is none), and
 * remembers the requests it got. The setting that names
 * a service's base address is pointed at baseUrl().
 */
package com.garleza.standin.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocalWebServer implements AutoCloseable {
    /** One request as received: method, path with query, and body. */
    public static class Request {
        public final String method;
        public final String path;
        public final String body;

        Request(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }
    }

    private final File dataFolder;
    private final HttpServer server;
    private final List<Request> requests = new CopyOnWriteArrayList<Request>();

    public LocalWebServer(File dataFolder) throws IOException {
        this.dataFolder = dataFolder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public List<Request> requests() {
        return requests;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        requests.add(new Request(exchange.getRequestMethod(), query == null ? path : path + "?" + query,
                body.toString(StandardCharsets.UTF_8)));
        File file = new File(dataFolder, query == null ? path : path + "?" + query).getCanonicalFile();
        if (!file.isFile()) {
            file = new File(dataFolder, path).getCanonicalFile();
        }
        boolean served = file.isFile() && file.getPath().startsWith(dataFolder.getCanonicalPath());
        byte[] answer = served ? Files.readAllBytes(file.toPath()) : new byte[0];
        exchange.sendResponseHeaders(served ? 200 : 404, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
