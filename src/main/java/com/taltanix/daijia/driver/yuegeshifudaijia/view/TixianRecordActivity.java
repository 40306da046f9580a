/*
 * Fetches the driver's withdrawal records once the screen is created and hands them to a
 * TixianAdapter shown in a vertical list. An empty-state text appears only when the server returns
 * no records. Any failed or rejected request leaves the list as it was and shows a toast.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import util.ErrorMessages;
import util.ToastUtils;

import com.taltanix.daijia.driver.yuegeshifudaijia.DriverApp;
import com.taltanix.daijia.driver.yuegeshifudaijia.R;
import com.taltanix.daijia.driver.yuegeshifudaijia.adapter.TixianAdapter;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.TiXian;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.ApiService;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.NormalBody;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 提现记录: the driver's latest withdrawal requests with their review status.
 */
public class TixianRecordActivity extends BaseActivity {

    /**
     * Created once in onCreate; loadRecords replaces its whole content with each successful reply.
     */
    private TixianAdapter adapter;
    /**
     * Shown only when the last successful reply held no records and hidden otherwise; a failed
     * reply leaves it as it was.
     */
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tixian_record);
        setTranslucentStatus();
        // The layout manager and adapter are attached before loadRecords runs, so a reply arriving
        // at any point after this has a list to fill.
        RecyclerView recyclerView = findViewById(R.id.tixian_list);
        emptyView = findViewById(R.id.tixian_empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TixianAdapter(this);
        recyclerView.setAdapter(adapter);
        loadRecords();
    }

    /**
     * Asks for the records with the arguments 0 and 20 and the token of the signed-in driver. A
     * non-200 HTTP status goes through onFailure and shows the network message. A body code of 0
     * parses data into TiXian and fills the list. Any other code shows the message ErrorMessages
     * maps for it and leaves the list unchanged.
     */
    public void loadRecords() {
        ErrorMessages.createService(ApiService.class)
                .queryEnchashment(DriverApp.getInstance().getDriverInfo().employToken, 0, 20)
                .enqueue(new Callback<NormalBody>() {
                    @Override
                    public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                        if (response.code() != 200) {
                            // Both arguments are null because onFailure below reads neither of
                            // them.
                            onFailure(null, null);
                            return;
                        }
                        NormalBody body = response.body();
                        if (body.code == 0) {
                            TiXian tiXian = new Gson().fromJson(body.data, TiXian.class);
                            adapter.setData(tiXian.getContent());
                            // For example, an empty content list makes the empty text VISIBLE over
                            // the now empty list, and three records make it GONE.
                            emptyView.setVisibility(tiXian.getContent().isEmpty() ? View.VISIBLE : View.GONE);
                        } else {
                            ToastUtils.show(TixianRecordActivity.this, ErrorMessages.getMessage(TixianRecordActivity.this, body.code));
                        }
                    }

                    @Override
                    public void onFailure(Call<NormalBody> call, Throwable e) {
                        ToastUtils.show(TixianRecordActivity.this, ErrorMessages.getMessage(TixianRecordActivity.this, ErrorMessages.NETWORK_ERROR));
                    }
                });
    }
}
