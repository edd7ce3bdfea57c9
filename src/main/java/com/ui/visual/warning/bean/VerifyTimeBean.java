/*
 * Serializable holder of six time strings, each the last time one kind of check or report was run.
 */
package com.ui.visual.warning.bean;

import java.io.Serializable;

public class VerifyTimeBean implements Serializable {
    public String LastValIDCardTime;
    public String LastValMobileRealNameTime;
    public String LastValBankCardTime;
    public String LastValFaceTime;
    public String LastCreditReportListTime;
    public String LastValWarningListTime;
}
