/*
 * A fixed-fee payment screen that shows the fee amount from PayInfoType.xbzxPrice and sends the
 * user to PayInputActivity to pay it. The submit click builds a BaseIFbodyModel with a fixed pay
 * type and the user id taken from preferences. A local broadcast from the payment screen is
 * relayed through a Handler, and a successful status finishes this activity. The network callback
 * handles a customer lookup response: it fills the customer id and name and turns the submit
 * button on.
 */
package com.fenrevan.finaassistant.ui.customPay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.customPay.cell.CellCheckMobileHas;
import com.fenrevan.finaassistant.ui.customPay.cell.CellTextText;
import com.fenrevan.finaassistant.ui.customPay.customPayActivityModel.BaseIFbodyModel;
import com.fenrevan.finaassistant.ui.customPay.customPayActivityModel.PayInputActivity;
import com.fenrevan.finaassistant.utils.AppManager;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;

import okhttp3.Response;

public class XbZxPayActivity extends BaseActivity implements View.OnClickListener {
    int gray, blue;
    CellCheckMobileHas mobile;
    boolean isSystemCustomer = false;
    Button submitBtn;
    LocalBroadcastManager localBroadcastManager;
    BroadcastReceiver broadcastManager;
    LinearLayout viewContent;
    PayInfoType pIt;
    String mobileUserId, userName;
    CellTextText text;
    /**
     * This default is replaced in initView by the price from PayInfoType.
     */
    float price = 100;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only 701, a successful payment, acts; any other code leaves the screen open.
            switch (msg.what) {
                case 701:
                    finish();
                    break;
            }
        }
    };
    private OkStringCallBack okStringCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_customer_xbzx_pay);
        gray = Color.parseColor("#dbdbdb");
        blue = Color.parseColor("#46afff");
        initCallBack();
        initView();
        initData();
    }

    private void initCallBack() {
        okStringCallBack = new OkStringCallBack(this) {
            @Override
            public void onResponse(Object tag, Response response, String t) {
                String inf = t;
                // A null body or the literal text "null" means no customer was found; otherwise
                // the JSON must hold CustomerPersonInfoId and PersonName, and the id replaces the
                // one read from preferences.
                if (tag.equals(1003)) {
                    if (inf != null && !inf.equals("null")) {
                        JsonObject root = new JsonParser().parse(inf).getAsJsonObject();
                        isSystemCustomer = true;
                        if (isSystemCustomer) {
                            mobileUserId = root.get("CustomerPersonInfoId").getAsString();
                            userName = root.get("PersonName").getAsString();
                            mobile.setSuccess(userName);
                        } else {
                            mobile.setErrMsg();
                        }
                        // Turns the submit button on only after a customer lookup has succeeded.
                        checkBtn();
                    } else {
                        mobile.setErrMsg();
                        isSystemCustomer = false;
                    }
                }
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                if (tag.equals(10000)) {
                    mTLLoading.showContent();
                }
            }

        };
    }

    private void initView() {
        AppManager.getAppManager().addActivity(this);
        new ToolBarUtil(this).setToolBar("祥版征信拉取手续费", this);
        pIt=PayInfoType.instance(this);
        // Read after PayInfoType.instance so the label and the payment use the configured fee.
        price=pIt.xbzxPrice;
        viewContent = (LinearLayout) findViewById(R.id.xbzx_item_content);
        submitBtn = (Button) findViewById(R.id.customer_pay_xbzx_submit);
        text = new CellTextText(this);
        text.titleView.setText("支付金额");
        // Float concatenation keeps the decimal, so a fee of 100 is shown as "100.0元".
        text.textContext.setText(price+"元");
        viewContent.addView(text);


        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Uses the same action as VerificationPayActivity, so both screens react to the payment
        // result broadcast.
        IntentFilter intentFilter = new IntentFilter("PayInputActivity.PAY_CUSTOMER_FINISH");
        broadcastManager = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean status = intent.getBooleanExtra("status", false);
                Message message = new Message();
                if (status) {
                    message.what = 701;
                } else {
                    message.what = 702;
                }
                handler.sendMessage(message);
            }
        };
        localBroadcastManager.registerReceiver(broadcastManager, intentFilter);
    }

    private void initData() {
        // The submit click goes through this activity's onClick, which switches on the button id.
        submitBtn.setOnClickListener(this);

        // Read from the "UserInfo" preferences; it stays the empty default if no USERID has been
        // stored.
        mobileUserId = Preferences.getString(this, "UserInfo", "USERID", "");
    }

    /**
     * Only ever switches the button on; its starting state comes from the layout.
     */
    private void checkBtn() {

        submitBtn.setBackgroundColor(blue);
        submitBtn.setEnabled(true);

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.customer_pay_xbzx_submit:
                payMoney();
                break;
            case R.id.toolbar_iv_back:
                finish();
                break;
        }
    }

    private void payMoney() {
        BaseIFbodyModel model = new BaseIFbodyModel();
        model.CustomerPersonInfoId = mobileUserId;
        model.Payment=price;
        // Pay type is fixed at 3 and neither PayItem nor ProtocolType is set, unlike in
        // VerificationPayActivity, where they come from the chosen detail.
        model.PayType=3;
        model.PayWay = 1;

        Intent intent = new Intent(this, PayInputActivity.class);
        intent.putExtra("money", price);
        intent.putExtra("url", ConstantValues.uri.PAY_YJ);
        intent.putExtra("body", model);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the base teardown, matching the registration made in initView.
        localBroadcastManager.unregisterReceiver(broadcastManager);
        super.onDestroy();
    }
}
