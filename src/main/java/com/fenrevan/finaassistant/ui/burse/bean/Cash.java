/*
 * Holds a page of draw-cash entries, each pairing one Application with its list of Comments. The
 * nesting is three levels of inner classes, so an Application or Comments object needs a Data,
 * which in turn needs a Cash.
 */
package com.fenrevan.finaassistant.ui.burse.bean;

import com.fenrevan.finaassistant.entity.Page;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName: Cash
 * @Description:提现entity
 *
 */
@SuppressWarnings("serial")
public class Cash implements Serializable {

	public Page Paging;
	public List<Data> Data;

	@SuppressWarnings("serial")
	public class Data implements Serializable {
		public Application Application;
		public List<Comments> Comments;
		@SuppressWarnings("serial")
		public class Application implements Serializable {
			public String PersonDrawCashApplicationId;
			public String CreatePersonName;
			public String CreateUserId;
			public int ApplicationStatus;
			public double DrawCashAmount;
			public String AccountNo;
			public String BankName; // 银行卡名称
			public String AccountName;
			/**
			 * DrawCashWay is a String here but an int in CashRecord.Record, so code moving values
			 * between them has to convert.
			 */
			public String DrawCashWay;
			public String ApprovePersonName;
			public String ApproveUserId;
			public String CreateTime;
			public String LastUpdateTime;
			public String Comment;
		}
		@SuppressWarnings("serial")
		public class Comments implements Serializable {
			public String PersonDrawCashCommentId;
			public String PersonDrawCashApplicationId;
			public String UserId;
			public String CreatePersonName;
			public String CreateTime;
			public String Comment;
		}
	}
}
