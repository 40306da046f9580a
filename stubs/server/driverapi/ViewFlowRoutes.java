// Part of the driver API stand-in (stubs/server): a small working replacement for the app's server, not the real one.
package driverapi;

import java.util.HashMap;
import java.util.Map;

/**
 * The calls only the older order-flow screens (view.*FlowActivity) make. hyReach reports a
 * freight order's waypoint as the errand/freight routes' confirmOrder does, but is signed: sign is
 * the MD5 of "k=v&k=v" over waypointId and orderId in the order of a HashMap, as the app builds
 * it, and the call carries the app's key and token.
 */
public class ViewFlowRoutes {

    static final String APP_TOKEN = "YOUR_APP_TOKEN";

    public static void register(DriverApiServer server) {
        server.route("hyReach", ViewFlowRoutes::hyReach);
    }

    static Object hyReach(Request req) {
        Map<String, String> signed = new HashMap<>();
        signed.put("waypointId", req.require("waypointId"));
        signed.put("orderId", req.require("orderId"));
        if (!APP_TOKEN.equals(req.param("appToken")) || !SettleRoutes.sign(signed).equals(req.param("sign"))) {
            throw new ApiError(Reply.BAD_PARAMS, "签名错误");
        }
        return PtHyRoutes.reachWaypoint(req);
    }
}
