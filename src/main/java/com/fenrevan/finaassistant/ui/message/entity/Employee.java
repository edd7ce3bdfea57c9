/*
 * Plain Serializable data holder for one group member's user record, with public fields and no
 * behavior.
 */
package com.fenrevan.finaassistant.ui.message.entity;

import java.io.Serializable;

/**
 * 群成员的用户信息（GET getUserInfo 返回的数组项）。
 */
public class Employee implements Serializable {
    public String UserId;
    public String MsgGroupMemberName;
    public int EmployeeRole;
    public String Avatar;
    public String PhoneNo;
}
