// Stand-in for the WeChat open SDK (billing): there is no WeChat app, so nothing is registered and no
// payment is ever made. WeChat answers by starting the app's wxapi.WXPayEntryActivity, which hands the
// intent to handleIntent: the answer is always a payment (type 5) with errCode payErrCode, -1 (not
// paid) unless a test sets another (-2 cancelled, 0 paid).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

    public static int payErrCode = -1;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || handler == null) {
                    return false;
                }
                BaseResp resp = new BaseResp() {
                    @Override
                    public int getType() {
                        return 5;
                    }
                };
                resp.errCode = payErrCode;
                resp.errStr = "";
                handler.onResp(resp);
                return true;
            }
        };
    }
}
