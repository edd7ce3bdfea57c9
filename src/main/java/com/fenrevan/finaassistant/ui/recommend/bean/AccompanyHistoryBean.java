/*
 * Holds one page of accompany-history records plus paging data; each record gives a creation time,
 * a numeric status and a fund product name.
 */
package com.fenrevan.finaassistant.ui.recommend.bean;

import com.fenrevan.finaassistant.entity.Page;

import java.io.Serializable;
import java.util.ArrayList;

public class AccompanyHistoryBean implements Serializable {
    public ArrayList<AccompanyHistoryBeanInfo> Data;
    public Page Paging;

    public class AccompanyHistoryBeanInfo implements Serializable {
        public String CreateTime;
        public int AccompanyStatus;
        public String FundProductName;
    }
}
