/*
 * Lists recommendation-letter PDFs, one row per item, showing an opening date, the file name and
 * the file size. Rows are recycled through a ViewHolder kept in the view tag, and getView only
 * rebinds the three texts.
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
import com.ui.visual.home.bean.ExpertRecommendLetterBean;

import java.util.ArrayList;

/**
* 专家推荐信
*/
public class ExpertRecommendLetterAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<ExpertRecommendLetterBean.ExpertRecommendLetterInfo> datas;

	public ExpertRecommendLetterAdapter(Activity activity, ArrayList<ExpertRecommendLetterBean.ExpertRecommendLetterInfo> datas) {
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
		ViewHolder holder;
		// Views are inflated and looked up once per new row; recycled rows reuse the cached
		// TextViews.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.item_expert_recommend_letter, null);
			holder.letter_tv_date = (TextView) convertView.findViewById(R.id.letter_tv_date);
			holder.letter_tv_name = (TextView) convertView.findViewById(R.id.letter_tv_name);
			holder.letter_tv_size = (TextView) convertView.findViewById(R.id.letter_tv_size);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The opening date is produced by DateUtil from CreateTime in "yyyy.MM.dd" form and shown
		// after a fixed label.
		ExpertRecommendLetterBean.ExpertRecommendLetterInfo info = datas.get(position);

		//开通日期
		holder.letter_tv_date.setText("开通日期 : " + DateUtil.getServiceChangeToFormats(info.CreateTime, "yyyy.MM.dd"));
		
		//文件名称
		String name;
		if(StringUtil.isEmpty(info.PDFName)){
			name = "";
		}else{
			name = info.PDFName;
		}
		holder.letter_tv_name.setText(name);
				
		//文件大小
		String size;
		if(StringUtil.isEmpty(info.PDFSize)){
			size = "";
		}else{
			size = info.PDFSize;
		}
		// The size is shown with an MB suffix; a blank size leaves just "MB" in the row.
		holder.letter_tv_size.setText(size+"MB");
		
		return convertView;
	}

	class ViewHolder{
		TextView letter_tv_date;
		TextView letter_tv_name;
		TextView letter_tv_size;
	}
}
