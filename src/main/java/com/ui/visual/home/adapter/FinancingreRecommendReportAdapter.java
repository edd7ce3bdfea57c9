/*
 * Binds a list of report entries to rows that show a publish date and a success summary. A new row
 * is inflated only when no recycled view is given. Its two text views are looked up once and kept
 * in a ViewHolder attached as the view's tag, so later binds only set text.
 */
package com.ui.visual.home.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrevan.finaassistant.utils.DateUtil;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.home.bean.FinancingreRecommendReportBean;

import java.util.ArrayList;

/**
* 融资评估报告列表：每行显示发布日期和成功总结；点击由页面的列表监听处理
*/
public class FinancingreRecommendReportAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Held by reference, so the screen can refill this list and then call notifyDataSetChanged.
	 */
	private ArrayList<FinancingreRecommendReportBean.FinancingreRecommendReportInfo> datas;

	public FinancingreRecommendReportAdapter(Activity activity, ArrayList<FinancingreRecommendReportBean.FinancingreRecommendReportInfo> datas) {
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
			convertView = View.inflate(activity, R.layout.item_financingre_commend_report, null);
			holder.report_tv_date = (TextView) convertView.findViewById(R.id.report_tv_date);
			holder.report_tv_explain = (TextView) convertView.findViewById(R.id.report_tv_explain);
			convertView.setTag(holder);
		}else{
			// The tag is set only in the inflate branch above, so any convertView must come from
			// this adapter.
			holder = (ViewHolder) convertView.getTag();
		}

		FinancingreRecommendReportBean.FinancingreRecommendReportInfo info = datas.get(position);
		// PublishTime is passed to DateUtil with a year-month-day pattern that uses Chinese date
		// characters.
		holder.report_tv_date.setText(DateUtil.getServiceChangeToFormats(info.PublishTime, "yyyy年MM月dd日"));
		// Null or empty summaries become empty text.
		holder.report_tv_explain.setText(StringUtil.isEmpty(info.SuccessSummary) ? "" : info.SuccessSummary);
		return convertView;
	}

	class ViewHolder {
		/** 日期 */
		TextView report_tv_date;
		/** 报告说明 */
		TextView report_tv_explain;
	}
}
