/*
 * Lets the user pick how many accompany-service sessions to buy (one to five, priced at 500 each)
 * and then submit the application. A tap on a count button updates the shared `times` field along
 * with the count and total shown on screen. The apply button first passes the total cost to
 * `VerifyNeedCostAndIsEnough`. Its confirm callback, or a positive referral broadcast, posts the
 * request. Every outcome ends at `ReferralResultActivity` through `startResult`: a response, a
 * network failure, a negative broadcast or an unparsable body.
 */
package com.fenrevan.finaassistant.ui.recommend.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.pay.RechargeResultActivity;
import com.fenrevan.finaassistant.pay.RechargeTypeActivity;
import com.fenrevan.finaassistant.pay.ReferralResultActivity;
import com.fenrevan.finaassistant.utils.AppManager;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.warning.VerifyNeedCostAndIsEnough;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 申请陪同服务
 */

public class ApplyAccompanyServiceActivity extends BaseActivity {


    /**
     * One callback instance serves every request made here. It reacts only to responses tagged
     * `TAG_APPLY` and ignores any other tag.
     */
    private OkStringCallBack okStringCallBack;


    private TextView mButton1;
    private TextView mButton2;
    private TextView mButton3;
    private TextView mButton4;
    private TextView mButton5;
    private TextView mApply;
    private TextView mMoney;
    private TextView mCounts;
    private TextView mTvHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_apply_accompany_service);
        // The callback is built before anything that can send a request, and the views are bound
        // before `initData` and `initListener` touch them.
        initCallBack();
        initView();
        initData();
        initListener();
        registerReceiver();
    }


    /**
     * The receiver is registered with `LocalBroadcastManager`, so only in-app broadcasts reach it,
     * and `onDestroy` removes it again.
     */
    private void registerReceiver() {
        // 注册广播
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.fenrevan.finaassistant.action.referral");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, mIntentFilter);
    }

    /**
     * The result screen is opened with `TAG_APPLY` as its show type. The two recharge screens are
     * then finished through `AppManager`, so none of them stay behind it on the back stack.
     */
    private void startResult(boolean status) {
        Intent intent = new Intent(ApplyAccompanyServiceActivity.this, ReferralResultActivity.class);
        intent.putExtra("Status", status);
        intent.putExtra("ActivityTransmitKey.SHOW_TYPE", ReferralResultActivity.TAG_APPLY);
        startActivity(intent);
        AppManager.getAppManager().finishActivity(RechargeTypeActivity.class);
        AppManager.getAppManager().finishActivity(RechargeResultActivity.class);
    }

    private void initCallBack() {
        okStringCallBack = new OkStringCallBack(this) {


            @Override
            public void onResponse(Object tag, Response response, String t) {
                // The progress dialog opened by `apply2` is closed before the result screen is
                // started, on both the success and the failure path.
                if (TAG_APPLY.equals(tag)) {
                    PromptManager.closeProgressDialog();
                    JSONObject json = null;
                    try {
                        json = new JSONObject(t);
                        // If the body is not JSON or has no Status, the result screen is shown as
                        // failed.
                        startResult(json.getBoolean("Status"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                        startResult(false);
                    }
                }
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                if (TAG_APPLY.equals(tag)) {
                    PromptManager.closeProgressDialog();
                    startResult(false);
                }
            }
        };
    }


    private void initView() {
        new ToolBarUtil(this).setToolBar("申请陪同服务", this);
        mButton1 = (TextView) findViewById(R.id.button1);
        mButton2 = (TextView) findViewById(R.id.button2);
        mButton3 = (TextView) findViewById(R.id.button3);
        mButton4 = (TextView) findViewById(R.id.button4);
        mButton5 = (TextView) findViewById(R.id.button5);
        mApply = (TextView) findViewById(R.id.accompany_tv_apply);
        mCounts = (TextView) findViewById(R.id.accompany_tv_apply_counts);
        mMoney = (TextView) findViewById(R.id.accompany_tv_money);
        mTvHint = (TextView) findViewById(R.id.tv_hint);
    }

    private void initData() {
        // `Html.fromHtml` lets the price inside the hint appear in red.
        mTvHint.setText(Html.fromHtml("陪同服务收费标准为<font color=\"#ff0000\">500元</font>/次"));
        // Button 3 is preselected to match the default `times` of 3, so the count and total are
        // filled in on first display.
        changeButton(mButton3, 3);
    }

    private void initListener() {
        mButton1.setOnClickListener(this);
        mButton2.setOnClickListener(this);
        mButton3.setOnClickListener(this);
        mButton4.setOnClickListener(this);
        mButton5.setOnClickListener(this);
        mApply.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_iv_back:
                finish();
                break;
            case R.id.button1:
                changeButton(((TextView) v), 1);
                break;
            case R.id.button2:
                changeButton(((TextView) v), 2);
                break;
            case R.id.button3:
                changeButton(((TextView) v), 3);
                break;
            case R.id.button4:
                changeButton(((TextView) v), 4);
                break;
            case R.id.button5:
                changeButton(((TextView) v), 5);
                break;
            case R.id.accompany_tv_apply:
                apply();
                break;
        }
    }

    /**
     * Holds the selected number of sessions, always 1 to 5 as set by `changeButton`. It is used
     * both for the cost check (`times * 500`) and for the `Times` value in the request.
     */
    private int times = 3;

    /**
     * 申请
     */
    private void apply() {
        // Passes the total cost to the verifier, for example 3 sessions × 500 = 1500. Only its
        // confirm callback dismisses the dialog and submits the application.
        VerifyNeedCostAndIsEnough.verify ( this, 5, times * 500, new DialogInterface.OnClickListener () {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss ();
                apply2 ();
            }
        } );
    }

    private void apply2(){


        // The non-cancelable progress dialog is attached to the last activity in `AppManager`'s
        // stack rather than to this screen.
        PromptManager.showProgressNoCancleDialog((Context) AppManager.getAppManager().getStack().lastElement(),
                "", "开通中...");

        JSONObject jsonObject = new JSONObject();
        try {
            // The credit application id comes from the launching intent. If the put fails, the
            // exception is only printed and the request is still sent with whatever fields were
            // added.
            jsonObject.put("CreditApplicationId", getIntent().getStringExtra("ActivityTransmitKey.CreditApplicationId"));
            jsonObject.put("Times", times);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The `TAG_APPLY` tag lets the callback filter this response and lets `onDestroy` cancel a
        // request that is still pending.
        okHttp.postJson(ConstantValues.uri.registerAccompany(), jsonObject.toString(), TAG_APPLY, okStringCallBack);

    }

    private final String TAG_APPLY = "ApplyAccompanyServiceActivity.TAG_APPLY";

    @Override
    protected void onDestroy() {
        // The receiver is unregistered and the pending request cancelled, so no broadcast or
        // response can start the result screen after this activity is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        okHttp.cancelTag(TAG_APPLY);
        super.onDestroy();
    }

    /**
     * 改变选择
     */
    private void changeButton(TextView v, int count) {
        // Tapping the button that is already selected changes nothing and leaves `times` as it is.
        if (v.isSelected()) {
            return;
        }
        // All five buttons are reset to unselected blue before the tapped one is marked, so
        // exactly one stays highlighted.
        times = count;
        mButton1.setSelected(false);
        mButton2.setSelected(false);
        mButton3.setSelected(false);
        mButton4.setSelected(false);
        mButton5.setSelected(false);
        mButton1.setTextColor(Color.parseColor("#2d99eb"));
        mButton2.setTextColor(Color.parseColor("#2d99eb"));
        mButton3.setTextColor(Color.parseColor("#2d99eb"));
        mButton4.setTextColor(Color.parseColor("#2d99eb"));
        mButton5.setTextColor(Color.parseColor("#2d99eb"));

        v.setSelected(true);
        v.setTextColor(Color.parseColor("#ffffff"));

        // The count and total are derived from the same value. For example, tapping button 4 shows
        // 4 and 2000.
        mCounts.setText("" + count);

        mMoney.setText("" + (count * 500));

    }


    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with `status` true submits the application directly without repeating
            // the cost check. `status` false, or a missing `status` extra, shows the failed
            // result.
            if (intent.getAction().equals("com.fenrevan.finaassistant.action.referral")) {
                boolean status = intent.getBooleanExtra("status", false);
                if (status) {
                    apply2();
                } else {
                    startResult(false);
                }
            }
        }
    };
}
