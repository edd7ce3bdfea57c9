/*
 * Drives a carrier login form for fetching call records: it reads the CreditApplicationId extra,
 * binds the views, and wires clicks and text watchers. Two text watchers set input_ok and
 * image_ok, and changeLogin turns the login button blue and enabled only when both fields hold
 * text. The two code buttons start 60-second countdowns driven by the shared handler, which
 * reposts messages 1 and 2 to itself once a second, and onDestroy clears those pending messages.
 * Network work goes through getData1 to getData4, which are called at start, on each code request
 * and on login.
 */
package com.fenrevan.finaassistant.ui.contact;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.widget.IButton;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;

import okhttp3.Response;

/**
 * Description :运营商登陆界面
 */
public class OperatorLoginActivity extends BaseActivity implements View.OnClickListener {
    //控件
    private ImageView back;
    private TextView title;
    private View loading;
    private View rl_input_area;//隐藏布局
    private View rl_image_area;//隐藏布局
    private IButton iv_verify_code;//随机验证按钮
    private ImageView iv_verify_image;//验证图片
    private TextView tv_number;//手机号码
    private EditText tv_input_code;//随机输入框
    private EditText tv_image_code;//验证码输入框
    private TextView tv_login;//登陆按钮

    //其他字段
    private String CreditApplicationId;
    private boolean isBack = false;//判断是否已经走了Back方法

    private OkStringCallBack okCallback = new OkStringCallBack(this) {
        @Override
        public void onResponse(Object tag, Response response, String t) {

        }

        @Override
        public void onFailure(Object tag, IOException e) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_operator_login);
        // getStringExtra returns null when the starting Intent carries no such extra; nothing here
        // checks for that.
        CreditApplicationId = getIntent().getStringExtra("CreditApplicationId");//信用申请Id

