/*
 * Lets a driver claim reimbursement for an order by entering an amount and a reason. The order is
 * identified by the token, order id and order type passed in the starting Intent, which onCreate
 * reads once. Tapping submit validates the form in a fixed order, amount first and then reason,
 * stopping at the first failed check with a toast. Only then is the claim sent; a message is shown
 * for every outcome, and the screen closes when the claim is accepted.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import util.ErrorMessages;
import util.ToastUtils;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltanix.daijia.driver.yuegeshifudaijia.R;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.ApiService;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.NormalBody;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class ReimbursedActivity extends BaseActivity {

  @Bind(R.id.reimbursed_reason)
  EditText reimbursed_reason;
  @Bind(R.id.reimbursed_money)
  EditText         reimbursed_money;

  private String  employToken;
  private Long    orderId;
  private String  orderType;

  @OnClick(R.id.reimbursed_back)
  void back() {
    finish();
  }

  @OnClick(R.id.register_submit)
  void submit() {
    submitReimbursement();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_reimbursed);
    ButterKnife.bind(this);
    setTranslucentStatus();

    initData();

    Intent intent = getIntent();

    employToken = intent.getStringExtra("employToken");
    // The order id is read as a boxed Long, so it is null when the extra is absent and is passed
    // on as null.
    orderId = (Long) intent.getSerializableExtra("orderId");
    orderType = intent.getStringExtra("orderType");
  }

  private void initData() {

  }

  /**
   * 提交申请报销
   */
  private void submitReimbursement() {

    String moneyStr = reimbursed_money.getText().toString();
    if (TextUtils.isEmpty(moneyStr)) {
      Toast.makeText(this, getString(R.string.input_money), Toast.LENGTH_SHORT)
          .show();
      return;
    }
    // Locale.US fixes '.' as the decimal separator, so the formatted text can be parsed back with
    // Double.parseDouble whatever the device locale.
    DecimalFormat df = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));
    double money;
    try {
      money = Double.parseDouble(moneyStr);
    } catch (NumberFormatException e) {
      Toast.makeText(this, getString(R.string.input_money), Toast.LENGTH_SHORT)
          .show();
      return;
    }
    // Rounds to one decimal before the limit check. For example, 12.34 becomes 12.3, and 100000.04
    // becomes 100000.0, which passes the 100000 cap.
    money = Double.parseDouble(df.format(money));
    if (money > 100000) {
      Toast.makeText(this,
          getString(R.string.max_100000), Toast.LENGTH_SHORT).show();
      return;
    }


    String reason = reimbursed_reason.getText().toString();
    if (TextUtils.isEmpty(reason)) {
      Toast.makeText(this,
          getString(R.string.reimbursed_reason), Toast.LENGTH_SHORT).show();
      return;
    }
    // The reason is capped at 200 characters, counted as Java string length.
    if (reason.length() > 200) {
      Toast.makeText(this,
              getString(R.string.max_200), Toast.LENGTH_SHORT).show();
      return;
    }

    requestReimbursement(employToken, orderId,orderType, money, reason);
  }

  private void requestReimbursement(String employToken, Long orderId,String orderType, double money, String reason) {
    ApiService service = ErrorMessages.createService(ApiService.class);
    // The rounded amount is sent, not the raw text the driver typed.
    Call<NormalBody> call = service.BaoXiao(employToken, orderId, orderType, money ,reason);
    call.enqueue(new retrofit2.Callback<NormalBody>() {
      @Override
      public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
        if (response.code() != 200) {
          onFailure(null, null);
        } else {
          NormalBody body = response.body();
          // On HTTP 200 the message for body.code is shown; the form closes only when the claim
          // was accepted (code 0).
          ToastUtils.show(ReimbursedActivity.this, ErrorMessages
                  .getMessage(ReimbursedActivity.this, body.code));
          if (body.code == 0) {
            finish();
          }
        }
      }

      @Override
      public void onFailure(Call<NormalBody> call, Throwable t) {
        // Used for transport errors and for non-200 statuses. No retry is made and the form stays
        // open.
        ToastUtils.show(ReimbursedActivity.this, ErrorMessages.getMessage(ReimbursedActivity.this, ErrorMessages.NETWORK_ERROR));
      }
    });
  }
}
