/*
 * Shows the outstanding loans and guarantees recorded under one questionnaire record, whose id
 * arrives in the launching intent. onCreate wires the network callback, views, intent extras and
 * adapter, then issues one GET. The callback parses a JSON array into the shared datas list and
 * switches the TransitionLayout between content, empty and reload states. The isEmpty flag links
 * the two paths: while it is true the layout's reload button opens the add screen, otherwise it
 * refetches. A RESULT_OK return from the add screen clears the flag and refetches.
 */
package com.fenrevan.finaassistant.ui.questionnaire;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.questionnaire.adapter.HaveCreditAndGuaranteeAdapter;
import com.fenrevan.finaassistant.ui.questionnaire.entity.HaveCreditAndGuaranteeInfo;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 未结清贷款及担保情况
 *
 */
public class HaveCreditAndGuaranteeActivity extends BaseActivity implements TransitionLayout.ReloadListener {
    private ListView mListView;
    private TextView mBtn;
    private TransitionLayout mLoading;
    private ArrayList<HaveCreditAndGuaranteeInfo> datas = new ArrayList<>();
    private HaveCreditAndGuaranteeAdapter haveCreditAndGuaranteeAdapter;
    private OkStringCallBack okStringCallBack;
    private static final String GET_CREDIT_CARD_USE = "CreditCardUseActiviy.GET_CREDIT_CARD_USE";
    private View btn;
    private boolean isBrowse;
    private String fundProductQuestUserRecordId;
    /**
     * True only after a successful response with an empty array; reload() reads it to choose
     * between adding and refetching.
     */
    private boolean isEmpty = false;
    /**
     * Request code for the add screen, matched again in onActivityResult.
     */
    public static final int HAVE_CREDIT_AND_GUARANTEE = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_have_credit_and_guarantee);
        // Order matters: the callback and views must exist before initData, which uses mBtn, btn
        // and mListView and fires getDatas with okStringCallBack.
        initCallBack();
        initView();
        initData();
        initListener();
    }

    private void initCallBack() {
        okStringCallBack = new OkStringCallBack(this) {
            @Override
            public void onResponse(Object tag, Response response, String t) {
                try {
                    JSONArray jsonArray = new JSONArray(t);
                    // Cleared before parsing so a refetch replaces rather than appends; on a parse
                    // error the list stays empty.
                    datas.clear();
                    if (jsonArray != null && jsonArray.length() > 0) {
                        isEmpty = false;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            HaveCreditAndGuaranteeInfo haveCreditAndGuaranteeInfo;
                            // Each array element is taken back out as a JSON string and mapped to
                            // an entity by Gson.
                            haveCreditAndGuaranteeInfo = GsonUtils.jsonToBean(jsonArray.getString(i), HaveCreditAndGuaranteeInfo.class);
                            datas.add(haveCreditAndGuaranteeInfo);
                        }
                        mLoading.showContent();
                    } else {
                        isEmpty = true;
                        if (isBrowse) {
                            mLoading.showEmpty("暂无未结清贷款及担保情况");
                        } else {
                            mLoading.showReload("暂无未结清贷款及担保情况", "添加");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    isEmpty = false;
                    mLoading.showReload("数据请求失败，当前网络状态不给力，请重新刷新！", "重新刷新");
                }
                // Runs on every path, including the parse error, so the adapter always reflects
                // the cleared or refilled list.
                haveCreditAndGuaranteeAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                // A network failure keeps isEmpty false so the reload button retries the request
                // instead of opening the add screen.
                isEmpty = false;
                mLoading.showReload("数据请求失败，当前网络状态不给力，请重新刷新！", "重新刷新");
            }
        };
    }

    private void initView() {
        ToolBarUtil toolBarUtil = new ToolBarUtil(this);
        toolBarUtil.setToolBar("未结清贷款及担保情况", this);
        mListView = (ListView) findViewById(R.id.use_lv_list);
        mLoading = (TransitionLayout) findViewById(R.id.use_tl_loading);
        mBtn = (TextView) findViewById(R.id.tv_btn);
        btn = findViewById(R.id.rl_btn);
    }

    private void getDatas() {
        okHttp.get(ConstantValues.uri.getHaveCreditAndGuarantee(fundProductQuestUserRecordId), GET_CREDIT_CARD_USE, okStringCallBack);
    }

    private void initData() {
        mBtn.setText("添加");
        // Defaults to true when the extra is absent, so the screen is read-only unless the caller
        // passes false.
        isBrowse = getIntent().getExtras().getBoolean("IsBrowse", true);
        if (isBrowse) {
            btn.setVisibility(View.GONE);
            // Disabled as well as hidden, so the add action cannot fire in browse mode.
            btn.setEnabled(false);
        }
        fundProductQuestUserRecordId = getIntent().getExtras().getString("FundProductQuestUserRecordId");
        // The adapter shares the datas list, so the callback's changes appear once
        // notifyDataSetChanged runs.
        haveCreditAndGuaranteeAdapter = new HaveCreditAndGuaranteeAdapter(this, datas, isBrowse);
        mListView.setAdapter(haveCreditAndGuaranteeAdapter);
        getDatas();
    }

    private void initListener() {
        mBtn.setOnClickListener(this);
        mLoading.setReloadListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn:
                // The new entry carries only the parent record id; the add screen fills in the
                // rest.
                HaveCreditAndGuaranteeInfo haveCreditAndGuaranteeInfo = new HaveCreditAndGuaranteeInfo();
                haveCreditAndGuaranteeInfo.FundProductQuestUserRecordId = fundProductQuestUserRecordId;
                Intent intent = new Intent(HaveCreditAndGuaranteeActivity.this, AddHaveCreditAndGuaranteeActivity.class);
                intent.putExtra("data", haveCreditAndGuaranteeInfo);
                startActivityForResult(intent, HAVE_CREDIT_AND_GUARANTEE);
                break;
            case R.id.toolbar_iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void reload() {
        // Called from the TransitionLayout button, whose label is "添加" when empty and "重新刷新" after
        // a failure, so the same callback serves both.
        if (isEmpty) {
            HaveCreditAndGuaranteeInfo haveCreditAndGuaranteeInfo = new HaveCreditAndGuaranteeInfo();
            haveCreditAndGuaranteeInfo.FundProductQuestUserRecordId = fundProductQuestUserRecordId;
            Intent intent = new Intent(HaveCreditAndGuaranteeActivity.this, AddHaveCreditAndGuaranteeActivity.class);
            intent.putExtra("data", haveCreditAndGuaranteeInfo);
            startActivityForResult(intent, HAVE_CREDIT_AND_GUARANTEE);
        } else {
            mLoading.showLoading();
            getDatas();
        }
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        // arg0 is the request code and arg1 the result code; cancelled or other results leave the
        // screen unchanged.
        if (arg0 == HAVE_CREDIT_AND_GUARANTEE && arg1 == RESULT_OK) {
            // Cleared first so reload() takes the refetch branch; left true, it would open the add
            // screen again.
            isEmpty = false;
            reload();
        }
    }
}
