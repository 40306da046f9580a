/*
 * Wraps a no-title Dialog around a message view. The static show builds, configures and displays
 * one in a single call, and returns it so the caller can dismiss it later.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.TextView;

import com.taltanix.daijia.driver.yuegeshifudaijia.R;

/**
 * A progress dialog: a spinner and a message. The spinner always turns, so indeterminate is
 * accepted only for the caller's form.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        // The feature request has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
    }

    /**
     * Looks the view up on each call; the constructor has already set the layout, so the view is
     * present.
     */
    public void setMessage(String message) {
        ((TextView) findViewById(R.id.loading_message)).setText(message);
    }

    public static LoadingDialog show(Context context, String message, boolean indeterminate,
                                     boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
