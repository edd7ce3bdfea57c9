/*
 * Shows a paged, pull-to-refresh list of application history for the id stored under USERID in the
 * UserInfo preferences. onCreate builds the response callback before the views are found, the
 * adapter is bound and page 1 is requested, so the callback exists before any request is sent.
 * Every request goes through getData and is answered by that one shared callback. The callback
 * replaces the rows on page 1, appends them on later pages, and turns off pull-up once the last
 * page is shown.
 */
package com.fenrevan.finaassistant.ui.recommend.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.Page;
import com.fenrevan.finaassistant.ui.recommend.adapter.AccompanyHistoryAdapter;
import com.fenrevan.finaassistant.ui.recommend.bean.AccompanyHistoryBean;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

public class AccompanyHistoryActivity extends BaseActivity {

    private TransitionLayout mLoading;
    private PullToRefreshListView mList;
    //请求注册历史标签
    private final String TAG_GET_HISTORY = "RegisterHistoryActivity.TAG_GET_HISTORY";
    private OkStringCallBack okStringCallBack;
    /**
     * Backing list shared with the adapter. It is only cleared and refilled in place, so the
     * adapter always sees this same list.
     */
    private ArrayList<AccompanyHistoryBean.AccompanyHistoryBeanInfo> datas = new ArrayList<>();

    private AccompanyHistoryAdapter registerHistoryAdapter;
    private String customerPersonInfoId;
    /**
     * Paging from the most recent non-empty response. It stays null until one arrives, and while
     * it is null pull-up sends no request.
     */
    private Page paging;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_accompany_history);
        initCallBack();
        initView();
        initData();
        initListener();
    }

    /**
     * 初始化请求回调
     */
    private void initCallBack() {
        // The single handler for both first loads and pull gestures. Each of its branches stops
        // the refresh indicator and picks a view state.
        okStringCallBack = new OkStringCallBack(this) {
            @Override
            public void onResponse(Object tag, Response response, String t) {
                AccompanyHistoryBean registerHistoryBean = GsonUtils.jsonToBean(t, AccompanyHistoryBean.class);
                // An empty Data list shows the empty view only when no rows are loaded yet.
                if (registerHistoryBean != null && registerHistoryBean.Data != null && registerHistoryBean.Data.size() > 0 && registerHistoryBean.Paging != null) {
                    // Paging is stored only when rows arrived, so an empty reply leaves the
                    // previous page position in place.
                    paging = registerHistoryBean.Paging;
                    mLoading.showContent();
                    mList.onRefreshComplete();
                    // Page 1 comes from the first load, a reload or a pull-down, so it replaces
                    // the rows. Later pages append. For example, after pages 1 and 2 (40 rows), a
                    // pull-down that returns 20 rows leaves 20.
                    if (registerHistoryBean.Paging.CurrentPage == 1) {
                        datas.clear();
                    }
                    datas.addAll(registerHistoryBean.Data);
                    registerHistoryAdapter.notifyDataSetChanged();
                } else {
                    mList.onRefreshComplete();
                    if (datas.isEmpty()) {
                        mLoading.showEmpty("暂无开通历史");
                    } else {
                        mLoading.showContent();
                    }
                }

                // With PageCount 3, after page 3 loads only pull-down remains. On pages 1 and 2
                // both directions work. While paging is null, BOTH is used.
                if (paging != null && paging.CurrentPage == paging.PageCount) {
                    mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    mList.setMode(PullToRefreshBase.Mode.BOTH);
                }
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                // While the full-screen loader is up, the reload screen replaces it. After a pull
                // gesture, the indicator is stopped and a toast is shown instead.
                if (mLoading.isLoading()) {
                    mLoading.showReload();
                } else {
                    mList.onRefreshComplete();
                    PromptManager.ToastMessage(AccompanyHistoryActivity.this, R.string.prompt_fail);
                }
            }
        };

    }

    private void initView() {
        ToolBarUtil toolBarUtil = new ToolBarUtil(this);
        toolBarUtil.setToolBar("申请历史", this);
        mList = (PullToRefreshListView) findViewById(R.id.register_history_list);
        mLoading = (TransitionLayout) findViewById(R.id.empty_loading);
    }

    private void initData() {
        // Falls back to an empty default, which is placed into the query unchanged.
        customerPersonInfoId = Preferences.getString(this, "UserInfo", "USERID", "");
        registerHistoryAdapter = new AccompanyHistoryAdapter(this, datas);
        mList.setAdapter(registerHistoryAdapter);
        // The first load passes false, so getData does not call showLoading itself.
        getData(1, false);
    }

    private void initListener() {
        mLoading.setReloadListener(new TransitionLayout.ReloadListener() {
            @Override
            public void reload() {
                // A reload starts over at page 1 and shows the loader, so a second failure brings
                // back the reload screen rather than a toast.
                getData(1, true);
            }
        });
        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData(1, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Continues from the last page received. Before any non-empty page has arrived,
                // the pull sends nothing.
                if (paging != null) {
                    getData(paging.CurrentPage + 1, false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the toolbar back button is handled, and it closes the screen.
        switch (v.getId()) {
            case R.id.toolbar_iv_back:
                finish();
                break;
        }
    }

    /**
     * 获取申请历史信息
     */
    private void getData(int page, boolean isShowLoading) {
        if (isShowLoading) {
            mLoading.showLoading();
        }
        // Sent through the okHttp client inherited from BaseActivity. Page size is fixed at 20, so
        // page 2 asks for Paging.CurrentPage=2, meaning rows 21 to 40, for this customer id.
        okHttp.get(ConstantValues.uri.getAccompanyHistory() + "?Paging.PageSize=20&Paging.CurrentPage=" + page + "&CustomerPersonInfoId=" + customerPersonInfoId, TAG_GET_HISTORY, okStringCallBack);
    }
}
