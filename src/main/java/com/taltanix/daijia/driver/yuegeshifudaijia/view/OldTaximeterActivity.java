/*
 * Runs the meter screen for one order whose orderId, orderType and forceLand this activity
 * inherits. onCreate sets up a full-screen, always-on window, binds the four readouts and picks
 * one presenter by orderType. The activity lifecycle then drives that presenter: onResume calls
 * enterTravelState, onPause calls pause and onDestroy calls destroy. Every location fix redraws
 * the readouts from the stored DynamicOrder. The wait button hands the trip over to
 * OldMiddleWaitActivity, and the back key returns to the flow screen through startFlowActivity.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import base.BasePresenter;
import base.BaseView;
import util.AppUtils;
import util.FeeCalculator;

import com.baidu.location.BDLocation;
import com.taltanix.daijia.driver.yuegeshifudaijia.R;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DynamicOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.mvp.dj.DjWaitPresenter;
import com.taltanix.daijia.driver.yuegeshifudaijia.mvp.dj.DjWaitView;
import com.taltanix.daijia.driver.yuegeshifudaijia.mvp.hy.HYOrderModelImpl;
import com.taltanix.daijia.driver.yuegeshifudaijia.mvp.hy.HYOrderPresenterImpl;
import com.taltanix.daijia.driver.yuegeshifudaijia.mvp.pt.PTOrderModelImpl;
import com.taltanix.daijia.driver.yuegeshifudaijia.mvp.pt.PTOrderPresenterImpl;
import com.taltanix.daijia.driver.yuegeshifudaijia.mvp.zc.ZCFlowCallback;
import com.taltanix.daijia.driver.yuegeshifudaijia.mvp.zc.ZCFlowPresenter;
import com.taltanix.daijia.driver.yuegeshifudaijia.mvp.zx.ZXFlowPresenter;
import com.taltanix.daijia.driver.yuegeshifudaijia.mvp.zx.ZXFlowViewAdapter;

/**
 * 旧版计价器: the landscape meter while the trip runs (subStatus 3). It shows the travel and wait
 * minutes, the mileage and the fee; a midway wait opens OldMiddleWaitActivity.
 */
public class OldTaximeterActivity extends OrderBaseActivity implements BaseView {

    private TextView runTime;
    private TextView waitTime;
    private TextView mileage;
    private TextView money;
    private BasePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView adds content, so this call
        // stays ahead of the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        applyFullScreen(getWindow());
        setContentView(R.layout.activity_taximeter);
        // Keeps the display lit for the whole trip, so the meter stays readable without being
        // touched.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (forceLand) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        runTime = findViewById(R.id.meter_run_time);
        waitTime = findViewById(R.id.meter_wait_time);
        mileage = findViewById(R.id.meter_mileage);
        money = findViewById(R.id.meter_money);

        // These five keys are the same business strings that OrderMakeUpActivity stores as
        // orderType. Each branch creates its presenter and attaches the matching view or model
        // adapter.
        if (orderType.equals("daijia")) {
            presenter = new DjWaitPresenter(this, orderId);
            ((DjWaitPresenter) presenter).attach(new DjWaitView(this), this);
        } else if (orderType.equals("zhuanche")) {
            presenter = new ZCFlowPresenter(this, orderId);
            ((ZCFlowPresenter) presenter).attach(new ZCFlowCallback(this), this);
        } else if (orderType.equals("errand")) {
            presenter = new PTOrderPresenterImpl(this, orderId);
            ((PTOrderPresenterImpl) presenter).bind(new PTOrderModelImpl(this), this);
        } else if (orderType.equals("zhuanxian")) {
            presenter = new ZXFlowPresenter(this, orderId);
            ((ZXFlowPresenter) presenter).attach(new ZXFlowViewAdapter(this), this);
        } else if (orderType.equals("freight")) {
            presenter = new HYOrderPresenterImpl(this, orderId);
            ((HYOrderPresenterImpl) presenter).bind(new HYOrderModelImpl(this), this);
        }

        findViewById(R.id.meter_wait_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts the presenter into the waiting state before the wait screen opens. Calling
                // finish afterwards takes the meter off the back stack, so only one of the two
                // screens is live at a time.
                presenter.toggleWaitState(true);
                Intent intent = new Intent(OldTaximeterActivity.this, OldMiddleWaitActivity.class);
                intent.putExtra("orderId", orderId);
                intent.putExtra("orderType", orderType);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                finish();
            }
        });
        findViewById(R.id.meter_settle_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settle dialog gets the same presenter, so settling works on the state this
                // screen has been driving.
                createSettleDialog(presenter).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not only the first time, so the presenter
        // re-enters travel state after the wait screen or another app.
        presenter.enterTravelState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.pause();
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before super.onDestroy, while the activity it was attached to
        // is still intact.
        presenter.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled; repeats from a held key are ignored. Returning
        // true consumes the key, so the system back navigation never closes the meter directly.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            startFlowActivity();
            return true;
        }
        return false;
    }

    @Override
    protected void handleLocation(BDLocation location) {
        // Each location update recomputes and redraws all readouts.
        refreshTravelTime();
    }

    /**
     * Re-reads the order after the fee calculator has brought its fees up to date.
     */
    @Override
    public void refreshTravelTime() {
        // The FeeCalculator instance is discarded; it is built only so that its constructor
        // updates the stored fees before they are re-read below.
        new FeeCalculator(orderId, orderType);
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        runTime.setText(String.valueOf(dynamicOrder.travelTime));
        waitTime.setText(String.valueOf(dynamicOrder.waitedTime));
        // The two distances are added and divided by 1000. For example, a mileage of 12345 plus a
        // changedMileage of 655 gives 13000, which is passed on as 13.0.
        mileage.setText(AppUtils.formatKm((dynamicOrder.mileage + dynamicOrder.changedMileage) / 1000.0));
        money.setText(String.valueOf(dynamicOrder.shouldCash));
    }
}
