/*
 * Connects each widget that HYFlowActivity declares to the inflated layout, and wires its click
 * handlers to the activity's methods. bind runs once with the finder and source that ButterKnife
 * hands it. For each id it finds the view, casts it to the field's type, stores it on the target,
 * and attaches any listener. Most ids feed both a field and a handler, a few feed only a field,
 * and the rest feed only a handler. unbind later clears every stored field, so the activity must
 * not touch these views after that call.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.mvp.hy;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.taltanix.daijia.driver.yuegeshifudaijia.R;

/**
 * Generic over the activity type, so any subclass of HYFlowActivity can reuse the same bindings.
 * ButterKnife finds this class at runtime by appending the $$ViewBinder suffix to the target's
 * class name.
 */
public class HYFlowActivity$$ViewBinder<T extends com.taltanix.daijia.driver.yuegeshifudaijia.mvp.hy.HYFlowActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One scratch reference is reused for every lookup. Each field is assigned right after its own
    // lookup, so reusing the variable never mixes views up.
    View view;
    // findRequiredView fails at once if the id is not in the inflated layout. The quoted text
    // names the field in that error, so a missing id is reported when the screen opens, not later
    // as a null on first use.
    view = finder.findRequiredView(source, R.id.begin_menu, "field 'menu'");
    target.menu = finder.castView(view, R.id.begin_menu, "field 'menu'");
    view = finder.findRequiredView(source, R.id.slider, "field 'slideView'");
    target.slideView = finder.castView(view, R.id.slider, "field 'slideView'");
    view = finder.findRequiredView(source, R.id.begin_title, "field 'title'");
    target.title = finder.castView(view, R.id.begin_title, "field 'title'");
    // The description names both the field and the method, because this single view fills the
    // beginGO field and also fires toAppoint on click.
    view = finder.findRequiredView(source, R.id.to_appointment, "field 'beginGO' and method 'toAppoint'");
    target.beginGO = finder.castView(view, R.id.to_appointment, "field 'beginGO'");
    // Every click handler here is a DebouncingOnClickListener. ButterKnife's version drops a
    // second debounced click that arrives before the first has finished its dispatch, so a double
    // tap cannot run a state-changing call such as toAppoint or startDrive twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.toAppoint();
        }
      });
    view = finder.findRequiredView(source, R.id.settle_layout, "field 'settleLayout'");
    target.settleLayout = finder.castView(view, R.id.settle_layout, "field 'settleLayout'");
    view = finder.findRequiredView(source, R.id.go_layout, "field 'timeberLayout'");
    target.timeberLayout = finder.castView(view, R.id.go_layout, "field 'timeberLayout'");
    view = finder.findRequiredView(source, R.id.cus_name, "field 'cus_name'");
    target.cus_name = finder.castView(view, R.id.cus_name, "field 'cus_name'");
    view = finder.findRequiredView(source, R.id.to_place, "field 'to_place'");
    target.to_place = finder.castView(view, R.id.to_place, "field 'to_place'");
    view = finder.findRequiredView(source, R.id.begin_type, "field 'begin_type'");
    target.begin_type = finder.castView(view, R.id.begin_type, "field 'begin_type'");
    view = finder.findRequiredView(source, R.id.call_client, "field 'call_client' and method 'callClient'");
    target.call_client = finder.castView(view, R.id.call_client, "field 'call_client'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.callClient();
        }
      });
    view = finder.findRequiredView(source, R.id.wait_time, "field 'wait_time'");
    target.wait_time = finder.castView(view, R.id.wait_time, "field 'wait_time'");
    view = finder.findRequiredView(source, R.id.wait_money, "field 'wait_money'");
    target.wait_money = finder.castView(view, R.id.wait_money, "field 'wait_money'");
    // This button's handler, startDrive, reads the button's own label to choose between settling
    // and driving on. The field has to be bound before that first click.
    view = finder.findRequiredView(source, R.id.wait_layout_btn, "field 'wait_layout_btn' and method 'startDrive'");
    target.wait_layout_btn = finder.castView(view, R.id.wait_layout_btn, "field 'wait_layout_btn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.startDrive();
        }
      });
    view = finder.findRequiredView(source, R.id.go_run_time, "field 'go_run_time'");
    target.go_run_time = finder.castView(view, R.id.go_run_time, "field 'go_run_time'");
    view = finder.findRequiredView(source, R.id.go_wait_time, "field 'go_wait_time'");
    target.go_wait_time = finder.castView(view, R.id.go_wait_time, "field 'go_wait_time'");
    view = finder.findRequiredView(source, R.id.go_service_money, "field 'go_service_money'");
    target.go_service_money = finder.castView(view, R.id.go_service_money, "field 'go_service_money'");
    view = finder.findRequiredView(source, R.id.go_run_mileage, "field 'go_run_mileage'");
    target.go_run_mileage = finder.castView(view, R.id.go_run_mileage, "field 'go_run_mileage'");
    view = finder.findRequiredView(source, R.id.jiedan_layout, "field 'jiedanLayout'");
    target.jiedanLayout = finder.castView(view, R.id.jiedan_layout, "field 'jiedanLayout'");
    view = finder.findRequiredView(source, R.id.order_remark, "field 'order_remark'");
    target.order_remark = finder.castView(view, R.id.order_remark, "field 'order_remark'");
    view = finder.findRequiredView(source, R.id.order_number, "field 'order_number'");
    target.order_number = finder.castView(view, R.id.order_number, "field 'order_number'");
    view = finder.findRequiredView(source, R.id.b_location, "field 'endIcon'");
    target.endIcon = finder.castView(view, R.id.b_location, "field 'endIcon'");
    view = finder.findRequiredView(source, R.id.need_move, "field 'need_move'");
    target.need_move = finder.castView(view, R.id.need_move, "field 'need_move'");
    view = finder.findRequiredView(source, R.id.need_huidan, "field 'need_huidan'");
    target.need_huidan = finder.castView(view, R.id.need_huidan, "field 'need_huidan'");
    view = finder.findRequiredView(source, R.id.need_huikuan, "field 'need_huikuan'");
    target.need_huikuan = finder.castView(view, R.id.need_huikuan, "field 'need_huikuan'");
    view = finder.findRequiredView(source, R.id.huikuan_money, "field 'huikuanMoney'");
    target.huikuanMoney = finder.castView(view, R.id.huikuan_money, "field 'huikuanMoney'");
    view = finder.findRequiredView(source, R.id.not_time_layout, "field 'notTimeLayout'");
    target.notTimeLayout = finder.castView(view, R.id.not_time_layout, "field 'notTimeLayout'");
    view = finder.findRequiredView(source, R.id.expand_btn, "field 'xiaLaImv' and method 'beginXiaLa'");
    target.xiaLaImv = finder.castView(view, R.id.expand_btn, "field 'xiaLaImv'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.beginXiaLa();
        }
      });
    view = finder.findRequiredView(source, R.id.collapse_btn, "field 'shouqiImv' and method 'collapse'");
    target.shouqiImv = finder.castView(view, R.id.collapse_btn, "field 'shouqiImv'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.collapse();
        }
      });
    view = finder.findRequiredView(source, R.id.expandable_layout_0, "field 'expandableLayout'");
    target.expandableLayout = finder.castView(view, R.id.expandable_layout_0, "field 'expandableLayout'");
    // The field and method share the name middleWait. Java keeps fields and methods in separate
    // namespaces, so target.middleWait and target.middleWait() do not clash.
    view = finder.findRequiredView(source, R.id.go_settle, "field 'middleWait' and method 'middleWait'");
    target.middleWait = finder.castView(view, R.id.go_settle, "field 'middleWait'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.middleWait();
        }
      });
    view = finder.findRequiredView(source, R.id.go_wait, "field 'arriveJingBtn' and method 'arriveJing'");
    target.arriveJingBtn = finder.castView(view, R.id.go_wait, "field 'arriveJingBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.arriveJing();
        }
      });
    view = finder.findRequiredView(source, R.id.begin_map, "field 'map'");
    target.map = finder.castView(view, R.id.begin_map, "field 'map'");
    view = finder.findRequiredView(source, R.id.mileage_edit, "field 'mileageEdit'");
    target.mileageEdit = finder.castView(view, R.id.mileage_edit, "field 'mileageEdit'");
    view = finder.findRequiredView(source, R.id.fee_edit, "field 'feeEdit'");
    target.feeEdit = finder.castView(view, R.id.fee_edit, "field 'feeEdit'");
    view = finder.findRequiredView(source, R.id.current_mileage, "field 'currentMileage'");
    target.currentMileage = finder.castView(view, R.id.current_mileage, "field 'currentMileage'");
    view = finder.findRequiredView(source, R.id.current_fee, "field 'currentFee'");
    target.currentFee = finder.castView(view, R.id.current_fee, "field 'currentFee'");
    view = finder.findRequiredView(source, R.id.cheating_layout, "field 'cheatingLayout'");
    target.cheatingLayout = finder.castView(view, R.id.cheating_layout, "field 'cheatingLayout'");
    // This id gets no castView, because the field is declared as a plain View and the found view
    // can be stored as it is.
    view = finder.findRequiredView(source, R.id.mileage_top, "field 'mileageTop' and method 'mileageTop'");
    target.mileageTop = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.mileageTop();
        }
      });
    view = finder.findRequiredView(source, R.id.fee_top, "field 'feeTop' and method 'feeTop'");
    target.feeTop = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.feeTop();
        }
      });
    // From here on, each id drives a method only. No field is stored, so unbind has nothing to
    // clear for these views.
    view = finder.findRequiredView(source, R.id.start_click_go, "method 'startGo'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.startGo();
        }
      });
    view = finder.findRequiredView(source, R.id.start_click_wait, "method 'startWait'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.startWait();
        }
      });
    view = finder.findRequiredView(source, R.id.jiedan_btn, "method 'jiedan'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.jiedan();
        }
      });
    view = finder.findRequiredView(source, R.id.refuse_btn, "method 'refuse'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.refuse();
        }
      });
    view = finder.findRequiredView(source, R.id.navigation, "method 'navigation'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.navigation();
        }
      });
    view = finder.findRequiredView(source, R.id.mileage_add, "method 'mileageAdd'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.mileageAdd();
        }
      });
    view = finder.findRequiredView(source, R.id.mileage_sub, "method 'mileageSub'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.mileageSub();
        }
      });
    view = finder.findRequiredView(source, R.id.fee_add, "method 'feeAdd'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.feeAdd();
        }
      });
    view = finder.findRequiredView(source, R.id.fee_sub, "method 'feeSub'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.feeSub();
        }
      });
    view = finder.findRequiredView(source, R.id.sure_change, "method 'sureChange'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.sureChange();
        }
      });
    view = finder.findRequiredView(source, R.id.cancel_change, "method 'cancelChange'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.cancelChange();
        }
      });
    view = finder.findRequiredView(source, R.id.to_cheating, "method 'toCheating'");
    // This is the only long-click binding. Whatever toCheating returns is handed back to Android
    // as the "consumed" flag. The shown toCheating always returns true, so a long press never also
    // ends in a normal click.
    view.setOnLongClickListener(
      new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
          return target.toCheating();
        }
      });
  }

  @Override
  public void unbind(T target) {
    target.menu = null;
    target.slideView = null;
    target.title = null;
    target.beginGO = null;
    target.settleLayout = null;
    target.timeberLayout = null;
    target.cus_name = null;
    target.to_place = null;
    target.begin_type = null;
    target.call_client = null;
    target.wait_time = null;
    target.wait_money = null;
    target.wait_layout_btn = null;
    target.go_run_time = null;
    target.go_wait_time = null;
    target.go_service_money = null;
    target.go_run_mileage = null;
    target.jiedanLayout = null;
    target.order_remark = null;
    target.order_number = null;
    target.endIcon = null;
    target.need_move = null;
    target.need_huidan = null;
    target.need_huikuan = null;
    target.huikuanMoney = null;
    target.notTimeLayout = null;
    target.xiaLaImv = null;
    target.shouqiImv = null;
    target.expandableLayout = null;
    target.middleWait = null;
    target.arriveJingBtn = null;
    target.map = null;
    target.mileageEdit = null;
    target.feeEdit = null;
    target.currentMileage = null;
    target.currentFee = null;
    target.cheatingLayout = null;
    // mileageTop and feeTop are cleared the same way as the cast fields, even though bind stored
    // them without a cast.
    target.mileageTop = null;
    target.feeTop = null;
  }
}
