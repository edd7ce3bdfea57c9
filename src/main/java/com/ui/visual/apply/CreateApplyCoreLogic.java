/*
 * Runs the ordered checks that must pass before an application is created, then submits it.
 * start() shows a progress dialog and first asks whether the product has a third-party address;
 * otherwise startJudge() moves curStep forward one step at a time from baseStep up to flagStep.
 * Each step issues a tagged asynchronous request whose success callback calls startJudge() again,
 * so the chain only continues through callbacks. Any failing step ends the run through fail() or
 * netFail(), which close the progress dialog and report false to the listener, and may also open a
 * dialog or screen for the user. The draft values are shared through the "Apply" preference group
 * and re-read before every step.
 */
package com.ui.visual.apply;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.OkHttpHelp;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.fragment.CommitmentLetterAddActivity;
import com.fenrevan.finaassistant.fragment.EditPlacePerfectActivity;
import com.fenrevan.finaassistant.ui.apply.ChoiceCompanyMainActivity;
import com.fenrevan.finaassistant.ui.archives.mortgage.CanMortgageSelectedActivity;
import com.fenrevan.finaassistant.ui.h5.activity.H5RongCatActivity;
import com.fenrevan.finaassistant.ui.search.activity.SearchActivity;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.IdCard;
import com.fenrevan.finaassistant.utils.LandingPageUtil;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.FinaManagerDialog;
import com.fenrevan.finaassistant.widget.SingleSelectDialog;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.activity.ApplyDetailActivity;
import com.ui.visual.apply.bean.Apply;
import com.ui.visual.apply.bean.HaveMortgage;
import com.ui.visual.apply.bean.HaveMortgageResult;
import com.ui.visual.home.activity.EarlyWarningDialog;
import com.ui.visual.main.activity.MainPageActivity;
import com.ui.visual.main.bean.IsHaveAdressBean;
import com.ui.visual.warning.EarlyWarningMainActiviy;

import java.io.IOException;
import java.text.ParseException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建额度申请核心流程类
 *
 */
public class CreateApplyCoreLogic {

    /** 获取产品的第三方跳转地址 */
    private static final String HAVEH5CREDITCARD = "CreateApplyCoreLogic.CREDITCARDHAVEH5";
    /** 获取服务商信息 */
    private static final String GETSELECTSERVICE = "CreateApplyCoreLogic.GETSELECTSERVICE";
    /** 判断工作居住地址是否留存 */
    private static final String GETPLACEPERFECT = "CreateApplyCoreLogic.GETPLACEPERFECT";
    /** 判断是否有身份信息 */
    private static final String GETIDCARD = "CreateApplyCoreLogic.GETIDCARD";
    /** 提交身份信息 */
    private static final String SAVEIDCARD = "CreateApplyCoreLogic.SAVEIDCARD";
    /** 是否可以创建申请 */
    private static final String CANCREATEAPPLY = "CreateApplyCoreLogic.CANCREATEAPPLY";
    /** 获得该产品是否抵押物为空 */
    private static final String GETMORTGAGE = "CreateApplyCoreLogic.GETMORTGAGE";
    /** 创建申请 */
    private static final String CREATEAPPLY = "CreateApplyCoreLogic.CREATE_APPLY";

    /**
     * Step numbers used by startJudge(): 1 checks addresses, 2 checks the service provider (or
     * addresses again), 3 the ID card, 4 eligibility, 5 required collateral, and 6 submits. STEP_0
     * only serves as a starting point.
     */
    public static final int STEP_0 = 0;
    public static final int STEP_1 = 1;
    public static final int STEP_2 = 2;
    public static final int STEP_3 = 3;
    public static final int STEP_4 = 4;
    public static final int STEP_5 = 5;
    public static final int STEP_6 = 6;

    /**
     * Receives true or false when a run ends, and may be left unset because every report checks it
     * for null.
     */
    private CreateApplyResultListener listener;
    private BaseActivity activity;

