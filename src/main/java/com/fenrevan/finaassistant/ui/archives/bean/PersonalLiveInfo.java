/*
 * Serializable record of where an applicant lives and where the household registration is, with
 * province, city, county and address for each, all as public Strings.
 */
package com.fenrevan.finaassistant.ui.archives.bean;

import java.io.Serializable;

public class PersonalLiveInfo implements Serializable {
	/**
	 * Kept as text; when it says the two addresses match, nothing here copies Home* values into
	 * the Account* fields.
	 */
	public String IsSameHomeAddressAccountAddress;
	public String HomeAddressProvince;
	public String HomeAddressCity;
	public String HomeAddressDistrictCounty;
	public String HomeAddress;
	public String HomePhone;
	public String IsSameRegistryAndApplyPlace;
	public String PresentLivingConditions;
	public String LivingNumber;
	public String AccountName;
	public String AccountType;
	public String AccountAddressProvince;
	public String AccountAddressCity;
	public String AccountAddressDistrictCounty;
	public String AccountAddress;
	public String ZipCode;
	public String HouseHolderRelationWithMe;
	public String CommunityName;
}
