/*
 * Loads, shows and saves a company's basic archive record as a column of editable rows. The record
 * (tag 10), the configuration template (tag 13, only for non-customers) and the bank list
 * (GET_BANK) arrive independently. Each response sets a flag and calls handlerData, which builds
 * the rows only once all three flags are set. Rows are Element objects in dataList, and each value
 * field's view id is its dataList index, so clicks and activity results can find the matching
 * Element through currentValue. onSavaClick validates the rows, merges them into dataMap and posts
 * the result with tag 11.
 */
package com.fenrevan.finaassistant.ui.archives.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.GlobleParams;
import com.fenrevan.finaassistant.common.CommonActivity;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.common.presenter.ArchivesCellPresenter;
import com.fenrevan.finaassistant.ui.archives.ArchivesInfoActivity;
import com.fenrevan.finaassistant.ui.archives.GetMoreCompanyInfoActivity;
import com.fenrevan.finaassistant.ui.archives.SearchBankActivity;
import com.fenrevan.finaassistant.ui.archives.bean.Bank;
import com.fenrevan.finaassistant.ui.archives.bean.CompanyBasicInfo;
import com.fenrevan.finaassistant.ui.archives.bean.Element;
import com.fenrevan.finaassistant.ui.archives.bean.SaveResultInfo;
import com.fenrevan.finaassistant.ui.archives.bean.SearchBack;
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
 * 档案信息 - 企业基本信息模块
 */
public class ArchievsCompanyBasicFragment extends ArchivesFragment<CompanyBasicInfo> {
    /**
     * Request tag for the bank list, used as a case label in okCallback; it must differ from 10,
     * 11 and 13, which mark the record, save and template responses.
     */
    private static final int GET_BANK = 14;
    /**
     * Parallel arrays built from the bank list: bankName[i] is the display name for bankId[i]. The
     * bank row stores an id and shows the matching name, and both arrays are handed to
     * SearchBankActivity.
     */
    private String[] bankName, bankId;
    /**
     * Set when the bank list response arrives; it is one of the three flags handlerData waits on.
     */
    private boolean isBankOk;
    /**
     * The industry row's Element holds only the display name, so on save this id replaces that
     * row's value in dataMap.
     */
    private String vocationId;//主营行业ID，保存时提交
    /**
     * Read from ArchivesInfoActivity while the company-name row is built; together with isCustomer
     * it decides whether the more-info link gets a click listener.
     */
    private int approveStatus;
    /**
     * Request code for GetMoreCompanyInfoActivity; a RESULT_OK return clears the loaded flags and
     * reloads the page.
     */
    public static final int REQUEST_MOREINFO = 100;
    /**
     * Field map of info, rebuilt on every render. On save the row values overwrite its entries and
     * every entry is posted, so fields that have no row are sent back unchanged.
     */
    private Map<String, String> dataMap;

    @Override
    protected void initDatas() {
        // The date dialog is created here, before any date row can be clicked and call
        // dateDialog.show().
        initDatePickerDialog(context);
        getBank();
    }

    @Override
    protected void getBasicInfo() {
        // Tag 10 routes the response to record parsing; the same URL builder is used with "POST"
        // when saving.
        okHttp.get(ConstantValues.uri.getArchivesCompanyUri(id, isCustomer, "CreditCompanyInfo", customerCompanyInfoId, "GET"), 10, okCallback);
    }

    @Override
    protected void getConfig() {
        // Tag 13 routes the response to template parsing in okCallback.
        okHttp.get(ConstantValues.uri.getConfigurationTemplate(id, "CreditCompanyInfo"), 13, okCallback);
    }

    private void getBank() {
        okHttp.get(ConstantValues.uri.ASSETSBANK, GET_BANK, okCallback);
    }

