/*
 * Shows announcements as a paged vertical list with pull-to-refresh and an empty view. Tapping an
 * announcement that carries a URL opens it in WebBrowserActivity. Loads go through loadNotices,
 * which receives token, page and size as parameters and keeps the page inside its callback, so a
 * page-0 reply replaces the list and later pages append to it. The field pageIndex only records
 * what the listeners asked for. The refresh spinner is the in-flight flag the scroll listener
 * checks before it asks for the next page of 10.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import adapter.NoticeAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import util.ErrorMessages;
import util.StringUtils;
import util.ToastUtils;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.taltanix.daijia.driver.yuegeshifudaijia.DriverApp;
import com.taltanix.daijia.driver.yuegeshifudaijia.R;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.GongGao;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.GongGaoResult;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.ApiService;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.NormalBody;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NoticeActivity extends BaseActivity {

    @Bind(R.id.notice_recyclerView)
    RecyclerView notice_recyclerView;
    @Bind(R.id.notice_refreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.empty_con)
    LinearLayout empty_con;
    /**
     * notices is the list passed to the adapter and is also indexed by click position. totalCount
     * holds the server total from the last good reply and caps paging.
     */
    private List<GongGao> notices;
    private LinearLayoutManager layoutManager;
    private NoticeAdapter adapter;
    private int pageIndex = 0;
    private int totalCount;

    protected void initData() {
        setupListeners();
        setupRecyclerView();
        // The first page is requested with size 10, the same size the paging listener uses to
        // compute page numbers.
        loadNotices(DriverApp.getInstance().getDriverInfo().employToken, pageIndex, 10);
        // The spinner is turned on after the first request is sent, so the scroll listener treats
        // the list as loading until the reply clears it.
        swipeRefreshLayout.setRefreshing(true);
        // Assigned after the first request is enqueued; the reply, click and scroll handlers all
        // read this list.
        notices = new ArrayList<>();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        ButterKnife.bind(this);
        setTranslucentStatus();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        notice_recyclerView.setLayoutManager(layoutManager);

        adapter = new NoticeAdapter(this);
        notice_recyclerView.setAdapter(adapter);

        adapter.setOnMessageClickListener(new NoticeAdapter.OnMessageClickListener() {
            @Override
            public void onMessageClick(View v, int position) {
                // position is used directly as an index into notices, which holds the same rows
                // that were passed to the adapter.
                GongGao gongGao = notices.get(position);
                // A notice with an empty URL does nothing when tapped.
                if (StringUtils.isNotEmpty(gongGao.url)) {
                    Intent intent = new Intent(NoticeActivity.this, WebBrowserActivity.class);
                    // The link and its title are passed under the keys "url" and "title".
                    intent.putExtra("url", gongGao.url);
                    intent.putExtra("title", gongGao.title);
                    startActivity(intent);
                }
            }
        });

    }

    private void setupListeners() {

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 0 makes the reply clear the list before adding, so a refresh replaces the
                // rows instead of duplicating them.
                pageIndex = 0;
                loadNotices(DriverApp.getInstance().getDriverInfo().employToken, pageIndex, 10);
            }
        });
        // Places the spinner's resting position 24dp from the top, converted to pixels for this
        // screen density.
        swipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

        notice_recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !swipeRefreshLayout.isRefreshing()
                        && layoutManager.findLastVisibleItemPosition() == notices.size() - 1) {
                    // Same paging rule as the referrer list: at the bottom, with no load in flight,
                    // the page after the rows loaded is requested. With totalCount 25, pages 1 and
                    // 2 are requested, then fetching stops at 25 rows.
                    if (notices.size() < totalCount) {
                        // Turning the spinner on marks a load in flight, so further idle scrolls
                        // skip the request until the reply clears it.
                        swipeRefreshLayout.setRefreshing(true);
                        pageIndex = notices.size() / 10;
                        loadNotices(DriverApp.getInstance().getDriverInfo().employToken, pageIndex, 10);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

    }

    /**
     * page is final so the callback uses the page this request asked for, whatever pageIndex holds
     * by the time the reply comes back.
     */
    public void loadNotices(String token, final int page, int pageSize) {
        ApiService apiService = ErrorMessages.createService(ApiService.class);
        apiService.queryGongGao(token, page, pageSize)
                .enqueue(new Callback<NormalBody>() {
                    @Override
                    public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                        // For a non-200 status, onFailure clears the spinner and shows the network
                        // error, so the early return leaves no spinner running.
                        if (response.code() != 200) {
                            onFailure(null, null);
                            return;
                        }

                        swipeRefreshLayout.setRefreshing(false);
                        NormalBody body = response.body();
                        // Only a page-0 reply with result code 0 clears the list; after an error
                        // code the else branch pushes the list unchanged to the adapter.
                        if (page == 0 && body.code == 0) {
                            notices.clear();
                        }

                        if (body.code == 0) {
                            GongGaoResult gongGaoResult = new Gson().fromJson(body.data, GongGaoResult.class);
                            notices.addAll(gongGaoResult.content);
                            adapter.setNotices(notices);
                            // Logs the body and then every notice held so far, so log output grows
                            // with the list.
                            Log.i("NoticeActivity", body.toString());
                            for (GongGao notice : notices) {
                                Log.i("NoticeActivity", notice.toString());
                            }
                            // totalCount is set after the rows are added; the empty view follows
                            // this server total, not the list size.
                            totalCount = gongGaoResult.totalElements;

                            if (totalCount == 0) {//判断空视图
                                empty_con.setVisibility(View.VISIBLE);
                            } else {
                                empty_con.setVisibility(View.GONE);
                            }
                        } else {
                            ToastUtils.show(NoticeActivity.this,
                                    ErrorMessages.getMessage(NoticeActivity.this, body.code));
                            adapter.setNotices(notices);
                        }
                    }

                    @Override
                    public void onFailure(Call<NormalBody> call, Throwable t) {
                        // Used both for transport failures and for non-200 replies routed here
                        // from onResponse.
                        swipeRefreshLayout.setRefreshing(false);
                        ToastUtils.show(NoticeActivity.this,
                                ErrorMessages.getMessage(NoticeActivity.this, ErrorMessages.NETWORK_ERROR));

                    }
                });
    }

}
