/*
 * Lets the user add a company and then start a loan application for it. initData inflates one row
 * per entry of the buildCompanyName array: rows 1 and 3 open pickers in CommonActivity, whose
 * results come back in onActivityResult, while the other rows are typed. changeNextState keeps the
 * save button disabled until every row has text. toNext posts the rows as a form; a response with
 * StatusCode OK stores the new company id in preferences and hands off to CreateApplyCoreLogic,
 * and onDestroy clears that id again.
 */
package com.fenrevan.finaassistant.ui.apply;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.CommonActivity;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.CreateCompanyResult;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.CreateApplyCoreLogic;

import java.io.IOException;

import okhttp3.Response;

public class CreateCompanyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell the address
     * picker (CODE_PCC) apart from the industry picker (CODE_VACATION).
     */
    public static final int CODE_PCC = 11;
    public static final int CODE_VACATION = 12;
    /**
     * toNext indexes these form keys by row position, so the order of buildCompanyName must match
     * this array, and only rows within its four entries can use it. The address row adds its own
     * three keys instead.
     */
    private final String[] key = {"CompanyName", "OfficeAddress", "OfficeAddress",
            "MainIndustry",};
    private ToolBarUtil barUtil;
    private String[] buildName;
    private LinearLayout container;
    /**
     * Holds the address picker's array: indices 0, 2 and 4 are joined for display, while indices
     * 1, 3 and 5 are sent as province, city and district. It is null until a pick returns.
     */
    private String[] addrPcc;
    /**
     * The picker row clicked last; onActivityResult writes the picked text into it.
     */
    private EditText curText;
    /**
     * Holds the industry picker's array: index 0 is shown in the row and index 1 is sent.
     */
    private String[] vocation;
    private CreateCompanyResult result;
    private TextView next;
    private View rootView;
    private static final String GET = "CreateCompanyActivity.Get";
    /**
     * Created in onCreate and started only after the company is saved; onDestroy cancels its
     * pending work.
     */
    private CreateApplyCoreLogic logic;
    private OkStringCallBack okCallback = new OkStringCallBack(this) {
        @Override
        public void onResponse(Object tag, Response response, String body) {
            // The progress dialog is closed before parsing, so a body that parses to null ends the
            // request with no dialog or toast.
            if (tag.equals(GET)) {
                PromptManager.closeProgressDialog();
                result = GsonUtils.jsonToBean(body, CreateCompanyResult.class);
                if (result != null) {
                    // Only StatusCode OK continues to createApply. Any other code shows the
                    // server's message and leaves the form filled, so the user can press the
                    // button again.
                    if ("OK".equals(result.getStatusCode())) {
                        createApply();
                    } else {
                        PromptManager.showKownDialog(CreateCompanyActivity.this,
                                result.getMessage(), "知道了");
                    }
                }
            }
        }

        @Override
        public void onFailure(Object tag, IOException e) {
            if (tag.equals(GET)) {
                PromptManager.closeProgressDialog();
                PromptManager.showToast(CreateCompanyActivity.this, "企业创建失败，请点击下一步重试");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(R.layout.apply_create_company, null);
        setContentView(rootView);
        logic = new CreateApplyCoreLogic(this, 4, 6);
        initView();
        initData();
        initListener();
    }

    private void initListener() {
    }

    private void initData() {
        // The button starts disabled because every row starts empty; changeNextState enables it
        // later.
        next.setEnabled(false);
        buildName = getResources().getStringArray(R.array.buildCompanyName);
        LayoutInflater lif = LayoutInflater.from(this);
        for (int i = 0; i < buildName.length; i++) {
            View view = lif.inflate(R.layout.item_dialog_build, null);
            TextView name = (TextView) view.findViewById(R.id.tv_item_dialog_build_name);
            EditText value = (EditText) view.findViewById(R.id.et_item_dialog_build_value);
            ImageView arrow = (ImageView) view.findViewById(R.id.iv_item_dialog_build_arrow);
            name.setText(buildName[i]);
            // The row index becomes the EditText's view id, which is how case 1 and case 3 in
            // onClick recognise the picker rows.
            value.setId(i);
            // Picker rows are not focusable, so they can only be filled through onActivityResult,
            // and their clicks go to onClick.
            if (i == 1 || i == 3) {
                value.setHint("请选择");
                value.setFocusable(false);
                value.setOnClickListener(this);
                value.setPadding(DensityUtil.dip2px(this, 70), 0,
                        DensityUtil.dip2px(this, 20), 0);
                arrow.setVisibility(View.VISIBLE);
            } else {
                // Row 0 gets focus on start, while the other typed rows get a generic hint.
                if (i == 0) {
                    value.setHint("请输入" + buildName[i]);
                    value.requestFocus();
                    value.requestFocusFromTouch();
                } else {
                    value.setHint("请填写");
                }
                arrow.setVisibility(View.GONE);
            }
            // Every row, whether picker or typed, re-checks the button state on each text change.
            value.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    changeNextState();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            container.addView(view);
        }
    }

    private void initView() {
        barUtil = new ToolBarUtil(this);
        barUtil.setToolBar("添加企业", this);
        next = (TextView) findViewById(R.id.tv_btn);
        next.setText("保存，且创建借款申请");
        next.setOnClickListener(this);
        container = (LinearLayout) findViewById(R.id.ll_create_container);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_iv_back:
                finish();
                break;
            case 1:
                // Remembers which row to fill when the picker returns.
                curText = (EditText) v;
                selectPCC();
                break;
            case 3:
                curText = (EditText) v;
                selectVocation();
                break;
            case R.id.tv_btn:
                toNext();
                break;
            default:
                break;
        }
    }

    /**
     * 选择地址
     */
    private void selectPCC() {
        Intent intent = new Intent(this, CommonActivity.class);
        intent.putExtra("fg_key", CommonActivity.FG_PCC);
        startActivityForResult(intent, CODE_PCC);
    }

    /**
     * 选择行业
     */
    private void selectVocation() {
        Intent intent = new Intent(this, CommonActivity.class);
        intent.putExtra("fg_key", CommonActivity.FG_VOCATION);
        startActivityForResult(intent, CODE_VACATION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both pickers return their array under the PCC extra. For the address, an array {a0, a1,
        // a2, a3, a4, a5} shows a0+a2+a4 in the row, and the whole array is kept for toNext.
        if (requestCode == CODE_PCC && resultCode == RESULT_OK) {
            String[] pcc = data.getStringArrayExtra("PCC");
            curText.setText(pcc[0] + pcc[2] + pcc[4]);
            addrPcc = pcc;
            changeNextState();
        } else if (requestCode == CODE_VACATION && resultCode == RESULT_OK) {
            String[] vo = data.getStringArrayExtra("PCC");
            curText.setText(vo[0]);
            vocation = vo;
            changeNextState();
        }

    }

    /**
     * 向服务器提交企业信息
     */
    private void toNext() {
        // Reached only through the button, which changeNextState enables only when every row has
        // text; since the picker rows can only be filled by a returned pick, addrPcc and vocation
        // are set by then.
        PromptManager.showProgressDialog(this, null, "企业创建中...");
        IFormbody.Builder builder = new IFormbody.Builder();
        // Each row is read through fixed child positions of the item layout, with child 0 as the
        // label and child 2 as the value. The label, not the index, decides what is sent: the
        // address label adds three keys from the odd indices of addrPcc, the industry label sends
        // vocation[1] under key[i], and any other row sends its text under key[i].
        for (int i = 0; i < container.getChildCount(); i++) {
            RelativeLayout v = (RelativeLayout) container.getChildAt(i);
            EditText value = (EditText) v.getChildAt(2);
            TextView name = (TextView) v.getChildAt(0);
            if ("办公地址".equals(name.getText())) {
                builder.add("OfficeProvince", addrPcc[1]);
                builder.add("OfficeCity", addrPcc[3]);
                builder.add("OfficeDistrictCounty", addrPcc[5]);
            } else if ("主营行业".equals(name.getText())) {
                builder.add(key[i], vocation[1]);
            } else {
                builder.add(key[i], value.getText().toString());
            }
        }
        // The stored user id is added as CustomerPersonId after all the rows.
        builder.add("CustomerPersonId", Preferences.getString(this, "UserInfo", "USERID", ""));
        okHttp.post(ConstantValues.uri.CREATECOMPANY, builder.build(), GET, okCallback);
    }

    /**
     * 申请借款
     */
    private void createApply() {
        // The id is written before logic.start() runs, and onDestroy blanks it again.
        Preferences.putString(this, "Apply", "CustomerCompanyInfoId",
                result.getData().getCustomerCompanyInfoId());
        logic.start();
    }

    @Override
    protected void onDestroy() {
        // Cancels the logic helper's requests, blanks the stored company id and cancels any
        // pending create request.
        logic.cancleTag();
        Preferences.putString(this, "Apply", "CustomerCompanyInfoId", "");
        okHttp.cancelTag(GET);
        super.onDestroy();
    }

    /**
     * Enables the button only when every row's EditText is non-empty. For example, with rows 0 to
     * 2 filled but row 3 not yet picked, the loop breaks at row 3 and the button stays disabled.
     */
    public void changeNextState() {
        boolean iscommit = true;
        for (int i = 0; i < container.getChildCount(); i++) {
            RelativeLayout v = (RelativeLayout) container.getChildAt(i);
            EditText value = (EditText) v.getChildAt(2);

            if (StringUtil.isEmpty(value.getText().toString())) {
                iscommit = false;
                break;
            }
        }
        if (iscommit) {
            next.setEnabled(true);
        } else {
            next.setEnabled(false);
        }
    }

}
