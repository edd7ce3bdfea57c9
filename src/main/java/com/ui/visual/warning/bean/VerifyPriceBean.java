/*
 * Serializable page of verification price entries, with Paging beside the Data list.
 */
package com.ui.visual.warning.bean;

import com.fenrevan.finaassistant.entity.Page;

import java.io.Serializable;
import java.util.ArrayList;

public class VerifyPriceBean implements Serializable {

    public Page Paging;
    public ArrayList<VerifyPriceInfo> Data;

    /**
     * Being static, entries can be built without an enclosing VerifyPriceBean;
     * VerifyTariffItemAdapter reads ValidateType, ItemName and Price from them.
     */
    public static class VerifyPriceInfo implements Serializable {
        public String ValidationToolTypeId;
        public int ValidateType;
        public int SecondType;
        public double Price;
        public String ItemName;
        public double DiscountRate;
        public int OrderIndex;
    }
}
