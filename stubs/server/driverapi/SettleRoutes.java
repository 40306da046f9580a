// Part of the driver API stand-in (stubs/server): a small working replacement for the app's server, not the real one.
package driverapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Settlement of a finished order (X-CompleteTask, X-ConfirmTask, X-CheckTask, X-FinishTask for
 * X = daijia "", zhuanche "zc", errand "pt", freight "hy", zhuanxian "zx"), the driver's top-up
 * (aliPrepay, wxPrepay) and withdrawal (applyEnchashment, queryEnchashment).
 *
 * Order statuses added here to those of FlowRoutes: 4 the service is over and the fee is being
 * settled; 5 the fee is confirmed and the customer still owes "unpaid"; 6 paid. The customer is
 * the record of "passengers" with the order's passengerPhone (type, balance "virtual", whether
 * signing is allowed "overdraw", owed "debt"); the order may carry "prepay", "couponMoney" and
 * "discount" (tenths, 0 for none). The calls other than zx are signed: sign is the MD5 (upper-case
 * hex) of "k1=v1&k2=v2..." over the named fields in the app's order, absent fields left out.
 */
public class SettleRoutes {

    static final String APP_KEY = "YOUR_APP_KEY";
    static final String APP_ID = "YOUR_APP_ID";
    static final String[] CONFIRM_SIGNED = {"orderId", "realCash", "guoluMoney", "yuanchengMoney", "otherMoney",
            "mileage", "waitedTime", "travelTime", "toPlaceLng", "toPlaceLat", "toPlace", "waitPrice", "startPrice",
            "mileagePrice", "runTimePrice", "appKey"};

    public static void register(DriverApiServer server) {
        String[][] kinds = {{"", "daijia"}, {"zc", "zhuanche"}, {"pt", "errand"}, {"hy", "freight"}, {"zx", "zhuanxian"}};
        for (String[] kind : kinds) {
            String type = kind[1];
            boolean signed = !kind[0].equals("zx");
            server.route(name(kind[0], "completeTask"), req -> completeTask(req, type, signed));
            server.route(name(kind[0], "confirmTask"), req -> confirmTask(req, type, signed));
            server.route(name(kind[0], "checkTask"), req -> checkTask(req, type, signed));
            server.route(name(kind[0], "finishTask"), req -> finishTask(req, type, signed));
        }
        server.route("aliPrepay", req -> prepay(req, "alipay"));
        server.route("wxPrepay", req -> prepay(req, "wechat"));
        server.route("applyEnchashment", SettleRoutes::applyEnchashment);
        server.route("queryEnchashment", SettleRoutes::queryEnchashment);
    }

    private static String name(String prefix, String call) {
        return prefix.isEmpty() ? call : prefix + Character.toUpperCase(call.charAt(0)) + call.substring(1);
    }

    /**
     * The customer's prepayment, coupon, discount, type, balance and whether signing is allowed.
     * The first call after the ride ends the service (status 4).
     */
    static Object completeTask(Request req, String type, boolean signed) {
        if (signed) {
            checkSign(req, "appKey", "orderId");
        }
        JsonObject order = settleOrder(req, type);
        int status = order.get("status").getAsInt();
        if (status < 1) {
            throw new ApiError(Reply.ORDER_STATUS, "订单状态已改变");
        }
        if (status < 4) {
            order.addProperty("status", 4);
            order.addProperty("completeTime", System.currentTimeMillis());
        }
        JsonObject passenger = passenger(req.store(), order);
        JsonObject info = new JsonObject();
        info.addProperty("preyMoney", number(order, "prepay"));
        info.addProperty("couponMoney", number(order, "couponMoney"));
        info.addProperty("discount", number(order, "discount"));
        info.addProperty("passengerType", passenger.get("type").getAsString());
        info.addProperty("virtual", number(passenger, "virtual"));
        info.addProperty("overdraw", passenger.get("overdraw").getAsBoolean());
        return info;
    }

