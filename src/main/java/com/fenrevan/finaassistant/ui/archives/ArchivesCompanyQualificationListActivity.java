/*
 * Lists a company's qualification records loaded from the server and lets the user add, edit or
 * delete them. The ids read from the intent decide whether requests target a credit application or
 * a customer. Both requests share okCallback, which tells them apart by the integer tags CODE_GET
 * and CODE_DELETE. Adds and edits go through ArchivesInfoActivity with REQUESTCODE, and the
 * returned fields are merged into lists in onActivityResult. Confirming a delete, or coming back
 * from the edit screen with RESULT_OK, calls setResult(RESULT_OK) for the caller.
 */
package com.fenrevan.finaassistant.ui.archives;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.archives.adapter.CompanyQualificationAdapter;
import com.fenrevan.finaassistant.ui.archives.bean.CompanyQualificationsInfo;
import com.fenrevan.finaassistant.ui.archives.bean.SavaResult;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.LoadingUtil;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.FinaManagerDialog;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Response;

/**
 * 档案页面，荣誉资质列表页
 * 
 */
public class ArchivesCompanyQualificationListActivity extends BaseActivity implements View.OnClickListener {
	private static final int CODE_GET = 10;
	private static final int CODE_DELETE = 11;

	private ListView mlistView;
	private Button addMember;
	private View loading;
	private ImageView back;
	private TextView title;

	private CompanyQualificationAdapter adapter;
	private List<CompanyQualificationsInfo> lists = new ArrayList<CompanyQualificationsInfo>();
	/**
	 * Index into lists, not a ListView position, so the header view added in initData is not
	 * counted. It stays -1 until a delete is confirmed.
	 */
	private int curDeleteIndex = -1;
	/**
	 * Read by onActivityResult when the edit screen returns no id, so by then it must point at the
	 * row being edited.
	 */
	public int curEditIndex = -1;
	private static final int REQUESTCODE = 12;// 请求码

