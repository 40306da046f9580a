/*
 * Runs one errand order on the driver's device, from an offer not yet accepted through to
 * settlement. Static order details come from PTOrder and live progress (sub-status, mileage, wait
 * and travel times, fee changes) from DynamicOrder; both are reloaded from local storage by
 * orderId and orderType, and FeeCalculator is rebuilt from that store whenever a fee is shown.
 * Button handlers and the presenter's FlowListener callbacks write a new sub-status, then a
 * show...State method swaps the visible panels and redraws the map overlays and driving route.
 * onCreate binds views and runs setupViews, onResume reloads the order and picks the panel from
 * its stored status, and onPause stops the presenter's timers.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import app.ui.BigImagePagerAdapter;
import app.ui.OrderMapDrawer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.AppUtils;
import util.ErrorMessages;
import util.FeeCalculator;
import util.LocationConverter;
import util.OrderStore;
import util.StringUtils;
import util.ToastUtils;

import cache.BitmapCache;

import contract.FlowListener;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.baidu.android.common.logging.Log;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.PlanNode;
import com.taltanix.daijia.driver.yuegeshifudaijia.ActivityStack;
import com.taltanix.daijia.driver.yuegeshifudaijia.DriverApp;
import com.taltanix.daijia.driver.yuegeshifudaijia.R;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DynamicOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.LocationInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.PTOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.SettingInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.WayPoint;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.NormalBody;
import com.taltanix.daijia.driver.yuegeshifudaijia.presenter.OrderPresenter2;
import com.taltanix.daijia.driver.yuegeshifudaijia.service.LocService;
import com.taltanix.daijia.driver.yuegeshifudaijia.widget.ActionMenu;
import com.taltanix.daijia.driver.yuegeshifudaijia.widget.ConfirmDialog;
import com.taltanix.daijia.driver.yuegeshifudaijia.widget.SelectDaohangDialog;
import com.taltanix.daijia.driver.yuegeshifudaijia.widget.SlideView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.cachapa.expandablelayout.ExpandableLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen that carries an errand order through its stages. The stored sub-status picks the panel:
 * -1 not yet accepted, 0 accepted, 1 heading to the start, 2 waiting at the start, 3 in service, 5
 * waiting midway, 7 the not-time panel. Settling stores 4 and leaves for the settle screen. Bound
 * fields are filled by the ViewBinder, which assigns them directly, so they must not be
 * private.
 */
