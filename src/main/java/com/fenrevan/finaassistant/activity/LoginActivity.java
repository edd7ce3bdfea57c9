/*
 * Signs a user in, either with account and password or with account and SMS code, then loads
 * account details and routes to the next screen. initView wires the widgets and text watchers, and
 * initData resets stored session state and stops background services. The click handler drives
 * mode switching, code requests and login. Every network request shares one OkStringCallBack, and
 * the request tag (GET, GET_INFO or TEN) picks the branch that handles a reply, so a login runs as
 * a GET request followed by a GET_INFO request. The fields loginModel, loginfo, errmsg, count and
 * codeHttp carry state between these callbacks.
 */
package com.fenrevan.finaassistant.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.common.net.OkHttpHelp;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.common.servers.GestureService;
import com.fenrevan.finaassistant.common.servers.TaskService;
import com.fenrevan.finaassistant.entity.CurrentAccountInfo;
import com.fenrevan.finaassistant.entity.LoginInfo;
import com.fenrevan.finaassistant.ui.customPay.dialog.WYCallBackInterface;
import com.fenrevan.finaassistant.ui.customPay.dialog.WYCaptcha;
import com.fenrevan.finaassistant.ui.usersafe.ForgetPasswodActivity;
import com.fenrevan.finaassistant.ui.usersafe.SetNewPswActivity;
import com.fenrevan.finaassistant.utils.AppManager;
import com.fenrevan.finaassistant.utils.Configuration;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.EditTextUtil;
import com.fenrevan.finaassistant.utils.FileUtils;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PhoneUtils;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.IButton;
import com.fenrevan.finaassistant.widget.SingleChoiceDialog;
import com.fenrevan.jinduoduo100.MyApplication;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.home.activity.ResetGesturePasswordActivity;
import com.ui.visual.main.activity.MainPageActivity;
import com.ui.visual.main.fragment.ApplyPageFragment;
import com.ui.visual.upload.UploadService;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import okhttp3.Response;

/**
 * The activity is its own focus and click listener, so a single onFocusChange and a single onClick
 * serve every widget by switching on view ids.
 */
