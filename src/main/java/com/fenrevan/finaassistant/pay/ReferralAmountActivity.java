/*
 * Screen where the user picks a period of one to five years for a paid service, sees the price and
 * submits an open or upgrade order. The intent's transition type picks the mode: types 1 and 2
 * price each year at a fixed annual rate, while type 3 first loads balance data and a price table
 * from the server and then narrows or replaces the year choice. A page change in the vertical
 * pager sets mYear and calls updateAmount. openService posts the rounded mPaid together with
 * mYear. All network replies reach one shared callback that branches on the request tag, and order
 * results leave through goToResult.
 */
package com.fenrevan.finaassistant.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.manager.DialogManager;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.pay.bean.RemainDays;
import com.fenrevan.finaassistant.utils.AppManager;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TextBorderView;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.finaassistant.widget.VerticalViewPager;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.warning.VerifyNeedCostAndIsEnough;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统一费用填写界面
 */
public class ReferralAmountActivity extends BaseActivity implements DialogInterface.OnClickListener, TransitionLayout.ReloadListener {

    private ToolBarUtil barUtil;
    private VerticalViewPager verticalViewPager;
    private ReferralAmountAdapter adapter;
    private TransitionLayout transitionLayout;
    private TextView referral_amount_tv_tip,recharge_amount_tv_year;
    private TextBorderView referral_amount_tb_sure,referral_amount_tb_result;
    private TextView referral_amount_tb_sure_tip;
    /**
     * Candidate periods; the last element is the cap that decides, in upgrade mode, whether the
     * balance already exceeds every offered period.
     */
    private int[] years = new int[]{1, 2, 3, 4, 5};//年数
    private int mRemainAllDays = 0;//专家融资剩余天数
    /**
     * Together with mEqualsExpertAddDays, the existing balance expressed as whole years plus extra
     * days of the expert service, filled from the remaining-days reply.
     */
    private int mEqualsExpertYears = 0;//余额换算成专家融资年数
    private int mEqualsExpertAddDays = 0;//余额换算成专家融资天数

    /**
     * Starts at 1, so types 1 and 2 first show the one-year price; in upgrade mode it can become a
     * count not in years, e.g. 6.
     */
    private int mYear = 1;//选择的年数
    private String mCustomerPersonInfoId;//所选客户id
    private int mTransitionType;//过渡界面类型
    private int mServiceType = 1;//服务类型
    private double mAmount = 0;//统一费用
    /**
     * mAmount is the raw price; mPaid is the same value rounded to two decimals in updateAmount
     * and is the figure sent as Cost.
     */
    private double mPaid = 0;//实际费用
    private View recharge_result_ll_select, recharge_result_ll_direct, referral_amount_iv_privilege;
    private TextView recharge_result_tv_direct;//直接显示年限
    private String mTitle, mTopTip;
    /**
     * Guards the broadcast receiver; it is reset one second after each handled broadcast, so a
     * repeat within that window is dropped.
     */
    private boolean IsCanClick = true;//防按钮多次点击

    /**
     * Server price table for upgrade mode, keyed by year count; it stays null in the other modes,
     * where updateAmount never reads it.
     */
    private List<RemainDays.ResultBean.PricesBean> pricesList = null;//不同价格

    /**
     * viewList and yearList stay index-aligned: page i of the pager shows yearList.get(i).
     */
    private List<View> viewList = new ArrayList<>();//存放选中的年限viewList
    private List<Integer> yearList = new ArrayList<>();//存放选中的年限

    /**
     * Request tags are used both to route replies in okStringCallback and to cancel pending calls
     * in onDestroy.
     */
    private final static String TAG_GET = "ReferralAmountActivity.TAG_GET";
    private final static String TAG_PAY = "ReferralAmountActivity.TAG_PAY";
    private final static String TAG_CHECK = "ReferralAmountActivity.TAG_CHECK";
    private final static String TAG_HAS = "ReferralAmountActivity.TAG_HAS";//是否有审核中的工单
    private final static String TAG_CAN = "ReferralAmountActivity.TAG_CAN";//是否有权限申请开通

