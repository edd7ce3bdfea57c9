/*
 * Drives a registration screen that collects name, phone, SMS code, password twice and optional
 * inviter name and phone, then posts them as a form. The submit button is enabled only while every
 * required field is non-empty and the agreement box is ticked. Requesting a code first shows a
 * captcha. Its success posts message 101 to the handler, which starts a 60-second countdown and
 * posts the phone number with the captcha result. A Timer ticks once a second into the same
 * handler so the label changes on the main thread. Both requests share one callback that branches
 * on the request tag, and onDestroy cancels both tags and the timer.
 */
package com.fenrevan.finaassistant.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.manager.DialogManager;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.customPay.dialog.WYCallBackInterface;
import com.fenrevan.finaassistant.ui.customPay.dialog.WYCaptcha;
import com.fenrevan.finaassistant.utils.PhoneUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.RYEditText;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 注册页面
 */

public class RegisterNewActivity extends BaseActivity {
    /**
     * Request tag that routes code-request replies in the shared callback and lets onDestroy
     * cancel that request.
     */
    private final String GET_VERIFICATION_CODE = "RegisterNewEmployeeActivity.GET_VERIFICATION_CODE";
    /**
     * Request tag for the registration post; it is used in the same two places as the code-request
     * tag.
     */
    private final String TAG_REGISTER = "RegisterNewEmployeeActivity.TAG_REGISTER";
    private TextView mGetCode;

