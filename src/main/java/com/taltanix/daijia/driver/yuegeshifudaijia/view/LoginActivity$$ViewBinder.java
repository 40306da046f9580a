/*
 * Wires the login screen's views into a LoginActivity. bind looks up each required view by
 * resource id, casts it into the matching field of the target and attaches click listeners that
 * forward to the activity's handler methods. unbind clears those fields again. Every lookup is
 * required, so a layout lacking any of these ids makes bind throw with the quoted field or method
 * description, and bind can only succeed once the layout has been set.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.taltanix.daijia.driver.yuegeshifudaijia.R;

public class LoginActivity$$ViewBinder<T extends com.taltanix.daijia.driver.yuegeshifudaijia.view.LoginActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup, so each result is cast into its field or given its
        // listener before the variable is overwritten.
        View view;
        view = finder.findRequiredView(source, R.id.login_et_account, "field 'et_account'");
        target.et_account = finder.castView(view, R.id.login_et_account, "field 'et_account'");
        view = finder.findRequiredView(source, R.id.login_et_password, "field 'et_password'");
        target.et_password = finder.castView(view, R.id.login_et_password, "field 'et_password'");
        // The login button fills btn_login and also gets a click listener, so its description
        // names both the field and the method.
        view = finder.findRequiredView(source, R.id.login_button, "field 'btn_login' and method 'userLogin'");
        target.btn_login = finder.castView(view, R.id.login_button, "field 'btn_login'");
        // The debouncing listener ignores clicks that follow too closely on a handled one, so a
        // quick double tap calls userLogin once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.userLogin();
            }
        });
        view = finder.findRequiredView(source, R.id.checkbox_agreement, "field 'agreeCheck'");
        target.agreeCheck = finder.castView(view, R.id.checkbox_agreement, "field 'agreeCheck'");
        view = finder.findRequiredView(source, R.id.checkbox_remember, "field 'rememberPsw'");
        target.rememberPsw = finder.castView(view, R.id.checkbox_remember, "field 'rememberPsw'");
        // The agreement, forget and register views are bound only for their clicks; no field keeps
        // them, which is why unbind has nothing to clear for them.
        view = finder.findRequiredView(source, R.id.text_agreement, "method 'userAgreement'");
        view.setOnClickListener(new DebouncingOnClickListener()

        {
            @Override
            public void doClick(View v) {
                target.userAgreement();
            }
        });

        view = finder.findRequiredView(source, R.id.login_forget, "method 'userForget'");
        view.setOnClickListener(new DebouncingOnClickListener()

        {
            @Override
            public void doClick(View v) {
                target.userForget();
            }
        });

        view = finder.findRequiredView(source, R.id.login_register, "method 'register'");
        view.setOnClickListener(new DebouncingOnClickListener()

        {
            @Override
            public void doClick(View v) {
                target.register();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the five field references are nulled; the click listeners stay attached to the
        // views.
        target.et_account = null;
        target.et_password = null;
        target.btn_login = null;
        target.agreeCheck = null;
        target.rememberPsw = null;
    }
}
