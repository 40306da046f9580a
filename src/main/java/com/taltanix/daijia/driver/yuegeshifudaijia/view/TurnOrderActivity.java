/*
 * Hands the current order to another driver. On creation it asks the server which drivers can take
 * the order and lists them by name, status and distance. Tapping a row opens a confirm dialog, and
 * confirming sends the hand-over request. Once the server accepts, the screen removes the order's
 * progress row from the device, notifies listeners, closes the order screens through ActivityStack
 * and then closes itself. The drivers field and the rows shown stay index-aligned, so a tapped
 * position picks the matching driver.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import util.ErrorMessages;
import util.OrderCancelNotifier;
import util.ToastUtils;

import com.taltanix.daijia.driver.yuegeshifudaijia.ActivityStack;
import com.taltanix.daijia.driver.yuegeshifudaijia.DriverApp;
import com.taltanix.daijia.driver.yuegeshifudaijia.R;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DynamicOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.TurnOrderBean;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.TurnOrderDriverResult;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.ApiService;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.NormalBody;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 转单: lists the drivers the server offers for the order (extras orderId, orderType); the one
 * tapped and confirmed gets the order, and the local copy goes.
 */
public class TurnOrderActivity extends BaseActivity {

    /**
     * Read from the "orderId" extra, which defaults to 0 when it is missing. Both the driver query
     * and the hand-over request send it.
     */
    private long orderId;
    /**
     * Read from the "orderType" extra. Both server calls send it, and on success it also selects
     * the local progress row to delete.
     */
    private String orderType;
    private ListView driverList;
    private TextView empty;
    /**
     * Filled in the same loop and order as the text rows, so position i in the list view is
     * drivers.get(i). It is cleared before each refill, so a second load replaces the list instead
     * of adding to it.
     */
    private final List<TurnOrderBean> drivers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_turn_order);
        orderId = getIntent().getLongExtra("orderId", 0);
        orderType = getIntent().getStringExtra("orderType");
        driverList = findViewById(R.id.turn_driver_list);
        empty = findViewById(R.id.turn_empty);
        // The listener is set before any data arrives; taps can only happen once loadDrivers has
        // set an adapter, and by then drivers is filled.
        driverList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                confirmTurn(drivers.get(position));
            }
        });
        loadDrivers();
    }

    /**
     * Asks the server for the candidate drivers. A non-200 status is handled as a network failure,
     * and a non-zero body code shows that code's message. Code 0 parses data as
     * TurnOrderDriverResult and rebuilds both the drivers list and the text rows from
     * result.content.
     */
    private void loadDrivers() {
        ErrorMessages.createService(ApiService.class)
                .turnOrderDrivers(DriverApp.getInstance().getDriverInfo().employToken, orderId, orderType)
                .enqueue(new Callback<NormalBody>() {
                    @Override
                    public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                        if (response.code() != 200) {
                            onFailure(call, null);
                        } else if (response.body().code != 0) {
                            ToastUtils.show(TurnOrderActivity.this, ErrorMessages.getMessage(TurnOrderActivity.this, response.body().code));
                        } else {
                            TurnOrderDriverResult result = new Gson().fromJson(response.body().data, TurnOrderDriverResult.class);
                            drivers.clear();
                            List<String> rows = new ArrayList<>();
                            for (TurnOrderBean bean : result.content) {
                                drivers.add(bean);
                                // Each row reads, for example, "name  status  distance", with the
                                // three fields joined by two spaces as the server sent them.
                                rows.add(bean.driverName + "  " + bean.driverStatus + "  " + bean.driverDistance);
                            }
                            driverList.setAdapter(new ArrayAdapter<>(TurnOrderActivity.this, android.R.layout.simple_list_item_1, rows));
                            // The empty text shows only after a successful load that returned no
                            // drivers.
                            empty.setVisibility(drivers.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<NormalBody> call, Throwable t) {
                        ToastUtils.show(TurnOrderActivity.this, ErrorMessages.getMessage(TurnOrderActivity.this, ErrorMessages.NETWORK_ERROR));
                    }
                });
    }

    /**
     * The dialog message fills the driver's name into the turn_order_confirm string. The negative
     * button has no listener, so cancelling only dismisses the dialog and sends nothing.
     */
    private void confirmTurn(final TurnOrderBean driver) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.hint))
                .setMessage(getString(R.string.turn_order_confirm, driver.driverName))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        turn(driver.driverId);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    /**
     * Sends the hand-over for this order to the chosen driver. Nothing local changes unless the
     * server answers HTTP 200 with code 0. Any other reply only shows a toast, and the screen
     * stays open so the driver can try again or pick someone else.
     */
    private void turn(long driverId) {
        ErrorMessages.createService(ApiService.class)
                .turnOrder(DriverApp.getInstance().getDriverInfo().employToken, orderId, orderType, driverId)
                .enqueue(new Callback<NormalBody>() {
                    @Override
                    public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                        if (response.code() != 200) {
                            onFailure(call, null);
                        } else if (response.body().code != 0) {
                            ToastUtils.show(TurnOrderActivity.this, ErrorMessages.getMessage(TurnOrderActivity.this, response.body().code));
                        } else {
                            DynamicOrder d = DynamicOrder.findByIDAndType(orderId, orderType);
                            // Listeners are notified only when a local progress row existed and
                            // was deleted. The success toast and the closing of screens below run
                            // either way.
                            if (d != null) {
                                d.delete();
                                OrderCancelNotifier.notifyRemoved(orderId, orderType);
                            }
                            ToastUtils.show(TurnOrderActivity.this, getString(R.string.turn_order_success));
                            // The order screens are closed before this one finishes, so the driver
                            // is not left on a screen for an order that now belongs to someone
                            // else.
                            ActivityStack.getInstance().finishOrderActivities();
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<NormalBody> call, Throwable t) {
                        ToastUtils.show(TurnOrderActivity.this, ErrorMessages.getMessage(TurnOrderActivity.this, ErrorMessages.NETWORK_ERROR));
                    }
                });
    }
}
