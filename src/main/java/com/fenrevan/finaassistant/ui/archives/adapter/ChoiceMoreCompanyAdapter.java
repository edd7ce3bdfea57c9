package com.fenrevan.finaassistant.ui.archives.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ui.archives.bean.MoreCompanyListInfo;
import com.fenrevan.jinduoduo100.R;

import java.util.ArrayList;

/**
 * The companies found by the business-registration search; the checked one is ticked and
 * highlighted. A null list shows no rows.
 */
public class ChoiceMoreCompanyAdapter extends BaseAdapter {
	private ArrayList<MoreCompanyListInfo> datas;
	private LayoutInflater inflater;

	public ChoiceMoreCompanyAdapter(Activity context, ArrayList<MoreCompanyListInfo> datas) {
		this.inflater = LayoutInflater.from(context);
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_lv_choice_company, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MoreCompanyListInfo info = datas.get(position);
		holder.name.setText(TextUtils.isEmpty(info.name) ? "" : info.name);
		holder.isChoice.setImageResource(info.isCheck ? R.drawable.ic_checkbox_blue_select
				: R.drawable.ic_checkbox_blue_normal);
		holder.name.setTextColor(info.isCheck ? Color.parseColor("#46afff") : Color.parseColor("#333333"));
		return convertView;
	}

	class ViewHolder {
		TextView name;
		ImageView isChoice;

		public ViewHolder(View v) {
			name = (TextView) v.findViewById(R.id.tv_company_name);
			isChoice = (ImageView) v.findViewById(R.id.iv_company_ischoice);
		}
	}
}
