/*
 * Shows the details of one loan application, fetched by its id, and lets the user act on it: void
 * it, submit it, or open the screens for materials, mortgage, credit and contract data. onCreate
 * looks up the views and builds the tappable rows, then getData requests the detail. A single
 * callback handles every response, telling them apart by request tag, stores the detail in info
 * and redraws the page through setInfoShow. Most click handlers and later requests read info, so
 * they rely on the first detail response having arrived. Submitting, voiding and returning from a
 * child screen with RESULT_OK all broadcast an update and redraw the page; returning from a child
 * screen also refetches the detail.
 */
package com.ui.visual.apply.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.activity.ApplyDetailTipActivity;
import com.fenrevan.finaassistant.activity.CreditResultActivity;
import com.fenrevan.finaassistant.activity.SignInfoActivity;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.DCloudWebActivity;
import com.fenrevan.finaassistant.common.db.CreditDao;
import com.fenrevan.finaassistant.common.manager.DialogManager;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.ApplyCancelResult;
import com.fenrevan.finaassistant.entity.ApplyCommit;
import com.fenrevan.finaassistant.entity.Authorize;
import com.fenrevan.finaassistant.entity.UploadPhoto;
import com.fenrevan.finaassistant.ui.archives.ArchivesInfoActivity;
import com.fenrevan.finaassistant.ui.archives.PersonalInfoActivity;
import com.fenrevan.finaassistant.ui.archives.RelateCompanyInfoActivity;
import com.fenrevan.finaassistant.ui.archives.mortgage.CanMortgageCarActivity;
import com.fenrevan.finaassistant.ui.archives.mortgage.CanMortgageHouseActivity;
import com.fenrevan.finaassistant.ui.archives.mortgage.RenewLoansListActivity;
import com.fenrevan.finaassistant.ui.archives.mortgage.bean.MortgageCar;
import com.fenrevan.finaassistant.ui.archives.mortgage.bean.MortgageHousing;
import com.fenrevan.finaassistant.ui.contact.OnlineMaterialsActivity;
import com.fenrevan.finaassistant.ui.recommend.activity.AccompanyServiceActivity;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.FinaManagerDialog;
import com.fenrevan.finaassistant.widget.MyGifView;
import com.fenrevan.finaassistant.widget.SingleSelectDialog;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.ProductDetailActivity;
import com.ui.visual.apply.bean.ApplyDetailResult;
import com.ui.visual.home.activity.ApplyScheduleActivity;
import com.ui.visual.home.activity.IWantConsultActivity;
import com.ui.visual.home.activity.LeaveAMessageActivity;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import okhttp3.Response;

public class ApplyDetailActivity extends BaseActivity implements TransitionLayout.ReloadListener,SwipeRefreshLayout.OnRefreshListener{
	/**
	 * Request tags. Each network call is sent under one of these, the callback branches on the
	 * tag, and onDestroy cancels the requests under every one of them.
	 */
	private static final String GET_APPLY_DETAIL  = "ApplyDetailActivity.GET_APPLY_DETAIL"; 
	private static final String CANCELAPPLY       = "ApplyDetailActivity.CANCELAPPLY"; 
	private static final String COMMIT            = "ApplyDetailActivity.COMMIT"; 
	private static final String REPAT_AUTHORIZA   = "ApplyDetailActivity.REPAT_AUTHORIZA"; 
	private static final String GET_MORTGAGECARINFO   = "ApplyDetailActivity.Get.MortgageCarInfo"; 
	private static final String GET_MORTGAGEHOUSEINFO   = "ApplyDetailActivity.Get.MortgageHouseInfo"; 
	/**
	 * Application id from the launching intent. It is used for the detail URL and the local photo
	 * queries, while most other code reads info.CreditApplicationId from the response instead.
	 */
	private String CreditApplicationId;
	private TransitionLayout transitionLayout;
	private TextView           apply_detail_tv_period,apply_detail_tv_product_name,apply_detail_tv_download,
	                           apply_detail_tv_apply_time,apply_detail_tv_amount,apply_detail_tv_purpose,
	                           apply_detail_tv_invalid,apply_detail_tv_commit,apply_detail_tv_source,
	                           apply_detail_tv_auth_content,apply_detail_tv_tip_edit,apply_detail_tv_h5title;
	private ImageView          apply_detail_iv_status,apply_detail_iv_auth_select;
	private View               apply_detail_rl_product,apply_detail_rl_bottom,apply_detail_tv_product_h5,apply_detail_ll_auth;
	private SwipeRefreshLayout apply_detail_srl_refresh;
	/**
	 * Row containers filled in initContain; setInfoShow looks up their children by position, so
	 * the child order must match the name arrays.
	 */
	private LinearLayout       contain1, contain2, contain3, contain4;
	private CreditDao dao;
	private LayoutInflater inflater;
	/**
	 * Latest detail from the server. It is null until the first GET_APPLY_DETAIL response, and it
	 * is partly updated locally after submit, void and an authorization refetch.
	 */
	private ApplyDetailResult.ApplyDetail info;
	private String userId;
	private ToolBarUtil barUtil;
	/**
	 * Whether the user agrees to the electronic authorization terms. It starts true and toggles
	 * only while status is 0. Cancelling the terms dialog sets it back to true, and a server
	 * report of an outdated authorization sets it to false. creditApplySubmit refuses to send
	 * while it is false and authorization is required.
	 */
	private boolean auth_select = true;
	
	// 申请进度，留言，我要咨询
	private int[] icon4 = { R.drawable.apply_icon_progress,
			R.drawable.apply_icon_message, R.drawable.apply_icon_call };
	/**
	 * These labels double as view tags, and onClick identifies a row by comparing its tag with
	 * them, so changing a label also changes the dispatch key; the same holds for name1, name2 and
	 * name3.
	 */
	private String[] name4 = { "申请进度", "留言", "我要咨询" };
	private MyGifView apply_detail_gif_h5icon;

	// 续贷清单，授信结果，签约信息
	private String[] name1 = { "续贷清单", "授信结果", "签约信息" };
	/**
	 * Paired with name1 by index; setInfoShow reads the resulting contain1 children in this same
	 * order.
	 */
	private int[] icon1 = { R.drawable.apply_icon_loan,
			R.drawable.apply_icon_credit, R.drawable.apply_icon_sign };

