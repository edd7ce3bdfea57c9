/*
 * Serializable record of a mortgageable property for a credit application. It keeps every value,
 * including dates, amounts and yes/no answers, as a String, and it links to the customer and
 * application through ID strings.
 */
package com.fenrevan.finaassistant.ui.archives.mortgage.bean;

import java.io.Serializable;

public class MortgageHousing implements Serializable{

	public String CreditMortgageHousingInfoId;//可抵押房产信息ID
	public String CustomerPersonInfoId;// 客户ID
	public String CreditApplicationId;// 授信申请ID
	public String HouseNo;// 房产证号
	public String HouseOwnerName;// 所有权人
	public String HouseUsageType;// 房屋用途
	public String HouseType;// 房屋类型
	public String HouseArea;// 房屋面积
	public String HouseAddress;// 房屋地址
	public String HouseProvince;// 省份
	public String HouseCity;// 城市
	public String HouseCounty;// 区县
	public String IsPropertyOwnerOnlyEstate;// 是否有房产，是否能提供唯一产权
	public String HouseLicenseHasCoOwner;// 房产证是否有共有人
	public String HouseRemark;// 共有人备注
	public String HouseOwnershipProportion;// 产权比例(共有人)
	public String HouseLicenseIssueDate;// 房产证日期
	public String HouseCompletionDate;// 房屋竣工日期
	public String HouseHasLoan;// 是否有按揭贷款
	public String HouseMortgageAmountLeft;// 按揭款余额
	public String HousePayedPeriodNumber;// 已还期数
	public String IsHouseRent;// 是否出租
	public String HouseRentStartDate;// 租赁开始日期
	public String HouseRentEndDate;// 租赁结束日期
	public String HouseEstimatedValue;// 房产预估值
	/**
	 * The selection mark is a String, not a boolean, unlike the isSelect flag on the car beans.
	 */
	public String isSelect;//房产是否选中为添加连带项

	@Override
	public String toString() {
		// Only the three IDs and the certificate number are printed; the other fields are left out
		// of the text.
		return "MortgageHousing [CreditMortgageHousingInfoId="
				+ CreditMortgageHousingInfoId + ", CustomerPersonInfoId="
				+ CustomerPersonInfoId + ", CreditApplicationId="
				+ CreditApplicationId + ", HouseNo=" + HouseNo + "]";
	}
	
}
