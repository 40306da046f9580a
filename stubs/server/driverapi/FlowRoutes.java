// Part of the driver API stand-in (stubs/server): a small working replacement for the app's server, not the real one.
package driverapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The steps of the daijia, zhuanche and zhuanxian order flows. An order's "status" here:
 * 0 handed to its driver, not yet accepted; 1 accepted; 2 the driver is at the pickup;
 * 3 the passenger is on board; -1 cancelled. A step the order's status does not allow answers
 * -10, on which the app fetches the order again.
 */
public class FlowRoutes {

    public static void register(DriverApiServer server) {
        server.route("flow/accept", FlowRoutes::accept);
        server.route("flow/refuse", FlowRoutes::refuse);
        server.route("flow/arrive", FlowRoutes::arrive);
        server.route("flow/start", FlowRoutes::start);
        server.route("flow/destination", FlowRoutes::destination);
        server.route("flow/daijiaOrder", req -> order(req, "daijia").deepCopy());
        server.route("flow/zhuancheOrder", req -> order(req, "zhuanche").deepCopy());
        server.route("flow/zhuanxianOrder", req -> order(req, "zhuanxian").deepCopy());
        server.route("flow/cancel", FlowRoutes::cancel);
        server.route("flow/turnDrivers", FlowRoutes::turnDrivers);
        server.route("flow/turn", FlowRoutes::turn);
    }

    /** The token's driver's order named by orderId and orderType; -2 when there is none. */
    static JsonObject driverOrder(Request req) {
        return driversOwn(req.driver(), req.store().order(req.longParam("orderId"), req.require("orderType")));
    }

    /** The order, when it is the driver's; -2 when there is none. */
    static JsonObject driversOwn(JsonObject driver, JsonObject order) {
        if (order == null || order.get("driverId").getAsLong() != driver.get("id").getAsLong()) {
            throw new ApiError(Reply.NOT_FOUND, "订单不存在");
        }
        return order;
    }

    static int status(JsonObject order) {
        return order.get("status").getAsInt();
    }

    /** The status of the order under way: 4 for freight (its 3 is at the loading place), else 3. */
    static int underWay(JsonObject order) {
        return "freight".equals(order.get("orderType").getAsString()) ? 4 : 3;
    }

    static void requireStatus(JsonObject order, int... allowed) {
        for (int s : allowed) {
            if (status(order) == s) {
                return;
            }
        }
        throw new ApiError(Reply.ORDER_STATUS, "订单状态已改变");
    }

    /** One of the allowed statuses → next, noting the time in timeField; returns the order. */
    static JsonObject step(JsonObject order, int next, String timeField, int... allowed) {
        requireStatus(order, allowed);
        order.addProperty("status", next);
        order.addProperty(timeField, System.currentTimeMillis());
        return order;
    }

    /** 0 → 1; data is the order. */
    static Object accept(Request req) {
        return step(driverOrder(req), 1, "acceptTime", 0, 1).deepCopy();
    }

    /** The driver gives the order back with a reason; it is no one's until dispatched again. */
    static Object refuse(Request req) {
        return giveBack(driverOrder(req), req.param("remark", ""));
    }

    /** The order, not yet under way, given back by its driver with the reason: 0 or 1 → 0, no one's. */
    static Object giveBack(JsonObject order, String reason) {
        requireStatus(order, 0, 1);
        order.addProperty("refusedBy", order.get("driverId").getAsLong());
        order.addProperty("refuseReason", reason);
        order.addProperty("driverId", 0);
        order.addProperty("status", 0);
        return "ok";
    }

    /** 1 → 2, noting when the driver reached the pickup. */
    static Object arrive(Request req) {
        step(driverOrder(req), 2, "arriveTime", 1);
        return "ok";
    }

    /** 1 or 2 → 3, keeping the minutes waited at the pickup. */
    static Object start(Request req) {
        JsonObject order = step(driverOrder(req), 3, "startTime", 1, 2);
        order.addProperty("waitedTime", req.intParam("waitedTime", 0));
        return "ok";
    }

    /** A new destination while the order runs. */
    static Object destination(Request req) {
        return newDestination(req, driverOrder(req), 1, 2, 3);
    }

