/*
 * Connects MessageActivity's four view fields to the views with the matching ids in source, and
 * clears them again. findRequiredView and castView fail with the quoted field description when a
 * view is missing or has the wrong type, so a layout that drops one of these ids breaks at bind
 * time.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import android.view.View;

import butterknife.ButterKnife;

import com.taltanix.daijia.driver.yuegeshifudaijia.R;

public class MessageActivity$$ViewBinder<T extends MessageActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.message_recyclerView, "field 'messageRecyclerView'");
    target.messageRecyclerView = finder.castView(view, R.id.message_recyclerView, "field 'messageRecyclerView'");
    view = finder.findRequiredView(source, R.id.message_refreshLayout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.message_refreshLayout, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.empty_con, "field 'empty_con'");
    target.empty_con = finder.castView(view, R.id.empty_con, "field 'empty_con'");
    view = finder.findRequiredView(source, R.id.read_all_menu, "field 'readAllMenu'");
    target.readAllMenu = finder.castView(view, R.id.read_all_menu, "field 'readAllMenu'");
  }

  /**
   * Sets each bound field back to null so the activity no longer holds the views after unbinding.
   */
  @Override public void unbind(T target) {
    target.messageRecyclerView = null;
    target.swipeRefreshLayout = null;
    target.empty_con = null;
    target.readAllMenu = null;
  }
}
