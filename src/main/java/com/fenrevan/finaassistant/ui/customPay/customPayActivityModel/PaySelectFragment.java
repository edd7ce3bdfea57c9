/*
 * Lets the user pay payMoney either from the wallet or through Alipay. On creation it fetches the
 * wallet balance and, if the balance is too low, disables the wallet option. Confirm either posts
 * bodyModel to url directly or first creates a deposit order, runs the Alipay SDK on a worker
 * thread and, on success, posts the same wallet payment. One callback dispatches all three
 * requests by tag (1004 balance, 1000 wallet payment, 1001 order). Outcomes go to
 * callBack.inputFinish.
 */
package com.fenrevan.finaassistant.ui.customPay.customPayActivityModel;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonParser;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseFragment;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.pay.RechargeAmountActivity;
import com.fenrevan.finaassistant.pay.bean.PayResult;
import com.fenrevan.finaassistant.ui.burse.bean.Burse;
import com.fenrevan.finaassistant.utils.AppManager;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.NetworkUtil;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PaySelectFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Balance from the 1004 response, compared with payMoney to decide whether the wallet option
     * stays enabled.
     */
    float bagMoney;
    float payMoney = 0.00f;
    private OkStringCallBack okStringCallBack;
    RelativeLayout cell_1;
    RelativeLayout cell_2;
    TextView money;

    ImageView walletImage;//钱包icon
    TextView walletTitle;//钱包文字
    ImageView icoWallet;
    ImageView icoZFB;

    Button nextBtn;
    public String DepositOrderId;
    /**
     * 0 selects the wallet and 1 selects Alipay. It starts at 0, so the wallet is the default.
     */
    int selectModel = 0;
    /**
     * Looked up on the first Alipay attempt and reused after that.
     */
    String Ip;
    String url;

    BaseIFbodyModel bodyModel;
    public PayFBCallBackInterface callBack;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fg_pay_select, container, false);

        cell_1 = v.findViewById(R.id.recharge_type_v_wallet);
        cell_2 = v.findViewById(R.id.recharge_type_v_alipay);
        walletImage = v.findViewById(R.id.recharge_type_iv_wallet_icon);
        walletTitle = v.findViewById(R.id.recharge_type_iv_wallet_titles);
        money = v.findViewById(R.id.recharge_type_tv_amount);
        icoWallet = v.findViewById(R.id.recharge_type_iv_wallet);
        icoZFB = v.findViewById(R.id.recharge_type_iv_alipay);

        nextBtn = v.findViewById(R.id.recharge_type_tb_sure);


        // initOkHttp must run before initData, because initData sends the balance request with
        // okStringCallBack and would otherwise pass null.
        initOkHttp();
        initUI();
        initData();
        return v;
    }

    private void initUI(){
        // Float concatenation gives text such as "80.0元" for 80f.
        money.setText(payMoney + "元");
    }

    private void initOkHttp(){
        okStringCallBack = new OkStringCallBack(this) {
            @Override
            public void onResponse(Object tag, Response response, String t) {

                // Closed on every response, although only the order request opens a dialog.
                PromptManager.closeProgressDialog();
                // The tag arrives as an Object, so equals compares it with the boxed Integer that
                // was passed with the request.
                if (tag.equals(1004)){//钱包
                    Burse burse = GsonUtils.jsonToBean(t, Burse.class);
                    double totalWalletAmount = 0;
                    // A false status or a missing result leaves the balance at 0, which disables
                    // the wallet whenever payMoney is above 0.
                    if (burse.isStatus() && burse.getResult() != null) {
                        totalWalletAmount = burse.getResult().getTotalWalletAmount();
                    }
                    bagMoney  = (float)totalWalletAmount;
                    // For example, a balance of 50.0 against payMoney 80.0 disables the wallet
                    // cell and switches the selection to Alipay. Because the cell no longer
                    // receives clicks, the user cannot switch back to the wallet.
                    if (bagMoney < payMoney) {
                        cell_1.setEnabled(false);
                        walletImage.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.icon_pay_wallet_disable));//钱包icon
                        walletTitle.setText("余额不足");//钱包文字
                        walletTitle.setTextColor(ContextCompat.getColor(getContext(),R.color.standard_hint));
                        icoWallet.setVisibility(View.GONE);
                        icoZFB.setVisibility(View.VISIBLE);
                        selectModel = 1;
                    }

                }else if (tag.equals(1000)){//钱包付款

                    // Only the top-level "Status" boolean decides the outcome.
                    boolean status = new JsonParser().parse(t).getAsJsonObject().get("Status").getAsBoolean();
                    if (status){
                        // An empty message lets the result screen show its default success text.
                        callBack.inputFinish(status,"");
                    }else {
                        // Every false status is reported with the insufficient-balance text.
                        callBack.inputFinish(status,"余额不足，请继续充值！");
                    }

                }else if (tag.equals(1001)){//生成订单
                    try {
                        // Expects Result.DepositOrder.DepositOrderId and Result.Pay. A missing key
                        // throws JSONException, which shows a toast and leaves the user on this
                        // screen.
                        JSONObject result = new JSONObject(t).getJSONObject("Result");
                        JSONObject DepositOrder = result.getJSONObject("DepositOrder");
                        DepositOrderId = DepositOrder.getString("DepositOrderId");
                        String orderInfo = result.getString("Pay");
                        AlipayOrder(orderInfo);
                    } catch (JSONException e) {
                        PromptManager.ToastMessage(getActivity(), "获取订单信息失败");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                PromptManager.closeProgressDialog();
                // A failed wallet payment or order creation leads to the result screen. Failures
                // of the balance request are not reported here.
                if (tag.equals(1000) || tag.equals(1001)){//钱包付款 / 生成订单
                    callBack.inputFinish(false,"");
                }
            }
        };
    }


    private void initData() {
        AppManager.getAppManager().addActivity(getActivity());
        new ToolBarUtil(getActivity()).setToolBar("支付", this);
        cell_1.setOnClickListener(this);
        cell_2.setOnClickListener(this);
        nextBtn.setOnClickListener(this);


        // Balance request sent as soon as the view is built, tagged 1004.
        okHttp.get(ConstantValues.uri.MY_BURSE, 1004, okStringCallBack);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.toolbar_iv_back:
                // Closes the host activity directly rather than going through callBack.
                getActivity().finish();
                break;
            case R.id.recharge_type_v_alipay:
                selectModel = 1;
                icoWallet.setVisibility(View.GONE);
                icoZFB.setVisibility(View.VISIBLE);
                break;
            case R.id.recharge_type_tb_sure:
                // 0 takes the wallet path. Any other value creates an Alipay deposit order first.
                if (selectModel == 0){
                    walletPay();
                }else {
                    alipay();
                }

                break;
            case R.id.recharge_type_v_wallet:
                selectModel = 0;
                icoWallet.setVisibility(View.VISIBLE);
                icoZFB.setVisibility(View.GONE);
                break;
        }
    }

    //*********************  支付方法  *****************//
    /**
     * 支付宝生成订单
     */
    private void alipay() {
        if (StringUtil.isEmpty(Ip)) {
            Ip = NetworkUtil.getLocalIpAddress(getActivity());
        }
        Log.i("111","调用支付宝支付");
        IFormbody.Builder body = new IFormbody.Builder();
        // The note is read from a static field of RechargeAmountActivity.
        body.add("Note", RechargeAmountActivity.remark);
        body.add("DepositAmount", payMoney);
        body.add("DepositType", 1);
        body.add("Ip", Ip);
        // The dialog cannot be cancelled. It is closed in onResponse or onFailure.
        PromptManager.showProgressNoCancleDialog(getActivity(), "", "数据请求中,请稍后...");
        okHttp.post(ConstantValues.HOST + "api_v2/app/DepositOrder/Create", body.build(), 1001, okStringCallBack);
    }

    /**
     * 钱包付款
     */
    private void walletPay() {
        // Used both for a direct wallet payment and after a successful Alipay deposit. Either way
        // the final outcome comes from the 1000 response.
        okHttp.post(url, bodyModel.getBody(), 1000, okStringCallBack);
    }


    /**
     * 从自服务器获取支付宝订单,拉起客户端支付
     */
    private void AlipayOrder(final String orderInfo) {
        Log.i("111","orderInfo = " + orderInfo);
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {

                // payV2 blocks until Alipay returns. Its result map goes back through mHandler so
                // that callBack and UI calls run on the main thread.
                PayTask alipay = new PayTask(getActivity());
                Map<String,String> result = alipay.payV2(orderInfo,true);
                Log.i("111",result.toString());
                Message msg = new Message();
                msg.what = 0;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    public PayResult payResult;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment.
     * PayInputActivity creates it in onCreate, which runs on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    Log.e("支付状态", resultStatus);
                    // On 9000 the deposit has funded the wallet, so the original payment is then
                    // posted. On 6001 nothing happens and the user stays on this screen to choose
                    // again.
                    if ("9000".equals(resultStatus)) {
                        walletPay();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        if (StringUtil.isSame(resultStatus, "6001")) {//6001表示已经取消支付

                        } else {
                            // Any other status shows the failure screen with its default text.
                            callBack.inputFinish(false,"");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };


}
