/*
 * Edits one credit-card usage entry with two rows, holder identity and used amount, and posts it
 * to the server as JSON. onCreate clears the static FundProQuestColumnInputRecords list, then
 * builds one Element per key from the CreditCardUseInfo passed in the intent. The row views write
 * user edits back into those Elements. The save button validates the Elements and posts them
 * together with the collected input records. On a successful reply, each Element's raw value is
 * set to its current value. The back arrow and the system back key compare raw and current values
 * to decide whether to ask before leaving.
 */
package com.fenrevan.finaassistant.ui.questionnaire;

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
import com.fenrevan.finaassistant.ui.archives.mortgage.HousingOwnerAddActivity;
import com.fenrevan.finaassistant.ui.questionnaire.entity.CreditCardUseInfo;
import com.fenrevan.finaassistant.ui.questionnaire.entity.FundProQuestColumnInputRecords;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.FinaManagerDialog;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信用卡使用情况
 */

public class AddCreditCardUseActivity extends BaseActivity {

    public static final int CREDIT_CARD_USE = 10;
    /**
     * Handles the save response; it is created in initCallBack before any save can be posted.
     */
    private OkStringCallBack okStringCallBack;
    /**
     * Tag passed with the save request so that onDestroy can cancel that request by the same
     * string.
     */
    private static String SAVE = HousingOwnerAddActivity.class.getSimpleName() + ".SAVE";

    private LinearLayout mLLRootView;
    private TextView mTvBtn;

    /**
     * Parallel arrays: key[i] is the JSON field name sent on save and keyName[i] is the label
     * shown; initData and setValues pick row behaviour by matching these labels.
     */
    private String[] key = {"CardHolderType","UseAmount"};
    private String[] keyName = {"持卡人身份","已使用额度"};

