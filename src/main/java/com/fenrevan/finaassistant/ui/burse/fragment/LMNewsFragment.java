/*
 * Shows a paged list of news ranking entries in a pull-to-refresh list, loading 20 entries per
 * request. The first onCreateView inflates and wires the views, then requests page 1. Pull
 * gestures set curState and request either page 1 or the page after currentPage. One shared
 * callback parses each response and either replaces or extends lists, which NewsAdapter also
 * holds. It then advances currentPage and switches the pull mode from the server's paging info.
 * The root view is kept across onCreateView calls, while the callback is rebuilt on every call.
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
import com.fenrevan.finaassistant.ui.burse.adapter.NewsAdapter;
import com.fenrevan.finaassistant.ui.burse.bean.NewsRankingList;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class LMNewsFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Request states read by the callback: init is the first load, down a pull-to-refresh, up a
     * load-more; curState keeps the last value set.
     */
    private static final int init = 1;
    private static final int down = 2;
    private static final int up = 3;
    private int curState = init;
    /**
     * Highest page counted as loaded; it only advances when a response arrives while curState is
     * up, e.g. 1 becomes 2 after a pull-up that requested page 2.
     */
    private int currentPage = 1 ;

    private static final String GETNEWSINFO = "LMNewsFragment.GetNewsInfo";
    /**
     * Ends with the CurrentPage parameter so that getData only has to append the page number.
     */
    private static final String HOSTURL = ConstantValues.uri.BURSE_WINING_LIST +
            "?Paging.PageSize=20&Paging.CurrentPage=";

    private PullToRefreshListView list_new_top;

    /**
     * The same list instance is handed to NewsAdapter, so changing it and calling
     * notifyDataSetChanged is how rows are refreshed.
     */
    private List<NewsRankingList.NewsInfo> lists = new ArrayList<>();

    private NewsAdapter adapter;

    private View rootView;
    private View loading;
    private View empty;
    private TextView emptyText;
    private OkStringCallBack okStringCallBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The callback is recreated on every call, but views and the first request are only set up
        // when rootView is still null.
        initCallBack();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fg_lm_news, container, false);
            initView();
        }
        // A cached view still attached to an old parent must be detached, because Android throws
        // when a view with a parent is added to another container.
        ViewGroup viewGroup = (ViewGroup)rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        okHttp.cancelTag(GETNEWSINFO);
        super.onDestroy();
    }
    private void initCallBack(){
        okStringCallBack = new OkStringCallBack(this) {
            @Override
            public void onResponse(Object tag, Response response, String t) {
                // Any other tag routed to this callback is ignored.
                if (tag.equals(GETNEWSINFO)) {
                    NewsRankingList info = GsonUtils.jsonToBean(t, NewsRankingList.class);
                    if (info != null) {
                        // This counts the page even if its Data turns out to be empty.
                        if (curState == up) {
                            currentPage++;
                        }
                        if (info.Data != null && info.Data.size() > 0) {
                            // A refresh only clears old items once new ones have arrived, so an
                            // empty refresh leaves the current list visible.
                            if (curState == down) {
                                currentPage = 1;
                                lists.clear();
                            }
                            lists.addAll(info.Data);
                            adapter.notifyDataSetChanged();
                        } else {
                            // The empty prompt is only shown for the first load; empty results on
                            // later pulls change nothing.
                            if (curState == init){
                                empty.setVisibility(View.VISIBLE);
                                emptyText.setText("抱歉！当前没有红包榜最新的信息");
                                emptyText.setEnabled(false);
                            }
                        }
                        list_new_top.onRefreshComplete();
                        if (info.Paging != null) {
                            // Pull-up is only allowed while the server reports another page.
                            list_new_top.setMode(info.Paging.isNextPage() ? PullToRefreshBase.Mode.BOTH
                                    : PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }
                    list_new_top.onRefreshComplete();
                    // The loading view is hidden whether parsing succeeded or returned null.
                    if (loading.getVisibility() == View.VISIBLE) {
                        loading.setVisibility(View.GONE);
                    }
                    // no more paging after the fifth page
                    if (currentPage == 5) {
                        list_new_top.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }

                }

            }

            @Override
            public void onFailure(Object tag, IOException e) {
                if (tag.equals(GETNEWSINFO)){
                    // A failed first load shows the empty layout with a retry message. Tapping it,
                    // via the listener in initView, hides the layout and requests page 1 again.
                    if (curState == init){
                        empty.setVisibility(View.VISIBLE);
                        emptyText.setText("获取数据失败，点我重新获取");
                        emptyText.setEnabled(true);
                    }else {
                        // Failures after the first load only show a toast, and only while Hidden
                        // is false.
                        if (!Hidden){
                            PromptManager.ToastMessage(getActivity(),R.string.prompt_fail);
                        }
                    }
                    list_new_top.onRefreshComplete();
                    if (loading.getVisibility() == View.VISIBLE) {
                        loading.setVisibility(View.GONE);
                    }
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
        list_new_top = (PullToRefreshListView) rootView.findViewById(R.id.lv_news);
        list_new_top.setOnRefreshListener(this);
        adapter = new NewsAdapter(getActivity(),lists);
        list_new_top.setAdapter(adapter);
        // Shows the spinner before the request so that the callback's hide step has something to
        // clear.
        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading.setVisibility(View.VISIBLE);
                empty.setVisibility(View.GONE);
                getData(1);
            }
        });
        getData(1);
    }

    private void getData(int page) {
        okHttp.get(HOSTURL + page, GETNEWSINFO, okStringCallBack);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        curState = down;
        getData(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // currentPage is left unchanged here; e.g. with currentPage 3 page 4 is requested, and the
        // callback raises currentPage to 4 on response.
        curState = up;
        getData(currentPage + 1);
    }
}
