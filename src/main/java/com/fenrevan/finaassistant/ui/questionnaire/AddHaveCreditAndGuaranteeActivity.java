/*
 * Lets the user view and edit one unsettled-loan-or-guarantee record and post it to the server.
 * initData turns the incoming HaveCreditAndGuaranteeInfo, or an empty one, into six Element rows
 * and inflates one view per row. Each row's EditText id is its index into arrayList. Choice rows
 * open a SingleChoiceDialog that stores a 1-based index, while amount and term rows are typed,
 * with a TextWatcher copying the text into the Element. Edits are logged through the shared
 * FundProQuestColumnInputRecords, which onCreate clears and initData then seeds. Saving validates,
 * posts JSON and, on success, marks values as saved and finishes; back and the toolbar icon ask
 * before discarding edits.
 */
package com.fenrevan.finaassistant.ui.questionnaire;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.archives.bean.Element;
import com.fenrevan.finaassistant.ui.questionnaire.entity.FundProQuestColumnInputRecords;
import com.fenrevan.finaassistant.ui.questionnaire.entity.HaveCreditAndGuaranteeInfo;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.FinaManagerDialog;
import com.fenrevan.finaassistant.widget.SingleChoiceDialog;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AddHaveCreditAndGuaranteeActivity extends BaseActivity implements View.OnFocusChangeListener {

    /**
     * Tag for the save request, so onDestroy can cancel a request that is still pending when the
     * activity goes away.
     */
    private static String SAVE = "AddMortgageHouseOwnerActivity.SAVE";

    private LinearLayout mLLRootView;
    private TextView mTvBtn;
    /**
     * The record being edited; initData makes sure it is non-null. Its ids and IsDelete are sent
     * back unchanged in the save body.
     */
    private HaveCreditAndGuaranteeInfo data;
    /**
     * Built by initCallBack in onCreate, before the save button can be pressed, so it exists by
     * the time saveMortgageHousing posts with it.
     */
    private OkStringCallBack okStringCallBack;

    /**
     * key and keyName are parallel arrays: key[i] is the JSON field sent for the row labelled
     * keyName[i]. initData, setValues and onItemClick all branch on the label text, so renaming a
     * label means changing every branch.
     */
    private String[] key = {"CreditLoanHolderType", "CreditLoanType", "LoadAmount", "LoadMonth", "LoanInstitution",
            "PaybackWay"};
    private String[] keyName = {"身份", "类型", "贷款额度", "贷款期限", "贷款机构", "还款方式"};

    /**
     * Choice labels for the selectable rows. Stored values are 1-based positions:
     * showSelectIntegerDialog writes which + 1 and setValues reads parseInt - 1, so value "2"
     * shows creditLoanHolderType[1].
     */
    private String[] creditLoanHolderType = {"借款人", "借款公司", "担保人"};
    private String[] creditLoanType = {"自身贷款", "对外担保"};
    private String[] loanInstitution = {"积木盒子", "银行机构", "民间借贷"};
    private String[] paybackWay = {"等额本息", "不规则还款", "先息后本"};

    public static final int CREDIT_CARD_USE = 10;
    /**
     * One Element per row, in keyName order; the row's EditText id equals its index here.
     */
    private ArrayList<Element> arrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_add_credit_car_use);
        // Cleared first so that records from an earlier screen are not sent with this save;
        // initData then seeds it from the loaded record.
        FundProQuestColumnInputRecords.clearRecords();
        initCallBack();
        initView();
        initData();
        initListener();
    }

    private void initCallBack() {
        okStringCallBack = new OkStringCallBack(this) {
            @Override
            public void onResponse(Object tag, Response response, String t) {
                try {
                    // The body must hold Message and Status; a missing field or invalid JSON
                    // throws JSONException, which is handled below as a failed save.
                    JSONObject jsonObject = new JSONObject(t);
                    String message = jsonObject.getString("Message");
                    boolean status = jsonObject.getBoolean("Status");
                    // Closed before branching, so the progress dialog goes away on both success
                    // and refusal.
                    PromptManager.closeProgressDialog();
                    if (status) {
                        // Copying each value into its raw value marks the state as saved, so
                        // isItemChange reports no pending edits.
                        for (Element ele : arrayList) {
                            ele.setRawValue(ele.getValue());
                        }
                        AddHaveCreditAndGuaranteeActivity.this.setResult(Activity.RESULT_OK);
                        PromptManager.showToast(AddHaveCreditAndGuaranteeActivity.this, "保存成功");
                        AddHaveCreditAndGuaranteeActivity.this.finish();
                    } else {
                        // A refusal shows the server message, and the screen stays open so the
                        // user can correct the form and retry.
                        PromptManager.showKownDialog(AddHaveCreditAndGuaranteeActivity.this, "" + message, "我知道了");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    PromptManager.closeProgressDialog();
                    PromptManager.showToast(AddHaveCreditAndGuaranteeActivity.this, "保存失败");
                }
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                PromptManager.closeProgressDialog();
                PromptManager.showToast(AddHaveCreditAndGuaranteeActivity.this, "保存失败");
            }
        };
    }

    private void initView() {
        new ToolBarUtil(this).setToolBar("未结清贷款及担保情况", this);
        mLLRootView = (LinearLayout) findViewById(R.id.ll_rootview);
        mTvBtn = (TextView) findViewById(R.id.tv_btn);
    }

    private void initData() {
        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            // The caller may pass no extras or no "data" entry; the null check below then falls
            // back to an empty record.
            data = (HaveCreditAndGuaranteeInfo) extras.getSerializable("data");
        }
        if (null == data) {
            data = new HaveCreditAndGuaranteeInfo();
        }

        // Hands the record's own input-record list to the shared store before any edit on this
        // screen is logged.
        FundProQuestColumnInputRecords.createRecord(data.FundProQuestColumnInputRecords);

        int i;
        for (i = 0; i < keyName.length; i++) {
            Element ele = null;
            if ("身份".equals(keyName[i])) {
                // Value and raw value start from the same field, so isItemChange is false until
                // the user edits something.
                ele = new Element(key[i], keyName[i], data.CreditLoanHolderType + "", data.CreditLoanHolderType + "");
            } else if ("类型".equals(keyName[i])) {
                ele = new Element(key[i], keyName[i], data.CreditLoanType + "", data.CreditLoanType + "");
            } else if ("贷款额度".equals(keyName[i])) {
                ele = new Element(key[i], keyName[i], data.LoadAmount + "", data.LoadAmount + "");
            } else if ("贷款期限".equals(keyName[i])) {
                ele = new Element(key[i], keyName[i], data.LoadMonth + "", data.LoadMonth + "");
            } else if ("贷款机构".equals(keyName[i])) {
                ele = new Element(key[i], keyName[i], data.LoanInstitution + "", data.LoanInstitution + "");
            } else if ("还款方式".equals(keyName[i])) {
                ele = new Element(key[i], keyName[i], data.PaybackWay + "", data.PaybackWay + "");
            }

            // Rows are added in keyName order, so the index here matches key[i] and the view id
            // set below.
            arrayList.add(ele);
        }

        if (arrayList != null && arrayList.size() > 0) {
            for (i = 0; i < arrayList.size(); i++) {
                // A fresh row layout is inflated for each Element and appended to mLLRootView in
                // list order.
                LinearLayout rootView = (LinearLayout) View.inflate(this, R.layout.item_base_to_list_zzd, null);
                ImageView flagView = (ImageView) rootView.findViewById(R.id.iv_item_base_rechives_flag);
                TextView keyView = (TextView) rootView.findViewById(R.id.tv_item_base_archives_key);
                final EditText valueView = (EditText) rootView.findViewById(R.id.tv_item_base_archives_value);
                TextView unitView = (TextView) rootView.findViewById(R.id.tv_item_base_archives_unit);
                ImageView arrowView = (ImageView) rootView.findViewById(R.id.iv_item_base_archives_arrow);
                // the view id doubles as the index into arrayList
                valueView.setId(i);
                setValues(i, flagView, valueView, unitView, arrowView, keyView, arrayList);
                // The click reads v.getId(), which is i, so the listener finds its Element by
                // position.
                valueView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick(v.getId(), valueView);
                    }
                });
                mLLRootView.addView(rootView);
            }
        }
    }

    private void initListener() {
        mTvBtn.setOnClickListener(this);
    }

    /**
     * The R.id.select tag tells onItemClick whether a click opens a chooser ("true") or allows
     * typing ("false"); the R.id.position tag is read back by onFocusChange.
     */
    private void setValues(int position, ImageView flag, EditText text, TextView unit, ImageView arrow, TextView key,
                           List<Element> list) {
        Element ele = list.get(position);
        String mValue = ele.getValue();
        String keyName = ele.getKeyName();
        boolean mflag = ele.isFlagRequired();
        key.setText(keyName);
        flag.setVisibility(mflag ? View.VISIBLE : View.INVISIBLE);

        // Typed rows get the fill-in hint and no arrow; every other row is treated as a chooser
        // with a visible arrow.
        if ("贷款额度".equals(keyName) || "贷款期限".equals(keyName) || "月均还款额度".equals(keyName)) {
            text.setHint("请填写");
            text.setTag(R.id.select, "false");
            text.setTag(R.id.position, "" + position);
            arrow.setVisibility(View.INVISIBLE);
        } else {
            text.setHint("请选择");
            text.setTag(R.id.select, "true");
            text.setTag(R.id.position, "" + position);
            arrow.setVisibility(View.VISIBLE);
        }

        if ("身份".equals(keyName)) {
            // An empty value shows blank; otherwise the stored 1-based value is mapped to its
            // label, e.g. "3" shows creditLoanHolderType[2].
            text.setText(StringUtil.isEmpty(mValue) ? "" : creditLoanHolderType[Integer.parseInt(mValue) - 1]);
        } else if ("类型".equals(keyName)) {
            text.setText(StringUtil.isEmpty(mValue) ? "" : creditLoanType[Integer.parseInt(mValue) - 1]);
        } else if ("贷款额度".equals(keyName)) {
            unit.setText("元");
            text.setText(StringUtil.isEmpty(mValue) ? "" : mValue);
            // Only typed rows get the focus listener, so onFocusChange logs their record when the
            // user leaves the field.
            text.setOnFocusChangeListener(this);
        } else if ("贷款期限".equals(keyName)) {
            unit.setText("月");
            text.setText(StringUtil.isEmpty(mValue) ? "" : mValue);
            text.setOnFocusChangeListener(this);
        } else if ("贷款机构".equals(keyName)) {
            text.setText(StringUtil.isEmpty(mValue) ? "" : loanInstitution[Integer.parseInt(mValue) - 1]);
        } else if ("还款方式".equals(keyName)) {
            text.setText(StringUtil.isEmpty(mValue) ? "" : paybackWay[Integer.parseInt(mValue) - 1]);
        } else {
            text.setText(StringUtil.isEmpty(mValue) ? "" : mValue);
            text.setOnFocusChangeListener(this);
        }
    }

    /**
     * Dispatches a row click either to a chooser dialog or to in-place typing, based on the tag
     * set in setValues.
     */
    private void onItemClick(final int position, final EditText text) {
        final Element ele = arrayList.get(position);
        String keyName = ele.getKeyName();
        boolean isSelect = "true".equals(text.getTag(R.id.select));
        if (isSelect) {
            if ("身份".equals(keyName)) {
                showSelectIntegerDialog(creditLoanHolderType, ele, true, text);
            } else if ("类型".equals(keyName)) {
                showSelectIntegerDialog(creditLoanType, ele, true, text);
            } else if ("贷款机构".equals(keyName)) {
                showSelectIntegerDialog(loanInstitution, ele, true, text);
            } else if ("还款方式".equals(keyName)) {
                showSelectIntegerDialog(paybackWay, ele, true, text);
            }
        } else {
            // Typed rows are made focusable and focused on click, so the keyboard shown below
            // targets this field.
            text.setFocusable(true);
            text.setFocusableInTouchMode(true);
            text.requestFocus();
            // Each keystroke is written into the Element, so getValue follows the field; the input
            // record itself is logged later, when focus is lost.
            text.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    ele.setValue(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            showKeyboard(this, text);
        }
    }

    @Override
    public void onClick(View v) {
        // The toolbar back icon goes through isNeedSave, the same as the hardware back key.
        switch (v.getId()) {
            case R.id.tv_btn:
                saveMortgageHousing();
                break;
            case R.id.toolbar_iv_back:
                isNeedSave();
                break;
            default:
                break;
        }
    }

    private void saveMortgageHousing() {
        // Nothing is sent when checkForm fails; it has already shown its own toast.
        if (checkForm()) {
            JSONObject jsonObject = new JSONObject();
            for (Element element : arrayList) {
                // Empty values are left out of the body instead of being sent as empty strings.
                if (!StringUtil.isEmpty("" + element.getValue())) {
                    try {
                        jsonObject.put(element.getKey(), element.getValue());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            try {
                // Fields not shown on screen are copied from the loaded record, so the server
                // updates the same entry.
                jsonObject.put("IsDelete", data.IsDelete);
                jsonObject.put("FundProductQuestUserRecordId", data.FundProductQuestUserRecordId);
                jsonObject.put("FundProJiMuQuestionnaireCreditLoanId", data.FundProJiMuQuestionnaireCreditLoanId);
                jsonObject.put("FundProQuestColumnInputRecords", FundProQuestColumnInputRecords.inputRecords);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The callback closes this dialog on success, refusal, parse error and network
            // failure.
            PromptManager.showProgressDialog(this, "", "数据保存中");
            okHttp.postJson(ConstantValues.uri.saveHaveCreditAndGuarantee(), jsonObject.toString(),
                    SAVE, okStringCallBack);
        }
    }

    /**
     * Returns true when every row is filled or every row is empty. It returns false with a toast
     * when only some rows are filled, or when the LoadAmount value is flagged by
     * StringUtil.isOutOfRange. Example: filling only LoadAmount leaves isOk false and isAllEmpty
     * false, so the fill-all toast shows and false is returned.
     */
    private boolean checkForm() {
        boolean isOk = true;
        boolean isAllEmpty = true;
        boolean isOutOfRange = false;
        for (int i = 0; i < arrayList.size(); i++) {
            Element element = arrayList.get(i);
            List<Element> childEle = element.getChildEle();
            String key = element.getKey();
            String value = element.getValue();
            if (childEle != null && childEle.size() > 0) {
                for (Element element1 : childEle) {
                    if (StringUtil.isEmpty(element.getValue())) {
                        isOk = false;
                    } else {
                        isAllEmpty = false;
                    }
                }
            } else {
                if (StringUtil.isEmpty(element.getValue())) {
                    isOk = false;
                } else {
                    isAllEmpty = false;
                    // Only the LoadAmount row is range-checked; the toast below says the amount
                    // may not exceed one hundred million.
                    if (StringUtil.isSame("LoadAmount", element.getKey())) {
                        isOutOfRange = StringUtil.isOutOfRange(element.getValue());
                    }
                }
            }
        }
        // an entirely empty form may be saved; a partly filled one may not
        if (!isOk) {
            if (!isAllEmpty) {
                PromptManager.showToast(this, "请填写完所有信息项后保存");
            } else {
                isOk = true;
            }
        }

        if (isOk) {
            if (isOutOfRange) {
                isOk = false;
                PromptManager.showToast(this, "金额不能超过一亿");
            }
        }

        return isOk;
    }

    /**
     * Compares each row's raw value with its current value through equalss and stops at the first
     * difference.
     */
    public boolean isItemChange() {
        boolean isChange = false;
        for (Element ele : arrayList) {
            if (!equalss(ele.getRawValue(), ele.getValue())) {
                isChange = true;
                break;
            }
        }
        return isChange;
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending save before teardown, so its callback cannot touch a destroyed
        // activity.
        okHttp.cancelTag(SAVE);
        super.onDestroy();
    }

    /**
     * Treats null and empty as the same, so a raw null and a current "" count as unchanged.
     */
    private boolean equalss(String rawValue, String value) {
        return (StringUtil.isEmpty(value) ? "" : value).equals(StringUtil.isEmpty(rawValue) ? "" : rawValue);
    }

    private void showKeyboard(Context context, View view) {
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(view, 0);
        }
    }

    /**
     * One-button notice that the button or a touch outside the dialog can dismiss.
     */
    public void showMessageDialog(Context context, String title) {
        FinaManagerDialog.Builder builder = new FinaManagerDialog.Builder(context);
        builder.setMessage(title).setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Routed through isNeedSave instead of super, so the activity closes only after the
        // unsaved-edit check.
        isNeedSave();
    }

    private void isNeedSave() {
        // With unsaved edits a confirm dialog appears: the first button only dismisses it, and the
        // second dismisses it and finishes without saving.
        if (isItemChange()) {
            PromptManager.showSureDialog(this, "是否放弃已修改的未结清贷款及担保情况信息？", "取消", "放弃", new
                            DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }
            );
        } else {
            finish();
        }
    }

    /**
     * With isAddOne true the stored value is which + 1, so picking the first item stores "1",
     * matching the parseInt - 1 lookup in setValues.
     */
    public void showSelectIntegerDialog(final String[] items, final Element ele, final boolean isAddOne, final EditText
            text) {
        SingleChoiceDialog dialog = new SingleChoiceDialog(this);
        dialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                text.setText(items[which]);
                int i = isAddOne ? which + 1 : which;
                ele.setValue("" + i);
                // Logged as soon as a choice is made, because chooser rows have no focus listener
                // to log them later.
                FundProQuestColumnInputRecords.createRecord(ele);
            }
        });
        dialog.show();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The position tag was set as a string in setValues; it is parsed back to find this
        // field's Element.
        String tag = "" + ((EditText) v).getTag(R.id.position);
        int position = Integer.parseInt(tag);
        Element element = arrayList.get(position);
        // The record is logged only on focus loss, once typing in the field is done.
        if (!hasFocus) {
            FundProQuestColumnInputRecords.createRecord(element);
        }
    }
}
