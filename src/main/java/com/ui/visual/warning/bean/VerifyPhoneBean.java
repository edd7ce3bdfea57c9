/*
 * Serializable page of mobile real-name verification records, with Paging beside the Data list.
 * Each record holds the creator and the verifier user, validation time, result and cost, the
 * person's name, ID and mobile numbers, ID card photo URLs with their OCR time, and a voice URL.
 */
package com.ui.visual.warning.bean;

import com.fenrevan.finaassistant.entity.Page;

import java.io.Serializable;
import java.util.ArrayList;

public class VerifyPhoneBean implements Serializable {

    public Page Paging;
    public ArrayList<VerifyPhoneInfo> Data;

    public class VerifyPhoneInfo implements Serializable {
        public String ValidationToolMobileRealNameId;
        public String CreateUserId;
        public String CreatePersonName;
        public String CreateTime;
        public String VerifierUserId;
        public String ValidateTime;
        public int ValidateResult;
        public String ValidateMemo;
        public double Cost;
        public String PersonName;
        public String IDCardNo;
        public String MobileNo;
        public String IDCardFrontsidePhotoUrl;
        public String IDCardBacksidePhotoUrl;
        public String OCRTime;
        public String VoiceAuthUrl;
    }
}