	// 资料在线获取，资料拍摄上传
	private String[] name2 = { "材料在线获取", "材料拍摄上传" };

	// 申请信息，个人信息
	private String[] name3 = { "可抵押车辆信息","可抵押房产信息","申请信息", "个人信息", "企业信息" };

	@Override
	protected void onDestroy() {
		// Closes any progress dialog left by a pending request, then cancels the requests under
		// every tag before the activity is torn down.
		PromptManager.closeProgressDialog();
		okHttp.cancelTag(GET_APPLY_DETAIL);
		okHttp.cancelTag(CANCELAPPLY);
		okHttp.cancelTag(COMMIT);
		okHttp.cancelTag(REPAT_AUTHORIZA);
		okHttp.cancelTag(GET_MORTGAGECARINFO);
		okHttp.cancelTag(GET_MORTGAGEHOUSEINFO);
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_apply_detail_new);

		// initData must run first because initContain inflates rows with its inflater. initView
		// must come before initContain and initListener, since they use the views and barUtil it
		// sets up. getData runs last so the callback finds every view ready.
		initData();
		initView();
		initContain();
		initListener();
		getData();
	}

	private void initData() {
		dao = new CreditDao(this);
		// Null if the launcher omitted the extra; the value is appended to the detail URL and
		// filters the local photo queries.
		CreditApplicationId = getIntent().getStringExtra("CreditApplicationId");
		// Empty string when no user is stored. It filters the local photo table and is passed as
		// CustomerPersonInfoId to the mortgage screens.
		userId = Preferences.getString(this, "UserInfo", "USERID", "");
		inflater = LayoutInflater.from(this);
	}

	private void initListener() {
		// Default toolbar. setInfoShow replaces it with one carrying a right-hand
		// accompany-service action when the detail asks for it.
		barUtil.setToolBar("申请详情", this);
		transitionLayout.setReloadListener(this);
		apply_detail_tv_invalid.setOnClickListener(this);
		apply_detail_tv_commit.setOnClickListener(this);
		apply_detail_rl_product.setOnClickListener(this);
		apply_detail_tv_product_h5.setOnClickListener(this);
		apply_detail_tv_download.setOnClickListener(this);
		apply_detail_iv_auth_select.setOnClickListener(this);
		apply_detail_tv_auth_content.setOnClickListener(this);
		apply_detail_srl_refresh.setOnRefreshListener(this);
		apply_detail_srl_refresh.setColorSchemeResources(
				android.R.color.holo_blue_light, android.R.color.holo_blue_dark,
				android.R.color.holo_blue_bright);
	}

	private void initContain() {
		apply_detail_gif_h5icon.setMovieResource(R.raw.horn);
		contain4 = (LinearLayout) findViewById(R.id.ll_contain4);
		for (int i = 0; i < name4.length; i++) {
			// Rows are inflated without a parent. onClick expects these rows to report id -1 and
			// tells them apart only by their tag.
			View view = inflater.inflate(R.layout.apply_detail_contain_4, null);
			// Zero width with weight 1 splits the bar evenly among the three rows.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
			view.setLayoutParams(lp);
			TextView tv_name = (TextView) view
					.findViewById(R.id.apply_detail_tv_contain4_name);
			ImageView iv_icon = (ImageView) view
					.findViewById(R.id.apply_detail_iv_contain4_icon);
			tv_name.setText(name4[i]);
			iv_icon.setImageResource(icon4[i]);
			view.setTag(name4[i]);
			view.setOnClickListener(this);
			contain4.addView(view);
		}

		contain1 = (LinearLayout) findViewById(R.id.ll_contain1);
		for (int i = 0; i < name1.length; i++) {
			View view = inflater.inflate(R.layout.apply_detail_contain_1, null);
			TextView tv_name = (TextView) view
					.findViewById(R.id.apply_detail_tv_contain1_name);
			ImageView iv_icon = (ImageView) view
					.findViewById(R.id.apply_detail_iv_contain1_icon);
			tv_name.setText(name1[i]);
			iv_icon.setImageResource(icon1[i]);
			view.setTag(name1[i]);
			view.setOnClickListener(this);
			contain1.addView(view);
		}

		contain2 = (LinearLayout) findViewById(R.id.ll_contain2);
		for (int i = 0; i < name2.length; i++) {
			View view = inflater.inflate(R.layout.apply_detail_contain_2, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
			view.setLayoutParams(lp);
			// Only the second material row gets a 10dp left margin, which spaces the two
			// equal-weight rows apart.
			if(i==1){
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		        layoutParams.setMargins(DensityUtil.dip2px(this, 10), 0, 0, 0);
			}
			TextView tv_name = (TextView) view
					.findViewById(R.id.apply_detail_tv_contain2_name);
			tv_name.setText(name2[i]);
			view.setTag(name2[i]);
			view.setOnClickListener(this);
			contain2.addView(view);
		}

		// Five rows in name3 order; setInfoShow's have3 and need3 arrays use the same indices.
		contain3 = (LinearLayout) findViewById(R.id.ll_contain3);
		for (int i = 0; i < name3.length; i++) {
			View view = inflater.inflate(R.layout.apply_detail_contain_3, null);
			TextView tv_name = (TextView) view
					.findViewById(R.id.apply_detail_tv_contain3_name);
			tv_name.setText(name3[i]);
			view.setTag(name3[i]);
			view.setOnClickListener(this);
			contain3.addView(view);
		}
	}

	private void initView() {
		barUtil = new ToolBarUtil(this);
		transitionLayout = (TransitionLayout) findViewById(R.id.transitionLayout);
		apply_detail_srl_refresh = (SwipeRefreshLayout) findViewById(R.id.apply_detail_srl_refresh);
		apply_detail_rl_bottom      = findViewById(R.id.apply_detail_rl_bottom);
		apply_detail_tv_invalid = (TextView) findViewById(R.id.apply_detail_tv_invalid);
		apply_detail_tv_commit  = (TextView) findViewById(R.id.apply_detail_tv_commit);
		apply_detail_rl_product        = findViewById(R.id.apply_detail_rl_product);
		apply_detail_tv_product_name   = (TextView) findViewById(R.id.apply_detail_tv_product_name);
		apply_detail_iv_status         = (ImageView) findViewById(R.id.apply_detail_iv_status);
		apply_detail_tv_amount         = (TextView) findViewById(R.id.apply_detail_tv_amount);
		apply_detail_tv_period         = (TextView) findViewById(R.id.apply_detail_tv_period);
		apply_detail_tv_purpose        = (TextView) findViewById(R.id.apply_detail_tv_purpose);
		apply_detail_tv_source         = (TextView) findViewById(R.id.apply_detail_tv_source);
		apply_detail_tv_apply_time     = (TextView) findViewById(R.id.apply_detail_tv_apply_time);
		apply_detail_tv_product_h5     = findViewById(R.id.apply_detail_tv_product_h5);
		apply_detail_tv_download       = (TextView) findViewById(R.id.apply_detail_tv_download);
		apply_detail_ll_auth           = findViewById(R.id.apply_detail_ll_auth);
		apply_detail_iv_auth_select    = (ImageView) findViewById(R.id.apply_detail_iv_auth_select);
		apply_detail_tv_auth_content   = (TextView) findViewById(R.id.apply_detail_tv_auth_content);
		apply_detail_tv_tip_edit       = (TextView) findViewById(R.id.apply_detail_tv_tip_edit);
		apply_detail_tv_h5title        = (TextView) findViewById(R.id.apply_detail_tv_h5title);
		apply_detail_gif_h5icon        = (MyGifView) findViewById(R.id.apply_detail_gif_h5icon);
	}

	@Override
	public void onClick(View v) {
		// Rows built in initContain are recognised by an id of -1 and dispatched on their tag.
		// Views from the layout file go to the switch on id below.
		if(v.getId() == -1){
			// 申请进度，留言，我要咨询
			if (name4[0].equals(v.getTag())) {
				Intent schedule = new Intent(this, ApplyScheduleActivity.class);
				schedule.putExtra("ApproveStatus", info.ApproveStatus);
				schedule.putExtra("IsLoanSuccessfullyMode", info.IsLoanSuccessfullyMode);
				schedule.putExtra("CreditApplicationId",
						info.CreditApplicationId);
				startActivity(schedule);
			} else if (name4[1].equals(v.getTag())) {
				Intent message = new Intent(this, LeaveAMessageActivity.class);
				message.putExtra("creditapplicationid",
						info.CreditApplicationId);
				startActivity(message);
			} else if (name4[2].equals(v.getTag())) {
				// An offline consultant gets a call dialog showing name and number instead of the
				// consult screen. With no consultant at all, the consult screen opens.
				if(info.Consultant != null && !info.Consultant.IsOnline){
					final StringBuilder sb = new StringBuilder();
					sb.append("<big><b>"+info.Consultant.PersonName+"</b></big>");
					sb.append("<br/><font color=#46B0FE><small>"+info.Consultant.PhoneNo+"</small></font>");
					DialogManager.showSureDialog(this, Html.fromHtml(sb.toString()),"取消", "立即拨打",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// ACTION_CALL needs the call permission. If it is denied, the
							// SecurityException is caught and the dialer opens with the same
							// number for the user to confirm.
							Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+info.Consultant.PhoneNo));
							try {
								startActivity(intent);
							} catch (SecurityException e) {
								startActivity(new Intent(Intent.ACTION_DIAL, intent.getData()));
							}
						    dialog.dismiss();
						}
					});
				}else{
					Intent consult = new Intent(this, IWantConsultActivity.class);
					startActivity(consult);
				}
			}
			// 续贷清单，授信结果，签约信息
			else if (name1[0].equals(v.getTag())) {
				Intent renewLoan = new Intent(this, RenewLoansListActivity.class);
				renewLoan.putExtra("CreditApplicationId", info.CreditApplicationId);
				startActivity(renewLoan);
			} else if (name1[1].equals(v.getTag())) {
				Intent creditResult = new Intent(this, CreditResultActivity.class);
				creditResult.putExtra("CreditApplicationId",info.CreditApplicationId);
				startActivity(creditResult);
			} else if (name1[2].equals(v.getTag())) {
				// A non-empty contract message is shown in place of the sign screen unless status
				// is 6 or 7. For example, a message with status 3 shows the dialog, while status 6
				// opens SignInfoActivity even with a message.
				if(StringUtil.isNotEmpty(info.ContractInfoMessage) && info.ApproveStatus != 6 && info.ApproveStatus != 7){
					DialogManager.showKnowDialog(this, info.ContractInfoMessage, "我知道了");
				}else{
					Intent signInfo = new Intent(this, SignInfoActivity.class);
					signInfo.putExtra("CreditApplicationId",info.CreditApplicationId);
					signInfo.putExtra("FundProductName", info.FundProductName);
					signInfo.putExtra("ApproveStatus", info.ApproveStatus);
					startActivity(signInfo);
				}
			
			}
			// 资料在线获取，资料拍摄上传
			else if (name2[0].equals(v.getTag())) {
				Intent getData = new Intent(this, OnlineMaterialsActivity.class);
				getData.putExtra("CreditApplicationId", info.CreditApplicationId);
				getData.putExtra("ApproveStatus", info.ApproveStatus);
				startActivity(getData);
			}else if (name2[1].equals(v.getTag())) {
				Intent shooting = new Intent(this, ApplyMaterialNewActivity.class);
				shooting.putExtra("CreditApplicationId", info.CreditApplicationId);
				shooting.putExtra("ApplyProductName", info.FundProductName);
				shooting.putExtra("FundProductId", info.FundProductId);
				shooting.putExtra("ApproveStatus", info.ApproveStatus);
				shooting.putExtra("CanAddAttach",info.CanAddAttach);
				// Request code 0 is used here and for the other child screens; onActivityResult
				// ignores the code and refreshes on any RESULT_OK.
				startActivityForResult(shooting,0);
			}
			// 申请信息，个人信息
			else if (name3[0].equals(v.getTag())) { 
				//可抵押车辆信息
				getMortgageCarInfo();
			}else if (name3[1].equals(v.getTag())) { 
				//可抵押房产信息
				getMortgageHouseInfo();
			}else if (name3[2].equals(v.getTag())) { 
				Intent credit = new Intent(this, ArchivesInfoActivity.class);
				credit.putExtra("CreditApplicationId", info.CreditApplicationId);
				credit.putExtra("FundProductId", info.FundProductId);
				credit.putExtra("ArchivesFlag", 13);
				credit.putExtra("ApproveStatus", info.ApproveStatus);
				startActivityForResult(credit,0);
			} else if (name3[3].equals(v.getTag())) {
				Intent person = new Intent(this, PersonalInfoActivity.class);
				person.putExtra("CreditApplicationId", info.CreditApplicationId);
				person.putExtra("ApproveStatus", info.ApproveStatus);
				startActivityForResult(person,0);
			} else if (name3[4].equals(v.getTag())) {
				Intent company = new Intent(this, RelateCompanyInfoActivity.class);
				company.putExtra("CreditApplicationId",info.CreditApplicationId);
				company.putExtra("ApproveStatus",info.ApproveStatus);
				company.putExtra("CustomerCompanyInfoId",info.CustomerCompanyInfoId);
				startActivityForResult(company,0);
			}
		}else{
			switch (v.getId()) {
			case R.id.apply_detail_tv_invalid: //作废
				showCancelDialog();
				break;
			case R.id.apply_detail_tv_commit:  //提交
				// Submission first goes through the local photo check, which may delete pending
				// photos before creditApplySubmit runs.
				checkApplyMaterial();		
				break;
			case R.id.apply_detail_rl_product: //查看产品详情
				Intent product = new Intent(this, ProductDetailActivity.class);
				product.putExtra("FundProductName", info.FundProductName);
				product.putExtra("FundProductId", info.FundProductId);
				product.putExtra("AllowApply", true);
				product.putExtra("IsApply", true);
				startActivity(product);
				break;
			case R.id.apply_detail_tv_product_h5://信审
				// With no consultant, the tap does nothing. The dialog needs the consultant's
				// number for both its header and its call option.
				if(info.Consultant != null){
					StringBuilder sb = new StringBuilder();
					sb.append("即将进入金融机构信审流程，请在之后的页面如实填写所需信息！");
					sb.append("<br/><br/><font color=#46B0FE><small>如有疑问请咨询&nbsp;&nbsp;"+info.Consultant.PhoneNo+"</small></font>");
					SingleSelectDialog dialog = new SingleSelectDialog(this);
					dialog.showHeaderView(true);
					dialog.showHeaderLine(true);
					dialog.setItems(new String[]{"继续访问","拨打电话"}, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Item 0 opens the third-party page in the web screen. Item 1 calls
							// the consultant, falling back to the dialer as in the consult row.
							if(which == 0){
								Intent intent = new Intent(ApplyDetailActivity.this, DCloudWebActivity.class);
								intent.putExtra("title", info.ThirdPartyHtml5Title);
								intent.putExtra("isVisiableTitle", true);
								intent.putExtra("uri", info.ThirdPartyHtml5Url);
								startActivity(intent);
							}else if(which == 1){
								Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+info.Consultant.PhoneNo));
								try {
									startActivity(intent);
								} catch (SecurityException e) {
									startActivity(new Intent(Intent.ACTION_DIAL, intent.getData()));
								}
							}
						}
					});
					dialog.show();
					dialog.setCanceledOnTouchOutside(false);
					
					dialog.getHeaderText().setText(Html.fromHtml(sb.toString()));
					dialog.setBodyColor(Color.parseColor("#2097F3"));
				}
				break;
			case R.id.apply_detail_tv_download://下载模板
				Intent template = new Intent(this,ApplyTemplateDownloadActivity.class);
				template.putExtra("Template", info.AttachmentTemplates);
				startActivity(template);
				break;
			case R.id.apply_detail_iv_auth_select://电子授权
				// The checkbox toggles only while status is 0; in any other status, taps leave
				// auth_select unchanged.
				if(info.ApproveStatus == 0){
					auth_select = !auth_select;
					if(auth_select){
						apply_detail_iv_auth_select.setImageResource(R.drawable.ic_apply_authorize_select_yes);
					}else{
						apply_detail_iv_auth_select.setImageResource(R.drawable.ic_apply_authorize_select_no);
					}
				}
				break;
			case R.id.apply_detail_tv_auth_content:	
				showauthorizeTip();				
				break;
			// The back arrow and right-hand text belong to the toolbar set through barUtil, which
			// is given this activity as its click listener.
			case R.id.toolbar_iv_back:
				finish();
				break;
			case R.id.toolbar_tv_right:
				Intent intent = new Intent(ApplyDetailActivity.this, AccompanyServiceActivity.class);
				intent.putExtra("ActivityTransmitKey.CreditApplicationId", info.CreditApplicationId);
				// The consultant's number is passed when present; otherwise a fixed number is
				// passed.
				if(info.Consultant != null && StringUtil.isNotEmpty(info.Consultant.PhoneNo)){
					intent.putExtra("ActivityTransmitKey.PHONE", info.Consultant.PhoneNo);
				}else{
					intent.putExtra("ActivityTransmitKey.PHONE", "4000-000-000");
				}
				startActivity(intent);

				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 显示授权条款
	 */
	private void showauthorizeTip() {
		// Builds the terms dialog from info. The title falls back to a default when
		// AuthorizeFileName is empty, and the body renders AuthorizeContent as HTML.
		final Dialog dialog = new Dialog(this, R.style.Dialog);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_authrize, null);
		ImageView close = (ImageView) view.findViewById(R.id.iv_close);
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(StringUtil.isEmpty(info.AuthorizeFileName) ? "信用档案使用授权条款":info.AuthorizeFileName);
		TextView content = (TextView) view.findViewById(R.id.enabling_clause);
		content.setText(Html.fromHtml(info.AuthorizeContent));
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel rather than dismiss, so the cancel listener below runs and records
				// agreement.
				dialog.cancel();
			}
		});
		dialog.setContentView(view);
		// Any cancel, from the close icon or the back key, counts as agreement: auth_select
		// becomes true and the checkbox shows selected, even if the user had cleared it.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				auth_select = true;
				apply_detail_iv_auth_select.setImageResource(R.drawable.ic_apply_authorize_select_yes);
			}
		});
		PromptManager.setDialogHeight(this, dialog, 0.85f, 0.8f);
		dialog.show();
	}
	
	/**
	 * 提交信贷申请
	 */
	public void creditApplySubmit() {
		// The URL is built first from the application id and the authorization version id; an
		// empty or null version id becomes an empty string.
		String uri = ConstantValues.uri.getSubmitWithNoValidate(info.CreditApplicationId,StringUtil.isEmpty(info.CreditElectronicFileVersionId)? "" : info.CreditElectronicFileVersionId);
		// Blocks submission only when the detail requires electronic authorization and the user
		// has not agreed. Otherwise it shows progress and posts the id as a form field under the
		// COMMIT tag.
		if(info.IsNeedElectronicAuthorization && auth_select ==false){
			PromptManager.showKownDialog(this,	"您尚未同意最新版本的信用资料使用授权条款，借款申请不能提交", "知道了");
		}else{
			PromptManager.showProgressDialog(this, null, "提交中...");
			IFormbody.Builder builder = new IFormbody.Builder().add("creditApplicationId", info.CreditApplicationId);
			okHttp.post(uri, builder.build(), COMMIT, okCallback);
		}
	}
	
	/**
	 * 检查是否有未上传的材料，确认后删除并提交
	 */
	private void checkApplyMaterial(){
		// Looks up locally stored photos for this application and user that are not yet uploaded;
		// the query uses the intent's id, not info's.
		final List<UploadPhoto> lists = dao.queryMaterial(CreditApplicationId, userId);
		// Any pending photo requires confirmation. On confirm, each database row and its file are
		// removed and then the application is submitted; on cancel, nothing is submitted.
		if(lists.size()>0){
			PromptManager.showSureDialog(this,"如果您现在提交借款申请，未上传列表中的照片将会被删除","取消", "继续提交",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					for (int i = 0; i < lists.size(); i++) {
						dao.delete(lists.get(i).id);
						File file = new File(lists.get(i).photoPath);
						// A missing file is skipped, so a row whose photo is already gone still
						// has its database entry deleted.
						if (file.exists()) {
							file.delete();
						}
					}
					creditApplySubmit();
				}
			});
		}else{
			creditApplySubmit();
		}
	}
	
	/**
	 * 根据借款申请id删除材料
	 */
	private void deleteMaterial(){
		// Runs after a successful void. It clears the rows queryByUser returns, along with their
		// files, using the getId and getFilePath accessors rather than the fields read in
		// checkApplyMaterial.
		List<UploadPhoto> lists = dao.queryByUser(CreditApplicationId, userId);
		for (int i = 0; i < lists.size(); i++) {
			dao.delete(lists.get(i).getId());
			File file = new File(lists.get(i).getFilePath());
			if (file.exists()) {
				file.delete();
			}
		}
	}
	
	/**
	 * 作废弹窗提示
	 */
	private void showCancelDialog(){
		// Voiding needs confirmation; only the confirm button calls cancelApply.
		PromptManager.showSureDialog(ApplyDetailActivity.this,"借款申请作废后将无法编辑","取消", "确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancelApply();
			}
		});
	}
	
	/**
	 * 获取可抵押车辆信息
	 */
	private void getMortgageCarInfo() {
		PromptManager.showProgressDialog(this, null, "获取中...");
		// The progress dialog stays up until the callback closes it on success or failure. A
		// success opens the car screen or reports that none is bound.
		okHttp.get(ConstantValues.uri.getCreditMortgageCar(info.CreditApplicationId,false),GET_MORTGAGECARINFO,okCallback);
	}
	
	/**
	 * 获取房产信息
	 */
	private void getMortgageHouseInfo() {
		PromptManager.showProgressDialog(this, null, "获取中...");
		// Same flow as the car lookup, for housing, under its own tag.
		okHttp.get(ConstantValues.uri.getCreditMortgageHousingInfo(info.CreditApplicationId,false),GET_MORTGAGEHOUSEINFO,okCallback);
	}
	
	/**
	 * 获取新的授权条款
	 */
	private void getNewAuthorize() {
		PromptManager.showProgressDialog(this, null, "正在获取中...");
		// Fetches the current authorization text. On success the callback stores it in
		// info.AuthorizeContent, so the next terms dialog shows it.
		okHttp.get(ConstantValues.uri.AUTHORIZA_CONTENT,REPAT_AUTHORIZA,okCallback);
	}
	
	/**
	 * 作废
	 */
	private void cancelApply() {
		PromptManager.showProgressDialog(this, null, "作废中...");
		// Posts with a null body. The callback then updates the status locally from the response
		// rather than refetching the detail.
		okHttp.post(ConstantValues.uri.cancelApply(info.CreditApplicationId), null,CANCELAPPLY, okCallback);
	}
	
	/**
	 * 获取申请详情
	 */
	private void getData(){
		// Shows no progress dialog. The first load is covered by transitionLayout, reload shows
		// its loading state, and pull-to-refresh shows the swipe spinner.
		okHttp.get(ConstantValues.uri.GETAPPLYDETAILINFO + CreditApplicationId,GET_APPLY_DETAIL, okCallback);
	}
	
	/**
	 * 判断是否是第一次进入
	 */
	private void initFirstTip() {
		// Reads a stored flag that defaults to true. This activity never writes it, so while it
		// stays true the tip screen opens after every successful detail load.
		boolean isfirst = Preferences.getBoolean(this, "First",
				"USERNAME", true);
		if(isfirst){
			Intent intent = new Intent(this, ApplyDetailTipActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * 状态改变，更新列表
	 */
	private void change(){
		// Sends the update action through the local broadcast manager so list screens can refresh,
		// then redraws from the locally changed info without a new request.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.fenrevan.finaassistant.apply.update"));
		setInfoShow();
	}
	
	/**
	 * 设置页面信息展示
	 */
	private void setInfoShow() {
		// Redraws the page from info. It runs after each detail load and after each local change,
		// so most views get their visibility set both ways instead of relying on layout defaults.
		apply_detail_rl_product.setBackgroundColor(Color.parseColor("#f2f2f2"));
		apply_detail_tv_product_name.setText(info.FundProductName);
		if(info.IsDisplayCreateAccompanyServiceButton){
			// Swaps in a toolbar with the accompany-service action, which onClick handles as
			// toolbar_tv_right.
			barUtil.setToolBar("申请详情", R.drawable.generic_icon_back_click, this,"陪同服务",this);
		}
		apply_detail_iv_status.setImageResource(CharUtil.switchState(info.ApproveStatus));
		// The amount is formatted by CharUtil and suffixed with its unit; an empty value leaves
		// only the label.
		apply_detail_tv_amount.setText("申请金额 ："+(StringUtil.isEmpty(info.ApplicationQuota) ? "" :CharUtil.FormatFourDecimal(info.ApplicationQuota)+"万"));
		apply_detail_tv_period.setText("申请期数 ："+(StringUtil.isEmpty(info.ApplicationDeadline) ?"":info.ApplicationDeadline+"期"));
		apply_detail_tv_purpose.setText("借款用途 ："+(StringUtil.isEmpty(info.ApplicationUse)?"":info.ApplicationUse));
		apply_detail_tv_source.setText("还款来源 ："+(StringUtil.isEmpty(info.RepaymentSource) ?"":info.RepaymentSource));
		apply_detail_tv_h5title.setText(StringUtil.isEmpty(info.ThirdPartyHtml5Title) ? "":info.ThirdPartyHtml5Title);
		apply_detail_tv_apply_time.setText("申请时间 ："+CharUtil.isDateEmpty(info.CreateTime));
		// The third-party review entry shows only when the current status appears in
		// ThirdPartyAllowedStatusRange.
		apply_detail_tv_product_h5.setVisibility(isNeedThirdPartyHtml5() ? View.VISIBLE : View.GONE);
		apply_detail_tv_download.setVisibility(info.IsHaveAttachmentTemplateUrl ? View.VISIBLE :View.GONE);
		apply_detail_ll_auth.setVisibility(info.IsNeedElectronicAuthorization ? View.VISIBLE :View.GONE);
		// The bottom bar with void and submit shows for status 0, -2, -21, -32 and -3, and hides
		// for every other status.
		if(info.ApproveStatus==0 || info.ApproveStatus == -2 || info.ApproveStatus == -21 || info.ApproveStatus == -32 || info.ApproveStatus == -3){
			apply_detail_rl_bottom.setVisibility(View.VISIBLE);
		}else{
			apply_detail_rl_bottom.setVisibility(View.GONE);
		}
		// Of those statuses, all but 0 show the edit tip and grey out and disable submit. Status 0
		// keeps submit enabled in blue.
		if(info.ApproveStatus == -2 || info.ApproveStatus == -21 || info.ApproveStatus == -32 || info.ApproveStatus == -3){
			apply_detail_tv_tip_edit.setVisibility(View.VISIBLE);
			apply_detail_tv_commit.setEnabled(false);
			apply_detail_tv_commit.setBackgroundColor(Color.parseColor("#dbdbdb"));
		}else{
			apply_detail_tv_commit.setBackgroundColor(Color.parseColor("#46afff"));
			apply_detail_tv_commit.setEnabled(true);
			apply_detail_tv_tip_edit.setVisibility(View.GONE);
		}
		//续贷列表/授信结果/签约信息
		boolean[] have1 = { false, false, false };
		// The flags line up with name1 order, so child i of contain1 shows when have1[i] holds.
		// The whole section hides when all three are false.
		have1[0] = info.IsHaveRenewLoan;
		have1[1] = info.IsHaveCreditResult;
		have1[2] = info.IsNeedContractInfo;
		if(have1[0] || have1[1] || have1[2]){
			contain1.setVisibility(View.VISIBLE);
		}else{
			contain1.setVisibility(View.GONE);
		}
		for (int i = 0; i < contain1.getChildCount(); i++) {
			View childAt = contain1.getChildAt(i);
			if (have1[i]) {
				childAt.setVisibility(View.VISIBLE);
				// Only the credit-result row shows figures: the formatted credit line with its
				// unit, a slash, then the period. An empty CreditPeriod leaves just the period
				// suffix after the slash.
				if(i==1){
					TextView result = (TextView) childAt.findViewById(R.id.apply_detail_tv_contain1_result);
					result.setText(CharUtil.FormatFourDecimal(info.LineOfCredit)+"万元/"+(StringUtil.isEmpty(info.CreditPeriod)?"":info.CreditPeriod)+"期");
				}
			} else {
				childAt.setVisibility(View.GONE);
			}
		}

		//在线影像资料
		boolean[] have2 = { false, false };
		// Material rows stay visible but are disabled and greyed when not needed. The percentages
		// are fractions scaled by 100, so 0.5 is passed to the formatter as 50.0.
		have2[0] = info.IsNeedOnlineCreditInfo;
		have2[1] = info.IsNeedAttachment;
		for (int i = 0; i < contain2.getChildCount(); i++) {
			View childAt = contain2.getChildAt(i);
			TextView status = (TextView) childAt.findViewById(R.id.apply_detail_tv_contain2_status);
			TextView percent = (TextView) childAt.findViewById(R.id.apply_detail_tv_contain2_percent);
			ImageView right = (ImageView) childAt.findViewById(R.id.apply_detail_iv_contain2_right);
			if (have2[i]) {
				childAt.setEnabled(true);
				childAt.setBackgroundResource(R.drawable.shape_item_bg_gray_border);
				right.setVisibility(View.VISIBLE);
				if(i==0){
					percent.setText(""+(CharUtil.FormatThree(info.OnlineCreditInfoPercentage*100.0)));
					status.setText(info.IsOnlineCreditInfoComplete ? "已完成":"未完成");
				}else{
					percent.setText(""+(CharUtil.FormatThree(info.AttachmentPercentage*100.0)));
					status.setText(info.IsAttachmentComplete ? "已完成":"未完成");
				}
				percent.setTextColor(Color.parseColor("#191919"));
			} else {
				// Disabled rows still show their percentage, but in grey and with a fixed
				// not-needed label.
				childAt.setEnabled(false);
				childAt.setBackgroundResource(R.drawable.shape_item_gray_bg_gray_border2);
				right.setVisibility(View.GONE);
				if(i==0){
					percent.setText(""+(CharUtil.FormatThree(info.OnlineCreditInfoPercentage*100.0)));
				}else{
					percent.setText(""+(CharUtil.FormatThree(info.AttachmentPercentage*100.0)));
				}
				percent.setTextColor(Color.parseColor("#CCCCCC"));
				status.setText("无需获取");
				status.setTextColor(Color.parseColor("#CCCCCC"));
				status.setBackgroundColor(Color.parseColor("#E6E6E6"));
			}
		}

		//申请信息/个人信息
		boolean[] have3 = { false, false, false, false, false };
		// have3 says which of the five rows apply and need3 which are complete. An applicable but
		// incomplete row shows its flag view.
		have3[0] = info.IsNeedMortgageCar;
		have3[1] = info.IsNeedMortgageHouse;
		have3[2] = info.IsNeedCreditGeneral;
		have3[3] = info.IsNeedCreditPersonInfo;
		have3[4] = info.IsNeedCreditCompanyInfo;
		if(have3[0]||have3[1]||have3[2]||have3[3]||have3[4]){
			contain3.setVisibility(View.VISIBLE);
		}else{
			contain3.setVisibility(View.GONE);
		}
		
		boolean[] need3 = { false, false, false, false, false };
		need3[0] = info.IsMortgageCarComplete;
		need3[1] = info.IsMortgageHouseComplete;
		need3[2] = info.IsCreditGeneralComplete;
		need3[3] = info.IsCreditPersonInfoComplete;
		need3[4] = info.IsCreditCompanyInfoComplete;
		for (int i = 0; i < contain3.getChildCount(); i++) {
			View childAt = contain3.getChildAt(i);
			View falg = childAt.findViewById(R.id.apply_detail_tv_contain3_flag);
			if (have3[i]) {
				childAt.setVisibility(View.VISIBLE);
				if (need3[i]) {
					falg.setVisibility(View.GONE);
				} else {
					falg.setVisibility(View.VISIBLE);
				}
			} else {
				childAt.setVisibility(View.GONE);
			}
		}
		// When the consultant is offline, the third row is relabelled. Its tag keeps the original
		// label, so onClick still matches it.
		for (int i = 0; i < contain4.getChildCount(); i++) {
			if(info.Consultant != null && !info.Consultant.IsOnline){
				if(i == 2){
					TextView tv_name = (TextView) contain4.getChildAt(i).findViewById(R.id.apply_detail_tv_contain4_name);
					tv_name.setText("商务顾问");
				}
			}
		}
	}
	
	/**
	 * 是否展示信审模块
	 */
	private boolean isNeedThirdPartyHtml5(){
		// The range is a comma list of integer statuses, and empty entries are skipped. For
		// example, "0,-2,,3" with status -2 splits into four entries, skips the blank one and
		// returns true at -2. A null range or no match returns false.
		boolean isNeed = false;
		if(info.ThirdPartyAllowedStatusRange != null){
			String[] statusRange = info.ThirdPartyAllowedStatusRange.split(",");
			for (int i = 0; i < statusRange.length; i++) {
				if(StringUtil.isNotEmpty(statusRange[i])){
					int status = Integer.parseInt(statusRange[i]);
					if(status == info.ApproveStatus){
						return true;
					}
				}
			}
		}
		return isNeed;
	}
	
	/**
	 * Rounds to one decimal through text. DecimalFormat "0.0" rounds half-even, so 3.14159 gives
	 * "3.1" and 0.25 gives "0.2"; parseDouble then reads the text back.
	 */
	public double changeDouble(Double dou) {
		NumberFormat nf = new DecimalFormat("0.0");
		Double b2 = Double.parseDouble(nf.format(dou));
		return b2;
	}

	@Override
	public void reload() {
		// Called from the error state's reload action. It switches to the loading state before
		// refetching.
		transitionLayout.showLoading();
		getData();
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh refetches the detail; the callback stops the spinner on both success and
		// failure.
		getData();
	}
	
	private OkStringCallBack okCallback = new OkStringCallBack(this) {
		@Override
		public void onFailure(Object tag,IOException e) {
			// Every failure closes the progress dialog first. Only the detail load also stops the
			// refresh spinner and switches to the reload state; the others just show a toast.
			PromptManager.closeProgressDialog();
			if (tag.equals(GET_APPLY_DETAIL)) {
				apply_detail_srl_refresh.setRefreshing(false);
				transitionLayout.showReload();
			}else if(tag.equals(CANCELAPPLY)){
				PromptManager.showToast(ApplyDetailActivity.this, R.string.fail_message);
			}else if(tag.equals(COMMIT)){
				PromptManager.showToast(ApplyDetailActivity.this, R.string.fail_message);
			}else if(tag.equals(REPAT_AUTHORIZA)){
				PromptManager.showToast(ApplyDetailActivity.this, "授权条款获取失败，请刷新重试");
			}else if(GET_MORTGAGECARINFO.equals(tag)){
				PromptManager.showToast(ApplyDetailActivity.this, "获取抵押车信息失败，请刷新重试");
			}else if(GET_MORTGAGEHOUSEINFO.equals(tag)){
				PromptManager.showToast(ApplyDetailActivity.this, "获取抵押房信息失败，请刷新重试");
			}
		}


		@Override
		public void onResponse(Object tag, Response response, String t) {
			if (ApplyDetailActivity.this != null) {
				PromptManager.closeProgressDialog();
				if (tag.equals(GET_APPLY_DETAIL)) {
					ApplyDetailResult result = GsonUtils.jsonToBean(t,ApplyDetailResult.class);
					// Replaces info wholesale, so local changes such as a refetched authorization
					// text are dropped on each load.
					info = result.Result;
					setInfoShow();
					apply_detail_srl_refresh.setRefreshing(false);
					transitionLayout.showContent();
					// Runs after each successful load, including refreshes.
					initFirstTip();
				}else if(tag.equals(CANCELAPPLY)){
					ApplyCancelResult result = GsonUtils.jsonToBean(t,ApplyCancelResult.class);
					if(result != null){
						// On success, the status comes from the response, attachments are locked,
						// local photos are cleared and the page redraws. On failure, the server
						// message is shown as a toast. A null parse result shows nothing.
						if(result.Status){
							PromptManager.showToast(ApplyDetailActivity.this, "作废成功");
							info.ApproveStatus = result.Result.ApproveStatus;
							info.CanAddAttach = false;
							deleteMaterial();
							change();
						}else{
							PromptManager.showToast(ApplyDetailActivity.this, result.Message);
						}
					}
				}else if(tag.equals(COMMIT)){
					ApplyCommit result = GsonUtils.jsonToBean(t, ApplyCommit.class);
					if(result == null){
						PromptManager.showToast(ApplyDetailActivity.this, R.string.fail_message);
					}else if(result.Status){
						PromptManager.showToast(ApplyDetailActivity.this, "恭喜,提交成功!");
						// A successful submit locks attachments, hides the template download and
						// takes the new status from Result. change() then redraws, and if the new
						// status is in the third-party range, the review page opens at once.
						info.CanAddAttach = false;
						info.IsHaveAttachmentTemplateUrl = false;
						info.ApproveStatus = result.Result;
						change();
						if(isNeedThirdPartyHtml5()){
							Intent intent = new Intent(ApplyDetailActivity.this, DCloudWebActivity.class);
							intent.putExtra("title", info.ThirdPartyHtml5Title);
							intent.putExtra("isVisiableTitle", true);
							intent.putExtra("uri", info.ThirdPartyHtml5Url);
							startActivity(intent);
						}
					}else if("CreditApplicationMain_NotLatestElectronicAuthorization".equals(result.StatusCode)){//电子授权不是最新版本
						// The server rejected the authorization version the user agreed to. The
						// dialog below is what triggers the refetch.
						FinaManagerDialog.Builder builder = new FinaManagerDialog.Builder(ApplyDetailActivity.this);
						builder.setMessage(result.Message).setPositiveButton("知道了",new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.cancel();
							}
						});
						Dialog dialog = builder.create();
						// Touching outside, the back key or the button's cancel all reach this
						// listener. It clears agreement and re-enables the checkbox, so a retried
						// submit is blocked until the user agrees again.
						dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) {
								apply_detail_iv_auth_select.setEnabled(true);
								auth_select = false;
								apply_detail_iv_auth_select.setImageResource(R.drawable.ic_apply_authorize_select_no);
								getNewAuthorize();
							}
						});
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
					}else{
						// Any other rejection shows the server message in a dialog.
						PromptManager.showKownDialog(ApplyDetailActivity.this, result.Message,"知道了");
					}
				}else if(tag.equals(REPAT_AUTHORIZA)){
					PromptManager.closeProgressDialog();
					Authorize authorize = GsonUtils.jsonToBean(t, Authorize.class);
					// Only the stored terms text changes; auth_select stays false until the user
					// agrees again.
					info.AuthorizeContent = authorize.Content;
					PromptManager.showToast(ApplyDetailActivity.this, "授权条款获取成功");
				}else if(GET_MORTGAGECARINFO.equals(tag)){
					// Only the first element is used. The car screen opens only when it carries a
					// non-empty id; otherwise the same not-bound dialog shows as for a null or
					// empty array.
					MortgageCar[] carInfos = GsonUtils.jsonToBean(t,MortgageCar[].class);
					if(carInfos != null && carInfos.length > 0){
						MortgageCar carinfo = carInfos[0];
						if(carinfo != null && StringUtil.isNotEmpty(carinfo.CreditMortgageCarId)){
							Intent car = new Intent(ApplyDetailActivity.this, CanMortgageCarActivity.class);
							car.putExtra("mortgageInfo",carinfo);
							car.putExtra("CreditApplicationId",info.CreditApplicationId);
							car.putExtra("CustomerPersonInfoId",userId);
							car.putExtra("ApproveStatus", info.ApproveStatus);
							car.putExtra("ProductName",info.FundProductName);
							car.putExtra("FundProductType",info.FundProductType);
							startActivityForResult(car,0);
						}else{
							PromptManager.showKownDialog(ApplyDetailActivity.this, "该借款申请尚未绑定可抵押车辆", "我知道了");	
						}
					}else{
						PromptManager.showKownDialog(ApplyDetailActivity.this, "该借款申请尚未绑定可抵押车辆", "我知道了");	
					}
				}else if(GET_MORTGAGEHOUSEINFO.equals(tag)){
					// Same flow as the car branch for housing, keyed on
					// CreditMortgageHousingInfoId.
					MortgageHousing[] carInfos = GsonUtils.jsonToBean(t,MortgageHousing[].class);
					if(carInfos != null && carInfos.length > 0){
						MortgageHousing carinfo = carInfos[0];
						if(carinfo != null && StringUtil.isNotEmpty(carinfo.CreditMortgageHousingInfoId)){
							Intent car = new Intent(ApplyDetailActivity.this, CanMortgageHouseActivity.class);
							car.putExtra("mortgageInfo",carinfo);
							car.putExtra("CreditApplicationId",info.CreditApplicationId);
							car.putExtra("CustomerPersonInfoId",userId);
							car.putExtra("ApproveStatus", info.ApproveStatus);
							car.putExtra("ProductName",info.FundProductName);
							car.putExtra("FundProductType",info.FundProductType);
							startActivityForResult(car,0);
						}else{
							PromptManager.showKownDialog(ApplyDetailActivity.this, "该借款申请尚未绑定可抵押房产", "我知道了");	
						}
					}else{
						PromptManager.showKownDialog(ApplyDetailActivity.this, "该借款申请尚未绑定可抵押房产", "我知道了");	
					}
				}
			}
		}
	};
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any child screen returning RESULT_OK, whatever the request code, triggers a broadcast
		// and a redraw from the current info. A full refetch then follows and replaces info.
		if(resultCode == RESULT_OK){
			change();
			getData();
		}
	}
}
