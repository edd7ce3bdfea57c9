/*
 * Shows a paged history of opened services for the user saved in preferences, filtered by the
 * service type chosen through the `tag` extra. Pulling down reloads page 1, pulling up requests
 * the page after `paging.CurrentPage`, and each page holds 20 rows. One callback routes responses
 * by tag: the history tag fills `datas` and its adapter, and the payment tag opens the result
 * screen. A payment starts from the referral broadcast or from this activity's dialog listener
 * through `openService`. The result screen is started with request code 100, and
 * `onActivityResult` uses that code to reload page 1.
 */
package com.fenrevan.finaassistant.ui.recommend.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.manager.DialogManager;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.Page;
import com.fenrevan.finaassistant.pay.RechargeResultActivity;
import com.fenrevan.finaassistant.pay.RechargeTypeActivity;
import com.fenrevan.finaassistant.pay.ReferralResultActivity;
import com.fenrevan.finaassistant.ui.recommend.adapter.RegisterHistoryAdapter;
import com.fenrevan.finaassistant.ui.recommend.bean.RegisterHistoryBean;
import com.fenrevan.finaassistant.utils.AppManager;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.ReferralTransitionActivity;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 报名历史
 */

public class RegisterHistoryActivity extends BaseActivity implements DialogInterface.OnClickListener {


    private PullToRefreshListView mList;
    private RegisterHistoryAdapter registerHistoryAdapter;
    private TextView mBtn;
    /**
     * Keeps the paging info from the last non-empty page. It supplies the next page index for
     * pull-up and decides whether pull-up stays enabled.
     */
    private Page paging;
    private String customerPersonInfoId;
    private OkStringCallBack okStringCallBack;
    private TransitionLayout mLoading;
    private RelativeLayout mRlBtn;

    /**
     * 融猫
     */
    public static final int TAG_RONGCAT = 1;
    /**
     * 专家
     */
    public static final int TAG_SPECIALIST = 2;

    /**
     * Chooses `ServiceType` in the history query (1 for `TAG_RONGCAT`, 2 otherwise) and the
     * `TransitionType` sent by the bottom button.
     */
    private int currentTag = TAG_RONGCAT;

