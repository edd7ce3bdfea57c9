/*
 * Holds a list of PDF entries, each with a customer id, file name, size, URL and creation time,
 * all kept as strings.
 */
package com.ui.visual.home.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ExpertRecommendLetterBean implements Serializable {

    public ArrayList<ExpertRecommendLetterInfo> data;

    public static class ExpertRecommendLetterInfo implements Serializable {

        public String CustomerPersonInfoId;
        public String PDFSize;
        public String PDFName;
        public String PDFUrl;
        public String CreateTime;

    }
}
