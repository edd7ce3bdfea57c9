/*
 * Lists a company's network membership fee records and lets the user add, edit or delete them.
 * onCreate reads IDs from the launching intent, decides whether requests go by credit application
 * or by customer, and fetches the list. A single callback tells the fetch and the delete apart by
 * their integer tags. Adding opens ArchivesInfoActivity for a result, and the returned fields are
 * merged into the local list without a refetch. Confirming a delete or receiving an add or edit
 * result sets RESULT_OK on this screen.
 */
package com.fenrevan.finaassistant.ui.archives;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.archives.adapter.CompanyMemberFeeAdapter;
import com.fenrevan.finaassistant.ui.archives.bean.CompanyMemberFeeInfo;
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
 * 网络会员付费信息
 * 
 */
public class ArchivesMemberfeeListsActivity extends BaseActivity implements
		View.OnClickListener {
	private Button addMember;
	private ImageView back;
	private TextView title;
	/**
	 * Backing list shared with the adapter. It is changed in place and followed by
	 * notifyDataSetChanged, so the adapter always reads this same instance.
	 */
	private List<CompanyMemberFeeInfo> lists = new ArrayList<CompanyMemberFeeInfo>();
	private CompanyMemberFeeAdapter adapter;
	private ListView mlistView;

	public String customerPersonInfoId;
	public String creditApplicationId;
	public String customerCompanyInfoId;

	private View loading;
	private LoadingUtil loadingUtil;
	/**
	 * CODE_GET and CODE_DELETE are the request tags. The callback casts its tag to Integer and
	 * branches on them, so each request here must carry one of these values.
	 */
	private static final int CODE_GET = 10;
	private static final int CODE_DELETE = 11;
	/**
	 * Index of the row being edited. onActivityResult reads it when the returned data has no
	 * record ID, so it must point at that row before the result arrives.
	 */
	public int curEditIndex = -1;
	/**
	 * Set when a delete is confirmed and read when the delete response succeeds, to remove that
	 * row.
	 */
	private int curDeleteIndex = -1;
	private final static int REQUESTCODE = 12;
	public boolean isCustomer;
	/**
	 * Either the credit application ID or the customer person ID, chosen in initData, and paired
	 * with isCustomer in every request URL.
	 */
	public String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fg_archivesinfo_menmberfee);
		// Order matters: initView finds the list view and the button that initData and
		// initListener then use.
		initView();
		initData();
		initListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		mlistView = (ListView) findViewById(R.id.lv_memberlist);
		addMember = (Button) findViewById(R.id.btn_addmember);
		loading = findViewById(R.id.rl_apply_loading);

		back = (ImageView) findViewById(R.id.top_back);
		back.setImageResource(R.drawable.generic_icon_back_click);
		back.setPadding(DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 11));
		title = (TextView) findViewById(R.id.top_title);
		title.setText("网络会员付费信息");
		addMember.setText("添加网络会员付费信息");
	}

	private void initData() {
		loadingUtil = new LoadingUtil(this);
		customerPersonInfoId = getIntent().getStringExtra(
				"CustomerPersonInfoId");
		creditApplicationId = getIntent().getStringExtra("CreditApplicationId");

		customerCompanyInfoId = getIntent().getStringExtra(
				"CustomerCompanyInfoId");

		// A non-empty credit application ID takes precedence; otherwise the customer ID is used
		// and isCustomer is true. For example, CreditApplicationId "" with CustomerPersonInfoId
		// "u1" gives id "u1" and isCustomer true.
		if (StringUtil.isNotEmpty(creditApplicationId)) {
			id = creditApplicationId;
			isCustomer = false;
		} else {
			id = customerPersonInfoId;
			isCustomer = true;
		}

		adapter = new CompanyMemberFeeAdapter(this, lists);
		View header = LayoutInflater.from(this).inflate(
				R.layout.view_lv_archives_header, null);
		// The header is added before setAdapter, which older ListView versions require.
		mlistView.addHeaderView(header);// listView 添加头部
		mlistView.setAdapter(adapter);

		getMemberFeeLists();
	}

	private void getMemberFeeLists() {
		okHttp.get(
				ConstantValues.uri.getArchivesCompanyUri(id, isCustomer,
						"CreditCompanyMemberFee", customerCompanyInfoId, "GET"),
				CODE_GET, okCallback);
	}

	private OkStringCallBack okCallback = new OkStringCallBack(this) {
		@Override
		public void onResponse(Object tag, Response response, String result) {
			int itag = (Integer) tag;
			if (itag == CODE_GET) {
				CompanyMemberFeeInfo[] netInfos = GsonUtils.jsonToBean(result,
						CompanyMemberFeeInfo[].class);
				// Results are appended rather than replacing the list. A null or empty array
				// leaves the list unchanged, but the loading view is still hidden.
				if (netInfos != null && netInfos.length > 0) {
					for (CompanyMemberFeeInfo info : netInfos) {
						lists.add(info);
					}
					adapter.notifyDataSetChanged();
				}
				// The loading view gives way to the list on both success and failure, so the
				// spinner never stays up after the fetch ends.
				loadingUtil.setListShown(true, true, loading, mlistView);
			} else if (itag == CODE_DELETE) {
				SavaResult result2 = GsonUtils.jsonToBean(result,
						SavaResult.class);
				if (result2 != null) {
					if (result2.Status) {
						// Removes by the position saved at confirmation, so the list must not be
						// reordered while a delete is pending.
						lists.remove(curDeleteIndex);
						adapter.notifyDataSetChanged();
						PromptManager.showToast(
								ArchivesMemberfeeListsActivity.this, "删除成功");
					} else {
						PromptManager.showToast(
								ArchivesMemberfeeListsActivity.this,
								result2.Message);
					}
				} else {
					PromptManager.showToast(
							ArchivesMemberfeeListsActivity.this, "删除失败");
				}
				// The progress dialog opened in deleteMember is closed on every delete outcome,
				// here and in onFailure.
				PromptManager.closeProgressDialog();
			}
		}

		@Override
		public void onFailure(Object tag, IOException e) {
			int itag = (Integer) tag;
			if (itag == CODE_GET) {
				loadingUtil.setListShown(true, true, loading, mlistView);
			} else if (itag == CODE_DELETE) {
				PromptManager.closeProgressDialog();
				PromptManager.showToast(ArchivesMemberfeeListsActivity.this,
						"删除失败");
			}
		}

	};

	private void initListener() {
		addMember.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the editor with ArchivesFlag 12 and the three IDs. Its result comes back through
		// onActivityResult under REQUESTCODE.
		case R.id.btn_addmember:
			Intent intent = new Intent(this, ArchivesInfoActivity.class);
			intent.putExtra("ArchivesFlag", 12);
			intent.putExtra("CreditApplicationId", creditApplicationId);
			intent.putExtra("CustomerPersonInfoId", customerPersonInfoId);
			intent.putExtra("CustomerCompanyInfoId", customerCompanyInfoId);
			startActivityForResult(intent, REQUESTCODE);
			break;
		case R.id.top_back:
			finish();
			break;
		default:
			break;
		}

	}

	/***
	 * 删除某条网络会员付费信息
	 * 
	 * @param index
	 *            列表中的位置
	 */
	public void deleteMember(final int index) {
		FinaManagerDialog.Builder builder = new FinaManagerDialog.Builder(this);
		builder.setMessage("您确定要删除该条信息？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// RESULT_OK is set as soon as the delete is confirmed, before the server
						// has answered.
						ArchivesMemberfeeListsActivity.this.setResult(RESULT_OK);
						curDeleteIndex = index;
						PromptManager.showProgressDialog(
								ArchivesMemberfeeListsActivity.this, null,
								"删除中");
						// The record ID is sent both in the form body and as an argument to the
						// delete URL.
						FormBody requestBody = new FormBody.Builder().add(
								"CustomerCompanyMemberFeeId",
								lists.get(index).CustomerCompanyMemberFeeId)
								.build();
						okHttp.post(ConstantValues.uri
								.deleteCustomerMemberFee(
										id,
										isCustomer,
										lists.get(index).CustomerCompanyMemberFeeId),
								requestBody, CODE_DELETE, okCallback);
					}
				});
		Dialog dialog = builder.create();
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from the add screen that come back with RESULT_OK are merged; anything else
		// leaves the list and this screen's result untouched.
		if (REQUESTCODE == requestCode && resultCode == RESULT_OK) {
			this.setResult(RESULT_OK);
			String CustomerCompanyMemberFeeId = data
					.getStringExtra("CustomerCompanyMemberFeeId");
			String NetworkPlatformName = data
					.getStringExtra("NetworkPlatformName");
			String PaymentYear = data.getStringExtra("PaymentYear");
			String MembershipFeeAmount = data
					.getStringExtra("MembershipFeeAmount");

			// A returned record ID means a new record, which is inserted at the top. Without one,
			// the fields update the row at curEditIndex in place and keep its existing ID.
			if (StringUtil.isNotEmpty(CustomerCompanyMemberFeeId)) {
				CompanyMemberFeeInfo info = new CompanyMemberFeeInfo();
				info.CustomerCompanyMemberFeeId = CustomerCompanyMemberFeeId;
				info.NetworkPlatformName = NetworkPlatformName;
				info.PaymentYear = PaymentYear;
				info.MembershipFeeAmount = MembershipFeeAmount;
				lists.add(0, info);
				adapter.notifyDataSetChanged();
			} else {
				CompanyMemberFeeInfo info = lists.get(curEditIndex);
				info.NetworkPlatformName = NetworkPlatformName;
				info.PaymentYear = PaymentYear;
				info.MembershipFeeAmount = MembershipFeeAmount;
				adapter.notifyDataSetChanged();
			}
		}
	}

}
