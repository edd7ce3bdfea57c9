/*
 * Response wrapper for the authorization-code request; unlike GetLastTime, StatusCode here is an
 * int.
 */
package com.fenrevan.finaassistant.ui.contact.bean;

import java.io.Serializable;

/**
 * "人行征信报告-获取授权码"获取的状态实体
 */
public class ReportStateInfo implements Serializable {
    public boolean Status;
    public int StatusCode;
    public String Message;
    public ReportStateResult Result;
}
