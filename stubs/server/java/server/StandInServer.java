/*
 * Stand-in for the app's quality server, on loopback. It answers the three endpoints the app
 * calls, in the {"code":..,"data":".."} form its parsers read, from the request and the data
 * file beside it (stubs/server/data.json):
 * - POST enum/v1/query_biz_data: for each aid (SHA-256 of a package name, or one of the fixed aids
 *   exceptionStack, popUps, switch) the quality items of that package whose appVersionCode is at
 *   or above the version asked about.
 * - POST check/update: the market entry of each listed package that has a newer version.
 * - GET check/token?pkg=..: the package's token, or code 404.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;

public class StandInServer {
    private static final Set<String> FIXED_AIDS = Set.of("exceptionStack", "popUps", "switch");
    private final HttpServer http;
    private volatile JsonObject data;

    public StandInServer(Path dataFile) throws IOException {
        data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/enum/v1/query_biz_data", exchange -> answer(exchange, queryBizData(body(exchange))));
        http.createContext("/check/update", exchange -> answer(exchange, checkUpdate(body(exchange))));
        http.createContext("/check/token", exchange -> answer(exchange, token(exchange.getRequestURI().getRawQuery())));
        http.start();
    }

    /** Starts the server on a free loopback port and points the app at it. */
    public static StandInServer startForApp() throws IOException {
        StandInServer server = new StandInServer(Path.of("stubs/server/data.json"));
        System.setProperty("alrivio.server", server.baseUrl());
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Replaces the data the server answers from, as the server's operators would. */
    public void setData(JsonObject data) {
        this.data = data;
    }

    public JsonObject getData() {
        return data;
    }

    public void stop() {
        http.stop(0);
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private static void answer(HttpExchange exchange, JsonElement payload) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", payload == null ? 404 : 200);
        if (payload != null) {
            reply.addProperty("data", payload.isJsonPrimitive() ? payload.getAsString() : payload.toString());
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject packages() {
        return data.getAsJsonObject("packages");
    }

    private JsonElement queryBizData(JsonObject request) {
        JsonArray list = new JsonArray();
        for (JsonElement element : request.getAsJsonArray("aids")) {
            JsonObject aid = element.getAsJsonObject();
            String name = aid.get("aid").getAsString();
            int appVersion = aid.get("appVersion").getAsInt();
            JsonArray children = new JsonArray();
            if (FIXED_AIDS.contains(name)) {
                children = data.getAsJsonArray(name);
            } else {
                for (Map.Entry<String, JsonElement> pkg : packages().entrySet()) {
                    if (!sha256(pkg.getKey()).equalsIgnoreCase(name)) {
                        continue;
                    }
                    for (JsonElement item : pkg.getValue().getAsJsonObject().getAsJsonArray("quality")) {
                        if (item.getAsJsonObject().getAsJsonObject("appInfo").get("appVersionCode").getAsInt() >= appVersion) {
                            children.add(item);
                        }
                    }
                }
            }
            JsonObject parent = new JsonObject();
            parent.addProperty("aid", name);
            parent.addProperty("childTotal", children.size());
            parent.add("children", children);
            list.add(parent);
        }
        JsonObject response = new JsonObject();
        response.add("bizVersion", data.get("bizVersion"));
        response.add("updateTime", data.get("updateTime"));
        response.add("list", list);
        return response;
    }

    private JsonElement checkUpdate(JsonObject request) {
        JsonArray items = new JsonArray();
        if (!request.has("upgrades")) {
            return items;
        }
        for (JsonElement element : request.getAsJsonArray("upgrades")) {
            JsonObject upgrade = element.getAsJsonObject();
            String pkgName = upgrade.get("pkgName").getAsString();
            JsonObject pkg = packages().getAsJsonObject(pkgName);
            if (pkg == null || pkg.getAsJsonObject("market").get("verCode").getAsInt() <= upgrade.get("verCode").getAsInt()) {
                continue;
            }
            JsonObject item = pkg.getAsJsonObject("market").deepCopy();
            item.addProperty("pkgName", pkgName);
            items.add(item);
        }
        return items;
    }

    private JsonElement token(String query) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && kv[0].equals("pkg")) {
                JsonObject pkg = packages().getAsJsonObject(URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                return pkg == null || !pkg.has("token") ? null : new Gson().toJsonTree(pkg.get("token").getAsString());
            }
        }
        return null;
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
