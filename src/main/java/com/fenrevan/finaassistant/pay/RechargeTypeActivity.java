/*
 * Lets the user choose WeChat or Alipay to pay a recharge amount passed in the launching intent,
 * asks the server to create a deposit order, and hands the returned payment data to the chosen
 * payment SDK. On confirm, onClick looks up and caches the device IP, then weixin() or alipay()
 * posts to the same order endpoint with a different DepositType and request tag. callBack routes
 * the reply by that tag and stores the order id in the public static DepositOrderId before
 * launching payment. Alipay results come back from a worker thread through mHandler, which opens
 * RechargeResultActivity, while WeChat payment is only sent as a PayReq from here.
 */
package com.fenrevan.finaassistant.pay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.pay.bean.PayResult;
import com.fenrevan.finaassistant.utils.NetworkUtil;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TextBorderView;
import com.fenrevan.jinduoduo100.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeTypeActivity extends BaseActivity{

    /**
     * Sets the toolbar title and style, which initView configures before any view lookup.
     */
    private ToolBarUtil barUtil;

    private TextView recharge_type_tv_amount;//充值金额
    private View recharge_type_v_weixin;//微信
    private View recharge_type_v_alipay;//支付宝
    private ImageView recharge_type_iv_weixin;//微信
    private ImageView recharge_type_iv_alipay;//支付宝
    private TextBorderView recharge_type_tb_sure;//确认按钮


    /**
     * Filled lazily on the first confirm click and reused afterwards, so the IP is looked up only
     * while it is still empty.
     */
    private String Ip = "";

    /**
     * Request tags that callBack compares to tell an Alipay order reply from a WeChat one, since
     * both requests share one endpoint and one callback.
     */
    private static final String GET_ALIPAY_ORDER = "RechargeTypeActivity.GET_ALIPAY_ORDER";
    private static final String GET_WEIXIN_ORDER = "RechargeTypeActivity.GET_WEIXIN_ORDER";

    //充值订单号
    public static String DepositOrderId;

    /**
     * Read once from the intent extra "amount", defaulting to 0, and sent as DepositAmount in both
     * order requests.
     */
    private double amount;

    //支付宝
    public static PayResult payResult;
    /**
     * Receives only the Alipay result posted by AlipayOrder's worker thread with what 0. Status
     * "9000" opens RechargeResultActivity with status true, "6001" opens nothing, and any other
     * status opens it with status false. Every opened result screen also gets type 2.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Stored in the public static payResult before the result screen starts, so
                    // other classes can read it.
                    payResult = new PayResult((Map<String, String>) msg.obj);
                    Intent intent = new Intent(RechargeTypeActivity.this, RechargeResultActivity.class);
                    intent.putExtra("type",2);
                    String resultStatus = payResult.getResultStatus();
                    Log.e("支付状态",resultStatus);

                    if ("9000".equals(resultStatus)) {
                        intent.putExtra("status",true);
                        startActivity(intent);
                    } else if (!StringUtil.isSame(resultStatus,"6001")){
                        intent.putExtra("status",false);
                        startActivity(intent);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    //微信支付
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_recharge_type);

        initView();
    }

    /**
     * Binds the views, wires the click listeners and shows the amount from the intent.
     */
    private void initView() {
        barUtil = new ToolBarUtil(this);
        barUtil.setToolBar("充值方式", this);
        barUtil.setStyle(5);

        recharge_type_tv_amount = (TextView) findViewById(R.id.recharge_type_tv_amount);
        recharge_type_v_weixin = findViewById(R.id.recharge_type_v_weixin);
        recharge_type_v_alipay = findViewById(R.id.recharge_type_v_alipay);
        recharge_type_iv_weixin = (ImageView) findViewById(R.id.recharge_type_iv_weixin);
        recharge_type_iv_alipay = (ImageView) findViewById(R.id.recharge_type_iv_alipay);
        recharge_type_tb_sure = (TextBorderView) findViewById(R.id.recharge_type_tb_sure);

        //判断微信安装情况
        if(!isWeixinAvilible()){
            recharge_type_v_weixin.setVisibility(View.GONE);
        }
        recharge_type_v_weixin.setVisibility(View.GONE);

        recharge_type_v_weixin.setOnClickListener(this);
        recharge_type_v_alipay.setOnClickListener(this);
        recharge_type_tb_sure.setOnClickListener(this);

        // "0.##" drops a trailing zero fraction and keeps at most two decimals. For example 100.0
        // shows as "100", 12.5 as "12.5" and 3.456 as "3.46". The same text feeds both the amount
        // label and the confirm button.
        amount = getIntent().getExtras().getDouble("amount", 0);
        NumberFormat nf = new DecimalFormat("0.##");
        String format = nf.format(amount);
        recharge_type_tv_amount.setText(format + "元");
        recharge_type_tb_sure.setText("确认充值  ￥" + format);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_iv_back://返回
                finish();
                break;
            case R.id.recharge_type_v_weixin://选择微信
                recharge_type_iv_weixin.setVisibility(View.VISIBLE);
                recharge_type_iv_alipay.setVisibility(View.GONE);
                break;
            case R.id.recharge_type_v_alipay://选择支付宝
                recharge_type_iv_weixin.setVisibility(View.GONE);
                recharge_type_iv_alipay.setVisibility(View.VISIBLE);
                break;
            case R.id.recharge_type_tb_sure://确认充值
                // Clicks are ignored while isCanButton is false. Every confirm click schedules the
                // flag back to true after 1500 ms, so a double tap cannot send two order requests,
                // and the button also unlocks again when the IP lookup fails.
                if (isCanButton) {
                    isCanButton = false;

                    //获取手机IP
                    if (StringUtil.isEmpty(Ip)) {
                        Ip = NetworkUtil.getLocalIpAddress(this);
                    }

                    // With no IP, only a failure toast is shown and no order is requested.
                    if (StringUtil.isEmpty(Ip)) {
                        PromptManager.ToastMessage(this, R.string.prompt_fail);
                    } else {
                        PromptManager.showProgressNoCancleDialog(this, "", "数据请求中,请稍后...");
                        // The selection is held only in the visibility of the WeChat tick image.
                        // When it is not visible, the request goes to Alipay.
                        if (recharge_type_iv_weixin.getVisibility() == View.VISIBLE) {
                            weixin();
                        } else {
                            alipay();
                        }
                    }
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isCanButton = true;
                    }
                }, 1500);
                break;
            default:
                break;
        }
    }

    //调取支付宝
    private void alipay() {
        Log.i("111", "调用支付宝支付");
        IFormbody.Builder body = new IFormbody.Builder();
        body.add("Note", RechargeAmountActivity.remark);
        body.add("DepositAmount", amount);
        body.add("DepositType", 1);
        body.add("Ip", Ip);
        okHttp.post(ConstantValues.HOST + "api_v2/app/DepositOrder/Create", body.build(), GET_ALIPAY_ORDER, callBack);
    }

    /**
     * PayTask.payV2 blocks until payment ends, so it runs on a new thread. Its result map is
     * handed back to the main thread through mHandler, because starting the result activity from
     * the worker thread is not done here.
     */
    private void AlipayOrder(final String orderInfo) {
        Log.i("111", "orderInfo = " + orderInfo);
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(RechargeTypeActivity.this);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("111", result.toString());
                Message msg = new Message();
                msg.what = 0;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    //判断是否按钮可用
    private boolean isCanButton = true;

    //调起微信支付
    private void weixin() {
        Log.i("111", "调用微信支付");
        IFormbody.Builder body = new IFormbody.Builder();
        body.add("Note", RechargeAmountActivity.remark);
        body.add("DepositAmount", amount);
        body.add("DepositType", 2);
        body.add("Ip", Ip);
        okHttp.post(ConstantValues.HOST + "api_v2/app/DepositOrder/Create", body.build(), GET_WEIXIN_ORDER, callBack);
    }

    /**
     * Copies the server's lowercase keys appid, partnerid, prepayid, package, noncestr, timestamp
     * and sign into a PayReq. If any key is missing, getString throws and the catch only logs, so
     * no request reaches WeChat.
     */
    private void WeiXinOrder(JSONObject orderInfo) {
        Log.i("111", "orderInfo = " + orderInfo.toString());
        try {
            api = WXAPIFactory.createWXAPI(this, orderInfo.getString("appid"));
            PayReq req = new PayReq();
            req.appId = orderInfo.getString("appid");
            req.partnerId = orderInfo.getString("partnerid");
            req.prepayId = orderInfo.getString("prepayid");
            req.packageValue = orderInfo.getString("package");
            req.nonceStr = orderInfo.getString("noncestr");
            req.timeStamp = orderInfo.getString("timestamp");
            req.sign = orderInfo.getString("sign");
            Log.i("111", "req.appId = " + req.appId);
            Log.i("111", "req.partnerId = " + req.partnerId);
            Log.i("111", "req.packageValue = " + req.packageValue);
            api.registerApp("YOUR_WX_APP_ID");
            api.sendReq(req);
        } catch (JSONException e) {
            Log.i("111", "微信调起支付出错-----");
            e.printStackTrace();
        }
    }

    /**
     * Both handlers close the progress dialog shown in onClick first. A reply is expected as
     * {"Result":{"DepositOrder":{"DepositOrderId":...},"Pay":...}}, where Pay is an order string
     * for Alipay and a JSON object for WeChat.
     */
    private OkStringCallBack callBack = new OkStringCallBack(this) {
        @Override
        public void onResponse(Object tag, Response response, String t) {
            PromptManager.closeProgressDialog();
            // A reply with any other tag is ignored after the dialog closes.
            if (tag.equals(GET_ALIPAY_ORDER)) {
                try {
                    JSONObject result = new JSONObject(t).getJSONObject("Result");
                    // The order id is saved before payment is launched, so it is already set when
                    // a result screen is shown.
                    DepositOrderId = result.getJSONObject("DepositOrder").getString("DepositOrderId");
                    String orderInfo = result.getString("Pay");
                    AlipayOrder(orderInfo);
                } catch (JSONException e) {
                    PromptManager.ToastMessage(RechargeTypeActivity.this, "获取订单信息失败");
                    e.printStackTrace();
                }
            } else if (tag.equals(GET_WEIXIN_ORDER)) {
                try {
                    JSONObject result = new JSONObject(t).getJSONObject("Result");
                    DepositOrderId = result.getJSONObject("DepositOrder").getString("DepositOrderId");
                    JSONObject orderInfo = (JSONObject) result.get("Pay");
                    WeiXinOrder(orderInfo);
                } catch (JSONException e) {
                    PromptManager.ToastMessage(RechargeTypeActivity.this, "获取订单信息失败");
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(Object tag, IOException e) {
            PromptManager.closeProgressDialog();
            PromptManager.ToastMessage(RechargeTypeActivity.this, R.string.prompt_fail);
        }
    };

    /**
     * 判断微信是否安装
     */
    public boolean isWeixinAvilible() {
        // Scans every installed package for the name "com.tencent.mm" and returns true on the
        // first match. It returns false when the list is null or has no match.
        final PackageManager packageManager = getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }
}
