/*
 * One page of saved product search records: Paging for the page data and Data for the records,
 * each storing the keyword, the filters used and how many results came back.
 */
package com.fenrevan.finaassistant.ui.product.bean;

import com.fenrevan.finaassistant.entity.Page;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 热搜词基础bean
 *
 */

public class SearchBean implements Serializable {


    public Page Paging;
    public ArrayList<SearchInfo> Data;


    public class SearchInfo {
        public String UserFundProductSearchRecordId;
        public String UserId;
        public String CityId;
        public String ProductKeyWord;
        public String CreditAmountType;
        public String RepaymentType;
        public String MonthInterestRateType;
        public String PeriodType;
        public String CreateTime;
        public String ProductType;
        public String ApplicableType;
        public int ResultCount;
    }

}
