/*
 * Collects a cancel reason, sends it with the order id, order type and the driver's employToken,
 * and on a success code removes the order locally. The loading indicator goes up before the
 * request and comes down in every callback; only the success path closes this screen and, through
 * ActivityStack, the other order screens.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import util.ErrorMessages;
import util.OrderCancelNotifier;
import util.StringUtils;
import util.ToastUtils;

import com.taltanix.daijia.driver.yuegeshifudaijia.ActivityStack;
import com.taltanix.daijia.driver.yuegeshifudaijia.DriverApp;
import com.taltanix.daijia.driver.yuegeshifudaijia.R;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DynamicOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.ApiService;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.NormalBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 取消订单: the driver picks a reason (or types one) and cancels the order (extras orderId,
 * orderType). Once the server has cancelled it the local copy goes and the order screens close.
 */
public class CancelActivity extends BaseActivity {

    private long orderId;
    private String orderType;
    private RadioGroup reasons;
    private EditText otherReason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel);
        // Missing extras leave orderId 0 and orderType null, which are sent to the server
        // unchanged.
        orderId = getIntent().getLongExtra("orderId", 0);
        orderType = getIntent().getStringExtra("orderType");
        reasons = findViewById(R.id.cancel_reasons);
        otherReason = findViewById(R.id.cancel_other);
        findViewById(R.id.cancel_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String reason = otherReason.getText().toString().trim();
        // Typed text wins over a checked option; the radio label is used only when the text box is
        // blank.
        if (StringUtils.isEmpty(reason) && reasons.getCheckedRadioButtonId() != -1) {
            reason = ((RadioButton) findViewById(reasons.getCheckedRadioButtonId())).getText().toString();
        }
        // With nothing typed and no option checked, the screen stops here and sends no request.
        if (StringUtils.isEmpty(reason)) {
            ToastUtils.show(this, getString(R.string.cancel_choose_reason));
            return;
        }
        showLoading(true);
        ErrorMessages.createService(ApiService.class)
                .cancelOrder(DriverApp.getInstance().getDriverInfo().employToken, orderId, orderType, reason)
                .enqueue(new Callback<NormalBody>() {
                    @Override
                    public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                        dismissLoading();
                        // A non-200 status shows the network error; a 200 with a nonzero body code
                        // shows that code's message and leaves the screen open to try again.
                        if (response.code() != 200) {
                            ToastUtils.show(CancelActivity.this, ErrorMessages.getMessage(CancelActivity.this, ErrorMessages.NETWORK_ERROR));
                        } else if (response.body().code != 0) {
                            ToastUtils.show(CancelActivity.this, ErrorMessages.getMessage(CancelActivity.this, response.body().code));
                        } else {
                            // The local row may already be missing; listeners are notified only
                            // when a row was actually deleted, so each removal is reported once.
                            DynamicOrder d = DynamicOrder.findByIDAndType(orderId, orderType);
                            if (d != null) {
                                d.delete();
                                OrderCancelNotifier.notifyRemoved(orderId, orderType);
                            }
                            ToastUtils.show(CancelActivity.this, getString(R.string.cancel_success));
                            // All order screens are finished, not only this one.
                            ActivityStack.getInstance().finishOrderActivities();
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<NormalBody> call, Throwable t) {
                        dismissLoading();
                        ToastUtils.show(CancelActivity.this, ErrorMessages.getMessage(CancelActivity.this, ErrorMessages.NETWORK_ERROR));
                    }
                });
    }
}
