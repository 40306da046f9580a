/*
 * Connects a WorkActivity to the views of its layout and routes their taps to its methods, using
 * ButterKnife's finder to look up each view by id in the given source. bind fills the target's
 * view fields and attaches a debounced click listener for each id tied to a method. unbind later
 * sets the same fields back to null. Every lookup is required, so bind throws on the first id the
 * layout lacks, and the assignments after it never run. The fields are usable only between bind
 * and unbind.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.taltanix.daijia.driver.yuegeshifudaijia.R;

/**
 * Typed on T so any subclass of WorkActivity can use this binder. It keeps no state of its own;
 * everything is written onto target.
 */
public class WorkActivity$$ViewBinder<T extends WorkActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object searched for the ids, such as an activity or a root view, and finder
   * knows which kind it is.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView throws if the id is absent, and castView throws if the view's class does
    // not fit the field's type. The quoted description is used only in those error messages.
    target.orderRecyclerView = finder.castView(finder.findRequiredView(source, R.id.work_order_recyclerView, "field 'orderRecyclerView'"), R.id.work_order_recyclerView, "field 'orderRecyclerView'");
    target.orderSwipeRefreshLayout = finder.castView(finder.findRequiredView(source, R.id.work_order_refreshLayout, "field 'orderSwipeRefreshLayout'"), R.id.work_order_refreshLayout, "field 'orderSwipeRefreshLayout'");
    target.incomeRecyclerView = finder.castView(finder.findRequiredView(source, R.id.work_income_recyclerView, "field 'incomeRecyclerView'"), R.id.work_income_recyclerView, "field 'incomeRecyclerView'");
    target.incomeSwipeRefreshLayout = finder.castView(finder.findRequiredView(source, R.id.work_income_refreshLayout, "field 'incomeSwipeRefreshLayout'"), R.id.work_income_refreshLayout, "field 'incomeSwipeRefreshLayout'");
    // One local is reused for every view that also gets a click handler, because the listener must
    // go on the same instance that was looked up.
    View view;
    // A view tied to both a field and a method is found once, cast into the field, and then given
    // a listener. The description names both, so an error points to either use.
    view = finder.findRequiredView(source, R.id.work_xiala, "field 'workXiaLa' and method 'doXiaLa'");
    target.workXiaLa = finder.castView(view, R.id.work_xiala, "field 'workXiaLa'");
    // DebouncingOnClickListener ignores clicks that arrive before the main thread has finished the
    // previous one, across all such listeners, so a fast double tap runs doXiaLa once. The
    // anonymous class captures target, which is why the parameter is final.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.doXiaLa();
      }
    });
    view = finder.findRequiredView(source, R.id.work_start, "field 'workStart' and method 'startOrOffWork'");
    target.workStart = finder.castView(view, R.id.work_start, "field 'workStart'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.startOrOffWork();
      }
    });
    // Plain field bindings like this one only look up and cast; they attach no listener.
    target.frameLayout = finder.castView(finder.findRequiredView(source, R.id.work_frameLayout, "field 'frameLayout'"), R.id.work_frameLayout, "field 'frameLayout'");
    target.workRing = finder.castView(finder.findRequiredView(source, R.id.work_ring, "field 'workRing'"), R.id.work_ring, "field 'workRing'");
    target.myDrawerLayout = finder.castView(finder.findRequiredView(source, R.id.id_drawerLayout, "field 'myDrawerLayout'"), R.id.id_drawerLayout, "field 'myDrawerLayout'");
    view = finder.findRequiredView(source, R.id.work_create, "field 'btn_create' and method 'startCreate'");
    target.btn_create = finder.castView(view, R.id.work_create, "field 'btn_create'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.startCreate();
      }
    });
    view = finder.findRequiredView(source, R.id.toCity, "field 'btn_toCity' and method 'startToCity'");
    target.btn_toCity = finder.castView(view, R.id.toCity, "field 'btn_toCity'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.startToCity();
      }
    });
    target.workMap = finder.castView(finder.findRequiredView(source, R.id.work_map, "field 'workMap'"), R.id.work_map, "field 'workMap'");
    // The field name and the id differ here (on_off_map versus map_show). The id decides which
    // view is found; the name appears only in the assignment and in error text.
    view = finder.findRequiredView(source, R.id.map_show, "field 'on_off_map' and method 'onOrOffMap'");
    target.on_off_map = finder.castView(view, R.id.map_show, "field 'on_off_map'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onOrOffMap();
      }
    });
    target.mapLayout = finder.castView(finder.findRequiredView(source, R.id.map_layout, "field 'mapLayout'"), R.id.map_layout, "field 'mapLayout'");
    target.gpsIcon = finder.castView(finder.findRequiredView(source, R.id.work_gps, "field 'gpsIcon'"), R.id.work_gps, "field 'gpsIcon'");
    // Fields are assigned directly, so each name must match a field on WorkActivity exactly;
    // renaming one there requires the same change here and in unbind.
    target.work_yesterday_money = finder.castView(finder.findRequiredView(source, R.id.work_yesterday_money, "field 'work_yesterday_money'"), R.id.work_yesterday_money, "field 'work_yesterday_money'");
    target.work_today_money = finder.castView(finder.findRequiredView(source, R.id.work_today_money, "field 'work_today_money'"), R.id.work_today_money, "field 'work_today_money'");
    target.workMsgLayout = finder.castView(finder.findRequiredView(source, R.id.work_msg_layout, "field 'workMsgLayout'"), R.id.work_msg_layout, "field 'workMsgLayout'");
    target.workMsgNumber = finder.castView(finder.findRequiredView(source, R.id.work_msg_number, "field 'workMsgNumber'"), R.id.work_msg_number, "field 'workMsgNumber'");
    target.drawer_MsgLayout = finder.castView(finder.findRequiredView(source, R.id.drawer_msg_layout, "field 'drawer_MsgLayout'"), R.id.drawer_msg_layout, "field 'drawer_MsgLayout'");
    target.drawerMsgNumber = finder.castView(finder.findRequiredView(source, R.id.drawer_msg_number, "field 'drawerMsgNumber'"), R.id.drawer_msg_number, "field 'drawerMsgNumber'");
    target.driverName = finder.castView(finder.findRequiredView(source, R.id.user_name, "field 'driverName'"), R.id.user_name, "field 'driverName'");
    target.driverCompany = finder.castView(finder.findRequiredView(source, R.id.user_company, "field 'driverCompany'"), R.id.user_company, "field 'driverCompany'");
    view = finder.findRequiredView(source, R.id.drawer_QR, "field 'driverQR' and method 'startQR'");
    target.driverQR = finder.castView(view, R.id.drawer_QR, "field 'driverQR'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.startQR();
      }
    });
    target.driverImg = finder.castView(finder.findRequiredView(source, R.id.user_img, "field 'driverImg'"), R.id.user_img, "field 'driverImg'");
    target.carName = finder.castView(finder.findRequiredView(source, R.id.car_name, "field 'carName'"), R.id.car_name, "field 'carName'");
    target.cartype = finder.castView(finder.findRequiredView(source, R.id.car_type, "field 'cartype'"), R.id.car_type, "field 'cartype'");
    target.carNumber = finder.castView(finder.findRequiredView(source, R.id.car_no, "field 'carNumber'"), R.id.car_no, "field 'carNumber'");
    target.carContainer = finder.castView(finder.findRequiredView(source, R.id.car_container, "field 'carContainer'"), R.id.car_container, "field 'carContainer'");
    // Field and id differ in wording (noOrderOrIncome versus no_income_or_income); only the id
    // constant affects the lookup.
    target.noOrderOrIncome = finder.castView(finder.findRequiredView(source, R.id.no_income_or_income, "field 'noOrderOrIncome'"), R.id.no_income_or_income, "field 'noOrderOrIncome'");
    target.drawer_month = finder.castView(finder.findRequiredView(source, R.id.drawer_month, "field 'drawer_month'"), R.id.drawer_month, "field 'drawer_month'");
    target.drawer_balance = finder.castView(finder.findRequiredView(source, R.id.drawer_balance, "field 'drawer_balance'"), R.id.drawer_balance, "field 'drawer_balance'");
    target.encouragingWord = finder.castView(finder.findRequiredView(source, R.id.encouraging_word, "field 'encouragingWord'"), R.id.encouraging_word, "field 'encouragingWord'");
    // Assigned without castView, so no type check is made; the field's type must accept a View as
    // returned.
    target.yes_today_line = finder.findRequiredView(source, R.id.yes_today_line, "field 'yes_today_line'");
    // The field yesterDayCon and the method yesterdayCon differ only in case; the listener calls
    // the method.
    view = finder.findRequiredView(source, R.id.yesterday_con, "field 'yesterDayCon' and method 'yesterdayCon'");
    target.yesterDayCon = finder.castView(view, R.id.yesterday_con, "field 'yesterDayCon'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.yesterdayCon();
      }
    });
    // todayCon names both a field and a method on the target, which Java allows. The cast writes
    // the field and the listener calls the method.
    view = finder.findRequiredView(source, R.id.today_con, "field 'todayCon' and method 'todayCon'");
    target.todayCon = finder.castView(view, R.id.today_con, "field 'todayCon'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.todayCon();
      }
    });
    target.xialaCon = finder.castView(finder.findRequiredView(source, R.id.xia_la_con, "field 'xialaCon'"), R.id.xia_la_con, "field 'xialaCon'");
    // guideLayout and the explain and nextStep fields after it are bound as views only; this
    // binder attaches no handler to any of them.
    target.guideLayout = finder.castView(finder.findRequiredView(source, R.id.guide_layout, "field 'guideLayout'"), R.id.guide_layout, "field 'guideLayout'");
    target.workExplain = finder.castView(finder.findRequiredView(source, R.id.work_explain, "field 'workExplain'"), R.id.work_explain, "field 'workExplain'");
    target.nextStep = finder.castView(finder.findRequiredView(source, R.id.next_step, "field 'nextStep'"), R.id.next_step, "field 'nextStep'");
    target.drawerExplain = finder.castView(finder.findRequiredView(source, R.id.drawer_explain, "field 'drawerExplain'"), R.id.drawer_explain, "field 'drawerExplain'");
    target.settingExplain = finder.castView(finder.findRequiredView(source, R.id.setting_explain, "field 'settingExplain'"), R.id.setting_explain, "field 'settingExplain'");
    view = finder.findRequiredView(source, R.id.work_msg_text, "field 'workMsgText' and method 'startMessage'");
    target.workMsgText = finder.castView(view, R.id.work_msg_text, "field 'workMsgText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.startMessage();
      }
    });
    // The drawer's message text runs startDrawerMessage, not the startMessage wired to
    // workMsgText, so the two entry points can differ.
    view = finder.findRequiredView(source, R.id.drawer_msg_text, "field 'drawerMsgText' and method 'startDrawerMessage'");
    target.drawerMsgText = finder.castView(view, R.id.drawer_msg_text, "field 'drawerMsgText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.startDrawerMessage();
      }
    });
    // The last two plain fields. From here on, only click handlers are bound.
    target.currentAddr = finder.castView(finder.findRequiredView(source, R.id.work_addr, "field 'currentAddr'"), R.id.work_addr, "field 'currentAddr'");
    target.gpsNumber = finder.castView(finder.findRequiredView(source, R.id.gps_number_text, "field 'gpsNumber'"), R.id.gps_number_text, "field 'gpsNumber'");
    // Method-only binding: the view is looked up just to attach the listener and is not kept in a
    // field. unbind therefore has nothing to clear for it, and its listener stays attached.
    view = finder.findRequiredView(source, R.id.work_msg_close, "method 'closeMsg'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.closeMsg();
      }
    });
    view = finder.findRequiredView(source, R.id.my_balance, "method 'myBalance'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.myBalance();
      }
    });
    view = finder.findRequiredView(source, R.id.recharge, "method 'toRecharge'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.toRecharge();
      }
    });
    // Closing the drawer's message has its own method, separate from the closeMsg bound to
    // work_msg_close.
    view = finder.findRequiredView(source, R.id.drawer_msg_close, "method 'closeDrawerMsg'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.closeDrawerMsg();
      }
    });
    // The drawer entries from here through drawer_us each call one start method and keep no field.
    view = finder.findRequiredView(source, R.id.drawer_account, "method 'startAccount'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.startAccount();
      }
    });
    view = finder.findRequiredView(source, R.id.drawer_referrer, "method 'startReferrer'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.startReferrer();
      }
    });
    view = finder.findRequiredView(source, R.id.drawer_rebate, "method 'startRebate'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.startRebate();
      }
    });
    view = finder.findRequiredView(source, R.id.drawer_password, "method 'startPassword'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.startPassword();
      }
    });
    view = finder.findRequiredView(source, R.id.drawer_us, "method 'startUs'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.startUs();
      }
    });
    view = finder.findRequiredView(source, R.id.work_more, "method 'startMore'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.startMore();
      }
    });
    view = finder.findRequiredView(source, R.id.work_user_center, "method 'openDrawer'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.openDrawer();
      }
    });
    // tixian is both the id and the method name; the quoted string only labels errors.
    view = finder.findRequiredView(source, R.id.tixian, "method 'tixian'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.tixian();
      }
    });
    view = finder.findRequiredView(source, R.id.drawer_logout, "method 'logout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.logout();
      }
    });
    view = finder.findRequiredView(source, R.id.work_position, "method 'rePosition'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.rePosition();
      }
    });
  }

  /**
   * Clears exactly the fields that bind sets, in the same order, so the activity no longer holds
   * these views. Listeners are not removed, and method-only views never had a field to clear.
   */
  @Override public void unbind(T target) {
    target.orderRecyclerView = null;
    target.orderSwipeRefreshLayout = null;
    target.incomeRecyclerView = null;
    target.incomeSwipeRefreshLayout = null;
    target.workXiaLa = null;
    target.workStart = null;
    target.frameLayout = null;
    target.workRing = null;
    target.myDrawerLayout = null;
    target.btn_create = null;
    target.btn_toCity = null;
    target.workMap = null;
    target.on_off_map = null;
    target.mapLayout = null;
    target.gpsIcon = null;
    target.work_yesterday_money = null;
    target.work_today_money = null;
    target.workMsgLayout = null;
    target.workMsgNumber = null;
    target.drawer_MsgLayout = null;
    target.drawerMsgNumber = null;
    target.driverName = null;
    target.driverCompany = null;
    target.driverQR = null;
    target.driverImg = null;
    target.carName = null;
    target.cartype = null;
    target.carNumber = null;
    target.carContainer = null;
    target.noOrderOrIncome = null;
    target.drawer_month = null;
    target.drawer_balance = null;
    target.encouragingWord = null;
    // yes_today_line was assigned without a cast, but it is cleared the same way as the rest.
    target.yes_today_line = null;
    target.yesterDayCon = null;
    target.todayCon = null;
    target.xialaCon = null;
    target.guideLayout = null;
    target.workExplain = null;
    target.nextStep = null;
    target.drawerExplain = null;
    target.settingExplain = null;
    target.workMsgText = null;
    target.drawerMsgText = null;
    target.currentAddr = null;
    // Any field added to bind needs a matching null here, or the activity keeps that view after
    // unbind.
    target.gpsNumber = null;
  }
}
