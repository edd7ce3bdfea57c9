/*
 * Filter criteria for an organization search: a keyword and company types.
 */
package com.fenrevan.finaassistant.ui.product.bean;

import java.io.Serializable;

/**
 * 机构筛选bean
 *
 */
public class OrganizationSelectBean implements Serializable {

    public String Keyword;
    public String CompanyTypes;

}
