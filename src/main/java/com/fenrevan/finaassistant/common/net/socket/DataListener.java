/*
 * Callback receiving a JSON object together with its types string.
 */
package com.fenrevan.finaassistant.common.net.socket;

import org.json.JSONObject;

public interface DataListener {
    void receiveData(String types, JSONObject json);
}
