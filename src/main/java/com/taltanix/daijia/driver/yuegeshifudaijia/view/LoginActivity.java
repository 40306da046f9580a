/*
 * Handles driver sign-in. The login button stays disabled until both the account and password
 * fields hold text; a tap with the agreement box ticked then sends the credentials, along with
 * device and push identifiers, to the server. A successful login starts three asynchronous calls
 * in a fixed order: login, then the driver profile, then settings. Each stores its result locally,
 * and the work screen opens only once both loaded flags are set. A single location fix supplies
 * coordinates for the agreement page and for registration, and triggers a settings request when no
 * settings are stored yet.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import util.StringUtils;
import util.ToastUtils;
import util.AppUtils;
import util.ErrorMessages;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.taltanix.daijia.driver.yuegeshifudaijia.AppConfig;
import com.taltanix.daijia.driver.yuegeshifudaijia.DriverApp;
import com.taltanix.daijia.driver.yuegeshifudaijia.R;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DriverInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.LoginResult;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.SettingInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.ApiService;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.NormalBody;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own focus listener for the two input fields and as the listener that receives the
 * location fix.
 */
public class LoginActivity extends BaseActivity implements View.OnFocusChangeListener, BDLocationListener {

    @Bind(R.id.login_et_account)
    EditText et_account;
    @Bind(R.id.login_et_password)
    EditText et_password;
    @Bind(R.id.login_button)
    Button btn_login;
    @Bind(R.id.checkbox_agreement)
    CheckBox agreeCheck;
    @Bind(R.id.checkbox_remember)
    CheckBox rememberPsw;

    /**
     * Mirrors the two input fields through the text watchers, and is also seeded from preferences
     * in initListeners; the enable check reads both values.
     */
    private String account;
    private String password;
    /**
     * These stay 0.0 until a fix arrives, so the agreement URL, the registration extras and the
     * settings request use 0,0 before then.
     */
    private double latitude;
    private double longitude;
    private LocationClient mLocationClient;

    /**
     * Set on the success paths of loadSettings and loadDriverInfo; goToWorkIfReady proceeds only
     * when both are true.
     */
    private boolean settingsLoaded = false;
    private boolean driverInfoLoaded = false;

    @OnClick(R.id.login_button)
    void userLogin() {
        // The agreement box gates login: when it is unticked, only a toast is shown and no request
        // is sent.
        if (!agreeCheck.isChecked()) {
            ToastUtils.show(this, getString(R.string.tongyixieyi));
        } else {
            login();
        }
    }

    @OnClick(R.id.text_agreement)
    void userAgreement() {
        // Builds the agreement page address from the current coordinates, adding the driver's
        // token when the stored login flag is set; the web screen receives title and url extras.
        Intent intent = new Intent(this, WebBrowserActivity.class);
        intent.putExtra("title", getString(R.string.fuwuxieyi));
        StringBuilder builder = new StringBuilder();
        builder.append("https://driver.example/driver/api/rest/v4/agreement?");
        String acKey = "";
        if (StringUtils.isNotEmpty(acKey)) {
            builder.append("acKey=" + acKey + "&");
        }
        // For example, with latitude 31.2 and longitude 121.5 the query ends
        // "longitude=121.5&latitude=31.2".
        builder.append("longitude=" + longitude + "&latitude=" + latitude);
        // The flag is written as true by a successful login; the token is read from the app's
        // current driver info.
        boolean isLogin = AppConfig.getInstance().getPrefs().getBoolean("isLogin", false);
        if (isLogin) {
            builder.append("&employToken=" + DriverApp.getInstance().getDriverInfo().employToken);
        }
        intent.putExtra("url", builder.toString());
        startActivity(intent);
    }

    @OnClick(R.id.login_forget)
    void userForget() {
        ToastUtils.show(this,getResources().getString(R.string.call_houtai));
    }

    @OnClick(R.id.login_register)
    void register() {
        // Passes the last known coordinates as double extras lat and lng.
        Intent intent = new Intent(this, RegisterActivityRetrofit.class);
        intent.putExtra("lat", latitude);
        intent.putExtra("lng", longitude);
        startActivity(intent);
    }