    /** The destination sent (toPlace, endLng, endLat) for the order in one of the allowed statuses. */
    static Object newDestination(Request req, JsonObject order, int... allowed) {
        requireStatus(order, allowed);
        order.addProperty("toPlace", req.require("toPlace"));
        order.addProperty("endLng", req.doubleParam("endLng"));
        order.addProperty("endLat", req.doubleParam("endLat"));
        return "ok";
    }

    /** The order of the type named by orderId; -2 when there is none. */
    static JsonObject order(Request req, String type) {
        JsonObject order = req.store().order(req.longParam("orderId"), type);
        if (order == null) {
            throw new ApiError(Reply.NOT_FOUND, "订单不存在");
        }
        return order;
    }

    /** Before the passenger is on board, and where the company allows it. */
    static Object cancel(Request req) {
        JsonObject order = driverOrder(req);
        if (!req.store().settings().get("allowDriverCancel").getAsBoolean()) {
            throw new ApiError(Reply.NOT_ALLOWED, "公司不允许司机取消订单");
        }
        String reason = req.require("reason");
        requireStatus(order, 0, 1, 2);
        order.addProperty("status", -1);
        order.addProperty("cancelReason", reason);
        order.addProperty("cancelTime", System.currentTimeMillis());
        return "ok";
    }

    /** Whether the driver is online and takes orders of the type. */
    static boolean canTake(JsonObject driver, String orderType) {
        return driver.get("online").getAsBoolean() && WorkRoutes.takes(driver, orderType);
    }

    /**
     * The other online drivers who take this type of order: {totalElements, content}, each with
     * his status (空闲, or 忙碌 while he holds an order under way) and the
     * distance in km from his last uploaded position to the order's start (未知 without one).
     */
    static Object turnDrivers(Request req) {
        JsonObject order = driverOrder(req);
        if (!req.store().settings().get("allowDriverZhuandan").getAsBoolean()) {
            throw new ApiError(Reply.NOT_ALLOWED, "公司不允许转单");
        }
        long me = order.get("driverId").getAsLong();
        JsonArray content = new JsonArray();
        for (JsonObject d : req.store().find("drivers", d -> d.get("id").getAsLong() != me)) {
            if (!canTake(d, order.get("orderType").getAsString())) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("driverId", d.get("id").getAsLong());
            row.addProperty("driverName", d.get("name").getAsString());
            boolean busy = !req.store().find("orders", o -> o.get("driverId").getAsLong() == d.get("id").getAsLong()
                    && status(o) == underWay(o)).isEmpty();
            row.addProperty("driverStatus", busy ? "忙碌" : "空闲");
            row.addProperty("driverHead", d.get("photo").getAsString());
            row.addProperty("driverDistance", d.has("lastLatitude") && order.has("startLat") ? Math.round(10 * km(
                    d.get("lastLatitude").getAsDouble(), d.get("lastLongitude").getAsDouble(),
                    order.get("startLat").getAsDouble(), order.get("startLng").getAsDouble())) / 10.0 + "公里" : "未知");
            row.add("workCar", d.get("workCar"));
            content.add(row);
        }
        JsonObject result = new JsonObject();
        result.addProperty("totalElements", content.size());
        result.add("content", content);
        return result;
    }

    /** The great-circle distance in km between two points given in degrees. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 6371.0 * 2 * Math.asin(Math.sqrt(a));
    }

    /** Hands the order, not yet under way, to another driver, who must accept it again. */
    static Object turn(Request req) {
        JsonObject order = driverOrder(req);
        if (!req.store().settings().get("allowDriverZhuandan").getAsBoolean()) {
            throw new ApiError(Reply.NOT_ALLOWED, "公司不允许转单");
        }
        requireStatus(order, 0, 1, 2);
        JsonObject target = req.store().driverById(req.longParam("driverId"));
        if (target == null || target.get("id").getAsLong() == order.get("driverId").getAsLong()
                || !canTake(target, order.get("orderType").getAsString())) {
            throw new ApiError(Reply.NOT_ALLOWED, "该司机不能接此订单");
        }
        order.addProperty("turnedFrom", order.get("driverId").getAsLong());
        order.addProperty("driverId", target.get("id").getAsLong());
        order.addProperty("status", 0);
        return "ok";
    }
}
