/*
 * Binds a list of FormCompletion records to grid cells, three per row. Each cell shows a form
 * title, a progress wheel for the completion rate and a status label. getView reuses cells through
 * ViewHolder and calls initLine for the dividers. The title comes from getPersonTopText or
 * getCompanyTopText, depending on which of two activities hosts the adapter, and that host also
 * supplies creditApplicationId. The status label appears only when that id is set and the
 * launching intent's ApproveStatus is at most 3.
 */
package com.fenrevan.finaassistant.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrevan.finaassistant.ui.archives.PersonalInfoActivity;
import com.fenrevan.finaassistant.ui.archives.RelateCompanyInfoActivity;
import com.fenrevan.finaassistant.ui.archives.bean.FormCompletion;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.widget.ProgressWheel;
import com.fenrevan.jinduoduo100.R;

import java.util.List;

public class PersonalInfoAdapter extends BaseAdapter {

	private List<FormCompletion> lists;
	private LayoutInflater inflater;
	/**
	 * Host screen: its runtime type picks the title mapping, and it supplies both
	 * creditApplicationId and the intent read below.
	 */
	private Activity activity;

	public PersonalInfoAdapter(Activity context, List<FormCompletion> lists) {
		this.inflater = LayoutInflater.from(context);
		this.activity=context;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_personal_app_info, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Reading the record before initLine is harmless because initLine depends only on the
		// position and the list size.
		FormCompletion info = lists.get(position);
		
		initLine(position, holder);	
		
		// Stays empty when the host is neither recognised activity, and an empty id hides the
		// status label below.
		String creditApplicationId="";
		if(activity!=null&&activity instanceof PersonalInfoActivity){
			holder.top_text.setText(getPersonTopText(info.TableName));
			PersonalInfoActivity act=(PersonalInfoActivity) activity;
			creditApplicationId=act.creditApplicationId;
		}else if(activity!=null&&activity instanceof RelateCompanyInfoActivity){
			holder.top_text.setText(getCompanyTopText(info.TableName));
			RelateCompanyInfoActivity act=(RelateCompanyInfoActivity) activity;
			creditApplicationId=act.creditApplicationId;
		}
		// CompleteRate is a fraction mapped onto the wheel's 360 degrees and truncated, e.g. 0.25
		// gives 90 and 0.333 gives 119.
		holder.progressWheel.setProgress((int) (info.CompleteRate * 360));
		holder.progressWheel.setText(CharUtil.toPercentage(info.CompleteRate));
		// A missing extra defaults to 100, which is above 3 and so hides the status label just
		// like a late approval stage does.
		int ApproveStatus = activity.getIntent().getIntExtra("ApproveStatus", 100);
		// The literal text "null" is treated like a missing id, along with an actual null and an
		// empty string.
		if (creditApplicationId==null||creditApplicationId.equals("")||creditApplicationId.equals("null")||ApproveStatus>3) {
			holder.bottom_text.setVisibility(View.GONE);
		} else {
			holder.bottom_text.setVisibility(View.VISIBLE);
			// Required fields still open, e.g. 5 required with 3 completed leaves 2, which shows
			// the remaining-count warning in the highlighted colours.
			int CountRequiredNotComplete = lists.get(position).CountRequiredTotal - lists.get(position).CountRequiredCompleted;
			if (CountRequiredNotComplete != 0) {
				holder.bottom_text.setText("还剩余" + CountRequiredNotComplete + "项必填");
				holder.bottom_text.setTextColor(Color.parseColor("#f86f00"));
				holder.bottom_text.setBackgroundColor(Color.parseColor("#ffe9b9"));
			} else {
				// Truncation means a rate of 0.995 gives 99, so only a full rate counts as done;
				// anything less with no required gaps shows the keep-improving label.
				if((int)(lists.get(position).CompleteRate*100)==100){
					holder.bottom_text.setText("已完成");
					holder.bottom_text.setTextColor(Color.parseColor("#46afff"));
					holder.bottom_text.setBackgroundColor(Color.parseColor("#ececec"));
				}else{
					holder.bottom_text.setText("可继续完善");
					holder.bottom_text.setTextColor(Color.parseColor("#222222"));
					holder.bottom_text.setBackgroundColor(Color.parseColor("#ececec"));
				}
			}
		}


		return convertView;
	}


	class ViewHolder {
		private TextView top_text;
		private ProgressWheel progressWheel;
		private TextView bottom_text;
		private View view_bottom_line;
		private View view_right_line;


		public ViewHolder(View view) {
			progressWheel = (ProgressWheel) view.findViewById(R.id.progressWheel);
			top_text = (TextView) view.findViewById(R.id.top_text);
			bottom_text = (TextView) view.findViewById(R.id.bottom_text);
			view_bottom_line = view.findViewById(R.id.view_bottom_line);
			view_right_line = view.findViewById(R.id.view_right_line);	
		}
	}

	/**
	 * Treats cells as a grid three wide, hiding the bottom divider on the last row and the right
	 * divider on the third column. The last row holds 3, 1 or 2 cells depending on size modulo 3.
	 * For example, with 6 items positions 3 to 5 lose the bottom line, with 7 only position 6
	 * does, and with 8 positions 6 and 7 do.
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
	 * Maps a personal form's table name to its display title, or returns null when no name
	 * matches; text must be non-null because equals is called on it.
	 */
	public String getPersonTopText(String text) {
		String top_text = null;
		if (text.equals("CreditApplicationGeneral")) {
			top_text = "信贷申请信息";
		} else if (text.equals("CreditAssetsInfo")) {
			top_text = "个人资产信息";
		} else if (text.equals("CreditFamilyInfo")) {
			top_text = "家庭信息";
		} else if (text.equals("CreditLinkman")) {
			top_text = "联系人信息";
		} else if (text.equals("CreditLivingInfo")) {
			top_text = "居住信息";
		} else if (text.equals("CreditPersonInfo")) {
			top_text = "个人基本信息";
		} else if(text.equals("CreditBorrowGuarantMan")){
			top_text="共借人或担保人信息";
		}	
		return top_text;
	}

	/**
	 * Maps a company form's table name to its display title, or returns null when none matches;
	 * the first comparisons call equals on text, so it must be non-null.
	 */
	public String getCompanyTopText(String text) {
		String top_text = null;
		if (text.equals("CreditCompanyAssetsInfo")) {
			top_text = "企业资产信息";
		} else if (text.equals("CreditCompanyCorporationInfo")) {
			top_text = "法人及申请人信息";
		} else if (text.equals("CreditCompanyCustomerInfo")) {
			top_text = "客户及供应商信息";
		} else if (text.equals("CreditCompanyInfo")) {
			top_text = "企业基本信息";
		} else if (text.equals("CreditCompanyMemberFee")) {
			top_text = "网络会员付费信息";
		} else if (text.equals("CreditCompanyOfficeInfo")) {
			top_text = "办公场所信息";
		} else if (text.equals("CreditCompanyQualificationsInfo")) {
			top_text = "荣誉资质";
		} else if (text.equals("CreditCompanySigningInfo")) {
			top_text = "网络会员信息";
		} else if("CreditCompanyTaxInfo".equals(text)){
			top_text="企业缴税信息";
		}else if("CustomerCompanyCoreDatas".equals(text)){
			top_text="企业核心信息";
		}
		return top_text;
	}

}
