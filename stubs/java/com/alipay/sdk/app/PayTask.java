// Stand-in for the Alipay SDK (billing): payV2 never pays; it answers at once with the result status
// in the static field resultStatus, "6001" (the user cancelled) unless a test sets another
// ("4000" failed, "9000" paid).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", "");
        return result;
    }
}
