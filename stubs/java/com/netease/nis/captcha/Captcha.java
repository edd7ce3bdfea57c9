// Stand-in for the NetEase Yidun captcha SDK: Validate() asks no one; on the main thread it reports
// ready, then the outcome in the static field validate: a passed check with that token, or a failed
// check when a run sets it empty.
package com.netease.nis.captcha;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Captcha {

    public static String validate = "stub-captcha-validate";

    private CaptchaListener listener;

    public Captcha(Context context) {
    }

    public void setCaptchaId(String captchaId) {
    }

    public void setCaListener(CaptchaListener listener) {
        this.listener = listener;
    }

    public void setDebug(boolean debug) {
    }

    public void Validate() {
        final CaptchaListener l = listener;
        final String token = validate;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onReady(true);
                if (token != null && token.length() > 0) {
                    l.onValidate("true", token, "");
                } else {
                    l.onValidate("false", "", "验证失败");
                }
            }
        });
    }
}
