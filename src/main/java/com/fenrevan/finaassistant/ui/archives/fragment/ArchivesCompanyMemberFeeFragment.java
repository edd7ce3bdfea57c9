/*
 * Shows and saves one record of a company's membership fee (three fields: platform name, payment
 * year and fee amount) inside the archives screen. The base class first reads the ids and mode
 * from the arguments; then initDatas picks the record passed in, or a blank one. In non-customer
 * mode it also fetches a field template (tag 13) before building the rows. Each row's value view
 * carries its row index as its view id, which the click, date and save code use to reach the
 * matching Element in dataList. Saving posts every row as a form (tag 11), and on success it
 * returns the values to the calling activity and finishes it.
 */
package com.fenrevan.finaassistant.ui.archives.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.GlobleParams;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.common.presenter.ArchivesCellPresenter;
import com.fenrevan.finaassistant.ui.archives.bean.CompanyMemberFeeInfo;
import com.fenrevan.finaassistant.ui.archives.bean.Element;
import com.fenrevan.finaassistant.ui.archives.bean.SaveResultInfo;
import com.fenrevan.finaassistant.ui.archives.bean.Template;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;

import okhttp3.Response;

public class ArchivesCompanyMemberFeeFragment extends ArchivesFragment<CompanyMemberFeeInfo> {
    public static final String KEY_OBJECT = "key_object";
    /**
     * One callback serves both requests and tells them apart by the int tag given at call time: 11
     * is the save POST and 13 is the template GET.
     */
    private OkStringCallBack okCallback = new OkStringCallBack(this) {

        @Override
        public void onResponse(Object tag, Response response, String t) {
            int itag = (int) tag;
            switch (itag) {
                case 11:
                    SaveResultInfo result = GsonUtils.jsonToBean(t, SaveResultInfo.class);
                    if (result != null) {
                        if (result.Status) {
                            Intent intent = new Intent();
                            // The new id is put in the result only when the record had no id
                            // before, meaning this save created it rather than updated it.
                            if (StringUtil.isEmpty(info.CustomerCompanyMemberFeeId)) {

                                intent.putExtra("CustomerCompanyMemberFeeId", result.Result.CustomerCompanyMemberFeeId);
                            }
                            // Indexes 0, 1 and 2 follow the fixed order in which initContentView
                            // adds the three rows.
                            intent.putExtra("NetworkPlatformName", dataList.get(0).getValue());
                            intent.putExtra("PaymentYear", dataList.get(1).getValue());
                            intent.putExtra("MembershipFeeAmount", dataList.get(2).getValue());
                            context.sendBroadcast(intent);

                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        } else {
                            PromptManager.showToast(context, result.Message);
                        }
                    }
                    // The progress dialog opened by onSavaClick is closed on every parse outcome,
                    // including a null result.
                    PromptManager.closeProgressDialog();
                    break;
                case 13:
                    Template template = GsonUtils.jsonToBean(t, Template.class);
                    if (template == null) {
                        // An unparseable template is handled like a network failure, so the
                        // refresh button appears and the user can retry.
                        onFailure(tag, null);
                        break;
                    }
                    // Rows are built only once the template's fields are stored, because
                    // setModleConfig needs them.
                    isConfigOK = true;
                    fields = template.getFields();
                    showContent();
                    break;
            }
        }

        @Override
        public void onFailure(Object tag, IOException e) {
            int itag = (int) tag;
            PromptManager.showToast(context, R.string.fail_message);
            // Only failed loads show the refresh button; a failed save just shows the toast and
            // leaves the form in place so it can be submitted again.
            if (itag != 11) {
                clickRefresh.setVisibility(View.VISIBLE);
            }
            loading.setVisibility(View.GONE);
            PromptManager.closeProgressDialog();
        }
    };

    @Override
    protected void initDatas() {
        info = (CompanyMemberFeeInfo) getArguments().getSerializable(KEY_OBJECT);
        if (info == null) {
            info = new CompanyMemberFeeInfo();
        }
        // The record is already known here, so a later refresh calls getConfig instead of
        // getBasicInfo.
        isInfoOK=true;
        initDatePickerDialog(context);
        DatePicker dp = dateDialog.getDatePicker();
        // Hide the day and month columns so only the year can be picked
        ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
        ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
        // Customers get no template, so their rows are built at once without a request.
        if (isCustomer) {
            showContent();
        } else {
            getConfig();
        }

    }

    @Override
    protected void getConfig() {
        okHttp.get(ConstantValues.uri.getConfigurationTemplate(id, "CreditCompanyMemberFee"), 13, okCallback);
    }

    private void showContent() {
        // Clearing both the list and the views first lets a refresh rebuild the rows without
        // doubling them.
        dataList.clear();
        container.removeAllViews();
        initContentView();
        loadUtil.setListShown(true, false, loading, container);
    }

