/*
 * A wrap-size popup with one clickable item. The popup is its own click handler: it passes the
 * clicked view to the registered listener and then dismisses itself.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.taltanix.daijia.driver.yuegeshifudaijia.R;

/**
 * Menu under the message screen's corner button; its one item marks all messages read.
 */
public class ReadAllPopup extends PopupWindow implements View.OnClickListener {
    private OnPopupItemClickListener listener;

    public ReadAllPopup(Context context) {
        super();
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // An empty background drawable lets outside touches dismiss the popup, which
        // setOutsideTouchable alone does not do on older platforms.
        setBackgroundDrawable(new ColorDrawable());
        View popView = View.inflate(context, R.layout.popup_read_all, null);
        setContentView(popView);
        popView.findViewById(R.id.read_all).setOnClickListener(this);
    }

    public interface OnPopupItemClickListener {
        void onItemClick(View v);
    }

    public void setOnClickListener(OnPopupItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Drops the popup just below the anchor, aligned to its left edge.
     */
    public void showAtAnchor(View anchor) {
        showAsDropDown(anchor);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(v);
        }
        // Dismiss runs even without a listener, so a tap always closes the menu.
        dismiss();
    }
}
