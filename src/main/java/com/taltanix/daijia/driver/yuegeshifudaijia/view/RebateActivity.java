/*
 * Shows the driver's rebate total and a paged list of rebate records, loaded from the server ten
 * at a time. onCreate binds the views and wires the pull-to-refresh and scroll listeners, then
 * creates the adapter and sends the first request for page 0. Every load goes through
 * requestRebates, which reads the shared page field; its callback replaces the list for page 0,
 * appends to it for any later page, and hands it to the adapter. The refresh spinner doubles as
 * the in-flight flag: scroll loading waits until it is off, and both callbacks turn it off.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import ui.RebateAdapter;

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
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.RebateResult;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.ReturnMoney;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.ApiService;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.NormalBody;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class RebateActivity extends BaseActivity {

	@Bind(R.id.rebate_recyclerView)
	RecyclerView rebateRecyclerView;

	@Bind(R.id.rebate_refreshLayout)
	SwipeRefreshLayout swipeRefreshLayout;

	@Bind(R.id.rebate_number)
	TextView rebate_number;

	@Bind(R.id.empty_con)
	LinearLayout empty_con;

	private LinearLayoutManager layoutManager;

	private RebateAdapter adapter;

	/**
	 * Backing list for the adapter. The same instance is cleared on refresh and on a page 0
	 * answer, and extended by later pages.
	 */
	private List<ReturnMoney> items;

	/**
	 * Zero-based page index sent with the next request. Refresh and scroll set it before calling
	 * requestRebates, and the callback reads it again to decide between replacing and appending.
	 */
	private int page = 0;

	private int pageSize = 10;

	/**
	 * The server's totalElements from the last successful response. It stays 0 until then, so the
	 * scroll listener cannot request a second page before the first answer arrives.
	 */
	private int totalCount;

	protected void initData() {
		items = new ArrayList<>();
		setupListeners();
		setupRecyclerView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rebate);
		// Views must be bound before initData, since the listeners and the first request both
		// touch them.
		ButterKnife.bind(this);
		setTranslucentStatus();
		initData();
	}

	/**
	 * 设置RecyclerView ,设置 adapter
	 */
	private void setupRecyclerView() {
		layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		rebateRecyclerView.setLayoutManager(layoutManager);
		adapter = new RebateAdapter(this);
		rebateRecyclerView.setAdapter(adapter);

		// The first request is sent here, after the adapter exists, because its callback calls
		// adapter.setItems.
		requestRebates();
	}

	/**
	 * 设置监听
	 */
	private void setupListeners() {
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh restarts from page 0 and empties the visible list at once, before the
				// new first page arrives.
				page = 0;
				if (page == 0) {
					items.clear();
					adapter.notifyDataSetChanged();
				}
				requestRebates();
			}
		});

		// 设置刷新进度条的位置
		swipeRefreshLayout.setProgressViewOffset(false, 0,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
						.getDisplayMetrics()));

		// 滑动停止时，如果还有数据则加载下一页
		rebateRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (newState == RecyclerView.SCROLL_STATE_IDLE && !swipeRefreshLayout.isRefreshing()
						&& layoutManager.findLastVisibleItemPosition() == items.size() - 1) {
					// At the bottom, with no load in flight, loads the page after the rows loaded
					// while they are fewer than totalCount. With pageSize 10 and totalCount 25,
					// idle scrolls request pages 1 and 2, then stop at 25 rows.
					if (items.size() < totalCount) {
						// Turning the spinner on first also stops further idle events from
						// starting a second load until this one answers.
						swipeRefreshLayout.setRefreshing(true);
						page = items.size() / pageSize;
						requestRebates();
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

			}
		});
	}


	public void requestRebates() {
		ApiService service = ErrorMessages.createService(ApiService.class);
		// The token comes from the logged-in driver info held by DriverApp. page and pageSize are
		// read at send time.
		Call<NormalBody> call = service.queryRebate(DriverApp.getInstance().getDriverInfo().employToken, page, pageSize);
		call.enqueue(new retrofit2.Callback<NormalBody>() {
			@Override
			public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
				swipeRefreshLayout.setRefreshing(false);
				if (response.code() != 200) {
					// A non-200 status takes the same path as a network failure; onFailure does
					// not read its arguments, so null is passed.
					onFailure(null, null);
				} else {
					NormalBody body = response.body();
					if (body.code == 0) {
						RebateResult rebateResult = new Gson().fromJson(body.data, RebateResult.class);
						rebate_number.setText(rebateResult.totalMoney + "");
						// totalCount drives both the empty view below and the scroll listener's
						// stop condition.
						totalCount = rebateResult.page.totalElements;
						if (totalCount == 0) {
							empty_con.setVisibility(View.VISIBLE);
						} else {
							empty_con.setVisibility(View.GONE);
						}
						// Page 0 replaces the list and any later page is appended. A null content
						// keeps the current rows, but the adapter is still given the list.
						if (page == 0) {
							items.clear();
						}
						if (rebateResult.page.content != null) {
							items.addAll(rebateResult.page.content);
						}
						adapter.setItems(items);
					} else {
						// A non-zero result code is shown as its mapped message and leaves the
						// list and the total unchanged.
						ToastUtils.show(RebateActivity.this, ErrorMessages
								.getMessage(RebateActivity.this, body.code));
					}
				}
			}

			@Override
			public void onFailure(Call<NormalBody> call, Throwable t) {
				swipeRefreshLayout.setRefreshing(false);
				ToastUtils.show(RebateActivity.this, ErrorMessages.getMessage(RebateActivity.this, ErrorMessages.NETWORK_ERROR));
			}
		});
	}
}
