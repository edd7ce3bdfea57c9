/*
 * Shows the outcome of a pre-assessment and, when the product is allowed, lets the user start a
 * loan application. Intent extras decide the image, text and colour, and whether the start button
 * is shown. start() writes the product id and channel into the "Apply" preferences and hands off
 * to CreateApplyCoreLogic; onDestroy clears that group. Responses tagged APPLY either open company
 * choice, offer to complete core data in an H5 page, or show the server message; CREATEAPPLY
 * success shows a toast and sends a local broadcast.
 */
package com.fenrevan.finaassistant.ui.questionnaire;

import android.support.v4.content.LocalBroadcastManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.apply.ChoiceCompanyMainActivity;
import com.fenrevan.finaassistant.ui.h5.activity.H5RongCatActivity;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.widget.IButton;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.CreateApplyCoreLogic;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预评估结果
 *
 */
public class CommitResultActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private TextView title;
    private TextView status;
    private TextView finish;
    private IButton start;
    private ImageView image;
    /**
     * Request tags the callback branches on; both are cancelled in onDestroy.
     */
    private static final String APPLY = "CommitResultActivity.APPLY";
    /**
     * Intent extra keys a caller uses to pass the product and the assessment outcome.
     */
    public static final String PRODUCTNAME = "productName";
    public static final String CUSTOMERPERSONEXISTS = "CustomerPersonExists";
    public static final String ALLOW = "Allow";
    /**
     * Read from the "UserInfo" preferences (USERID), not from the intent; "" when absent.
     */
    private String customerPersonInfoId;
    public static final String FUNDPRODUCTID = "FundProductId";
    public static final String PRODUCTTYPE = "ProductType";
    private String fundProductId;
    private CreateApplyCoreLogic logic;
    private static final String CREATEAPPLY = "CommitResultActivity.CREATEAPPLY";
    /**
     * -1 when the intent carries no product type; passed on unchanged to
     * ChoiceCompanyMainActivity.
     */
    private int productType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quesitionnaire_commit_result);
        // Created before init so that a tap on the start button can call logic.start().
        logic = new CreateApplyCoreLogic(CommitResultActivity.this, 1,
                6);
        init();

    }

    protected void init() {
        back = (ImageView) findViewById(R.id.top_back);
        title = (TextView) findViewById(R.id.top_title);
        status = (TextView) findViewById(R.id.tv_resultText);
        finish = (TextView) findViewById(R.id.tv_top_right);
        start = (IButton) findViewById(R.id.commit);
        image = (ImageView) findViewById(R.id.iv_result);

        back.setOnClickListener(this);
        start.setOnClickListener(this);
        finish.setOnClickListener(this);
        back.setImageResource(R.drawable.generic_icon_back_click);
        back.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 9),
                DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 11));
        finish.setVisibility(View.VISIBLE);
        finish.setText("关闭");
        String productName = getIntent().getStringExtra(PRODUCTNAME);
        title.setText("评估结果");
        boolean customerPersonExists = getIntent().getBooleanExtra(CUSTOMERPERSONEXISTS,
                false);
        boolean allow = getIntent().getBooleanExtra(ALLOW, false);
        customerPersonInfoId = getSharedPreferences("UserInfo", Context.MODE_PRIVATE)
                .getString("USERID", "");
        fundProductId = getIntent().getStringExtra(FUNDPRODUCTID);
        productType = getIntent().getIntExtra(PRODUCTTYPE, -1);

        // Hiding the button means start() can only be reached when allow is true.
        if (!allow) {
            start.setVisibility(View.GONE);
        }
        image.setImageResource(allow ? R.drawable.ic_question_result_yes
                : R.drawable.ic_question_result_no);
        String text;
        if (allow) {
            text = "您适合申请该产品";
        } else {
            text = "你不适合申请该产品";
        }
        status.setText(text);
        // Green for an allowed product, red otherwise, matching the yes/no image chosen above.
        status.setTextColor(allow ? Color.parseColor("#3cc844")
                : Color.parseColor("#ec4d32"));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                // Back and close both report OK to the caller.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.tv_top_right:
                // Closing reports RESULT_OK just as back does.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.commit:
                start();
                break;
            default:
                break;
        }

    }

    private void start() {
        // Values go into the "Apply" preference group, which onDestroy clears, so they only live
        // while this screen exists.
        Preferences.putString(this, "Apply", "FundProductId",
                fundProductId);
        Preferences.putString(this, "Apply", "CreateChannel", "5");// 5为预评估页进入
        logic.start();
    }

    @Override
    protected void onDestroy() {
        Preferences.clear(this, "Apply");// 清除掉
        okHttp.cancelTag(APPLY);
        okHttp.cancelTag(CREATEAPPLY);
        super.onDestroy();
    }

    private OkStringCallBack okCallback = new OkStringCallBack(this) {

        @Override
        public void onResponse(Object tag, Response response, String t) {
            // The progress dialog is closed first so the next screen or dialog is not covered by
            // it.
            if (APPLY.equals(tag)) {
                try {
                    PromptManager.closeProgressDialog();
                    final JSONObject obj = new JSONObject(t);
                    boolean status = obj.getBoolean("Status");
                    String message = obj.getString("Message");
                    String statusCode = obj.getString("StatusCode");
                    // Success opens company choice, passing the product type, CreateChannel 3 and
                    // the fund product id.
                    if (status) {
                        Intent intent1 = new Intent(CommitResultActivity.this,
                                ChoiceCompanyMainActivity.class);
                        intent1.putExtra("productType", productType);
                        intent1.putExtra("CreateChannel", 3);
                        intent1.putExtra("FundProductId", CommitResultActivity.this.fundProductId);
                        startActivity(intent1);
                    } else if ("CustomerPersonCoreData_Unfilled".equals(statusCode)) {// 核心资料为空
                        PromptManager.showSureDialog(CommitResultActivity.this, message, "稍后完善", "完善",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        new H5RongCatActivity().startCoreZH5(CommitResultActivity.this);
                                    }
                                });
                    } else {
                        PromptManager.showKownDialog(CommitResultActivity.this, message + ""
                                + "", "我知道了");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (CREATEAPPLY.equals(tag)) {
                try {
                    JSONObject obj = new JSONObject(t);
                    boolean Status = obj.getBoolean("Status");
                    if (Status) {
                        PromptManager.showToast(CommitResultActivity.this,
                                "恭喜您，借款申请创建成功");
                        // Local broadcast with this action lets other screens in the app refresh
                        // their application lists.
                        Intent update = new Intent(
                                "com.fenrevan.finaassistant.apply.update");
                        LocalBroadcastManager.getInstance(CommitResultActivity.this).sendBroadcast(update);// 发送广播
                    } else {
                        String message = obj.getString("Message");
                        PromptManager.showKownDialog(CommitResultActivity.this, message + ""
                                + "", "我知道了");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(Object tag, IOException e) {
            // A failed APPLY request only closes the progress dialog; a failed CREATEAPPLY request
            // shows a failure toast.
            if (APPLY.equals(tag)) {
                PromptManager.closeProgressDialog();
            } else if (CREATEAPPLY.equals(tag)) {
                PromptManager.showToast(CommitResultActivity.this, "借款申请创建失败");
            }
        }

    };
}
