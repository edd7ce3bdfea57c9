/*
 * Builds a yes/no form for loan needs inside RobotReferralConditionActivity. onCreateView inflates
 * the page once and requests data for activity.customerPersonInfoId, and okCallback stores the
 * Result object in dataJson. initData then turns each entry of the loanNeedsKey and
 * loanNeedsKeyName arrays into an Element plus a row with two checkboxes. The two boxes in a row
 * are linked through view tags so that only one can be ticked. onCheckedChanged copies every
 * change into dataList and into the activity's isCompanyOwner, doHaveMortgageHouse and
 * doHaveMortgageCar fields, and saveData calls updateFormValue and then switches the activity to
 * tab 1.
 */
package com.ui.visual.apply.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.archives.bean.Element;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.RobotReferralConditionActivity;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能:贷款需要界面
 */
public class LoanNeedsFragment extends TabFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TransitionLayout.ReloadListener {
    /**
     * Request tag used by getLoanNeedsData, by the tag checks in okCallback and by the cancel in
     * onDestroy.
     */
    private static final String GET_DATA = "LoanNeedsFragment.getLoanNeedsData";
    private View rootView;
    private RobotReferralConditionActivity activity;
    private TransitionLayout transitionLayout;
    private TextView tv_next;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity stays null when the host is any other activity, and initView, getLoanNeedsData,
        // initData and saveData all dereference it, so this fragment needs
        // RobotReferralConditionActivity as its host.
        if (getActivity() instanceof RobotReferralConditionActivity) {
            activity = (RobotReferralConditionActivity) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept across view recreation, so the layout is built and the data
        // fetched only on the first call, and later calls reuse it.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fg_referral_condition, container, false);
            initView();
            getLoanNeedsData();
        }
        // A cached rootView can still be attached to the container it was given before, so it is
        // detached here before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any request still running under GET_DATA when the fragment is destroyed.
        okHttp.cancelTag(GET_DATA);
    }

    /**
     * @Description: 初始化view
     */
    private void initView() {
        container = (LinearLayout) rootView.findViewById(R.id.loan_needs_ll_info);
        transitionLayout = (TransitionLayout) rootView.findViewById(R.id.transitionLayout);
        tv_next = (TextView) rootView.findViewById(R.id.tv_btn);
        tv_next.setText("保存，且下一步");
        // Clicks on the next button go to the host activity, not to this fragment's onClick.
        tv_next.setOnClickListener(activity);
        transitionLayout.setReloadListener(this);
    }

    private OkStringCallBack okCallback = new OkStringCallBack(LoanNeedsFragment.this) {
        @Override
        public void onResponse(Object tag, Response response, String t) {
            if (tag.equals(GET_DATA)) {
                transitionLayout.showContent();
                try {
                    JSONObject json = new JSONObject(t);
                    // A false Status leaves dataJson as it was and shows the server Message only
                    // when it is non-empty.
                    if (json.getBoolean("Status")) {
                        dataJson = json.getJSONObject("Result");
                    } else {
                        if (StringUtil.isNotEmpty(json.getString("Message"))) {
                            PromptManager.showToast(getActivity(), json.getString("Message"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // initData runs after success, after a false Status and after a parse error alike,
                // so the rows are built from whatever dataJson holds at that point.
                initData();
            }
        }

        @Override
        public void onFailure(Object tag, IOException e) {
            if (tag.equals(GET_DATA)) {
                // The reload view calls reload() on this fragment, which requests the data again.
                transitionLayout.showReload();
            }
        }
    };

    private void getLoanNeedsData() {
        // The customer id is appended directly to the request path.
        okHttp.get(ConstantValues.uri.CREDITREQUIREMENTDATA + activity.customerPersonInfoId, GET_DATA, okCallback);
    }

    @Override
    public void saveData() {
        // updateFormValue runs before changeTab(1), so the form values are written before the tab
        // changes.
        updateFormValue();
        activity.changeTab(1);
    }


    /**
     * @Description: 初始化数据
     */
    @Override
    public void initData() {
        // key and name are read by the same index, so loanNeedsKey must have at least as many
        // entries as loanNeedsKeyName.
        String[] key = getResources().getStringArray(R.array.loanNeedsKey);
        String[] name = getResources().getStringArray(R.array.loanNeedsKeyName);
        for (int i = 0; i < name.length; i++) {
            Element ele = new Element();
            ele.setKey(key[i]);
            ele.setKeyName(name[i]);
            ele.setFlagRequired(true);
            ele.setValue("");
            ele.setRawValue("");
            // The row index i is stored as a checkbox tag and used later in onCheckedChanged as a
            // dataList index, so rows match elements only when dataList is empty before this loop.
            dataList.add(ele);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_referral_condition_checkbox, container, false);
            view.setTag(false);
            // Child 4 of the row is the yes box and child 2 is the no box. Each box is tagged with
            // the row index i, with its partner box under its own id, and under R.id.tv_checked
            // with 1 for yes or 2 for no.
            CheckBox cb_checked = (CheckBox) ((ViewGroup) view).getChildAt(4);
            CheckBox cb_unchecked = (CheckBox) ((ViewGroup) view).getChildAt(2);
            cb_checked.setTag(i);
            cb_unchecked.setTag(i);
            cb_checked.setTag(cb_checked.getId(), cb_unchecked);
            cb_unchecked.setTag(cb_unchecked.getId(), cb_checked);
            cb_checked.setTag(R.id.tv_checked, 1);
            cb_unchecked.setTag(R.id.tv_checked, 2);
            // The listeners are set before the value is applied below, so setChecked(true) there
            // also runs onCheckedChanged for this row.
            cb_checked.setOnCheckedChangeListener(this);
            cb_unchecked.setOnCheckedChangeListener(this);
            if (name[i].equals("是否为企业主")) {
                TextView tv_checked = (TextView) view.findViewById(R.id.tv_checked);
                TextView tv_unchecked = (TextView) view.findViewById(R.id.tv_unchecked);
                tv_checked.setText("是");
                tv_unchecked.setText("否");
            }
            // Any value other than "true" or "false" leaves both boxes unticked and the element
            // value empty.
            if (changeValue(key[i]).equals("true")) {
                cb_checked.setChecked(true);
                ele.setValue("true");
                if (name[i].equals("是否为企业主")) {
                    activity.isCompanyOwner = "true";
                } else if (name[i].equals("有无可抵押房")) {
                    activity.doHaveMortgageHouse = "true";
                } else if (name[i].equals("有无可抵押车")) {
                    activity.doHaveMortgageCar = "true";
                }
            } else if (changeValue(key[i]).equals("false")) {
                cb_unchecked.setChecked(true);
                if (name[i].equals("是否为企业主")) {
                    activity.isCompanyOwner = "false";
                } else if (name[i].equals("有无可抵押房")) {
                    activity.doHaveMortgageHouse = "false";
                } else if (name[i].equals("有无可抵押车")) {
                    activity.doHaveMortgageCar = "false";
                }
                ele.setValue("false");
            }
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_title.setText(name[i]);
            // Only rows 0 and 2 get a 10dp bottom margin.
            if (i == 0 || i == 2) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                params.bottomMargin = DensityUtil.dip2px(activity, 10.0F);
                view.setLayoutParams(params);
            }
            container.addView(view);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ticking one box unticks its partner. That nested call runs with isChecked false and
        // writes "" for the row first, and then this call goes on and writes the real value.
        // Example: with yes ticked in row 1, tapping no sets doHaveMortgageHouse to "" in the
        // nested call and then to "false".
        if (isChecked) {
            ((CheckBox) buttonView.getTag(buttonView.getId())).setChecked(false);
        }
        int tag = (int) buttonView.getTag();
        int position = (int) buttonView.getTag(R.id.tv_checked);
        String value = "";
        // Rows 0, 1 and 2 feed the three activity fields, and any other row only updates its
        // Element below. Unticking the only ticked box leaves value "", meaning no answer.
        if (tag == 0) {
            if (isChecked) {
                if (position == 1) {
                    value = "true";
                } else {
                    value = "false";
                }
            }
            activity.isCompanyOwner = value;
        } else if (tag == 1) {
            if (isChecked) {
                if (position == 1) {
                    value = "true";
                } else {
                    value = "false";
                }
            }
            activity.doHaveMortgageHouse = value;
        } else if (tag == 2) {
            if (isChecked) {
                if (position == 1) {
                    value = "true";
                } else {
                    value = "false";
                }
            }
            activity.doHaveMortgageCar = value;
        }
        dataList.get(tag).setValue(value);
    }

    @Override
    public IFormbody.Builder getFormData(IFormbody.Builder builder) {
        // Returns the builder unchanged, so this page adds no fields here.
        return builder;
    }

    @Override
    public void reload() {
        // Shows the loading view, and the response handler then builds the rows again through
        // initData.
        transitionLayout.showLoading();
        getLoanNeedsData();
    }
}
