/*
 * Serializable record of an applicant's personal assets and credit history: housing, including a
 * second home, along with income, bank account, credit card, car, car loan, car insurance and life
 * insurance details. Every field is a public String read and written directly, so numbers, dates
 * and yes/no answers all need parsing and null or empty checks by whoever uses them.
 */
package com.fenrevan.finaassistant.ui.archives.bean;

import java.io.Serializable;

public class PersonalAssetsInfo implements Serializable{
/**
 * Insurance company, life insurance dates and payment method, and HaveLifeInsurance near the end
 * are separate fields, with nothing here linking them.
 */
public String InsuranceCompany;
public String IsOnlyHouse;
public String HousingIsRent;
public String HousingBuyer;
public String HousingNo;
public String HousingBuyDate;
public String HousingSituation;
public String HousingAddress;
public String HousingType;
public String HousingPayer;
public String LifeInsuranceCommencementDate;
public String LifeInsurancePaymentMethod;
/**
 * Price, area, amounts and periods are text, so "1200000" must be parsed before any sum such as
 * TotalHousingValue can be checked.
 */
public String HousingPrice;
public String HousingArea;
public String HousingCategory;
public String IncomeMethod;
public String OtherIncome;
public String AverageMonthlyFamilyIncome;
public String AveragePersonalMonthlyIncome;
public String BankId;
public String OtherAsset;
public String BankAccountName;
public String BankAccount;
public String BranchBankName;
public String LifeInsuranceInsured;
public String HousingCountry;
public String HousingProvince;
public String HousingCity;
public String HousingMortgageArea;
public String HousingNumber;
public String HousingComment;
public String HousingCompleteDate;
public String HousingContractNo;
public String HousingInvoiceDate;
public String HousingInvoiceAmount;
public String HousingCertificateAwardDate;
public String HousingRentBeginDate;
public String HousingRentEndDate;
public String HousingOwner;
public String HousingMortgagDate;
public String HousingMortgagor;
public String HousingMortgagEndDate;
public String HousingMortgagAmount;
public String HousingLoanRepayPeriods;
public String RestHousingLoan;
/**
 * Yes/no flags such as this one, DoHaveHousing and DoHaveSecondHousing are Strings; filled
 * mortgage fields do not depend on them here.
 */
public String HasHousingLoan;
public String TotalHousingValue;
public String DoHaveHousing;
public String DoHaveCreditCard;
public String MaxQuataCreditCard;
public String Months12OverdueNumber;
/**
 * Two overdue measures are stored, this one and MaxOverdueDays further down; they are independent
 * fields.
 */
public String MostOverdueDaysBtwTwoYears;
public String CreditWithoutBad;
public String LivingYears;
public String CurrentCityLivingYears;
public String CurrentCityHousingSituation;
public String CurrentCityHousingLoanMonthly;
/**
 * The SecondHousing* fields describe a second property separately from the Housing* fields above.
 */
public String SecondHousingProvince;
public String SecondHousingCity;
public String SecondHousingCourty;
public String SecondHousingOwerRelation;
public String SecondHousingAddress;
public String HousingIsAnyOtherOwner;
public String HouseSituationInWorkPlace;
public String AverageMonthlyIncomeLastSixMonths;
public String AverageMonthlyPayLastSixMonths;
public String DoHaveSecondHousing;
//car
public String DoHaveCar;
public String CarNumber;
public String CarBuyDate;
public String CarBuyInfo;
public String CarLicensePlateNumber;
public String CarSpaceType;
public String CarPrice;
public String CarAge;
public String CarBrands;
public String CarHasMortgag;
public String CarUse;
//mortgage_car
public String HasCarLoan;
public String CarLoanAmount;
public String CarLoanRepayPeriods;
public String CarTotalValue;
public String RestCarLoan;
public String CarLoanSettlementDate;
//mortgage_car_insurance
public String CarAutoInsuranceInsured;
public String CarAutoInsurancePeriod;
public String CarAnnualInspectionValidity;
public String MaxOverdueDays;
/**
 * Has the same name as the field in CompanyAssetsInfo, but belongs to this personal record.
 */
public String WhetherSmallLoan;
public String HaveLifeInsurance;
}
