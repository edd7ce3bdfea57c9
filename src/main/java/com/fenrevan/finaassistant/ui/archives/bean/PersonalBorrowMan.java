package com.fenrevan.finaassistant.ui.archives.bean;

import java.io.Serializable;

/**
 * A co-borrower or guarantor of an application. Type: 1 = 共借人, 2 = 担保人. LivingSituation:
 * 1 = 自住, 2 = 租用. DoHaveCar/DoHaveHousing are "true"/"false".
 */
public class PersonalBorrowMan implements Serializable {
	public String CreditBorrowGuarantManId;
	public String Type;
	public String UserName;
	public String IDCard;
	public String MobilePhone1;
	public String PhoneServicePwd1;
	public String MobilePhone2;
	public String PhoneServicePwd2;
	public String LandlinePhone;
	public String Email;
	public String OccupationId;
	public String CompanyName;
	public String JobPosition;
	public String JobDuty;
	public String Salary;
	public String DoHaveCar;
	public String DoHaveHousing;
	public String LivingProvince;
	public String LivingCity;
	public String LivingCourty;
	public String LivingAddress;
	public String WorkProvince;
	public String WorkCity;
	public String WorkCourty;
	public String WorkAddress;
	public String RelationshipWithMe;
	public String LivingSituation;
}
