/*
 * Serializable record of a company's registration, banking, contact, online-presence and yes/no
 * compliance details. It has only public String fields.
 */
package com.fenrevan.finaassistant.ui.archives.bean;

import java.io.Serializable;

public class CompanyBasicInfo implements Serializable {
	/**
	 * These three identifiers hold plain text with no type or format checks, so any value passes
	 * through unchanged.
	 */
	public String CreditApplicationId;
	public String CustomerPersonInfoId;
	public String CustomerCompanyInfoId;
	public String CompanyName;
	public String CompanyIntroduction;
	public String MainIndustryOrService;
	public String MainProductsOrServices;
	/**
	 * RegistDate and EstablishDate are separate String fields; nothing here keeps them consistent
	 * or parses either as a date.
	 */
	public String RegistDate;
	public String EnterpriseBank;
	public String EnterpriseBranchBank;
	public String EnterpriseBankAccount;
	public String EnterpriseBankAccountName;
	/**
	 * Yes/no answers such as this one and the Whether* fields are plain Strings.
	 */
	public String DoPaySocialInsurance;
	public String CompanyEnglishName;
	public String BusinessRegistrationNumber;
	public String OrganizationCode;
	public String TaxRegistrationNumber;
	public String CompanyType;
	public String StockIssuanceCode;
	public String BusinessLicenseRange;
	public String ValidBusinessLicense;
	public String Phone;
	public String WebSite;
	public String MobileWebSite;
	public String AppleAPPName;
	public String AndroidAPPName;
	public String BusinessType;
	public String CompanyWeiXin;
	public String CompanyWeiBo;
	public String POSBusinessCode;
	public String DoHavePOSMachine;
	public String EmployeesSocialInsuranceTaxCase;
	public String WhetherTheBadRecord;
	public String WhetherTheExport;
	public String WhetherTheImports;
	public String WhetherTheEconomicDisputes;
	public String DoPayAccumulationFund;
	public String CompanyManagementType;
	public String EstablishDate;
	public String ListingAgency;
}
