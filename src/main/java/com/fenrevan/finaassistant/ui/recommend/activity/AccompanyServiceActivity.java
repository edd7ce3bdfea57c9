/*
 * Runs the screen where a signed-in customer asks for an accompaniment service. On start it reads
 * the customer id from the "UserInfo" preferences and requests price data, from which only the
 * business-borrower flag is kept. Tapping apply with the agreement box checked asks the server
 * whether the service may be opened. A business borrower is registered at once, other customers go
 * to a separate application screen, and a refusal shows a dialog that may lead to verification or
 * a commitment-letter upload. All three requests share one callback that branches on the request
 * tag.
 */
package com.fenrevan.finaassistant.ui.recommend.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.manager.DialogManager;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.fragment.CommitmentLetterAddActivity;
import com.fenrevan.finaassistant.pay.RechargeResultActivity;
import com.fenrevan.finaassistant.pay.RechargeTypeActivity;
import com.fenrevan.finaassistant.pay.ReferralResultActivity;
import com.fenrevan.finaassistant.utils.AppManager;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.warning.EarlyWarningMainActiviy;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 陪同服务申请页面
 */
public class AccompanyServiceActivity extends BaseActivity {

    private TextView mAgreeContent;
    private ImageView mBack;
    private CheckBox mAgree;
    private TextView mCall;
    private TextView mHistory;
    private TextView mApply;
    /**
     * Read from the "USERID" preference in initData and set to an empty string when that key is
     * missing. It is put into both GET URLs and passed to the early-warning screen.
     */
    private String customerPersonInfoId;
    private TransitionLayout mLoading;
    /**
     * One callback instance serves all three requests, so every response is routed by its tag
     * inside onResponse and onFailure.
     */
    private OkStringCallBack okStringCallBack;

