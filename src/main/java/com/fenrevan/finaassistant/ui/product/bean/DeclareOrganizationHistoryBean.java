/*
 * One page of organization declaration records, with Paging for the page data and Data for the
 * rows.
 */
package com.fenrevan.finaassistant.ui.product.bean;

import com.fenrevan.finaassistant.entity.Page;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 申报机构记录
 */

public class DeclareOrganizationHistoryBean implements Serializable {
    public Page Paging;
    public ArrayList<DeclareOrganizationHistoryInfo> Data;

    /**
     * Non-static inner class, so it carries its enclosing bean along when serialized; the outer
     * class being Serializable is what lets that succeed.
     */
    public class DeclareOrganizationHistoryInfo implements Serializable {
        public String FundCompanyDeclareId;
        public String CreateUserId;
        public String FundCompanyId;
        public String DeclarePersonName;
        public String DeclareCompanyName;
        public String DeclarePersonPhone;
        public int DeclareState;
        public String DeclareStateName;
        public int DeclareCompanyType;
        public String DeclareCompanyTypeName;
        public String DeclareTime;
        public String Examiner;
        public String ProcessTime;
        public String ExaminerNote;
        public String FundCompanyName;

    }


}
