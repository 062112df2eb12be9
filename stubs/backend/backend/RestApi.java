// Stand-in for the dispatch server (test sources): the REST paths (JDK HTTP server), each answered from the state.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Routes every path of the dispatch, report and menu servers (they share this one port). Parameters are taken from the
 * query string and from the body, whether JSON, form-encoded or multipart, so any Retrofit encoding the app's AppApi
 * uses is read the same way. Paths marked authorised need a token from /oauth/app/token in the Authorization header
 * ("Bearer t", "Token t" or "t"); without a valid one they answer 401 {"error":"invalid_request"}, the error the app's
 * RemoteDataSource.retryIO answers with one token refresh and one retry.
 */
final class RestApi implements HttpHandler {

    interface Handler {
        Object handle(Request r);
    }

    /** One request: its path, the remainder after a prefix route, its merged parameters and the driver of its token. */
    static final class Request {
        final String path;
        String method = "GET";
        String tail = "";
        final JsonObject params;
        final State.Driver driver;
        final Map<String, String> headers;
        final int bodyBytes;

        Request(String path, JsonObject params, State.Driver driver, Map<String, String> headers, int bodyBytes) {
            this.path = path;
            this.params = params;
            this.driver = driver;
            this.headers = headers;
            this.bodyBytes = bodyBytes;
        }

        String param(String key) {
            return Json.str(params, key);
        }
    }

    /** A reply with an HTTP status other than 200. */
    static final class Status {
        final int code;
        final JsonElement body;

        Status(int code, JsonElement body) {
            this.code = code;
            this.body = body;
        }
    }

    private static final class Route {
        final boolean authorised;
        final Handler handler;

        Route(boolean authorised, Handler handler) {
            this.authorised = authorised;
            this.handler = handler;
        }
    }

    private final Backend backend;
    private final State state;
    private final Map<String, Route> exact = new LinkedHashMap<>();
    private final Map<String, Route> prefixes = new LinkedHashMap<>();

    RestApi(Backend backend) {
        this.backend = backend;
        this.state = backend.state();
        open("/api/fleet/info", r -> Wire.fleetCheck(state.fleet(r.param("fleetId"))));
        open("/api/log_level", r -> {
            State.Fleet f = state.fleet(r.param("fleetId") != null ? r.param("fleetId") : firstValue(r.params));
            return Json.of("returnCode", f == null ? 304 : 200, "level", f == null ? 0 : f.logLevel);
        });
        open("/oauth/app/token", this::token);
        open("/api/v1/report/app-logs", r -> {
            // The log intake keeps each batch (a JSON array of log entries) and answers {code: 200}.
            if (r.params.get("body") == null || !r.params.get("body").isJsonArray()) return RestPaths.fail(400, "logs missing");
            r.params.get("body").getAsJsonArray().forEach(state.appLogs::add);
            return Json.of("code", 200);
        });
        open("/api/v2/resetPassword", this::resetPassword);
        authorised("/api/v3/setting/update_language", r -> {
            String language = r.param("language");
            if (language == null || language.isEmpty()) return RestPaths.fail(400, "language missing");
            r.driver.language = language;
            return RestPaths.done();
        });
        new RestPaths(backend, this).register();
        new Intercity(backend).register(this);
        new MapProvider(backend).register(this);
    }

    void open(String path, Handler handler) {
        exact.put(path, new Route(false, handler));
    }

    void authorised(String path, Handler handler) {
        exact.put(path, new Route(true, handler));
    }

    /** A path whose last segments are values (ids), e.g. /api/v1/object/InboxContent/{id}; the values arrive in tail. */
    void authorisedPrefix(String prefix, Handler handler) {
        prefixes.put(prefix, new Route(true, handler));
    }

    void openPrefix(String prefix, Handler handler) {
        prefixes.put(prefix, new Route(false, handler));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        if (backend.restDown) {
            ex.close(); // unanswered: the client's connection ends
            return;
        }
        try {
            String path = ex.getRequestURI().getPath();
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            Map<String, String> headers = new LinkedHashMap<>();
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
            byte[] body = ex.getRequestBody().readAllBytes();
            JsonObject params = new JsonObject();
            addForm(params, ex.getRequestURI().getRawQuery());
            addBody(params, headers.getOrDefault("content-type", ""), body);
            String userId;
            synchronized (state) {
                userId = state.accessTokens.get(bearer(headers.get("authorization")));
            }
            backend.record("http", path, userId, params);
            Route route = exact.get(path);
            String tail = "";
            if (route == null) {
                for (Map.Entry<String, Route> e : prefixes.entrySet()) {
                    if (path.startsWith(e.getKey() + "/")) {
                        route = e.getValue();
                        tail = path.substring(e.getKey().length() + 1);
                        break;
                    }
                }
            }
            if (route == null) {
                send(ex, 404, Json.of("error", "not_found", "error_description", path));
                return;
            }
            Object reply;
            synchronized (state) {
                State.Driver driver = state.driver(userId);
                if (route.authorised && driver == null) {
                    reply = new Status(401, Json.of("error", "invalid_request", "error_description", "missing or expired token"));
                } else {
                    Request r = new Request(path, params, driver, headers, body.length);
                    r.tail = tail;
                    r.method = ex.getRequestMethod();
                    reply = route.handler.handle(r);
                }
            }
            if (reply instanceof Status) {
                send(ex, ((Status) reply).code, ((Status) reply).body);
            } else {
                send(ex, 200, Json.tree(reply));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, Json.of("error", "server_error", "error_description", String.valueOf(e)));
        }
    }

