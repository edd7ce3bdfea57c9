/*
 * Lets the user choose a new login password, typed twice, and submits it together with the old
 * password taken from the starting Intent. The text watchers on both fields call
 * changeButtonStatus, so confirm is enabled only while both fields are non-empty. Confirm runs
 * doJudgment, which checks that the two entries match and fit the allowed format before setNewPsw
 * posts them. okCallback receives the response, closes the progress dialog, and either finishes
 * the screen or shows the server message. Requests carry the TEN tag so onDestroy can cancel any
 * still pending, and the back key is swallowed on this screen.
 */
package com.fenrevan.finaassistant.ui.usersafe;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkCallBack;
import com.fenrevan.finaassistant.entity.SetNewPswResultInfo;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.Response;

/**
 * 设置新登录密码
 */
public class SetNewPswActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_new_psw;
    private EditText et_again_psw;
    private Button bt_confirm;
    private CheckBox iv_checked;
    private String Oldpassword;
    private String newPsw;
    /**
     * Tag attached to the password request so that onDestroy can cancel it by tag when the screen
     * closes.
     */
    private static final String TEN = "SetNewPswActivity.TEN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_set_new_psw);
        initView();
        initListener();
        // Only setNewPsw reads this, and that runs after user input, so reading it after the views
        // are set up is early enough.
        Oldpassword = getIntent().getStringExtra("Oldpassword");
    }

    public void initView() {
        et_new_psw = (EditText) findViewById(R.id.et_new_psw);
        et_again_psw = (EditText) findViewById(R.id.et_again_psw);
        bt_confirm = (Button) findViewById(R.id.bt_confirm);
        iv_checked = (CheckBox) findViewById(R.id.ck_close_or_open);
        // Confirm starts grey and disabled until both fields hold text.
        bt_confirm.setBackgroundColor(Color.parseColor("#dbdbdb"));
        bt_confirm.setEnabled(false);
        bt_confirm.setOnClickListener(this);
        iv_checked.setEnabled(true);
    }

    public void initListener() {
        bt_confirm.setOnClickListener(this);
        iv_checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              // Checked shows both passwords as plain text; unchecked restores the masked password
              // variation on both fields together.
              if(isChecked){
                  et_new_psw.setInputType(InputType.TYPE_CLASS_TEXT);
                  et_again_psw.setInputType(InputType.TYPE_CLASS_TEXT);
              }else{
                  et_new_psw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                  et_again_psw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
              }
            }
        });
        et_new_psw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                changeButtonStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et_again_psw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                changeButtonStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void changeButtonStatus() {
        String psw1 = et_new_psw.getText().toString();
        String psw2 = et_again_psw.getText().toString();
        // Both fields must be non-empty; clearing either one greys out and disables confirm again.
        if (StringUtil.isNotEmpty(psw1) && StringUtil.isNotEmpty(psw2)) {
            bt_confirm.setBackgroundColor(Color.parseColor("#46afff"));
            bt_confirm.setEnabled(true);
        } else {
            bt_confirm.setBackgroundColor(Color.parseColor("#dbdbdb"));
            bt_confirm.setEnabled(false);
        }
    }

    public void doJudgment() {
        newPsw = et_new_psw.getText().toString();
        String againPsw = et_again_psw.getText().toString();
        // Allows 6 to 18 letters and digits only, and the lookaheads reject strings made only of
        // digits or only of letters. For example, abc123 passes, 123456 and abcdef fail, and
        // abc_12 fails because of the underscore.
        Pattern p_numble = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,18}$");//判断字符串是否符合正则表达式
        Matcher m_numble = p_numble.matcher(newPsw);
        // Equality is checked first, so a mismatch is reported even when the format is also wrong.
        if (newPsw.equals(againPsw)) {//判断两次输入是否一致
             if (!m_numble.matches()) {
                PromptManager.showKownDialog(this, "密码为6到18位字母与数字的组合", "我知道了");
            } else {
                setNewPsw(newPsw);

            }
        } else {
            PromptManager.showKownDialog(this, "两次密码输入不一致", "我知道了");
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_confirm:
                doJudgment();
                break;

            default:
                break;
        }
    }

    /**
     * 验证完修改登录密码
     */
    private void setNewPsw(String psw) {
        try {
            FormBody.Builder builder = new FormBody.Builder()
                    .add("Oldpassword", Oldpassword)
                    .add("password", psw);

            String uri = ConstantValues.uri.NEWPASSWORD;
            PromptManager.showProgressDialog(this, null, "正在提交请求中...");
            // Disabled while the request is in flight to block a second submit; both callback
            // paths enable it again.
            bt_confirm.setEnabled(false);
            okHttp.post(uri, builder.build(),TEN,okCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private OkCallBack<SetNewPswResultInfo> okCallback = new OkCallBack<SetNewPswResultInfo>(this, SetNewPswResultInfo.class) {

        @Override
        public void onResponse(Object tag, Response response, SetNewPswResultInfo info) {
            PromptManager.closeProgressDialog();
            // Status true finishes the screen and shows a toast asking the user to log in again.
            // Otherwise the server's Message is shown in a dialog and the user can edit and retry.
            if (info.Status) {
                finish();
                PromptManager.showToast(SetNewPswActivity.this, "登录密码修改成功，请用新的登录密码重新登录");
            } else {
                PromptManager.showKownDialog(SetNewPswActivity.this, info.Message, "我知道了");
            }
            bt_confirm.setEnabled(true);
        }

        @Override
        public void onFailure(Object tag, IOException e) {
            PromptManager.closeProgressDialog();
            // Covers network-level failures only; a reply the server rejects arrives in onResponse
            // with Status false.
            PromptManager.showToast(SetNewPswActivity.this, R.string.fail_notNetwork);
            bt_confirm.setEnabled(true);
        }
    };

    /**
     * 拦截返回键按下事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key press is consumed and does nothing on this screen; every other key goes to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    protected void onDestroy() {
        // Cancels the tagged request before the activity is torn down, so no pending call is left
        // for this screen.
        okHttp.cancelTag(TEN);
        super.onDestroy();
    }
}
