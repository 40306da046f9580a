/*
 * Connects the eight annotated fields of PayCentreActivity to views in its layout: bind looks up
 * each id in the source, casts the view to the field's declared type and assigns it, and unbind
 * clears the same fields. bind has to run after the layout is set, as onCreate does, and before
 * any of these fields is read.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import android.view.View;

import butterknife.ButterKnife;

import com.taltanix.daijia.driver.yuegeshifudaijia.R;

public class PayCentreActivity$$ViewBinder<T extends com.taltanix.daijia.driver.yuegeshifudaijia.view.PayCentreActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws an exception naming the quoted field if the id is absent. A layout
    // missing any of these ids therefore stops binding at that point instead of leaving a null
    // field.
    view = finder.findRequiredView(source, R.id.pay_balance, "field 'pay_balance'");
    target.pay_balance = finder.castView(view, R.id.pay_balance, "field 'pay_balance'");
    view = finder.findRequiredView(source, R.id.pay_100yuan, "field 'pay_100yuan'");
    target.pay_100yuan = finder.castView(view, R.id.pay_100yuan, "field 'pay_100yuan'");
    view = finder.findRequiredView(source, R.id.pay_300yuan, "field 'pay_300yuan'");
    target.pay_300yuan = finder.castView(view, R.id.pay_300yuan, "field 'pay_300yuan'");
    view = finder.findRequiredView(source, R.id.pay_500yuan, "field 'pay_500yuan'");
    target.pay_500yuan = finder.castView(view, R.id.pay_500yuan, "field 'pay_500yuan'");
    view = finder.findRequiredView(source, R.id.pay_custom, "field 'pay_custom'");
    target.pay_custom = finder.castView(view, R.id.pay_custom, "field 'pay_custom'");
    view = finder.findRequiredView(source, R.id.pay_wenXin, "field 'pay_wenXin'");
    target.pay_wenXin = finder.castView(view, R.id.pay_wenXin, "field 'pay_wenXin'");
    view = finder.findRequiredView(source, R.id.pay_zhiFuBao, "field 'pay_zhiFuBao'");
    target.pay_zhiFuBao = finder.castView(view, R.id.pay_zhiFuBao, "field 'pay_zhiFuBao'");
    view = finder.findRequiredView(source, R.id.pay_yi, "field 'pay_yi'");
    target.pay_yi = finder.castView(view, R.id.pay_yi, "field 'pay_yi'");
  }

  /**
   * Nulls every field that bind set, so the activity no longer holds references to these views.
   */
  @Override public void unbind(T target) {
    target.pay_balance = null;
    target.pay_100yuan = null;
    target.pay_300yuan = null;
    target.pay_500yuan = null;
    target.pay_custom = null;
    target.pay_wenXin = null;
    target.pay_zhiFuBao = null;
    target.pay_yi = null;
  }
}
