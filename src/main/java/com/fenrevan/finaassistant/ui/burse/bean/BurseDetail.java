/*
 * Holds one page of wallet detail entries plus paging info, where each Data entry can carry a
 * nested lucky-money record and a draw-cash record. All fields are public and no method assigns
 * them, so callers read them directly and must expect null for any list or object that was never
 * filled.
 */
package com.fenrevan.finaassistant.ui.burse.bean;

import com.fenrevan.finaassistant.entity.Page;

import java.io.Serializable;
import java.util.List;

//钱包详情
@SuppressWarnings("serial")
public class BurseDetail implements Serializable {
	public List<Data> Data;
	public Page Paging;

	public Page getPaging() {
		return Paging;
	}

	public List<Data> getData() {
		return Data;
	}

	/**
	 * Data, ViewLuckyMoney and DrawCash are all inner classes of BurseDetail itself, not of Data,
	 * so creating any of them needs a BurseDetail instance, and serializing one pulls in that
	 * enclosing instance.
	 */
	@SuppressWarnings("serial")
	public class Data implements Serializable {
		public String PersonWalletId;
		public String UserId;
		public double TotalWalletAmount;
		public String PersonWalletDetailId;
		public String PersonWalletDetailCreateTime;
		public String Title;
		public String Comment;
		public int ChangeType;
		public double ChangeAmount;
		public String ChangeReferenceId;
	
		public String PersonWalletDetailComment;
		public double ResidualAmount;
		/**
		 * WalletType is an int here but a String in Burse.Result, so values cannot be copied
		 * between the two without conversion.
		 */
		public int WalletType;
		public String CreateTime;
		public ViewLuckyMoney ViewLuckyMoney;
		public DrawCash DrawCash;
	}
	
	@SuppressWarnings("serial")
	public class ViewLuckyMoney implements Serializable{
		public String PersonLuckyMoneyId;
		public String LuckyMoneyName;
		public int SponsorType;
		public int AmountType;
		public String SingleAmount;
		public int ReceiverAmount;
		public double TotalAmount;
		public int TotalCount;
		public int ReceivedCount;
		public double ReceivedAmount;
		public double RefundAmount;
		public String Desc;
		public String Comment;
		public int Status;
		public int IsExpire;
		public String StartTime;
		public String EndTime;
		public String StatusName;
		public String CreateUserId;
		public String CreateTime;
		public String CreatePersonName;
		public String PersonLuckyMoneyConfigId;
		public String Gender;
	}
	
	@SuppressWarnings("serial")
	public class DrawCash implements Serializable{
		public String PersonDrawCashApplicationId;
		public String CreateUserId;
		public int ApplicationStatus;
		public double DrawCashAmount;
		public String AccountNo;
		public String BankName;
		public String AccountName;
		public String DrawCashWay;
		public String ApproveUserId;
		public String CreateTime;
		public String LastUpdateTime;
		public String Comment;
	}
}
