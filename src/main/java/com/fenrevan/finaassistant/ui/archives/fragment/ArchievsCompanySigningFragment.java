/*
 * Shows and edits a company's signing record inside a credit archive, as one row per field.
 * Loading runs in a fixed order: getBasicInfo fetches the record (tag 10), and for non-customer
 * views getConfig then fetches the field template (tag 13). Only then does showContent build the
 * rows from info, fields and dataList. Each row's value EditText gets its list index as its view
 * id, and the click handling, the visibility helpers and the edit dialog all use that id to find
 * the matching Element. The isQiYi flag switches the screen into a mode where only the
 * platform-name and member-number rows stay editable and are saved.
 */
package com.fenrevan.finaassistant.ui.archives.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.GlobleParams;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.common.presenter.ArchivesCellPresenter;
import com.fenrevan.finaassistant.ui.archives.bean.CompanySigningInfo;
import com.fenrevan.finaassistant.ui.archives.bean.Element;
import com.fenrevan.finaassistant.ui.archives.bean.SignSavaResutl;
import com.fenrevan.finaassistant.ui.archives.bean.Template;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.SingleChoiceDialog;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.Map;

import okhttp3.Response;

/**
 * 征信档案  公司签约信息
 */
public class ArchievsCompanySigningFragment extends ArchivesFragment<CompanySigningInfo> {
    /**
     * True while the platform name holds the first entry of R.array.platformName's special value.
     * It is set by loading, the picker or the edit dialog, and cleared only by toOther.
     */
    private boolean isQiYi = false;
    private boolean flagMustChoicQiyi;
    /**
     * Holds every field of info as strings. It is the base for the save request, so fields skipped
     * in special mode are sent with their loaded values.
     */
    private Map<String, String> dataMap;

    @Override
    protected void initDatas() {
        // Throws if the fragment was created without an arguments bundle.
        flagMustChoicQiyi = getArguments().getBoolean("FlagMustChoicQiyi");
        initDatePickerDialog(context);
    }

    @Override
    protected void getBasicInfo() {
        // The integer 10 is the request tag that okCallback switches on; it must match case 10
        // below.
        okHttp.get(ConstantValues.uri.getArchivesCompanyUri(id, isCustomer,
                "CreditCompanySigningInfo", customerCompanyInfoId, "GET"), 10,
                okCallback);
    }

    @Override
    protected void getConfig() {
        // Tag 13 routes the template response to case 13, which stores fields and draws the rows.
        okHttp.get(ConstantValues.uri.getConfigurationTemplate(id, "CreditCompanySigningInfo"), 13,
                okCallback);
    }

    /**
     * Clears the rows and redraws them from info before showing the content area.
     */
    private void showContent() {
        dataList.clear();
        container.removeAllViews();
        initContentView();
        setContetnShown(true);
    }

