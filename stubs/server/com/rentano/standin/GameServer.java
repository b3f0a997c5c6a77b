/*
 * Stand-in for the game's server (it can't be had here): a small HTTP server on 127.0.0.1 that answers each
 * endpoint the app's jobs call with the JSON fields the app reads. Fixed answers come from one data file,
 * stubs/server/data.json (one object per area of the app, each mapping "<path>" or "<METHOD> <path>" to the answer;
 * paths are relative to the API base "v1.3/"); where the app
 * checks a value (ids, amounts, codes), a route written in Java derives the answer from what the request carries.
 * Image fields of the data file are addresses on this server ("{port}" stands for its port); it answers every path
 * under "images/" with one small plain placeholder image.
 * The app reaches it only through its own setting: ServerConfig's stored base URL (see url()).
 */
package com.rentano.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class GameServer {

    /** Base path every URL of the app starts with (ApiUrls appends paths to ".../v1.3/"). */
    public static final String API = "/v1.3/";
    private static GameServer instance;

    /** A request as the server received it. */
    public static class Call {
        public final String method, path;
        public final JSONObject body;
        public final Map<String, String> headers;
        public final byte[] raw;

        Call(String method, String path, JSONObject body, Map<String, String> headers, byte[] raw) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.headers = headers;
            this.raw = raw;
        }
    }

    /** Derives an answer from the request; returns null to fall back to the data file. */
    public interface Route {
        Object answer(Call call) throws Exception;
    }

    private final HttpServer http;
    private final JSONObject data;
    private final Map<String, Route> routes = new HashMap<>();
    private final List<Call> calls = Collections.synchronizedList(new ArrayList<>());
    /** State the routes share (issued codes, orders ...), cleared by reset(). */
    public final Map<String, Object> state = Collections.synchronizedMap(new HashMap<>());

    private GameServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        data = new JSONObject();
        JSONObject areas = new JSONObject(new String(Files.readAllBytes(dataFile().toPath()), StandardCharsets.UTF_8)
                .replace("{port}", String.valueOf(http.getAddress().getPort())));
        for (java.util.Iterator<String> a = areas.keys(); a.hasNext(); ) {
            JSONObject area = areas.getJSONObject(a.next());
            for (java.util.Iterator<String> k = area.keys(); k.hasNext(); ) {
                String key = k.next();
                data.put(key, area.get(key));
            }
        }
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        Routes.register(this);
    }

    /** The server of this JVM, started on first use on a free port of 127.0.0.1. */
    public static synchronized GameServer get() {
        if (instance == null) {
            try {
                instance = new GameServer(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    /** The base URL to store as the app's server setting (this class loader's server: a sandbox has its own). */
    public static String url() {
        return "http://127.0.0.1:" + get().http.getAddress().getPort() + API;
    }

    /** A second route for the same path is asked first; when it answers null the earlier one is asked. */
    public void route(String path, Route route) {
        Route earlier = routes.get(path);
        routes.put(path, earlier == null ? route : call -> {
            Object answer = route.answer(call);
            return answer != null ? answer : earlier.answer(call);
        });
    }

    /** The data file's answer for a path (a copy, free to change). */
    public JSONObject answer(String path) {
        try {
            return new JSONObject(data.getJSONObject(path).toString());
        } catch (Exception e) {
            throw new IllegalArgumentException("no answer for " + path + " in data.json");
        }
    }

    public List<Call> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    /** The last request made to a path, or null. */
    public Call last(String path) {
        List<Call> all = calls();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).path.equals(path)) return all.get(i);
        }
        return null;
    }

    public void reset() {
        calls.clear();
        state.clear();
    }

    private static File dataFile() {
        File dir = new File(System.getProperty("user.dir"));
        for (; dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/server/data.json");
            if (f.isFile()) return f;
        }
        throw new IllegalStateException("stubs/server/data.json not found");
    }

    /** The placeholder image: a plain grey 8x8 PNG. */
    private static final byte[] IMAGE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAAAAADhZOFXAAAADklEQVR42mM4AAUMlDEAwKIwAcWteRkAAAAASUVORK5CYII=");

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String text;
        try {
            String path = exchange.getRequestURI().getPath();
            path = path.startsWith(API) ? path.substring(API.length()) : path.substring(1);
            if (path.startsWith("images/")) {
                calls.add(new Call(exchange.getRequestMethod(), path, null, new HashMap<>(), new byte[0]));
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, IMAGE.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(IMAGE);
                }
                return;
            }
            byte[] raw = readAll(exchange.getRequestBody());
            String method = exchange.getRequestMethod();
            Map<String, String> headers = new HashMap<>();
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            JSONObject body = null;
            String ct = headers.getOrDefault("content-type", "");
            if (raw.length > 0 && !ct.startsWith("multipart")) {
                body = new JSONObject(new String(raw, StandardCharsets.UTF_8));
            }
            Call call = new Call(method, path, body, headers, raw);
            calls.add(call);
            Object reply = null;
            Route route = routeFor(path);
            if (route != null) reply = route.answer(call);
            if (reply == null && data.has(method + " " + path)) reply = data.get(method + " " + path);
            if (reply == null && data.has(path)) reply = data.get(path);
            if (reply == null) {
                code = 404;
                reply = new JSONObject().put("status", 0).put("message", "unknown endpoint " + path);
            }
            if (reply instanceof Integer) {              // a bare HTTP status from a route
                code = (Integer) reply;
                reply = new JSONObject().put("status", 0).put("message", "HTTP " + code);
            }
            text = reply.toString();
        } catch (Exception e) {
            code = 500;
            text = "{\"status\":0,\"message\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** Exact path first, then the longest registered prefix ending in "/" (paths that carry an id). */
    private Route routeFor(String path) {
        Route r = routes.get(path);
        if (r != null) return r;
        String best = null;
        for (String key : routes.keySet()) {
            if (key.endsWith("*") && path.startsWith(key.substring(0, key.length() - 1))
                    && (best == null || key.length() > best.length())) best = key;
        }
        return best == null ? null : routes.get(best);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