    /**
     * The driver's fee: the total is worked out from the parts sent (start, mileage, adjusted,
     * travel time and waiting fees plus toll, long-distance and other) and must match realCash.
     * The customer owes the total less the discount (not on the toll), the coupon and the
     * prepayment. Nothing owed: the prepayment settles it, any rest goes back to the customer's
     * balance, "hasfinished". Otherwise "waitfinish" with the amount owed kept as "unpaid".
     */
    static Object confirmTask(Request req, String type, boolean signed) {
        if (signed) {
            checkSign(req, CONFIRM_SIGNED);
        }
        JsonObject order = settleOrder(req, type);
        int status = order.get("status").getAsInt();
        if (status == 6) {
            return "hasfinished";
        }
        if (status != 4 && status != 5) {
            throw new ApiError(Reply.ORDER_STATUS, "订单状态已改变");
        }
        BigDecimal guolu = money(req, "guoluMoney");
        BigDecimal fees = money(req, "startPrice").add(money(req, "mileagePrice")).add(money(req, "justMoney"))
                .add(money(req, "runTimePrice")).add(money(req, "waitPrice"));
        BigDecimal extras = money(req, "yuanchengMoney").add(money(req, "otherMoney"));
        BigDecimal total = fees.add(extras).add(guolu);
        if (total.subtract(money(req, "realCash")).abs().compareTo(new BigDecimal("0.01")) > 0) {
            throw new ApiError(Reply.BAD_PARAMS, "订单金额与费用明细不符");
        }
        BigDecimal base = total.subtract(guolu);
        BigDecimal discount = BigDecimal.valueOf(number(order, "discount"));
        if (discount.signum() > 0) {
            BigDecimal saving = base.subtract(base.multiply(discount).divide(BigDecimal.TEN))
                    .setScale(0, RoundingMode.DOWN);
            base = base.subtract(saving);
        }
        BigDecimal prepay = BigDecimal.valueOf(number(order, "prepay"));
        BigDecimal owed = base.subtract(BigDecimal.valueOf(number(order, "couponMoney"))).max(BigDecimal.ZERO)
                .add(guolu).subtract(prepay);

        order.addProperty("realCash", total.doubleValue());
        order.addProperty("guoluMoney", guolu.doubleValue());
        order.addProperty("yuanchengMoney", money(req, "yuanchengMoney").doubleValue());
        order.addProperty("otherMoney", money(req, "otherMoney").doubleValue());
        order.addProperty("mileage", money(req, "mileage").doubleValue());
        order.addProperty("waitedTime", req.intParam("waitedTime", 0));
        order.addProperty("travelTime", req.intParam("travelTime", 0));
        order.addProperty("settleMemo", req.param("memo", ""));
        if (req.has("toPlace")) {
            order.addProperty("toPlace", req.param("toPlace"));
            order.addProperty("endLng", req.doubleParam("toPlaceLng"));
            order.addProperty("endLat", req.doubleParam("toPlaceLat"));
        }
        Request.Part file = req.file("jsonLocFile");
        String track = file != null ? file.text() : req.param("jsonLoc");
        if (track != null && !track.isEmpty()) {
            order.add("track", JsonParser.parseString(track).getAsJsonArray());
        }
        if (owed.signum() <= 0) {
            if (owed.signum() < 0) {
                JsonObject passenger = passenger(req.store(), order);
                passenger.addProperty("virtual", BigDecimal.valueOf(number(passenger, "virtual")).subtract(owed).doubleValue());
            }
            order.addProperty("unpaid", 0);
            paid(req.store(), order, "prepay");
            return "hasfinished";
        }
        order.addProperty("unpaid", owed.doubleValue());
        order.addProperty("status", 5);
        return "waitfinish";
    }

    /** true once the order is paid. */
    static Object checkTask(Request req, String type, boolean signed) {
        if (signed) {
            checkSign(req, "appKey", "orderId");
        }
        return settleOrder(req, type).get("status").getAsInt() == 6;
    }

