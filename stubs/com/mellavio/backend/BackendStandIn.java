/*
 * Stands in for the servers the app talks to: its own backend (weather, transit messages, service
 * alerts, device status, invite codes), the transit-map image server and the public NextBus XML
 * feed (predictions, vehicle locations). One small in-process HTTP server on a free loopback port;
 * every answer is computed from the data file it is given and from the request. Invite codes are
 * never approved and device status never grants ad removal (isremoveads is always false).
 */
package com.mellavio.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class BackendStandIn {
    private static final String[] WEATHER_FIELDS = {"cityName", "lat", "lon", "temp", "tempMax", "tempMin", "weatherCondition", "windDegree", "windSpeed"};
    private final JsonObject data;
    private final File baseDir;
    private final long startMillis = System.currentTimeMillis();
    private final HttpServer server;

    /** Starts on a free loopback port; map paths in the file are relative to its folder. */
    public static BackendStandIn start(File dataFile) throws IOException {
        String json = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        return new BackendStandIn(json, dataFile.getAbsoluteFile().getParentFile());
    }

    private BackendStandIn(String json, File baseDir) throws IOException {
        this.data = new JsonParser().parse(json).getAsJsonObject();
        this.baseDir = baseDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** "http://127.0.0.1:PORT", the value for the system property ttctransit.server. */
    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort(); }
    public void stop() { server.stop(0); }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String token = ex.getRequestHeaders().getFirst("AuthToken");
            if (path.equals("/service/publicXMLFeed")) feed(ex, q);
            else if (path.startsWith("/api/") && (token == null || token.trim().isEmpty())) send(ex, 401, "application/json", "{\"error\":\"AuthToken missing\"}");
            else if (path.equals("/api/weather/get")) weather(ex, q);
            else if (path.equals("/api/transitMap/download")) map(ex, q.get("name"));
            else if (path.equals("/api/messages/get")) send(ex, 200, "application/json", messages(q).toString());
            else if (path.equals("/api/alerts/get")) send(ex, 200, "application/json", alerts(q.get("agency")).toString());
            else if (path.equals("/api/device/status") || path.equals("/api/invite/validate")) invite(ex, path.endsWith("status"));
            else send(ex, 404, "text/plain", "no such path: " + path);
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    // ---- NextBus XML feed
    private void feed(HttpExchange ex, Map<String, String> q) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<body copyright=\"Stand-in data\">\n");
        String command = q.get("command");
        if (!"ttc".equals(q.get("a"))) error(xml, "Agency parameter \"a=" + q.get("a") + "\" is not valid.");
        else if ("predictions".equals(command)) predictions(xml, q.get("stopId"), q.get("routeTag"));
        else if ("vehicleLocations".equals(command)) vehicles(xml, q.get("r"), q.get("t"));
        else error(xml, "Command \"" + command + "\" is not supported.");
        send(ex, 200, "text/xml; charset=utf-8", xml.append("</body>\n").toString());
    }

    private void predictions(StringBuilder xml, String stopId, String routeTag) {
        JsonObject stop = obj(obj(data, "stops"), stopId);
        if (stop == null) { error(xml, "Stop id \"" + stopId + "\" is not valid for agency \"ttc\"."); return; }
        long now = System.currentTimeMillis(), elapsed = (now - startMillis) / 1000;
        StringBuilder out = new StringBuilder();
        for (JsonElement r : arr(stop, "routes")) {
            JsonObject route = r.getAsJsonObject();
            String tag = str(route, "tag");
            if (routeTag != null && !routeTag.isEmpty() && !routeTag.equals(tag)) continue;
            out.append("<predictions agencyTitle=\"Toronto Transit Commission\"").append(attr("routeTitle", str(route, "title")))
                    .append(attr("routeTag", tag)).append(attr("stopTitle", str(stop, "title"))).append(attr("stopTag", stopId));
            StringBuilder dirs = new StringBuilder();
            String firstTitle = null;
            for (JsonElement d : arr(route, "directions")) {
                JsonObject dir = d.getAsJsonObject();
                if (firstTitle == null) firstTitle = str(dir, "title");
                List<JsonObject> coming = new ArrayList<>();
                for (JsonElement a : arr(dir, "arrivals"))
                    if (a.getAsJsonObject().get("seconds").getAsLong() - elapsed >= 0) coming.add(a.getAsJsonObject());
                if (coming.isEmpty()) continue;
                coming.sort(Comparator.comparingLong(a -> a.get("seconds").getAsLong()));
                dirs.append("  <direction").append(attr("title", str(dir, "title"))).append(">\n");
                for (JsonObject a : coming) {
                    long secs = a.get("seconds").getAsLong() - elapsed;
                    // isDeparture is always false here, and dirTag and block are never written,
                    // though the public feed's predictions carry them.
                    dirs.append("    <prediction").append(attr("epochTime", String.valueOf(now + secs * 1000))).append(attr("seconds", String.valueOf(secs)))
                            .append(attr("minutes", String.valueOf(secs / 60))).append(attr("isDeparture", "false"))
                            .append(attr("branch", a.has("branch") ? str(a, "branch") : tag)).append(attr("vehicle", str(a, "vehicle")))
                            .append(attr("tripTag", str(a, "trip"))).append("/>\n");
                }
                dirs.append("  </direction>\n");
            }
            if (dirs.length() == 0) out.append(attr("dirTitleBecauseNoPredictions", firstTitle == null ? str(route, "title") : firstTitle)).append(">\n");
            else out.append(">\n").append(dirs);
            out.append("</predictions>\n");
        }
        if (out.length() == 0) error(xml, "Route \"" + routeTag + "\" does not serve stop id \"" + stopId + "\".");
        else xml.append(out);
    }

    private void vehicles(StringBuilder xml, String route, String since) {
        long now = System.currentTimeMillis(), elapsed = (now - startMillis) / 1000, t = since == null ? 0 : Long.parseLong(since);
        for (JsonElement e : arr(obj(data, "vehicles"), route)) {
            JsonObject v = e.getAsJsonObject();
            long secs = (v.has("secsSinceReport") ? v.get("secsSinceReport").getAsLong() : 0) + elapsed;
            if (now - secs * 1000 <= t) continue;
            // Vehicles get no dirTag or speedKmHr attribute here, though the public feed's
            // vehicleLocations answer includes both.
            xml.append("<vehicle").append(attr("id", str(v, "id"))).append(attr("routeTag", route)).append(attr("lat", str(v, "lat")))
                    .append(attr("lon", str(v, "lon"))).append(attr("secsSinceReport", String.valueOf(secs)))
                    .append(attr("predictable", v.has("predictable") ? str(v, "predictable") : "true"))
                    .append(attr("heading", v.has("heading") ? str(v, "heading") : "0")).append("/>\n");
        }
        xml.append("<lastTime").append(attr("time", String.valueOf(now))).append("/>\n");
    }

    private static void error(StringBuilder xml, String text) {
        xml.append("<Error shouldRetry=\"false\">\n").append(esc(text)).append("\n</Error>\n");
    }

    // ---- app backend
    private void weather(HttpExchange ex, Map<String, String> q) throws IOException {
        JsonObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JsonElement e : arr(data, "weather")) {
            JsonObject w = e.getAsJsonObject();
            if (q.get("city") != null) {
                // "Toronto,CA": the city name, then an optional country code.
                if (q.get("city").split(",")[0].trim().equalsIgnoreCase(str(w, "cityName"))) best = w;
            } else if (q.get("lat") != null && q.get("lon") != null) {
                double dLat = w.get("lat").getAsDouble() - Double.parseDouble(q.get("lat"));
                double dLon = (w.get("lon").getAsDouble() - Double.parseDouble(q.get("lon"))) * Math.cos(Math.toRadians(w.get("lat").getAsDouble()));
                if (dLat * dLat + dLon * dLon < bestDistance) { bestDistance = dLat * dLat + dLon * dLon; best = w; }
            }
        }
        if (best == null) { send(ex, 404, "application/json", "{\"error\":\"no weather for this place\"}"); return; }
        JsonObject out = new JsonObject();
        for (String field : WEATHER_FIELDS) if (best.has(field)) out.add(field, best.get(field));
        send(ex, 200, "application/json", out.toString());
    }

    private void map(HttpExchange ex, String name) throws IOException {
        JsonObject maps = obj(data, "maps");
        File file = name == null || maps == null || !maps.has(name) ? null : new File(baseDir, maps.get(name).getAsString());
        if (file == null || !file.isFile()) { send(ex, 404, "text/plain", "no map named " + name); return; }
        String n = file.getName().toLowerCase();
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : n.endsWith(".gif") ? "image/gif" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file.toPath()));
    }

    private JsonArray messages(Map<String, String> q) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(data, "messages")) {
            JsonObject m = e.getAsJsonObject();
            if (!matches(m, "agency", q.get("agency")) || !matches(m, "app", q.get("app"))) continue;
            JsonObject message = new JsonObject();
            message.addProperty("title", str(m, "title"));
            message.addProperty("url", str(m, "url"));
            out.add(message);
        }
        return out;
    }

    private JsonArray alerts(String agency) {
        long now = System.currentTimeMillis();
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr(data, "alerts")) {
            JsonObject a = e.getAsJsonObject();
            if (!matches(a, "agency", agency)) continue;
            JsonElement date = a.get("effectDate");
            long effect = a.has("effectMinutesAgo") ? now - a.get("effectMinutesAgo").getAsLong() * 60000
                    : date == null ? 0 : date.getAsJsonPrimitive().isNumber() ? date.getAsLong() : Instant.parse(date.getAsString()).toEpochMilli();
            JsonObject alert = new JsonObject();
            alert.addProperty("title", str(a, "title"));
            alert.addProperty("description", str(a, "description"));
            alert.addProperty("mode", a.has("mode") ? a.get("mode").getAsInt() : 0);
            alert.addProperty("effectDate", effect);
            list.add(alert);
        }
        list.sort(Comparator.comparingLong((JsonObject a) -> a.get("effectDate").getAsLong()).reversed());
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    /** Device status (status true) or invite-code validation, both from a posted invite. */
    private void invite(HttpExchange ex, boolean status) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) { send(ex, 405, "text/plain", "POST an invite"); return; }
        JsonObject invite = new JsonParser().parse(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        String deviceId = str(invite, "deviceid");
        if (deviceId == null || (!status && str(invite, "code") == null)) { send(ex, 400, "application/json", "{\"error\":\"deviceid and code are required\"}"); return; }
        JsonObject out = new JsonObject();
        if (status) {
            JsonObject devices = obj(data, "devices"), device = obj(devices, deviceId);
            if (device == null) device = obj(devices, "*");
            if (device == null) device = new JsonObject();
            out.addProperty("appname", str(invite, "appname"));
            out.addProperty("code", ownCode(deviceId));
            out.addProperty("deviceid", deviceId);
            out.addProperty("gid", str(device, "gid"));
            out.addProperty("codeallowed", device.has("codeallowed") ? device.get("codeallowed").getAsBoolean()
                    : invite.has("codeallowed") && invite.get("codeallowed").getAsBoolean());
            out.addProperty("install", device.has("install") ? device.get("install").getAsInt() : 0);
            out.addProperty("totalinstall", device.has("totalinstall") ? device.get("totalinstall").getAsInt() : 0);
            out.addProperty("isremoveads", false);
        } else {
            boolean own = str(invite, "code").trim().equalsIgnoreCase(ownCode(deviceId));
            out.addProperty("approved", false);
            out.addProperty("reason", own ? "a device cannot use its own code" : "this server approves no invite code");
        }
        send(ex, 200, "application/json", new Gson().toJson(out));
    }

    /** A device's own invite code: six characters derived from its id. */
    static String ownCode(String deviceId) { return UUID.nameUUIDFromBytes(deviceId.getBytes(StandardCharsets.UTF_8)).toString().substring(0, 6).toUpperCase(); }

    // ---- helpers
    private static boolean matches(JsonObject o, String field, String wanted) { return !o.has(field) || wanted == null || str(o, field).equalsIgnoreCase(wanted); }
    private static JsonObject obj(JsonObject o, String key) { return o == null || key == null || !o.has(key) || !o.get(key).isJsonObject() ? null : o.getAsJsonObject(key); }
    private static JsonArray arr(JsonObject o, String key) { return o == null || key == null || !o.has(key) || !o.get(key).isJsonArray() ? new JsonArray() : o.getAsJsonArray(key); }
    private static String str(JsonObject o, String key) { return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString(); }
    private static String attr(String name, String value) { return value == null ? "" : " " + name + "=\"" + esc(value) + "\""; }
    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        return q;
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException { send(ex, status, type, body.getBytes(StandardCharsets.UTF_8)); }
    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }
}
