/*
 * Plain Serializable holder for one group row of the message list, with public fields and an empty
 * no-argument constructor. Every field starts at its Java default: null, 0 or false.
 */
package com.fenrevan.finaassistant.ui.message.entity;

import java.io.Serializable;

/**
 * 消息列表的一项（群组）：MessageFragment fills it from MsgMetadata, MessageAdapter shows it.
 */
public class MsgMeta implements Serializable {
    public String icon;
    public String content;
    public String time;
    public String title;
    public String groupId;
    public int approveStatus;
    public String companyName;
    public int unReadMsgCount;
    public boolean isTop;

    public MsgMeta() {
    }
}
