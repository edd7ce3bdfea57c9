/*
 * Holds a page of sent lucky-money entries behind getters for the paging and the list; the private
 * fields are never assigned here, so both read null unless filled reflectively or by
 * deserialization.
 */
package com.fenrevan.finaassistant.ui.burse.bean;

import com.fenrevan.finaassistant.entity.Page;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
public class Sent implements Serializable {
	private Page Paging;
	private List<Data> Data;

	public Page getPaging() {
		return Paging;
	}

	public List<Data> getData() {
		return Data;
	}

	/**
	 * Data keeps every field public but adds getters for only eight of them, so code may read the
	 * rest directly; it is an inner class tied to its Sent.
	 */
	@SuppressWarnings("serial")
	public class Data implements Serializable {
		
		public String PersonLuckyMoneyId;
		public String LuckyMoneyName;
		public int ReceiverAmount;
		public int SponsorType;
		public int AmountType;
		public String CreateUserId;
		public String CreatePersonName;
		public double TotalAmount;
		public int TotalCount;
		public int ReceivedCount;
		public double ReceivedAmount;
		public String Desc;
		public String Comment;
		public int Status;
		public int IsExpire;
		public boolean CanTakeExtraReward;
		public String StartTime;
		public String EndTime;
		public String CreateTime;

		public double getReceivedAmount() {
			return ReceivedAmount;
		}

		public int getStatus() {
			return Status;
		}

		public String getStartTime() {
			return StartTime;
		}

		public String getEndTime() {
			return EndTime;
		}

		public String getLuckyMoneyName() {
			return LuckyMoneyName;
		}

		public String getCreateTime() {
			return CreateTime;
		}

		public double getTotalAmount() {
			return TotalAmount;
		}

		public int getReceiverAmount() {
			return ReceiverAmount;
		}
	}
}
