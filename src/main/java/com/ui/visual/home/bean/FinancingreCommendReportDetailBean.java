/*
 * Wraps one report result with a status flag, status code and message; the result holds report
 * text, a consultant mobile and a list of fund products.
 */
package com.ui.visual.home.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class FinancingreCommendReportDetailBean implements Serializable {

    public FinancingreCommendReportDetailInfo Result;
    public String StatusCode;
    public boolean Status;
    public String Message;

    public class FinancingreCommendReportDetailInfo implements Serializable {

        public String ReportId;
        public String ReportRemark;
        public String CreatTime;
        public String ConsultantMobile;
        public ArrayList<FundProduct> FundProduct;
    }

    /**
     * FundProduct is an inner class of the outer bean, not of the result class, so it is reached
     * as FinancingreCommendReportDetailBean.FundProduct.
     */
    public class FundProduct implements Serializable {

        public String FundCompanyLogoUrl;
        public String FundProductId;
        public String ProductName;
        public String MaxCreditAmount;
        public int ProductType;
        public String MinCreditAmount;
        public String RepaymentType;
        public String MonthAverageRate;
        public String HotSupportAgentType;
        public int RecommendedLevel;
        /**
         * The int arrays hold several type codes per product, while ProductType and
         * RecommendedLevel are single ints; rates and amounts stay strings.
         */
        public int[] MonthInterestRateType;
        public int[] CreditAmountType;
        public int[] ApplicableType;
        public int[] PeriodType;
        public String MonthMinRate;
        public String MonthMaxRate;
        public boolean IsHot;
        public boolean IsFavorite;

    }
}
