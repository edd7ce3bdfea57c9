/*
 * Holds a page of ranking entries, each with a person's name, province, city, gender, lucky-money
 * amount and creation time.
 */
package com.fenrevan.finaassistant.ui.burse.bean;

import com.fenrevan.finaassistant.entity.Page;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
public class NewsRankingList implements Serializable{
	public List<NewsInfo> Data;
	public Page Paging;
	
	@SuppressWarnings("serial")
	public class NewsInfo implements Serializable{
		public String PersonName;
		public String Province;
		public String City;
		public String Gender;
		public double LuckyMoneyAmount;
		public String CreateTime;
	}
}
