/*
 * Fills a fixed layout of text rows from one CompleteTaskInfo argument and closes when the close
 * view is tapped; nothing is sent back to the caller.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.widget;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltanix.daijia.driver.yuegeshifudaijia.R;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.CompleteTaskInfo;

/**
 * Customer detail of the order being settled: type, prepayment, coupon or discount, balance and
 * whether signing is allowed. Reads the CompleteTaskInfo passed as argument "completeTaskInfo".
 */
public class CusDetailDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Money rows append the yuan string to the raw number, so 12.5 shows as 12.5 followed by
        // that unit. A discount of 0 shows the no-coupon text instead of 0 with the zhe unit, and
        // overdraw picks the allow or not-allow text.
        View view = inflater.inflate(R.layout.dialog_cus_detail, container, false);
        // The argument must be put with putSerializable under this key before the fragment is
        // shown; the cast assumes a CompleteTaskInfo.
        CompleteTaskInfo info = (CompleteTaskInfo) getArguments().getSerializable("completeTaskInfo");
        ((TextView) view.findViewById(R.id.detail_cus_type)).setText(info.passengerType);
        ((TextView) view.findViewById(R.id.detail_pre_money)).setText(info.preyMoney + getString(R.string.yuan));
        ((TextView) view.findViewById(R.id.detail_coupon)).setText(info.couponMoney + getString(R.string.yuan));
        ((TextView) view.findViewById(R.id.detail_discount)).setText(info.discount == 0 ? getString(R.string.no_coupon) : info.discount + getString(R.string.zhe));
        ((TextView) view.findViewById(R.id.detail_virtual)).setText(info.virtual + getString(R.string.yuan));
        ((TextView) view.findViewById(R.id.detail_overdraw)).setText(info.overdraw ? getString(R.string.allow) : getString(R.string.not_allow));
        view.findViewById(R.id.detail_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
