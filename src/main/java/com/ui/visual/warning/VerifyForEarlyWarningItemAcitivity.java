/*
 * Collects up to four identity fields for a warning-list query, checks the ones that were filled
 * in, and after a confirmation dialog hands them to the voice authorization screen as JSON. The
 * launching intent supplies the selected query types, which decide the required fields, along with
 * a price and a JSON array string of type ids. The hashMap of required fields is updated as the
 * user types and decides whether the query button is enabled. The rows in mList are built in the
 * order of names, so child i is read back under names[i] and sent under keys[i]. A successful
 * authorization result is passed back to the caller.
 */
package com.ui.visual.warning;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.manager.DialogManager;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.IdCard;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.RYEditText;
import com.fenrevan.jinduoduo100.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyForEarlyWarningItemAcitivity extends BaseActivity {
    private TextView mBtn;
    private LinearLayout mList;
    private double cost;
    /**
     * Parallel to keys: index i is the label shown on row i, and keys[i] is the JSON field name
     * its text is sent under.
     */
    private String names[] = new String[]{"姓名", "手机号码", "身份证号码", "公司"};
    private String keys[] = new String[]{"PersonName", "MobileNo", "IDCardNo", "CompanyName"};
    /**
     * Holds only the labels of required fields, each mapped to whether its field currently holds
     * text; the query button is enabled only when every value is true.
     */
    private HashMap<String, Boolean> hashMap = new HashMap<String, Boolean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_verify_for_early_warning_item);
        initView();
        initData();
    }

    private void initView() {
        ToolBarUtil toolBarUtil = new ToolBarUtil(this);
        toolBarUtil.setToolBar("预警名单查询", this);
        mBtn = (TextView) findViewById(R.id.tv_btn);
        mList = (LinearLayout) findViewById(R.id.early_ll_list);
    }

    private void initData() {
        // The index array marks required rows in the same order as names. For example, types [1,
        // 2] give {true, false, true, true}, so name, ID number and company become required and
        // phone stays optional.
        ArrayList<Integer> types = this.getIntent().getExtras().getIntegerArrayList("isMust");
        Log.i("11111", "type : " + types);
        boolean isMust[] = new boolean[]{false, false, false, false};
        // The button starts disabled and is enabled only from the text watcher in onItemClick.
        mBtn.setEnabled(false);
        mBtn.setText("查      询");
        // The activity is the click listener both here and for the toolbar, so onClick tells them
        // apart by view id.
        mBtn.setOnClickListener(this);
        // Each selected type marks the fields (by index in names) that must be filled in
        for (int i = 0; i < types.size(); i++) {
            int type = types.get(i);
            switch (type) {
                case 1:
                    isMust[0] = true;
                    isMust[2] = true;
                    break;
                case 2:
                    isMust[3] = true;
                    break;
                case 3:
                    isMust[0] = true;
                    isMust[2] = true;
                    break;
                case 4:
                    isMust[0] = true;
                    isMust[1] = true;
                    isMust[2] = true;
                    break;
                case 5:
                    isMust[3] = true;
                    break;
                default:
                    break;
            }
        }

        // Each required field starts as unfilled (false). If no type matches, the map stays empty
        // and nothing is required.
        for (int i = 0; i < isMust.length; i++) {
            if (isMust[i]) {
                this.hashMap.put(names[i], false);
            }
        }

        // Bundle.getDouble yields 0.0 when the "price" extra is absent. The value is only
        // forwarded to the authorization screen.
        this.cost=this.getIntent().getExtras().getDouble("price");
        initListContent();
    }

    private void initListContent() {
        for (int i = 0; i < names.length; i++) {
            View rootView = View.inflate(this, R.layout.item_early_waning_list_search, null);
            final RYEditText mText = (RYEditText) rootView.findViewById(R.id.tv_item_base_archives_value);
            final ImageView mMustIcon = (ImageView) rootView.findViewById(R.id.early_iv_must);
            TextView mName = (TextView) rootView.findViewById(R.id.early_tv_name);
            final ImageView mLine1 = (ImageView) rootView.findViewById(R.id.line_1);
            ImageView mLine2 = (ImageView) rootView.findViewById(R.id.line_2);

            // The row is added before its layout params are read, because addView assigns the
            // LinearLayout default params; before that getLayoutParams would return null and the
            // company branch could not cast and change it.
            mList.addView(rootView);
            final String key = names[i];
            mName.setText(key);


            // The company row gets a 20dp top gap, converted to pixels. The other three rows hide
            // line_1 instead.
            if ("公司".equals(key)) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rootView.getLayoutParams();
                layoutParams.topMargin = DensityUtil.dip2px(this, 20f);
                mText.setHint("请填写公司全称");
                rootView.setLayoutParams(layoutParams);
            } else if ("姓名".equals(key)) {
                mLine1.setVisibility(View.GONE);
                mText.setHint("请填写名字");
            } else if ("手机号码".equals(key)) {
                mLine1.setVisibility(View.GONE);
                mText.setHint("请填写手机号码");
                mText.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if ("身份证号码".equals(key)) {
                mLine1.setVisibility(View.GONE);
                mText.setHint("请填写身份证号码");
            }

            // The star icon marks required rows from the start.
            if (hashMap.keySet().contains(key)) {
                mMustIcon.setVisibility(View.VISIBLE);
            } else {
                mMustIcon.setVisibility(View.GONE);
            }
            mText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(key, mText, mMustIcon);
                }
            });

            // When a required field loses focus, the star is hidden if the field has text and
            // shown again if it is empty. Optional fields never show it.
            mText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus && hashMap.containsKey(key)) {
                        if (StringUtil.isNotEmpty(((TextView) v).getText().toString())) {
                            mMustIcon.setVisibility(View.GONE);
                        } else {
                            mMustIcon.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Only the query button and the toolbar back icon do anything; other ids are ignored.
        switch (v.getId()) {
            case R.id.tv_btn:
                checkData();
                break;
            case R.id.toolbar_iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void checkData() {
        // Empty fields are skipped, so optional blanks pass; required blanks cannot reach here
        // because the button stays disabled until they are filled. Rows are checked in list order,
        // and the first invalid one shows a dialog and stops, so awardPower runs only when every
        // non-empty field passes.
        for (int i = 0; i < mList.getChildCount(); i++) {
            RYEditText text = (RYEditText) mList.getChildAt(i).findViewById(R.id.tv_item_base_archives_value);
            String content = text.getText().toString();
            if (StringUtil.isNotEmpty(content)) {
                if ("姓名".equals(names[i])) {
                    if (!StringUtil.isName(content)) {
                        DialogManager.showKnowDialog(this, "姓名输入错误", "我知道了");
                        return;
                    }
                } else if ("身份证号码".equals(names[i])) {
                    try {
                        // A non-empty error message from IdCard means invalid. A ParseException is
                        // only printed, so that ID value is let through.
                        String errMessage = IdCard.IDCardValidate(content);
                        if (StringUtil.isNotEmpty(errMessage)) {
                            DialogManager.showKnowDialog(this, "身份证为18位字母与数字组合（仅支持二代身份证）", "我知道了");
                            return;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else if ("手机号码".equals(names[i])) {
                    if (!StringUtil.isMobile(content)) {
                        DialogManager.showKnowDialog(this, "手机号码输入错误", "我知道了");
                        return;
                    }
                }
            }
        }
        awardPower();
    }

    /**
     * Tapping a field makes it focusable, focuses it, attaches a watcher that keeps hashMap and
     * the button in step with its text, and opens the soft keyboard.
     */
    private void onItemClick(final String key, final EditText text, final ImageView must) {
        text.setFocusable(true);
        text.setFocusableInTouchMode(true);
        text.requestFocus();

        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Only required fields change the map; typing into an optional field still
                // re-evaluates the button below.
                if (hashMap.containsKey(key)) {
                    if (StringUtil.isEmpty(s.toString())) {
                        hashMap.put(key, false);
                    } else {
                        hashMap.put(key, true);
                    }
                }

                Set<Map.Entry<String, Boolean>> entrySet = hashMap.entrySet();
                // The button is first enabled, then disabled again if any required field is still
                // false. With an empty map this leaves the button enabled after any text change.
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

    private void showKeyboard(Context context, View view) {
        if (view != null) {
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
        }
    }


    private void awardPower() {
        // The first button only closes the dialog. The second builds the request and starts voice
        // authorization.
        DialogManager.showSureDialog(this, "预警名单查询需要语音授权方可查询", "取消", "去授权", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                JSONObject jsonObject = new JSONObject();
                try {
                    // The "types" extra must parse as a JSON array string. A JSONException here or
                    // while adding fields is only printed, and the intent is still sent with
                    // whatever was added before the failure.
                    jsonObject.put("ValidationToolTypeIds", new JSONArray(getIntent().getExtras().getString("types")));
                    // Relies on row i matching keys[i]: name, mobile number, ID number and
                    // company, each sent as its raw text, empty or not.
                    for (int i = 0; i < mList.getChildCount(); i++) {
                        RYEditText text = (RYEditText) mList.getChildAt(i).findViewById(R.id.tv_item_base_archives_value);
                        jsonObject.put(keys[i], text.getText().toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(VerifyForEarlyWarningItemAcitivity.this, AuthorizationVoiceActivity.class);
                intent.putExtra("json", jsonObject.toString());
                intent.putExtra("type", AuthorizationVoiceActivity.voice_for_early_warning);
                intent.putExtra("price",cost);
                // Request code 101 is matched in onActivityResult.
                startActivityForResult(intent, 101);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request 101 closes this screen and reports RESULT_OK
        // upward. A cancel leaves the user on the form with their input.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
