/*
 * Lets the user write a note for the credit application whose id arrives in the intent extra
 * "creditapplicationid", and posts it as form data. The confirm button is enabled or disabled as
 * the text changes, and a tap on it starts the save with a progress dialog. One callback built in
 * initCallBack handles the reply. A true Status returns RESULT_OK to the caller and closes the
 * screen. A false Status shows the server's Message in a dialog, and a network failure shows a
 * toast.
 */
package com.ui.visual.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 留言
 *
 */
public class LeaveAMessageActivity extends BaseActivity {
    private EditText mAddContent;
    private TextView mButton;

    private OkStringCallBack okStringCallBack;
    private String creditapplicationid;
    /**
     * Tag attached to the save request; the callback gets it back but does not branch on it.
     */
    private final String SAVE = "LeaveAMessageActivity.SAVE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_leave_a_message);
        // Built before any listener is set, so okStringCallBack already exists when a click calls
        // saveMessage.
        initCallBack();
        initToolBar();
        // initView must run before initData and initListener, which both use mButton and
        // mAddContent.
        initView();
        initData();
        initListener();
    }

    private void initCallBack() {
        okStringCallBack = new OkStringCallBack(this) {
            @Override
            public void onResponse(Object tag, Response response, String content) {
                // Closed before parsing, so the dialog also goes away when the body is not valid
                // JSON.
                PromptManager.closeProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // Expects a JSON object with a boolean Status and a string Message; a missing
                    // key or bad body throws JSONException, which is only printed, leaving the
                    // screen open.
                    boolean status = jsonObject.getBoolean("Status");
                    String message = jsonObject.getString("Message");
                    if (status) {
                        PromptManager.showToast(LeaveAMessageActivity.this, "保存成功");
                        // RESULT_OK with an empty intent tells the calling activity the note was
                        // saved.
                        setResult(RESULT_OK, new Intent());
                        finish();
                    } else {
                        PromptManager.showKownDialog(LeaveAMessageActivity.this, "" + message, "我知道了");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                PromptManager.closeProgressDialog();
                PromptManager.showToast(LeaveAMessageActivity.this, R.string.fail_message);
            }
        };
    }

    private void initToolBar() {
        ToolBarUtil toolBarUtil = new ToolBarUtil(this);
        toolBarUtil.setToolBar("留言", this);
    }

    private void initView() {
        mAddContent = (EditText) findViewById(R.id.add_content);
        mButton = (TextView) findViewById(R.id.tv_btn);

    }

    private void initData() {
        // The same id goes into both the request URL and the form body in saveMessage.
        creditapplicationid = getIntent().getStringExtra("creditapplicationid");
        mButton.setText("确定");

    }

    private void initListener() {
        // The button click reaches this activity's onClick, which sends tv_btn to saveMessage.
        mButton.setOnClickListener(this);
        mAddContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String content = charSequence + "";
                // The button is enabled only while the text is not empty per StringUtil.isEmpty,
                // so clearing the field disables it again.
                if (StringUtil.isEmpty(content)) {
                    mButton.setEnabled(false);
                } else {
                    mButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void saveMessage() {
        // The dialog stays up until the callback's onResponse or onFailure closes it.
        PromptManager.showProgressDialog(this, "", "数据保存中");
        IFormbody formbody = new IFormbody.Builder()
                .add("Note", mAddContent.getText().toString())
                .add("CreditApplicationId", creditapplicationid)
                .build();
        // The application id is passed to leaveMessage for the URL and also sent as the
        // CreditApplicationId form field.
        okHttp.post(ConstantValues.uri.leaveMessage(creditapplicationid), formbody, SAVE, okStringCallBack);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn:
                saveMessage();
                break;
            case R.id.toolbar_iv_back:
                finish();
                break;
        }
    }
}
