/*
 * A user's sign-in setting: scheduled time, weekday list, auto-sign flag and time of last edit.
 */
package com.fenrevan.finaassistant.ui.sign.bean;

import java.io.Serializable;

/**
 * 签到设置关联类
 */
public class SignInSetResult implements Serializable {
    public String SignSettingId;
    public String UserId;
    public int UserType;
    public String SignTime;
    public String SignWeekDays;
    public boolean IsAutoSign;
    public String LastEditTime;
}
