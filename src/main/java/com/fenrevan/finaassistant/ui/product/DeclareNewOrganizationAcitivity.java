/*
 * Shows a form for declaring a new financial institution and submits it to the server. The four
 * rows come from the parallel arrays names and keys, and the type row's picker is filled from
 * configuration loaded through GetTypeUtil. The submit button is enabled only after every flag in
 * hashMap has turned true. checkData then validates the typed fields and commitDeclare posts them,
 * and the shared okStringCallBack handles the TAG_COMMIT reply. initCallBack runs before initData
 * because getProductType hands okStringCallBack to a request.
 */
package com.fenrevan.finaassistant.ui.product;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.fenrevan.finaassistant.common.manager.DialogManager;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.utils.GetTypeUtil;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.RYEditText;
import com.fenrevan.finaassistant.widget.SingleChoiceDialog;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.bean.AppDataConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申报新机构
 */

public class DeclareNewOrganizationAcitivity extends BaseActivity {

    /**
     * Tag for the submit request: onResponse and onFailure act only on replies carrying it, and
     * onDestroy cancels by it.
     */
    private final String TAG_COMMIT = "DeclareNewOrganizationAcitivity.TAG_COMMIT";
    private OkStringCallBack okStringCallBack;
    private TextView mBtn;
    private LinearLayout mList;
    private TransitionLayout mLoading;

