/*
 * Lists the other drivers on the same order, fetched from the server for the order id in the
 * starting Intent. onCreate binds the views, reads the id and calls initData, which wires
 * pull-to-refresh, builds the list and adapter, and starts the first load with the spinner
 * showing. Both the first load and each pull call loadSameOrderDrivers. Its callback parses the
 * JSON array into beans, hands them to the adapter, stops the spinner, and switches between the
 * list and the empty-state text.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import ui.SameOrderDriverAdapter;

import util.ErrorMessages;
import util.ToastUtils;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.taltanix.daijia.driver.yuegeshifudaijia.DriverApp;
import com.taltanix.daijia.driver.yuegeshifudaijia.R;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.SameOrderBean;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.ApiService;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.NormalBody;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class SameOrderDriverActivity extends BaseActivity {

  @Bind(R.id.driver_recyclerView)
  RecyclerView recyclerView;

  @Bind(R.id.driver_refreshLayout)
  SwipeRefreshLayout swipeRefreshLayout;

  @Bind(R.id.no_same_order)
  TextView noSameOrder;

  private LinearLayoutManager layoutManager;

  private SameOrderDriverAdapter adapter;

  /**
   * The order being viewed. getLongExtra returns a primitive that is boxed here, so the value is 0
   * rather than null when the Intent carries no id.
   */
  private Long orderId;

  protected void initData() {
    setupRefresh();
    setupRecyclerView();
    // The spinner is turned on by hand for the first load, since only a pull turns it on by
    // itself.
    swipeRefreshLayout.setRefreshing(true);
    loadSameOrderDrivers(orderId);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_same_order_driver);
    ButterKnife.bind(this);
    setTranslucentStatus();

    orderId = getIntent().getLongExtra("orderId", 0L);

    initData();
  }

  /**
   * 设置 RecyclerView , 设置 adapter
   */
  private void setupRecyclerView() {
    List<String> list = new ArrayList<>();
    for (int i = 0; i < 20; i++) {
      list.add("");
    }
    layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    adapter = new SameOrderDriverAdapter(this);
    recyclerView.setAdapter(adapter);
    // Tapping a row's phone control shows a toast made of the call label followed by the row
    // position.
    adapter.setOnClickPhoneListener(new SameOrderDriverAdapter.OnClickPhoneListener() {
      @Override
      public void onClickPhone(View v, int position) {
        Toast.makeText(SameOrderDriverActivity.this, getString(R.string.call) + position, Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * 设置刷新
   */
  private void setupRefresh() {
    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // Keeps the spinner on until the callback answers; every callback branch turns it off.
        swipeRefreshLayout.setRefreshing(true);
        loadSameOrderDrivers(orderId);
      }
    });

    // 设置刷新进度条的位置
    swipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
        .getDisplayMetrics()));
  }

  private void loadSameOrderDrivers(Long orderId) {
    ApiService apiService = ErrorMessages.createService(ApiService.class);
    Call<NormalBody> call = apiService.sameOrderEmploys(DriverApp.getInstance().getDriverInfo().employToken, orderId);
    call.enqueue(new retrofit2.Callback<NormalBody>() {
      @Override
      public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
        if (response.code() != 200) {
          onFailure(null, null);
        } else {
          NormalBody body = response.body();
          if (body.code == 0) {
            // data must be a JSON array here. Each element is decoded on its own into a
            // SameOrderBean, keeping the server's order.
            JsonArray jsonArray = body.data.getAsJsonArray();
            List<SameOrderBean> beanList = new ArrayList<>();
            Gson gson = new Gson();
            for (JsonElement element : jsonArray) {
              SameOrderBean sameOrderBean = gson.fromJson(element, SameOrderBean.class);
              beanList.add(sameOrderBean);
            }
            adapter.setItems(beanList);
            swipeRefreshLayout.setRefreshing(false);
            // An empty result hides the list and shows the no-same-order text; a later non-empty
            // refresh swaps them back.
            if (beanList.size() == 0) {
              noSameOrder.setVisibility(View.VISIBLE);
              recyclerView.setVisibility(View.GONE);
            } else {
              noSameOrder.setVisibility(View.GONE);
              recyclerView.setVisibility(View.VISIBLE);
            }
          } else {
            swipeRefreshLayout.setRefreshing(false);
            ToastUtils.show(SameOrderDriverActivity.this, ErrorMessages.getMessage(SameOrderDriverActivity.this, body.code));
          }
        }
      }

      @Override
      public void onFailure(Call<NormalBody> call, Throwable t) {
        // Non-200 statuses land here too. Unlike a rejected result code, no message is shown; the
        // spinner is just stopped.
        swipeRefreshLayout.setRefreshing(false);
      }
    });
  }
}
