/*
 * Asks for the account password before the phone number can be changed. The Next button is enabled
 * only while the field is non-empty, and pressing it disables the button, shows a progress dialog
 * and posts the URL-encoded password to the verification endpoint. The shared okCallback closes
 * the dialog and re-enables the button on each server reply or network failure, and opens
 * NewPhoneActivity only when the server reports success. Every request carries the TEN tag, so
 * onDestroy can cancel any still pending. The help icon offers to call customer service.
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

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkCallBack;
import com.fenrevan.finaassistant.entity.ResultInfo;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.widget.IButton;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Response;

public class ChceckPSDActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tag put on each request from this screen, so onDestroy can cancel them as a group.
     */
    private static final String TEN = "ChceckPSDActivity.TEN";
    EditText et_checkpassword;
    IButton check_ib_next;
    boolean flag = true;
    //title栏
    private View view;
    private ImageView back, right;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_chceck_psd);
        init();
        listener();
    }

    private void init() {
        et_checkpassword = (EditText) findViewById(R.id.et_checkpassword);
        check_ib_next = (IButton) findViewById(R.id.check_ib_next);
        view = findViewById(R.id.top_bar_rv);
        back = (ImageView) findViewById(R.id.top_back);
        right = (ImageView) findViewById(R.id.iv_help);
        title = (TextView) findViewById(R.id.top_title);
        //做不同设置
        back.setImageResource(R.drawable.generic_icon_back_click);
        title.setText("修改手机号码");
        right.setImageResource(R.drawable.customer_service_telephone);
        right.setVisibility(View.VISIBLE);
        // Both icons get the same padding, converted from dp so the touch area scales with screen
        // density.
        back.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 9.0f),
                DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 11.0f));
        right.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 9.0f),
                DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 11.0f));
    }

    private void listener() {
        back.setOnClickListener(this);
        check_ib_next.setOnClickListener(this);
        right.setOnClickListener(this);
        et_checkpassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Any non-empty text, even a single space, enables Next; an empty field greys it
                // out and disables it.
                if (!s.toString().equals("")) {
                    check_ib_next.setButtonColor(Color.parseColor("#008ECC"));
                    check_ib_next.setEnabled(true);
                } else {
                    check_ib_next.setButtonColor(Color.parseColor("#DDDCE1"));
                    check_ib_next.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_ib_next:
                // Disabled before the request so a second tap cannot send a duplicate; okCallback
                // re-enables it.
                check_ib_next.setEnabled(false);
                PromptManager.showProgressDialog(this,"","验证密码中...");
                checkpsd();
                break;
            case R.id.iv_help:
                gotell();
                break;
            case R.id.top_back:
                // getCurrentFocus can be null when no view has focus, so the keyboard is hidden
                // only when one does.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                finish();
                break;
        }
    }

    /**
     * One callback shared by every verification request. It closes the progress dialog first, and
     * both reply branches and the failure path re-enable Next so the user can retry.
     */
    private OkCallBack<ResultInfo> okCallback = new OkCallBack<ResultInfo>(this, ResultInfo.class) {

        @Override
        public void onResponse(Object tag, Response response, ResultInfo response_result) {
            PromptManager.closeProgressDialog();
            // Status true means the password matched; any other reply shows the server's Message
            // in a dialog.
            if (response_result.Status==true) {
                //密码验证通过
                Intent intent = new Intent(ChceckPSDActivity.this, NewPhoneActivity.class);
                startActivity(intent);
            } else {
                PromptManager.showKownDialog(ChceckPSDActivity.this, response_result.Message, "我知道了");

            }
            check_ib_next.setEnabled(true);
        }

        @Override
        public void onFailure(Object tag, IOException e) {
            PromptManager.closeProgressDialog();
            PromptManager.showToast(ChceckPSDActivity.this, R.string.fail_notNetwork);
            check_ib_next.setEnabled(true);
        }
    };

    // 密码验证
    private void checkpsd() {
        // The password is appended to the URL, so it is percent-encoded first: for example "a b&c"
        // becomes "a+b%26c".
        String password = et_checkpassword.getText().toString();
        try {
            password = URLEncoder.encode(password, "utf-8");
            String url = ConstantValues.uri.VERIFYPASSWORD + password;
            // Tagged with TEN so onDestroy can cancel it; the outcome arrives in okCallback.
            okHttp.post(url, null, TEN, okCallback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void gotell() {
        // Confirm dialog: the negative button only dismisses it, and the positive button places
        // the call.
        PromptManager.showSureDialog(this, "示例客服：400-000-0000", "取消", "拨打",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_CALL,
                                Uri.parse("tel:400-000-0000"));
                        // ACTION_CALL needs the CALL_PHONE permission. If it is refused with
                        // SecurityException, ACTION_DIAL opens the dialer with the same number
                        // filled in, and the user places the call.
                        try {
                            startActivity(intent);
                        } catch (SecurityException e) {
                            startActivity(new Intent(Intent.ACTION_DIAL, intent.getData()));
                        }
                        dialog.dismiss();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy so verification requests still pending under TEN are
        // dropped along with the screen.
        okHttp.cancelTag(TEN);
        super.onDestroy();
    }
}
