/*
 * Lists the current user's financing assessment reports and opens a detail page for a tapped row.
 * initData reads the stored user id and immediately requests the list. The single callback fills
 * the adapter's backing list and switches the loading layout between content, empty and retry
 * states, and retry re-issues the same request. The parsed response is kept so each item tap can
 * forward it whole together with the row position.
 */
package com.ui.visual.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.home.adapter.FinancingreRecommendReportAdapter;
import com.ui.visual.home.bean.FinancingreRecommendReportBean;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

/**
 * @描述 :融资推荐报告.
 * @包名 : com.ui.visual.home.activity
 * @类名 : FinancingreRecommendReportActivity
 */
public class FinancingreRecommendReportActivity extends BaseActivity implements TransitionLayout.ReloadListener {

    /**
     * Tag of the only request this screen makes; it routes callbacks and lets onDestroy cancel the
     * request.
     */
    private final String GET = "FinancingreCommendReportActivity.GET_REPORT";
    private ListView mReportLvList;
    private FinancingreRecommendReportAdapter financingreCommendReportAdapter;
    private ArrayList<FinancingreRecommendReportBean.FinancingreRecommendReportInfo> datas = new ArrayList<FinancingreRecommendReportBean.FinancingreRecommendReportInfo>();
    private OkStringCallBack okStringCallBack;
    private String userid;
    /**
     * Latest parsed response, kept for item clicks and replaced on each reload.
     */
    private FinancingreRecommendReportBean bean;//返回的数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_financingre_recommend_report);
        initCallBack();
        initToolBar();
        initView();
        initData();
        initListener();
    }

    private void initCallBack() {
        okStringCallBack = new OkStringCallBack(this) {
            @Override
            public void onResponse(Object tag, Response response, String t) {
                if (GET.equals(tag)) {
                    bean = GsonUtils.jsonToBean(t, FinancingreRecommendReportBean.class);
                    // A null bean (unparseable body), a null list or zero reports all show the
                    // empty state rather than the retry layout.
                    if (bean != null && bean.AssessReports !=null&& bean.AssessReports.size()>0) {
                        datas.clear();
                        // Replaces the previous rows rather than appending, so a reload does not
                        // duplicate them.
                        datas.addAll(bean.AssessReports);
                        financingreCommendReportAdapter.notifyDataSetChanged();
                        mTLLoading.showContent();//显示正常布局
                    }else {
                        mTLLoading.showEmpty("暂无融资评估报告");
                    }

                }
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                if (GET.equals(tag)) {
                    mTLLoading.showReload();//加载数据失败时显示错误布局提醒用户刷新
                }
            }
        };
    }

    private void initToolBar() {
        ToolBarUtil toolBarUtil = new ToolBarUtil(this);
        toolBarUtil.setToolBar("融资评估报告", this);
    }


    private void initView() {
        mReportLvList = (ListView) findViewById(R.id.report_lv_list);
        mTLLoading = (TransitionLayout) findViewById(R.id.report_tl_loading);
    }

    private void initData() {
        // Falls back to an empty user id when none is stored; the request is still sent with it.
        userid = Preferences.getString(this, "UserInfo", "USERID", "");
        financingreCommendReportAdapter = new FinancingreRecommendReportAdapter(this, datas);
        mReportLvList.setAdapter(financingreCommendReportAdapter);
        // Loading starts right in onCreate, after the adapter is attached so the callback can
        // notify it.
        getFinancingreRecommendReport();
    }

    private void initListener() {
        mTLLoading.setReloadListener(this);

        mReportLvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FinancingreRecommendReportActivity.this, FinancingreRecommendReportDetailActivity.class);
                // Sends the whole response bean rather than one row; rows exist only after a
                // non-empty response has been parsed, so bean is set whenever a row can be tapped.
                intent.putExtra("ActivityTransmitKey.BEAN", bean);
                intent.putExtra("ActivityTransmitKey.POSITION", position);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_iv_back:
                finish();
                break;
        }
    }

    private void getFinancingreRecommendReport() {
        okHttp.get(ConstantValues.uri.getAssessReports(userid), GET, okStringCallBack);
    }
    @Override
    public void reload() {
        // Switches to the spinner before re-requesting, so the retry layout is replaced while the
        // new request runs.
        mTLLoading.showLoading();//显示圆圈加载

        getFinancingreRecommendReport();//从新去加载数据
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending list request under its tag before the activity is destroyed.
        okHttp.cancelTag(GET);
        super.onDestroy();
    }
}
