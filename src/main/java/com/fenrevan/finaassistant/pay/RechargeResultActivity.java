/*
 * Shows the outcome of a recharge and decides how the recharge screens are closed. The outcome is
 * either the status reported by the previous screen or the one confirmed by the server. onCreate
 * reads the pay type and status and builds the views. getData then either queries the status of
 * the order with RechargeTypeActivity.DepositOrderId or uses the passed status directly. setData
 * fills the views, marks the result complete and broadcasts it. onBackPressed, also reached
 * through the right toolbar text, uses that flag and status to choose which activities to finish
 * and which broadcast to send, and a failed request offers reload, which repeats the query.
 */
package com.fenrevan.finaassistant.pay;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.manager.DialogManager;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.recommend.activity.ApplyAccompanyServiceActivity;
import com.fenrevan.finaassistant.utils.AppManager;
import com.fenrevan.finaassistant.utils.DateUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeResultActivity extends BaseActivity implements TransitionLayout.ReloadListener {


    /**
     * Set only by setData. While it is false, leaving goes through a confirmation dialog instead
     * of the normal exit.
     */
    private boolean isComplete = false;
    /**
     * Tag sent with the order status request.
     */
    private static final String GET_DATA = "RechargeResultActivity.GET_DATA";
    private ToolBarUtil barUtil;
    private ImageView recharge_result_iv_result;
    private ImageView recharge_result_iv_type;
    private TextView recharge_result_tv_type;
    private TextView recharge_result_tv_result;
    private TextView recharge_result_tv_status;
    private TextView recharge_result_tv_time;
    private TextView recharge_result_tv_remark;
    private TransitionLayout transitionLayout;

    /**
     * status starts as the intent's result and is replaced by the server's answer in setData. type
     * defaults to 2 when the extra is absent.
     */
    private boolean status;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_recharge_result);
        type = getIntent().getIntExtra("type", 2);
        status = getIntent().getBooleanExtra("status", false);
        initView();
        getData();
    }

    private void getData() {
        IFormbody.Builder body = new IFormbody.Builder();
        // The server is queried for type 2, and for type 1 only when the caller reported success.
        // A type 1 failure, or any other type, is shown straight from the intent status with no
        // request.
        if ((type == 1 && status) || type == 2) {
            okHttp.post(ConstantValues.HOST + "api_v2/app/DepositOrder/QueryOrderStatus/"
                            + RechargeTypeActivity.DepositOrderId, body
                            .build(),
                    GET_DATA, new OkStringCallBack(this) {

                        @Override
                        public void onResponse(Object tag, Response response, String content) {
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                JSONObject result = jsonObject.getJSONObject("Result");
                                if (result != null) {
                                    // 0 and -1 show the failure view and 1 the success view. Any
                                    // other value matches no case, so the layout is not switched
                                    // to content and isComplete stays false.
                                    int DepositStatus = result.getInt("DepositStatus");
                                    switch (DepositStatus) {
                                        case 0:
                                        case -1:
                                            setData(false);
                                            transitionLayout.showContent();
                                            break;
                                        case 1:
                                            setData(true);
                                            transitionLayout.showContent();
                                            break;
                                    }
                                }
                            } catch (JSONException e) {
                                // Malformed or unexpected JSON ends on an empty view with a
                                // message instead of a result.
                                transitionLayout.showEmpty("出现错误，请联系客服");
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Object tag, IOException e) {
                            // A network failure shows the reload view, whose callback calls
                            // getData again.
                            transitionLayout.showReload();
                        }
                    });
        } else {
            transitionLayout.showContent();
            setData(status);
        }

    }

    /**
     * Besides filling the views, records the final status for onBackPressed and broadcasts the
     * recharge action with that status to local receivers.
     */
    private void setData(boolean status) {
        isComplete = true;
        this.status = status;

        // Type 2 gets the alipay icon and label, and every other type gets the wxpay icon and
        // label.
        if (type == 2) {
            recharge_result_iv_type.setImageResource(R.drawable.icon_alipay);
            recharge_result_tv_type.setText("支付宝");
        } else {
            recharge_result_iv_type.setImageResource(R.drawable.icon_wxpay);
            recharge_result_tv_type.setText("微信");
        }

        if (status) {
            recharge_result_iv_result.setImageResource(R.drawable.icon_pay_result_success);
            recharge_result_tv_result.setText("充值成功");
            recharge_result_tv_result.setTextColor(Color.parseColor("#3aad26"));
            recharge_result_tv_status.setText("交易成功");
        } else {
            recharge_result_iv_result.setImageResource(R.drawable.icon_pay_result_fail);
            recharge_result_tv_result.setText("充值失败");
            recharge_result_tv_result.setTextColor(Color.parseColor("#FE0000"));
            recharge_result_tv_status.setText("交易失败");
        }

        // The remark comes from the static field set when the amount screen confirmed. The time
        // shown is when the result was set here, not when the payment happened.
        recharge_result_tv_remark.setText(RechargeAmountActivity.remark);
        recharge_result_tv_time.setText(DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));

        Intent intent = new Intent("com.fenrevan.finaassistant.action.recharge");
        intent.putExtra("status", status);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void initView() {
        barUtil = new ToolBarUtil(this);
        barUtil.setToolBar("充值", this, "完成", this);
        // The back arrow is hidden, and the right toolbar text calls onBackPressed, so both ways
        // out share the same logic.
        barUtil.getBack().setVisibility(View.GONE);
        barUtil.setStyle(5);
        transitionLayout = (TransitionLayout) findViewById(R.id.transitionLayout);
        transitionLayout.setReloadListener(this);
        recharge_result_iv_result = (ImageView) findViewById(R.id.recharge_result_iv_result);
        recharge_result_iv_type = (ImageView) findViewById(R.id.recharge_result_iv_type);
        recharge_result_tv_type = (TextView) findViewById(R.id.recharge_result_tv_type);
        recharge_result_tv_result = (TextView) findViewById(R.id.recharge_result_tv_result);
        recharge_result_tv_status = (TextView) findViewById(R.id.recharge_result_tv_status);
        recharge_result_tv_time = (TextView) findViewById(R.id.recharge_result_tv_time);
        recharge_result_tv_remark = (TextView) findViewById(R.id.recharge_result_tv_remark);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_tv_right:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // When a referral or accompany-service screen is still open, only the referral broadcast
        // is sent. Otherwise a success closes both the type and amount screens, while a failure
        // closes only the type screen and leaves the amount screen open. The pay_customer
        // broadcast is then sent and this screen finishes.
        if (isComplete) {
            if (AppManager.getAppManager().isActivityExist(ReferralAmountActivity.class) || AppManager
                    .getAppManager().isActivityExist(ApplyAccompanyServiceActivity.class)) {
                Intent intent = new Intent("com.fenrevan.finaassistant.action.referral");
                intent.putExtra("status", status);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            } else {
                if (status) {
                    AppManager.getAppManager().finishActivity(RechargeTypeActivity.class);
                    AppManager.getAppManager().finishActivity(RechargeAmountActivity.class);
                } else {
                    AppManager.getAppManager().finishActivity(RechargeTypeActivity.class);
                }
                Intent intent = new Intent("com.fenrevan.finaassistant.action.pay_customer");
                intent.putExtra("status", status);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                finish();
            }
        } else {
            // This path runs before any result was set, so status is still the value from the
            // intent. Confirming closes screens according to that status and finishes; cancelling
            // only dismisses the dialog.
            DialogManager.showSureDialog(this, "还没有获取到服务器的支付结果，确认要退出嘛？", "确认", "取消", new
                    DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (status) {
                                AppManager.getAppManager().finishActivity(RechargeTypeActivity.class);
                                AppManager.getAppManager().finishActivity(RechargeAmountActivity.class);
                                AppManager.getAppManager().finishActivity(ReferralAmountActivity.class);
                                AppManager.getAppManager().finishActivity(ApplyAccompanyServiceActivity.class);
                            } else {
                                AppManager.getAppManager().finishActivity(RechargeTypeActivity.class);
                            }
                            finish();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    @Override
    public void reload() {
        // Switches to the loading state before querying again, so the reload view does not stay
        // visible during the request.
        transitionLayout.showLoading();
        getData();
    }

    /**
     * A message with what equal to 0 repeats the order status query; other codes are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    getData();
                    break;
            }
        }
    };
}
