/*
 * Serializable page of ID card verification records, with Paging beside the Data list. Each record
 * holds creator and timing details, the validation result, state and cost, the name and number
 * read by OCR with the two card photo URLs, and who cancelled it and when.
 */
package com.ui.visual.warning.bean;

import com.fenrevan.finaassistant.entity.Page;

import java.io.Serializable;
import java.util.ArrayList;

public class VerifyIdCardBean implements Serializable {

    public Page Paging;
    public ArrayList<VerifyIdCardInfo> Data;

    public class VerifyIdCardInfo implements Serializable {
        public String ValidationToolIDCardId;
        public String CreateUserId;
        public String CreatePersonName;
        public String CreateTime;
        public String ValidateTime;
        public int ValidateResult;
        public String ValidateMemo;
        public int ValidateState;
        public double Cost;
        public String OCRTime;
        public String OCRPersonName;
        public String OCRIDCardNo;
        public String IDCardFrontsidePhotoUrl;
        public String IDCardBacksidePhotoUrl;
        public String CancelTime;
        public String CancelUserId;
    }
}
