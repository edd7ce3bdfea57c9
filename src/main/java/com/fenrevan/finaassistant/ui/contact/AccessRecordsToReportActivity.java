/*
 * Shows a paged list of records for the user id in the "userid" intent extra. It loads page 1 on
 * create, on pull-to-refresh and on retry, and loads the next page when the list is scrolled to
 * its last row. Every response goes through the shared okCallback. That callback either shows the
 * empty prompt, or appends rows to datas and notifies the adapter, clearing the list first when
 * page 1 arrives. The page, curPage and isAddLoading fields are filled by the callback and read by
 * onScroll, which decides whether another page may be requested.
 */
package com.fenrevan.finaassistant.ui.contact;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.Page;
import com.fenrevan.finaassistant.ui.contact.adapter.AccessRecordsToReportAdapter;
import com.fenrevan.finaassistant.ui.contact.bean.AccessRecordsToReportInfo;
import com.fenrevan.finaassistant.ui.contact.bean.ItemAccessRecordsToReport;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

/**
 * 获取记录
 */
public class AccessRecordsToReportActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {


    /**
     * Tag sent with every request here, so onDestroy can cancel them all by this one value.
     */
    private static final String GET = "AccessRecordsToReportActivity.Get";
    private ImageView mTopBack;
    private TextView mTopTitle;
    private ListView mPlvReportList;
    private int curPage;
    private ArrayList<ItemAccessRecordsToReport> datas;
    private AccessRecordsToReportAdapter accessRecordsToReportAdapter;
    private View mRLEmpty;
    private TextView mTvEmpty;
    private TextView mTvRefresh;
    private View mRLLoading;
    private SwipeRefreshLayout mRefush;
    /**
     * Paging info from the last non-empty response. It stays null until then, which keeps onScroll
     * from asking for more pages before the first load.
     */
    Page page;
    private OkStringCallBack okCallback = new OkStringCallBack(this)
    {

        @Override
        public void onResponse(Object tag, Response response, String t) {
            // Both callbacks stop the refresh spinner and clear isAddLoading, so the next scroll
            // to the bottom can send a new request.
            mRefush.setRefreshing(false);
            isAddLoading = false;
            AccessRecordsToReportInfo data = GsonUtils.jsonToBean(t,AccessRecordsToReportInfo.class);
            // A missing or empty Data list goes to noHaveData, whichever page was requested.
            if (null == data.Data || data.Data.size() == 0) {
                noHaveData();
            } else {
                page = data.Paging;
                curPage = data.Paging.CurrentPage;
                // Page 1 (first load, refresh or retry) replaces the list and sets the total on
                // the adapter. Later pages are appended to the rows already there.
                if (curPage == 1) {
                    datas.clear();
                    accessRecordsToReportAdapter.setTotal(data.Paging.TotalCount);
                }
                datas.addAll(data.Data);
                // The loading overlay is visible only on the first load or after retry, so only
                // those responses switch it off.
                if (mRLLoading.getVisibility() == View.VISIBLE) {
                    getDataSuccess();
                }
                if (curPage == data.Paging.PageCount) {

                } else {

                }
                accessRecordsToReportAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailure(Object tag, IOException e) {
            mRefush.setRefreshing(false);
            isAddLoading = false;
            // The error prompt replaces the loading overlay only on a first load or retry. A
            // failed refresh or next-page load keeps the rows already shown.
            if (mRLLoading.getVisibility() == View.VISIBLE) {
                getDataError();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_access_records_to_report);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mTopTitle = findViewById(R.id.top_title);
        mTopBack = findViewById(R.id.top_back);
        mPlvReportList = findViewById(R.id.listview);
        mRLEmpty = findViewById(R.id.layout_prompt_empty2);
        mTvEmpty = findViewById(R.id.tv_prompt_empty_text2);
        mTvRefresh = findViewById(R.id.tv_prompt_empty_refresh);
        mRLLoading = findViewById(R.id.view_loading);
        mRefush = findViewById(R.id.report_srl_refush);
    }

    private void initData() {
        mTopTitle.setText("获取记录");
        mTopBack.setImageResource(R.drawable.generic_icon_back_click);
        mTopBack.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 9),
                DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 11));
        datas = new ArrayList<>();
        accessRecordsToReportAdapter = new AccessRecordsToReportAdapter(this,datas);
        mPlvReportList.setAdapter(accessRecordsToReportAdapter);
        getData(1);
    }

    private void initListener() {
        mTopBack.setOnClickListener(this);
        mTvRefresh.setOnClickListener(this);
        mPlvReportList.setOnScrollListener(this);
        mRefush.setOnRefreshListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.tv_prompt_empty_refresh:
                // Showing the overlay again lets the callback's visibility check pick the success
                // or error view for this retry.
                mRLLoading.setVisibility(View.VISIBLE);
                getData(1);
                break;
            case R.id.top_back:
                finish();
                break;
        }
    }
    /**
     * 成功获取到的数据为空
     */
    private void noHaveData() {
        mRLLoading.setVisibility(View.GONE);
        mRLEmpty.setVisibility(View.VISIBLE);
        mTvEmpty.setText("暂无获取记录");
        mTvRefresh.setVisibility(View.GONE);
    }

    /**
     * 数据请求失败
     */
    private void getDataError() {
        mRLLoading.setVisibility(View.GONE);
        mRLEmpty.setVisibility(View.VISIBLE);
        mTvEmpty.setText("数据请求失败，当前网络状态不给力，请重新刷新！");
        mTvRefresh.setVisibility(View.VISIBLE);
    }
    /**
     * 数据请求成功
     */
    private void getDataSuccess() {
        mRLLoading.setVisibility(View.GONE);
        mRLEmpty.setVisibility(View.GONE);
    }

    /**
     * Asks for the given page of the records of the "userid" extra.
     */
    private void getData(int page) {
        // The page number is appended with "&" after the address built by getAccessRecordsToReport
        // from the "userid" extra.
        okHttp.get(ConstantValues.uri.getAccessRecordsToReport(getIntent().getStringExtra("userid"))
                + "&Paging.CurrentPage=" + page, GET, okCallback);
    }
    /**
     * 取消网络请求
     */
    @Override
    protected void onDestroy() {
        okHttp.cancelTag(GET);
        super.onDestroy();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last row is on screen. For example, first visible 10 plus 5 visible equals
        // a total of 15.
        if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
            // With CurrentPage 2 of PageCount 3, this asks for page 3. At 3 of 3, or while a
            // scroll-started load is pending, nothing is sent.
            if (page != null && page.CurrentPage < page.PageCount && !isAddLoading) {
                isAddLoading = true;
                getData(curPage + 1);
            }
        }
    }

    /**
     * Set only by onScroll and cleared by both callbacks. It blocks duplicate next-page requests
     * while the list stays at the bottom.
     */
    boolean isAddLoading = false;

    @Override
    public void onRefresh() {
        // Page 1 makes the callback clear datas, so a refresh replaces the list instead of
        // appending to it.
        getData(1);
    }
}
