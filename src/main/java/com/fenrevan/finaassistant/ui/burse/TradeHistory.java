/*
 * Lists wallet transactions page by page in a pull-to-refresh list. The wallet id comes from a
 * Burse.Result, taken from the KEY_BURSE extra when present or else fetched by getMyBurse, whose
 * GET_BURSE response chains into a page-1 details request. The shared callback replaces the rows
 * for DOWN and appends them for UP, tracks curPage from the server's paging info, and enables
 * pull-up only while a next page exists. TransitionLayout serves as the list's empty view and
 * switches between empty, reload, loading and content states.
 */
package com.fenrevan.finaassistant.ui.burse;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.burse.adapter.RedHistoryAdapter;
import com.fenrevan.finaassistant.ui.burse.bean.Burse;
import com.fenrevan.finaassistant.ui.burse.bean.BurseDetail;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class TradeHistory extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, TransitionLayout.ReloadListener {
    /**
     * Request tags: DOWN replaces the rows, UP appends them, and GET_BURSE loads the wallet.
     */
    private static final String DOWN = "TradeHistory.DOWN", UP = "TradeHistory.UP", GET_BURSE = "TradeHistory.Save";
    private PullToRefreshListView lists;
    /**
     * Last page received, taken from the server's Paging.CurrentPage, so a pull-up requests
     * curPage + 1.
     */
    private int curPage = 1;
    private List<BurseDetail.Data> datas = new ArrayList<>();
    private RedHistoryAdapter adapter;
    private ToolBarUtil barUtil;
    /**
     * Holds the wallet id used by getBurseDetails; while it is null, getData fetches the wallet
     * first.
     */
    private Burse.Result result;
    public static final String KEY_BURSE = "key_burse", KEY_RESULT = "key_burseResult";
    private TransitionLayout transitionLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_burse_redhistory);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        okHttp.cancelTag(UP);
        okHttp.cancelTag(DOWN);
        okHttp.cancelTag(GET_BURSE);
        super.onDestroy();
    }

    private void initView() {
        barUtil = new ToolBarUtil(this);
        barUtil.setToolBar("钱包明细", this);
        barUtil.setStyle(5);
        lists = (PullToRefreshListView) findViewById(R.id.lv_burse_history_lists);
        transitionLayout = (TransitionLayout) findViewById(R.id.transitionLayout);
        transitionLayout.setReloadListener(this);
        lists.setEmptyView(transitionLayout);
        lists.setOnRefreshListener(this);
    }

    private void initData() {
        adapter = new RedHistoryAdapter(this, datas);
        lists.setAdapter(adapter);
        Burse burse = (Burse) getIntent().getSerializableExtra(KEY_BURSE);
        // A Burse extra with no result shows the empty state without any request; no extra at all
        // triggers a wallet fetch.
        if (burse != null) {
            if (burse.getResult() != null) {
                this.result = burse.getResult();
                getBurseDetails(1, DOWN);
            } else {
                transitionLayout.showEmpty("暂无交易记录");
            }
        } else {
            getMyBurse();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Goes through getData so a refresh still works when the wallet was never loaded.
        getData(1, DOWN);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Requests the page after curPage, tagged UP so its rows are appended.
        getBurseDetails(curPage + 1, UP);
    }

    private OkStringCallBack callBack = new OkStringCallBack(this) {
        @Override
        public void onResponse(Object tag, Response response, String t) {

            if (tag.equals(GET_BURSE)) {
                Burse burse = GsonUtils.jsonToBean(t, Burse.class);
                // A failed parse or a missing result shows the empty state and stops the refresh
                // indicator.
                result = burse != null ? burse.getResult() : null;
                if (result != null) {
                    getBurseDetails(1, DOWN);
                } else {
                    transitionLayout.showEmpty("暂无交易记录");
                    lists.onRefreshComplete();
                }
            } else {
                if (tag.equals(DOWN)) {
                    // Cleared before parsing so that a pull-down replaces every row.
                    datas.clear();
                }
                BurseDetail temp = GsonUtils.jsonToBean(t, BurseDetail.class);
                if (temp != null) {
                    // Rows are appended only when the page has data; an empty page leaves the
                    // existing rows.
                    if (temp != null && temp.getData() != null && temp.getData().size() > 0) {
                        datas.addAll(temp.getData());
                        adapter.notifyDataSetChanged();
                    }
                    // Example: after page 2 arrives with isNextPage true, the mode is BOTH and the
                    // next pull-up asks for page 3; without a next page, only pull-down stays
                    // enabled.
                    curPage = temp.Paging.CurrentPage;
                    lists.onRefreshComplete();
                    lists.setMode(temp.Paging.isNextPage() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    lists.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                // Empty or content state is chosen after every details response from the total row
                // count.
                if (null == datas || datas.size() == 0) {

                    transitionLayout.showEmpty("暂无交易记录");
                } else {
                    transitionLayout.showContent();
                }
                lists.onRefreshComplete();
            }
        }

        @Override
        public void onFailure(Object tag, IOException e) {
            // Any failure, whatever its tag, stops the refresh indicator and offers a reload.
            lists.onRefreshComplete();
            transitionLayout.showReload();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_iv_back:
                finish();
                break;
        }
    }

    /**
     * Click handler from the layout that refetches the wallet and, through it, page 1.
     */
    public void get_data(View v) {
        getMyBurse();
    }

    /**
     * The tag argument is not used: page requests made here are always tagged DOWN, so they
     * replace the list.
     */
    private void getData(int page, String tag) {
        if (result == null) {
            getMyBurse();
        } else {
            getBurseDetails(page, DOWN);
        }
    }

    @Override
    public void reload() {
        transitionLayout.showLoading();
        getData(1, DOWN);
    }

    private void getBurseDetails(int curPage, String tag) {
        // Page size is fixed at 20, and the wallet id and page number go in the query string;
        // result must already be set.
        okHttp.get(ConstantValues.uri.BURSE_DETAILS + "?PersonWalletId=" + result.getPersonWalletId() +
                "&Paging.PageSize=20&Paging.CurrentPage=" + curPage, tag, callBack);
    }

    private void getMyBurse() {
        okHttp.get(ConstantValues.uri.MY_BURSE, GET_BURSE, callBack);
    }
}
