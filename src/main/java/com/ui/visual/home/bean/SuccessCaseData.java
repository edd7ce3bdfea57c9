/*
 * Describes one case record with customer, owner and company names, gender, product name, province
 * and city ids and names, avatar URL, application id and credit line, all as strings.
 */
package com.ui.visual.home.bean;

import java.io.Serializable;

public class SuccessCaseData implements Serializable {

    public String CustomerName;
    public String OwnerPersonName;
    public String AgentCompanyName;
    public String Gender;
    public String CreateTime;
    public String FundProductName;
    public String ProvinceId;
    public String CityId;
    public String ProvinceName;
    public String CityName;
    public String AvatarUrl;
    public String CreditApplicationId;
    public String LineOfCredit;
    public String AgentCompanyId;
}
