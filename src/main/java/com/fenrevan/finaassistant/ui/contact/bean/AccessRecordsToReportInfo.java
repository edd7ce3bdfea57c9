/*
 * One page of report entries, with paging data in Paging and the rows in Data.
 */
package com.fenrevan.finaassistant.ui.contact.bean;

import com.fenrevan.finaassistant.entity.Page;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * "从征信报告中获取通话记录"列表
 */
public class AccessRecordsToReportInfo implements Serializable {
    public Page Paging;
    public ArrayList<ItemAccessRecordsToReport> Data;
}
