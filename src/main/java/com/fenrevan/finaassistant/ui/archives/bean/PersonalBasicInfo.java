/*
 * Serializable record of an applicant's identity, documents, work, contact accounts and yes/no
 * status answers, all kept as public Strings.
 */
package com.fenrevan.finaassistant.ui.archives.bean;

import java.io.Serializable;

public class PersonalBasicInfo implements Serializable {
	public String PersonName;
	public String Gender;
	public String OccupationId;
	public String IsRealNameAuth;
	public String DoPaySocialInsurance;
	/**
	 * Kept as text next to IsIDCardLongTerm; nothing here makes them agree or parses the term as a
	 * date.
	 */
	public String ValidTermOfIDCard;
	public String Birthday;
	public String WorkCompany;
	public String Email;
	public String HireDate;
	public String WorkAddress;
	public String WorkProvince;
	public String WorkCity;
	public String WorkCourty;
	public String JobPosition;
	public String WorkCompanyRegisterTime;
	public String FirstTimeDayOfReceiveDriverLicense;
	/**
	 * This and SecondPhoneServicePwd pair with PhoneNumber and SecondPhoneNumber by name only.
	 */
	public String PhoneServicePwd;
	public String SecondPhoneServicePwd;
	public String QQNumber;
	public String WeiXinNumber;
	public String YiXinNumber;
	public String WangWangNumber;
	public String EnglishName;
	public String PassportNumber;
	public String ValidTermOfPassport;
	public String IsLegalPerson;
	public String NameUsedBefore;
	/**
	 * Yes/no answers in this class are Strings, so their values are whatever text the source
	 * supplies.
	 */
	public String IsAboveTwentyPerShareHolders;
	public String DegreeOfEducation;
	public String DoHaveDriverLicense;
	public String IsIDCardLongTerm;
	public String CompanyType;
	public String DriverLicenseModels;
	public String IDCard;
	public String ValidTermOfDriverLicense;
	public String PhoneNumber;
	public String SecondPhoneNumber;
	public String PhoneUseBeginDate;
	public String DoHavePeronalAccumulationFund;
}
