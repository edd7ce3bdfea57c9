package com.fenrevan.finaassistant.ui.archives.bean;

import java.io.Serializable;

/**
 * An emergency contact of a person. Gender: 1 = 男, 2 = 女. The two addresses are each held as
 * province/city/county ids plus the street text.
 */
public class PersonalContactInfo implements Serializable {
	public String CustomerLinkmanId;
	public String PersonName;
	public String Gender;
	public String RelationshipWithMe;
	public String Phone;
	public String IDCard;
	public String QQNumber;
	public String WeiXinNumber;
	public String HomeAddressProvince;
	public String HomeAddressCity;
	public String HomeAddressDistrictCounty;
	public String HomeAddress;
	public String CompanyName;
	public String CompanyPosition;
	public String CompanyPhone;
	public String CompanyAddressProvince;
	public String CompanyAddressCity;
	public String CompanyAddressDistrictCounty;
	public String CompanyAddress;
}
