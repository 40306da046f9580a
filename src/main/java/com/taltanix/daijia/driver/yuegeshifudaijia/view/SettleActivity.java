/*
 * Runs the driver's end-of-trip settlement screen, where each order-type dispatch handles the
 * strings daijia, zhuanche, freight, errand and zhuanxian. onCreate loads the local DynamicOrder
 * and base order, then completeTask2 fetches completion info; taskInfoCallback stores it in
 * completeInfo, and message 0 on uiHandler fills the fare views. The driver adjusts three extra
 * fees with steppers or by typing, and every change recomputes post_paid through calcReturnMoney.
 * The settle button first uploads the fees through uploadSettlement; confirmCallback then either
 * closes the order or locks the form and polls checkTask2 through message 2. Once the button shows
 * the payment label, it opens an ActionSheet whose choice goes to finishTask2.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.AppUtils;
import util.ErrorMessages;
import util.OrderCancelNotifier;
import util.StringUtils;
import util.ToastUtils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.taltanix.daijia.driver.yuegeshifudaijia.ActivityStack;
import com.taltanix.daijia.driver.yuegeshifudaijia.DriverApp;
import com.taltanix.daijia.driver.yuegeshifudaijia.R;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.BaseOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.CompleteTaskInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DJOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DynamicOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.HYOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.LocationInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.PTOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.SettingInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.UploadBean;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.ZCOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.ZXOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.ApiService;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.NormalBody;
import com.taltanix.daijia.driver.yuegeshifudaijia.widget.ActionSheet;
import com.taltanix.daijia.driver.yuegeshifudaijia.widget.CusDetailDialog;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Button clicks for the steppers, the customer-detail row and the settle button all arrive in this
 * activity's onClick, which switches on the view id.
 */
public class SettleActivity extends OrderBaseActivity implements View.OnClickListener {

    @Bind(R.id.customer_name)
    TextView customer_name;
    @Bind(R.id.customer_type)
    TextView customer_type;
    /**
     * Tapping this row opens CusDetailDialog with the current completeInfo.
     */
    @Bind(R.id.customer_detail)
    RelativeLayout customer_detail;
    @Bind(R.id.pre_money)
    TextView pre_money;
    /**
     * Holds calcReturnMoney's result formatted by priceFormat. After the fees are confirmed, its
     * text is read back with Double.parseDouble, so it must always hold a plain number.
     */
    @Bind(R.id.post_paid)
    TextView post_paid;
    @Bind(R.id.qb_money)
    TextView qb_money;
    @Bind(R.id.lc_money)
    TextView lc_money;
    @Bind(R.id.travel_time_money)
    TextView travel_time_money;

    //优惠券
    @Bind(R.id.coupon_container)
    RelativeLayout couponContainer;
    @Bind(R.id.coupon_money)
    TextView coupon_money;
    /**
     * The three fee inputs feed guoluAmount, yuancAmount and otherAmount through FeeTextWatcher
     * indexes 0, 1 and 2.
     */
    @Bind(R.id.guolu_fee)
    EditText guolu_fee;
    @Bind(R.id.yuanc_fee)
    EditText yuanc_fee;
    @Bind(R.id.other_fee)
    EditText other_fee;

    /**
     * Each sub/add pair steps its fee by 1 in onClick. They are disabled when settings forbid
     * changes and hidden once fees are submitted.
     */
    @Bind(R.id.guolu_sub)
    ImageView guolu_sub;
    @Bind(R.id.guolu_add)
    ImageView guolu_add;
    @Bind(R.id.yuanc_sub)
    ImageView yuanc_sub;
    @Bind(R.id.yuanc_add)
    ImageView yuanc_add;
    @Bind(R.id.other_sub)
    ImageView other_sub;
    @Bind(R.id.other_add)
    ImageView other_add;

    @Bind(R.id.drive_dis)
    TextView drive_dis;
    @Bind(R.id.drive_time)
    TextView drive_time;

    @Bind(R.id.qr_img)
    ImageView qr_img;
    @Bind(R.id.hint_qr)
    TextView hint_qr;

    /**
     * The button's label chooses what a tap does: the ensure_fee text submits the fees, and any
     * other text opens the payment sheet.
     */
    @Bind(R.id.btn_settle)
    Button btn_settle;
    @Bind(R.id.wait_time)
    TextView wait_time;
    @Bind(R.id.wait_time_money)
    TextView wait_time_money;

    @Bind(R.id.edit_remark)
    EditText edit_remark;

    /**
     * Local record for this order, looked up by id and type. Every fare value, subStatus and the
     * orderType used for each dispatch are read from it.
     */
    private DynamicOrder dynamicOrder2;
    private String orderType2;
    /**
     * Filled by loadOrder from the type-specific table; only its passengerName is shown.
     */
    private BaseOrder baseOrder;

    /**
     * Created once in initCallbacks and reused for every request, so initCallbacks must run before
     * any request is enqueued.
     */
    private retrofit2.Callback<NormalBody> confirmCallback;
    private retrofit2.Callback<NormalBody> taskInfoCallback;
    private retrofit2.Callback<NormalBody> finishCallback;
    private retrofit2.Callback<NormalBody> checkCallback;

    /**
     * Starts as an empty instance, so reads before the server reply arrive see its default values;
     * taskInfoCallback replaces it.
     */
    private CompleteTaskInfo completeInfo;
    /**
     * Extra fees in whole units, kept as int. The sub buttons stop at 0, and the submit checks
     * bound the totals.
     */
    private int guoluAmount;
    private int yuancAmount;
    private int otherAmount;
    /**
     * Order id from the intent extra orderId; it defaults to 0 when the extra is absent.
     */
    private long orderNo;
    /**
     * One-decimal formatter built with US symbols, so its output always uses a dot and
     * Double.parseDouble can read post_paid back.
     */
    DecimalFormat priceFormat;
    public static int defaultTimeout = 200;
    public static int defaultRetries = 200;
    /**
     * The most recently scheduled poll; finishCallback removes it so no check fires after the
     * order is paid.
     */
    Runnable pollRunnable;

    /**
     * Moves UI work onto the looper of the thread that creates the activity. Message 0 fills the
     * views from completeInfo, 1 shows the QR hint, and 2 schedules the next status poll.
     */
    Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    customer_name.setText(baseOrder.passengerName);
                    // pre_money shows preyMoney unformatted, while the other amounts go through
                    // priceFormat.
                    pre_money.setText(completeInfo.preyMoney + getString(R.string.yuan));
                    post_paid.setText(priceFormat.format(calcReturnMoney()));
                    qb_money.setText(priceFormat.format(dynamicOrder2.qbFee) + getString(R.string.yuan));
                    // The mileage charge shown is disFee plus changedFee.
                    lc_money.setText(priceFormat.format(dynamicOrder2.disFee + dynamicOrder2.changedFee) + getString(R.string.yuan));
                    travel_time_money.setText(priceFormat.format(dynamicOrder2.travalTimeCost) + getString(R.string.yuan));
                    customer_type.setText(completeInfo.passengerType);
                    // Distance is mileage plus changedMileage divided by 1000.0 and then
                    // formatted; for example, 12345 + 0 gives 12.345, shown as "12.3".
                    drive_dis.setText("(" + priceFormat.format((dynamicOrder2.mileage + dynamicOrder2.changedMileage) / 1000.0) + getString(R.string.gongli2) + ")");
                    drive_time.setText("(" + dynamicOrder2.travelTime + getString(R.string.minute) + ")");
                    wait_time.setText("(" + dynamicOrder2.waitedTime + getString(R.string.minute) + ")");
                    wait_time_money.setText(priceFormat.format(dynamicOrder2.waitFee) + getString(R.string.yuan));

