// Stand-in for the dispatch server (test sources): JSON helpers shared by its socket and HTTP sides.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every reply is built as a Gson tree (nulls left out, as the app's Gson-based readers expect), then handed to the HTTP
 * side as text or to the socket side as plain maps and lists (whole numbers stay whole).
 */
final class Json {
    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    private Json() {
    }

    static JsonElement tree(Object value) {
        if (value == null) return new JsonObject();
        if (value instanceof JsonElement) return (JsonElement) value;
        if (value instanceof String) {
            String s = ((String) value).trim();
            if (s.startsWith("{") || s.startsWith("[")) {
                try {
                    return JsonParser.parseString(s);
                } catch (RuntimeException e) {
                    return new JsonPrimitive((String) value);
                }
            }
            return new JsonPrimitive((String) value);
        }
        return GSON.toJsonTree(value);
    }

    static JsonObject obj(Object value) {
        JsonElement e = tree(value);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** A tree as plain Java values (LinkedHashMap, ArrayList, String, Long, Double, Boolean) for netty-socketio. */
    static Object plain(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonObject()) return GSON.fromJson(e, new TypeToken<LinkedHashMap<String, Object>>() {}.getType());
        if (e.isJsonArray()) return GSON.fromJson(e, new TypeToken<List<Object>>() {}.getType());
        return GSON.fromJson(e, Object.class);
    }

    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return null;
        JsonElement e = o.get(key);
        if (e.isJsonPrimitive()) return e.getAsString();
        return e.toString();
    }

    static String str(JsonObject o, String key, String fallback) {
        String s = str(o, key);
        return s == null ? fallback : s;
    }

    static double num(JsonObject o, String key, double fallback) {
        String s = str(o, key);
        if (s == null || s.isEmpty()) return fallback;
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static int integer(JsonObject o, String key, int fallback) {
        return (int) num(o, key, fallback);
    }

    static boolean bool(JsonObject o, String key, boolean fallback) {
        String s = str(o, key);
        if (s == null) return fallback;
        return "true".equalsIgnoreCase(s) || "1".equals(s);
    }

    /** A nested object that may have come as an object, as JSON text, or as a Java map's toString ("{a=1, b=2}"). */
    static JsonObject nested(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return null;
        JsonElement e = o.get(key);
        if (e.isJsonObject()) return e.getAsJsonObject();
        String s = e.getAsString().trim();
        try {
            JsonElement parsed = JsonParser.parseString(s);
            if (parsed.isJsonObject()) return parsed.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // falls through to the toString form
        }
        if (s.startsWith("{") && s.endsWith("}")) {
            JsonObject out = new JsonObject();
            for (String part : s.substring(1, s.length() - 1).split(",")) {
                int eq = part.indexOf('=');
                if (eq > 0) out.addProperty(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
            return out;
        }
        return null;
    }

    static JsonObject of(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            if (v != null) o.add((String) keyValues[i], tree(v instanceof String ? new JsonPrimitive((String) v) : v));
        }
        return o;
    }

    static JsonArray array(Iterable<?> items) {
        JsonArray a = new JsonArray();
        for (Object item : items) a.add(tree(item));
        return a;
    }

    static Map<String, Object> map(JsonObject o) {
        return GSON.fromJson(o, new TypeToken<LinkedHashMap<String, Object>>() {}.getType());
    }
}
