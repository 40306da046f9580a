/*
 * Shows the drivers this driver has referred as a paged vertical list, with the server's total
 * above it and an empty view when that total is zero. onCreate binds the views and calls initData,
 * which wires pull-to-refresh and bottom-of-list paging and then starts the first load. Every load
 * goes through requestReferrers, which sends the field pageIndex with a page size of 10. A reply
 * for page 0 replaces the list and any other page appends to it. The refresh spinner doubles as
 * the in-flight flag that the scroll listener checks before starting another load.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import adapter.ReferrerAdapter;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.ErrorMessages;
import util.ToastUtils;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.taltanix.daijia.driver.yuegeshifudaijia.DriverApp;
import com.taltanix.daijia.driver.yuegeshifudaijia.R;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.RefferBean;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.RefferResult;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.ApiService;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.NormalBody;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyReferrerActivity extends BaseActivity {
    @Bind(R.id.referrer_recyclerView)
    RecyclerView referrerRecyclerView;
    @Bind(R.id.referrer_refreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.referrer_number)
    TextView tvNumber;
    @Bind(R.id.empty_con)
    LinearLayout empty_con;

    /**
     * referrers is the list handed to the adapter. totalCount is the server total from the last
     * good reply and caps paging; it starts at 0, so no page is fetched by scrolling before the
     * first reply arrives.
     */
    private LinearLayoutManager layoutManager;
    private ReferrerAdapter adapter;
    private int totalCount;
    private int pageIndex = 0, pageSize = 10;
    private List<RefferBean> referrers;

    protected void initData() {
        // Created before the listeners and the first request, because the scroll listener and the
        // reply handler both read and fill this list.
        referrers = new ArrayList<>();//引荐司机
        setupListeners();

        setupRecyclerView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_referrer);
        // Must follow setContentView, since the bound fields are looked up in the inflated layout
        // and initData uses them right away.
        ButterKnife.bind(this);
        setTranslucentStatus();
        initData();
    }

    private void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        referrerRecyclerView.setLayoutManager(layoutManager);

        adapter = new ReferrerAdapter(this);
        referrerRecyclerView.setAdapter(adapter);

        // Runs after the adapter is set, so the reply always has an adapter to fill.
        requestReferrers();//首次运行，加载引荐司机信息
    }

    private void setupListeners() {

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 0 makes the reply clear the list before adding, so a refresh
                // replaces the rows instead of appending them again.
                pageIndex = 0;
                requestReferrers();//下拉刷新获取信息列表
            }
        });
        // Places the spinner's resting position 24dp from the top, converted to pixels for this
        // screen; at density 3 that is 72 px.
        swipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

        referrerRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !swipeRefreshLayout.isRefreshing()
                        && layoutManager.findLastVisibleItemPosition() == referrers.size() - 1) {
                    // At the bottom, with no load in flight, the page after the rows loaded is
                    // fetched while they are fewer than the server total, so a page that failed
                    // is asked for again. With totalCount 25, pages 1 and 2 are requested, and
                    // fetching stops at 25 rows.
                    if (referrers.size() < totalCount) {
                        // Turning the spinner on also marks a load in flight, which the
                        // isRefreshing check above reads to block a second request.
                        swipeRefreshLayout.setRefreshing(true);
                        pageIndex = referrers.size() / pageSize;
                        requestReferrers();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

    }

    public void requestReferrers() {
        ApiService apiService = ErrorMessages.createService(ApiService.class);
        // The token is read from the app's driver info on every call, not cached here.
        String token = DriverApp.getInstance().getDriverInfo().employToken;
        apiService.queryIntroducer(token, pageIndex, pageSize)
                .enqueue(new Callback<NormalBody>() {
                    @Override
                    public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                        // Cleared before any outcome is handled, which ends the busy state the
                        // scroll listener checks.
                        swipeRefreshLayout.setRefreshing(false);
                        if (response.code() != 200) {
                            // A non-200 status gets the same network-error toast as a transport
                            // failure; the null arguments do no harm since onFailure reads
                            // neither.
                            onFailure(null, null);
                            return;
                        }

                        NormalBody body = response.body();
                        if (body.code == 0) {
                            RefferResult refferResult = new Gson().fromJson(body.data, RefferResult.class);
                            // Shows the server total, not the number of rows loaded so far.
                            tvNumber.setText("" + refferResult.totalElements);
                            totalCount = refferResult.totalElements;
                            if (totalCount == 0) {
                                empty_con.setVisibility(View.VISIBLE);
                            } else {
                                empty_con.setVisibility(View.GONE);
                            }
                            // pageIndex is read from the field when the reply arrives, not from a
                            // copy taken when the request was sent.
                            if (pageIndex == 0) {
                                referrers.clear();
                            }
                            referrers.addAll(refferResult.content);
                            adapter.setReferrers(referrers);
                        } else {
                            // On an error code the list, count and empty view stay as they were;
                            // only the message for that code is shown.
                            ToastUtils.show(MyReferrerActivity.this,
                                    ErrorMessages.getMessage(MyReferrerActivity.this, body.code));
                        }
                    }

                    @Override
                    public void onFailure(Call<NormalBody> call, Throwable t) {
                        swipeRefreshLayout.setRefreshing(false);
                        // NETWORK_ERROR is the code used here for every transport or HTTP failure.
                        ToastUtils.show(MyReferrerActivity.this,
                                ErrorMessages.getMessage(MyReferrerActivity.this, ErrorMessages.NETWORK_ERROR));
                    }
                });
    }
}
