/*
 * Response envelope for one credit application's detail: Status, StatusCode and Message report the
 * call outcome, and Result holds the ApplyDetail. ApplyDetail gathers product and amount data,
 * approval state, and pairs of flags such as IsNeedMortgageCar and IsMortgageCarComplete, where
 * the first says a step applies and the second whether it is done; nothing in the class ties the
 * two. ConsultantBean describes the assigned accompanying staff member and is reached through
 * ApplyDetail.Consultant.
 */
package com.ui.visual.apply.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable along with every nested type it holds, including AttachmentResult.Template, so a
 * whole detail can be written with Java serialization.
 */
public class ApplyDetailResult implements Serializable{
	// Message
	public String Message;
	// Result
	public ApplyDetail Result;
	// Status
	public boolean Status;
	// StatusCode
	public String StatusCode;
	/**
	 * Result is an ApplyDetail, which does not override toString, so the printed text shows its
	 * class name and hash code rather than its fields.
	 */
	@Override
	public String toString() {
		return "ApplyDetailResult [Message=" + Message + ", Result=" + Result
				+ ", Status=" + Status + ", StatusCode=" + StatusCode + "]";
	}
	
	/**
	 * An inner, non-static class, so each instance is tied to an enclosing ApplyDetailResult.
	 * Amounts mix String fields such as ApplicationQuota with double ones such as LineOfCredit,
	 * and the percentage fields are doubles whose scale this class does not fix.
	 */
	public class ApplyDetail implements Serializable{
		//FundProductId(申请产品ID)
		public String FundProductId;
		//FundProductName(申请产品名称)
		public String FundProductName;
		//ApplicationQuota(申请额度)
		public String ApplicationQuota;
		//CreditPeriod(融资期限)
		public String CreditPeriod;
		//CreditDate(融资日期)
		public String CreditDate;
		//CreditInterestCalculateType(利息计算方式)
		public int CreditInterestCalculateType;
		//CreditApplicationId(征信申请ID)
		public String CreditApplicationId;
		//CreditElectronicFileVersionId(电子文件版本ID)
		public String CreditElectronicFileVersionId;
		//AgentCompanyId(所属代理商ID)
		public String AgentCompanyId;
		//ApproveStatus(审批状态)
		public int ApproveStatus;
		//CreditNote(征信备注)
		public String CreditNote;
		//RepaymentSource(还款来源)
		public String RepaymentSource;
		//LineOfCredit(授信额度)
		public double LineOfCredit;
		//ApplicationDeadline(申请期限)
		public String ApplicationDeadline;
		//ApplicationUse(申请用途)
		public String ApplicationUse;
		//CreateTime(创建时间)
		public String CreateTime;
		//IsNeedElectronicAuthorization(是否需要电子授权书)
		public boolean IsNeedElectronicAuthorization;
		//FundProductType(产品类型)
		public int FundProductType;
		//OnlineCreditInfoPercentage(线上征信信息完整百分比)
		public double OnlineCreditInfoPercentage;
		//AttachmentPercentage(附件完整百分比)
		public double AttachmentPercentage;
		//AuthorizeContent(授权声明内容)
		public String AuthorizeContent;
		//AuthorizeFileName(电子授权书文件名称)
		public String AuthorizeFileName;
		//CustomerPersonInfoId(个人信息ID)
		public String CustomerPersonInfoId;
		//CustomerCompanyInfoId(公司信息ID)
		public String CustomerCompanyInfoId;
		//IsHaveCreditResult(是否已经获取征信结果)
		public boolean IsHaveCreditResult;
		//IsNeedOnlineCreditInfo(是否需要线上征信信息)
		public boolean IsNeedOnlineCreditInfo;
		//IsOnlineCreditInfoComplete(线上征信信息是否已经完整)
		public boolean IsOnlineCreditInfoComplete;
		//IsHaveAttachmentTemplateUrl(附件是否有模板)
		public boolean IsHaveAttachmentTemplateUrl;
		//IsDisplayCreateAccompanyServiceButton(是否显示填写陪办服务按钮)
		public boolean IsDisplayCreateAccompanyServiceButton;
		//IsNeedCreditGeneral(是否需要总征信表-总体部分)
		public boolean IsNeedCreditGeneral;
		//IsCreditGeneralComplete(总征信表-总体部分是否已经完整)
		public boolean IsCreditGeneralComplete;
		//IsNeedMortgageHouse(是否需要按揭售价)
		public boolean IsNeedMortgageHouse;
		//IsMortgageHouseComplete(按揭售价是否完整)
		public boolean IsMortgageHouseComplete;
		//IsNeedCreditPersonInfo(是否需要征信表-个人部分)
		public boolean IsNeedCreditPersonInfo;
		//IsCreditPersonInfoComplete(征信表-个人部分是否完整)
		public boolean IsCreditPersonInfoComplete;
		//IsNeedCreditCompanyInfo(是否需要征信表-公司部分)
		public boolean IsNeedCreditCompanyInfo;
		//IsCreditCompanyInfoComplete(征信表-公司部分是否完整)
		public boolean IsCreditCompanyInfoComplete;
		//IsNeedMortgageCar(是否需要车辆抵押)
		public boolean IsNeedMortgageCar;
		//IsMortgageCarComplete(车辆抵押是否完整)
		public boolean IsMortgageCarComplete;
		//IsNeedAttachment(是否需要附件)
		public boolean IsNeedAttachment;
		//IsAttachmentComplete(附件是否完整)
		public boolean IsAttachmentComplete;
		//IsLoanSuccessfullyMode(是否适应成功放款BD模式操作)
		public boolean IsLoanSuccessfullyMode;
		//ThirdPartyAllowedStatusRange(允许使用第三方开发的模块菜单（html5状态）)
		public String ThirdPartyAllowedStatusRange;
		//ThirdPartyHtml5Url(第三方开发的H5的URL)
		public String ThirdPartyHtml5Url;
		//ThirdPartyHtml5Title(第三方开发的H5的标题)
		public String ThirdPartyHtml5Title;
		/**
		 * 其他
		 * */
		public ArrayList<AttachmentResult.Template> AttachmentTemplates;
		//IsNeedContractInfo(是否需要典当/按揭合同)
		public boolean IsNeedContractInfo;
		//Consultant(融信宝宝信息)
		public ConsultantBean Consultant;
		//ContractInfoMessage(典当/按揭合同信息)
		public String ContractInfoMessage;
		// IsHaveRenewLoan（是否有可续贷金额）
		public boolean IsHaveRenewLoan;

		public boolean CanAddAttach;
	}

	/**
	 * Inner and non-static like ApplyDetail, so it is created against an ApplyDetailResult rather
	 * than against the ApplyDetail that references it.
	 */
	public class ConsultantBean implements Serializable {
		public boolean IsOnline;// 是否在线
		public String Title;// 头衔
		public String PersonName;// 陪办人员姓名
		public String PhoneNo;// 陪办人员联系方式
		public String Instructions;// 个人简介

	}

}
