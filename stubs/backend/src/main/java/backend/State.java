/*
 * Stand-in of the backend server for development and tests: the data it holds.
 * Loaded from seed.json and changed in memory while the server runs. Items are Gson JsonObjects
 * whose keys are the field names the app reads; keys starting with "_" are internal and never sent.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public final class State {

    private final Map<String, List<JsonObject>> lists = new LinkedHashMap<>();
    private final Map<String, JsonObject> objects = new LinkedHashMap<>();
    /**
     * Session token to user record. One device per account: a login from another device (another
     * Mac) ends the account's sessions; the same device keeps them.
     */
    final Map<String, JsonObject> sessions = new LinkedHashMap<>();
    /** Session token to the Mac of the device that logged in. */
    final Map<String, String> devices = new HashMap<>();
    /** Mobile number to the last SMS code "sent" to it. */
    final Map<String, String> smsCodes = new HashMap<>();
    /** Uploaded files by URL path. */
    final Map<String, byte[]> uploads = new HashMap<>();
    final File filesDir;
    private final SecureRandom random = new SecureRandom();

    State(File seed) throws IOException {
        filesDir = new File(seed.getAbsoluteFile().getParentFile(), "files");
        try (Reader in = new InputStreamReader(Files.newInputStream(seed.toPath()), StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(in).getAsJsonObject();
            for (Entry<String, JsonElement> e : root.entrySet()) {
                if (e.getValue().isJsonArray()) {
                    List<JsonObject> items = new ArrayList<>();
                    for (JsonElement item : e.getValue().getAsJsonArray()) {
                        items.add(item.getAsJsonObject());
                    }
                    lists.put(e.getKey(), items);
                } else if (e.getValue().isJsonObject()) {
                    objects.put(e.getKey(), e.getValue().getAsJsonObject());
                }
            }
        }
    }

    /** The items of one kind (e.g. "users", "courses"); created empty when the seed has none. */
    public synchronized List<JsonObject> list(String kind) {
        List<JsonObject> items = lists.get(kind);
        if (items == null) {
            items = new ArrayList<>();
            lists.put(kind, items);
        }
        return items;
    }

    /** A single settings object of the seed (e.g. "update", "maintenance"). */
    public synchronized JsonObject object(String name) {
        return objects.get(name);
    }

    /** The first item of a kind whose field has the given value, compared as text; or null. */
    public synchronized JsonObject find(String kind, String field, Object value) {
        String text = String.valueOf(value);
        for (JsonObject o : list(kind)) {
            if (text.equals(str(o, field))) {
                return o;
            }
        }
        return null;
    }

    public JsonObject byId(String kind, Object id) {
        return find(kind, "Id", id);
    }

    public JsonObject user(String account) {
        return find("users", "UserAccount", account);
    }

    /** The last SMS code sent to a mobile number, or null. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The newest session token of an account, or null when it is not logged in. */
    public synchronized String token(String account) {
        String token = null;
        for (Entry<String, JsonObject> e : sessions.entrySet()) {
            if (account.equals(str(e.getValue(), "UserAccount"))) {
                token = e.getKey();
            }
        }
        return token;
    }

    int nextId(String kind) {
        int max = 0;
        for (JsonObject o : list(kind)) {
            max = Math.max(max, (int) num(o, "Id"));
        }
        return max + 1;
    }

    String newToken() {
        return String.format("%016x%016x", random.nextLong(), random.nextLong());
    }

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /** The internal object under key (e.g. a user's "_Study"), created when missing. */
    static JsonObject sub(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonObject()) {
            o.add(key, new JsonObject());
        }
        return o.getAsJsonObject(key);
    }

    /** The internal object under key for reading: the stored one, or a new empty one not kept. */
    static JsonObject peek(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
    }

    static JsonArray arr(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double num(JsonObject o, String key) {
        try {
            return Double.parseDouble(str(o, key).replace("%", "").trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    static boolean flag(JsonObject o, String key) {
        String s = str(o, key);
        return "true".equalsIgnoreCase(s) || "1".equals(s);
    }

    static boolean contains(JsonArray a, String value) {
        for (JsonElement e : a) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** A copy without the internal "_" keys, at every depth. */
    static JsonObject pub(JsonObject o) {
        JsonObject copy = new JsonObject();
        for (Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                copy.add(e.getKey(), pub(e.getValue()));
            }
        }
        return copy;
    }

    private static JsonElement pub(JsonElement e) {
        if (e.isJsonObject()) {
            return pub(e.getAsJsonObject());
        }
        if (e.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) {
                copy.add(pub(item));
            }
            return copy;
        }
        return e;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Numbers as short text: 2.0 gives "2", 1.5 gives "1.5". */
    static String fmt(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(Math.round(d * 100) / 100.0);
    }
}
