/*
 * Integer codes for message types; MSG_TEXT and IM_SEND_TEXT both equal 1.
 */
package com.fenrevan.finaassistant.ui.message.entity;

public interface MsgType {
    int MSG_TEXT = 1;
    int MSG_SYSTEM = 101;
    int IM_COME_TEXT = 0;
    int IM_SEND_TEXT = 1;
    int IM_SYSTEM = 2;
}
