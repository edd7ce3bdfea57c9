/*
 * Serializable page of questionnaire user records together with its Paging data. Each Data item
 * describes one filled questionnaire: the product, the person's name, phone, age and address, the
 * ProvinceId, CityId and CourtyId codes, coordinates, operator, an integer result, creation time
 * and questionnaire URL.
 */
package com.fenrevan.finaassistant.ui.questionnaire.entity;

import com.fenrevan.finaassistant.entity.Page;

import java.io.Serializable;
import java.util.List;

public class Record implements Serializable{
    public List<Data> Data;
    public Page Paging;

    public static class Data implements Serializable{

        /**
         * Coordinates are doubles here, while SubmitInfo's RecordBean holds the same fields as
         * strings.
         */
        public double Latitude;
        public double Longitude;
        public String FundProductId;
        public String FundProductQuestUserRecordId;
        public String CustomerPersonInfoId;
        public String PersonName;
        public String Address;
        public String ProvinceId;
        public String CityId;
        public String CourtyId;
        public String PhoneNum;
        public String Age;
        public String OperatoruserId;
        public int Result;
        public String CreateTime;
        public String QuestionaireUrl;
        public String ProductName;
    }
}
