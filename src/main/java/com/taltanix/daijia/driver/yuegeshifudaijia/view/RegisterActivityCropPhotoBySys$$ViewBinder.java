/*
 * Wires the registration screen's views into a RegisterActivityCropPhotoBySys instance and
 * releases them again. bind looks up each view by resource id in the given source through the
 * ButterKnife finder, casts it to the target field's type and assigns it. It then attaches
 * debounced click listeners that call the target's toAppoint and submit. unbind clears the same
 * view fields so the binder no longer leaves them pointing at views. bind has to run before the
 * activity touches any of these fields, so the activity binds right after setting its layout.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.taltanix.daijia.driver.yuegeshifudaijia.R;

/**
 * The type parameter lets one binder serve the activity or any subclass of it, since every field
 * and method is reached through target.
 */
public class RegisterActivityCropPhotoBySys$$ViewBinder<T extends RegisterActivityCropPhotoBySys> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // Each lookup uses findRequiredView, which throws with the quoted field or method
        // description when the id is missing from the layout. A removed or renamed view id
        // therefore fails at bind time instead of leaving a null field.
        View view;
        view = finder.findRequiredView(source, R.id.register_pic, "field 'userPic'");
        // castView casts to the field's declared type. A layout view of the wrong class fails
        // here, and the error carries the same description.
        target.userPic = finder.castView(view, R.id.register_pic, "field 'userPic'");
        view = finder.findRequiredView(source, R.id.register_name, "field 'userName'");
        target.userName = finder.castView(view, R.id.register_name, "field 'userName'");
        view = finder.findRequiredView(source, R.id.register_phone, "field 'userPhone'");
        target.userPhone = finder.castView(view, R.id.register_phone, "field 'userPhone'");
        view = finder.findRequiredView(source, R.id.register_daijia, "field 'daiJia'");
        target.daiJia = finder.castView(view, R.id.register_daijia, "field 'daiJia'");
        view = finder.findRequiredView(source, R.id.register_zhuanche, "field 'zhuanChe'");
        target.zhuanChe = finder.castView(view, R.id.register_zhuanche, "field 'zhuanChe'");
        view = finder.findRequiredView(source, R.id.register_paotui, "field 'paoTui'");
        target.paoTui = finder.castView(view, R.id.register_paotui, "field 'paoTui'");
        view = finder.findRequiredView(source, R.id.register_freight, "field 'freight'");
        target.freight = finder.castView(view, R.id.register_freight, "field 'freight'");
        view = finder.findRequiredView(source, R.id.register_zhuanxian, "field 'zhuanxian'");
        target.zhuanxian = finder.castView(view, R.id.register_zhuanxian, "field 'zhuanxian'");
        view = finder.findRequiredView(source, R.id.id_card, "field 'idCard'");
        target.idCard = finder.castView(view, R.id.id_card, "field 'idCard'");
        view = finder.findRequiredView(source, R.id.id_card_tv, "field 'idCardTv'");
        target.idCardTv = finder.castView(view, R.id.id_card_tv, "field 'idCardTv'");
        view = finder.findRequiredView(source, R.id.driving_layout, "field 'drivingLayout'");
        target.drivingLayout = finder.castView(view, R.id.driving_layout, "field 'drivingLayout'");
        view = finder.findRequiredView(source, R.id.driving_license, "field 'drivingLicense'");
        target.drivingLicense = finder.castView(view, R.id.driving_license, "field 'drivingLicense'");
        view = finder.findRequiredView(source, R.id.driving_license_tv, "field 'driving_tv'");
        target.driving_tv = finder.castView(view, R.id.driving_license_tv, "field 'driving_tv'");
        view = finder.findRequiredView(source, R.id.register_linear, "field 'carLayout'");
        target.carLayout = finder.castView(view, R.id.register_linear, "field 'carLayout'");
        view = finder.findRequiredView(source, R.id.car, "field 'carIv'");
        target.carIv = finder.castView(view, R.id.car, "field 'carIv'");
        view = finder.findRequiredView(source, R.id.car_tv, "field 'carTv'");
        target.carTv = finder.castView(view, R.id.car_tv, "field 'carTv'");
        view = finder.findRequiredView(source, R.id.register_agreement, "field 'boxAgreement'");
        target.boxAgreement = finder.castView(view, R.id.register_agreement, "field 'boxAgreement'");
        view = finder.findRequiredView(source, R.id.register_number, "field 'etNum'");
        target.etNum = finder.castView(view, R.id.register_number, "field 'etNum'");
        view = finder.findRequiredView(source, R.id.space_0, "field 'space0'");
        target.space0 = finder.castView(view, R.id.space_0, "field 'space0'");
        view = finder.findRequiredView(source, R.id.space_1, "field 'space1'");
        target.space1 = finder.castView(view, R.id.space_1, "field 'space1'");
        view = finder.findRequiredView(source, R.id.space_2, "field 'space2'");
        target.space2 = finder.castView(view, R.id.space_2, "field 'space2'");
        view = finder.findRequiredView(source, R.id.space_3, "field 'space3'");
        target.space3 = finder.castView(view, R.id.space_3, "field 'space3'");
        view = finder.findRequiredView(source, R.id.photo_upload, "field 'photoMust'");
        target.photoMust = finder.castView(view, R.id.photo_upload, "field 'photoMust'");
        view = finder.findRequiredView(source, R.id.car_upload, "field 'carMust'");
        target.carMust = finder.castView(view, R.id.car_upload, "field 'carMust'");
        view = finder.findRequiredView(source, R.id.license_upload, "field 'licenseMust'");
        target.licenseMust = finder.castView(view, R.id.license_upload, "field 'licenseMust'");
        view = finder.findRequiredView(source, R.id.idcard_must, "field 'idCardMust'");
        target.idCardMust = finder.castView(view, R.id.idcard_must, "field 'idCardMust'");
        // The two click targets are not stored in fields; only their listeners reach the target,
        // so unbind has nothing to clear for them.
        view = finder.findRequiredView(source, R.id.to_appointment, "method 'toAppoint'");
        // DebouncingOnClickListener drops a repeat click that arrives before the previous one has
        // been handled, so a fast double tap on submit runs the upload once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toAppoint();
            }
        });
        view = finder.findRequiredView(source, R.id.register_submit, "method 'submit'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.submit();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Nulls all 26 fields assigned in bind, in the same order, so the views can be released
        // together with the activity. The click listeners set in bind stay on their views.
        target.userPic = null;
        target.userName = null;
        target.userPhone = null;
        target.daiJia = null;
        target.zhuanChe = null;
        target.paoTui = null;
        target.freight = null;
        target.zhuanxian = null;
        target.idCard = null;
        target.idCardTv = null;
        target.drivingLayout = null;
        target.drivingLicense = null;
        target.driving_tv = null;
        target.carLayout = null;
        target.carIv = null;
        target.carTv = null;
        target.boxAgreement = null;
        target.etNum = null;
        target.space0 = null;
        target.space1 = null;
        target.space2 = null;
        target.space3 = null;
        target.photoMust = null;
        target.carMust = null;
        target.licenseMust = null;
        target.idCardMust = null;
    }
}
