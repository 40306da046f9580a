/*
 * Settings screen that keeps three switches in sync with the "voice", "shake" and "forceLand"
 * preference keys, shows the installed version name, and opens the language screen or an update
 * check. onCreate binds the views, then loads the stored switch states and attaches listeners that
 * write each change straight back. A static isVisible flag is true only between onStart and
 * onStop.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import app.ui.AppUpdater;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltanix.daijia.driver.yuegeshifudaijia.AppConfig;
import com.taltanix.daijia.driver.yuegeshifudaijia.R;
import com.kyleduo.switchbutton.SwitchButton;

/**
 * 设置页面
 */
public class SetUpActivity extends BaseActivity implements AppUpdater.DismissListener {

    /**
     * Static and shared by all instances of this screen; set in onStart and cleared in onStop.
     */
    public static boolean isVisible = false;
    @Bind(R.id.voice_switch)
    SwitchButton voiceSwitch;
    @Bind(R.id.shake_switch)
    SwitchButton shakeSwitch;
    @Bind(R.id.version_name)
    TextView version_name;
    @Bind(R.id.land_switch)
    SwitchButton landSwitch;

    @OnClick(R.id.change_language)
    void changeLanguage() {
        startActivity(new Intent(this, ChangeLanguageActivity.class));
    }

    @OnClick(R.id.check_update)
    void checkUpdate() {
        // This activity serves as the AppUpdater's dismiss listener; both of its callbacks below
        // do nothing on this screen.
        new AppUpdater(this, this).checkUpdate(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_up);
        ButterKnife.bind(this);
        setTranslucentStatus();
        setupSwitches();
    }

    @Override
    protected void onStart() {
        super.onStart();
        isVisible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isVisible = false;
    }

    /**
     * 设置开关
     */
    private void setupSwitches() {
        final SharedPreferences prefs = AppConfig.getInstance().getPrefs();
        // One editor is shared by all three listeners; each apply commits whatever has been put on
        // it.
        final SharedPreferences.Editor editor = prefs.edit();
        // These defaults apply until a switch has been changed: voice and shake on, forceLand off.
        boolean shakeOn = prefs.getBoolean("shake", true);
        boolean voiceOn = prefs.getBoolean("voice", true);
        boolean landOn = prefs.getBoolean("forceLand", false);


        // States are set before the listeners are attached, so loading them does not write the
        // same values back.
        voiceSwitch.setChecked(voiceOn);
        shakeSwitch.setChecked(shakeOn);
        landSwitch.setChecked(landOn);

        // 语音播报开关
        voiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean("voice", isChecked);
                editor.apply();
            }
        });

        // 震动开关
        shakeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean("shake", isChecked);
                editor.apply();
            }
        });

        // 强制横屏开关
        landSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean("forceLand", isChecked);
                editor.apply();
            }
        });

        try {
            // If the package lookup fails, the label keeps whatever text the layout gives it.
            String pkName = this.getPackageName();
            String versionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
            version_name.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDialogDismissed(boolean clicked) {

    }

    @Override
    public void onFinished() {

    }
}
