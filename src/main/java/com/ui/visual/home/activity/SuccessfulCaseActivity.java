/*
 * Shows a paged, pull-to-refresh list of success cases, filtered by one of three product tabs held
 * in the type_three container. curIndex selects the tab. change() restyles the tab labels, and
 * productType() turns the index into the ProductType query value. getSuccessCase sends the request
 * and disables the toolbar's right button until the shared callBack answers. callBack drops
 * replies whose ProductType no longer matches the selected tab, replaces rows on pull-down,
 * appends them on pull-up, and updates curPage and the list mode from the paging info. initView
 * must run before initListener and change, because both read choice.
 */
package com.ui.visual.home.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.home.adapter.SuccessCaseAdapter;
import com.ui.visual.home.bean.SuccessCaseData;
import com.ui.visual.home.bean.SuccessCaseInfo;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

public class SuccessfulCaseActivity extends BaseActivity implements TransitionLayout.ReloadListener {

    public static final int    CODE_REQUEST        = 15;

    /**
     * These double as okHttp request tags and as the marker the callback uses to choose between
     * clearing rows and appending them.
     */
    public static final String PULL_DOWN_REFRESH   = "SuccessCaseActivity.PULL_DOWN_REFRESH";
    public static final String PULL_UP_REFRESH     = "SuccessCaseActivity.PULL_UP_REFRESH";
    /**
     * The selected tab, counted 0, 1, 2 over the LinearLayout children of choice. It drives both
     * the tab styling and the ProductType filter.
     */
    public int                 curIndex            = 0;

