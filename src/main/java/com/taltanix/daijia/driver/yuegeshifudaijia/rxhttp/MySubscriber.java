/*
 * Wraps one request's lifecycle: onStart shows the dialog when asked, onNext forwards the value to
 * whichever listener the constructor received, and onCompleted or onError dismisses the dialog.
 * Exactly one of the two listener fields is set, depending on the constructor used.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.rxhttp;

import android.content.Context;
import android.content.DialogInterface;

import com.taltanix.daijia.driver.yuegeshifudaijia.R;
import com.taltanix.daijia.driver.yuegeshifudaijia.widget.LoadingDialog;

import rx.Subscriber;
import util.ErrorMessages;
import util.ToastUtils;

/**
 * Subscribes to a request: shows a loading dialog while it runs, passes the result to the
 * listener and shows the message of a failure (code -100 when the request itself failed). A
 * HaveErrSubscriberListener is also told the failure's code.
 */
public class MySubscriber<T> extends Subscriber<T> {

    private Context context;
    private boolean showProgress;
    private boolean cancelable;
    private NoErrSubscriberListener<T> noErrListener;
    private HaveErrSubscriberListener<T> haveErrListener;
    /**
     * Set only when onStart shows a dialog; dismissProgress clears it again.
     */
    private LoadingDialog loadingDialog;

    public MySubscriber(Context context, boolean showProgress, boolean cancelable, NoErrSubscriberListener<T> listener) {
        this.context = context;
        this.showProgress = showProgress;
        this.cancelable = cancelable;
        this.noErrListener = listener;
    }

    public MySubscriber(Context context, boolean showProgress, boolean cancelable, HaveErrSubscriberListener<T> listener) {
        this.context = context;
        this.showProgress = showProgress;
        this.cancelable = cancelable;
        this.haveErrListener = listener;
    }

    @Override
    public void onStart() {
        if (showProgress) {
            loadingDialog = LoadingDialog.show(context, context.getString(R.string.wait), false, cancelable,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling the dialog unsubscribes so a late result is dropped; the
                            // check avoids unsubscribing twice.
                            if (!isUnsubscribed()) {
                                unsubscribe();
                            }
                        }
                    });
        }
    }

    @Override
    public void onCompleted() {
        dismissProgress();
    }

    @Override
    public void onError(Throwable e) {
        dismissProgress();
        // Any throwable other than ApiException is reported with the network-error code, so every
        // failure produces a message.
        int code = e instanceof ApiException ? ((ApiException) e).getErrCode() : ErrorMessages.NETWORK_ERROR;
        ToastUtils.show(context, ErrorMessages.getMessage(context, code));
        // The toast appears for both listener kinds; only the error-aware listener also receives
        // the code.
        if (haveErrListener != null) {
            haveErrListener.onError(code);
        }
    }

    @Override
    public void onNext(T t) {
        // noErrListener is checked first, though only one of the two is ever non-null.
        if (noErrListener != null) {
            noErrListener.onNext(t);
        } else if (haveErrListener != null) {
            haveErrListener.onNext(t);
        }
    }

    private void dismissProgress() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared unconditionally so repeated calls do nothing.
        loadingDialog = null;
    }
}
