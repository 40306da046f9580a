/*
 * Connects an ApplyTixian activity to its layout. bind looks up each view by resource id and casts
 * it into the matching field, then attaches a debounced click handler on change_info that calls
 * change(); unbind clears the same fields again. bind must run after the layout is set, because
 * findRequiredView raises an error for any id the layout lacks.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.taltanix.daijia.driver.yuegeshifudaijia.R;

/**
 * Generic over T so the same binder also serves subclasses of ApplyTixian; Butter Knife finds it
 * by the class name plus the $$ViewBinder suffix.
 */
public class ApplyTixian$$ViewBinder<T extends ApplyTixian> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The string argument only labels the field or method in the error raised when the id is
    // missing or the view has the wrong type.
    view = finder.findRequiredView(source, R.id.pay_balance, "field 'payBalance'");
    target.payBalance = finder.castView(view, R.id.pay_balance, "field 'payBalance'");
    view = finder.findRequiredView(source, R.id.edit_money, "field 'editMoney'");
    target.editMoney = finder.castView(view, R.id.edit_money, "field 'editMoney'");
    view = finder.findRequiredView(source, R.id.btn_tixian, "field 'btnTixian'");
    target.btnTixian = finder.castView(view, R.id.btn_tixian, "field 'btnTixian'");
    view = finder.findRequiredView(source, R.id.edit_con, "field 'editCon'");
    target.editCon = finder.castView(view, R.id.edit_con, "field 'editCon'");
    view = finder.findRequiredView(source, R.id.edit_bank, "field 'editBank'");
    target.editBank = finder.castView(view, R.id.edit_bank, "field 'editBank'");
    view = finder.findRequiredView(source, R.id.edit_card_no, "field 'editCardNo'");
    target.editCardNo = finder.castView(view, R.id.edit_card_no, "field 'editCardNo'");
    view = finder.findRequiredView(source, R.id.edit_card_name, "field 'editCusName'");
    target.editCusName = finder.castView(view, R.id.edit_card_name, "field 'editCusName'");
    view = finder.findRequiredView(source, R.id.txt_con, "field 'txtCon'");
    target.txtCon = finder.castView(view, R.id.txt_con, "field 'txtCon'");
    view = finder.findRequiredView(source, R.id.bank_txt, "field 'bankTxt'");
    target.bankTxt = finder.castView(view, R.id.bank_txt, "field 'bankTxt'");
    view = finder.findRequiredView(source, R.id.card_no_txt, "field 'cardNoTxt'");
    target.cardNoTxt = finder.castView(view, R.id.card_no_txt, "field 'cardNoTxt'");
    view = finder.findRequiredView(source, R.id.cus_name, "field 'cusNameTxt'");
    target.cusNameTxt = finder.castView(view, R.id.cus_name, "field 'cusNameTxt'");
    // change_info gets no field; its view is fetched only to attach the listener, and
    // DebouncingOnClickListener ignores rapid repeat taps.
    view = finder.findRequiredView(source, R.id.change_info, "method 'change'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.change();
      }
    });
  }

  /**
   * Only the bound fields are nulled; the click listener on change_info stays attached to its
   * view.
   */
  @Override public void unbind(T target) {
    target.payBalance = null;
    target.editMoney = null;
    target.btnTixian = null;
    target.editCon = null;
    target.editBank = null;
    target.editCardNo = null;
    target.editCusName = null;
    target.txtCon = null;
    target.bankTxt = null;
    target.cardNoTxt = null;
    target.cusNameTxt = null;
  }
}
