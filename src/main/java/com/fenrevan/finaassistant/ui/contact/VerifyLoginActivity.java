/*
 * Screen where the user requests a verification code for the phone number passed in the Intent,
 * types it, and then asks for call records. A Handler drives two one-second timers: message 1
 * steps the code button's countdown through setCountdown, and message 2 steps setFinishdown, which
 * closes the screen when its counter runs out. onCreate must call initView before initListener,
 * because the listener setup uses the views that initView looks up. The call-records button is
 * enabled only while the input field holds text.
 */
package com.fenrevan.finaassistant.ui.contact;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.widget.IButton;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;

import okhttp3.Response;

/**
 * 填写验证码
 */
public class VerifyLoginActivity extends BaseActivity implements View.OnClickListener{

    private IButton iv_verify_code;
    private TextView tv_number, tv_callrecords, title;
    private ImageView back;
    private EditText tv_input_code;
    /**
     * input_count is the number of seconds left on the code button and drops by one each tick;
     * finish_count is the number of one-second ticks left before the screen closes itself.
     */
    private int input_count, finish_count = 10;
    private String CreditApplicationId, OwnerPersonMobilePhone;

    /**
     * Built on the UI thread, so its messages run there and may update views. Message 1 re-enters
     * setCountdown and message 2 re-enters setFinishdown; each of those methods posts its own next
     * message one second ahead.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    setCountdown(1);
                    break;
                case 2:
                    setFinishdown();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_verify_login);
        CreditApplicationId = getIntent().getStringExtra("CreditApplicationId");
        OwnerPersonMobilePhone = getIntent().getStringExtra("OwnerPersonMobilePhone");
        initView();
        initListener();
        // Starts the auto-close timer. With finish_count at 10, this call and nine handler ticks
        // bring it down to 0, and the tick at about ten seconds calls finish().
        setFinishdown();

    }

    @Override
    protected void onDestroy() {
        // Drops pending countdown and close messages so neither runs after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void getData1() {
    }

    private void getData2() {
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.top_back);

        back.setImageResource(R.drawable.generic_icon_back_click);
        back.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 11));
        title = (TextView) findViewById(R.id.top_title);
        iv_verify_code = (IButton) findViewById(R.id.verify_login_iv_verify_code);
        tv_number = (TextView) findViewById(R.id.verify_login_tv_number);
        tv_input_code = (EditText) findViewById(R.id.verify_login_tv_input_code);
        tv_callrecords = (TextView) findViewById(R.id.verify_login_tv_callrecords);
    }

    private void initListener() {
        title.setText("从运营商获取通话记录");
        tv_number.setText(OwnerPersonMobilePhone);

        back.setOnClickListener(this);
        iv_verify_code.setOnClickListener(this);
        tv_callrecords.setOnClickListener(this);
        tv_input_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text turns the call-records button blue and enables it; clearing
                // the field greys it out and disables it again.
                if(TextUtils.isEmpty(s.toString())){
                    tv_callrecords.setBackgroundColor(Color.parseColor("#dbdbdb"));
                    tv_callrecords.setEnabled(false);
                }else{
                    tv_callrecords.setBackgroundColor(Color.parseColor("#46afff"));
                    tv_callrecords.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.verify_login_iv_verify_code:                  //点击获取密码
                getVerifyCode(60);
                break;
            case R.id.verify_login_tv_callrecords:                  //点击获取通话记录
                // Disabled before the request so a second tap cannot start it again; only new
                // typing in the code field re-enables it.
                tv_callrecords.setEnabled(false);
                getData2();
                break;
            case R.id.top_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Disables and greys the button, shows the first tick at once, and sends the code request only
     * when time is non-zero. With 0, the button shows 0s and is re-enabled within the same call.
     */
    private void getVerifyCode(int time) {
        input_count = time;
        iv_verify_code.setEnabled(false);
        iv_verify_code.setButtonColor(Color.parseColor("#dbdbdb"));
        setCountdown(1);
        if(time!=0){
            getData1();
        }
    }

    /**
     * 获取倒计时时间
     */
    private void setCountdown(int type) {
        // Each tick shows the remaining seconds, then either schedules the next tick or restores
        // the button. From 60 it shows 60s down to 0s over 61 ticks, the label is then replaced,
        // and input_count ends at -1. The type argument is not read.
        iv_verify_code.setText(input_count + "s");
        if (input_count > 0) {
            handler.sendEmptyMessageDelayed(1, 1000);
        } else {
            iv_verify_code.setEnabled(true);
            iv_verify_code.setButtonColor(Color.parseColor("#46afff"));
            iv_verify_code.setText("获取随机密码");
        }
        input_count--;
    }

    /**
     * Closes the activity once the counter is 0; otherwise it schedules the next message 2 and
     * decrements the counter.
     */
    private void setFinishdown() {
        if(finish_count == 0){
            finish();
            return;
        }
        handler.sendEmptyMessageDelayed(2, 1000);
        finish_count--;
    }

    private OkStringCallBack okCallback = new OkStringCallBack(this) {

        @Override
        public void onResponse(Object tag, Response response, String t) {

        }

        @Override
        public void onFailure(Object tag, IOException e) {

        }
    };
}
