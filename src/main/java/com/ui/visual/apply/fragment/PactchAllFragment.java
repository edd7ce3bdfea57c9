/*
 * Shows a paged, pull-to-refresh list of patch items for the host PatchListActivity's
 * CreditApplicationId. A request tagged DOWN loads page 1 and replaces the list, and a request
 * tagged UP loads the next page and appends it. callBack tells them apart by tag and updates
 * curPage, the footer and transitionLayout. isFinish blocks a second scroll-triggered load until
 * the current one succeeds or fails, and isNextPage, read from the paging info of the last
 * response, decides whether more pages are requested.
 */
package com.ui.visual.apply.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseFragment;
import com.fenrevan.finaassistant.common.net.callback.OkCallBack;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.activity.PatchListActivity;
import com.ui.visual.apply.adapter.PatchListAdapter;
import com.ui.visual.apply.bean.Patch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class PactchAllFragment extends BaseFragment implements TransitionLayout.ReloadListener,
        AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * callBack uses these tags to tell a replace-from-page-1 response from an append.
     */
    private static final String DOWN = "PactchAllFragment.Down";
    private static final String UP = "PactchAllFragment.Up";
    private View rootView;
    private ListView listView;
    private View footer;
    private ProgressBar footer_pb;
    private TextView footer_tv;
    private PatchListAdapter adapter;
    /**
     * This list is shared with PatchListAdapter, which is notified after items are added.
     */
    private List<Patch.PatchItem> lists = new ArrayList<>();
    /**
     * Holds the last page loaded. An UP request asks for curPage + 1, and only a successful UP
     * response advances it.
     */
    private int curPage = 1;
    private TransitionLayout transitionLayout;
    private PatchListActivity activity;
    private SwipeRefreshLayout refreshLayout;

    private OkCallBack<Patch> callBack = new OkCallBack<Patch>(this,
            Patch.class) {
        @Override
        public void onResponse(Object tag, Response response, Patch p) {
            if (tag.equals(DOWN)) { // 刷新成功
                lists.clear();
                curPage = 1;
            } else {
                curPage++;
            }
            // An empty page leaves the list and adapter untouched, but for UP curPage has already
            // moved on.
            if (p.Data != null && p.Data.size() > 0) {
                lists.addAll(p.Data);
                adapter.notifyDataSetChanged();
            }
            isNextPage = p.Paging.isNextPage();
            if (isNextPage) {
                footer_pb.setVisibility(View.VISIBLE);
                footer_tv.setText("加载中...");
            } else {
                footer_pb.setVisibility(View.GONE);
                footer_tv.setText("已加载全部");
            }
            if (lists == null || lists.size() == 0) {
                transitionLayout.showEmpty("暂无补件的材料");
            } else {
                transitionLayout.showContent();
            }
            // isFinish is reset on success and on failure, so a failed UP load can be
            // requested again by scrolling.
            isFinish = true;
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onFailure(Object tag, IOException e) {
            // With items on screen, a failure keeps them and shows a toast only while the fragment
            // is visible and not hidden. With an empty list it shows the reload view instead.
            if (lists != null && lists.size() > 0) {
                if (!Hidden && VisibleToUser) {
                    PromptManager.showToast(getActivity(), R.string.fail_message);
                }
            } else {
                transitionLayout.showReload();
            }
            isFinish = true;
            refreshLayout.setRefreshing(false);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the host is any other activity.
        activity = (PatchListActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is built and page 1 requested only on the first call, and later calls detach
        // and return the cached view.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fg_patch_all, container, false);
            initView();
            getData(curPage, DOWN);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void getData(int page, String tag) {
        // Passes -1 as the second getPatchInfo argument and the page number as the third.
        okHttp.get(ConstantValues.uri.getPatchInfo(activity.CreditApplicationId, -1, page), tag,
                callBack);
    }

    /**
     * isFinish is false only while a scroll-triggered UP request is in flight.
     */
    private boolean isFinish = true;
    private boolean isNextPage = false;

    private void initView() {
        refreshLayout = (SwipeRefreshLayout) rootView
                .findViewById(R.id.patch_all_refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_light, android.R.color.holo_blue_dark,
                android.R.color.holo_blue_bright);
        listView = (ListView) rootView.findViewById(R.id.patch_all_list);
        transitionLayout = (TransitionLayout) rootView
                .findViewById(R.id.transitionLayout);
        footer = LayoutInflater.from(getActivity()).inflate(R.layout.lv_footer,
                null);
        footer_pb = (ProgressBar) footer.findViewById(R.id.pb_footer);
        footer_tv = (TextView) footer.findViewById(R.id.tv_footer);
        adapter = new PatchListAdapter(activity, lists);
        listView.setOnScrollListener(this);
        transitionLayout.setReloadListener(this);
        // The footer is added before setAdapter and stays as the last row of the list.
        listView.addFooterView(footer);
        listView.setAdapter(adapter);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // The footer counts in totalItemCount, so this fires once the footer row is on screen.
        // Example: 20 items plus the footer give 21, and with the first visible item at 15 and 6
        // visible, 15 + 6 = 21, so page curPage + 1 is requested.
        if ((firstVisibleItem + visibleItemCount == totalItemCount)
                && isNextPage && isFinish) {
            isFinish = false;
            getData(curPage + 1, UP);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh and reload both fetch page 1 with DOWN and leave isFinish unchanged.
        getData(1, DOWN);
    }

    @Override
    public void reload() {
        transitionLayout.showLoading();
        getData(1, DOWN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK triggers a reload, and other result codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            reload();
        }
    }
}