    private CreditCardUseInfo data;
    /**
     * The screen's rows in display order; a row's index here is also the id given to its EditText.
     */
    private ArrayList<Element> arrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_add_credit_car_use);
        // The input records are static, so they are cleared here to keep records from an earlier
        // screen out of this save.
        FundProQuestColumnInputRecords.clearRecords();
        initCallBack();
        initView();
        initData();
        initListener();
    }

    private void initCallBack() {
        okStringCallBack = new OkStringCallBack(this){
            @Override
            public void onResponse(Object tag, Response response, String t) {
                try {
                    JSONObject jsonObject=new JSONObject(t);
                    String message=jsonObject.getString("Message");
                    Boolean status = jsonObject.getBoolean("Status");
                    PromptManager.closeProgressDialog();
                    if(status){
                        // Copying each value into its raw value makes isItemChange report no
                        // changes, so leaving after a successful save needs no confirmation.
                        for (Element ele: arrayList) {
                            ele.setRawValue(ele.getValue());
                        }
                        setResult(RESULT_OK);
                        PromptManager.showToast(AddCreditCardUseActivity.this,"保存成功");
                        finish();
                    }else {
                        PromptManager.showToast(AddCreditCardUseActivity.this,message+"");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    PromptManager.closeProgressDialog();
                    PromptManager.showToast(AddCreditCardUseActivity.this,"保存失败");
                }

            }
            @Override
            public void onFailure(Object tag, IOException e) {
                PromptManager.closeProgressDialog();
                PromptManager.showToast(AddCreditCardUseActivity.this,"保存失败");
            }
        };
    }

    private void initView() {
        ToolBarUtil toolBarUtil = new ToolBarUtil(this);
        toolBarUtil.setToolBar("信用卡使用情况", this);

        mLLRootView = (LinearLayout) findViewById(R.id.ll_rootview);
        mTvBtn = (TextView) findViewById(R.id.tv_btn);
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            data = (CreditCardUseInfo)bundle.getSerializable("data");
        }
        // With no passed entry, a blank one is used whose holder type defaults to 2, which
        // setValues shows as the guarantor label.
        if (data == null) {
            data = new CreditCardUseInfo();
            data.CardHolderType = 2;
        }
        Element ele= null;
        for (int i = 0; i < keyName.length; i++) {
            if("持卡人身份".equals(keyName[i])){
                // Both the value and the raw value start as the same string (for example "2"), so
                // nothing counts as changed until the user edits.
                ele = new Element(key[i],keyName[i],"" + data.CardHolderType,""+data.CardHolderType);
            }else if("已使用额度".equals(keyName[i])){
                ele = new Element(key[i],keyName[i],""+data.UseAmount,""+data.UseAmount);
            }
            arrayList.add(ele);
        }
        if (arrayList != null && arrayList.size() > 0) {
            for (int i = 0; i < arrayList.size(); i++) {
                LinearLayout linearLayout = (LinearLayout) View.inflate(this, R.layout.item_base_to_list_zzd, null);
                ImageView imageView = (ImageView) linearLayout.findViewById(R.id.iv_item_base_rechives_flag);

                final TextView keyView = (TextView) linearLayout.findViewById(R.id.tv_item_base_archives_key);
                final EditText valueView = (EditText) linearLayout.findViewById(R.id.tv_item_base_archives_value);
                TextView tv_archives_unit = (TextView) linearLayout.findViewById(R.id.tv_item_base_archives_unit);
                ImageView iv_archives_arrow = (ImageView) linearLayout.findViewById(R.id.iv_item_base_archives_arrow);
                // Setting the view id to the row index lets the click handler recover the Element
                // with arrayList.get(v.getId()).
                valueView.setId(i);
                setValues(i, imageView, valueView, tv_archives_unit, iv_archives_arrow, keyView, arrayList);
                // The holder-identity row gets no click listener, so only the amount row can be
                // edited from the screen.
                if (!"持卡人身份".equals(arrayList.get(i).getKeyName())) {
                    valueView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onItemClick(v.getId(), valueView);
                        }
                    });
                }
                mLLRootView.addView(linearLayout);
            }
        }
    }

    private void initListener() {
        mTvBtn.setOnClickListener(this);
    }

    private void setValues(int position, ImageView imageView, final EditText inputText, TextView tv_archives_unit, ImageView iv_archives_arrow, final TextView keyText, final List<Element> list) {
        final Element ele = list.get(position);
        String mValue = ele.getValue();
        String keyName = ele.getKeyName();
        boolean mflag = ele.isFlagRequired();
        keyText.setText(keyName);
        // The required-field marker is shown only when the Element is flagged as required.
        imageView.setVisibility(mflag ? View.VISIBLE : View.INVISIBLE);
        if ("已使用额度".equals(keyName)) {
            tv_archives_unit.setText("元");
            iv_archives_arrow.setVisibility(View.GONE);
            if (StringUtil.isEmpty(mValue)) {
                mValue = "";
            }
            inputText.setText(mValue);
            // Each time the amount field loses focus, an input record is appended for its Element;
            // these records are sent with the save.
            inputText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        FundProQuestColumnInputRecords.createRecord(ele);
                    }
                }

            });
        } else if ("持卡人身份".equals(keyName)) {
            iv_archives_arrow.setVisibility(View.GONE);
            tv_archives_unit.setVisibility(View.GONE);
            // Only the values 1 and 2 get a label; for any other number the field keeps its layout
            // text. A non-numeric value throws NumberFormatException here.
            if(Integer.parseInt(mValue)==1){
                inputText.setText("借款人");
            }else if(Integer.parseInt(mValue)==2){
                inputText.setText("担保人");
            }

        } else {
            if (StringUtil.isEmpty(mValue)) {
                mValue = "";
            }
            inputText.setText(mValue);
            iv_archives_arrow.setVisibility(View.INVISIBLE);
        }
        inputText.setHint("请填写");
        inputText.setTag("false");
    }

    private void onItemClick(int position, final EditText inputText) {
        // On each click the field is made focusable and a new TextWatcher is attached. Every
        // keystroke is then copied into the Element's value, so the Element always holds what the
        // field shows.
        final Element ele = arrayList.get(position);
        inputText.setFocusable(true);
        inputText.setFocusableInTouchMode(true);
        inputText.requestFocus();
        inputText.addTextChangedListener(new TextWatcher() {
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
        showKeyboard(this, inputText);
    }

    @Override
    public void onClick(View v) {
        // The save button posts the data. The toolbar back arrow takes the same
        // confirm-before-leaving path as the system back key.
        switch (v.getId()) {
            case R.id.tv_btn:
                saveMortgageHousing();
                break;
            case R.id.toolbar_iv_back:
                isNeedSave();
                break;
        }
    }

    private void saveMortgageHousing() {
        JSONObject jsonObject = new JSONObject();
        // Rows are checked in order. The first empty row, or an amount that
        // StringUtil.isOutOfRange rejects, shows a toast and returns before anything is posted.
        for (Element element: arrayList) {
            if (StringUtil.isEmpty(element.getValue() + "")) {
                PromptManager.showToast(this, "请填写完所有信息项后保存");
                return;
            }
            if (StringUtil.isSame("UseAmount",element.getKey())) {
                if (StringUtil.isOutOfRange(element.getValue())) {
                    PromptManager.showToast(this, "金额不能超过一亿");
                    return;
                }
            }
            try {
                // A failed put is only logged, and the loop goes on with the next row.
                jsonObject.put(element.getKey(), element.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            jsonObject.put("FundProductQuestUserRecordId", data.FundProductQuestUserRecordId);
            jsonObject.put("FundProJiMuQuestionnaireCreditId", data.FundProJiMuQuestionnaireCreditId);
            // The collected focus-loss records are sent along with the row values and the two ids
            // taken from the passed entry.
            jsonObject.put("FundProQuestColumnInputRecords",FundProQuestColumnInputRecords.inputRecords);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        PromptManager.showProgressDialog(this, "", "数据保存中");
        // The request carries the SAVE tag, and its reply goes to okStringCallBack, which closes
        // the progress dialog shown just above.
        okHttp.postJson(ConstantValues.uri.saveCreditCard(), jsonObject.toString(), SAVE, okStringCallBack);
    }


    /**
     * Returns true as soon as one row's current value differs from its raw value.
     */
    public boolean isItemChange(){
        boolean isChange = false;
        for ( Element ele : arrayList) {
            if(!equalss(ele.getRawValue(), ele.getValue())){
                isChange = true;
                break;
            }
        }
        return isChange;
    }

    @Override
    protected void onDestroy() {
        // Cancelling the tagged request before the activity is destroyed keeps the callback from
        // running against a finished screen.
        okHttp.cancelTag(SAVE);
        super.onDestroy();
    }

    /**
     * Null and empty strings are both turned into "" before comparing, so a raw value of "" and a
     * current value of null count as equal and unchanged.
     */
    private boolean equalss(String rawValue, String value) {
        value = StringUtil.isEmpty(value) ? "" : value;
        rawValue = StringUtil.isEmpty(rawValue) ? "" : rawValue;
        return value.equals(rawValue);
    }
    /**
     * 显示键盘
     * @param context
     * @param view
     */
    private void showKeyboard(Context context, View view) {
        if (view != null) {
            ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
        }
    }

    /**
     * Shows a single-button message dialog that can also be closed by touching outside it.
     */
    public void showMessageDialog(Context context, String title) {
        FinaManagerDialog.Builder builder = new FinaManagerDialog.Builder(context);
        builder.setMessage(title).setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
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
        // Replaces the default back behaviour so that unsaved edits are confirmed first.
        isNeedSave();
    }

    private void isNeedSave() {
        if(isItemChange()){
            // The first button only closes the dialog and keeps the edits on screen. The second
            // button leaves without saving.
            PromptManager.showSureDialog(AddCreditCardUseActivity.this, "是否放弃已修改的信用卡使用信息？", "取消", "放弃", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
        }else {
            finish();
        }
    }
}
