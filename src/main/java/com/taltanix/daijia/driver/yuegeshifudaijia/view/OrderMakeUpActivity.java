/*
 * Builds a driver-made order in several steps. onCreate checks the first business the settings
 * allow, and showBusiness then resets the form and loads that business's sub-types from the
 * server. Any change of place, stop, sub-type, seat count or rule calls budget, which runs a
 * driving route search and then asks the server for an estimate in requestBudget. createOrder
 * checks the form against the rules of the chosen business and posts it; saveOrder writes the
 * local records before the screen closes. Every async answer carries the business it was sent for,
 * and answers for an earlier business are ignored.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taltanix.daijia.driver.yuegeshifudaijia.DriverApp;
import com.taltanix.daijia.driver.yuegeshifudaijia.R;
import com.taltanix.daijia.driver.yuegeshifudaijia.adapter.JingAdapter;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DJOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DynamicOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.HYOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.JingInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.PTOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.PriceInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.SettingInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.WayPoint;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.ZCAndPTType;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.ZCOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.ZXOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.ApiService;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.NormalBody;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import butterknife.ButterKnife;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import util.AppUtils;
import util.ErrorMessages;
import util.StringUtils;
import util.ToastUtils;

/**
 * 补单: the driver creates an order himself for one of the businesses his settings allow. Places
 * are picked with ManuallyLocateActivity; the server creates the order, which is then stored
 * locally (the order, its DynamicOrder and, for freight, its WayPoints) so the work list shows it.
 */
public class OrderMakeUpActivity extends BaseActivity implements OnGetRoutePlanResultListener {

    /**
     * These business keys are sent to the server and stored as each order's orderType.
     */
    public static final String DAIJIA = "daijia";
    public static final String ZHUANCHE = "zhuanche";
    public static final String PAOTUI = "errand";
    public static final String HUOYUN = "freight";
    public static final String ZHUANXIAN = "zhuanxian";

    /**
     * Request codes for ManuallyLocateActivity; onActivityResult uses them to decide where the
     * picked place goes.
     */
    private static final int REQUEST_START = 1;
    private static final int REQUEST_END = 2;
    private static final int REQUEST_ADD_JING = 3;
    private static final int REQUEST_EDIT_JING = 4;

    LinearLayout subclass_layout;
    RecyclerView recyclerView;
    CompoundButton zhuancheBtn;
    CompoundButton daijiaBtn;
    CompoundButton paotuiBtn;
    CompoundButton huoyunBtn;
    CompoundButton zhuanxianBtn;
    TextView orderTimeBtn;
    TextView startLoc;
    View space0;
    View space1;
    View space2;
    View space3;
    View space4;
    View space5;
    TextView endLoc;
    TextView mileageTxt;
    LinearLayout es_money_con;
    TextView es_money_txt;
    FrameLayout loading_cash_container;
    ProgressBar loading_cash;
    LinearLayout rootView;
    EditText editFlightNumber;
    TextView about;
    TextView unit;
    LinearLayout line_con;
    TextView line_start_addr;
    TextView line_end_addr;
    LinearLayout zhuanxian_se_con;
    TextView zhuanxian_start_city;
    TextView zhuanxian_start_addr;
    TextView zhuanxian_end_city;
    TextView zhuanxian_end_addr;
    TextView cus_no;
    LinearLayout budan_freight_jing;
    TextView b_start_addr;
    TextView b_start_phone;
    TextView b_start_name;
    TextView b_end_addr;
    TextView b_end_phone;
    TextView b_end_name;
    RecyclerView jing_recycler;
    TextView add_jing;
    LinearLayout daijia_xian_con;
    LinearLayout changeCalcCon;
    LinearLayout budan_freight_remark;
    LinearLayout need_move;
    ImageView moveJiao;
    ImageView huidanJiao;
    ImageView huikuanJiao;
    TextView ruleNameTxt;
    LinearLayout need_receipt;
    TextView freightContent;
    LinearLayout need_return_money;
    EditText huikuan_money;
    CheckBox djxCheckBox;
    CheckBox ywxCheckBox;
    TextView orderContent;
    EditText orderPhone;
    EditText orderContact;

    private SettingInfo settingInfo;
    private String business;
    private long orderTime;

    /**
     * The start and end places are shared by every business's form. setPlace keeps them and all
     * their display fields in step.
     */
    private String startAddr;
    private double startLat;
    private double startLng;
    private String startContacts;
    private String startPhone;
    private String endAddr;
    private double endLat;
    private double endLng;
    private String endContacts;
    private String endPhone;
    /**
     * Freight stops in driving order. Every change to this list is followed by
     * notifyDataSetChanged on jingAdapter.
     */
    private List<JingInfo> jings = new LinkedList<>();
    /**
     * Index of the stop being re-picked; -1 means none. It is set when a stop is tapped and
     * checked against the list size when the result arrives.
     */
    private int editJingPosition = -1;
    private JingAdapter jingAdapter;

