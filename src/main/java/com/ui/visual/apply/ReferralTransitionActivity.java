/*
 * Shows a page that introduces a paid service and lets the user open or upgrade it, with the
 * content chosen by the "TransitionType" intent extra. onCreate sets the per-type fields first,
 * then binds the views, then wires the clicks, so each step can use what the one before it set.
 * Tapping the open button, with the agreement ticked, sends a server check tagged TAG_CHECK. The
 * shared callback then sends the user to the amount page, a warning dialog or the
 * commitment-letter upload, based on the reply. The user id, type and service type are read once
 * and reused by every later request and screen change.
 */
package com.ui.visual.apply;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.manager.DialogManager;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.fragment.CommitmentLetterAddActivity;
import com.fenrevan.finaassistant.pay.OpenPriceList;
import com.fenrevan.finaassistant.pay.ReferralAmountActivity;
import com.fenrevan.finaassistant.ui.recommend.activity.RegisterHistoryActivity;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.FinaManagerDialog;
import com.fenrevan.finaassistant.widget.SingleSelectDialog;
import com.fenrevan.finaassistant.widget.TextBorderView;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.warning.EarlyWarningMainActiviy;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 引导开通页面（融猫&专家）
 */
public class ReferralTransitionActivity extends BaseActivity {
    /**
     * Links the check request to its callback and to the cancellation in onDestroy, so only
     * replies to this request are handled here.
     */
    private static String TAG_CHECK = "ReferralTransitionActivity.TAG_CHECK";
    private int mTransitionType; // 1.融猫   2、3.专家融资
    private int mExplain; //说明
    private String mTitle; //标题
    private String mOpenName; //开通名称
    private String mAgreement; //协议内容
    private String mCustomerPersonInfoId;
    /**
     * The service code sent to the server. Types 2 and 3 share code 2 and differ only in text and
     * image, so the server cannot tell an open from an upgrade.
     */
    private int mServiceType;

    private TextView referralTransitionTvCommitmentLetter;
    private ImageView referralTransitionIvExplain;
    private ImageView referralTransitionIvAgree;
    private TextView referralTransitionTvAgreement;
    private TextBorderView referralTransitionTbOpen;

