/*
 * Paged product list with richer entries: lender logo, credit range, product type code, repayment
 * type, and arrays of option codes for period, applicable type, amount and monthly rate.
 */
package com.ui.visual.apply.bean;

import com.fenrevan.finaassistant.entity.Page;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductListNew implements Serializable {
	// Data
	public ArrayList<ProductItem> Data;
	public Page Paging;

	public class ProductItem implements Serializable {
		public String FundProductId;// 产品id
		public String FundCompanyLogoUrl; // 金融商标志
		public String ProductName; // 产品名字

		public String MinCreditAmount; // 最小融资额
		public String MaxCreditAmount; // 最大融资额

		public int ProductType; // 1室抵贷、2车抵贷、3信用贷
		public String RepaymentType; // 还款方式
		/**
		 * Arrays, so one product can carry several codes for each option.
		 */
		public int[] PeriodType; // 融资期限
		public int[] ApplicableType; // 适用类型
		public int[] CreditAmountType; // 微贷 融资金额
		public int[] MonthInterestRateType; // 月利率择

		public boolean IsFavorite;// 是否已收藏
		public int RecommendedLevel; // 推荐等级
		public boolean IsHot;
		public String HotSupportAgentType;
		public String MonthAverageRate; // 平均月利率
		public String MonthMinRate; // 最小月利率
		public String MonthMaxRate; // 最大月利率

		/**
		 * Local selection state, false by default.
		 */
		public boolean isSelected = false;
	}

}
