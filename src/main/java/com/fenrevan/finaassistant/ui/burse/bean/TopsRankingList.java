/*
 * Holds a page of ranking entries, each with a person's name, province, city, gender and
 * lucky-money amount, without the creation time that NewsRankingList keeps.
 */
package com.fenrevan.finaassistant.ui.burse.bean;

import com.fenrevan.finaassistant.entity.Page;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
public class TopsRankingList implements Serializable {
	public List<TopsInfo> Data;
	public Page Paging;

	@SuppressWarnings("serial")
	public class TopsInfo implements Serializable {
		public String PersonName;
		public String Province;
		public String City;
		public String Gender;
		public double LuckyMoneyAmount;
	}
}
