/*
 * One page of product declaration records: Paging holds the page data and Data holds the records
 * on that page.
 */
package com.fenrevan.finaassistant.ui.product.bean;

import com.fenrevan.finaassistant.entity.Page;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 申报记录
 */

public class DeclareHistoryBean implements Serializable {

    public Page Paging;


    public ArrayList<DeclareHistoryInfo> Data;


    /**
     * A non-static inner class, so each instance holds a reference to its enclosing bean;
     * serializing a record also serializes that bean, which works because it is Serializable too.
     */
    public class DeclareHistoryInfo implements Serializable {
        public String FundProduct2DecleareId;
        public String CreateUserId;
        public String FundProductId;
        public String DeclarantPersonName;
        public String DeclarantPhone;
        public int DeclarantStatus;
        public String DeclareTime;
        public String Examiner;
        public String ProcessTime;
        public String ExaminerNote;
        public String CreditAmount;
        public String MonthlyAverageRate;
        public String ProductName;
        public String DeclareProductName;
        public String DeclareProductType;
        public String FinanceInstitution;
        public boolean IsCrossAreaFundProduct;
    }

}
