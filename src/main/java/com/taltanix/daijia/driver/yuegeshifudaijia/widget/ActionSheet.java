/*
 * Shows a dialog at the bottom of the window holding a vertical stack of option buttons with a
 * cancel button last. Builder collects the cancel title, items, outside-touch flag and listener.
 * Its show() copies these into a new fragment and adds it through the FragmentManager under the
 * tag "actionSheet". onCreateDialog turns those fields into buttons. Every way the dialog closes
 * ends in onDismiss, which uses isCancel to report whether an item was chosen.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Bottom sheet of option buttons with a cancel button under them. The chosen index goes to
 * ActionSheetListener.onItemClick; onDismiss tells whether the sheet was cancelled.
 */
public class ActionSheet extends DialogFragment {

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onItemClick(ActionSheet actionSheet, int index);
    }

    private String cancelTitle;
    private String[] items;
    private boolean cancelableOnTouchOutside;
    private ActionSheetListener listener;
    /**
     * Starts true so that any close other than an item button reports a cancel, whether by the
     * cancel button, back or an outside touch. Only an item click clears it, and each show uses a
     * new sheet, so it is never reset.
     */
    private boolean isCancel = true;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        // With null items, only the cancel button appears.
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                // Copied to a final local so the anonymous listener can capture it. It is the
                // position in items, so with {"A","B"} tapping "B" reports 1.
                final int index = i;
                Button button = new Button(getActivity());
                button.setText(items[i]);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cleared before dismiss() so the onDismiss that follows reports false.
                        isCancel = false;
                        dismiss();
                        if (listener != null) {
                            listener.onItemClick(ActionSheet.this, index);
                        }
                    }
                });
                root.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        Button cancel = new Button(getActivity());
        cancel.setText(cancelTitle);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves isCancel true, so onDismiss reports a cancel.
                dismiss();
            }
        });
        root.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(root);
        // The builder defaults to false, so outside taps close the sheet only when enabled.
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for every dismissal. The superclass handles the fragment's own teardown before the
        // listener is told.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss(this, isCancel);
        }
    }

    public static class Builder {
        private FragmentManager fragmentManager;
        private String cancelTitle;
        private String[] items;
        private boolean cancelableOnTouchOutside;
        private ActionSheetListener listener;

        Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            this.cancelTitle = title;
            return this;
        }

        public Builder setItems(String[] items) {
            this.items = items;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            this.cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call builds a new sheet from the builder's current values. One builder can
         * therefore show several sheets, and later setter calls do not change a sheet already
         * shown.
         */
        public ActionSheet show() {
            ActionSheet sheet = new ActionSheet();
            sheet.cancelTitle = cancelTitle;
            sheet.items = items;
            sheet.cancelableOnTouchOutside = cancelableOnTouchOutside;
            sheet.listener = listener;
            sheet.show(fragmentManager, "actionSheet");
            return sheet;
        }
    }
}
