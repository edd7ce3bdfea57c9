/*
 * Report status returned with the authorization code. It holds the report's identifiers, the
 * owner's name, ID and marital details, a validity flag, the PDF path and several timestamps, all
 * kept as Strings in the same shape as ReportTime.
 */
package com.fenrevan.finaassistant.ui.contact.bean;

import java.io.Serializable;

/** "人行征信报告-获取授权码"获取的返回状态 */
public class ReportStateResult implements Serializable {
    public String CustomerPersonInfoId;
    public String ReportTime;//"2017-08-15T17:16:05.417"
    public String QueryTime;
    public String ReportId;
    public String ReportSN;
    public String Name;
    public String IDType;
    public String IDNumber;
    public String Marital;
    public boolean IsVaild;
    public String PdfUrl;
    public String LastUpdateTime;
    public String CreateTime;
    public String ReportAcquisitionMeans;//报告获取方式
}
