/*
 * Attaches SetUpActivity's three switch fields and version label to the inflated layout, and sends
 * taps on the change-language and check-update views to the activity's matching methods. Each
 * lookup fails with its quoted description when the view is missing or of another type, and the
 * click listeners ignore very quick repeat taps. unbind clears the four fields but leaves both
 * click listeners in place.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import android.view.View;

import butterknife.ButterKnife;

import com.taltanix.daijia.driver.yuegeshifudaijia.R;

public class SetUpActivity$$ViewBinder<T extends com.taltanix.daijia.driver.yuegeshifudaijia.view.SetUpActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.voice_switch, "field 'voiceSwitch'");
        target.voiceSwitch = finder.castView(view, R.id.voice_switch, "field 'voiceSwitch'");
        view = finder.findRequiredView(source, R.id.shake_switch, "field 'shakeSwitch'");
        target.shakeSwitch = finder.castView(view, R.id.shake_switch, "field 'shakeSwitch'");
        view = finder.findRequiredView(source, R.id.version_name, "field 'version_name'");
        target.version_name = finder.castView(view, R.id.version_name, "field 'version_name'");
        view = finder.findRequiredView(source, R.id.land_switch, "field 'landSwitch'");
        target.landSwitch = finder.castView(view, R.id.land_switch, "field 'landSwitch'");
        // Click-only views are looked up but not kept in any field; the local view variable is
        // reused for each one.
        view = finder.findRequiredView(source, R.id.change_language, "method 'changeLanguage'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
                android.view.View p0
            ) {
                target.changeLanguage();
            }
        });
        view = finder.findRequiredView(source, R.id.check_update, "method 'checkUpdate'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
                android.view.View p0
            ) {
                target.checkUpdate();
            }
        });
    }

    /**
     * Each field that bind set is cleared here; the switch listeners the activity attached are not
     * touched.
     */
    @Override public void unbind(T target) {
        target.voiceSwitch = null;
        target.shakeSwitch = null;
        target.version_name = null;
        target.landSwitch = null;
    }
}
