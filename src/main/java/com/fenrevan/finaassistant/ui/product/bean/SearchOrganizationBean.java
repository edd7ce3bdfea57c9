/*
 * One page of saved organization search records, each with the keyword, company type, creation
 * time and result count.
 */
package com.fenrevan.finaassistant.ui.product.bean;

import com.fenrevan.finaassistant.entity.Page;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 机构搜索历史记录
 *
 */
public class SearchOrganizationBean implements Serializable {
    public Page Paging;
    public ArrayList<SearchOrganizationInfo> Data;

    /**
     * Non-static inner class; serializing one also writes the enclosing bean.
     */
    public class SearchOrganizationInfo implements Serializable {
        public String UserFundCompanySearchRecordId;
        public String UserId;
        public String CompanyKeyWord;
        public String CompanyType;
        public String ApplicableType;
        public String CreateTime;
        public int ResultCount;
    }
}
