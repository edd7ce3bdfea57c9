/*
 * Builds a form of seven labelled input rows for declaring a new product and posts it to the
 * server. onCreate sets up the response callback, the toolbar and the views. initData then marks
 * the first three rows as required, inflates one row per entry of names, and fetches the
 * product-type list behind a loading layout. Typing in a row updates the required-field map, and
 * the submit button stays enabled only while every required entry holds text. Submitting runs
 * checkData, which validates the three required values; commitDeclare then reads each row by
 * index, pairs it with the matching entry of keys and posts the form under TAG_COMMIT.
 */
package com.fenrevan.finaassistant.ui.product;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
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
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申报新产品
 */
public class DeclareNewProductAcitivity extends BaseActivity {
    private TextView mBtn;
    private LinearLayout mList;// 列表
    /**
     * Tag shared by the submit request, the callback checks and the cancel in onDestroy; both
     * callbacks ignore responses that carry any other tag.
     */
    private final String TAG_COMMIT = "DeclareNewProductAcitivity.TAG_COMMIT";// 提交申报
    private OkStringCallBack okStringCallBack;
    /**
     * names and keys are parallel arrays: index i gives both the row label shown in mList and the
     * form key sent for that row. Reordering one without the other would send values under the
     * wrong keys, and checkData and commitDeclare also look rows up by this index.
     */
    private String[] names = {"产品名称", "申报人姓名", "申报人手机", "金融机构名称", "产品类型", "月平均利率", "放款金额"};
    private String[] keys = {"DeclareProductName", "DeclarantPersonName", "DeclarantPhone", "FinanceInstitution", "DeclareProductType", "MonthlyAverageRate", "CreditAmount"};
    private TransitionLayout mLoading;
    /**
     * Maps each required row label to whether that row currently holds text. Only labels present
     * here show the required icon and gate the submit button, and initData fills it from the first
     * three names before initListContent reads it.
     */
    private HashMap<String, Boolean> hashMap = new HashMap<>();  //用于判断必填


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_decalre_new_product);
        initCallBack();
        initView();
        initData();
    }

    /**
     * url请求callback
     */
    private void initCallBack() {
        okStringCallBack = new OkStringCallBack(this) {
            @Override
            public void onResponse(Object tag, Response response, String t) {
                // Status true means success. Otherwise the server's Message is shown in a dialog
                // and the screen stays open.
                if (TAG_COMMIT.equals(tag)) {  //提交申报
                    try {
                        JSONObject jsonObject = new JSONObject(t);
                        if (jsonObject != null) {
                            boolean status = jsonObject.getBoolean("Status");
                            if (status) {  //提交成功
                                PromptManager.ToastMessage(DeclareNewProductAcitivity.this, "提交成功");
                                PromptManager.closeProgressDialog();
                                finish();
                            } else {
                                String message = jsonObject.getString("Message");
                                PromptManager.showCloseProgressKownDialog(DeclareNewProductAcitivity.this, StringUtil.isEmpty(message) ? "" : message, "我知道了");
                            }
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON, or that lacks Status, also ends up here and is
                        // reported as a generic failure.
                        e.printStackTrace();
                        PromptManager.ToastMessage(DeclareNewProductAcitivity.this, R.string.prompt_fail);
                        PromptManager.closeProgressDialog();
                    }
                }
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                if (TAG_COMMIT.equals(tag)) {  //提交申报
                    PromptManager.ToastMessage(DeclareNewProductAcitivity.this, R.string.prompt_fail);
                    PromptManager.closeProgressDialog();
                }
            }
        };
    }

    /**
     * 初始化View
     */
    private void initView() {
        ToolBarUtil toolBarUtil = new ToolBarUtil(this);
        // Only a logged-in user gets the right-hand 申报历史 action, which onClick routes to
        // DeclareHistoryActivity.
        boolean isLogin = Preferences.getBoolean(this, "UserInfo", "LOGINSTATUS", false);
        if (isLogin) {
            toolBarUtil.setToolBar("申报新产品", R.drawable.generic_icon_go_back_click, this, "申报历史", this);
        } else {
            toolBarUtil.setToolBar("申报新产品", this);
        }
        mBtn = (TextView) findViewById(R.id.tv_btn);
        mList = (LinearLayout) findViewById(R.id.early_ll_list);
        mLoading = (TransitionLayout) findViewById(R.id.transitionLayout);
    }

    /**
     * Null until the first product-type request succeeds; showSelectStringDialog opens nothing
     * while it is null or empty.
     */
    private AppDataConfig.ContentBean productTypes;//product type list

    /**
     * 初始化数据和点击事件
     */
    private void initData() {
        // Starts disabled; only the TextWatcher added in onItemClick can enable it.
        mBtn.setEnabled(false);
        mBtn.setText("提交申报");
        mBtn.setOnClickListener(this);
        // 判断必填，前三项必填
        for (int i = 0; i < names.length; i++) {
            // Indexes 0 to 2 are product name, declarant name and declarant phone, so these three
            // start as unfilled required fields.
            if (i < 3) {
                hashMap.put(names[i], false);
            }
        }
        // Must run after hashMap is filled, because initListContent uses it to decide which rows
        // show the required icon and may overwrite the phone entry.
        initListContent();
        getProductType();//获取产品类型

        // A failed fetch shows the reload state, and its reload action simply repeats the same
        // request.
        mLoading.setReloadListener(new TransitionLayout.ReloadListener() {
            @Override
            public void reload() {
                getProductType();
            }
        });

    }

    /**
     * 获取产品类型
     */
    private void getProductType() {
        mLoading.showLoading();
        GetTypeUtil.getType(okHttp, DeclareNewProductAcitivity.this, new GetTypeUtil.GetTypeListener() {
            @Override
            public void haveType() {
                mLoading.showContent();
                productTypes = GetTypeUtil.getpRroductType();
            }

            @Override
            public void onFailure() {
                mLoading.showReload();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels any submit or product-type request still in flight when the screen is destroyed.
        okHttp.cancelTag(TAG_COMMIT);   //cancel okHttp
        GetTypeUtil.cancleTag(okHttp);
        super.onDestroy();
    }

    /**
     * Adds one inflated row to mList per label, in names order, which lets later code map child i
     * back to names[i] and keys[i].
     */
    private void initListContent() {
        for (int i = 0; i < names.length; i++) {
            View rootView = View.inflate(this, R.layout.item_declare_new_product, null);
            final RYEditText mText = (RYEditText) rootView.findViewById(R.id.tv_item_base_archives_value);//输入框
            ImageView mMustIcon = (ImageView) rootView.findViewById(R.id.early_iv_must);   //必填标志
            TextView mName = (TextView) rootView.findViewById(R.id.early_tv_name);  //key
            final ImageView mArrow = (ImageView) rootView.findViewById(R.id.iv_arrow);
            final TextView mUnit = (TextView) rootView.findViewById(R.id.tv_unit);  //单位
            mList.addView(rootView);
            final String keyName = names[i];
            mName.setText(keyName);
            // The product-type row is filled from a choice dialog rather than by typing, so it
            // shows an arrow instead of a unit.
            if ("产品类型".equals(keyName)) {   //产品类型
                mText.setHint("请选择");
                mArrow.setVisibility(View.VISIBLE);
                mUnit.setVisibility(View.GONE);
            } else {
                mArrow.setVisibility(View.GONE);
                mUnit.setVisibility(View.VISIBLE);
                mText.setHint("请填写");
            }
            if (hashMap.keySet().contains(keyName)) {   //是否有必填标志
                mMustIcon.setVisibility(View.VISIBLE);
            } else {
                mMustIcon.setVisibility(View.GONE);
            }
            if ("月平均利率".equals(keyName)) {   //月平均利率
                mText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                mUnit.setText("%");
            } else if ("放款金额".equals(keyName)) {   //放款金额
                mText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                mUnit.setText("万");
            } else if ("申报人手机".equals(keyName)) {   //手机号码
                // Prefills the phone from the saved USERNAME unless the starting intent passes
                // isLogin false. The required flag then reflects whether anything was prefilled,
                // so a logged-in user need not touch this row for the button to enable.
                boolean isLogin = getIntent().getBooleanExtra("isLogin", true);
                String USERNAME = "";
                if (isLogin) {
                    USERNAME = Preferences.getString(this, "UserInfo", "USERNAME", "");
                }
                mText.setText(USERNAME);
                if (StringUtil.isNotEmpty(USERNAME)) {
                    hashMap.put(keyName, true);
                } else {
                    hashMap.put(keyName, false);
                }
            }

            // Each row routes its click through onItemClick with its own label captured.
            mText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(keyName, mText);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_btn:
                checkData();
                break;
            case R.id.toolbar_iv_back:
                finish();
                break;
            case R.id.toolbar_tv_right:  //申报历史
                Intent intent = new Intent(this, DeclareHistoryActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 检查是否填写了内容
     */
    private void checkData() {
        // The progress dialog opens before validation. Each failed check returns early through the
        // same dialog call used for server errors, so commitDeclare is reached only when all three
        // checks pass.
        PromptManager.showProgressNoCancleDialog(this, null, "提交中...");
        for (int i = 0; i < mList.getChildCount(); i++) {
            // Assumes child i of mList is the row built for names[i].
            RYEditText text = (RYEditText) mList.getChildAt(i).findViewById(R.id.tv_item_base_archives_value);
            String content = text.getText().toString();
            if ("产品名称".equals(names[i])) {
                if (StringUtil.isEmpty(content)) {
                    PromptManager.showCloseProgressKownDialog(DeclareNewProductAcitivity.this, "请填写产品名称", "我知道了");
                    return;
                }
            } else if ("申报人姓名".equals(names[i])) {
                // Unlike the product name, the declarant name and phone are checked by format
                // through StringUtil.isName and isMobile, not just for being non-empty.
                if (!StringUtil.isName(content)) {
                    PromptManager.showCloseProgressKownDialog(DeclareNewProductAcitivity.this, "姓名输入错误", "我知道了");
                    return;
                }
            } else if ("申报人手机".equals(names[i])) {
                if (!StringUtil.isMobile(content)) {
                    PromptManager.showCloseProgressKownDialog(DeclareNewProductAcitivity.this, "手机号码输入错误", "我知道了");
                    return;
                }
            }
        }
        commitDeclare();
    }

    /**
     * 提交申报
     */
    private void commitDeclare() {
        IFormbody.Builder body = new IFormbody.Builder();
        for (int i = 0; i < mList.getChildCount(); i++) {
            RYEditText text = (RYEditText) mList.getChildAt(i).findViewById(R.id.tv_item_base_archives_value);
            if ("产品类型".equals(names[i])) {
                // Sends the tag set by the choice dialog, not the displayed type name.
                body.add(keys[i], text.getTag());
            } else if ("放款金额".equals(names[i])) {
                if (StringUtil.isNotEmpty(text.getText().toString())) {
                    try {
                        // The amount is typed in units of 万 and sent in base units: 1.5 becomes
                        // 15000.0 and is formatted as 15000, with grouping off so no separators
                        // appear. Text that fails to parse is sent unchanged.
                        double money = Double.parseDouble(text.getText().toString()) * 10000;
                        NumberFormat nf = NumberFormat.getInstance();
                        nf.setGroupingUsed(false);
                        body.add(keys[i], nf.format(money));
                    } catch (NumberFormatException e) {
                        body.add(keys[i], text.getText().toString());
                    }

                } else {
                    body.add(keys[i], text.getText().toString());
                }
            } else {
                body.add(keys[i], text.getText().toString());
            }
        }
        okHttp.post(ConstantValues.uri.commitDeclare(), body.build(), TAG_COMMIT, okStringCallBack);
    }

    /**
     * @param keyName 名称
     * @param text    编辑框
     */
    private void onItemClick(final String keyName, final EditText text) {
        if ("产品类型".equals(keyName)) {     // 产品类型
            showSelectStringDialog(text);
        } else {    //判断是否显示软键盘
            // The view is made focusable and focused first, because showSoftInput opens the
            // keyboard only for the view that has focus.
            text.setFocusable(true);
            text.setFocusableInTouchMode(true);
            text.requestFocus();
            text.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Only required labels change the map, but edits in any row recompute the
                    // button state.
                    if (hashMap.containsKey(keyName)) {
                        if (StringUtil.isEmpty(s.toString())) {
                            hashMap.put(keyName, false);
                        } else {
                            hashMap.put(keyName, true);
                        }
                    }

                    Set<Map.Entry<String, Boolean>> entrySet = hashMap.entrySet();
                    // Enables the button first, then disables it if any required flag is false.
                    // For example, with the phone prefilled and the product name typed, an empty
                    // declarant name still keeps it off.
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

    /**
     * 选择产品类型
     *
     * @param text 编辑框
     */
    public void showSelectStringDialog(final EditText text) {

        // Does nothing until product types have loaded with at least one item.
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
                    // Stores the chosen item's Value as an Integer tag, which commitDeclare sends
                    // for this row.
                    text.setTag(Integer.valueOf(productTypes.Items.get(which).Value));
                }
            });
            dialog.show();
        }

    }

    private void showKeyboard(Context context, View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, 0);
        }
    }

}