    /**
     * curStep is the last step started. flagStep is the last step to run, after which startJudge()
     * reports success. baseStep is where each run begins.
     */
    private int curStep = STEP_0;
    private int flagStep = STEP_1;
    private int baseStep = STEP_0;

    /**
     * Carries all requests for this flow under the tag constants above, so cancleTag() can drop
     * them together.
     */
    private OkHttpHelp okHttp;

    /** 身份证录入 */
    private FinaManagerDialog dialog;

    /** 判断是否是客户 */
    public boolean isCustomer = true;

    /** 提交时传的data */

    /** 员工或客户的ID */
    public String userId;
    /** 产品ID */
    public String FundProductId;
    /** 房产抵押ID */
    public String CreditMortgageHousingInfoId;
    /** 车辆抵押ID */
    public String CreditMortgageCarId;
    /** 企业信息ID */
    public String CustomerCompanyInfoId;
    /** 是否确认跳过预警验证 */
    public boolean ConfirmWithoutValidation = false;
    /** 创建渠道标示 */
    public String CreateChannel;


    /** 省 */
    private String Province;
    /** 市 */
    private String City;

    /** 是否是线上服务商 */
    private boolean IsOnline;

    /** 是否完善个人地址信息 */
    private IsHaveAdressBean mBean;


    /**
     * baseStep is clamped below flagStep so that at least one step always runs. For example,
     * baseStep 6 with flagStep 6 becomes 5, and the first startJudge() call runs step 6 only. The
     * user ID is read once here, so a later change in preferences is not seen by this instance.
     */
    public CreateApplyCoreLogic(BaseActivity activity, int baseStep, int flagStep) {

        if (baseStep >= flagStep) {
            baseStep = flagStep-1;
        }

        this.activity = activity;
        this.flagStep = flagStep;
        this.curStep = baseStep;
        this.baseStep = baseStep;
        okHttp = new OkHttpHelp(activity);
        userId = Preferences.getString(activity, "UserInfo", "USERID", "");
    }

    /**
     * Cancels every request this flow can have pending, one tag per step plus the third-party
     * lookup, so no callback reaches a finished activity. Call it when the owning screen is torn
     * down.
     */
    public void cancleTag() {
        okHttp.cancelTag(HAVEH5CREDITCARD);
        okHttp.cancelTag(GETSELECTSERVICE);
        okHttp.cancelTag(GETPLACEPERFECT);
        okHttp.cancelTag(GETIDCARD);
        okHttp.cancelTag(SAVEIDCARD);
        okHttp.cancelTag(CANCREATEAPPLY);
        okHttp.cancelTag(GETMORTGAGE);
        okHttp.cancelTag(CREATEAPPLY);
    }

    public void setCreateApplyResultListener(CreateApplyResultListener resultListener) {
        listener = resultListener;
    }

    /**
     * Callback for the end of a run. A run stopped by a dialog may report false first and, if the
     * user later resumes the steps from that dialog, true afterwards.
     */
    public interface CreateApplyResultListener {
        /**
         * @param isSuccess true为成功,false失败
         */
        void result(boolean isSuccess);
    }

    /**
     * Each call restarts from baseStep, so calling it again after the user completes missing data
     * re-runs every check rather than continuing where the last run stopped.
     */
    public void start() {

        PromptManager.showProgressDialog(activity, null, "正在创建中...");

        curStep = baseStep;
        haveH5CreditCard();
    }

    /**
     * Advances exactly one step per call and dispatches that step's check. The check calls back
     * here on success. With baseStep 0 and flagStep 6 the order is address, provider, ID card,
     * eligibility, collateral, create. With baseStep 1, step 2 runs the address check instead of
     * the provider check, and step 1 is never reached.
     */
    private void startJudge() {

        // Once curStep has reached flagStep, the run is complete. With flagStep 3, the successful
        // ID-card check at step 3 calls back here and success() is reported without creating
        // anything.
        if (curStep >= flagStep) {
            success();
        } else {
            curStep++;
            // Reloads the draft before every step, so values changed in preferences between steps
            // are used by the later ones.
            getData();
            switch (curStep) {
                case STEP_1:
                    isPlacePerfect();
                    break;
                case STEP_2:
                    if (baseStep == 0) {
                        isSelectService();
                    } else {
                        isPlacePerfect();
                    }
                    break;
                case STEP_3:
                    isHaveIdCard();
                    break;
                case STEP_4:
                    isCanApply();
                    break;
                case STEP_5:
                    checkConfiguration();
                    break;
                case STEP_6:
                    createApply();
                    break;
            }
        }
    }