    /**
     * These three tags both route responses in the shared callback and let onDestroy cancel
     * whatever is still in flight.
     */
    private final String TAG_CHECK = "AccompanyServiceActivity.TAG_CHECK";
    private final String TAG_GET = "AccompanyServiceActivity.TAG_GET";
    private final String TAG_APPLY = "AccompanyServiceActivity.TAG_APPLY";
    /**
     * Written only by a successful GET reply and read by the check reply. If the GET fails, is not
     * JSON or is still pending when the check returns, the flag stays false and the non-business
     * path is taken.
     */
    private boolean isQiYiBusinessBorrower = false;//是否为企易借企业经营者 true代表是 false 代表否

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_accompany_service);

        // The callback must exist before initData sends the first request, and the views must be
        // found before the listeners attach or mLoading is used.
        initCallBack();
        initView();
        initData();
        initListener();
    }

    /**
     * 页面销毁时取消网络请求
     */
    @Override
    protected void onDestroy() {
        // Cancels any request still carrying one of this screen's tags before the activity goes
        // away.
        okHttp.cancelTag(TAG_CHECK);
        okHttp.cancelTag(TAG_GET);
        okHttp.cancelTag(TAG_APPLY);
        super.onDestroy();
    }

    /**
     * 初始化网络回调接口
     */
    private void initCallBack() {
        okStringCallBack = new OkStringCallBack(this) {
            @Override
            public void onResponse(Object tag, Response response, String content) {
                //是否可以开启陪同服务的回调
                if (TAG_CHECK.equals(tag)){
                    // The check request's progress dialog is closed before parsing, so the catch
                    // below only needs to show a toast.
                    PromptManager.closeProgressDialog();
                    try {
                        // getBoolean and getString throw JSONException when a key is missing or
                        // has the wrong type, which ends in the failure toast with no dialog.
                        JSONObject json = new JSONObject(content);
                        boolean status = json.getBoolean("Status");
                        String message = json.getString("Message");
                        String statusCode = json.getString("StatusCode");

                        // The flag comes from the earlier GET reply. For example, if
                        // IsQiYiBusinessBorrower was true and Status is true, apply() posts the
                        // registration straight away instead of opening the application screen.
                        if(isQiYiBusinessBorrower){//如果是企易借企业经营者，可开通则直接申请，否则提示进行预警验证
                            if (status) {
                                apply();
                            } else {
                                // The "NoValIn90Days" status code offers verification. Any other
                                // refusal code falls to the plain acknowledge dialog below.
                                if (StringUtil.isSame(statusCode, "NoValIn90Days")) {//该客户90天内未进行预警校验，弹出对话框，提示是否进行验证
                                    DialogManager.showSureDialog(AccompanyServiceActivity.this, message, "取消", "去验证", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // The early-warning screen receives the customer id
                                            // under the "CustomerPersonInfoId" key.
                                            Intent intent = new Intent(AccompanyServiceActivity.this, EarlyWarningMainActiviy.class);
                                            intent.putExtra("CustomerPersonInfoId", customerPersonInfoId);
                                            startActivity(intent);
                                        }
                                    });
                                } else {
                                    DialogManager.showKnowDialog(AccompanyServiceActivity.this, "" + message, "我知道了");
                                }
                            }
                        }else {
                            // The credit application id from this screen's own intent is forwarded
                            // under the same key. No registration request is sent from this path.
                            if (status) {//如果不是企易借用户，则跳转到陪同服务申请页面
                                Intent intent = new Intent(AccompanyServiceActivity.this, ApplyAccompanyServiceActivity.class);
                                intent.putExtra("ActivityTransmitKey.CreditApplicationId", getIntent().getStringExtra("ActivityTransmitKey.CreditApplicationId"));
                                startActivity(intent);
                            } else {
                                if (StringUtil.isSame(statusCode, "NoValIn90Days")) {//该客户90天内未进行预警校验，弹出对话框，提示是否进行验证
                                    DialogManager.showSureDialog(AccompanyServiceActivity.this, message, "取消", "去验证", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(AccompanyServiceActivity.this, EarlyWarningMainActiviy.class);
                                            intent.putExtra("CustomerPersonInfoId", customerPersonInfoId);
                                            startActivity(intent);
                                        }
                                    });
                                }else if ("NoEffectiveFinaServiceCommitment".equals(statusCode)){// 没有有效的融资承诺书记录
                                    DialogManager.showSureDialog(AccompanyServiceActivity.this, message, "取消", "去上传", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(AccompanyServiceActivity.this, CommitmentLetterAddActivity.class);
                                            startActivity(intent);
                                        }
                                    });
                                }
                                else {
                                    // Any other refusal code just shows the server's message, with
                                    // "" + turning a null into text.
                                    DialogManager.showKnowDialog(AccompanyServiceActivity.this, "" + message, "我知道了");
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        PromptManager.ToastMessage(AccompanyServiceActivity.this, R.string.prompt_fail);
                    }
                }else if (TAG_GET.equals(tag)) {
                    //获取价格
                    try {
                        // Content is shown before parsing. If parsing fails, the empty state with
                        // "暂无数据" replaces it, and the flag keeps its previous value.
                        mLoading.showContent();
                        JSONObject jsonObject = new JSONObject(content);
                        isQiYiBusinessBorrower = jsonObject.getBoolean("IsQiYiBusinessBorrower");
                    } catch (JSONException e) {
                        mLoading.showEmpty("暂无数据");
                    }
                } else if (TAG_APPLY.equals(tag)) {//申请陪同服务的回调
                    PromptManager.closeProgressDialog();
                    try {
                        JSONObject json = new JSONObject(content);
                        boolean status = json.getBoolean("Status");
                        // The server's Status decides the result page. A reply that cannot be
                        // parsed counts as a failed application.
                        startResult(status);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        startResult(false);
                    }
                }
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                // A network failure on the check closes its progress dialog and shows a failure
                // toast. No dialog or navigation follows.
                if (tag.equals(TAG_CHECK)) {
                    PromptManager.closeProgressDialog();
                    PromptManager.ToastMessage(AccompanyServiceActivity.this, R.string.prompt_fail);
                } else if (TAG_GET.equals(tag)) {
                    //获取价格信息失败
                    mLoading.showReload();
                    PromptManager.ToastMessage(AccompanyServiceActivity.this, R.string.prompt_fail);
                } else if (TAG_APPLY.equals(tag)) {//申请陪同服务的回调
                    PromptManager.closeProgressDialog();
                    // A network failure during registration opens the same result page as a
                    // refusal, with Status false.
                    startResult(false);
                }
            }
        };
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Binds the widgets from ac_accompany_service. The checkbox gets no listener because its
        // state is read only when apply is tapped.
        mAgree = (CheckBox) findViewById(R.id.accompany_tv_is_agree);
        mAgreeContent = (TextView) findViewById(R.id.accompany_tv_agreement);
        mHistory = (TextView) findViewById(R.id.accompany_tv_history);
        mCall = (TextView) findViewById(R.id.accompany_tv_call);
        mApply = (TextView)findViewById(R.id.accompany_tv_apply);
        mBack = (ImageView)findViewById(R.id.accompany_tv_back);
        mLoading = (TransitionLayout)findViewById(R.id.loading_empty);
    }

    private void initData() {
        // These preferences are private to the app. The stored id must be present before any
        // request is sent.
        SharedPreferences userInfo = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        customerPersonInfoId = userInfo.getString("USERID", "");
        getPriceAndIsBusinessBorrower();
    }

    //获取价格，是否 企易借企业经营者
    private void getPriceAndIsBusinessBorrower() {
        // This request is fired once from initData. Only the IsQiYiBusinessBorrower field of its
        // reply is used on this screen.
        okHttp.get(ConstantValues.uri.getAccompanyPrice(customerPersonInfoId), TAG_GET, okStringCallBack);
    }

    /**
     * 初始化各种接口
     */
    private void initListener() {
        // The activity itself handles every click in onClick below.
        mBack.setOnClickListener(this);
        mCall.setOnClickListener(this);
        mApply.setOnClickListener(this);
        mAgreeContent.setOnClickListener(this);
        mHistory.setOnClickListener(this);
    }

    /**
     * View的点击事件
     * @param v
     */
    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.accompany_tv_back:
                finish();
                break;
            case R.id.accompany_tv_history://历史记录
                Intent intent = new Intent(this,AccompanyHistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.accompany_tv_agreement://用户使用协议
                // Shows the fixed service agreement text in a dialog. Nothing here marks the
                // checkbox as agreed.
                DialogManager.showAgreement(this, "《用户使用协议》", "" +
                        "本服务协议是星河示例集团（以下简称“星河”），与用户（以下称为“您”）共同缔结的有效契约。\n" +
                        "您确认：您在使用本服务之前，已经充分阅读、理解并接受本服务协议的全部内容，一旦您选择“同意”并使用本服务，即表示您同意遵循本服务协议之所有约定。\n" +
                        "1、服务。\n" +
                        "人员陪同服务，由星河安排星河人员或星河代理商人员，陪同客户一起办理融资相关服务，如房管所办理抵押业务、车辆交易所办理抵押登记业务或上门店签约等某项或某几项陪同办理服务。\n" +
                        "2、服务的使用。\n" +
                        "我们授权您获取和使用服务，并下载、安装金融助手100，使用人员陪同服务。\n" +
                        "3、购买服务。\n" +
                        "人员陪同服务，500元/次，按次购买，单次时间2-10小时。您可以依据本协议下达多个订单，服务次数进行累计计算。您选定陪同办理业务的日期时间。\n" +
                        "4、账户安全。\n" +
                        "您应当对与您的在线服务帐户有关的所有活动负责。您还应负责维护与使用服务相关的任何非公开身份验证凭证的保密性。如有任何可能的帐户或任何与服务有关的安全意外行为，您必须立刻通知我们的客户支持团队。\n" +
                        "您在注册服务时必须提供您的真实身份和联系方式，如信息发生变更，应立即在金融助手100上进行变更。我们将通过上述信息联系到您。您保证您所提供的信息是真实、完整和有效的，否则您将承担全部后果。\n" +
                        "5、期限。\n" +
                        "本协议在依据本协议购买的任何订购有效期内一直保持有效。初始订购有效期是指从初始订购之日起的三(3) 个日历月。在有效期内，如果陪同服务完成，则视为服务结束。\n" +
                        "若我们根据政府法规或要求的发展现状，认为本协议或服务可能与相关法规或要求相冲突的，我们可以变更服务或终止协议，且无需承担任何责任。\n" +
                        "6.不可抗力。\n" +
                        "任一方均不对由于超出其合理控制范围的原因（例如火灾、爆炸、断电、地震、洪水、猛烈风暴、罢工、禁运、劳资纠纷、民事或军事机构的行为、战争、恐怖行动（包括网络恐怖行动）、不可抗拒事件、Internet 通信运营商的行为或疏忽、监管或政府机构的行为或疏忽（包括通过法律或法规或影响服务交付的其他政府行为））而导致的任何未能履行其义务的情况负责。但本节不适用于您依据本协议应履行的付款义务。\n" +
                        "");
                break;
            case R.id.accompany_tv_call:
                // Kept final so the dial listener below can capture it. It comes from the
                // "ActivityTransmitKey.PHONE" extra of the starting intent.
                final String phone =  getIntent().getStringExtra("ActivityTransmitKey.PHONE");
                // Html.fromHtml renders the number in small blue text on a new line under the bold
                // title.
                String phoneText= "<br/><font color=#46B0FE><small>"+phone+"</small></font>";
                DialogManager.showSureDialog(this, Html.fromHtml("<big><b>融资专家</b></big>"+ phoneText), "取消", "现在拨打", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_CALL needs the call-phone permission. When it is refused,
                        // startActivity throws SecurityException and the fallback opens the dialer
                        // with the same tel: URI, so the user must press call.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                        try {
                            startActivity(intent);
                        } catch (SecurityException e) {
                            startActivity(new Intent(Intent.ACTION_DIAL, intent.getData()));
                        }
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.accompany_tv_apply:
                // The check request is sent only when the agreement box is ticked. Otherwise a
                // prompt asks the user to accept the agreement first.
                if (mAgree.isChecked()) {
                    getCanStartService();
                }else {
                    PromptManager.showKownDialog(this, Html.fromHtml("请同意<font color=\"#2d99eb\">《用户服务协议》</font>"), "我知道了");
                }
                break;
            default:
                break;

        }
    }

    //获取该客户是否可以开启陪同服务
    private void getCanStartService(){
        // This progress dialog is closed by both the TAG_CHECK success branch and its failure
        // branch.
        PromptManager.showProgressDialog(this, null, "数据加载中...");
        okHttp.get(ConstantValues.uri.getCanAccompanyService(customerPersonInfoId), TAG_CHECK, okStringCallBack);
    }

    //申请陪同服务
    private void apply() {
        // Called from the network callback, so the no-cancel dialog is attached to whichever
        // activity is last on AppManager's stack rather than to this one. The TAG_APPLY callback
        // branches close it.
        PromptManager.showProgressNoCancleDialog((Context) AppManager.getAppManager().getStack().lastElement(), "", "开通中...");
        JSONObject jsonObject = new JSONObject();
        try {
            // With Android's org.json, putting a null value removes the key, so a missing intent
            // extra leaves CreditApplicationId out of the body.
            jsonObject.put("CreditApplicationId", getIntent().getStringExtra("ActivityTransmitKey.CreditApplicationId"));
            // Each application asks for exactly one service session.
            jsonObject.put("Times", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is posted as JSON text, and its reply is handled in the TAG_APPLY branches.
        okHttp.postJson(ConstantValues.uri.registerAccompany(), jsonObject.toString(), TAG_APPLY, okStringCallBack);
    }

    private void startResult(boolean status) {
        // The result page gets the Status flag and the TAG_APPLY show type, which selects how it
        // presents this application's outcome.
        Intent payResult = new Intent(this, ReferralResultActivity.class);
        payResult.putExtra("Status", status);
        payResult.putExtra("ActivityTransmitKey.SHOW_TYPE", ReferralResultActivity.TAG_APPLY);
        startActivity(payResult);

        // After the result page is started, AppManager is asked to finish the recharge-type and
        // recharge-result activities by class.
        AppManager.getAppManager().finishActivity(RechargeTypeActivity.class);
        AppManager.getAppManager().finishActivity(RechargeResultActivity.class);
    }
}
