/*
 * Shows and edits a company's office information as a list of label/value rows, loads it from the
 * server and posts changes back. The constructor installs one callback that tells requests apart
 * by an integer tag: 10 loads the stored record, 13 loads the configuration template and 11 is a
 * save. For non-customers the template is always fetched after the record, and the rows are built
 * only once both have arrived. Customers skip the template. The view id of each row is its index
 * in dataList, and the click handler, the picker result and saving all use that index to find the
 * element behind an EditText.
 */
package com.fenrevan.finaassistant.ui.archives.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.GlobleParams;
import com.fenrevan.finaassistant.common.CommonActivity;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.common.presenter.ArchivesCellPresenter;
import com.fenrevan.finaassistant.ui.archives.bean.CompanyOfficeInfo;
import com.fenrevan.finaassistant.ui.archives.bean.Element;
import com.fenrevan.finaassistant.ui.archives.bean.SavaResult;
import com.fenrevan.finaassistant.ui.archives.bean.Template;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.SingleChoiceDialog;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * Row values live in dataList elements. Clicks route by the EditText tag: "true" opens a chooser,
 * "false" allows inline typing.
 */
public class ArchievsCompanyOfficeFragment extends ArchivesFragment<CompanyOfficeInfo> {
    /**
     * 网络请求回调,处理网络请求结果数据
     */
    private OkStringCallBack okCallback;
    /**
     * Starts as the field map of the loaded info. On save, edited values are written over it, so
     * fields with no row are still posted with their loaded values.
     */
    private Map<String, String> dataMap;

    /**
     * All requests share okCallback, so the tag passed to each get/post decides which branch
     * handles the reply.
     */
    public ArchievsCompanyOfficeFragment() {
        okCallback = new OkStringCallBack(this) {
            @Override
            public void onFailure(Object tag, IOException e) {
                // A failed save (tag 11) only closes the progress dialog and toasts. The refresh
                // button is shown only when loading failed (tags 10 and 13), so the user can
                // retry.
                int i = ((int) tag);
                PromptManager.showToast(context, R.string.fail_message);
                if (i!= 11) {
                    clickRefresh.setVisibility(View.VISIBLE);
                }
                loading.setVisibility(View.GONE);
                PromptManager.closeProgressDialog();
            }

            @Override
            public void onResponse(Object tag, Response response, String t) {
                int i = ((int) tag);
                switch (i) {
                    case 10:
                        // A record that does not parse is replaced by an empty CompanyOfficeInfo,
                        // so the form still opens with blank rows.
                        info = GsonUtils.jsonToBean(t, CompanyOfficeInfo.class);
                        if (info == null){
                            info = new CompanyOfficeInfo();
                        }
                        if (isCustomer) {
                            showContent();
                        }else {
                            // Non-customers must also have the template's fields before
                            // showContent can apply required flags, so the template is requested
                            // here rather than in parallel.
                            isInfoOK = true;
                            getConfig();
                        }
                        break;
                    case 11:
                        saveResult(GsonUtils.jsonToBean(t, SavaResult.class));
                        break;
                    case 13:
                        Template template = GsonUtils.jsonToBean(t, Template.class);
                        if (template == null) {
                            // A template that does not parse is handled like a network failure.
                            // The null exception is never read by onFailure.
                            onFailure(tag, null);
                            break;
                        }
                        isConfigOK = true;
                        fields = template.getFields();
                        showContent();
                        break;
                }
            }
        };
    }
    @Override
    protected void initDatas() {
        initDatePickerDialog(context);
    }
    @Override
    protected void getBasicInfo() {
        okHttp.get(ConstantValues.uri.getArchivesCompanyUri(id, isCustomer, "CreditCompanyOfficeInfo",
                customerCompanyInfoId,"GET"), 10, okCallback);

    }

    @Override
    protected void getConfig() {
        okHttp.get(ConstantValues.uri.getConfigurationTemplate(id, "CreditCompanyOfficeInfo"), 13, okCallback);
    }

    private void showContent() {
        // Clearing both the list and the container first lets showContent run again after a
        // refresh without duplicating rows.
        dataList.clear();
        container.removeAllViews();
        initContentView();
        setContetnShown(true);

    }

