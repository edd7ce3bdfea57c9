/*
 * Lists financing recommendation reports, showing each report's creation date and remark. Tapping
 * a row opens FinancingreCommendReportDetailActivity and passes the whole report item in the
 * intent. Rows are recycled through a ViewHolder, and changeDate turns the server timestamp into a
 * year-month-day string.
 */
package com.ui.visual.home.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.home.activity.FinancingreCommendReportDetailActivity;
import com.ui.visual.home.bean.FinancingreCommendReportBean;

import java.util.ArrayList;

/**
* 融资推荐报告
*/
public class FinancingreCommendReportAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<FinancingreCommendReportBean.FinancingreCommendReportInfo> datas;

	public FinancingreCommendReportAdapter(Activity activity, ArrayList<FinancingreCommendReportBean.FinancingreCommendReportInfo> datas) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The item is fetched before the view is prepared so the click listener below can capture
		// it as final.
		ViewHolder holder;
		//定制数据
		final FinancingreCommendReportBean.FinancingreCommendReportInfo financingreCommendReportInfo = datas.get(position);

		// Views are inflated and cached only for a new row; a recycled row reuses its holder.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.item_financingre_commend_report, null);
			holder.report_tv_date = (TextView) convertView.findViewById(R.id.report_tv_date);
			holder.report_tv_hint = (TextView) convertView.findViewById(R.id.report_tv_hint);
			holder.report_tv_explain = (TextView) convertView.findViewById(R.id.report_tv_explain);
			holder.report_tv_detail = (TextView) convertView.findViewById(R.id.report_tv_detail);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		//定制日期
		String date = changeDate(financingreCommendReportInfo.CreatTime);
		holder.report_tv_date.setText(date);

		//定制解释
		String explain;
		if(StringUtil.isEmpty(financingreCommendReportInfo.ReportRemark)){
			explain = "";
		}else{
			explain = financingreCommendReportInfo.ReportRemark;
		}
		holder.report_tv_explain.setText(explain);
		
		// The listener is replaced on every bind so a recycled row opens the report it now shows,
		// not the one it held earlier.
		convertView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v){
				//跳转详情
				Intent intent = new Intent(activity, FinancingreCommendReportDetailActivity.class);
				// The item is put into the intent as an extra, so its type has to be Serializable
				// or Parcelable for this call to compile.
				intent.putExtra("FinancingreCommendReportInfo", financingreCommendReportInfo);
				activity.startActivity(intent);
			}
		});
		
		return convertView;
	}

	class ViewHolder {
		/** 提示 */
		TextView report_tv_hint;
		/** 日期 */
		TextView report_tv_date;
		/** 报告说明 */
		TextView report_tv_explain;
		/** 查看报告 */
		TextView report_tv_detail;
	}
	
	/**
	 * Keeps the date part before any T, then turns the dashes into date characters; a blank input
	 * gives an empty string.
	 */
	private String changeDate(String changeDate) {
		String date;
		if(StringUtil.isEmpty(changeDate)){
			date = "";
		}else{
			//2015-06-16T15:09:11.697
			if(changeDate.contains("T")){
				date = changeDate.substring(0, changeDate.indexOf("T"));
			}else {
				date = changeDate;
			}
		}
		// Example: "2015-06-16" becomes "2015月06月16" after replaceAll, then "2015年06月16" after
		// replaceFirst, and "日" is added at the end to give "2015年06月16日".
		if(date.contains("-")){
			date = date.replaceAll("-", "月");
			date = date.replaceFirst("月", "年") + "日";
		}

		return date;
	}

}
