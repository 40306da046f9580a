/*
 * Connects the views of an OrderMakeUpActivity layout to the activity's fields and routes their
 * events to its handler methods under Butter Knife's ViewBinder contract. bind looks up each
 * required view by resource id through the Finder, casts it to the target field's type, and, for
 * interactive views, attaches a listener that calls a method on the target. unbind later sets the
 * same fields back to null. bind has to run before the activity reads any of these fields. The
 * five business toggles report checked-state changes with the new value, while every other handler
 * is reached through a debounced click listener and takes no arguments.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.taltanix.daijia.driver.yuegeshifudaijia.R;

/**
 * Keeps no state of its own: every lookup and listener is made inside each call, so one bind call
 * does not depend on an earlier one. T may be the activity or any subclass, since only members the
 * activity declares are touched.
 */
public class OrderMakeUpActivity$$ViewBinder<T extends OrderMakeUpActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Looks views up in source through finder, strictly in the order written. If a view is absent,
   * findRequiredView fails, and the quoted description names the field or method that needed it in
   * the error. A failure part-way leaves the fields assigned before it set and all later fields
   * and listeners unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Reused for every lookup, so each listener has to be attached right after its own lookup,
    // before the next assignment replaces the view.
    View view;
    view = finder.findRequiredView(source, R.id.subclass_layout, "field 'subclass_layout'");
    // castView converts to the declared type of subclass_layout. If the layout puts a different
    // widget type under this id, the failure happens here rather than later inside the activity.
    target.subclass_layout = finder.castView(view, R.id.subclass_layout, "field 'subclass_layout'");
    view = finder.findRequiredView(source, R.id.order_RecyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.order_RecyclerView, "field 'recyclerView'");
    // The description lists both the field and the handler, so a missing id reports every member
    // that depends on it.
    view = finder.findRequiredView(source, R.id.business_zhuanche, "field 'zhuancheBtn' and method 'zhuanChe'");
    // The raw view is cast to CompoundButton for the listener below, so the widget under
    // business_zhuanche must be a checkable button whatever type the field declares.
    target.zhuancheBtn = finder.castView(view, R.id.business_zhuanche, "field 'zhuancheBtn'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        // Android calls this on every change of checked state, including changes made with
        // setChecked from code. Setting these toggles programmatically therefore also runs the
        // target's handler, and isChecked carries the new state.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          target.zhuanChe(isChecked);
        }
      });
    view = finder.findRequiredView(source, R.id.business_daijia, "field 'daijiaBtn' and method 'daiJia'");
    target.daijiaBtn = finder.castView(view, R.id.business_daijia, "field 'daijiaBtn'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          // Called with false as well as true, so daiJia runs both when this toggle is turned off
          // and when it is turned on; the other four toggles behave the same way.
          target.daiJia(isChecked);
        }
      });
    view = finder.findRequiredView(source, R.id.business_paotui, "field 'paotuiBtn' and method 'paoTui'");
    target.paotuiBtn = finder.castView(view, R.id.business_paotui, "field 'paotuiBtn'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          target.paoTui(isChecked);
        }
      });
    view = finder.findRequiredView(source, R.id.business_huoyun, "field 'huoyunBtn' and method 'huoYun'");
    target.huoyunBtn = finder.castView(view, R.id.business_huoyun, "field 'huoyunBtn'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          target.huoYun(isChecked);
        }
      });
    view = finder.findRequiredView(source, R.id.business_zhuanxian, "field 'zhuanxianBtn' and method 'zhuanxian'");
    target.zhuanxianBtn = finder.castView(view, R.id.business_zhuanxian, "field 'zhuanxianBtn'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          target.zhuanxian(isChecked);
        }
      });
    // From here on, plain clicks go through DebouncingOnClickListener rather than the
    // checked-change path used by the toggles above.
    view = finder.findRequiredView(source, R.id.order_time, "field 'orderTimeBtn' and method 'showTimePickerDialog'");
    target.orderTimeBtn = finder.castView(view, R.id.order_time, "field 'orderTimeBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.showTimePickerDialog();
        }
      });
    view = finder.findRequiredView(source, R.id.order_location, "field 'startLoc' and method 'startPlace'");
    target.startLoc = finder.castView(view, R.id.order_location, "field 'startLoc'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.startPlace();
        }
      });
    // The six space views get fields but no listener. Their lookup order (1, 0, 2, 3, 4, 5) has no
    // effect, because each lookup is independent of the others.
    view = finder.findRequiredView(source, R.id.space_1, "field 'space1'");
    target.space1 = finder.castView(view, R.id.space_1, "field 'space1'");
    view = finder.findRequiredView(source, R.id.space_0, "field 'space0'");
    target.space0 = finder.castView(view, R.id.space_0, "field 'space0'");
    view = finder.findRequiredView(source, R.id.space_2, "field 'space2'");
    target.space2 = finder.castView(view, R.id.space_2, "field 'space2'");
    view = finder.findRequiredView(source, R.id.space_3, "field 'space3'");
    target.space3 = finder.castView(view, R.id.space_3, "field 'space3'");
    view = finder.findRequiredView(source, R.id.space_4, "field 'space4'");
    target.space4 = finder.castView(view, R.id.space_4, "field 'space4'");
    view = finder.findRequiredView(source, R.id.space_5, "field 'space5'");
    target.space5 = finder.castView(view, R.id.space_5, "field 'space5'");
    view = finder.findRequiredView(source, R.id.end_location, "field 'endLoc' and method 'endPlace'");
    target.endLoc = finder.castView(view, R.id.end_location, "field 'endLoc'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.endPlace();
        }
      });
    view = finder.findRequiredView(source, R.id.mileage_txt, "field 'mileageTxt'");
    target.mileageTxt = finder.castView(view, R.id.mileage_txt, "field 'mileageTxt'");
    view = finder.findRequiredView(source, R.id.es_money_con, "field 'es_money_con'");
    target.es_money_con = finder.castView(view, R.id.es_money_con, "field 'es_money_con'");
    view = finder.findRequiredView(source, R.id.es_money_txt, "field 'es_money_txt'");
    target.es_money_txt = finder.castView(view, R.id.es_money_txt, "field 'es_money_txt'");
    view = finder.findRequiredView(source, R.id.loading_cash_container, "field 'loading_cash_container'");
    target.loading_cash_container = finder.castView(view, R.id.loading_cash_container, "field 'loading_cash_container'");
    view = finder.findRequiredView(source, R.id.loading_cash, "field 'loading_cash'");
    target.loading_cash = finder.castView(view, R.id.loading_cash, "field 'loading_cash'");
    view = finder.findRequiredView(source, R.id.root_view, "field 'rootView'");
    target.rootView = finder.castView(view, R.id.root_view, "field 'rootView'");
    // The field name and the id differ here: editFlightNumber is filled from train_or_airplane. A
    // rename on either side must update this pair and its description string together.
    view = finder.findRequiredView(source, R.id.train_or_airplane, "field 'editFlightNumber'");
    target.editFlightNumber = finder.castView(view, R.id.train_or_airplane, "field 'editFlightNumber'");
    view = finder.findRequiredView(source, R.id.about, "field 'about'");
    target.about = finder.castView(view, R.id.about, "field 'about'");
    view = finder.findRequiredView(source, R.id.unit, "field 'unit'");
    target.unit = finder.castView(view, R.id.unit, "field 'unit'");
    view = finder.findRequiredView(source, R.id.line_con, "field 'line_con'");
    target.line_con = finder.castView(view, R.id.line_con, "field 'line_con'");
    view = finder.findRequiredView(source, R.id.line_start_addr, "field 'line_start_addr'");
    target.line_start_addr = finder.castView(view, R.id.line_start_addr, "field 'line_start_addr'");
    view = finder.findRequiredView(source, R.id.line_end_addr, "field 'line_end_addr'");
    target.line_end_addr = finder.castView(view, R.id.line_end_addr, "field 'line_end_addr'");
    view = finder.findRequiredView(source, R.id.zhuanxian_se_con, "field 'zhuanxian_se_con'");
    target.zhuanxian_se_con = finder.castView(view, R.id.zhuanxian_se_con, "field 'zhuanxian_se_con'");
    view = finder.findRequiredView(source, R.id.zhuanxian_start_city, "field 'zhuanxian_start_city'");
    target.zhuanxian_start_city = finder.castView(view, R.id.zhuanxian_start_city, "field 'zhuanxian_start_city'");
    // A click on the zhuanxian start address calls choiceStart, while zhuanxian_start_city next to
    // it is bound without any listener; the end pair below follows the same split with choiceEnd.
    view = finder.findRequiredView(source, R.id.zhuanxian_start_addr, "field 'zhuanxian_start_addr' and method 'choiceStart'");
    target.zhuanxian_start_addr = finder.castView(view, R.id.zhuanxian_start_addr, "field 'zhuanxian_start_addr'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.choiceStart();
        }
      });
    view = finder.findRequiredView(source, R.id.zhuanxian_end_city, "field 'zhuanxian_end_city'");
    target.zhuanxian_end_city = finder.castView(view, R.id.zhuanxian_end_city, "field 'zhuanxian_end_city'");
    view = finder.findRequiredView(source, R.id.zhuanxian_end_addr, "field 'zhuanxian_end_addr' and method 'choiceEnd'");
    target.zhuanxian_end_addr = finder.castView(view, R.id.zhuanxian_end_addr, "field 'zhuanxian_end_addr'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.choiceEnd();
        }
      });
    view = finder.findRequiredView(source, R.id.cus_no, "field 'cus_no' and method 'cusNochange'");
    target.cus_no = finder.castView(view, R.id.cus_no, "field 'cus_no'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.cusNochange();
        }
      });
    // The b_ start and end address, phone and name views are fields only. Clicks on their
    // containers, b_start_container and b_end_container, are bound further down and go to hyStart
    // and hyEnd.
    view = finder.findRequiredView(source, R.id.budan_freight_jing, "field 'budan_freight_jing'");
    target.budan_freight_jing = finder.castView(view, R.id.budan_freight_jing, "field 'budan_freight_jing'");
    view = finder.findRequiredView(source, R.id.b_start_addr, "field 'b_start_addr'");
    target.b_start_addr = finder.castView(view, R.id.b_start_addr, "field 'b_start_addr'");
    view = finder.findRequiredView(source, R.id.b_start_phone, "field 'b_start_phone'");
    target.b_start_phone = finder.castView(view, R.id.b_start_phone, "field 'b_start_phone'");
    view = finder.findRequiredView(source, R.id.b_start_name, "field 'b_start_name'");
    target.b_start_name = finder.castView(view, R.id.b_start_name, "field 'b_start_name'");
    view = finder.findRequiredView(source, R.id.b_end_addr, "field 'b_end_addr'");
    target.b_end_addr = finder.castView(view, R.id.b_end_addr, "field 'b_end_addr'");
    view = finder.findRequiredView(source, R.id.b_end_phone, "field 'b_end_phone'");
    target.b_end_phone = finder.castView(view, R.id.b_end_phone, "field 'b_end_phone'");
    view = finder.findRequiredView(source, R.id.b_end_name, "field 'b_end_name'");
    target.b_end_name = finder.castView(view, R.id.b_end_name, "field 'b_end_name'");
    view = finder.findRequiredView(source, R.id.jing_recycler, "field 'jing_recycler'");
    target.jing_recycler = finder.castView(view, R.id.jing_recycler, "field 'jing_recycler'");
    // add_jing triggers addJing. jing_recycler above is bound only as a field, so nothing here
    // fills or observes it.
    view = finder.findRequiredView(source, R.id.add_jing, "field 'add_jing' and method 'addJing'");
    target.add_jing = finder.castView(view, R.id.add_jing, "field 'add_jing'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.addJing();
        }
      });
    view = finder.findRequiredView(source, R.id.daijia_xian_con, "field 'daijia_xian_con'");
    target.daijia_xian_con = finder.castView(view, R.id.daijia_xian_con, "field 'daijia_xian_con'");
    // changeCalcCon and the separate change_calc view further down lead to different handlers,
    // changeCalc and toSelectCalc.
    view = finder.findRequiredView(source, R.id.change_calc_con, "field 'changeCalcCon' and method 'changeCalc'");
    target.changeCalcCon = finder.castView(view, R.id.change_calc_con, "field 'changeCalcCon'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.changeCalc();
        }
      });
    view = finder.findRequiredView(source, R.id.budan_freight_remark, "field 'budan_freight_remark'");
    target.budan_freight_remark = finder.castView(view, R.id.budan_freight_remark, "field 'budan_freight_remark'");
    // need_move, need_receipt and need_return_money each call their own handler on click. The
    // moveJiao, huidanJiao, huikuanJiao and huikuan_money views bound near them are fields with no
    // listener.
    view = finder.findRequiredView(source, R.id.need_move, "field 'need_move' and method 'needMove'");
    target.need_move = finder.castView(view, R.id.need_move, "field 'need_move'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.needMove();
        }
      });
    view = finder.findRequiredView(source, R.id.move_jiao, "field 'moveJiao'");
    target.moveJiao = finder.castView(view, R.id.move_jiao, "field 'moveJiao'");
    view = finder.findRequiredView(source, R.id.huidan_jiao, "field 'huidanJiao'");
    target.huidanJiao = finder.castView(view, R.id.huidan_jiao, "field 'huidanJiao'");
    view = finder.findRequiredView(source, R.id.huikuan_jiao, "field 'huikuanJiao'");
    target.huikuanJiao = finder.castView(view, R.id.huikuan_jiao, "field 'huikuanJiao'");
    view = finder.findRequiredView(source, R.id.rule_name, "field 'ruleNameTxt'");
    target.ruleNameTxt = finder.castView(view, R.id.rule_name, "field 'ruleNameTxt'");
    view = finder.findRequiredView(source, R.id.need_receipt, "field 'need_receipt' and method 'needReceipt'");
    target.need_receipt = finder.castView(view, R.id.need_receipt, "field 'need_receipt'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.needReceipt();
        }
      });
    view = finder.findRequiredView(source, R.id.freight_order_content, "field 'freightContent' and method 'freightRemark'");
    target.freightContent = finder.castView(view, R.id.freight_order_content, "field 'freightContent'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.freightRemark();
        }
      });
    view = finder.findRequiredView(source, R.id.need_return_money, "field 'need_return_money' and method 'needReturnMoney'");
    target.need_return_money = finder.castView(view, R.id.need_return_money, "field 'need_return_money'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.needReturnMoney();
        }
      });
    view = finder.findRequiredView(source, R.id.huikuan_money, "field 'huikuan_money'");
    target.huikuan_money = finder.castView(view, R.id.huikuan_money, "field 'huikuan_money'");
    // Unlike the business toggles, these two check boxes get no checked-change listener here, so
    // the activity learns their state only when it reads the fields.
    view = finder.findRequiredView(source, R.id.djx_check_box, "field 'djxCheckBox'");
    target.djxCheckBox = finder.castView(view, R.id.djx_check_box, "field 'djxCheckBox'");
    view = finder.findRequiredView(source, R.id.ywx_check_box, "field 'ywxCheckBox'");
    target.ywxCheckBox = finder.castView(view, R.id.ywx_check_box, "field 'ywxCheckBox'");
    view = finder.findRequiredView(source, R.id.order_content, "field 'orderContent' and method 'content'");
    target.orderContent = finder.castView(view, R.id.order_content, "field 'orderContent'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.content();
        }
      });
    view = finder.findRequiredView(source, R.id.order_phone, "field 'orderPhone'");
    target.orderPhone = finder.castView(view, R.id.order_phone, "field 'orderPhone'");
    view = finder.findRequiredView(source, R.id.order_contact, "field 'orderContact'");
    target.orderContact = finder.castView(view, R.id.order_contact, "field 'orderContact'");
    // From this lookup on, views are bound for their click handler only. No field is assigned, so
    // unbind has nothing to clear for them, and the activity cannot reach these views through a
    // field.
    view = finder.findRequiredView(source, R.id.change_se, "method 'changeSe'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.changeSe();
        }
      });
    view = finder.findRequiredView(source, R.id.b_start_container, "method 'hyStart'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.hyStart();
        }
      });
    view = finder.findRequiredView(source, R.id.b_end_container, "method 'hyEnd'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.hyEnd();
        }
      });
    // change_calc is a different id from change_calc_con bound earlier, and each id has its own
    // handler.
    view = finder.findRequiredView(source, R.id.change_calc, "method 'toSelectCalc'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.toSelectCalc();
        }
      });
    // baoxian_detail and fee_detail, like the views below them, exist here only to route a click
    // to a no-argument method on the target.
    view = finder.findRequiredView(source, R.id.baoxian_detail, "method 'baoxianDetail'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.baoxianDetail();
        }
      });
    view = finder.findRequiredView(source, R.id.fee_detail, "method 'feeDetail'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.feeDetail();
        }
      });
    // order_create is the last lookup, so createOrder is attached only if every required view
    // before it was found.
    view = finder.findRequiredView(source, R.id.order_create, "method 'createOrder'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.createOrder();
        }
      });
  }

  /**
   * Sets back to null every field that bind assigned, in the same order. Views bound only for a
   * handler have no field and are skipped. Listeners attached in bind are not removed here; they
   * stay on their views, each still holding the target it was created with.
   */
  @Override public void unbind(T target) {
    target.subclass_layout = null;
    target.recyclerView = null;
    target.zhuancheBtn = null;
    target.daijiaBtn = null;
    target.paotuiBtn = null;
    target.huoyunBtn = null;
    target.zhuanxianBtn = null;
    target.orderTimeBtn = null;
    target.startLoc = null;
    target.space1 = null;
    target.space0 = null;
    target.space2 = null;
    target.space3 = null;
    target.space4 = null;
    target.space5 = null;
    target.endLoc = null;
    target.mileageTxt = null;
    target.es_money_con = null;
    target.es_money_txt = null;
    target.loading_cash_container = null;
    target.loading_cash = null;
    target.rootView = null;
    target.editFlightNumber = null;
    target.about = null;
    target.unit = null;
    target.line_con = null;
    target.line_start_addr = null;
    target.line_end_addr = null;
    target.zhuanxian_se_con = null;
    target.zhuanxian_start_city = null;
    target.zhuanxian_start_addr = null;
    target.zhuanxian_end_city = null;
    target.zhuanxian_end_addr = null;
    target.cus_no = null;
    target.budan_freight_jing = null;
    target.b_start_addr = null;
    target.b_start_phone = null;
    target.b_start_name = null;
    target.b_end_addr = null;
    target.b_end_phone = null;
    target.b_end_name = null;
    target.jing_recycler = null;
    target.add_jing = null;
    target.daijia_xian_con = null;
    target.changeCalcCon = null;
    target.budan_freight_remark = null;
    target.need_move = null;
    target.moveJiao = null;
    target.huidanJiao = null;
    target.huikuanJiao = null;
    target.ruleNameTxt = null;
    target.need_receipt = null;
    target.freightContent = null;
    target.need_return_money = null;
    target.huikuan_money = null;
    target.djxCheckBox = null;
    target.ywxCheckBox = null;
    target.orderContent = null;
    target.orderPhone = null;
    target.orderContact = null;
  }
}
