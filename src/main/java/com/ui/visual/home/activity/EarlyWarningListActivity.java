/*
 * Shows a list of warning entries fetched for one id. onCreate settles the id, builds the shared
 * network callback, then binds the views and sends the first request. getData is the only place a
 * request starts, both at startup and from the reload control, and it shows the loading state
 * first. The callback turns the JSON array reply into EarlyWarningListData rows and then either
 * sets a fresh adapter or shows the empty or reload state. Requests still tagged GET are cancelled
 * when the activity is destroyed.
 */
package com.ui.visual.home.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.home.adapter.EarlyWarningListAdapter;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

/**
 * 预警名单Activity
 */
public class EarlyWarningListActivity extends BaseActivity {

    /**
     * Tag sent with every request and checked in onResponse; onDestroy cancels by the same value.
     */
    private static final String GET = "EarlyWarningListActivity.GET";

    private OkStringCallBack okStringCallBack;
    private TransitionLayout mLoadingAndEmptyRL;
    private ListView mListView;
    private String userId;

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_early_warning_list);
        // Read before initData so the first request carries the customer id that EarlyWarningDialog
        // passes, else the stored user id (ApplyAdapter passes none). An empty string is used when
        // neither is there.
        userId = getIntent().hasExtra("CustomerPersonInfoId") ? getIntent().getStringExtra("CustomerPersonInfoId")
                : Preferences.getString(this, "UserInfo", "USERID", "");
        initCallBack();
        initToolbar();
        initView();
        initData();
        initListener();
    }

    /**
     * Must run before initData, since getData hands okStringCallBack to the request.
     */
    private void initCallBack() {
        okStringCallBack = new OkStringCallBack(this) {
            @Override
            public void onResponse(Object tag, Response response, String t) {
                // Only replies carrying the GET tag are handled; the content state is shown before
                // parsing so that an empty result can then switch it to the empty message.
                if (GET.equals(tag)) {
                    mLoadingAndEmptyRL.showContent();
                    //解析json数组
                    Gson gson = new Gson();
                    JsonParser parser = new JsonParser();
                    // The body must be a top-level JSON array; each element is mapped to one
                    // EarlyWarningListData, so a reply of three objects gives three rows.
                    JsonArray jarray = parser.parse(t).getAsJsonArray();
                    ArrayList<EarlyWarningListData> datas = new ArrayList<EarlyWarningListData>();
                    for (JsonElement obj : jarray) {
                        EarlyWarningListData data = gson.fromJson(obj, EarlyWarningListData.class);
                        datas.add(data);
                    }
                    // A new adapter is set on each non-empty reply, replacing any earlier list
                    // rather than appending to it.
                    if (datas.size() > 0) {
                        EarlyWarningListAdapter adapter = new EarlyWarningListAdapter(EarlyWarningListActivity.this, datas);
                        mListView.setAdapter(adapter);
                    } else {
                        mLoadingAndEmptyRL.showEmpty("暂无数据");
                    }
                }
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                // Failures are not filtered by tag; the reload control shown here calls getData
                // again through the listener set in initListener.
                mLoadingAndEmptyRL.showReload();
                PromptManager.showToast(EarlyWarningListActivity.this, R.string.fail_message);
            }
        };
    }

    private void initToolbar() {
        ToolBarUtil toolBarUtil = new ToolBarUtil(this);
        toolBarUtil.setToolBar("预警名单详情", "取消", this);
    }

    private void initView() {
        mLoadingAndEmptyRL = (TransitionLayout) findViewById(R.id.loading_and_empty_rl);
        mListView = (ListView) findViewById(R.id.list);
    }

    private void initData() {
        getData();
    }

    private void initListener() {
        mLoadingAndEmptyRL.setReloadListener(new TransitionLayout.ReloadListener() {
            @Override
            public void reload() {
                getData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_tv_left:
                finish();
                // The left toolbar text closes the screen with the same exit animation the back
                // key uses.
                overridePendingTransition(R.anim.empty, R.anim.exit_bottom);
                break;
        }
    }

    private void getData() {
        mLoadingAndEmptyRL.showLoading();
        // Called from initData and from the reload control; the loading state shown just before is
        // replaced by content, empty or reload once the callback runs.
        okHttp.get(ConstantValues.uri.getEarlyWarningList(userId), GET, okStringCallBack);
    }

    /**
     * 监听返回键的结束进入动画
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.empty, R.anim.exit_bottom);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        okHttp.cancelTag(GET);
    }

}
