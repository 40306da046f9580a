/*
 * Carries no data: implementers get only the signal, not the reason for it.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.rxhttp;

/**
 * 进视图框消失后的回调
 */

public interface ProgressDismissListener {
    void onProgressDismiss();
}
