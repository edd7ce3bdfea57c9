/*
 * Lets the user request a wallet cash withdrawal to a bank card (type 1) or Alipay (type 2).
 * onCreate reads the wallet bean and type from the intent, binds views and text watchers, prepares
 * the help-panel animations and shows the form for the chosen type. Every watcher reports to
 * checkinfo, which keeps a per-field "filled" flag array and enables the submit button only when
 * all flags for the current type are set. Submitting runs checkandcash, then the confirmation
 * dialog, then a form POST tagged CASHWITHDRAWAL. On success the callback broadcasts a wallet
 * refresh and finishes the screen 1.5 s later.
 */
package com.fenrevan.finaassistant.ui.burse;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.manager.DialogManager;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.burse.bean.Burse;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.FinaManagerDialog;
import com.fenrevan.finaassistant.widget.IButton;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.text.DecimalFormat;

import okhttp3.FormBody;
import okhttp3.Response;

/**
 * 我的钱包--提现
 *
 */
public class CashWithDrawalActivity extends BaseActivity {
    private ToolBarUtil barUtil;
    /**
     * Request tag used to post the withdrawal, to filter responses in the callback and to cancel
     * the pending call in onDestroy.
     */
    private static final String CASHWITHDRAWAL = "CashWithDrawalActivity.CASHWITHDRAWAL";
    private Burse burse;
    /**
     * Available balance taken from the wallet bean, or 0 when the bean or its result is missing;
     * shown formatted and used as the upper limit in checkandcash.
     */
    private double TotalWalletAmount;
    private TextView cash_drawal_tv_available_balance, cash_drawal_tv_way_name, cash_drawal_tv_tip;
    private EditText cash_drawal_et_bc_user_name, cash_drawal_et_bc_bank_number, cash_drawal_et_bc_bank_name, cash_drawal_et_alipay_account_number,
            cash_drawal_et_alipay_account_name, cash_drawal_et_drawal_amount, cash_drawal_et_remark;
    private IButton cash_drawal_ib_drawal_cash;
    private View cash_drawal_rl_way, cash_drawal_ll_bank_card, cash_drawal_ll_alipay, cash_drawal_ll_help, cash_drawal_ll_attention, cash_drawal_tv_empty;
    private ImageView cash_drawal_iv_pack;
    /**
     * Also selects which flag array checkinfo updates and which fields getRequestParams sends.
     */
    private int type = 1;//1：银行卡 2: 支付宝
    private FinaManagerDialog dialog;
    /**
     * Gate for onClick; cleared after a successful submit so no click works until the delayed
     * finish.
     */
    private boolean isCanClick = true;
    /**
     * Message 0 is posted 1500 ms after a successful submit, matching the toast duration, and
     * closes the screen.
     */
    private android.os.Handler handler = new android.os.Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    isCanClick = true;
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Set just before the bank-number watcher calls setText itself, so the nested onTextChanged
     * call skips formatting and only resets this flag.
     */
    private boolean isPeopleChange = false;
    /**
     * Text and cursor saved before each bank-number edit; restored when an edit is rejected.
     */
    private String curTexts = "";
    private int curSelection = 0;
    /**
     * Filled flags for the bank form: 0 holder name, 1 card number, 2 bank name, 3 amount. The
     * remark field has no flag, so it never blocks submission.
     */
    private boolean[] bank_card = {false, false, false, false};//判空
    /**
     * Filled flags for the Alipay form: 0 account number, 1 account name, 2 amount.
     */
    private boolean[] alipay = {false, false, false};
    /**
     * Negative vertical offset from which the help panel slides in; computed once the panel has a
     * measured height.
     */
    private int heightExplain = 0;
    private final int animationTime = 500;
    /**
     * Tracks whether the help panel is hidden so the toolbar title can toggle it.
     */
    private boolean isClose = true;
    /**
     * Assigned inside the focus listener set up by initExplainAnimation, not when the activity is
     * built.
     */
    private TranslateAnimation open, close;
    private OkStringCallBack okStringCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_cash_with_drawal);
        // The callback must exist before any request can be posted from the confirmation dialog.
        initCallBack();
        burse = (Burse) getIntent().getSerializableExtra("burse");
        type = getIntent().getIntExtra("type", 1);
        // Falls back to a zero balance when the bean, its result, or the result's string form is
        // empty.
        if (burse != null && burse.getResult() != null && StringUtil.isNotEmpty(burse.getResult().toString())) {
            TotalWalletAmount = burse.getResult().getTotalWalletAmount();
        } else {
            TotalWalletAmount = 0;
        }
        // Views must be bound before listeners are attached, and listeners before setLayout,
        // because setLayout clears the fields and relies on the watchers to reset the filled
        // flags.
        initview();
        initlistener();
        initExplainAnimation();
        setLayout();
    }

    @Override
    protected void onDestroy() {
        // Cancels an in-flight withdrawal so its callback does not run against a destroyed screen.
        okHttp.cancelTag(CASHWITHDRAWAL);
        super.onDestroy();
    }

    private void initCallBack() {
        okStringCallBack = new OkStringCallBack(this) {
            @Override
            public void onResponse(Object tag, Response response, String str) {
                PromptManager.closeProgressDialog();
                // Only the withdrawal tag is handled, but the submit button is re-enabled after
                // any response.
                if (tag.equals(CASHWITHDRAWAL)) {
                    Burse burse = GsonUtils.jsonToBean(str, Burse.class);
                    // On success clicks are blocked, the wallet screen is told to refresh through
                    // a local broadcast, and the handler finishes this screen after the toast has
                    // shown.
                    if (burse.isStatus()) {
                        isCanClick = false;
                        PromptManager.ToastMessageCenter(CashWithDrawalActivity.this, "提现申请已提交，请耐心等待结果", 1500);
                        LocalBroadcastManager.getInstance(CashWithDrawalActivity.this)
                                .sendBroadcast(new Intent("com.fenrevan.finaassistant.action.burse.update.main"));//发广播更新钱包页面数据
                        handler.sendEmptyMessageDelayed(0, 1500);
                    } else {
                        // The status code "FundPartner_Not_Approve" shows the server message in a
                        // two-button dialog; both buttons only dismiss it.
                        if (burse.getStatusCode() != null && burse.getStatusCode().equals("FundPartner_Not_Approve")) {
                            DialogManager.showSureDialog(CashWithDrawalActivity.this, burse.getMessage(), "取消", "立即验证", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                        } else {
                            // Any other failure shows the server message, if there is one, in a
                            // single-button dialog.
                            if (StringUtil.isNotEmpty(burse.getMessage()))
                                DialogManager.showKnowDialog(CashWithDrawalActivity.this, burse.getMessage(), "我知道了");
                        }
                    }
                }
                cash_drawal_ib_drawal_cash.setEnabled(true);
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                PromptManager.closeProgressDialog();
                if (tag.equals(CASHWITHDRAWAL)) {
                    // A network failure shows a generic prompt and, below, re-enables the submit
                    // button so the user can retry.
                    PromptManager.ToastMessage(CashWithDrawalActivity.this, R.string.prompt_fail);
                }
                cash_drawal_ib_drawal_cash.setEnabled(true);
            }
        };
    }

    private void initview() {
        barUtil = new ToolBarUtil(this);
        // Toolbar back, right text and title clicks are routed to this activity's onClick.
        barUtil.setToolBar("提现", this, "提现记录", CashWithDrawalActivity.this);
        barUtil.setFollow(R.drawable.icon_cash_with_drawal_question, this);
        barUtil.setStyle(5);
        cash_drawal_tv_tip = (TextView) findViewById(R.id.cash_drawal_tv_tip);
        cash_drawal_rl_way = findViewById(R.id.cash_drawal_rl_way);
        cash_drawal_ll_bank_card = findViewById(R.id.cash_drawal_ll_bank_card);
        cash_drawal_ll_alipay = findViewById(R.id.cash_drawal_ll_alipay);
        cash_drawal_tv_way_name = (TextView) findViewById(R.id.cash_drawal_tv_way_name);
        cash_drawal_et_bc_user_name = (EditText) findViewById(R.id.cash_drawal_et_bc_user_name);
        cash_drawal_et_bc_bank_number = (EditText) findViewById(R.id.cash_drawal_et_bc_bank_number);
        cash_drawal_et_bc_bank_name = (EditText) findViewById(R.id.cash_drawal_et_bc_bank_name);

        cash_drawal_et_alipay_account_number = (EditText) findViewById(R.id.cash_drawal_et_alipay_account_number);
        cash_drawal_et_alipay_account_name = (EditText) findViewById(R.id.cash_drawal_et_alipay_account_name);

        cash_drawal_tv_available_balance = (TextView) findViewById(R.id.cash_drawal_tv_available_balance);
        cash_drawal_et_drawal_amount = (EditText) findViewById(R.id.cash_drawal_et_drawal_amount);
        cash_drawal_et_remark = (EditText) findViewById(R.id.cash_drawal_et_remark);
        cash_drawal_ib_drawal_cash = (IButton) findViewById(R.id.cash_drawal_ib_drawal_cash);

        cash_drawal_ll_attention = findViewById(R.id.cash_drawal_ll_attention);
        cash_drawal_ll_help = findViewById(R.id.cash_drawal_ll_help);
        cash_drawal_iv_pack = (ImageView) findViewById(R.id.cash_drawal_iv_pack);
        cash_drawal_tv_empty = findViewById(R.id.cash_drawal_tv_empty);
        // Forces a numeric keyboard; the grouping spaces are inserted by the watcher, not typed.
        cash_drawal_et_bc_bank_number.setInputType(InputType.TYPE_CLASS_NUMBER);//弹出数字键盘
        // For a balance of 123.4 the label shows "123.40元" in red.
        String s = (currencyFormat(TotalWalletAmount)) + "元";
        cash_drawal_tv_available_balance.setText(Html.fromHtml("您的钱包可用余额为<font color=#EA5153>" + s + "</font>"));
    }

    /**
     * 保留两位小数
     */
    private String currencyFormat(double num) {
        // Pattern "0.00" always gives two decimals, e.g. 7 becomes "7.00" and 3.456 becomes
        // "3.46".
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        return decimalFormat.format(num);
    }

    private void initlistener() {
        // These clicks, like the toolbar ones, land in onClick.
        cash_drawal_tv_empty.setOnClickListener(this);
        cash_drawal_iv_pack.setOnClickListener(this);
        cash_drawal_ib_drawal_cash.setOnClickListener(this);
        //银行提现监听器
        cash_drawal_et_bc_user_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The index given to checkinfo is read against the array of the current type, so
                // bank and Alipay watchers reuse the same small indices.
                checkinfo(s.toString(), 0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        cash_drawal_et_bc_bank_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The filled flag is updated from the raw text before any reformatting.
                checkinfo(s.toString(), 1);
                // Cursor position after the user's edit, in the text as typed, before spaces are
                // regrouped.
                int selection = cash_drawal_et_bc_bank_number.getSelectionEnd();
                if (!isPeopleChange) {
                    String temp = s + "";
                    temp = temp.replaceAll(" ", "");//过滤空格
                    String newtemp = "";
                    // An insertion is rejected when it would exceed 25 digits or the inserted text
                    // itself contains a space; the saved text and cursor are put back.
                    if (before == 0 && (temp.length() > 25 || (s + "").substring(start, start + count).contains(" "))) {//超出数字范围或数字中间有空格
                        isPeopleChange = true;
                        cash_drawal_et_bc_bank_number.setText(curTexts);
                        cash_drawal_et_bc_bank_number.setSelection(curSelection);
                    } else if (temp.length() > 4) {
                        // 每4位插入一个空格
                        for (int i = 0; i <= (temp.length() - 1) / 4; i++) {
                            if (i == (temp.length() - 1) / 4) {
                                newtemp += temp.substring(i * 4);
                            } else {
                                newtemp += (temp.substring(i * 4, (i + 1) * 4) + " ");
                            }
                        }
                        isPeopleChange = true;
                        cash_drawal_et_bc_bank_number.setText(newtemp);
                        // On insertion the cursor is moved one step further when the character now
                        // before it is judged empty by StringUtil.isEmpty, so it ends after the
                        // newly placed separator.
                        if (before == 0) {
                            if (StringUtil.isEmpty(newtemp.charAt(selection - 1) + "")) {
                                cash_drawal_et_bc_bank_number.setSelection(selection + 1);
                                curSelection = selection + 1;
                            } else {
                                cash_drawal_et_bc_bank_number.setSelection(selection);
                                curSelection = selection;
                            }

                        } else {//删除时光标位置
                            // On deletion the cursor stays unless the character before it is
                            // judged empty, in which case it steps back one.
                            if (selection == 0 ||
                                    (selection <= newtemp.length() && !StringUtil.isEmpty(newtemp.charAt(selection - 1) + ""))) {
                                cash_drawal_et_bc_bank_number.setSelection(selection);
                                curSelection = selection;

                            } else {
                                cash_drawal_et_bc_bank_number.setSelection(selection - 1);
                                curSelection = selection - 1;
                            }
                        }
                    } else if (before != 0) {//删除时光标位置
                        // With four or fewer digits, a deletion reformats only when the digit
                        // count is 0 or 4. Deleting "5" from "1234 5" leaves "1234 ", which is
                        // rewritten as "1234" with the cursor moved from 5 to 4.
                        if (temp.length() % 4 == 0) {
                            isPeopleChange = true;
                            cash_drawal_et_bc_bank_number.setText(temp);
                            if (selection == 5) {
                                cash_drawal_et_bc_bank_number.setSelection(selection - 1);
                                curSelection = selection - 1;
                            } else {
                                cash_drawal_et_bc_bank_number.setSelection(selection);
                                curSelection = selection;
                            }
                        }
                    }
                } else {
                    // This is the nested call caused by the setText above; it only clears the
                    // flag.
                    isPeopleChange = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Saved so a rejected insertion can be rolled back in onTextChanged.
                curTexts = s + "";
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cash_drawal_et_bc_bank_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkinfo(s.toString(), 2);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //支付宝提现监听器
        cash_drawal_et_alipay_account_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkinfo(s.toString(), 0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        cash_drawal_et_alipay_account_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkinfo(s.toString(), 1);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        cash_drawal_et_drawal_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The amount is the last flag of each form: index 3 for bank card, 2 for Alipay.
                if (type == 1) {
                    checkinfo(s.toString(), 3);//判断按钮是否可以点击，true 变色，false 不变色
                } else {
                    checkinfo(s.toString(), 2);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * @param s     输入内容
     * @param index 几位输入框
     */
    public void checkinfo(String s, int index) {
        // Marks the given field filled when its trimmed text is non-empty, then requires every
        // flag of the current type. For a bank form with name, card number and bank name filled
        // but no amount, the flags are {true, true, true, false}, so the button turns grey and is
        // disabled.
        boolean flag = true;
        if (type == 1) {
            if (!s.toString().trim().equals("")) {//判断输入框内容
                bank_card[index] = true;
            } else {
                bank_card[index] = false;
            }
            for (int i = 0; i < bank_card.length; i++) {//判断所有输入框内容
                if (!bank_card[i]) {
                    flag = false;
                    break;
                }
            }
        } else {//支付宝
            if (!s.toString().trim().equals("")) {//判断输入框内容
                alipay[index] = true;
            } else {
                alipay[index] = false;
            }
            for (int i = 0; i < alipay.length; i++) {//判断所有输入框内容
                if (!alipay[i]) {
                    flag = false;
                    break;
                }
            }
        }

        if (flag) {//判断提交按钮状态
            // Red and enabled when every flag of the current form is set; grey and disabled
            // otherwise.
            cash_drawal_ib_drawal_cash.setButtonColor(Color.parseColor("#E95354"));
            cash_drawal_ib_drawal_cash.setEnabled(true);
        } else {
            cash_drawal_ib_drawal_cash.setButtonColor(Color.parseColor("#DDDCE1"));
            cash_drawal_ib_drawal_cash.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click is ignored while a successful submit is waiting for the delayed finish.
        if (isCanClick) {
            switch (v.getId()) {
                case R.id.toolbar_iv_back:
                    finish();
                    break;
                case R.id.toolbar_tv_right:
                    // Opens the withdrawal history and passes the same wallet bean along.
                    Intent in_burse_detail = new Intent(this, WithdrawalRecordActivity.class);
                    in_burse_detail.putExtra("burse", burse);
                    startActivity(in_burse_detail);
                    break;
                case R.id.cash_drawal_rl_way://提现方式
                    // Re-applies the form for the current type, which also clears all fields.
                    setLayout();
                    break;
                case R.id.cash_drawal_iv_pack:
                // Both the collapse icon and the dimmed overlay close the help panel.
                case R.id.cash_drawal_tv_empty:
                    isClose = true;
                    cash_drawal_ll_help.startAnimation(close);
                    break;
                case R.id.cash_drawal_ib_drawal_cash:
                    // Disabled first to block double submits; every path that stops before the
                    // request re-enables it.
                    cash_drawal_ib_drawal_cash.setEnabled(false);
                    checkandcash();//检查
                    break;
                case R.id.toolbar_ll_title://帮助
                    // The toolbar title toggles the help panel between open and closed.
                    if (isClose) {
                        isClose = false;
                        cash_drawal_ll_help.startAnimation(open);
                    } else {
                        isClose = true;
                        cash_drawal_ll_help.startAnimation(close);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 清除布局里的内容
     */
    private void setEmpty() {
        // Each setText fires its watcher, so clearing the fields also resets the filled flags to
        // false.
        cash_drawal_et_bc_user_name.setText("");
        cash_drawal_et_bc_bank_number.setText("");
        cash_drawal_et_bc_bank_name.setText("");
        cash_drawal_et_alipay_account_number.setText("");
        cash_drawal_et_alipay_account_name.setText("");
        cash_drawal_et_drawal_amount.setText("");
        cash_drawal_et_remark.setText("");
    }

    /**
     * 切换银行卡/支付宝布局
     */
    private void setLayout() {
        // Shows only the form for the type chosen in onCreate; for any other type value nothing
        // changes.
        if (type == 1) {
            // The check runs before setEmpty, whose watchers then reset the flags, so the button
            // starts disabled.
            checkinfo(cash_drawal_et_bc_user_name.getText().toString(), 0);
            cash_drawal_ll_bank_card.setVisibility(View.VISIBLE);
            cash_drawal_ll_alipay.setVisibility(View.GONE);
            cash_drawal_tv_way_name.setText("银行卡");
            setEmpty();
        } else if (type == 2) {
            checkinfo(cash_drawal_et_alipay_account_number.getText().toString(), 0);
            cash_drawal_ll_alipay.setVisibility(View.VISIBLE);
            cash_drawal_ll_bank_card.setVisibility(View.GONE);
            cash_drawal_tv_way_name.setText("支付宝");
            setEmpty();
        }
    }

    //判空提交
    private void checkandcash() {
        String bank_number = cash_drawal_et_bc_bank_number.getText().toString();
        String alipay_number = cash_drawal_et_alipay_account_number.getText().toString();
        String amount = cash_drawal_et_drawal_amount.getText().toString();
        Double cash;
        try {
            // Empty or non-numeric input ends here with the amount-rule dialog.
            cash = Double.valueOf(amount);
        } catch (NumberFormatException e) {
            DialogManager.showKnowDialog(CashWithDrawalActivity.this, "输入金额有误，提现金额为50.00元或50.00元的倍数", "我知道了");
            cash_drawal_ib_drawal_cash.setEnabled(true);
            return;
        }
        //银行卡提现时，需要对银行卡卡号长度进行校验
        if (type == 1 && bank_number.replaceAll(" ", "").length() < 16) {
            DialogManager.showKnowDialog(CashWithDrawalActivity.this, "请正确填写银行卡卡号", "我知道了");
            cash_drawal_ib_drawal_cash.setEnabled(true);
        } else if (cash < 50 || cash % 50 != 0) {
            DialogManager.showKnowDialog(CashWithDrawalActivity.this, "输入金额有误，提现金额为50.00元或50.00元的倍数", "我知道了");
            cash_drawal_ib_drawal_cash.setEnabled(true);
        } else {
            // The amount may not exceed the available balance; the account shown for confirmation
            // keeps the bank number's display spaces.
            if (Double.valueOf(TotalWalletAmount) >= cash) {
                if (type == 1) {
                    showSureDialog(bank_number);
                } else {
                    showSureDialog(alipay_number);
                }
            } else {
                DialogManager.showKnowDialog(CashWithDrawalActivity.this, "钱包余额不足，无法提现", "我知道了");
                cash_drawal_ib_drawal_cash.setEnabled(true);
            }
        }
    }

    /**
     * 二次确认弹框
     */
    private void showSureDialog(String bank_number) {
        StringBuffer sb;
        String message = "";
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(this.LAYOUT_INFLATER_SERVICE);

        // The dialog object is created once and reused, while its content layout is inflated again
        // on each call.
        if (dialog == null) {
            dialog = new FinaManagerDialog(this, R.style.Dialog);
        }
        View layout = inflater.inflate(R.layout.mydialog_layout, null);
        View line_dialog_view = layout.findViewById(R.id.line_dialog_view);
        line_dialog_view.setVisibility(View.VISIBLE);
        Button dialog_negativeButton = (Button) layout.findViewById(R.id.positiveButton);
        dialog_negativeButton.setText("取消");
        // Cancel re-enables the submit button because no request is made.
        dialog_negativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cash_drawal_ib_drawal_cash.setEnabled(true);
                dialog.dismiss();
            }
        });
        Button dialog_positiveButton = (Button) layout.findViewById(R.id.negativeButton);
        dialog_positiveButton.setText("确定");
        // Confirm dismisses the dialog, shows a progress dialog that the callback closes, and
        // posts the form with the withdrawal tag.
        dialog_positiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                PromptManager.showProgressDialog(CashWithDrawalActivity.this, null, "正在提现中...");
                okHttp.post(ConstantValues.uri.DRAW_CASH, getRequestParams(), CASHWITHDRAWAL, okStringCallBack);
            }
        });
        TextView dialog_title = (TextView) layout.findViewById(R.id.title);
        dialog_title.setText("");
        dialog_negativeButton.setBackgroundResource(R.drawable.selector_shape_bg_bottom_left_mydialog);
        TextView textview = (TextView) layout.findViewById(R.id.message);
        sb = new StringBuffer();
        if (type == 1) {
            sb.append("请确认提现到银行卡：\n");
        } else {
            sb.append("请确认提现到支付宝：\n");
        }
        // The account is shown in blue on its own line because the message is rendered as HTML.
        sb.append("<br><font color=#017AFF>");
        sb.append(bank_number);
        sb.append("</font></br>");
        message = sb.toString();


        textview.setText(Html.fromHtml(message));

        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }


    public FormBody getRequestParams() {
        FormBody.Builder params = new FormBody.Builder();
        if (type == 1) {
            params.add("AccountName", cash_drawal_et_bc_user_name.getText().toString());//户主姓名
            // The card number is sent without the spaces the watcher inserted.
            params.add("AccountNo", cash_drawal_et_bc_bank_number.getText().toString().replaceAll(" ", ""));//银行卡号
            params.add("BankName", cash_drawal_et_bc_bank_name.getText().toString());//银行名称
            params.add("DrawCashWay", "1");//银行卡提现
        } else {
            params.add("AccountName", cash_drawal_et_alipay_account_name.getText().toString());//支付宝收款人姓名
            params.add("AccountNo", cash_drawal_et_alipay_account_number.getText().toString());//支付宝账号
            params.add("BankName", "支付宝");
            params.add("DrawCashWay", "2");//支付宝提现
        }
        // The amount is sent exactly as typed, e.g. "100", not formatted to two decimals; the
        // remark may be empty.
        params.add("DrawCashAmount", cash_drawal_et_drawal_amount.getText().toString());//提现金额
        params.add("Comment", cash_drawal_et_remark.getText().toString());//提现备注
        return params.build();
    }


    private void initExplainAnimation() {
        // The panel height is only known after layout, so the animations are built inside a global
        // focus-change listener; every focus change rebuilds them and hides the panel.
        cash_drawal_ll_help.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {

            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                // The offset is the panel height plus 50 dp, negated. With a 300 px panel and 50
                // dp equal to 150 px, the panel slides in from 450 px above its resting place.
                heightExplain = -cash_drawal_ll_help.getHeight() - DensityUtil.dip2px(CashWithDrawalActivity.this, 50);
                open = new TranslateAnimation(0, 0, heightExplain, 0);
                open.setDuration(animationTime);
                open.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The panel becomes visible as it starts sliding in, and the overlay
                        // appears only once it has arrived.
                        cash_drawal_ll_help.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        cash_drawal_tv_empty.setVisibility(View.VISIBLE);
                    }
                });

                close = new TranslateAnimation(0, 0, 0, heightExplain);
                close.setDuration(animationTime);
                close.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The overlay disappears at once, and the panel is hidden only after it
                        // has slid out.
                        cash_drawal_tv_empty.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        cash_drawal_ll_help.setVisibility(View.GONE);

                    }
                });
                // Hides the panel whenever the animations are rebuilt, so it starts closed.
                cash_drawal_ll_help.setVisibility(View.GONE);
            }
        });
    }


}
