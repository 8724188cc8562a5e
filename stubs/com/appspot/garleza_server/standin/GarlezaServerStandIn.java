/*
 * Stand-in for the product's own server (Cloud Endpoints behind the com.appspot.garleza_server clients),
 * run on loopback. It opens sessions (POST /session), refuses every licence and free-trial request the way
 * the real server refuses (HTTP 400/401 with an error message), and keeps game scores in memory to answer
 * the ranking calls. Point the clients at it with the setting garleza.server.url = getUrl().
 */
package com.appspot.garleza_server.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class GarlezaServerStandIn {

    private static final String API = "/_ah/api/";

    private final HttpServer server;
    private final Set<String> sessions = Collections.synchronizedSet(new java.util.HashSet<String>());
    /** game id + "/" + options id → user id → score entry (score, nickname, date) */
    private final Map<String, Map<String, JsonObject>> scores = new HashMap<>();

    private GarlezaServerStandIn(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on a free loopback port. */
    public static GarlezaServerStandIn start() throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final GarlezaServerStandIn standIn = new GarlezaServerStandIn(httpServer);
        httpServer.createContext("/", exchange -> {
            try {
                standIn.handle(exchange);
            } finally {
                exchange.close();
            }
        });
        httpServer.start();
        return standIn;
    }

    /** @return the base URL to put in the setting garleza.server.url */
    public String getUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        if (path.equals("/session") && "POST".equals(exchange.getRequestMethod())) {
            String session = UUID.randomUUID().toString();
            sessions.add(session);
            send(exchange, 200, "text/plain", session);
            return;
        }
        if (!path.startsWith(API)) {
            error(exchange, 404, "Not Found");
            return;
        }
        String[] parts = path.substring(API.length()).split("/");
        String api = parts[0];
        String method = parts.length > 2 ? parts[2] : "";
        boolean hasSession = sessions.contains(exchange.getRequestHeaders().getFirst("Session-ID"));
        switch (api) {
            case "licenceAPI":
                if (!hasSession) {
                    error(exchange, 401, "Invalid Session ID");
                } else if (method.equals("activateLicence")) {
                    error(exchange, 400, "Invalid IMEI and/or serialLicence");
                } else if (method.equals("upgradeLicence")) {
                    error(exchange, 400, "Invalid IMEI and/or serialUpgrade");
                } else if (method.equals("refreshOldLicence")) {
                    error(exchange, 400, "Invalid LicenceHash");
                } else {
                    error(exchange, 400, "No licence found");
                }
                break;
            case "freeTrialAPI":
                // Free trials are granted to signed-in Google users only, and no sign-in exists here.
                error(exchange, 401, "Invalid credentials");
                break;
            case "gameScoreRankingAPI":
                handleScores(exchange, method, parts, body, hasSession);
                break;
            default:
                error(exchange, 404, "Not Found");
                break;
        }
    }

    private void handleScores(HttpExchange exchange, String method, String[] parts, String body, boolean hasSession) throws IOException {
        if (parts.length < 6) {
            error(exchange, 404, "Not Found");
            return;
        }
        String userId = parts[3];
        String board = parts[4] + "/" + parts[5];
        synchronized (scores) {
            Map<String, JsonObject> boardScores = scores.get(board);
            if (boardScores == null) {
                boardScores = new LinkedHashMap<>();
                scores.put(board, boardScores);
            }
            List<String> ranking = ranking(boardScores);
            switch (method) {
                case "submitScore": {
                    if (!hasSession) {
                        error(exchange, 401, "Invalid Session ID");
                        return;
                    }
                    JsonObject submitted = JsonParser.parseString(body.isEmpty() ? "{}" : body).getAsJsonObject();
                    JsonObject entry = new JsonObject();
                    entry.addProperty("score", submitted.has("score") ? submitted.get("score").getAsInt() : 0);
                    entry.addProperty("nickname", submitted.has("nickname") ? submitted.get("nickname").getAsString() : "");
                    entry.addProperty("date", submitted.has("date") ? submitted.get("date").getAsString() : String.valueOf(System.currentTimeMillis()));
                    boardScores.put(userId, entry);
                    ranking = ranking(boardScores);
                    sendJson(exchange, entryFor(boardScores, ranking, userId, userId));
                    break;
                }
                case "gamescoreinfo":
                    if (!boardScores.containsKey(userId)) {
                        error(exchange, 404, "No score found");
                    } else {
                        sendJson(exchange, entryFor(boardScores, ranking, userId, userId));
                    }
                    break;
                case "gamescoreinfocollection": {
                    int offset = parts.length > 6 ? Integer.parseInt(parts[6]) : 0;
                    int limit = parts.length > 7 ? Integer.parseInt(parts[7]) : 10;
                    JsonArray items = new JsonArray();
                    for (int i = Math.max(0, offset); i < ranking.size() && i < offset + limit; i++) {
                        items.add(entryFor(boardScores, ranking, ranking.get(i), userId));
                    }
                    JsonObject collection = new JsonObject();
                    collection.add("items", items);
                    sendJson(exchange, collection);
                    break;
                }
                default:
                    error(exchange, 404, "Not Found");
                    break;
            }
        }
    }

    /** User ids of a board, best score first; equal scores keep the earlier date first. */
    private static List<String> ranking(final Map<String, JsonObject> boardScores) {
        List<String> users = new ArrayList<>(boardScores.keySet());
        users.sort((a, b) -> {
            JsonObject x = boardScores.get(a);
            JsonObject y = boardScores.get(b);
            int byScore = Integer.compare(y.get("score").getAsInt(), x.get("score").getAsInt());
            return byScore != 0 ? byScore : Long.compare(Long.parseLong(x.get("date").getAsString()), Long.parseLong(y.get("date").getAsString()));
        });
        return users;
    }

    /** An entry as the clients read it: rank from 0 (the best score), flag 1 on the asking user's own score. */
    private static JsonObject entryFor(Map<String, JsonObject> boardScores, List<String> ranking, String userId, String askingUserId) {
        JsonObject entry = boardScores.get(userId).deepCopy();
        entry.addProperty("rank", ranking.indexOf(userId));
        entry.addProperty("flag", userId.equals(askingUserId) ? 1 : 0);
        return entry;
    }

    private static void error(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject detail = new JsonObject();
        detail.addProperty("domain", "global");
        detail.addProperty("reason", code == 401 ? "required" : code == 404 ? "notFound" : "badRequest");
        detail.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(detail);
        JsonObject error = new JsonObject();
        error.add("errors", errors);
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject root = new JsonObject();
        root.add("error", error);
        send(exchange, code, "application/json; charset=UTF-8", root.toString());
    }

    private static void sendJson(HttpExchange exchange, JsonElement json) throws IOException {
        send(exchange, 200, "application/json; charset=UTF-8", json.toString());
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
