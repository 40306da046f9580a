/*
 * Binds each view that SettleActivity declares with @Bind into the matching field, and clears
 * those fields again. bind runs one find-then-cast pair per field, and unbind sets the same fields
 * to null. Both take the target as type T, so any subclass of SettleActivity can use this binder.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import android.view.View;

import butterknife.ButterKnife;

import com.taltanix.daijia.driver.yuegeshifudaijia.R;

/**
 * ButterKnife looks this binder up for SettleActivity and calls bind once the activity's layout is
 * set, which SettleActivity.onCreate does through ButterKnife.bind(this).
 */
public class SettleActivity$$ViewBinder<T extends SettleActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is where views are searched; finder decides how to search it. Each lookup is required:
   * if an id is missing from the layout, findRequiredView throws and the remaining fields stay
   * unset. The third argument names the field in that error message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // castView casts the found view to the field's declared type, so the layout element for each
    // id must match that type: a TextView, EditText, ImageView, Button or RelativeLayout, as
    // SettleActivity declares it.
    view = finder.findRequiredView(source, R.id.customer_name, "field 'customer_name'");
    target.customer_name = finder.castView(view, R.id.customer_name, "field 'customer_name'");
    view = finder.findRequiredView(source, R.id.customer_type, "field 'customer_type'");
    target.customer_type = finder.castView(view, R.id.customer_type, "field 'customer_type'");
    view = finder.findRequiredView(source, R.id.customer_detail, "field 'customer_detail'");
    target.customer_detail = finder.castView(view, R.id.customer_detail, "field 'customer_detail'");
    view = finder.findRequiredView(source, R.id.pre_money, "field 'pre_money'");
    target.pre_money = finder.castView(view, R.id.pre_money, "field 'pre_money'");
    view = finder.findRequiredView(source, R.id.post_paid, "field 'post_paid'");
    target.post_paid = finder.castView(view, R.id.post_paid, "field 'post_paid'");
    view = finder.findRequiredView(source, R.id.qb_money, "field 'qb_money'");
    target.qb_money = finder.castView(view, R.id.qb_money, "field 'qb_money'");
    view = finder.findRequiredView(source, R.id.lc_money, "field 'lc_money'");
    target.lc_money = finder.castView(view, R.id.lc_money, "field 'lc_money'");
    view = finder.findRequiredView(source, R.id.travel_time_money, "field 'travel_time_money'");
    target.travel_time_money = finder.castView(view, R.id.travel_time_money, "field 'travel_time_money'");
    view = finder.findRequiredView(source, R.id.coupon_money, "field 'coupon_money'");
    target.coupon_money = finder.castView(view, R.id.coupon_money, "field 'coupon_money'");
    view = finder.findRequiredView(source, R.id.guolu_fee, "field 'guolu_fee'");
    target.guolu_fee = finder.castView(view, R.id.guolu_fee, "field 'guolu_fee'");
    view = finder.findRequiredView(source, R.id.yuanc_fee, "field 'yuanc_fee'");
    target.yuanc_fee = finder.castView(view, R.id.yuanc_fee, "field 'yuanc_fee'");
    view = finder.findRequiredView(source, R.id.other_fee, "field 'other_fee'");
    target.other_fee = finder.castView(view, R.id.other_fee, "field 'other_fee'");
    view = finder.findRequiredView(source, R.id.guolu_sub, "field 'guolu_sub'");
    target.guolu_sub = finder.castView(view, R.id.guolu_sub, "field 'guolu_sub'");
    view = finder.findRequiredView(source, R.id.guolu_add, "field 'guolu_add'");
    target.guolu_add = finder.castView(view, R.id.guolu_add, "field 'guolu_add'");
    view = finder.findRequiredView(source, R.id.yuanc_sub, "field 'yuanc_sub'");
    target.yuanc_sub = finder.castView(view, R.id.yuanc_sub, "field 'yuanc_sub'");
    view = finder.findRequiredView(source, R.id.yuanc_add, "field 'yuanc_add'");
    target.yuanc_add = finder.castView(view, R.id.yuanc_add, "field 'yuanc_add'");
    view = finder.findRequiredView(source, R.id.other_sub, "field 'other_sub'");
    target.other_sub = finder.castView(view, R.id.other_sub, "field 'other_sub'");
    view = finder.findRequiredView(source, R.id.other_add, "field 'other_add'");
    target.other_add = finder.castView(view, R.id.other_add, "field 'other_add'");
    view = finder.findRequiredView(source, R.id.drive_dis, "field 'drive_dis'");
    target.drive_dis = finder.castView(view, R.id.drive_dis, "field 'drive_dis'");
    view = finder.findRequiredView(source, R.id.drive_time, "field 'drive_time'");
    target.drive_time = finder.castView(view, R.id.drive_time, "field 'drive_time'");
    view = finder.findRequiredView(source, R.id.qr_img, "field 'qr_img'");
    target.qr_img = finder.castView(view, R.id.qr_img, "field 'qr_img'");
    view = finder.findRequiredView(source, R.id.hint_qr, "field 'hint_qr'");
    target.hint_qr = finder.castView(view, R.id.hint_qr, "field 'hint_qr'");
    view = finder.findRequiredView(source, R.id.btn_settle, "field 'btn_settle'");
    target.btn_settle = finder.castView(view, R.id.btn_settle, "field 'btn_settle'");
    view = finder.findRequiredView(source, R.id.wait_time, "field 'wait_time'");
    target.wait_time = finder.castView(view, R.id.wait_time, "field 'wait_time'");
    view = finder.findRequiredView(source, R.id.wait_time_money, "field 'wait_time_money'");
    target.wait_time_money = finder.castView(view, R.id.wait_time_money, "field 'wait_time_money'");
    view = finder.findRequiredView(source, R.id.edit_remark, "field 'edit_remark'");
    target.edit_remark = finder.castView(view, R.id.edit_remark, "field 'edit_remark'");
    // The description uses the Java field name couponContainer rather than the id
    // coupon_container, because error messages refer to the field.
    view = finder.findRequiredView(source, R.id.coupon_container, "field 'couponContainer'");
    target.couponContainer = finder.castView(view, R.id.coupon_container, "field 'couponContainer'");
  }

  /**
   * Clears every field that bind set, so the activity stops holding its views after unbinding.
   * Code that touches these fields after unbind will see null.
   */
  @Override public void unbind(T target) {
    target.customer_name = null;
    target.customer_type = null;
    target.customer_detail = null;
    target.pre_money = null;
    target.post_paid = null;
    target.qb_money = null;
    target.lc_money = null;
    target.travel_time_money = null;
    target.coupon_money = null;
    target.guolu_fee = null;
    target.yuanc_fee = null;
    target.other_fee = null;
    target.guolu_sub = null;
    target.guolu_add = null;
    target.yuanc_sub = null;
    target.yuanc_add = null;
    target.other_sub = null;
    target.other_add = null;
    target.drive_dis = null;
    target.drive_time = null;
    target.qr_img = null;
    target.hint_qr = null;
    target.btn_settle = null;
    target.wait_time = null;
    target.wait_time_money = null;
    target.edit_remark = null;
    target.couponContainer = null;
  }
}
