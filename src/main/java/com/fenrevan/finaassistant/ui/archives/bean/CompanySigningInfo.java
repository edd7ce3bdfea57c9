package com.fenrevan.finaassistant.ui.archives.bean;

import java.io.Serializable;

/**
 * Membership and contract of a company on a network platform (table CreditCompanySigningInfo).
 * The form reads these fields by the names in R.array.CompanySigningKey, in this order: it treats
 * positions 2, 7, 9, 10 and 12 as dates. The comments give the matching label.
 */
public class CompanySigningInfo implements Serializable {
	public String NetworkPlatformName;// 网络平台名称
	public String MemberNumber;// 会员编号
	public String MemberRegistrationDate;// 会员注册日期
	public String MemberLevel;// 会员等级
	public String ShopName;// 店铺名称
	public String ShopUrl;// 店铺网址
	public String DomainName;// 网站域名
	public String DomainRegistrationDate;// 域名注册日期
	public String ContractNumber;// 合同编号
	public String ContractStartDate;// 合同开始日期
	public String ContractEndDate;// 合同结束日期
	public String ContractAmount;// 合同金额
	public String ContractSigningDate;// 合同签署日期
}
