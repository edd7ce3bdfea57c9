/*
 * Shows one financing assessment report passed in through the intent. onCreate finds the views,
 * then dealData fills them from a serialized bean and picks one report entry by position, and last
 * it registers the click handlers. dealData also builds pdfUrl from the chosen entry's two ids.
 * Every report action in onClick (open PDF, send through either messaging app, email, scan) checks
 * that URL first, so a report without both ids makes those buttons do nothing. Sharing sends the
 * URL as plain text to a fixed app package, after checking that the package is installed.
 */
package com.ui.visual.home.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.CommonActivity;
import com.fenrevan.finaassistant.common.manager.DialogManager;
import com.fenrevan.finaassistant.qrcode.activity.CaptureActivity;
import com.fenrevan.finaassistant.ui.contact.PDFViewActivity;
import com.fenrevan.finaassistant.utils.ImageOptions;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.home.bean.FinancingreRecommendReportBean;

import java.util.List;
import java.util.Random;

public class FinancingreRecommendReportDetailActivity extends BaseActivity {

	private ImageView mHead;
	private TextView mName;
	private TextView mIdCard;
	private TextView mScore;
	private TextView mCounselor;
	private TextView mSummary;
	private TextView mFail;
	private LinearLayout mPDF;
	private TextView mQQ;
	private TextView mWeiXin;
	private TextView mEmail;
	private TextView mScan;

