/*
 * Serializable record of a company's legal person, actual operator and applicant roles, with every
 * value a public String.
 */
package com.fenrevan.finaassistant.ui.archives.bean;

import java.io.Serializable;

public class CompanyCorporationInfo implements Serializable {
	/**
	 * Has the same name as the field in CompanyBasicInfo; both are plain text.
	 */
	public String CustomerCompanyInfoId;
	public String LegalPersonName;
	public String LegalPersonIDCard;
	public String LegalPersonMobilePhone1;
	public String LegalPersonMobilePhone2;
	public String LegalPersonEmail;
	public String LegalPersonPosition;
	/**
	 * Kept as text, so nothing here forces the ActualOperator* fields to be blank or filled to
	 * match it.
	 */
	public String WhetherLegalPersonTheActualOperator;
	public String ActualOperatorName;
	public String ActualOperatorIDCard;
	public String ActualOperatorMobilePhone;
	public String ActualOperatorEmail;
	public String ActualOperatorPosition;
	public String ApplyPersonIsLegalPerson;
	public String ApplyPersonIsActualOperator;
	public String ApplicantDepartment;
	public String ApplicantPosition;
	public String ApplicantHoldingShare;
	public String ApplicantWorkStartDate;
	public String ApplyPersonJobStartDate;
}
