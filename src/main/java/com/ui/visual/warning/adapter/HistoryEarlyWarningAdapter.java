/*
 * Binds a list of early warning query records to rows of item_warning_verify and opens
 * VerifyForEarlyWarningResultActivity for a tapped row. Elements of datas are cast to
 * VerifyEarlyWarningBean.VerifyEarlyWarningInfo in getView, and ViewHolder caches child views on
 * the view's tag. Each bind hides the bank card row and the mark icon, fills name, phone, ID card,
 * time and creator, and sets the result text and background from ValidateResult.
 */
package com.ui.visual.warning.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.utils.DateUtil;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.warning.VerifyForEarlyWarningResultActivity;
import com.ui.visual.warning.bean.VerifyEarlyWarningBean;

import java.util.ArrayList;

/**
 * 预警历史
 */
public class HistoryEarlyWarningAdapter extends BaseAdapter
{
	private Activity activity;
	/**
	 * The list is held by reference, not copied. Every element must be a
	 * VerifyEarlyWarningBean.VerifyEarlyWarningInfo, or the cast in getView throws
	 * ClassCastException.
	 */
	ArrayList<Object> datas;
	public HistoryEarlyWarningAdapter(Activity activity,ArrayList<Object> datas){
		this.activity = activity;
		this.datas = datas;
	}
	@Override
	public int getCount()
	{
		return datas.size();
	}

	@Override
	public Object getItem(int position)
	{
		// getItem gives null and getItemId gives 0 for every position; getView reads datas
		// directly instead.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// Only a new row is inflated and searched; a recycled row gets its holder back from the
		// tag set here.
		if(convertView==null){
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.item_warning_verify, null);
			holder.verify_ll_name = (LinearLayout) convertView.findViewById(R.id.verify_ll_name);
			holder.verify_ll_phone = (LinearLayout) convertView.findViewById(R.id.verify_ll_phone);
			holder.verify_ll_id_card = (LinearLayout) convertView.findViewById(R.id.verify_ll_id_card);
			holder.verify_ll_bank_card = (LinearLayout) convertView.findViewById(R.id.verify_ll_bank_card);
			holder.verify_ll_time = (LinearLayout) convertView.findViewById(R.id.verify_ll_time);
			holder.verify_tv_name = (TextView) convertView.findViewById(R.id.verify_tv_name);
			holder.verify_tv_phone = (TextView) convertView.findViewById(R.id.verify_tv_phone);
			holder.verify_tv_id_card = (TextView) convertView.findViewById(R.id.verify_tv_id_card);
			holder.verify_tv_bank_card = (TextView) convertView.findViewById(R.id.verify_tv_bank_card);
			holder.verify_tv_time = (TextView) convertView.findViewById(R.id.verify_tv_time);
			holder.verify_ll_detail = (RelativeLayout) convertView.findViewById(R.id.verify_ll_detail);
			holder.verify_tv_result = (TextView) convertView.findViewById(R.id.verify_tv_result);
			holder.icon_iv_mark = (ImageView) convertView.findViewById(R.id.icon_iv_mark);
			// The field named icon_tv_people is bound to the verify_tv_people view, which shows
			// the record's creator.
			holder.icon_tv_people = (TextView) convertView.findViewById(R.id.verify_tv_people);
			convertView.setTag(holder);
		}
		else{
			holder =(ViewHolder) convertView.getTag();
		}
		
		// Marked final so the click listener below captures this row's record.
		final VerifyEarlyWarningBean.VerifyEarlyWarningInfo data = (VerifyEarlyWarningBean.VerifyEarlyWarningInfo) datas.get(position);
		//银行卡号
		holder.verify_ll_bank_card.setVisibility(View.GONE);
		//验证信息隐藏标签
		holder.icon_iv_mark.setVisibility(View.GONE);
		// Name, phone and ID card are always filled. Their rows' visibility is not set here, so
		// the layout's own setting holds. Values that StringUtil.isEmpty treats as empty show 暂无.
		holder.verify_tv_name.setText(StringUtil.isEmpty(data.PersonName)?"暂无":data.PersonName);
		holder.verify_tv_phone.setText(StringUtil.isEmpty(data.MobileNo)?"暂无":data.MobileNo);
		holder.verify_tv_id_card.setText(StringUtil.isEmpty(data.IDCardNo)?"暂无":data.IDCardNo);
		// Non-empty times are reformatted by DateUtil.getServiceChangeToFormats into the
		// yyyy.MM.dd-HH:mm pattern: year, month and day joined by dots, a hyphen, then 24-hour
		// time.
		holder.verify_tv_time.setText(StringUtil.isEmpty(data.CreateTime)?"暂无": DateUtil.getServiceChangeToFormats(data.CreateTime,"yyyy.MM.dd-HH:mm"));
		holder.icon_tv_people.setText(StringUtil.isEmpty(data.CreatePersonName)?"暂无":data.CreatePersonName);
		//验证结果:1,通过 2,禁止 3:疑似
		switch(data.ValidateResult){
		// Each case sets text, background and icon together, so a recycled row never mixes the
		// look of two records.
		case 1:
			holder.verify_tv_result.setText("通过");
			holder.verify_ll_detail.setBackgroundResource(R.drawable.bg_history_green);
			holder.icon_iv_mark.setImageResource(R.drawable.icon_verify_history_pass);
			break;
		case 2:
			holder.verify_tv_result.setText("禁止");
			holder.verify_ll_detail.setBackgroundResource(R.drawable.bg_history_red);
			holder.icon_iv_mark.setImageResource(R.drawable.icon_verify_history_ban);
			break;
		case 3:
			holder.verify_tv_result.setText("疑似");
			holder.icon_iv_mark.setImageResource(R.drawable.icon_verify_history_question);
			holder.verify_ll_detail.setBackgroundResource(R.drawable.bg_history_yellow);
			break;
		default:
			// Any value other than 1-3, such as 0, is shown gray.
			holder.verify_tv_result.setText("请求失败");
			holder.verify_ll_detail.setBackgroundResource(R.drawable.bg_history_gray);
			holder.icon_iv_mark.setImageResource(R.drawable.icon_verify_history_ban);
			break;
		}
		// A fresh listener is set on every bind, so a recycled row opens the record it now shows
		// rather than an earlier one.
		holder.verify_ll_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,VerifyForEarlyWarningResultActivity.class);
				// Passed as the result extra, so VerifyEarlyWarningInfo must be Serializable or
				// Parcelable for this putExtra call to resolve.
				intent.putExtra("result", data);
				// The result screen also gets query_list, which the bank card history does not send.
				intent.putExtra("type", VerifyForEarlyWarningResultActivity.query_list);
				activity.startActivity(intent);
			}
		});
		return convertView;
	}
	/**
	 * Holds the child views of one inflated item_warning_verify row and is stored as that row's
	 * tag; the fields match the bank card adapter's holder for the same layout.
	 */
	class ViewHolder {
		public LinearLayout verify_ll_name;
		public LinearLayout verify_ll_phone;
		public LinearLayout verify_ll_id_card;
		public LinearLayout verify_ll_bank_card;
		public LinearLayout verify_ll_time;
		public TextView verify_tv_name;
		public TextView verify_tv_phone;
		public TextView verify_tv_id_card;
		public TextView verify_tv_bank_card;
		public TextView verify_tv_time;
		public TextView verify_tv_result;
		public RelativeLayout verify_ll_detail;
		public ImageView icon_iv_mark;
		public TextView icon_tv_people;
	}
	
}