        // initView must run before initListener, because initListener dereferences title, back and
        // the other views that initView looks up. Called the other way round, it throws a
        // NullPointerException.
        initView();
        initListener();
        getData1();
    }

    private void getData1() {
    }

    private void getData2() {
    }

    private void getData3() {
    }

    private void getData4() {
    }

    //设置监听
    private void initListener() {
        title.setText("从运营商获取通话记录");
        back.setOnClickListener(this);
        iv_verify_code.setOnClickListener(this);//随机验证码点击事件
        iv_verify_image.setOnClickListener(this);//验证图片点击事件
        tv_login.setOnClickListener(this);
        tv_input_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Records whether the random-password field is empty. Every edit recomputes the
                // login button state through changeLogin.
                if (TextUtils.isEmpty(s.toString())){
                    input_ok = false;
                }else {
                    input_ok = true;
                }
                //根据标记改变登陆按钮颜色
                changeLogin();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        tv_image_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule for the image-code field: each edit updates image_ok and then
                // re-evaluates the login button.
                if (TextUtils.isEmpty(s.toString())){
                    image_ok = false;
                }else {
                    image_ok = true;
                }
                //根据标记改变登陆按钮颜色
                changeLogin();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    //两个均为true 才能登录
    private boolean input_ok = false;//随机框是否有输入内容
    private boolean image_ok = false;//验证框是否有输入内容
    /**
     * Login needs both fields to be non-empty. For example, if the random password is typed but
     * the image code is blank, image_ok is false, so the button turns grey (#dbdbdb) and is
     * disabled. Typing one image character flips it to blue (#46afff) and enabled.
     */
    private void changeLogin() {
        if (input_ok && image_ok){
            //字符不为空
            tv_login.setBackgroundColor(Color.parseColor("#46afff"));
            tv_login.setEnabled(true);
        }else {
            //字符为空
            tv_login.setBackgroundColor(Color.parseColor("#dbdbdb"));
            tv_login.setEnabled(false);
        }
    }

    //初始化view
    private void initView(){
        back = (ImageView) findViewById(R.id.top_back);
        back.setImageResource(R.drawable.generic_icon_back_click);
        // Padding of 10, 9, 10 and 11 dp (left, top, right, bottom) is converted to pixels for the
        // screen density.
        back.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 11));
        title = (TextView) findViewById(R.id.top_title);
        loading = findViewById(R.id.view_loading);
        //布局
        rl_input_area = findViewById(R.id.operator_login_rl_input_area);
        rl_image_area = findViewById(R.id.operator_login_rl_image_area);
        //控件
        iv_verify_code = (IButton) findViewById(R.id.operator_login_iv_verify_code);
        iv_verify_image = (ImageView) findViewById(R.id.operator_login_iv_verify_image);
        tv_number = (TextView) findViewById(R.id.operator_login_tv_number);
        tv_input_code = (EditText) findViewById(R.id.operator_login_tv_input_code);
        tv_image_code = (EditText) findViewById(R.id.operator_login_tv_image_code);
        tv_login = (TextView) findViewById(R.id.operator_login_tv_login);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //返回按钮
            case R.id.top_back:
                goBack();
                break;
            //随机验证码点击事件：
            case R.id.operator_login_iv_verify_code:
                Log.i("111","点击了获取随机密码");
                // Starts a 60-second cooldown on the random-password button and requests the code.
                getVerifyCode(60);
                break;
            //验证图片点击事件
            case R.id.operator_login_iv_verify_image:
                Log.i("111","点击了获取验证码");
                // A new image-code countdown starts only after the previous one has re-enabled the
                // image; otherwise a dialog tells the user to wait 60 seconds.
                if (iv_verify_image.isEnabled()){
                    getImageCode(60);
                }else {
                    PromptManager.showKownDialog(this,"60s后可以重新获取","我知道了");
                }
                break;
            //登陆按钮
            case R.id.operator_login_tv_login:
                Log.i("111","点击了登录");
                // Disabled to block repeated taps. It is enabled again only when a text watcher
                // fires and changeLogin finds both fields filled.
                tv_login.setEnabled(false);
                getData4();
                break;
        }
    }

    //获取验证码倒计时
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Messages 1 and 2 are the per-second ticks that setCountdown reposts for the
            // random-password and image countdowns; message 0 reruns getData1. The no-argument
            // Handler binds to the looper of the thread that created the activity (the main
            // thread), so ticks may touch views.
            switch (msg.what){
                case 0:
                    getData1();
                    break;
                case 1:
                    setCountdown(1);
                    break;
                case 2:
                    setCountdown(2);
                    break;
            }
        }
    };
    /**
     * Seconds left on the random-password countdown. It drops by one per tick and ends at -1.
     */
    private int input_count;
    private void getVerifyCode(int time) {
        input_count = time;
        iv_verify_code.setEnabled(false);
        iv_verify_code.setButtonColor(Color.parseColor("#dbdbdb"));
        setCountdown(1);
        // With time 0, the first tick only resets the button and no getData2 request is made.
        if (time != 0){
            getData2();
        }
    }

    private int image_count;
    private void getImageCode(int time) {
        image_count = time;
        // The image shows no countdown text; its disabled state is the only sign of the cooldown.
        iv_verify_image.setEnabled(false);
        setCountdown(2);
        if (time != 0){
            getData3();
        }
    }

    /**
     * Trace for getVerifyCode(60): the first call shows "60s", posts message 1 for one second
     * later and drops input_count to 59. Each tick repeats this, so the label reads 60s down to
     * 1s. On the tick where the count is 0, it sets "0s", then re-enables the button, restores the
     * blue colour and the "获取随机密码" label, and leaves the count at -1 without reposting. Type 2
     * runs the same cycle for the image but only toggles its enabled state.
     */
    private void setCountdown(int type) {
        if (type == 1){
            iv_verify_code.setText(input_count+"s");
            if (input_count > 0){
                handler.sendEmptyMessageDelayed(1,1000);
            }else {
                iv_verify_code.setEnabled(true);
                iv_verify_code.setButtonColor(Color.parseColor("#46afff"));
                iv_verify_code.setText("获取随机密码");
            }
            input_count--;
        }else if (type == 2){
            if (image_count > 0){
                handler.sendEmptyMessageDelayed(2,1000);
            }else {
                iv_verify_image.setEnabled(true);
            }
            image_count--;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending countdown ticks so none is handled after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Sends the system back key through goBack, so both exits set isBack.
        goBack();
    }

    //公有返回方法
    private void goBack(){
        isBack = true;//走过一次back方法
        finish();
    }
}
