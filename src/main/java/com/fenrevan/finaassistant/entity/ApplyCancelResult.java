/*
 * Response envelope (Status, Message, StatusCode) whose Result carries the full record of one
 * credit application: owner and product ids, approval status, completion rates, approval times,
 * sync, export and import records.
 */
package com.fenrevan.finaassistant.entity;

import java.io.Serializable;

public class ApplyCancelResult implements Serializable {
    /**
     * Same Status, Message and Result keys that CreateApplicationInfo reads by hand from its own
     * JSON responses.
     */
    public boolean Status ;
    public String Message;
    public String StatusCode ;
    public Result Result;

    /**
     * Inner, not static, so a Result is tied to and serialized with its enclosing response.
     */
    public class Result implements Serializable {
        public String CreditApplicationId ;
        public boolean IsValidated ; // 是否可编辑
        public String CustomerPersonInfoId ;
        public String CustomerCompanyInfoId ;
        public String FundCompanyId ;
        public String AgentCompanyId ;
        public String FundProductId ;
        public String AgentProductId ;
        public String CreditApplicationPKId ;
        public String IdInFinancialInstitution ;
        public String ThirdPartyHtml5Url ; // 第三方Html5页面地址（Url + Token）
        public String ThirdPartyHtml5Title ; // 第三方Html5页面地址标题
        public boolean IsNeedThirdPartyHtml5 ; // 是否需要展示第三方Html5页面
        /**
         * Times here are kept as strings as received; nothing in this class parses them.
         */
        public String CreateTime ;
        public String OwerUserId ;
        public int ApproveStatus ; // 对应RYCreditApplicationApproveStatus 枚举
        public boolean BusinessFlag ; // 是否有效
        public boolean FlagWaittingApprove ;
        public int CreateChannel ; // 创建渠道（对应数据库RYCreateChannelBy1） WEB（用户，代理商）=2，Form(顾问)=3, Import=4
        public boolean IsRequiredEditItemComplete ; // 编辑项是否齐全
        /**
         * These two rates are whole-number percentages reaching 100 when complete, unlike the
         * double rates in Apply.ApplyInfo.
         */
        public int AttachmentCompleteRate ; // 附件提交的百分比，附件提交完整时为100
        public int EditItemCompleteRate ; // 必填项资料完成的百分比，资料完整时为100
        public String LastedModifyUserId ;
        public String LastedModifyTime ;
        public String FundApproveFirstTime ; // 最早提交基金公司审批的时间
        public String FundApproveLastTime ; // 最近提交基金公司审批的时间
        public String SubmitTime ; // 提交时间
        public String CallRecorder ; // 电话记录,音频文件链接，可以下载播放
        public String APISyncSendTime ; // API同步时间
        public String APISyncSendNote ; // API同步结果
        public int APISyncSendStatus ; // API同步状态
        public String APISyncReceiveTime ; // API同步时间
        public String APISyncReceiveNote ; // API同步结果
        public int APISyncReceiveStatus ; // API同步状态
        public int RongYuApproveCount ; // 告知RongYu多少次（每次提交都+1）
        public String CreateUserId ;
        public String ApplicationClass ; // “Normal”表示有效客户
        public String RongYuApproveTime ;
        public String AgentApproveTime ;
        public String ApplicationNo ;
        public boolean CusToAccept ;
        public int ExportStatus;//数据导出状态; 0: 未导出; 1:已导出
        public String ExportTime;//导出时间
        public String ExportNote;//导出备注
        public int ApplicationUIType;//申请进度的UI样式：0、旧界面（包含电子合同签署）；1、新界面（公司/法人已存在，不重新创建）；2、新界面（公司/法人向导模式新创建）
        public String ImportFileName;//导入文件名字
        public String ImportTime;//导入时间

    }
}
