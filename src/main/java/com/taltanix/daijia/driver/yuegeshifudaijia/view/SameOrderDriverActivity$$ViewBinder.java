/*
 * Attaches SameOrderDriverActivity's driver list, refresh layout and empty-state text to the
 * inflated layout by id, failing with the quoted description when a view is missing or of another
 * type. unbind sets the three fields back to null.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import android.view.View;

import butterknife.ButterKnife;

import com.taltanix.daijia.driver.yuegeshifudaijia.R;

public class SameOrderDriverActivity$$ViewBinder<T extends com.taltanix.daijia.driver.yuegeshifudaijia.view.SameOrderDriverActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.driver_recyclerView, "field 'recyclerView'");
        target.recyclerView = finder.castView(view, R.id.driver_recyclerView, "field 'recyclerView'");
        view = finder.findRequiredView(source, R.id.driver_refreshLayout, "field 'swipeRefreshLayout'");
        target.swipeRefreshLayout = finder.castView(view, R.id.driver_refreshLayout, "field 'swipeRefreshLayout'");
        view = finder.findRequiredView(source, R.id.no_same_order, "field 'noSameOrder'");
        target.noSameOrder = finder.castView(view, R.id.no_same_order, "field 'noSameOrder'");
    }

    /**
     * Clears exactly the three fields that bind assigned; no listeners are involved in this
     * binder.
     */
    @Override public void unbind(T target) {
        target.recyclerView = null;
        target.swipeRefreshLayout = null;
        target.noSameOrder = null;
    }
}
