/*
 * Shows a small drop-down of date-range radio buttons just below an anchor view, with the popup's
 * arrow centred on the anchor. The constructor inflates the layout and pre-checks one option from
 * the flag. It also measures the content and the arrow once, so showAtAnchor can place the popup
 * before any layout pass has run. A later change of the checked button is passed to the registered
 * FilterSelectListener, and the popup then closes.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.taltanix.daijia.driver.yuegeshifudaijia.R;

public class IncomeFilterPopup extends PopupWindow implements RadioGroup.OnCheckedChangeListener {
    Context context;
    private int gravity = Gravity.NO_GRAVITY;
    private int arrowOffset = 0;
    private int popupWidth;
    private int popupHeight;
    private FilterSelectListener selectListener;
    View anchorView;

    public IncomeFilterPopup(Context context, int layoutId, String flag) {
        super();
        this.context = context;
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);//设置popupwindow的宽
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);//设置popupwindow的高
        // Setting a background drawable lets touches outside the popup dismiss it.
        setBackgroundDrawable(new ColorDrawable());
        View popView = View.inflate(context, layoutId, null);
        setContentView(popView);

        RadioGroup radioGroup = popView.findViewById(R.id.liushui_radio);
        RadioButton radioToday = popView.findViewById(R.id.radio_today);
        RadioButton radioYesterday = popView.findViewById(R.id.radio_yesterday);
        RadioButton radioLastMonth = popView.findViewById(R.id.radio_last_month);
        RadioButton radioThisMonth = popView.findViewById(R.id.radio_this_month);

        // flag must be non-null because equals is called on it. Any value other than "today" or
        // "yesterday" leaves the layout's own check state. Checking happens before this popup is
        // attached as listener, so it neither notifies nor dismisses.
        if (flag.equals("today")) {
            radioToday.setChecked(true);
        } else if (flag.equals("yesterday")) {
            radioYesterday.setChecked(true);
        }
        radioGroup.setOnCheckedChangeListener(this);

        // UNSPECIFIED specs give the content's natural size, which is needed because the window
        // has not been laid out yet.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        popView.measure(widthSpec, heightSpec);

        popupWidth = popView.getMeasuredWidth();
        popupHeight = popView.getMeasuredHeight();

        View arrow = popView.findViewById(R.id.popup_jiantou);
        arrow.measure(widthSpec, heightSpec);
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
        // The arrow's right margin plus half its width is the distance from the popup's right edge
        // to the arrow's centre.
        arrowOffset = margin.rightMargin;
        arrowOffset += arrow.getMeasuredWidth() / 2;

    }

    public interface FilterSelectListener {
        public void onFilterSelected(RadioGroup rg, int checkId);
    }

    public void setOnClickListener(FilterSelectListener listener) {
        this.selectListener = listener;
    }

    public void showAtAnchor(View anchor) {
        anchorView = anchor;
        int[] location = new int[2];
        anchor.getLocationInWindow(location);

        int paddingLeft = anchor.getPaddingLeft();
        int paddingRight = anchor.getPaddingRight();
        int anchorWidth = anchor.getWidth() - paddingLeft - paddingRight;

        // Puts the popup's right edge arrowOffset past the anchor's content centre, so the arrow
        // lands on that centre. Example: location x 300, width 200, padding 20 on each side,
        // arrowOffset 30, popupWidth 240 gives 80+30+300-240+20 = 190. The right edge is then 430,
        // and 430-30 = 400 = 300+20+80.
        int contentLeft = anchorWidth / 2 + arrowOffset + location[0] - popupWidth + paddingLeft;
        // With NO_GRAVITY the x and y are window coordinates, matching getLocationInWindow, so the
        // top sits right under the anchor.
        int contentTop = location[1] + anchor.getHeight();
        this.showAtLocation(anchor, gravity, contentLeft, contentTop);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (selectListener != null) {
            selectListener.onFilterSelected(group, checkedId);
        }
        dismiss();
    }
}
