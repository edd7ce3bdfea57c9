/*
 * Shows a provider phone number and a button that dials mPhoneNumber through PhoneUtils. onCreate
 * creates the string callback before the views and then shows the content at once. The server
 * request in getLocalProviderService runs only from reload, which is triggered from the transition
 * layout's reload view. A successful reply formats mPhoneNumber with dashes into provide_tv_phone,
 * and a failed request shows the reload view again.
 */
package com.ui.visual.apply;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.utils.PhoneUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalProviderServiceActivity extends BaseActivity implements View.OnClickListener, TransitionLayout.ReloadListener {

    private static  final String GET_SERVER="IWantConsultActivity.GET_SERVER";
    private TextView provide_tv_phone;
    private TextView tv_btn;
    private TransitionLayout transitionLayout;
    private OkStringCallBack okStringCallBack;
    /**
     * The same field is both shown and dialled; the callback reformats only a local copy for
     * display, so the dialled string keeps its raw form.
     */
    private String mPhoneNumber="4001234567";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_local_provide_service);
        // Runs first so okStringCallBack is set before reload can pass it to a request.
        initCallBack();
        initToolBar();
        initView();
        initListener();
        transitionLayout.showContent();
    }
    //初始化回调
    private void initCallBack() {
        okStringCallBack = new OkStringCallBack(this) {
            @Override
            public void onResponse(Object tag, Response response, String t) {
                transitionLayout.showContent();
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    if (jsonObject.getBoolean("Status")) {
                        String s = "";
                        // When StringUtil reports the number as empty, s stays empty, fails the
                        // length check and is shown blank.
                        if(StringUtil.isEmpty(mPhoneNumber))
                        {
                            s="";
                        }
                        else
                        {
                            s=mPhoneNumber;
                        }
                        // Numbers of eight or more characters with no dash are split 3-4-rest:
                        // "12345678" becomes "123-4567-8" and "12345678901" becomes
                        // "123-4567-8901". Shorter or already dashed numbers are shown unchanged.
                        if(s.length()>=8&& !s.contains("-")) {
                            String first = s.substring(0, 3);//第一部分，取在前三位
                            String three = s.substring(3, 7);
                            String thr = s.substring(7);
                            s = first + "-" + three + "-" + thr;
                        }
                        provide_tv_phone.setText("" + s);
                    } else {
                        // A false Status toasts a non-empty Message and leaves the displayed
                        // number as it was; a missing key or bad JSON is only logged.
                        if (StringUtil.isNotEmpty(jsonObject.getString("Message")))
                            PromptManager.showToast(LocalProviderServiceActivity.this, jsonObject.getString("Message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                // A failed request shows the reload view, whose reload callback starts the request
                // again.
                transitionLayout.showReload();
            }
        };
    }
    private void initToolBar() {
        ToolBarUtil toolBarUtil = new ToolBarUtil(this);
        toolBarUtil.setToolBar("选择本地服务商服务", this);
    }

    private void initView() {
        provide_tv_phone = (TextView) findViewById(R.id.provide_tv_phone);
        transitionLayout = (TransitionLayout) findViewById(R.id.consult_tl_loading);
        tv_btn = (TextView) findViewById(R.id.tv_btn);
        tv_btn.setText("立即拨打");
        tv_btn.setEnabled(true);
    }
    private void initListener() {

        tv_btn.setOnClickListener(this);
        transitionLayout.setReloadListener(this);
    }
    // 拉取本地服务商信息
    private void getLocalProviderService() {
        okHttp.get(ConstantValues.uri.iWantConsult(), GET_SERVER, okStringCallBack);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn:
                // Dials the raw field, not the dashed text shown on screen.
                PhoneUtils.dialPhoneNumber(LocalProviderServiceActivity.this,mPhoneNumber);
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
        // The loading view is shown before the request; the callback switches to content or
        // reload.
        transitionLayout.showLoading();
        getLocalProviderService();
    }
}
