/*
 * Wires the views of the order-flow screen to its activity and routes taps to the activity's
 * handlers. bind() looks up each view by id and, for field bindings, casts it and stores it in the
 * matching field of the target. Views that have an action get a click or long-click listener that
 * forwards to a handler method on the target. unbind() later clears every stored field. Each
 * description string names the field or method the id serves, so a missing view can be traced back
 * to it.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.mvp.pt;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.taltanix.daijia.driver.yuegeshifudaijia.R;

/**
 * The type parameter lets the same binder fill any subclass of PTFlowActivity, since it only
 * touches fields and handlers declared there.
 */
public class PTFlowActivity$$ViewBinder<T extends PTFlowActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs once per layout, after the content view is set; every field that the activity's lifecycle
   * and state methods use is filled here before they run. For an activity the finder searches the
   * source, so all of the ids below must be present in the inflated layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is absent, and it puts the
    // description string into the error message; castView likewise reports that description when
    // the view's type does not match the field.
    view = finder.findRequiredView(source, R.id.begin_menu, "field 'menu'");
    target.menu = finder.castView(view, R.id.begin_menu, "field 'menu'");
    view = finder.findRequiredView(source, R.id.slider, "field 'slideView'");
    target.slideView = finder.castView(view, R.id.slider, "field 'slideView'");
    view = finder.findRequiredView(source, R.id.begin_title, "field 'title'");
    target.title = finder.castView(view, R.id.begin_title, "field 'title'");
    // This id serves both as a stored field and as a click target, so the same looked-up view gets
    // a cast and a listener.
    view = finder.findRequiredView(source, R.id.to_appointment, "field 'beginGO' and method 'toAppoint'");
    target.beginGO = finder.castView(view, R.id.to_appointment, "field 'beginGO'");
    // ButterKnife's debouncing listener drops further debounced clicks until the current one has
    // been dispatched, so a fast double tap reaches toAppoint once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.toAppoint();
      }
    });
    view = finder.findRequiredView(source, R.id.settle_layout, "field 'settleLayout'");
    target.settleLayout = finder.castView(view, R.id.settle_layout, "field 'settleLayout'");
    view = finder.findRequiredView(source, R.id.go_layout, "field 'timeberLayout'");
    target.timeberLayout = finder.castView(view, R.id.go_layout, "field 'timeberLayout'");
    view = finder.findRequiredView(source, R.id.appoint_time, "field 'appoint_time'");
    target.appoint_time = finder.castView(view, R.id.appoint_time, "field 'appoint_time'");
    view = finder.findRequiredView(source, R.id.from_place, "field 'from_place'");
    target.from_place = finder.castView(view, R.id.from_place, "field 'from_place'");
    view = finder.findRequiredView(source, R.id.to_place, "field 'to_place'");
    target.to_place = finder.castView(view, R.id.to_place, "field 'to_place'");
    view = finder.findRequiredView(source, R.id.begin_type, "field 'begin_type'");
    target.begin_type = finder.castView(view, R.id.begin_type, "field 'begin_type'");
    // The dial button is stored so its visibility can be toggled per order state, and it also
    // forwards taps to callClient.
    view = finder.findRequiredView(source, R.id.call_client, "field 'call_client' and method 'callClient'");
    target.call_client = finder.castView(view, R.id.call_client, "field 'call_client'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.callClient();
      }
    });
    view = finder.findRequiredView(source, R.id.wait_time, "field 'wait_time'");
    target.wait_time = finder.castView(view, R.id.wait_time, "field 'wait_time'");
    view = finder.findRequiredView(source, R.id.wait_money, "field 'wait_money'");
    target.wait_money = finder.castView(view, R.id.wait_money, "field 'wait_money'");
    // One button serves two waiting cases; the handler it forwards to, startDrive, picks the
    // action from the order's stored sub-status at tap time.
    view = finder.findRequiredView(source, R.id.wait_layout_btn, "field 'wait_layout_btn' and method 'startDrive'");
    target.wait_layout_btn = finder.castView(view, R.id.wait_layout_btn, "field 'wait_layout_btn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.startDrive();
      }
    });
    // The expand and collapse icons are stored because the panel logic swaps their visibility, and
    // each tap forwards to the matching handler.
    view = finder.findRequiredView(source, R.id.expand_btn, "field 'xiaLaImv' and method 'beginXiaLa'");
    target.xiaLaImv = finder.castView(view, R.id.expand_btn, "field 'xiaLaImv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.beginXiaLa();
      }
    });
    view = finder.findRequiredView(source, R.id.collapse_btn, "field 'shouqiImv' and method 'collapse'");
    target.shouqiImv = finder.castView(view, R.id.collapse_btn, "field 'shouqiImv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.collapse();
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
    view = finder.findRequiredView(source, R.id.b_location, "field 'endIcon'");
    target.endIcon = finder.castView(view, R.id.b_location, "field 'endIcon'");
    view = finder.findRequiredView(source, R.id.not_time_layout, "field 'notTimeLayout'");
    target.notTimeLayout = finder.castView(view, R.id.not_time_layout, "field 'notTimeLayout'");
    view = finder.findRequiredView(source, R.id.expandable_layout_0, "field 'expandableLayout'");
    target.expandableLayout = finder.castView(view, R.id.expandable_layout_0, "field 'expandableLayout'");
    view = finder.findRequiredView(source, R.id.begin_map, "field 'map'");
    target.map = finder.castView(view, R.id.begin_map, "field 'map'");
    // The edit-destination icon is both shown or hidden per state and forwards taps to changeEnd,
    // which opens the location picker.
    view = finder.findRequiredView(source, R.id.modify, "field 'changeEnd' and method 'changeEnd'");
    target.changeEnd = finder.castView(view, R.id.modify, "field 'changeEnd'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.changeEnd();
      }
    });
    view = finder.findRequiredView(source, R.id.order_remark, "field 'order_remark'");
    target.order_remark = finder.castView(view, R.id.order_remark, "field 'order_remark'");
    view = finder.findRequiredView(source, R.id.detail_img_1, "field 'detail_img_1'");
    target.detail_img_1 = finder.castView(view, R.id.detail_img_1, "field 'detail_img_1'");
    view = finder.findRequiredView(source, R.id.detail_img_2, "field 'detail_img_2'");
    target.detail_img_2 = finder.castView(view, R.id.detail_img_2, "field 'detail_img_2'");
    view = finder.findRequiredView(source, R.id.detail_img_3, "field 'detail_img_3'");
    target.detail_img_3 = finder.castView(view, R.id.detail_img_3, "field 'detail_img_3'");
    view = finder.findRequiredView(source, R.id.detail_img_4, "field 'detail_img_4'");
    target.detail_img_4 = finder.castView(view, R.id.detail_img_4, "field 'detail_img_4'");
    view = finder.findRequiredView(source, R.id.detail_img_5, "field 'detail_img_5'");
    target.detail_img_5 = finder.castView(view, R.id.detail_img_5, "field 'detail_img_5'");
    view = finder.findRequiredView(source, R.id.big_imgs_container, "field 'big_imgs_container'");
    target.big_imgs_container = finder.castView(view, R.id.big_imgs_container, "field 'big_imgs_container'");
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
    view = finder.findRequiredView(source, R.id.mileage_top, "field 'mileageTop' and method 'mileageTop'");
    // This field is typed as a plain View, so the found view is assigned directly and castView is
    // not needed.
    target.mileageTop = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.mileageTop();
      }
    });
    view = finder.findRequiredView(source, R.id.fee_top, "field 'feeTop' and method 'feeTop'");
    target.feeTop = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.feeTop();
      }
    });
    // From here on the ids are bound only for their listeners; no field keeps them, which is why
    // unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.start_click_go, "method 'startGo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.startGo();
      }
    });
    view = finder.findRequiredView(source, R.id.start_click_wait, "method 'startWait'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.startWait();
      }
    });
    view = finder.findRequiredView(source, R.id.jiedan_btn, "method 'jiedan'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.jiedan();
      }
    });
    view = finder.findRequiredView(source, R.id.refuse_btn, "method 'refuse'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.refuse();
      }
    });
    view = finder.findRequiredView(source, R.id.go_settle, "method 'settle'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.settle();
      }
    });
    view = finder.findRequiredView(source, R.id.go_wait, "method 'go_wait'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.go_wait();
      }
    });
    view = finder.findRequiredView(source, R.id.navigation, "method 'navigation'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.navigation();
      }
    });
    view = finder.findRequiredView(source, R.id.mileage_add, "method 'mileageAdd'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.mileageAdd();
      }
    });
    view = finder.findRequiredView(source, R.id.mileage_sub, "method 'mileageSub'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.mileageSub();
      }
    });
    view = finder.findRequiredView(source, R.id.fee_add, "method 'feeAdd'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.feeAdd();
      }
    });
    view = finder.findRequiredView(source, R.id.fee_sub, "method 'feeSub'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.feeSub();
      }
    });
    view = finder.findRequiredView(source, R.id.sure_change, "method 'sureChange'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.sureChange();
      }
    });
    view = finder.findRequiredView(source, R.id.cancel_change, "method 'cancelChange'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.cancelChange();
      }
    });
    // A long-click listener is used here, and toCheating's return value is passed back as the
    // "consumed" flag; since toCheating always returns true, the press never also fires a normal
    // click.
    view = finder.findRequiredView(source, R.id.to_cheating, "method 'toCheating'");
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(
        View p0
      ) {
        return target.toCheating();
      }
    });
  }

  /**
   * Nulls exactly the fields that bind() filled, in the same order, so the activity holds no view
   * references after unbinding. The listeners set in bind() are left on the views.
   */
  @Override public void unbind(T target) {
    target.menu = null;
    target.slideView = null;
    target.title = null;
    target.beginGO = null;
    target.settleLayout = null;
    target.timeberLayout = null;
    target.appoint_time = null;
    target.from_place = null;
    target.to_place = null;
    target.begin_type = null;
    target.call_client = null;
    target.wait_time = null;
    target.wait_money = null;
    target.wait_layout_btn = null;
    target.xiaLaImv = null;
    target.shouqiImv = null;
    target.go_run_time = null;
    target.go_wait_time = null;
    target.go_service_money = null;
    target.go_run_mileage = null;
    target.jiedanLayout = null;
    target.endIcon = null;
    target.notTimeLayout = null;
    target.expandableLayout = null;
    target.map = null;
    target.changeEnd = null;
    target.order_remark = null;
    target.detail_img_1 = null;
    target.detail_img_2 = null;
    target.detail_img_3 = null;
    target.detail_img_4 = null;
    target.detail_img_5 = null;
    target.big_imgs_container = null;
    target.mileageEdit = null;
    target.feeEdit = null;
    target.currentMileage = null;
    target.currentFee = null;
    target.cheatingLayout = null;
    target.mileageTop = null;
    target.feeTop = null;
  }
}