    /**
     * Copies the draft fields from the "Apply" preference group, using an empty string or false
     * when a key is absent. userId is not refreshed here.
     */
    public void getData() {

        FundProductId = Preferences.getString(activity, "Apply", "FundProductId", "");
        CreditMortgageHousingInfoId = Preferences.getString(activity, "Apply", "CreditMortgageHousingInfoId", "");
        CreditMortgageCarId = Preferences.getString(activity, "Apply", "CreditMortgageCarId", "");
        CustomerCompanyInfoId = Preferences.getString(activity, "Apply", "CustomerCompanyInfoId", "");
        CreateChannel = Preferences.getString(activity, "Apply", "CreateChannel", "");
        // The flag may have been set to true by the "continue" choice in showWarningDialog().
        // Rereading it here is how that choice reaches createApply().
        ConfirmWithoutValidation = Preferences.getBoolean(activity, "Apply", "ConfirmWithoutValidation", false);

    }

    /**
     * The third-party lookup only happens on full runs that end in creation (flagStep STEP_6) and
     * only when a product ID is stored. Every other case goes straight into the step sequence.
     */
    private void haveH5CreditCard() {

        getData();
        if (StringUtil.isEmpty(FundProductId) || flagStep != STEP_6) {
            startJudge();
        } else {
            okHttp.getOkHttp().get(ConstantValues.uri.get3RdUrl(FundProductId), HAVEH5CREDITCARD, new OkStringCallBack(activity) {

                @Override
                public void onResponse(Object tag, Response response, String result) {
					try {
                        // A non-empty "Result" URL ends this run as a success and hands the
                        // product to the landing-page flow. An empty result, a missing key or any
                        // parse error falls back to the normal checks.
                        String url = new JSONObject(result).getString("Result");

                        if (StringUtil.isNotEmpty(url)) {
                            success();
                            directedCreateApply(url);
                        } else {
                            startJudge();
                        }
                    } catch (Exception e) {
                        startJudge();
                    }
                }

                @Override
                public void onFailure(Object tag, IOException e) {
                    // A transport failure stops the run here. It does not fall back to the normal
                    // steps.
                    netFail();
                }
            });
        }
    }


    /**
     * 产品有第三方地址时,交由落地页进行判断跳转
     */
    private void directedCreateApply(String url){

        // Only the user and product IDs are sent. The mortgage, company and channel fields of the
        // draft are not part of this body.
        IFormbody body = new IFormbody.Builder()
                .add("CustomerPersonInfoId", userId)
                .add("FundProductId", FundProductId)
                .build();
        // The static fields of LandingPageUtil are filled before isHaveIdCard() is called, so they
        // must stay in this order for that call to see this request.
        LandingPageUtil.mIFormbody = body;
        LandingPageUtil.mContext = activity;
        LandingPageUtil.url = url;
        LandingPageUtil.isHaveIdCard(activity, body);
    }