    private TypeAdapter typeAdapter;
    private ZCAndPTType selectedType;
    /**
     * Seat count for 拼车, from 1 to 6, chosen in cusNochange.
     */
    private int peopleNumber = 1;
    /**
     * Name of the request field that carries the flight or train number. It is null when the
     * chosen sub-type needs neither.
     */
    private String flightField;
    private String content;
    private String memo;
    /**
     * Freight options that needMove, needReceipt and needReturnMoney toggle; createOrder sends
     * them only for freight.
     */
    private boolean flitting;
    private boolean receipt;
    private boolean receivedPay;

    private RoutePlanSearch routePlanSearch;
    /**
     * Route distance in kilometres from the last driving search, or 0 when there was no route or
     * the places are incomplete.
     */
    private double mileage;
    /**
     * 0 until an estimate arrives. After that it holds the server's chosen rule, or the rule the
     * driver picked in toSelectCalc.
     */
    private long ruleId;
    /**
     * The last estimate's JSON. It is null before the first answer and after each change of
     * business; feeDetail and toSelectCalc read it.
     */
    private JsonObject budget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_make_up);
        ButterKnife.bind(this);
        setTitle(R.string.make_up_title);
        settingInfo = SettingInfo.findOne();
        // The search reports back to this activity through onGetDrivingRouteResult; onDestroy
        // releases it.
        routePlanSearch = RoutePlanSearch.newInstance();
        routePlanSearch.setOnGetRoutePlanResultListener(this);

        typeAdapter = new TypeAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(typeAdapter);

        jingAdapter = new JingAdapter(this);
        jing_recycler.setLayoutManager(new LinearLayoutManager(this));
        jing_recycler.setAdapter(jingAdapter);
        jingAdapter.setList(jings);
        jingAdapter.setOnItemClickListener(new JingAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, JingInfo addr) {
                // Remembers which stop was tapped, so the picked place replaces that stop instead
                // of adding a new one.
                editJingPosition = position;
                locate(REQUEST_EDIT_JING, getString(R.string.make_up_stop_hint));
            }
        });
        jingAdapter.setOnChachaClickListener(new JingAdapter.OnChachaClickListener() {
            @Override
            public void onClick(int position) {
                // Removing a stop changes the route, so the estimate is redone.
                jings.remove(position);
                jingAdapter.notifyDataSetChanged();
                budget();
            }
        });

        // The order time starts at the current time until the driver picks another in
        // showTimePickerDialog.
        orderTime = System.currentTimeMillis();
        showTime();
        BDLocation location = DriverApp.getInstance().getBdLocation();
        // The current location is used as the start place only if it has a latitude other than
        // Double.MIN_VALUE and a non-empty address.
        if (location != null && location.getLatitude() != Double.MIN_VALUE && StringUtils.isNotEmpty(location.getAddrStr())) {
            setPlace(true, location.getAddrStr(), location.getLatitude(), location.getLongitude());
        }

        // The three arrays are parallel: index i is the same business in each, in the order 专车,
        // 代驾, 跑腿, 货运, 专线.
        CompoundButton[] buttons = {zhuancheBtn, daijiaBtn, paotuiBtn, huoyunBtn, zhuanxianBtn};
        boolean[] allowed = {settingInfo.zhuanche, settingInfo.daijia, settingInfo.paotui, settingInfo.freight, settingInfo.zhuanxian};
        View[] spaces = {space1, space2, space3, space4, space5};
        CompoundButton first = null;
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setVisibility(allowed[i] ? View.VISIBLE : View.GONE);
            spaces[i].setVisibility(allowed[i] ? View.VISIBLE : View.GONE);
            if (allowed[i] && first == null) {
                first = buttons[i];
            }
        }
        // With no business allowed there is nothing to make up, so the screen closes.
        if (first == null) {
            ToastUtils.show(this, getString(R.string.make_up_no_business));
            finish();
            return;
        }
        // Until a business is set, business stays null, and budget and createOrder return at once.
        first.setChecked(true);
    }

    void zhuanChe(boolean isChecked) {
        showBusiness(isChecked, ZHUANCHE);
    }

    void daiJia(boolean isChecked) {
        showBusiness(isChecked, DAIJIA);
    }

    void paoTui(boolean isChecked) {
        showBusiness(isChecked, PAOTUI);
    }

    void huoYun(boolean isChecked) {
        showBusiness(isChecked, HUOYUN);
    }

    void zhuanxian(boolean isChecked) {
        showBusiness(isChecked, ZHUANXIAN);
    }

    /**
     * Shows the fields of the business just checked and hides the others, then loads its
     * sub-types. Unchecking does nothing.
     */
    private void showBusiness(boolean isChecked, String type) {
        if (!isChecked) {
            return;
        }
        // Clears everything tied to the previous business: its sub-type, number field, rule and
        // estimate. Without this, a 专车 flight field or a rule could leak into another business's
        // order.
        business = type;
        selectedType = null;
        flightField = null;
        ruleId = 0;
        budget = null;
        boolean freight = HUOYUN.equals(type);
        boolean line = ZHUANXIAN.equals(type);
        ((View) startLoc.getParent().getParent()).setVisibility(freight || line ? View.GONE : View.VISIBLE);
        subclass_layout.setVisibility(ZHUANCHE.equals(type) || PAOTUI.equals(type) || line ? View.VISIBLE : View.GONE);
        editFlightNumber.setVisibility(View.GONE);
        orderContent.setVisibility(PAOTUI.equals(type) ? View.VISIBLE : View.GONE);
        budan_freight_jing.setVisibility(freight ? View.VISIBLE : View.GONE);
        budan_freight_remark.setVisibility(freight ? View.VISIBLE : View.GONE);
        line_con.setVisibility(line ? View.VISIBLE : View.GONE);
        zhuanxian_se_con.setVisibility(line ? View.VISIBLE : View.GONE);
        cus_no.setVisibility(View.GONE);
        // The insurance row needs three things: 代驾, insurancesShow in the settings, and at least
        // one of the two insurances allowed.
        boolean insurance = DAIJIA.equals(type) && settingInfo.insurancesShow && (settingInfo.allowDjx || settingInfo.allowYwx);
        daijia_xian_con.setVisibility(insurance ? View.VISIBLE : View.GONE);
        djxCheckBox.setVisibility(settingInfo.allowDjx ? View.VISIBLE : View.GONE);
        ywxCheckBox.setVisibility(settingInfo.allowYwx ? View.VISIBLE : View.GONE);
        changeCalcCon.setVisibility(settingInfo.allowPayRule ? View.VISIBLE : View.GONE);
        ruleNameTxt.setText("");
        // The old sub-types are emptied at once, so they cannot be tapped while the new list
        // loads.
        typeAdapter.setTypes(new ArrayList<ZCAndPTType>());
        line_start_addr.setText("");
        line_end_addr.setText("");
        zhuanxian_start_city.setText("");
        zhuanxian_end_city.setText("");
        loadTypes(type);
        budget();
    }

    private void loadTypes(final String type) {
        // 代驾 has no sub-types, so no request is made.
        if (DAIJIA.equals(type)) {
            return;
        }
        ErrorMessages.createService(ApiService.class).getMakeUpTypes(token(), type).enqueue(new Callback<NormalBody>() {
            @Override
            public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                // Drops the answer if the driver switched business while it was in flight, or if
                // the screen is closing.
                if (!type.equals(business) || isFinishing()) {
                    return;
                }
                NormalBody body = successBody(response);
                if (body == null) {
                    return;
                }
                JsonObject data = body.data.getAsJsonObject();
                List<ZCAndPTType> types = new ArrayList<>();
                if (data.has("types")) {
                    for (JsonElement e : data.getAsJsonArray("types")) {
                        types.add(new Gson().fromJson(e, ZCAndPTType.class));
                    }
                }
                typeAdapter.setTypes(types);
                // A 专线 answer also carries the line's two cities. Each city is shown both in the
                // line header and in the start and end rows.
                if (ZHUANXIAN.equals(type)) {
                    String startCity = data.has("startCity") ? data.get("startCity").getAsString() : "";
                    String endCity = data.has("endCity") ? data.get("endCity").getAsString() : "";
                    line_start_addr.setText(startCity);
                    line_end_addr.setText(endCity);
                    zhuanxian_start_city.setText(startCity);
                    zhuanxian_end_city.setText(endCity);
                }
            }

            @Override
            public void onFailure(Call<NormalBody> call, Throwable t) {
                showError(ErrorMessages.NETWORK_ERROR);
            }
        });
    }

    /**
     * The body of a successful answer; a failed request or another code than 0 shows its message
     * and gives null.
     */
    private NormalBody successBody(Response<NormalBody> response) {
        NormalBody body = response.body();
        if (response.code() != 200 || body == null) {
            showError(ErrorMessages.NETWORK_ERROR);
            return null;
        }
        if (body.code != 0) {
            showError(body.code);
            return null;
        }
        return body;
    }

    private void showError(int code) {
        ToastUtils.show(this, ErrorMessages.getMessage(this, code));
    }

    private void onTypeSelected(ZCAndPTType type) {
        selectedType = type;
        if (ZHUANCHE.equals(business)) {
            // The typeName values jieji and songji ask for a flight number; jiezhan and songzhan
            // ask for a train number. For example, songzhan sets flightField to trainNo and shows
            // the train hint.
            boolean flight = "jieji".equals(type.typeName) || "songji".equals(type.typeName);
            boolean train = "jiezhan".equals(type.typeName) || "songzhan".equals(type.typeName);
            flightField = flight ? "flightNo" : train ? "trainNo" : null;
            editFlightNumber.setVisibility(flightField != null ? View.VISIBLE : View.GONE);
            editFlightNumber.setHint(flight ? R.string.make_up_flight_hint : R.string.make_up_train_hint);
        } else if (ZHUANXIAN.equals(business)) {
            // 拼车 (type 0) is sold per seat.
            cus_no.setVisibility(type.id == 0 ? View.VISIBLE : View.GONE);
            // Shows the current seat count, which stays at its last value across sub-type changes.
            cus_no.setText(getString(R.string.make_up_cus_no, peopleNumber));
        }
        budget();
    }

    void showTimePickerDialog() {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(orderTime);
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Only the calendar changes here. orderTime is written once a time is also set, so
                // cancelling the time dialog keeps the previous order time.
                calendar.set(year, month, dayOfMonth);
                new TimePickerDialog(OrderMakeUpActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        // Seconds and milliseconds are zeroed, so the order time falls on a whole
                        // minute.
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        orderTime = calendar.getTimeInMillis();
                        showTime();
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void showTime() {
        orderTimeBtn.setText(AppUtils.DateFormatter.format(orderTime, "yyyy-MM-dd HH:mm"));
    }

    void startPlace() {
        locate(REQUEST_START, getString(R.string.make_up_start_hint));
    }

    void endPlace() {
        locate(REQUEST_END, getString(R.string.make_up_end_hint));
    }

    /**
     * Another entry to the start-place picker; choiceEnd, hyStart and hyEnd likewise lead to
     * startPlace or endPlace.
     */
    void choiceStart() {
        startPlace();
    }

    void choiceEnd() {
        endPlace();
    }

    void hyStart() {
        startPlace();
    }

    void hyEnd() {
        endPlace();
    }

    void addJing() {
        locate(REQUEST_ADD_JING, getString(R.string.make_up_stop_hint));
    }

    private void locate(int requestCode, String hint) {
        Intent intent = new Intent(this, ManuallyLocateActivity.class);
        intent.putExtra("hint", hint);
        // The picked place comes back in onActivityResult under this request code.
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one without data, leaves the form unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        double lat = data.getDoubleExtra("lat", 0);
        double lng = data.getDoubleExtra("lng", 0);
        String address = data.getStringExtra("detail");
        String name = data.getStringExtra("business");
        // A place name in the business extra replaces the detail address as the text stored and
        // shown.
        if (StringUtils.isNotEmpty(name)) {
            address = name;
        }
        final String place = address;
        switch (requestCode) {
            case REQUEST_START:
            case REQUEST_END:
                final boolean start = requestCode == REQUEST_START;
                setPlace(start, place, lat, lng);
                // Only freight places carry contacts. The contacts dialog follows the pick, and
                // the estimate below runs before the driver answers it.
                if (HUOYUN.equals(business)) {
                    askContacts(new ContactsListener() {
                        @Override
                        public void onContacts(String contacts, String phone) {
                            setContacts(start, contacts, phone);
                        }
                    });
                }
                break;
            case REQUEST_ADD_JING:
                final JingInfo jing = new JingInfo();
                jing.address = place;
                jing.lat = lat;
                jing.lng = lng;
                // A new stop is appended at the end and shown at once. Its contacts are filled in
                // only if the driver confirms the dialog.
                jings.add(jing);
                jingAdapter.notifyDataSetChanged();
                askContacts(new ContactsListener() {
                    @Override
                    public void onContacts(String contacts, String phone) {
                        jing.contacts = contacts;
                        jing.phone = phone;
                        jingAdapter.notifyDataSetChanged();
                    }
                });
                break;
            case REQUEST_EDIT_JING:
                // Position and size are checked together, so a position left over from a stop that
                // was later removed is ignored.
                if (editJingPosition >= 0 && editJingPosition < jings.size()) {
                    JingInfo edited = jings.get(editJingPosition);
                    edited.address = place;
                    edited.lat = lat;
                    edited.lng = lng;
                    jingAdapter.notifyDataSetChanged();
                }
                break;
        }
        // Every accepted pick re-estimates the fee, because any place change can alter the route.
        budget();
    }

    /**
     * Sets the start (start) or the end place and shows it in each business's form.
     */
    private void setPlace(boolean start, String place, double lat, double lng) {
        if (start) {
            startAddr = place;
            startLat = lat;
            startLng = lng;
        } else {
            endAddr = place;
            endLat = lat;
            endLng = lng;
        }
        (start ? startLoc : endLoc).setText(place);
        (start ? zhuanxian_start_addr : zhuanxian_end_addr).setText(place);
        (start ? b_start_addr : b_end_addr).setText(place);
    }

    /**
     * Sets and shows the contact person and phone of the start (start) or the end place.
     */
    private void setContacts(boolean start, String contacts, String phone) {
        if (start) {
            startContacts = contacts;
            startPhone = phone;
        } else {
            endContacts = contacts;
            endPhone = phone;
        }
        (start ? b_start_name : b_end_name).setText(contacts);
        (start ? b_start_phone : b_end_phone).setText(phone);
    }

    private interface ContactsListener {
        void onContacts(String contacts, String phone);
    }

    /**
     * Freight places carry a contact person and phone; both may stay empty.
     */
    private void askContacts(final ContactsListener listener) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText name = new EditText(this);
        name.setHint(R.string.make_up_contact_hint);
        final EditText phone = new EditText(this);
        phone.setHint(R.string.make_up_phone_hint);
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        layout.addView(name);
        layout.addView(phone);
        new AlertDialog.Builder(this)
                .setTitle(R.string.make_up_contacts_title)
                .setView(layout)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both values are trimmed; cancelling leaves the earlier contacts
                        // unchanged, or null for a new stop.
                        listener.onContacts(name.getText().toString().trim(), phone.getText().toString().trim());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    void changeSe() {
        // The start values are copied first, because setPlace and setContacts below overwrite
        // them. If no end was set, the start becomes empty after the swap.
        String addr = startAddr;
        double lat = startLat;
        double lng = startLng;
        String contacts = startContacts;
        String phone = startPhone;
        setPlace(true, endAddr, endLat, endLng);
        setContacts(true, endContacts, endPhone);
        setPlace(false, addr, lat, lng);
        setContacts(false, contacts, phone);
        budget();
    }

    void cusNochange() {
        final String[] numbers = {"1", "2", "3", "4", "5", "6"};
        new AlertDialog.Builder(this)
                .setTitle(R.string.make_up_cus_no_title)
                .setItems(numbers, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is 0-based, so picking "3" gives which = 2 and peopleNumber = 3.
                        peopleNumber = which + 1;
                        cus_no.setText(getString(R.string.make_up_cus_no, peopleNumber));
                        budget();
                    }
                })
                .show();
    }

    void needMove() {
        flitting = !flitting;
        // INVISIBLE keeps the mark's space in the layout, so the row does not shift when it is
        // toggled.
        moveJiao.setVisibility(flitting ? View.VISIBLE : View.INVISIBLE);
    }

    void needReceipt() {
        receipt = !receipt;
        huidanJiao.setVisibility(receipt ? View.VISIBLE : View.INVISIBLE);
    }

    void needReturnMoney() {
        receivedPay = !receivedPay;
        huikuanJiao.setVisibility(receivedPay ? View.VISIBLE : View.INVISIBLE);
        // The amount field is shown only while 回款 is on; createOrder then requires it.
        huikuan_money.setVisibility(receivedPay ? View.VISIBLE : View.GONE);
    }

    void freightRemark() {
        // The dialog opens with the current remark, and the trimmed text replaces it only on OK.
        inputText(R.string.make_up_freight_remark_hint, memo, new TextListener() {
            @Override
            public void onText(String text) {
                memo = text;
                freightContent.setText(text);
            }
        });
    }

    void content() {
        inputText(R.string.make_up_content_hint, content, new TextListener() {
            @Override
            public void onText(String text) {
                content = text;
                orderContent.setText(text);
            }
        });
    }

    private interface TextListener {
        void onText(String text);
    }

    private void inputText(int title, String text, final TextListener listener) {
        final EditText edit = new EditText(this);
        // Prefills the current value, so the dialog edits the text rather than starting empty.
        edit.setText(text);
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(edit)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onText(edit.getText().toString().trim());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    void changeCalc() {
        toSelectCalc();
    }

    /**
     * Lets the driver price the order by another of the pay rules the last estimate offered.
     */
    void toSelectCalc() {
        // Rules come only from the last estimate; without one, or with an empty list, there is
        // nothing to choose from.
        if (budget == null || !budget.has("rules") || budget.getAsJsonArray("rules").size() == 0) {
            ToastUtils.show(this, getString(R.string.make_up_no_rule));
            return;
        }
        final JsonArray rules = budget.getAsJsonArray("rules");
        String[] names = new String[rules.size()];
        for (int i = 0; i < rules.size(); i++) {
            names[i] = rules.get(i).getAsJsonObject().get("name").getAsString();
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.make_up_rule_title)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking a rule re-estimates with its id. The answer then replaces ruleId
                        // and ruleName with what the server returns.
                        ruleId = rules.get(which).getAsJsonObject().get("id").getAsLong();
                        budget();
                    }
                })
                .show();
    }

    void baoxianDetail() {
        // Only allowed insurances are listed, each with its fee and optional description. trim
        // drops the trailing newline.
        StringBuilder text = new StringBuilder();
        if (settingInfo.allowDjx) {
            text.append(getString(R.string.make_up_baoxian_fee, getString(R.string.make_up_djx), settingInfo.djxFee)).append('\n');
            if (StringUtils.isNotEmpty(settingInfo.djxContent)) {
                text.append(settingInfo.djxContent).append('\n');
            }
        }
        if (settingInfo.allowYwx) {
            text.append(getString(R.string.make_up_baoxian_fee, getString(R.string.make_up_ywx), settingInfo.ywxFee)).append('\n');
            if (StringUtils.isNotEmpty(settingInfo.ywxContent)) {
                text.append(settingInfo.ywxContent);
            }
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.make_up_baoxian_title)
                .setMessage(text.toString().trim())
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    private double insuranceFee() {
        double fee = 0;
        // Insurance counts only while the row is visible, that is for 代驾 with insurance shown.
        // When both are checked, the fee is djxFee plus ywxFee.
        if (daijia_xian_con.getVisibility() == View.VISIBLE) {
            if (settingInfo.allowDjx && djxCheckBox.isChecked()) {
                fee += settingInfo.djxFee;
            }
            if (settingInfo.allowYwx && ywxCheckBox.isChecked()) {
                fee += settingInfo.ywxFee;
            }
        }
        return fee;
    }

    void feeDetail() {
        if (budget == null) {
            ToastUtils.show(this, getString(R.string.make_up_no_estimate));
            return;
        }
        // The estimate request does not send insurance, so its fee is added to the server's money
        // here. For example, money 58 with insurance 5 shows a total of 63.
        double insurance = insuranceFee();
        String text = getString(R.string.make_up_fee_start, budget.get("startPrice").getAsDouble()) + "\n"
                + getString(R.string.make_up_fee_mileage, budget.get("mileagePrice").getAsDouble()) + "\n"
                + getString(R.string.make_up_fee_baoxian, insurance) + "\n"
                + getString(R.string.make_up_fee_total, budget.get("money").getAsDouble() + insurance);
        new AlertDialog.Builder(this)
                .setTitle(R.string.make_up_fee_detail)
                .setMessage(text)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Estimates the fee: the driving distance over start, stops and end from the route search,
     * priced by the server with the business's pay rule.
     */
    private void budget() {
        // Nothing is estimated before a business is chosen.
        if (business == null) {
            return;
        }
        // Without both places no route can be searched, so the estimate is asked for with a
        // mileage of 0.
        if (StringUtils.isEmpty(startAddr) || StringUtils.isEmpty(endAddr)) {
            mileage = 0;
            requestBudget();
            return;
        }
        List<PlanNode> passBy = new ArrayList<>();
        // Stops are part of the route only for freight; other businesses go straight from start to
        // end.
        if (HUOYUN.equals(business)) {
            for (JingInfo jing : jings) {
                passBy.add(PlanNode.withLocation(new LatLng(jing.lat, jing.lng)));
            }
        }
        // The spinner stays up through the route search and is hidden by requestBudget's callback.
        loading_cash_container.setVisibility(View.VISIBLE);
        routePlanSearch.drivingSearch(new DrivingRoutePlanOption()
                .from(PlanNode.withLocation(new LatLng(startLat, startLng)))
                .passBy(passBy)
                .to(PlanNode.withLocation(new LatLng(endLat, endLng))));
    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR && result.getRouteLines() != null
                && !result.getRouteLines().isEmpty()) {
            // The first route line's distance is divided by 1000; for example, 12500 becomes 12.5
            // km.
            mileage = result.getRouteLines().get(0).getDistance() / 1000.0;
        } else {
            // A failed search still leads to an estimate, at a mileage of 0.
            mileage = 0;
        }
        requestBudget();
    }

    /**
     * Only driving searches are started, so these callbacks are left empty.
     */
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {
    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult result) {
    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult result) {
    }

    private void requestBudget() {
        // The business is captured here, so the answer can be checked against the business current
        // when it arrives.
        final String type = business;
        loading_cash_container.setVisibility(View.VISIBLE);
        ErrorMessages.createService(ApiService.class).getMakeUpBudget(token(), type,
                selectedType == null ? null : selectedType.id, ruleId, mileage, peopleNumber).enqueue(new Callback<NormalBody>() {
            @Override
            public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                if (!type.equals(business) || isFinishing()) {
                    return;
                }
                loading_cash_container.setVisibility(View.GONE);
                NormalBody body = response.body();
                if (response.code() == 200 && body != null && body.code == 0) {
                    budget = body.data.getAsJsonObject();
                    // Adopts the rule the server priced with. Later estimates and createOrder then
                    // send the same rule.
                    ruleId = budget.get("ruleId").getAsLong();
                    ruleNameTxt.setText(budget.get("ruleName").getAsString());
                    mileageTxt.setText(getString(R.string.make_up_mileage, mileage));
                    es_money_txt.setText(AppUtils.formatKm(budget.get("money").getAsDouble()));
                }
            }

            @Override
            public void onFailure(Call<NormalBody> call, Throwable t) {
                // On failure the previous estimate and its text stay as they were.
                loading_cash_container.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Checks the form, then asks the server to create the order of the chosen business.
     */
    void createOrder() {
        if (business == null) {
            return;
        }
        boolean freight = HUOYUN.equals(business);
        boolean line = ZHUANXIAN.equals(business);
        boolean typed = ZHUANCHE.equals(business) || PAOTUI.equals(business) || line;
        // The checks run in form order; the first one that fails shows its message and stops. 专车,
        // 跑腿 and 专线 need a sub-type.
        if (typed && selectedType == null) {
            ToastUtils.show(this, getString(R.string.make_up_no_type));
            return;
        }
        if (StringUtils.isEmpty(startAddr)) {
            ToastUtils.show(this, getString(R.string.make_up_no_start));
            return;
        }
        // An end place is required for freight and 专线, when mustToPlace is set, or when the chosen
        // sub-type has endAddress.
        boolean needEnd = freight || line || settingInfo.mustToPlace || (selectedType != null && selectedType.endAddress);
        if (needEnd && StringUtils.isEmpty(endAddr)) {
            ToastUtils.show(this, getString(R.string.make_up_no_end));
            return;
        }
        String phone = orderPhone.getText().toString().trim();
        if (StringUtils.isEmpty(phone)) {
            ToastUtils.show(this, getString(R.string.make_up_no_phone));
            return;
        }
        String flightNo = editFlightNumber.getText().toString().trim();
        if (ZHUANCHE.equals(business) && flightField != null && StringUtils.isEmpty(flightNo)) {
            ToastUtils.show(this, getString(R.string.make_up_no_flight));
            return;
        }
        if (PAOTUI.equals(business) && StringUtils.isEmpty(content)) {
            ToastUtils.show(this, getString(R.string.make_up_no_content));
            return;
        }
        String payMount = huikuan_money.getText().toString().trim();
        if (freight && receivedPay && StringUtils.isEmpty(payMount)) {
            ToastUtils.show(this, getString(R.string.make_up_no_huikuan));
            return;
        }

        // Every value is sent as a string; numbers and booleans go through String.valueOf.
        Map<String, String> fields = new HashMap<>();
        fields.put("time", String.valueOf(orderTime));
        fields.put("passengerName", orderContact.getText().toString().trim());
        fields.put("passengerPhone", phone);
        fields.put("fromPlace", startAddr);
        fields.put("startLat", String.valueOf(startLat));
        fields.put("startLng", String.valueOf(startLng));
        // The end fields are sent only when an end was picked, since for some orders it is
        // optional.
        if (StringUtils.isNotEmpty(endAddr)) {
            fields.put("toPlace", endAddr);
            fields.put("endLat", String.valueOf(endLat));
            fields.put("endLng", String.valueOf(endLng));
        }
        if (selectedType != null) {
            fields.put("typeId", String.valueOf(selectedType.id));
        }
        // ruleId and mileage come from the last estimate, or are 0 if none arrived.
        fields.put("ruleId", String.valueOf(ruleId));
        fields.put("mileage", String.valueOf(mileage));
        if (ZHUANCHE.equals(business) && flightField != null) {
            fields.put(flightField, flightNo);
        }
        if (PAOTUI.equals(business)) {
            fields.put("content", content);
        }
        if (line) {
            fields.put("peopleNumber", String.valueOf(peopleNumber));
        }
        if (DAIJIA.equals(business) && daijia_xian_con.getVisibility() == View.VISIBLE) {
            // Each flag is true only when that insurance is both allowed and checked.
            fields.put("djx", String.valueOf(settingInfo.allowDjx && djxCheckBox.isChecked()));
            fields.put("ywx", String.valueOf(settingInfo.allowYwx && ywxCheckBox.isChecked()));
        }
        if (freight) {
            fields.put("flitting", String.valueOf(flitting));
            fields.put("receipt", String.valueOf(receipt));
            fields.put("receivedPay", String.valueOf(receivedPay));
            if (receivedPay) {
                fields.put("payMount", payMount);
            }
            if (memo != null) {
                fields.put("memo", memo);
            }
            // Waypoints run in order: start, then the stops, then end. Two stops give four points,
            // serialized as one JSON string.
            List<JingInfo> points = new ArrayList<>();
            points.add(point(startAddr, startLat, startLng, startContacts, startPhone));
            points.addAll(jings);
            points.add(point(endAddr, endLat, endLng, endContacts, endPhone));
            fields.put("wayPoints", new Gson().toJson(points));
        }

        final String type = business;
        showLoading(false);
        ErrorMessages.createService(ApiService.class).createMakeUpOrder(token(), type, fields).enqueue(new Callback<NormalBody>() {
            @Override
            public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                dismissLoading();
                NormalBody body = successBody(response);
                if (body != null) {
                    // The local records are written before finish, so the work list can show the
                    // new order.
                    saveOrder(type, body.data.getAsJsonObject());
                    ToastUtils.show(OrderMakeUpActivity.this, getString(R.string.make_up_success));
                    finish();
                }
            }

            @Override
            public void onFailure(Call<NormalBody> call, Throwable t) {
                dismissLoading();
                showError(ErrorMessages.NETWORK_ERROR);
            }
        });
    }

    private static JingInfo point(String address, double lat, double lng, String contacts, String phone) {
        JingInfo point = new JingInfo();
        point.address = address;
        point.lat = lat;
        point.lng = lng;
        point.contacts = contacts;
        point.phone = phone;
        return point;
    }

    /**
     * Stores the created order as the work list stores the orders it fetches: the order, its
     * price rule, its waypoints and a DynamicOrder at 0 (accepted).
     */
    private void saveOrder(String type, JsonObject data) {
        Gson gson = new Gson();
        // The server's order id ties the order, its rule, its waypoints and its DynamicOrder
        // together.
        long orderId = data.get("orderId").getAsLong();
        if (DAIJIA.equals(type)) {
            gson.fromJson(data, DJOrder.class).saveOrder();
        } else if (ZHUANCHE.equals(type)) {
            gson.fromJson(data, ZCOrder.class).saveOrder();
        } else if (PAOTUI.equals(type)) {
            gson.fromJson(data, PTOrder.class).saveOrder();
        } else if (HUOYUN.equals(type)) {
            gson.fromJson(data, HYOrder.class).saveOrder();
            // The freight waypoints come from the response's waypoints array. Each one is given
            // the new orderId before it is saved.
            for (JsonElement e : data.getAsJsonArray("waypoints")) {
                WayPoint point = gson.fromJson(e, WayPoint.class);
                point.orderId = orderId;
                point.saveOrUpdate();
            }
        } else if (ZHUANXIAN.equals(type)) {
            gson.fromJson(data, ZXOrder.class).saveOrder();
        }
        if (data.has("priceRule")) {
            PriceInfo rule = new PriceInfo();
            rule.orderId = orderId;
            rule.orderType = type;
            // The price rule is kept as its raw JSON text.
            rule.content = data.get("priceRule").toString();
            rule.save();
        }
        DynamicOrder dynamicOrder = new DynamicOrder();
        dynamicOrder.orderId = orderId;
        dynamicOrder.orderType = type;
        dynamicOrder.subStatus = 0;
        dynamicOrder.save();
    }

    private String token() {
        // Every request in this screen carries the logged-in driver's employToken.
        return DriverApp.getInstance().getDriverInfo().employToken;
    }

    @Override
    protected void onDestroy() {
        // Releases the route search created in onCreate.
        routePlanSearch.destroy();
        super.onDestroy();
    }

    /**
     * The sub-types of the chosen business; one can be selected.
     */
    class TypeAdapter extends RecyclerView.Adapter<TypeAdapter.Holder> {
        private List<ZCAndPTType> types = new ArrayList<>();

        void setTypes(List<ZCAndPTType> types) {
            // The list is replaced rather than merged, and the whole list is redrawn.
            this.types = types;
            notifyDataSetChanged();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(OrderMakeUpActivity.this).inflate(R.layout.make_up_type_item, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            final ZCAndPTType type = types.get(position);
            holder.name.setText(typeLabel(type));
            // The selected item is matched by object identity, so a freshly loaded list shows
            // nothing selected until one is tapped.
            boolean selected = type == selectedType;
            holder.name.setBackgroundColor(selected ? getResources().getColor(R.color.colorPrimary) : Color.parseColor("#EEEEEE"));
            holder.name.setTextColor(selected ? Color.WHITE : Color.parseColor("#212121"));
            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole list is redrawn after a tap, so the earlier highlight is cleared
                    // and the new one drawn.
                    onTypeSelected(type);
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return types.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            TextView name;

            Holder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.type_name);
            }
        }
    }

    /**
     * Zhuanche sub-types are named by their service type, shown as the work list shows them.
     */
    private String typeLabel(ZCAndPTType type) {
        if (ZHUANCHE.equals(business)) {
            // The 专车 service names get their own text resources; a 专车 name not listed here falls
            // through to the raw name.
            switch (type.typeName) {
                case "tangzu":
                    return getString(R.string.tangzu);
                case "rizu":
                    return getString(R.string.rizu);
                case "banrizu":
                    return getString(R.string.banrizu);
                case "jieji":
                    return getString(R.string.jieji);
                case "songji":
                    return getString(R.string.songji);
                case "jiezhan":
                    return getString(R.string.jiezhan);
                case "songzhan":
                    return getString(R.string.songzhan);
            }
        }
        // Other businesses show the server's typeName unchanged.
        return type.typeName;
    }
}