                    //优惠券
                    if (completeInfo.couponMoney == 0 && completeInfo.discount == 0) {//无优惠券
                        coupon_money.setText(getString(R.string.no_coupon));
                    } else if (completeInfo.couponMoney != 0) {//优惠券抵用
                        coupon_money.setText(completeInfo.couponMoney + getString(R.string.yuan));
                    } else if (completeInfo.discount != 0) {//打折
                        coupon_money.setText(completeInfo.discount + getString(R.string.zhe));
                    }

                    // For an order whose fees were already submitted, shows the saved values. Each
                    // fee setText fires FeeTextWatcher, which zeroes the amounts outside subStatus
                    // 4 and rewrites post_paid, so post_paid has to be set after the three fee
                    // fields for the saved value to stay.
                    if (dynamicOrder2.subStatus == 6){
                        guolu_fee.setText(String.valueOf(dynamicOrder2.guoluFee));
                        yuanc_fee.setText(String.valueOf(dynamicOrder2.yuancFee));
                        other_fee.setText(String.valueOf(dynamicOrder2.otherFee));
                        post_paid.setText(String.valueOf(dynamicOrder2.postPaid));
                        edit_remark.setText(dynamicOrder2.memo);
                    }
                    break;

                // Message 1 does nothing except reveal hint_qr.
                case 1:
                    hint_qr.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    // A new Runnable is created on every retry and replaces pollRunnable.
                    // removeCallbacks in finishCallback therefore cancels only the most recently
                    // scheduled poll. A closing screen schedules none.
                    if (isFinishing()) {
                        break;
                    }
                    pollRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // An orderType outside the five handled strings schedules no check,
                            // and polling stops there.
                            if (dynamicOrder2.orderType.equals("daijia")) {
                                checkTask2(orderNo, "daijia");
                            } else if (dynamicOrder2.orderType.equals("zhuanche")) {
                                checkTask2(orderNo, "zhuanche");
                            } else if (dynamicOrder2.orderType.equals("freight")) {
                                checkTask2(orderNo, "freight");
                            } else if (dynamicOrder2.orderType.equals("errand")) {
                                checkTask2(orderNo, "errand");
                            }else if (dynamicOrder2.orderType.equals("zhuanxian")) {
                                checkTask2(orderNo, "zhuanxian");
                            }
                        }
                    };
                    // Polls every 2000 ms. Nothing caps the number of retries; polling ends only
                    // when the check returns true, the order is finished or the screen closes.
                    uiHandler.postDelayed(pollRunnable, 2000);
                    break;
            }
            // Returning false lets Handler also run its own handleMessage after this callback.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // orderExists is read right after super.onCreate. When it is false, the screen leaves
        // before any layout or binding, so none of the views or order fields are set.
        if (!orderExists) {
            ToastUtils.show(this, getString(R.string.not_exist_order));
            ActivityStack.getInstance().finishOrderActivities();
            finish();
            return;
        }
        setContentView(R.layout.activity_settle);
        setTranslucentStatus();
        // Binding must happen before initViews, which touches every bound view.
        ButterKnife.bind(this);

        orderNo = getIntent().getLongExtra("orderId", 0);
        orderType2 = getIntent().getStringExtra("orderType");
        // dynamicOrder2 is used without a null check from here on, so the order must already exist
        // locally under this id and type.
        dynamicOrder2 = DynamicOrder.findByIDAndType(orderNo, orderType2);
        completeInfo = new CompleteTaskInfo();
        // The order of steps matters: loadOrder and initCallbacks must run before initViews, which
        // enqueues requests that use taskInfoCallback and checkCallback, and priceFormat must
        // exist before any reply or text change reaches calcReturnMoney.
        loadOrder();
        initCallbacks();
        priceFormat = new DecimalFormat("######0.0", DecimalFormatSymbols.getInstance(Locale.US));
        initViews();
    }

    private void initCallbacks() {

        // Handles the fee upload from uploadSettlement or confirmTask2. On code 0, data is a
        // string result; code -2 and other codes only show a message, leaving the form editable
        // for another try.
        confirmCallback = new retrofit2.Callback<NormalBody>() {
            @Override
            public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                dismissLoading();
                if (response.code() == 200) {
                    NormalBody normalBody = response.body();
                    if (normalBody.code == 0) {
                        String result2 = normalBody.data.getAsString();

                        // Before either result is handled, the three fees are added into
                        // shouldCash and saved with updateFee. From then on, shouldCash already
                        // includes them, which is also the total the payment sheet compares the
                        // customer balance against.
                        dynamicOrder2.shouldCash = dynamicOrder2.shouldCash + guoluAmount + yuancAmount + otherAmount;
                        dynamicOrder2.updateFee();
                        if (result2.equals("hasfinished")) { //客户已经完成支付，司机不需要后续操作
                            ToastUtils.show(SettleActivity.this, getString(R.string.jiesuan_complete));
                            // The order is read again by id and type before deleting, and the
                            // notifier runs only if that read finds it.
                            dynamicOrder2 = DynamicOrder.findByIDAndType(orderNo, orderType2);
                            if (dynamicOrder2 != null) {
                                dynamicOrder2.delete();
                                //取消订单通知
                                OrderCancelNotifier.notifyRemoved(dynamicOrder.orderId, dynamicOrder.orderType);
                            }
                            ActivityStack.getInstance().finishOrderActivities();
                        } else if (result2.equals("waitfinish")) { //已提交 请等待 这里需要启动轮询
                            // Saving subStatus 6 and isCheck 2 means a reopened screen takes the
                            // locked branch in initViews and resumes polling.
                            dynamicOrder2.subStatus = 6;
                            dynamicOrder2.isCheck = 2;
                            dynamicOrder2.updateSubStatusAndCheck();
                            btn_settle.setText(getString(R.string.pay2));
                            guolu_fee.setEnabled(false);
                            yuanc_fee.setEnabled(false);
                            other_fee.setEnabled(false);
                            edit_remark.setEnabled(false);
                            guolu_fee.setFocusable(false);
                            yuanc_fee.setFocusable(false);
                            other_fee.setFocusable(false);
                            edit_remark.setFocusable(false);
                            guolu_add.setVisibility(View.GONE);
                            guolu_sub.setVisibility(View.GONE);
                            yuanc_sub.setVisibility(View.GONE);
                            yuanc_add.setVisibility(View.GONE);
                            other_sub.setVisibility(View.GONE);
                            other_add.setVisibility(View.GONE);

                            // The fees, the parsed post_paid and the memo are stored so that
                            // message 0 can show them again for a submitted order.
                            dynamicOrder2.guoluFee = guoluAmount;
                            dynamicOrder2.yuancFee = yuancAmount;
                            dynamicOrder2.otherFee = otherAmount;
                            dynamicOrder2.postPaid = Double.parseDouble(post_paid.getText().toString());
                            dynamicOrder2.memo = edit_remark.getText().toString();
                            dynamicOrder2.updateConfirm();

                            // The first status check runs at once; only later retries wait 2000 ms
                            // through message 2.
                            if (dynamicOrder2.orderType.equals("daijia")) {
                                checkTask2(orderNo, "daijia");
                            } else if (dynamicOrder2.orderType.equals("zhuanche")) {
                                checkTask2(orderNo, "zhuanche");
                            }
                            else if (dynamicOrder2.orderType.equals("errand")) {
                                checkTask2(orderNo, "errand");
                            }else if (dynamicOrder2.orderType.equals("freight")) {
                                checkTask2(orderNo, "freight");
                            }else if (dynamicOrder2.orderType.equals("zhuanxian")) {
                                checkTask2(orderNo, "zhuanxian");
                            }
                        }
                    } else if (normalBody.code == -2) {
                        ToastUtils.show(SettleActivity.this, getString(R.string.order_remove));
                        ActivityStack.getInstance().finishOrderActivities();
                    } else {
                        ToastUtils.show(SettleActivity.this, ErrorMessages.getMessage(SettleActivity.this, normalBody.code));
                    }
                } else {
                    // Any non-200 HTTP status shows the generic network-error message.
                    ToastUtils.show(SettleActivity.this, ErrorMessages.getMessage(SettleActivity.this, ErrorMessages.NETWORK_ERROR));
                }
            }

            @Override
            public void onFailure(Call<NormalBody> call, Throwable t) {
                dismissLoading();
                ToastUtils.show(SettleActivity.this, ErrorMessages.getMessage(SettleActivity.this, ErrorMessages.NETWORK_ERROR));
            }
        };
        // Handles the completion-info request. Any failure, whether a non-200 status, a non-zero
        // code or a network error, closes all order screens, because the screen cannot work
        // without completeInfo.
        taskInfoCallback = new retrofit2.Callback<NormalBody>() {
            @Override
            public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                if (response.code() == 200) {
                    NormalBody normalBody = response.body();
                    dismissLoading();
                    if (normalBody.code == 0) {
                        //success
                        Gson gson = new Gson();
                        // Gson maps the data element onto CompleteTaskInfo, replacing the empty
                        // placeholder made in onCreate.
                        completeInfo = gson.fromJson(normalBody.data, CompleteTaskInfo.class);

                        // The views are filled through message 0 rather than here, so all fare
                        // display logic lives in one place.
                        uiHandler.sendEmptyMessage(0);
                    } else {
                        ToastUtils.show(SettleActivity.this, ErrorMessages.getMessage(SettleActivity.this, normalBody.code));
                        ActivityStack.getInstance().finishOrderActivities();
                    }
                } else {
                    ToastUtils.show(SettleActivity.this, ErrorMessages.getMessage(SettleActivity.this, ErrorMessages.NETWORK_ERROR));
                    ActivityStack.getInstance().finishOrderActivities();
                }
            }

            @Override
            public void onFailure(Call<NormalBody> call, Throwable t) {
                ToastUtils.show(SettleActivity.this, ErrorMessages.getMessage(SettleActivity.this, ErrorMessages.NETWORK_ERROR));
                ActivityStack.getInstance().finishOrderActivities();
            }
        };
        // Handles each status poll. Only code 0 with data true completes the order; every other
        // outcome, including HTTP errors and network failures, sends message 2 to poll again.
        checkCallback = new retrofit2.Callback<NormalBody>() {
            @Override
            public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                if (response.code() == 200) {
                    NormalBody normalBody = response.body();
                    if (normalBody.code == 0) {
                        // data must be a JSON boolean; true means settlement is done.
                        boolean result = normalBody.data.getAsBoolean();
                        if (result) { //true 完成 跳回订单列表
                            ToastUtils.show(SettleActivity.this, getString(R.string.jiesuan_complete));
                            dynamicOrder2 = DynamicOrder.findByIDAndType(orderNo, orderType2);
                            if (dynamicOrder2 != null) {
                                dynamicOrder2.delete();
                                //取消订单通知
                                OrderCancelNotifier.notifyRemoved(dynamicOrder.orderId, dynamicOrder.orderType);
                            }
                            ActivityStack.getInstance().finishOrderActivities();
                        } else {//false 继续轮询
                            uiHandler.sendEmptyMessage(2);
                        }
                    } else {
                        //继续轮询
                        uiHandler.sendEmptyMessage(2);
                    }
                } else {
                    //网络异常 继续轮询
                    uiHandler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onFailure(Call<NormalBody> call, Throwable t) {
                //网络异常 继续轮询
                uiHandler.sendEmptyMessage(2);
            }
        };
        // Handles the payment choice from finishTask2. On success it stops any pending poll,
        // deletes the local order, broadcasts ORDER_REFRESH and closes all order screens.
        finishCallback = new retrofit2.Callback<NormalBody>() {
            @Override
            public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                dismissLoading();
                if (response.code() == 200) {
                    NormalBody normalBody = response.body();
                    if (normalBody.code == 0) {
                        if (pollRunnable != null) {
                            uiHandler.removeCallbacks(pollRunnable);
                        }
                        ToastUtils.show(SettleActivity.this, getString(R.string.jiesuan_complete));
                        dynamicOrder2 = DynamicOrder.findByIDAndType(orderNo, orderType2);
                        if (dynamicOrder2 != null) {
                            dynamicOrder2.delete();
                            //取消订单通知
                            OrderCancelNotifier.notifyRemoved(dynamicOrder.orderId, dynamicOrder.orderType);
                        }
                        sendBroadcast(new Intent("com.taltanix.daijia.driver.yuegeshifudaijia.ORDER_REFRESH"));
                        ActivityStack.getInstance().finishOrderActivities();
                    } else {
                        // The error message is shown first; code -59 additionally opens
                        // PayCentreActivity.
                        ToastUtils.show(SettleActivity.this, ErrorMessages.getMessage(SettleActivity.this, normalBody.code));
                        if (normalBody.code == -59) { //车主账户余额不足
                            Intent intent = new Intent(SettleActivity.this, PayCentreActivity.class);
                            startActivity(intent);
                        }
                    }
                } else {
                    ToastUtils.show(SettleActivity.this, ErrorMessages.getMessage(SettleActivity.this, ErrorMessages.NETWORK_ERROR));
                }
            }

            @Override
            public void onFailure(Call<NormalBody> call, Throwable t) {
                ToastUtils.show(SettleActivity.this, ErrorMessages.getMessage(SettleActivity.this, ErrorMessages.NETWORK_ERROR));
                dismissLoading();
            }
        };
    }

    /**
     * Starts the completion-info request, applies settings and the submitted-state lock, and then
     * attaches the listeners. The first branch tests orderType2 from the intent; the later
     * branches test dynamicOrder2.orderType.
     */
    private void initViews() {

        if (orderType2.equals("daijia")) {
            completeTask2(orderNo, "daijia");
        } else if (dynamicOrder2.orderType.equals("zhuanche")) {
            completeTask2(orderNo, "zhuanche");
        } else if (dynamicOrder2.orderType.equals("freight")) {
            completeTask2(orderNo, "freight");
        }
        else if (dynamicOrder2.orderType.equals("errand")) {
            completeTask2(orderNo, "errand");
        }else if (dynamicOrder2.orderType.equals("zhuanxian")) {
            completeTask2(orderNo, "zhuanxian");
        }

        SettingInfo settingInfo = SettingInfo.findOne();
        // When allowModifyCash is false, the steppers and fee fields are disabled, but the remark
        // field stays editable.
        if (!settingInfo.allowModifyCash){
            yuanc_add.setEnabled(false);
            yuanc_sub.setEnabled(false);
            guolu_add.setEnabled(false);
            guolu_sub.setEnabled(false);
            other_add.setEnabled(false);
            other_sub.setEnabled(false);
            guolu_fee.setEnabled(false);
            guolu_fee.setFocusable(false);
            yuanc_fee.setEnabled(false);
            yuanc_fee.setFocusable(false);
            other_fee.setEnabled(false);
            other_fee.setFocusable(false);
        }
        //费用已提交：锁定费用输入并继续查询结算状态
        if (dynamicOrder2.subStatus == 6) {
            // This is the same lockdown confirmCallback applies for waitfinish, followed by an
            // immediate status check.
            btn_settle.setText(getString(R.string.pay2));
            guolu_fee.setEnabled(false);
            yuanc_fee.setEnabled(false);
            other_fee.setEnabled(false);
            edit_remark.setEnabled(false);
            guolu_fee.setFocusable(false);
            yuanc_fee.setFocusable(false);
            other_fee.setFocusable(false);
            edit_remark.setFocusable(false);
            guolu_add.setVisibility(View.GONE);
            guolu_sub.setVisibility(View.GONE);
            yuanc_sub.setVisibility(View.GONE);
            yuanc_add.setVisibility(View.GONE);
            other_sub.setVisibility(View.GONE);
            other_add.setVisibility(View.GONE);

            if (dynamicOrder2.orderType.equals("daijia")) {
                checkTask2(orderNo, "daijia");
            } else if (dynamicOrder2.orderType.equals("zhuanche")) {
                checkTask2(orderNo, "zhuanche");
            } else if (dynamicOrder2.orderType.equals("freight")) {
                checkTask2(orderNo, "freight");
            }
            else if (dynamicOrder2.orderType.equals("errand")) {
                checkTask2(orderNo, "errand");
            }else if (dynamicOrder2.orderType.equals("zhuanxian")) {
                checkTask2(orderNo, "zhuanxian");
            }
        }

        guolu_sub.setOnClickListener(this);
        guolu_add.setOnClickListener(this);
        yuanc_sub.setOnClickListener(this);
        yuanc_add.setOnClickListener(this);
        other_sub.setOnClickListener(this);
        other_add.setOnClickListener(this);

        customer_detail.setOnClickListener(this);

        // The index tells each watcher which amount to update: 0 for the toll fee, 1 for the
        // remote fee, 2 for other.
        guolu_fee.addTextChangedListener(new FeeTextWatcher(0));
        yuanc_fee.addTextChangedListener(new FeeTextWatcher(1));
        other_fee.addTextChangedListener(new FeeTextWatcher(2));

        guolu_fee.setOnFocusChangeListener(new FeeFocusListener());
        yuanc_fee.setOnFocusChangeListener(new FeeFocusListener());
        other_fee.setOnFocusChangeListener(new FeeFocusListener());

        btn_settle.setOnClickListener(this);
    }

    /**
     * 应付金额
     */
    private double calcReturnMoney() {
        // Returns the amount shown in post_paid. For example: shouldCash 50, discount 8, preyMoney
        // 20, couponMoney 0 and guolu 5 give dazheMoney = 50 - 40.0 = 10, then 10 + 20 - 50 = -20,
        // then -25, and the method returns 25.
        long dazheMoney = 0;
        if (completeInfo.discount != 0) { //折扣存在的时候要先计算折扣的金额
            // discount × 0.1 is the pay ratio. The discounted total is rounded to one decimal by
            // priceFormat and the saving is truncated by the long cast; for example, 55 at
            // discount 8.5 gives 46.75, formatted "46.8", and a saving of 8.2 cast to 8.
            dazheMoney = (long) (calcTotalCash() - Double.parseDouble(priceFormat.format(calcTotalCash() * completeInfo.discount * 0.1)));
            Log.e("dazheMoney", String.valueOf(dazheMoney));
        }
        double returnMoney = dazheMoney + (completeInfo.preyMoney + completeInfo.couponMoney) - calcTotalCash();
        // A positive result is capped at preyMoney. For example, preyMoney 30, couponMoney 40 and
        // a total of 10 give 60, which is capped to 30, and the method then returns -30.
        if (returnMoney > 0 && returnMoney > completeInfo.preyMoney) {
            returnMoney = completeInfo.preyMoney;
        }
        Log.e("returnMoney", String.valueOf(returnMoney));
        // guoluAmount is left out of calcTotalCash and subtracted here instead.
        returnMoney -= guoluAmount;
        // Non-zero values are negated; zero is returned as it is.
        return returnMoney != 0 ? -returnMoney : returnMoney;
    }

    /**
     * 总的需支付金额（不含过路费）
     */
    private double calcTotalCash() {
        // Sums the base fare and the remote and other fees, leaving out the toll fee; for example,
        // shouldCash 50, other 3 and remote 2 give 55.
        return dynamicOrder2.shouldCash + otherAmount + yuancAmount;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.customer_detail: //查看客户明细
                // Passes the current completeInfo, so before the server reply arrives the dialog
                // shows the empty placeholder's values.
                CusDetailDialog dialog = new CusDetailDialog();
                Bundle bundle = new Bundle();
                bundle.putSerializable("completeTaskInfo", completeInfo);
                dialog.setArguments(bundle);
                dialog.show(getSupportFragmentManager(), "cus");

                break;
            case R.id.guolu_sub:
                // Sub clicks never take an amount below 0; add clicks have no upper bound here,
                // because the limits are checked when fees are submitted.
                if (guoluAmount > 0) {
                    guoluAmount -= 1;
                } else {
                    guoluAmount = 0;
                }
                // Setting the text also fires FeeTextWatcher, which recomputes post_paid as well.
                guolu_fee.setText("" + guoluAmount);
                post_paid.setText(priceFormat.format((calcReturnMoney())));
                break;
            case R.id.guolu_add:
                guoluAmount += 1;
                guolu_fee.setText("" + guoluAmount);
                post_paid.setText(priceFormat.format((calcReturnMoney())));
                break;
            case R.id.yuanc_sub:
                if (yuancAmount > 0) {
                    yuancAmount -= 1;
                } else {
                    yuancAmount = 0;
                }
                yuanc_fee.setText("" + yuancAmount);
                post_paid.setText(priceFormat.format((calcReturnMoney())));
                break;
            case R.id.yuanc_add:
                yuancAmount += 1;
                yuanc_fee.setText("" + yuancAmount);
                post_paid.setText(priceFormat.format((calcReturnMoney())));
                break;
            case R.id.other_sub:
                if (otherAmount > 0) {
                    otherAmount -= 1;
                } else {
                    otherAmount = 0;
                }
                other_fee.setText("" + otherAmount);
                post_paid.setText(priceFormat.format((calcReturnMoney())));
                break;
            case R.id.other_add:
                otherAmount += 1;
                other_fee.setText("" + otherAmount);
                post_paid.setText(priceFormat.format((calcReturnMoney())));
                break;

            case R.id.btn_settle: {
                // This branch submits the fees only while the button still shows ensure_fee; after
                // waitfinish the label changes and the same button opens the payment sheet.
                if (btn_settle.getText().toString().equals(getString(R.string.ensure_fee))) { //确认费用
                    SettingInfo settingInfo = SettingInfo.findOne();
                    // When settings require a memo, an empty remark blocks the submit.
                    if (settingInfo != null && settingInfo.mustMemberInfo) { //如果需要填写备注
                        if (StringUtils.isEmpty(edit_remark.getText().toString())) {
                            ToastUtils.show(this, getString(R.string.apply_memo));
                            return;
                        }
                    }
                    // The toll fee may not exceed the base fare shouldCash.
                    if (guoluAmount > dynamicOrder2.shouldCash){
                        ToastUtils.show(this, getString(R.string.max_50));
                        return;
                    }
                    // The full total is capped at 10000; for example, shouldCash 9990 with fees 5,
                    // 3 and 3 gives 10001 and is rejected.
                    if (dynamicOrder2.shouldCash + guoluAmount + yuancAmount + otherAmount > 10000){
                        ToastUtils.show(this, getString(R.string.max_10000));
                        return;
                    }
                    submitSettlement();
                    return;
                }
                List<String> options = new ArrayList<String>();

                double totalCash = dynamicOrder2.shouldCash;

                // The balance option appears only when virtual is strictly greater than
                // shouldCash, which after confirmation already includes the extra fees.
                if (completeInfo.virtual > totalCash) { //用户余额够时显示余额支付
                    options.add(getString(R.string.user_yu_e));
                }

                if (completeInfo.overdraw) { //允许欠单时显示欠单支付
                    options.add(getString(R.string.qiandan));
                }

                SettingInfo settingInfo = SettingInfo.findOne();
                if (settingInfo.openHelpPay) { //代付
                    options.add(getString(R.string.driver_pay));
                }

                // If no option qualifies, the sheet shows only the cancel button.
                String[] items = new String[options.size()];
                for (int i = 0; i < options.size(); i++) {
                    items[i] = options.get(i);
                }

                ActionSheet.createBuilder(this, getSupportFragmentManager())
                        .setCancelButtonTitle(getString(R.string.cancel))
                        .setItems(items)
                        .setCancelableOnTouchOutside(true)
                        .setListener(new SheetItemListener(items)).show();
            }
            break;
        }
    }

    /**
     * Maps a tapped sheet label back to the payType value sent to finishTask2.
     */
    class SheetItemListener implements ActionSheet.ActionSheetListener {

        String[] options;

        public SheetItemListener(String[] options) {
            this.options = options;
        }

        @Override
        public void onDismiss(ActionSheet actionSheet, boolean b) {

        }

        @Override
        public void onItemClick(ActionSheet actionSheet, int i) {
            // The label is compared against the same string resources used to build the options. A
            // label that matches none of them is sent unchanged.
            String option = options[i];
            if (option.equals(getString(R.string.user_yu_e))) {
                option = "balance";
            } else if (option.equals(getString(R.string.qiandan))) {
                option = "sign";
            } else if (option.equals(getString(R.string.driver_pay))) {
                option = "helppay";
            }

            if (dynamicOrder2.orderType.equals("daijia")) {
                finishTask2(orderNo, option, "daijia");
            } else if (dynamicOrder2.orderType.equals("zhuanche")) {
                finishTask2(orderNo, option, "zhuanche");
            } else if (dynamicOrder2.orderType.equals("freight")) {
                finishTask2(orderNo, option, "freight");
            }
            else if (dynamicOrder2.orderType.equals("errand")) {
                finishTask2(orderNo, option, "errand");
            } else if (dynamicOrder2.orderType.equals("zhuanxian")) {
                finishTask2(orderNo, option, "zhuanxian");
            }
        }
    }

    /**
     * Chooses the table by orderType2; for any other type, baseOrder stays null.
     */
    public void loadOrder() {
        if (orderType2.equals("daijia")) {
            baseOrder = DJOrder.findByID(orderNo);
        } else if (orderType2.equals("zhuanche")) {
            baseOrder = ZCOrder.findByID(orderNo);
        } else if (orderType2.equals("errand")) {
            baseOrder = PTOrder.findByID(orderNo);
        } else if (orderType2.equals("freight")) {
            baseOrder = HYOrder.findByID(orderNo);
        } else if (orderType2.equals("zhuanxian")) {
            baseOrder = ZXOrder.findByID(orderNo);
        }
    }

    /**
     * Requests the completion info for this order, sending the result to taskInfoCallback. The
     * loading dialog shown here is dismissed only in that callback's HTTP 200 path.
     */
    private void completeTask2(long orderNo, final String orderType) {
        showLoading(false);
        //获取订单完成信息接口
        Map<String, String> paramsMap = new LinkedHashMap<String, String>(); //参数
        paramsMap.put("appKey", "YOUR_APP_KEY");
        paramsMap.put("orderId", String.valueOf(orderNo));
        // The signature covers only appKey and orderId, in insertion order; sign and appId are
        // added after getSign runs, so they are not part of it.
        String sign = AppUtils.getSign(paramsMap);
        paramsMap.put("sign", sign);
        paramsMap.put("appId", "YOUR_APP_ID");
        if (orderType.equals("daijia")) {
            ApiService service = ErrorMessages.createService(ApiService.class);
            Call<NormalBody> info = service.completeTask(orderNo, "YOUR_APP_KEY", sign, "YOUR_APP_ID");
            info.enqueue(taskInfoCallback);
        } else if (orderType.equals("zhuanche")) {
            ApiService service = ErrorMessages.createService(ApiService.class);
            Call<NormalBody> infoArrive = service.zcCompleteTask(orderNo, "YOUR_APP_KEY", sign, "YOUR_APP_ID");
            infoArrive.enqueue(taskInfoCallback);
        } else if (orderType.equals("errand")) {
            ApiService service = ErrorMessages.createService(ApiService.class);
            Call<NormalBody> infoArrive = service.ptCompleteTask(orderNo, "YOUR_APP_KEY", sign, "YOUR_APP_ID");
            infoArrive.enqueue(taskInfoCallback);
        } else if (orderType.equals("zhuanxian")) {
            ApiService service = ErrorMessages.createService(ApiService.class);
            // The zhuanxian endpoint takes only the order id, without key, sign or app id.
            Call<NormalBody> infoArrive = service.zxCompleteTask(orderNo);
            infoArrive.enqueue(taskInfoCallback);
        } else if (orderType.equals("freight")) {
            ApiService service = ErrorMessages.createService(ApiService.class);
            Call<NormalBody> infoArrive = service.hyCompleteTask(orderNo, "YOUR_APP_KEY", sign, "YOUR_APP_ID");
            infoArrive.enqueue(taskInfoCallback);
        }
    }

    /**
     * Sends one status check to checkCallback and shows no loading dialog, so repeated polling
     * runs quietly in the background.
     */
    private void checkTask2(long order, final String orderType) {

        Map<String, String> paramsMap = new LinkedHashMap<String, String>(); //参数
        paramsMap.put("appKey", "YOUR_APP_KEY");
        paramsMap.put("orderId", String.valueOf(order));
        String sign = AppUtils.getSign(paramsMap);
        paramsMap.put("sign", sign);
        paramsMap.put("appId", "YOUR_APP_ID");
        if (orderType.equals("daijia")) {
            ApiService service = ErrorMessages.createService(ApiService.class);
            Call<NormalBody> info = service.checkTask(order, "YOUR_APP_KEY", sign, "YOUR_APP_ID");
            info.enqueue(checkCallback);
        } else if (orderType.equals("zhuanche")) {
            ApiService service = ErrorMessages.createService(ApiService.class);
            Call<NormalBody> zcCheckTask = service.zcCheckTask(order, "YOUR_APP_KEY", sign, "YOUR_APP_ID");
            zcCheckTask.enqueue(checkCallback);
        } else if (orderType.equals("errand")) {
            ApiService service = ErrorMessages.createService(ApiService.class);
            Call<NormalBody> ptCheckTask = service.ptCheckTask(order, "YOUR_APP_KEY", sign, "YOUR_APP_ID");
            ptCheckTask.enqueue(checkCallback);
        } else if (orderType.equals("zhuanxian")) {
            ApiService service = ErrorMessages.createService(ApiService.class);
            Call<NormalBody> zxCheckTask = service.zxCheckTask(order);
            zxCheckTask.enqueue(checkCallback);
        } else if (orderType.equals("freight")) {
            ApiService service = ErrorMessages.createService(ApiService.class);
            Call<NormalBody> hyCheckTask = service.hyCheckTask(order, "YOUR_APP_KEY", sign, "YOUR_APP_ID");
            hyCheckTask.enqueue(checkCallback);
        }
    }

    /**
     * Submits the chosen payType. Unlike the other signed requests, payType is part of the
     * signature, since it is added to the map before getSign runs.
     */
    private void finishTask2(long orderNo, String payType, final String orderType) {
        showLoading(false);
        Map<String, String> paramsMap = new LinkedHashMap<String, String>(); //参数
        paramsMap.put("appKey", "YOUR_APP_KEY");
        paramsMap.put("payType", payType);
        paramsMap.put("orderId", String.valueOf(orderNo));
        String sign = AppUtils.getSign(paramsMap);
        paramsMap.put("sign", sign);
        paramsMap.put("appId", "YOUR_APP_ID");
        if (orderType.equals("daijia")) {
            ApiService service = ErrorMessages.createService(ApiService.class);
            Call<NormalBody> finishTask = service.finishTask(orderNo, payType, "YOUR_APP_KEY", sign, "YOUR_APP_ID");
            finishTask.enqueue(finishCallback);
        } else if (orderType.equals("zhuanche")) {
            ApiService service = ErrorMessages.createService(ApiService.class);
            Call<NormalBody> finishTask = service.zcFinishTask(orderNo, payType, "YOUR_APP_KEY", sign, "YOUR_APP_ID");
            finishTask.enqueue(finishCallback);
        } else if (orderType.equals("errand")) {
            ApiService service = ErrorMessages.createService(ApiService.class);
            Call<NormalBody> finishTask = service.ptFinishTask(orderNo, payType, "YOUR_APP_KEY", sign, "YOUR_APP_ID");
            finishTask.enqueue(finishCallback);
        } else if (orderType.equals("zhuanxian")) {
            ApiService service = ErrorMessages.createService(ApiService.class);
            Call<NormalBody> finishTask = service.zxFinishTask(orderNo, payType);
            finishTask.enqueue(finishCallback);
        } else if (orderType.equals("freight")) {
            ApiService service = ErrorMessages.createService(ApiService.class);
            Call<NormalBody> finishTask = service.hyFinishTask(orderNo, payType, "YOUR_APP_KEY", sign, "YOUR_APP_ID");
            finishTask.enqueue(finishCallback);
        }
    }

    /**
     * Sends the fees as individual fields plus the location JSON string; uploadSettlement builds
     * the same fields as multipart parts. The type argument is not read inside this method.
     */
    private void confirmTask2(long order, int type, final String orderType) {
        showLoading(false);
        Map<String, String> paramsMap = new LinkedHashMap<String, String>(); //参数
        paramsMap.put("orderId", String.valueOf(order));
        // realCash is shouldCash plus all three extra fees; for example, 50 + 5 + 2 + 3 sends 60.
        paramsMap.put("realCash", String.valueOf(dynamicOrder2.shouldCash + guoluAmount + yuancAmount + otherAmount));
        paramsMap.put("guoluMoney", String.valueOf(guoluAmount));
        paramsMap.put("yuanchengMoney", String.valueOf(yuancAmount));
        paramsMap.put("otherMoney", String.valueOf(otherAmount));
        paramsMap.put("mileage", AppUtils.formatKm(dynamicOrder2.mileage / 1000.0));
        paramsMap.put("waitedTime", String.valueOf(dynamicOrder2.waitedTime));
        paramsMap.put("travelTime", String.valueOf(dynamicOrder2.travelTime));
        // Without a current location, the call arguments fall back to 0, 0 and an empty address,
        // while the signed map holds null for those keys.
        double lon = 0;
        double lat = 0;
        String addr = "";
        if (DriverApp.getInstance().getBdLocation() != null) {
            lon = DriverApp.getInstance().getBdLocation().getLongitude();
            lat = DriverApp.getInstance().getBdLocation().getLatitude();
            addr = DriverApp.getInstance().getBdLocation().getStreet();
            paramsMap.put("toPlaceLng", String.valueOf(lon));
            paramsMap.put("toPlaceLat", String.valueOf(lat));
            paramsMap.put("toPlace", addr);
        } else {
            paramsMap.put("toPlaceLng", null);
            paramsMap.put("toPlaceLat", null);
            paramsMap.put("toPlace", null);
        }

        paramsMap.put("waitPrice", String.valueOf(dynamicOrder2.waitFee));
        paramsMap.put("startPrice", String.valueOf(dynamicOrder2.qbFee));
        paramsMap.put("mileagePrice", String.valueOf(dynamicOrder2.disFee));
        paramsMap.put("runTimePrice", String.valueOf(dynamicOrder2.travalTimeCost));

        paramsMap.put("appKey", "YOUR_APP_KEY");
        // The signature covers every entry added up to this point, including the fares and
        // location, in insertion order.
        String sign = AppUtils.getSign(paramsMap);
        paramsMap.put("sign", sign);
        paramsMap.put("appId", "YOUR_APP_ID");

        Log.e("datadata", "order.toString---->" + dynamicOrder2.toString());
        // Logs each signed parameter, printing *** in place of the appKey and sign values.
        for (Map.Entry entry : paramsMap.entrySet()) {
            Object key = entry.getKey();
            Object val = "appKey".equals(key) || "sign".equals(key) ? "***" : entry.getValue();
            Log.e("paramMap", key + "----" + val);
        }

        if (orderType.equals("daijia")) {
            ApiService service = ErrorMessages.createService(ApiService.class);
            Call<NormalBody> confirmCall = service.confirmTask(order,
                    Double.valueOf(dynamicOrder2.shouldCash + guoluAmount + yuancAmount + otherAmount),
                    guoluAmount,
                    yuancAmount,
                    otherAmount,
                    Double.valueOf(AppUtils.formatKm(dynamicOrder2.mileage / 1000.0)),
                    dynamicOrder2.waitedTime,
                    dynamicOrder2.travelTime,
                    addr,
                    lon,
                    lat,
                    dynamicOrder2.qbFee,
                    dynamicOrder2.disFee,
                    dynamicOrder2.travalTimeCost,
                    dynamicOrder2.waitFee,
                    edit_remark.getText().toString(),
                    "YOUR_APP_KEY",
                    sign, "YOUR_APP_ID", buildLocationJson());
            confirmCall.enqueue(confirmCallback);
        } else if (orderType.equals("zhuanche")) {
            ApiService service = ErrorMessages.createService(ApiService.class);
            Call<NormalBody> confirmCall = service.zcConfirmTask(order,
                    Double.valueOf(dynamicOrder2.shouldCash + guoluAmount + yuancAmount + otherAmount),
                    guoluAmount,
                    yuancAmount,
                    otherAmount,
                    Double.valueOf(AppUtils.formatKm(dynamicOrder2.mileage / 1000.0)),
                    dynamicOrder2.waitedTime,
                    dynamicOrder2.travelTime,
                    addr,
                    lon,
                    lat,
                    dynamicOrder2.qbFee,
                    dynamicOrder2.disFee,
                    dynamicOrder2.travalTimeCost,
                    dynamicOrder2.waitFee,
                    edit_remark.getText().toString(),
                    "YOUR_APP_KEY",
                    sign, "YOUR_APP_ID", buildLocationJson());
            confirmCall.enqueue(confirmCallback);
        } else if (orderType.equals("errand")) {
            ApiService service = ErrorMessages.createService(ApiService.class);
            Call<NormalBody> confirmCall = service.ptConfirmTask(order,
                    Double.valueOf(dynamicOrder2.shouldCash + guoluAmount + yuancAmount + otherAmount),
                    guoluAmount,
                    yuancAmount,
                    otherAmount,
                    Double.valueOf(AppUtils.formatKm(dynamicOrder2.mileage / 1000.0)),
                    dynamicOrder2.waitedTime,
                    dynamicOrder2.travelTime,
                    addr,
                    lon,
                    lat,
                    dynamicOrder2.qbFee,
                    dynamicOrder2.disFee,
                    dynamicOrder2.travalTimeCost,
                    dynamicOrder2.waitFee,
                    edit_remark.getText().toString(),
                    "YOUR_APP_KEY",
                    sign, "YOUR_APP_ID", buildLocationJson());
            confirmCall.enqueue(confirmCallback);
        } else if (orderType.equals("zhuanxian")) {
            ApiService service = ErrorMessages.createService(ApiService.class);
            Call<NormalBody> confirmCall = service.zxConfirmTask(order,
                    Double.valueOf(dynamicOrder2.shouldCash + guoluAmount + yuancAmount + otherAmount),
                    guoluAmount,
                    yuancAmount,
                    otherAmount,
                    Double.valueOf(AppUtils.formatKm(dynamicOrder2.mileage / 1000.0)),
                    dynamicOrder2.waitedTime,
                    dynamicOrder2.travelTime,
                    addr,
                    lon,
                    lat,
                    dynamicOrder2.qbFee,
                    dynamicOrder2.disFee,
                    dynamicOrder2.travalTimeCost,
                    dynamicOrder2.waitFee,
                    edit_remark.getText().toString(), buildLocationJson());
            confirmCall.enqueue(confirmCallback);
        } else if (orderType.equals("freight")) {
            ApiService service = ErrorMessages.createService(ApiService.class);
            Call<NormalBody> confirmCall = service.hyConfirmTask(order,
                    Double.valueOf(dynamicOrder2.shouldCash + guoluAmount + yuancAmount + otherAmount),
                    guoluAmount,
                    yuancAmount,
                    otherAmount,
                    Double.valueOf(AppUtils.formatKm(dynamicOrder2.mileage / 1000.0)),
                    dynamicOrder2.waitedTime,
                    dynamicOrder2.travelTime,
                    addr,
                    lon,
                    lat,
                    dynamicOrder2.qbFee,
                    dynamicOrder2.disFee,
                    dynamicOrder2.travalTimeCost,
                    dynamicOrder2.waitFee,
                    edit_remark.getText().toString(),
                    "YOUR_APP_KEY",
                    sign, "YOUR_APP_ID", buildLocationJson());
            confirmCall.enqueue(confirmCallback);
        }
    }

    /**
     * Keeps one fee amount in sync with its EditText and recomputes post_paid after each edit.
     */
    class FeeTextWatcher implements TextWatcher {

        private int position;

        public FeeTextWatcher(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Typed text updates the amount only while subStatus is 4; when the field is empty or
            // the order is in any other state, the amount becomes 0.
            if (StringUtils.isNotEmpty(s.toString())&& dynamicOrder2.subStatus == 4) {
                if (position == 0) {
                    guoluAmount = Integer.parseInt(s.toString());
                } else if (position == 1) {
                    yuancAmount = Integer.parseInt(s.toString());
                } else if (position == 2) {
                    otherAmount = Integer.parseInt(s.toString());
                }
                post_paid.setText(priceFormat.format(calcReturnMoney()));
            }else{
                if (position == 0){
                    guoluAmount = 0;
                }else if (position == 1){
                    yuancAmount = 0;
                }else if (position == 2){
                    otherAmount = 0;
                }
            }
            // post_paid is recomputed on every change, including the reset path, so clearing a
            // field shows the total without that fee.
            post_paid.setText(priceFormat.format(calcReturnMoney()));
        }

    }

    /**
     * Moves the cursor to the end on focus. When a field loses focus empty it is set to "0", which
     * fires FeeTextWatcher and keeps the amount at 0.
     */
    class FeeFocusListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v.getId() == R.id.guolu_fee) {
                if (hasFocus) {
                    guolu_fee.setSelection(guolu_fee.getText().length());
                } else {
                    if (StringUtils.isEmpty(guolu_fee.getText().toString())) {
                        guolu_fee.setText("0");
                    }
                }
            }else if (v.getId() == R.id.yuanc_fee) {
                if (hasFocus) {
                    yuanc_fee.setSelection(yuanc_fee.getText().length());
                } else {
                    if (StringUtils.isEmpty(yuanc_fee.getText().toString())) {
                        yuanc_fee.setText("0");
                    }
                }
            }else if (v.getId() == R.id.other_fee) {
                if (hasFocus) {
                    other_fee.setSelection(other_fee.getText().length());
                } else {
                    if (StringUtils.isEmpty(other_fee.getText().toString())) {
                        other_fee.setText("0");
                    }
                }
            }

        }
    }

    /**
     * Converts this order's not-yet-uploaded location records into UploadBeans and returns them as
     * a JSON array; with no records the result is "[]". It reads the database, which is why
     * uploadSettlement calls it off the main thread.
     */
    public String buildLocationJson() {

        List<UploadBean> uploadBeanList = new LinkedList<UploadBean>();

        List<LocationInfo> notUploadList = new LinkedList<LocationInfo>();

        List<LocationInfo> info = LocationInfo.queryNotUploadedByDriverIdOrderId(DriverApp.getInstance().getDriverId(), dynamicOrder2.orderId, dynamicOrder2.orderType);

        //还没上传的记录
        notUploadList.addAll(info);

        for (LocationInfo locationInfo : info) {
            UploadBean bean = new UploadBean();
            bean.direction = locationInfo.direction;
            bean.id = locationInfo.locationID;
            bean.latitude = locationInfo.latitude;
            bean.longitude = locationInfo.longitude;
            bean.locDate = locationInfo.locDate;
            bean.locType = locationInfo.locType;
            // orderIds carries the single order id of the record as a string.
            bean.orderIds = String.valueOf(locationInfo.orderId);
            bean.radius = locationInfo.radius;
            bean.orderType = locationInfo.orderType;
            // run is 1 for records flagged isNeedUpload and 0 otherwise.
            if (locationInfo.isNeedUpload) {
                bean.run = 1;
            } else {
                bean.run = 0;
            }
            uploadBeanList.add(bean);
        }
        Gson gson = new Gson();

        String json = gson.toJson(uploadBeanList);
        Log.e("uploadPositionData", "压缩前的字符串为：" + json);
        return json;
    }

    /**
     * Dispatches to confirmTask2 with a per-type int: 0, 1, 2, 3, and 3 again for zhuanxian.
     */
    public void confirmFeeTask() {
        if (dynamicOrder2.orderType.equals("daijia")) {
            confirmTask2(orderNo, 0, "daijia");
        } else if (dynamicOrder2.orderType.equals("zhuanche")) {
            confirmTask2(orderNo, 1, "zhuanche");
        } else if (dynamicOrder2.orderType.equals("freight")) {
            confirmTask2(orderNo, 2, "freight");
        } else if (dynamicOrder2.orderType.equals("errand")) {
            confirmTask2(orderNo, 3, "errand");
        } else if (dynamicOrder2.orderType.equals("zhuanxian")) {
            confirmTask2(orderNo, 3, "zhuanxian");
        }
    }

    /**
     * Called from the settle button after validation; an orderType outside the five handled
     * strings sends nothing and leaves the loading dialog unopened.
     */
    public void submitSettlement() {
        if (dynamicOrder2.orderType.equals("daijia")) {
            uploadSettlement(orderNo, "daijia");
        } else if (dynamicOrder2.orderType.equals("zhuanche")) {
            uploadSettlement(orderNo, "zhuanche");
        } else if (dynamicOrder2.orderType.equals("freight")) {
            uploadSettlement(orderNo, "freight");
        } else if (dynamicOrder2.orderType.equals("errand")) {
            uploadSettlement(orderNo, "errand");
        }else if (dynamicOrder2.orderType.equals("zhuanxian")) {
            uploadSettlement(orderNo, "zhuanxian");
        }
    }

    /**
     * Builds the same signed parameters as confirmTask2, then sends each value as its own named
     * part built with MultipartBody.Part.createFormData.
     */
    private void uploadSettlement(long orderNo, final String orderType) {
        showLoading(false);

        Map<String, String> paramsMap = new LinkedHashMap<String, String>(); //参数
        paramsMap.put("orderId", String.valueOf(orderNo));
        paramsMap.put("realCash", String.valueOf(dynamicOrder2.shouldCash + guoluAmount + yuancAmount + otherAmount));
        paramsMap.put("guoluMoney", String.valueOf(guoluAmount));
        paramsMap.put("yuanchengMoney", String.valueOf(yuancAmount));
        paramsMap.put("otherMoney", String.valueOf(otherAmount));
        paramsMap.put("mileage", AppUtils.formatKm(dynamicOrder2.mileage / 1000.0));
        paramsMap.put("waitedTime", String.valueOf(dynamicOrder2.waitedTime));
        paramsMap.put("travelTime", String.valueOf(dynamicOrder2.travelTime));
        if (DriverApp.getInstance().getBdLocation() != null) {
            double lon = DriverApp.getInstance().getBdLocation().getLongitude();
            double lat = DriverApp.getInstance().getBdLocation().getLatitude();
            String addr = DriverApp.getInstance().getBdLocation().getStreet();
            paramsMap.put("toPlaceLng", String.valueOf(lon));
            paramsMap.put("toPlaceLat", String.valueOf(lat));
            paramsMap.put("toPlace", addr);
        } else {
            paramsMap.put("toPlaceLng", null);
            paramsMap.put("toPlaceLat", null);
            paramsMap.put("toPlace", null);
        }

        paramsMap.put("waitPrice", String.valueOf(dynamicOrder2.waitFee));
        paramsMap.put("startPrice", String.valueOf(dynamicOrder2.qbFee));
        paramsMap.put("mileagePrice", String.valueOf(dynamicOrder2.disFee));
        paramsMap.put("runTimePrice", String.valueOf(dynamicOrder2.travalTimeCost));

        paramsMap.put("appKey", "YOUR_APP_KEY");
        // The signature covers every entry added before it, including the fares and location, in
        // insertion order.
        paramsMap.put("sign", AppUtils.getSign(paramsMap));
        paramsMap.put("appId", "YOUR_APP_ID");

        // Each part takes its value from the signed map, so the server receives exactly the values
        // that were signed.
        final MultipartBody.Part orderId = MultipartBody.Part.createFormData("orderId", paramsMap.get("orderId"));
        final MultipartBody.Part realCash = MultipartBody.Part.createFormData("realCash", paramsMap.get("realCash"));
        final MultipartBody.Part guoluMoney = MultipartBody.Part.createFormData("guoluMoney", paramsMap.get("guoluMoney"));
        final MultipartBody.Part yuanchengMoney = MultipartBody.Part.createFormData("yuanchengMoney", paramsMap.get("yuanchengMoney"));
        final MultipartBody.Part otherMoney = MultipartBody.Part.createFormData("otherMoney", paramsMap.get("otherMoney"));
        final MultipartBody.Part mileage = MultipartBody.Part.createFormData("mileage", paramsMap.get("mileage"));
        final MultipartBody.Part waitedTime = MultipartBody.Part.createFormData("waitedTime", paramsMap.get("waitedTime"));
        final MultipartBody.Part travelTime = MultipartBody.Part.createFormData("travelTime", paramsMap.get("travelTime"));

        final MultipartBody.Part toPlaceLng = MultipartBody.Part.createFormData("toPlaceLng", paramsMap.get("toPlaceLng"));
        final MultipartBody.Part toPlaceLat = MultipartBody.Part.createFormData("toPlaceLat", paramsMap.get("toPlaceLat"));
        final MultipartBody.Part toPlace = MultipartBody.Part.createFormData("toPlace", paramsMap.get("toPlace"));

        final MultipartBody.Part waitPrice = MultipartBody.Part.createFormData("waitPrice", paramsMap.get("waitPrice"));
        final MultipartBody.Part startPrice = MultipartBody.Part.createFormData("startPrice", paramsMap.get("startPrice"));

        final MultipartBody.Part mileagePrice = MultipartBody.Part.createFormData("mileagePrice", paramsMap.get("mileagePrice"));
        final MultipartBody.Part runTimePrice = MultipartBody.Part.createFormData("runTimePrice", paramsMap.get("runTimePrice"));

        final MultipartBody.Part appKey = MultipartBody.Part.createFormData("appKey", paramsMap.get("appKey"));
        final MultipartBody.Part sign = MultipartBody.Part.createFormData("sign", paramsMap.get("sign"));
        final MultipartBody.Part appId = MultipartBody.Part.createFormData("appId", paramsMap.get("appId"));

        // justMoney and justKilometres come from dynamicOrder's changed values and are sent
        // outside the signature.
        final MultipartBody.Part justMoney = MultipartBody.Part.createFormData("justMoney", String.valueOf(dynamicOrder.changedFee));
        final MultipartBody.Part justKilometres = MultipartBody.Part.createFormData("justKilometres", String.valueOf(dynamicOrder.changedMileage / 1000));

        final MultipartBody.Part memo = MultipartBody.Part.createFormData("memo", edit_remark.getText().toString());

        // A background thread builds the location file and enqueues the call; the Retrofit
        // callbacks still run on the main thread on Android, so confirmCallback can touch views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The location JSON is sent as a file part named jsonLocFile.json with a
                // text/plain body.
                final MultipartBody.Part jsonLocFile = MultipartBody.Part.createFormData("jsonLocFile", "jsonLocFile.json", RequestBody.create(MediaType.parse("text/plain"), buildLocationJson()));
                if (orderType.equals("daijia")) {
                    ApiService service = ErrorMessages.createService(ApiService.class);
                    Call<NormalBody> confirmCall = service.confirmTask(orderId, realCash, guoluMoney, yuanchengMoney, otherMoney, mileage, waitedTime, travelTime,
                            toPlace, toPlaceLng, toPlaceLat,
                            startPrice, mileagePrice, runTimePrice, waitPrice, memo, appKey, sign, appId, jsonLocFile,
                            justKilometres, justMoney);
                    confirmCall.enqueue(confirmCallback);
                } else if (orderType.equals("zhuanche")) {
                    ApiService service = ErrorMessages.createService(ApiService.class);
                    Call<NormalBody> confirmCall = service.zcConfirmTask(orderId, realCash, guoluMoney, yuanchengMoney, otherMoney, mileage, waitedTime, travelTime,
                            toPlace, toPlaceLng, toPlaceLat,
                            startPrice, mileagePrice, runTimePrice, waitPrice, memo, appKey, sign, appId, jsonLocFile,
                            justKilometres, justMoney);
                    confirmCall.enqueue(confirmCallback);
                } else if (orderType.equals("errand")) {
                    ApiService service = ErrorMessages.createService(ApiService.class);
                    Call<NormalBody> confirmCall = service.ptConfirmTask(orderId, realCash, guoluMoney, yuanchengMoney, otherMoney, mileage, waitedTime, travelTime,
                            toPlace, toPlaceLng, toPlaceLat,
                            startPrice, mileagePrice, runTimePrice, waitPrice, memo, appKey, sign, appId, jsonLocFile,
                            justKilometres, justMoney);
                    confirmCall.enqueue(confirmCallback);
                } else if (orderType.equals("zhuanxian")) {
                    ApiService service = ErrorMessages.createService(ApiService.class);
                    Call<NormalBody> confirmCall = service.zxConfirmTask(orderId, realCash, guoluMoney, yuanchengMoney, otherMoney, mileage, waitedTime, travelTime,
                            toPlace, toPlaceLng, toPlaceLat,
                            startPrice, mileagePrice, runTimePrice, waitPrice, memo, jsonLocFile,
                            justKilometres, justMoney);
                    confirmCall.enqueue(confirmCallback);
                } else if (orderType.equals("freight")) {
                    ApiService service = ErrorMessages.createService(ApiService.class);
                    Call<NormalBody> confirmCall = service.hyConfirmTask(orderId, realCash, guoluMoney, yuanchengMoney, otherMoney, mileage, waitedTime, travelTime,
                            toPlace, toPlaceLng, toPlaceLat,
                            startPrice, mileagePrice, runTimePrice, waitPrice, memo, appKey, sign, appId, jsonLocFile,
                            justKilometres, justMoney);
                    confirmCall.enqueue(confirmCallback);
                }
            }
        }).start();
    }
}