	/**
	 * Report entry picked by the POSITION extra. It is never null after dealData, because a blank
	 * entry replaces a missing or out-of-range one.
	 */
	private FinancingreRecommendReportBean.FinancingreRecommendReportInfo info;
	/**
	 * Empty string when the report lacks either id; onClick treats empty as "no report available".
	 */
	private String pdfUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_financingre_recommend_detail_report);
		// Views must be found before initData, because dealData writes straight into them.
		initView();
		initData();
		initListener();
	}

	private void initView() {
		new ToolBarUtil(this).setToolBar("融资评估报告详情", this);
		mHead = (ImageView) findViewById(R.id.report_iv_head);
		mName = (TextView) findViewById(R.id.report_tv_name);
		mIdCard = (TextView) findViewById(R.id.report_tv_idcard);
		mScore = (TextView) findViewById(R.id.report_tv_rongcat_score);
		mCounselor = (TextView) findViewById(R.id.report_tv_counselor);
		mQQ = (TextView) findViewById(R.id.tv_report_qq);
		mWeiXin = (TextView) findViewById(R.id.tv_report_weixin);
		mEmail = (TextView) findViewById(R.id.tv_report_email);
		mScan = (TextView) findViewById(R.id.tv_report_scan);
		mSummary = (TextView) findViewById(R.id.tv_report_summary);
		mFail = (TextView) findViewById(R.id.tv_report_fail);
		mPDF = (LinearLayout) findViewById(R.id.ll_report_pdfn);
	}

	private void initData() {
		dealData();
	}

	// 数据处理
	private void dealData() {
		FinancingreRecommendReportBean bean = (FinancingreRecommendReportBean) getIntent().getSerializableExtra(
				"ActivityTransmitKey.BEAN");
		// -1 means no position was sent. With a list of 3 entries, positions 0 to 2 pick an entry,
		// while 3 or -1 fall back to a blank one.
		int position = getIntent().getIntExtra("ActivityTransmitKey.POSITION", -1);
		if (bean == null) {
			// A missing bean is replaced by an empty one, so the field reads below need no null
			// checks.
			bean = new FinancingreRecommendReportBean();
		}
		if (bean.AssessReports != null && position != -1 && bean.AssessReports.size() > position) {
			info = bean.AssessReports.get(position);
		} else {
			info = new FinancingreRecommendReportBean.FinancingreRecommendReportInfo();
		}
		if (StringUtil.isNotEmpty(bean.Avatar)) {
			final FinancingreRecommendReportBean finalBean = bean;
			// The avatar load is posted with a random delay of 0 to 9 ms instead of running
			// inline.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					String path;
					// Values containing "http" are used as full URLs; anything else is treated as
					// a path relative to ConstantValues.HOST.
					if (finalBean.Avatar.contains("http")) {
						path = finalBean.Avatar;
					} else {
						path = ConstantValues.HOST + finalBean.Avatar;
					}
					ImageLoader.getInstance().displayImage(path, mHead, ImageOptions.getOption(R.drawable.head_icon_default));
				}
			}, new Random().nextInt(10));
		}
		mName.setText(StringUtil.isEmpty(bean.CustomerName) ? "" : bean.CustomerName);
		mIdCard.setText("身份证号码 : " + (StringUtil.isEmpty(bean.IDCard) ? "暂无" : bean.IDCard));
		if (StringUtil.isEmpty(bean.PersonalRMScore)) {
			mScore.setText("个人融猫分 : 暂无");
		} else {
			// The score arrives as a string: "87.9" parses and truncates to 87, an unparsable
			// value leaves 0, and a negative result such as -3 is shown as 0.
			int score = 0;
			try {
				score = (int) Double.parseDouble(bean.PersonalRMScore);
			} catch (Exception e) {

			}
			mScore.setText(Html.fromHtml("个人融猫分 : <font color=\"#83e678\">" + (score < 0 ? 0 : score) + "分</font>"));
		}
		mCounselor.setText("融 资 顾 问 : " + (StringUtil.isEmpty(bean.OwnerPersonName) ? "暂无" : bean.OwnerPersonName));
		// Empty summary or optimisation text hides its view instead of leaving a blank gap.
		if (StringUtil.isNotEmpty(info.SuccessSummary)) {
			mSummary.setText(info.SuccessSummary);
		} else {
			mSummary.setVisibility(View.GONE);
		}
		if (StringUtil.isNotEmpty(info.FailOptimization)) {
			mFail.setText(info.FailOptimization);
		} else {
			mFail.setVisibility(View.GONE);
		}
		// Both ids are required; the URL carries them as query parameters to the report PDF path
		// on ConstantValues.HOST.
		if (StringUtil.isNotEmpty(info.CustomerPersonInfoId) && StringUtil.isNotEmpty(info.CustomerAssessReportId)) {
			pdfUrl = ConstantValues.HOST + "CustomerAssessReport/Pdf?customerPersonInfoId="
					+ info.CustomerPersonInfoId + "&reportId=" + info.CustomerAssessReportId;
		} else {
			pdfUrl = "";
		}
	}

	private void initListener() {
		mQQ.setOnClickListener(this);
		mWeiXin.setOnClickListener(this);
		mEmail.setOnClickListener(this);
		mScan.setOnClickListener(this);
		mPDF.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every report action does nothing while pdfUrl is empty; the back arrow always finishes.
		switch (v.getId()) {
			case R.id.ll_report_pdfn:
				if (StringUtil.isNotEmpty(pdfUrl)) {
					openFile();
				}
				break;
			case R.id.tv_report_qq:
				if (StringUtil.isNotEmpty(pdfUrl)) {
					sentToQQ();
				}
				break;
			case R.id.tv_report_weixin:
				if (StringUtil.isNotEmpty(pdfUrl)) {
					sentToWeChat();
				}
				break;
			case R.id.tv_report_email:
				if (StringUtil.isNotEmpty(pdfUrl)) {
					sentToEmail();
				}
				break;
			case R.id.tv_report_scan:
				if (StringUtil.isNotEmpty(pdfUrl)) {
					// The scan screen receives the two report ids and show type 2, not the URL
					// itself.
					Intent captureActivity = new Intent(this, CaptureActivity.class);
					captureActivity.putExtra("ActivityTransmitKey.CustomerPersonInfoId", info.CustomerPersonInfoId);
					captureActivity.putExtra("ActivityTransmitKey.ReportId", info.CustomerAssessReportId);
					captureActivity.putExtra("ActivityTransmitKey.SHOW_TYPE", 2);
					startActivity(captureActivity);
				}
				break;
			case R.id.toolbar_iv_back:
				finish();
				break;

		}
	}

	/**
	 * 通过QQ发送报告链接
	 */
	private void sentToQQ() {
		// If the app is missing, the user gets an info dialog instead of an intent that no
		// installed app could take.
		if (isInstalledQQ()) {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, pdfUrl);
			sendIntent.setType("text/plain");
			// Tying the send intent to one package skips the system chooser.
			sendIntent.setPackage("com.tencent.mobileqq");
			startActivity(sendIntent);
		} else {
			DialogManager.showKnowDialog(this, "手机未安装QQ", "知道了");
		}
	}

	// 判断手机是否安装QQ
	private boolean isInstalledQQ() {
		// Scans every installed package in turn; an empty list returns false.
		boolean result = false;
		PackageManager packageManager = getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		for (PackageInfo info : pinfo) {
			if ("com.tencent.mobileqq".equals(info.packageName)) {
				result = true;
				break;
			}
		}
		return result;
	}

	// 分享到微信的报告链接Intent
	private void sentToWeChat() {
		// Same flow as sentToQQ, with a different target package and dialog text.
		if (isInstalledWeChat()) {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, pdfUrl);
			sendIntent.setType("text/plain");
			sendIntent.setPackage("com.tencent.mm");
			startActivity(sendIntent);
		} else {
			DialogManager.showKnowDialog(this, "手机未安装微信", "知道了");
		}
	}

	// 判断手机是否安装微信
	private boolean isInstalledWeChat() {
		boolean result = false;
		PackageManager packageManager = getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		for (PackageInfo info : pinfo) {
			if ("com.tencent.mm".equals(info.packageName)) {
				result = true;
				break;
			}
		}
		return result;
	}

	private void sentToEmail() {
		// Hands the report URL to CommonActivity under "content", with FG_SENT_EMAIL as the fg_key
		// extra.
		Intent intent = new Intent(this, CommonActivity.class);
		intent.putExtra("content", pdfUrl);
		intent.putExtra("fg_key", CommonActivity.FG_SENT_EMAIL);
		startActivity(intent);
	}

	private void openFile() {
		// The viewer receives the URL and a fixed display title.
		Intent intent = new Intent(this, PDFViewActivity.class);
		intent.putExtra("ActivityTransmitKey.URL", pdfUrl);
		intent.putExtra("ActivityTransmitKey.TITLE", "融资评估报告.PDF");
		startActivity(intent);
	}

}
