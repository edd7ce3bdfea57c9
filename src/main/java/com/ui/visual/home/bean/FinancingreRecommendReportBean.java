/*
 * Carries one customer's profile strings (name, avatar, ID card, score, owner) with a list of
 * assessment reports, each with publish, expiry and creation times, a state and two summary texts.
 */
package com.ui.visual.home.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class FinancingreRecommendReportBean implements Serializable {

    public ArrayList<FinancingreRecommendReportInfo> AssessReports;
    public String Avatar;
    public String CustomerName;
    public String PersonalRMScore;
    public String OwnerPersonName;
    public String IDCard;

    /**
     * Static nested, so entries can be created and serialized without an outer bean.
     */
    public static class FinancingreRecommendReportInfo implements Serializable {

        public String CustomerAssessReportId;
        public String CustomerPersonInfoId;
        public String PublishTime;
        public String ExpiredTime;
        public String ReportState;
        public String CreateUserId;
        public String CreateTime;
        public String SuccessSummary;
        public String FailOptimization;

    }
}
