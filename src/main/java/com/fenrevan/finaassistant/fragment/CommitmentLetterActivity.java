/*
 * A screen that lists uploaded commitment letters in pages, with pull-down to reload and pull-up
 * to load more. Requests go through getData, with tag DOWN to fetch page 1 and replace the list,
 * or UP to fetch curIndex + 1 and append. okStringCallBack updates the shared datas list and
 * curIndex from the server's paging info, and sets the pull mode so that pull-up is offered only
 * while pages remain. Tapping tb_bottom opens the add screen for a result, and a RESULT_OK return
 * reloads the list. The button itself is disabled while any listed letter has CheckState 1.
 */
package com.fenrevan.finaassistant.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.adapter.CommitmentLetterAdapter;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.CommitmentLetter;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TextBorderView;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class CommitmentLetterActivity extends BaseActivity implements TransitionLayout.ReloadListener,
        PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * The callback compares the request tag with DOWN to decide whether to replace the list or
     * append to it.
     */
    private static final String DOWN = "CommitmentLetterActivity.Down";
    private static final String UP = "CommitmentLetterActivity.Up";
    public static final int CODE_REQUEST = 100;
    private PullToRefreshListView listView;
    private TransitionLayout transitionLayout;
    private TransitionLayout transitionlayout_tip;
    private TextBorderView tb_bottom;

    private CommitmentLetterAdapter adapter;
    private ToolBarUtil toolBarUtil;
    private List<CommitmentLetter.DataBean> datas;
    /**
     * The page the server last reported as current. It starts at 1, and pull-up asks for the page
     * after it.
     */
    private int curIndex = 1;
    private int pageSize = 20;

    {
        // Runs before onCreate, so the adapter built in initView holds this same list and
        // notifyDataSetChanged reflects later edits to it.
        datas = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_commitment_letter);
        initView();
        initListener();
        getData(1, DOWN);
    }

    @Override
    protected void onDestroy() {
        okHttp.cancelTag(DOWN);
        okHttp.cancelTag(UP);
        super.onDestroy();
    }

    private void initListener() {
        tb_bottom.setOnClickListener(this);
        transitionLayout.setReloadListener(this);
    }

    private void initView() {
        toolBarUtil = new ToolBarUtil(this);
        toolBarUtil.setToolBar("电商金融服务承诺函", this);
        transitionLayout = (TransitionLayout) findViewById(R.id.transitionLayout);
        transitionlayout_tip = (TransitionLayout) findViewById(R.id.transitionlayout_tip);
        listView = (PullToRefreshListView) findViewById(R.id.commotment_letter_list);
        // Both directions are allowed at first; each response narrows the mode once the last page
        // is reached.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);

        adapter = new CommitmentLetterAdapter(this, datas);
        listView.setAdapter(adapter);

        // An empty 10 dp header acts as top spacing; the footer added below has zero height.
        TextView header_tv = new TextView(this);
        header_tv.setHeight(DensityUtil.dip2px(this, 10));
        listView.getRefreshableView().addHeaderView(header_tv);

        TextView footer_tv = new TextView(this);
        footer_tv.setHeight(DensityUtil.dip2px(this, 0));
        listView.getRefreshableView().addFooterView(footer_tv);


        tb_bottom = (TextBorderView) findViewById(R.id.tb_bottom);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tb_bottom:
                Intent intent = new Intent(this, CommitmentLetterAddActivity.class);
                startActivityForResult(intent, CODE_REQUEST);
                break;
            case R.id.toolbar_iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only when the add screen reports RESULT_OK; a cancelled add leaves the list as
        // it is.
        if (requestCode == CODE_REQUEST && resultCode == Activity.RESULT_OK) {
            reload();
        }
    }

    private OkStringCallBack okStringCallBack = new OkStringCallBack(this) {

        @Override
        public void onResponse(Object tag, Response response, String t) {
            transitionlayout_tip.showContent();
            transitionLayout.showContent();
            CommitmentLetter list = GsonUtils.jsonToBean(t, CommitmentLetter.class);
            if (list.Paging != null) {
                // Example: CurrentPage 2 of PageCount 3 keeps BOTH, but 3 of 3 switches to
                // PULL_FROM_START, so no further pull-up request is made.
                curIndex = list.Paging.CurrentPage;
                listView.setMode(curIndex < list.Paging.PageCount ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
            }
            // An empty or missing page leaves datas untouched, even for a DOWN request.
            if (list.Data != null && list.Data.size() > 0) {
                if (tag.equals(DOWN))
                    datas.clear();
                datas.addAll(list.Data);
                adapter.notifyDataSetChanged();
            }
            // Recomputed after every successful response, because replacing or appending may add
            // or remove letters with CheckState 1.
            updateSubmitState();
            listView.onRefreshComplete();
            // If nothing is listed, the tip layout shows an empty-state message.
            if (datas == null || datas.size() == 0) {
                transitionlayout_tip.showEmpty("暂无已上传的电商金融服务承诺函");
            }
        }

        @Override
        public void onFailure(Object tag, IOException e) {
            // With nothing listed, the main layout offers a reload, whose retry calls reload();
            // otherwise the old rows stay visible and only a toast reports the failure.
            if (datas == null || datas.size() == 0) {
                transitionLayout.showReload();
            } else {
                transitionLayout.showContent();
                PromptManager.showToast(CommitmentLetterActivity.this, R.string.fail_message);
            }
            // Ends the pull animation even on failure, so the list can be pulled again.
            listView.onRefreshComplete();
        }
    };

    /**
     * 列表中存在 CheckState 为 1 的承诺函时禁用提交按钮
     */
    private void updateSubmitState() {
        // Resets to enabled before scanning, so the button turns back on once no letter has
        // CheckState 1; an empty list leaves it enabled.
        tb_bottom.setEnabled(true);
        tb_bottom.setBackground_Color(getResources().getColor(R.color.main_btn_bg_normal));
        for (CommitmentLetter.DataBean letter : datas) {
            if (letter.CheckState == 1) {
                tb_bottom.setEnabled(false);
                tb_bottom.setBackground_Color(Color.parseColor("#EAEEF1"));
                break;
            }
        }
    }

    private void getData(int curIndex, String flag) {
        // Example: with pageSize 20 and page 1 the query is
        // "?Paging.PageSize=20&Paging.CurrentPage=1".
        String uri = ConstantValues.uri.COMMITMENTlETTERLIST + "?Paging.PageSize=" + pageSize +
                "&Paging.CurrentPage=" + curIndex;
        okHttp.get(uri, flag, okStringCallBack);
    }

    @Override
    public void reload() {
        // Shows the loading state, then fetches page 1 as DOWN so the result replaces the list.
        transitionLayout.showLoading();
        getData(1, DOWN);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        getData(1, DOWN);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        getData(curIndex + 1, UP);
    }
}
