/*
 * Binds a list of bank card verification records to rows of the item_warning_verify layout and
 * opens the result screen for a tapped row. Each element of datas is cast to
 * VerifyBankCardBean.VerifyBankCardInfo in getView. ViewHolder caches a row's child views on the
 * view's tag, so the lookups run once per inflated row. Each bind shows the name or phone row
 * according to ValidateType, fills card number, time and creator, and colors the row from
 * ValidateResult.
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
import com.ui.visual.warning.VerifyForBankCardResultActivity;
import com.ui.visual.warning.bean.VerifyBankCardBean;

import java.util.ArrayList;

/**
 * 银行卡验证历史
 */
public class HistoryBankCardWarningAdapter extends BaseAdapter
{
	private Activity activity;
	/**
	 * The list is held by reference, not copied. Every element must be a
	 * VerifyBankCardBean.VerifyBankCardInfo, or the cast in getView throws ClassCastException.
	 */
	ArrayList<Object> datas;
	public HistoryBankCardWarningAdapter(Activity activity,ArrayList<Object> datas){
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
		final VerifyBankCardBean.VerifyBankCardInfo data = (VerifyBankCardBean.VerifyBankCardInfo) datas.get(position);
		//身份证号
		holder.verify_ll_id_card.setVisibility(View.GONE);
		//真实姓名或手机号
		switch(data.ValidateType){
		// ValidateType 1 shows the name row and 2 shows the phone row, each hiding the other. For
		// any other value, neither row's visibility is set here, so a recycled row keeps what it
		// showed before.
		case 1:
			holder.verify_ll_phone.setVisibility(View.GONE);
			holder.verify_ll_name.setVisibility(View.VISIBLE);
			// Values that StringUtil.isEmpty treats as empty show the placeholder 暂无; each text
			// below follows the same rule.
			holder.verify_tv_name.setText(StringUtil.isEmpty(data.PersonName)?"暂无":data.PersonName);
			break;
		case 2:
			holder.verify_ll_name.setVisibility(View.GONE);
			holder.verify_ll_phone.setVisibility(View.VISIBLE);
			holder.verify_tv_phone.setText(StringUtil.isEmpty(data.MobileNo)?"暂无":data.MobileNo);
			break;
		}

		//卡号
		holder.verify_tv_bank_card.setText(StringUtil.isEmpty(data.BankCardNo)?"暂无":data.BankCardNo);
		//输入时间
		holder.verify_tv_time.setText(StringUtil.isEmpty(data.CreateTime)?"暂无": DateUtil.getServiceChangeToFormats(data.CreateTime,"yyyy.MM.dd-HH:mm"));
		holder.icon_tv_people.setText(StringUtil.isEmpty(data.CreatePersonName)?"暂无":data.CreatePersonName);
		//验证结果:1,一致 2,不一致 3:无法验证
		switch(data.ValidateResult){
		// Each result case sets text, background and icon together, so a recycled row never mixes
		// the look of two records.
		case 1:
			holder.verify_tv_result.setText("银行卡信息一致");
			holder.verify_ll_detail.setBackgroundResource(R.drawable.bg_history_green);
			holder.icon_iv_mark.setImageResource(R.drawable.icon_verify_history_pass);
			break;
		case 2:
			holder.verify_tv_result.setText("银行卡信息不一致");
			holder.verify_ll_detail.setBackgroundResource(R.drawable.bg_history_red);
			holder.icon_iv_mark.setImageResource(R.drawable.icon_verify_history_ban);
			break;
		case 3:
			holder.verify_tv_result.setText("无法验证银行卡信息");
			holder.icon_iv_mark.setImageResource(R.drawable.icon_verify_history_question);
			holder.verify_ll_detail.setBackgroundResource(R.drawable.bg_history_yellow);
			break;
		default:
			// Any value other than 1-3, such as 0, is shown gray with the ban icon.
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
				Intent intent = new Intent(activity,VerifyForBankCardResultActivity.class);
				// Passed as the result extra, so VerifyBankCardInfo must be Serializable or
				// Parcelable for this putExtra call to resolve.
				intent.putExtra("result", data);
				activity.startActivity(intent);
			}
		});
		return convertView;
	}
	/**
	 * Holds the child views of one inflated item_warning_verify row and is stored as that row's
	 * tag; the early warning adapter declares the same fields for the same layout.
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