    private OpenPriceList openPriceList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_referral_amount);

        // Prices must be loaded before initParameter, which writes them into the top tip.
        openPriceList = OpenPriceList.instance(this);
        initParameter();
        initView();
        registerReceiver();
        // Upgrade mode cannot build its pages until the remaining-days reply arrives; the other
        // modes build all five pages at once.
        if (mTransitionType == 3) {
            getData();
        } else {
            updateAmount();
            for (int i = 0; i < years.length; i++) {
                View view = getLayoutInflater().inflate(R.layout.item_referral_amount, null);
                TextView year = (TextView) ((ViewGroup) view).getChildAt(0);
                year.setText(years[i] + "");
                viewList.add(view);
                yearList.add(years[i]);
                // The adapter is rebuilt on each pass, so after the loop the pager holds all five
                // pages.
                adapter = new ReferralAmountAdapter(viewList);
                verticalViewPager.setAdapter(adapter);
            }
            // With mYear at 1 this selects page 0, the same page the explicit call below selects.
            setCurrentItem();
            // Type 2 waits for the permission reply before showing content; that reply's body is
            // not read, and success or failure both reveal the content.
            if (mTransitionType == 2) {
                getCanApplication();
            } else {
                transitionLayout.showContent();
            }
            verticalViewPager.setCurrentItem(0);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling every tag keeps late replies from touching the views of a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        okHttp.cancelTag(TAG_GET);
        okHttp.cancelTag(TAG_PAY);
        okHttp.cancelTag(TAG_CHECK);
        okHttp.cancelTag(TAG_HAS);
        okHttp.cancelTag(TAG_CAN);
        super.onDestroy();
    }

    /**
     * The reply is handled under TAG_GET; reload() calls this again after a failure.
     */
    private void getData() {
        okHttp.get(ConstantValues.uri.getRongCatRemainDays(mCustomerPersonInfoId), TAG_GET, okStringCallback);
    }

    private void getCanApplication() {
        okHttp.get(ConstantValues.uri.isCanApplication(mCustomerPersonInfoId), TAG_CAN, okStringCallback);
    }

    /**
     * 初始化参数
     */
    private void initParameter() {
        // A missing TransitionType defaults to 1; a value other than 1, 2 or 3 leaves mTitle and
        // mTopTip unset.
        mCustomerPersonInfoId = getIntent().getStringExtra("CustomerPersonInfoId");
        mTransitionType = getIntent().getIntExtra("TransitionType", 1);
        if (mTransitionType == 1) {
            mServiceType = 1;
            mTitle = "开通融猫智能推荐";
            // The placeholder figure inside the HTML template is replaced by the configured annual
            // price, keeping the red font markup around it.
            mTopTip = "融猫智能推荐收费标准为<font color=\"#fc4444\">1,000元</font>/年".replace("1,000", openPriceList.rmOriginalPrice + "");
        } else if (mTransitionType == 2) {
            mServiceType = 2;
            mTitle = "开通专家融资";
            mTopTip = "专家融资收费标准为<font color=\"#fc4444\">3,000元</font>/年".replace("3,000", openPriceList.zjOriginalPrice + "");
        } else if (mTransitionType == 3) {
            // Upgrading bills the same service type as opening the expert service.
            mServiceType = 2;
            mTitle = "升级专家融资";
            mTopTip = "专家融资收费标准为<font color=\"#fc4444\">3,000元</font>/年".replace("3,000", openPriceList.zjOriginalPrice + "");
        }
    }

    /**
     * Any button of a dialog that uses this activity as its listener dismisses it and submits the
     * order; which is ignored.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        openService();
    }

    //注册开通服务广播
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fenrevan.finaassistant.action.referral");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    /**
     * 开通服务广播
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast whose status is true submits the order; false goes straight to the
            // failure result.
            if (intent.getAction().equals("com.fenrevan.finaassistant.action.referral") && IsCanClick) {
                IsCanClick = false;
                boolean status = intent.getBooleanExtra("status", false);
                if (status) {
                    openService();
                } else {
                    goToResult(false);
                }
                // The handler binds to the thread running onReceive, and it re-enables the
                // receiver after one second.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        IsCanClick = true;
                    }
                }, 1000);
            }
        }
    };

    /**
     * 获取年限与相对应的金额
     */
    private void updateAmount() {
        // Types 1 and 2 multiply the annual price by mYear, e.g. 1000 per year for 3 years gives
        // 3000.
        if (mTransitionType == 1) {
            //融猫智能推荐
            mAmount = openPriceList.rmOriginalPrice * mYear;
        } else if (mTransitionType == 2) {
            mAmount = openPriceList.zjOriginalPrice * mYear;
    } else if (mTransitionType == 3) {
        // Upgrade takes the price whose Key equals mYear; with no match mAmount keeps its previous
        // value.
        for (RemainDays.ResultBean.PricesBean price : pricesList) {
            if (price.Key == mYear) {
                mAmount = price.Value;
                break;
            }
        }
        // When the balance covers more than the largest offered period, no choice is offered: the
        // upgrade costs 0 and the period comes from the balance. Example: 5 years and 30 days
        // gives mYear 6, amount 0 and a text of 5 years 30 days; 7 years and 0 days gives mYear 7.
        if (mEqualsExpertYears > years[years.length - 1] || (mEqualsExpertYears == years[years.length - 1] && mEqualsExpertAddDays > 0)) {
            mYear = 0;
            mAmount = 0;
            StringBuilder builder = new StringBuilder();
            builder.append("您将升级到专家融资年限为");
            if (mEqualsExpertYears > 0) {
                mYear = mEqualsExpertYears;
                builder.append("<font color=\"#46AFFF\" >" + mEqualsExpertYears + "</font>年");
        }
            if (mEqualsExpertAddDays > 0) {
                // Leftover days round the period up by one whole year.
                mYear++;
                builder.append("<font color=\"#46AFFF\" >" + mEqualsExpertAddDays + "</font>天");
            }
            recharge_result_tv_direct.setText(Html.fromHtml(builder.toString()));
            // The visible direct panel also makes the confirm button skip the cost check.
            recharge_result_ll_direct.setVisibility(View.VISIBLE);
            recharge_result_ll_select.setVisibility(View.GONE);
            referral_amount_iv_privilege.setVisibility(View.GONE);
        }
        }
        // Locale.US forces a dot separator so Double.valueOf can parse the string; e.g. 1234.567
        // becomes 1234.57 and 3000.0 becomes 3000.
        NumberFormat nf = new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US));
        String format = nf.format(mAmount);
        mPaid = Double.valueOf(format);
        referral_amount_tb_result.setText(format);
    }

    /**
     * 设置选中定位条
     */
    private void setCurrentItem() {
        // Stops at the first match; if mYear is not in yearList, the pager position is left
        // unchanged.
        for (int i = 0; i < yearList.size(); i++) {
            if (mYear == yearList.get(i)) {
                verticalViewPager.setCurrentItem(i);
                break;
            }
        }
    }

    /**
     * 专家融资余额不够时el需要设置选择年限
     */
    private void setSelectSize() {
        // Keeps a year only if it is greater than the balance's whole years, or equal to them with
        // no extra days. Example: a balance of 2 years 10 days lists 3, 4 and 5; 2 years 0 days
        // lists 2 to 5.
        for (int i = 0; i < years.length; i++) {
            boolean isHave = true;
            if (years[i] >= mEqualsExpertYears && (years[i] != mEqualsExpertYears || mEqualsExpertAddDays <= 0)) {
                if (years[i] > mYear && !isHave) {
                    mYear = years[i];
                }
                View view = getLayoutInflater().inflate(R.layout.item_referral_amount, null);
                TextView year = (TextView) ((ViewGroup) view).getChildAt(0);
                year.setText(years[i] + "");
                viewList.add(view);
                yearList.add(years[i]);
            }
        }
        // Raises mYear to the smallest listed year so the first price lookup uses a listed period,
        // e.g. 1 becomes 3 in the example above. If no year qualifies the list stays empty, and
        // updateAmount then switches to the direct panel.
        if (yearList.size() > 0 && yearList.get(0) > mYear) {
            mYear = yearList.get(0);
        }
        adapter = new ReferralAmountAdapter(viewList);
        verticalViewPager.setAdapter(adapter);
        setCurrentItem();
    }

    /**
     * 初始化view
     */
    private void initView() {
        barUtil = new ToolBarUtil(this);
        barUtil.setToolBar(mTitle, this);
        referral_amount_tb_result = (TextBorderView) findViewById(R.id.referral_amount_tb_result);
        recharge_result_ll_select = findViewById(R.id.recharge_result_ll_select);
        recharge_amount_tv_year= (TextView) findViewById(R.id.recharge_amount_tv_year);
        verticalViewPager = (VerticalViewPager) findViewById(R.id.verticalViewPager);
        // A page change is the only point where a user pick becomes mYear and a new price.
        verticalViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                mYear = yearList.get(i);
                updateAmount();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        transitionLayout = (TransitionLayout) findViewById(R.id.transitionLayout);
        referral_amount_iv_privilege = findViewById(R.id.referral_amount_iv_privilege);
        recharge_result_ll_direct = findViewById(R.id.recharge_result_ll_direct);
        recharge_result_tv_direct = (TextView) findViewById(R.id.recharge_result_tv_direct);
        referral_amount_tv_tip = (TextView) findViewById(R.id.referral_amount_tv_tip);
        referral_amount_tb_sure = (TextBorderView) findViewById(R.id.referral_amount_tb_sure);
        referral_amount_tb_sure_tip = (TextView) findViewById(R.id.referral_amount_tb_sure_tip);
        // Both buttons are handled in onClick(View).
        referral_amount_tb_sure.setOnClickListener(this);
        referral_amount_tb_sure_tip.setOnClickListener(this);
        referral_amount_tv_tip.setText(Html.fromHtml(mTopTip));
        if (mTransitionType == 3){
            recharge_amount_tv_year.setText("升级年限");
        }else{
            recharge_amount_tv_year.setText("开通年限");
        }
        // The pay-later link is shown only in type 2.
        if (mTransitionType != 2) {
            referral_amount_tb_sure_tip.setVisibility(View.GONE);
        }
    }

    /**
     * 开通或者升级服务
     */
    private void openService() {
        if (mTransitionType == 3) {
            // The progress dialog is shown on the topmost activity in the app stack and closed by
            // the TAG_PAY reply or failure.
            PromptManager.showProgressDialog(AppManager.getAppManager().getStack().lastElement(), null, "升级中...");
        } else {
            PromptManager.showProgressDialog(AppManager.getAppManager().getStack().lastElement(), null, "开通中...");
        }
        IFormbody.Builder body = new IFormbody.Builder();
        body.add("CustomerPersonInfoId", mCustomerPersonInfoId);
        // Cost is the rounded mPaid and Period is mYear; in the direct case these are 0 and the
        // balance-derived count.
        body.add("Cost", mPaid);
        body.add("Period", mYear);
        body.add("ServiceType", mServiceType);
        body.add("Memo", "");
        okHttp.post(ConstantValues.uri.getServicePay(), body.build(), TAG_PAY, okStringCallback);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_iv_back://返回
                finish();
                break;
            // The progress dialog stays open through TAG_CHECK and, when it is reached, TAG_HAS.
            case R.id.referral_amount_tb_sure_tip://申请后付费：先查是否已在专家融资服务期内
                PromptManager.showProgressDialog(this, null, "加载中...");
                okHttp.get(ConstantValues.uri.getIsInService(mCustomerPersonInfoId, mServiceType), TAG_CHECK, okStringCallback);
                break;
            case R.id.referral_amount_tb_sure://点击确认按钮
                // The button is disabled for one second against double taps.
                referral_amount_tb_sure.setEnabled(false);
                // In the direct case nothing is charged, so the order is sent without cost
                // verification; otherwise verification runs with a separate mode code for
                // upgrades, and this activity is passed along.
                if (recharge_result_ll_direct.getVisibility() == View.VISIBLE) {
                    openService();
                } else if (mTransitionType == 3) {
                    VerifyNeedCostAndIsEnough.verify(this, 4, mPaid, this);
                } else {
                    VerifyNeedCostAndIsEnough.verify(this, 3, mPaid, this);
                }
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        referral_amount_tb_sure.setEnabled(true);
                    }
                }, 1000);
                break;
        }
    }

    /**
     * 回调
     */
    private OkStringCallBack okStringCallback = new OkStringCallBack(this) {
        @Override
        public void onResponse(Object tag, Response response, String t) {
            // Content is shown before parsing, so a body that does not parse leaves the content
            // view rather than the reload view.
            if (tag.equals(TAG_GET)) {
                transitionLayout.showContent();
                RemainDays days = GsonUtils.jsonToBean(t, RemainDays.class);
                if (days != null) {
                    if (days.Status) {
                        mRemainAllDays = days.Result.RemainAllDays;
                        mEqualsExpertYears = days.Result.EqualsExpertYears;
                        mEqualsExpertAddDays = days.Result.EqualsExpertAddDays;
                        pricesList = days.Result.Prices;
                        // setSelectSize must run first so that mYear is a listed year before
                        // updateAmount looks up its price.
                        setSelectSize();
                        updateAmount();
                    } else {
                        transitionLayout.showEmpty(days.Message + "");
                    }
                }
            } else if (tag.equals(TAG_PAY)) {
                PromptManager.closeProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    // The server's Status picks the result screen; a body that is not valid JSON
                    // is only logged, and the user stays here.
                    goToResult(jsonObject.getBoolean("Status"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (tag.equals(TAG_CHECK)) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    // Status false means there is no active expert service, so the
                    // pending-application check follows with the progress dialog still open.
                    if (!jsonObject.getBoolean("Status")) {//没有工单
                        isHasApplication();
                    } else {
                        PromptManager.closeProgressDialog();
                        DialogManager.showNoCancelKnowDialog(ReferralAmountActivity.this, "您当前有服务期内的专家融资服务不能申请后付费", "我知道了");
                    }
                } catch (JSONException e) {
                    PromptManager.closeProgressDialog();
                    e.printStackTrace();
                }
            } else if (tag.equals(TAG_HAS)) {
                PromptManager.closeProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    boolean success = jsonObject.getBoolean("Status");
                    // The pay-later form opens only when no application is under review.
                    if (!success) {//没有审核中的工单
                        Intent intent = new Intent(ReferralAmountActivity.this, ApplyPayAmountActivity.class);
                        intent.putExtra("ActivityTransmitKey.CustomerPersonInfoId", mCustomerPersonInfoId);
                        startActivity(intent);
                    } else {
                        DialogManager.showNoCancelKnowDialog(ReferralAmountActivity.this, "您当前有审核中的后付费申请", "我知道了");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if (tag.equals(TAG_CAN)) {//是否有权限申请开通
                // The permission reply is not read; content is shown either way.
                transitionLayout.showContent();
            }
        }

        @Override
        public void onFailure(Object tag, IOException e) {
            if (tag.equals(TAG_GET)) {
                // The reload view calls reload(), which repeats getData.
                transitionLayout.showReload();
            } else if (tag.equals(TAG_PAY)) {
                PromptManager.closeProgressDialog();
                // A network failure on the order is reported the same way as a refused order.
                goToResult(false);
            } else if (tag.equals(TAG_CHECK) || tag.equals(TAG_HAS)) {
                PromptManager.closeProgressDialog();
                PromptManager.ToastMessage(ReferralAmountActivity.this, R.string.prompt_fail);
            }else if (tag.equals(TAG_CAN)) {
                transitionLayout.showContent();
            }
        }
    };

    /**
     * Opens the result screen with the server status and a display type, TAG_UP for upgrades and
     * TAG_RECOMMEND otherwise, then closes the recharge screens through AppManager; this activity
     * itself stays open.
     */
    private void goToResult(boolean status) {
        Intent intent = new Intent(this, ReferralResultActivity.class);
        intent.putExtra("Status", status);
        intent.putExtra("ActivityTransmitKey.SHOW_TYPE", mTransitionType == 3 ? ReferralResultActivity.TAG_UP : ReferralResultActivity.TAG_RECOMMEND);
        startActivity(intent);
        AppManager.getAppManager().finishActivity(RechargeTypeActivity.class);
        AppManager.getAppManager().finishActivity(RechargeResultActivity.class);
    }

    @Override
    public void reload() {
        getData();
    }

    private void isHasApplication() {//后付费是否有审核中的申请
        okHttp.get(ConstantValues.uri.isHasApplication(mCustomerPersonInfoId, 1, 0), TAG_HAS, okStringCallback);
    }
}
