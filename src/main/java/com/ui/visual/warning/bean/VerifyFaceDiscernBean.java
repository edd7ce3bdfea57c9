/*
 * Serializable page of face recognition verification records, with Paging beside the Data list.
 * Each record combines an OCR step on the ID card (name, number and time) with a face comparison
 * step, storing photo URLs for both card sides and three face angles, the Similarity score and a
 * result photo URL.
 */
package com.ui.visual.warning.bean;

import com.fenrevan.finaassistant.entity.Page;

import java.io.Serializable;
import java.util.ArrayList;

public class VerifyFaceDiscernBean implements Serializable {

    public Page Paging;
    public ArrayList<VerifyFaceDiscernInfo> Data;

    public class VerifyFaceDiscernInfo implements Serializable {
        public String ValidationToolFaceId;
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
        public String FaceCompareTime;
        public String IDCardFrontsidePhotoUrl;
        public String IDCardBacksidePhotoUrl;
        public String FaceFrontsidePhotoUrl;
        public String FaceLeftsidePhotoUrl;
        public String FaceRightsidePhotoUrl;
        public double Similarity;
        public String ValidateResultPhotoUrl;
    }
}
