/*
 * Groups per-table lists of field rules, with one list for each credit form section. Each list
 * entry is a Cell giving a field name, a message, a boolean flag and a rule string.
 */
package com.fenrevan.finaassistant.ui.archives.bean;

import java.util.List;

public class RYRegular {
public List<Cell> CreditCompanyInfo;
public List<Cell> CreditCompanyCustomerInfo;
public List<Cell> CreditCompanyOfficeInfo;
public List<Cell> CreditCompanyMemberFee;
public List<Cell> CreditCompanySigningInfo;
public List<Cell> CreditPersonInfo;
public List<Cell> CreditLivingInfo;
public List<Cell> CreditMortgageCarInsurance;
public List<Cell> CreditFamilyInfo;
public List<Cell> CreditCompanyCorporationInfo;
public List<Cell> CreditCompanyQualificationsInfo;
public List<Cell> CreditCompanyAssetsInfo;
public List<Cell> CreditAssetsInfo;
public List<Cell> CreditMortgageHousingInfo;
public List<Cell> CreditMortgageCar;
public List<Cell> MortgageHousingGuarantManInfo;
public List<Cell> CreditLinkman;
public List<Cell> CreditBorrowGuarantMan;
public List<Cell> CreditApplicationGeneral;
/**
 * Inner (non-static) class, so each Cell needs an enclosing RYRegular instance to be created.
 */
public class Cell{
	public String name;
	public String tipMess;
	public boolean truth;
	public String rule;
}
}
