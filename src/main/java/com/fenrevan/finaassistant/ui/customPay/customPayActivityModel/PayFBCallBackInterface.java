/*
 * Callbacks a payment fragment uses to drive its hosting activity.
 */
package com.fenrevan.finaassistant.ui.customPay.customPayActivityModel;

public interface PayFBCallBackInterface {

    void inputFinish(boolean resual,String msg);
    void finishActivity(boolean resual);
}