    /**
     * 获取服务商信息,线上服务商时提示选择借款方式
     */
    private void isSelectService() {

        // A false "Status" or a malformed body ends the run with fail(). An offline provider lets
        // the run continue. An online provider stops the run and shows a choice dialog without
        // notifying the listener.
        okHttp.getOkHttp().get(ConstantValues.uri.GETSELECTSERVICE, GETSELECTSERVICE, new OkStringCallBack(
                activity) {

            @Override
            public void onResponse(Object tag, Response response, String result) {

                try {
                    JSONObject js = new JSONObject(result);
                    boolean status = js.getBoolean("Status");

                    if (status) {
                        JSONObject js1 = js.getJSONObject("Result");
                        IsOnline = js1.getBoolean("IsOnline");

                        // Province and City are only overwritten when an "Agent" object is
                        // present, so otherwise they keep values from an earlier response, or
                        // null.
                        JSONObject js2 = js1.optJSONObject("Agent");
                        if (js2 != null) {
                            Province = js1.getJSONObject("Agent").getString("Province");
                            City = js1.getJSONObject("Agent").getString("City");
                        }

                        if (!IsOnline) {
                            startJudge();

                        } else {
                            showSelectServiceDialog();
                        }
                    } else {
                        fail();
                    }

                } catch (JSONException e) {
                    fail();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                netFail();
            }
        });
    }

    /**
     * The progress dialog is closed here because the run pauses for the user. Neither option
     * resumes startJudge(), so the listener hears nothing from this run.
     */
    private void showSelectServiceDialog() {

        PromptManager.closeProgressDialog();
        SingleSelectDialog dialog = new SingleSelectDialog(activity);
        dialog.showHeaderView(true);
        dialog.showHeaderLine(true);
        dialog.setItems(new String[] { "去选择本地服务商", "自助借款" }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int position) {

                Intent it = new Intent();
                // Position 0 opens the application screen and position 1 opens search, matching
                // the order of the two item labels.
                if (position == 0) {

                    it.setClass(activity, CreditApplyActivity.class);
                    activity.startActivity(it);

                } else if (position == 1) {// 前去贷超终端进行借款

                    openSearchActivity();
                }
            }
        });
        dialog.show();

