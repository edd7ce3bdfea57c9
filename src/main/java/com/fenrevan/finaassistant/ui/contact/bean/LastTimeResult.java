/*
 * One contact-book sync record. ContactRecordAdapter shows the date part of CreateTime and passes
 * the whole object as an Intent extra, which works because it is Serializable.
 */
package com.fenrevan.finaassistant.ui.contact.bean;

import java.io.Serializable;

public class LastTimeResult implements Serializable {

    public String CustomerPersonInfoId;//用户Id
    public String PhoneBookSyncLogId;//同步记录Id
    public String PhoneNo;//手机号码
    public String PhoneSeries;//手机系列
    public String PhoneSystem;//iOS或Android
    public String SyncAddress;//同步地址
    public boolean SyncStatus;//是否同步成功
    public String CreateTime;//创建时间


}
