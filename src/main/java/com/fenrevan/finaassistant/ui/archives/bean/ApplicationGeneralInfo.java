package com.fenrevan.finaassistant.ui.archives.bean;

import java.io.Serializable;

/**
 * General information of a loan application (table CreditApplicationGeneral). The form reads
 * these fields by the names in R.array.ArchievsApplicationGeneralKey, in this order: the first
 * sixteen are one row each, then the NoticeAddress Province/City/DistrictCounty triple shows as
 * one address row. The comments give the label. ProductType ("0"/"1") picks the list of uses.
 */
public class ApplicationGeneralInfo implements Serializable {
	public String FundProductName;// 金融产品
	public String FundCompanyName;// 金融机构
	public String ApplicationAmount;// 申请额度 (万元)
	public String ApplicationDeadline;// 申请期限 (月)
	public String ApplicationUse;// 申请用途
	public String AcceptableRepaymentWay;// 可接受的还款方式, 1-based
	public String AcceptableMortgageWay;// 可接受的抵押方式, 1-based
	public String AcceptableMonthlyRepayment;// 可接受的月还款额 (元)
	public String AcceptableMinLoanMonths;// 可接受的最低借款月份
	public String AcceptableMaxMonthlyRate;// 可接受的最高月息/费率 (%)
	public String BankId;// 接受借款的银行卡开户行
	public String BranchBankName;// 开户支行
	public String BankAccountName;// 银行卡户名
	public String BankAccount;// 银行卡号
	public String LoanPurposeDescription;// 借款用途说明
	public String Remark;// 备注
	public String NoticeAddressProvince;// 告知书地址 (PCC)
	public String NoticeAddressCity;
	public String NoticeAddressDistrictCounty;
	public String NoticeAddress;// 告知书地址（号）
	public String ProductType;
}
