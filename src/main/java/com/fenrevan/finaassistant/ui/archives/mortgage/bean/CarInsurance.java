/*
 * Serializable car insurance record; CarInsuranceInfoFragmentAdapter reads these fields by
 * reflection using template field names, so renaming one changes which template entry it matches.
 */
package com.fenrevan.finaassistant.ui.archives.mortgage.bean;

import java.io.Serializable;

public class CarInsurance implements Serializable{
	public String InsuranceType;		//保险类型
    public String InsuranceMoney;		//保险金额
    public String ExpirationDate;		//有效日期
    public String Insured;				//被保险人
    public String CreditApplicationId;		//授信申请ID
    public String CreditMortgageCarId;		//可抵押车辆ID
    public String CreditMortgageCarInsuranceId;//可抵押车产保险信息ID
}
