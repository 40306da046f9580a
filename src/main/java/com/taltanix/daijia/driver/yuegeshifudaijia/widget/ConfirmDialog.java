/*
 * Builds a no-title dialog with one text field and a confirm button. setPositiveButton stores the
 * button text and listener, create inflates the layout and wires the button, and getInput reads
 * the field afterwards. The builder keeps the field, so the caller reads the typed reason through
 * the builder rather than through the dialog.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.taltanix.daijia.driver.yuegeshifudaijia.R;

/**
 * A dialog that asks for a short text (the reason for refusing an order) and confirms it.
 */
public class ConfirmDialog extends Dialog {

    public ConfirmDialog(Context context) {
        super(context);
    }

    public static class ConfirmDialogBuilder {
        private final Context context;
        private String positiveText;
        private DialogInterface.OnClickListener positiveListener;
        /**
         * Set only by create; before that, getInput returns an empty string.
         */
        private EditText input;

        public ConfirmDialogBuilder(Context context) {
            this.context = context;
        }

        public ConfirmDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public String getInput() {
            return input == null ? "" : input.getText().toString().trim();
        }

        public ConfirmDialog create() {
            final ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_confirm);
            input = dialog.findViewById(R.id.confirm_input);
            Button ok = dialog.findViewById(R.id.confirm_ok);
            // With no text given, the layout's own button label stays.
            if (positiveText != null) {
                ok.setText(positiveText);
            }
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When a listener is set, the dialog is not dismissed here; the listener gets
                    // the dialog and must close it itself.
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            return dialog;
        }
    }
}