    private OkStringCallBack okCallback = new OkStringCallBack(this) {

        @Override
        public void onResponse(Object tag, Response response, String result) {
            // The tag is the int passed with each request; the cases below match those request
            // calls.
            int itag = (int) tag;
            switch (itag) {
                case 10:// 获取基本信息
                    info = GsonUtils.jsonToBean(result, CompanyBasicInfo.class);
                    // A record that fails to parse is replaced by an empty one, so the rows are
                    // still built, with empty values.
                    if (info == null) {
                        info = new CompanyBasicInfo();
                    }
                    isInfoOK = true;
                    // Customers use no template, so isConfigOK is set here to keep handlerData
                    // from waiting. Otherwise the template request is chained after the record,
                    // and case 13 sets the flag.
                    if (isCustomer) {
                        isConfigOK = true;
                    } else {
                        getConfig();
                    }
                    handlerData();
                    break;
                case 11:// 获取保存基本信息结果
                    SaveResultInfo svaeReuslt = GsonUtils.jsonToBean(result, SaveResultInfo.class);
                    if (svaeReuslt != null) {
                        if (svaeReuslt.Status) {
                            // Only the first save of a new customer company, while no id is known
                            // yet, takes the id from the result; the broadcast hands the new id
                            // and name to any registered receiver.
                            if (isCustomer && StringUtil.isEmpty(customerCompanyInfoId)) {// 新增客户首次保存后，广播新的企业ID和名称
                                customerCompanyInfoId = svaeReuslt.Result.CustomerCompanyInfoId;
                                Intent intent = new Intent("com.fenrevan.finaassistant.archives.companybasic.update");
                                intent.putExtra("companyId", customerCompanyInfoId);
                                intent.putExtra("companyName", svaeReuslt.Result.CompanyName);
                                context.sendBroadcast(intent);
                            }
                            PromptManager.showToast(context, "保存成功");
                            copyValue(dataList);
                        } else {
                            PromptManager.showToast(context, svaeReuslt.Message);
                        }
                    }
                    // The progress dialog opened by onSavaClick is closed whether the save
                    // succeeded, was rejected or could not be parsed.
                    PromptManager.closeProgressDialog();
                    break;
                case 13:
                    Template template = GsonUtils.jsonToBean(result, Template.class);
                    if (template == null) {
                        // A template that fails to parse is handled like a network failure: toast,
                        // refresh button, loading hidden. isConfigOK stays false, so no content is
                        // built.
                        onFailure(tag, null);
                        break;
                    }
                    isConfigOK = true;
                    fields = template.getFields();
                    handlerData();
                    break;
                case GET_BANK:// 获取银行信息
                    isBankOk = true;
                    Bank[] banks = GsonUtils.jsonToBean(result, Bank[].class);
                    // For example, three banks give two arrays of length 3, with each name at the
                    // same index as its id.
                    int length = banks.length;
                    bankId = new String[length];
                    bankName = new String[length];
                    for (int i = 0; i < length; i++) {
                        bankId[i] = banks[i].BankId;
                        bankName[i] = banks[i].BankName;
                    }
                    handlerData();
                    break;
            }
        }

        @Override
        public void onFailure(Object tag, IOException e) {
            int itag = (int) tag;
            PromptManager.showToast(context, R.string.fail_message);
            // A failed save (tag 11) shows only the toast; any failed load also shows the refresh
            // button so the user can retry.
            if (itag != 11) {
                clickRefresh.setVisibility(View.VISIBLE);
            }
            loading.setVisibility(View.GONE);
            PromptManager.closeProgressDialog();
        }
    };

    /**
     * 所有数据请求下来后再填充数据
     */
    private void handlerData() {
        // Whichever of the three responses comes last triggers rendering; earlier ones pass
        // through here with no effect.
        if (isBankOk && isInfoOK && isConfigOK) {
            if (loading.getVisibility() == View.VISIBLE) {
                loading.setVisibility(View.GONE);
            }
            showContent();
        }
    }

    //显示数据
    private void showContent() {
        // Both the list and the views are cleared before the rebuild, so a refresh does not
        // duplicate rows and list indexes stay equal to row order.
        dataList.clear();
        container.removeAllViews();
        initContentView();
        setContetnShown(true);
    }

