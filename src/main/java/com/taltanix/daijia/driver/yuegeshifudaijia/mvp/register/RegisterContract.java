/*
 * Declares what the registration screen must provide: its own setup and submit steps, plus the
 * calls RegisterPresenter makes to show errand sub-types, toasts, a loading state and the result
 * dialog.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.mvp.register;

import android.support.v7.app.AlertDialog;

import com.taltanix.daijia.driver.yuegeshifudaijia.bean.ZCAndPTType;

import java.util.List;

import base.BasePresenter;

/**
 * The registration screen and what its presenter tells it.
 */
public interface RegisterContract {

    interface RegisterView {

        void initData();

        BasePresenter createPresenter();

        void bindListeners();

        void validateAndSubmit();

        /** The success (true) or failure dialog; after success the screen closes with it. */
        void showResultDialog(boolean success);

        void dismissDialog(AlertDialog dialog);

        /**
         * Receives the errand sub-types that RegisterPresenter requests as soon as it is built.
         */
        void showPtTypes(List<ZCAndPTType> ptTypes);

        void showToast(String msg);

        void showLoading(boolean cancelable);

        void dismissLoading();
    }
}
