/*
 * Receives the outcome of a captcha check: an error text, or the validate token on success.
 */
package com.fenrevan.finaassistant.ui.customPay.dialog;

public interface WYCallBackInterface {
    void verError(String error);
    void verSuccess(String validate);
}