    // 填充界面View
    private void initContentView() {
        // The two arrays are read in parallel, so keyName[i] must label key[i] and neither array
        // may be shorter than key.
        String[] key = getResources().getStringArray(R.array.CompanySigningKey);
        String[] keyName = getResources().getStringArray(R.array.CompanySigningKeyName);
        // Rebuilt on every redraw, so after a save that reloads info, dataMap starts again from
        // the server's record.
        dataMap = CharUtil.objectToMap(info);
        dataList.clear();
        container.removeAllViews();
        for (int i = 0; i < key.length; i++) {
            // Indices 2, 7, 9, 10 and 12 go through CharUtil.isDateEmpty, and all other keys
            // through CharUtil.isEmpty. Each cleaned value is passed twice to Element.
            if (i != 2 && i != 7 && i != 9 && i != 10 && i != 12) {
                dataList.add(new Element(key[i], keyName[i], CharUtil.isEmpty(dataMap.get(key[i])), CharUtil
                        .isEmpty(dataMap.get(key[i]))));
            } else {
                dataList.add(new Element(key[i], keyName[i], CharUtil.isDateEmpty(dataMap.get(key[i])), CharUtil
                        .isDateEmpty(dataMap.get(key[i]))));
            }
        }
        // 客户详情 不需要处理权限和必填信息
        if (!isCustomer) {
            // Applies the template's required and permission settings to the elements; customer
            // views keep the defaults.
            setModleConfig(fields, dataList);
        }

        for (int i = 0; i < dataList.size(); i++) {
            final ArchivesCellPresenter presenter = new ArchivesCellPresenter(inflater);
            // The value view's id becomes i, which equals the Element's index in dataList.
            // onItemClick, toQiYi and toOther all rely on this.
            presenter.setValueId(i);
            // Leaves 165dp on the left and 55dp on the right of the value text.
            presenter.getValue().setPadding(DensityUtil.dip2px(context, 165), 0, DensityUtil.dip2px(context, 55), 0);
            setContentValues(presenter, i);
            presenter.getValue().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // v.getId() is the row index set by setValueId, so it selects the same
                    // Element.
                    onItemClick(v.getId(), presenter.getValue());
                }
            });
            container.addView(presenter.getRootView());
        }
    }

    /** 设置Item的值 */
    private void setContentValues(ArchivesCellPresenter presenter, int position) {

        Element ele = dataList.get(position);
        String mValue = ele.getValue();
        String keyName = ele.getKeyName();
        boolean mflag = ele.isFlagRequired();
        presenter.setKeyName(keyName);
        if (!isCustomer)
            presenter.getFlag().setVisibility(mflag ? View.VISIBLE : View.INVISIBLE);

        // Platform name and the five date fields are picker rows. Their tag "true" later tells
        // onItemClick to open a dialog instead of the keyboard.
        if ("网络平台名称".equals(keyName) || "域名注册日期".equals(ele.getKeyName()) || "会员注册日期".equals(ele.getKeyName())
                || "合同开始日期".equals(ele.getKeyName()) || "合同结束日期".equals(ele.getKeyName())
                || "合同签署日期".equals(ele.getKeyName())) {// 选择内容
            if ("网络平台名称".equals(keyName)) {
                // Loading a record whose platform name is the special value turns on the
                // restricted mode before any tap.
                if ("企翼网".equals(mValue)) {
                    isQiYi = true;
                }
            }
            presenter.getArrow().setVisibility(View.VISIBLE);
            presenter.getValue().setHint("请选择");
            presenter.getValue().setTag("true");
        } else {
            if ("合同金额".equals(keyName)) {
                if (StringUtil.isEmpty(mValue)) {
                    mValue = "";
                } else {
                    // A non-empty amount is reformatted by CharUtil.FormatFourDecimal. The result
                    // is stored as both value and raw value, so the reformatting alone does not
                    // count as a change.
                    mValue = CharUtil.FormatFourDecimal(mValue);
                }
                ele.setValue(mValue);
                ele.setRawValue(mValue);
            }

            presenter.getValue().setHint("请填写");
            presenter.getValue().setTag("false");
            presenter.getArrow().setVisibility(View.INVISIBLE);
        }

        EditText value = presenter.getValue();

        value.setText(StringUtil.isEmpty(mValue) ? "" : mValue);

    }

    private void onItemClick(int position, final EditText text) {
        // 不能修改 除 网络平台名称与 会员编号
        if (isQiYi) {
            String name = dataList.get(position).getKeyName();
            if (!name.equals("网络平台名称") && !name.equals("会员编号")) {
                text.setEnabled(false);
                return;
            }
        }

        final Element ele = dataList.get(position);
        String keyName = ele.getKeyName();

        // Remembered so that dateDialog and the edit dialog know which cell to fill.
        currentValue = text;
        if ("true".equals(text.getTag())) {// 选择内容
            if ("网络平台名称".equals(keyName)) {
                showSelectStringDialog(R.array.platformName, ele, text);
            } else if ("域名注册日期".equals(ele.getKeyName()) || "会员注册日期".equals(ele.getKeyName())
                    || "合同开始日期".equals(ele.getKeyName()) || "合同结束日期".equals(ele.getKeyName())
                    || "合同签署日期".equals(ele.getKeyName())) {// 年月日 选择日期
                dateDialog.show();
            }
        } else {// 输入框
            text.setEnabled(true);
            text.setFocusable(true);
            text.setFocusableInTouchMode(true);
            text.requestFocus();
            // Each tap on a text cell replaces the cell's watcher. Typed text reaches the Element
            // only through this watcher, and save reads it from there.
            replaceTextWatcher(text, new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    ele.setValue(s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // Editing stays in the cell; the Element is updated on every keystroke by the watcher
            // above.
            showKeyboard(context, text);
        }
    }

    /**
     * 单选 type= "String"
     */
    @Override
    public void showSelectStringDialog(int itemsId, final Element ele, final EditText text) {
        // Item order matters: index 0 is treated as the special platform, and any other index
        // opens a free-text dialog instead of using the chosen item.
        final String[] items = getActivity().getResources().getStringArray(itemsId);
        SingleChoiceDialog dialog = new SingleChoiceDialog(getActivity());
        dialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {// 选择了 企翼网
                    // The other rows are hidden only when the saved (raw) platform was not already
                    // special. Re-selecting it on a record already saved that way shows them
                    // again.
                    if (!"企翼网".equals(ele.getRawValue())) {
                        toQiYi(View.GONE);// 选择了 企翼网 隐藏编号以外UI
                    } else {
                        toQiYi(View.VISIBLE); // 原选择企翼网
                    }

                    isQiYi = true;
                    ele.setValue("企翼网");
                    text.setText("企翼网");
                } else {// 选择了 其他性质
                    showEditDialog();
                }
            }
        });
        dialog.show();
    }

    // 隐藏UI
    private void toQiYi(int visible) {
        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            RelativeLayout childView = (RelativeLayout) container.getChildAt(i);
            TextView name = (TextView) childView.getChildAt(1);
            // findViewById(i) works because each row's value view id equals its position, as set
            // in initContentView.
            EditText editText = (EditText) childView.findViewById(i);

            if (!"网络平台名称".equals(name.getText()) && !"会员编号".equals(name.getText())) {
                editText.setEnabled(false);
                childView.setVisibility(visible);
            }
        }
    }

    // 显示
    private void toOther(String text) {
        // Re-enables and shows every row, then writes the typed name into the Element of the
        // current cell and leaves restricted mode.
        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            RelativeLayout childView = (RelativeLayout) container.getChildAt(i);
            EditText editText = (EditText) childView.findViewById(i);
            editText.setEnabled(true);
            childView.setVisibility(View.VISIBLE);
        }
        // currentValue's id doubles as the dataList index, so this is the platform-name Element
        // set in onItemClick.
        dataList.get(currentValue.getId()).setValue(text);
        currentValue.setText(text);
        isQiYi = false;
    }

    // 显示可编辑的对话框
    private void showEditDialog() {

        View view = inflater.inflate(R.layout.dialog_single_edit, null);
        final EditText edit = (EditText) view.findViewById(R.id.et_single_edit_body_text);
        View cancel = view.findViewById(R.id.tv_single_edit_footer_cancel);
        View ok = view.findViewById(R.id.tv_single_edit_footer_ok);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);

        // The dialog is shown right away; the handle is kept so the buttons can dismiss it.
        final AlertDialog show = builder.show();

        Handler popUpHandle = new Handler();
        // The keyboard request is delayed 100 ms, which gives the just-shown dialog time to attach
        // its edit field.
        popUpHandle.postDelayed(new Runnable() {
            public void run() {
                showKeyboard(context, edit);
            }
        }, 100);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = edit.getText().toString().trim();
                // Blank or whitespace-only input keeps the dialog open and shows a toast.
                if (StringUtil.isEmpty(text)) {
                    PromptManager.showToast(context, "网络平台名称不能为空");
                } else {
                    // 输入企翼网与选择企翼网效果相同
                    if (!"企翼网".equals(text)) {
                        toOther(text);
                    } else {
                        // This mirrors the picker's index-0 branch. The other rows are hidden only
                        // when the saved value was not already special, but unlike the picker this
                        // branch never shows them again.
                        if (!"企翼网".equals(dataList.get(currentValue.getId()).getRawValue())) {// 原不是企翼网
                            toQiYi(View.GONE);// 隐藏编号以外UI
                        }

                        isQiYi = true;
                        dataList.get(currentValue.getId()).setValue("企翼网");
                        currentValue.setText("企翼网");

                    }
                    show.dismiss();
                }

            }
        });
    }

    @Override
    public void onSavaClick() {
        // The base handling runs first, then this method checks the conditions in order. Saving
        // needs loading hidden, a changed item, GlobleParams.ryRegular loaded, the required fields
        // filled (skipped for customers) and the pattern check passing.
        super.onSavaClick();
        if (loading.getVisibility() == View.GONE) {
            if (isItemChange()) {
                // When ryRegular is null the tap does nothing and shows no message.
                if (GlobleParams.ryRegular != null) {
                    if (isCustomer || checkMustInfo(context, dataList, container)) {
                        if (checkRegular(dataList, container, 11)) {
                            for (Element ele : dataList) {
                                // In restricted mode only platform name and member number are
                                // copied into dataMap. Every other key is sent with the value
                                // loaded from the server.
                                if (isQiYi) {
                                    if ("网络平台名称".equals(ele.getKeyName()) || "会员编号".equals(ele.getKeyName())) {
                                        dataMap.put(ele.getKey(), ele.getValue());
                                    } else {
                                        continue;
                                    }
                                } else {
                                    dataMap.put(ele.getKey(), ele.getValue());
                                }
                            }

                            IFormbody.Builder builder = new IFormbody.Builder();
                            // Sends every field from dataMap, plus the three linking ids below, as
                            // a form body.
                            for (String key : dataMap.keySet()) {
                                builder.add(key, dataMap.get(key));
                            }
                            builder.add("CustomerPersonInfoId", customerPersonInfoId);
                            builder.add("CreditApplicationId", id);
                            builder.add("CustomerCompanyInfoId", customerCompanyInfoId);

                            PromptManager.showProgressDialog(getActivity(), null, "提交中...");
                            // Tag 11 routes the reply to the save case, which also closes the
                            // progress dialog opened just before.
                            okHttp.post(ConstantValues.uri.getArchivesCompanyUri(id, isCustomer,
                                    "CreditCompanySigningInfo", customerCompanyInfoId, "POST"),
                                    builder.build(), 11, okCallback);
                        } else {
                            PromptManager.showKownDialog(context, "信息填写有误，请修改", "我知道了");
                        }
                    } else {
                        PromptManager.showKownDialog(context, "必填信息未填写，暂不能保存", "我知道了");
                    }
                }
            } else {
                PromptManager.showToast(context, R.string.prompt_notSava);
            }
        }
    }

    /**
     * Handles all three requests, picking the case from the integer tag given to each call.
     */
    private OkStringCallBack okCallback = new OkStringCallBack(this) {
        @Override
        public void onResponse(Object tag, Response response, String json) {
            // The tag must be an Integer; a tag of any other type would throw here.
            int requestId = (int) tag;
            switch (requestId) {
                case 10:
                    info = GsonUtils.jsonToBean(json, CompanySigningInfo.class);
                    if (info == null) {
                        // An unparsable or empty record still produces an empty object, so the
                        // rows can be drawn with blank values.
                        info = new CompanySigningInfo();
                    }
                    if (isCustomer) {
                        showContent();
                    } else {
                        isInfoOK = true;
                        getConfig();
                    }
                    break;
                case 13:
                    // Marked before parsing, so a template that fails to parse still counts as
                    // fetched and then goes through the failure path.
                    isConfigOK = true;
                    Template template = GsonUtils.jsonToBean(json, Template.class);
                    if (template == null) {
                        // Passing a null exception reuses the failure handling: a toast, the
                        // refresh button, and the loading view hidden.
                        onFailure(tag, null);
                        break;
                    }
                    fields = template.getFields();
                    showContent();
                    break;
                case 11:
                    SignSavaResutl svaeReuslt = GsonUtils.jsonToBean(json, SignSavaResutl.class);
                    if (svaeReuslt != null) {
                        if (svaeReuslt.isStatus()) {
                            PromptManager.showToast(context, "保存成功");
                            // After a good save the current values become the new baseline, so
                            // isItemChange reports no change until the next edit.
                            copyValue(dataList);
                            if (isQiYi) {
                                if (svaeReuslt.getResult() != null) {
                                    info = svaeReuslt.getResult();
                                    // In restricted mode the record returned by the server
                                    // replaces info and the rows are rebuilt from it. This also
                                    // rebuilds dataMap.
                                    initContentView();// 用返回的数据重新填写界面
                                }
                            }
                        } else {
                            PromptManager.showToast(context, svaeReuslt.getMessage());
                        }
                    }
                    PromptManager.closeProgressDialog();
                    break;
            }
        }

        @Override
        public void onFailure(Object tag, IOException e) {
            int requestId = (int) tag;
            PromptManager.showToast(context, R.string.fail_message);
            // A failed save keeps the content on screen. Only failed loads (tags 10 and 13) offer
            // the refresh button.
            if (requestId != 11) {
                clickRefresh.setVisibility(View.VISIBLE);
            }
            loading.setVisibility(View.GONE);
            PromptManager.closeProgressDialog();
        }
    };
}
