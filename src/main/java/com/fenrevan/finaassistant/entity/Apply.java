/*
 * Paged list of credit applications: Paging describes the page and Data holds one ApplyInfo per
 * application with its status, product, owner contact, completion rates and display state.
 */
package com.fenrevan.finaassistant.entity;

import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;

public class Apply implements Serializable {

    public Page Paging;
    public ArrayList<ApplyInfo> Data;// 借款信息

    /**
     * Inner, not static, so each ApplyInfo keeps a reference to its enclosing Apply, and
     * serializing one also writes that Apply.
     */
    public class ApplyInfo implements Serializable {
        public String CreditApplicationId; // id
        public String ProductName;// 产品名称
        public String PhoneNumber;// 电话号码
        public int ApproveStatus;// 审批状态
        public int FundProductType;// 产品类型
        public String FundProductId;  // 产品id
        public String CustomerCompanyInfoId;// 公司id
        public String CustomerPersonInfoId;
        public String ImageUrl;
        public String OwnerPersonName;// 机构名称
        public String OwnerPersonMobilePhone;// 机构电话
        public String CreateTime;// 时间
        public double ApplicationInformationCompleteRate;//资料完成度
        public double ApplicationMaterialsCompleteRate; // 申请资料提交度
        public double ApplicationQuota;//申请额度
        public boolean FlagMustChoicQiyi;// 是否有企易借信息
        public int ApplicationDeadline;//授信期限
        public String ApplyResult; //审批结果
        /**
         * Holds an Android View visibility constant, so it can be passed straight to
         * setVisibility; it stays GONE until set otherwise.
         */
        public int isShowResult = View.GONE; // 默认不显示结果
        public int stateIcon; // 标头图标
        public boolean IsNeedElectronicAuthorization;
        public String CreditApplicationAuthorizeRecordUrl;//电子授权书路径
        public String CreditInterestCalculateType;
        public String CreditElectronicFileVersionId;
        public String CreditApplicationAuthorizeTime;//授权时间

        public ApplyInfo() {
        }

        @Override
        public String toString() {
            // Prints only the two ids and leaves every other field out.
            return "ApplyInfo [CreditApplicationId=" + CreditApplicationId + ", CustomerPersonInfoId=" + CustomerPersonInfoId + "]";
        }
    }

}
