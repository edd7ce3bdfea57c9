/*
 * One report row; AccessRecordsToReportAdapter shows the part of QueryTime before the T and passes
 * PdfUrl on.
 */
package com.fenrevan.finaassistant.ui.contact.bean;

import java.io.Serializable;

/** "从征信报告中获取通话记录"条目 */
public class ItemAccessRecordsToReport implements Serializable {
    public String ReportName;//"测试13"
    public String QueryTime;//"2017-08-11T14:14:10"
    public String PdfUrl;//"upload/xxx.pdf"
}