    /**
     * When true, the bottom button stays hidden, both at start and after each history response.
     */
    private boolean isReferralTransitionActivityIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_register_history);

        // The callback must exist before `initData`, because `initData` already sends the first
        // page request.
        initCallBack();
        initView();
        initData();
        initListener();
        registerReceiver();

    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        // Both tags are cancelled so that no pending response can touch views or open the result
        // screen after destroy.
        okHttp.cancelTag(TAG_GET_HISTORY);
        okHttp.cancelTag(TAG_PAY);
        super.onDestroy();
    }


    private void initCallBack() {
        okStringCallBack = new OkStringCallBack(this) {


            @Override
            public void onResponse(Object tag, Response response, String t) {
                if (tag.equals(TAG_GET_HISTORY)) {
                    RegisterHistoryBean bean = GsonUtils.jsonToBean(t, RegisterHistoryBean.class);
                    // Only a non-empty page that includes paging data updates the list. An empty
                    // response switches to the empty view only when no rows are loaded yet.
                    if (bean != null && bean.Data != null && bean.Data.size() > 0 && bean.Paging != null) {
                        paging = bean.Paging;
                        mLoading.showContent();
                        mList.onRefreshComplete();
                        // Page 1 replaces the rows and later pages append to them. For example,
                        // page 1 with 20 rows followed by page 2 with 20 rows gives 40.
                        if (bean.Paging.CurrentPage == 1) {
                            datas.clear();
                        }

                        datas.addAll(bean.Data);

                        registerHistoryAdapter.notifyDataSetChanged();
                    } else {
                        mList.onRefreshComplete();
                        // An empty or failed parse keeps any rows already loaded and shows the
                        // empty view only when nothing has been loaded yet.
                        if (datas.isEmpty()) {
                            mLoading.showEmpty("暂无开通历史");
                        } else {
                            mLoading.showContent();
                        }
                    }

                    // On the last page, for example `CurrentPage` 3 of `PageCount` 3, only
                    // pull-down stays enabled. An empty response leaves `paging` unchanged, so the
                    // previous mode decision is repeated.
                    if (paging != null && paging.CurrentPage == paging.PageCount) {
                        mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        mList.setMode(PullToRefreshBase.Mode.BOTH);
                    }

                    if (!isReferralTransitionActivityIn) {
                        mRlBtn.setVisibility(View.VISIBLE);
                    }


                } else if (tag.equals(TAG_PAY)) {
                    PromptManager.closeProgressDialog();
                    JSONObject json = null;
                    try {
                        // If the body is not JSON or has no `Status`, the progress dialog is
                        // closed but no result screen is opened.
                        json = new JSONObject(t);

                        goToResult(json.getBoolean("Status"));


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                if (tag.equals(TAG_GET_HISTORY)) {
                    // While the loading view is up (first load or a reload), a failure hides the
                    // button and offers a reload. During a pull refresh it stops the refresh
                    // animation and shows a toast instead.
                    if (mLoading.isLoading()) {
                        mRlBtn.setVisibility(View.GONE);
                        mLoading.showReload();
                    } else {
                        mList.onRefreshComplete();
                        PromptManager.ToastMessage(RegisterHistoryActivity.this, R.string.prompt_fail);
                    }

                } else if (tag.equals(TAG_PAY)) {
                    PromptManager.closeProgressDialog();
                    goToResult(false);

                }
            }
        };
    }

    private void initView() {
        new ToolBarUtil(this).setToolBar("开通历史", this);
        mList = (PullToRefreshListView) findViewById(R.id.register_history_list);
        mBtn = (TextView) findViewById(R.id.tv_btn);
        mRlBtn = (RelativeLayout) findViewById(R.id.rl_btn);
        mLoading = (TransitionLayout) findViewById(R.id.empty_loading);
    }

    private ArrayList<RegisterHistoryBean.RegisterHistoryInfo> datas = new ArrayList<>();

    private void initData() {
        isReferralTransitionActivityIn = getIntent().getBooleanExtra("isReferralTransitionActivityIn", false);
        if (isReferralTransitionActivityIn) {
            mRlBtn.setVisibility(View.GONE);
        }
        // The customer id is read from the `UserInfo` preferences and is sent with every history
        // request and with the bottom button's intent.
        customerPersonInfoId = Preferences.getString(this, "UserInfo", "USERID", "");
        currentTag = getIntent().getIntExtra("tag", TAG_RONGCAT);
        registerHistoryAdapter = new RegisterHistoryAdapter(this, datas);
        mList.setAdapter(registerHistoryAdapter);
        // The first page is requested without switching `mLoading` to its loading state, and
        // without a pull gesture.
        getData(1, false);

    }

    private void initListener() {
        mBtn.setOnClickListener(this);
        mLoading.setReloadListener(new TransitionLayout.ReloadListener() {
            @Override
            public void reload() {
                // A reload switches back to the loading view, so a later failure shows the reload
                // view again instead of a toast.
                getData(1, true);
            }
        });
        // 下拉刷新，上提加载
        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData(1, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Without any paging info from an earlier successful page, pull-up requests
                // nothing.
                if (paging != null) {
                    getData(paging.CurrentPage + 1, false);
                }
            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_iv_back:
                finish();
                break;
            case R.id.tv_btn:
                // Opens the transition screen with the customer id. `TransitionType` is 1 for 融猫
                // and 2 for the specialist tag.
                Intent intent = new Intent(RegisterHistoryActivity.this, ReferralTransitionActivity.class);
                intent.putExtra("CustomerPersonInfoId", customerPersonInfoId);
                if (TAG_RONGCAT == currentTag) {
                    intent.putExtra("TransitionType", 1);

                } else if (TAG_SPECIALIST == currentTag) {
                    boolean isUp = getIntent().getBooleanExtra("isUp", false);
                    if (isUp) {
                        intent.putExtra("TransitionType", 2);
                    } else {
                        intent.putExtra("TransitionType", 2);
                    }
                }

                startActivity(intent);
                break;
            case R.id.register_tv_pay:
                callPhone();
                break;
        }
    }

    /**
     * A confirm dialog offers the consultation hotline. Its cancel button only dismisses the
     * dialog.
     */
    private void callPhone() {
        String message = "咨询热线<br>4000-123-456";


        DialogManager.showSureDialog(this, Html.fromHtml(message), "取消", "立即拨打", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // `ACTION_CALL` is tried first. If it throws `SecurityException`, the same `tel:`
                // Uri is opened with `ACTION_DIAL`, which shows the dialer without placing the
                // call.
                Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4000-123-456"));
                try {
                    startActivity(i);
                } catch (SecurityException e) {
                    startActivity(new Intent(Intent.ACTION_DIAL, i.getData()));
                }
                dialog.dismiss();
            }
        });

    }

    /**
     * Builds the query from a fixed page size of 20, the page index, the customer id and the
     * service type. For example, `getData(2, false)` under `TAG_SPECIALIST` asks for
     * `CurrentPage=2` with `ServiceType=2`. `isShowLoading` only controls the loading view.
     */
    private void getData(int pageIndex, boolean isShowLoading) {
        if (isShowLoading) {
            mLoading.showLoading();
        }
        okHttp.get(ConstantValues.uri.getRegisterHistory() +
                        "?Paging.PageSize=20&Paging.CurrentPage="
                        + pageIndex + "&CustomerPersonInfoId="
                        + customerPersonInfoId + "&ServiceType="
                        + (TAG_RONGCAT == currentTag ? 1 : 2),
                TAG_GET_HISTORY, okStringCallBack);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 is the request code `goToResult` uses, so returning from the result screen
        // reloads page 1 with the loading view shown.
        if (requestCode == 100) {
            getData(1, true);
        }
    }

    private final String TAG_GET_HISTORY = "RegisterHistoryActivity.TAG_GET_HISTORY";


    /**
     * The activity itself acts as the dialog listener, and any button click starts payment of the
     * picked record.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        openService();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.fenrevan.finaassistant.action.referral")) {
                // `IsCanClick` drops any further referral broadcast that arrives within 1000 ms of
                // one that was handled, so one event cannot start two payments.
                // `LocalBroadcastManager` delivers on the main thread, so the `Handler` posts back
                // to that thread.
                if (IsCanClick) {
                    IsCanClick = false;
                    boolean status = intent.getBooleanExtra("status", false);
                    if (status) {
                        // A positive status starts the payment. Any other status, including a
                        // missing extra, goes straight to the failed result.
                        openService();
                    } else {
                        goToResult(false);
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            IsCanClick = true;
                        }
                    }, 1000);

                }

            }
        }
    };

    private void registerReceiver() {
        // 注册广播
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.fenrevan.finaassistant.action.referral");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, mIntentFilter);
    }

    private void openService() {
        // No record is picked on this screen (its pay button calls the hotline), so a payment
        // broadcast meant for another screen pays nothing here.
        if (mRegisterHistoryInfo == null) {
            return;
        }
        // The progress dialog is attached to the last activity in `AppManager`'s stack rather than
        // necessarily to this screen.
        PromptManager.showProgressDialog((Context) AppManager.getAppManager().getStack().lastElement(), null, "支付中...");
        IFormbody.Builder builder = new IFormbody.Builder();
        // Payment posts an empty form to a URL built from the record's fee collection id, tagged
        // `TAG_PAY` so the callback can route the answer.
        okHttp.post(ConstantValues.uri.getPostPaidApplicationPay(mRegisterHistoryInfo.CustomerPersonFeeCollectionId), builder.build(), TAG_PAY, okStringCallBack);
    }

    private final String TAG_PAY = "RegisterHistoryActivity.TAG_PAY";
    /**
     * Gate shared with the broadcast receiver. It resets to true 1000 ms after each handled
     * broadcast.
     */
    private boolean IsCanClick = true;
    /**
     * `openService` pays for this record and returns without a request while it is null.
     */
    private RegisterHistoryBean.RegisterHistoryInfo mRegisterHistoryInfo;

    private void goToResult(boolean status) {
        Intent intent = new Intent(RegisterHistoryActivity.this, ReferralResultActivity.class);
        intent.putExtra("Status", status);
        intent.putExtra("ActivityTransmitKey.SHOW_TYPE", ReferralResultActivity.TAG_PAY);
        // The result screen is shown as TAG_PAY and started for a result, so the list refreshes
        // on return. The recharge screens are finished so they leave the back stack.
        startActivityForResult(intent, 100);
        AppManager.getAppManager().finishActivity(RechargeTypeActivity.class);
        AppManager.getAppManager().finishActivity(RechargeResultActivity.class);

    }
}
