/*
 * A paid-registration screen in which the user picks a fee in two steps, first a category from
 * PayInfoType's contracts and then an item from contA or contB. The chosen item's PayTypeDetail
 * sets the price and turns the submit button on. Submitting packs the detail into a
 * BaseIFbodyModel and hands it, with the amount and endpoint, to PayInputActivity. That screen's
 * result comes back as a local broadcast, which is relayed through a Handler so a successful
 * payment closes this screen. The receiver is registered in initView and unregistered in
 * onDestroy.
 */
package com.fenrevan.finaassistant.ui.customPay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.pay.ReferralResultActivity;
import com.fenrevan.finaassistant.ui.customPay.bean.PayItemObjectBean;
import com.fenrevan.finaassistant.ui.customPay.cell.CellSelectText;
import com.fenrevan.finaassistant.ui.customPay.cell.SelectPayModeDialog;
import com.fenrevan.finaassistant.ui.customPay.customPayActivityModel.BaseIFbodyModel;
import com.fenrevan.finaassistant.ui.customPay.customPayActivityModel.PayInputActivity;
import com.fenrevan.finaassistant.utils.AppManager;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.SingleChoiceDialog;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;

import okhttp3.Response;

public class VerificationPayActivity extends BaseActivity implements View.OnClickListener, TransitionLayout.ReloadListener {
    /**
     * The same error drawable is shown while loading, for an empty URI and on failure; images are
     * cached on disk but not in memory.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.img_error)
            .showImageForEmptyUri(R.drawable.img_error)
            .showImageOnFail(R.drawable.img_error)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(false)
            .cacheOnDisk(true).considerExifParams(true).build();
    /**
     * Stays -1 until an item is chosen; it becomes both the model's Payment and the "money" extra.
     */
    private float price = -1;
    private float bagMoney = 0;
    private String payMode = null;
    int pmIco = 0;
    ImageView advImage;
    LinearLayout cellContent;
    int gray, blue;
    SelectPayModeDialog dialog;
    Button submitBtn;
    LocalBroadcastManager localBroadcastManager;
    BroadcastReceiver broadcastManager;
    boolean isSystemUser = false;
    String mobileUserId;
    CellSelectText select;
    /**
     * Null until the user picks an item; checkIsButton keys the submit button on it, and
     * submitInfo reads its PayType, ProtocolType and PayItem.
     */
    PayItemObjectBean.PayTypeDetail ptd;
    String contItem, contString, userName;
    int protocoltype;
    int itemtype;
PayInfoType pIt;
boolean hasPayFinish = false;
    private OkStringCallBack okStringCallBack;
int itemType=0;
    /**
     * Runs on the main thread, so a finish requested from the broadcast receiver happens on the UI
     * thread; only code 701 triggers an action.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 701:
                    finish();
                    break;
            }
        }
    };

    boolean hasSubmit=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_customer_verification_pay);
        gray = Color.parseColor("#dbdbdb");
        blue = Color.parseColor("#46afff");
        // Fetched before initView and initData, because the selection dialogs and the banner load
        // read its arrays and zjAdv.
        pIt=PayInfoType.instance(this);
        initCallBack();
        initView();
        initData();
        // Runs last because submitBtn is only bound in initView; with ptd still null the button
        // starts disabled and gray.
        checkIsButton();
    }

    private void initCallBack() {
        okStringCallBack = new OkStringCallBack(this) {
            @Override
            public void onResponse(Object tag, Response response, String t) {
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                // Only the request tagged 10000 is handled: the loading layout returns to content
                // and the result screen opens with Status false.
                if (tag.equals(10000)) {
                    mTLLoading.showContent();
                    Intent intent = new Intent(VerificationPayActivity.this, ReferralResultActivity.class);
                    intent.putExtra("ActivityTransmitKey.SHOW_TYPE", ReferralResultActivity.TAG_PAY);
                    intent.putExtra("Status", false);
                    startActivity(intent);
                }
            }

        };
    }

    private void initView() {
        AppManager.getAppManager().addActivity(this);
        new ToolBarUtil(this).setToolBar("专家挂号费", this);
        advImage = (ImageView) findViewById(R.id.verification_adv_image);
        cellContent = (LinearLayout) findViewById(R.id.item_content);
        isSystemUser = true;
        mobileUserId = Preferences.getString(this, "UserInfo", "USERID", "");
        submitBtn = (Button) findViewById(R.id.customer_pay_verification_submit);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission is gated by infoChecked, which returns true, so each click that
                // reaches here submits.
                if(infoChecked())
                submitInfo();
            }
        });
        select = new CellSelectText(this);
        select.titleView.setText("选择挂号费");
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             SingleChoiceDialog scd=   new SingleChoiceDialog(VerificationPayActivity.this);
                scd.setItems(pIt.contracts, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        contString=pIt.contracts[which];
                        // Stores the category as a 1-based index, so the first entry of contracts
                        // gives 1.
                        protocoltype=(which+1);
                        SingleChoiceDialog subdia=   new SingleChoiceDialog(VerificationPayActivity.this);
                        // Index 0 opens the contA items; every other category index opens contB.
                        if(which==0){
                            subdia.setItems(pIt.contA, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    contItem = pIt.contA[which];
                                    // Only the text before the first newline is used as the lookup
                                    // key, so an entry "A\nB" looks up "A".
                                    String[] st=contItem.split("\n");
                                    ptd=pIt.getPayDetail(st[0]);
                                    itemType=ptd.PayItem;
                                    price=ptd.Price;
                                    // Float concatenation keeps the decimal, so a price of 200 is
                                    // shown as "200.0元".
                                    select.setIcoAndText(0,price+"元");
                                    // Re-evaluated now that ptd is set, which enables the submit
                                    // button.
                                    checkIsButton();
                                }
                            });
                        }else{
                            subdia.setItems(pIt.contB, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    contItem = pIt.contB[which];
                                    String[] st=contItem.split("\n");
                                    ptd=pIt.getPayDetail(st[0]);
                                    itemType=ptd.PayItem;
                                    price=ptd.Price;
                                    select.setIcoAndText(0,price+"元");
                                    checkIsButton();
                                }
                            });
                        }
                        subdia.show();
                    }
                });
                scd.show();
            }
        });
        cellContent.addView(select);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // This action string must match the one PayInputActivity broadcasts; XbZxPayActivity
        // listens for the same action.
        IntentFilter intentFilter = new IntentFilter("PayInputActivity.PAY_CUSTOMER_FINISH");
        broadcastManager = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean status = intent.getBooleanExtra("status", false);
                Message message = new Message();
                // A missing "status" extra counts as failure (702), which leaves the screen open.
                if (status) {
                    hasPayFinish = true;
                    message.what = 701;
                } else {
                    message.what = 702;
                }
                handler.sendMessage(message);
            }
        };
        localBroadcastManager.registerReceiver(broadcastManager, intentFilter);
        // mTLLoading is an inherited field; it is bound here before any request failure can call
        // showContent on it.
        mTLLoading = (TransitionLayout) findViewById(R.id.layout_transition_loading);
        mTLLoading.setReloadListener(this);
        mTLLoading.showContent();
    }

    private boolean infoChecked(){
        return  true;
    }

    /**
     * Relies on ptd being non-null, which holds because the button that calls it stays disabled
     * until an item has been picked.
     */
    private void submitInfo() {
        BaseIFbodyModel model = new BaseIFbodyModel();
        model.CustomerPersonInfoId = mobileUserId;
        model.Payment=price;
        model.PayType=ptd.PayType;
        model.ProtocolType=ptd.ProtocolType;
        // The payment way is fixed at 1 for this screen, whatever item is chosen.
        model.PayWay = 1;
        model.PayItem=ptd.PayItem;

        Intent intent = new Intent(this, PayInputActivity.class);
        intent.putExtra("money", price);
        intent.putExtra("url", ConstantValues.uri.PAY_YJ);
        intent.putExtra("body", model);
        startActivity(intent);
    }

