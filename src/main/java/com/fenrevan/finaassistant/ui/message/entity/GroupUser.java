/*
 * Plain Serializable holder for one chat-group member, carrying the group's id alongside the
 * member's fields.
 */
package com.fenrevan.finaassistant.ui.message.entity;

import java.io.Serializable;

/**
 * 群成员（GET getChatGroupUserInfo 返回的数组项）。
 */
public class GroupUser implements Serializable {
    public String UserId;
    public String MsgGroupMemberName;
    public String Avatar;
    public String MsgGroupId;
    public int UserRole;
}