    /**
     * The driver settles what the customer owes: "balance" from the customer's balance, "sign" as
     * the customer's debt where signing is allowed, "helppay" from the driver's balance. A balance
     * short of the amount answers -59.
     */
    static Object finishTask(Request req, String type, boolean signed) {
        if (signed) {
            checkSign(req, "appKey", "payType", "orderId");
        }
        JsonObject order = settleOrder(req, type);
        if (order.get("status").getAsInt() != 5) {
            throw new ApiError(Reply.ORDER_STATUS, "订单状态已改变");
        }
        BigDecimal owed = BigDecimal.valueOf(number(order, "unpaid"));
        JsonObject passenger = passenger(req.store(), order);
        String payType = req.require("payType");
        switch (payType) {
            case "balance":
                take(passenger, "virtual", owed);
                break;
            case "sign":
                if (!passenger.get("overdraw").getAsBoolean()) {
                    throw new ApiError(Reply.NOT_ALLOWED, "该客户不允许签单");
                }
                passenger.addProperty("debt", BigDecimal.valueOf(number(passenger, "debt")).add(owed).doubleValue());
                break;
            case "helppay":
                if (!req.store().settings().get("openHelpPay").getAsBoolean()) {
                    throw new ApiError(Reply.NOT_ALLOWED, "未开通代付");
                }
                take(req.store().driverById(order.get("driverId").getAsLong()), "virtual", owed);
                break;
            default:
                throw new ApiError(Reply.BAD_PARAMS, "参数有误 payType");
        }
        order.addProperty("unpaid", 0);
        paid(req.store(), order, payType);
        return "ok";
    }

