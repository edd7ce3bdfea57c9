/*
 * Response wrapper for the last successful sync: status flag, status code as text, message and a
 * LastTimeResult.
 */
package com.fenrevan.finaassistant.ui.contact.bean;

import java.io.Serializable;

/**
 * 获取最后一次同步成功时间
 */
public class GetLastTime implements Serializable {
    public boolean Status;
    public String StatusCode;
    public String Message;
    public LastTimeResult Result;
}
