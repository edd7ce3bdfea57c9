/*
 * Adapts ranking entries into striped rows that show a location, a masked name, an amount and a
 * shortened time. getView builds each display string from nullable fields with fixed fallbacks,
 * such as "无" for a missing province and "**" for an unknown gender. Recycled views keep their
 * ViewHolder in the view tag.
 */
package com.fenrevan.finaassistant.ui.burse.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrevan.finaassistant.ui.burse.bean.NewsRankingList;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

import java.util.List;

/**
 * 新的排行账单
 * 
 */
public class NewsAdapter extends BaseAdapter {

	private List<NewsRankingList.NewsInfo> datas;


	private LayoutInflater inflater;

	public NewsAdapter(Context context, List<NewsRankingList.NewsInfo> datas) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.datas= datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.item_lv_news, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		final NewsRankingList.NewsInfo data = datas.get(position);

		// Even positions get a white background and odd positions a pink tint. The colour is set
		// on every bind because rows are recycled.
		if (position%2==0){
			holder.view.setBackgroundColor(Color.parseColor("#ffffff"));
		}else{
			holder.view.setBackgroundColor(Color.parseColor("#fbf3f3"));
		}
		// Province and city are joined with no separator, and city is added only when province is
		// present. A null province gives "无" even if a city is set.
		String address = "";
		if (data.Province != null) {
			address = address + data.Province;
			if (data.City != null) {
				address = address + data.City;
			}
		} else {
			address="无";
		}
		holder.address.setText(address);


		// A null PersonName leaves the name blank. An empty name gives "**". Otherwise the first
		// character is followed by "**" for a null or empty gender, 先生 for "男", or 女士 for any
		// other value.
		String name = "";
		if (data.PersonName != null) {
			name = name + (StringUtil.isEmpty(data.PersonName) ? "" : data.PersonName.subSequence(0, 1));
			if ((name.equals("") || data.Gender == null)) {
				name=name+ "**" ;
			} else {
				name =name+(StringUtil.isEmpty(data.Gender) ? "**" : ("男".equals(data.Gender) ? "先生" : "女士"));
			}
		}
		holder.name.setText(name);
		holder.money.setText(CharUtil.formatMoney(data.LuckyMoneyAmount) + "元");

		// Removes the first five characters of the parsed time. For example, "yyyy-MM-dd HH:mm"
		// becomes "MM-dd HH:mm". A string shorter than five characters is shown unchanged, and one
		// of exactly five characters becomes empty.
		if (data.CreateTime != null) {
			String time = StringUtil.isEmpty(data.CreateTime) ? "" : CharUtil.parseDataTiem(data.CreateTime);
			// 去掉年份部分
			holder.time.setText(time.length() >= 5 ? time.substring(5, time.length()) : time);
		} else {
			holder.time.setText("");
		}


		return convertView;
	}


	/**
	 * Holds the row's root container for the stripe colour, plus its four text views.
	 */
	private class ViewHolder {
		private View view;
		private TextView time;
		private TextView address;
		private TextView money;
		private TextView name;


		ViewHolder(View view) {
			this.view = view.findViewById(R.id.rl_item_news);
			this.address = (TextView) view.findViewById(R.id.tv_item_news_address);
			this.name = (TextView) view.findViewById(R.id.tv_item_news_name);
			this.money = (TextView) view.findViewById(R.id.tv_item_news_money);
			this.time = (TextView) view.findViewById(R.id.tv_item_news_time);
		}
	}

}