    private static void send(HttpExchange ex, int status, JsonElement body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String bearer(String header) {
        if (header == null) return "";
        String h = header.trim();
        int space = h.indexOf(' ');
        return space > 0 ? h.substring(space + 1).trim() : h;
    }

    private static String firstValue(JsonObject params) {
        for (Map.Entry<String, JsonElement> e : params.entrySet()) {
            if (e.getValue().isJsonPrimitive()) return e.getValue().getAsString();
        }
        return null;
    }

    /** Adds form or query pairs; "a[b]=c" becomes {a: {b: c}}, a repeated key keeps its last value. */
    private static void addForm(JsonObject params, String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            put(params, key, value);
        }
    }

    private static void put(JsonObject params, String key, String value) {
        int open = key.indexOf('[');
        if (open > 0 && key.endsWith("]")) {
            String outer = key.substring(0, open);
            String inner = key.substring(open + 1, key.length() - 1);
            JsonObject nested = params.has(outer) && params.get(outer).isJsonObject() ? params.getAsJsonObject(outer) : new JsonObject();
            nested.addProperty(inner, value);
            params.add(outer, nested);
        } else {
            JsonObject nested = null;
            if (value.startsWith("{")) nested = Json.nested(Json.of("v", value), "v");
            if (nested != null) params.add(key, nested);
            else params.addProperty(key, value);
        }
    }

    private static void addBody(JsonObject params, String contentType, byte[] body) {
        if (body.length == 0) return;
        String type = contentType.toLowerCase();
        if (type.startsWith("multipart/")) {
            addMultipart(params, contentType, body);
            return;
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type.contains("json") || text.startsWith("{") || text.startsWith("[")) {
            try {
                JsonElement e = JsonParser.parseString(text);
                if (e.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) params.add(en.getKey(), en.getValue());
                } else {
                    params.add("body", e);
                }
                return;
            } catch (RuntimeException ignored) {
                // not JSON after all: read as a form
            }
        }
        addForm(params, text);
    }

    /** Text parts become parameters; file parts are noted as {name: {filename, bytes}}. */
    private static void addMultipart(JsonObject params, String contentType, byte[] body) {
        int at = contentType.indexOf("boundary=");
        if (at < 0) return;
        String boundary = "--" + contentType.substring(at + 9).replace("\"", "").trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = attribute(head, "name");
            if (name == null) continue;
            String filename = attribute(head, "filename");
            if (filename != null) {
                params.add(name, Json.of("filename", filename, "bytes", content.length()));
            } else {
                put(params, name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String head, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    /**
     * The token grant. Request: grant_type "device_token" (phone {number, country}, device_token = a device signed in
     * before), "password" (username, password) or "refresh_token" (refresh_token); client_id/client_secret when sent
     * must be the fleet's. Reply: {access_token, token_type, expires_in, refresh_token, scope}, or 400 {"error":
     * "invalid_grant"} / 401 {"error": "invalid_client"}.
     */
    private Object token(Request r) {
        String grant = r.param("grant_type");
        String fleetId = r.param("fleetId");
        State.Driver d = null;
        if ("password".equals(grant)) {
            d = state.driverByUsername(fleetId, r.param("username"));
            if (d != null && !String.valueOf(r.param("password")).equals(d.password)) d = null;
        } else if ("device_token".equals(grant)) {
            String device = r.param("device_token");
            JsonObject phone = Json.nested(r.params, "phone");
            if (phone != null) {
                d = state.driverByPhone(fleetId, Json.str(phone, "number"), Json.str(phone, "country"));
            } else if (device != null) {
                for (State.Driver each : state.drivers.values()) if (device.equals(each.imei)) d = each;
            }
            if (d != null && (device == null || !d.trustedDevices.contains(device))) d = null;
        } else if ("refresh_token".equals(grant)) {
            d = state.driver(state.refreshTokens.get(String.valueOf(r.param("refresh_token"))));
        }
        if (d == null) return new Status(400, Json.of("error", "invalid_grant", "error_description", "unknown driver or device"));
        String clientId = r.param("client_id");
        State.Fleet f = state.fleet(d.fleetId);
        if (clientId != null && f.clientId != null
                && (!clientId.equals(f.clientId) || !String.valueOf(r.param("client_secret")).equals(f.clientSecret))) {
            return new Status(401, Json.of("error", "invalid_client"));
        }
        return SocketApi.issueToken(state, d);
    }

    /**
     * Forgot password. Request: phone {country, number}, fleetId, appType. Reply returnCode: 1 a new password was sent
     * (printed, and kept as the driver's password), 0 the number is not a phone number, -1 no driver has it.
     */
    private Object resetPassword(Request r) {
        JsonObject phone = Json.nested(r.params, "phone");
        String number = phone == null ? null : Json.str(phone, "number");
        if (number == null || State.digits(number).length() < 4 || !number.matches("[0-9 +()-]+")) return SocketApi.code(0, "invalid number");
        State.Driver d = state.driverByPhone(r.param("fleetId"), number, Json.str(phone, "country"));
        if (d == null) return SocketApi.code(-1, "wrong number");
        d.password = String.format("%06d", Math.abs(d.userId.hashCode() + state.received.size()) % 1_000_000);
        System.out.println("[backend] new password for " + d.countryCode + " " + d.phone + ": " + d.password);
        return SocketApi.ok();
    }
}
