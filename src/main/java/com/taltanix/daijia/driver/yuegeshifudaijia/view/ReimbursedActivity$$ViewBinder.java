/*
 * Connects ReimbursedActivity's reason and amount inputs to their layout views, and routes taps on
 * the back and submit views to the activity's back and submit methods. Each lookup fails with its
 * quoted description if the view is missing. Clicks go through a debouncing listener, so repeat
 * taps in very quick succession are ignored rather than calling the method again. unbind clears
 * only the two fields; the click listeners stay on the views.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import android.view.View;

import butterknife.ButterKnife;

import com.taltanix.daijia.driver.yuegeshifudaijia.R;

public class ReimbursedActivity$$ViewBinder<T extends com.taltanix.daijia.driver.yuegeshifudaijia.view.ReimbursedActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.reimbursed_reason, "field 'reimbursed_reason'");
        target.reimbursed_reason = finder.castView(view, R.id.reimbursed_reason, "field 'reimbursed_reason'");
        view = finder.findRequiredView(source, R.id.reimbursed_money, "field 'reimbursed_money'");
        target.reimbursed_money = finder.castView(view, R.id.reimbursed_money, "field 'reimbursed_money'");
        view = finder.findRequiredView(source, R.id.reimbursed_back, "method 'back'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
                android.view.View p0
            ) {
                target.back();
            }
        });
        view = finder.findRequiredView(source, R.id.register_submit, "method 'submit'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
                android.view.View p0
            ) {
                target.submit();
            }
        });
    }

    @Override public void unbind(T target) {
        target.reimbursed_reason = null;
        target.reimbursed_money = null;
    }
}
