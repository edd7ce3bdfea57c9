/*
 * Response wrapper for one organization's details: Status, StatusCode and Message describe the
 * outcome, and Result holds the organization.
 */
package com.fenrevan.finaassistant.ui.product.bean;

import java.io.Serializable;

/**
 * 机构详情bean
 *
 */

public class OrganizationListDetailBean implements Serializable {

    public boolean Status;
    public String StatusCode;
    public String Message;
    public OrganizationListDetailInfo Result;

    /**
     * Non-static inner class, so a serialized Result also writes the enclosing response, which is
     * Serializable as well.
     */
    public class OrganizationListDetailInfo  implements Serializable{

        public String FundCompanyId;
        public int ProductCount;
        public String CreateTime;
        public String CustomerSize;
        public String LogoUrl;
        public String CompanyType;
        public String CompanyName;
        public String CompanyPhone;
        public String CompanyUrl;
        public String AnnualTurnover;
        public String CompanyAddress;
        public String Workforce;
        public String Introduction;
        public String CityName;
        public String ProvinceName;
    }
}
