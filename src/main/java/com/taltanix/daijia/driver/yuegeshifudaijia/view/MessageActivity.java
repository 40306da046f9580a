/*
 * Lists the driver's notices ten at a time, with pull-to-refresh, load-on-scroll and read marking.
 * onCreate binds the views and calls initData, which wires the listeners and adapter and then
 * requests page 0. loadNotices parses each reply into NoticeResult2 and appends its rows to
 * notices, the list the adapter shows and item clicks index. It also records totalCount for the
 * scroll listener's next-page check. Tapping a row marks it read and opens its url in
 * WebBrowserActivity; the menu icon's popup offers read-all, which marks every notice read and
 * reloads page 0.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import app.ui.MessageAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import util.ErrorMessages;
import util.StringUtils;
import util.ToastUtils;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.taltanix.daijia.driver.yuegeshifudaijia.DriverApp;
import com.taltanix.daijia.driver.yuegeshifudaijia.R;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.Notice;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.NoticeResult2;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.ApiService;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.NormalBody;
import com.taltanix.daijia.driver.yuegeshifudaijia.widget.ReadAllPopup;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageActivity extends BaseActivity {

    @Bind(R.id.message_recyclerView)
    RecyclerView messageRecyclerView;
    /**
     * Kept as a field because the scroll listener asks it for the last visible position.
     */
    private LinearLayoutManager layoutManager;
    private MessageAdapter adapter;
    @Bind(R.id.message_refreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.empty_con)
    LinearLayout empty_con;
    /**
     * Page asked for by the scroll listener; reset to 0 for a refresh and after read-all.
     */
    private int pageIndex = 0;
    /**
     * Rows loaded so far, in server order; the adapter is given this list and item clicks look
     * rows up by their position in it.
     */
    private List<Notice> notices;
    /**
     * Server total from the last successful page reply; the scroll listener stops asking for pages
     * once notices reaches it.
     */
    private int totalCount;
    @Bind(R.id.read_all_menu)
    ImageView readAllMenu;
    private ReadAllPopup popupMenu;

    protected void initData() {
        initListeners();
        initRecyclerView();
        //获取通知列表
        loadNotices(DriverApp.getInstance().getDriverInfo().employToken, pageIndex, 10);
        swipeRefreshLayout.setRefreshing(true);
        // The list is created after the page request is queued; the enqueued callback runs later
        // on the main thread, so it finds this list in place.
        notices = new ArrayList<>();
        
        readAllMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showReadAllMenu must run first: it builds a fresh popupMenu, which is null
                // before the first tap.
                showReadAllMenu();
                popupMenu.showAtAnchor(v);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        ButterKnife.bind(this);
        setTranslucentStatus();
        initData();
    }

    private void showReadAllMenu() {
        popupMenu = new ReadAllPopup(this);
        popupMenu.setOnClickListener(new ReadAllPopup.OnPopupItemClickListener() {
            @Override
            public void onItemClick(View v) {
                switch (v.getId()) {
                    case R.id.read_all:
                        markAllRead();
                        break;
                }
            }
        });
    }

    /**
     * Asks the server to mark all of the driver's notices read, and on result code 0 reloads page
     * 0 so the rows show the server's read state. A non-200 HTTP status is routed into onFailure
     * and shown as a network error, and any other result code is shown as its mapped message.
     */
    private void markAllRead() {
        ApiService service = ErrorMessages.createService(ApiService.class);
        service.readAllNotice(DriverApp.getInstance().getDriverInfo().employToken).enqueue(new Callback<NormalBody>() {
            @Override
            public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                if (response.code() != 200) {
                    onFailure(null, null);
                    return;
                }
                NormalBody nb = response.body();
                if (nb.code == 0) {
                    pageIndex = 0;
                    loadNotices(DriverApp.getInstance().getDriverInfo().employToken, pageIndex, 10);
                } else {
                    ToastUtils.show(MessageActivity.this, ErrorMessages.getMessage(MessageActivity.this, nb.code));
                }
            }

            @Override
            public void onFailure(Call<NormalBody> call, Throwable t) {
                ToastUtils.show(MessageActivity.this, ErrorMessages.getMessage(MessageActivity.this, ErrorMessages.NETWORK_ERROR));
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /*初始化RecyclerView*/
    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        messageRecyclerView.setLayoutManager(layoutManager);

        adapter = new MessageAdapter(this);
        messageRecyclerView.setAdapter(adapter);
        //通知条目点击监听器
        adapter.setOnMessageClickListener(new MessageAdapter.OnMessageClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position is used as an index into notices, so it must match the order the
                // adapter was given.
                Notice notice = notices.get(position);
                // Rows already read skip the server call. The page opens without waiting for a
                // reply, and hasRead changes only if the server later returns code 0.
                if (!notice.hasRead)
                    //调用标记通知已经已读的接口
                    markNoticeRead(DriverApp.getInstance().getDriverInfo().employToken, notice.id);

                // A row whose url fails isNotEmpty is only marked read; no page opens.
                if (StringUtils.isNotEmpty(notice.url)) {
                    Intent intent = new Intent(MessageActivity.this, WebBrowserActivity.class);
                    intent.putExtra("url", notice.url);
                    intent.putExtra("title", getResources().getString(R.string.tongzhi));
                    startActivity(intent);
                }
            }
        });
    }

    //初始化监听器
    private void initListeners() {
        //下拉刷新监听
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always restarts from page 0; loadNotices clears notices when that page
                // comes back with code 0.
                pageIndex = 0;
                loadNotices(DriverApp.getInstance().getDriverInfo().employToken, pageIndex, 10);
            }
        });
        //设置刷新进度圈的位置
        swipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

        // Paging is driven from scroll-state changes, not from onScrolled, so the check runs once
        // each time scrolling comes to rest.
        messageRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // isRefreshing doubles as the busy flag: loadNotices turns it on when it sends a
                // request and both callback paths turn it off, so no second page is asked for
                // while one is loading.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !swipeRefreshLayout.isRefreshing()
                        && layoutManager.findLastVisibleItemPosition() == notices.size() - 1) {
                    // At the bottom, with no load in flight, asks for the page after the rows
                    // loaded while they are fewer than totalCount. With totalCount 25 this
                    // requests pages 1 and 2, then stops at 25 rows.
                    if (notices.size() < totalCount) {
                        // The divisor 10 matches the page size passed below, and the two must
                        // change together. For example, 20 loaded rows give page 2.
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

    //获取通知列表
    public void loadNotices(String token, final int page, int pageSize) {
        // Turned on before the request so the scroll listener sees a load in flight.
        swipeRefreshLayout.setRefreshing(true);
        ApiService service = ErrorMessages.createService(ApiService.class);
        service.queryNotice(token, page, pageSize).enqueue(new Callback<NormalBody>() {
            @Override
            public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                if (response.code() != 200) {
                    // A non-200 status goes through onFailure, which stops the spinner and shows
                    // the network error; notices is left as it was.
                    onFailure(null, null);
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                NormalBody nb = response.body();
                // Only a refresh with result code 0 replaces the list; an error code keeps it.
                if (page == 0 && nb.code == 0) {//刷新时清空已有通知
                    notices.clear();
                }
                if (nb.code == 0) {
                    // The data field is parsed with Gson into NoticeResult2, and its
                    // notice.content rows are appended after those already held.
                    NoticeResult2 nr = new Gson().fromJson(nb.data, NoticeResult2.class);
                    notices.addAll(nr.notice.content);
                    adapter.setNotices(notices);
                    // The empty view follows the server total, not the rows held, so it shows only
                    // when the server reports zero notices.
                    totalCount = nr.notice.totalElements;
                    if (totalCount == 0) {
                        empty_con.setVisibility(View.VISIBLE);
                    }else {
                        empty_con.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtils.show(MessageActivity.this, ErrorMessages.getMessage(MessageActivity.this, nb.code));
                    adapter.setNotices(notices);
                }
            }

            @Override
            public void onFailure(Call<NormalBody> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
                ToastUtils.show(MessageActivity.this, ErrorMessages.getMessage(MessageActivity.this, ErrorMessages.NETWORK_ERROR));
            }
        });
    }

    /**
     * Marks one notice read on the server. On code 0 it sets hasRead on the first loaded row with
     * that id and hands the list back to the adapter to redraw. A non-200 status reaches
     * onFailure, which does nothing, so a failed call leaves the row unread with no message.
     */
    public void markNoticeRead(String token, final long id) {
        ApiService service = ErrorMessages.createService(ApiService.class);
        service.readNotice(token, id).enqueue(new Callback<NormalBody>() {
            @Override
            public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                if (response.code() != 200) {
                    onFailure(null, null);
                    return;
                }
                NormalBody nb = response.body();
                if (nb.code == 0) {
                    for (Notice notice : notices) {
                        if (notice.id == id) {
                            notice.hasRead = true;
                            break;
                        }
                    }
                    adapter.setNotices(notices);
                }
            }

            @Override
            public void onFailure(Call<NormalBody> call, Throwable t) {
            }
        });
    }
}
