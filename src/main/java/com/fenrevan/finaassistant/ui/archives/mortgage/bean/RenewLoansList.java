/*
 * Serializable page of loan-renewal records: Data holds the records and Paging holds a Page object
 * for the paging details.
 */
package com.fenrevan.finaassistant.ui.archives.mortgage.bean;

import com.fenrevan.finaassistant.entity.Page;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 存放续贷信息List
 *
 */
public class RenewLoansList implements Serializable{
/**
 * Being a non-static inner class, each record needs an enclosing RenewLoansList instance to be
 * constructed.
 */
public class RenewLoansListInfo implements Serializable{
    public String CreditApplicationRenewLoanId;//续贷信息ID
    public String CreditApplicationId;//授信申请ID
    public String RenewLoanDate;//续贷日期
    public String CreditInterestCalculateType;//利率ID
    public String CreditInterestCalculateTypeName;//利率名字
    public String CreditExpectedEndDate;//预计结清日期
    public String Memo;//备注
    public String RepaymentStartMonth;//还款起始月
    public String RepaymentStartTime;//还款起始时间
    public String RepaymentEndTime;//还款结束时间
    public String RealLoanAmount;//续贷金额
    public String RealLoanPeriods;//续贷期限
    public String RepaymentDayPerMonth;//每月还款日
    public String RepaymentAmountPerMonth;//每月还款金额
    public String CreateUserId;//创建人ID
    public String OperationUserId;//操作人ID
    public String OperationTime;//操作时间

    }

/**
 * Data is null until it is assigned or filled.
 */
public ArrayList<RenewLoansListInfo> Data;
public Page Paging;
}