    /**
     * names and keys are matched by index, and initListContent adds one mList child per name in
     * the same order, so child i, names[i] and keys[i] all describe the same field; checkData and
     * commitDeclare depend on that order.
     */
    private String[] names = {"金融机构名称", "申报人姓名", "申报人手机", "金融机构类型"};
    private String[] keys = {"DeclareCompanyName", "DeclarePersonName", "DeclarePersonPhone", "DeclareCompanyType"};
    private AppDataConfig.ContentBean productTypes;
    /**
     * Completion flag per row label; a label present here counts as required (its must icon is
     * shown), and the submit button is enabled only when no value is false.
     */
    private HashMap<String, Boolean> hashMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_decalre_new_product);
        // Must precede initData, whose getProductType passes okStringCallBack to okHttp.get.
        initCallBack();
        initView();
        initData();
    }

    //网络请求返回结果
    private void initCallBack() {
        okStringCallBack = new OkStringCallBack(this) {
            @Override
            public void onResponse(Object tag, Response response, String t) {
                // Replies for other tags, such as the configuration request made in
                // getProductType, are ignored here.
                if (TAG_COMMIT.equals(tag)) {
                    try {
                        JSONObject jsonObject = new JSONObject(t);
                        if (jsonObject != null) {
                            // A missing "Status" key throws JSONException, which the catch below
                            // handles by closing the progress dialog.
                            boolean status = jsonObject.getBoolean("Status");
                            if (status) {
                                PromptManager.ToastMessage(DeclareNewOrganizationAcitivity.this, "提交成功");
                                PromptManager.closeProgressDialog();
                                finish();
                            } else {
                                PromptManager.closeProgressDialog();
                                // If "Message" is missing, getString throws and the catch runs, so
                                // no dialog is shown.
                                String message = jsonObject.getString("Message");
                                DialogManager.showKnowDialog(DeclareNewOrganizationAcitivity.this, StringUtil.isEmpty(message) ? "" : message, "我知道了");
                            }
                        } else {
                            PromptManager.closeProgressDialog();
                        }
                    } catch (JSONException e) {
                        PromptManager.closeProgressDialog();
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                if (TAG_COMMIT.equals(tag)) {
                    PromptManager.ToastMessage(DeclareNewOrganizationAcitivity.this, R.string.prompt_fail);
                    PromptManager.closeProgressDialog();
                }
            }
        };
    }

    private void initView() {
        ToolBarUtil toolBarUtil = new ToolBarUtil(this);
        // The stored login flag decides whether the toolbar gets the right-hand "申报历史" button,
        // which onClick routes to the history screen.
        boolean isLogin = Preferences.getBoolean(this, "UserInfo", "LOGINSTATUS", false);
        if (isLogin) {
            toolBarUtil.setToolBar("申报新机构", R.drawable.generic_icon_go_back_click, this, "申报历史", this);
        } else {
            toolBarUtil.setToolBar("申报新机构", this);
        }
        mBtn = (TextView) findViewById(R.id.tv_btn);
        mList = (LinearLayout) findViewById(R.id.early_ll_list);
        mLoading = (TransitionLayout) findViewById(R.id.transitionLayout);
    }

    private void initData() {
        mBtn.setEnabled(false);
        mBtn.setText("提交申报");
        mBtn.setOnClickListener(this);
        // Every label starts as required and unfilled; the i < 4 guard covers all four current
        // names, so all four rows are required.
        for (int i = 0; i < names.length; i++) {
            if (i < 4) {
                hashMap.put(names[i], false);
            }
        }
        initListContent();
        //product_type 产品类型
        getProductType();

        mLoading.setReloadListener(new TransitionLayout.ReloadListener() {
            @Override
            public void reload() {
                getProductType();
            }
        });
    }

    /**
     * 选择器内部数据
     */
    private void getProductType() {
        // The loading overlay stays up until the type callback arrives: content is shown only when
        // an organization type set is available, otherwise the reload view appears, and its
        // listener calls this method again.
        mLoading.showLoading();
        GetTypeUtil.getType(okHttp, this, new GetTypeUtil.GetTypeListener() {
            @Override
            public void haveType() {
                productTypes = GetTypeUtil.getOrganizationType();
                if (productTypes != null) {
                    mLoading.showContent();
                } else {
                    mLoading.showReload();
                }
            }

            @Override
            public void onFailure() {
                mLoading.showReload();
            }
        });
        // This request uses its own tag, so the onResponse in initCallBack does nothing with its
        // reply.
        okHttp.get(ConstantValues.uri.getAppDataConfig(), "CreateApplicationInfo.getFundProductConfig", okStringCallBack);

    }

    @Override
    protected void onDestroy() {
        // Cancels a submit that is still pending, so its callback is not delivered after the
        // screen is gone.
        okHttp.cancelTag(TAG_COMMIT);
        super.onDestroy();
    }

    private void initListContent() {
        for (int i = 0; i < names.length; i++) {
            View rootView = View.inflate(this, R.layout.item_declare_new_product, null);
            RYEditText mText = (RYEditText) rootView.findViewById(R.id.tv_item_base_archives_value);
            ImageView mMustIcon = (ImageView) rootView.findViewById(R.id.early_iv_must);
            TextView mName = (TextView) rootView.findViewById(R.id.early_tv_name);
            ImageView mArrow = (ImageView) rootView.findViewById(R.id.iv_arrow);
            TextView mUnit = (TextView) rootView.findViewById(R.id.tv_unit);
            mList.addView(rootView);
            final String keyName = names[i];
            mName.setText(keyName);
            // The type row is filled from a picker (arrow shown, no unit); every other row is
            // typed text.
            if ("金融机构类型".equals(keyName)) {
                mText.setHint("请选择");
                mArrow.setVisibility(View.VISIBLE);
                mUnit.setVisibility(View.GONE);
            } else {
                mArrow.setVisibility(View.GONE);
                mUnit.setVisibility(View.VISIBLE);
                mText.setHint("请填写");
            }
            // Because initData put every label into hashMap, this shows the must icon on each row.
            if (hashMap.keySet().contains(keyName)) {
                mMustIcon.setVisibility(View.VISIBLE);
            } else {
                mMustIcon.setVisibility(View.GONE);
            }
            if ("申报人手机".equals(keyName)) {
                // The phone row is prefilled with the stored user name unless the caller passed
                // isLogin=false (the default is true), and its flag follows whether that text is
                // non-empty; the button is not re-evaluated here, so it stays disabled until a
                // later edit or type selection.
                boolean isLogin = getIntent().getBooleanExtra("isLogin", true);
                String USERNAME;
                if (isLogin) {
                    USERNAME = Preferences.getString(this, "UserInfo", "USERNAME", "");
                } else {
                    USERNAME = "";
                }

                mText.setText(USERNAME);
                if (StringUtil.isNotEmpty(USERNAME)) {
                    hashMap.put(keyName, true);
                } else {
                    hashMap.put(keyName, false);
                }
            }
            // keyName and mText are captured per row, so each row's taps reach onItemClick with
            // its own label and field.
            mText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(keyName, mText);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn:
                checkData();
                break;
            case R.id.toolbar_iv_back:
                finish();
                break;
            case R.id.toolbar_tv_right:
                // productTypes may still be null here if the type request has not succeeded.
                Intent intent = new Intent(this, DeclareHistoryOrganizationActivity.class);
                intent.putExtra("productTypes", productTypes);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void checkData() {
        // Checks rows in order and stops at the first failure with a dialog; the type row has no
        // check here because its flag, set only by the picker, already gates the button.
        for (int i = 0; i < mList.getChildCount(); i++) {
            RYEditText text = (RYEditText) mList.getChildAt(i).findViewById(R.id.tv_item_base_archives_value);
            String content = text.getText().toString();
            if ("金融机构名称".equals(names[i])) {
                if (StringUtil.isEmpty(content)) {
                    DialogManager.showKnowDialog(this, "请填写金融机构名称", "我知道了");
                    return;
                }
            } else if ("申报人姓名".equals(names[i])) {
                if (!StringUtil.isName(content)) {
                    DialogManager.showKnowDialog(this, "姓名输入错误", "我知道了");
                    return;
                }
            } else if ("申报人手机".equals(names[i])) {
                if (!StringUtil.isMobile(content)) {
                    DialogManager.showKnowDialog(this, "手机号码输入错误", "我知道了");
                    return;
                }
            }
        }
        commitDeclare();
    }

    private void commitDeclare() {
        IFormbody.Builder body = new IFormbody.Builder();
        // The type row sends the Integer tag that the picker stored, and every other row sends its
        // typed text under keys[i].
        for (int i = 0; i < mList.getChildCount(); i++) {
            RYEditText text = (RYEditText) mList.getChildAt(i).findViewById(R.id.tv_item_base_archives_value);
            if ("金融机构类型".equals(names[i])) {
                body.add(keys[i], text.getTag());
            } else {
                body.add(keys[i], text.getText().toString());
            }
        }
        // Each outcome in okStringCallBack closes this dialog.
        PromptManager.showProgressDialog(DeclareNewOrganizationAcitivity.this, null, "提交中...");
        okHttp.post(ConstantValues.uri.commitDeclareOrganization(), body.build(), TAG_COMMIT, okStringCallBack);
    }

    private void onItemClick(final String keyName, final EditText text) {
        if ("金融机构类型".equals(keyName)) {
            showSelectStringDialog(keyName, text);
        } else {
            // Makes the tapped field editable, focuses it, attaches a watcher that updates its
            // flag, and then opens the soft keyboard.
            text.setFocusable(true);
            text.setFocusableInTouchMode(true);
            text.requestFocus();
            text.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Example: with the name and person filled, the phone prefilled and no type
                    // chosen, the type flag is still false, so the loop below leaves the button
                    // disabled.
                    if (hashMap.containsKey(keyName)) {
                        if (StringUtil.isEmpty(s.toString())) {
                            hashMap.put(keyName, false);
                        } else {
                            hashMap.put(keyName, true);
                        }
                    }
                    Set<Map.Entry<String, Boolean>> entrySet = hashMap.entrySet();
                    // The button is enabled first and then disabled if any flag is false, which
                    // makes it true only when all flags are true.
                    mBtn.setEnabled(true);
                    for (Map.Entry<String, Boolean> e : entrySet) {
                        if (!e.getValue()) {
                            mBtn.setEnabled(false);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            showKeyboard(this, text);
        }
    }

    public void showSelectStringDialog(final String keyName, final EditText text) {
        // With no loaded types, or an empty list, a tap on the type row does nothing.
        if (productTypes != null && productTypes.Items != null && productTypes.Items.size() > 0) {
            SingleChoiceDialog dialog = new SingleChoiceDialog(this);
            final String[] items = new String[productTypes.Items.size()];
            for (int i = 0; i < productTypes.Items.size(); i++) {
                items[i] = productTypes.Items.get(i).Name;
            }
            dialog.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    text.setText(items[which]);
                    // The tag holds the selected item's Value as an Integer, which commitDeclare
                    // sends as DeclareCompanyType, while the field shows the item's Name.
                    text.setTag(Integer.valueOf(productTypes.Items.get(which).Value));
                    // Choosing a type marks its row complete and recomputes the button the same
                    // way the text watcher does.
                    hashMap.put(keyName, true);
                    Set<Map.Entry<String, Boolean>> entrySet = hashMap.entrySet();
                    mBtn.setEnabled(true);
                    for (Map.Entry<String, Boolean> e : entrySet) {
                        if (!e.getValue()) {
                            mBtn.setEnabled(false);
                        }
                    }
                }
            });
            dialog.show();
        }
    }

    /*弹出输入法*/
    private void showKeyboard(Context context, View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Asks the input method to show the keyboard for the view that was just focused.
            imm.showSoftInput(view, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with request code 101 and RESULT_OK is passed back to this screen's caller as
        // RESULT_OK, and this screen closes.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
