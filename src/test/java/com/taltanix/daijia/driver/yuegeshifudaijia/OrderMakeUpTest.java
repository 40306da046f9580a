/*
 * Walks OrderMakeUpActivity through each business tab. It checks which fields show, picks places
 * through ManuallyLocateActivity, adds freight stops with their contact dialogs and submits orders
 * to the stub server. pick runs the real locate screen from the tap's intent, searches, takes the
 * first hit and feeds the result back. For freight a contact dialog follows every pick, so each
 * pick must be followed by contacts. A created order is found on the server's orders list at the
 * index counted before submitting, and is then checked in the local tables.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.BaseOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DJOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DynamicOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.PriceInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.SettingInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.WayPoint;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.ManuallyLocateActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.OrderMakeUpActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.WorkActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.ui.WorkOrderAdapter;
import driverapi.Store;
import util.AppUtils;

import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.layout;
import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.nextStarted;
import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.tap;
import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 补单 through the real screens against the stub server: each business's fields, places picked
 * with ManuallyLocateActivity (its search answered by the server's place data), freight stops,
 * creating orders, and the rules that stop a creation.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderMakeUpTest {

    private Store store;

    @Before
    public void setUp() {
        store = AppTestSupport.startServer();
        AppTestSupport.login();
    }

    private OrderMakeUpActivity open() {
        return Robolectric.buildActivity(OrderMakeUpActivity.class).setup().get();
    }

    /**
     * isShown rather than getVisibility: a view counts only if it and every ancestor are visible,
     * so a field inside a hidden container reads as not shown.
     */
    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).isShown();
    }

    /** Taps the sub-type with this label once the server's sub-types are listed. */
    private static void chooseType(Activity a, int count, String label) {
        // Waits until the adapter holds the expected count: 7 for zhuanche, 3 for paotui and
        // zhuanxian with the seeded data. The window is then laid out, because before layout the
        // RecyclerView has no child views to search.
        RecyclerView types = a.findViewById(R.id.order_RecyclerView);
        AppTestSupport.waitUntil("the sub-types", () -> types.getAdapter().getItemCount() == count);
        layout(a.getWindow().getDecorView());
        for (int i = 0; i < types.getChildCount(); i++) {
            TextView item = (TextView) types.getChildAt(i);
            if (label.equals(item.getText().toString())) {
                tap(item);
                return;
            }
        }
        // Only laid-out rows are searched, so a label that is missing or off screen fails the test
        // here.
        throw new AssertionError("no sub-type " + label);
    }

    /**
     * Taps the place field, searches the keyword on the ManuallyLocateActivity it opens, taps the
     * first place found and hands the screen's result back.
     */
    private static void pick(Activity a, int id, String keyword) {
        // The tap must start ManuallyLocateActivity; its intent is kept both to build that screen
        // and to route the result back.
        tap(a, id);
        Intent started = nextStarted(a, ManuallyLocateActivity.class);
        ManuallyLocateActivity locate = Robolectric.buildActivity(ManuallyLocateActivity.class, started).setup().get();
        ((EditText) locate.findViewById(R.id.locate_input)).setText(keyword);
        tap(locate, R.id.locate_search);
        ListView list = locate.findViewById(R.id.locate_list);
        AppTestSupport.waitUntil("places for " + keyword, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        shadowOf(list).performItemClick(0);
        assertTrue(locate.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(locate).getResultCode());
        // The result goes back with the original request intent, so the make-up screen receives it
        // for the tap that asked.
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, shadowOf(locate).getResultIntent());
        // Idling lets the result's effects, such as the freight contact dialog, appear before the
        // caller goes on.
        AppTestSupport.idle();
    }

    /** Fills the contact dialog shown after a freight place is picked. */
    private static void contacts(String name, String phone) {
        // Takes the first two EditTexts of the latest dialog, in tree order, as name then phone;
        // empty strings leave the stop without contacts.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> inputs = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), inputs);
        inputs.get(0).setText(name);
        inputs.get(1).setText(phone);
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Depth-first; the children of an EditText are not searched.
     */
    private static void collect(View view, List<EditText> into) {
        if (view instanceof EditText) {
            into.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    @Test
    public void eachBusinessShowsItsFields() {
        OrderMakeUpActivity a = open();

        // Daijia shows start, end and the insurance row, but no sub-types, stops or line.
        tap(a, R.id.business_daijia);
        assertTrue(shown(a, R.id.order_location) && shown(a, R.id.end_location) && shown(a, R.id.daijia_xian_con));
        assertFalse(shown(a, R.id.subclass_layout) || shown(a, R.id.budan_freight_jing) || shown(a, R.id.line_con));

        tap(a, R.id.business_zhuanche);
        assertFalse(shown(a, R.id.daijia_xian_con) || shown(a, R.id.train_or_airplane));
        // Zhuanche needs a sub-type, and choosing jieji reveals the train-or-flight field.
        chooseType(a, 7, a.getString(R.string.jieji));
        assertTrue(shown(a, R.id.subclass_layout) && shown(a, R.id.train_or_airplane));

        tap(a, R.id.business_paotui);
        assertTrue(shown(a, R.id.order_content) && shown(a, R.id.order_location));
        chooseType(a, 3, "帮我送");

        tap(a, R.id.business_huoyun);
        assertTrue(shown(a, R.id.budan_freight_jing) && shown(a, R.id.budan_freight_remark));
        assertFalse(shown(a, R.id.order_location) || shown(a, R.id.subclass_layout) || shown(a, R.id.order_content));
        // Ticking need_return_money reveals the amount and payer fields.
        tap(a, R.id.need_return_money);
        assertTrue(shown(a, R.id.huikuan_money) && shown(a, R.id.huikuan_jiao));

        tap(a, R.id.business_zhuanxian);
        assertFalse(shown(a, R.id.budan_freight_jing) || shown(a, R.id.order_location));
        chooseType(a, 3, "拼车");
        // After the zhuanxian sub-type is chosen, the line's start and end cities are filled in.
        assertEquals("杭州", text(a, R.id.line_start_addr));
        assertEquals("绍兴", text(a, R.id.zhuanxian_end_city));
        assertTrue(shown(a, R.id.zhuanxian_se_con) && shown(a, R.id.cus_no));
    }

    @Test
    public void locateListsNothingForAnUnknownPlace() {
        // Opened with no intent. An unknown keyword ends with the empty view and an adapter that
        // exists but holds 0 places.
        ManuallyLocateActivity locate = Robolectric.buildActivity(ManuallyLocateActivity.class).setup().get();
        ((EditText) locate.findViewById(R.id.locate_input)).setText("没有这个地方");
        tap(locate, R.id.locate_search);
        AppTestSupport.waitUntil("no place", () -> shown(locate, R.id.locate_empty));
        assertEquals(0, ((ListView) locate.findViewById(R.id.locate_list)).getAdapter().getCount());
    }

    @Test
    public void createdDaijiaOrderAppearsOnTheWorkList() {
        ActivityController<WorkActivity> workScreen = Robolectric.buildActivity(WorkActivity.class).setup();
        WorkActivity work = workScreen.get();
        tap(work, R.id.work_create);
        Intent started = nextStarted(work, OrderMakeUpActivity.class);
        // The work screen starts OrderMakeUpActivity from work_create. It is paused while the
        // make-up screen runs and resumed at the end, when the new order must appear in its list.
        workScreen.pause();
        OrderMakeUpActivity a = Robolectric.buildActivity(OrderMakeUpActivity.class, started).setup().get();

        tap(a, R.id.business_daijia);
        pick(a, R.id.order_location, "西湖文化广场");
        pick(a, R.id.end_location, "杭州东站");
        assertEquals("西湖文化广场", text(a, R.id.order_location));
        tap(a, R.id.order_time);                                   // the time picker: date, then time
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // In the DatePicker API month 0 is January.
        date.updateDate(2030, 0, 2);
        tap(date.getButton(DialogInterface.BUTTON_POSITIVE));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(21, 30);
        tap(time.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("2030-01-02 21:30", text(a, R.id.order_time));
        ((CheckBox) a.findViewById(R.id.djx_check_box)).setChecked(true);   // insurance from the settings
        // The estimate comes from the server, and the default rule's name appears first.
        AppTestSupport.waitUntil("the estimate", () -> "代驾标准计费".equals(text(a, R.id.rule_name)));
        tap(a, R.id.change_calc);                                  // another pay rule
        // The second pay rule gives an estimate of 59.00. With the 3.00 insurance, the fee detail
        // totals 62.00.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        AppTestSupport.waitUntil("the new estimate", () -> "59.00".equals(text(a, R.id.es_money_txt)));
        tap(a, R.id.fee_detail);
        String detail = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(detail, detail.contains("保险费：3.00元") && detail.contains("合计：62.00元"));
        ((EditText) a.findViewById(R.id.order_contact)).setText("钱先生");
        ((EditText) a.findViewById(R.id.order_phone)).setText("13900000099");
        // The count taken before submitting is the index of the new order, at the end of the
        // orders list.
        int before = store.list("orders").size();
        tap(a, R.id.order_create);
        AppTestSupport.waitUntil("the order", a::isFinishing);

        assertEquals(before + 1, store.list("orders").size());
        JsonObject order = store.list("orders").get(before).getAsJsonObject();
        long id = order.get("orderId").getAsLong();
        assertEquals("daijia", order.get("orderType").getAsString());
        assertEquals(1, order.get("status").getAsInt());
        assertEquals("杭州东站", order.get("toPlace").getAsString());
        assertEquals("2030-01-02 21:30", AppUtils.DateFormatter.format(order.get("time").getAsLong(), "yyyy-MM-dd HH:mm"));
        // budgetPay on the server is the rule's 59 plus the 3 of insurance, the same total as the
        // detail dialog.
        assertEquals(59.0 + 3.0, order.get("budgetPay").getAsDouble(), 1e-9);   // night rule + 代驾险
        // Locally the order is saved as a DJOrder, a DynamicOrder at subStatus 0 and at least one
        // PriceInfo.
        DJOrder local = DJOrder.findByID(id);
        assertEquals("13900000099", local.passengerPhone);
        assertEquals(0, DynamicOrder.findByIDAndType(id, "daijia").subStatus);
        assertFalse(PriceInfo.findByOrderIdAndOrderType(id, "daijia").isEmpty());

        workScreen.resume();
        RecyclerView list = work.findViewById(R.id.work_order_recyclerView);
        AppTestSupport.waitUntil("the work list", () -> {
            for (BaseOrder o : ((WorkOrderAdapter) list.getAdapter()).getOrders()) {
                if (o.orderId == id) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void freightStopsAreAddedDeletedAndSent() {
        OrderMakeUpActivity a = open();
        tap(a, R.id.business_huoyun);
        // Start, two stops and end are picked, each followed by its contact dialog; the first stop
        // is left without contacts.
        pick(a, R.id.b_start_container, "九堡家具市场");
        contacts("褚先生", "13900000051");
        pick(a, R.id.add_jing, "武林广场");
        contacts("", "");
        pick(a, R.id.add_jing, "湖滨银泰");
        contacts("蒋师傅", "13900000054");
        pick(a, R.id.b_end_container, "下沙大学城");
        contacts("褚太太", "13900000052");

        RecyclerView stops = a.findViewById(R.id.jing_recycler);
        layout(a.getWindow().getDecorView());
        // jing_recycler holds only the intermediate stops, 2 here; start and end are kept apart
        // from it.
        assertEquals(2, stops.getAdapter().getItemCount());
        View first = stops.getChildAt(0);
        // A long press brings up the row's chacha control, and clicking it removes the first stop,
        // leaving only the second stop.
        first.findViewById(R.id.root_view).performLongClick();
        first.findViewById(R.id.chacha).performClick();
        AppTestSupport.idle();
        assertEquals(1, stops.getAdapter().getItemCount());
        layout(a.getWindow().getDecorView());
        assertEquals("湖滨银泰", text(stops.getChildAt(0), R.id.b_jing_addr));

        ((EditText) a.findViewById(R.id.order_phone)).setText("13900000051");
        int before = store.list("orders").size();
        tap(a, R.id.order_create);
        AppTestSupport.waitUntil("the order", a::isFinishing);
        JsonObject order = store.list("orders").get(before).getAsJsonObject();
        // The server receives start, remaining stop and end, 3 waypoints, and the local WayPoint
        // rows keep that order.
        assertEquals(3, order.getAsJsonArray("waypoints").size());
        List<WayPoint> points = WayPoint.findByOrderId(order.get("orderId").getAsLong());
        assertEquals(3, points.size());
        assertEquals("九堡家具市场", points.get(0).address);
        assertEquals("蒋师傅", points.get(1).contacts);
        assertEquals("下沙大学城", points.get(2).address);
    }

    @Test
    public void creationStopsWithoutEndOrPhone() {
        int before = store.list("orders").size();
        OrderMakeUpActivity a = open();

        tap(a, R.id.business_huoyun);                              // freight always needs an end
        pick(a, R.id.b_start_container, "九堡家具市场");
        contacts("", "");
        ((EditText) a.findViewById(R.id.order_phone)).setText("13900000051");
        tap(a, R.id.order_create);
        assertEquals(a.getString(R.string.make_up_no_end), ShadowToast.getTextOfLatestToast());

        // Switching tabs keeps the phone typed earlier, and a zhuanche order with the tangzu
        // sub-type is also refused without an end.
        tap(a, R.id.business_zhuanche);                            // a sub-type asking for an end
        chooseType(a, 7, a.getString(R.string.tangzu));
        tap(a, R.id.order_create);
        assertEquals(a.getString(R.string.make_up_no_end), ShadowToast.getTextOfLatestToast());

        tap(a, R.id.business_daijia);                              // daijia: only when the settings say so
        ((EditText) a.findViewById(R.id.order_phone)).setText("");
        // With the phone emptied, daijia, which by default does not ask for an end, is refused for
        // the missing phone instead.
        tap(a, R.id.order_create);
        assertEquals(a.getString(R.string.make_up_no_phone), ShadowToast.getTextOfLatestToast());
        a.finish();

        SettingInfo settings = SettingInfo.findOne();
        settings.mustToPlace = true;
        settings.save();
        // Screen b is opened only after mustToPlace has been saved; with a start but no end, the
        // daijia order is then refused.
        OrderMakeUpActivity b = open();
        tap(b, R.id.business_daijia);
        pick(b, R.id.order_location, "武林广场");
        ((EditText) b.findViewById(R.id.order_phone)).setText("13900000099");
        tap(b, R.id.order_create);
        assertEquals(b.getString(R.string.make_up_no_end), ShadowToast.getTextOfLatestToast());

        // None of the refused attempts reached the server, and b stays open.
        assertEquals(before, store.list("orders").size());
        assertFalse(b.isFinishing());
    }
}
