/*
 * Serializable record for one chat message, holding sender, content, timestamp, icon and send
 * state in public fields that callers read and write directly.
 */
package com.fenrevan.finaassistant.ui.message.entity;

import java.io.Serializable;

public class Chat implements Serializable {
    public String userId;
    public String msgId;
    public int MsgsType;
    public String time;
    public String name;
    public String content;
    public int userRole;
    public int type;
    public String icon;
    public String clientMsgId;
    public int sendState;
    public boolean isShowSpliteTime;

    public Chat() {
    }

    /**
     * Fills only the seven given fields; userId, userRole, type, clientMsgId and isShowSpliteTime
     * keep their defaults.
     */
    public Chat(int msgsType, String time, String content, String icon,
                String name, int sendState, String msgId) {
        super();
        this.MsgsType = msgsType;
        this.time = time;
        this.content = content;
        this.icon = icon;
        this.name = name;
        this.sendState = sendState;
        this.msgId = msgId;
    }

}