	private LoadingUtil loadingUtil;
	public String customerPersonInfoId;
	public String creditApplicationId;
	public String customerCompanyInfoId;
	public String id;
	public boolean isCustomer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fg_archivesinfo_menmberfee);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		mlistView = (ListView) findViewById(R.id.lv_memberlist);
		addMember = (Button) findViewById(R.id.btn_addmember);
		loading = findViewById(R.id.rl_apply_loading);
		back = (ImageView) findViewById(R.id.top_back);
		back.setImageResource(R.drawable.generic_icon_back_click);
		back.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 11));
		title = (TextView) findViewById(R.id.top_title);
		title.setText("荣誉资质");
		addMember.setText("添加荣誉资质");
	}

	private void initData() {
		loadingUtil = new LoadingUtil(this);
		customerPersonInfoId = getIntent().getStringExtra("CustomerPersonInfoId");
		creditApplicationId = getIntent().getStringExtra("CreditApplicationId");
		customerCompanyInfoId = getIntent().getStringExtra("CustomerCompanyInfoId");
		// A non-empty CreditApplicationId selects the application: id takes that value and
		// isCustomer is false. Otherwise id is the person id and isCustomer is true. For example,
		// if only CustomerPersonInfoId is given, the requests target the customer.
		if (StringUtil.isNotEmpty(creditApplicationId)) {
			id = creditApplicationId;
			isCustomer = false;
		} else {
			id = customerPersonInfoId;
			isCustomer = true;
		}
		adapter = new CompanyQualificationAdapter(this, lists);
		View view = LayoutInflater.from(this).inflate(R.layout.view_lv_archives_header, null);
		// The header is added before setAdapter, which older ListView versions require. It does
		// not shift the indices used into lists.
		mlistView.addHeaderView(view);
		mlistView.setAdapter(adapter);
		getMemberFeeLists();
	}

	private void getMemberFeeLists() {
		okHttp.get(ConstantValues.uri.getArchivesCompanyUri(id, isCustomer, "CreditCompanyQualificationsInfo", customerCompanyInfoId, "GET"), CODE_GET, okCallback);
	}

	private void initListener() {
		addMember.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.btn_addmember:
			Intent intent = new Intent(this, ArchivesInfoActivity.class);
			intent.putExtra("ArchivesFlag", 9);
			intent.putExtra("CreditApplicationId", creditApplicationId);
			intent.putExtra("CustomerPersonInfoId", customerPersonInfoId);
			intent.putExtra("CustomerCompanyInfoId", customerCompanyInfoId);
			startActivityForResult(intent, REQUESTCODE);
			break;

		default:
			break;
		}
	}

	public void deleteMember(final int index) {
		FinaManagerDialog.Builder builder = new FinaManagerDialog.Builder(this);
		builder.setMessage("您确定要删除该条信息？").setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Marks the result as changed as soon as the delete is confirmed, before the
				// server answers.
				setResult(RESULT_OK);
				curDeleteIndex = index;
				PromptManager.showProgressDialog(ArchivesCompanyQualificationListActivity.this, null, "删除中");
				FormBody.Builder builder = new FormBody.Builder();
				// CreditApplicationId goes into the form only when present. The record id is sent
				// both in the form and in the URI.
				if (!TextUtils.isEmpty(creditApplicationId)) {
					builder.add("CreditApplicationId", creditApplicationId);
				}
				builder.add("CustomerCompanyQualificationsInfoId", lists.get(index).CustomerCompanyQualificationsInfoId);
				okHttp.post(ConstantValues.uri.deleteCompanyQualification(id, isCustomer, lists.get(index).CustomerCompanyQualificationsInfoId), builder.build(), CODE_DELETE,
						okCallback);
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}

	private OkStringCallBack okCallback = new OkStringCallBack(this) {

		@Override
		public void onResponse(Object tag, Response response, String t) {
			// Tags are the boxed ints passed with each request, so the unboxed value picks the
			// branch.
			int itag = (Integer) tag;
			if (itag == CODE_GET) {
				CompanyQualificationsInfo[] infos = GsonUtils.jsonToBean(t, CompanyQualificationsInfo[].class);
				// A null or empty array adds nothing. Either way the loading view is then swapped
				// for the list.
				if (infos != null && infos.length > 0) {
					for (CompanyQualificationsInfo info : infos) {
						lists.add(info);
					}
					adapter.notifyDataSetChanged();
				}
				loadingUtil.setListShown(true, true, loading, mlistView);
			} else if (itag == CODE_DELETE) {
				PromptManager.closeProgressDialog();
				SavaResult result = GsonUtils.jsonToBean(t, SavaResult.class);
				if (result != null) {
					if (result.Status) {
						// Removes by index: with three rows and curDeleteIndex 1, the middle row
						// goes and two remain.
						lists.remove(curDeleteIndex);
						adapter.notifyDataSetChanged();
						PromptManager.showToast(ArchivesCompanyQualificationListActivity.this, "删除成功");
					} else {
						PromptManager.showToast(ArchivesCompanyQualificationListActivity.this, result.Message);
					}
				} else {
					PromptManager.showToast(ArchivesCompanyQualificationListActivity.this, "删除失败");
				}
			}
		}

		@Override
		public void onFailure(Object tag, IOException e) {
			int itag = (Integer) tag;
			if (itag == CODE_GET) {
				// A failed load still shows the list, which stays empty.
				loadingUtil.setListShown(true, true, loading, mlistView);
			} else if (itag == CODE_DELETE) {
				PromptManager.closeProgressDialog();
				PromptManager.showToast(ArchivesCompanyQualificationListActivity.this, "删除失败");
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (REQUESTCODE == requestCode && resultCode == RESULT_OK) {
			// Tells the caller that its data may have changed.
			setResult(RESULT_OK);
			String CustomerCompanyQualificationsInfoId = data.getStringExtra("CustomerCompanyQualificationsInfoId");
			String CertificateName = data.getStringExtra("CertificateName");
			String CertificateCode = data.getStringExtra("CertificateCode");
			String Authority = data.getStringExtra("Authority");
			String IssueDate = data.getStringExtra("IssueDate");
			String ExpirationDate = data.getStringExtra("ExpirationDate");
			String Remark = data.getStringExtra("Remark");
			// A non-empty returned id means a new record, which is placed at the top. Otherwise
			// the row at curEditIndex is edited: its fields are replaced by the returned values
			// and it keeps its id.
			if (StringUtil.isNotEmpty(CustomerCompanyQualificationsInfoId)) {
				CompanyQualificationsInfo info = new CompanyQualificationsInfo();
				info.CustomerCompanyQualificationsInfoId = CustomerCompanyQualificationsInfoId;
				info.CertificateName = CertificateName;
				info.CertificateCode = CertificateCode;
				info.Authority = Authority;
				info.IssueDate = IssueDate;
				info.ExpirationDate = ExpirationDate;
				info.Remark = Remark;
				// Inserting at 0 shifts every existing row down by one; for example, the row at
				// index 0 moves to 1.
				lists.add(0, info);
				adapter.notifyDataSetChanged();
			} else {
				CompanyQualificationsInfo info = lists.get(curEditIndex);
				info.CertificateName = CertificateName;
				info.CertificateCode = CertificateCode;
				info.Authority = Authority;
				info.IssueDate = IssueDate;
				info.ExpirationDate = ExpirationDate;
				info.Remark = Remark;
				adapter.notifyDataSetChanged();
			}
		}
	};
}
