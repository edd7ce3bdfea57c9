/*
 * Shows one financing recommendation report: the header text and date come from the launching
 * Intent, while the recommended fund products and the consultant's phone number are fetched over
 * the network into a list. Loading happens in two stages: onCreate requests the app data config,
 * and only when that response arrives (isConfigOk set) is the report itself requested. So the
 * first load, pull-to-refresh and reload all pass through getFinancingreCommendDetailReport. One
 * shared callback tells the three requests apart by tag. It updates the loading layout or refresh
 * spinner, refills the list backing the adapter and writes the phone number onto the contact
 * button, which opens a dial dialog.
 */
package com.ui.visual.home.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.FinaManagerDialog;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.CreateApplyCoreLogic;
import com.ui.visual.apply.bean.AppDataConfig;
import com.ui.visual.home.adapter.FinancingreCommendReportDetailAdapter;
import com.ui.visual.home.bean.FinancingreCommendReportBean;
import com.ui.visual.home.bean.FinancingreCommendReportDetailBean;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

/**
 * @描述 : 融资推荐报告详情页.
 * @类名 : FinancingreCommendReportDetailActivity
 */
public class FinancingreCommendReportDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, TransitionLayout.ReloadListener {

    /**
     * Request tags: each network call is sent under one of these, and both the shared callback and
     * the cancellation in onDestroy key on the same values.
     */
    private final String GET_REPORT = "FinancingreCommendReportActivity.GET_REPORT";
    private final String GET_REFUSH = "FinancingreCommendReportActivity.GET_REFUSH";
    private final String GET_CONFIG = "FinancingreCommendReportActivity.GET_CONFIG";
    private SwipeRefreshLayout mReportSrlRefush;
    private ListView mReportLvList;
    private FinancingreCommendReportDetailAdapter adapter;
    private ImageView mReportIvPush;
    private TextView mReportTvExplain;
    private TextView mTvBtn;
    private OkStringCallBack okStringCallBack;
    private String reportId;
    private TransitionLayout mReportTlLoading;
    public CreateApplyCoreLogic logic;
    /**
     * Set once the config response arrives; until then any report fetch is redirected to a config
     * request.
     */
    private boolean isConfigOk = false;
    /**
     * True while the explanation text is expanded beyond three lines; flipped by the arrow icon in
     * onClick.
     */
    private boolean isPush = false;
    /**
     * One-shot guard so the line-count check in the pre-draw listener acts only on the first draw
     * pass.
     */
    private boolean isRefushContenTag = true;
    /**
     * Same list instance the adapter reads, so the callback refills it in place and then notifies
     * the adapter.
     */
    private ArrayList<FinancingreCommendReportDetailBean.FundProduct> datas = new ArrayList<FinancingreCommendReportDetailBean.FundProduct>();
    /**
     * Consultant number from the last successful report, stored already dash-formatted and used
     * both for display and for dialing.
     */
    private String phoneNumber;
    private TextView mReportTvDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_financingre_commend_report_detail);
        initCallBack();
        initToolBar();
        initView();
        initData();
        initListener();
        // Starts the config request; its response then triggers the first report request.
        getAppConfig();
        logic=new CreateApplyCoreLogic(FinancingreCommendReportDetailActivity.this,
                1, 6);
    }

    @Override
    protected void onDestroy() {
        // Resets the Apply preferences FundProductId and CreateChannel to empty strings when this
        // page is destroyed.
        Preferences.putString(this, "Apply", "FundProductId", "");
        Preferences.putString(this, "Apply", "CreateChannel", "");
        logic.cancleTag();
        // Cancels outstanding requests under all three tags before the activity goes away.
        okHttp.cancelTag(GET_CONFIG);
        okHttp.cancelTag(GET_REPORT);
        okHttp.cancelTag(GET_REFUSH);
        super.onDestroy();
    }

    private void initCallBack() {
        okStringCallBack = new OkStringCallBack(this) {
            @Override
            public void onResponse(Object tag, Response response, String t) {
                // Report and refresh responses first settle the loading UI (content shown, or
                // spinner stopped), then fall through to the shared parsing below.
                if (GET_REPORT.equals(tag)) {
                    mReportTlLoading.showContent();
                } else if (GET_REFUSH.equals(tag)) {
                    mReportSrlRefush.setRefreshing(false);
                }
                else if (tag.equals(GET_CONFIG)) {
                    // Marked ready even if the body is empty or has no matching entry, so the
                    // report request below still goes ahead.
                    isConfigOk = true;
                    if (StringUtil.isNotEmpty(t)) {
                        AppDataConfig[] configs = GsonUtils.jsonToBean(t, AppDataConfig[].class);
                        for (AppDataConfig config : configs) {
                            // Only the entry named AppFundProductQueryParamsConfig is used; its
                            // Content is handed to the adapter.
                            if (StringUtil.isSame("AppFundProductQueryParamsConfig", config.Name)) {
                                if (config.Content != null) {
                                    ArrayList<Object> datas = new ArrayList<Object>();
                                    if (config.Content != null) {
                                        adapter.setContent(config.Content);
                                    }
                                }

                            }

                        }
                    }
                    // Chains the first report fetch off the config response, always under
                    // GET_REPORT, and returns so the config body is not parsed as a report.
                    getFinancingreCommendDetailReport(GET_REPORT);
                    return;
                }
                // Shared by GET_REPORT and GET_REFUSH; a null bean (unparseable body) leaves the
                // list and phone number as they were but still refreshes the adapter and button
                // below.
                FinancingreCommendReportDetailBean jsonToBean = GsonUtils.jsonToBean(t, FinancingreCommendReportDetailBean.class);
                if (jsonToBean != null) {
                    if (jsonToBean.Status == true && jsonToBean.Result != null) {
                        datas.clear();
                        // Replaces, rather than appends to, the previous products on every
                        // successful response.
                        datas.addAll(jsonToBean.Result.FundProduct);
                        phoneNumber = jsonToBean.Result.ConsultantMobile;
                        if (StringUtil.isNotEmpty(phoneNumber)) {
                            // Values of 8 or more characters are split 3-4-rest, e.g. 12345678901
                            // becomes 123-4567-8901; shorter non-empty values are kept unchanged.
                            if (phoneNumber.length() >= 8) {
                                phoneNumber = phoneNumber.substring(0, 3) + "-" + phoneNumber.substring(3, 7) + "-" + phoneNumber.substring(7);
                            }
                        } else {
                            phoneNumber = "";
                        }
                    } else {
                        // A false Status shows the server Message as a toast; Status true with a
                        // null Result changes nothing.
                        if (jsonToBean.Status == false) {
                            PromptManager.showToast(FinancingreCommendReportDetailActivity.this, "" + jsonToBean.Message);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                // Replaces the initial "联系我的融资顾问" text after every report response.
                mTvBtn.setText("专家热线 : " + phoneNumber);
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                // A failed config request also shows the reload layout, because the report is
                // never requested without it.
                if (GET_REPORT.equals(tag) || GET_CONFIG.equals(tag)) {
                    mReportTlLoading.showReload();
                } else if (GET_REFUSH.equals(tag)) {
                    mReportSrlRefush.setRefreshing(false);
                }
            }
        };
    }


    private void initToolBar() {
        ToolBarUtil toolBarUtil = new ToolBarUtil(this);
        toolBarUtil.setToolBar("融资推荐报告详情", this);
    }

    private void initView() {
        mReportSrlRefush = (SwipeRefreshLayout) findViewById(R.id.report_detail_srl_refush);
        mReportLvList = (ListView) findViewById(R.id.report_detail_lv_list);
        mTvBtn = (TextView) findViewById(R.id.tv_btn);
        RelativeLayout mRllBtn = (RelativeLayout) findViewById(R.id.rll_btn);
        // The container with id rll_btn is hidden as soon as the views are bound.
        mRllBtn.setVisibility(View.GONE);
        View top = View.inflate(this, R.layout.item_reprot_detail_listview_top, null);
        // The inflated top layout becomes the list header, so it scrolls with the products; it is
        // added before setAdapter in initData, which older platform versions require.
        mReportLvList.addHeaderView(top);
        mReportIvPush = (ImageView) findViewById(R.id.report_detail_iv_push);
        mReportTvExplain = (TextView) findViewById(R.id.report_detail_tv_explain);
        mReportTlLoading = (TransitionLayout) findViewById(R.id.report_tl_loading);
        mReportTvDate = (TextView) findViewById(R.id.report_detail_tv_date);
    }


    private void initData() {
        mTvBtn.setText("联系我的融资顾问");
        Intent intent = getIntent();
        // The report summary (remark, creation time, id) arrives as a Serializable extra; if it is
        // absent, reportId stays null and the texts keep their layout defaults.
        FinancingreCommendReportBean.FinancingreCommendReportInfo financingreCommendReportInfo = (FinancingreCommendReportBean.FinancingreCommendReportInfo) intent.getSerializableExtra("FinancingreCommendReportInfo");
        if (financingreCommendReportInfo != null) {
            mReportTvExplain.setText(financingreCommendReportInfo.ReportRemark);
            mReportTvDate.setText(changeDate(financingreCommendReportInfo.CreatTime));
            reportId = financingreCommendReportInfo.ReportId;
        }
        // Built over the shared datas list, which the callback later clears and refills.
        adapter = new FinancingreCommendReportDetailAdapter(this, datas);
        mReportLvList.setAdapter(adapter);
        mReportSrlRefush.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_blue_dark,
                android.R.color.holo_blue_bright);
        ViewTreeObserver vto = mReportTvExplain.getViewTreeObserver();
        // Waits for the first layout pass to learn the explanation's real line count. Text over
        // three lines is cut to three and gets the expand icon; shorter text hides the icon.
        // Returning true lets every draw proceed.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (isRefushContenTag) {
                    isRefushContenTag = false;
                    if (mReportTvExplain.getLineCount() > 3) {
                        isPush = false;
                        mReportIvPush.setVisibility(View.VISIBLE);
                        mReportTvExplain.setMaxLines(3);
                    } else {
                        mReportIvPush.setVisibility(View.GONE);
                    }
                }
                return true;
            }
        });
    }

    private void initListener() {
        mReportIvPush.setOnClickListener(this);
        mTvBtn.setOnClickListener(this);
        mReportSrlRefush.setOnRefreshListener(this);
        mReportTlLoading.setReloadListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the confirm dialog with the consultant number from the last report.
            case R.id.tv_btn:
                callPhone("融资顾问");
                break;
            case R.id.toolbar_iv_back:
                finish();
                break;
            case R.id.report_detail_iv_push:
                // Toggles between the collapsed three-line view and an effectively unlimited 1000
                // lines, swapping the icon to match.
                if (isPush) {
                    isPush = false;
                    mReportIvPush.setImageResource(R.drawable.icon_report_detail_open);
                    mReportTvExplain.setMaxLines(3);
                } else {
                    isPush = true;
                    mReportIvPush.setImageResource(R.drawable.icon_report_detail_close);
                    mReportTvExplain.setMaxLines(1000);
                }
                break;
            default:
                break;
        }
    }

    private void getFinancingreCommendDetailReport(String tag) {
        // Without a loaded config, a config request is sent instead; the passed tag is not carried
        // over, and the config response then fetches the report under GET_REPORT.
        if (!isConfigOk) {
            getAppConfig();
        } else {
            okHttp.get(ConstantValues.uri.getReportProduct(reportId), tag, okStringCallBack);
        }
    }

    private void getAppConfig() {
        okHttp.get(ConstantValues.uri.getAppDataConfig(), GET_CONFIG, okStringCallBack);
    }
    @Override
    public void onRefresh() {
        // Pull-to-refresh uses its own tag so the callback stops the spinner rather than touching
        // the loading layout.
        getFinancingreCommendDetailReport(GET_REFUSH);
    }

    /**
     * Builds a titleless custom dialog showing the given message and the current phoneNumber;
     * confirming hands the number to the dialer, and both buttons dismiss it.
     */
    private void callPhone(String messageContent) {

        final FinaManagerDialog dialog = new FinaManagerDialog(
                this, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.mydialog_write_callphone, null);
        Button positive = (Button) layout.findViewById(R.id.positiveButton);
        Button negative = (Button) layout.findViewById(R.id.negativeButton);
        TextView message = (TextView) layout.findViewById(R.id.message);
        TextView phone = (TextView) layout.findViewById(R.id.phone);
        message.setText(messageContent);
        phone.setText(phoneNumber);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at click time, so it dials whatever phoneNumber holds when the
                // button is pressed.
                dialPhoneNumber(phoneNumber);
                dialog.dismiss();
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(layout);
        dialog.show();
    }


    public void dialPhoneNumber(String phoneNumber) {
        // ACTION_DIAL only opens the dialer with the number filled in, so the user still places
        // the call; the dashes stay in the tel: URI.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        // Starts the intent only when some activity can handle it, avoiding
        // ActivityNotFoundException on devices without a dialer.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Turns a timestamp into Chinese date form. YYYY-MM-DDThh:mm:ss is cut at T to YYYY-MM-DD,
     * every dash becomes 月 (YYYY月MM月DD), the first 月 becomes 年, and 日 is appended, giving
     * YYYY年MM月DD日. Null or empty input yields an empty string, and text without a dash comes back
     * unchanged.
     */
    private String changeDate(String date) {
        if (StringUtil.isEmpty(date)) {
            date = "";
        } else if (date.contains("T")) {
            date = date.substring(0, date.indexOf("T"));
        }
        if (date.contains("-")) {
            date = date.replaceAll("-", "月").replaceFirst("月", "年") + "日";
        }
        return date;
    }

    @Override
    public void reload() {
        // Retry from the loading layout goes through the same config check as the first load.
        mReportTlLoading.showLoading();
        getFinancingreCommendDetailReport(GET_REPORT);
    }
}
