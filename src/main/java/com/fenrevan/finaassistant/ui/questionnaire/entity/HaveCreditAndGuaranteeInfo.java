/*
 * Serializable holder for one credit-loan or guarantee entry. It carries holder and loan types,
 * amount and month values, the institution, payback way, a deletion flag, and extra column
 * name/value pairs as AddInfo items.
 */
package com.fenrevan.finaassistant.ui.questionnaire.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class HaveCreditAndGuaranteeInfo implements Serializable{
    public String CreateTime;
    public String CreditLoanHolderType;
    public String CreditLoanType;
    public String FundProJiMuQuestionnaireCreditLoanId;
    public ArrayList<AddInfo> FundProQuestColumnInputRecords;
    public String FundProductQuestUserRecordId;
    public boolean IsDelete;
    public String LoadAmount;
    public String LoadMonth;
    public String LoanInstitution;
    public String PaybackWay;
}
