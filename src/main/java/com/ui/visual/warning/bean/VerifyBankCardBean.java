/*
 * Serializable page of bank card verification records, with Paging beside the Data list; each
 * record holds creator, timing, result, state and cost along with the card number, mobile number
 * and holder name that were checked.
 */
package com.ui.visual.warning.bean;

import com.fenrevan.finaassistant.entity.Page;

import java.io.Serializable;
import java.util.ArrayList;

public class VerifyBankCardBean implements Serializable {

    public Page Paging;
    public ArrayList<VerifyBankCardInfo> Data;

    public class VerifyBankCardInfo implements Serializable {
        public String ValidationToolBankCardId;
        public String CreateUserId;
        public String CreatePersonName;
        public String CreateTime;
        public String ValidateTime;
        public int ValidateResult;
        public String ValidateMemo;
        public int ValidateState;
        public double Cost;
        public String BankCardNo;
        public String MobileNo;
        public String PersonName;
        public int ValidateType;
        public String VoiceAuthUrl;
    }
}
