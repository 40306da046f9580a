// Part of the driver API stand-in (stubs/server): a small working replacement for the app's server, not the real one.
package driverapi;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The steps of the errand ("errand") and freight ("freight") order flows. Statuses as in
 * FlowRoutes: 0 handed to its driver, 1 accepted; an errand is 3 once its service has started; a
 * freight order is 3 once the driver is at the loading place and 4 once the goods are on the way,
 * and each waypoint the driver reports is noted with the time it was reached. A step the order's
 * status does not allow answers -10, on which the app fetches the order again. Calls the app sends
 * without a token carry the app's key instead.
 */
public class PtHyRoutes {

    static final String APP_KEY = "YOUR_APP_KEY";

    public static void register(DriverApiServer server) {
        server.route("getErrandBaseOrder", req -> accept(req, "errand"));
        server.route("getFreightBaseOrder", req -> accept(req, "freight"));
        server.route("submitErrandRemark", req -> refuse(req, "errand"));
        server.route("submitFreightRemark", req -> refuse(req, "freight"));
        server.route("getErrandOrderDetail", PtHyRoutes::startErrand);
        server.route("finishFreightOrder", PtHyRoutes::arriveFreight);
        server.route("getFreightOrderDetail", PtHyRoutes::startFreight);
        server.route("getErrandOrder", req -> order(req, "errand").deepCopy());
        server.route("getFreightOrder", req -> order(req, "freight").deepCopy());
        server.route("updateDestination", PtHyRoutes::destination);
        server.route("confirmOrder", PtHyRoutes::reachWaypoint);
    }

    /** The token's driver's order of the type; -2 when there is none. */
    static JsonObject driverOrder(Request req, String type) {
        return FlowRoutes.driversOwn(req.driver(), req.store().order(req.longParam("orderId"), type));
    }

    /** The order of the type named by a call that carries the app's key; -2 when there is none. */
    static JsonObject order(Request req, String type) {
        if (!APP_KEY.equals(req.param("appKey"))) {
            throw new ApiError(Reply.NOT_ALLOWED, "appKey 有误");
        }
        return FlowRoutes.order(req, type);
    }

    /** 0 → 1; data is the order. */
    static Object accept(Request req, String type) {
        return FlowRoutes.step(driverOrder(req, type), 1, "acceptTime", 0, 1).deepCopy();
    }

    /** The driver gives the order back with a reason; it is no one's until dispatched again. */
    static Object refuse(Request req, String type) {
        return FlowRoutes.giveBack(driverOrder(req, type), req.param("remark", ""));
    }

    /** An accepted errand starts: 1 → 3; data is the order. */
    static Object startErrand(Request req) {
        return FlowRoutes.step(driverOrder(req, "errand"), 3, "startTime", 1).deepCopy();
    }

    /** The driver is at the loading place: 1 → 3. */
    static Object arriveFreight(Request req) {
        FlowRoutes.step(order(req, "freight"), 3, "arriveTime", 1);
        return "ok";
    }

    /** The goods are on the way: 3 → 4; data is the order. */
    static Object startFreight(Request req) {
        return FlowRoutes.step(order(req, "freight"), 4, "startTime", 3).deepCopy();
    }

    /** A new destination for an accepted or running errand. */
    static Object destination(Request req) {
        return FlowRoutes.newDestination(req, order(req, "errand"), 1, 3);
    }

    /**
     * A freight order on the way reaches one of its waypoints between the loading place and the
     * end, after every one before it.
     */
    static Object reachWaypoint(Request req) {
        JsonObject order = order(req, "freight");
        FlowRoutes.requireStatus(order, 4);
        long id = req.longParam("waypointId");
        JsonObject point = null;
        int last = -1;
        for (JsonElement e : order.getAsJsonArray("waypoints")) {
            JsonObject p = e.getAsJsonObject();
            last = Math.max(last, p.get("sequence").getAsInt());
            if (p.get("id").getAsLong() == id) {
                point = p;
            }
        }
        if (point == null) {
            throw new ApiError(Reply.NOT_FOUND, "途经点不存在");
        }
        int sequence = point.get("sequence").getAsInt();
        if (sequence == 0 || sequence == last || point.has("reachedTime")) {
            throw new ApiError(Reply.ORDER_STATUS, "订单状态已改变");
        }
        for (JsonElement e : order.getAsJsonArray("waypoints")) {
            JsonObject p = e.getAsJsonObject();
            int s = p.get("sequence").getAsInt();
            if (s > 0 && s < sequence && !p.has("reachedTime")) {
                throw new ApiError(Reply.ORDER_STATUS, "订单状态已改变");
            }
        }
        point.addProperty("reachedTime", System.currentTimeMillis());
        return "ok";
    }
}
