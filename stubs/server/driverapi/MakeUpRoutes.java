// Part of the driver API stand-in (stubs/server): a small working replacement for the app's server, not the real one.
package driverapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 补单 (the driver creates an order himself) and the place lookup the map SDK stand-in's
 * PoiSearch asks. Data: "places", "makeUpTypes" (sub-types per orderType), "payRules" (per
 * orderType, priced as the app's FeeCalculator prices: startPrice covers startMileage km, each
 * further km costs mileagePrice), "zhuanxianLines" (a driver's line).
 */
public class MakeUpRoutes {

    public static void register(DriverApiServer server) {
        server.route("place/search", MakeUpRoutes::searchPlace);
        server.route("getMakeUpTypes", MakeUpRoutes::types);
        server.route("getMakeUpBudget", MakeUpRoutes::budget);
        server.route("createMakeUpOrder", MakeUpRoutes::create);
    }

    /**
     * Places whose name or address holds the query; those in the region (a city) come first.
     * data is the list of places, page_num/page_size picking a page.
     */
    static Object searchPlace(Request req) {
        String query = req.require("query").trim();
        String region = cityName(req.param("region", ""));
        List<JsonObject> inRegion = new ArrayList<>();
        List<JsonObject> others = new ArrayList<>();
        for (JsonObject place : req.store().find("places", p -> text(p, "name").contains(query)
                || text(p, "address").contains(query))) {
            if (!region.isEmpty() && cityName(text(place, "city")).equals(region)) {
                inRegion.add(place);
            } else {
                others.add(place);
            }
        }
        inRegion.addAll(others);
        int size = Math.max(1, req.intParam("page_size", 10));
        int from = req.intParam("page_num", 0) * size;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(inRegion.size(), from + size); i++) {
            page.add(inRegion.get(i).deepCopy());
        }
        return page;
    }

    /** The sub-types of the business, and for zhuanxian the driver's line. */
    static Object types(Request req) {
        JsonObject driver = req.driver();
        String orderType = allowedType(req, driver);
        JsonObject data = new JsonObject();
        data.add("types", typesOf(req, orderType));
        if ("zhuanxian".equals(orderType)) {
            JsonObject line = req.store().first("zhuanxianLines", "driverId", driver.get("id").getAsLong());
            if (line == null) {
                throw new ApiError(Reply.NOT_ALLOWED, "没有可运营的专线");
            }
            data.addProperty("lineId", line.get("id").getAsLong());
            data.addProperty("startCity", text(line, "startCity"));
            data.addProperty("endCity", text(line, "endCity"));
        }
        return data;
    }

    /** The fee of the business's pay rule (ruleId, or its first) for the mileage in km. */
    static Object budget(Request req) {
        JsonObject driver = req.driver();
        String orderType = allowedType(req, driver);
        JsonObject rule = rule(req, orderType, req.param("ruleId"));
        double mileage = req.has("mileage") ? req.doubleParam("mileage") : 0;
        JsonObject data = price(rule, orderType, mileage, typeId(req), req.intParam("peopleNumber", 1));
        JsonArray rules = new JsonArray();
        for (JsonObject r : req.store().find("payRules", r -> orderType.equals(text(r, "orderType")))) {
            JsonObject item = new JsonObject();
            item.addProperty("id", r.get("id").getAsLong());
            item.addProperty("name", text(r, "name"));
            rules.add(item);
        }
        data.add("rules", rules);
        return data;
    }

    /**
     * Creates the order for the token's driver, already accepted (status 1), its budget priced by
     * the pay rule plus the insurance chosen; the rule goes with it as "priceRule". data is the
     * order as the app stores it.
     */
    static Object create(Request req) {
        JsonObject driver = req.driver();
        String orderType = allowedType(req, driver);
        JsonObject settings = req.store().settings();
        JsonObject type = null;
        if (!"daijia".equals(orderType) && !"freight".equals(orderType)) {
            long typeId = req.longParam("typeId");
            for (JsonElement e : typesOf(req, orderType)) {
                if (e.getAsJsonObject().get("id").getAsLong() == typeId) {
                    type = e.getAsJsonObject();
                }
            }
            if (type == null) {
                throw new ApiError(Reply.BAD_PARAMS, "服务类型有误");
            }
        }
        boolean needEnd = "freight".equals(orderType) || "zhuanxian".equals(orderType)
                || settings.get("mustToPlace").getAsBoolean() || (type != null && type.get("endAddress").getAsBoolean());
        if (needEnd) {
            req.require("toPlace");
        }

        JsonObject order = new JsonObject();
        long orderId = req.store().nextId("orders", "orderId");
        order.addProperty("orderId", orderId);
        order.addProperty("orderType", orderType);
        order.addProperty("orderNumber", prefix(orderType)
                + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", orderId % 10000));
        order.addProperty("driverId", driver.get("id").getAsLong());
        order.addProperty("status", 1);
        order.addProperty("makeUp", true);
        order.addProperty("time", req.has("time") ? req.longParam("time") : System.currentTimeMillis());
        order.addProperty("passengerName", req.param("passengerName", ""));
        order.addProperty("passengerPhone", req.require("passengerPhone"));
        order.addProperty("fromPlace", req.require("fromPlace"));
        order.addProperty("startLat", req.doubleParam("startLat"));
        order.addProperty("startLng", req.doubleParam("startLng"));
        order.addProperty("toPlace", req.param("toPlace", ""));
        order.addProperty("endLat", req.has("toPlace") ? req.doubleParam("endLat") : 0);
        order.addProperty("endLng", req.has("toPlace") ? req.doubleParam("endLng") : 0);
        order.addProperty("memo", req.param("memo", ""));
        order.addProperty("fixPrice", false);

        JsonObject rule = rule(req, orderType, req.param("ruleId"));
        double mileage = req.has("mileage") ? req.doubleParam("mileage") : 0;
        int people = req.intParam("peopleNumber", 1);
        double budget = price(rule, orderType, mileage, type == null ? null : type.get("id").getAsLong(), people)
                .get("money").getAsDouble();
        if ("daijia".equals(orderType)) {
            boolean djx = settings.get("allowDjx").getAsBoolean() && "true".equals(req.param("djx"));
            boolean ywx = settings.get("allowYwx").getAsBoolean() && "true".equals(req.param("ywx"));
            budget += (djx ? settings.get("djxFee").getAsDouble() : 0) + (ywx ? settings.get("ywxFee").getAsDouble() : 0);
            order.addProperty("djx", djx);
            order.addProperty("ywx", ywx);
        }
        order.addProperty("budgetPay", Math.round(budget * 100) / 100.0);
        JsonObject priceRule = rule.deepCopy();
        priceRule.remove("orderType");
        priceRule.remove("name");
        order.add("priceRule", priceRule);

        if ("zhuanche".equals(orderType)) {
            order.addProperty("serviceType", text(type, "typeName"));
            order.addProperty("flightNo", req.param("flightNo", ""));
            order.addProperty("trainNo", req.param("trainNo", ""));
        } else if ("errand".equals(orderType)) {
            order.addProperty("errandType", text(type, "typeName"));
            order.addProperty("content", req.require("content"));
            order.addProperty("images", "");
            order.addProperty("errandValuationMethod", false);
        } else if ("zhuanxian".equals(orderType)) {
            JsonObject line = req.store().first("zhuanxianLines", "driverId", driver.get("id").getAsLong());
            order.addProperty("zxOrderType", type.get("id").getAsInt());
            order.addProperty("peopleNumber", people);
            order.addProperty("lineName", line == null ? "" : text(line, "startCity") + "-" + text(line, "endCity"));
        } else if ("freight".equals(orderType)) {
            order.addProperty("flitting", "true".equals(req.param("flitting")));
            order.addProperty("receipt", "true".equals(req.param("receipt")));
            boolean receivedPay = "true".equals(req.param("receivedPay"));
            order.addProperty("receivedPay", receivedPay);
            order.addProperty("payMount", receivedPay ? req.doubleParam("payMount") : 0);
            JsonArray sent = JsonParser.parseString(req.require("wayPoints")).getAsJsonArray();
            if (sent.size() < 2) {
                throw new ApiError(Reply.BAD_PARAMS, "参数有误 wayPoints");
            }
            long pointId = nextWayPointId(req);
            JsonArray points = new JsonArray();
            for (int i = 0; i < sent.size(); i++) {
                JsonObject s = sent.get(i).getAsJsonObject();
                JsonObject p = new JsonObject();
                p.addProperty("id", pointId + i);
                p.addProperty("orderId", orderId);
                p.addProperty("sequence", i);
                p.addProperty("address", text(s, "address"));
                p.addProperty("lat", s.get("lat").getAsDouble());
                p.addProperty("lng", s.get("lng").getAsDouble());
                p.addProperty("contacts", text(s, "contacts"));
                p.addProperty("phone", text(s, "phone"));
                points.add(p);
            }
            order.add("waypoints", points);
        }
        req.store().add("orders", order);
        return order.deepCopy();
    }

    /** The orderType parameter, when the driver's job types allow it; else -5. */
    private static String allowedType(Request req, JsonObject driver) {
        String orderType = req.require("orderType");
        String job = "errand".equals(orderType) ? "paotui" : orderType;
        if (!("," + text(driver, "driverJobType") + ",").contains("," + job + ",")) {
            throw new ApiError(Reply.NOT_ALLOWED, "没有该业务的权限");
        }
        return orderType;
    }

    static JsonArray typesOf(Request req, String orderType) {
        JsonArray types = new JsonArray();
        for (JsonObject t : req.store().find("makeUpTypes", t -> orderType.equals(text(t, "orderType")))) {
            JsonObject type = t.deepCopy();
            type.remove("orderType");
            types.add(type);
        }
        return types;
    }

    private static Long typeId(Request req) {
        return req.has("typeId") ? req.longParam("typeId") : null;
    }

    private static JsonObject rule(Request req, String orderType, String ruleId) {
        List<JsonObject> rules = req.store().find("payRules", r -> orderType.equals(text(r, "orderType")));
        if (rules.isEmpty()) {
            throw new ApiError(Reply.NOT_FOUND, "没有收费标准");
        }
        for (JsonObject r : rules) {
            if (ruleId != null && ruleId.equals(String.valueOf(r.get("id").getAsLong()))) {
                return r;
            }
        }
        return rules.get(0);
    }

    /** startPrice covers startMileage km; each further km costs mileagePrice. A zhuanxian shared ride is per seat. */
    private static JsonObject price(JsonObject rule, String orderType, double mileage, Long typeId, int people) {
        double startPrice = rule.get("startPrice").getAsDouble();
        double mileagePrice = Math.max(0, mileage - rule.get("startMileage").getAsDouble()) * rule.get("mileagePrice").getAsDouble();
        double money = startPrice + mileagePrice;
        if ("zhuanxian".equals(orderType) && typeId != null && typeId == 0) {
            startPrice *= people;
            mileagePrice *= people;
            money *= people;
        }
        JsonObject data = new JsonObject();
        data.addProperty("ruleId", rule.get("id").getAsLong());
        data.addProperty("ruleName", text(rule, "name"));
        data.addProperty("mileage", mileage);
        data.addProperty("startPrice", Math.round(startPrice * 100) / 100.0);
        data.addProperty("mileagePrice", Math.round(mileagePrice * 100) / 100.0);
        data.addProperty("money", Math.round(money * 100) / 100.0);
        return data;
    }

    private static long nextWayPointId(Request req) {
        long max = 0;
        for (JsonElement e : req.store().list("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("waypoints")) {
                for (JsonElement p : o.getAsJsonArray("waypoints")) {
                    max = Math.max(max, p.getAsJsonObject().get("id").getAsLong());
                }
            }
        }
        return max + 1;
    }

    private static String prefix(String orderType) {
        switch (orderType) {
            case "daijia":
                return "DJ";
            case "zhuanche":
                return "ZC";
            case "errand":
                return "PT";
            case "freight":
                return "HY";
            default:
                return "ZX";
        }
    }

    private static String cityName(String city) {
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }

    private static String text(JsonObject o, String name) {
        return o != null && o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }
}
