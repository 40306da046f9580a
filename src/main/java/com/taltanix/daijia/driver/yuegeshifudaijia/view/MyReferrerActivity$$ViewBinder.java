/*
 * Looks up four views of MyReferrerActivity's layout by id in source, casts each to the type of
 * the field it fills, and stores it on the target. unbind sets the same four fields back to null
 * so the activity no longer holds its views.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import android.view.View;

import butterknife.ButterKnife;

import com.taltanix.daijia.driver.yuegeshifudaijia.R;

public class MyReferrerActivity$$ViewBinder<T extends MyReferrerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error quoting the text given here when the id is missing from
    // source, so a layout without this view fails at bind time rather than at first use.
    view = finder.findRequiredView(source, R.id.referrer_recyclerView, "field 'referrerRecyclerView'");
    target.referrerRecyclerView = finder.castView(view, R.id.referrer_recyclerView, "field 'referrerRecyclerView'");
    view = finder.findRequiredView(source, R.id.referrer_refreshLayout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.referrer_refreshLayout, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.referrer_number, "field 'tvNumber'");
    target.tvNumber = finder.castView(view, R.id.referrer_number, "field 'tvNumber'");
    view = finder.findRequiredView(source, R.id.empty_con, "field 'empty_con'");
    target.empty_con = finder.castView(view, R.id.empty_con, "field 'empty_con'");
  }

  @Override public void unbind(T target) {
    target.referrerRecyclerView = null;
    target.swipeRefreshLayout = null;
    target.tvNumber = null;
    target.empty_con = null;
  }
}
