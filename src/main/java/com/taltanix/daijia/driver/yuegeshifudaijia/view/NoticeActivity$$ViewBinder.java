/*
 * Looks up NoticeActivity's list, refresh layout and empty container by id, casts each to its
 * field's type, and stores it on the target. unbind sets those three fields back to null.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import android.view.View;

import butterknife.ButterKnife;

import com.taltanix.daijia.driver.yuegeshifudaijia.R;

public class NoticeActivity$$ViewBinder<T extends NoticeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id fails here with an error quoting the field name given in the text.
    view = finder.findRequiredView(source, R.id.notice_recyclerView, "field 'notice_recyclerView'");
    target.notice_recyclerView = finder.castView(view, R.id.notice_recyclerView, "field 'notice_recyclerView'");
    view = finder.findRequiredView(source, R.id.notice_refreshLayout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.notice_refreshLayout, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.empty_con, "field 'empty_con'");
    target.empty_con = finder.castView(view, R.id.empty_con, "field 'empty_con'");
  }

  @Override public void unbind(T target) {
    target.notice_recyclerView = null;
    target.swipeRefreshLayout = null;
    target.empty_con = null;
  }
}
