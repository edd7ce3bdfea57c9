/*
 * Binds a list of company membership-fee records to list rows and sends row actions back to the
 * owning ArchivesMemberfeeListsActivity. getView reuses row views through a ViewHolder stored in
 * the row's tag, fills three text fields from the record at that position, and attaches delete and
 * edit listeners. Delete hands the position to the activity. Edit records the position in the
 * activity's curEditIndex, then opens ArchivesInfoActivity for a result, passing the activity's
 * three ids and the record itself.
 */
package com.fenrevan.finaassistant.ui.archives.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ui.archives.ArchivesInfoActivity;
import com.fenrevan.finaassistant.ui.archives.ArchivesMemberfeeListsActivity;
import com.fenrevan.finaassistant.ui.archives.bean.CompanyMemberFeeInfo;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.jinduoduo100.R;

import java.io.Serializable;
import java.util.List;

public class CompanyMemberFeeAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied, so the row count and position lookups follow any change the
	 * activity makes to this list.
	 */
	private List<CompanyMemberFeeInfo> lists;
	private LayoutInflater inflater;
	private ArchivesMemberfeeListsActivity activity;
	public CompanyMemberFeeAdapter(ArchivesMemberfeeListsActivity activity, List<CompanyMemberFeeInfo> lists) {
		super();
		this.activity=activity;
		this.lists = lists;
		inflater=LayoutInflater.from(activity);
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
		// Ids are positions, so an id names a row slot rather than a record and shifts when
		// earlier records are removed.
		return position;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		
		// A new row is inflated once and its ViewHolder stored as the tag; a recycled row already
		// carries one, so the view lookups are not repeated.
		if (convertView==null) {
			convertView=inflater.inflate(R.layout.item_lv_archives_company_memberfee, null);
			holder=new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		CompanyMemberFeeInfo membersInfo=lists.get(position);		
		// Each field is set on every bind, empty string included, so a recycled row never keeps
		// the previous record's text.
		holder.NetworkPlatformName_value.setText(TextUtils.isEmpty(membersInfo.NetworkPlatformName)? "":membersInfo.NetworkPlatformName);
		holder.PaymentYear_value.setText(TextUtils.isEmpty(membersInfo.PaymentYear)? "":membersInfo.PaymentYear+"年");
		// The year gets the 年 suffix and the amount, after CharUtil.FormatFourDecimal, gets 元;
		// empty values show nothing and skip formatting.
		holder.MembershipFeeAmount_value.setText(TextUtils.isEmpty(membersInfo.MembershipFeeAmount)? "":CharUtil.FormatFourDecimal(membersInfo.MembershipFeeAmount)+"元");
		// Listeners are replaced on every bind so a recycled row reports its current position, not
		// the one it was first built for.
		holder.lv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.deleteMember(position);
			}
		});
		holder.lv_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The edited position is stored on the activity before ArchivesInfoActivity starts
				// with ArchivesFlag 12 and request code 12.
				activity.curEditIndex = position;
				Intent intent = new Intent(activity, ArchivesInfoActivity.class);
				intent.putExtra("ArchivesFlag", 12);
				intent.putExtra("CreditApplicationId", activity.creditApplicationId);
				intent.putExtra("CustomerPersonInfoId", activity.customerPersonInfoId);
				intent.putExtra("CustomerCompanyInfoId", activity.customerCompanyInfoId);
				// The cast requires CompanyMemberFeeInfo to implement Serializable; if it does
				// not, the tap throws ClassCastException.
				intent.putExtra("key_object", (Serializable) lists.get(position));
				activity.startActivityForResult(intent,12);
			}
		});
		return convertView;
	}
	class ViewHolder{
		private TextView NetworkPlatformName_value;
		private TextView PaymentYear_value;
		private TextView MembershipFeeAmount_value;
		private LinearLayout lv_delete;
		private LinearLayout lv_edit;
		
		public ViewHolder(View view) {
			NetworkPlatformName_value=(TextView) view.findViewById(R.id.NetworkPlatformName_value);
			PaymentYear_value=(TextView) view.findViewById(R.id.PaymentYear_value);
			MembershipFeeAmount_value=(TextView) view.findViewById(R.id.MembershipFeeAmount_value);
			lv_delete=(LinearLayout) view.findViewById(R.id.lv_delete);
			lv_edit=(LinearLayout) view.findViewById(R.id.lv_edit);
		}
		
	}
	
}
