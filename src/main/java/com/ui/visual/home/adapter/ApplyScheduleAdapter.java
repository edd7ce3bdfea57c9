/*
 * Binds a list of approval-progress records to timeline rows, one row per record, showing the
 * person's name, a shortened time and a note. getView reuses recycled rows through a ViewHolder
 * stored in the row's tag, and changeTime reformats the record's time before it is shown. The
 * first row and records of type 3 get their own styling, so every styled property is set in both
 * branches.
 */
package com.ui.visual.home.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.entity.CreditApproveStatusDetailInfo;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

import java.util.ArrayList;

/**
* 申请进度
*/
public class ApplyScheduleAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<CreditApproveStatusDetailInfo> datas;

	public ApplyScheduleAdapter(Activity activity, ArrayList<CreditApproveStatusDetailInfo> datas) {
		this.activity = activity;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A row is inflated only when no recycled view is passed in, and its four child views are
	 * looked up once and cached in the tag; later calls read them back from the tag and only
	 * rebind text and colours.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.item_apply_schedule, null);
			holder.schedule_iv_leftline = (ImageView) convertView.findViewById(R.id.schedule_iv_leftline);
			holder.schedule_tv_date = (TextView) convertView.findViewById(R.id.schedule_tv_date);
			holder.schedule_tv_title = (TextView) convertView.findViewById(R.id.schedule_tv_title);
			holder.schedule_tv_content = (TextView) convertView.findViewById(R.id.schedule_tv_content);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// datas is read directly by position, so the list passed to the constructor must still
		// hold at least getCount() items when rows are drawn.
		CreditApproveStatusDetailInfo creditApproveStatusDetailInfo = datas.get(position);
		
		//定制title 姓名
		String name;
		if(StringUtil.isEmpty(creditApproveStatusDetailInfo.PersonName)){
			name = "";
		}else{
			name = creditApproveStatusDetailInfo.PersonName;
		}
		holder.schedule_tv_title.setText(name);
		
		//定制日期
		holder.schedule_tv_date.setText(changeTime(creditApproveStatusDetailInfo.ApproveTime));
		
		//定制内容
		String content;
		if(StringUtil.isEmpty(creditApproveStatusDetailInfo.Note)){
			content = "";
		}else{
			content = creditApproveStatusDetailInfo.Note;
		}
		holder.schedule_tv_content.setText(content);
		
		//审批记录类型为3时高亮显示
		if(creditApproveStatusDetailInfo.ApproveRecordType == 3){
			// The title and content colours are set in both branches because recycled rows would
			// otherwise keep the highlight colours of the record they showed before.
			holder.schedule_tv_title.setTextColor(Color.parseColor("#ff9101"));
			holder.schedule_tv_content.setTextColor(Color.parseColor("#ff9101"));
		}else{
			holder.schedule_tv_title.setTextColor(Color.parseColor("#222222"));
			holder.schedule_tv_content.setTextColor(Color.parseColor("#808080"));
		}
		
		//是否按照第一个不同展示
		if(position == 0){
			// Only position 0 gets the first-item marker and the blue date text; every other row
			// is reset to the grey oval and dark date text for the same recycling reason.
			holder.schedule_iv_leftline.setBackgroundResource(R.drawable.icon_schedule_first);//左侧item背景
			holder.schedule_tv_date.setTextColor(Color.parseColor("#2196f3"));
		}else{
			holder.schedule_iv_leftline.setBackgroundResource(R.drawable.shape_gray_oval);
			holder.schedule_tv_date.setTextColor(Color.parseColor("#222222"));//日期
		}
		
		return convertView;
	}

	/**
	 * Cuts an ISO-style timestamp down to date plus hours and minutes, for example
	 * "2015-06-16T15:09:11.697" becomes "2015-06-16" + " " + "15:09".
	 */
	private String changeTime(String applyTime) {
		String date;
		if (StringUtil.isEmpty(applyTime)) {
			date = "";
		} else {
			// 2015-06-16T15:09:11.697
			if (applyTime.contains("T")) {
				String temp1 = applyTime.substring(0, applyTime.indexOf("T"));
				// Takes the five characters after the T, which is the "HH:mm" part of the time.
				String temp2 = applyTime.substring(applyTime.indexOf("T")+1, applyTime.indexOf("T")+6);
				date = temp1 + " " + temp2;
			} else {
				// A value with no T is shown exactly as received.
				date = applyTime;
			}
		}

		return date;
	}

	/**
	 * Caches the row's child views so findViewById runs once per inflated row, not on every bind.
	 */
	class ViewHolder{
		ImageView schedule_iv_leftline;
		/** 内容 */
		TextView schedule_tv_content;
		/** 标题 */
		TextView schedule_tv_title;
		/** 日期 */
		TextView schedule_tv_date;
	}
}
