package com.fenrevan.finaassistant.ui.archives.bean;

import java.io.Serializable;

/**
 * Main customers and suppliers of a company (table CreditCompanyCustomerInfo). The form reads
 * these fields by the names in R.array.CompanyCustomerKey; the comments give the matching label.
 */
public class CompanyCustomerInfo implements Serializable {
	public String Customer1;// 客户1
	public String Customer2;// 客户2
	public String Customer3;// 客户3
	public String Supplier1;// 供应商1
	public String Supplier2;// 供应商2
	public String Supplier3;// 供应商3
	public String ContactPhone;// 联系方式
	public String ContractStartDate;// 合同开始日期
}
