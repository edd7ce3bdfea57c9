/*
 * Serializable record of a single call, with every field, duration included, kept as a String.
 */
package com.fenrevan.finaassistant.ui.contact.bean;

import java.io.Serializable;

/**
 * 通话记录
 */
public class CallRecords implements Serializable {
    public String name;
    public String number;
    public String callType;
    public String startTime;
    public String address;
    public String duration;
    public String isCall;
}
