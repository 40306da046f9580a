/*
 * Recharge screen for the driver's virtual balance: it shows the current balance and three preset
 * amounts from SettingInfo, and keeps the chosen amount in selectedAmount as the radio buttons and
 * the custom field change. Each of the three payment entries checks that amount against the first
 * preset as a minimum and asks for confirmation in a dialog. It then requests prepay data from the
 * server (WeChat, Alipay) or calls PaySdk directly. The Alipay result comes back from a worker
 * thread through payHandler, which is also handed to PaySdk. onResume reloads the balance from the
 * server so it is current whenever the screen is shown again.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import util.AppUtils;
import util.ErrorMessages;
import util.StringUtils;
import util.ToastUtils;

import az.PaySdk;

import bd.ResponseResult;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alipay.sdk.app.PayTask;
import com.taltanix.daijia.driver.yuegeshifudaijia.DriverApp;
import com.taltanix.daijia.driver.yuegeshifudaijia.R;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DriverInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.PayResult;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.SettingInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.ApiService;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.NormalBody;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 充值界面
 */
public class PayCentreActivity extends BaseActivity {
    @Bind(R.id.pay_balance)
    TextView pay_balance;
    @Bind(R.id.pay_100yuan)
    RadioButton pay_100yuan;
    @Bind(R.id.pay_300yuan)
    RadioButton pay_300yuan;
    @Bind(R.id.pay_500yuan)
    RadioButton pay_500yuan;
    @Bind(R.id.pay_custom)
    EditText pay_custom;
    @Bind(R.id.pay_wenXin)
    RelativeLayout pay_wenXin;
    @Bind(R.id.pay_zhiFuBao)
    RelativeLayout pay_zhiFuBao;
    @Bind(R.id.pay_yi)
    RelativeLayout pay_yi;

    /**
     * Starts as the cached app-wide driver info and is replaced by the server copy in
     * refreshBalance.
     */
    private DriverInfo driverInfo;//个人信息

    /**
     * Amount the payment entries will charge, where 0 means nothing chosen. The preset radio
     * buttons set it, the custom field zeroes it on focus and parses it on every edit, so the last
     * of these events wins.
     */
    private double selectedAmount;//选中的金额

