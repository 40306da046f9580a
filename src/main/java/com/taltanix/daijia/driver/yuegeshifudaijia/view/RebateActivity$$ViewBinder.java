/*
 * Attaches RebateActivity's four view fields to the views of the inflated layout and detaches them
 * again. bind looks up each id in the source, failing with the quoted field description when a
 * view is missing, and then casts it to the field's type. unbind sets the same four fields back to
 * null, so the activity no longer holds the views.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import android.view.View;

import butterknife.ButterKnife;

import com.taltanix.daijia.driver.yuegeshifudaijia.R;

public class RebateActivity$$ViewBinder<T extends com.taltanix.daijia.driver.yuegeshifudaijia.view.RebateActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.rebate_recyclerView, "field 'rebateRecyclerView'");
        target.rebateRecyclerView = finder.castView(view, R.id.rebate_recyclerView, "field 'rebateRecyclerView'");
        view = finder.findRequiredView(source, R.id.rebate_refreshLayout, "field 'swipeRefreshLayout'");
        target.swipeRefreshLayout = finder.castView(view, R.id.rebate_refreshLayout, "field 'swipeRefreshLayout'");
        view = finder.findRequiredView(source, R.id.rebate_number, "field 'rebate_number'");
        target.rebate_number = finder.castView(view, R.id.rebate_number, "field 'rebate_number'");
        view = finder.findRequiredView(source, R.id.empty_con, "field 'empty_con'");
        target.empty_con = finder.castView(view, R.id.empty_con, "field 'empty_con'");
    }

    /**
     * Only the fields are cleared; nothing here removes listeners the activity set on these views.
     */
    @Override public void unbind(T target) {
        target.rebateRecyclerView = null;
        target.swipeRefreshLayout = null;
        target.rebate_number = null;
        target.empty_con = null;
    }
}
