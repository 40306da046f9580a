// Part of the driver API stand-in (stubs/server): a small working replacement for the app's server, not the real one.
package driverapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 * The driver's status uploads (UploadService).
 */
public class AppRoutes {

    public static void register(DriverApiServer server) {
        server.route("uploadPosition", AppRoutes::uploadPosition);
    }

    /**
     * positions: a JSON array of {id, latitude, longitude, direction, radius, locDate, run, locType,
     * orderIds, orderType}. Each point is kept in the "positions" collection under the token's
     * driver, and the newest one becomes the driver's last position (lastLatitude, lastLongitude,
     * lastLocDate, run). Points of another driver's id answer -5.
     */
    static Object uploadPosition(Request req) {
        JsonObject driver = req.driver();
        long driverId = driver.get("id").getAsLong();
        JsonArray points;
        try {
            points = JsonParser.parseString(req.require("positions")).getAsJsonArray();
        } catch (JsonParseException | IllegalStateException e) {
            throw new ApiError(Reply.BAD_PARAMS, "参数有误 positions");
        }
        for (JsonElement e : points) {
            JsonObject p = e.getAsJsonObject();
            if (!p.has("latitude") || !p.has("longitude") || !p.has("locDate")) {
                throw new ApiError(Reply.BAD_PARAMS, "参数有误 positions");
            }
            if (p.has("id") && p.get("id").getAsLong() != driverId) {
                throw new ApiError(Reply.NOT_ALLOWED, "不能上传其他司机的位置");
            }
        }
        JsonObject newest = null;
        for (JsonElement e : points) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            p.addProperty("driverId", driverId);
            req.store().add("positions", p);
            if (newest == null || p.get("locDate").getAsLong() >= newest.get("locDate").getAsLong()) {
                newest = p;
            }
        }
        if (newest != null) {
            driver.add("lastLatitude", newest.get("latitude"));
            driver.add("lastLongitude", newest.get("longitude"));
            driver.add("lastLocDate", newest.get("locDate"));
            driver.addProperty("run", newest.has("run") ? newest.get("run").getAsInt() : 0);
        }
        return Reply.ok();
    }
}
