/*
 * Builds an edit form for one ownership record of a housing credit application (owner name and
 * held percentage), checks it and posts it to the server. getBasicInfo takes the record from the
 * fragment arguments or starts an empty one; non-customers first fetch a configuration template,
 * whose fields are applied when objectToMap turns the record into Element rows in dataList and
 * adds one cell view per row to container. Tapping a cell attaches a text watcher that writes
 * typed text into that row's Element, and onSavaClick validates the rows, sends them as a
 * one-element JSON array and hands the saved result back to the calling activity.
 */
package com.fenrevan.finaassistant.ui.archives.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.GlobleParams;
import com.fenrevan.finaassistant.common.net.callback.OkCallBack;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.common.presenter.ArchivesCellPresenter;
import com.fenrevan.finaassistant.ui.archives.bean.Element;
import com.fenrevan.finaassistant.ui.archives.bean.Ower;
import com.fenrevan.finaassistant.ui.archives.bean.SaveOwer;
import com.fenrevan.finaassistant.ui.archives.bean.Template;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 房贷-所有权情况-新增
 *
 */
public class ArchivesPersonalAssetsAddOwerFragment extends ArchivesFragment {
    /**
     * Record being edited; getBasicInfo replaces a missing argument with a new instance, so later
     * code reads its fields without a null check.
     */
    private Ower ower = null;
    private static final Class TAG = ArchivesPersonalAssetsAddOwerFragment.class;
    private static final int GET_BANK = 14;
    /**
     * Filled by objectToMap from the record's fields, then overwritten on save with each non-empty
     * row value; the request body reads OwerName and HoldPercent from it.
     */
    private Map<String, String> dataMap;

    @Override
    protected void initDatas() {

    }

    /**
     * Handles the template response: an unparsable body is routed to onFailure, so both paths end
     * by showing the list. fields must be assigned before objectToMap, because setModleConfig
     * reads it there.
     */
    private OkStringCallBack okCallback = new OkStringCallBack(this) {

        @Override
        public void onResponse(Object tag, Response response, String t) {
            Template template = GsonUtils.jsonToBean(t, Template.class);
            if (template == null) {
                onFailure(tag, null);
                return;
            }
            fields = template.getFields();
            objectToMap(ower);
            setListShown(true, true);
        }

        @Override
        public void onFailure(Object tag, IOException e) {
            // The refresh button shown here is hidden again by onClickRefresh, which then repeats
            // the template request.
            PromptManager.showToast(context, R.string.fail_message);
            clickRefresh.setVisibility(View.VISIBLE);
            setListShown(true, true);
            PromptManager.closeProgressDialog();
        }
    };

    @Override
    protected void getBasicInfo() {
        ower = (Ower) getArguments().getSerializable("data");
        if (ower == null) {
            ower = new Ower();
        }
        // Customers build the form at once with no template, so setModleConfig is skipped for them
        // and no required flags are shown.
        if (isCustomer) {
            objectToMap(ower);
            setListShown(true, true);
        } else {
            getConfig();
        }
    }

    @Override
    protected void getConfig() {
        // Tag 13 is passed back to okCallback's onResponse and onFailure as the request tag.
        okHttp.get(ConstantValues.uri.getConfigurationTemplate(creditApplicationId, "CreditHousingOwerInfo"), 13, okCallback);
    }

    @Override
    public void onClickRefresh() {
        clickRefresh.setVisibility(View.GONE);
        setListShown(false, false);
        getConfig();
    }

