/*
 * Binds related-company form entries to a grid three cells wide, each with a progress wheel and a
 * title looked up from the entry's table name. getView reuses a ViewHolder, then runs initLine for
 * the dividers, initViewText for the title and progress, and finally initViewColor. initViewColor
 * tints each wheel from two parallel five-colour palettes chosen by position.
 */
package com.fenrevan.finaassistant.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.entity.RelateInfo;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.widget.ProgressWheel;
import com.fenrevan.jinduoduo100.R;

import java.util.List;

public class RelateCompanyInfoAdapter extends BaseAdapter {
	private List<RelateInfo.RelateCompanyItem> lists;
	/**
	 * Bar and text colours: entry i pairs with progress_rim_colors[i], which is the same RGB value
	 * at alpha 70 out of 255, so the rim reads as a faint version of the bar.
	 */
	private int[] progress_colors;
	private int[] progress_rim_colors;
	private LayoutInflater inflater;
	private Context context;

	public RelateCompanyInfoAdapter(Context context, List<RelateInfo.RelateCompanyItem> lists) {
		progress_colors = new int[] { Color.rgb(77, 188, 249),
				Color.rgb(249, 192, 54), Color.rgb(150, 137, 224),
				Color.rgb(124, 200, 113), Color.rgb(251, 146, 74) };
		progress_rim_colors = new int[] {
				Color.argb(70, 77, 188, 249),
				Color.argb(70, 249, 192, 54),
				Color.argb(70, 150, 137, 224),
				Color.argb(70, 124, 200, 113),
				Color.argb(70, 251, 146, 74) };
		this.inflater = LayoutInflater.from(context);
		this.context=context;
		this.lists = lists;
	}

	@Override
	public int getCount() {

		return lists.size();

	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_relatecompany, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		initLine(position, holder);
		
		int CountRequiredNotComplete = initViewText(position, holder);
		
		initViewColor(position, holder, CountRequiredNotComplete);

		return convertView;
	}


	/**
	 * Fills in the title and the wheel, and returns the required total minus the completed field
	 * count, e.g. 10 and 7 give 3.
	 */
	private int initViewText(int position, ViewHolder holder){
		// This raw table name is replaced a few lines below by the looked-up title.
		holder.bottom_text.setText(lists.get(position).TableName);
			
		// The 0 to 1 rate is scaled to 360 degrees and truncated, e.g. 0.5 gives 180.
		holder.progressWheel.setProgress((int) (lists.get(position).CompleteRate * 360));
		holder.progressWheel.setText(CharUtil.toPercentage(lists.get(position).CompleteRate));
		int CountRequiredNotComplete = lists.get(position).CountRequiredTotal - lists.get(position).CountFieldCompleted;
			
		holder.bottom_text.setText(getBottomText(lists.get(position).TableName));
		
		return CountRequiredNotComplete;
	}
	

	
	private void initViewColor(int position, ViewHolder holder, int CountRequiredNotComplete){
		// Position modulo 5 cycles through the palettes, e.g. position 7 uses index 2 for rim,
		// bar, contour and text, so neighbouring cells in a row get different colours.
		holder.progressWheel.setRimColor(progress_rim_colors[position%progress_rim_colors.length]);
		holder.progressWheel.setBarColor(progress_colors[position%progress_colors.length]);
		holder.progressWheel.setContourColor(progress_rim_colors[position%progress_rim_colors.length]);
		holder.progressWheel.setTextColor(progress_colors[position%progress_colors.length]);
	}
	

	class ViewHolder {
		private ProgressWheel progressWheel;
		private TextView bottom_text;
		private ImageView iv_rongyu_aptitude;
		private RelativeLayout rv_personal_apply_info;
		private View view_right_line;
		private View view_bottom_line;


		public ViewHolder(View view) {
			progressWheel = (ProgressWheel) view.findViewById(R.id.progressWheel);
			bottom_text = (TextView) view.findViewById(R.id.bottom_text);
			iv_rongyu_aptitude = (ImageView) view.findViewById(R.id.iv_rongyu_aptitude);
			rv_personal_apply_info = (RelativeLayout) view.findViewById(R.id.rv_personal_apply_info);
			view_right_line = view.findViewById(R.id.view_right_line);
			view_bottom_line = view.findViewById(R.id.view_bottom_line);
			
		}
	}

	/**
	 * Same three-wide divider rule as in the personal adapter: with 9 items positions 6 to 8 lose
	 * the bottom line, with 10 only position 9, and with 11 positions 9 and 10. Every third column
	 * drops its right line.
	 */
	private void initLine(int position,ViewHolder holder){
		if(lists.size()%3==0){
			if((lists.size() - position)<4){
				holder.view_bottom_line.setVisibility(View.GONE);
			}else{
				holder.view_bottom_line.setVisibility(View.VISIBLE);
			}
		}else if(lists.size()%3==1){
			if((lists.size() - position)<2){
				holder.view_bottom_line.setVisibility(View.GONE);
			}else{
				holder.view_bottom_line.setVisibility(View.VISIBLE);
			}		
		}else{
			if((lists.size() - position)<3){
				holder.view_bottom_line.setVisibility(View.GONE);
			}else{
				holder.view_bottom_line.setVisibility(View.VISIBLE);
			}		 
		}
		
		if(position%3==2){
			holder.view_right_line.setVisibility(View.GONE);
		}else{
			holder.view_right_line.setVisibility(View.VISIBLE);
		}
	}
	
	
	

	/**
	 * Maps company table names to titles, returning null for any other name; text must be
	 * non-null.
	 */
	public String getBottomText(String text) {
		String bottom_text = null;
		if (text.equals("CreditCompanyAssetsInfo")) {
			bottom_text = "企业资产信息";
		} else if (text.equals("CreditCompanyCorporationInfo")) {
			bottom_text = "法人及申请人信息";
		} else if (text.equals("CreditCompanyCustomerInfo")) {
			bottom_text = "客户及供应商信息";
		} else if (text.equals("CreditCompanyInfo")) {
			bottom_text = "企业基本信息";
		} else if (text.equals("CreditCompanyMemberFee")) {
			bottom_text = "网络会员付费信息";
		} else if (text.equals("CreditCompanyOfficeInfo")) {
			bottom_text = "办公场所信息";
		} else if (text.equals("CreditCompanyQualificationsInfo")) {
			bottom_text = "荣誉资质";
		} else if (text.equals("CreditCompanySigningInfo")) {
			bottom_text = "网络会员信息";
		}
		return bottom_text;
	}


}