    private ArrayList<SuccessCaseData> datas        = new ArrayList<>();             // 接口获取的数据
    private PullToRefreshListView      listview;                                    // 上拉加载控件
    private ToolBarUtil                toolBarUtil;                                 // 标题栏
    private TransitionLayout           transitionLayout;                            // 异步加载状态布局
    private LinearLayout               choice;                                      // 中间部分
    private SuccessCaseAdapter         adapter;                                     // 适配器
    /**
     * Set only from the server's Paging.CurrentPage; a pull-up asks for curPage + 1.
     */
    private int                        curPage             = 0;                     // 当前页
    private boolean                    haveData            = false;                 // 刷新请求获取到数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_success_case);
        initView();
        initListener();
        change();
        getSuccessCase(1, PULL_DOWN_REFRESH);

    }

    private void initView() {
        toolBarUtil = new ToolBarUtil(this);
        toolBarUtil.setToolBar("成功案例", this);
        transitionLayout = (TransitionLayout) findViewById(R.id.transitionLayout);
        choice = (LinearLayout) findViewById(R.id.type_three);
        listview = (PullToRefreshListView) findViewById(R.id.success_case_list_view);
        // The adapter keeps this exact list, and the callback changes it in place with clear and
        // addAll, so notifyDataSetChanged sees the changes. Assigning a new list to datas later
        // would cut the adapter off from it.
        datas = new ArrayList<>();
        adapter = new SuccessCaseAdapter(this, datas);
        listview.setAdapter(adapter);

        transitionLayout.setReloadListener(this);
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getSuccessCase(1, PULL_DOWN_REFRESH);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getSuccessCase(curPage + 1, PULL_UP_REFRESH);
            }
        });
    }

    private OkStringCallBack callBack               = new OkStringCallBack(this) {

                                                        @Override
                                                        public void onResponse(Object tag, Response response, String t) {
                                                            // Runs before the stale-tab check, so the button
                                                            // comes back on even when the reply is dropped.
                                                            toolBarUtil.getRight1().setEnabled(true);
                                                            SuccessCaseInfo result = GsonUtils.jsonToBean(t, SuccessCaseInfo.class);

                                                            // A pull down clears rows before the result is
                                                            // checked. After a tab switch, an empty reply
                                                            // therefore empties the list and shows the empty
                                                            // state instead of leaving the old tab's cases.
                                                            // A reply for a tab that is no longer selected is ignored.
                                                            if (response != null && !productType().equals(response.request().url().queryParameter("ProductType"))) {
                                                                return;
                                                            }

                                                            if (tag.equals(PULL_DOWN_REFRESH)) {
                                                                datas.clear();
                                                            }

                                                            if (result != null && result.Data != null && result.Data.size() > 0) {
                                                                datas.addAll(result.Data);
                                                                adapter.notifyDataSetChanged();
                                                            }

                                                            listview.onRefreshComplete();
                                                            // isNextPage decides whether pull-up stays on. A
                                                            // reply without Paging keeps the old curPage and
                                                            // mode.
                                                            if (result != null && result.Paging != null) {
                                                                curPage = result.Paging.CurrentPage;
                                                                listview.setMode(result.Paging.isNextPage() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
                                                            }

                                                            // 判断是否存在数据
                                                            if (datas == null || datas.size() == 0) {
                                                                haveData = false;
                                                                transitionLayout.showEmpty("抱歉！暂无成功案例");
                                                            } else {
                                                                // haveData follows whether the list shows any rows
                                                                // after the last reply that was accepted.
                                                                haveData = true;
                                                                transitionLayout.showContent();
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(Object tag, IOException e) {
                                                            // Keeps the rows already shown and shows a toast if
                                                            // there are any; otherwise it swaps the screen for
                                                            // the reload view.
                                                            toolBarUtil.getRight1().setEnabled(true);
                                                            listview.onRefreshComplete();
                                                            if (datas != null && datas.size() > 0) {
                                                                PromptManager.ToastMessage(SuccessfulCaseActivity.this, R.string.prompt_fail);
                                                            } else {
                                                                transitionLayout.showReload();
                                                            }
                                                        }
                                                    };

    /**
     * 下拉刷新 getSuccessCase(1, PULL_DOWN_REFRESH) 上拉加载 getSuccessCase(curPage + 1,
     * PULL_UP_REFRESH)，产品类型由 curIndex 决定
     */
    private void getSuccessCase(int page, String tag) {
        // Kept off while a request is in flight. Both callback paths turn it back on.
        toolBarUtil.getRight1().setEnabled(false);
        // A page size of 16 is fixed here. For example, curIndex 1 and page 2 give
        // "...Paging.PageSize=16&Paging.CurrentPage=2&ProductType=0,1".
        String uri = ConstantValues.uri.getSuccessCase() + "?&Paging.PageSize=16&Paging.CurrentPage=" + page;
        okHttp.get(uri + "&ProductType=" + productType(), tag, callBack);
    }

    @Override
    public void onClick(View v) {
        // A tab acts only when it differs from the current one. It then sets curIndex, restyles
        // the tabs and reloads from page 1; the reloading pull-down clears the old tab's rows when
        // the reply arrives.
        switch (v.getId()) {
            case R.id.toolbar_iv_back:
                finish();
                break;
            case R.id.loan_quick:
                if (curIndex != 0) {
                    curIndex = 0;
                    change();
                    reload();
                }
                break;
            case R.id.loan_credit:
                if (curIndex != 1) {
                    curIndex = 1;
                    change();
                    reload();
                }
                break;
            case R.id.loan_house:
                if (curIndex != 2) {
                    curIndex = 2;
                    change();
                    reload();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps 0 to "6", 1 to "0,1", and any other index to "4". The result is compared with the
     * ProductType of the reply's request URL, so it must match exactly what getSuccessCase
     * appends.
     */
    private String productType() {
        return curIndex == 0 ? "6" : curIndex == 1 ? "0,1" : "4";
    }

    @Override
    public void reload() {
        // Shows the loading state first, then asks for page 1 of the current tab as a replacing
        // load.
        transitionLayout.showLoading();
        getSuccessCase(1, PULL_DOWN_REFRESH);
    }

    @Override
    public void noPermission(String json) {
        // After the base class handles the denied response, the screen switches to the reload
        // state.
        super.noPermission(json);
        transitionLayout.showReload();
    }

    private void initListener() {
        // Only LinearLayout children get the click listener. onClick acts only on ids loan_quick,
        // loan_credit and loan_house, in that order.
        for (int i = 0; i < choice.getChildCount(); i++) {
            View view = choice.getChildAt(i);
            if (view instanceof LinearLayout) {
                view.setOnClickListener(this);
            }
        }
    }

    /**
     * index counts only LinearLayout children, so other children such as dividers do not shift tab
     * numbers. With children [LL, View, LL, View, LL] and curIndex 2, the third LinearLayout is
     * highlighted. The first child of each tab is cast to TextView, so it must be one.
     */
    private void change() {
        TextView textView;
        int index = 0;
        for (int i = 0; i < choice.getChildCount(); i++) {
            View view = choice.getChildAt(i);
            if (view instanceof LinearLayout) {
                textView = (TextView) ((ViewGroup) view).getChildAt(0);
                if (curIndex == index) {
                    textView.setTextColor(Color.parseColor("#53B5FF"));
                    textView.setBackgroundResource(R.drawable.msg_list_tab_bg);
                } else {
                    textView.setTextColor(Color.parseColor("#999999"));
                    textView.setBackgroundColor(Color.WHITE);
                }
                index++;
            }
        }

    }

}
