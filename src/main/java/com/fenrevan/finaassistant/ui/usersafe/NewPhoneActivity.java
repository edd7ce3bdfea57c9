/*
 * Screen where the user enters a new mobile number and moves on to code verification. onCreate
 * runs init and then listener to bind views and handlers, and the text watcher keeps the next
 * button and the clear icon in step with whether the field is empty. Pressing next checks the
 * number with checkMobileNumber, then starts CheckCodeActivity for a result and passes a remaining
 * countdown worked out from maptimecount. When that screen returns, onActivityResult puts the
 * number back into the field and, if the returned flag is set, records its timecount through
 * checktime so a later visit with the same number can resume the countdown.
 */
package com.fenrevan.finaassistant.ui.usersafe;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.widget.IButton;
import com.fenrevan.jinduoduo100.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 类功能描述： 设置新手机号
 */
public class NewPhoneActivity extends BaseActivity implements View.OnClickListener {
    private View view;
    private ImageView back,right;
    private TextView title;
    EditText et_newphone;
    IButton new_ib_next;
    ImageView new_iv_cancel;
    /**
     * Keyed by phone number; checktime stores the value and nextpage reads it back as a
     * millisecond timestamp of the last code send. It lives only as long as this activity
     * instance.
     */
    Map<String,Long> maptimecount = new HashMap<String,Long>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_new_phone);

        // init must run before listener, because listener attaches handlers to the views that init
        // looks up.
        init();
        listener();

    }
    private void init(){
        this.view = this.findViewById(R.id.top_bar_rv);
        this.back = (ImageView) this.findViewById(R.id.top_back);
        this.right = (ImageView) this.findViewById(R.id.iv_help);
        this.title = (TextView) this.findViewById(R.id.top_title);
        et_newphone = (EditText) this.findViewById(R.id.et_newphone);
        new_ib_next = (IButton) this.findViewById(R.id.new_ib_next);
        new_iv_cancel = (ImageView)this.findViewById(R.id.new_iv_cancel);


        this.view.setBackgroundColor(Color.parseColor("#ffffff"));
        this.back.setImageResource(R.drawable.generic_icon_back_click);
        this.back.setBackgroundColor(Color.parseColor("#ffffff"));
        this.title.setText("修改手机号码");
        this.right.setImageResource(R.drawable.customer_service_telephone);
        this.right.setBackgroundColor(Color.parseColor("#ffffff"));
        this.right.setVisibility(View.VISIBLE);
        // dip2px turns the density-independent padding into pixels for the current screen, so both
        // top-bar icons get the same touch area on any display.
        back.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 11));
        right.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 11));

    }
    private void listener() {
        this.back.setOnClickListener(this);
        this.new_ib_next.setOnClickListener(this);
        this.right.setOnClickListener(this);
        this.new_iv_cancel.setOnClickListener(this);
        et_newphone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text enables next and shows the clear icon. Emptying the field,
                // including through the cancel icon, disables next again, so nextpage is never
                // reached with an empty string.
                if (!s.toString().equals("")) {
                    new_ib_next.setButtonColor(Color.parseColor("#008ECC"));
                    new_iv_cancel.setVisibility(View.VISIBLE);
                    new_ib_next.setEnabled(true);

                } else {
                    new_ib_next.setButtonColor(Color.parseColor("#DDDCE1"));
                    new_iv_cancel.setVisibility(View.GONE);
                    new_ib_next.setEnabled(false);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    // 回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result carries the number, a timecount and an isenabled flag. A missing timecount
        // reads as 0 and a missing flag as false; in that case the field is refilled but nothing
        // is recorded.
        String number = data.getStringExtra("number");
        long timecount = data.getLongExtra("timecount",0);
        boolean flag = data.getBooleanExtra("isenabled", false);
        et_newphone.setText(number);
        if(flag) {
            checktime(number,timecount);
        }

    }

    /*
    *记录当前手机号发送验证码的时间
     */
    private void checktime(String number,long timecount){
        // The first value for a number is always stored. After that it is replaced only when more
        // than 60000 ms have passed since the stored value: with a value stored at t, a new result
        // at t+30 s is ignored and one at t+61 s overwrites it.
        if(maptimecount.get(number)==null){
           maptimecount.put(number, timecount);
        }else{
            Long long1 = Calendar.getInstance().getTime().getTime();
            Long long2 = maptimecount.get(number);
            Long time = long1-long2;
            if(time>1000*60){
                maptimecount.put(number, timecount);
            }
        }

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_back:
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The window token comes from the focused view, so the keyboard is hidden only
                // when some view has focus.
                if (this.getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(this
                            .getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                finish();
                break;
            case R.id.iv_help:
                gotell();
                break;
            case R.id.new_iv_cancel:
                // Setting empty text fires the text watcher, which hides this icon and disables
                // next.
                et_newphone.setText("");
                break;
            case R.id.new_ib_next:
                String num = et_newphone.getText().toString();
               if(checkMobileNumber(num)){
                   nextpage(num);
               }else{
                   PromptManager.showKownDialog(this, "手机号码输入错误", "我知道了");
               }
                break;


        }
    }
    /*
    *下一步处理
     */
    private void nextpage(String num) {
        Intent intent =new Intent(this, CheckCodeActivity.class);
        intent.putExtra("number", num);
        // A null or zero entry means no send has been recorded, so the next screen starts with no
        // countdown and sended false.
        if(maptimecount.get(num)!=null&&maptimecount.get(num)!=0){
            Long long1 = Calendar.getInstance().getTime().getTime();
            Long long2 = maptimecount.get(num);
            // Whole seconds since the stored timestamp. For example, a send 25 s ago gives time 25
            // and a remaining timecount of 35, while anything over 60 s passes 0; exactly 60 s
            // also gives 0, through the else branch.
            int time = (int) ((long1-long2)/1000);
            if(time>60){
               intent.putExtra("timecount", 0);
            }else{
               intent.putExtra("timecount", 60-time);
            }

            intent.putExtra("sended", true);
        }else{
            intent.putExtra("timecount", 0);
            intent.putExtra("sended", false);
        }
        // Request code 1; onActivityResult handles the returned data without checking the request
        // or result code.
        startActivityForResult(intent, 1);
    }

    /**
     * 手机号须为以1开头的11位数字
     */
    public static boolean checkMobileNumber(String mobileNumber) {
        boolean flag = false;
        // Any exception thrown while compiling or matching is reported as an invalid number
        // instead of being propagated.
        try {
            // matches() requires the whole input to fit: a leading 1 and ten more digits, 11
            // characters in all. For example, 13800000000 passes, while 1380000000 (ten digits)
            // and 23800000000 fail.
            String check = "^[1][0-9]{10}";
            Pattern regex = Pattern.compile(check);
            Matcher matcher = regex.matcher(mobileNumber);
            flag = matcher.matches();
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }
    private void gotell() {
        PromptManager.showSureDialog(this, "示例客服：4000-000-000",
                "取消", "拨打", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_CALL places the call directly and throws SecurityException when
                        // the call permission is not granted. The fallback opens the dialer with
                        // the same tel: URI, so the user can place the call by hand.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri
                                .parse("tel:4000-000-000"));
                        try {
                            startActivity(intent);
                        } catch (SecurityException e) {
                            startActivity(new Intent(Intent.ACTION_DIAL, intent.getData()));
                        }
                        dialog.dismiss();
                    }
                });
    }
}
