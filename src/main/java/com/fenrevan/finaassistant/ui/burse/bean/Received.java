/*
 * Holds a page of received lucky-money entries; each Data pairs the ViewLuckyMoney being received
 * with the Result of receiving it. Both are inner classes of Data, so each needs a Data and,
 * through it, a Received.
 */
package com.fenrevan.finaassistant.ui.burse.bean;

import com.fenrevan.finaassistant.entity.Page;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
public class Received implements Serializable {

	public Page Paging;
	public List<Data> Data;

	@SuppressWarnings("serial")
	public class Data implements Serializable {
		public ViewLuckyMoney ViewLuckyMoney;
		public Result Result;

		@SuppressWarnings("serial")
		public class ViewLuckyMoney implements Serializable {
			public String PersonLuckyMoneyId;
			public String LuckyMoneyName;
			public int SponsorType;
			public int AmountType;
			public String CreateUserId;
			public String CreatePersonName;
			public int ReceiverAmount;
			public double TotalAmount;
			public int TotalCount;
			public int ReceivedCount;
			public double ReceivedAmount;
			public boolean CanTakeExtraReward;
			public String Desc;
			public String Comment;
			public int Status;
			public int IsExpire;
			public String StartTime;
			public String EndTime;
			public String CreateTime;
		}

		@SuppressWarnings("serial")
		public class Result implements Serializable {
			public String PersonLuckyMoneyId;
			public String PersonLuckyMoneyResultId;
			public double BonusAmount;
			public double LuckyMoneyAmount;
			/**
			 * Spelled userid in lower case, unlike UserId elsewhere; default serialization records
			 * it under that exact name, so renaming it breaks reading older serialized data.
			 */
			public String userid;
			public String Comment;
			public String CreateTime;
		}
	}
}
