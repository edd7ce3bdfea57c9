/*
 * Result screen that shows success or failure of an apply, open, upgrade or payment action, chosen
 * by the SHOW_TYPE extra, and decides where the user goes next. The Status extra picks the success
 * or failure text, icon and color. The Done button and system back both run onBackPressed, which
 * closes a different part of the activity stack for each type.
 */
package com.fenrevan.finaassistant.pay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.utils.AppManager;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.activity.ApplyDetailActivity;
import com.ui.visual.main.activity.MainPageActivity;

import java.util.Stack;

public class ReferralResultActivity extends BaseActivity {

    /**
     * Values of the SHOW_TYPE extra; TAG_APPLY is also the default when the extra is missing.
     */
    public static final int TAG_APPLY = 1;
    public static final int TAG_RECOMMEND = 2;
    public static final int TAG_UP = 3;
    public static final int TAG_PAY = 4;
    private TextView referral_result_tv_result, referral_result_tv_tip;
    private ImageView referral_result_iv_result;
    private ToolBarUtil barUtil;
    private boolean status;
    private int tag;
    private String showMessage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_referral_result);
        status = getIntent().getBooleanExtra("Status", false);
        initView();
    }

    private void initView() {
        // These defaults equal the TAG_RECOMMEND texts, so an unknown type shows the open texts.
        String str1 = "开通成功";
        String str2 = "开通失败";
        tag = getIntent().getIntExtra("ActivityTransmitKey.SHOW_TYPE", TAG_APPLY);
        showMessage = getIntent().getStringExtra("message");
        if (tag == TAG_APPLY) {
            str1 = "申请成功";
            str2 = "申请失败";
        } else if (tag == TAG_RECOMMEND) {
            str1 = "开通成功";
            str2 = "开通失败";
        } else if (tag == TAG_UP) {
            str1 = "升级成功";
            str2 = "升级失败";
        } else if (tag == TAG_PAY) {
            str1 = "支付成功";
            str2 = "支付失败";
        }
        // A message extra replaces only the failure text, so it is shown in the body only when
        // status is false.
        if (showMessage != null)
            str2 = showMessage;
        barUtil = new ToolBarUtil(this);
        barUtil.setToolBar("", this, "完成", this);
        barUtil.getBack().setVisibility(View.GONE);
        referral_result_iv_result = (ImageView) findViewById(R.id.referral_result_iv_result);
        referral_result_tv_result = (TextView) findViewById(R.id.referral_result_tv_result);
        referral_result_tv_tip = (TextView) findViewById(R.id.referral_result_tv_tip);
        barUtil.getTitle().setText(status ? str1 : str2);
        // Overrides the title set just above whenever a message is present, whatever the status.
        if (showMessage != null)
            barUtil.getTitle().setText("支付失败");
        referral_result_tv_result.setText(status ? str1 : str2);
        referral_result_tv_result.setTextColor(status ? Color.parseColor("#1a1a1a") : Color.parseColor("#ff0000"));
        referral_result_iv_result.setImageResource(status ? R.drawable.ic_verification_pass : R.drawable.ic_verification_fail);
        // The extra tip is shown only for a successful application.
        referral_result_tv_tip.setVisibility(tag == TAG_APPLY && status ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_tv_right://完成
                // Done shares the back handling.
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super is never called, so back never simply pops this screen; each type decides what to
        // close.
        if (tag == TAG_APPLY) {
            Stack<Activity> stackes = AppManager.getAppManager().getStack();
            // Walks the stack from the top and finishes every activity other than result screens
            // until it reaches ApplyDetailActivity, then finishes itself. If no
            // ApplyDetailActivity is found, every other non-result activity is finished.
            for (int i = stackes.size() - 1; i >= 0; i--) {
                Activity activity = stackes.get(i);
                if (activity == null)
                    continue;
                if (activity.getClass().equals(ApplyDetailActivity.class))
                    break;
                if (!activity.getClass().equals(ReferralResultActivity.class))
                    AppManager.getAppManager().finishActivity(activity);
            }
            finish();
        } else if (tag == TAG_PAY) {
            Stack<Activity> stacks = AppManager.getAppManager().getStack();
            // Matches by simple class name; each matching payment screen is finished, then this
            // one.
            for (Activity activity : stacks) {
                String simpleName = activity.getClass().getSimpleName();
                if (simpleName.equals("ProtocolPayActivity") || simpleName.equals("VerificationPayActivity")) {
                    activity.finish();
                }
            }
            finish();
        } else {
            // Other types open the main page without finishing this activity here.
            Intent intentMain = new Intent(this, MainPageActivity.class);
            startActivity(intentMain);
        }
    }
}
