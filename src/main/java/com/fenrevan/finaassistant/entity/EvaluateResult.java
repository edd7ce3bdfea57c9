/*
 * Response carrying StatusCode, Message and Data. Data holds a result status, a Url, the
 * customer's form data grouped into eight personal and company sections, input ids, and a product
 * list with limits, rates and type codes.
 */
package com.fenrevan.finaassistant.entity;

import com.fenrevan.finaassistant.ui.archives.bean.CompanyAssetsInfo;
import com.fenrevan.finaassistant.ui.archives.bean.CompanyBasicInfo;
import com.fenrevan.finaassistant.ui.archives.bean.CompanyCorporationInfo;
import com.fenrevan.finaassistant.ui.archives.bean.CompanyOfficeInfo;
import com.fenrevan.finaassistant.ui.archives.bean.CompanySigningInfo;
import com.fenrevan.finaassistant.ui.archives.bean.PersonalAssetsInfo;
import com.fenrevan.finaassistant.ui.archives.bean.PersonalBasicInfo;
import com.fenrevan.finaassistant.ui.archives.bean.PersonalLiveInfo;

import java.io.Serializable;
import java.util.List;

public class EvaluateResult implements Serializable {

	public String StatusCode;
	public String Message;
	public ResultContent Data;

	public String getStatusCode() {
		return StatusCode;
	}

	public String getMessage() {
		return Message;
	}

	public ResultContent getData() {
		return Data;
	}

	/**
	 * Inner, not static, like FormData and ProductInfo, so each is tied to and serialized with its
	 * enclosing EvaluateResult.
	 */
	public class ResultContent implements Serializable {
		public int ResultStatus;
		public String Url;
		public FormData Datas;
		public String InputIds;
		public List<ProductInfo> Product;

	}

	/**
	 * Groups the eight personal and company sections, one archives bean per field.
	 */
	public class FormData implements Serializable {
		// 客户基本资料
		public PersonalBasicInfo CreditPersonInfo;
		public PersonalLiveInfo CreditLivingInfo;// 居住信息
		public PersonalAssetsInfo CreditAssetsInfo;// 资产情况
		public CompanyBasicInfo CreditCompanyInfo;// 公司基本信息
		public CompanyCorporationInfo CreditCompanyCorporationInfo;// 法人信息
		public CompanySigningInfo CreditCompanySigningInfo;// 签约信息
		public CompanyOfficeInfo CreditCompanyOfficeInfo;// 公司办公信息
		public CompanyAssetsInfo CreditCompanyAssetsInfo;// 公司资产信息
		
	}

	public class ProductInfo implements Serializable {
		public String FundProductId;// 基金产品Id
		public String ProductName; // 基金产品名称
		public int ProductType;// 基金产品类型 1:专享，2：混合、5：月息
		public boolean IsFavorite;// 是否为收藏(待定)
		public String ExtAttribute;// 产品标签
		public boolean IsHot;// 是否为热卖产品
		public String HotSupportAgentType;// 热卖代理商类型
		public String FundCompanyLogoUrl;// 机构logo url地址
		/**
		 * This and the other int arrays below hold lists of type codes, so one product can carry
		 * several.
		 */
		public int[] CreditAmountType;// 额度说明（具体见“CreditAmountType”）
		/**
		 * Amounts and rates are strings as received, so callers must parse them before doing any
		 * arithmetic.
		 */
		public String MinCreditAmount; // 产品最小额度
		public String MaxCreditAmount; // 产品最大额度（最大整数，没有上限时）
		public String MonthMinRate;// 最小月利率（元为单位）
		public String MonthMaxRate;// 最大月利率（元为单位）
		public String MonthAverageRate;// 整体月平均利率（元为单位）
		public int[] ApplicableType;// 适用群体（见“ApplicableType”）
		public String RepaymentType;// 放款方式
		public int[] MonthInterestRateType;// 计息方式详细（精确到整个产品的放款、还款方式）
		public int[] PeriodType;// 期限说明，类型列表枚举，详解（见"PeriodType"）
		public int RecommendedLevel;// 推荐等级
	}
}
