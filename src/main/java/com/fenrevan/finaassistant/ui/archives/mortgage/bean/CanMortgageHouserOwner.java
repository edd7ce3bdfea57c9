/*
 * Serializable holder for one co-owner of a mortgageable property, linked to the credit
 * application and the property record by ID strings.
 */
package com.fenrevan.finaassistant.ui.archives.mortgage.bean;

import java.io.Serializable;

public class CanMortgageHouserOwner implements Serializable {
	public String GuarantManPersonName;// 所有人姓名
	public String ProportionGuarantManOwned;// 持有比例
	public String CreditApplicationId;// 授信申请ID
	public String CreditMortgageHousingInfoId;// 可抵押房产信息ID
	public String CreditMortgageHousingGuarantManInfoId;// 房产共有人信息ID

}
