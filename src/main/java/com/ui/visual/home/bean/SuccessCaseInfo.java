/*
 * Pairs a Page of paging data with a list of SuccessCaseData records.
 */
package com.ui.visual.home.bean;

import com.fenrevan.finaassistant.entity.Page;

import java.io.Serializable;
import java.util.ArrayList;

public class SuccessCaseInfo implements Serializable {

    public Page Paging;
    public ArrayList<SuccessCaseData> Data;
}
