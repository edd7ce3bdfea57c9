/*
 * Reply envelope that wraps a sign-in setting with status, message and code.
 */
package com.fenrevan.finaassistant.ui.sign.bean;

import java.io.Serializable;

/**
 * 签到设置类
 */
public class SignInSetInfo implements Serializable {
    public SignInSetResult Result;
    public boolean Status;
    public String Message;
    public int StatusCode;
}