        dialog.setCanceledOnTouchOutside(false);
        dialog.getHeaderText().setText("您尚未选择本地服务商，不能享受本地服务商为您提供的服务！您可以选择下列方式进行借款");
        dialog.setBodyColor(Color.parseColor("#1D8EC8"));
    }

    /**
     * Does nothing until isPlacePerfect() has stored the address bean, so on a run that skipped
     * the address step the self-service choice opens nothing. The offline flag passed is the
     * inverse of the last provider lookup.
     */
    public void openSearchActivity() {

        if (mBean != null) {
            Intent intent = new Intent(activity, SearchActivity.class);
            intent.putExtra("ActivityTransmitKey.BEAN", mBean);
            intent.putExtra("ActivityTransmitKey.IS_OFFLINE_AGENT", !IsOnline);
            intent.putExtra("ActivityTransmitKey.PROVINCE_ID", Province);
            intent.putExtra("ActivityTransmitKey.CITY_ID", City);
            activity.startActivity(intent);
        }
    }

    /**
     * The living city is preferred over the work city, and an empty string is returned when no
     * bean or result is stored. IsOnline starts false, so until a provider lookup reports an
     * online provider the result is replaced by City, which stays null if no agent was ever read.
     */
    public String getCityId() {
        String CityId = "";
        if (mBean == null
                || mBean.Result == null) {
            // bean 为空返回 空值
        } else {
            if (mBean.Result.LivingCity != null) {
                CityId = mBean.Result.LivingCity;
            } else if (mBean.Result.WorkCity != null) {
                CityId = mBean.Result.WorkCity;
            }
        }

        // 如果不是本地的港超商 CityId 存 港超所在的
        if (!IsOnline) {
            CityId = City;
        }

        return CityId;
    }

    /**
     * 判断工作居住地址是否留存
     */
    private void isPlacePerfect() {

        // The user ID is appended to the address-check URI as is. An empty ID still sends the
        // request.
        okHttp.getOkHttp().get(ConstantValues.uri.GETPLACEPERFECT + userId, GETPLACEPERFECT, new OkStringCallBack(activity) {

                    @Override
                    public void onResponse(Object tag, Response response, String result) {

                        try {
                            // The bean is stored before the status is read, so
                            // openSearchActivity() and getCityId() can use it even when the check
                            // fails.
                            mBean = GsonUtils.jsonToBean(result, IsHaveAdressBean.class);
                            JSONObject js = new JSONObject(result);

                            Boolean status = js.getBoolean("Status");
                            if (status) {
                                startJudge();
                            } else {
                                // Reports failure first and then offers to open the address
                                // editor. Saving there does not resume this run; start() must be
                                // called again.
                                fail();
                                showPlacePerfectDialog();
                            }

                        } catch (JSONException e) {
                            fail();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Object tag, IOException e) {
                        netFail();
                    }
                });
    }

    /**
     * The cancel button only dismisses. The confirm button opens the editor in create mode
     * ("IsUpdate" false).
     */
    private void showPlacePerfectDialog() {

        PromptManager.showSureNoCancleDialog(activity,
                "您需要完善个人工作地或居住地方可申请借款！", "取消", "去完善", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent place = new Intent(activity, EditPlacePerfectActivity.class);
                        place.putExtra("IsUpdate", false);
                        activity.startActivity(place);
                    }
                });
    }

    /**
     * 判断是否有身份信息,没有进行写入操作
     */
    private void isHaveIdCard() {

        // An ID cached under "UserInfo"/"IDCARD" skips the request entirely. A fetched non-empty
        // ID is cached so later runs skip it too.
        if (StringUtil.isEmpty(Preferences.getString(activity, "UserInfo", "IDCARD", ""))) {

            okHttp.getOkHttp().get(ConstantValues.uri.getArchivesPersonalBasicUri(userId, isCustomer), GETIDCARD, new OkStringCallBack(activity) {

                @Override
                public void onResponse(Object tag, Response response, String result) {

                    try {
                        JSONObject js = new JSONObject(result);
                        String idCard = js.getString("IDCard");
                        if (StringUtil.isNotEmpty(idCard)) {

                            Preferences.putString(activity, "UserInfo", "IDCARD", idCard);
                            startJudge();
                        } else {
                            fail();
                            // A missing ID stops the run and opens manual entry. A valid entry
                            // there is saved and then resumes the steps.
                            showCancelIDCardResgisterDialog();
                        }
                    } catch (JSONException e) {
                        fail();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Object tag, IOException e) {
                    netFail();
                }
            });
        } else {
            startJudge();
        }
    }

    /**
     * The dialog is built once and reused, so text typed earlier is still shown when it reopens.
     */
    private void showCancelIDCardResgisterDialog() {

        if (dialog == null) {
            dialog = new FinaManagerDialog(activity, R.style.Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View layout = ((LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mydialog_write_idcard, null);

            Button positive = (Button) layout.findViewById(R.id.positiveButton);
            Button negative = (Button) layout.findViewById(R.id.negativeButton);
            final EditText message = (EditText) layout.findViewById(R.id.message);

            positive.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    String messages = message.getText().toString();
                    try {

                        // A non-empty error string from the validator means the input was
                        // rejected. The dialog stays open and only a format hint is shown.
                        String errorInfo = IdCard.IDCardValidate(messages);
                        if (StringUtil.isNotEmpty(errorInfo)) {

                            PromptManager.showKownDialog(activity, "身份证仅支持二代身份证\n（18位字母与数字组合）", "我知道了");

                            return;
                        }

                        // 保存 身份信息
                        saveIDCard(messages);

                    } catch (ParseException e) {

                        e.printStackTrace();
                    }

                    // Dismissal happens after a save has been started and also after a
                    // ParseException, so a parse error closes the dialog without saving.
                    dialog.dismiss();
                }
            });

            negative.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
            dialog.setContentView(layout);
        }
        dialog.show();
    }

    /**
     * On success the ID is cached and the steps resume from the current step. fail() already ran
     * when the entry dialog appeared, so the listener can see false and then true for the same
     * run, and no progress dialog is shown while the steps continue.
     */
    private void saveIDCard(final String idcard) {

        okHttp.getOkHttp().post(ConstantValues.uri.saveIdCardRegister(userId, idcard), null, SAVEIDCARD, new OkStringCallBack(

                activity) {

            @Override
            public void onResponse(Object tag, Response response, String result) {

                try {

                    JSONObject js = new JSONObject(result);
                    Boolean status = js.getBoolean("Status");

                    if (status) {
                        Preferences.putString(activity, "UserInfo", "IDCARD", idcard);
                        startJudge();
                    } else {
                        fail();
                        PromptManager.showKownDialog(activity, js.getString("Message"), "我知道了");
                    }

                } catch (JSONException e) {
                    fail();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                netFail();
            }
        });
    }

    private void isCanApply() {

        // Clears any earlier skip confirmation before eligibility is checked. A stale true from a
        // previous run therefore never reaches creation unless the user confirms again in
        // showWarningDialog(). The field for this step was already read, but the next getData()
        // call sees false.
        Preferences.putBoolean(activity, "Apply", "ConfirmWithoutValidation", false);

        // "Status", "Message" and "StatusCode" are all required. A response missing any of them is
        // treated as a failure through the JSONException path, even when the status is true.
        okHttp.get(ConstantValues.uri.CANCREATEAPPLY(userId, FundProductId), CANCREATEAPPLY, new OkStringCallBack(activity) {

                    @Override
                    public void onResponse(Object tag, Response response, String result) {
                        try {

                            JSONObject obj = new JSONObject(result);
                            boolean status = obj.getBoolean("Status");
                            String message = obj.getString("Message");
                            String statusCode = obj.getString("StatusCode");
                            if (status) {
                                startJudge();
                            } else {
                                fail();

                                PromptManager.closeProgressDialog();

                                // Each known status code gets its own follow-up dialog, and any
                                // other code just shows the server message. None of these branches
                                // resumes the steps, except the "continue" choice in
                                // showWarningDialog().
                                if ("CustomerPersonCoreData_Unfilled".equals(statusCode)) {
                                    // 如果客户信息核心数据必要字段为空;
                                    PromptManager.showSureDialog(activity, message + "", "稍后完善",
                                            "完善", new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }, new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    H5RongCatActivity msgMgr = new H5RongCatActivity();
                                                    msgMgr.startCoreZH5(activity);
                                                }
                                            });
                                } else if ("Customer_In_WarningList".equals(statusCode)) {

                                    // 在预警名单一列的
                                    new EarlyWarningDialog().showSureDialog(activity, message + "", userId, false);

                                } else if ("NoValIn90Days".equals(statusCode)) {
                                    // 预警记录已经超过90天没有任何的更新--提示去验证
                                    showWarningInterceptDialog(message);

                                } else if ("NoValIn90DaysWarning".equals(statusCode)) {
                                    // 预警记录已经超过90天没有任何的更新--提示跳过,跳过确认
                                    showWarningDialog(message);

                                } else if ("NoFinaServiceCommitment".equals(statusCode)) {

                                    /** 请上传承诺函 */
                                    PromptManager.showSureDialog(activity, message + "", "我知道了",
                                            "去上传", new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog, int which) {

                                                    dialog.dismiss();
                                                }
                                            }, new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog, int which) {

                                                    dialog.dismiss();
                                                    // 跳转
                                                    Intent intent = new Intent(activity,
                                                            CommitmentLetterAddActivity.class);
                                                    activity.startActivity(intent);

                                                }
                                            });

                                } else {
                                    PromptManager.showKownDialog(activity, message + "", "我知道了");
                                }
                            }

                        } catch (JSONException e) {
                            fail();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Object tag, IOException e) {
                        netFail();
                    }
                });
    }

    /**
     * An empty server message is replaced by a fixed default text. The only way forward is opening
     * the warning-verification screen, after which a new run is needed.
     */
    private void showWarningInterceptDialog(String message) {
        if (StringUtil.isEmpty(message)) {
            message = "该借款人连续90天没有进行过任何预警验证！具有一定的风险，建议对其进行预警验证后再创建申请！";
        }
        PromptManager.showSureDialog(activity, message, "取消", "去验证",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        // 跳转
                        Intent intent = new Intent(activity,
                                EarlyWarningMainActiviy.class);
                        activity.startActivity(intent);

                    }
                });
    }

    /**
     * "Continue" saves the skip confirmation and resumes the steps. curStep is still 4 at that
     * point, so collateral checking (step 5) runs next, and the getData() call there reads the
     * saved true.
     */
    private void showWarningDialog(String message) {

        if (StringUtil.isEmpty(message)) {
            message = "您的预警验证记录已经超过90天没有任何的更新！这将会影响到金融机构对你的申请内容的审批通过率，建议您在重新进行预警验证后再创建申请！";
        }

        SingleSelectDialog dialog = new SingleSelectDialog(activity);
        dialog.showHeaderView(true);
        dialog.showHeaderLine(true);
        dialog.setItems(new String[] { "继续", "去验证" }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int position) {
                if (position == 0) {

                    // The flag is saved to preferences rather than to the field, because
                    // startJudge() reloads every field from preferences before the next step.
                    Preferences.putBoolean(activity, "Apply", "ConfirmWithoutValidation", true);
                    startJudge();
                } else if (position == 1) {
                    Intent intent = new Intent(activity, EarlyWarningMainActiviy.class);
                    activity.startActivity(intent);
                }
            }
        });
        dialog.show();

        dialog.setCanceledOnTouchOutside(false);
        dialog.getHeaderText().setText(message);
        dialog.setBodyColor(Color.parseColor("#1D8EC8"));
    }

    /**
     * 判断该产品是否抵押物为空
     */
    private void checkConfiguration() {

        // Asks which collateral or company the product requires. If none is required, the run goes
        // straight on to creation.
        okHttp.get(ConstantValues.uri.APPLYHAVEMORTGAGE + FundProductId, GETMORTGAGE, new OkStringCallBack(activity) {

            @Override
            public void onResponse(Object tag, Response response, String result) {

                HaveMortgage hm = GsonUtils.jsonToBean(result, HaveMortgage.class);
                HaveMortgageResult haveMortgageResult = hm.Result;

                // A missing "Result" is replaced by a fresh instance, so the three flag checks
                // below never read from null.
                if (haveMortgageResult == null) {
                    haveMortgageResult = new HaveMortgageResult();
                }

                if (haveMortgageResult.createNeedCompany || haveMortgageResult.createNeedMortgageCar || haveMortgageResult.createNeedMortgageHouse) {
                    checkMotegage(haveMortgageResult);
                } else {
                    startJudge();
                }
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                netFail();
            }
        });
    }

    /**
     * Requirements are checked in a fixed order: house, then car, then company. Only the first one
     * that is required but has no selected ID in the draft is handled, so a product needing both
     * house and car with neither chosen opens the house picker first. When every required ID is
     * present, the run continues.
     */
    private void checkMotegage(HaveMortgageResult HaveMortgageBean) {
        // 根据抵押物的情况选择抵押物
        if (HaveMortgageBean.createNeedMortgageHouse && StringUtil.isEmpty(CreditMortgageHousingInfoId)) {
            // 设置申请抵押物为房产
            fail();
            Intent intent = new Intent(activity, CanMortgageSelectedActivity.class);
            // Type 1 asks the picker for a property and type 2 for a vehicle. All three
            // requirement flags are passed so the picker knows what else the product needs.
            intent.putExtra("type", 1);// 选择房产
            intent.putExtra("isNeedCar", HaveMortgageBean.createNeedMortgageCar);
            intent.putExtra("isNeedHouse", HaveMortgageBean.createNeedMortgageHouse);
            intent.putExtra("isNeedCompany", HaveMortgageBean.createNeedCompany);
            activity.startActivity(intent);

        } else if (HaveMortgageBean.createNeedMortgageCar && StringUtil.isEmpty(CreditMortgageCarId)) {
            fail();
            Intent intent = new Intent(activity, CanMortgageSelectedActivity.class);
            intent.putExtra("type", 2);// 选择车辆
            intent.putExtra("isNeedCar", HaveMortgageBean.createNeedMortgageCar);
            intent.putExtra("isNeedHouse", HaveMortgageBean.createNeedMortgageHouse);
            intent.putExtra("isNeedCompany", HaveMortgageBean.createNeedCompany);
            activity.startActivity(intent);

        } else if (HaveMortgageBean.createNeedCompany && StringUtil.isEmpty(CustomerCompanyInfoId)) {
            fail();
            Intent intent = new Intent(activity, ChoiceCompanyMainActivity.class);
            activity.startActivity(intent);

        } else {
            startJudge();
        }
    }

    /**
     * 创建申请
     */
    private void createApply() {
        // 创建申请
        IFormbody body = new IFormbody.Builder()
                .add("ConfirmWithoutValidation", ConfirmWithoutValidation)
                .add("CustomerPersonInfoId", userId)
                .add("CustomerCompanyInfoId", CustomerCompanyInfoId)
                .add("FundProductId", FundProductId)
                .add("CreditMortgageHousingInfoId", CreditMortgageHousingInfoId)
                .add("CreditMortgageCarId", CreditMortgageCarId)
                .add("CreateChannel", CreateChannel)
                .build();

        okHttp.post(ConstantValues.uri.CREDITAPPLICATION_CREATE, body, CREATEAPPLY, new OkStringCallBack(
                                                                                                         activity) {

            @Override
            public void onResponse(Object tag, Response response, String result) {

                try {
                    JSONObject obj = new JSONObject(result);
                    boolean Status = obj.getBoolean("Status");

                    if (Status) {

                        // Clearing the "Apply" group discards the draft, so the next getData()
                        // returns empty IDs and false until new values are saved.
                        Preferences.clear(activity, "Apply");

                        // The two local broadcasts go out before any screen is opened, so
                        // receivers can refresh their application lists first.
                        Intent update = new Intent("com.fenrevan.finaassistant.apply.update");
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(update);

                        Intent main = new Intent("com.fenrevan.finaassistant.apply.list");
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(main);

                        // The main page is started before the detail page, so the detail screen
                        // ends up on top.
                        Intent intentMain = new Intent(activity, MainPageActivity.class);
                        activity.startActivity(intentMain);

                        Intent intent = new Intent(activity, ApplyDetailActivity.class);
                        // The created application's version and ID are read from "Result". A
                        // missing "Result" falls into the JSONException branch and reports failure
                        // even though the server accepted the request.
                        Apply.ApplyInfo applyInfo = GsonUtils.jsonToBean(obj.getJSONObject("Result").toString(), Apply.ApplyInfo.class);
                        intent.putExtra("VersionId", applyInfo.CreditElectronicFileVersionId);
                        intent.putExtra("CreditApplicationId", applyInfo.CreditApplicationId);
                        activity.startActivity(intent);

                        success();

                        PromptManager.showToast(activity, "恭喜您，借款申请创建成功");

                    } else {
                        fail();
                        String message = obj.getString("Message");
                        PromptManager.showKownDialog(activity, message, "我知道了");
                    }

                } catch (JSONException e) {
                    fail();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                netFail();
            }
        });
    }

    /***************** 通用的创建申请提示 **********************/

    private void success() {
        // Closes the progress dialog before notifying, so the listener never sees it still open.
        PromptManager.closeProgressDialog();
        if (listener != null) {
            listener.result(true);
        }
    }

    private void fail() {
        PromptManager.closeProgressDialog();
        if (listener != null) {
            listener.result(false);
        }
    }

    /**
     * Unlike fail(), this also shows the generic network-failure toast, because no server message
     * is available when the transport itself fails.
     */
    private void netFail() {
        PromptManager.closeProgressDialog();
        PromptManager.showToast(activity, R.string.fail_message);
        if (listener != null) {
            listener.result(false);
        }
    }

}
