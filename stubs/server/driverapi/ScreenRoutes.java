// Part of the driver API stand-in (stubs/server): a small working replacement for the app's server, not the real one.
package driverapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.List;

/**
 * Messages, announcements, referred drivers, rebates, expense claims, drivers of the same order,
 * the newest app version and the weather.
 */
public class ScreenRoutes {

    public static void register(DriverApiServer server) {
        server.route("queryNotice", ScreenRoutes::queryNotice);
        server.route("readNotice", ScreenRoutes::readNotice);
        server.route("readAllNotice", ScreenRoutes::readAllNotice);
        server.route("queryGongGao", ScreenRoutes::queryGongGao);
        server.route("queryIntroducer", ScreenRoutes::queryIntroducer);
        server.route("queryRebate", ScreenRoutes::queryRebate);
        server.route("BaoXiao", ScreenRoutes::baoXiao);
        server.route("sameOrderEmploys", ScreenRoutes::sameOrderEmploys);
        server.route("getAppVersion", ScreenRoutes::getAppVersion);
        server.route("weather_mini", ScreenRoutes::weather);
    }

    /** The driver's notices, newest first, one page: data {notice: {totalElements, content}}. */
    static Object queryNotice(Request req) {
        long driverId = req.driverId();
        List<JsonObject> mine = req.store().find("notices", n -> n.get("driverId").getAsLong() == driverId);
        JsonObject data = new JsonObject();
        data.add("notice", page(req, mine));
        return data;
    }

    /** Marks one of the driver's notices read; another driver's or an unknown id answers -2. */
    static Object readNotice(Request req) {
        long driverId = req.driverId();
        JsonObject notice = req.store().first("notices", "id", req.longParam("noticeId"));
        if (notice == null || notice.get("driverId").getAsLong() != driverId) {
            throw new ApiError(Reply.NOT_FOUND, "通知不存在");
        }
        notice.addProperty("hasRead", true);
        return Reply.ok();
    }

    /** Marks every notice of the driver read; data is how many were unread. */
    static Object readAllNotice(Request req) {
        long driverId = req.driverId();
        int marked = 0;
        for (JsonObject n : req.store().find("notices", n -> n.get("driverId").getAsLong() == driverId)) {
            if (!n.get("hasRead").getAsBoolean()) {
                n.addProperty("hasRead", true);
                marked++;
            }
        }
        return marked;
    }

    /** The company announcements, newest first, one page: data {totalElements, content}. */
    static Object queryGongGao(Request req) {
        req.driver();
        return page(req, req.store().find("gonggao", g -> true));
    }

    /** The drivers this driver referred, newest first, one page: data {totalElements, content}. */
    static Object queryIntroducer(Request req) {
        long driverId = req.driverId();
        return page(req, req.store().find("referrals", r -> r.get("introducerId").getAsLong() == driverId));
    }

    /** The driver's rebates: data {totalMoney (all of them), page: {totalElements, content}}. */
    static Object queryRebate(Request req) {
        long driverId = req.driverId();
        List<JsonObject> mine = req.store().find("rebates", r -> r.get("driverId").getAsLong() == driverId);
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject r : mine) {
            total = total.add(r.get("money").getAsBigDecimal());
        }
        JsonObject data = new JsonObject();
        data.addProperty("totalMoney", total.doubleValue());
        data.add("page", page(req, mine));
        return data;
    }

    /**
     * Records an expense claim of the driver (money above 0 and at most 100000, reason of 1 to 200
     * characters; the order, when given, must be the driver's): code -1 for a bad amount or reason,
     * -2 for an order that is not the driver's, else data is the claim's id.
     */
    static Object baoXiao(Request req) {
        long driverId = req.driverId();
        double money = req.doubleParam("money");
        String reason = req.require("reason");
        if (money <= 0 || money > 100000 || reason.length() > 200) {
            throw new ApiError(Reply.BAD_PARAMS, "报销金额或事由有误");
        }
        JsonObject claim = new JsonObject();
        if (req.has("orderId")) {
            long orderId = req.longParam("orderId");
            JsonObject order = req.store().order(orderId, req.param("orderType"));
            if (order == null || !onOrder(req.store(), order, driverId)) {
                throw new ApiError(Reply.NOT_FOUND, "订单不存在");
            }
            claim.addProperty("orderId", orderId);
            claim.add("orderType", order.get("orderType"));
        }
        claim.addProperty("id", req.store().nextId("reimbursements", "id"));
        claim.addProperty("driverId", driverId);
        claim.addProperty("money", money);
        claim.addProperty("reason", reason);
        claim.addProperty("status", 0);
        claim.addProperty("created", System.currentTimeMillis());
        req.store().add("reimbursements", claim);
        return claim.get("id");
    }

    /**
     * The other drivers on an order the token's driver works on: data is an array of {employId,
     * name, phone, status}. An order the driver is not on answers -2.
     */
    static Object sameOrderEmploys(Request req) {
        long driverId = req.driverId();
        long orderId = req.longParam("orderId");
        Store store = req.store();
        JsonObject order = store.order(orderId, null);
        if (order == null || !onOrder(store, order, driverId)) {
            throw new ApiError(Reply.NOT_FOUND, "订单不存在");
        }
        JsonArray others = new JsonArray();
        for (JsonObject od : store.find("orderDrivers", o -> o.get("orderId").getAsLong() == orderId)) {
            long other = od.get("driverId").getAsLong();
            JsonObject d = store.driverById(other);
            if (other == driverId || d == null) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("employId", other);
            row.add("name", d.get("name"));
            row.add("phone", d.get("phone"));
            row.add("status", od.get("status"));
            others.add(row);
        }
        return others;
    }

    /** The newest version in appVersions: data {versionCode, versionName, url, description}. */
    static Object getAppVersion(Request req) {
        JsonObject newest = null;
        for (JsonElement e : req.store().list("appVersions")) {
            JsonObject v = e.getAsJsonObject();
            if (newest == null || v.get("versionCode").getAsInt() > newest.get("versionCode").getAsInt()) {
                newest = v;
            }
        }
        if (newest == null) {
            throw new ApiError(Reply.NOT_FOUND, "没有版本信息");
        }
        return newest;
    }

    /** The forecast of the city (with or without a trailing 市): data {city, forecast}; unknown -2. */
    static Object weather(Request req) {
        String city = req.require("city").trim();
        String bare = city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
        for (JsonObject w : req.store().find("weather", w -> bare.equals(w.get("city").getAsString()))) {
            return w;
        }
        throw new ApiError(Reply.NOT_FOUND, "城市不存在 " + city);
    }

    private static boolean onOrder(Store store, JsonObject order, long driverId) {
        if (order.get("driverId").getAsLong() == driverId) {
            return true;
        }
        long orderId = order.get("orderId").getAsLong();
        return !store.find("orderDrivers", o -> o.get("orderId").getAsLong() == orderId
                && o.get("driverId").getAsLong() == driverId).isEmpty();
    }

    /** Page "page" (from 0) of size "size" (default 10) of the records, newest "created" first. */
    private static JsonObject page(Request req, List<JsonObject> records) {
        int page = Math.max(0, req.intParam("page", 0));
        int size = Math.max(1, req.intParam("size", 10));
        records.sort(Comparator.comparingLong((JsonObject r) -> r.get("created").getAsLong()).reversed());
        JsonArray content = new JsonArray();
        for (int i = page * size; i < Math.min(records.size(), (page + 1) * size); i++) {
            content.add(records.get(i));
        }
        JsonObject result = new JsonObject();
        result.addProperty("totalElements", records.size());
        result.add("content", content);
        return result;
    }
}