    private void initContentView() {
        Log.i("111", "initContentView");
        // The two arrays are parallel: key[i] is the field name in dataMap and keyName[i] is its
        // label. The loop runs over keyName.length and indexes key, so both arrays need the same
        // order and length.
        String[] key = getActivity().getResources().getStringArray(R.array.ArchivesCompanyBasicKey);
        String[] keyName = getActivity().getResources().getStringArray(R.array.ArchivesCompanyBasicKeyName);
        dataMap = CharUtil.objectToMap(info);
        for (int i = 0; i < keyName.length; i++) {
            // Date rows are normalized with CharUtil.isDateEmpty, and the value and raw value
            // start out identical.
            if ("成立时间".equals(keyName[i]) || "注册日期".equals(keyName[i]) || "营业执照有效期".equals(keyName[i])) {
                dataList.add(new Element(key[i], keyName[i],
                        CharUtil.isDateEmpty(dataMap.get(key[i])),
                        CharUtil.isDateEmpty(dataMap.get(key[i]))));
            } else if ("主营行业或服务".equals(keyName[i])) {
                // selectVocation returns a pair: [0] is the name shown in the row and [1] is the
                // id kept in vocationId.
                String[] vocation = CharUtil.selectVocation(dataMap.get(key[i]));
                // 显示行业名称，行业ID单独保存，提交时使用
                vocationId = vocation[1];
                dataList.add(new Element(key[i], keyName[i], vocation[0], vocation[0]));
            } else {
                dataList.add(new Element(key[i], keyName[i], CharUtil.isEmpty(dataMap.get(key[i])),
                        CharUtil.isEmpty(dataMap.get(key[i]))));
            }
        }
        // For non-customers the template is applied to dataList before any view is built, so the
        // rows below read the required flags as set by the template.
        if (!isCustomer) {
            setModleConfig(fields, dataList);
        }
        // The index i becomes the view id of each value field; onItemClick and onActivityResult
        // use that id as the dataList position, so row order must not change after this loop.
        for (int i = 0; i < dataList.size(); i++) {
            // The CompanyName row gets its own layout with the more-info link; every other row
            // goes through ArchivesCellPresenter.
            if ("CompanyName".equals(dataList.get(i).getKey())) {
                //获取更多企业信息
                View rootView = inflater.inflate(R.layout.item_sv_base_archives_child_text, null);
                TextView tv = (TextView) rootView.findViewById(R.id.tv_houseinfo);
                ImageView flagView = (ImageView) rootView.findViewById(R.id.iv_item_base_rechives_flag);
                TextView keyView = (TextView) rootView.findViewById(R.id.tv_item_base_archives_key);
                final EditText valueView = (EditText) rootView.findViewById(R.id.tv_item_base_archives_value);
                ImageView arrowView = (ImageView) rootView.findViewById(R.id.iv_item_base_archives_arrow);
                valueView.setId(i);
                Element ele = dataList.get(i);
                String value = ele.getValue();
                String itemKeyName = ele.getKeyName();
                boolean mflag = ele.isFlagRequired();
                tv.setVisibility(View.VISIBLE);
                tv.setText("获取更多企业信息>>");
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
                lp.rightMargin = DensityUtil.dip2px(context, 15);
                keyView.setText(itemKeyName);
                if (!isCustomer) flagView.setVisibility(mflag ? View.VISIBLE : View.INVISIBLE);
                // A null or empty value becomes "", and both value and raw value are reset to it.
                value = StringUtil.isEmpty(value) ? "" : value;
                ele.setValue(value);
                ele.setRawValue(value);
                valueView.setText(value);
                valueView.setHint("请填写");
                // The tag string "false" marks a free-text field; onItemClick chooses between
                // keyboard entry and a picker by this tag.
                valueView.setTag("false");
                arrowView.setVisibility(View.INVISIBLE);
                // Once the company name has a value, the field is disabled so the name cannot be
                // edited here.
                if (StringUtil.isSame("企业名称", ele.getKeyName()) && StringUtil.isNotEmpty(value)) {
                    valueView.setEnabled(false);
                }
                valueView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ArchievsCompanyBasicFragment.this.onItemClick(v.getId(), valueView);
                    }
                });
                // approveStatus is refreshed only when the host is ArchivesInfoActivity; otherwise
                // it keeps its previous value, 0 at first.
                if (getActivity() instanceof ArchivesInfoActivity) {
                    approveStatus = ((ArchivesInfoActivity) getActivity()).approveStatus;
                }
                // The link listener is attached only for customers or for the listed status
                // values; in every other case tapping the link does nothing.
                if (isCustomer || approveStatus == 0
                        || approveStatus == -2
                        || approveStatus == -3
                        || approveStatus == -21
                        || approveStatus == -32) {
                    tv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The check uses the saved record's name, not the field text, so an
                            // edited but unsaved name still blocks the jump. The two dialogs tell
                            // an empty field apart from an unsaved one.
                            if (StringUtil.isEmpty(info.CompanyName)) {//如果名称没有保存，不允许跳转，以免调用时名称为空
                                if (StringUtil.isEmpty(valueView.getText().toString())) {
                                    PromptManager.showKownDialog(getActivity(), "企业名称未填写，请填写并保存后重试", "知道了");
                                } else {
                                    PromptManager.showKownDialog(getActivity(), "企业名称尚未保存，请保存后重试", "知道了");
                                }
                            } else {
                                Log.i("111", "CustomerCompanyInfoId" + customerCompanyInfoId);
                                Log.i("111", "creditApplicationId" + creditApplicationId);
                                Log.i("111", "customerPersonInfoId" + customerPersonInfoId);
                                Intent intent = new Intent(context, GetMoreCompanyInfoActivity.class);
                                intent.putExtra("CompanyName", valueView.getText().toString());
                                intent.putExtra("CustomerCompanyInfoId", customerCompanyInfoId);
                                intent.putExtra("CreditApplicationId", creditApplicationId);
                                intent.putExtra("CustomerPersonInfoId", customerPersonInfoId);
                                startActivityForResult(intent, REQUEST_MOREINFO);
                            }
                        }
                    });
                }
                container.addView(rootView);
            } else {
                ArchivesCellPresenter presenter = new ArchivesCellPresenter(inflater);
                // The row index is given to the presenter, and the click handler passes the value
                // view's id to onItemClick as the dataList position.
                presenter.setValueId(i);
                setContentValues(presenter, i);
                presenter.getValue().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ArchievsCompanyBasicFragment.this.onItemClick(v.getId(), presenter.getValue());
                    }
                });
                container.addView(presenter.getRootView());
            }
        }
    }

    private void setContentValues(ArchivesCellPresenter presenter, int position) {
        Element ele = dataList.get(position);
        String mValue = ele.getValue();
        String keyName = ele.getKeyName();
        boolean mflag = ele.isFlagRequired();
        presenter.setKeyName(keyName);
        if (!isCustomer) presenter.getFlag().setVisibility(mflag ? View.VISIBLE : View.INVISIBLE);
        // Yes/no rows store "true" or "false" and show 有 only for "true". Any other non-empty
        // value, such as "false", shows 无.
        if ("有无进口".equals(ele.getKeyName())
                || "有无出口".equals(ele.getKeyName())
                || "有无不良记录".equals(ele.getKeyName())
                || "有无经济纠纷".equals(ele.getKeyName())
                || "是否有POS机".equals(ele.getKeyName())
                || "企业有无缴纳社保".equals(ele.getKeyName())
                || "企业有无公积金".equals(ele.getKeyName())) {
            presenter.getValue().setText(StringUtil.isEmpty(mValue) ? ""
                    : "true".equals(mValue) ? "有" : "无");
        } else if (("企业开户行").equals(keyName)) {
            // The bank row stores an id, and its name is found by a linear search through bankId.
            // If no id matches, the text is left as it was.
            if (StringUtil.isNotEmpty(mValue)) {
                for (int i = 0, length = bankName.length; i < length; i++) {
                    if (bankId[i].equals(mValue)) {
                        presenter.getValue().setText(bankName[i]);
                        break;
                    }
                }
            } else {
                presenter.getValue().setText("");
            }
        } else {
            presenter.getValue().setText(mValue);
        }
        // Picker rows (dates, industry, bank, yes/no and the three choice types) get an arrow, a
        // select hint and tag "true", so a click opens a dialog or activity instead of the
        // keyboard.
        if ("企业类型".equals(keyName)
                || "企业经营类型".equals(keyName)
                || "企业性质".equals(keyName)
                || "成立时间".equals(keyName)
                || "注册日期".equals(keyName)
                || "营业执照有效期".equals(keyName)
                || "主营行业或服务".equals(keyName)
                || "是否有POS机".equals(keyName)
                || "有无进口".equals(keyName)
                || "有无出口".equals(keyName)
                || "有无不良记录".equals(keyName)
                || "有无经济纠纷".equals(keyName)
                || "企业开户行".equals(keyName)
                || "企业有无缴纳社保".equals(ele.getKeyName())
                || "企业有无公积金".equals(ele.getKeyName())) {
            presenter.getArrow().setVisibility(View.VISIBLE);
            presenter.getValue().setHint("请选择");
            presenter.getValue().setTag("true");
        } else if ("企业固定电话号码".equals(keyName)) {
            // The phone keypad is used for the landline number, and the number keypad for the
            // account number below.
            presenter.getValue().setInputType(InputType.TYPE_CLASS_PHONE);
            presenter.getValue().setHint("请填写");
            presenter.getValue().setTag("false");
            presenter.getArrow().setVisibility(View.INVISIBLE);
        } else if ("开户账号".equals(keyName)) {
            presenter.getValue().setInputType(InputType.TYPE_CLASS_NUMBER);
            presenter.getValue().setHint("请填写");
            presenter.getValue().setTag("false");
            presenter.getArrow().setVisibility(View.INVISIBLE);
        } else if ("英文名称".equals(keyName)
                || "企业网址".equals(keyName)
                || "组织机构代码".equals(keyName)
                || "股票发行代码".equals(keyName)
                || "POS机商户编码".equals(keyName)
                || "企业微信".equals(keyName)
                || "企业微博".equals(keyName)
                || "企业移动网址".equals(keyName)) {
            // These text fields open the keyboard in capitals mode.
            presenter.getValue().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            presenter.getValue().setHint("请填写");
            presenter.getValue().setTag("false");
            presenter.getArrow().setVisibility(View.INVISIBLE);
        } else {
            presenter.getValue().setHint("请填写");
            presenter.getValue().setTag("false");
            presenter.getArrow().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * position is the view id assigned when the rows were built, that is, the Element's index in
     * dataList.
     */
    private void onItemClick(int position, final EditText text) {
        //前面调用showSelectBooleanDialog和showSelectStringDialog时用到
        final Element ele = dataList.get(position);
        String keyName = ele.getKeyName();
        // The clicked field is remembered so onActivityResult can write the picked value into it
        // and look up its Element by id.
        currentValue = text;
        if ("true".equals(text.getTag())) {
            if ("成立时间".equals(keyName) || "注册日期".equals(keyName) || "营业执照有效期".equals(keyName)) {
                dateDialog.show();
            } else if ("主营行业或服务".equals(keyName)) {
                Intent intent = new Intent(context, CommonActivity.class);
                intent.putExtra("fg_key", CommonActivity.FG_VOCATION);
                // Request code 15 is matched in onActivityResult, which expects a "PCC" array of
                // name and id.
                startActivityForResult(intent, 15);
            } else if ("是否有POS机".equals(keyName)) {
                // The POS row uses its own dialog, which maps the first item to "true" and any
                // other item to "false".
                showSelectPOS(R.array.DoHave, ele, text);
            } else if ("有无进口".equals(keyName)
                    || "有无出口".equals(keyName)
                    || "有无不良记录".equals(keyName)
                    || "有无经济纠纷".equals(keyName)
                    || "企业有无缴纳社保".equals(ele.getKeyName())
                    || "企业有无公积金".equals(ele.getKeyName())) {
                showSelectBooleanDialog(R.array.DoHave, ele, text);
            } else if ("企业性质".equals(keyName)) {
                showSelectStringEditDialog(context, R.array.CompanyNature, ele, text, "请输入企业性质");
            } else if ("企业类型".equals(keyName)) {
                showSelectStringEditDialog(context, R.array.CompanyType, ele, text, "请输入企业类型");
            } else if ("企业经营类型".equals(keyName)) {
                showSelectStringEditDialog(context, R.array.OperateType, ele, text, "请输入企业经营类型");
            } else if ("企业开户行".equals(keyName)) {
                Intent intent = new Intent(context, SearchBankActivity.class);
                intent.putExtra("name", bankName);
                intent.putExtra("id", bankId);
                // Request code 20 is matched in onActivityResult, which reads a SearchBack from
                // the "data" extra.
                startActivityForResult(intent, 20);
            }
        } else {
            text.setFocusable(true);
            text.setFocusableInTouchMode(true);
            text.requestFocus();
            // The watcher copies every change into the Element, so the row's value tracks typing
            // without a separate read at save time.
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
            showKeyboard(context, text);
        }
    }

    private void showSelectPOS(int itemId, final Element ele, final EditText text) {
        final String[] items = context.getResources().getStringArray(itemId);
        SingleChoiceDialog dialog = new SingleChoiceDialog(context);
        dialog.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For example, choosing the second item stores "false", while the field shows that
                // item's label.
                ele.setValue(which == 0 ? "true" : "false");
                text.setText(items[which]);
            }
        });
        dialog.show();
    }

    @Override
    public void onSavaClick() {
        super.onSavaClick();
        // Save is ignored while the loading view is still visible.
        if (loading.getVisibility() == View.GONE) {
            if (isItemChange()) {
                // When GlobleParams.ryRegular is null, the save stops here without any message.
                if (GlobleParams.ryRegular == null) {
                    return;
                }
                // 名称检测
                for (int i = 0; i < dataList.size(); i++) {
                    // The name check runs for customers and non-customers alike; the
                    // required-field check below runs only for non-customers.
                    if ("企业名称".equals(dataList.get(i).getKeyName()) && StringUtil.isEmpty(dataList.get(i).getValue())) {
                        PromptManager.showToast(context, "企业名称不能为空");
                        return;
                    }
                }
                // 必填项检测
                if (!isCustomer) {
                    if (!checkMustInfo(context, dataList, container)) {
                        PromptManager.showKownDialog(context, "必填信息未填写，暂不能保存", "我知道了");
                        return;
                    }
                }
                if (!checkRegular(dataList, container, 5)) {
                    PromptManager.showKownDialog(context, "信息填写有误，请修改", "我知道了");
                    return;
                }
                for (Element ele : dataList) {
                    // The industry field is sent as the id from vocationId, not the displayed name
                    // held by the row.
                    if (ele.getKey().equals("MainIndustryOrService")) {
                        dataMap.put(ele.getKey(), vocationId);
                    } else {
                        dataMap.put(ele.getKey(), ele.getValue());
                    }
                }
                IFormbody.Builder builder = new IFormbody.Builder();
                for (String key : dataMap.keySet()) {
                    builder.add(key, dataMap.get(key));
                }
                // The three ids are added after the map entries, together with the record fields.
                builder.add("CustomerPersonInfoId", customerPersonInfoId);
                builder.add("CreditApplicationId", id);
                builder.add("CustomerCompanyInfoId", customerCompanyInfoId);
                PromptManager.showProgressDialog(getActivity(), null, "提交中...");
                okHttp.post(ConstantValues.uri.getArchivesCompanyUri(id, isCustomer, "CreditCompanyInfo", customerCompanyInfoId, "POST"), builder.build(),
                        11, okCallback);
            } else {
                PromptManager.showToast(context, "当前信息项未修改");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The returned "PCC" array has the same layout as selectVocation's result: [0] is the name
        // and [1] is the id. The Element is found through the id of the clicked field.
        if (requestCode == 15 && resultCode == getActivity().RESULT_OK) {
            String[] vocation = data.getStringArrayExtra("PCC");
            currentValue.setText(vocation[0]);
            vocationId = vocation[1];
            Element ele = dataList.get(currentValue.getId());
            ele.setValue(vocation[0]);
        }
        if (requestCode == 20 && resultCode == getActivity().RESULT_OK) {
            // The bank field shows the name but stores BankId in its Element, which is the form
            // setContentValues looks up when rebuilding.
            SearchBack bank = (SearchBack) data.getSerializableExtra("data");
            currentValue.setText(bank.BankName);
            dataList.get(currentValue.getId()).setValue(bank.BankId);
        }
        if (requestCode == REQUEST_MOREINFO && resultCode == getActivity().RESULT_OK) {
            //从获取更多企业信息界面返回后重新加载数据
            isInfoOK = false;
            isConfigOK = false;
            getActivity().setResult(getActivity().RESULT_OK);
            onClickRefresh();
        }
    }

}
