/*
 * Lets the driver ask for an amount from the balance in DriverInfo.virtual to be sent to a bank
 * card, with the saved card details shown either read-only or in editable boxes. onCreate binds
 * the views, shows the balance, fills the card details through loadBankInfo, caps typed amounts at
 * the balance and checks the input when the button is pressed. A valid amount goes to
 * applyWithdrawal, which posts it with bankName, cardNo and cusName; on success it starts
 * refreshDriverInfo and closes the screen. The editing flag decides whether a press reads the card
 * details from the edit boxes or keeps those loaded from DriverInfo.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.ErrorMessages;
import util.StringUtils;
import util.ToastUtils;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltanix.daijia.driver.yuegeshifudaijia.DriverApp;
import com.taltanix.daijia.driver.yuegeshifudaijia.R;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DriverInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.SettingInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.ApiService;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.NormalBody;
import com.taltanix.daijia.driver.yuegeshifudaijia.widget.CardBankNameWatcher;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 申请提现
 */
public class ApplyTixian extends BaseActivity {
    /**
     * Taken once in onCreate. refreshDriverInfo builds a new DriverInfo instead of changing this
     * one, so the balance shown and checked here stays as it was when the screen opened.
     */
    DriverInfo driverInfo;
    @Bind(R.id.pay_balance)
    TextView payBalance;
    @Bind(R.id.edit_money)
    EditText editMoney;
    @Bind(R.id.btn_tixian)
    Button btnTixian;

    /**
     * Switches from the read-only card summary to the edit boxes, which loadBankInfo already
     * prefilled. It also sets editing, so the next button press takes the card details from those
     * boxes.
     */
    @OnClick(R.id.change_info)
    void change() {
        txtCon.setVisibility(View.GONE);
        editCon.setVisibility(View.VISIBLE);
        editing = true;
    }

    @Bind(R.id.edit_con)
    LinearLayout editCon;
    @Bind(R.id.edit_bank)
    EditText editBank;
    @Bind(R.id.edit_card_no)
    EditText editCardNo;
    @Bind(R.id.edit_card_name)
    EditText editCusName;

    @Bind(R.id.txt_con)
    LinearLayout txtCon;
    @Bind(R.id.bank_txt)
    TextView bankTxt;
    @Bind(R.id.card_no_txt)
    TextView cardNoTxt;
    @Bind(R.id.cus_name)
    TextView cusNameTxt;

    /**
     * Card details sent by applyWithdrawal. loadBankInfo loads them from DriverInfo, and each
     * press overwrites them from the edit boxes while editing is true.
     */
    private String bankName;
    private String cardNo;
    private String cusName;
    /**
     * Also set by loadBankInfo when any saved card detail is empty; nothing in this screen sets it
     * back to false.
     */
    private boolean editing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTranslucentStatus must follow setContentView because it reads the first child of the
        // content view, and ButterKnife.bind must come before any use of the bound fields.
        setContentView(R.layout.activity_apply_tixian);
        setTranslucentStatus();
        ButterKnife.bind(this);

        driverInfo = DriverApp.getInstance().getDriverInfo();
        payBalance.setText(driverInfo.virtual);
        loadBankInfo();

        editMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps the amount at the balance. With virtual "100.5", typing "200" replaces the
                // text with "100.5". That setText call runs this method again, but 100.5 is not
                // above 100.5, so it stops there.
                String moneyStr = s.toString();
                if (StringUtils.isNotEmpty(moneyStr)) {
                    Double money;
                    try {
                        money = Double.parseDouble(moneyStr);
                    } catch (NumberFormatException e) {
                        // Partial input such as "." does not parse and is left as typed.
                        return;
                    }
                    // If the balance is empty or cannot be parsed it counts as 0, so any positive
                    // amount is reset to "0.0".
                    double virtual = 0;
                    if (StringUtils.isNotEmpty(driverInfo.virtual)) {
                        try {
                            virtual = Double.parseDouble(driverInfo.virtual);
                        } catch (Exception e) {

                        }
                    }
                    if (money > virtual) {
                        editMoney.setText(String.valueOf(virtual));
                    }
                }
            }
        });

        btnTixian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // moneyStr stays empty if reading the text throws, which ends in the apply_hint
                // toast below.
                String moneyStr = "";
                try {
                    moneyStr = editMoney.getText().toString();
                } catch (Exception e) {
                }

                // Card details are checked before the amount, so missing details are reported even
                // when the amount is also bad.
                if (editing) {
                    bankName = editBank.getText().toString();
                    cusName = editCusName.getText().toString();
                    cardNo = editCardNo.getText().toString();
                    if (!StringUtils.isNotEmpty(bankName)
                            || !StringUtils.isNotEmpty(cardNo)
                            || !StringUtils.isNotEmpty(cusName)) {
                        ToastUtils.show(ApplyTixian.this, getString(R.string.please_full_info));
                        return;
                    }
                }

                if (StringUtils.isNotEmpty(moneyStr)) {
                    final Double money;
                    try {
                        money = Double.parseDouble(moneyStr);
                    } catch (NumberFormatException e) {
                        ToastUtils.show(ApplyTixian.this, getString(R.string.apply_hint));
                        return;
                    }
                    // Zero and negative amounts are rejected here; afterTextChanged only caps the
                    // upper end.
                    if (money <= 0) {
                        ToastUtils.show(ApplyTixian.this, getResources().getString(R.string.apply_hint_0));
                    } else {
                        // Example: balance 100, amount 80 and lowestWorkVirtual 50 leave remaining
                        // 20, which is below 50, so the user must confirm in a dialog before
                        // applyWithdrawal runs. An amount of 40 leaves 60 and goes straight
                        // through.
                        double remaining = Double.parseDouble(driverInfo.virtual) - money;
                        if (remaining < SettingInfo.findOne().lowestWorkVirtual) {
                            new AlertDialog.Builder(ApplyTixian.this)
                                    .setTitle(getString(R.string.hint))
                                    .setMessage(getString(R.string.lowest_money))
                                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            applyWithdrawal(money);
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                        } else {
                            applyWithdrawal(money);
                        }
                    }
                } else {
                    ToastUtils.show(ApplyTixian.this, getString(R.string.apply_hint));
                }
            }
        });
    }

    private void loadBankInfo() {
        bankName = DriverApp.getInstance().getDriverInfo().bankName;
        cardNo = DriverApp.getInstance().getDriverInfo().bankNo;
        cusName = DriverApp.getInstance().getDriverInfo().skrName;
        // All three details must be non-empty to show the read-only summary. The edit boxes are
        // filled as well, so change() opens them prefilled.
        if (StringUtils.isNotEmpty(bankName)
                && StringUtils.isNotEmpty(cardNo)
                && StringUtils.isNotEmpty(cusName)) {
            txtCon.setVisibility(View.VISIBLE);
            editCon.setVisibility(View.GONE);
            bankTxt.setText(bankName);
            editBank.setText(bankName);
            cardNoTxt.setText(cardNo);
            editCardNo.setText(cardNo);
            cusNameTxt.setText(cusName);
            editCusName.setText(cusName);
        } else {
            // Any missing detail forces the editable form and editing mode, so the button press
            // must then supply all three.
            txtCon.setVisibility(View.GONE);
            editCon.setVisibility(View.VISIBLE);
            editing = true;
        }

        // The watcher observes the card number box and reports a bank name through the callback,
        // which overwrites whatever is in editBank.
        CardBankNameWatcher cardBankNameWatcher = new CardBankNameWatcher(this, editCardNo, 48);
        cardBankNameWatcher.setCallback(new CardBankNameWatcher.BankNameCallback() {
            @Override
            public void onNameSelected(String name) {
                editBank.setText(name);
            }
        });
    }

    private void applyWithdrawal(Double money) {
        // Not cancelable, so the user cannot close it while the request runs; every response path
        // ends in dismissLoading.
        showLoading(false);
        // Rounds to two decimals and parses the text back: 12.3456 becomes "12.35" and then 12.35,
        // and 0.5 becomes ".50", which still parses to 0.5. Locale.US keeps the decimal separator
        // a dot, so parseDouble accepts the text whatever the device locale.
        DecimalFormat format = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        Double fm = Double.parseDouble(format.format(money));
        ErrorMessages.createService(ApiService.class)
                .applyEnchashment(DriverApp.getInstance().getDriverInfo().employToken, fm, bankName, cardNo, cusName)
                .enqueue(new Callback<NormalBody>() {
                    @Override
                    public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                        // A non-200 HTTP status is handled exactly like a transport failure and
                        // shows the network error message.
                        if (response.code() != 200) {
                            onFailure(null, null);
                            return;
                        }
                        dismissLoading();
                        NormalBody body = response.body();
                        // code 0 means success. Any other code is turned into a message by
                        // ErrorMessages, and the screen stays open so the user can try again.
                        if (body.code == 0) {
                            ToastUtils.show(ApplyTixian.this, getResources().getString(R.string.apply_success));
                            // The refresh is not awaited; finish() runs at once.
                            refreshDriverInfo();
                            finish();
                        } else {
                            ToastUtils.show(ApplyTixian.this, ErrorMessages.getMessage(ApplyTixian.this, body.code));
                        }
                    }

                    @Override
                    public void onFailure(Call<NormalBody> call, Throwable e) {
                        dismissLoading();
                        ToastUtils.show(ApplyTixian.this, ErrorMessages.getMessage(ApplyTixian.this, ErrorMessages.NETWORK_ERROR));
                    }
                });
    }

    /**
     * Fetches the employee record again with the stored employToken, stamps updateTime with the
     * current time and hands the result to updateBasic. A non-200 status or a failure ends without
     * any change or message.
     */
    public void refreshDriverInfo() {
        ErrorMessages.createService(ApiService.class)
                .getEmploy(DriverApp.getInstance().getDriverInfo().employToken)
                .enqueue(new Callback<NormalBody>() {
                    @Override
                    public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                        if (response.code() != 200) {
                            onFailure(null, null);
                            return;
                        }
                        NormalBody body = response.body();
                        if (body.code == 0) { //成功
                            DriverInfo driverInfo = new Gson().fromJson(body.data, DriverInfo.class);
                            driverInfo.updateTime = System.currentTimeMillis();
                            driverInfo.updateBasic();
                        }
                    }

                    @Override
                    public void onFailure(Call<NormalBody> call, Throwable e) {

                    }
                });
    }
}
