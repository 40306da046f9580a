/*
 * Looks up five timer TextViews and the action button of OldMiddleWaitActivity by id and stores
 * them on the target, then routes the button's clicks to the target's out method. unbind sets all
 * six fields back to null.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.taltanix.daijia.driver.yuegeshifudaijia.R;

public class OldMiddleWaitActivity$$ViewBinder<T extends OldMiddleWaitActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The five w4c_timer ids fill, in order, the fields that showWaitTime sets to the hundreds,
    // tens and units of minutes, then the tens and units of seconds.
    view = finder.findRequiredView(source, R.id.w4c_timer_0, "field 'min_hundred'");
    target.min_hundred = finder.castView(view, R.id.w4c_timer_0, "field 'min_hundred'");
    view = finder.findRequiredView(source, R.id.w4c_timer_1, "field 'min_ten'");
    target.min_ten = finder.castView(view, R.id.w4c_timer_1, "field 'min_ten'");
    view = finder.findRequiredView(source, R.id.w4c_timer_2, "field 'min_unit'");
    target.min_unit = finder.castView(view, R.id.w4c_timer_2, "field 'min_unit'");
    view = finder.findRequiredView(source, R.id.w4c_timer_3, "field 'sec_ten'");
    target.sec_ten = finder.castView(view, R.id.w4c_timer_3, "field 'sec_ten'");
    view = finder.findRequiredView(source, R.id.w4c_timer_4, "field 'sec_unit'");
    target.sec_unit = finder.castView(view, R.id.w4c_timer_4, "field 'sec_unit'");
    // The text names both the field and the click method, so a missing button reports both in its
    // error.
    view = finder.findRequiredView(source, R.id.middle_wait_btn, "field 'middle_wait_btn' and method 'out'");
    target.middle_wait_btn = finder.castView(view, R.id.middle_wait_btn, "field 'middle_wait_btn'");
    // DebouncingOnClickListener drops clicks that arrive right after one it has handled, so a
    // quick double tap calls out only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.out();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listener set in bind stays on the view.
   */
  @Override public void unbind(T target) {
    target.min_hundred = null;
    target.min_ten = null;
    target.min_unit = null;
    target.sec_ten = null;
    target.sec_unit = null;
    target.middle_wait_btn = null;
  }
}
