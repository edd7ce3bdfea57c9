/*
 * Callback for an asynchronous chat-service request; it gets a state of SUCCESS or FAIL and the
 * JSON reply.
 */
package com.fenrevan.finaassistant.ui.message;

import org.json.JSONObject;

public interface ChatCallback {

    public final static int SUCCESS = 1;	//成功
    public final static int FAIL = -1;		//失败

    public void response(int state, JSONObject msg);
}
