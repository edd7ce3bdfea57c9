/*
 * Reads only resultStatus from the raw result map. A null map, or a map without that key, leaves
 * it null.
 */
package com.fenrevan.finaassistant.pay.bean;

import java.util.Map;

/**
 * 支付宝支付结果：resultStatus 为 "9000" 表示支付成功，"6001" 表示用户取消
 */
public class PayResult {

    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
