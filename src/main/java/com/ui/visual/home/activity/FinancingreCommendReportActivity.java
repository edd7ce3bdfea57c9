/*
 * Shows financing recommendation reports for the stored user page by page, twenty per page, with
 * pull-to-refresh, a reload control and load-more on scroll. Three request tags share one
 * callback. GET_REPORT (first load and reload) and GET_REFUSH (pull refresh) both ask for page 1
 * and replace the list, and ADD_REPORT asks for the next page and appends it. Each reply's Paging
 * block is kept in page, and onScroll reads it to decide whether more pages remain. isAddLoading
 * stops a second load-more from starting while one is still pending.
 */
package com.ui.visual.home.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.Page;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.home.adapter.FinancingreCommendReportAdapter;
import com.ui.visual.home.bean.FinancingreCommendReportBean;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

/**
 * 融资推荐报告
 */

public class FinancingreCommendReportActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, TransitionLayout.ReloadListener, AbsListView.OnScrollListener {


    private SwipeRefreshLayout mReportSrlRefush;
    private ListView mReportLvList;
    private OkStringCallBack okStringCallBack;
    /**
     * Paging state from the latest parsed reply, null until the first one arrives; onScroll uses
     * it to pick the next page.
     */
    private Page page;
    private final String GET_REPORT = "FinancingreCommendReportActivity.GET_REPORT";
    private final String GET_REFUSH = "FinancingreCommendReportActivity.GET_REFUSH";
    private final String ADD_REPORT = "FinancingreCommendReportActivity.ADD_REPORT";
    private TransitionLayout mReportTlLoading;
    private FinancingreCommendReportAdapter financingreCommendReportAdapter;
    private String userid;
    private int currentPage = 0;
    private ArrayList<FinancingreCommendReportBean.FinancingreCommendReportInfo> datas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_financingre_commend_report);
        initCallBack();
        initToolBar();
        initView();
        initData();
        initListener();
    }

    /**
     * 初始化框架回调
     */
    private void initCallBack() {
        okStringCallBack = new OkStringCallBack(this) {
            @Override
            public void onResponse(Object tag, Response response, String t) {
                // The first load and a refresh empty the list before the page 1 rows are added
                // below, so they replace rather than append; a load-more reply only clears its
                // pending flag.
                if (GET_REPORT.equals(tag)) {
                    datas.clear();
                    mReportTlLoading.showContent();
                } else if (GET_REFUSH.equals(tag)) {
                    datas.clear();
                    mReportTlLoading.showContent();
                    mReportSrlRefush.setRefreshing(false);
                } else if (ADD_REPORT.equals(tag)) {
                    isAddLoading=false;
                    mReportSrlRefush.setRefreshing(false);
                }
                FinancingreCommendReportBean bean = GsonUtils.jsonToBean(t, FinancingreCommendReportBean.class);
                if (bean != null) {
                    page = bean.Paging;
                }
                // Rows of any tag are appended here; for an ADD_REPORT reply this puts page N+1
                // after the rows already shown.
                if (bean != null && bean.Data != null && bean.Data.size() > 0) {
                    datas.addAll(bean.Data);
                }
                else if (datas.isEmpty()) {
                    // An empty next page keeps the rows already shown.
                    mReportTlLoading.showEmpty("暂无融资推荐报告");
                }
                financingreCommendReportAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                // On failure the list is left as it was; only the first load switches to the
                // reload view, and a failed load-more clears isAddLoading so later scrolling asks
                // for the same page again.
                if (GET_REPORT.equals(tag)) {
                    mReportTlLoading.showReload();
                } else if (GET_REFUSH.equals(tag)) {
                    mReportSrlRefush.setRefreshing(false);
                } else if (ADD_REPORT.equals(tag)) {
                    isAddLoading=false;
                    mReportSrlRefush.setRefreshing(false);
                }
            }
        };
    }

    private void initToolBar() {
        ToolBarUtil toolBarUtil = new ToolBarUtil(this);
        toolBarUtil.setToolBar("融资推荐报告", this);
    }

    private void initView() {
        mReportSrlRefush = (SwipeRefreshLayout) findViewById(R.id.report_srl_refush);
        mReportLvList = (ListView) findViewById(R.id.report_lv_list);
        mReportTlLoading = (TransitionLayout) findViewById(R.id.report_tl_loading);

    }

    private void initData() {
        userid = Preferences.getString(this, "UserInfo", "USERID", "");
        mReportSrlRefush.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_blue_dark, android.R.color.holo_blue_bright);
        financingreCommendReportAdapter = new FinancingreCommendReportAdapter(this, datas);
        mReportLvList.setAdapter(financingreCommendReportAdapter);
        // The first request asks for page 1 under GET_REPORT, after the adapter is bound so the
        // reply has a list to fill.
        getFinancingreCommendReport(GET_REPORT, 1);

    }

    private void initListener() {
        mReportSrlRefush.setOnRefreshListener(this);
        mReportTlLoading.setReloadListener(this);
        mReportLvList.setOnScrollListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_iv_back:
                finish();
                break;
            case R.id.tv_empty_refresh:
                onRefresh();
                break;
        }
    }

    /**
     * True from the moment onScroll sends a load-more until that ADD_REPORT request answers or
     * fails.
     */
    private boolean isAddLoading = false;

    /**
     * 获取融资推荐报告
     */
    private void getFinancingreCommendReport(String tag, int page) {
        Log.i("111","okhttp : "+(okHttp==null));
        // Paging parameters are appended with & after the URL from getReports; for page 2 the tail
        // is &Paging.PageSize=20&Paging.CurrentPage=2.
        okHttp.get(ConstantValues.uri.getReports(userid) +
                "&Paging.PageSize=" + 20 + "&Paging.CurrentPage=" + page, tag, okStringCallBack);
    }

    @Override
    public void onRefresh() {
        // The refresh spinner is stopped by the GET_REFUSH reply or failure.
        getFinancingreCommendReport(GET_REFUSH, 1);
    }

    @Override
    public void reload() {
        mReportTlLoading.showLoading();
        getFinancingreCommendReport(GET_REPORT, 1);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads more when the last row is visible and the server reports more pages. With 12 as
        // the first visible row, 8 visible and 20 in total, and page 1 of 3, it requests page 2.
        // When CurrentPage equals PageCount or page is still null, nothing is sent.
        if ((firstVisibleItem + visibleItemCount == totalItemCount) &&
                null != page && (page.CurrentPage < page.PageCount)
                && !isAddLoading) {
            isAddLoading = true;
            getFinancingreCommendReport(ADD_REPORT, page.CurrentPage + 1);
        }
    }
}
