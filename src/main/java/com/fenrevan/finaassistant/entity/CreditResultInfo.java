/*
 * Credit outcome of an application: interest type, dates, period, repayment schedule, amount and
 * limit, all kept as strings.
 */
package com.fenrevan.finaassistant.entity;

import java.io.Serializable;

public class CreditResultInfo implements Serializable {

	public String CreditInterestCalculateType ;
	public String CreditDate ;
	public String CreditPeriod ;
	public String RepayDate ;
	public String RepayBeginMonth ;
	public String RepayMoney ;
	public String CreditNote ;
	public String LineOfCredit ;
}
