/*
 * Prices an order from the JSON price rule stored with it, writes the fees back onto the stored
 * order and keeps the total and the waiting fee in public fields. The constructor does the whole
 * job: it reads the rule first, then loads the order, and returns early with both fields at 0 when
 * there is no order. calculate also gives the start and distance fee for any distance under the
 * same rule. Every amount is rounded to cents.
 */
package util;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DynamicOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.PriceInfo;

import java.util.List;

/**
 * Prices an order from its rule (the first PriceInfo of the order, a JSON object):
 * startPrice covers startMileage km; each further km costs mileagePrice; each minute of
 * travel costs travelTimePrice; each waited minute past freeWaitTime costs waitPrice. A missing
 * value counts as 0. Built for an order, it works out the order's fees from its mileage
 * (plus the driver's adjustment) and times and stores them: qbFee, disFee, travalTimeCost,
 * waitFee and shouldCash (their sum plus the adjusted fee), which is also totalFee.
 */
public class FeeCalculator {

    public double totalFee;
    public double waitFee;
    private double startPrice;
    private double startMileage;
    private double mileagePrice;
    private double travelTimePrice;
    private double freeWaitTime;
    private double waitPrice;

    public FeeCalculator(long orderId, String orderType) {
        List<PriceInfo> rules = PriceInfo.findByOrderIdAndOrderType(orderId, orderType);
        if (!rules.isEmpty() && rules.get(0).content != null) {
            // The rule text must be a JSON object, or getAsJsonObject throws.
            JsonObject rule = JsonParser.parseString(rules.get(0).content).getAsJsonObject();
            startPrice = value(rule, "startPrice");
            startMileage = value(rule, "startMileage");
            mileagePrice = value(rule, "mileagePrice");
            travelTimePrice = value(rule, "travelTimePrice");
            freeWaitTime = value(rule, "freeWaitTime");
            waitPrice = value(rule, "waitPrice");
        }
        // When no rule was found, every price stays 0 and all the fees below come out as 0 plus
        // changedFee.
        DynamicOrder order = DynamicOrder.findByIDAndType(orderId, orderType);
        if (order == null) {
            return;
        }
        // The mileage plus the driver's adjustment, divided by 1000; for example 7500 + 500 gives
        // 8 km.
        double km = (order.mileage + order.changedMileage) / 1000.0;
        order.qbFee = round(startPrice);
        // With startPrice 20, startMileage 3 and mileagePrice 2, 8 km gives calculate = 20 + 5 * 2
        // = 30, so disFee is 10.
        order.disFee = round(calculate(km) - startPrice);
        order.travalTimeCost = round(order.travelTime * travelTimePrice);
        // Only minutes past the free time are charged. With 12 minutes waited, 10 free and
        // waitPrice 1 the fee is 2, and 8 minutes waited gives 0.
        order.waitFee = round(Math.max(0, order.waitedTime - freeWaitTime) * waitPrice);
        // Continuing the example, with 20 travel minutes at 0.5, the total is 20 + 10 + 10 + 2 +
        // changedFee.
        order.shouldCash = round(order.qbFee + order.disFee + order.travalTimeCost + order.waitFee + order.changedFee);
        order.updateFee();
        totalFee = order.shouldCash;
        waitFee = order.waitFee;
    }

    /**
     * The start and distance fee for the given kilometres.
     */
    public double calculate(double km) {
        // A trip shorter than startMileage costs startPrice alone, because the extra distance is
        // clamped at 0.
        return round(startPrice + Math.max(0, km - startMileage) * mileagePrice);
    }

    private static double value(JsonObject rule, String name) {
        // A missing key or a JSON null counts as 0; a value that is not numeric makes getAsDouble
        // throw.
        return rule.has(name) && !rule.get(name).isJsonNull() ? rule.get(name).getAsDouble() : 0;
    }

    private static double round(double value) {
        // Rounds to two decimals, with halves going up; for example 10.006 gives 10.01.
        return Math.round(value * 100) / 100.0;
    }
}
