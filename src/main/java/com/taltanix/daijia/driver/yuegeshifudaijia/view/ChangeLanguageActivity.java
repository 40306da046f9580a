/*
 * Shows the stored language choice; a new pick is saved, DriverApp is asked to reapply the
 * configuration, and the screen closes.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.taltanix.daijia.driver.yuegeshifudaijia.AppConfig;
import com.taltanix.daijia.driver.yuegeshifudaijia.DriverApp;
import com.taltanix.daijia.driver.yuegeshifudaijia.R;

/**
 * Picks the app language: 1 follows the system, 2 simplified Chinese, 3 traditional Chinese. The
 * choice is stored as user_choice_language and applied by DriverApp.
 */
public class ChangeLanguageActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_language);
        setTranslucentStatus();

        RadioGroup group = findViewById(R.id.language_group);
        // 1 is the default when nothing is stored, and any unknown value also selects the system
        // option.
        int language = AppConfig.getInstance().getPrefs().getInt("user_choice_language", 1);
        if (language == 2) {
            group.check(R.id.language_zh_cn);
        } else if (language == 3) {
            group.check(R.id.language_zh_tw);
        } else {
            group.check(R.id.language_system);
        }
        // Attached after the initial check() so restoring the saved choice does not save it again
        // and close the screen.
        group.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int language = 1;
        if (checkedId == R.id.language_zh_cn) {
            language = 2;
        } else if (checkedId == R.id.language_zh_tw) {
            language = 3;
        }
        AppConfig.getInstance().getPrefs().edit().putInt("user_choice_language", language).apply();
        // apply() updates the in-memory preferences at once, so DriverApp already sees the new
        // value when it handles the current configuration.
        DriverApp.getInstance().onConfigurationChanged(getResources().getConfiguration());
        finish();
    }
}
