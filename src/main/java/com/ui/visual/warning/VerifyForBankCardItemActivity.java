/*
 * Collects an identity field (a name or a mobile number, chosen by the "type" extra) plus a bank
 * card number, checks them, and passes them to a voice-authorization screen. initData builds one
 * input row per label in name and adds the rows to rootView in that order, so name[i] labels child
 * i; checkData, isCanClick and awardPower all rely on that pairing. Each row's TextWatcher records
 * whether the row holds text and enables the confirm button only when every row does; on the card
 * row it also regroups the digits into blocks of four. Confirming runs checkData, then a
 * confirmation dialog, then AuthorizationVoiceActivity with request code 101, whose OK result also
 * closes this screen.
 */
package com.ui.visual.warning;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.manager.DialogManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.RYEditText;
import com.fenrevan.jinduoduo100.R;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyForBankCardItemActivity extends BaseActivity implements DialogInterface.OnClickListener {
    //控件集
    private LinearLayout rootView;
    private TextView mBtn;
    //验证类型
    public static final int name_and_bank_card = 1;
    public static final int phone_and_bank_card = 2;

    /**
     * Set just before each programmatic setText on the card row, so the nested onTextChanged call
     * that setText triggers only clears the flag instead of reformatting again.
     */
    private boolean isPeopleChange = false;
    /**
     * Card-row text captured in beforeTextChanged and put back when an insertion is rejected.
     */
    private String curTexts = "";

    /**
     * Cursor position last placed by the card formatter, reused (clamped to the length of
     * curTexts) when rejected input is restored.
     */
    private int curSelection = 0;

    /**
     * Price from the "cost" extra, forwarded unchanged as "price" to the authorization screen.
     */
    private double cost;

    //接收的参数
    private int type;
    /**
     * Row labels; the label at index i belongs to the i-th child of rootView.
     */
    String[] name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_verify_for_bank_card_item);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        ToolBarUtil toolBarUtil = new ToolBarUtil(this);
        // Passes this activity as the listener; onClick handles the toolbar_iv_back and
        // toolbar_tv_right ids.
        toolBarUtil.setToolBar("银行卡验证", R.drawable.generic_icon_go_back_click, this, "验证记录", this);

        rootView = (LinearLayout) findViewById(R.id.rootView);
        mBtn = (TextView) findViewById(R.id.tv_btn);


    }

    private void initData() {
        // getExtras() must be non-null; a missing "type" defaults to 0, which falls to the default
        // branch and builds no rows.
        type = getIntent().getExtras().getInt("type", 0);
        cost = getIntent().getExtras().getDouble("cost");
        switch (type) {
            case name_and_bank_card:
                name = new String[]{"姓名", "银行卡号"};
                break;
            case phone_and_bank_card:
                name = new String[]{"手机号码", "银行卡号"};
                break;
            default:
                name = new String[]{};
                break;
        }

        mBtn.setText("确认");

        for (int i = 0; i < name.length; i++) {
            final View view = View.inflate(this, R.layout.item_base_to_list_zzd_write, null);
            TextView key = (TextView) view.findViewById(R.id.tv_item_base_archives_key);
            final RYEditText value = (RYEditText) view.findViewById(R.id.tv_item_base_archives_value);
            // The tag records whether the row has text; it starts false, so isCanClick fails until
            // every row has been typed in.
            value.setTag(false);

            key.setText(name[i]);
            if ("姓名".equals(name[i])) {
                value.setHint("请填写姓名");
            } else if ("手机号码".equals(name[i])) {
                value.setHint("请填写手机号码");
                // Phone and card rows use a numeric keyboard; the spaces in the card number are
                // inserted by the watcher, not typed.
                value.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if ("银行卡号".equals(name[i])) {
                value.setHint("请填写银行卡号码");
                value.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            setTextChangeListener(name[i], value);
            // Tapping a field forces it focusable, focuses it and opens the soft keyboard.
            value.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(value);

                }
            });
            // Rows are appended in label order, which keeps child index and name index aligned.
            rootView.addView(view);
        }
    }

    private void initListener() {

        mBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the toolbar_tv_right case fills in the intent; it has no break and falls through to
        // default, which starts it.
        final Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.toolbar_iv_back:
                finish();
                break;
            case R.id.toolbar_tv_right:
                intent.setClass(this, HistoryForVerifyActivity.class);
                intent.putExtra("type", HistoryForVerifyActivity.bank_card_for_history);
            default:
                startActivity(intent);
                break;
            case R.id.tv_btn:
                checkData();

                break;
        }
    }

    /**
     * Checks rows in rootView order and stops at the first bad field, showing a dialog and
     * returning; awardPower runs only when every row passes. The identity check depends on type:
     * for type 1 the name row must pass StringUtil.isName, and for type 2 the phone row must pass
     * StringUtil.isMobile.
     */
    private void checkData() {
        for (int i = 0; i < rootView.getChildCount(); i++) {
            View view = rootView.getChildAt(i);
            RYEditText value = (RYEditText) view.findViewById(R.id.tv_item_base_archives_value);
            String content = value.getText().toString();

            switch (type) {
                case name_and_bank_card:
                    if ("姓名".equals(name[i])) {
                        if (!StringUtil.isName(content)) {
                            DialogManager.showKnowDialog(this, "姓名输入错误", "我知道了");

                            return;
                        }
                    }
                    break;
                case phone_and_bank_card:
                    if ("手机号码".equals(name[i])) {
                        if (!StringUtil.isMobile(content)) {
                            DialogManager.showKnowDialog(this, "手机号码输入错误", "我知道了");

                            return;
                        }
                    }
                    break;
            }
            if ("银行卡号".equals(name[i])) {
                // With spaces removed, the card must be numeric and have at least 16 digits; for
                // example "6222 0202 0011 223" strips to 15 digits and is rejected.
                if (!StringUtil.isNumeric(content.replaceAll(" ", "")) || content.replaceAll(" ", "").length() < 16) {
                    DialogManager.showKnowDialog(this, "银行卡号输入错误", "我知道了");

                    return;
                }
            }
        }

        awardPower();


    }

    /**
     * Focus is forced before showSoftInput, because the keyboard is only shown for a focused view.
     */
    private void onItemClick(EditText value) {
        value.setFocusable(true);
        value.setFocusableInTouchMode(true);
        value.requestFocus();
        showKeyboard(this, value);
    }

    private void setTextChangeListener(final String keyName, final EditText text) {
        // Runs for every row; only the card row also reformats its own text.
        text.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Tags the row as filled or empty, then re-derives the confirm button's enabled
                // state from all rows.
                if (StringUtil.isEmpty(s.toString())) {
                    text.setTag(false);
                } else {
                    text.setTag(true);
                }
                if (isCanClick()) {
                    mBtn.setEnabled(true);
                } else {
                    mBtn.setEnabled(false);
                }
                if ("银行卡号".equals(keyName)) {
                    // Cursor position after the edit, read before any setText below moves it.
                    int selection = text.getSelectionEnd();
                    if (!isPeopleChange) {
                        String c = ("" + s).replaceAll(" ", "");
                        String v = "";
                        // Rejects an insertion (before == 0) that would push the digit count past
                        // 25, or whose inserted span contains a space (such as pasted grouped
                        // text), by restoring curTexts; isPeopleChange is set first so the restore
                        // is not reformatted.
                        if (before == 0 && (c.length() > 25 || ("" + s).substring(start, start + count).contains(" "))) {
                            isPeopleChange = true;
                            text.setText(curTexts);
                            text.setSelection(Math.min(curSelection, curTexts.length()));

                        } else if (c.length() > 4) {
                            // Splits the digits into four-digit blocks joined by spaces, with the
                            // last index (len-1)/4 taking the remainder; for nine digits
                            // 123456789, (9-1)/4 = 2, giving "1234 5678 9".
                            for (int j = 0; j <= (c.length() - 1) / 4; j++) {
                                if (j == (c.length() - 1) / 4) {
                                    v += c.substring(j * 4);
                                } else {
                                    v += c.substring(j * 4, (j + 1) * 4);
                                    v += " ";
                                }
                            }
                            isPeopleChange = true;
                            text.setText(v);
                            // On insertion, if StringUtil.isEmpty reports the character just
                            // before the old cursor in the regrouped text as empty, the cursor
                            // moves one further; otherwise it stays where it was.
                            if (before == 0) {
                                if (StringUtil.isEmpty("" + v.charAt(selection - 1))) {
                                    text.setSelection(selection + 1);
                                    curSelection = selection + 1;
                                } else {
                                    text.setSelection(selection);
                                    curSelection = selection;
                                }
                            } else {
                                // On deletion, a cursor at 0 stays; otherwise it stays when it is
                                // still within the new text and not after an empty-reported
                                // character, and otherwise it steps back one.
                                if (selection == 0) {
                                    text.setSelection(selection);
                                    curSelection = selection;
                                } else {
                                    if (selection <= v.length() && !StringUtil.isEmpty("" + v.charAt(selection - 1))) {
                                        text.setSelection(selection);
                                        curSelection = selection;
                                    } else {
                                        text.setSelection(selection - 1);
                                        curSelection = selection - 1;
                                    }
                                }

                            }

                        } else if (before != 0 && c.length() % 4 == 0) {
                            isPeopleChange = true;
                            text.setText(c);
                            if (selection == 5) {
                                text.setSelection(selection - 1);
                                curSelection = selection - 1;
                            } else {
                                text.setSelection(selection);
                                curSelection = selection;
                            }


                        }
                    } else {
                        // This is the nested call from the formatter's own setText, so it only
                        // clears the flag.
                        isPeopleChange = false;
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                if ("银行卡号".equals(keyName)) {
                    // Runs before every change, including the formatter's own setText calls, so
                    // curTexts holds the text just before the change being handled.
                    curTexts = "" + s;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }

        });
    }

    /**
     * Asks the input method to show the soft keyboard for v with no flags; a null view is ignored.
     */
    private void showKeyboard(Context context, View v) {
        if (v != null) {
            InputMethodManager inputManager =
                    (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(v, 0);
        }
    }

    /**
     * 判断是否能点击
     */
    private boolean isCanClick() {
        // True only when every row's tag is true; with no rows it stays true.
        boolean isClick = true;
        for (int i = 0; i < rootView.getChildCount(); i++) {
            View view = rootView.getChildAt(i);
            TextView value = (TextView) view.findViewById(R.id.tv_item_base_archives_value);
            Boolean isWrite = (Boolean) value.getTag();
            // Each row's tag is set to a Boolean when the row is created, so the unboxing here
            // always has a value.
            if (!isWrite) {
                isClick = false;
                break;
            }
        }
        return isClick;
    }


    /**
     * Dismisses any dialog that uses this activity as its click listener.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 101 comes from awardPower; an OK result is passed on to this screen's caller and
        // this screen closes, while any other result leaves it open.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            this.finish();
        }
    }

    /**
     * Asks for voice authorization, where cancel only dismisses the dialog. Confirm reads row 0 as
     * the identity field and row 1 as the card, so it needs the two rows that initData builds for
     * type 1 or 2.
     */
    private void awardPower() {
        DialogManager.showSureDialog(this, "银行卡验证需要语音授权方可验证", "取消", "去授权",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        RYEditText name = (RYEditText) rootView.getChildAt(0).findViewById(R.id.tv_item_base_archives_value);
                        RYEditText card = (RYEditText) rootView.getChildAt(1).findViewById(R.id.tv_item_base_archives_value);
                        JSONObject jsonObject = new JSONObject();
                        try {

                            // The identity value is stored under PersonName for type 1 or MobileNo
                            // for type 2; the card number is sent without its display spaces.
                            switch (type) {
                                case name_and_bank_card:
                                    jsonObject.put("PersonName", name.getText().toString());
                                    break;
                                case phone_and_bank_card:
                                    jsonObject.put("MobileNo", name.getText().toString());
                                    break;
                            }
                            jsonObject.put("BankCardNo", card.getText().toString().replaceAll(" ", ""));
                        } catch (JSONException e) {
                            // A JSONException is only printed, and whatever was put so far is
                            // still sent.
                            e.printStackTrace();
                        }

                        Intent intent = new Intent(VerifyForBankCardItemActivity.this, AuthorizationVoiceActivity.class);
                        intent.putExtra("json", jsonObject.toString());
                        intent.putExtra("type", AuthorizationVoiceActivity.voice_for_bank_card);
                        intent.putExtra("price", cost);
                        // Request code 101 matches the check in onActivityResult.
                        startActivityForResult(intent, 101);
                    }
                });
    }
}
