/*
 * Binds consultation entries to rows with a title, instructions, an adviser name and a call
 * button. Views are recycled through a ViewHolder kept in the row's tag. The call button appears
 * only when the entry has a phone number, and tapping it passes the number and a label to
 * PhoneUtils.callPhone with the activity as context.
 */
package com.ui.visual.home.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrevan.finaassistant.utils.PhoneUtils;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.home.bean.IwantConsultBean;

import java.util.ArrayList;

/**
* 我要咨询：每行一个咨询项目（标题、说明、顾问），有电话时可拨打
*/
public class IWantConsultAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<IwantConsultBean.IwantConsultInfo> datas;

	public IWantConsultAdapter(Activity activity, ArrayList<IwantConsultBean.IwantConsultInfo> datas) {
		this.activity = activity;
		this.datas = datas;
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
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.item_i_want_consult, null);
			holder.consult_tv_title = (TextView) convertView.findViewById(R.id.consult_tv_title);
			holder.consult_tv_instructions = (TextView) convertView.findViewById(R.id.consult_tv_instructions);
			holder.consult_tv_name = (TextView) convertView.findViewById(R.id.consult_tv_name);
			holder.consult_tv_call = (TextView) convertView.findViewById(R.id.consult_tv_call);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		// Final so the click listener below captures this row's entry and not whatever the
		// recycled row shows later.
		final IwantConsultBean.IwantConsultInfo info = datas.get(position);
		holder.consult_tv_title.setText(StringUtil.isEmpty(info.Title) ? "" : info.Title);
		holder.consult_tv_instructions.setText(StringUtil.isEmpty(info.Instructions) ? "" : info.Instructions);
		holder.consult_tv_name.setText(StringUtil.isEmpty(info.PersonName) ? "" : info.PersonName);
		// Visibility is set in both branches because a recycled row may still carry the state of
		// an entry that had a number.
		if (StringUtil.isEmpty(info.PhoneNo)) {
			holder.consult_tv_call.setVisibility(View.GONE);
		} else {
			holder.consult_tv_call.setVisibility(View.VISIBLE);
			// Each bind replaces the listener. A hidden button keeps its old listener but cannot
			// be tapped.
			holder.consult_tv_call.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The label falls back to the fixed consult-phone text when PersonName is
					// empty.
					PhoneUtils.callPhone(activity, info.PhoneNo, StringUtil.isEmpty(info.PersonName) ? "咨询电话" : info.PersonName);
				}
			});
		}
		return convertView;
	}

	class ViewHolder{
		TextView consult_tv_title;
		TextView consult_tv_instructions;
		TextView consult_tv_name;
		TextView consult_tv_call;
	}
}