    /**
     * Called once from onCreate after ButterKnife.bind, since every bound field is used here. The
     * balance shown is the cached value until refreshBalance replaces it.
     */
    protected void initPayViews() {

        driverInfo = DriverApp.getInstance().getDriverInfo();
        // Concatenating with an empty string turns the numeric balance into text for the TextView.
        pay_balance.setText("" + driverInfo.virtual);

        // 参数为空时隐藏该支付入口
        if (StringUtils.isEmpty("") || StringUtils.isEmpty("")) {
            pay_yi.setVisibility(View.GONE);
        }

        // The listeners below capture this settingInfo, so the presets and the minimum they use
        // are fixed when the screen is built.
        final SettingInfo settingInfo = SettingInfo.findOne();
        pay_100yuan.setText("" + settingInfo.payCash1);
        pay_300yuan.setText("" + settingInfo.payCash2);
        pay_500yuan.setText("" + settingInfo.payCash3);
        // Without this default, tapping a payment entry before touching any option would be
        // rejected as having no amount.
        selectedAmount = settingInfo.payCash1;//默认第一个

        pay_wenXin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Two checks: 0 means nothing was chosen or the custom text did not parse, and
                // anything below payCash1 is refused with a minimum message. For example, with
                // payCash1 = 100 a custom entry of 50 shows the minimum toast, while 300 opens the
                // confirmation dialog. The same checks repeat in the other two payment listeners.
                if (selectedAmount == 0) {
                    ToastUtils.show(PayCentreActivity.this, getString(R.string.recharge_sum));
                } else if (selectedAmount < settingInfo.payCash1) {
                    ToastUtils.show(PayCentreActivity.this, getString(R.string.zhishaochong) + settingInfo.payCash1 + getString(R.string.yuan));
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PayCentreActivity.this);
                    builder.setTitle(getString(R.string.noti));
                    builder.setMessage(getString(R.string.wx_pay) + selectedAmount + getString(R.string.yuanma));
                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //判断手机是否有微信
                                    boolean isWeixinAvilible = AppUtils.isWechatInstalled(PayCentreActivity.this);
                                    // selectedAmount is read again when the dialog is confirmed,
                                    // not taken from when the dialog opened.
                                    if (isWeixinAvilible) {
                                        payByWechat(selectedAmount);
                                    } else {
                                        ToastUtils.show(PayCentreActivity.this, getString(R.string.no_wx));
                                    }

                                }
                            }

                    );
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }

                    );
                    builder.create().show();

                }

            }
        });

        // Same validation and dialog as WeChat, but confirming calls payByAlipay without checking
        // for an installed app.
        pay_zhiFuBao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectedAmount == 0) {
                    ToastUtils.show(PayCentreActivity.this, getString(R.string.recharge_sum));
                } else if (selectedAmount < settingInfo.payCash1) {
                    ToastUtils.show(PayCentreActivity.this, getString(R.string.zhishaochong) + settingInfo.payCash1 + getString(R.string.yuan));
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PayCentreActivity.this);
                    builder.setTitle(getString(R.string.noti));
                    builder.setMessage(getString(R.string.zfb_pay) + selectedAmount + getString(R.string.yuanma));
                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            payByAlipay(selectedAmount);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }

            }
        });
        // Same validation and dialog flow; confirming calls payByUnionPay instead of a server
        // prepay request.
        pay_yi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectedAmount == 0) {
                    ToastUtils.show(PayCentreActivity.this, getString(R.string.recharge_sum));
                } else if (selectedAmount < settingInfo.payCash1) {
                    ToastUtils.show(PayCentreActivity.this, getString(R.string.zhishaochong) + settingInfo.payCash1 + getString(R.string.yuan));
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PayCentreActivity.this);
                    builder.setTitle(getString(R.string.noti));
                    builder.setMessage(getString(R.string.zfb_pay) + selectedAmount + getString(R.string.yuanma));
                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            payByUnionPay(selectedAmount);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }

            }
        });

        // Each preset only writes selectedAmount when it becomes checked. Unchecked callbacks are
        // ignored, including those caused by the custom field's focus handler.
        pay_100yuan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedAmount = settingInfo.payCash1;
                }
            }
        });
        pay_300yuan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedAmount = settingInfo.payCash2;
                }
            }
        });
        pay_500yuan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedAmount = settingInfo.payCash3;
                }
            }
        });

        // Gaining focus clears all three presets and zeroes the amount. Refocusing a field that
        // already holds text therefore leaves the amount at 0 until the text is edited again, and
        // the payment entries will ask for an amount.
        pay_custom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    pay_100yuan.setChecked(false);
                    pay_300yuan.setChecked(false);
                    pay_500yuan.setChecked(false);
                    selectedAmount = 0;
                }
            }
        });

        pay_custom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reset first so that an emptied field leaves no stale amount. For example, typing
                // "2" then "20" gives 2.0 then 20.0, and deleting both digits gives 0.
                selectedAmount = 0;
                if (StringUtils.isNotEmpty(s.toString())) {
                    try {
                        selectedAmount = Double.parseDouble(s.toString());
                    } catch (NumberFormatException e) {
                        // A partial number such as "." counts as no amount.
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_centre);
        // Must come before initPayViews, which dereferences the bound views.
        ButterKnife.bind(this);
        setTranslucentStatus();

        initPayViews();
    }


    /**
     * 支付宝支付
     */
    public void payByAlipay(double amount) {
        // The prepay request carries the driver's token, the platform string and the amount.
        ApiService appService = ErrorMessages.createService(ApiService.class);
        DriverInfo driverInfo = DriverApp.getInstance().getDriverInfo();

        appService.aliPrepay(driverInfo.employToken, "android", amount).enqueue(new Callback<NormalBody>() {
            @Override
            public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                int httpcode = response.code();
                if (httpcode != 200) {
                    // A non-200 status goes down the same path as a transport failure.
                    onFailure(null, null);
                } else {
                    NormalBody normalBody = response.body();
                    // Code 0 means success; any other code is turned into a message by
                    // ErrorMessages.
                    if (normalBody.code == 0) {
                        final String payInfo = normalBody.data.getAsString();//得到 支付宝签名字符串

                        // PayTask.pay blocks until the Alipay flow ends, so it runs on a new
                        // thread. Its result string is posted to payHandler with what 0, so the
                        // toast and finish happen on the main thread.
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                // 构造PayTask 对象
                                PayTask alipay = new PayTask(PayCentreActivity.this);
                                // 调用支付接口，获取支付结果
                                String result = alipay.pay(payInfo, true);

                                Message msg = new Message();
                                msg.what = 0;
                                msg.obj = result;
                                payHandler.sendMessage(msg);
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();


                    } else {
                        ToastUtils.show(PayCentreActivity.this, ErrorMessages.getMessage(PayCentreActivity.this, normalBody.code));
                    }
                }
            }

            @Override
            public void onFailure(Call<NormalBody> call, Throwable t) {
                ToastUtils.show(PayCentreActivity.this, ErrorMessages.getMessage(PayCentreActivity.this, -100));
            }
        });
    }


    /**
     * 微信支付
     */
    public void payByWechat(double amount) {
        // Same request pattern as payByAlipay but against wxPrepay; here data holds a JSON object
        // with the fields that WeChat's PayReq needs.
        ApiService appService = ErrorMessages.createService(ApiService.class);
        DriverInfo driverInfo = DriverApp.getInstance().getDriverInfo();
        appService.wxPrepay(driverInfo.employToken, "android", amount).enqueue(new Callback<NormalBody>() {
            @Override
            public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                int httpcode = response.code();
                if (httpcode != 200) {
                    onFailure(null, null);
                } else {
                    NormalBody normalBody = response.body();
                    if (normalBody.code == 0) {
                        try {
                            JSONObject json = new JSONObject(normalBody.data.toString());
                            // A retcode key marks an error reply, which is shown with its retmsg;
                            // otherwise the reply is treated as prepay parameters.
                            if (null == json || json.has("retcode")) {
                                Log.d("PAY_GET", "返回错误" + json.getString("retmsg"));
                                payHandler.sendEmptyMessage(12);
                                Toast.makeText(PayCentreActivity.this,
                                        getString(R.string.error) + json.getString("retmsg"), Toast.LENGTH_SHORT).show();
                            } else {
                                // Each field is copied by its key. A missing key throws
                                // JSONException, which is only printed, so in that case the user
                                // sees no message.
                                PayReq req = new PayReq();
                                req.appId = json.getString("appid");
                                req.partnerId = json.getString("partnerid");
                                req.prepayId = json.getString("prepayid");
                                req.nonceStr = json.getString("noncestr");
                                req.timeStamp = json.getString("timestamp");
                                req.packageValue = json.getString("package");
                                req.sign = json.getString("sign");
                                req.extData = "app data";
                                Log.e("wxPay", "正常调起支付");
                                // The API object is built with the appid taken from the reply,
                                // then sendReq hands the request to the WeChat app. This method
                                // does not wait for the payment outcome.
                                IWXAPI api = WXAPIFactory.createWXAPI(PayCentreActivity.this, req.appId);
                                payHandler.sendEmptyMessage(12);
                                api.sendReq(req);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        ToastUtils.show(PayCentreActivity.this, ErrorMessages.getMessage(PayCentreActivity.this, normalBody.code));
                    }
                }
            }

            @Override
            public void onFailure(Call<NormalBody> call, Throwable t) {
                ToastUtils.show(PayCentreActivity.this, ErrorMessages.getMessage(PayCentreActivity.this, -100));
            }
        });
    }

    /**
     * @param amount
     */
    public void payByUnionPay(double amount) {
        // No server round trip here: PaySdk is initialised and paid through directly, with
        // payHandler passed to it.
        PaySdk paySdk = PaySdk.getInstance(PayCentreActivity.this);
        paySdk.init("", "");
        String tN = "90000001";                //手动设置
        paySdk.pay(PayCentreActivity.this, tN, DriverApp.getInstance().getDriverInfo().phone, payHandler, "hkajsd");


    }

    /**
     * Created in a field initialiser, so it is bound to the main thread's looper. Its callbacks
     * run on the UI thread even when the message comes from the Alipay worker thread.
     */
    Handler payHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // what 0 carries the Alipay result string, and 292 to 294 expect a ResponseResult in
            // obj and show its code and message. Other values, including the 12 sent by
            // payByWechat, fall through with no action.
            switch (msg.what) {
                case 0: {
                    PayCentreActivity mContext = PayCentreActivity.this;
                    PayResult payResult = new PayResult((String) msg.obj);
                    // Only 9000 closes the screen; a status not listed below shows nothing.
                    String resultStatus = payResult.resultStatus;
                    // resultStatus 为“9000”则代表支付成功
                    if (resultStatus.equals("9000")) {
                        // 表示支付成功，可进行支付成功后的操作
                        Toast.makeText(mContext, getString(R.string.pay_succeed), Toast.LENGTH_SHORT).show();
                        finish();

                    } else if (resultStatus.equals("4000")) {
                        //系统异常
                        Toast.makeText(mContext, getString(R.string.system_exception), Toast.LENGTH_SHORT).show();
                    } else if (resultStatus.equals("4001")) {
                        //数据格式不正确
                        Toast.makeText(mContext, getString(R.string.data_format_error), Toast.LENGTH_SHORT).show();
                    } else if (resultStatus.equals("4003")) {
                        //该用户绑定的支付宝 账户被冻结或不允许 支付
                        Toast.makeText(mContext, getString(R.string.can_not_use_zfb), Toast.LENGTH_SHORT).show();
                    } else if (resultStatus.equals("4004")) {
                        //该用户已解除 绑定
                        Toast.makeText(mContext, getString(R.string.remove_bind), Toast.LENGTH_SHORT).show();
                    } else if (resultStatus.equals("4005")) {
                        //绑定失败
                        Toast.makeText(mContext, getString(R.string.bind_fail), Toast.LENGTH_SHORT).show();
                    } else if (resultStatus.equals("4006")) {
                        //订单支付失败
                        Toast.makeText(mContext, getString(R.string.pay_fail), Toast.LENGTH_SHORT).show();
                    } else if (resultStatus.equals("4010")) {
                        //重新绑定账户
                        Toast.makeText(mContext, getString(R.string.re_bind), Toast.LENGTH_SHORT).show();
                    } else if (resultStatus.equals("6000")) {
                        //支付服务正在升级 操作
                        Toast.makeText(mContext, getString(R.string.upgrade), Toast.LENGTH_SHORT).show();
                    } else if (resultStatus.equals("6001")) {
                        //用户中途取消 支付操作
                        Toast.makeText(mContext, getString(R.string.cancel_pay), Toast.LENGTH_SHORT).show();
                    } else if (resultStatus.equals("7001")) {
                        //网页支付失败
                        Toast.makeText(mContext, getString(R.string.web_pay_fail), Toast.LENGTH_SHORT).show();
                    }

                    break;
                }
                case 292: {
                    ResponseResult responseResult = (ResponseResult) msg.obj;
                    Toast.makeText(PayCentreActivity.this, responseResult.getRes_code() + ":" + responseResult.getRes_message(), Toast.LENGTH_SHORT).show();
                    break;
                }
                case 293: {
                    ResponseResult responseResult = (ResponseResult) msg.obj;
                    Toast.makeText(PayCentreActivity.this, responseResult.getRes_code() + ":" + responseResult.getRes_message(), Toast.LENGTH_SHORT).show();
                    break;
                }
                case 294: {
                    ResponseResult responseResult = (ResponseResult) msg.obj;
                    Toast.makeText(PayCentreActivity.this, responseResult.getRes_code() + ":" + responseResult.getRes_message(), Toast.LENGTH_SHORT).show();
                    break;
                }
            }
            // Returning false lets Handler's own handleMessage run after this callback as well.
            return false;
        }
    });

    @Override
    protected void onResume() {
        super.onResume();
        // Runs right after onCreate and again whenever the user returns, for example from a
        // payment app, so the balance follows top-ups on the server.
        refreshBalance();
    }

    /**
     * 刷新余额
     */
    public void refreshBalance() {
        DriverInfo driverInfo = DriverApp.getInstance().getDriverInfo();
        ApiService apiService = ErrorMessages.createService(ApiService.class);
        // On success this replaces the activity's driverInfo, stamps updateTime with the current
        // time, calls updateBasic and shows the new virtual balance. Failures only show a toast
        // and keep the old balance on screen.
        apiService.getEmploy(driverInfo.employToken).enqueue(new Callback<NormalBody>() {
            @Override
            public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                int httpcode = response.code();

                if (httpcode != 200) {
                    // A non-200 status is reported the same way as a network failure, through the
                    // message for code -100.
                    onFailure(null, null);
                } else {
                    NormalBody normalBody = response.body();

                    if (normalBody.code == 0) {
                        Gson gson = new Gson();
                        // Gson reads the data element into a new DriverInfo, so a field missing
                        // from the reply ends up at its default rather than its cached value.
                        PayCentreActivity.this.driverInfo = gson.fromJson(normalBody.data, DriverInfo.class);
                        PayCentreActivity.this.driverInfo.updateTime = System.currentTimeMillis();
                        PayCentreActivity.this.driverInfo.updateBasic();

                        pay_balance.setText(PayCentreActivity.this.driverInfo.virtual + "");
                    } else {
                        ToastUtils.show(PayCentreActivity.this, ErrorMessages.getMessage(PayCentreActivity.this, normalBody.code));
                    }
                }
            }

            @Override
            public void onFailure(Call<NormalBody> call, Throwable t) {
                ToastUtils.show(PayCentreActivity.this, ErrorMessages.getMessage(PayCentreActivity.this, -100));
            }

        });
    }
}
