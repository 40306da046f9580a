// Part of the driver API stand-in (stubs/server): a small working replacement for the app's server, not the real one.
package driverapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * The server's state, in memory, seeded from driver-data.json (system property driverapi.data,
 * default stubs/server/driver-data.json below the working folder). The data file is one JSON
 * object: "settings" is an object, every other member is a collection (an array of objects)
 * that routes read and change through list/find/first; a collection the file lacks starts empty.
 * An order's "time" is set at seeding to now plus its "timeOffsetMinutes".
 */
public class Store {

    public static final String DEFAULT_DATA_FILE = "stubs/server/driver-data.json";

    private final Path dataFile;
    private JsonObject data;
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();

    public Store() {
        this(Paths.get(System.getProperty("driverapi.data", DEFAULT_DATA_FILE)));
    }

    public Store(Path dataFile) {
        this.dataFile = dataFile;
        reset();
    }

    /** Back to the seed: the data file is read again and every token is forgotten. */
    public synchronized void reset() {
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + dataFile.toAbsolutePath(), e);
        }
        tokens.clear();
        long now = System.currentTimeMillis();
        for (JsonElement e : list("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("timeOffsetMinutes")) {
                o.addProperty("time", now + o.get("timeOffsetMinutes").getAsLong() * 60000L);
            }
        }
    }

    public synchronized JsonObject settings() {
        if (!data.has("settings")) {
            data.add("settings", new JsonObject());
        }
        return data.getAsJsonObject("settings");
    }

    /** The named collection, made empty when the data file has none. */
    public synchronized JsonArray list(String collection) {
        if (!data.has(collection)) {
            data.add(collection, new JsonArray());
        }
        return data.getAsJsonArray(collection);
    }

    public synchronized List<JsonObject> find(String collection, Predicate<JsonObject> test) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : list(collection)) {
            if (test.test(e.getAsJsonObject())) {
                found.add(e.getAsJsonObject());
            }
        }
        return found;
    }

    /** The first record whose field holds the number, or null. */
    public synchronized JsonObject first(String collection, String field, long value) {
        for (JsonElement e : list(collection)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsLong() == value) {
                return o;
            }
        }
        return null;
    }

    /** One more than the largest value of the field in the collection (1 for an empty one). */
    public synchronized long nextId(String collection, String field) {
        long max = 0;
        for (JsonElement e : list(collection)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull()) {
                max = Math.max(max, o.get(field).getAsLong());
            }
        }
        return max + 1;
    }

    public synchronized JsonObject add(String collection, JsonObject record) {
        list(collection).add(record);
        return record;
    }

    public JsonObject driverById(long id) {
        return first("drivers", "id", id);
    }

    public synchronized JsonObject driverByAccount(String account) {
        if (account == null) {
            return null;
        }
        List<JsonObject> found = find("drivers", d -> account.equals(d.get("account").getAsString()));
        return found.isEmpty() ? null : found.get(0);
    }

    public JsonObject driverByToken(String token) {
        Long id = token == null ? null : tokens.get(token);
        return id == null ? null : driverById(id);
    }

    /** A new token for the driver; earlier tokens stay valid. */
    public String issueToken(JsonObject driver) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, driver.get("id").getAsLong());
        return token;
    }

    /** The order with this id and type ("daijia", "zhuanche", "zhuanxian", "errand", "freight"), or null. */
    public synchronized JsonObject order(long orderId, String orderType) {
        for (JsonObject o : find("orders", o -> o.get("orderId").getAsLong() == orderId)) {
            if (orderType == null || orderType.equals(o.get("orderType").getAsString())) {
                return o;
            }
        }
        return null;
    }
}
