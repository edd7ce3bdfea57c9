/*
 * Holds a page of draw-cash records, each listing its own applier comments; the comment type is
 * declared beside Record rather than inside it, so both are inner classes of CashRecord.
 */
package com.fenrevan.finaassistant.ui.burse.bean;

import com.fenrevan.finaassistant.entity.Page;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName: CashRecord
 * @Description:提现记录entity
 *
 */
@SuppressWarnings("serial")
public class CashRecord implements Serializable {
	public Page Paging;
	public List<Record> Data;

	@SuppressWarnings("serial")
	public class Record implements Serializable {
		public String PersonDrawCashApplicationId;
		public String CreateUserId;
		public String CreatePersonName;
		public String CompanyName;
		public String BankName;
		/**
		 * DrawCashWay and ApplicationStatus are ints here, while Cash.Application keeps
		 * DrawCashWay as a String.
		 */
		public int DrawCashWay;
		public int ApplicationStatus;
		public String AccountName;
		public String AccountNo;
		public String ApproveUserId;
		public String ApprovePersonName;
		public double DrawCashAmount;
		public String CreateTime;
		public String LastUpdateTime;
		public String Mobile;
		public String Comment;// 申请备注
		public List<ApplierComments> ApplierComments;

	}

	/**
	 * Has the same fields as Cash.Data.Comments, but the two are separate types and cannot be
	 * assigned to each other.
	 */
	@SuppressWarnings("serial")
	public class ApplierComments implements Serializable {
		public String PersonDrawCashCommentId;
		public String PersonDrawCashApplicationId;
		public String UserId;
		public String CreatePersonName;
		public String CreateTime;
		public String Comment;
	}

}