public class PTFlowActivity extends OrderBaseActivity implements View.OnClickListener, FlowListener,
        BaiduMap.OnMarkerClickListener, SlideView.SlideListener {
    // 开始跑腿
    @Bind(R.id.begin_menu)
    ImageView menu;
    @Bind(R.id.slider)
    SlideView slideView;
    @Bind(R.id.begin_title)
    TextView title;
    @Bind(R.id.to_appointment)
    Button beginGO;//去预约点的按钮
    @Bind(R.id.settle_layout)
    RelativeLayout settleLayout;
    @Bind(R.id.go_layout)
    RelativeLayout timeberLayout;//跑腿过程控件
    //点击地图上面的标记
    InfoWindow infoWindow;
    /**
     * Taken from the bound MapView in initMap. Every state method calls baiduMap.clear(), so none
     * of them may run before setupViews; handleLocation alone checks it for null.
     */
    private BaiduMap baiduMap;
    @Bind(R.id.appoint_time)
    TextView appoint_time;
    @Bind(R.id.from_place)
    TextView from_place;
    @Bind(R.id.to_place)
    TextView to_place;
    @Bind(R.id.begin_type)
    TextView begin_type;
    @Bind(R.id.call_client)
    ImageView call_client;
    @Bind(R.id.wait_time)
    TextView wait_time;
    @Bind(R.id.wait_money)
    TextView wait_money;
    @Bind(R.id.wait_layout_btn)
    Button wait_layout_btn;
    //服务中控件
    @Bind(R.id.go_run_time)
    TextView go_run_time;
    @Bind(R.id.go_wait_time)
    TextView go_wait_time;
    @Bind(R.id.go_service_money)
    TextView go_service_money;
    @Bind(R.id.go_run_mileage)
    TextView go_run_mileage;
    //解单布局
    @Bind(R.id.jiedan_layout)
    LinearLayout jiedanLayout;
    /**
     * Created in setupViews and used for the server calls (start, arrive, change end) and for the
     * wait and travel timers. It receives this activity twice, as the screen and as its
     * FlowListener.
     */
    private OrderPresenter2 orderPresenter;
    /**
     * Replaced, not updated, each time a fee is displayed. Its totalFee and waitFee are read
     * straight after construction, so they reflect whatever the store holds at that moment.
     */
    private FeeCalculator feeCalculator;
    /**
     * Loaded in setupViews and loaded again after an end-point change. onEndPointChanged edits it
     * in place and saves it through updateEndAddr.
     */
    public PTOrder ptOrder;
    @Bind(R.id.b_location)
    ImageView endIcon;
    /**
     * Seeded in onCreate from the app's last location, then updated by handleLocation, but only
     * once baiduMap exists. navigation passes these coordinates to the route dialog as the
     * driver's position.
     */
    private double myLatitude;
    private double myLongitude;
    /**
     * Kept from the latest location fix. showServingState saves it as the order's first GPS record
     * when none is stored yet.
     */
    private Location lastLocation;

    //改变终点
    private Double endLatitude;
    /**
     * Pending end point from the picker. It stays here until onEndPointChanged copies it into
     * ptOrder.
     */
    private Double endLongitude;
    /**
     * Set in onActivityResult from the picker's business name, or from its detailed address when
     * that is empty. onEndPointChanged copies it into ptOrder.toPlace and the to_place label.
     */
    private String newToPlace;
    //展开订单详情
    @Bind(R.id.expandable_layout_0)
    ExpandableLayout expandableLayout;
    @Bind(R.id.order_remark)
    TextView order_remark;
    @Bind(R.id.detail_img_1)
    ImageView detail_img_1;
    @Bind(R.id.detail_img_2)
    ImageView detail_img_2;
    @Bind(R.id.detail_img_3)
    ImageView detail_img_3;
    @Bind(R.id.detail_img_4)
    ImageView detail_img_4;
    @Bind(R.id.detail_img_5)
    ImageView detail_img_5;
    @Bind(R.id.big_imgs_container)
    LinearLayout big_imgs_container;
    /**
     * Square box holding the full-size image pager. It is added to big_imgs_container, whose
     * visibility the thumbnail and close clicks toggle.
     */
    private RelativeLayout bigImageContainer;
    private ViewPager bigImagePager;
    private ImageLoader imageLoader;
    private RequestQueue mRequestQueue;
    /**
     * At most five thumbnails exist, so with seven images only the first five get a view, while
     * the pager still holds all seven large images.
     */
    private ImageView[] detailImageViews;
    /**
     * Indexed like thumbnailUrls: tapping thumbnail i opens pager page i, so both lists must be
     * filled in step.
     */
    private List<String> bigImageUrls;
    private List<String> thumbnailUrls;
    private String[] imageParts;
    @Bind(R.id.not_time_layout)
    LinearLayout notTimeLayout;
    @Bind(R.id.expand_btn)
    ImageView xiaLaImv;
    @Bind(R.id.collapse_btn)
    ImageView shouqiImv;
    @Bind(R.id.modify)
    ImageView modify;

    @Bind(R.id.begin_map)
    MapView map;
    //paotui menu
    private ActionMenu orderMenu;

    //修改订单
    @Bind(R.id.mileage_edit)
    EditText mileageEdit;
    @Bind(R.id.fee_edit)
    EditText feeEdit;
    @Bind(R.id.current_mileage)
    TextView currentMileage;
    @Bind(R.id.current_fee)
    TextView currentFee;
    @Bind(R.id.cheating_layout)
    LinearLayout cheatingLayout;
    /**
     * Whole kilometres as typed into mileageEdit. sureChange stores it times 1000 as
     * changedMileage, so 3 becomes 3000.
     */
    private int mileageDelta;
    /**
     * Fee change as typed into feeEdit. The plus and minus buttons move it by 10.
     */
    private int feeDelta;
    @Bind(R.id.mileage_top)
    View mileageTop;
    @Bind(R.id.fee_top)
    View feeTop;
    /**
     * Shared by the mileageTop and feeTop tap handlers. A new tap cancels the pending task and
     * replaces both objects, so only the latest tap's restore runs.
     */
    private Timer changeTimer;
    private TimerTask changeTimerTask;
    private boolean watchersAdded; // the edit watchers are added at the first long press only

    /**
     * Request code for the end-point picker, matched again in onActivityResult.
     */
    public static final int REQUEST_CHANGE_END=0x1;
    /**
     * Starts service from the start point. Nothing is sent when checkLocationSettings refuses.
     */
    @OnClick(R.id.start_click_go)
    void startGo(){
        if(!checkLocationSettings()){
            return;
        }
        orderPresenter.startErrand(orderId);
    }
    @OnClick(R.id.start_click_wait)
    void startWait() {
        //判断时间
        if (System.currentTimeMillis() < ptOrder.time) {
            ToastUtils.show(this, getString(R.string.not_time_cant_wait));
        } else {
            // true tells the presenter the wait is at the start point. showWaitUserState also
            // stores sub-status 2 if it is not already set.
            showWaitUserState(true);
        }

    }


    @OnClick(R.id.expand_btn)
    void beginXiaLa() {
        // collapsed starts true, so the first tap sets it to false and toggleExpand(false) expands
        // the details; the next tap on either button collapses them again.
        collapsed = !collapsed;
        toggleExpand(collapsed);
    }

    @OnClick(R.id.collapse_btn)
    void collapse() {
        collapsed = !collapsed;
        toggleExpand(collapsed);
    }

    @OnClick(R.id.navigation)
    void navigation() {
        WayPoint wayPoint = null;
        // Statuses -1, 0 and 1 navigate to the start point, and 2, 3 and 7 to the end point. Any
        // other status, including 5, leaves wayPoint null and shows the invalid-place toast.
        if (dynamicOrder.subStatus == 1
                || dynamicOrder.subStatus == 0 || dynamicOrder.subStatus == -1) {
            wayPoint = new WayPoint();
            wayPoint.address = ptOrder.fromPlace;
            wayPoint.lat = ptOrder.startLat;
            wayPoint.lng = ptOrder.startLng;
        } else if (dynamicOrder.subStatus == 3
                || dynamicOrder.subStatus == 2 || dynamicOrder.subStatus == 7) {
            wayPoint = new WayPoint();
            wayPoint.address = ptOrder.toPlace;
            wayPoint.lat = ptOrder.endLat;
            wayPoint.lng = ptOrder.endLng;
        }
        if (wayPoint != null) {
            SelectDaohangDialog daohangDialog = new SelectDaohangDialog();
            Bundle bundle = new Bundle();
            // The driver's position comes from the last handleLocation fix, or from the app
            // location read in onCreate if no fix has arrived yet.
            bundle.putDouble("myLat", myLatitude);
            bundle.putDouble("myLng", myLongitude);
            bundle.putDouble("endLat", wayPoint.lat);
            bundle.putDouble("endLng", wayPoint.lng);
            daohangDialog.setAddress(wayPoint.address);
            daohangDialog.setActivity(this);
            daohangDialog.setArguments(bundle);
            daohangDialog.show(getFragmentManager(), "snai");
        } else {
            ToastUtils.show(this, getString(R.string.invalid_place));
        }
    }

    @Override
    protected void handleLocation(BDLocation location) {
        // The stored order is reloaded on every fix, so the readouts below pick up mileage written
        // elsewhere. The map part runs only after initMap has set baiduMap.
        lastLocation = LocationConverter.convert(location);
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        if (baiduMap != null) {
            myLatitude = location.getLatitude();
            myLongitude = location.getLongitude();
            MyLocationData locationData = new MyLocationData.Builder()
                    .latitude(location.getLatitude()).longitude(location.getLongitude())
                    .direction(location.getDirection()).build();
            MyLocationConfiguration conf = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL,
                    true, BitmapDescriptorFactory.fromResource(R.mipmap.zhuanche_marker_icon));

            baiduMap.setMyLocationData(locationData);
            baiduMap.setMyLocationConfigeration(conf);
            // The camera follows the driver only in service (3) and during a midway wait (5); in
            // other states the driver can pan freely.
            if (dynamicOrder.subStatus == 3
                    || dynamicOrder.subStatus == 5) {
                MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(new LatLng(myLatitude, myLongitude));
                baiduMap.animateMapStatus(msu);
            }
        }
        // Readouts refresh even when baiduMap is still null. Mileage is stored in metres, so
        // mileage 12500 plus changedMileage 3000 is formatted from 15.5 km.
        feeCalculator = new FeeCalculator(orderId, orderType);
        go_run_mileage.setText(AppUtils.formatKm(
                (dynamicOrder.mileage + dynamicOrder.changedMileage) / 1000.0)
        );
        go_service_money.setText(String.valueOf(feeCalculator.totalFee));
        // These two show the measured values without the manual change: currentFee subtracts
        // changedFee from the total, so with a total of 150 and a change of 20 it shows 130.
        currentMileage.setText(AppUtils.formatKm(dynamicOrder.mileage / 1000.0));
        currentFee.setText(String.valueOf(feeCalculator.totalFee - dynamicOrder.changedFee));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check runs after super.onCreate. When the order is gone, every order screen is
        // closed and the layout is never set, so no bound field may be touched on this path.
        if (!orderExists) {
            ToastUtils.show(this, getString(R.string.not_exist_order));
            ActivityStack.getInstance().finishOrderActivities();
            finish();
            return;
        }
        setContentView(R.layout.activity_new_paotui_flow);
        // Binding happens right after setContentView and before setupViews, which reads bound
        // fields from its first lines.
        ButterKnife.bind(this);
        setTranslucentStatus();
        setupViews();
        // Starting position until handleLocation delivers a fix.
        myLatitude = DriverApp.getInstance().getBdLocation().getLatitude();
        myLongitude = DriverApp.getInstance().getBdLocation().getLongitude();
    }

    private void initTypefaces() {
        // The digital font from assets is applied to the six timer and fee readouts only.
        Typeface typeface = Typeface.createFromAsset(this.getAssets(),
                "fonts/ds_digbig.ttf");
        go_run_time.setTypeface(typeface);
        go_wait_time.setTypeface(typeface);
        go_service_money.setTypeface(typeface);
        go_run_mileage.setTypeface(typeface);
        wait_time.setTypeface(typeface);
        wait_money.setTypeface(typeface);
    }

    @OnClick(R.id.jiedan_btn)
    void jiedan() {
        // Only a body code of 0 stores sub-status 0 with isCheck 1 and switches to the accepted
        // panel. Any other code shows that code's message, and the stored status is left as it
        // was.
        showLoading(false);
        WorkActivity.grabOrder(orderId, orderType, new Callback<NormalBody>() {
            @Override
            public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                dismissLoading();
                if (response.code() != 200) {
                    // A non-200 HTTP code goes through onFailure with null arguments. onFailure
                    // does not read them, so the user sees the network-error toast.
                    onFailure(null, null);
                } else {
                    NormalBody body = response.body();
                    if (body.code == 0) {
                        DynamicOrder order = DynamicOrder.findByIDAndType(orderId, orderType);
                        order.subStatus = 0;
                        order.isCheck = 1;
                        order.updateSubStatusAndCheck();
                        showAcceptedState();
                    } else {
                        ToastUtils.show(PTFlowActivity.this, ErrorMessages.getMessage(PTFlowActivity.this, body.code));
                    }
                }
            }

            @Override
            public void onFailure(Call<NormalBody> call, Throwable t) {
                dismissLoading();
                ToastUtils.show(PTFlowActivity.this, ErrorMessages.getMessage(PTFlowActivity.this, ErrorMessages.NETWORK_ERROR));
            }
        });
    }

    private void initOrderMenu() {
        // The menu is built with the sub-status of the moment. showServingState calls this again,
        // so the menu is rebuilt for the new status and the menu button's listener is replaced.
        orderMenu = new ActionMenu(this, "paotui", dynamicOrder.subStatus);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderMenu.show(v);
            }
        });

        orderMenu.setOnClickListener(new ActionMenu.OnMenuClickListener() {
            @Override
            public void onMenuClick(View v) {
                switch (v.getId()) {
                    case R.id.begin_cancel_order:
                        Intent cancel = new Intent(PTFlowActivity.this, CancelActivity.class);
                        cancel.putExtra("orderId", orderId);
                        cancel.putExtra("orderType", orderType);
                        startActivity(cancel);
                        break;
                    case R.id.begin_assignment_order:
                        Intent turn = new Intent(PTFlowActivity.this, TurnOrderActivity.class);
                        turn.putExtra("orderId", orderId);
                        turn.putExtra("orderType", orderType);
                        startActivity(turn);
                        break;
                    case R.id.begin_same_driver:
                        Intent same = new Intent(PTFlowActivity.this, SameOrderDriverActivity.class);
                        same.putExtra("orderId", orderId);
                        startActivity(same);
                        break;
                    case R.id.begin_contact:
                        // Dials the company number from the driver profile, not the customer's
                        // number.
                        AppUtils.callPhone(PTFlowActivity.this, DriverApp.getInstance().getDriverInfo().companyTelephone);
                        break;
                }
            }
        });
    }

    /**
     * true means the details are collapsed. onResume reads it to schedule an automatic expand.
     */
    private boolean collapsed = true;  //默认界面是否收起

    /**
     * Order matters. ptOrder and the presenter come first because later steps read them.
     * initDetailImages must run before initBigImageViewer, because it creates bigImageUrls, which
     * the pager adapter is given.
     */
    protected void setupViews() {
        // Keeps the display awake while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ptOrder = PTOrder.findByID(orderId);
        orderPresenter = new OrderPresenter2(this, this);
        appoint_time.setText(AppUtils.DateFormatter.format(ptOrder.getTime(), "yyyy-MM-dd HH:mm"));
        from_place.setText(ptOrder.fromPlace);
        to_place.setText(ptOrder.toPlace);
        begin_type.setText(ptOrder.errandType);
        // With no destination, the text and its icon become INVISIBLE rather than GONE, so the
        // layout keeps their space. onActivityResult shows them again once an end point is picked.
        if (StringUtils.isEmpty(ptOrder.toPlace)) {
            to_place.setVisibility(View.INVISIBLE);
            endIcon.setVisibility(View.INVISIBLE);
        } else {
            to_place.setVisibility(View.VISIBLE);
            endIcon.setVisibility(View.VISIBLE);
        }
        // call_client is routed through this activity's onClick, which dials
        // ptOrder.passengerPhone.
        call_client.setOnClickListener(this);
        slideView.setSlideListener(this);
        map.showZoomControls(false);
        initOrderMenu();
        initTypefaces();
        initMap();
        initDetailImages();
        initBigImageViewer();
    }

    private void initMap() {
        baiduMap = map.getMap();
        baiduMap.setOnMarkerClickListener(this);
        baiduMap.setBuildingsEnabled(true);
        baiduMap.setMyLocationEnabled(true);
    }

    private void initBigImageViewer() {
        bigImageContainer = new RelativeLayout(this);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenW = displayMetrics.widthPixels;
        // Width and height are both the screen width, so a 1080-pixel-wide screen gets a 1080 by
        // 1080 pager aligned to the bottom. The same params object is reused for the pager.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenW, screenW);
        //设置图片在底部显示
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bigImageContainer.setLayoutParams(params);
        big_imgs_container.addView(bigImageContainer);
        bigImagePager = new ViewPager(this);
        bigImagePager.setLayoutParams(params);
        bigImageContainer.addView(bigImagePager);
        // The adapter gets the list filled by initDetailImages, which setupViews runs first.
        BigImagePagerAdapter bigImagePagerAdapter = new BigImagePagerAdapter(this, bigImageUrls);
        bigImagePager.setAdapter(bigImagePagerAdapter);
        bigImagePager.setCurrentItem(0);
    }

    private void initDetailImages() {
        // A request queue for this screen alone, stopped in onDestroy.
        mRequestQueue = Volley.newRequestQueue(this);
        imageLoader = new ImageLoader(mRequestQueue, new BitmapCache());
        order_remark.setText(ptOrder.content);
        detailImageViews = new ImageView[]{detail_img_1, detail_img_2, detail_img_3, detail_img_4, detail_img_5};
        thumbnailUrls = new ArrayList<>();
        bigImageUrls = new ArrayList<>();
        // images holds comma-separated items, each the large path and the thumbnail path joined by
        // "-". So "a-b,c-d" gives thumbnails b and d and large images a and c, both prefixed with
        // the image host.
        if (StringUtils.isNotEmpty(ptOrder.images)) {
            if (ptOrder.images.contains(",")) {
                imageParts = ptOrder.images.split(",");
            } else {
                imageParts = new String[]{ptOrder.images};
            }
            // An empty first item adds no URLs, so the loop below runs zero times and every
            // thumbnail keeps its layout visibility.
            if (StringUtils.isNotEmpty(imageParts[0])) {
                // 每项为 "大图-缩略图"
                for (int i = 0; i < imageParts.length; i++) {
                    String[] imgs = imageParts[i].split("-");
                    thumbnailUrls.add("http://images.example/" + imgs[1]);
                    bigImageUrls.add("http://images.example/" + imgs[0]);
                }
            }
            // Math.min caps the loop at the five views.
            for (int i = 0; i < Math.min(thumbnailUrls.size(), detailImageViews.length); i++) {
                detailImageViews[i].setVisibility(View.VISIBLE);
                // A final copy of i, so each click listener opens its own pager page.
                final int index = i;
                detailImageViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        big_imgs_container.setVisibility(View.VISIBLE);
                        bigImagePager.setCurrentItem(index);
                    }
                });
                // ImageViewListener carries the target view, so each callback writes to the
                // thumbnail it was requested for.
                imageLoader.get(thumbnailUrls.get(i), new ImageViewListener(detailImageViews[i]) {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        Bitmap bitmap = response.getBitmap();
                        // Volley calls onResponse at once with a null bitmap when the image is not
                        // cached yet, and calls it again with the loaded bitmap. The null check
                        // skips that first call.
                        if (bitmap != null) {
                            imageView.setImageBitmap(AppUtils.roundBitmap(AppUtils.scaleBitmap(bitmap)));
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On any load error, the bundled no_img picture is scaled and rounded like
                        // a real thumbnail.
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.no_img);
                        imageView.setImageBitmap(AppUtils.roundBitmap(AppUtils.scaleBitmap(bitmap)));
                    }
                });
                // Set again on each pass with the same effect: tapping the enlarged view hides it.
                big_imgs_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        big_imgs_container.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only call_client is registered with this listener.
        switch (v.getId()) {
            case R.id.call_client:
                AppUtils.callPhone(this, ptOrder.passengerPhone);
                break;
        }
    }

    /**
     * Confirms with a dialog that also collects a reason, read through builder.getInput().
     * Body code 0 finishes the screen. Non-200 shows the generic -100 message.
     */
    @OnClick(R.id.refuse_btn)
    void refuse() {
        final ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(this);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // getInput is read when OK is tapped, so the reason typed up to that moment is
                // sent.
                WorkActivity.refuseOrder(orderId, orderType, builder.getInput(),
                        new Callback<NormalBody>() {
                            @Override
                            public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                                dismissLoading();
                                if (response.code() != 200) {
                                    onFailure(null, null);
                                } else {
                                    NormalBody body = response.body();
                                    if (body.code == 0) {

                                        // Only this screen closes here, unlike the missing-order
                                        // path, which closes all order screens.
                                        finish();

                                    } else {
                                        ToastUtils.show(PTFlowActivity.this, ErrorMessages.getMessage(PTFlowActivity.this, body.code));
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<NormalBody> call, Throwable t) {
                                dismissLoading();
                                ToastUtils.show(PTFlowActivity.this, ErrorMessages.getMessage(PTFlowActivity.this, ErrorMessages.NETWORK_ERROR));
                            }
                        });
            }
        });
        ConfirmDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Only the end-point picker result is handled. The place name prefers the business name and
     * falls back to the detailed address. ptOrder is not changed here; onEndPointChanged writes the
     * pending values.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case REQUEST_CHANGE_END: {
                    // A missing extra becomes 0.0, which drawRouteToEnd and drawRouteToDestination
                    // treat as having no end point.
                    endLatitude = data.getDoubleExtra("lat", 0.0);
                    endLongitude = data.getDoubleExtra("lng", 0.0);
                    String businessPlace = data.getStringExtra("business");
                    String detailPlace = data.getStringExtra("detail");
                    newToPlace = "";
                    if (StringUtils.isNotEmpty(businessPlace)) {
                        newToPlace = businessPlace;
                    } else {
                        newToPlace = detailPlace;
                    }
                    //请求接口
                    orderPresenter.changeEndErrand(orderId, newToPlace, endLongitude, endLatitude);
                    to_place.setVisibility(View.VISIBLE);
                    endIcon.setVisibility(View.VISIBLE);

                    // ptOrder is reloaded from the store, so any in-memory edits are dropped
                    // before onEndPointChanged applies the pending values.
                    ptOrder = PTOrder.findByID(orderId);
                    break;
                }
            }
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void showGoToPlaceState() {
        // These three flags are kept for drawMapOverlays and onEndPointChanged, which redraw later
        // with the same choice: start and driver here, no end.
        showStartPoint = true;
        showEndPoint = false;
        showDriverPoint = true;
        modify.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.go_place));
        slideView.setText(getString(R.string.huadongdaoda));
        beginGO.setVisibility(View.GONE);
        settleLayout.setVisibility(View.GONE);
        timeberLayout.setVisibility(View.GONE);
        jiedanLayout.setVisibility(View.GONE);
        notTimeLayout.setVisibility(View.GONE);
        slideView.setVisibility(View.VISIBLE);
        // The map is cleared before redrawing, so overlays and routes from the previous state do
        // not pile up.
        baiduMap.clear();
        OrderMapDrawer.draw(this, ptOrder, map, showStartPoint, showEndPoint, showDriverPoint);
        drawRouteToStart();
    }

    @Override
    public void showTravelState() {
        // Starts the travel timer before the stored order is read, then reloads it so the stamps
        // below build on the latest values.
        orderPresenter.startTravelTiming(orderId, orderType);
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        // waitTimeStamp 0 means no wait was ever started. Now is stored as the wait stamp and also
        // recorded as a pause time.
        if (dynamicOrder.waitTimeStamp == 0) {
            long now = System.currentTimeMillis();
            dynamicOrder.waitTimeStamp = now;
            dynamicOrder.updateWaitTimestamp();
            dynamicOrder.addPauseTime(now);
        }
        // outsetTime is set only the first time, so resuming after a midway wait keeps the
        // original departure time.
        if (0 == dynamicOrder.outsetTime) {
            dynamicOrder.outsetTime = System.currentTimeMillis();
            dynamicOrder.updateOutSetTime();
        }
        feeCalculator = new FeeCalculator(orderId, orderType);
        go_service_money.setText(String.valueOf(feeCalculator.totalFee));
        currentFee.setText(String.valueOf(feeCalculator.totalFee - dynamicOrder.changedFee));
        go_run_mileage.setText(
                AppUtils.formatKm(
                        (dynamicOrder.mileage + dynamicOrder.changedMileage) / 1000.0
                )
        );
        go_wait_time.setText(String.valueOf(dynamicOrder.waitedTime));
        go_run_time.setText(String.valueOf(dynamicOrder.travelTime));
        showServingState();
    }


    public void showMidwayWait() {
        // Stores status 5 and a fresh wait stamp on every call, unlike showWaitUserState, which
        // writes only when the status differs. The wait timer is started with atStartPoint false.
        handleBackAction(0);
        showStartPoint = false;
        showEndPoint = true;
        showDriverPoint = true;
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        dynamicOrder.subStatus = 5;
        dynamicOrder.isCheck = 1;
        dynamicOrder.updateSubStatusAndCheck();
        //等待时间戳
        dynamicOrder.waitTimeStamp = System.currentTimeMillis();
        dynamicOrder.updateWaitTimestamp();
        //调用启动timer方法
        orderPresenter.startWaitTiming(orderId, orderType, false);
        modify.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.midway_wait));
        wait_layout_btn.setText(getString(R.string.click_go));
        beginGO.setVisibility(View.GONE);
        slideView.setVisibility(View.GONE);
        timeberLayout.setVisibility(View.GONE);
        settleLayout.setVisibility(View.VISIBLE);
        jiedanLayout.setVisibility(View.GONE);
        notTimeLayout.setVisibility(View.GONE);
        baiduMap.clear();
        OrderMapDrawer.draw(this, ptOrder, map, showStartPoint, showEndPoint, showDriverPoint);
        drawRouteToDestination();
    }

    @Override
    public void refreshOrder(DynamicOrder order) {
        // The presenter hands over the order it holds, and every readout, including the wait
        // panel, is rewritten from it and from a new FeeCalculator.
        dynamicOrder = order;
        feeCalculator = new FeeCalculator(orderId, orderType);
        go_service_money.setText(String.valueOf(feeCalculator.totalFee));
        currentFee.setText(String.valueOf(feeCalculator.totalFee - dynamicOrder.changedFee));
        go_run_mileage.setText(
                AppUtils.formatKm(
                        (dynamicOrder.mileage + dynamicOrder.changedMileage) / 1000.0
                )
        );
        go_wait_time.setText(String.valueOf(dynamicOrder.waitedTime));
        go_run_time.setText(String.valueOf(dynamicOrder.travelTime));
        wait_money.setText(String.valueOf(feeCalculator.waitFee));
        wait_time.setText(String.valueOf(dynamicOrder.waitedTime));
    }

    @Override
    public void showNotTimeState() {
        showStartPoint = true;
        showEndPoint = true;
        showDriverPoint = true;
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        // The store is written only when the status is not already 7, so redisplaying the panel in
        // onResume causes no repeated write.
        if(dynamicOrder.subStatus!=7) {
            dynamicOrder.subStatus = 7;
            dynamicOrder.isCheck = 1;
            dynamicOrder.updateSubStatusAndCheck();
        }
        modify.setVisibility(View.VISIBLE);
        beginGO.setVisibility(View.GONE);
        settleLayout.setVisibility(View.GONE);
        timeberLayout.setVisibility(View.GONE);
        jiedanLayout.setVisibility(View.GONE);
        slideView.setVisibility(View.GONE);
        notTimeLayout.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.yi_jiedan));
        baiduMap.clear();
        OrderMapDrawer.draw(this, ptOrder, map, showStartPoint, showEndPoint, showDriverPoint);
    }

    @Override
    public void showWaitUserState(boolean atStartPoint) {
        showStartPoint = true;
        showEndPoint = true;
        showDriverPoint = true;
        // The wait timer starts before the status is checked; a stored 2 is kept as is, so calls
        // from onResume do not rewrite it.
        orderPresenter.startWaitTiming(orderId, orderType, atStartPoint); //启动计时器
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        if(dynamicOrder.subStatus!=2) {
            dynamicOrder.subStatus = 2;
            dynamicOrder.isCheck = 1;
            dynamicOrder.updateSubStatusAndCheck();
        }
        modify.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.wait_user));
        wait_layout_btn.setText(getString(R.string.click_go));
        beginGO.setVisibility(View.GONE);
        slideView.setVisibility(View.GONE);
        timeberLayout.setVisibility(View.GONE);
        settleLayout.setVisibility(View.VISIBLE);
        jiedanLayout.setVisibility(View.GONE);
        notTimeLayout.setVisibility(View.GONE);
        baiduMap.clear();
        OrderMapDrawer.draw(this, ptOrder, map, showStartPoint, showEndPoint, showDriverPoint);
    }

    /**
     * Ticks are ignored. Readouts change through updateWaitTime, updateTravelTime and refreshOrder.
     */
    @Override
    public void onTimeTick(long seconds) {
    }

    /**
     * The loading indicator stays until onLoadingFinished.
     */
    @Override
    public void onLoadingStarted() {
        showLoading(false);
    }

    @Override
    public void onLoadingFinished() {
        dismissLoading();
    }

    @Override
    public void resetSlider() {
        slideView.reset();
    }

    @Override
    public void onSlideMoved() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Timers stop whenever the screen leaves the foreground. onResume restarts travel timing
        // through resumeTravelTiming.
        orderPresenter.stopTimers();
    }

    /**
     * The image request queue's threads end with the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An order removed while the screen was away closes the order flow as in onCreate.
        if (DynamicOrder.findByIDAndType(orderId, orderType) == null) {
            ToastUtils.show(this, getString(R.string.not_exist_order));
            ActivityStack.getInstance().finishOrderActivities();
            finish();
            return;
        }
        // Reloads dynamicOrder and shows the panel for its status. The subStatus test at the end
        // of this method reads the order loaded here.
        refreshOrderState();
        orderPresenter.resumeTravelTiming(orderId, orderType);
        // Once the map reports it has loaded, the overlays and the route for the current status
        // are drawn again.
        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                drawMapOverlays();
                refreshRouteByStatus();
            }
        });
        // When the details are collapsed, beginXiaLa runs after 2000 ms, flips collapsed to false
        // and expands them.
        if (collapsed ) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    beginXiaLa();
                }
            }, 2000);
        }
        // The customer call button is hidden only while the order is not yet accepted (-1).
        if (dynamicOrder.subStatus == -1) {
            call_client.setVisibility(View.GONE);
        } else {
            call_client.setVisibility(View.VISIBLE);
        }
    }

    private void drawMapOverlays() {
        OrderMapDrawer.draw(this, ptOrder, map, showStartPoint, showEndPoint, showDriverPoint);
    }
    /**
     * Written by each state method and read by drawMapOverlays and onEndPointChanged. All three
     * start true.
     */
    private boolean showStartPoint = true;
    private boolean showEndPoint = true;
    private boolean showDriverPoint = true;

    private void refreshRouteByStatus() {
        // Statuses 0 and -1 route from the driver through the start point to the end, 1 goes to
        // the start, and 3 and 5 go to the destination. 2 and 7 draw no route.
        if (dynamicOrder.subStatus == 0) {
            drawRouteToEnd();
        } else if (dynamicOrder.subStatus == 1) {
            drawRouteToStart();
        } else if (dynamicOrder.subStatus == 2) {
            //no route
        } else if (dynamicOrder.subStatus == 3) {
            drawRouteToDestination();
        } else if (dynamicOrder.subStatus == 5) {
            drawRouteToDestination();
        }else if(dynamicOrder.subStatus == -1){
            drawRouteToEnd();
        }
    }

    private void showServingState() {
        // The flags show only the end and driver points, since the start has been passed.
        handleBackAction(1);
        showStartPoint = false;
        showEndPoint = true;
        showDriverPoint = true;
        modify.setVisibility(View.VISIBLE);
        beginGO.setVisibility(View.GONE);
        settleLayout.setVisibility(View.GONE);
        timeberLayout.setVisibility(View.VISIBLE);
        jiedanLayout.setVisibility(View.GONE);
        slideView.setVisibility(View.GONE);
        notTimeLayout.setVisibility(View.GONE);
        title.setText(getString(R.string.zhi_xing_zhong));
        baiduMap.clear();
        OrderMapDrawer.draw(this, ptOrder, map, showStartPoint, showEndPoint, showDriverPoint);
        drawRouteToDestination();
        // The menu is rebuilt for the serving status.
        initOrderMenu();
        //数据库当前订单无GPS记录则保存本次GPS
        LocationInfo locInfo =
                LocationInfo.findLastByDriverIdAndOrderIdAndOrderType(DriverApp.getInstance().getDriverId(),orderId,orderType);
        // A GPS record is saved only when the database has none for this driver and order and a
        // fix has arrived; otherwise nothing is written.
        if(locInfo==null && lastLocation!=null){
            LocService.saveLocation(lastLocation,dynamicOrder);
        }
    }

    @Override
    public void onArriveCheck() {
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        // Arrival is reported only while heading to the start (status 1); in any other status the
        // check does nothing.
        if (dynamicOrder.subStatus == 1) {
            orderPresenter.arriveErrand();
        }
    }

    private void refreshOrderState() {
        // Every readout is filled first, then the stored status picks the panel. Status 4 and
        // unknown values match no branch, so the panels stay as they are.
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        feeCalculator = new FeeCalculator(orderId, orderType);
        go_service_money.setText(String.valueOf(feeCalculator.totalFee));
        go_run_mileage.setText(
                AppUtils.formatKm(
                        (dynamicOrder.mileage + dynamicOrder.changedMileage) / 1000.0
                )
        );
        go_wait_time.setText(String.valueOf(dynamicOrder.waitedTime));
        go_run_time.setText(String.valueOf(dynamicOrder.travelTime));
        wait_money.setText(String.valueOf(feeCalculator.waitFee));
        wait_time.setText(String.valueOf(dynamicOrder.waitedTime));
        currentMileage.setText(AppUtils.formatKm(dynamicOrder.mileage / 1000.0));
        currentFee.setText(String.valueOf(feeCalculator.totalFee - dynamicOrder.changedFee));
        if (dynamicOrder.subStatus == 0) {
            showAcceptedState();
        } else if (dynamicOrder.subStatus == 1) {
            showGoToPlaceState();
        } else if (dynamicOrder.subStatus == 2) {
            showWaitUserState(false);
        } else if (dynamicOrder.subStatus == 3) {
           showServingState();
        } else if (dynamicOrder.subStatus == 5) {
            showMidwayWait();
        }else if(dynamicOrder.subStatus==-1){
            // The -1 branch changes only the title, modify and the map. It draws without clearing
            // the map first and leaves the other panels as the layout defines them.
            modify.setVisibility(View.GONE);
            drawRouteToEnd();
            title.setText(getString(R.string.wei_jie_dan));
            showStartPoint = true;
            showEndPoint = true;
            showDriverPoint = true;
            OrderMapDrawer.draw(this, ptOrder, map, showStartPoint, showEndPoint, showDriverPoint);
        } else if (dynamicOrder.subStatus == 7) {
            showNotTimeState();
        }
    }

    /**
     * Draws the panel first and then stores status 1. showGoToPlaceState does not read the stored
     * status.
     */
    @OnClick(R.id.to_appointment)
    void toAppoint() {
        showGoToPlaceState();
        // dynamicOrder is the instance loaded last, for example by refreshOrderState in onResume.
        dynamicOrder.subStatus = 1;
        dynamicOrder.isCheck = 1;
        dynamicOrder.updateSubStatusAndCheck();
    }

    private void showAcceptedState() {
        showStartPoint = true;
        showEndPoint = true;
        showDriverPoint = true;
        modify.setVisibility(View.VISIBLE);
        // Only this panel shows beginGO, the button that moves the order to heading to the start.
        beginGO.setVisibility(View.VISIBLE);
        settleLayout.setVisibility(View.GONE);
        timeberLayout.setVisibility(View.GONE);
        jiedanLayout.setVisibility(View.GONE);
        slideView.setVisibility(View.GONE);
        call_client.setVisibility(View.VISIBLE);
        notTimeLayout.setVisibility(View.GONE);
        title.setText(getString(R.string.yi_jiedan));
        baiduMap.clear();
        OrderMapDrawer.draw(this, ptOrder, map, showStartPoint, showEndPoint, showDriverPoint);
        drawRouteToEnd();
    }

    @Override
    public void updateWaitTime(int waitTime) {
        // The minute count comes from the presenter, but the fee is computed from the stored
        // order, not from waitTime.
        wait_time.setText(String.valueOf(waitTime));
        feeCalculator = new FeeCalculator(orderId, orderType);
        wait_money.setText(String.valueOf(feeCalculator.waitFee));
    }

    @Override
    public void updateTravelTime(int runTime) {
        // The stored order is reloaded, so go_wait_time and currentFee match the store while
        // go_run_time uses runTime.
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        feeCalculator = new FeeCalculator(orderId, orderType);
        go_run_time.setText(String.valueOf(runTime));
        go_service_money.setText(String.valueOf(feeCalculator.totalFee));
        currentFee.setText(String.valueOf(feeCalculator.totalFee - dynamicOrder.changedFee));
        go_wait_time.setText(String.valueOf(dynamicOrder.waitedTime));
    }

    @OnClick(R.id.modify)
    void changeEnd() {
        Intent i = new Intent(PTFlowActivity.this, ManuallyLocateActivity.class);
        i.putExtra("hint", this.getResources().getString(R.string.please_choice_end));
        // The picked place comes back through onActivityResult with REQUEST_CHANGE_END.
        startActivityForResult(i, REQUEST_CHANGE_END);
    }

    @Override
    public void onEndPointChanged() {
        // The pending values are copied into ptOrder and saved. The map is then redrawn with the
        // current flags, without clearing it first.
        ptOrder.endLat = endLatitude;
        ptOrder.endLng = endLongitude;
        ptOrder.toPlace = newToPlace;
        ptOrder.updateEndAddr();
        to_place.setText(newToPlace);
        OrderMapDrawer.draw(this, ptOrder, map, showStartPoint, showEndPoint, showDriverPoint);
        refreshRouteByStatus();
    }

    @Override
    public void onPlaceCleared() {
    }

    @OnClick(R.id.go_settle)
    void arrive() {
        showSettleDialog();
    }

    @OnClick(R.id.go_wait)
    void go_wait() {
        // Shows the waiting panel and stores status 5 like showMidwayWait, but keeps the title and
        // map, and starts the wait timer with atStartPoint true.
        handleBackAction(0);
        beginGO.setVisibility(View.GONE);
        slideView.setVisibility(View.GONE);
        timeberLayout.setVisibility(View.GONE);
        settleLayout.setVisibility(View.VISIBLE);
        wait_layout_btn.setText(getString(R.string.click_go));
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        dynamicOrder.subStatus = 5;
        dynamicOrder.isCheck = 1;
        dynamicOrder.updateSubStatusAndCheck();
        dynamicOrder.waitTimeStamp = System.currentTimeMillis();
        dynamicOrder.updateWaitTimestamp();
        orderPresenter.startWaitTiming(orderId, orderType, true); //启动计时器
    }

    @OnClick(R.id.wait_layout_btn)
    void waitOrSettle() {
        // The button's text decides the action: it is compared with the click_go and jiesuan
        // string resources, and other text does nothing.
        String btnText = wait_layout_btn.getText().toString();
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        if (btnText.equals(getString(R.string.click_go))) {
            // The travel stamp is saved before branching, so it is written even when the location
            // check below returns early.
            dynamicOrder.travelTimeStamp = System.currentTimeMillis();
            dynamicOrder.updateTravelTimestamp();
            // Waiting at the start (2) asks the server to start the errand. Any other status, such
            // as a midway wait (5), resumes travel on the device through showTravelState.
            if (dynamicOrder.subStatus == 2) {
                if(!checkLocationSettings()){
                    return;
                }
                orderPresenter.startErrand(orderId);
            } else {
                showTravelState();
            }
        } else if (btnText.equals(getString(R.string.jiesuan))) {
            // Settling stores status 4 with isCheck 2 and stops the timers before SettleActivity
            // opens; this screen then finishes.
            dynamicOrder.subStatus = 4;
            dynamicOrder.isCheck = 2;
            dynamicOrder.updateSubStatusAndCheck();
            orderPresenter.stopTimers();
            new FeeCalculator(dynamicOrder.orderId, dynamicOrder.orderType);
            Intent i = new Intent(PTFlowActivity.this, SettleActivity.class);
            i.putExtra("orderId", orderId);
            i.putExtra("orderType", orderType);
            startActivity(i);
            finish();
        }
    }

    private void showSettleDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(this.getResources().getString(R.string.hint))
                .setMessage(this.getResources().getString(R.string.settle_hint)).setPositiveButton(this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Records now as a pause time before settling. The order is then saved
                        // through both updateSubStatusAndCheck and OrderStore.save before the
                        // settle screen starts.
                        long now = System.currentTimeMillis();
                        dynamicOrder.addPauseTime(now);
                        dynamicOrder.subStatus = 4;
                        dynamicOrder.isCheck = 2;
                        dynamicOrder.updateSubStatusAndCheck();
                        orderPresenter.stopTimers();
                        OrderStore.save(dynamicOrder);
                        new FeeCalculator(dynamicOrder.orderId, dynamicOrder.orderType);
                        Intent i = new Intent(PTFlowActivity.this, SettleActivity.class);
                        i.putExtra("orderId", orderId);
                        i.putExtra("orderType", orderType);
                        startActivity(i);
                        if (AppUtils.isVoiceEnabled()) {
                            // The fixed phrase is spoken only when voice prompts are enabled.
                            DriverApp.getInstance().speak("完成服务");
                        }
                        finish();
                    }
                }).setNegativeButton(this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 修改订单信息
     */
    @OnClick(R.id.mileage_add)
    void mileageAdd() {
        // Parsing first makes the typed value the base: "4" becomes 5. Empty or unparsable text
        // counts as 0, so a tap gives 1.
        parseMileageInput();
        mileageDelta += 1;
        mileageEdit.setText(String.valueOf(mileageDelta));
    }

    @OnClick(R.id.mileage_sub)
    void mileageSub() {
        // Decreases by one kilometre from the typed value. The edit field's watcher, once added,
        // raises a negative result back to 0.
        parseMileageInput();
        mileageDelta -= 1;
        mileageEdit.setText(String.valueOf(mileageDelta));
    }

    @OnClick(R.id.fee_add)
    void feeAdd() {
        // The fee moves in steps of 10 from the typed value: "25" becomes 35.
        parseFeeInput();
        feeDelta += 10;
        feeEdit.setText(String.valueOf(feeDelta));
    }

    @OnClick(R.id.fee_sub)
    void feeSub() {
        // Steps the fee down by 10 from the typed value. Once watchers are added, a result below 0
        // is reset to 0.
        parseFeeInput();
        feeDelta -= 10;
        feeEdit.setText(String.valueOf(feeDelta));
    }

    /**
     * Applies both deltas unless either would take the order below zero. changedMileage and
     * changedFee are replaced by the new values, while shouldCash is moved by the difference from
     * the previous changedFee.
     */
    @OnClick(R.id.sure_change)
    void sureChange() {
        parseFeeInput();
        parseMileageInput();
        if (dynamicOrder.mileage + mileageDelta < 0) {
            ToastUtils.show(this, getString(R.string.mileage_too_small));
        } else if (dynamicOrder.shouldCash - dynamicOrder.changedFee + feeDelta < 0) {
            ToastUtils.show(this, getString(R.string.fee_too_small));
        } else {
            // Kilometres become metres: 3 is stored as 3000.
            dynamicOrder.changedMileage = mileageDelta * 1000;
            // shouldCash moves by the difference only: in the example it becomes 120 + (-50 - 20)
            // = 50, and changedFee becomes -50.
            dynamicOrder.shouldCash += feeDelta - dynamicOrder.changedFee;
            dynamicOrder.changedFee = feeDelta;
            dynamicOrder.updateChangedMileageAndFee();
            dynamicOrder.updateFee();
            // The panel closes and both top views return.
            cheatingLayout.setVisibility(View.GONE);
            mileageTop.setVisibility(View.VISIBLE);
            feeTop.setVisibility(View.VISIBLE);
            feeCalculator = new FeeCalculator(orderId, orderType);
            go_run_mileage.setText(
                    AppUtils.formatKm(
                            (dynamicOrder.mileage + dynamicOrder.changedMileage) / 1000.0
                    )
            );
            go_service_money.setText(String.valueOf(feeCalculator.totalFee));
        }
    }

    @OnClick(R.id.cancel_change)
    void cancelChange() {
        // Typed values are discarded. The deltas are read from the fields again on the next button
        // press.
        cheatingLayout.setVisibility(View.GONE);
        mileageTop.setVisibility(View.VISIBLE);
        feeTop.setVisibility(View.VISIBLE);
    }

    @OnLongClick(R.id.to_cheating)
    boolean toCheating() {
        // The panel opens only for orders with errandValuationMethod set while the stored setting
        // has justPrice on. In every other case the long press is still consumed.
        if (ptOrder.errandValuationMethod && SettingInfo.findOne().justPrice) {
            // The fields are prefilled with the current change, changedMileage in whole kilometres
            // (3000 shows as 3).
            mileageEdit.setText(String.valueOf(dynamicOrder.changedMileage / 1000));
            feeEdit.setText(String.valueOf(dynamicOrder.changedFee));
            cheatingLayout.setVisibility(View.VISIBLE);
            // The watchers are added only once, because each extra call to addTextChangedListener
            // would stack another watcher.
            if (!watchersAdded) {
                addEditWatchers();
                watchersAdded = true;
            }
        }
        return true;
    }

    private void parseMileageInput() {
        try {
            // Empty text, a sign alone or a number outside int range all fall back to 0.
            mileageDelta = Integer.parseInt(mileageEdit.getText().toString());
        } catch (Exception e) {
            mileageDelta = 0;
        }
    }

    private void parseFeeInput() {
        try {
            // Same fallback to 0 as parseMileageInput.
            feeDelta = Integer.parseInt(feeEdit.getText().toString());
        } catch (Exception e) {
            feeDelta = 0;
        }
    }

    private void addEditWatchers() {
        mileageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text is skipped, so the field can be cleared while typing.
                if (StringUtils.isNotEmpty(editable.toString())) {
                    int mileage = Integer.parseInt(editable.toString());
                    // A leading zero is removed: "05" is set to "5", which calls this watcher
                    // again with the new text.
                    if (editable.toString().startsWith("0") && editable.toString().length() > 1) {
                        mileageEdit.setText(String.valueOf(mileage));
                    }
                    // Mileage is clamped to 0 through 1000 kilometres.
                    if (mileage > 1000) {
                        mileageEdit.setText(String.valueOf(1000));
                    }
                    if (mileage < 0) {
                        mileageEdit.setText(String.valueOf(0));
                    }
                    // After setText, editable can still hold the old text, for example "05" with
                    // length 2 while the field shows "5". setSelection(2) is then out of range,
                    // and the catch ignores that.
                    try {
                        mileageEdit.setSelection(editable.toString().length());
                    } catch (IndexOutOfBoundsException e) {

                    }
                }

            }
        });

        feeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (StringUtils.isNotEmpty(editable.toString())) {
                    int fee = Integer.parseInt(editable.toString());
                    if (editable.toString().startsWith("0") && editable.toString().length() > 1) {
                        feeEdit.setText(String.valueOf(fee));
                    }
                    // The fee is clamped to 0 through 10000, with the same leading-zero and cursor
                    // handling as mileage.
                    if (fee > 10000) {
                        feeEdit.setText(String.valueOf(10000));
                    }
                    if (fee < 0) {
                        feeEdit.setText(String.valueOf(0));
                    }
                    try {
                        feeEdit.setSelection(editable.toString().length());
                    } catch (IndexOutOfBoundsException e) {

                    }
                }
            }
        });
        // A tap hides mileageTop. 500 ms later, on the UI thread, the details collapse and
        // mileageTop shows again.
        mileageTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any pending restore from either top view is cancelled, so only the latest tap's
                // task runs.
                if (changeTimer != null || changeTimerTask != null) {
                    changeTimer.cancel();
                    changeTimerTask.cancel();
                }
                mileageTop.setVisibility(View.GONE);
                changeTimer = new Timer();
                changeTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toggleExpand(true);
                                mileageTop.setVisibility(View.VISIBLE);
                            }
                        });

                    }
                };
                // Each tap creates a new Timer, and cancelling the old one ends its thread.
                changeTimer.schedule(changeTimerTask, 500);
            }
        });
        feeTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (changeTimer != null || changeTimerTask != null) {
                    changeTimer.cancel();
                    changeTimerTask.cancel();
                }
                feeTop.setVisibility(View.GONE);
                changeTimer = new Timer();
                changeTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toggleExpand(true);
                                feeTop.setVisibility(View.VISIBLE);
                            }
                        });

                    }
                };
                changeTimer.schedule(changeTimerTask, 500);
            }
        });
    }

    private void toggleExpand(final boolean collapse) {
        // true collapses the details. The listener shows the expand icon only when the fraction
        // reaches 0, so the icons swap once the animation ends.
        if (collapse) {
            expandableLayout.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
                @Override
                public void onExpansionUpdate(float expansionFraction) {

                    Log.e("expansionFraction", "expansionFraction 1 -->" + expansionFraction); //0.0-1.0
                    if (expansionFraction == 0.0) {
                        Log.e("expansionFraction", "expansionFraction a -->" + expansionFraction);
                        xiaLaImv.setVisibility(View.VISIBLE);
                        shouqiImv.setVisibility(View.GONE);
                    }
                }
            });
            rotateView(shouqiImv, 180, 0);
            expandableLayout.collapse();
        } else {
            // Expanding swaps the icons at once and installs an empty listener, so a late update
            // from an earlier collapse cannot swap them back.
            xiaLaImv.setVisibility(View.GONE);
            shouqiImv.setVisibility(View.VISIBLE);
            rotateView(shouqiImv, 0, 180);
            expandableLayout.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
                @Override
                public void onExpansionUpdate(float expansionFraction) {
                }
            });
            expandableLayout.expand();
        }

    }

    private void rotateView(View view, int startDegree, int endDegree) {
        if (view != null) {
            // The view turns around its centre for 100 ms, and setFillAfter keeps the final angle.
            RotateAnimation rotateAnimation = new RotateAnimation(startDegree, endDegree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(100);
            rotateAnimation.setFillAfter(true);
            view.startAnimation(rotateAnimation);
        }
    }

    private void drawRouteToStart() {
        BDLocation bdLocation = DriverApp.getInstance().getBdLocation();
        // With no location yet, no route is drawn.
        if (bdLocation != null) {
            final LatLng me = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            DrivingRoutePlanOption option = new DrivingRoutePlanOption();
            option.from(PlanNode.withLocation(me));
            option.to(PlanNode.withLocation(new LatLng(ptOrder.startLat, ptOrder.startLng)));
            searchRoute(option, baiduMap);
        }
    }

    private void drawRouteToEnd() {
        BDLocation bdLocation = DriverApp.getInstance().getBdLocation();
        if (bdLocation != null) {
            final LatLng me = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            DrivingRoutePlanOption option = new DrivingRoutePlanOption();
            option.from(PlanNode.withLocation(me));
            // A zero end coordinate means no end point. With an end point the route runs from the
            // driver through the start point to the end; without one it goes to the start.
            if (ptOrder.endLat != 0 && ptOrder.endLng != 0) {
                //有预设终点
                option.to(PlanNode.withLocation(new LatLng(ptOrder.endLat, ptOrder.endLng)));
                List<PlanNode> passbyPoints = new ArrayList<>();
                passbyPoints.add(PlanNode.withLocation(new LatLng(ptOrder.startLat, ptOrder.startLng)));
                option.passBy(passbyPoints);
            } else {
                option.to(PlanNode.withLocation(new LatLng(ptOrder.startLat, ptOrder.startLng)));
            }

            searchRoute(option, baiduMap);
        }
    }




    private void drawRouteToDestination() {
        BDLocation bdLocation = DriverApp.getInstance().getBdLocation();
        if (bdLocation != null) {
            final LatLng me = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            DrivingRoutePlanOption option = new DrivingRoutePlanOption();
            option.from(PlanNode.withLocation(me));
            // Without an end point no route is requested. With one, the route runs from the driver
            // to the end point.
            if (ptOrder.endLat != 0 && ptOrder.endLng != 0) {
                //有预设终点
                option.to(PlanNode.withLocation(new LatLng(ptOrder.endLat, ptOrder.endLng)));
                List<PlanNode> passbyPoints = new ArrayList<>();
                passbyPoints.add(PlanNode.withLocation(new LatLng(ptOrder.startLat, ptOrder.startLng)));
                searchRoute(option, baiduMap);
            }
        }
    }

    /**
     * Abstract, so each use supplies both Volley callbacks, while imageView keeps the view that
     * the request belongs to.
     */
    public abstract static class ImageViewListener implements ImageLoader.ImageListener {
        protected ImageView imageView;

        public ImageViewListener(ImageView imageView) {
            this.imageView = imageView;
        }
    }

}
