/*
 * Paged product list; each ProductItem carries an id, name, average monthly rate, hot flags and
 * credit range.
 */
package com.ui.visual.apply.bean;

import com.fenrevan.finaassistant.entity.Page;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductList implements Serializable{
	// Data
	public ArrayList<ProductItem> Data;
	public Page Paging;

	public class ProductItem implements Serializable {
		//FundProductId(产品ID)
		public String FundProductId;
		//ProductName(产品名称)
		public String ProductName;
		//MonthAverageRate(月平均利率)
		public String MonthAverageRate;
		//是否热销
		public boolean IsHot;
		//热销 代理商热销
		public String HotSupportAgentType;

        /**
         * Amounts are strings, so sorting or comparing them needs parsing first.
         */
        public String MaxCreditAmount;//最高融资额
        public String MinCreditAmount;//最小融资额
	}

}
