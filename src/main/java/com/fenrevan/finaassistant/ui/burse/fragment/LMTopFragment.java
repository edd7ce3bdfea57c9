/*
 * Shows a paged ranking list of red packets in a pull-to-refresh list, fetching 20 rows per page
 * from BURSE_TOP_LIST. Building the view for the first time requests page 1. A pull-down records
 * state down and requests page 1 again; a pull-up records state up and requests currentPage + 1.
 * One callback handles every reply and reads curState to decide whether rows replace or extend
 * lists, which TopAdapter displays, and whether an empty or failed first load shows the prompt
 * view. Pull-up is turned off when the server reports no next page or once five pages are loaded.
 */
package com.fenrevan.finaassistant.ui.burse.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseFragment;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.burse.adapter.TopAdapter;
import com.fenrevan.finaassistant.ui.burse.bean.TopsRankingList;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * @description 红包排行榜
 */
public class LMTopFragment extends BaseFragment implements
        PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * Tag attached to every list request, so the callback can match replies and onDestroy can hand
     * the same tag to okHttp.cancelTag.
     */
    private static final String GETTOPINFO = "LMTopFragment.gettopinfo";
    /**
     * The page number is appended last, so getData(3) requests a URL ending in
     * Paging.CurrentPage=3.
     */
    private static final String HOSTURL = ConstantValues.uri.BURSE_TOP_LIST
            + "?Paging.PageSize=20&Paging.CurrentPage=";
    /**
     * Load states written to curState; init holds only until the first pull gesture, since no code
     * sets curState back to init.
     */
    private static final int init = 1;
    private static final int down = 2;
    private static final int up = 3;

    private View rootView, empty, loading;
    private TextView emptyText;
    private PullToRefreshListView list_new_top;
    private OkStringCallBack okStringCallBack;
    private TopAdapter adapter;
    /**
     * Backing list shared with TopAdapter; each change to it is followed by notifyDataSetChanged.
     */
    private List<TopsRankingList.TopsInfo> lists = new ArrayList<>();
    //默认页面为初始化状态
    private int curState = init;
    /**
     * Last page merged into lists; a pull-up asks for the page after it, and the value only moves
     * once a reply parses.
     */
    private int currentPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Recreated on every onCreateView; getData always passes whichever instance is current.
        initCallBack();

        // The view tree and the first request are built once; a later onCreateView reuses rootView
        // with its rows instead of reloading.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fg_lm_news, container, false);
            initView();
        }

        // A cached rootView may still be attached to the previous container, and Android refuses
        // to add a view that already has a parent, so it is detached first.
        final ViewGroup containerOfRoot = (ViewGroup) rootView.getParent();
        if (containerOfRoot != null) {
            containerOfRoot.removeView(rootView);
        }

        return rootView;

    }

    @Override
    public void onDestroy() {
        // Cancels the pending list request by tag before the fragment goes away.
        okHttp.cancelTag(GETTOPINFO);
        super.onDestroy();
    }

    private void initCallBack() {
        okStringCallBack = new OkStringCallBack(this) {

            @Override
            public void onResponse(Object tag, Response response, String t) {
                if (tag.equals(GETTOPINFO)) {
                    TopsRankingList info = GsonUtils.jsonToBean(t,
                            TopsRankingList.class);
                    if (info != null) {
                        // 加载成功后设置currentPage的值
                        if (curState == up) {
                            // The counter advances whenever a pull-up reply parses, even one with
                            // no rows; from page 2, a parsed pull-up reply makes it 3.
                            currentPage++;
                        }
                        if (info.Data != null && info.Data.size() > 0) {
                            // 加载成功后当状态为下拉刷新的时候将currentPage设为1
                            if (curState == down) {
                                // A pull-down replaces the rows with page 1 only once a page with
                                // rows arrives, so a failed refresh keeps the old rows.
                                currentPage = 1;
                                lists.clear();
                            }
                            lists.addAll(info.Data);
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty result shows the prompt only on the initial load; an empty
                            // page after a pull keeps the existing rows.
                            if (curState == init) {
                                empty.setVisibility(View.VISIBLE);
                                emptyText.setText("抱歉！当前没有红包榜最新的信息");
                                emptyText.setEnabled(false);
                            }
                        }
                        list_new_top.onRefreshComplete();
                        // A false isNextPage leaves pull-down as the only gesture; true re-enables
                        // pull-up.
                        if (info.Paging != null) {
                            list_new_top.setMode(info.Paging.isNextPage() ?
                                    PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }
                    // Runs even when parsing yields null, so a reply that cannot be parsed still
                    // stops the refresh indicator and hides the loading view.
                    list_new_top.onRefreshComplete();
                    if (loading.getVisibility() == View.VISIBLE) {
                        loading.setVisibility(View.GONE);
                    }
                    // Caps loading at five pages: currentPage grows by one per parsed pull-up
                    // reply, so after four pull-ups from page 1 it is 5, and pull-up is turned off
                    // whatever the server's paging flag said.
                    if (currentPage == 5) {
                        list_new_top.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                if (tag.equals(GETTOPINFO)) {
                    // A failed first load turns the prompt text into a tap-to-retry message; later
                    // failures show a toast instead, and only while Hidden is false.
                    if (curState == init) {
                        empty.setVisibility(View.VISIBLE);
                        emptyText.setText("获取数据失败，点我重新获取");
                        emptyText.setEnabled(true);
                    } else if (!Hidden) {
                        PromptManager.ToastMessage(getActivity(), R.string.prompt_fail);
                    }
                    list_new_top.onRefreshComplete();
                    if (loading.getVisibility() == View.VISIBLE) {
                        loading.setVisibility(View.GONE);
                    }
                    // Repeats the five-page cap so a failure cannot re-enable pull-up.
                    if (currentPage == 5) {
                        list_new_top.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }
            }
        };
    }

    private void initView() {
        loading = rootView.findViewById(R.id.view_loading);
        empty = rootView.findViewById(R.id.layout_prompt_empty);
        emptyText = (TextView) rootView.findViewById(R.id.tv_prompt_empty_text);
        list_new_top = (PullToRefreshListView) rootView
                .findViewById(R.id.lv_news);
        list_new_top.setOnRefreshListener(this);
        adapter = new TopAdapter(getActivity(), lists);
        list_new_top.setAdapter(adapter);

        // 加载失败点击重新获取数据
        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries page 1 behind the loading view; curState is left unchanged.
                loading.setVisibility(View.VISIBLE);
                empty.setVisibility(View.GONE);
                getData(1);
            }
        });
        // 获取数据
        getData(1);
    }

    /**
     * The parameter is the page to request and shadows the field; the field currentPage itself
     * only changes in onResponse.
     */
    private void getData(int currentPage) {
        okHttp.get(HOSTURL + currentPage, GETTOPINFO, okStringCallBack);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        curState = down;
        getData(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        curState = up;
        // Requests the page after the last merged one, e.g. page 3 when currentPage is 2.
        getData(currentPage + 1);
    }
}
