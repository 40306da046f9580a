/*
 * Wires MyQRCodeActivity to its layout. QR_img and shareCourage are looked up and cast, failing at
 * bind time with the quoted description if a view is missing or has the wrong type. Each of the
 * five share buttons gets a click listener that calls the matching share method on the activity.
 * DebouncingOnClickListener ignores a click that follows another before the main thread's next
 * pass, so a quick double tap starts one share.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.taltanix.daijia.driver.yuegeshifudaijia.R;

public class MyQRCodeActivity$$ViewBinder<T extends MyQRCodeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.QR_img, "field 'QR_img'");
    target.QR_img = finder.castView(view, R.id.QR_img, "field 'QR_img'");
    view = finder.findRequiredView(source, R.id.share_courage, "field 'shareCourage'");
    target.shareCourage = finder.castView(view, R.id.share_courage, "field 'shareCourage'");
    view = finder.findRequiredView(source, R.id.share_sms, "method 'share2sms'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.share2sms();
        }
      });
    view = finder.findRequiredView(source, R.id.share_QQ, "method 'share2QQ'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.share2QQ();
        }
      });
    view = finder.findRequiredView(source, R.id.share_Qzone, "method 'share2Qzone'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.share2Qzone();
        }
      });
    view = finder.findRequiredView(source, R.id.share_weixin, "method 'share2Wx'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.share2Wx();
        }
      });
    view = finder.findRequiredView(source, R.id.share_wxcircle, "method 'share2WxCircle'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.share2WxCircle();
        }
      });
  }

  /**
   * Only the two fields are cleared; the click listeners stay attached to the buttons.
   */
  @Override public void unbind(T target) {
    target.QR_img = null;
    target.shareCourage = null;
  }
}
