/*
 * Flat, serializable record of a company's financial, premises, loan and business-scale figures.
 * Each value is a public String and is read and written directly.
 */
package com.fenrevan.finaassistant.ui.archives.bean;

import java.io.Serializable;

public class CompanyAssetsInfo implements Serializable{
/**
 * Monetary and rate figures are kept as text, so arithmetic needs parsing first, and an empty or
 * null value must be handled before parsing.
 */
public String AverageMonthlyRevenueValuationLast6MonthPublic;
public String AverageMonthlyExpenditureValuationLast6MonthPublic;
public String NetIncomeAverageMonthHalfYear;
public String CurrentAssets;
public String TotalAssets;
public String FixedAssets;
public String ShareholdersEquity;
public String TotalRevenueLastTwelveMonths;
public String TotalOperatingCostsLastTwelveMonths;
public String NetProfit;
public String NetProfitRateLastTwelveMonths;
public String TotalLiabilities;
public String TangibleNetWorth;
/**
 * The Whether* fields are Strings, not booleans, so each holds whatever yes/no text the source
 * sends.
 */
public String WhetherAssetsUsedAsCollateral;
public String WhetherSmallLoan;
public String WhetherLoan;
public String WhetherTaxRecordsLastTwoYears;
public String WhetherPendingLitigation;
public String FactoryArea;
public String OfficeArea;
public String PlaceOfBusinessMonthlyRent;
public String PlaceOfBusinessCategory;
public String Trademark;
public String Brand;
public String AnnualBillingAmount;
public String Agency;
public String AnnualBusinessScale;
public String MonthlyOperatingIncome;
public String OperatingCosts;
public String CustomerScale;
public String EmployeesNumber;
public String RegisteredCapital;
public String ManagementSystemCertification;
}
