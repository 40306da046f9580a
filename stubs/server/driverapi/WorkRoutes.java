// Part of the driver API stand-in (stubs/server): a small working replacement for the app's server, not the real one.
package driverapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

/**
 * The work screen: going on and off work, the driver's orders, the income of a period, and
 * accepting, grabbing and refusing an order handed out. dispatch() is the dispatcher's side: it
 * hands a new order to an online driver and returns the push message for the driver's device.
 *
 * An order's status as in FlowRoutes (0 handed to its driver, 1 accepted, 2 at the pickup,
 * 3 under way; a freight order 3 at the loading place, 4 under way); the work list holds the
 * driver's orders in those states. An income record is
 * {driverId, orderId, orderType, orderNumber, money, created}; a seeded one may give
 * createdDaysAgo and createdTime ("HH:mm") instead of created.
 */
public class WorkRoutes {

    public static void register(DriverApiServer server) {
        server.route("work/state", WorkRoutes::state);
        server.route("work/online", WorkRoutes::online);
        server.route("work/offline", WorkRoutes::offline);
        server.route("work/orders", WorkRoutes::orders);
        server.route("work/incomes", WorkRoutes::incomes);
        server.route("acceptOrder", FlowRoutes::accept);
        server.route("grabOrder", WorkRoutes::grab);
        server.route("refuseOrder", WorkRoutes::refuse);
    }

    /**
     * {online, todayIncome, yesterdayIncome, monthIncome, virtual, unreadNotices, lastNotice}:
     * the income sums of the periods, the balance, and the count and newest title of the
     * unread notices.
     */
    static Object state(Request req) {
        JsonObject driver = req.driver();
        long id = driver.get("id").getAsLong();
        JsonObject data = new JsonObject();
        data.add("online", driver.get("online"));
        data.addProperty("todayIncome", sum(incomes(req.store(), id, "today")));
        data.addProperty("yesterdayIncome", sum(incomes(req.store(), id, "yesterday")));
        data.addProperty("monthIncome", sum(incomes(req.store(), id, "thisMonth")));
        data.add("virtual", driver.get("virtual"));
        List<JsonObject> unread = req.store().find("notices",
                n -> n.get("driverId").getAsLong() == id && !n.get("hasRead").getAsBoolean());
        unread.sort(Comparator.comparingLong((JsonObject n) -> n.get("created").getAsLong()).reversed());
        data.addProperty("unreadNotices", unread.size());
        data.addProperty("lastNotice", unread.isEmpty() ? null : unread.get(0).get("title").getAsString());
        return data;
    }

    /**
     * On work at the position sent, when the balance reaches the company's lowestWorkVirtual;
     * below it answers -59.
     */
    static Object online(Request req) {
        JsonObject driver = req.driver();
        double longitude = req.doubleParam("longitude");
        double latitude = req.doubleParam("latitude");
        JsonObject settings = req.store().settings();
        double lowest = settings.has("lowestWorkVirtual") ? settings.get("lowestWorkVirtual").getAsDouble() : 0;
        if (driver.get("virtual").getAsDouble() < lowest) {
            throw new ApiError(Reply.BALANCE_NOT_ENOUGH, "余额不足，请先充值");
        }
        driver.addProperty("online", true);
        driver.addProperty("longitude", longitude);
        driver.addProperty("latitude", latitude);
        driver.addProperty("onlineTime", System.currentTimeMillis());
        return "ok";
    }

    static Object offline(Request req) {
        JsonObject driver = req.driver();
        driver.addProperty("online", false);
        driver.addProperty("offlineTime", System.currentTimeMillis());
        return "ok";
    }

    /** The driver's orders from handed over to under way, soonest first, each with its priceRule. */
    static Object orders(Request req) {
        long id = req.driverId();
        List<JsonObject> mine = req.store().find("orders", o -> o.get("driverId").getAsLong() == id
                && o.get("status").getAsInt() >= 0 && o.get("status").getAsInt() <= FlowRoutes.underWay(o));
        mine.sort(Comparator.comparingLong(o -> o.get("time").getAsLong()));
        JsonArray list = new JsonArray();
        for (JsonObject o : mine) {
            JsonObject copy = o.deepCopy();
            String type = o.get("orderType").getAsString();
            for (JsonObject rule : req.store().find("priceRules", r -> type.equals(r.get("orderType").getAsString()))) {
                JsonObject priceRule = rule.deepCopy();
                priceRule.remove("orderType");
                copy.add("priceRule", priceRule);
            }
            list.add(copy);
        }
        return list;
    }

