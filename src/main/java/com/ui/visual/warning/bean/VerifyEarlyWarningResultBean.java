/*
 * Serializable response for a warning-list check: Status and StatusCode report the outcome
 * alongside Message, and Result holds one detail per checked item. Each detail points back to its
 * parent list through ValidationToolWarningListId and carries its own type, company flag, cost,
 * state and result.
 */
package com.ui.visual.warning.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class VerifyEarlyWarningResultBean implements Serializable {
    public String Message;
    public boolean Status;
    public String StatusCode;
    public ArrayList<VerifyEarlyWarningResultInfo> Result;

    public class VerifyEarlyWarningResultInfo implements Serializable
    {
        public String ValidationToolWarningListDetailId;
        public String ValidationToolWarningListId;
        public String ValidationToolTypeId;
        public String ItemName;
        public int WarningListType;
        public boolean IsCompany;
        public int ValidateState;
        public double Cost;
        public int ValidateResult;
        public String ValidateMemo;
        public String ValidateTime;
    }
}
