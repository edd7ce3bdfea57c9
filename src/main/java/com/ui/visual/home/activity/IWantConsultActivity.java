/*
 * Loads the consultation list from the server and shows it in a ListView, with a TransitionLayout
 * switching between loading, content, empty and reload states. onCreate builds the response
 * callback before initData starts the GET request, because getConsultList passes that callback to
 * the inherited okHttp client. A parsed successful result replaces the list contents. A failed
 * request shows the reload state, whose reload() shows loading and asks again. A text link opens
 * the novice reading screen.
 */
package com.ui.visual.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.home.adapter.IWantConsultAdapter;
import com.ui.visual.home.bean.IwantConsultBean;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

/**
 * 我要咨询
 */
public class IWantConsultActivity extends BaseActivity implements View.OnClickListener, TransitionLayout.ReloadListener {

    /**
     * Tag passed with the GET request to identify it.
     */
    private static final String GET_CONSULT = "IWantConsultActivity.GET_CONSULT";
    private ListView mConsultLvList;
    private TransitionLayout mConsultTLLoading;
    private TextView consult_new_tv_reading;

    /**
     * The adapter is built over this same list object, so responses refill it in place instead of
     * reassigning it.
     */
    private ArrayList<IwantConsultBean.IwantConsultInfo> datas = new ArrayList<>();
    private OkStringCallBack okStringCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_i_want_consult);
        initCallBack();
        initToolBar();
        initView();
        initData();
        initListener();
    }

    private void initCallBack() {
        okStringCallBack = new OkStringCallBack(this) {

            @Override
            public void onResponse(Object tag, Response response, String t) {
                // Content is shown first and an empty result then switches to the empty state; a
                // response that fails to parse leaves the earlier rows on screen.
                mConsultTLLoading.showContent();
                IwantConsultBean iwantConsultBean = GsonUtils.jsonToBean(t, IwantConsultBean.class);
                if (iwantConsultBean != null) {
                    if (iwantConsultBean.Status) {
                        if (iwantConsultBean.Result != null && iwantConsultBean.Result.size() > 0) {
                            // Clear then addAll keeps the list object the adapter was given while
                            // replacing every row; the notify that follows makes the ListView
                            // redraw.
                            datas.clear();
                            datas.addAll(iwantConsultBean.Result);
                            ((BaseAdapter)mConsultLvList.getAdapter()).notifyDataSetChanged();
                        } else {
                            mConsultTLLoading.showEmpty("暂无数据");
                        }
                    } else {
                        // The "" + prefix turns a null Message into the text "null" instead of
                        // passing null.
                        PromptManager.showToast(IWantConsultActivity.this, "" + iwantConsultBean.Message);
                    }
                }
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                mConsultTLLoading.showReload();
            }
        };
    }

    private void initToolBar() {
        ToolBarUtil toolBarUtil = new ToolBarUtil(this);
        toolBarUtil.setToolBar("我要咨询", this);
    }

    private void initView() {
        mConsultLvList = (ListView)findViewById(R.id.consult_lv_list);
        mConsultTLLoading = (TransitionLayout)findViewById(R.id.consult_tl_loading);
        consult_new_tv_reading = (TextView)findViewById(R.id.consult_new_tv_reading);
    }

    private void initData() {
        IWantConsultAdapter iWantConsultAdapter = new IWantConsultAdapter(this, datas);
        mConsultLvList.setAdapter(iWantConsultAdapter);
        getConsultList();
    }

    private void initListener() {
        mConsultTLLoading.setReloadListener(this);
        consult_new_tv_reading.setOnClickListener(this);
    }

    private void getConsultList() {
        // Runs asynchronously; the result arrives in okStringCallBack's onResponse or onFailure.
        okHttp.get(ConstantValues.uri.iWantConsult(), GET_CONSULT, okStringCallBack);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.consult_new_tv_reading:
                Intent intent = new Intent(this, NoviceReadingActivity.class);
                startActivity(intent);
                break;
            case R.id.toolbar_iv_back:
                finish();
                break;
        }
    }

    @Override
    public void reload() {
        // The loading state is shown before the retry, so the reload view goes away at once.
        mConsultTLLoading.showLoading();
        getConsultList();
    }
}