    /**
     * Starts as true, so the open button goes straight to the server check unless the user first
     * unticks the agreement.
     */
    private boolean mAgree = true; //是否同意用户服务协议
    private ToolBarUtil toolbar2;
    /**
     * Shared price holder, refreshed on create. showClause reads its prices later to fill in the
     * agreement text.
     */
    private OpenPriceList openPriceList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_referral_transition);
        // The refresh is started before anything else, so the prices have the most time to arrive
        // before the user opens the agreement dialog.
        openPriceList = OpenPriceList.instance(this);
        openPriceList.reflash(this);
        // Must run before initView, which reads the title, button label and image chosen here.
        initParameter();
        initView();
        initListener();
    }

    @Override
    protected void onDestroy() {
        // Cancels any check still in flight, so no reply reaches the callback after the activity
        // is gone.
        okHttp.cancelTag(TAG_CHECK);
        super.onDestroy();
    }

    private void initParameter() {
        SharedPreferences user = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // Falls back to an empty id when no user is stored. That empty id is then passed on to the
        // server query and to later screens.
        mCustomerPersonInfoId = user.getString("USERID", "");

        // A missing extra defaults to type 1. Any value other than 1, 2 or 3 leaves the title,
        // image and service type at their Java defaults.
        mTransitionType = getIntent().getIntExtra("TransitionType", 1);

        if (mTransitionType == 1) {
            mServiceType = 1;
            mTitle = "融猫智能推荐";
            mOpenName = "立即开通";
            mExplain = R.drawable.icon_referral_transition01;
            mAgreement = getResources().getString(R.string.agreement_rongcat);
        } else if (mTransitionType == 2) {
            mServiceType = 2;
            mTitle = "专家融资服务";
            mOpenName = "立即开通";
            mExplain = R.drawable.icon_referral_transition02;
            mAgreement = getResources().getString(R.string.agreement_expert);
        } else if (mTransitionType == 3) {
            mServiceType = 2;
            mTitle = "专家融资服务";
            mOpenName = "立即升级";
            mExplain = R.drawable.icon_referral_transition03;
            mAgreement = getResources().getString(R.string.agreement_expert);
        }
    }

    private void initListener() {
        // Runs after initView because these fields are null until findViewById has bound them.
        referralTransitionTbOpen.setOnClickListener(this);
        referralTransitionIvAgree.setOnClickListener(this);
        referralTransitionTvAgreement.setOnClickListener(this);
        referralTransitionTvCommitmentLetter.setOnClickListener(this);
    }

    private void initView() {
        toolbar2 = new ToolBarUtil(this);
        // The toolbar calls back into this activity's onClick for both its back icon and its
        // right-hand history text, so those ids are handled in the same switch.
        toolbar2.setToolBar(mTitle, this, "开通历史", this);
        toolbar2.getLine().setVisibility(View.GONE);
        referralTransitionIvExplain = (ImageView) findViewById(R.id.referral_transition_iv_explain);
        referralTransitionIvAgree = (ImageView) findViewById(R.id.referral_transition_iv_agree);
        referralTransitionTvAgreement = (TextView) findViewById(R.id.referral_transition_tv_agreement);
        referralTransitionTvCommitmentLetter = (TextView) findViewById(R.id.referral_transition_tv_commitment_letter);
        referralTransitionTbOpen = (TextBorderView) findViewById(R.id.referral_transition_tb_open);

        referralTransitionTbOpen.setText(mOpenName);
        referralTransitionIvExplain.setImageResource(mExplain);
        referralTransitionTvAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        referralTransitionTvAgreement.getPaint().setAntiAlias(true);
        referralTransitionTvCommitmentLetter.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        referralTransitionTvCommitmentLetter.getPaint().setAntiAlias(true);
        // The commitment-letter link is styled like the agreement link but hidden, so its click
        // case can't be reached from this layout state.
        referralTransitionTvCommitmentLetter.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_iv_back:
                finish();
                break;
            case R.id.referral_transition_iv_agree:
                // Flips the agreement state and swaps the tick image to match, so the image always
                // mirrors mAgree.
                mAgree = mAgree ? false : true;
                referralTransitionIvAgree.setImageResource(mAgree ? R.drawable.icon_referral_agree : R.drawable.icon_referral_unagree);
                break;
            case R.id.referral_transition_tv_agreement:
                showClause("《用户服务协议》", mAgreement);
                break;
            case R.id.referral_transition_tv_commitment_letter:
                showClause("《专家融资服务承诺函》", getResources().getString(R.string.commitment_letter));
                break;
            case R.id.referral_transition_tb_open:
                // The button is disabled on every tap and re-enabled by the delayed task below
                // after 1000 ms. Repeated taps within one second therefore can't start duplicate
                // requests or stack dialogs.
                referralTransitionTbOpen.setEnabled(false);
                if (mAgree) {
                    getCanStartService();
                } else {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("请同意");
                    stringBuilder.append("<font color=#2C99EB>《用户服务协议》</font>");
                    DialogManager.showKnowDialog(this, Html.fromHtml(stringBuilder.toString()), "我知道了");
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        referralTransitionTbOpen.setEnabled(true);
                    }
                }, 1000);
                break;
            case R.id.toolbar_tv_right: // 开通历史
                Intent intent_open_history_list = new Intent(this, RegisterHistoryActivity.class);
                // The history screen gets 1 for type 1 and 2 for both expert types, matching
                // mServiceType.
                intent_open_history_list.putExtra("tag", mTransitionType == 1 ? 1 : 2);
                intent_open_history_list.putExtra("CustomerPersonInfoId", mCustomerPersonInfoId);
                intent_open_history_list.putExtra("isReferralTransitionActivityIn", true);
                startActivity(intent_open_history_list);
                break;
        }
    }

    private OkStringCallBack okStringCallback = new OkStringCallBack(this) {
        @Override
        public void onFailure(Object tag, IOException e) {
            // Only the check request uses this callback, and this guard keeps it from reacting to
            // any other tag. On a network failure it closes the progress dialog and shows a
            // failure toast.
            if (tag.equals(TAG_CHECK)) {
                PromptManager.closeProgressDialog();
                PromptManager.ToastMessage(ReferralTransitionActivity.this, R.string.prompt_fail);
            }
        }

        @Override
        public void onResponse(Object tag, Response response, String result) {
            if (tag.equals(TAG_CHECK)) {
                PromptManager.closeProgressDialog();
                try {
                    // The reply must hold Status, Message and StatusCode. If any is missing or the
                    // body is not JSON, the exception is only printed, and the user sees nothing
                    // beyond the closed progress dialog.
                    JSONObject json = new JSONObject(result);
                    boolean status = json.getBoolean("Status");
                    String message = json.getString("Message");
                    String statusCode = json.getString("StatusCode");//返回码

                    // On success the user moves on to the amount page, carrying the same type and
                    // user id.
                    if (status) {
                        Intent intent = new Intent(ReferralTransitionActivity.this,
                                ReferralAmountActivity.class);
                        intent.putExtra("TransitionType", mTransitionType);
                        intent.putExtra("CustomerPersonInfoId", mCustomerPersonInfoId);
                        startActivity(intent);
                    } else {
                        // A failure is routed by StatusCode. The first code shows a blocking
                        // dialog that only offers to go and verify. The second shows a choice that
                        // still lets the user continue. The upload code asks for the commitment
                        // letter. Any other code just shows the server message.
                        if ("NoValIn90Days".equals(statusCode)) {
                            showWarningInterceptDialog(message);
                        } else if ("NoValIn90DaysWarning".equals(statusCode)) {
                            showWarningDialog(message);
                        } else if (StringUtil.isSame(statusCode, "ToUploadFinaServiceCommitment")) {

                            DialogManager.showSureDialog(ReferralTransitionActivity.this, message, "取消", "去上传", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(ReferralTransitionActivity.this, CommitmentLetterAddActivity.class);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            DialogManager.showKnowDialog(ReferralTransitionActivity.this, "" + message, "我知道了");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    //获取能开通
    private void getCanStartService() {
        PromptManager.showProgressDialog(this, null, "开通中...");
        // The server decides whether the service can be opened for this user and service type. The
        // reply is handled by okStringCallback under TAG_CHECK.
        okHttp.get(ConstantValues.uri.getCanStartService(mCustomerPersonInfoId, mServiceType), TAG_CHECK, okStringCallback);
    }

    /**
     * 显示条款
     */
    private void showClause(String titles, String agreement) {
        // The agreement text is rebuilt from resources on every call, so the latest prices are
        // always used. Every literal "1000" in the first agreement, or every "3000" in the expert
        // one, is replaced with the matching original price. The text passed in as agreement is
        // then replaced by this rebuilt text.
        if (mTransitionType == 1) {
            mAgreement =
                    getResources().getString(R.string.agreement_rongcat)
                            .replace("1000", "" + openPriceList.rmOriginalPrice);
        } else {
            mAgreement =
                    getResources().getString(R.string.agreement_expert)
                            .replace("3000", "" + openPriceList.zjOriginalPrice);
        }
        agreement = mAgreement;

        final FinaManagerDialog dialog = new FinaManagerDialog(this, R.style.Dialog);
        // Outside taps do not close the dialog, so it closes only through the close icon.
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(this, R.layout.dialog_clause, null);
        TextView title = (TextView) view.findViewById(R.id.clause_tv_title);
        TextView content = (TextView) view.findViewById(R.id.clause_tv_content);
        ImageView close = (ImageView) view.findViewById(R.id.clause_iv_close);
        close.setImageResource(R.drawable.ic_example_close);
        // The title is parsed as HTML, so markup inside it is rendered rather than shown as plain
        // text.
        title.setText(Html.fromHtml("" + titles));
        content.setText(agreement);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        // Asks for a dialog 60% of the screen height. On a 1920-pixel-high display that is
        // (int)(1920 * 0.6) = 1152 pixels.
        lp.height = (int) (d.getHeight() * 0.6);

        dialog.show();
    }

    //显示拦截对话框
    private void showWarningInterceptDialog(String warningResult) {
        // Uses the server message when there is one, and falls back to the built-in 90-day warning
        // text when it is empty. The only way forward here is to cancel or go to the verification
        // screen.
        PromptManager.showSureDialog(this,
                StringUtil.isEmpty(warningResult) ? "该借款人连续90天没有进行过任何预警验证！具有一定的风险，建议对其进行预警验证后再创建申请！" : warningResult,
                "取消", "去验证", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(ReferralTransitionActivity.this, EarlyWarningMainActiviy.class);
                        startActivity(intent);
                    }
                });
    }

    //显示提醒对话框
    private void showWarningDialog(String warningResult) {
        String headerText = StringUtil.isEmpty(warningResult) ? "您的预警验证记录已经超过90天没有任何的更新！这将会影响到金融机构对你的申请内容的审批通过率，建议您在重新进行预警验证后再创建申请！" : warningResult;
        SingleSelectDialog dialog = new SingleSelectDialog(this);
        dialog.showHeaderView(true);
        dialog.showHeaderLine(true);
        // Item 0, continue, opens the amount page exactly like a successful check. Item 1 opens
        // the verification screen. Any other index does nothing.
        dialog.setItems(new String[]{"继续", "去验证"},
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (which == 0) {
                            Intent intent = new Intent(ReferralTransitionActivity.this,
                                    ReferralAmountActivity.class);
                            intent.putExtra("TransitionType", mTransitionType);
                            intent.putExtra("CustomerPersonInfoId", mCustomerPersonInfoId);
                            startActivity(intent);
                        } else if (which == 1) {
                            Intent intent = new Intent(ReferralTransitionActivity.this, EarlyWarningMainActiviy.class);
                            startActivity(intent);
                        }
                    }
                });
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        // The header text is filled in after show(), and it uses the server message or, when that
        // is empty, the built-in reminder text.
        dialog.getHeaderText().setText(headerText);
        dialog.setBodyColor(Color.parseColor("#1D8EC8"));
    }
}
