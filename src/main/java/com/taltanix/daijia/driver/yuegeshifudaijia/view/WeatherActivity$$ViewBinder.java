/*
 * Connects a WeatherActivity to its layout: bind looks up each required view by id in the given
 * source, casts it to the field's type and stores it on the target, then gives the back button a
 * click listener that calls target.back(). unbind clears the seven view fields again, so bind must
 * run before the activity touches them.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.taltanix.daijia.driver.yuegeshifudaijia.R;

public class WeatherActivity$$ViewBinder<T extends WeatherActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent from source; the quoted text only names the
    // field or method in that error, and castView then casts the view to the field's declared
    // type.
    view = finder.findRequiredView(source, R.id.today_temperature, "field 'today_temperature'");
    target.today_temperature = finder.castView(view, R.id.today_temperature, "field 'today_temperature'");
    view = finder.findRequiredView(source, R.id.today_type, "field 'today_type'");
    target.today_type = finder.castView(view, R.id.today_type, "field 'today_type'");
    view = finder.findRequiredView(source, R.id.weather_city, "field 'weather_city'");
    target.weather_city = finder.castView(view, R.id.weather_city, "field 'weather_city'");
    view = finder.findRequiredView(source, R.id.tomorrow_type, "field 'tomorrow_type'");
    target.tomorrow_type = finder.castView(view, R.id.tomorrow_type, "field 'tomorrow_type'");
    view = finder.findRequiredView(source, R.id.tomorrow_temperature, "field 'tomorrow_temperature'");
    target.tomorrow_temperature = finder.castView(view, R.id.tomorrow_temperature, "field 'tomorrow_temperature'");
    view = finder.findRequiredView(source, R.id.today_pic, "field 'today_pic'");
    target.today_pic = finder.castView(view, R.id.today_pic, "field 'today_pic'");
    view = finder.findRequiredView(source, R.id.tomorrow_pic, "field 'tomorrow_pic'");
    target.tomorrow_pic = finder.castView(view, R.id.tomorrow_pic, "field 'tomorrow_pic'");
    view = finder.findRequiredView(source, R.id.weather_back, "method 'back'");
    // DebouncingOnClickListener drops taps that arrive while an earlier click is still being
    // handled, so a quick double tap calls back() only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.back();
      }
    });
  }

  /**
   * Nulls each field that bind set, so the target stops referencing views from its old layout.
   */
  @Override public void unbind(T target) {
    target.today_temperature = null;
    target.today_type = null;
    target.weather_city = null;
    target.tomorrow_type = null;
    target.tomorrow_temperature = null;
    target.today_pic = null;
    target.tomorrow_pic = null;
  }
}
