/*
 * Full-screen waiting screen for an order stop, showing a five-digit wait timer and one button.
 * onCreate picks a presenter by orderType and attaches or binds it together with a view helper and
 * this activity. The presenter is resumed and paused along with the activity. showWaitTime and
 * showWaitSeconds fill the timer digits. The button either ends the wait and moves on to
 * OldTaximeterActivity or, for a freight order at its last waypoint, opens the settle dialog. Back
 * calls startFlowActivity instead of closing the screen.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import base.BasePresenter;
import base.BaseView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltanix.daijia.driver.yuegeshifudaijia.R;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DynamicOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.WayPoint;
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

import java.util.List;

/**
 * 旧版中途等待
 */
public class OldMiddleWaitActivity extends OrderBaseActivity implements BaseView {

  @Bind(R.id.w4c_timer_0) TextView min_hundred;
  @Bind(R.id.w4c_timer_1) TextView min_ten;
  @Bind(R.id.w4c_timer_2) TextView min_unit;
  @Bind(R.id.w4c_timer_3) TextView sec_ten;
  @Bind(R.id.w4c_timer_4) TextView sec_unit;
  @Bind(R.id.middle_wait_btn) Button middle_wait_btn;

  /**
   * onResume, onPause and out all call presenter, so it has to be set in onCreate; that happens
   * only when orderType is one of the five values handled there.
   */
  private BasePresenter presenter;
  private List<WayPoint> wayPoints;

  @OnClick(R.id.middle_wait_btn) void out() {
    // The branch rests on the button's current label. Only updateSettleButton sets it to the
    // settle string, so only a freight order at its last waypoint reaches the dialog.
    if (middle_wait_btn.getText().toString().equals(getString(R.string.jiesuan))) {
      createSettleDialog(presenter).show();
    } else {
      // The wait is ended before the screen changes. The taximeter receives the same orderId and
      // orderType, and finish removes this screen so going back from the meter does not return
      // here.
      presenter.endWait(true);
      Intent intent = new Intent(OldMiddleWaitActivity.this, OldTaximeterActivity.class);
      intent.putExtra("orderId", orderId);
      intent.putExtra("orderType", orderType);
      startActivity(intent);
      //切换动画
      overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
      finish();
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Android requires requestWindowFeature before setContentView and rejects it once content is
    // set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    applyFullScreen(getWindow());
    setContentView(R.layout.activity_middle_wait);
    // Keeps the display awake for as long as this window is shown.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    ButterKnife.bind(this);
    if (forceLand) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    // orderType is compared by calling equals on it, so it must not be null here.
    if (orderType.equals("daijia")) {
      presenter = new DjWaitPresenter(this, orderId);
      ((DjWaitPresenter) presenter).attach(new DjWaitView(this), this);
    } else if (orderType.equals("zhuanche")) {
      presenter = new ZCFlowPresenter(this, orderId);
      ((ZCFlowPresenter) presenter).attach(new ZCFlowCallback(this), this);
    } else if (orderType.equals("errand")) {//跑腿
      presenter = new PTOrderPresenterImpl(this, orderId);
      ((PTOrderPresenterImpl) presenter).bind(new PTOrderModelImpl(this), this);
    } else if (orderType.equals("zhuanxian")) {
      presenter = new ZXFlowPresenter(this, orderId);
      ((ZXFlowPresenter) presenter).attach(new ZXFlowViewAdapter(this), this);
    } else if (orderType.equals("freight")) {//货运
      presenter = new HYOrderPresenterImpl(this, orderId);
      ((HYOrderPresenterImpl) presenter).bind(new HYOrderModelImpl(this), this);
    }

    // Waypoints are loaded only for freight orders. For any other type wayPoints stays null, and
    // updateSettleButton is called only from here.
    if (orderType.equals("freight")) {
      wayPoints = WayPoint.findByOrderId(orderId);
      updateSettleButton();
    }
  }

  private void updateSettleButton() {
    // pointNo is compared with the last waypoint index; with 4 waypoints, the label turns to
    // settle when pointNo is 3.
    if (dynamicOrder.pointNo == (wayPoints.size() - 1)) {//最后一个点的时候更新按钮
      middle_wait_btn.setText(getResources().getString(R.string.jiesuan));
    }
  }

  @Override protected void onResume() {
    super.onResume();
    presenter.resume();
  }

  @Override protected void onPause() {
    super.onPause();
    presenter.pause();
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean ret;
    // A repeat count of 0 handles each press once while the key is held. Other keys return false,
    // so the system handles them.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
      startFlowActivity();
      ret = true;
    } else {
      ret = false;
    }
    return ret;
  }

  @Override public void onOrderLoaded() {

  }

  @Override public void onOrderUpdated(boolean flag) {

  }

  @Override public void showLoading() {

  }

  @Override public void hideLoading() {

  }

  @Override public void onArrived() {

  }

  @Override public void onStartDrive() {

  }

  @Override public void onStartWait() {

  }

  @Override public void onEndWait() {

  }

  @Override public void onDistanceChanged() {

  }

  @Override public void showWaitTime() {//等待计时
    // Reloads the stored order on every call, so the digits follow whatever was last saved for
    // this order.
    dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
    int wt = dynamicOrder.waitedTime;
    // waitedTime is split into three minute digits; 127 gives 1, 2 and 7.
    min_hundred.setText(String.valueOf(wt / 100));
    min_ten.setText(String.valueOf((wt % 100) / 10));
    min_unit.setText(String.valueOf((wt % 100) % 10));
    // adjustRemainingWait is split into two second digits; 45 gives 4 and 5.
    sec_ten.setText(String.valueOf(dynamicOrder.adjustRemainingWait / 10));
    sec_unit.setText(String.valueOf(dynamicOrder.adjustRemainingWait % 10));
  }

  @Override public void onLocationChanged() {

  }

  @Override public void onFeeChanged() {

  }

  @Override public void onOrderCancelled() {

  }

  @Override public void showWaitSeconds(int second) {
    // Only the seconds digits change here, so 9 shows 0 and 9; the minute digits keep what
    // showWaitTime last set.
    sec_ten.setText(String.valueOf(second / 10));
    sec_unit.setText(String.valueOf(second % 10));
  }

  @Override public void onSettled() {

  }
}
