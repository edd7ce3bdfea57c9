/*
 * Menu screen for fetching materials online: the local contact list, operator call records and a
 * credit report. When the intent carries a CreditApplicationId, getData loads that application's
 * material list and keeps the entries matched by DisplayName, and setContent hides the rows and
 * red markers to match. Without an id, the rows show with no red markers. Tapping the report row
 * calls getReportState, which asks uri_2 for the report state and then opens either SHGRPCActivity
 * or the report screen. All requests share the GET tag, which is cancelled in onDestroy, and
 * TransitionLayout's reload calls getData again.
 */
package com.fenrevan.finaassistant.ui.contact;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.Material;
import com.fenrevan.finaassistant.ui.contact.bean.ReportStateInfo;
import com.fenrevan.finaassistant.ui.contact.bean.ReportStateResult;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.lang.reflect.Method;

import okhttp3.Response;

import org.suanhua.grpc.SHGRPCActivity;

public class OnlineMaterialsActivity extends BaseActivity implements View.OnClickListener, TransitionLayout.ReloadListener {
	private static final String GET = "OnlineMaterialsActivity.Get";
	private ToolBarUtil barUtil;
	private TransitionLayout transitionLayout;
	private View local_contact;
	private View server_contact;
	private View credit_report;
	private int ApproveStatus;
	private String CreditApplicationId;
	private String userId;
	/**
	 * Report-state URL chosen in initView, keyed by the application id when there is one and by
	 * the user id otherwise; only getReportState uses it.
	 */
	private String uri_2;
	private ImageView red_point1, red_point3;
	/**
	 * Material entries matched from the server list; null means the application doesn't offer that
	 * material.
	 */
	private Material haveContact, haveReport, haveCallRecord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_online_materials);
		ApproveStatus = getIntent().getIntExtra("ApproveStatus", -10);
		CreditApplicationId = getIntent().getStringExtra("CreditApplicationId");
		// Logged-in user id taken from preferences, with an empty default; it is also sent as the
		// customer id and as the SDK user id.
		userId = Preferences.getString(this, "UserInfo", "USERID", "");
		initView();
	}

	private void initView() {
		barUtil = new ToolBarUtil(this);
		barUtil.setToolBar("材料在线获取", this);
		transitionLayout = (TransitionLayout) findViewById(R.id.transitionLayout);
		local_contact = findViewById(R.id.online_material_rl_local_contact);
		server_contact = findViewById(R.id.online_material_rl_server_contact);
		credit_report = findViewById(R.id.online_material_rl_credit_report);
		red_point1 = (ImageView) findViewById(R.id.online_materials_iv_point1);
		red_point3 = (ImageView) findViewById(R.id.online_materials_iv_point3);
		transitionLayout.setReloadListener(this);
		local_contact.setOnClickListener(this);
		server_contact.setOnClickListener(this);
		credit_report.setOnClickListener(this);
		// Only the application mode needs the server list; the user mode goes straight to
		// setContent.
		if (StringUtil.isNotEmpty(CreditApplicationId)) {
			uri_2 = ConstantValues.uri.GetCreditReportInfo2(CreditApplicationId);
			getData();
		}else {
			uri_2 = ConstantValues.uri.GetCreditReportInfo(userId);
			setContent();
		}
	}

	private void getData() {
		okHttp.get(ConstantValues.uri.getApplyMaterialLists(CreditApplicationId), GET, new OkStringCallBack(this) {

			@Override
			public void onResponse(Object tag, Response response, String t) {
				Material[] materials = GsonUtils.jsonToBean(t, Material[].class);
				if (null != materials && materials.length > 0) {
					for (int i = 0; i < materials.length; i++) {
						// Matching is by exact DisplayName; if the list has duplicates, the last
						// one wins.
						if ("App获取简版央行征信报告".equals(materials[i].DisplayName)) {
							haveReport = materials[i];
						} else if ("App获取申请人本机通讯录".equals(materials[i].DisplayName)) {
							haveContact = materials[i];
						} else if ("App通过运营商获取申请人通话记录".equals(materials[i].DisplayName)) {
							haveCallRecord = materials[i];
						}
					}
				}
				// Runs even on an empty or unparseable reply; then nothing is matched, and
				// setContent shows the empty state.
				setContent();
			}

			@Override
			public void onFailure(Object tag, IOException e) {
				// Failure shows the reload view, whose reload callback repeats this request.
				transitionLayout.showReload();
			}
		});
	}

	private void setContent() {
		if (StringUtil.isNotEmpty(CreditApplicationId)) {
			// A missing material hides the whole row; a present material that isn't required hides
			// only its red marker.
			if (null == haveContact) {
				local_contact.setVisibility(View.GONE);
			} else if (!haveContact.IsMust) {
				red_point1.setVisibility(View.GONE);
			}
			if (null == haveReport) {
				credit_report.setVisibility(View.GONE);
			} else if (!haveReport.IsMust) {
				red_point3.setVisibility(View.GONE);
			}
			// The empty message depends only on the contact and report entries; haveCallRecord is
			// not checked.
			if (null == haveContact && null == haveReport) {
				transitionLayout.showEmpty("暂无可获取的材料");
			}else {
				transitionLayout.showContent();
			}
		} else {
			red_point1.setVisibility(View.GONE);
			red_point3.setVisibility(View.GONE);
			transitionLayout.showContent();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.toolbar_iv_back:
			finish();
			break;
		case R.id.online_material_rl_local_contact:
			// On tablets the list screen isn't opened, and a notice dialog appears instead.
			if (!isTabletDevice()) {
				intent = new Intent(this, OnlineMaterialListActivity.class);
				intent.putExtra("ApproveStatus", ApproveStatus);
				intent.putExtra("CreditApplicationId", CreditApplicationId);
				// The user id is sent as CustomerPersonInfoId, and OnlineMaterialListActivity uses
				// it when CreditApplicationId is empty.
				intent.putExtra("CustomerPersonInfoId", userId);
				intent.putExtra("type", 1);
				startActivity(intent);
			} else {
				PromptManager.showKownDialog(OnlineMaterialsActivity.this, "当前版本不支持平板设备", "我知道了");
			}
			break;
		case R.id.online_material_rl_server_contact:
			intent = new Intent(this, OperatorLoginActivity.class);
			startActivity(intent);
			break;
		case R.id.online_material_rl_credit_report:
			getReportState();
			break;
		}
	}

	/**
	 * @Description: 是否是平板设备
	 */
	private boolean isTabletDevice() {
		// Any failure to look up or invoke the method returns false, so the device is treated as a
		// phone.
		if (Build.VERSION.SDK_INT >= 11) { // honeycomb
			// test screen size, use reflection because isLayoutSizeAtLeast is
			// only available since 11
			Configuration con = getResources().getConfiguration();
			try {
				Method mIsLayoutSizeAtLeast = con.getClass().getMethod("isLayoutSizeAtLeast", int.class);
				// Configuration.SCREENLAYOUT_SIZE_XLARGE is 0x00000004
				Boolean r = (Boolean) mIsLayoutSizeAtLeast.invoke(con, 0x00000004);
				return r;
			} catch (Exception x) {
				x.printStackTrace();
				return false;
			}
		}
		return false;
	}

	private void getReportState() {

		// The dialog can't be cancelled, so both callbacks have to close it.
		PromptManager.showProgressNoCancleDialog(this, "", "正在获取数据,请稍后...");
		okHttp.get(uri_2, GET, new OkStringCallBack(this) {
			@Override
			public void onFailure(Object tag, IOException e) {
				PromptManager.closeProgressDialog();
				PromptManager.showToast(OnlineMaterialsActivity.this, R.string.fail_message);
			}

			@Override
			public void onResponse(Object tag, Response response, String t) {
				PromptManager.closeProgressDialog();
				ReportStateInfo result = GsonUtils.jsonToBean(t, ReportStateInfo.class);
				if (null == result) {
					PromptManager.showToast(OnlineMaterialsActivity.this, R.string.fail_message);
					return;
				}
				if (StringUtil.isNotEmpty(CreditApplicationId)) {
					// Example: with ApproveStatus 1 and no valid result the SDK starts; with
					// ApproveStatus 3 the report screen opens even for an invalid result, since
					// this test needs both parts.
					if ((ApproveStatus == 0 || ApproveStatus == 1 || ApproveStatus == 2)
							&& (null == result.Result || !result.Result.IsVaild)) {
						startSDK();
					} else {
						// The response's HTTP Date header is passed on as nowDate, so the report
						// screen gets the server's time.
						startMy(result.Result, response.headers().get("Date"), "APPLY_IN");
					}
				} else {
					// Without an application, only a missing result starts the SDK; any returned
					// result, valid or not, opens the report screen.
					if (result.Result == null) {
						startSDK();
					} else {
						startMy(result.Result, response.headers().get("Date"), "RECORD_IN");
					}
				}
			}
		});
	}

	/**
	 * Opens the third-party SDK activity, passing the current user id.
	 */
	private void startSDK() {
		Intent intent = new Intent(this, SHGRPCActivity.class);
		intent.putExtra("orgcode", "YOUR_ORG_CODE");
		intent.putExtra("userid", userId);
		intent.putExtra("service", 2);// 1标准版,2简版
		intent.putExtra("envcode", 1);// 0测试环境,1生产环境
		startActivity(intent);

	}

	/**
	 * InState tells the report screen which path opened it: "APPLY_IN" for the application mode
	 * and "RECORD_IN" for the user mode.
	 */
	private void startMy(ReportStateResult result, String date, String state) {
		Intent intent = new Intent(this, SimpleCentralBankCreditInvestigationReportActivity.class);
		intent.putExtra("result", result);
		intent.putExtra("InState", state);
		intent.putExtra("nowDate", date);
		intent.putExtra("userid", userId);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		okHttp.cancelTag(GET);
		super.onDestroy();
	}

	/**
	 * Called by TransitionLayout after a failure; it shows the loading state and then fetches the
	 * material list again.
	 */
	@Override
	public void reload() {
		transitionLayout.showLoading();
		getData();
	}
}