    /**
     * The driver's income records of the period (today, yesterday, thisMonth, lastMonth), newest
     * first, each with its order's number: {total, content}.
     */
    static Object incomes(Request req) {
        long id = req.driverId();
        List<JsonObject> found = incomes(req.store(), id, req.require("period"));
        found.sort(Comparator.comparingLong((JsonObject i) -> i.get("created").getAsLong()).reversed());
        JsonArray content = new JsonArray();
        for (JsonObject i : found) {
            JsonObject row = i.deepCopy();
            JsonObject order = req.store().order(i.get("orderId").getAsLong(), i.get("orderType").getAsString());
            if (!row.has("orderNumber") && order != null) {
                row.add("orderNumber", order.get("orderNumber"));
            }
            content.add(row);
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", sum(found));
        data.add("content", content);
        return data;
    }

    /**
     * Accepts an order handed to the driver, or takes one that is no one's where the company
     * allows grabbing and the driver is online and takes its type; otherwise -10.
     */
    static Object grab(Request req) {
        JsonObject driver = req.driver();
        long id = driver.get("id").getAsLong();
        JsonObject order = req.store().order(req.longParam("orderId"), req.require("orderType"));
        if (order == null) {
            throw new ApiError(Reply.NOT_FOUND, "订单不存在");
        }
        long owner = order.get("driverId").getAsLong();
        if (owner == id) {
            FlowRoutes.requireStatus(order, 0, 1);
        } else if (owner != 0 || order.get("status").getAsInt() != 0
                || !req.store().settings().get("allowRushOrder").getAsBoolean()
                || !takes(driver, order.get("orderType").getAsString())) {
            throw new ApiError(Reply.ORDER_STATUS, "订单已被抢");
        }
        order.addProperty("driverId", id);
        order.addProperty("status", 1);
        order.addProperty("acceptTime", System.currentTimeMillis());
        return order.deepCopy();
    }

    /** Gives an order not yet under way back with the reason; it is no one's until dispatched again. */
    static Object refuse(Request req) {
        return FlowRoutes.giveBack(FlowRoutes.driverOrder(req), req.param("reason", ""));
    }

    /**
     * Hands a new order (the fields of an order in the data file, without orderId, driverId and
     * status) to the driver, who must be online and take its type, else -5. Returns the push
     * message for the driver's device, {type: newOrder, data: {orderId, orderType}}, which is
     * also kept in the "pushes" collection.
     */
    public static String dispatch(Store store, long driverId, JsonObject fields) {
        JsonObject driver = store.driverById(driverId);
        String type = fields.get("orderType").getAsString();
        if (driver == null || !driver.get("online").getAsBoolean() || !takes(driver, type)) {
            throw new ApiError(Reply.NOT_ALLOWED, "司机不在线或不接此类订单");
        }
        JsonObject order = fields.deepCopy();
        long orderId = store.nextId("orders", "orderId");
        order.addProperty("orderId", orderId);
        order.addProperty("driverId", driverId);
        order.addProperty("status", 0);
        long now = System.currentTimeMillis();
        if (!order.has("time")) {
            long offset = order.has("timeOffsetMinutes") ? order.get("timeOffsetMinutes").getAsLong() : 0;
            order.addProperty("time", now + offset * 60000L);
        }
        if (!order.has("orderNumber")) {
            order.addProperty("orderNumber", type.substring(0, 2).toUpperCase() + now + orderId);
        }
        store.add("orders", order);
        JsonObject data = new JsonObject();
        data.addProperty("orderId", orderId);
        data.addProperty("orderType", type);
        JsonObject message = new JsonObject();
        message.addProperty("type", "newOrder");
        message.add("data", data);
        JsonObject push = new JsonObject();
        push.addProperty("driverId", driverId);
        push.addProperty("created", now);
        push.add("message", message);
        store.add("pushes", push);
        return message.toString();
    }

    /** Whether the driver's job types hold the order type (errand orders are the paotui job). */
    static boolean takes(JsonObject driver, String orderType) {
        String job = "errand".equals(orderType) ? "paotui" : orderType;
        return ("," + driver.get("driverJobType").getAsString() + ",").contains("," + job + ",");
    }

    /** The driver's income records created in the period. */
    static List<JsonObject> incomes(Store store, long driverId, String period) {
        Calendar from = Calendar.getInstance();
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        from.set(Calendar.MILLISECOND, 0);
        Calendar to = (Calendar) from.clone();
        if ("today".equals(period)) {
            to.add(Calendar.DAY_OF_MONTH, 1);
        } else if ("yesterday".equals(period)) {
            from.add(Calendar.DAY_OF_MONTH, -1);
        } else if ("thisMonth".equals(period)) {
            from.set(Calendar.DAY_OF_MONTH, 1);
            to = (Calendar) from.clone();
            to.add(Calendar.MONTH, 1);
        } else if ("lastMonth".equals(period)) {
            from.set(Calendar.DAY_OF_MONTH, 1);
            to = (Calendar) from.clone();
            from.add(Calendar.MONTH, -1);
        } else {
            throw new ApiError(Reply.BAD_PARAMS, "参数有误 period");
        }
        long start = from.getTimeInMillis();
        long end = to.getTimeInMillis();
        return store.find("incomes", i -> i.get("driverId").getAsLong() == driverId
                && created(i) >= start && created(i) < end);
    }

    /** The record's time; a seeded day and time become a time the first time it is read. */
    private static long created(JsonObject income) {
        if (!income.has("created")) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, -income.get("createdDaysAgo").getAsInt());
            String[] hm = income.get("createdTime").getAsString().split(":");
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
            c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            income.addProperty("created", c.getTimeInMillis());
        }
        return income.get("created").getAsLong();
    }

    private static double sum(List<JsonObject> incomes) {
        BigDecimal total = BigDecimal.ZERO;
        for (JsonElement i : incomes) {
            total = total.add(i.getAsJsonObject().get("money").getAsBigDecimal());
        }
        return total.doubleValue();
    }
}
