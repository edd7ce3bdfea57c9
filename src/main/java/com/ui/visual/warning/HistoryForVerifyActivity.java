/*
 * Shows a pull-to-refresh list of paged verification records of five kinds: ID card, bank card,
 * face recognition, early warning and phone/name. Each kind is shown either as history or as the
 * results of a query. The integer "type" extra picks the toolbar, the adapter, the endpoint and
 * the request tag. getData sends a GET tagged by kind, and one shared callback parses the reply by
 * that tag. The callback clears the rows on page 1, appends new rows, refreshes the adapter and
 * enables pull-up only while pages remain. onCreate must build the callback and find the views
 * before initData issues the first request.
 */
package com.ui.visual.warning;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.Page;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.warning.adapter.HistoryBankCardWarningAdapter;
import com.ui.visual.warning.adapter.HistoryEarlyWarningAdapter;
import com.ui.visual.warning.adapter.HistoryFaceDiscernAdapter;
import com.ui.visual.warning.adapter.HistoryIdCardWarningAdapter;
import com.ui.visual.warning.adapter.HistoryPhoneWarningAdapter;
import com.ui.visual.warning.bean.VerifyBankCardBean;
import com.ui.visual.warning.bean.VerifyEarlyWarningBean;
import com.ui.visual.warning.bean.VerifyFaceDiscernBean;
import com.ui.visual.warning.bean.VerifyIdCardBean;
import com.ui.visual.warning.bean.VerifyPhoneBean;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

/**
 * 工作预警-有数验证历史
 */
