/*
 * Paged list of credit applications: Data holds one ApplyInfo per application and Paging the page
 * details. ApplyInfo mixes server fields with display state such as isShowResult, which holds a
 * View visibility constant and starts at GONE.
 */
package com.ui.visual.apply.bean;

import android.view.View;

import com.fenrevan.finaassistant.entity.Page;

import java.io.Serializable;
import java.util.ArrayList;

public class Apply implements Serializable {
	// Data
	public ArrayList<ApplyInfo> Data;
	public Page Paging;

	public class ApplyInfo implements Serializable {
		// ApplicationDeadline
		public String ApplicationDeadline;
		// ApplicationQuota(//申请额度)
		public String ApplicationQuota;
		// CreateTime
		public String CreateTime;
		// CreditApplicationId
		public String CreditApplicationId;
		// CustomerPersonInfoId
		public String CustomerPersonInfoId;
		// FundProductId
		public String FundProductId;
		// ImageUrl
		public String ImageUrl;
		// ProductName
		public String ProductName;
		// ApplyResult
		public String ApplyResult;
		// ApproveStatus
		public int ApproveStatus;

		// 申请状态icon
		public int isShowResult = View.GONE;// 默认不显示
		public int stateIcon;


		/**
		 * UnReattachCount, TotalReattachCount and IsHaveReattach are set separately; nothing here
		 * keeps them consistent.
		 */
		public int UnReattachCount;
		public boolean IsHaveReattach;

		public int BlackResult;// 黑名单审核结果
		public int FundProductType;// 选中产品的类型1室抵贷、2车抵贷、3信用贷
		public boolean IsNeedElectronicAuthorization;// 是否需要电子授权书
		public String CreditApplicationAuthorizeTime;
		public String CreditApplicationAuthorizeRecordUrl;
		public String CustomerCompanyInfoId;
		public String OwnerPersonName;// 车主姓名
		public String OwnerPersonMobilePhone;// 车主手机号
		public boolean FlagMustChoicQiyi;// 是否要进入企业信息
        public boolean CanAddAttach;

		@Override
		public String toString() {
			// Prints only the two ids, so logging an entry leaves out names, phone numbers and
			// amounts.
			return "ApplyInfo [CreditApplicationId=" + CreditApplicationId
					+ ", CustomerPersonInfoId=" + CustomerPersonInfoId + "]";
		}

		/**
		 * Plain doubles; this class does not fix their scale.
		 */
		public double ApplicationInformationCompleteRate;// 申请信息完整比例
		public double ApplicationMaterialsCompleteRate;//申请材料完整比例
        public int TotalReattachCount;
        public String CreditElectronicFileVersionId;//电子文件版本ID
	}
}