    private void initContentView() {
        // key must hold six more entries than keyName, because three address rows each fold three
        // keys into one displayed row.
        String[] key = getActivity().getResources().getStringArray(R.array.ArchivesCompanyOfficeInfoKey);
        String[] keyName = getActivity().getResources().getStringArray(R.array.ArchivesCompanyOfficeInfoKeyName);
        // A missing key in dataMap gives null, which is passed to CharUtil.isEmpty before being
        // stored.
        dataMap = CharUtil.objectToMap(info);

        int i;
        for (i = 0; i < key.length; i++) {
            // First pass: one raw element per key, in key order, so dataList indices equal key
            // indices until the list is replaced below.
            dataList.add(new Element(key[i], CharUtil.isEmpty(dataMap.get(key[i]))));
        }
        List<Element> viewList = new ArrayList<>();
        // Second pass maps display index i to key index. Rows 1–3 use i+2, rows 5–11 use i+4 and
        // rows from 13 use i+6. For example, row 5 reads key 9 and row 13 reads key 19. Rows 0, 4
        // and 12 combine keys 0–2, 6–8 and 16–18.
        for (i = 0; i < keyName.length; i++) {
            Element ele;
            if (i == 0) {
                // 省市区三项合并为一项显示
                ele = new Element();
                ele.setKeyName(keyName[i]);
                ele.setKey(key[i]);
                ele.setValue(CharUtil.selectPCC(dataList.get(0).getValue(),
                        dataList.get(1).getValue(), dataList.get(2).getValue()));
                ele.setRawValue(ele.getValue());
                List<Element> child = new ArrayList<>();
                child.add(dataList.get(0));
                child.add(dataList.get(1));
                child.add(dataList.get(2));
                // The three raw elements are kept as children, so the picker result and saving can
                // still reach each underlying key.
                ele.setChildEle(child);
            } else if (i < 4) {
                ele = new Element(key[i + 2], keyName[i], dataList.get(i + 2).getValue(), dataList.get(i + 2).getValue());
            } else if (i == 4) {
                // 省市区三项合并为一项显示
                ele = new Element();
                ele.setKeyName(keyName[i]);
                ele.setKey(key[6]);
                ele.setValue(CharUtil.selectPCC(dataList.get(6).getValue(),
                        dataList.get(7).getValue(), dataList.get(8).getValue()));
                ele.setRawValue(CharUtil.selectPCC(dataList.get(6).getValue(),
                        dataList.get(7).getValue(), dataList.get(8).getValue()));
                List<Element> child = new ArrayList<>();
                child.add(dataList.get(6));
                child.add(dataList.get(7));
                child.add(dataList.get(8));
                ele.setChildEle(child);

            } else if (i < 12) {
                ele = new Element(key[i + 4], keyName[i], dataList.get(i + 4).getValue(), dataList.get(i + 4).getValue());
            } else if (i == 12) {
                // 省市区三项合并为一项显示
                ele = new Element();
                ele.setKeyName(keyName[i]);
                ele.setKey(key[16]);
                ele.setValue(CharUtil.selectPCC(dataList.get(16).getValue(),
                        dataList.get(17).getValue(), dataList.get(18).getValue()));
                ele.setRawValue(ele.getValue());
                List<Element> child = new ArrayList<>();
                child.add(dataList.get(16));
                child.add(dataList.get(17));
                child.add(dataList.get(18));
                ele.setChildEle(child);
            } else {
                ele = new Element(key[i + 6], keyName[i], dataList.get(i + 6).getValue(), dataList.get(i + 6).getValue());
            }
            viewList.add(ele);
        }
        // From here on, dataList holds display rows, and position i matches the row's view id set
        // below.
        dataList.clear();
        dataList.addAll(viewList);
        if (!isCustomer){
            setModleConfig(fields, dataList);
        }

        for (i = 0; i < dataList.size(); i++) {
            final ArchivesCellPresenter presenter = new ArchivesCellPresenter(inflater);
            // Storing the row index as the view id is what lets the click listener and
            // onActivityResult look the element up with getId().
            presenter.setValueId(i);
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


    /**
     * The key decides both the look of the row and its tag. onItemClick reads the tag later to
     * choose between a chooser and inline editing.
     */
    private void setContentValues(ArchivesCellPresenter presenter, int position) {
        Element ele = dataList.get(position);
        String mValue = ele.getValue();
        String keyName = ele.getKeyName();
        String keyID = ele.getKey();
        boolean mflag = ele.isFlagRequired();
        presenter.setKeyName(keyName);
        if (!isCustomer)
            presenter.getFlag().setVisibility(mflag ? View.VISIBLE : View.INVISIBLE);
        presenter.getValue().setText(StringUtil.isEmpty(mValue)?"":mValue);
        if ("BusinessLicenseProvince".equals(keyID) || "OfficeProvince".equals(keyID) ||
                "OtherOfficeProvince".equals(keyID) || "OfficeAddressType".equals(keyID) ||
                "OtherOfficeAddressType".equals(keyID) || "OtherPlaceOfBusinessCategory".equals(keyID)) {
            presenter.getArrow().setVisibility(View.VISIBLE);
            presenter.getValue().setHint("请选择");
            presenter.getValue().setTag("true");
        }else if ("IsSameOfficeAndRegistrationAddress".equals(keyID)) {
            presenter.getArrow().setVisibility(View.VISIBLE);
            presenter.getValue().setHint("请选择");
            presenter.getValue().setTag("true");
            // Stored values are the strings "true"/"false". Anything else non-empty is shown as
            // the negative label.
            presenter.getValue().setText(StringUtil.isEmpty(mValue)?"":"true".equals(mValue) ? "是" : "否");
        }else if ("IsAnyOtherOffice".equals(keyID)) {
            presenter.getArrow().setVisibility(View.VISIBLE);
            presenter.getValue().setHint("请选择");
            presenter.getValue().setTag("true");
            presenter.getValue().setText(StringUtil.isEmpty(mValue)?"":"true".equals(mValue) ? "有" : "无");
        }else {
            if ("BusinessLicenseAddress".equals(keyID) || "OfficeAddress".equals(keyID)){
                // Address rows wrap up to three lines. Zip code and phone rows below take numeric
                // input only.
                presenter.getValue().setSingleLine(false);
                presenter.getValue().setMaxLines(3);
            }else if ("OfficeZipCode".equals(keyID) || "OfficeLandlordPhone".equals(keyID) || "OfficePropertyPhone".equals(keyID)) {
                presenter.getValue().setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            presenter.getValue().setHint("请填写");
            presenter.getValue().setTag("false");
            presenter.getArrow().setVisibility(View.INVISIBLE);
        }

    }


    /**
     * position is the clicked view's id, that is, the dataList index. currentValue is remembered
     * because the province picker answers later through onActivityResult.
     */
    private void onItemClick(int position,final EditText text ) {
        final Element ele = dataList.get(position);
        String keyID = ele.getKey();
        currentValue = text;
        if ("true".equals(text.getTag())) {
            if ("BusinessLicenseProvince".equals(keyID) || "OfficeProvince".equals(keyID) ||
                    "OtherOfficeProvince".equals(keyID) ) {
                Intent intent = new Intent(context,CommonActivity.class);
                intent.putExtra("fg_key",CommonActivity.FG_PCC);
                // Request code 0x000f must match the check in onActivityResult, or the picked
                // region is dropped.
                startActivityForResult(intent, 0x000f);
            } else if ("IsSameOfficeAndRegistrationAddress".equals(keyID)) {
                showSelectBooleanDialog(R.array.isNo,ele,text);
            }else if ("IsAnyOtherOffice".equals(keyID)) {
                showSelectIsAnyOtherOfficeDialog(R.array.DoHave,ele,text);
            }else if ("OfficeAddressType".equals(keyID) ||
                    "OtherOfficeAddressType".equals(keyID)){
                showSelectStringEditDialog(context,R.array.OfficeType,ele,text, "请输入"+dataList.get(position).getKeyName());
            }
            else if ("OtherPlaceOfBusinessCategory".equals(keyID)) {
                showSelectStringEditDialog(context,R.array.HousingSituation,ele,text, "请输入"+dataList.get(position).getKeyName());
            }
        } else {
            // Free-text rows become editable on demand. The watcher copies every keystroke into
            // the element, so saving reads ele.getValue() rather than the view.
            text.setFocusable(true);
            text.setFocusableInTouchMode(true);
            text.requestFocus();
            text.setTextColor(Color.parseColor("#666666"));
            // The watcher is swapped rather than added, so repeated clicks on the same row don't
            // stack watchers that write into an older element.
            replaceTextWatcher(text, new TextWatcher() {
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
            showKeyboard(context,text);
        }
    }

    /**
     * 选择有无 dialog
     */
    public void showSelectIsAnyOtherOfficeDialog(int itemsId,final Element ele ,final EditText text){
        final String[] items = getActivity().getResources().getStringArray(itemsId);
        SingleChoiceDialog dialog = new SingleChoiceDialog(getActivity());
        dialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The first item of the array means "true" and any other choice means "false". The
                // text shows the chosen label instead.
                ele.setValue(which == 0 ? "true" : "false");
                text.setText(items[which]);
            }
        });
        dialog.show();
    }


    @Override
    public void onSavaClick() {
        super.onSavaClick();
        // Clicks are ignored while loading is visible, so a save can't send a form whose rows are
        // not built yet.
        if (loading.getVisibility() == View.GONE) {//正常显示才响应保存点击事件
            if (isItemChange()) {
                // Nothing is checked or submitted while GlobleParams.ryRegular is null.
                if (GlobleParams.ryRegular != null){
                    // Only non-customers are held to the required fields. The pattern check runs
                    // for everyone.
                    if (!isCustomer&&!checkMustInfo(context, dataList, container)) {//检查必填项
                        PromptManager.showKownDialog(context,
                                "必填信息未填写，暂不能保存", "我知道了");
                    }else if (!checkRegular(dataList, container, 6)) {//检查正则表达式
                        PromptManager.showKownDialog(context, "信息填写有误，请修改",
                                "我知道了");
                    } else {
                        for (Element ele : dataList) {
                            // Combined address rows are not written themselves. Their three child
                            // keys are written instead, which is the form the server record uses.
                            if ("BusinessLicenseProvince".equals(ele.getKey()) || "OfficeProvince".equals(ele.getKey()) ||
                                    "OtherOfficeProvince".equals(ele.getKey()) ){
                                List<Element> childEle = ele.getChildEle();
                                for (Element child : childEle){
                                    dataMap.put(child.getKey(),child.getValue());
                                }
                            }else {
                                dataMap.put(ele.getKey(), ele.getValue());
                            }
                        }

                        IFormbody.Builder builder = new IFormbody.Builder();
                        for (String key : dataMap.keySet()) {
                            builder.add(key, dataMap.get(key));
                        }
                        // The three identifiers are appended after the map entries, so they are
                        // sent even though the record map may not contain them.
                        builder.add("CustomerPersonInfoId",customerPersonInfoId);
                        builder.add("CreditApplicationId",id);
                        builder.add("CustomerCompanyInfoId",customerCompanyInfoId);
                        // The progress dialog is closed by onFailure, and on success by the
                        // save-result handling.
                        PromptManager.showProgressDialog(getActivity(), null, "提交中...");
                        okHttp.post(ConstantValues.uri.getArchivesCompanyUri(id, isCustomer, "CreditCompanyOfficeInfo",
                                customerCompanyInfoId, "POST"), builder.build(), 11, okCallback);
                    }
                }
            } else {
                PromptManager.showToast(context, R.string.prompt_notSava);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0x000f) {
            if (resultCode == getActivity().RESULT_OK) {
                // The picker returns six strings: even indices are joined for display and odd
                // indices are stored. For example, {A,a,B,b,C,c} shows "ABC" and gives the
                // children a, b and c.
                String[] pcc = data.getStringArrayExtra("PCC");
                currentValue.setText(pcc[0]+pcc[2]+pcc[4]);
                // The row is found through the id of the EditText saved in onItemClick, so the
                // value lands on the row that opened the picker.
                Element ele = dataList.get(currentValue.getId());
                ele.setValue(pcc[0]+pcc[2]+pcc[4]);
                List<Element> childEle = ele.getChildEle();
                childEle.get(0).setValue(pcc[1]);
                childEle.get(1).setValue(pcc[3]);
                childEle.get(2).setValue(pcc[5]);

            }
        }
    }


}