public class HistoryForVerifyActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * The list whose mode switches between pull-down only and both directions, depending on the
     * paging received.
     */
    private PullToRefreshListView mList;


    /**
     * Request tags for the five kinds; each serves both to route the reply in onResponse and to
     * cancel in onDestroy, and the history and result types of one kind share a tag.
     */
    public static final String ID_CARD = "HistoryForVerifyActivity.ID_CARD";
    public static final String BANK_CARD = "HistoryForVerifyActivity.BANK_CARD";
    public static final String FACE_DISCERN = "HistoryForVerifyActivity.FACE_DISCERN";
    public static final String EARLY_WARNING = "HistoryForVerifyActivity.EARLY_WARNING";
    public static final String PHONE_NAME = "HistoryForVerifyActivity.PHONE_NAME";


    /**
     * Row store shared by reference with whichever adapter initData creates, so changes appear
     * once notifyDataSetChanged runs.
     */
    private ArrayList<Object> datas;
    private OkStringCallBack okStringCallBack;
    /**
     * Paging from the last parsed reply; it sets the next page for pull-up and the list mode.
     */
    private Page page;

    /**
     * Holds one of the codes below, or -1 when the extra is absent.
     */
    private int type;

    /**
     * Codes come in pairs per kind: the odd one opens history, the even one opens query results.
     */
    public static final int id_card_for_history = 1; //身份查询 进入历史
    public static final int id_card_for_result = 2; //身份查询  进入查询结果
    public static final int bank_card_for_history = 3;
    public static final int bank_card_for_result = 4;
    public static final int face_discern_for_history = 5;
    public static final int face_discern_for_result = 6;
    public static final int early_warning_for_history = 7;
    public static final int early_warning_for_result = 8;

    public static final int phone_name_history = 9;
    public static final int phone_name_for_result = 10;

    /**
     * False until the first reply arrives; afterwards replies only end the refresh animation
     * instead of swapping out the loading view.
     */
    private boolean isShowedContent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_history_for_verify);

        type = getIntent().getExtras().getInt("type", -1);
        // The callback must exist before initData calls getData, and initView must assign mList
        // and mTLLoading before initData uses them.
        initCallBack();
        initView();
        initData();
        initListener();
    }

    private void initCallBack() {
        okStringCallBack = new OkStringCallBack(this) {
            @Override
            public void onResponse(Object tag, Response response, String t) {
                // The first reply replaces the loading view with the list; later replies come from
                // pulls, so they stop the pull indicator.
                if (isShowedContent) {
                    mList.onRefreshComplete();
                } else {
                    isShowedContent = true;
                    mTLLoading.showContent();
                }

                //身份证验证记录界面
                if (ID_CARD.equals(tag)) {
                    VerifyIdCardBean data = GsonUtils.jsonToBean(t, VerifyIdCardBean.class);
                    // If parsing fails, page keeps its previous value, so the mode logic below
                    // uses the last known paging and the list is not cleared.
                    if (data != null)
                        page = data.Paging;

                    // Page 1 comes from the first load, a reload or a pull-down, so it replaces
                    // all rows rather than appending.
                    if (data != null && page != null && page.CurrentPage == 1)
                        datas.clear();

                    if (data != null && data.Data != null && data.Data.size() > 0) {
                        datas.addAll(data.Data);
                    } else if (datas.isEmpty()) {
                        // An unparsable or empty response shows the empty view only when no rows
                        // are loaded, so an empty later page keeps the rows already shown.
                        mTLLoading.showEmpty();
                    }

                } else if (BANK_CARD.equals(tag)) {
                    // Same steps as the ID card branch, using the bank card bean.
                    VerifyBankCardBean data = GsonUtils.jsonToBean(t, VerifyBankCardBean.class);
                    if (data != null)
                        page = data.Paging;

                    if (data != null && page != null && page.CurrentPage == 1)
                        datas.clear();

                    if (data != null && data.Data != null && data.Data.size() > 0) {
                        datas.addAll(data.Data);
                    } else if (datas.isEmpty()) {
                        mTLLoading.showEmpty();
                    }

                } else if (FACE_DISCERN.equals(tag)) {
                    // Same steps, using the face recognition bean.
                    VerifyFaceDiscernBean data = GsonUtils.jsonToBean(t, VerifyFaceDiscernBean.class);
                    if (data != null)
                        page = data.Paging;

                    if (data != null && page != null && page.CurrentPage == 1)
                        datas.clear();

                    if (data != null && data.Data != null && data.Data.size() > 0) {
                        datas.addAll(data.Data);
                    } else if (datas.isEmpty()) {
                        mTLLoading.showEmpty();
                    }

                } else if (EARLY_WARNING.equals(tag)) {
                    // Same steps, using the early warning bean.
                    VerifyEarlyWarningBean data = GsonUtils.jsonToBean(t, VerifyEarlyWarningBean.class);
                    if (data != null)
                        page = data.Paging;

                    if (data != null && page != null && page.CurrentPage == 1)
                        datas.clear();

                    if (data != null && data.Data != null && data.Data.size() > 0) {
                        datas.addAll(data.Data);
                    } else if (datas.isEmpty()) {
                        mTLLoading.showEmpty();
                    }

                } else if (PHONE_NAME.equals(tag)) {
                    // Same steps, using the phone/name bean.
                    VerifyPhoneBean data = GsonUtils.jsonToBean(t, VerifyPhoneBean.class);
                    if (data != null)
                        page = data.Paging;

                    if (data != null && page != null && page.CurrentPage == 1)
                        datas.clear();

                    if (data != null && data.Data != null && data.Data.size() > 0) {
                        datas.addAll(data.Data);
                    } else if (datas.isEmpty()) {
                        mTLLoading.showEmpty();
                    }
                }

                // Runs for every tag, even when nothing changed, so the list always reflects
                // datas.
                adapter.notifyDataSetChanged();

                // For example, CurrentPage 3 of PageCount 3 leaves only pull-down, while 2 of 3
                // keeps pull-up for page 3; with no paging yet both directions stay on.
                if (page != null && page.CurrentPage == page.PageCount) {
                    mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    mList.setMode(PullToRefreshBase.Mode.BOTH);
                }

            }

            @Override
            public void onFailure(Object tag, IOException e) {
                // Once rows are shown, a failed pull keeps them and just stops the animation.
                // Before that, the reload view appears, and its button triggers the reload
                // listener set in initListener.
                if (isShowedContent) {
                    mList.onRefreshComplete();
                } else {
                    mTLLoading.showReload("数据请求失败,当前网络环境不给力,请重试刷新", "重新刷新");
                }

            }
        };
    }

    private void initView() {
        final ToolBarUtil toolBarUtil = new ToolBarUtil(this);

        // History types get a back icon and a right-hand "查询" action, both handled in onClick;
        // result types get only a title.
        if (this.type == 1 || this.type == 3 || this.type == 5 || this.type == 7 || this.type == 9) {
            toolBarUtil.setToolBar("历史记录", R.drawable.generic_icon_go_back_click, this, "查询", this);
        } else if (this.type == 2 || this.type == 4 || this.type == 6 || this.type == 8 || this.type == 10) {
            toolBarUtil.setToolBar("查询结果", this);
        }

        mTLLoading = (TransitionLayout) findViewById(R.id.consult_tl_loading);

        mList = (PullToRefreshListView) findViewById(R.id.listview);
    }

    BaseAdapter adapter;

    /**
     * Every adapter gets the same datas list that onResponse fills.
     */
    private void initData() {
        datas = new ArrayList<>();
        if (this.type == 1 || this.type == 2) {
            adapter = new HistoryIdCardWarningAdapter(this, datas);
        } else if (this.type == 3 || this.type == 4) {
            adapter = new HistoryBankCardWarningAdapter(this, datas);
        } else if (this.type == 5 || this.type == 6) {
            adapter = new HistoryFaceDiscernAdapter(this, datas);
        } else if (this.type == 7 || this.type == 8) {
            adapter = new HistoryEarlyWarningAdapter(this, datas);
        } else if (this.type == 9 || this.type == 10) {
            adapter = new HistoryPhoneWarningAdapter(this, datas);
        }

        mList.setAdapter(adapter);
        // Both directions start enabled; the first reply narrows this once paging is known.
        mList.setMode(PullToRefreshBase.Mode.BOTH);

        getData(1);
    }

    private void initListener() {

        // Shows the loading view again and restarts from page 1, which clears the rows.
        mTLLoading.setReloadListener(new TransitionLayout.ReloadListener() {
            @Override
            public void reload() {
                mTLLoading.showLoading();
                getData(1);
            }
        });

        mList.setOnRefreshListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back icon from the history toolbar closes this screen.
            case R.id.toolbar_iv_back:
                finish();

                break;
            case R.id.toolbar_tv_right:
                // Passes the current type on so the search screen knows which kind to query.
                startActivity(new Intent(this, HistoryForSearchActivity.class).putExtra("type", type));

                break;
        }
    }


    @Override
    protected void onDestroy() {
        // All five tags are cancelled whatever the type, since the cancel does not depend on which
        // kind this screen used.
        okHttp.cancelTag(EARLY_WARNING);
        okHttp.cancelTag(BANK_CARD);
        okHttp.cancelTag(FACE_DISCERN);
        okHttp.cancelTag(ID_CARD);
        okHttp.cancelTag(PHONE_NAME);

        super.onDestroy();
    }


    /**
     * The empty text is set before each request so that showEmpty in the callback shows the
     * history or result message. Result types read the "QueryContent" extra on every call,
     * including paging calls.
     */
    private void getData(int requestPage) {
        switch (this.type) {
            case HistoryForVerifyActivity.phone_name_history:
                mTLLoading.setEmptyText("抱歉 ! 无历史记录");
                requestNetwork(ConstantValues.uri.getPhoneNameVerify(requestPage), PHONE_NAME);
                break;
            case HistoryForVerifyActivity.id_card_for_history:
                mTLLoading.setEmptyText("抱歉 ! 无历史记录");
                requestNetwork(ConstantValues.uri.getIdCardVerify(requestPage), ID_CARD);
                break;
            case HistoryForVerifyActivity.id_card_for_result:
                mTLLoading.setEmptyText("抱歉 ! 无查询结果");
                requestNetwork(ConstantValues.uri.queryIdCardVerify(getIntent().getExtras().getString("QueryContent"), requestPage), ID_CARD);
                break;
            case HistoryForVerifyActivity.bank_card_for_history:
                mTLLoading.setEmptyText("抱歉 ! 无历史记录");
                requestNetwork(ConstantValues.uri.getBankCardVerify(requestPage), BANK_CARD);
                break;
            case HistoryForVerifyActivity.bank_card_for_result:
                mTLLoading.setEmptyText("抱歉 ! 无查询结果");
                requestNetwork(ConstantValues.uri.queryBankCardVerify(getIntent().getExtras().getString("QueryContent"), requestPage), BANK_CARD);
                break;
            case HistoryForVerifyActivity.face_discern_for_history:
                mTLLoading.setEmptyText("抱歉 ! 无历史记录");
                requestNetwork(ConstantValues.uri.getFaceDiscernVerify(requestPage), FACE_DISCERN);
                break;
            case HistoryForVerifyActivity.face_discern_for_result:
                mTLLoading.setEmptyText("抱歉 ! 无查询结果");
                requestNetwork(ConstantValues.uri.queryFaceDiscernVerify(getIntent().getExtras().getString("QueryContent"), requestPage), FACE_DISCERN);
                break;

            case HistoryForVerifyActivity.early_warning_for_history:
                mTLLoading.setEmptyText("抱歉 ! 无历史记录");
                requestNetwork(ConstantValues.uri.getEarlyWarningVerify(requestPage), EARLY_WARNING);
                break;
            case HistoryForVerifyActivity.early_warning_for_result:
                mTLLoading.setEmptyText("抱歉 ! 无查询结果");
                requestNetwork(ConstantValues.uri.queryEarlyWarningVerify(getIntent().getExtras().getString("QueryContent"), requestPage), EARLY_WARNING);
                break;
            case HistoryForVerifyActivity.phone_name_for_result:
                mTLLoading.setEmptyText("抱歉 ! 无查询结果");
                requestNetwork(ConstantValues.uri.queryPhoneNameVerify(getIntent().getExtras().getString("QueryContent"), requestPage), PHONE_NAME);
                break;
        }
    }


    /**
     * Every request shares the single callback; only the tag tells replies apart.
     */
    private void requestNetwork(String uri, String tag) {
        okHttp.get(uri, tag, okStringCallBack);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Requesting page 1 makes onResponse clear and reload the list.
        getData(1);
    }

    /**
     * For example, after page 2 arrives a pull-up requests page 3.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The next page is one past the last page received; before any paging has arrived a
        // pull-up requests page 1.
        if (page != null)
            getData(page.CurrentPage + 1);
        else
            getData(1);
    }
}
