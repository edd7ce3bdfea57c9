/*
 * Integer codes for a message's send state: failed, in progress and succeeded.
 */
package com.fenrevan.finaassistant.ui.message.entity;

public interface MsgState {
    int FAIL = -1;
    int loading = 0;
    int SUCCESS = 1;
}
