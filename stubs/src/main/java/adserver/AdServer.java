// Stand-in for the ad server, not the real ad service: a small HTTP server on 127.0.0.1 that
// answers the SDK's requests from inventory.json beside it, serves the files that the ads name
// and logs every report it receives.
//
// POST /agent/getAd   the request of the managers (AdReporter.buildRequest): a JSON object with
//                     appId, posId, adType, deviceId, appName and token, the hex MD5 of
//                     appId + deviceId + appName. The answer (AdReporter.parseAdSettings,
//                     parseAgData, parseAdList) is the position's inventory entry:
//                     {"res":1,"ads":[..]} when it has own ads, {"res":0,"msg":"ROUTE",
//                     "slots":[..]} when networks serve it, {"res":0,"msg":"NO_FILL"} for an
//                     unknown position and {"res":0,"msg":"BAD_TOKEN"} for a wrong token. Ad
//                     and slot keys are the setter names of AdSettings and AdSlot.
// POST .../applyAd    the ad request of the older views (KyAdBaseView.AdRequestTask), at
//                     /legacy/applyAd or /legacy/bid/applyAd: a form of the query keys of the views'
//                     getApplyInfoContent, among them aid (the view's key), bi, ti and to, the hex
//                     MD5 of aid + bi + ti. The answer (KyAdBaseView's parser) is the entry of aid
//                     under "legacy" in the inventory with "res":1 added:
//                     {"res":1,"serverAgent":0|1,"agt":0|1,"ad":{..}}, the ad's keys being the
//                     field names of AdsBean; {"res":0,"msg":"NO_FILL"} for an unknown key and
//                     {"res":0,"msg":"BAD_TOKEN"} for a wrong token.
// GET  /files/<name>  a file of files/ beside this class (images, VAST, video, pages).
// GET  /log           the requests logged so far, one per line; /log?clear empties the log.
// Anything else       is a report: logged and answered 200. A form posted (the older views'
//                     reports) is logged as the query.
//
// In inventory entries and served text files, {server} stands for this server's base URL, and
// a string value "@name" for the text of files/name.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdServer implements HttpHandler {
    /** The SDK's setting that names its ad server. */
    public static final String SERVER_PROPERTY = "jalnotra.server";

    private final List<String> log = new ArrayList<>();
    private final String base;
    private final JSONObject positions;
    private final JSONObject legacy;

    private AdServer(String base) throws Exception {
        this.base = base;
        JSONObject inventory = new JSONObject(text("/adserver/inventory.json"));
        this.positions = inventory.getJSONObject("positions");
        this.legacy = inventory.getJSONObject("legacy");
    }

    /**
     * Starts the server once per process on the port that the setting names, or on a free port
     * that the setting is then given; returns its base URL.
     */
    public static synchronized String start() throws Exception {
        String base = System.getProperty(SERVER_PROPERTY);
        int port = base == null ? 0 : URI.create(base).getPort();
        if (System.getProperty(SERVER_PROPERTY + ".started") != null) {
            return base;
        }
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            return base;
        }
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", new AdServer(base));
        server.start();
        System.setProperty(SERVER_PROPERTY, base);
        System.setProperty(SERVER_PROPERTY + ".started", "true");
        return base;
    }

    /** The requests the server has logged: "GET /path?query" or "POST /path". */
    public static List<String> received() throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : fetch(System.getProperty(SERVER_PROPERTY) + "/log").split("\n")) {
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        return lines;
    }

    /** Empties the server's log. */
    public static void clearLog() throws IOException {
        fetch(System.getProperty(SERVER_PROPERTY) + "/log?clear");
    }

    private static String fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        try {
            if (path.equals("/log")) {
                synchronized (log) {
                    if (query != null && query.equals("clear")) {
                        log.clear();
                    }
                    send(exchange, 200, "text/plain", String.join("\n", log).getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            if (query == null && "application/x-www-form-urlencoded".equals(exchange.getRequestHeaders().getFirst("Content-Type"))) {
                query = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            }
            String line = exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query);
            synchronized (log) {
                log.add(line);
            }
            System.out.println("[ad server] " + line);
            if (path.equals("/agent/getAd")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                send(exchange, 200, "application/json", answer(new JSONObject(body)).getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/applyAd")) {
                send(exchange, 200, "application/json", legacyAnswer(query).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/")) {
                serveFile(exchange, path.substring("/files/".length()));
            } else {
                send(exchange, 200, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String answer(JSONObject request) throws Exception {
        String token = md5(request.optString("appId") + request.optString("deviceId") + request.optString("appName"));
        if (!token.equals(request.optString("token"))) {
            return new JSONObject().put("res", 0).put("msg", "BAD_TOKEN").toString();
        }
        JSONObject entry = positions.optJSONObject(request.optString("posId"));
        if (entry == null) {
            return new JSONObject().put("res", 0).put("msg", "NO_FILL").toString();
        }
        JSONObject answer = (JSONObject) resolve(new JSONObject(entry.toString()));
        boolean ownAds = answer.has("ads") && answer.getJSONArray("ads").length() > 0;
        answer.put("res", ownAds ? 1 : 0);
        if (!ownAds) {
            answer.put("msg", "ROUTE");
        }
        return answer.toString();
    }

    private String legacyAnswer(String form) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        if (!md5(params.get("aid") + params.get("bi") + params.get("ti")).equals(params.get("to"))) {
            return new JSONObject().put("res", 0).put("msg", "BAD_TOKEN").toString();
        }
        JSONObject entry = legacy.optJSONObject(String.valueOf(params.get("aid")));
        if (entry == null) {
            return new JSONObject().put("res", 0).put("msg", "NO_FILL").toString();
        }
        return ((JSONObject) resolve(new JSONObject(entry.toString()))).put("res", 1).toString();
    }

    /** Replaces {server} and "@name" in every string of the value. */
    private Object resolve(Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                object.put(key, resolve(object.get(key)));
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                array.put(i, resolve(array.get(i)));
            }
        } else if (value instanceof String) {
            String text = (String) value;
            return text.startsWith("@") ? text("/adserver/files/" + text.substring(1)).replace("{server}", base)
                    : text.replace("{server}", base);
        }
        return value;
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        InputStream in = AdServer.class.getResourceAsStream("/adserver/files/" + name);
        if (in == null || name.contains("..")) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] data = in.readAllBytes();
        in.close();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif"
                : name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : name.endsWith(".xml") ? "text/xml" : name.endsWith(".json") ? "application/json" : "text/html";
        if (type.startsWith("text/")) {
            data = new String(data, StandardCharsets.UTF_8).replace("{server}", base).getBytes(StandardCharsets.UTF_8);
        }
        send(exchange, 200, type, data);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static String text(String resource) throws IOException {
        try (InputStream in = AdServer.class.getResourceAsStream(resource)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