public class LoginActivity extends Activity implements View.OnFocusChangeListener,
        View.OnClickListener {
    private ImageButton username_delete;
    private ImageButton password_delete;
    private EditText name;
    private EditText password;
    private Button btn_login;
    private TextView right;
    private ImageView back;
    private TextView tv_regetpwd;
    private TextView title;
    private TextView version;
    /**
     * Request tags: GET marks the login post, GET_INFO the account-detail fetch and TEN the
     * SMS-code request. okCallback uses them to route replies, and onDestroy uses them to cancel
     * pending calls.
     */
    private static final String GET = "LoginActivity.GET";
    private static final String GET_INFO = "LoginActivity.GET_INFO";
    private static final String TEN = "Login.TEN";
    /**
     * Holds the result of the last login post, so the later GET_INFO branch can read
     * NeedChangePassword and save the user info again.
     */
    private LoginInfo loginfo;
    /**
     * Read from the launching intent's ISFORGET extra. When it is true, a successful login clears
     * the gesture lock and opens the gesture reset screen.
     */
    private boolean isForget = false;
    public static final String ISFORGET = "isForget";
    private TextView routing;
    private TextView clean;
    private TextView h5download;
    // 登录方式：1 密码登录   2 短信登录
    private TextView accountBtn;
    private TextView codeBtn;
    private LinearLayout dynamicContent;
    private LinearLayout staticContent;
    /**
     * Starts at 1 and is changed by the two mode buttons; isCanLogin, checklogin and gotocheckuser
     * all branch on it.
     */
    private int loginModel = 1;
    private EditText inputCode;
    private IButton ib_getcode;
    /**
     * Option labels of the environment dialog currently shown; each setEnvironment call reloads
     * them.
     */
    private String[] items = null;
    /**
     * Index picked in the first environment dialog. The second dialog uses it to choose its string
     * array and to compute the routing values.
     */
    private int choiceType = 0;
    private TextView tv_regist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with AppManager before anything else so its exit and finish calls reach this
        // screen, and closes any open MainPageActivity so login starts from this screen alone.
        AppManager.getAppManager().addActivity(this);
        AppManager.getAppManager().finishActivity(MainPageActivity.class);
        setContentView(R.layout.ac_login);
        // initView must run before initData, because initData writes into the version and name
        // views that initView looks up.
        initView();
        initData();
    }

    
    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    
    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }


    /**
     * Runs on every creation: clears the "UserInfo" preferences, stops the task, gesture and
     * upload services, shows the version, reads the forget flag and pre-fills the last account
     * before the listeners are attached.
     */
    private void initData() {
        ApplyPageFragment.isShowFirstApplyTag = true;
        Preferences.clear(this, "UserInfo");

        Intent Task = new Intent(this, TaskService.class);
        this.stopService(Task);
        Intent Gesture = new Intent(this, GestureService.class);
        stopService(Gesture);

        Intent Upload = new Intent(this, UploadService.class);
        stopService(Upload);


        try {
            PackageManager pm = getPackageManager();
            PackageInfo pkInfo = pm.getPackageInfo(this.getPackageName(), 0);
            String versionName = pkInfo.versionName;
            // Shows the installed version name with a "V" prefix, for example "V2.3.1"; if the
            // package lookup fails, the label keeps its layout text.
            version.setText("V" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        isForget = getIntent().getBooleanExtra(ISFORGET, false);
        // Pre-fills the account saved after the last successful login, or an empty string when
        // none was saved.
        name.setText(Preferences.getString(this, "user_account",
                "user_account", ""));
        // Runs after the text is set, so the cursor lands at the end of the pre-filled account.
        setSelection();
        setOnFocusChangeListener();
        addTextChangeListener();
        setOnClickListener();
    }

    /**
     * 初始化view
     */
    private void initView() {
        name = (EditText) findViewById(R.id.edit_login_username);
        password = (EditText) findViewById(R.id.edit_login_password);
        username_delete = (ImageButton) findViewById(R.id.ib_username_delete);
        password_delete = (ImageButton) findViewById(R.id.ib_password_delete);
        btn_login = (Button) findViewById(R.id.btn_login);
        tv_regetpwd = (TextView) findViewById(R.id.tv_login_regetpwd);
        tv_regist = (TextView) findViewById(R.id.tv_login_regist);
        version = (TextView) findViewById(R.id.tv_login_version);
        View line_view=findViewById(R.id.line_view);
        line_view.setVisibility(View.GONE);
        RelativeLayout rlTop = (RelativeLayout) findViewById(R.id.top_bar_rv);
        rlTop.setBackgroundColor(ContextCompat.getColor(this, R.color.standard_bg_blue));
        title = (TextView) findViewById(R.id.top_title);
        right = (TextView) findViewById(R.id.tv_top_right);
        back = (ImageView) findViewById(R.id.top_back);
        title.setText("登录");
        title.setTextColor(Color.parseColor("#ffffff"));
        right.setText("咨询电话");
        right.setTextColor(Color.parseColor("#ffffff"));
        right.setVisibility(View.VISIBLE);
        back.setImageResource(R.drawable.generic_icon_back_click_press);
        back.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 11));
        routing = (TextView) findViewById(R.id.tv_login_routing);
        routing.setOnClickListener(this);
        clean = (TextView) findViewById(R.id.tv_login_clean);
        clean.setOnClickListener(this);
        h5download = (TextView) findViewById(R.id.tv_login_h5download);
        h5download.setOnClickListener(this);
        // The routing, clean and H5-download links are shown only when Configuration.currentStage
        // is 0; in every other stage they are hidden.
        if (Configuration.currentStage == 0) {
            routing.setVisibility(View.VISIBLE);
            clean.setVisibility(View.VISIBLE);
            h5download.setVisibility(View.VISIBLE);
        } else {
            routing.setVisibility(View.GONE);
            clean.setVisibility(View.GONE);
            h5download.setVisibility(View.GONE);
        }

        accountBtn = (TextView) findViewById(R.id.login_select_acc);
        codeBtn = (TextView) findViewById(R.id.login_select_code);

        dynamicContent = (LinearLayout) findViewById(R.id.ll_login_code_content);
        dynamicContent.setVisibility(View.GONE);
        staticContent = (LinearLayout) findViewById(R.id.ll_login_password);
        inputCode = (EditText) findViewById(R.id.edit_login_code_input);
        ib_getcode = (IButton) findViewById(R.id.ib_getcode);

        dynamicContent.setVisibility(View.GONE);
        accountBtn.setOnClickListener(this);
        codeBtn.setOnClickListener(this);
        ib_getcode.setOnClickListener(this);
        // The get-code button starts gray and disabled; the name watcher below enables it once the
        // account reaches 11 characters.
        ib_getcode.setButtonColor(ContextCompat.getColor(this, R.color.btn_bg_gray));
        ib_getcode.setEnabled(false);
        name.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
                // Eleven characters is the threshold here and in isCanLogin (length > 10), so both
                // buttons unlock at the same account length. For example, typing the 11th digit
                // turns the button blue and enables it, and deleting back to 10 grays it again.
                if (name.getText().length() >= 11) {
                    ib_getcode.setButtonColor(ContextCompat.getColor(LoginActivity.this, R.color.get_code_blue));
                    ib_getcode.setEnabled(true);
                } else {
                    ib_getcode.setButtonColor(ContextCompat.getColor(LoginActivity.this, R.color.btn_bg_gray));
                    ib_getcode.setEnabled(false);
                }
                // All three watchers call isCanLogin, so the login button follows whichever field
                // changed.
                isCanLogin();
            }
        });
        password.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
                isCanLogin();
            }
        });
        inputCode.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
                isCanLogin();
            }
        });
        // The screen opens in password mode with login disabled until isCanLogin sees enough
        // input.
        loginModel = 1;
        btn_login.setEnabled(false);
    }

    /**
     * 初始化user文本框里的内容
     */
    private void setSelection() {
        // Moves the cursor to the end of a pre-filled account; an empty field is left alone.
        String nameStr = name.getText().toString();
        if (nameStr.length() > 0)
            name.setSelection(nameStr.length());
    }

    /**
     * 设置点击监听事件
     */
    private void setOnClickListener() {
        btn_login.setOnClickListener(this);
        tv_regetpwd.setOnClickListener(this);
        back.setOnClickListener(this);
        right.setOnClickListener(this);
        tv_regist.setOnClickListener(this);
    }

    /**
     * 添加输入变化监听器
     */
    private void addTextChangeListener() {
        // These watchers are added on top of the ones from initView, so each edit runs both.
        name.addTextChangedListener(new EditTextUtil(name, username_delete));
        password.addTextChangedListener(new EditTextUtil(password,
                password_delete));
    }

    /**
     * 添加焦点监听器
     */
    private void setOnFocusChangeListener() {
        name.setOnFocusChangeListener(this);
        password.setOnFocusChangeListener(this);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onClick(View v) {
        switch (v.getId()) {
            // Password mode shows the password block and the forgot-password link. It sets
            // loginModel to 1 and rechecks the button, because the required second field differs
            // between modes.
            case R.id.login_select_acc:
                dynamicContent.setVisibility(View.GONE);
                staticContent.setVisibility(View.VISIBLE);
                accountBtn.setBackground(ContextCompat.getDrawable(this,R.drawable.shape_bg_blue_conner_20));
                codeBtn.setBackgroundColor(ContextCompat.getColor(this,R.color.image_pick_title_btn_normal));
                accountBtn.setTextColor(ContextCompat.getColor(this,R.color.white));
                codeBtn.setTextColor(ContextCompat.getColor(this,R.color.black));
                tv_regetpwd.setVisibility(View.VISIBLE);
                loginModel = 1;
                isCanLogin();
                break;
            case R.id.login_select_code:
                // SMS mode shows the code block, hides the password block and the forgot-password
                // link with INVISIBLE, sets loginModel to 2 and rechecks the button.
                dynamicContent.setVisibility(View.VISIBLE);
                staticContent.setVisibility(View.INVISIBLE);
                codeBtn.setBackground(ContextCompat.getDrawable(this,R.drawable.shape_bg_blue_conner_20));
                accountBtn.setBackgroundColor(ContextCompat.getColor(this,R.color.image_pick_title_btn_normal));
                accountBtn.setTextColor(ContextCompat.getColor(this,R.color.black));
                codeBtn.setTextColor(ContextCompat.getColor(this,R.color.white));
                tv_regetpwd.setVisibility(View.INVISIBLE);
                loginModel = 2;
                isCanLogin();
                break;
            case R.id.ib_getcode:
                // The SMS code is requested only after the captcha succeeds. On success the
                // callback stores the validate token in errmsg and posts message 101, which makes
                // the handler call getcode. On failure it stores the error text and posts 102,
                // which shows a toast.
                WYCaptcha mWYCaptcha = new WYCaptcha(this);
                mWYCaptcha.callBack = new WYCallBackInterface() {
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
                mWYCaptcha.show();
                break;
            case R.id.btn_login:
                checklogin();
                break;
            case R.id.tv_login_regetpwd:
                Intent forget = new Intent(this, ForgetPasswodActivity.class);
                startActivity(forget);
                break;
            case R.id.tv_login_regist:
                Intent register = new Intent(this, RegisterNewActivity.class);
                startActivity(register);
                break;
            case R.id.tv_login_routing:
                // Opens the first of the two environment dialogs; see setEnvironment for how the
                // choice is turned into routing values.
                setEnvironment(0);
                break;
            case R.id.tv_login_h5download:
                // Either button sets DownloadSwitch off or on, marks NotDownload true, then wipes
                // local data and exits through cleanData.
                PromptManager.showSureDialog(this, "是否打开或者关闭下载H5包的功能", "关闭", "打开", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Preferences.putBoolean(LoginActivity.this, "Setting", "DownloadSwitch", false);
                        Preferences.putBoolean(LoginActivity.this, "Setting", "NotDownload", true);
                        cleanData();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Preferences.putBoolean(LoginActivity.this, "Setting", "DownloadSwitch", true);
                        Preferences.putBoolean(LoginActivity.this, "Setting", "NotDownload", true);
                        cleanData();
                    }
                });
                break;
            case R.id.tv_login_clean:
                // Clears every "Setting" preference before the full data wipe.
                Preferences.clear(this, "Setting");
                cleanData();
                break;
            case R.id.top_back:
                // Back always leads to the main page. The soft keyboard is hidden only when some
                // view has focus, because getCurrentFocus can return null.
                Intent intent = new Intent(this, MainPageActivity.class);
                startActivity(intent);
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null)
                    inputMethodManager.hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                finish();
                break;
            case R.id.tv_top_right:
                PhoneUtils.callPhone(LoginActivity.this, "4000-123-456", "咨询电话");
                break;
        }
    }

    /**
     * Deletes the contents of the private "CustomerRes" directory and of the download folder,
     * clears the message, user and location preferences, then calls AppExit. It is the last data
     * step in each of its callers.
     */
    private void cleanData() {
        File dir = getDir("CustomerRes", MODE_PRIVATE);
        FileUtils.deleteAllFile(dir.getAbsolutePath());
        FileUtils.deleteAllFile(FileUtils.DOWNLOAD);

        Preferences.clear(this, "MsgCentre");
        Preferences.clear(this, "UserInfo");
        Preferences.clear(this, "Location");
        AppManager.getAppManager().AppExit();
    }

    /**
     * The choice takes two steps. With type 0, array 1 is shown: item 0 applies routing (1,1,1)
     * directly, and any other item is stored in choiceType and reopens the dialog with type 1.
     * With type 1, array 2 is shown when choiceType is 1, otherwise array 3, and the picked item
     * sets the routing. For example, choiceType 1 with item 0 gives (2,2,2), and choiceType 2 with
     * item 1 gives (2+1+2, 3, 3) = (5,3,3).
     */
    private void setEnvironment(final int type) {
        if (type == 0) {
            items = getResources()
                    .getStringArray(R.array.EnvironmentConfiguration1);
        } else if (choiceType == 1) {
            items = getResources()
                    .getStringArray(R.array.EnvironmentConfiguration2);
        } else {
            items = getResources()
                    .getStringArray(R.array.EnvironmentConfiguration3);
        }
        SingleChoiceDialog dialog = new SingleChoiceDialog(this);
        dialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses first, because this callback may open the second dialog.
                dialog.dismiss();
                if (type == 0 && which == 0) {
                    initApp(1, 1, 1);
                } else if (type == 1) {
                    if (choiceType == 1) {
                        initApp(choiceType + which + 1, choiceType + 1, choiceType + 1);
                    } else {
                        initApp(choiceType + which + 2, choiceType + 1, choiceType + 1);
                    }
                } else {
                    choiceType = which;
                    setEnvironment(1);
                }
            }
        });
        dialog.show();
    }

    /**
     * Compares the requested triple with the stored ConnectType, MessageType and UploadType. An
     * identical triple only shows a toast; otherwise the triple is stored, settings are cleared
     * and local data is wiped before exit. With nothing stored, all three read 0, so any offered
     * choice counts as a change.
     */
    private void initApp(int type1, int type2, int type3) {
        int ConnectType = Preferences.getInt(this, "routing", "ConnectType", 0);
        int MessageType = Preferences.getInt(this, "routing", "MessageType", 0);
        int UploadType = Preferences.getInt(this, "routing", "UploadType", 0);

        if (ConnectType == type1 && MessageType == type2 && UploadType == type3) {
            PromptManager.showToast(this, "所切换的接口与当前一致");
        } else {
            Preferences.putInt(this, "routing", "ConnectType", type1);
            Preferences.putInt(this, "routing", "MessageType", type2);
            Preferences.putInt(this, "routing", "UploadType", type3);
            Preferences.clear(this, "Setting");
            cleanData();
            AppManager.getAppManager().AppExit();
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the hardware back key down the same path as the toolbar back icon, so it opens the
        // main page and finishes this screen.
        onClick(back);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void isCanLogin() {
        if (loginModel == 1) {
            if (name.getText().length() > 10 && password.getText().length() > 0) {
                btn_login.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_bg_blue));
                btn_login.setEnabled(true);
                return;
            }
        } else if (loginModel == 2) {
            if (name.getText().length() > 10 && inputCode.getText().length() > 0) {
                btn_login.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_bg_blue));
                btn_login.setEnabled(true);
                return;
            }
        }
        btn_login.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_ban));
        btn_login.setEnabled(false);
    }

    /**
     * 先本地判断用户名和密码
     */
    private void checklogin() {
        // In password mode, an empty account or password shows a prompt instead of sending. SMS
        // mode skips this check; its button is enabled only once isCanLogin has seen both fields
        // filled.
        boolean isok = true;
        String username = name.getText().toString();
        String pd = password.getText().toString();
        if (loginModel==1) {
            if (StringUtil.isEmpty(username)) {
                isok = false;
            } else if (StringUtil.isEmpty(pd)) {
                isok = false;
            }
            if (isok) {
                // 登录
                gotocheckuser(StringUtil.StrTrim(username), pd);
            } else {
                PromptManager
                        .showKownDialog(this, "请输入账号和密码", "知道了");
            }
        } else {
            // 登录
            gotocheckuser(StringUtil.StrTrim(username), pd);
        }
    }

    /**
     * The last submitted account and password, written to preferences once the GET_INFO reply
     * arrives.
     */
    private String uname;
    private String pad;


    /**
     * 登录以及获取个人详情的网络请求
     */
    private void gotocheckuser(final String uname, final String pad) {
        // Both modes show a non-cancelable progress dialog that stays up through the GET and
        // GET_INFO replies. Password mode posts Username and Password as form fields. SMS mode
        // posts only Username and puts the typed code in the verifyCode query parameter of
        // ONLOGIN2. Both use tag GET, so okCallback handles the reply the same way.
        this.uname = uname;
        this.pad = pad;
        if (loginModel == 1) {//密码登录
            // 登录动画
            PromptManager.showProgressNoCancleDialog(LoginActivity.this, null, "正在登录,请稍候....");
            //请求数据
            IFormbody body = new IFormbody.Builder().add("Username", uname)
                    .add("Password", pad).build();

            new OkHttpHelp(this).post(ConstantValues.uri.ONLOGIN, body, GET, okCallback);
        } else {//短信验证码登陆
            // 登录动画
            PromptManager.showProgressNoCancleDialog(LoginActivity.this, null, "正在登录,请稍候....");
            //请求数据
            IFormbody body = new IFormbody.Builder().add("Username", uname).build();
            String url = ConstantValues.uri.ONLOGIN2+"?verifyCode="+inputCode.getText().toString();
            new OkHttpHelp(this).post(url, body, GET, okCallback);
        }
    }


    @Override
    protected void onDestroy() {
        // PromptManager.dialog is a shared static dialog; it is dismissed here so a dialog opened
        // by this screen is not left showing after it is destroyed.
        if (PromptManager.dialog != null) {
            if (PromptManager.dialog.isShowing()) {
                PromptManager.dialog.dismiss();
            }
        }
        // Cancels pending login and detail requests by tag so their callbacks do not run after
        // destruction; codeHttp stays null until a code has been requested.
        new OkHttpHelp(this).cancelTag(GET);
        new OkHttpHelp(this).cancelTag(GET_INFO);
        if (codeHttp != null) {
            codeHttp.cancelTag(TEN);
        }
        // Stops the countdown so its ticks no longer update ib_getcode.
        if (count != null) {
            count.cancel();
        }
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    // okhttp请求的回调
    private OkStringCallBack okCallback = new OkStringCallBack(null) {
        @Override
        public void onFailure(Object tag, IOException e) {
            PromptManager.closeProgressDialog();
            PromptManager.showToast(LoginActivity.this, R.string.fail_message);
            if (TEN.equals(tag)) {
                // cancel stops the ticking, and calling onFinish directly restores the button
                // label and enables it, so the user can retry without waiting out the 60 seconds.
                count.cancel();
                count.onFinish();
            }
        }

        @Override
        public void onResponse(Object tag, Response r, String t) {
            if (GET.equals(tag)) {
                // An unparseable reply (null bean) and Status false both end the attempt with a
                // dialog; only Status true continues.
                loginfo = GsonUtils.jsonToBean(t, LoginInfo.class);
                if (loginfo != null) {
                    if (loginfo.Status) {
                        // On success it clears the shared OkHttp state, saves the user info, then
                        // requests account details; the progress dialog stays open until the
                        // GET_INFO reply.
                        MyApplication.getInstance().clearOkhttp();
                        loginfo.saveUserInfo(LoginActivity.this, loginfo);
                        getInfo();
                    } else {
                        PromptManager.closeProgressDialog();
                        PromptManager.showKownDialog(LoginActivity.this, loginfo.Message, "知道了");
                    }
                } else {
                    PromptManager.closeProgressDialog();
                    PromptManager.showKownDialog(LoginActivity.this, "登录失败", "知道了");
                }
            } else if (GET_INFO.equals(tag)) {//登录后获取个人详情
                // Account details are optional here: a null parse still goes on using loginfo
                // alone.
                PromptManager.closeProgressDialog();
                CurrentAccountInfo info = GsonUtils.jsonToBean(t, CurrentAccountInfo.class);
                if (info != null) {
                    Preferences.putBoolean(LoginActivity.this, "UserInfo", "ISLOANSUCCESSFULLYMODE", info.IsLoanSuccessfullyMode);
                    Preferences.putString(LoginActivity.this, "UserInfo", "GENDER", info.Gender);
                    Preferences.putBoolean(LoginActivity.this, "UserInfo", "IsInRongCatService", info.IsInRongCatService);
                    Preferences.putBoolean(LoginActivity.this, "UserInfo", "IsInExpertService", info.IsInExpertService);
                }

                if (null != loginfo) {
                    // A required password change passes the typed password to SetNewPswActivity as
                    // Oldpassword and clears the field, skipping the account saving and navigation
                    // below.
                    if (loginfo.Result.NeedChangePassword) {
                        Intent intent = new Intent(LoginActivity.this, SetNewPswActivity.class);
                        intent.putExtra("Oldpassword", password.getText().toString());
                        startActivity(intent);
                        password.setText("");
                    } else {
                        loginfo.saveUserInfo(LoginActivity.this, loginfo);

                        Preferences.putString(LoginActivity.this, "UserInfo", "USERNAME", uname);
                        Preferences.putString(LoginActivity.this, "UserInfo", "PASS", pad);
                        Preferences.putString(LoginActivity.this, "user_account",
                                "user_account", uname);


                        // With isForget set, the gesture state is cleared before the check below,
                        // so the user goes to MainPageActivity and then to the gesture reset
                        // screen rather than to UnlockActivity.
                        if (isForget) {
                            Preferences.putBoolean(LoginActivity.this,
                                    "have_Gesture", "have_Gesture", false);
                            Preferences.clearLockState(LoginActivity.this);
                        }

                        if (Preferences.getBoolean(LoginActivity.this,
                                "have_Gesture", "have_Gesture", false)) {
                            Intent intent = new Intent(LoginActivity.this,UnlockActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(LoginActivity.this,MainPageActivity.class);
                            startActivity(intent);
                        }
                        // Finishes 100 ms later, after the next activities have been started.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 100);


                        if (isForget) {
                            Intent intent = new Intent(LoginActivity.this,ResetGesturePasswordActivity.class);
                            intent.putExtra("IsUpdate", false);
                            intent.putExtra("isForget", isForget);
                            startActivity(intent);
                        }
                    }
                } else {
                    PromptManager
                            .showKownDialog(LoginActivity.this, "登录失败", "知道了");
                }
            }else if (TEN.equals(tag)) {
                // The SMS-request reply is read as JSON. Only Status false is acted on: it shows
                // the server Message and resets the countdown so another code can be requested.
                JsonObject jsonObject = new JsonParser().parse(t).getAsJsonObject();
                boolean  resu=jsonObject.get("Status").getAsBoolean();
                if (!resu){
                    PromptManager.showKownDialog(LoginActivity.this,jsonObject.get("Message").getAsString(),"知道了");
                    count.cancel();
                    count.onFinish();
                }
            }

        }
    };

    /**
     * Shared between the captcha callback and getcode. After a captcha success it holds the
     * validate token that getcode appends to the SMS request.
     */
    String errmsg = "";//验证成功时为返回的validate，失败时为错误信息
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 101:
                    getcode();
                    break;
                case 102:
                    PromptManager.showToast(LoginActivity.this, errmsg);
                    break;
            }
        }

    };

    /**
     * Countdown for the code button: the button stays disabled while it runs, each tick shows the
     * whole seconds left, and finishing restores the label and enables the button.
     */
    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // Disabling in the constructor locks the button as soon as getcode creates the timer,
            // even before start is called.
            ib_getcode.setEnabled(false);
        }

        //在倒计时完成时被调用
        @Override
        public void onFinish() {
            ib_getcode.setButtonColor(Color.parseColor("#77C1FE"));
            ib_getcode.setText("获取验证码");
            ib_getcode.setEnabled(true);
        }

        //在倒计时过程中被调用
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates; for example, 45,600 ms left shows 45 seconds.
            ib_getcode.setText((millisUntilFinished / 1000) + "秒后重新获取");
        }
    }

    MyCount count;
    private OkHttpHelp codeHttp;

    /**
     * Cancels any running countdown so two timers never update the button, then starts a 60-second
     * timer ticking each second. It then posts the SMS request with tag TEN and no body, appending
     * the account text and the errmsg token to the GetSmsVerification URL.
     */
    void getcode() {
        recordtime = getsystemtime();
        ib_getcode.setButtonColor(Color.parseColor("#BBE0FD"));
        if (count != null) {
            count.cancel();
        }
        count = new MyCount(1000*60, 1000);
        count.start();
        codeHttp = new OkHttpHelp(this);
        codeHttp.post(ConstantValues.uri.GetSmsVerification + name.getText() + "&validate=" + errmsg, null, TEN, okCallback);
    }

    //请求验证码的时间
    long recordtime = 0;

    /**
     * Returns the current wall-clock time in milliseconds, read through Calendar.
     */
    private long getsystemtime() {
        Calendar calendar = Calendar.getInstance();
        long time = calendar.getTime().getTime();
        return time;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // A delete button appears only if its field is non-empty when it gains focus, and losing
        // focus always hides it. Its click listener is set again on each gain and clears only that
        // field.
        switch (v.getId()) {
            case R.id.edit_login_username:
                if (v.hasFocus()) {
                    if (!TextUtils.isEmpty(name.getText().toString())) {
                        username_delete.setVisibility(View.VISIBLE);
                        username_delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                name.setText("");
                            }
                        });
                    }
                } else {
                    username_delete.setVisibility(View.GONE);
                }
                break;
            case R.id.edit_login_password:
                if (v.hasFocus()) {
                    if (!TextUtils.isEmpty(password.getText().toString())) {
                        password_delete.setVisibility(View.VISIBLE);
                        password_delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                password.setText("");
                            }
                        });
                    }
                } else {
                    password_delete.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Second step of a login, sent only after a successful GET reply; its GET_INFO tag routes the
     * reply to the account-detail branch of okCallback.
     */
    private void getInfo() {
        new OkHttpHelp(this).get(ConstantValues.uri.CURRENT_ACCOUNT, GET_INFO, okCallback);
    }

}
