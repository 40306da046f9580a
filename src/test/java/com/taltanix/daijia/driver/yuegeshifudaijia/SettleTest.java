/*
 * Robolectric tests that drive the settlement, top-up and withdrawal screens against a stub server
 * whose state lives in a Store. Before each test the server is started fresh and a driver logged
 * in. Each test then works the real views and asserts on both the shown text and the JSON the
 * Store holds afterwards. Helpers seed the local order records for the settlement screen, launch
 * screens the way the work screen starts them, and collect the buttons of the payment action
 * sheet. Tests that switch the default locale rely on the after-hook to put the original back.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DJOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DynamicOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.ApplyTixian;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.PayCentreActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.SettleActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.TixianRecordActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.WorkActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.widget.ActionSheet;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.StubWXAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import driverapi.Store;

import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.confirmLatestDialog;
import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.nextStarted;
import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.tap;
import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settlement, top-up and withdrawal through their real screens against the stub server, and the
 * limits they check before sending.
 */
@RunWith(RobolectricTestRunner.class)
public class SettleTest {

    /**
     * Id of the seeded order every settlement test uses, always with order type "daijia".
     */
    private static final long ORDER = 1002L;

    /**
     * Replaced on every setUp call, including the extra calls inside the loop of the sheet test,
     * so it always points at the server that is currently running.
     */
    private Store store;
    /**
     * Captured when the test instance is built, before any test can change the default, so
     * restoreLocale can put it back.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        // A new server per test keeps balances, order status and the recharges list from leaking
        // between tests; login must follow because it talks to this server.
        store = AppTestSupport.startServer();
        AppTestSupport.login();
    }

    /**
     * Two tests switch the default to German to check that amounts still use a dot; without this
     * the comma locale would carry into later tests.
     */
    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** The seeded order 1002 (daijia, a VIP customer with 500 balance, prepaid 20) ended on the device: fees 10+20+5+3. */
    private SettleActivity openSettle(int subStatus) {
        // Copies the server's order into local storage first, because the screen reads both the
        // saved order and the dynamic order below.
        new Gson().fromJson(store.order(ORDER, "daijia"), DJOrder.class).saveOrder();
        DynamicOrder d = new DynamicOrder();
        d.orderId = ORDER;
        d.orderType = "daijia";
        d.subStatus = subStatus;
        // 8000 here is shown as "(8.0" plus the unit, so the screen divides the mileage by 1000.
        d.mileage = 8000;
        d.travelTime = 10;
        d.waitedTime = 8;
        d.qbFee = 10;
        d.disFee = 20;
        d.travalTimeCost = 5;
        d.waitFee = 3;
        // Equals the sum of the four fees, 10+20+5+3 = 38; with the 20 prepaid the screen shows 18
        // still owed.
        d.shouldCash = 38;
        d.save();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettleActivity.class)
                .putExtra("orderId", ORDER).putExtra("orderType", "daijia");
        SettleActivity a = Robolectric.buildActivity(SettleActivity.class, intent).setup().get();
        // The screen fills its amounts after setup returns, so callers only get the activity once
        // pre_money has text.
        AppTestSupport.waitUntil("the completion info", () -> text(a, R.id.pre_money).length() > 0);
        return a;
    }

    private JsonObject serverOrder() {
        // Tests change server state by adding properties to this object, for example setting
        // status to 6 to stand for the customer paying in their own app.
        return store.order(ORDER, "daijia");
    }

    private JsonObject passenger() {
        // Looks the customer up by phone; get(0) throws if no passenger has that number, so the
        // seed data must contain it.
        return store.find("passengers", p -> p.get("phone").getAsString().equals("13900000012")).get(0);
    }

    /** Like AppTestSupport.waitUntil, but lets the main looper's clock run so delayed polls fire. */
    private static void pollUntil(String what, BooleanSupplier condition) {
        AppTestSupport.waitUntil(what, () -> {
            // Moves the main looper's clock on by 500 ms per check, so handler posts delayed by
            // the screen's polling get to run; a plain wait would never fire them.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return condition.getAsBoolean();
        });
    }

    /** The screen the work screen's entry opens, started as it was asked. */
    private static <T extends Activity> T fromWork(int entry, Class<T> screen) {
        // Opens the real work screen and taps the entry, so the intent under test is the one the
        // app builds, with its extras.
        WorkActivity work = Robolectric.buildActivity(WorkActivity.class).setup().get();
        tap(work, entry);
        return Robolectric.buildActivity(screen, nextStarted(work, screen)).setup().get();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void settleShowsTheFeesSendsTheExtrasAndPollsUntilPaid() {
        Locale.setDefault(Locale.GERMANY);                           // a comma as decimal separator
        passenger().addProperty("virtual", 50.0);
        SettleActivity a = openSettle(4);
        // Numbers print with a dot even under the German locale that was set above.
        assertEquals("20.0" + a.getString(R.string.yuan), text(a, R.id.pre_money));
        assertEquals("10.0" + a.getString(R.string.yuan), text(a, R.id.qb_money));
        assertEquals("(8.0" + a.getString(R.string.gongli2) + ")", text(a, R.id.drive_dis));
        assertEquals("18.0", text(a, R.id.post_paid));

        tap(a, R.id.customer_detail);
        DialogFragment detail = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("cus");
        assertEquals("VIP客户", text(detail.getView(), R.id.detail_cus_type));
        detail.dismiss();

        // Add, add, sub leaves a toll of 1. yuanc_add then adds 1 more, and the other fee adds 5,
        // so the owed amount is 18+1+1+5 = 25.
        tap(a, R.id.guolu_add);
        tap(a, R.id.guolu_add);
        tap(a, R.id.guolu_sub);
        tap(a, R.id.yuanc_add);
        ((EditText) a.findViewById(R.id.other_fee)).setText("5");
        assertEquals("1", text(a, R.id.guolu_fee));
        assertEquals("25.0", text(a, R.id.post_paid));

        tap(a, R.id.btn_settle);
        AppTestSupport.waitUntil("waitfinish", () -> a.getString(R.string.pay2).equals(text(a, R.id.btn_settle)));
        // The server now holds realCash 38+1+1+5 = 45 and unpaid 45-20 = 25. The local subStatus
        // moves from 4 to 6, and the toll field locks so the fee can no longer be changed.
        assertEquals(5, serverOrder().get("status").getAsInt());
        assertEquals(45.0, serverOrder().get("realCash").getAsDouble(), 1e-9);
        assertEquals(25.0, serverOrder().get("unpaid").getAsDouble(), 1e-9);
        DynamicOrder local = DynamicOrder.findByIDAndType(ORDER, "daijia");
        assertEquals(6, local.subStatus);
        assertEquals(5, local.otherFee);
        assertFalse(a.findViewById(R.id.guolu_fee).isEnabled());
        // The balance of 50 set above is at least 45, so paying by customer balance is offered
        // first in the sheet.
        tap(a, R.id.btn_settle);                                   // a balance of 50 covers the 45
        assertEquals(a.getString(R.string.user_yu_e), sheetButtons(a).get(0).getText().toString());

        serverOrder().addProperty("status", 6);                      // the customer pays in their app
        // Closing deletes the local dynamic order, so its absence shows that the screen saw the
        // paid status.
        pollUntil("the paid order to close", () -> DynamicOrder.findByIDAndType(ORDER, "daijia") == null);
        assertEquals(a.getString(R.string.jiesuan_complete), toast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aPrepaymentCoveringTheFeeFinishesAtOnceAndRefundsTheRest() {
        // A prepayment of 50 against a fee of 38 leaves -12 owed. Settling then finishes the order
        // at once and credits the 12 back, so the balance goes from 500 to 512.
        serverOrder().addProperty("prepay", 50.0);
        SettleActivity a = openSettle(4);
        assertEquals("-12.0", text(a, R.id.post_paid));
        tap(a, R.id.btn_settle);
        AppTestSupport.waitUntil("hasfinished", () -> DynamicOrder.findByIDAndType(ORDER, "daijia") == null);
        assertEquals(6, serverOrder().get("status").getAsInt());
        assertEquals(512.0, passenger().get("virtual").getAsDouble(), 1e-9);
        assertTrue(a.isFinishing());
    }

    @Test
    public void theDriverSettlesByBalanceSigningOrHelpPayThroughTheSheet() {
        // label, payType, then the customer's balance and debt and the driver's balance after paying 18
        Object[][] ways = {{R.string.user_yu_e, "balance", 482.0, 0.0, 1280.5},
                {R.string.qiandan, "sign", 500.0, 18.0, 1280.5},
                {R.string.driver_pay, "helppay", 500.0, 0.0, 1262.5}};
        for (Object[] way : ways) {
            // Restarts the server and logs in again, so each way starts from the seeded balances
            // rather than the previous pass's results.
            setUp();
            SettleActivity a = openSettle(6);                        // the fee is confirmed, 18 owed
            // Sets the server to the settled-but-unpaid state that subStatus 6 stands for on the
            // device, with 18 owed.
            serverOrder().addProperty("status", 5);
            serverOrder().addProperty("unpaid", 18.0);
            tap(a, R.id.btn_settle);
            // Clicks the option whose label matches this way's label, so the test does not depend
            // on where it sits in the sheet.
            for (Button item : sheetButtons(a)) {
                if (item.getText().toString().equals(a.getString((Integer) way[0]))) {
                    item.performClick();
                }
            }
            AppTestSupport.waitUntil("the order to be paid", () -> DynamicOrder.findByIDAndType(ORDER, "daijia") == null);
            assertEquals(way[1], serverOrder().get("payType").getAsString());
            JsonObject passenger = passenger();
            assertEquals((double) way[2], passenger.get("virtual").getAsDouble(), 1e-9);
            assertEquals((double) way[3], passenger.get("debt").getAsDouble(), 1e-9);
            assertEquals((double) way[4], store.driverById(1).get("virtual").getAsDouble(), 1e-9);
            List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            // The last broadcast sent must be the order-refresh action, so other screens learn the
            // order is closed.
            assertEquals("com.taltanix.daijia.driver.yuegeshifudaijia.ORDER_REFRESH", sent.get(sent.size() - 1).getAction());
        }
    }

    /** The buttons of the open action sheet, options first, cancel last. */
    private static List<Button> sheetButtons(AppCompatActivity a) {
        // Finds the sheet by its fragment tag and searches the dialog's content view, since its
        // buttons are built in code.
        ActionSheet sheet = (ActionSheet) a.getSupportFragmentManager().findFragmentByTag("actionSheet");
        return buttons((ViewGroup) sheet.getDialog().findViewById(android.R.id.content));
    }

    /**
     * Depth-first and in child order, so buttons come back in on-screen order; a group with no
     * buttons yields an empty list.
     */
    private static List<Button> buttons(ViewGroup group) {
        List<Button> found = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof Button) {
                found.add((Button) v);
            } else if (v instanceof ViewGroup) {
                found.addAll(buttons((ViewGroup) v));
            }
        }
        return found;
    }

    @Test
    public void helpPayWithTooLittleBalanceOpensTheRechargeScreen() {
        // A driver balance of 5 is below the 18 owed, so help-pay must not pay.
        store.driverById(1).addProperty("virtual", 5.0);
        SettleActivity a = openSettle(6);
        serverOrder().addProperty("status", 5);
        serverOrder().addProperty("unpaid", 18.0);
        tap(a, R.id.btn_settle);
        List<Button> items = sheetButtons(a);
        // Cancel is always last, so the help-pay option is checked second from the end.
        assertEquals(a.getString(R.string.driver_pay), items.get(items.size() - 2).getText().toString());
        items.get(items.size() - 2).performClick();
        AppTestSupport.waitUntil("the recharge screen", () -> shadowOf(a).peekNextStartedActivity() != null);
        nextStarted(a, PayCentreActivity.class);
        // The order stays at status 5: nothing was paid, and the screen only sent the driver to
        // recharge.
        assertEquals(5, serverOrder().get("status").getAsInt());
    }

    @Test
    public void aTollAboveTheFeeOrATotalOver10000IsNotSent() {
        // A toll of 39 is above the fee of 38 and draws the max_50 toast.
        SettleActivity a = openSettle(4);
        ((EditText) a.findViewById(R.id.guolu_fee)).setText("39");
        tap(a, R.id.btn_settle);
        assertEquals(a.getString(R.string.max_50), toast());
        ((EditText) a.findViewById(R.id.guolu_fee)).setText("0");
        ((EditText) a.findViewById(R.id.other_fee)).setText("9963");
        tap(a, R.id.btn_settle);
        assertEquals(a.getString(R.string.max_10000), toast());
        // Both checks refuse before sending: the order stays at status 4 and has no realCash.
        assertEquals(4, serverOrder().get("status").getAsInt());
        assertFalse(serverOrder().has("realCash"));
    }

    @Test
    public void topUpShowsTheServerBalanceAndSendsTheAmountToAlipayAndWechat() {
        store.driverById(1).addProperty("virtual", 999.5);
        PayCentreActivity a = fromWork(R.id.recharge, PayCentreActivity.class);
        AppTestSupport.waitUntil("the balance", () -> text(a, R.id.pay_balance).equals("999.5"));

        // The server records this button's amount as 100; the recharge is created with status 0,
        // and the Alipay order string carries its trade number.
        tap(a, R.id.pay_300yuan);
        tap(a, R.id.pay_zhiFuBao);
        confirmLatestDialog();
        AppTestSupport.waitUntil("the Alipay answer", () -> PayTask.getLastOrderInfo() != null && toast() != null);
        JsonObject alipay = store.list("recharges").get(0).getAsJsonObject();
        assertEquals(100.0, alipay.get("amount").getAsDouble(), 1e-9);
        assertEquals(0, alipay.get("status").getAsInt());
        assertTrue(PayTask.getLastOrderInfo().contains(alipay.get("tradeNo").getAsString()));
        assertFalse(a.isFinishing());

        // Installing a package named com.tencent.mm makes WeChat look present to the package
        // manager, so the WeChat path goes on to send a request.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(a.getPackageManager()).installPackage(wechat);
        StubWXAPI.clearSentRequests();
        // Focus is given to the custom field before typing the amount.
        a.findViewById(R.id.pay_custom).requestFocus();
        ((EditText) a.findViewById(R.id.pay_custom)).setText("120");
        tap(a, R.id.pay_wenXin);
        confirmLatestDialog();
        AppTestSupport.waitUntil("the WeChat request", () -> !StubWXAPI.getSentRequests().isEmpty());
        JsonObject wx = store.list("recharges").get(1).getAsJsonObject();
        assertEquals(120.0, wx.get("amount").getAsDouble(), 1e-9);
        assertEquals(wx.get("tradeNo").getAsString(), ((PayReq) StubWXAPI.getSentRequests().get(0)).prepayId);
        // Starting a payment does not change the driver's balance; only the recharge record is
        // created.
        assertEquals("999.5", store.driverById(1).get("virtual").getAsString());
    }

    @Test
    public void topUpOfNothingOrBelowTheMinimumIsRefused() {
        PayCentreActivity a = Robolectric.buildActivity(PayCentreActivity.class).setup().get();
        a.findViewById(R.id.pay_custom).requestFocus();
        tap(a, R.id.pay_zhiFuBao);
        // Checked before sending: with no amount there is a recharge_sum toast; 10 is below the
        // 50.0 minimum; "." and an empty field are both treated as no amount.
        assertEquals(a.getString(R.string.recharge_sum), toast());
        ((EditText) a.findViewById(R.id.pay_custom)).setText("10");
        tap(a, R.id.pay_wenXin);
        assertEquals(a.getString(R.string.zhishaochong) + "50.0" + a.getString(R.string.yuan), toast());
        ((EditText) a.findViewById(R.id.pay_custom)).setText(".");
        tap(a, R.id.pay_wenXin);
        assertEquals(a.getString(R.string.recharge_sum), toast());
        ((EditText) a.findViewById(R.id.pay_custom)).setText("");
        tap(a, R.id.pay_wenXin);
        assertEquals(a.getString(R.string.recharge_sum), toast());
        // None of the refused attempts reached the server.
        assertEquals(0, store.list("recharges").size());
    }

    @Test
    public void withdrawalToANewCardLowersTheServerBalanceAndIsListed() {
        Locale.setDefault(Locale.GERMANY);                           // a comma as decimal separator
        ApplyTixian a = fromWork(R.id.tixian, ApplyTixian.class);
        assertEquals("1280.5", text(a, R.id.pay_balance));
        assertEquals(View.VISIBLE, a.findViewById(R.id.txt_con).getVisibility());
        tap(a, R.id.change_info);
        EditText cardNo = (EditText) a.findViewById(R.id.edit_card_no);
        cardNo.requestFocus();
        // Typing the card number opens a popup list of banks; picking its first entry fills in the
        // bank name.
        cardNo.setText("6228480012345678901");
        ListView banks = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        shadowOf(banks).performItemClick(0);
        assertEquals("中国农业银行", text(a, R.id.edit_bank));
        ((EditText) a.findViewById(R.id.edit_card_name)).setText("张建国");
        ((EditText) a.findViewById(R.id.edit_money)).setText("100");
        tap(a, R.id.btn_tixian);
        // On success the screen finishes, shows apply_success, and the server takes the 100 off
        // 1280.5, leaving 1180.5, and stores the new card number.
        AppTestSupport.waitUntil("the request", a::isFinishing);
        assertEquals(a.getString(R.string.apply_success), toast());
        assertEquals(1180.5, store.driverById(1).get("virtual").getAsDouble(), 1e-9);
        assertEquals("6228480012345678901", store.driverById(1).get("bankNo").getAsString());

        TixianRecordActivity list = fromWork(R.id.my_balance, TixianRecordActivity.class);
        assertEquals(a.getString(R.string.title_tixian_record), list.getTitle().toString());
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.tixian_list);
        // The list loads its rows asynchronously, so the test waits until three rows have arrived.
        AppTestSupport.waitUntil("the list", () -> rows.getAdapter().getItemCount() == 3);
        // Robolectric does not lay views out by itself; measuring and laying out the RecyclerView
        // creates its child rows so the first one can be read.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        View first = rows.getChildAt(0);
        // The first row is the new 100 request, still waiting for review.
        assertEquals("100.0" + a.getString(R.string.yuan), text(first, R.id.detail_type));
        assertEquals(a.getString(R.string.wait_shenhe), text(first, R.id.detail_money));
    }

    @Test
    public void withdrawalNeedsTheCardAndAnAmountAndWarnsWhenLittleWouldRemain() {
        ApplyTixian a = Robolectric.buildActivity(ApplyTixian.class).setup().get();
        tap(a, R.id.change_info);
        ((EditText) a.findViewById(R.id.edit_bank)).setText("");
        tap(a, R.id.btn_tixian);
        assertEquals(a.getString(R.string.please_full_info), toast());
        ((EditText) a.findViewById(R.id.edit_bank)).setText("中国工商银行");
        tap(a, R.id.btn_tixian);
        assertEquals(a.getString(R.string.apply_hint), toast());
        ((EditText) a.findViewById(R.id.edit_money)).setText("0");
        tap(a, R.id.btn_tixian);
        assertEquals(a.getString(R.string.apply_hint_0), toast());
        ((EditText) a.findViewById(R.id.edit_money)).setText(".");
        tap(a, R.id.btn_tixian);
        assertEquals(a.getString(R.string.apply_hint), toast());
        ((EditText) a.findViewById(R.id.edit_money)).setText("5000");
        // An amount of 5000 is cut down to the whole balance of 1280.5 as it is typed.
        assertEquals("1280.5", text(a, R.id.edit_money));
        tap(a, R.id.btn_tixian);
        // Withdrawing everything opens a warning dialog with the lowest_money message instead of
        // sending, so the server balance stays at 1280.5.
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(a.getString(R.string.lowest_money), message.getText().toString());
        assertEquals(1280.5, store.driverById(1).get("virtual").getAsDouble(), 1e-9);
    }
}
