/*
 * Builds a drop-down popup from the popup_action_menu layout and hides two of its entries
 * depending on the order's sub-status. Every entry's click closes the popup and goes to a single
 * OnMenuClickListener. Callers construct it, register the listener, then call show with the view
 * to drop below.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.taltanix.daijia.driver.yuegeshifudaijia.R;

/**
 * The order screen's drop-down menu: cancel, transfer, same-order drivers, call the company. Once
 * the trip is under way (subStatus 3 to 6) the order can no longer be cancelled or transferred.
 */
public class ActionMenu extends PopupWindow implements View.OnClickListener {

    public interface OnMenuClickListener {
        void onMenuClick(View v);
    }

    private OnMenuClickListener listener;

    public ActionMenu(Activity activity, String orderType, int subStatus) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_action_menu, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background is set along with setOutsideTouchable so that touches outside the popup
        // close it. The transparent color leaves the layout's own look unchanged.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        View content = getContentView();
        // For example, subStatus 2 gives false and both entries show, 3 through 6 hide them, and 7
        // shows them again.
        boolean underWay = subStatus >= 3 && subStatus <= 6;
        content.findViewById(R.id.begin_cancel_order).setVisibility(underWay ? View.GONE : View.VISIBLE);
        content.findViewById(R.id.begin_assignment_order).setVisibility(underWay ? View.GONE : View.VISIBLE);
        // All four entries share this popup as their click handler, so the listener must tell them
        // apart by v.getId().
        int[] ids = {R.id.begin_cancel_order, R.id.begin_assignment_order, R.id.begin_same_driver, R.id.begin_contact};
        for (int id : ids) {
            content.findViewById(id).setOnClickListener(this);
        }
    }

    public void setOnClickListener(OnMenuClickListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }

    @Override
    public void onClick(View v) {
        // Dismissing first closes the menu even if the listener opens another screen. With no
        // listener set, a tap only closes the menu.
        dismiss();
        if (listener != null) {
            listener.onMenuClick(v);
        }
    }
}