    /**
     * A top-up order for the token's driver, kept unpaid until the payment platform reports it:
     * for Alipay the signed order text, for WeChat the fields of its pay request.
     */
    static Object prepay(Request req, String channel) {
        JsonObject driver = req.driver();
        BigDecimal amount = money(req, "amount");
        double least = req.store().settings().get("payCash1").getAsDouble();
        if (amount.signum() <= 0 || amount.doubleValue() < least) {
            throw new ApiError(Reply.BAD_PARAMS, "至少充值" + least + "元");
        }
        Store store = req.store();
        JsonObject recharge = new JsonObject();
        recharge.addProperty("id", store.nextId("recharges", "id"));
        recharge.addProperty("driverId", driver.get("id").getAsLong());
        recharge.addProperty("amount", amount.doubleValue());
        recharge.addProperty("channel", channel);
        recharge.addProperty("platform", req.param("platform", ""));
        recharge.addProperty("tradeNo", "CZ" + UUID.randomUUID().toString().replace("-", "").substring(0, 20));
        recharge.addProperty("status", 0);
        recharge.addProperty("created", System.currentTimeMillis());
        store.add("recharges", recharge);
        String tradeNo = recharge.get("tradeNo").getAsString();
        if (channel.equals("alipay")) {
            String content = "out_trade_no=\"" + tradeNo + "\"&subject=\"余额充值\"&total_fee=\"" + amount.toPlainString() + "\"";
            return content + "&sign=\"" + md5(content) + "\"&sign_type=\"MD5\"";
        }
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("appid", APP_ID);
        fields.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        fields.put("package", "Sign=WXPay");
        fields.put("partnerid", "1000000001");
        // The prepayid here is the recharge's own trade number, made up in this stub, unlike
        // WeChat Pay, where prepayid is the prepay_id that WeChat's unified order call returns.
        fields.put("prepayid", tradeNo);
        fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        JsonObject data = new JsonObject();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            data.addProperty(e.getKey(), e.getValue());
        }
        // In this stub the sign is the MD5 of the fields joined in their insertion order, with no
        // merchant key. WeChat Pay's own APP signing sorts the keys and appends "&key=" with the
        // merchant's API key before hashing, so this sign would not pass WeChat's check.
        data.addProperty("sign", sign(fields));
        return data;
    }

    /**
     * A withdrawal request to the given card: the amount leaves the driver's balance at once, the
     * card is kept as the driver's, and the request waits for review (status 0).
     */
    static Object applyEnchashment(Request req) {
        JsonObject driver = req.driver();
        BigDecimal amount = money(req, "money");
        String bankName = req.require("bankName");
        String bankNo = req.require("bankNo");
        String skrName = req.require("skrName");
        if (amount.signum() <= 0) {
            throw new ApiError(Reply.BAD_PARAMS, "提现金额必须大于0");
        }
        take(driver, "virtual", amount);
        driver.addProperty("bankName", bankName);
        driver.addProperty("bankNo", bankNo);
        driver.addProperty("skrName", skrName);
        Store store = req.store();
        JsonObject record = new JsonObject();
        record.addProperty("id", store.nextId("withdrawals", "id"));
        record.addProperty("driverId", driver.get("id").getAsLong());
        record.addProperty("money", amount.doubleValue());
        record.addProperty("status", 0);
        record.addProperty("bankName", bankName);
        record.addProperty("bankNo", bankNo);
        record.addProperty("skrName", skrName);
        record.addProperty("created", System.currentTimeMillis());
        store.add("withdrawals", record);
        return "ok";
    }

    /** The driver's withdrawal requests, newest first, one page: {totalElements, content}. */
    static Object queryEnchashment(Request req) {
        long driverId = req.driverId();
        List<JsonObject> mine = req.store().find("withdrawals", w -> w.get("driverId").getAsLong() == driverId);
        mine.sort((a, b) -> Long.compare(b.get("created").getAsLong(), a.get("created").getAsLong()));
        int page = req.intParam("page", 0);
        int size = req.intParam("size", 10);
        JsonArray content = new JsonArray();
        for (int i = page * size; i < Math.min(mine.size(), (page + 1) * size); i++) {
            content.add(mine.get(i).deepCopy());
        }
        JsonObject data = new JsonObject();
        data.addProperty("totalElements", mine.size());
        data.add("content", content);
        return data;
    }

    /** The order of the request's orderId and the type; -2 when it is gone or cancelled. */
    private static JsonObject settleOrder(Request req, String type) {
        JsonObject order = req.store().order(req.longParam("orderId"), type);
        if (order == null || order.get("status").getAsInt() == -1) {
            throw new ApiError(Reply.NOT_FOUND, "订单不存在");
        }
        return order;
    }

    /** Status 6 and the order's total booked as the driver's income. */
    private static void paid(Store store, JsonObject order, String payType) {
        order.addProperty("status", 6);
        order.addProperty("payType", payType);
        order.addProperty("paidTime", System.currentTimeMillis());
        JsonObject income = new JsonObject();
        income.addProperty("id", store.nextId("incomes", "id"));
        income.addProperty("driverId", order.get("driverId").getAsLong());
        income.addProperty("orderId", order.get("orderId").getAsLong());
        income.addProperty("orderType", order.get("orderType").getAsString());
        income.add("money", order.get("realCash"));
        income.addProperty("created", System.currentTimeMillis());
        store.add("incomes", income);
    }

    /** The customer record of the order's phone; a phone with none is an ordinary customer. */
    private static JsonObject passenger(Store store, JsonObject order) {
        String phone = order.has("passengerPhone") ? order.get("passengerPhone").getAsString() : "";
        List<JsonObject> found = store.find("passengers", p -> phone.equals(p.get("phone").getAsString()));
        if (!found.isEmpty()) {
            return found.get(0);
        }
        JsonObject passenger = new JsonObject();
        passenger.addProperty("phone", phone);
        passenger.addProperty("type", "普通客户");
        passenger.addProperty("virtual", 0);
        passenger.addProperty("overdraw", false);
        return store.add("passengers", passenger);
    }

    /** Takes the amount from the record's balance field; -59 when it is short. */
    private static void take(JsonObject holder, String field, BigDecimal amount) {
        BigDecimal balance = BigDecimal.valueOf(number(holder, field));
        if (balance.compareTo(amount) < 0) {
            throw new ApiError(Reply.BALANCE_NOT_ENOUGH, "余额不足");
        }
        holder.addProperty(field, balance.subtract(amount).doubleValue());
    }

    private static double number(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    private static BigDecimal money(Request req, String name) {
        String v = req.param(name);
        if (v == null || v.trim().isEmpty()) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(Reply.BAD_PARAMS, "参数有误 " + name);
        }
    }

    /** appKey and appId must be the app's, and sign the signature of the named fields. */
    private static void checkSign(Request req, String... fields) {
        Map<String, String> signed = new LinkedHashMap<>();
        for (String f : fields) {
            signed.put(f, req.param(f));
        }
        if (!APP_KEY.equals(req.param("appKey")) || !APP_ID.equals(req.param("appId"))
                || !sign(signed).equals(req.param("sign"))) {
            throw new ApiError(Reply.BAD_PARAMS, "签名错误");
        }
    }

    static String sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return md5(sb.toString());
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format(Locale.US, "%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
