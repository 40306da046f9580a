/*
 * Base for the app's screens. It records each activity in ActivityStack, reports resume and pause
 * to JPush, and offers a loading dialog, a translucent status bar, a location-settings check and a
 * back handler. While the activity is started it listens for eight app broadcasts, each handled by
 * an inner receiver that shows a dialog or toast, forwards the event to a WorkActivity, logs out,
 * or finishes activities through ActivityStack. Receivers are registered in onStart and
 * unregistered in onStop, so broadcasts sent while the activity is stopped never reach it.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import util.AppUtils;
import util.LocationUtil;
import util.StringUtils;
import util.ToastUtils;

import cn.jpush.android.api.JPushInterface;

import com.taltanix.daijia.driver.yuegeshifudaijia.ActivityStack;
import com.taltanix.daijia.driver.yuegeshifudaijia.AppConfig;
import com.taltanix.daijia.driver.yuegeshifudaijia.DriverApp;
import com.taltanix.daijia.driver.yuegeshifudaijia.R;
import com.taltanix.daijia.driver.yuegeshifudaijia.widget.LoadingDialog;

public abstract class BaseActivity extends AppCompatActivity {
    protected GetuiReconnectedReceiver getuiReconnectReceiver; //个推长连接重新连接广播
    protected NetReconnectedReceiver netReconnectReceiver; //网络重连广播
    protected TokenOutDateReceiver tokenOutDateReceiver;
    protected NewNoticeReceiver newNoticeReceiver;
    protected ForceOfflineReceiver forceOfflineReceiver;
    protected LoseWorkCarReceiver loseWorkCarReceiver;
    protected GetWorkCarReceiver getWorkCarReceiver;
    protected LocationFailedReceiver locFailedReceiver;

    /**
     * Holds the dialog from the latest showLoading call; it is null until then, which
     * dismissLoading checks.
     */
    protected LoadingDialog loadingDialog;

    /**
     * Action names the receivers listen for; the token-expiry action is written inline in onStart
     * and uses a different package segment.
     */
    public static final String actionReconnectedGetui = "com.taltanix.daijia.driver.yuegeshifudaijia.view.RECONNECTED_GETUI";
    public static final String actionReconnectedNet = "com.taltanix.daijia.driver.yuegeshifudaijia.view.RECONNECTED_NET";
    public static final String actionNewNotice = "com.taltanix.daijia.driver.yuegeshifudaijia.view.NEW_NOTICE";
    public static final String actionForceOffline = "com.taltanix.daijia.driver.yuegeshifudaijia.view.FORCE_OFFLINE";
    public static final String actionHaveOrderPay = "com.taltanix.daijia.driver.yuegeshifudaijia.view.HAVE_ORDER_PAY";
    public static final String actionLoseWorkcar = "com.taltanix.daijia.driver.yuegeshifudaijia.view.LOSE_WORKCAR";
    public static final String actionGetWorkcar = "com.taltanix.daijia.driver.yuegeshifudaijia.view.GET_WORKCAR";
    public static final String actionLocFailed = "com.taltanix.daijia.driver.yuegeshifudaijia.view.LOC_FAILED";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pushing here lets ActivityStack finish this screen later through finishAll,
        // finishWaitingActivities or finishWorkCarActivities.
        ActivityStack.getInstance().push(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // New receiver objects are made on each start and kept in fields, so onStop can unregister
        // exactly these instances.
        getuiReconnectReceiver = new GetuiReconnectedReceiver();
        registerReceiver(getuiReconnectReceiver, new IntentFilter(actionReconnectedGetui));

        netReconnectReceiver = new NetReconnectedReceiver();
        registerReceiver(netReconnectReceiver, new IntentFilter(actionReconnectedNet));

        tokenOutDateReceiver = new TokenOutDateReceiver();
        registerReceiver(tokenOutDateReceiver, new IntentFilter("com.taltanix.daijia.driver.yuegeshifudaijia.location.TOKEN_OUT_DATE"));

        newNoticeReceiver = new NewNoticeReceiver();
        registerReceiver(newNoticeReceiver, new IntentFilter(actionNewNotice));

        forceOfflineReceiver = new ForceOfflineReceiver();
        registerReceiver(forceOfflineReceiver, new IntentFilter(actionForceOffline));

        loseWorkCarReceiver = new LoseWorkCarReceiver();
        registerReceiver(loseWorkCarReceiver, new IntentFilter(actionLoseWorkcar));

        getWorkCarReceiver = new GetWorkCarReceiver();
        registerReceiver(getWorkCarReceiver, new IntentFilter(actionGetWorkcar));

        locFailedReceiver = new LocationFailedReceiver();
        registerReceiver(locFailedReceiver, new IntentFilter(actionLocFailed));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume of every screen is reported to JPushInterface, paired with the onPause call
        // below.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onStop() {
        // Unregisters the same eight receivers that onStart registered; a receiver added in
        // onStart must also be removed here.
        unregisterReceiver(getuiReconnectReceiver);
        unregisterReceiver(netReconnectReceiver);
        unregisterReceiver(tokenOutDateReceiver);
        unregisterReceiver(newNoticeReceiver);
        unregisterReceiver(forceOfflineReceiver);
        unregisterReceiver(loseWorkCarReceiver);
        unregisterReceiver(getWorkCarReceiver);
        unregisterReceiver(locFailedReceiver);
        super.onStop();
        // Closes any loading dialog so it does not stay attached to a hidden activity;
        // dismissLoading does nothing if none is showing.
        dismissLoading();
    }

    public void showLoading(boolean cancelable) {
        // Not tied to any request; callers must pair it with dismissLoading, which onStop also
        // calls.
        loadingDialog = LoadingDialog.show(this, StringUtils.getString(this, R.string.wait), false, cancelable, null);
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 沉浸式状态栏
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void setTranslucentStatus() {
        // Below Lollipop the method does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return;
        /*
		 * 透明处理。
		 */
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // The first child of the content view is the inflated layout, so this must run after
        // setContentView. Fitting system windows pads that layout so it does not sit under the now
        // translucent status bar. If no layout is set yet, only the window flag is applied.
        ViewGroup content = findViewById(android.R.id.content);
        View child = content.getChildAt(0);
        if (child != null) {
            ViewCompat.setFitsSystemWindows(child, true);
        }
    }

    class GetuiReconnectedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Asks whether to restart the app: OK calls AppUtils.restartApp, while Cancel has no
            // listener and just closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(StringUtils.getString(BaseActivity.this, R.string.hint));
            builder.setMessage(StringUtils.getString(BaseActivity.this, R.string.yi_chang));
            builder.setPositiveButton(StringUtils.getString(BaseActivity.this, R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppUtils.restartApp(BaseActivity.this);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(StringUtils.getString(BaseActivity.this, R.string.cancel), null);
            builder.show();
        }
    }

    class NetReconnectedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // flag 0, which is also the default when the extra is missing, means the network is
            // down; any other value means it is back.
            int flag = intent.getIntExtra("flag", 0);
            // netDialogShowing keeps repeated disconnect broadcasts from stacking dialogs; only
            // the dialog's OK button clears it.
            if (!netDialogShowing && flag == 0) {
                netDialogShowing = true;
                if (flag == 0) { //网络断开
                    AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
                    builder.setTitle(StringUtils.getString(BaseActivity.this, R.string.hint));
                    builder.setMessage(StringUtils.getString(BaseActivity.this, R.string.no_net));
                    builder.setPositiveButton(StringUtils.getString(BaseActivity.this, R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            netDialogShowing = false;
                        }
                    }).show();
                }
            }
            // A WorkActivity is told about every change in both directions, whether or not the
            // dialog was shown.
            if (BaseActivity.this instanceof WorkActivity) {
                WorkActivity workActivity = (WorkActivity) BaseActivity.this;
                if (flag == 0) {
                    workActivity.onNetDisconnected();
                } else {
                    workActivity.onNetConnected();
                }
            }
        }
    }

    class TokenOutDateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Marks the user as logged out, finishes every activity in ActivityStack, then starts
            // LoginActivity from this activity's context. apply() writes to disk in the
            // background, but the in-memory preference already reads false for code that runs
            // right after.
            ToastUtils.show(context, getResources().getString(R.string.login_out_date));
            SharedPreferences.Editor editor = AppConfig.getInstance().getPrefs().edit();
            editor.putBoolean("isLogin", false);
            editor.apply();
            ActivityStack.getInstance().finishAll();
            Intent newIntent = new Intent();
            newIntent.setClass(BaseActivity.this, LoginActivity.class);
            startActivity(newIntent);
        }
    }

    class NewNoticeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a WorkActivity reacts; on other screens the broadcast is ignored.
            if (BaseActivity.this instanceof WorkActivity) {
                WorkActivity workActivity = (WorkActivity) BaseActivity.this;
                workActivity.refreshNotices();
            }
        }
    }

    class ForceOfflineReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BaseActivity.this instanceof WorkActivity) {
                WorkActivity workActivity = (WorkActivity) BaseActivity.this;
                workActivity.applyOfflineState();
            }
            // The widget update runs on every screen, after the WorkActivity state change if there
            // is one.
            DriverApp.getInstance().sendWidgetUpdate();
        }
    }

    class LoseWorkCarReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Which activities count as waiting is decided by ActivityStack; this receiver only
            // triggers it.
            ActivityStack.getInstance().finishWaitingActivities();
        }
    }

    class GetWorkCarReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ActivityStack.getInstance().finishWorkCarActivities();
        }
    }

    /**
     * Shared by NetReconnectedReceiver and its dialog; each activity instance has its own flag.
     */
    private boolean netDialogShowing = false;

    //检查设置，如果未开启gps之类的，要弹窗
    protected boolean checkLocationSettings() {
        // GPS or Wi-Fi being off only shows a long toast; the result turns false only when
        // LocationUtil.isLocationEnabled reports location as off.
        boolean ret = true;
        if (!LocationUtil.isGpsEnabled(this)){
            ToastUtils.show(this, getResources().getString(R.string.no_gps), Toast.LENGTH_LONG);
        }
        if (!LocationUtil.isWifiEnabled(this)) {
            ToastUtils.show(this, getResources().getString(R.string.closed_wifi), Toast.LENGTH_LONG);
        }

        if (!LocationUtil.isLocationEnabled(this)) {
            ret = false;
            // The dialog is shown without waiting, so false is returned before the user acts, and
            // the method does not check again after the user comes back from settings.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.hint));
            builder.setMessage(getResources().getString(R.string.please_open_gps));
            // OK is set as the negative button. On press it checks location again: if it is still
            // off, the system location settings open; if it has been turned on in the meantime,
            // the dialog just closes.
            builder.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!LocationUtil.isLocationEnabled(BaseActivity.this)) {
                        try {
                            // ZTE devices only get a hint instead of the location settings screen
                            if("ZTE".equalsIgnoreCase(Build.MANUFACTURER)){
                                ToastUtils.show(BaseActivity.this, getResources().getString(R.string.please_open_gps));
                            }else {
                                Intent intent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            // Falls back to the toast if the settings screen cannot be started,
                            // for example when no activity handles the action.
                            ToastUtils.show(BaseActivity.this, getResources().getString(R.string.please_open_gps));
                        }
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
        }
        return ret;
    }

    class LocationFailedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a toast; the failure is not passed on to any activity.
            ToastUtils.show(context, context.getString(R.string.lc_failed));
        }
    }

    /**
     * Takes a View so it matches the signature of a layout click handler; it just finishes the
     * activity.
     */
    public void backAction(View view) {
        finish();
    }

}
