/*
 * One page of organizations, with Paging for the page data and Data for the entries.
 */
package com.fenrevan.finaassistant.ui.product.bean;

import com.fenrevan.finaassistant.entity.Page;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 机构列表基础bean
 *
 */
public class OrganizationListBean implements Serializable {

    public Page Paging;
    public ArrayList<OrganizationListInfo> Data;


    /**
     * Non-static inner class; each instance keeps a reference to the enclosing bean, so
     * serializing one also writes the outer bean.
     */
    public class OrganizationListInfo implements Serializable {
        public String CompanyPhone;
        public String FundCompanyId;
        public String CompanyName;
        public String CompanyType;
        public String LogoUrl;
        public String CompanyUrl;
        public String CreateTime;
        public int ProductCount;

    }
}
