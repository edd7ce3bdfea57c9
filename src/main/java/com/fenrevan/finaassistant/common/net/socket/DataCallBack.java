/*
 * Callback that hands one JSON response object to its receiver.
 */
package com.fenrevan.finaassistant.common.net.socket;

import org.json.JSONObject;

public interface DataCallBack {
    void responseData(JSONObject json);
}
