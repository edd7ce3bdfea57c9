/*
 * Shows a paged, pull-to-refresh list of patch items for the host PatchListActivity's
 * CreditApplicationId, passing 2 as the second getPatchInfo argument. It also shows a hint line
 * and a button that opens MaterialPhotographUploadListActivity. DOWN responses replace the list
 * from page 1 and UP responses append the next page. isFinish allows one scroll-triggered load at
 * a time, and isNextPage comes from the last response. initView enables the button from
 * PactchWaitFragment.isHaveWaitPatch and the activity's isHaveNoUpload, and after a RESULT_OK
 * result changeIsShow enables it from isHaveNoUpload alone.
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
import android.widget.RelativeLayout;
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
import com.ui.visual.photooptimize.activity.MaterialPhotographUploadListActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class PactchAlreadyFragment extends BaseFragment implements
        TransitionLayout.ReloadListener, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * callBack uses these tags to tell a replace-from-page-1 response from an append.
     */
    private static final String DOWN = "PactchAlreadyFragment.Down";
    private static final String UP = "PactchAlreadyFragment.Up";
    private View rootView;
    private ListView listView;
    private View footer;
    private ProgressBar footer_pb;
    private TextView footer_tv;
    private PatchListAdapter adapter;
    private List<Patch.PatchItem> lists = new ArrayList<>();
    /**
     * Holds the last page loaded. An UP request asks for curPage + 1, and only a successful UP
     * response advances it.
     */
    private int curPage = 1;
    private TransitionLayout transitionLayout;
    private PatchListActivity activity;
    private SwipeRefreshLayout refreshLayout;
    private TextView tv_hint;
    private TextView mTvBtn;
    private RelativeLayout mRlBtn;

    private OkCallBack<Patch> callBack = new OkCallBack<Patch>(this, Patch.class) {
        @Override
        public void onResponse(Object tag, Response response, Patch p) {
            // The button row is shown on every successful response and hidden only in onFailure.
            mRlBtn.setVisibility(View.VISIBLE);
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
            // The hint line is visible only while the list holds items.
            if (lists == null || lists.size() == 0) {
                tv_hint.setVisibility(View.GONE);
                transitionLayout.showEmpty("暂无已补件的材料");
            } else {
                tv_hint.setVisibility(View.VISIBLE);
                transitionLayout.showContent();
            }

            isFinish = true;
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onFailure(Object tag, IOException e) {
            // With items on screen, a failure shows a toast only while the fragment is visible and
            // not hidden.
            if (lists != null && lists.size() > 0) {
                if (!Hidden && VisibleToUser) {
                    PromptManager.showToast(getActivity(), R.string.fail_message);
                }
            }
            // The reload view replaces the page only while transitionLayout's loading view is
            // visible, as after reload() or onActivityResult call showLoading(). A failed
            // pull-to-refresh or scroll load in any other state keeps the current screen.
            if (transitionLayout.getLoading().getVisibility() == View.VISIBLE) {
                mRlBtn.setVisibility(View.GONE);
                transitionLayout.showReload();
            }
            isFinish = true;
            refreshLayout.setRefreshing(false);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (PatchListActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (null == rootView) {
            // Uses the same fg_patch_all layout as PactchAllFragment, and also reads its tv_hint,
            // rl_btn and tv_btn views.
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
        okHttp.get(ConstantValues.uri.getPatchInfo(activity.CreditApplicationId, 2, page), tag,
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
        listView.addFooterView(footer);
        listView.setAdapter(adapter);

        tv_hint = (TextView) rootView.findViewById(R.id.tv_hint);
        mRlBtn = (RelativeLayout) rootView.findViewById(R.id.rl_btn);
        mTvBtn = (TextView) rootView.findViewById(R.id.tv_btn);
        mTvBtn.setText("上传全部照片");
        // The static isHaveWaitPatch flag is read only here, when the view is first built.
        if (PactchWaitFragment.isHaveWaitPatch && activity.isHaveNoUpload) {
            mTvBtn.setEnabled(true);
        } else {
            mTvBtn.setEnabled(false);
        }
        mTvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MaterialPhotographUploadListActivity.class);
                intent.putExtra("uploadType", MaterialPhotographUploadListActivity.patch_UPLOAD);
                intent.putExtra("CreditApplicationId", activity.CreditApplicationId);
                // The activity starts this with request code 100, so the result is delivered to
                // the activity's onActivityResult.
                activity.startActivityForResult(intent, 100);
            }
        });
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // The footer counts in totalItemCount. Example: 20 items plus the footer give 21, and with
        // the first visible item at 15 and 6 visible, the sum is 21, so the next page is
        // requested.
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
        // Pull-to-refresh fetches page 1 with DOWN and leaves isFinish unchanged.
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
        if (resultCode == Activity.RESULT_OK) {
            // The loading view is shown first, so if this refetch fails, onFailure finds it
            // visible and shows the reload view.
            transitionLayout.showLoading();
            changeIsShow();
            getData(1, DOWN);
        }
    }

    /**
     * 功能：根据是否有未上传的照片控制按钮是否可用
     */
    private void changeIsShow() {
        // This guards against mTvBtn not having been created yet by initView.
        if (mTvBtn != null) {
            // Unlike initView, only activity.isHaveNoUpload decides the button state here.
            if (activity.isHaveNoUpload) {
                mTvBtn.setEnabled(true);
            } else {
                mTvBtn.setEnabled(false);
            }
        }
    }
}
