/*
 * Shows a paged declaration history in a pull-to-refresh list, fetching 20 entries per request and
 * rendering them through DeclareHistoryAdapter. onCreate builds the callback before initData sends
 * the first request, because getData passes okStringCallBack. Responses tagged TAG_GET update the
 * shared page and datas fields: page 1 replaces the rows, later pages append, and reaching the
 * last page turns off pulling up. Pulling down or reloading fetches page 1 again, pulling up asks
 * for the page after the last one received, and tapping a row opens DeclareResultAcitivity with
 * that entry.
 */
package com.fenrevan.finaassistant.ui.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.Page;
import com.fenrevan.finaassistant.ui.product.adapter.DeclareHistoryAdapter;
import com.fenrevan.finaassistant.ui.product.bean.DeclareHistoryBean;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import okhttp3.Response;

public class DeclareHistoryActivity extends BaseActivity implements TransitionLayout.ReloadListener, PullToRefreshBase.OnRefreshListener2<ListView> {


    private TransitionLayout mLoading;
    private PullToRefreshListView mList;
    private DeclareHistoryAdapter adapter;
    private ArrayList<DeclareHistoryBean.DeclareHistoryInfo> datas;
    /**
     * The paging info from the last response that carried one. It stays null until then, and while
     * it is null pulling up loads nothing.
     */
    private Page page;
    private final String TAG_GET = "DeclareHistoryActivity.TAG_GET";
    private OkStringCallBack okStringCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_declare_history);
        initCallBack();
        initView();
        initData();
        initListener();
    }


    private void initCallBack() {
        okStringCallBack = new OkStringCallBack(this) {
            @Override
            public void onResponse(Object o, Response response, String s) {
                // The tag check lets this one shared callback ignore responses that belong to
                // other requests.
                if (TAG_GET.equals(o)) {
                    mList.onRefreshComplete();
                    DeclareHistoryBean declareHistoryBean = GsonUtils.jsonToBean(s, DeclareHistoryBean.class);
                    // A response without Paging keeps the previous page, so the clear and mode
                    // decisions below go by the last known paging.
                    if (declareHistoryBean != null && declareHistoryBean.Paging != null) {
                        page = declareHistoryBean.Paging;
                    }
                    // Only a page-1 response replaces the rows. For example, a pull down clears
                    // and refills the list, while a response for page 2 appends after page 1's
                    // rows.
                    if (page != null && page.CurrentPage == 1) {
                        datas.clear();
                    }
                    if (declareHistoryBean != null && declareHistoryBean.Data != null) {
                        datas.addAll(declareHistoryBean.Data);
                    }
                    adapter.notifyDataSetChanged();
                    if (datas != null && datas.size() > 0) {
                        mLoading.showContent();
                    } else {
                        mLoading.showEmpty("暂无申报历史");
                    }
                    // For example, CurrentPage 3 of PageCount 3 allows only pulling down; any
                    // earlier page allows both directions, so the next page can be requested.
                    if (page != null && page.CurrentPage == page.PageCount) {
                        mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        mList.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                }
            }

            @Override
            public void onFailure(Object o, IOException e) {
                if (TAG_GET.equals(o)) {
                    // While the first-load overlay is still showing, a failure switches it to a
                    // reload prompt. Otherwise only the refresh indicator stops, and the rows
                    // already loaded stay.
                    if (mLoading.isLoading()) {
                        mLoading.showReload("数据请求失败,当前网络环境不给力,请重试刷新", "重新刷新");
                    } else {
                        mList.onRefreshComplete();
                    }
                }
            }
        };
    }

    private void initView() {
        ToolBarUtil toolBarUtil=new ToolBarUtil(this);
        toolBarUtil.setToolBar("申报历史", this);
        mLoading = (TransitionLayout) findViewById(R.id.consult_tl_loading);
        mList = (PullToRefreshListView) findViewById(R.id.listview);
    }

    private void initData() {
        datas = new ArrayList<>();
        adapter = new DeclareHistoryAdapter(this, datas);
        mList.setAdapter(adapter);
        mList.setMode(PullToRefreshBase.Mode.BOTH);
        getData(1);
    }

    private void initListener() {
        mLoading.setReloadListener(this);
        mList.setOnRefreshListener(this);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DeclareHistoryActivity.this, DeclareResultAcitivity.class);
                // The position counts the header row that PullToRefreshListView adds, so
                // subtracting one indexes datas. The cast requires the entry class to implement
                // Serializable.
                intent.putExtra("data", (Serializable) datas.get(position - 1));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the pending list request here keeps a late response from updating views of a
        // finished activity.
        okHttp.cancelTag(TAG_GET);
        super.onDestroy();
    }

    private void getData(int requestPage) {
        // For example, requestPage 3 appends ?Paging.PageSize=20&Paging.CurrentPage=3 to the
        // declare endpoint.
        requestNetwork(ConstantValues.uri.getDeclare() + "?Paging.PageSize=20" + "&Paging.CurrentPage=" + requestPage, TAG_GET);
    }

    private void requestNetwork(String uri, String tag) {
        okHttp.get(uri, tag, okStringCallBack);
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        getData(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (page != null) {
            getData(page.CurrentPage + 1);
        } else {
            // With no paging known there is no next page to ask for, so the pull-up indicator is
            // stopped at once.
            mList.onRefreshComplete();
        }
    }

    @Override
    public void reload() {
        // The loading overlay is shown first so that a failed retry lands on the reload prompt
        // again rather than on the refresh indicator.
        mLoading.showLoading();
        getData(1);
    }
}
