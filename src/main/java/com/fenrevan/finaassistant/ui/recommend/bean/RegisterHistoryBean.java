/*
 * Holds one page of service registration records plus paging data. Each record describes one
 * subscription to a service type: who created it and for which customer, when it starts or was
 * cancelled, its period, whether it is paid or free, its cost as text, and its current state.
 */
package com.fenrevan.finaassistant.ui.recommend.bean;

import com.fenrevan.finaassistant.entity.Page;

import java.io.Serializable;
import java.util.ArrayList;

public class RegisterHistoryBean implements Serializable {
    public ArrayList<RegisterHistoryInfo> Data;
    public Page Paging;

    public class RegisterHistoryInfo implements Serializable {
        public String CustomerPersonFeeCollectionId;
        public String CreateTime;
        public String CreateUserId;
        public String CustomerPersonInfoId;
        public String StartTime;
        public String CancelTime;
        public String Memo;
        public String ClientType;
        public int ServiceType;//服务类型：1表示财神智能服务；2表示金脑专家智能服务
        public int Period;//服务期限
        public boolean IsPaid;
        public boolean IsFree;
        public String Cost;
        public int ServiceState;//服务状态
    }
}
