// Stand-in for the NetEase Yidun captcha SDK: receives the captcha's events.
package com.netease.nis.captcha;

public interface CaptchaListener {

    void onReady(boolean ready);

    void closeWindow();

    void onError(String error);

    void onValidate(String result, String validate, String message);

    void onCancel();
}
