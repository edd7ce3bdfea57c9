/*
 * Binds company qualification records (certificate name, code, authority, issue and expiry dates,
 * remark) to numbered rows and forwards delete and edit taps to
 * ArchivesCompanyQualificationListActivity. getView copies each record's values into the adapter's
 * own fields before writing them to the row's ViewHolder, so those fields hold whichever row was
 * bound last. Delete passes the position to the activity. Edit stores the position in curEditIndex
 * and opens ArchivesInfoActivity with ArchivesFlag 9 and request code 12, carrying the activity's
 * three ids and the record.
 */
package com.fenrevan.finaassistant.ui.archives.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ui.archives.ArchivesCompanyQualificationListActivity;
import com.fenrevan.finaassistant.ui.archives.ArchivesInfoActivity;
import com.fenrevan.finaassistant.ui.archives.bean.CompanyQualificationsInfo;
import com.fenrevan.jinduoduo100.R;

import java.io.Serializable;
import java.util.List;

public class CompanyQualificationAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<CompanyQualificationsInfo> lists;
	/**
	 * Scratch copies of the last bound record's values, overwritten on every getView call; they
	 * are not per-row state.
	 */
	private String CertificateName;
	private String CertificateCode;
	private String Authority;
	private String IssueDate;
	private String ExpirationDate;
	private String Remark;
	private String CreditApplicationId;
	private String CustomerPersonInfoId;
	private String CustomerCompanyInfoId;
	private String CustomerCompanyQualificationsInfoId;
	/**
	 * Package-private; the click listeners call deleteMember on it and read and write its
	 * curEditIndex and id fields.
	 */
	ArchivesCompanyQualificationListActivity activity;

	public CompanyQualificationAdapter(ArchivesCompanyQualificationListActivity activity, List<CompanyQualificationsInfo> lists) {
		this.lists = lists;
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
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
		// The position serves as the id, so ids move when records before it are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates and tags a ViewHolder only for a new row; a recycled row reuses the holder in
		// its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_archives_companyqualification, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		CompanyQualificationsInfo qualificationsInfo = lists.get(position);
		CustomerCompanyQualificationsInfoId = qualificationsInfo.CustomerCompanyQualificationsInfoId;
		CertificateName = qualificationsInfo.CertificateName;
		CertificateCode = qualificationsInfo.CertificateCode;
		Authority = qualificationsInfo.Authority;
		IssueDate = qualificationsInfo.IssueDate;
		ExpirationDate = qualificationsInfo.ExpirationDate;
		Remark = qualificationsInfo.Remark;

		holder.tv_CertificateName.setText(CertificateName);
		holder.tv_CertificateCode.setText(CertificateCode);
		holder.tv_Authority.setText(Authority);
		Log.i("111", "issueDate="+IssueDate);
		// Dates keep only their first ten characters. Null or empty values pass through unchanged,
		// and a non-empty value shorter than ten characters throws
		// StringIndexOutOfBoundsException.
		holder.tv_IssueDate.setText(TextUtils.isEmpty(IssueDate)?IssueDate:IssueDate.substring(0, 10));
		holder.tv_ExpirationDate.setText(TextUtils.isEmpty(ExpirationDate)?ExpirationDate:ExpirationDate.substring(0, 10));
		holder.tv_Remark.setText(Remark);
		// Row numbers are one-based: the int addition runs before the string concatenation, so
		// position 2 gives 3, shown as "3".
		holder.aptitudeNo.setText(position+1+"");
		// Listeners are rebound on every call so a recycled row acts on its current position.
		holder.lv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.deleteMember(position);
			}
		});
		holder.lv_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is stored on the activity before the launch, which carries
				// ArchivesFlag 9 with request code 12.
				activity.curEditIndex = position;
				Intent intent = new Intent(activity, ArchivesInfoActivity.class);
				intent.putExtra("ArchivesFlag", 9);
				intent.putExtra("CreditApplicationId", activity.creditApplicationId);
				intent.putExtra("CustomerPersonInfoId", activity.customerPersonInfoId);
				intent.putExtra("CustomerCompanyInfoId", activity.customerCompanyInfoId);
				// The cast needs CompanyQualificationsInfo to be Serializable, or the tap throws
				// ClassCastException.
				intent.putExtra("key_object", (Serializable) lists.get(position));
				activity.startActivityForResult(intent,12);
			}
		});
		return convertView;
	}

	/**
	 * Holds the nine row views, looked up once per inflated row.
	 */
	class ViewHolder {
		TextView tv_CertificateName;
		TextView tv_CertificateCode;
		TextView tv_Authority;
		TextView tv_IssueDate;
		TextView tv_ExpirationDate;
		TextView tv_Remark;
		LinearLayout lv_delete;
		LinearLayout lv_edit;
		TextView aptitudeNo;
		public ViewHolder(View view) {
			tv_CertificateName = (TextView) view.findViewById(R.id.tv_CertificateName);
			tv_CertificateCode = (TextView) view.findViewById(R.id.tv_CertificateCode);
			tv_Authority = (TextView) view.findViewById(R.id.tv_Authority);
			tv_IssueDate = (TextView) view.findViewById(R.id.tv_IssueDate);
			tv_ExpirationDate = (TextView) view.findViewById(R.id.tv_ExpirationDate);
			tv_Remark = (TextView) view.findViewById(R.id.tv_Remark);
			lv_delete = (LinearLayout) view.findViewById(R.id.lv_delete);
			lv_edit = (LinearLayout) view.findViewById(R.id.lv_edit);
			aptitudeNo = (TextView) view.findViewById(R.id.aptitudeNo);
		}

	}

}
