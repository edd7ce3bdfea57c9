/*
 * Wraps a captcha SDK object and passes its results to a WYCallBackInterface. The constructor
 * builds the Captcha and registers this object as its listener. show starts validation, and the
 * SDK answers through onError or onValidate. callBack must be assigned before a result arrives.
 */
package com.fenrevan.finaassistant.ui.customPay.dialog;

import android.content.Context;

import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaListener;

public class WYCaptcha implements CaptchaListener {
    Captcha captcha;
    Context context;

    public WYCaptcha(Context ct) {
        this.context = ct;
        captcha = new Captcha(context);
        captcha.setCaptchaId("YOUR_CAPTCHA_ID");
        captcha.setCaListener(this);
        captcha.setDebug(false);
    }

    public WYCallBackInterface callBack;

    @Override
    public void onReady(boolean b) {

    }

    @Override
    public void closeWindow() {

    }

    @Override
    public void onError(String error) {
        if (callBack != null) {
            callBack.verError(error);
        }
    }

    @Override
    public void onValidate(String result, String validate, String message) {
        // A non-empty validate token counts as success. An empty token sends the SDK's message to
        // verError instead.
        if (validate.length() > 0) {
            callBack.verSuccess(validate);
        } else {
            callBack.verError(message);
        }
    }

    @Override
    public void onCancel() {

    }

    public void show() {
        if (captcha != null) {
            captcha.Validate();
        }
    }

}
