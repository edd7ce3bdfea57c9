/*
 * Holds a page of lucky-money entries, each with the amount, a bonus, a flag marking the luckiest
 * entry, a time and the person's name and gender.
 */
package com.fenrevan.finaassistant.ui.burse.bean;

import com.fenrevan.finaassistant.entity.Page;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
public class LMDetails implements Serializable {
	public Page Paging;
	public List<Data> Data;

	@SuppressWarnings("serial")
	public class Data implements Serializable {
		public double LuckyMoneyAmount;
		public double BonusAmount;
		public boolean IsLuckest;
		public String CreateTime;
		public String PersonName;
		public String Gender;

	}
}
