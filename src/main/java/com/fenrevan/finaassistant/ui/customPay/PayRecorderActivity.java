/*
 * Lists the user's payment history page by page in a pull-to-refresh list, optionally filtered by
 * a keyword returned from the search screen. Every request goes through getData with tag 10000 and
 * arrives at one shared callback. That callback appends the page to datas, refreshes the adapter
 * and toggles the empty-state view. page is the shared cursor: pull-down and a new search reset it
 * to 1 and clear datas, pull-up advances it, and a failed pull steps it back. A TransitionLayout
 * covers the list until the first response and offers a reload if that first request fails.
 */
package com.fenrevan.finaassistant.ui.customPay;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.customPay.bean.PayRecorderObjectBean;
import com.fenrevan.finaassistant.ui.customPay.cell.CellPayRecorder;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

public class PayRecorderActivity extends BaseActivity implements View.OnClickListener, TransitionLayout.ReloadListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * Request code for the search screen; onActivityResult acts only on results that carry it.
     */
    static final int RECORD = 100;
    private PullToRefreshListView mList;
    private TransitionLayout mLoading;
    private LinearLayout errContent;
    private String searchKey;
    private ArrayList<Object> datas;
    private int page = 1;
    private int size = 10;
    /**
     * Stays false until the first successful response, and decides whether a callback should
     * reveal the content or just end a pull gesture.
     */
    private boolean isShowedContent = false;
    private OkStringCallBack okStringCallBack;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_customer_pay_recorder);
        initCallBack();
        initView();
        initData();
        initListener();
    }

    private void initListener() {
        mLoading.setReloadListener(this);
        mList.setOnRefreshListener(this);
    }

    private void initCallBack() {
        okStringCallBack = new OkStringCallBack(this) {
            @Override
            public void onResponse(Object tag, Response response, String t) {
                // The first response hides the loading layout; later responses end the refresh
                // animation that a pull gesture started.
                if (isShowedContent) {
                    mList.onRefreshComplete();
                } else {
                    isShowedContent = true;
                    mLoading.showContent();
                }
                if (tag.equals(10000)) {
                    PayRecorderObjectBean beans = new PayRecorderObjectBean(t);
                    if (beans.Date.size() > 0) {
                        // Pages are appended, so pull-up keeps the earlier rows; paths that start
                        // over clear datas before requesting.
                        datas.addAll(beans.Date);
                    }
                    baseAdapter.notifyDataSetChanged();
                    // The empty-state view appears only when no rows are held at all, not when a
                    // later page comes back empty.
                    if (datas.size() > 0) {
                        errContent.setVisibility(View.GONE);
                    } else {
                        errContent.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                if (isShowedContent) {
                    mList.onRefreshComplete();
                    // Undoing the increment from onPullUpToRefresh lets the next pull-up ask for
                    // the same page again: if page 3 fails, page drops back to 2 and the next pull
                    // requests 3 again.
                    if (page > 1) {
                        page--;
                    }
                } else {
                    // When no content has been shown yet, a failure leaves the loading layout
                    // showing a retry button that calls reload.
                    mLoading.showReload("数据请求失败", "重新刷新");
                }
            }
        };
    }

    private void initView() {
        new ToolBarUtil(this).setToolBar("付费记录", this, "搜索", this);
        mLoading = (TransitionLayout) findViewById(R.id.pay_recorder_search_loading);
        mList = (PullToRefreshListView) findViewById(R.id.pay_recorder_search_list);
        errContent = (LinearLayout) findViewById(R.id.err_icon_content);
        errContent.setVisibility(View.GONE);
    }

    private void initData() {
        datas = new ArrayList<>();
        mList.setAdapter(baseAdapter);
        getData(1);
    }

    private void getData(int len) {
        String url;
        // With page 2 and no keyword, the query is ?Paging.PageSize=10&Paging.CurrentPage=2; a
        // keyword is appended URI-encoded as the Keyword parameter.
        if (searchKey == null) {
            url = ConstantValues.uri.PAY_HISTORY + "?Paging.PageSize=" + size + "&Paging.CurrentPage=" + page;
        } else {
            url = ConstantValues.uri.PAY_HISTORY + "?Paging.PageSize=" + size + "&Paging.CurrentPage=" + page + "&Keyword=" + Uri.encode(searchKey);
        }
        okHttp.get(url, 10000, okStringCallBack);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 搜索页返回时可能未带结果
        if (requestCode == RECORD && data != null && data.getExtras() != null) {
            // The search screen returns its keyword under the "data" extra, and starting over from
            // page 1 with an empty list keeps rows from the old keyword out of the results.
            searchKey = data.getExtras().getString("data");
            page = 1;
            datas.clear();
            getData(1);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent it;
        int vid = v.getId();
        switch (vid) {
            case R.id.toolbar_iv_back:
                finish();
                break;
            case R.id.toolbar_tv_right:
                it = new Intent(this, CustomPayRecorderSearch.class);
                // Started for a result, so the chosen keyword comes back through onActivityResult
                // with RECORD.
                startActivityForResult(it, RECORD);
                break;
        }
    }

    BaseAdapter baseAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each element of datas is cast to RecorderObjectInfo, so only that type may be stored
            // there; a new cell is built on every call instead of reusing convertView.
            PayRecorderObjectBean.RecorderObjectInfo info = (PayRecorderObjectBean.RecorderObjectInfo) datas.get(position);
            CellPayRecorder cell = new CellPayRecorder(PayRecorderActivity.this);
            cell.setModel(info);
            return cell;
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down starts over: it sets page back to 1, empties the list on screen at once, then
        // requests the first page.
        page = 1;
        datas.clear();
        baseAdapter.notifyDataSetChanged();
        getData(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (page != 0) {
            // The pre-increment moves the field before the request is built, because getData reads
            // the page number from the field.
            getData(++page);
        }
    }

    @Override
    public void reload() {
        // Retrying from the failure screen shows the spinner again and re-requests the current
        // page; isShowedContent is still false, so the result is handled like the first load.
        mLoading.showLoading();
        getData(1);
    }
}
