/*
 * Pairs a Page of paging data with a list of report entries, each carrying ids, a creation time,
 * three product strings and a remark.
 */
package com.ui.visual.home.bean;

import com.fenrevan.finaassistant.entity.Page;

import java.io.Serializable;
import java.util.ArrayList;

public class FinancingreCommendReportBean implements Serializable {

    public ArrayList<FinancingreCommendReportInfo> Data;
    public Page Paging;

    /**
     * A non-static inner class, so each entry holds a hidden reference to an outer bean and
     * serializing an entry also writes that bean.
     */
    public class FinancingreCommendReportInfo implements Serializable {

        public String ReportId;
        public String CustomerPersonInfoId;
        public String CreateUserId;
        public String CreatTime;
        public String Product1;
        public String Product2;
        public String Product3;
        public String ReportRemark;

    }
}