    @Override
    public void onSavaClick() {
        super.onSavaClick();
        // Nothing is sent unless isItemChange reports an edit; with no edit, the "not saved" toast
        // appears only once loading is hidden.
        if (isItemChange()) {
            // When GlobleParams.ryRegular is null the method returns with no save and no prompt.
            if (GlobleParams.ryRegular != null) {
                for (Element ele : dataList) {
                    // The first empty row stops the save with a dialog naming that field, so every
                    // row is required here whatever the template flags say.
                    if (StringUtil.isEmpty(ele.getValue())) {
                        PromptManager.showKownDialog(context, ele.getKeyName() + "未填写", "知道了");
                        return;
                    }
                }

                if (!checkRegular(dataList, container, 3)) {
                    PromptManager.showKownDialog(context, "信息填写有误，请修改", "知道了");
                } else {
                    // Only non-empty values overwrite dataMap, so a blank row keeps the value
                    // objectToMap took from the record.
                    for (Element ele : dataList) {
                        if (!TextUtils.isEmpty(ele.getValue())) {
                            dataMap.put(ele.getKey(), ele.getValue());
                        }
                    }

                    try {
                        JSONArray array = new JSONArray();
                        JSONObject obj = new JSONObject();
                        obj.put("CreditHousingOwerInfoId", ower.CreditHousingOwerInfoId);
                        obj.put("OwerName", dataMap.get("OwerName"));
                        // The form holds a whole percent and the server gets a fraction: an entry
                        // of 25 is sent as 0.25. Non-numeric text makes Double.valueOf throw,
                        // which the catch below swallows, so nothing is posted.
                        obj.put("HoldPercent", Double.valueOf(dataMap.get("HoldPercent")) / 100);
                        obj.put("CreditApplicationId", id);

                        obj.put("CustomerPersonInfoId", customerPersonInfoId);
                        array.put(obj);
                        PromptManager.showProgressDialog(context, null, "保存中...");
                        // The body is an array holding one object, and the response is parsed as
                        // an array of SaveOwer.
                        okHttp.postJson(ConstantValues.uri.getHouseOwerInfo(id, isCustomer), array.toString(), 0, new OkCallBack<SaveOwer[]>(this, SaveOwer[].class) {
                            @Override
                            public void onResponse(Object tag, Response response, SaveOwer[] result) {
                                PromptManager.closeProgressDialog();
                                // Only the first result is read; its Status chooses between
                                // returning Result to the caller with RESULT_OK and closing, or
                                // showing its Message.
                                SaveOwer r = result[0];
                                if (r.Status) {
                                    PromptManager.showToast(context, "保存成功");

                                    Intent intent = new Intent();
                                    intent.putExtra("data", r.Result);
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                    getActivity().finish();
                                } else {
                                    PromptManager.showKownDialog(context, r.Message, "我知道了");
                                }
                            }

                            @Override
                            public void onFailure(Object tag, IOException e) {
                                PromptManager.closeProgressDialog();
                                PromptManager.showToast(context, R.string.fail_message);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                return;
            }
        } else {
            if (loading.getVisibility() == View.GONE) {
                PromptManager.showToast(context, R.string.prompt_notSava);
            }
        }
    }

    /**
     * key and keyName are paired by index, so the two resource arrays must list the same fields in
     * the same order.
     */
    protected void objectToMap(Object basicinfo) {
        String[] key = getActivity().getResources().getStringArray(R.array.OwerKey);
        String[] keyName = getActivity().getResources().getStringArray(R.array.OwerKeyName);

        List<Element> viewList = new ArrayList<>();
        dataMap = CharUtil.objectToMap(basicinfo);
        for (int i = 0; i < key.length; i++) {
            dataList.add(new Element(key[i], keyName[i], CharUtil.isEmpty(dataMap.get(key[i]))));
        }
        for (int i = 0; i < keyName.length; i++) {
            // Each row is rebuilt with its value also stored as the raw value.
            Element ele = new Element(key[i], keyName[i], dataList.get(i).getValue(), dataList.get(i).getValue());
            viewList.add(ele);
        }

        // dataList is replaced wholesale by viewList, so it ends with exactly keyName.length rows.
        dataList.clear();
        dataList.addAll(viewList);
        // setModleConfig
        if (!isCustomer) {
            setModleConfig(fields, dataList);
        }


        for (int i = 0; i < dataList.size(); i++) {
            final ArchivesCellPresenter presenter = new ArchivesCellPresenter(inflater);
            // The row index becomes the value view's id, which onItemClick uses as the dataList
            // position for the tapped cell.
            presenter.setValueId(i);
            presenter.getValue().setPadding(DensityUtil.dip2px(context, 165), 0, DensityUtil.dip2px(context, 55), 0);
            setContentValues(presenter, i);
            presenter.getValue().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(v.getId(), presenter.getValue());
                }
            });
            container.addView(presenter.getRootView());
        }
    }

    private void setContentValues(ArchivesCellPresenter presenter, int position) {
        Element ele = dataList.get(position);
        String value = ele.getValue();
        String keyName = ele.getKeyName();
        String key = ele.getKey();
        //是否是必填
        boolean mflag = ele.isFlagRequired();

        presenter.getKeyName().setText(keyName);


        if (!isCustomer) {
            presenter.getFlag().setVisibility(mflag ? View.VISIBLE : View.INVISIBLE);
        }
        // Values come from ower rather than dataMap, and the same text is written to the Element,
        // its raw value and the view.
        if ("OwerName".equals(key)) {
            value = StringUtil.isEmpty(ower.OwerName) ? "" : ower.OwerName;
            ele.setValue(value);
            ele.setRawValue(value);
            presenter.getValue().setText(value);
        } else if ("HoldPercent".equals(key)) {
            // The stored fraction becomes a whole percent by shifting the decimal point two places
            // and truncating: 0.255 gives 25.5, then 25.
            value = StringUtil.isEmpty(ower.HoldPercent) ? "" : String.valueOf(BigDecimal.valueOf(Double.valueOf(ower.HoldPercent)).movePointRight(2).intValue());
            ele.setValue(value);
            ele.setRawValue(value);
            presenter.getValue().setText(value);
            // Numeric input only, matching the Double.valueOf parse at save time.
            presenter.getValue().setInputType(InputType.TYPE_CLASS_NUMBER);
            presenter.getUnit().setText("%");
        }
        presenter.getValue().setHint("请填写");
        presenter.getValue().setTag("false");
        presenter.getArrow().setVisibility(View.INVISIBLE);
    }

    /**
     * The value field becomes focusable only once tapped; currentValue records which field is
     * being edited, and the keyboard opens after the watcher is attached.
     */
    private void onItemClick(int position, EditText text) {
        final Element ele = dataList.get(position);
        String keyName = ele.getKeyName();
        String key = ele.getKey();

        currentValue = text;
        text.setFocusable(true);
        text.setFocusableInTouchMode(true);
        text.requestFocus();
        // replaceTextWatcher is used so repeated taps do not stack watchers on the same field.
        replaceTextWatcher(text, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the value changes on each keystroke; the raw value keeps what was loaded.
                ele.setValue(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        showKeyboard(context, text);
    }
}