    private void initContentView() {
        String[] key = getResources().getStringArray(R.array.memberfeeKey);
        String[] keyName = getResources().getStringArray(R.array.memberfeeKeyName);


        // Missing values become "", never null, so the save form and text views always get a
        // string. The same value fills both of the last two constructor arguments.
        dataList.add(new Element(key[0], keyName[0], StringUtil.isEmpty(info.NetworkPlatformName) ? "" : info.NetworkPlatformName, StringUtil.isEmpty(info.NetworkPlatformName) ? "" : info.NetworkPlatformName));
        dataList.add(new Element(key[1], keyName[1], StringUtil.isEmpty(info.PaymentYear) ? "" : info.PaymentYear, StringUtil.isEmpty(info.PaymentYear) ? "" : info.PaymentYear));
        dataList.add(new Element(key[2], keyName[2], StringUtil.isEmpty(info.MembershipFeeAmount) ? "" : info.MembershipFeeAmount, StringUtil.isEmpty(info.MembershipFeeAmount) ? "" : info.MembershipFeeAmount));

        if (!isCustomer) {
            // The template is applied only outside customer mode, the only mode in which fields is
            // loaded.
            setModleConfig(fields, dataList);
        }

        for (int i = 0; i < dataList.size(); i++) {
            final ArchivesCellPresenter presenter = new ArchivesCellPresenter(inflater);
            // The row index becomes the value view's id; onItemClick and onDateSet read it back
            // through getId() as the index into dataList.
            presenter.setValueId(i);
            // The wide left padding keeps the value text clear of the key name drawn on the same
            // row.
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
        String mValue = ele.getValue();
        String keyName = ele.getKeyName();
        String key = ele.getKey();
        boolean mflag = ele.isFlagRequired();
        presenter.setKeyName(keyName);
        // Required markers are shown only in non-customer mode, where they come from the template.
        if (!isCustomer) {
            presenter.getFlag().setVisibility(mflag ? View.VISIBLE : View.INVISIBLE);

        }
        // The arrow is hidden by default and shown again only on the year row, which opens a
        // picker.
        presenter.getArrow().setVisibility(View.INVISIBLE);
        // Tag "true" marks a field edited through the year picker, "false" a typed field
        if ("网络平台缴费年份".equals(keyName)) {
            presenter.getUnit().setText("年");
            presenter.getValue().setHint("请选择");
            presenter.getValue().setTag("true");
            presenter.getArrow().setVisibility(View.VISIBLE);
        } else if ("网络平台缴费金额".equals(keyName)) {
            presenter.getValue().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            presenter.getUnit().setText("元");
            presenter.getValue().setHint("请填写");
            presenter.getValue().setTag("false");
            if (StringUtil.isEmpty(mValue)) {
                mValue = "";
            } else {
                // The amount is shown formatted to four decimals, but the Element keeps its raw
                // value until the user edits the text.
                mValue = CharUtil.FormatFourDecimal(mValue);
            }

        }
        presenter.getValue().setText(mValue);
    }

    private void onItemClick(int position, EditText text) {
        final Element ele = dataList.get(position);
        // The edited view is remembered so that onDateSet knows which row the chosen year belongs
        // to.
        currentValue = text;

        // Rows without a tag (the platform name row) have a null tag, so they take the typed-input
        // branch too.
        if ("true".equals(text.getTag())) {
            dateDialog.show();
        } else {
            text.setFocusable(true);
            text.setFocusableInTouchMode(true);
            text.requestFocus();
            replaceTextWatcher(text, new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every keystroke writes the whole current text back into the row's Element,
                    // so dataList always holds what is shown.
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

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Only the year is kept; the month and day arguments are ignored, which matches the picker
        // showing only the year column.
        currentValue.setText(year + "");
        dataList.get(currentValue.getId()).setValue(year + "");


    }

    @Override
    public void onSavaClick() {
        super.onSavaClick();
        // Saving is ignored while the loading view is visible, that is, before the rows exist.
        if (loading.getVisibility() == View.GONE) {
            if (isItemChange()) {
                // The save goes ahead only when GlobleParams.ryRegular is set; otherwise the click
                // does nothing further.
                if (GlobleParams.ryRegular != null) {
                    // Required fields are checked only outside customer mode; the format checks in
                    // checkRegular apply in both modes.
                    if (!isCustomer && !checkMustInfo(context, dataList, container)) {
                        PromptManager.showKownDialog(context, "必填信息未填写，暂不能保存", "我知道了");
                    } else if (!checkRegular(dataList, container, 12)) {
                        PromptManager.showKownDialog(context, "信息填写有误，请修改", "我知道了");
                    } else {
                        IFormbody.Builder builder = new IFormbody.Builder();
                        // Each row is sent under its own key in list order, followed by the ids
                        // taken from the fragment arguments.
                        for (Element ele : dataList) {
                            builder.add(ele.getKey(), ele.getValue());
                        }
                        builder.add("CustomerPersonInfoId", customerPersonInfoId);
                        builder.add("CreditApplicationId", id);
                        builder.add("CustomerCompanyInfoId", customerCompanyInfoId);
                        // When this id is empty the record has none yet, and the success handler
                        // then reads the new id from the response.
                        builder.add("CustomerCompanyMemberFeeId", info.CustomerCompanyMemberFeeId);

                        PromptManager.showProgressDialog(getActivity(), null, "提交中...");

                        okHttp.post(ConstantValues.uri.getArchivesCompanyUri(id, isCustomer, "CreditCompanyMemberFee", customerCompanyInfoId, "POST"), builder.build(), 11, okCallback);
                    }
                }
            } else {
                PromptManager.showToast(context, "当前信息项未修改");
            }

        }
    }
}
