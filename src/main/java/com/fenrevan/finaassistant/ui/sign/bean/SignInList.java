/*
 * One sign-in record as listed by SignInAdapter: time, address, name and coordinates.
 */
package com.fenrevan.finaassistant.ui.sign.bean;

import java.io.Serializable;

/**
 * 签到关联属性
 */
public class SignInList implements Serializable {
    public String SignTime;
    public String Address;
    public String PersonName;
    public double Latitude;
    public double Longitude;
}