    private void initData() {
        // The banner is loaded only when PayInfoType supplies an address; otherwise the image view
        // keeps its layout content.
        if(pIt.zjAdv!=null){
            ImageLoader.getInstance().displayImage(pIt.zjAdv, advImage, options);
        }
    }


    /**
     * Blue and enabled once a pay detail has been chosen, gray and disabled otherwise.
     */
    private void checkIsButton() {
        if (ptd!=null) {
            submitBtn.setEnabled(true);
            submitBtn.setBackgroundColor(blue);
        } else {
            submitBtn.setEnabled(false);
            submitBtn.setBackgroundColor(gray);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.toolbar_iv_back:
                finish();
                break;

        }
        // After any click handled here, the pay-mode dialog is dismissed if one exists and the
        // button state is refreshed.
        if (dialog != null) {
            dialog.dismiss();
        }
        checkIsButton();
    }

    /*
        支付方式 1:钱包余额支付 2:支付宝 3:微信支付
     */
    private int paytype() {
        // Calls equals on payMode, so payMode must be set first; any other text maps to 0.
        return payMode.equals("钱包余额") ? 1 :
                payMode.equals("支付宝") ? 2 :
                        payMode.equals("微信支付") ? 3 :
                                0;
    }

    @Override
    public void reload() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView so the receiver does not outlive the activity.
        localBroadcastManager.unregisterReceiver(broadcastManager);
    }
}