    private RYEditText mName;
    private RYEditText mPhone;
    private RYEditText mVerificationCode;
    private RYEditText mPassword;
    private RYEditText mPasswordAgain;
    private RYEditText mInviterPhone;
    private RYEditText mInviterName;
    private TextView mTvBtn;
    private TextView mAgreement;
    private ImageView mIsShowPassword;
    private CheckBox mIsAgree;
    private OkStringCallBack okStringCallBack;
    /**
     * Seconds left before a new code may be requested: set to 60 in startResidueTime, lowered once
     * per tick, and the countdown stops when it reaches 0.
     */
    private int residueTime;
    private boolean isShowPassword = false;
    /**
     * Readiness flag per entry of names; isCanCommit enables the submit button only when every
     * value is true.
     */
    private HashMap<String, Boolean> hashMap = new HashMap<>();
    /**
     * Order matters: indices 0 to 4 match the positions passed to maddTextChangedListener, and the
     * agreement entry must stay last because it is read through names.length - 1.
     */
    private final String[] names = new String[]{"姓名", "手机号",
            "验证码", "登录密码", "再次输入密码", "用户协议"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_register_new);
        // The callback is built before any request can be sent, and the views are looked up before
        // initData and initListener use them.
        initCallBack();
        initView();
        initData();
        initListener();

    }

    private void initCallBack() {
        okStringCallBack = new OkStringCallBack(this) {
            @Override
            public void onResponse(Object tag, Response response, String t) {
                // Only a Status of false is acted on here; a true reply leaves the countdown
                // running while the user waits for the SMS.
                if (GET_VERIFICATION_CODE.equals(tag)) {
                    try {
                        JSONObject jsonObject = new JSONObject(t);
                        if (jsonObject != null) {
                            boolean status = jsonObject.getBoolean("Status");
                            if (!status) {
                                stopResidueTime();
                                String message = jsonObject.getString("Message");
                                DialogManager.showKnowDialog(RegisterNewActivity.this, "" + message, "我知道了");
                            }
                        }
                    } catch (JSONException e) {
                        // Covers a body that is not JSON or lacks Status or Message; the countdown
                        // stops so the user can ask again at once.
                        e.printStackTrace();
                        stopResidueTime();
                        PromptManager.showToast(RegisterNewActivity.this, R.string.fail_message);
                    }
                } else if (TAG_REGISTER.equals(tag)) {
                    try {
                        JSONObject jsonObject = new JSONObject(t);
                        if (jsonObject != null) {
                            boolean status = jsonObject.getBoolean("Status");
                            // On success the user confirms the dialog, and RESULT_OK is then
                            // returned to the caller before this screen closes.
                            if (status) {
                                PromptManager.showCloseProgressKnowDialog2(RegisterNewActivity.this, "恭喜您！注册成功！", "我知道了", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                });

                            } else {
                                String message = jsonObject.getString("Message");
                                PromptManager.showCloseProgressKownDialog(RegisterNewActivity.this, "" + message, "我知道了");
                            }
                        } else {
                            PromptManager.showCloseProgressKownDialog(RegisterNewActivity.this, "抱歉！注册失败！", "我知道了");

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        PromptManager.showCloseProgressKownDialog(RegisterNewActivity.this, "抱歉！注册失败！", "我知道了");
                    }
                }
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                // On network failure the code request stops its countdown, and registration closes
                // the progress dialog that checkData left open.
                if (GET_VERIFICATION_CODE.equals(tag)) {
                    stopResidueTime();
                    PromptManager.showToast(RegisterNewActivity.this, R.string.fail_message);
                } else if (TAG_REGISTER.equals(tag)) {
                    PromptManager.closeProgressDialog();
                    PromptManager.showToast(RegisterNewActivity.this, R.string.fail_message);
                }
            }
        };
    }

    private void initView() {
        ToolBarUtil toolBarUtil = new ToolBarUtil(this);
        // Passing this as both listeners sends the back icon and the right-hand text to onClick,
        // which handles toolbar_iv_back and toolbar_tv_right.
        toolBarUtil.setToolBar("注册", R.drawable.generic_icon_back_click, this, "咨询电话", this);
        mName = (RYEditText) findViewById(R.id.register_et_name);
        mPhone = (RYEditText) findViewById(R.id.register_et_phone);
        mVerificationCode = (RYEditText) findViewById(R.id.register_et_verification_code);
        mPassword = (RYEditText) findViewById(R.id.register_et_login_password);
        mPasswordAgain = (RYEditText) findViewById(R.id.register_et_login_password_again);
        mInviterPhone = (RYEditText) findViewById(R.id.register_et_inviter_phone);
        mInviterName = (RYEditText) findViewById(R.id.register_et_inviter_name);
        mGetCode = (TextView) findViewById(R.id.register_tv_verification_code);
        mIsShowPassword = (ImageView) findViewById(R.id.register_iv_isshow);
        mTvBtn = (TextView) findViewById(R.id.tv_btn);
        mAgreement = (TextView) findViewById(R.id.register_tv_agreement);
        mIsAgree = (CheckBox) findViewById(R.id.register_tv_is_agree);
    }

    private void initData() {
        // Both password fields start masked, matching isShowPassword = false.
        mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mPasswordAgain.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // The two phone fields accept digits only.
        mPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
        mInviterPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The agreement entry starts true and every text field starts false; isCanCommit is not
        // called here, so the button keeps its layout state until the first edit or checkbox tap.
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals("用户协议")) {
                hashMap.put(names[i], true);
            } else {
                hashMap.put(names[i], false);
            }

        }
    }

    private void initListener() {
        mGetCode.setOnClickListener(this);
        mIsShowPassword.setOnClickListener(this);
        mTvBtn.setOnClickListener(this);
        mAgreement.setOnClickListener(this);
        mIsAgree.setOnClickListener(this);
        maddTextChangedListener(mName, 0);
        maddTextChangedListener(mPhone, 1);
        maddTextChangedListener(mVerificationCode, 2);
        maddTextChangedListener(mPassword, 3);
        maddTextChangedListener(mPasswordAgain, 4);
    }


    /**
     * position indexes names. The inviter fields get no watcher, so they never affect whether the
     * button is enabled.
     */
    private void maddTextChangedListener(EditText editText, final int position) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change records whether this field is now empty, then recomputes the button
                // state from all flags.
                if (StringUtil.isEmpty(s.toString())) {
                    hashMap.put(names[position], false);
                } else {
                    hashMap.put(names[position], true);
                }
                isCanCommit();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * errmsg holds the validate string saved by the captcha's verSuccess. The countdown starts
     * before the post so the button is disabled at once; each failure path stops it again.
     */
    private void getVerificationCode() {
        startResidueTime();
        okHttp.post(ConstantValues.uri.getVerificationCode2(mPhone.getText().toString(), errmsg), null, GET_VERIFICATION_CODE, okStringCallBack);
    }

    private void startResidueTime() {
        mGetCode.setEnabled(false);
        // The label shows 60 at once. The first tick comes after 1000 ms and shows 59; after 60
        // ticks the value is 0, and the 61st tick stops the countdown.
        residueTime = 60;
        mGetCode.setText(residueTime + "秒后重新获取");
        // timer is null only after onDestroy. task is cleared in stopResidueTime, so each
        // countdown gets a fresh TimerTask, because java.util.Timer rejects a task that was
        // already scheduled.
        if (timer == null) {
            timer = new Timer();
        }
        if (task == null) {
            task = new TimerTask() {
                @Override
                public void run() {
                    // run executes on the Timer's own thread, so it posts what = 1 and the handler
                    // updates the view on the main thread.
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            };
        }
        timer.schedule(task, 1000, 1000);

    }

    /**
     * Called when the countdown ends, when the server answers Status false or an unreadable
     * body, and on network failure. In each case the user can request a new code.
     */
    private void stopResidueTime() {
        // Cancelling stops further ticks and purge drops the cancelled task from the queue. The
        // Timer itself is kept so the next countdown can reuse it.
        task.cancel();
        timer.purge();
        task = null;
        mGetCode.setEnabled(true);
        mGetCode.setText("获取动态密码");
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
            case R.id.register_tv_verification_code:
                // An invalid phone number is rejected before the captcha is shown, so no code
                // request goes out for it.
                if (!StringUtil.isMobile(mPhone.getText().toString())) {
                    PromptManager.showKownDialog(RegisterNewActivity.this, "手机号码输入错误", "我知道了");
                    return;
                }
                WYCaptcha wyCaptcha = new WYCaptcha(RegisterNewActivity.this);
                // Both results go to the handler as 101 or 102. errmsg carries either the validate
                // value sent with the code request or the error text shown as a toast.
                wyCaptcha.callBack = new WYCallBackInterface() {
                    @Override
                    public void verSuccess(String validate) {
                        errmsg = validate;
                        Message meg = new Message();
                        meg.what = 101;
                        handler.sendMessage(meg);
                    }

                    @Override
                    public void verError(String msg) {
                        Message mesg = new Message();
                        mesg.what = 102;
                        errmsg = msg;
                        handler.sendMessage(mesg);

                    }
                };
                wyCaptcha.show();
                break;
            case R.id.register_iv_isshow:
                // Toggles between masked and plain text for both fields. The cursor is then moved
                // to the end of each field so the user keeps typing where they left off.
                if (isShowPassword) {
                    isShowPassword = false;
                    mIsShowPassword.setImageResource(R.drawable.ic_psw_close);
                    mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mPasswordAgain.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mPassword.setSelection(mPassword.getText().toString().length());
                    mPasswordAgain.setSelection(mPasswordAgain.getText().toString().length());
                } else {
                    isShowPassword = true;
                    mIsShowPassword.setImageResource(R.drawable.ic_psw_open);
                    mPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mPasswordAgain.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mPassword.setSelection(mPassword.getText().toString().length());
                    mPasswordAgain.setSelection(mPasswordAgain.getText().toString().length());
                }
                break;
            case R.id.register_tv_is_agree:
                // The state is read from the map, not from the checkbox, and the map then drives
                // the checkbox. The entry is never null because initData seeds it.
                Boolean is_agree = hashMap.get(names[names.length - 1]);
                if (is_agree) {
                    mIsAgree.setChecked(false);
                    hashMap.put(names[names.length - 1], false);
                } else {
                    mIsAgree.setChecked(true);
                    hashMap.put(names[names.length - 1], true);
                }
                isCanCommit();
                break;
            case R.id.register_tv_agreement:
                // Shows the agreement page from a relative path under a fixed title.
                DialogManager.showHtmlAgreement(RegisterNewActivity.this, "《用户使用协议》", "H5Page/LoanerUseProtocol/AssistantUseProtocol.html");
                break;
            case R.id.toolbar_tv_right:
                PhoneUtils.callPhone(this, "4000-000-000", "咨询电话");
                break;
            default:
                break;
        }
    }


    /**
     * The progress dialog opens first. Each rejected check closes it through
     * showCloseProgressKownDialog, while the success path leaves it open until the callback
     * answers. Checks run in order and only the first failure is reported; for example, a 5-digit
     * code reports the code error even if the passwords also differ.
     */
    private void checkData() {
        PromptManager.showProgressNoCancleDialog(this, "", "提交注册中");
        if (!StringUtil.isName(mName.getText().toString())) {
            PromptManager.showCloseProgressKownDialog(RegisterNewActivity.this, "姓名输入错误", "我知道了");
        } else if (!StringUtil.isMobile(mPhone.getText().toString())) {
            PromptManager.showCloseProgressKownDialog(RegisterNewActivity.this, "手机号码输入错误", "我知道了");
        } else if (mVerificationCode.getText().toString().length() != 6) {
            PromptManager.showCloseProgressKownDialog(RegisterNewActivity.this, "验证码输入错误", "我知道了");
        } else if (!StringUtil.isPassWord(mPassword.getText().toString())) {
            PromptManager.showCloseProgressKownDialog(RegisterNewActivity.this,
                    "密码为6到18位的字母与数字组合", "我知道了");
        } else if (!mPassword.getText().toString().equals(mPasswordAgain.getText().toString())) {
            PromptManager.showCloseProgressKownDialog(RegisterNewActivity.this, "两次密码输入不一致", "我知道了");
        } else if (StringUtil.isNotEmpty(mInviterName.getText().toString()) && !StringUtil.isName(mInviterName.getText().toString())) {
            PromptManager.showCloseProgressKownDialog(RegisterNewActivity.this, "邀请人姓名输入错误", "我知道了");
        } else if (StringUtil.isNotEmpty(mInviterPhone.getText().toString()) && !StringUtil.isMobile(mInviterPhone.getText().toString())) {
            PromptManager.showCloseProgressKownDialog(RegisterNewActivity.this, "邀请人手机号码输入错误", "我知道了");
        } else {
            IFormbody.Builder body = new IFormbody.Builder();
            body.add("PersonName", mName.getText().toString());
            body.add("MobilePhone", mPhone.getText().toString());
            body.add("VerifyCode", mVerificationCode.getText().toString());
            body.add("Password", mPassword.getText().toString());
            body.add("SponsorName", mInviterName.getText().toString());
            body.add("SponsorPhone", mInviterPhone.getText().toString());
            okHttp.post(ConstantValues.uri.achieveRegister, body.build(), TAG_REGISTER, okStringCallBack);
        }
    }

    /*倒计时功能的实现*/
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 1 is a countdown tick, 101 a passed captcha that triggers the code request, and
            // 102 a failed captcha whose message is in errmsg.
            switch (msg.what) {
                case 1:
                    // At 0 the countdown stops instead of going negative, which re-enables the
                    // button and restores its label.
                    if (residueTime == 0) {
                        stopResidueTime();
                    } else {
                        residueTime--;
                        mGetCode.setText(residueTime + "秒后重新获取");
                    }
                    break;
                case 101:
                    getVerificationCode();
                    break;
                case 102:
                    PromptManager.showToast(RegisterNewActivity.this, errmsg);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Shared between the captcha callbacks and the handler: it holds the validate result on
     * success or the error text on failure.
     */
    String errmsg = "";
    Timer timer = new Timer();  //设置一个定时器来执行定时任务
    TimerTask task;

    @Override
    protected void onDestroy() {
        // Cancelling both tags keeps late replies from reaching the callback after the screen is
        // gone. A cancelled Timer cannot schedule again, so timer is also set to null.
        okHttp.cancelTag(TAG_REGISTER);
        okHttp.cancelTag(GET_VERIFICATION_CODE);
        if (timer != null) {
            timer.cancel();
        }
        if (task != null) {
            task.cancel();
        }
        timer = null;
        task = null;
        super.onDestroy();
    }

    /**
     * The button is enabled first, then disabled if any flag is false, so the order of map entries
     * does not matter. For example, with the name filled but the phone empty, the button ends up
     * disabled.
     */
    private void isCanCommit() {
        Set<Map.Entry<String, Boolean>> entrySet = hashMap.entrySet();
        mTvBtn.setEnabled(true);
        for (Map.Entry<String, Boolean> e : entrySet) {
            if (!e.getValue()) {
                mTvBtn.setEnabled(false);
            }
        }
    }

}
