/*
 * Filter and sort criteria for a product search: location, keyword, type and range filters, plus
 * OrderBy and IsDesc for ordering; every field is a String.
 */
package com.fenrevan.finaassistant.ui.product.bean;

import java.io.Serializable;

/**
 * 产品筛选bean
 *
 */
public class ProductSelectBean implements Serializable {


    public String CityId;
    public String Keyword;
    //产品类型
    public String ApplicableType;
    //导流并案
    public String ProductTypes;
    public String CreditAmountType;
    public String RepaymentType;
    public String MonthInterestRateType;
    public String PeriodType;
    public String OrderBy;
    public String ProvinceId;
    public String IsDesc;

}
