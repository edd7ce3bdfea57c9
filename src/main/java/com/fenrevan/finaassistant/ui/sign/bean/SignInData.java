/*
 * Holds the fields of one sign-in request, which AutoSignInService fills from device data, the
 * location fix and reverse geocoding before posting them as form fields.
 */
package com.fenrevan.finaassistant.ui.sign.bean;

import java.io.Serializable;

public class SignInData implements Serializable {
    public int UserType;
    public int SignType;
    public boolean IsAutoSign;
    public double Longitude;
    public double Latitude;
    public String Address;
    public String ProvinceId;
    public String CityId;
    public String CountyId;
    public String AppName;
    public String AppVersion;
    public String DeviceType;
    public String IMEIorUUID;
    public String PhoneOS;
    public String OSVersion;
    public String BeVisitorName;
    public String SignTime;
    public boolean SignStatus;
    
}
