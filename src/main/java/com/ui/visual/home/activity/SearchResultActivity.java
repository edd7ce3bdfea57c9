/*
 * Shows a paged, pull-to-refresh list of friend records that match a search text passed in through
 * the launching Intent. onCreate reads the text and asks for page 1. Pulling down asks for page 1
 * again, and pulling up asks for the page after curIndex; both go through getData, which tags each
 * request DOWN or UP. The shared okCallback uses that tag to decide whether to replace or append
 * rows in datas, takes curIndex from the server's paging info, and switches the inherited
 * TransitionLayout between content, empty and reload states.
 */
package com.ui.visual.home.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.home.adapter.MyFriendInvitedAdapter;
import com.ui.visual.home.bean.MyFriendBean;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class SearchResultActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, TransitionLayout.ReloadListener {

    /**
     * Each value serves twice: as the okHttp tag that onDestroy cancels, and as the marker the
     * callback reads to decide between replacing and appending rows.
     */
    private static final String  DOWN                              = "SearchResultActivity.Down";               //下拉刷新
    private static final String  UP                                = "SearchResultActivity.Up";                 //上拉加载

    private PullToRefreshListView searchResultLv;
    private List<MyFriendBean.FriendInfo> datas   = new ArrayList<>();
    private MyFriendInvitedAdapter adapter;

    /**
     * Holds the last page the server reported, not the last page requested. It is updated only in
     * onResponse, so a failed pull-up leaves it unchanged and the next pull-up asks for the same
     * page again.
     */
    private int                   curIndex        = 1;
    /**
     * Sent as Paging.PageSize in every request.
     */
    private int                   pageSize        = 20;
    private ToolBarUtil           toolbar2;
    /**
     * Never null after onCreate, because URLEncoder.encode throws on a null string.
     */
    private String               mKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_search_result);

        // A missing extra becomes "", so the search runs with an empty text instead of failing.
        mKey = getIntent().getStringExtra("ActivityTransmitKey.SEARCH_CONTENT");
        if (StringUtil.isEmpty(mKey)) {
            mKey = "";
        }
        initView();
        // The first load uses DOWN, so whatever it returns replaces the rows.
        getData(1, DOWN);
    }

    @Override
    protected void onDestroy() {
        okHttp.cancelTag(DOWN);
        okHttp.cancelTag(UP);
        super.onDestroy();
    }

    /**
     * 初始化各窗口部件
     */
    private void initView() {
        toolbar2 = new ToolBarUtil(this);
        toolbar2.setToolBar("搜索结果", this);
        searchResultLv = (PullToRefreshListView) findViewById(R.id.search_result_lv);
        mTLLoading = (TransitionLayout) findViewById(R.id.layout_transition_loading);
        mTLLoading.setReloadListener(this);
        searchResultLv.setOnRefreshListener(this);
        adapter = new MyFriendInvitedAdapter(this);
        searchResultLv.setAdapter(adapter);
        // The header and footer are empty 10dp-high TextViews, so they only add space above the
        // first row and below the last.
        ListView refreshableView = searchResultLv.getRefreshableView();
        LinearLayout header = new LinearLayout(SearchResultActivity.this);
        header.setGravity(Gravity.CENTER);
        TextView header_tv = new TextView(SearchResultActivity.this);
        header_tv.setHeight(DensityUtil.dip2px(this, 10));
        header.addView(header_tv);
        refreshableView.addHeaderView(header);
        LinearLayout footer = new LinearLayout(SearchResultActivity.this);
        footer.setGravity(Gravity.CENTER);
        TextView footer_tv = new TextView(SearchResultActivity.this);
        footer_tv.setHeight(DensityUtil.dip2px(this, 10));
        footer.addView(footer_tv);
        refreshableView.addFooterView(footer);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_iv_back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * The curIndex parameter shadows the field. For example, page 3 builds
     * "...?Paging.PageSize=20&Paging.CurrentPage=3&text=<encoded key>", sent with flag as the tag.
     */
    private void getData(int curIndex, final String flag) {
        // 搜索内容需编码后再拼入查询参数
        String text;
        try {
            text = URLEncoder.encode(mKey, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            text = mKey;
        }
        String uri = ConstantValues.uri.MYRECOMMENDATION + "?Paging.PageSize=" + pageSize + "&Paging.CurrentPage=" + curIndex + "&text=" + text;
        okHttp.get(uri, flag, okCallback);
    }

    private OkStringCallBack okCallback     = new OkStringCallBack(this) {
                                           @Override
                                           public void onResponse(Object tag, Response response, String t) {
                                               // Replies under any other tag are ignored.
                                               if (tag.equals(DOWN) || tag.equals(UP)) {
                                                   MyFriendBean list = GsonUtils.jsonToBean(t, MyFriendBean.class);
                                                   // A body that does not parse goes the same way as a
                                                   // network failure: it shows the reload screen or a
                                                   // toast.
                                                   if (list == null) {
                                                       onFailure(tag, null);
                                                       return;
                                                   }
                                                   mTLLoading.showContent();
                                                   searchResultLv.onRefreshComplete();
                                                   // With CurrentPage 2 and PageCount 5, the mode is
                                                   // BOTH, so pull-up is allowed. With 5 of 5, only
                                                   // pull-down remains. When Paging is missing, both
                                                   // curIndex and the mode keep their old values.
                                                   if (list.Paging != null) {
                                                       curIndex
                                                               = list.Paging.CurrentPage;
                                                       searchResultLv.setMode(curIndex
                                                               < list.Paging.PageCount ? PullToRefreshBase.Mode.BOTH
                                                               : PullToRefreshBase.Mode.PULL_FROM_START);
                                                   }
                                                   // A reply with no rows leaves datas alone even for
                                                   // DOWN, so a pull-down that returns nothing keeps
                                                   // the earlier results on screen.
                                                   if (list.Data != null && list.Data.size() > 0) {
                                                       if (tag.equals(DOWN)) {
                                                           datas.clear();
                                                       }
                                                       datas.addAll(list.Data);
                                                       adapter.setList(datas);
                                                       adapter.notifyDataSetChanged();
                                                   }
                                                   // The empty state shows only when nothing has built
                                                   // up across all pages.
                                                   if (datas == null || datas.size() == 0) {
                                                       mTLLoading.showEmpty("无搜索结果");
                                                   }
                                               }
                                           }

                                           @Override
                                           public void onFailure(Object tag, IOException e) {
                                               // Also reached from onResponse with a null
                                               // exception. With no rows yet, it swaps the whole
                                               // screen for the reload view; otherwise it keeps the
                                               // list and shows a toast.
                                               if (datas == null || datas.size() == 0)
                                                   mTLLoading.showReload();
                                               else
                                                   PromptManager.showToast(SearchResultActivity.this, R.string.fail_message);
                                               searchResultLv.onRefreshComplete();
                                           }
                                       };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        getData(1, DOWN);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Asks for the page after the last one the server confirmed.
        getData(curIndex + 1, UP);

    }

    @Override
    public void reload() {
        // Shows the loading state first, then starts again from page 1 as a replacing load.
        mTLLoading.showLoading();
        getData(1, DOWN);
    }

}
