/*
 * Serializable page of warning-list check records, with Paging beside the Data list; each record
 * holds creator, creation time, result and cost, the person, company, ID and mobile number
 * checked, the list types as one string and a voice URL.
 */
package com.ui.visual.warning.bean;

import com.fenrevan.finaassistant.entity.Page;

import java.io.Serializable;
import java.util.ArrayList;

public class VerifyEarlyWarningBean implements Serializable {

    public Page Paging;
    public ArrayList<VerifyEarlyWarningInfo> Data;

    public class VerifyEarlyWarningInfo implements Serializable {
        public String ValidationToolWarningListId;
        public String CreateUserId;
        public String CreatePersonName;
        public String CreateTime;
        public int ValidateResult;
        public double Cost;
        public String PersonName;
        public String CompanyName;
        public String IDCardNo;
        public String MobileNo;
        public String WarningListTypes;
        public String VoiceAuthUrl;
    }
}