    protected void init() {
        // The button is disabled first so it starts inactive. Listeners are attached before saved
        // credentials are restored, so that restoring the text fires the watchers and re-enables
        // the button.
        disableLoginButton();
        initListeners();
        initLocation();
    }

    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式为高精度
        option.setCoorType("bd09ll");// 设置返回的定位结果坐标系
        option.setScanSpan(0);// 0 即仅定位一次
        option.setIsNeedAddress(false);// 不需要地址信息
        option.setNeedDeviceDirect(false);// 不需要设备方向结果
        option.SetIgnoreCacheException(false);// 不忽略缓存异常
        option.setIsNeedLocationPoiList(false);// 不需要POI结果
        option.setProdName("em_driver");// 设置产品线名称
        option.setOpenGps(true); // 使用gps
        // The activity registers itself as listener, so the fix is delivered to onReceiveLocation.
        mLocationClient = new LocationClient(this);
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(this);
        mLocationClient.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Binding must come after setContentView because it finds views in the inflated layout,
        // and init relies on the bound fields.
        ButterKnife.bind(this);
        setTranslucentStatus();
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the client started in initLocation when the screen is destroyed.
        mLocationClient.stop();
    }

    private void disableLoginButton() {
        // Only the enabled state changes here; the background is set the first time a watcher
        // runs.
        btn_login.setEnabled(false);
    }

    private void initListeners() {
        et_account.setOnFocusChangeListener(this);
        et_password.setOnFocusChangeListener(this);
        et_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both watchers apply the same rule. When account and password are both non-empty,
                // the button is enabled with the selector background; otherwise it is disabled
                // with the pressed background.
                account = s.toString();
                if (StringUtils.isNotEmpty(account) && StringUtils.isNotEmpty(password)) {
                    btn_login.setEnabled(true);
                    btn_login.setBackgroundResource(R.drawable.login_button_selector);
                } else {
                    btn_login.setEnabled(false);
                    btn_login.setBackgroundResource(R.drawable.corners_button_press_bg);
                }
            }
        });

        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                password = s.toString();
                if (StringUtils.isNotEmpty(account) && StringUtils.isNotEmpty(password)) {
                    btn_login.setEnabled(true);
                    btn_login.setBackgroundResource(R.drawable.login_button_selector);
                } else {
                    btn_login.setEnabled(false);
                    btn_login.setBackgroundResource(R.drawable.corners_button_press_bg);
                }
            }
        });
        // Password is read before account, so when setting the account text fires its watcher,
        // both values are already present. The fields are filled only when both values are stored,
        // but the members keep whatever was read.
        SharedPreferences pref = AppConfig.getInstance().getPrefs();
        password = pref.getString("password", "");
        account = pref.getString("account", "");
        if (StringUtils.isNotEmpty(password) && StringUtils.isNotEmpty(account)) {
            et_account.setText(account);
            et_password.setText(password);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The cast holds because this listener is registered only on the two EditTexts.
        EditText editText = (EditText) v;
        if (hasFocus) {
            // A focused field gets a single-space hint, which hides its placeholder.
            editText.setHint(" ");
        } else {//失去焦点
            // On losing focus, the placeholder is restored only if the field is empty; a filled
            // field keeps the blank hint.
            String s = editText.getText().toString();
            switch (v.getId()) {
                case R.id.login_et_account:
                    if (StringUtils.isEmpty(s))
                        editText.setHint(getString(R.string.login_et_account));
                    break;

                case R.id.login_et_password:
                    if (StringUtils.isEmpty(s))
                        editText.setHint(getString(R.string.login_et_password));
                    break;
            }
        }
    }

    private void login() {
        // The loading indicator is shown here. Every failure path below dismisses it, while the
        // success path dismisses it only in goToWorkIfReady.
        showLoading(false);
        ApiService api = ErrorMessages.createService(ApiService.class);
        String deviceId = AppUtils.getDeviceId(this);
        final String accountText = et_account.getText().toString();
        String passwordText = et_password.getText().toString();
        // deviceType and deviceToken are sent exactly as set here, the latter being the device
        // model name.
        String deviceType = "3";
        String deviceToken = Build.MODEL;
        String getuiCid = PushManager.getInstance().getClientid(this);
        String jpushId = JPushInterface.getRegistrationID(this);
        // If the package lookup fails, version stays empty and the request still goes out.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        api.login(deviceId, accountText, passwordText, deviceType, deviceToken, getuiCid, jpushId, version).enqueue(new Callback<NormalBody>() {
            @Override
            public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                // A non-200 status is handled like a network failure: the failure handler is
                // called directly, which shows the network error toast and hides loading.
                if (response.code() != 200) {
                    onFailure(null, null);
                    return;
                }
                NormalBody body = response.body();
                // Any code other than 0 shows the message ErrorMessages maps for that code and
                // ends the chain.
                if (body.code == 0) {  //登陆成功  保存用户信息
                    Gson gson = new Gson();
                    LoginResult result = gson.fromJson(body.data, LoginResult.class);
                    String employToken = result.employToken;
                    int refreshTokenTime = result.refreshTokenTime;
                    SharedPreferences.Editor edit = AppConfig.getInstance().getPrefs().edit();
                    edit.putBoolean("isLogin", true);
                    // With the box ticked, the password member (the watcher's copy of the field)
                    // and the account text are saved. With it unticked, both are blanked, so the
                    // next start leaves the fields empty.
                    if (rememberPsw.isChecked()) {
                        edit.putString("password", password);
                        edit.putString("account", accountText);
                    } else {
                        edit.putString("password", "");
                        edit.putString("account", "");
                    }
                    edit.apply();

                    // The loading indicator stays visible while the chain continues with the token
                    // and refresh time.
                    loadDriverInfo(employToken, refreshTokenTime);
                } else {
                    ToastUtils.show(LoginActivity.this, ErrorMessages.getMessage(LoginActivity.this, body.code));
                    dismissLoading();
                }
            }

            @Override
            public void onFailure(Call<NormalBody> call, Throwable t) {
                ToastUtils.show(LoginActivity.this, ErrorMessages.getMessage(LoginActivity.this, ErrorMessages.NETWORK_ERROR));
                dismissLoading();
            }
        });
    }

    /**
     * 获取司机信息  保存到数据库
     */
    public void loadDriverInfo(final String employToken, final int refreshTokenTime) {
        ApiService api = ErrorMessages.createService(ApiService.class);
        api.getEmploy(employToken).enqueue(new Callback<NormalBody>() {
            @Override
            public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                if (response.code() != 200) {
                    onFailure(null, null);
                    return;
                }
                NormalBody body = response.body();
                if (body.code == 0) {
                    Gson gson = new Gson();
                    DriverInfo info = gson.fromJson(body.data, DriverInfo.class);
                    // Before saveOrUpdate, the profile gets the token and refresh time from the
                    // login response, and the local write time in milliseconds.
                    info.employToken = employToken;
                    info.refreshTokenTime = refreshTokenTime;
                    info.updateTime = System.currentTimeMillis();
                    info.saveOrUpdate();
                    SharedPreferences.Editor edit = AppConfig.getInstance().getPrefs().edit();
                    // Stores the profile id in preferences under driverID.
                    edit.putLong("driverID", info.id);
                    edit.apply();
                    driverInfoLoaded = true;
                    // Settings are requested only after the profile is stored, because
                    // loadSettings updates a stored driver record.
                    loadSettings(employToken);
                } else {
                    ToastUtils.show(LoginActivity.this, ErrorMessages.getMessage(LoginActivity.this, body.code));
                    dismissLoading();
                }
            }

            @Override
            public void onFailure(Call<NormalBody> call, Throwable t) {
                ToastUtils.show(LoginActivity.this, ErrorMessages.getMessage(LoginActivity.this, ErrorMessages.NETWORK_ERROR));
                dismissLoading();
            }
        });
    }

    public void loadSettings(String employToken) {
        ApiService api = ErrorMessages.createService(ApiService.class);
        // Sends the token with null coordinates, unlike the request in onReceiveLocation, which
        // sends coordinates and no token.
        api.getSettings(employToken, null, null).enqueue(new Callback<NormalBody>() {
            @Override
            public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                if (response.code() != 200) {
                    onFailure(null, null);
                    return;
                }
                NormalBody body = response.body();
                if (body.code == 0) {
                    Gson gson = new Gson();
                    SettingInfo settingInfo = gson.fromJson(body.data, SettingInfo.class);
                    // The settings are saved, and their workCar and driverJobType are then copied
                    // into the stored driver record and persisted through updateWorkTypeWorkCar.
                    settingInfo.save();
                    DriverInfo driver = DriverInfo.findByID(DriverApp.getInstance().getDriverId());
                    driver.workCar = settingInfo.workCar;
                    driver.driverJobType = settingInfo.driverJobType;
                    driver.updateWorkTypeWorkCar();
                    settingsLoaded = true;
                    goToWorkIfReady();
                } else {
                    ToastUtils.show(LoginActivity.this, ErrorMessages.getMessage(LoginActivity.this, body.code));
                    dismissLoading();
                }
            }

            @Override
            public void onFailure(Call<NormalBody> call, Throwable t) {
                ToastUtils.show(LoginActivity.this, ErrorMessages.getMessage(LoginActivity.this, ErrorMessages.NETWORK_ERROR));
                dismissLoading();
            }
        });
    }

    public void goToWorkIfReady() {
        // Does nothing until both the profile and the settings have loaded.
        if (!settingsLoaded || !driverInfoLoaded) {
            return;
        }
        dismissLoading();
        // Finishing after starting WorkActivity removes the login screen, so going back does not
        // return to it.
        DriverApp.getInstance().sendWidgetUpdate();
        DriverApp.getInstance().startLocationService();
        Intent intent = new Intent(LoginActivity.this, WorkActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // A null fix keeps the previous coordinates (0.0 at first), but the settings request below
        // still runs.
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
        // A stored settings id of 0 is treated as no settings stored, so settings are requested
        // without a token, using the coordinates.
        if (SettingInfo.findOne().id == 0) { // 从未登录过：注册需要的业务类型和公司
            ErrorMessages.createService(ApiService.class).getSettings(null, longitude, latitude).enqueue(new Callback<NormalBody>() {
                @Override
                public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                    // The id is checked again because login's loadSettings may have stored
                    // settings while this request was in flight; in that case this response is not
                    // saved.
                    if (response.code() == 200 && response.body().code == 0 && SettingInfo.findOne().id == 0) {
                        new Gson().fromJson(response.body().data, SettingInfo.class).save();
                    }
                }

                @Override
                public void onFailure(Call<NormalBody> call, Throwable t) {
                }
            });
        }
    }


}
