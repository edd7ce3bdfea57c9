/*
 * Serializable holder for one credit-card usage entry: its id, creation time, amount, holder type
 * and deletion flag, plus extra column name/value pairs kept as AddInfo items.
 */
package com.fenrevan.finaassistant.ui.questionnaire.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CreditCardUseInfo implements Serializable{
    public String CreateTime;
    public String FundProJiMuQuestionnaireCreditId;
    public String FundProductQuestUserRecordId;
    public ArrayList<AddInfo> FundProQuestColumnInputRecords;
    public boolean IsDelete;
    public String UseAmount;
    public int CardHolderType;
}
