/*
 * Shows a questionnaire's basic-information form, either editable or read-only, and saves it back
 * as JSON. getData first loads the industry list into GlobleParams if it is missing, then loads
 * this record's values; okCallback routes each response by its request tag. Once the values
 * arrive, initData builds one Element and one row per resource key: yes/no checkbox pairs, an
 * amount input, or select rows backed by a dialog or CommonActivity. Each edit writes into the
 * matching Element in dataList and logs it through FundProQuestColumnInputRecords. Save runs
 * checkForm and then posts getFormJson; back compares raw and current values before discarding.
 */
package com.fenrevan.finaassistant.ui.questionnaire;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.GlobleParams;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.CommonActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.archives.bean.Element;
import com.fenrevan.finaassistant.ui.questionnaire.entity.FirstVacation;
import com.fenrevan.finaassistant.ui.questionnaire.entity.FundProQuestColumnInputRecords;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.SingleChoiceDialog;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionnaireBaseActivity extends BaseActivity implements TransitionLayout.ReloadListener, CompoundButton.OnCheckedChangeListener, View.OnFocusChangeListener {
    /**
     * Request tags, used both to route responses in okCallback and to cancel pending calls in
     * onDestroy.
     */
    public static final String SAVE_INFO = "QuestionnaireBaseActivity.Save_QuestionnaireBase";
    public static final String GET_INFO = "QuestionnaireBaseActivity.Get_QuestionnaireBase";
    public static final String GET_DATA = "QuestionnaireBaseActivity.Get_FirstVocation";
    private TransitionLayout transitionLayout;
    private LinearLayout container;
    private ToolBarUtil barUtil;
    /**
     * One Element per resource key, in resource order; the index i is also stored as a tag on each
     * row's widgets, so list positions must stay aligned with the resource arrays.
     */
    private List<Element> dataList = new ArrayList<Element>();
    private TextView tv_save;
    private View rl_bottom;
    /**
     * The select row last tapped, set in onClick before a dialog or activity opens and read again
     * when the choice comes back.
     */
    public TextView cur_textView;
    public Element cur_element;
    /**
     * Null until the GET_INFO response arrives; it stays an empty object if that response fails to
     * parse.
     */
    public JSONObject dataJson;
    private String FundProductQuestUserRecordId;
    /**
     * True only when the intent passes IsBrowse=false; a missing extra defaults to true, so the
     * form is read-only.
     */
    private boolean isCanEdit;
    /**
     * mId and mName hold the first-level industry's stored value and its displayed name.
     * mFirstElement, mElement and mTextView point at the first-level element and the second-level
     * element and label, so a new first-level choice can overwrite the second-level row.
     */
    private String mId;
    private Element mFirstElement;
    private Element mElement;
    private TextView mTextView;
    private String mName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_questionnaire_base);
        // Params must be read first, because initView uses isCanEdit to hide the save bar and
        // clearFocus needs the container that initView looks up.
        initParamer();
        initView();
        initListener();
        clearFocus();
        getData();
    }

    @Override
    protected void onDestroy() {//取消已提交该网络请求标签的请求
        okHttp.cancelTag(QuestionnaireBaseActivity.GET_INFO);
        okHttp.cancelTag(QuestionnaireBaseActivity.SAVE_INFO);
        okHttp.cancelTag(QuestionnaireBaseActivity.GET_DATA);
        super.onDestroy();
    }

    private void initParamer() {
        // The input records are static state reached through the class, so they are cleared here
        // to keep entries from an earlier form out of this save.
        FundProQuestColumnInputRecords.clearRecords();
        // Example: with no IsBrowse extra, getBooleanExtra returns true and isCanEdit becomes
        // false.
        isCanEdit = !getIntent().getBooleanExtra("IsBrowse", true);
        FundProductQuestUserRecordId = getIntent().getStringExtra("FundProductQuestUserRecordId");
    }

    public void initView() {
        barUtil = new ToolBarUtil(this);
        barUtil.setToolBar("基本信息", this);
        transitionLayout = (TransitionLayout) findViewById(R.id.transitionLayout);
        container = (LinearLayout) findViewById(R.id.ll_container);
        tv_save = (TextView) findViewById(R.id.tv_btn);
        tv_save.setText("保存");
        rl_bottom = findViewById(R.id.tv_btn_bottom);
        if (!isCanEdit) {
            rl_bottom.setVisibility(View.GONE);
        }
    }

    private void initListener() {
        transitionLayout.setReloadListener(this);
        tv_save.setOnClickListener(this);
    }

    private void getData() {
        // The industry list is fetched only while the global is null. The GET_DATA callback stores
        // it and calls getData again, which then takes the else branch, so the list is in place
        // before the record values reach initData.
        if (GlobleParams.firstVacation == null) {
            okHttp.get(ConstantValues.uri.FISRT_RYVOCATION, GET_DATA, okCallback);
        } else {
            okHttp.get(ConstantValues.uri.QUESTIONNAIREBASEGET + FundProductQuestUserRecordId, GET_INFO, okCallback);
        }
    }

    private void doSave() {
        PromptManager.showProgressDialog(this, null, "保存中...");
        // The JSON is built from dataList at the moment of the tap.
        okHttp.postJson(ConstantValues.uri.QUESTIONNAIREBASESAVE, getFormJson(), SAVE_INFO, okCallback);
    }

    // 根据返回的数据生成各表单项
    private void initData() {
        // The key and name arrays are index-aligned; the loop runs over name.length, so key needs
        // at least as many entries.
        String[] key = getResources().getStringArray(R.array.assessmentBaseInfoKey);
        String[] name = getResources().getStringArray(R.array.assessmentBaseInfoKeyName);
        View view;
        TextView tv_title;
        for (int i = 0; i < name.length; i++) {
            // Value and raw value start equal, so isFormChange reports no change until the user
            // edits something.
            String value = changeValue(key[i]);
            Element ele = new Element();
            ele.setKey(key[i]);
            ele.setKeyName(name[i]);
            ele.setFlagRequired(true);
            ele.setValue(value);
            ele.setRawValue(value);
            dataList.add(ele);
            // These two yes/no questions get a checkbox-pair row; every other name except the
            // amount gets a select row.
            if (StringUtil.isSame(name[i], "企业近半年是否有连续两个月报税收入为0")
                    || StringUtil.isSame(name[i], "企业或您本人有无未结案法院诉讼")) {
                view = LayoutInflater.from(this).inflate(R.layout.item_referral_condition_checkbox, container, false);
                view.setTag(false);
                // The boxes are found by child position: child 4 stands for "true" and child 2 for
                // "false", so this depends on the layout's child order.
                CheckBox cb_checked = (CheckBox) ((ViewGroup) view).getChildAt(4);
                CheckBox cb_unchecked = (CheckBox) ((ViewGroup) view).getChildAt(2);
                // Each box holds its row index, its partner box under its own id as key, and a 1
                // or 2 marker under R.id.tv_checked; onCheckedChanged reads all three.
                cb_checked.setTag(i);
                cb_unchecked.setTag(i);
                cb_checked.setTag(cb_checked.getId(), cb_unchecked);
                cb_unchecked.setTag(cb_unchecked.getId(), cb_checked);
                cb_checked.setTag(R.id.tv_checked, 1);
                cb_unchecked.setTag(R.id.tv_checked, 2);
                TextView tv_checked = (TextView) view.findViewById(R.id.tv_checked);
                TextView tv_unchecked = (TextView) view.findViewById(R.id.tv_unchecked);
                // Only the tax-revenue question relabels the pair to 是/否 (yes/no); the other
                // question keeps the labels from the layout.
                if (name[i].equals("企业近半年是否有连续两个月报税收入为0")) {
                    tv_checked.setText("是");
                    tv_unchecked.setText("否");
                }
                // A stored "true" checks the first box and "false" the second; any other value
                // leaves both unchecked.
                if (value.equals("true")) {
                    cb_checked.setChecked(true);
                } else if (value.equals("false")) {
                    cb_unchecked.setChecked(true);
                }
                // In read-only mode both boxes and one label are hidden, and tv_unchecked is
                // reused to show the chosen label, or the hint 暂无 ("none") when nothing is chosen.
                if (!isCanEdit) {
                    cb_checked.setVisibility(View.GONE);
                    cb_unchecked.setVisibility(View.GONE);
                    tv_checked.setVisibility(View.GONE);
                    String checked = cb_checked.isChecked() ? tv_checked.getText().toString() : (cb_unchecked.isChecked() ? tv_unchecked.getText().toString() : "");
                    tv_unchecked.setText(checked);
                    tv_unchecked.setHint("暂无");
                    RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) tv_unchecked.getLayoutParams();
                    params.rightMargin = DensityUtil.dip2px(this, 35);
                    tv_unchecked.setLayoutParams(params);
                }
                // Listeners are attached after the initial setChecked calls, so loading saved
                // values does not go through onCheckedChanged or create input records.
                cb_checked.setOnCheckedChangeListener(this);
                cb_unchecked.setOnCheckedChangeListener(this);
            } else if (StringUtil.isSame(name[i], "申请金额")) {
                view = LayoutInflater.from(this).inflate(R.layout.item_referral_condition_input, container, false);
                view.setTag(true);
                TextView tv_unit = (TextView) view.findViewById(R.id.tv_unit);
                // The EditText is found by position as the fifth child of the row's first child.
                EditText et_text = (EditText) ((ViewGroup) ((ViewGroup) view).getChildAt(0)).getChildAt(4);
                tv_unit.setVisibility(View.VISIBLE);
                tv_unit.setText(getResources().getString(R.string.unit_yuan));
                et_text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                et_text.setText(value);
                et_text.setTag(i);
                if (!isCanEdit) {
                    et_text.setEnabled(false);
                    et_text.setHint("暂无");
                    // INVISIBLE rather than GONE keeps the unit's space while hiding it for an
                    // empty read-only amount.
                    if (StringUtil.isEmpty(value)) {
                        tv_unit.setVisibility(View.INVISIBLE);
                    }
                }
                // Focus loss logs the input record, while the text watcher keeps the Element's
                // value current on each keystroke; the watcher is added after setText so the
                // loaded value does not pass through it.
                et_text.setOnFocusChangeListener(this);
                addTextChangedListener(et_text, i);
            } else {
                view = LayoutInflater.from(this).inflate(R.layout.item_referral_condition_select, container, false);
                view.setTag(false);
                TextView tv_select = (TextView) view.findViewById(R.id.tv_select);
                View iv_arrow = view.findViewById(R.id.iv_arrow);
                // The plain tag is the field name, which onClick uses to choose a picker; the tag
                // keyed by the view id is the row index.
                tv_select.setTag(name[i]);
                tv_select.setTag(tv_select.getId(), i);
                tv_select.setOnClickListener(this);

                // The first-level industry is stored as an id: mId keeps that id, and the
                // displayed name comes from CharUtil.selectFirstVocation. The Element keeps the
                // id.
                if (name[i].equals("所属一级行业")) {
                    mId = value;
                    value = CharUtil.selectFirstVocation(value, "");
                    mName = value;
                    mFirstElement = ele;
                } else if (name[i].equals("所属二级行业")) {
                    // The lookup uses the mId set by the first-level row, so that row must come
                    // before this one in the resource arrays.
                    value = CharUtil.selectFirstVocation(mId, value);
                    mTextView = tv_select;
                    mElement = ele;
                } else if (name[i].equals("申请期限")) {
                    value = value + "";
                    if (StringUtil.isNotEmpty(value)) {
                        value = value + "月";
                    }
                }

                tv_select.setText(value);
                if (!isCanEdit) {
                    tv_select.setEnabled(false);
                    tv_select.setHint("暂无");
                    iv_arrow.setVisibility(View.GONE);
                }
            }
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_title.setText(name[i]);
            // Only the first row gets an extra 10dp top margin.
            if (i == 0) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                params.topMargin = DensityUtil.dip2px(this, 10);
                view.setLayoutParams(params);
            }
            container.addView(view);
        }
    }

    @Override
    public void onClick(View v) {
        // Taking focus away first makes a focused amount field fire onFocusChange and log its
        // input before saving or leaving.
        clearFocus(); // 点击的时候,如果有光标,退出
        switch (v.getId()) {
            case R.id.tv_btn:
                if (checkForm()) {
                    doSave();
                }
                break;
            case R.id.toolbar_iv_back:
                // The discard prompt appears only if some field's current value differs from its
                // loaded value.
                if (isFormChange()) {
                    showQuitDialog(this, "是否放弃已修改的" + barUtil.getTitle().getText().toString() + "？");
                } else {
                    finish();
                }
                break;
            case R.id.tv_select:
                cur_textView = (TextView) v;
                String tag = v.getTag().toString();
                int position = (int) v.getTag(v.getId());
                cur_element = dataList.get(position);
                if (tag.equals("申请期限")) {
                    // Term choices come from the applyTerm array through a single-choice dialog.
                    String[] items = getResources().getStringArray(R.array.applyTerm);
                    showSelectStringDialog(items);
                } else if (tag.equals("所属一级行业")) {
                    Intent intent = new Intent(this, CommonActivity.class);
                    intent.putExtra("fg_key", CommonActivity.FG_FIRST_VOCATION);
                    // Both industry rows use request code 11 and the same fragment key. The
                    // second-level row also passes mName and does nothing until a first-level name
                    // is set.
                    startActivityForResult(intent, 11);
                } else if (tag.equals("所属二级行业")) {
                    if (StringUtil.isNotEmpty(mName)) {
                        Intent intent = new Intent(this, CommonActivity.class);
                        intent.putExtra("name", mName);
                        intent.putExtra("fg_key", CommonActivity.FG_FIRST_VOCATION);
                        startActivityForResult(intent, 11);
                    }
                }
                break;
        }
    }

    /**
     * Returns true when every field is filled, or when every field is empty. A partly filled form
     * shows a toast and returns false. Example: all empty gives isOk false and isAllEmpty true, so
     * isOk is reset to true. An amount that CharUtil reports out of range blocks the save in
     * either case.
     */
    private boolean checkForm() {
        boolean isOk = true;
        boolean isAllEmpty = true;
        boolean isOutOfRange = false;
        for (int i = 0; i < dataList.size(); i++) {
            Element element = dataList.get(i);
            List<Element> childEle = element.getChildEle();
            String key = element.getKey();
            String value = element.getValue();
            if (childEle != null && childEle.size() > 0) {
                for (Element ele : childEle) {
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
                    // Only ApplyAmount is range-checked, and only when it is non-empty.
                    if (StringUtil.isSame("ApplyAmount", element.getKey())) {
                        isOutOfRange = StringUtil.isOutOfRange(element.getValue());
                    }
                }
            }
        }
        if (!isOk) {
            if (!isAllEmpty) {
                PromptManager.showToast(this, "请填写完所有信息项后保存");
            } else {
                isOk = true;
            }
        }
        if (isOk && isOutOfRange) {
            isOk = false;
            PromptManager.showToast(this, "金额不能超过一亿");
        }
        return isOk;
    }

    /**
     * Builds one flat object: the record id, the shared input records, then one property per key,
     * with an element's children written in its place when it has any. On a JSONException the
     * trace is printed and whatever was built so far is returned.
     */
    public String getFormJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("FundProductQuestUserRecordId", FundProductQuestUserRecordId);
            json.put("FundProQuestColumnInputRecords", FundProQuestColumnInputRecords.inputRecords);
            for (int i = 0; i < dataList.size(); i++) {
                Element element = dataList.get(i);
                List<Element> childEle = element.getChildEle();
                String key = element.getKey();
                String value = element.getValue();
                if (childEle != null && childEle.size() > 0) {
                    for (Element ele : childEle) {
                        json.put(ele.getKey(), ele.getValue());
                    }
                } else {
                    json.put(key, value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private OkStringCallBack okCallback = new OkStringCallBack(this) {
        @Override
        public void onResponse(Object tag, Response response, String t) {
            if (tag.equals(GET_DATA)) { // 请求行业
                // The industry body is cut to start at the first '[' and parsed as a FirstVacation
                // array; with no '[' the reload view is shown instead.
                int indexOf = t.indexOf("[");
                if (indexOf < 0) {
                    transitionLayout.showReload();
                    return;
                }
                String json = t.substring(indexOf, t.length());
                GlobleParams.firstVacation = GsonUtils.jsonToBean(json, FirstVacation[].class);
                getData();
            } else if (tag.equals(GET_INFO)) { // 请求所有值
                // If the body is not valid JSON, dataJson stays empty, so every field loads blank.
                transitionLayout.showContent();
                dataJson = new JSONObject();
                try {
                    dataJson = new JSONObject(t);
                } catch (JSONException e) {
                }
                initData();
            } else if (tag.equals(SAVE_INFO)) { // 保存结果
                PromptManager.closeProgressDialog();
                JSONObject json;
                try {
                    json = new JSONObject(t);
                    // When Status is true, a toast is shown and the screen finishes. Otherwise the
                    // server Message is shown if it is non-empty. A missing key or unparseable
                    // body falls to the generic failure toast.
                    if (json.getBoolean("Status")) {
                        PromptManager.showToast(QuestionnaireBaseActivity.this, "保存成功");
                        finish();
                    } else {
                        if (StringUtil.isNotEmpty(json.getString("Message"))) {
                            PromptManager.showToast(QuestionnaireBaseActivity.this, json.getString("Message"));
                        }
                    }
                } catch (JSONException e) {
                    PromptManager.showToast(QuestionnaireBaseActivity.this, R.string.fail_message);
                }
            }
        }

        @Override
        public void onFailure(Object tag, IOException e) {
            // A failed load shows the reload view, whose reload() repeats getData; a failed save
            // closes the progress dialog and shows a toast.
            if (tag.equals(GET_DATA) || tag.equals(GET_INFO)) {
                transitionLayout.showReload();
            } else if (tag.equals(SAVE_INFO)) {
                PromptManager.closeProgressDialog();
                PromptManager.showToast(QuestionnaireBaseActivity.this, R.string.fail_message);
            }
        }
    };

    /**
     * Returns "" when dataJson is null, the key is absent (getString throws and is caught), or the
     * value is empty. ApplyAmount is passed through CharUtil.subZeroAndDot before it is returned.
     */
    public String changeValue(String key) {
        String value = "";
        try {
            if (dataJson != null && StringUtil.isNotEmpty(dataJson.getString(key))) {
                value = dataJson.getString(key);
                if (key.equals("ApplyAmount")) {
                    value = CharUtil.subZeroAndDot(value);
                }
            }
        } catch (Exception e) {
        }
        return value;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 11:
                    // Array layout as used here: index 0 is shown on the first-level row, 1 is
                    // stored as its value, 2 is shown on the second-level row, and 3 is stored as
                    // the second-level value.
                    String[] vacation = data.getStringArrayExtra("Vacation");
                    if (cur_element.getKeyName().equals("所属一级行业")) {
                        // Picking the same first-level name again changes nothing on either row. A
                        // new pick falls back to index 3 as the first-level value when index 1 is
                        // empty, and resets the second-level row and logs it.
                        if (!StringUtil.isSame(mName, vacation[0])) {  // 点击完一级行业，给一级行业赋值
                            cur_textView.setText(vacation[0]);
                            cur_element.setValue(vacation[1]);
                            if (StringUtil.isEmpty(vacation[1])) {
                                cur_element.setValue(vacation[3]);
                            }
                            mName = vacation[0];
                            mId = vacation[1];
                            mTextView.setText(vacation[2]);
                            mElement.setValue(vacation[3]);
                            FundProQuestColumnInputRecords.createRecord(mElement);
                        }
                    } else {
                        cur_textView.setText(vacation[2]);
                        cur_element.setValue(vacation[3]);
                        // When the first level has no id yet, the first-level Element silently
                        // gets the second-level value; its label is left unchanged.
                        if (StringUtil.isEmpty(mId)) { // 点击完二级行业，如果一级行业是空的，赋予value
                            mFirstElement.setValue(vacation[3]);
                        }
                    }
                    // The current element is logged after every OK result, even when nothing
                    // changed.
                    FundProQuestColumnInputRecords.createRecord(cur_element);
                    break;
            }
        }
    }

    private void showSelectStringDialog(final String[] items) {
        SingleChoiceDialog dialog = new SingleChoiceDialog(this);
        dialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For ApplyDeadline the 月 suffix is stripped from the stored value, so "12月" is
                // stored as "12" while the label still shows "12月".
                cur_element.setValue(items[which]);
                cur_textView.setText(items[which]);
                if (StringUtil.isSame("ApplyDeadline", cur_element.getKey())) {//申请期限去掉“月”
                    String value = items[which].replaceAll("月", "");
                    cur_element.setValue(value);
                }
                FundProQuestColumnInputRecords.createRecord(cur_element);
            }
        });
        dialog.show();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {// 失去焦点时记录输入
            // Only the amount EditText has this listener, and its tag is the row index set in
            // initData.
            int position = (int) ((EditText) v).getTag();
            FundProQuestColumnInputRecords.createRecord(dataList.get(position));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        clearFocus();
        boolean isCreate = false;
        CheckBox cb_check = (CheckBox) buttonView.getTag(buttonView.getId()); // 对方
        if (isChecked) {
            isCreate = true;
            cb_check.setChecked(false);
        } else if (!cb_check.isChecked()) {
            isCreate = true;
        }
        // Marker 1 maps to "true" and 2 to "false"; an unchecked box stores "".
        int position = (int) buttonView.getTag(R.id.tv_checked);//下标值 1,2
        String value = "";
        if (isChecked) {
            if (position == 1) {
                value = "true";
            } else {
                value = "false";
            }
        }
        int tag = (int) buttonView.getTag();
        dataList.get(tag).setValue(value);
        if (isCreate) {
            FundProQuestColumnInputRecords.createRecord(dataList.get(tag));
        }
    }

    /**
     * Making the container focusable and giving it focus pulls focus off any EditText, which
     * triggers that field's onFocusChange.
     */
    private void clearFocus() {
        container.setFocusable(true);
        container.setFocusableInTouchMode(true);
        container.requestFocus();
        container.requestFocusFromTouch();
    }

    private void addTextChangedListener(EditText editText, final int index) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: typing "5" then "0" leaves the value "50" without waiting for focus
                // loss.
                dataList.get(index).setValue(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 显示退出
     */
    private void showQuitDialog(Context context, String title) {
        // 取消 (cancel) only closes the dialog; 放弃 (discard) closes it and finishes without saving.
        PromptManager.showSureDialog(context, title, "取消", "放弃", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Compares by string equality, so "100" against "100.0", or "true" against "" after an
     * uncheck, counts as a change.
     */
    private boolean isFormChange() {
        boolean isChange = false;
        for (Element ele : dataList) {
            if (!ele.getRawValue().equals(ele.getValue())) {
                isChange = true;
                break;
            }
        }
        return isChange;
    }

    @Override
    public void reload() {
        // Shows the loading state and repeats the same two-step load as onCreate.
        transitionLayout.showLoading();
        getData();
    }
}
