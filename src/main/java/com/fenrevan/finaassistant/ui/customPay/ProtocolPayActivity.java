/*
 * Collects an agreement payment (agreement number, contract type A or B, a pay item from that
 * type's list, and an amount) and passes it to PayInputActivity. Each field change calls
 * checkIsButton, which turns the submit button on only when every field is set. On submit,
 * infoChecked first asks the server whether the agreement has been uploaded (tag 1002). It resumes
 * from the network callback or a confirm dialog, and only then calls submitInfo. A local broadcast
 * from the payment screen is turned into a handler message that closes this screen when payment
 * succeeded.
 */
package com.fenrevan.finaassistant.ui.customPay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.manager.DialogManager;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.pay.ReferralResultActivity;
import com.fenrevan.finaassistant.ui.burse.bean.Burse;
import com.fenrevan.finaassistant.ui.customPay.bean.PayItemObjectBean;
import com.fenrevan.finaassistant.ui.customPay.cell.CellMessage;
import com.fenrevan.finaassistant.ui.customPay.cell.CellSelectText;
import com.fenrevan.finaassistant.ui.customPay.cell.CellTextEdit;
import com.fenrevan.finaassistant.ui.customPay.cell.CellTextEditText;
import com.fenrevan.finaassistant.ui.customPay.cell.SelectPayModeDialog;
import com.fenrevan.finaassistant.ui.customPay.customPayActivityModel.BaseIFbodyModel;
import com.fenrevan.finaassistant.ui.customPay.customPayActivityModel.PayInputActivity;
import com.fenrevan.finaassistant.ui.customPay.dialog.MsgDialog;
import com.fenrevan.finaassistant.utils.AppManager;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.SingleChoiceDialog;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class ProtocolPayActivity extends BaseActivity implements View.OnClickListener, TransitionLayout.ReloadListener {

    /**
     * Set from the wallet response (tag 1004); stays 0 when that response reports failure or has
     * no result.
     */
    private float bagMoney = 0.0f;
    private String payMode = null;
    PayItemObjectBean beans;
    PayInfoType itype;
    /**
     * Upload state of the current agreement number: -1 not yet checked, 0 server said not
     * uploaded, 1 uploaded or the user chose to pay anyway.
     */
    int checkProtocol = -1;
    LinearLayout cellContent;
    CellSelectText select;
    CellSelectText selectType;
    SelectPayModeDialog dialog;
    CellTextEdit protocolNo;
    CellMessage message;
    CellTextEditText payEditText;
    Button submitBtn;
    int gray;
    int blue;
    LocalBroadcastManager localBroadcastManager;
    BroadcastReceiver broadcastManager;
    String[] items;

    MsgDialog dialogmsg;


    String ptfmm = "根据签署合同时选择的服务费百分比进行付款";
    String fdlmm = "根据房抵贷类产品获贷金额的总额的1%付款";
    String userName;//用户名
    String mobileUserId;//手机用户id
    int payItemType;


    /**
     * pContselect is 1-based: 1 for the first contract type, 2 for the second, -1 before any
     * choice.
     */
    int pmIco = 0;
    boolean isSystemUser = false;
    boolean hasPayFinish = false;
    boolean hasSendSubmit = false;

    String pCont = "";
    int pContselect = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_customer_protocol_pay);
        itype = PayInfoType.instance(this);
        gray = Color.parseColor("#dbdbdb");
        blue = Color.parseColor("#46afff");
        initCallBack();
        initView();
        initData();
    }

    private OkStringCallBack okStringCallBack;

    private void initCallBack() {
        // One callback serves every request; the Integer tag passed to okHttp tells which request
        // a response belongs to.
        okStringCallBack = new OkStringCallBack(this) {
            @Override
            public void onResponse(Object tag, Response response, String inf) {
                // tag is compared with equals against boxed ints, so the tag given with each
                // request must be an Integer for a branch to match.
                if (tag.equals(10000)) {
                    JsonParser parser = new JsonParser();
                    JsonObject object = parser.parse(inf).getAsJsonObject();
                    boolean status = object.get("Status").getAsBoolean();
                    if (status) {
                        // A payment result opens ReferralResultActivity with the Status flag; a
                        // false status also carries an insufficient-balance message.
                        mTLLoading.showContent();
                        Intent intent = new Intent(ProtocolPayActivity.this, ReferralResultActivity.class);
                        intent.putExtra("ActivityTransmitKey.SHOW_TYPE", ReferralResultActivity.TAG_PAY);
                        intent.putExtra("Status", status);
                        startActivity(intent);
                        // Only the success branch re-enables the submit button here; onFailure
                        // re-enables it for every tag.
                        submitBtn.setEnabled(true);
                    } else {
                        mTLLoading.showContent();
                        Intent intent = new Intent(ProtocolPayActivity.this, ReferralResultActivity.class);
                        intent.putExtra("ActivityTransmitKey.SHOW_TYPE", ReferralResultActivity.TAG_PAY);
                        intent.putExtra("Status", status);
                        intent.putExtra("message", "余额不足，请继续充值！");
                        startActivity(intent);
                    }
                } else if(tag.equals(1001)){
                    beans = new PayItemObjectBean(inf);
                    List<String> items1 = new ArrayList<>();
                    // items becomes an empty array; the pay-item dialog reassigns it from itype's
                    // lists before it is shown.
                    items = items1.toArray(new String[items1.size()]);
                }else if (tag.equals(1002)) {
                    JsonParser parser = new JsonParser();
                    JsonObject object = parser.parse(inf).getAsJsonObject();
                    boolean status = object.get("Status").getAsBoolean();
                    // A false Status maps to 0 and true to 1. The nested infoChecked then either
                    // shows the continue dialog (0) or returns true and submits (1).
                    checkProtocol = !status ? 0 : 1;
                    if (infoChecked()) {
                        submitInfo();
                    }
                }
                else if (tag.equals(1004)) {
                    double wallet= 0;
                    Burse burse = GsonUtils.jsonToBean(inf, Burse.class);
                    // Both the status flag and a non-null result are needed before the wallet
                    // total is read, so a failed lookup leaves 0.
                    if (burse.isStatus() && burse.getResult() != null) {
                        wallet = burse.getResult().getTotalWalletAmount();
                    }
                    bagMoney = (float)wallet;

                }
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                // Any failed request re-enables the button, so the user can retry without editing
                // a field.
                submitBtn.setEnabled(true);
                if (tag.equals(10000)) {
                    mTLLoading.showContent();
                    Intent intent = new Intent(ProtocolPayActivity.this, ReferralResultActivity.class);
                    intent.putExtra("ActivityTransmitKey.SHOW_TYPE", ReferralResultActivity.TAG_PAY);
                    intent.putExtra("Status", false);
                    startActivity(intent);
                }
            }
        };
    }

    private void initView() {
        AppManager.getAppManager().addActivity(this);
        String str = "居间协议付费";
        ToolBarUtil toolbar = new ToolBarUtil(this);
        toolbar.setToolBar(str, this);
        // Set before any checkIsButton call, so that condition in the enable check already holds
        // on the first edit.
        isSystemUser = true;

        mobileUserId = Preferences.getString(this, "UserInfo", "USERID", "");

        submitBtn = (Button) findViewById(R.id.protocol_submit);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoChecked()) {
                    submitInfo();
                }
            }
        });
        // Starts disabled and gray; checkIsButton is the only place that turns it blue and enabled
        // again.
        submitBtn.setEnabled(false);
        submitBtn.setBackgroundColor(gray);
        cellContent = (LinearLayout) findViewById(R.id.item_proto_content);

        protocolNo = new CellTextEdit(this);

        protocolNo.titleView.setText("协议编号");
        protocolNo.editContext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Editing the agreement number drops the earlier server result, so the next submit
                // checks the new number again.
                checkProtocol = -1;
                checkIsButton();
            }
        });

        cellContent.addView(protocolNo);

        selectType = new CellSelectText(this);
        selectType.titleView.setText("A版/B版合同类别");
        selectType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SingleChoiceDialog dialog = new SingleChoiceDialog(ProtocolPayActivity.this);
                dialog.setItems(itype.contracts, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saving the old value lets a repeat pick of the same contract type keep
                        // the pay item already chosen.
                        int old = pContselect;
                        // which is 0-based, so the first entry gives 1 (list bettA) and the second
                        // gives 2 (list bettB).
                        pContselect = which + 1;
                        pCont = itype.contracts[which];
                        selectType.contentView.setText(pCont);
                        selectType.contentView.setTextColor(Color.BLACK);
                        if(old != pContselect){
                            // A different contract type clears the pay item and its detail, so
                            // checkIsButton disables submit until an item from the new list is
                            // picked.
                            payProject = null;
                            ptd = null;
                            message.setVisibility(View.GONE);
                            select.contentView.setText("选择");
                            select.contentView.setTextColor(Color.GRAY);
                        }
                        checkIsButton();
                    }
                });
                dialog.show();
            }
        });

        cellContent.addView(selectType);

        select = new CellSelectText(this);
        select.titleView.setText("支付项目");
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pCont stays empty until a contract type is picked, so the pay-item list cannot
                // open before its source list is known.
                if("".equals(pCont)){
                    DialogManager.showKnowDialog(ProtocolPayActivity.this, "请选择A版/B版合同类别", "我知道了");
                }else {
                    SingleChoiceDialog dialogType = new SingleChoiceDialog(ProtocolPayActivity.this);
                    if(pContselect == 1){
                        items = itype.bettA;
                    }else {
                        items = itype.bettB;
                    }
                    dialogType.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // ptd holds the PayType, ProtocolType and PayItem that submitInfo
                            // copies into the request body.
                            payProject = items[which];
                            ptd = itype.getPayDetail(payProject);
                            // An item containing the errand-fee keyword shows the percentage note.
                            // An item containing the other keyword shows the 1% note. Any other
                            // item hides the note.
                            if(payProject.indexOf("跑腿费") != -1){
                                message.setVisibility(View.VISIBLE);
                                message.message.setText(ptfmm);
                            }else {
                                message.setVisibility(View.GONE);

                                if(payProject.indexOf("融猫智能匹配技术服务费") != -1){
                                    message.setVisibility(View.VISIBLE);
                                    message.message.setText(fdlmm);
                                }
                            }
                            select.contentView.setText(payProject);
                            select.contentView.setTextColor(Color.BLACK);
                            checkIsButton();
                        }
                    });
                    dialogType.show();
                }
            }
        });

        cellContent.addView(select);
        message = new CellMessage(this);
        message.message.setText(fdlmm);
        cellContent.addView(message);
        // Starts hidden; only a matching pay item makes it visible.
        message.setVisibility(View.GONE);

        payEditText = new CellTextEditText(this);
        payEditText.titleView.setText("支付金额");
        payEditText.textContext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkIsButton();
            }
        });

        cellContent.addView(payEditText);

        // The action string must match the one the payment screen broadcasts; the receiver is
        // removed in onDestroy.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter("PayInputActivity.PAY_CUSTOMER_FINISH");
        broadcastManager = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent inte) {
                boolean status = inte.getBooleanExtra("status", false);
                Message message = new Message();
                // A true status becomes message 701, which the handler turns into finish(); false
                // becomes 702, which the handler ignores, so this screen stays open.
                if (status) {
                    message.what = 701;
                } else {
                    message.what = 702;
                }
                handler.sendMessage(message);
            }
        };
        localBroadcastManager.registerReceiver(broadcastManager, intentFilter);


        // The loading layout is created after the cells are added; the network callback uses it to
        // switch back to content.
        mTLLoading = (TransitionLayout) findViewById(R.id.layout_transition_loading);
        mTLLoading.setReloadListener(this);
        mTLLoading.showContent();
    }

    private void initData() {

    }

    PayItemObjectBean.PayTypeDetail ptd;

    /**
     * Returns true only when checkProtocol is 1. In the other states it starts a check or a dialog
     * and returns false, and submission resumes from that callback or dialog.
     */
    private boolean infoChecked() {
        if (checkProtocol == -1) {
            String username = Preferences.getString(this, "UserInfo", "USERNAME", "");
            // The raw agreement number and the stored username are added as query parameters; the
            // reply arrives under tag 1002.
            String url = ConstantValues.uri.UPLOAD_PROTO + "?protocolNo=" + protocolNo.editContext.getText() + "&phoneNo=" + username;
            okHttp.get(url, 1002, okStringCallBack);
        } else if (checkProtocol == 0) {
            dialogmsg = new MsgDialog(this);
            dialogmsg.setMessages("该合同未上传，是否继续？", "取消", "继续付费");
            dialogmsg.setListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the second dialog button continues. It sets the state to 1, so the
                    // nested infoChecked returns true and submitInfo runs; any other button only
                    // closes the dialog.
                    int pid = v.getId();
                    dialogmsg.dismiss();
                    if (pid == R.id.dcloud_dialog_btn2) {
                        checkProtocol = 1;
                        if (infoChecked()) {
                            submitInfo();
                        }
                    }
                }
            });
            dialogmsg.show();
        } else {
            return true;
        }
        return false;
    }

    /**
     * Both the body Payment and the "money" extra come from the same amount text, parsed once.
     * Text that is not a number shows a notice and stops the submit. ptd is non-null
     * here because checkIsButton only enables the button once a pay item has been chosen.
     */
    private void submitInfo() {
        if (!hasSendSubmit) {
                float money;
                try {
                    // For example "12.5" becomes 12.5f and is sent both as Payment and as the
                    // money extra.
                    money = Float.parseFloat(payEditText.textContext.getText().toString());
                } catch (NumberFormatException e) {
                    DialogManager.showKnowDialog(ProtocolPayActivity.this, "请输入正确的支付金额", "我知道了");
                    return;
                }
                BaseIFbodyModel model = new BaseIFbodyModel();
                model.CustomerPersonInfoId = mobileUserId;
                model.Payment = money;
                model.PayType = ptd.PayType;
                model.ProtocolType = ptd.ProtocolType;
                // The pay way is always 1 here, whatever payMode holds.
                model.PayWay = 1;
                model.PayItem = ptd.PayItem;
                model.ProtocolNo = protocolNo.editContext.getText().toString();
                Intent intent = new Intent(ProtocolPayActivity.this, PayInputActivity.class);
                intent.putExtra("money", money);
                // PayInputActivity receives the endpoint, the amount and the body model, and
                // reports back through the PAY_CUSTOMER_FINISH broadcast.
                intent.putExtra("url", ConstantValues.uri.PAY_YJ);
                intent.putExtra("body", model);
                startActivity(intent);
        }
    }


    /**
     * Created as a field during construction on the main thread, so the broadcast result is
     * handled there and finish() runs on the UI thread.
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

    private void checkIsButton() {
        // All five conditions must hold: both text fields non-empty, a pay item and its detail
        // chosen, and the system-user flag set.
        boolean flag = (protocolNo.editContext.getText().length() > 0) &&
                (payEditText.textContext.getText().length() > 0) &&
                (payProject != null) &&
                isSystemUser &&
                (ptd != null);
        if (flag) {
            submitBtn.setEnabled(true);
            submitBtn.setBackgroundColor(blue);
        } else {
            submitBtn.setEnabled(false);
            submitBtn.setBackgroundColor(gray);
        }
    }

    private String payProject = null;

    @Override
    public void onClick(View v) {
        // After the shared toolbar handling, checkIsButton runs for every click routed here,
        // whichever view was clicked.
        super.onClick(v);
        int pid = v.getId();
        switch (pid) {
            case R.id.toolbar_iv_back:
                finish();
                break;
            case R.id.dialog_select_pay_cancle:
                dialog.dismiss();
                break;

        }
        checkIsButton();
    }


    /**
     * Maps the displayed pay mode to a code: wallet balance 1, Alipay 2, WeChat Pay 3, anything
     * else 0.
     */
    private int paytype() {
        if (payMode.equals("钱包余额")) {
            return 1;
        } else if (payMode.equals("支付宝")) {
            return 2;
        } else if (payMode.equals("微信支付")) {
            return 3;
        } else {
            return 0;
        }
    }

    @Override
    public void reload() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in initView so no broadcast reaches this activity after
        // it is destroyed.
        localBroadcastManager.unregisterReceiver(broadcastManager);
    }
}
