/*
 * Runs a check-in screen: it loads sign-in settings from the server, pages through the user's
 * check-in records and lets the user check in once a location fix and address are known. On start,
 * getSignInSet runs and its reply calls getSignInList. Meanwhile the location client's
 * MyLocationListener stores coordinates and sends a reverse-geocode request. The reply to that
 * request, in okCallback, either just shows the address or goes on to save. The geocode, list and
 * check-in requests share okCallback and are told apart by their tag strings. positionLoadState,
 * isLoadingAdressSignIn, currentPage and signInData are the state they read and write. A touch
 * listener turns an upward drag at the list's bottom into the next page request.
 */
package com.fenrevan.finaassistant.ui.sign;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivityStatus;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.sign.adapter.SignInAdapter;
import com.fenrevan.finaassistant.ui.sign.bean.SignInData;
import com.fenrevan.finaassistant.ui.sign.bean.SignInInfo;
import com.fenrevan.finaassistant.ui.sign.bean.SignInList;
import com.fenrevan.finaassistant.ui.sign.bean.SignInSetInfo;
import com.fenrevan.finaassistant.ui.sign.service.AutoSignInService;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.widget.DynamicWave;
import com.fenrevan.finaassistant.widget.FinaManagerDialog;
import com.fenrevan.jinduoduo100.MyApplication;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends BaseActivityStatus implements View.OnClickListener {
    /**
     * Footer drag states held in currentState: hidden or partly pulled, pulled far enough that
     * lifting will load, and a page request in progress.
     */
    private final int DOWN_PULL_REFRESH = 0;
    private final int RELEASE_REFRESH = 1;
    private final int REFRESHING = 2;
    private int currentState;
    /**
     * Measured height of the footer; a bottom padding of minus this value hides the footer
     * completely, and zero shows it in full.
     */
    private int mRefreshSignInHeight;

    private TextView mSignInHistory;
    private TextView mTime;
    private TextView mPosition;
    private TextView mSignInCount;
    private TextView mTvSignIn;
    private TextView mTvSignInTime;
    private Button mBtnSignIn;
    private ListView mLvSignIn;
    private DynamicWave mDwSignIn;
    private RelativeLayout mRlSignIn;
    private LinearLayout mllSignIn;
    private ImageView mIvSignInSuccess, mTopBack;
    private TextView mTopTitle;
    private RelativeLayout mRlRefresh;
    private View mRefreshSignIn, mLlSignInCount, mLayoutPromptEmpty2, mLoading, mLine;//ll_sign_in_count在正常界面是否可见
    private TextView mRefresh;

    private ImageView mPositionIcon;

    /**
     * Cleared when the last page arrives; while it is false the footer drag is ignored and the
     * list scrolls normally.
     */
    private boolean isLoadingMore = true;//是否可以加载更多
    private ArrayList<SignInList> signInDatas;
    private SignInAdapter signInAdapter;
    /**
     * Holds one of POSITION_LOADING, POSITION_LOAD_ERROR or POSITION_LOAD_SUCCESS; sign-in clicks
     * go on to a check-in only from success, and MyLocationListener ignores fixes while it is
     * success.
     */
    private int positionLoadState;
    /**
     * Request tags: okCallback branches on them and onDestroy cancels them so late replies are
     * dropped.
     */
    private static final String GET_POSITION = "SignInActivity.GET_POSITION";
    private static final String GET_LIST = "SignInActivity.GET_LIST";
    private static final String SAVE = "SignInActivity.SAVE";
    private SignInData signInData;
    private final int POSITION_LOADING = 0;
    private final int POSITION_LOAD_ERROR = 1;
    private final int POSITION_LOAD_SUCCESS = 2;
    private MyLocationListener mMyLocationListener;

    private TextView mPullUpRefreshText;//上拉加载相关
    private ProgressBar mPullUpRefreshProgressbar;
    private Handler handler = new Handler();
    /**
     * False until the first address has loaded; the first successful lookup only displays the
     * address, and each later one goes straight on to submit a check-in.
     */
    private boolean isLoadingAdressSignIn = false;
    private boolean isSignInSuccess;//是否签到成功
    /**
     * Next page to request from the record list; reset to 1 after settings load and after a
     * check-in reply.
     */
    private int currentPage = 1;
    /**
     * Tag of the settings request, cancelled in onDestroy together with the other three.
     */
    private static final String ZERO = "SignInActivity.ZERO";
    /**
     * Cleared when a location fix comes back with an unusable type, which makes sign-in and
     * address taps open the settings dialog instead of retrying directly.
     */
    private boolean isHaveLoactionJurisdiction = true;

    public SignInActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initState, initData and initListener, since all of them use the
        // views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_sign_in);
        initView();
        initState();
        initData();
        initListener();
        initFooterView();
    }

    private void initState() {
        RelativeLayout mTop = ((RelativeLayout) findViewById(R.id.top_bar));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 48));
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // statusBarHeight comes from the base class; the bar sits below the status bar, and the
        // loading overlay starts a further 48 dp down so it covers only the content under the bar.
        layoutParams.topMargin = statusBarHeight;
        layoutParams2.topMargin = statusBarHeight + DensityUtil.dip2px(this, 48);
        mTop.setLayoutParams(layoutParams);
        mLoading.setLayoutParams(layoutParams2);
    }

    private void initView() {
        mTopBack = ((ImageView) findViewById(R.id.top_back));
        mTopTitle = ((TextView) findViewById(R.id.top_title));
        mSignInHistory = ((TextView) findViewById(R.id.tv_top_right));
        mTime = ((TextView) findViewById(R.id.tv_time));
        mPosition = ((TextView) findViewById(R.id.tv_position));
        mSignInCount = ((TextView) findViewById(R.id.tv_sign_in_count));
        mTvSignIn = ((TextView) findViewById(R.id.tv_sign_in));
        mLvSignIn = ((ListView) findViewById(R.id.lv_sign_in));
        mDwSignIn = ((DynamicWave) findViewById(R.id.dw_sign_in));
        mRlSignIn = ((RelativeLayout) findViewById(R.id.rl_sign_in));
        mllSignIn = ((LinearLayout) findViewById(R.id.ll_sign_in));
        mIvSignInSuccess = ((ImageView) findViewById(R.id.iv_sign_in_success));
        mBtnSignIn = ((Button) findViewById(R.id.btn_sign_in));
        mRlRefresh = ((RelativeLayout) findViewById(R.id.rl_refresh));
        mTvSignInTime = ((TextView) findViewById(R.id.tv_sign_in_time));
        mLlSignInCount = findViewById(R.id.ll_sign_in_count);
        mLayoutPromptEmpty2 = findViewById(R.id.layout_prompt_empty2);
        mRefresh = ((TextView) findViewById(R.id.tv_prompt_empty_refresh));
        mLoading = findViewById(R.id.view_loading);
        mLine = findViewById(R.id.iv_sign_in_line);
        mPositionIcon = (ImageView) findViewById(R.id.position_icon);

    }

    private void initData() {
        // The wave layout is shown from the start; the error layout appears only if the settings
        // request fails before an address has loaded.
        goneError(false);
        // Countdown tick: shows countDown as hh:mm:ss once a second; when the label reads zero it
        // polls every 100 ms until AutoSignInService.isSuccess is true, then clears that flag and
        // reloads the settings.
        runnable = new Runnable() {
            @Override
            public void run() {
                mTvSignInTime.setText(analysisTime(countDown));
                if ("00:00:00".equals(mTvSignInTime.getText())) {
                    if (AutoSignInService.isSuccess) {
                        AutoSignInService.isSuccess = false;
                        getSignInSet();
                    } else {
                        handler.postDelayed(this, 100);
                    }
                } else {
                    // The label is set before the decrement, so the first tick shows the full
                    // remaining time.
                    handler.postDelayed(this, 1000);
                    countDown = countDown - 1000;
                }
            }
        };
        signInData = new SignInData();
        initSignInData();
        mMyLocationListener = new MyLocationListener();
        // The listener is registered before start so the first fix reaches it; it is unregistered
        // on back and again in onDestroy.
        MyApplication.mLocationClient.registerLocationListener(mMyLocationListener);
        positionLoadState = POSITION_LOADING;
        MyApplication.mLocationClient.start();
        // Today's date shown at the top comes from the device clock, while the record date range
        // comes from the server's Date header.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        String time = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        mTime.setText(time);
        mTopTitle.setText("签到");
        mSignInHistory.setText("签到记录");
        mSignInHistory.setVisibility(View.VISIBLE);
        signInDatas = new ArrayList<>();
        signInAdapter = new SignInAdapter(this, signInDatas, false);
        mLvSignIn.setAdapter(signInAdapter);
        // The loading overlay stays up until the settings request answers, in either its success
        // or failure callback.
        mLoading.setVisibility(View.VISIBLE);
        //是否开启手动打卡
        getSignInSet();
    }

    private void initSignInData() {
        TelephonyManager mTm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Device and app fields set here go out unchanged with every check-in from save; location
        // fields are filled later by MyLocationListener and the geocode reply.
        signInData.IMEIorUUID = mTm.getDeviceId();
        signInData.AppName = "financeAssistant";
        signInData.PhoneOS = "Android";
        signInData.OSVersion = Build.VERSION.RELEASE;
        signInData.DeviceType = Build.MODEL;
        signInData.BeVisitorName = null;
        signInData.UserType = 4;
        signInData.SignType = 1;
        try {
            // If the package lookup fails, AppVersion keeps its default value and check-ins still
            // go out.
            signInData.AppVersion = getPackageManager().getPackageInfo("com.fenrevan.finaassistant", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initListener() {
        mTopBack.setOnClickListener(this);
        mSignInHistory.setOnClickListener(this);
        mTvSignIn.setOnClickListener(this);
        mPosition.setOnClickListener(this);
        mBtnSignIn.setOnClickListener(this);
        mRefresh.setOnClickListener(this);
        // Runs after the wave animation ends, which the check-in reply starts through end();
        // isSignInSuccess, set in that reply, picks the branch.
        mDwSignIn.setAnimationEndListener(new DynamicWave.AnimationEndListener() {
            @Override
            public void animationEnd() {
                if (isSignInSuccess) {
                    //成功
                    mIvSignInSuccess.setVisibility(View.VISIBLE);
                    mTvSignIn.setVisibility(View.GONE);
                    // After 1.5 s the success mark is hidden, the water reset and page currentPage
                    // reloaded; the check-in reply has set it to 1, so the list is replaced rather
                    // than appended.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            getSignInList(currentPage);
                            mIvSignInSuccess.setVisibility(View.GONE);
                            mDwSignIn.initWater();
                            mTvSignIn.setVisibility(View.VISIBLE);
                            mTvSignIn.setEnabled(true);
                        }
                    }, 1500);//1.5秒
                } else {
                    //失败
                    mTvSignIn.setEnabled(true);
                    // On failure only the wave resets and the button is re-enabled so the user can
                    // try again.
                    mDwSignIn.initWater();
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                // Unregistering here as well as in onDestroy stops a late fix from reaching this
                // screen while it finishes.
                MyApplication.mLocationClient.unRegisterLocationListener(mMyLocationListener);
                handler.removeCallbacks(runnable);
                break;
            case R.id.tv_top_right:
                //跳转至签到记录
                if (mLayoutPromptEmpty2.getVisibility() == View.VISIBLE) {
                    //异常不跳转
                    PromptManager.showToast(this, R.string.fail_message);
                    break;
                }
                Intent intent = new Intent(this, SignInMemoryActivity.class);
                intent.putExtra("ShowType", "签到记录");
                startActivity(intent);
                break;
            case R.id.tv_sign_in:
                // Even with an address already shown, a check-in first fetches a fresh fix: the
                // button is disabled and location restarted, and the geocode reply submits the
                // check-in once the new address arrives.
                if (positionLoadState == POSITION_LOAD_SUCCESS) {
                    //如果地址加载
                    mTvSignIn.setEnabled(false);
                    loadingAdressShow();
                    break;
                }
                // Without a loaded address the user is asked either to load one or, when the last
                // fix had an unusable type, to open system settings.
                if (isHaveLoactionJurisdiction) {
                    mShowDialog();
                } else {
                    //没有定位权限
                    mShowJurisdictionDialog();

                }
                break;
            case R.id.tv_position:
                // Only the error state reacts to a tap on the address; while loading or after
                // success the tap does nothing.
                if (positionLoadState == POSITION_LOAD_ERROR) {
                    //获取地址失败的时候点击,重新请求
                    if (isHaveLoactionJurisdiction) {
                        loadingAdressShow();
                    } else {
                        mShowJurisdictionDialog();
                    }
                }
                break;
            case R.id.btn_sign_in:
                // Same flow as the wave button, for the button layout that goneError(true) shows.
                if (positionLoadState == POSITION_LOAD_SUCCESS) {
                    //如果地址加载
                    mBtnSignIn.setEnabled(false);
                    loadingAdressShow();
                    break;
                }
                if (isHaveLoactionJurisdiction) {
                    mShowDialog();
                } else {
                    //没有定位权限
                    mShowJurisdictionDialog();
                }
                break;
            case R.id.tv_prompt_empty_refresh:
                // Retrying from the error screen reruns the start-up chain of settings request
                // followed by page 1 of the records.
                mLoading.setVisibility(View.VISIBLE);
                getSignInSet();
                break;
        }
    }

    /**
     * 签到
     */
    private void save() {
        // Builds the form for a check-in from signInData and posts it; the reply arrives in
        // okCallback under the SAVE tag. IsAutoSign and SignStatus are sent as fixed values.
        IFormbody.Builder builder = new IFormbody.Builder();
        builder.add("UserType", signInData.UserType);
        builder.add("SignType", signInData.SignType);
        builder.add("IsAutoSign", false);
        builder.add("Longitude", signInData.Longitude);
        builder.add("Latitude", signInData.Latitude);
        builder.add("ProvinceId", signInData.ProvinceId);
        builder.add("CityId", signInData.CityId);
        builder.add("CountyId", signInData.CountyId);
        builder.add("Address", signInData.Address);
        builder.add("AppName", signInData.AppName);
        builder.add("AppVersion", signInData.AppVersion);
        builder.add("IMEIorUUID", signInData.IMEIorUUID);
        builder.add("DeviceType", signInData.DeviceType);
        builder.add("PhoneOS", signInData.PhoneOS);
        builder.add("OSVersion", signInData.OSVersion);
        builder.add("BeVisitorName", signInData.BeVisitorName);
        builder.add("SignStatus", true);
        okHttp.post(ConstantValues.uri.SignIn, builder.build(), SAVE, okCallback);
    }

    /**
     * Date-range query suffix built by disposeDate from the server's Date header; getSignInList
     * appends it to every record request.
     */
    private String nowTime;

    /**
     * Requests one page of 12 records, limited to the day in nowTime; the reply is handled under
     * GET_LIST.
     */
    private void getSignInList(int page) {
        //并显示相关的签到记录
        okHttp.get(ConstantValues.uri.GetCustomerSignIn + "?Paging.PageSize=12&Paging.CurrentPage=" + page + nowTime, GET_LIST, okCallback);
    }

    /**
     * Shared handler for the geocode, record list and check-in requests, keyed by the tag each
     * request was sent with.
     */
    private OkStringCallBack okCallback = new OkStringCallBack(this) {

        @Override
        public void onResponse(Object tag, Response response, String s) {
            if (GET_POSITION.equals(tag)) {
                JSONObject obj;
                try {
                    obj = new JSONObject(s);
                    // A status other than 1, or JSON without the expected fields, is routed to
                    // onFailure so the address shows the retry prompt.
                    int statu = obj.getInt("status");
                    if (statu == 1) {
                        // The adcode is split into province, city and county ids by zeroing
                        // trailing digits, e.g. 110105 gives 110000, 110100 and 110105; it needs
                        // at least four characters.
                        String id = obj.getJSONObject("regeocode").getJSONObject("addressComponent").getString("adcode");
                        signInData.ProvinceId = id.substring(0, 2) + "0000";
                        signInData.CityId = id.substring(0, 4) + "00";
                        signInData.CountyId = id;
                        //地址加载完成
                        positionLoadState = POSITION_LOAD_SUCCESS;
                        mPosition.setText(signInData.Address);
                        mPositionIcon.setBackgroundResource(R.drawable.icon_position_white);
                        if (isLoadingAdressSignIn) {
                            //点击签到后加载的地址,直接签到
                            if (!signInData.IsAutoSign) {
                                // The wave animation starts only for a manual check-in; the
                                // check-in reply later ends it.
                                mDwSignIn.startAnimation();
                            }
                            save();
                        } else {
                            //第一次的时候记为true
                            isLoadingAdressSignIn = true;
                        }
                    } else {
                        onFailure(tag, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(tag, null);
                }
            } else if (GET_LIST.equals(tag)) {
                SignInInfo info = GsonUtils.jsonToBean(s, SignInInfo.class);
                // TotalCount is the overall number of records, not the size of this page.
                mSignInCount.setText(info.Paging.TotalCount + "次");
                // Page 1 replaces the list, so a reload after a check-in or after settings does
                // not duplicate rows.
                if (currentPage == 1) {
                    signInDatas.clear();
                }
                signInDatas.addAll(info.Data);
                isLoadFinish();
                //显示完成
                if (info.Paging.CurrentPage == info.Paging.PageCount) {
                    // Once the last page has arrived the footer drag stops loading; otherwise
                    // currentPage moves on so the next drag asks for the following page.
                    isLoadingMore = false;
                } else {
                    isLoadingMore = true;
                    currentPage++;
                }

            } else if (SAVE.equals(tag)) {
                //签到成功
                currentPage = 1;
                // A manual check-in finishes through the wave animation's end listener, which
                // reloads the list; otherwise the button is re-enabled and page 1 is reloaded
                // here.
                if (!signInData.IsAutoSign) {
                    isSignInSuccess = true;
                    mDwSignIn.end();
                } else {
                    mBtnSignIn.setEnabled(true);
                    getSignInList(currentPage);
                }
            }
        }

        @Override
        public void onFailure(Object tag, IOException e) {
            if (GET_POSITION.equals(tag)) {
                // Buttons are re-enabled only once a sign-in click could have disabled them, that
                // is after the first address load.
                if (isLoadingAdressSignIn) {
                    mBtnSignIn.setEnabled(true);
                    mTvSignIn.setEnabled(true);
                }
                positionLoadState = POSITION_LOAD_ERROR;
                mPositionIcon.setBackgroundResource(R.drawable.icon_position_error);

                mPosition.setText("点击重新加载地址");
            } else if (GET_LIST.equals(tag)) {
                // A failed page leaves currentPage and the list as they were, so the next drag
                // requests the same page again.
                isLoadFinish();
            } else if (SAVE.equals(tag)) {
                //返回失败
                if (!signInData.IsAutoSign) {
                    // The wave still ends, so its listener takes the failure branch, re-enables
                    // the button and resets the water.
                    isSignInSuccess = false;
                    mDwSignIn.end();
                } else {
                    mBtnSignIn.setEnabled(true);
                }
            }
        }
    };

    /**
     * 显示提示对话框
     */
    private void mShowDialog() {
        // Its load button restarts location only from the error state; in any other state it just
        // closes the dialog.
        FinaManagerDialog.Builder builder = new FinaManagerDialog.Builder(this);
        builder.setMessage("您需要获取当前位置后方能签到");
        builder.setNegativeButton("加载地址", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (positionLoadState == POSITION_LOAD_ERROR) {
                    loadingAdressShow();
                    mPosition.setText("位置加载中...");
                    positionLoadState = POSITION_LOADING;
                    mPositionIcon.setBackgroundResource(R.drawable.icon_position_white);
                    MyApplication.mLocationClient.start();
                }
                dialog.dismiss();
            }
        });

        builder.setPositiveButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void mShowJurisdictionDialog() {
        // Sends the user to system settings; onActivityResult retries the location when they come
        // back.
        FinaManagerDialog.Builder builder = new FinaManagerDialog.Builder(this);
        builder.setMessage("金融助手100无法获取当前位置，不能签到，请开启定位权限后重试");
        builder.setNegativeButton("设置", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);//开启手机设置
                startActivityForResult(intent, 200);
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("111", "1234567");
        // Any return from another activity restarts location if the last attempt failed; other
        // states are left alone.
        if (positionLoadState == POSITION_LOAD_ERROR) {
            positionLoadState = POSITION_LOADING;
            mPosition.setText("位置加载中...");
            mPositionIcon.setBackgroundResource(R.drawable.icon_position_white);
            MyApplication.mLocationClient.start();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 监听listView底部刷新
     */
    private void initFooterView() {
        // The footer is measured once and hidden by a negative bottom padding equal to its height;
        // dragging shrinks that negative padding to reveal it.
        mRefreshSignIn = View.inflate(this, R.layout.refresh_footer, null);
        mPullUpRefreshText = (TextView) mRefreshSignIn.findViewById(R.id.load_more);
        mPullUpRefreshProgressbar = (ProgressBar) mRefreshSignIn.findViewById(R.id.load_progressbar);
        mRefreshSignIn.measure(0, 0);
        mRefreshSignInHeight = mRefreshSignIn.getMeasuredHeight();
        mRefreshSignIn.setPadding(0, 0, 0, -mRefreshSignInHeight);
        mRlRefresh.addView(mRefreshSignIn);

        mLvSignIn.setOnTouchListener(new View.OnTouchListener() {
            private int downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a page is loading every touch is consumed, so the list neither scrolls nor
                // starts a second load.
                if (currentState == REFRESHING) {
                    return true;
                }
                //如果ListView没有条目不会显示
                if (!isLastItemVisible() || !isLoadingMore) {
                    // Returning false lets the list handle the touch normally when it is not at
                    // the bottom or no pages are left.
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // ACTION_DOWN falls through into the move branch with a zero distance,
                        // which sets the state and label from the current padding.
                        downY = (int) event.getY();
                        //按下后同样按移动处理,刷新底部状态
                    case MotionEvent.ACTION_MOVE:
                        int moveY = (int) event.getY();
                        // Half the upward finger distance becomes footer reveal; e.g. with a 120
                        // px footer, moving up 100 px gives diff 50 and padding -70.
                        int diff = (downY - moveY) / 2;
                        int paddingBottom = -mRefreshSignInHeight + diff;
                        // The state comes from the padding before this event's update, so
                        // RELEASE_REFRESH is only reached on the move after the footer is fully
                        // shown.
                        if (mRefreshSignIn.getPaddingBottom() < 0) {
                            currentState = DOWN_PULL_REFRESH;
                        } else {
                            currentState = RELEASE_REFRESH;
                        }
                        refreshHeaderView();
                        // Once the footer is fully shown its padding is no longer changed, and a
                        // downward move while the footer is hidden is handed back to the list.
                        if (diff >= 0 || mRefreshSignIn.getPaddingBottom() != -mRefreshSignInHeight) {
                            if (mRefreshSignIn.getPaddingBottom() < 0) {
                                mRefreshSignIn.setPadding(0, 0, 0, paddingBottom);
                            }
                            mLvSignIn.setSelection(mLvSignIn.getBottom());
                            return true;
                        }
                        return false;
                    case MotionEvent.ACTION_UP:
                        // Lifting after a full reveal pins the footer at zero padding and loads
                        // the next page; lifting earlier hides it again.
                        if (currentState == RELEASE_REFRESH) {
                            //松开刷新时直接加载
                            mRefreshSignIn.setPadding(0, 0, 0, 0);
                            currentState = REFRESHING;
                            pullUpLoad();
                        } else {
                            mRefreshSignIn.setPadding(0, 0, 0, -mRefreshSignInHeight);
                            currentState = DOWN_PULL_REFRESH;
                        }
                        refreshHeaderView();
                        break;
                }
                return true;
            }
        });
    }

    /**
     * 上拉加载更多
     */
    protected void pullUpLoad() {
        // Requests currentPage, which the last GET_LIST reply has already moved on; isLoadFinish
        // in either reply hides the footer and leaves REFRESHING.
        getSignInList(currentPage);
    }

    /**
     * 判断是否滚动到了最底部
     *
     * @return
     */
    private boolean isLastItemVisible() {
        final ListAdapter adapter = mLvSignIn.getAdapter();
        // A missing or empty adapter counts as being at the bottom.
        if (null == adapter || adapter.isEmpty()) {
            return true;
        }
        final int lastItemPosition = adapter.getCount() - 1;
        final int lastVisiblePosition = mLvSignIn.getLastVisiblePosition();
        // Only the last item or the one before it can qualify; the chosen child must then end at
        // or above the list's bottom edge.
        if (lastVisiblePosition >= lastItemPosition - 1) {
            //获取最后一个条目的位置,由于可见区域的的条目是从0开始,而且0是从屏幕顶部开始的，末尾的条目可能显示不全,因此需要这么算
            final int childIndex = lastVisiblePosition - mLvSignIn.getFirstVisiblePosition();
            //获取子节点数量，如果lastVisiblePosition是最后一个条目的时候,那索引有可能会比子节点多一，所以取最小值
            final int childCount = mLvSignIn.getChildCount();
            final int index = Math.min(childIndex, childCount - 1);
            View lastVisibleChild = mLvSignIn.getChildAt(index);
            if (lastVisibleChild != null) {
                //获取最后条目的bottom
                final int lastVisibleChildBottom = lastVisibleChild.getBottom();
                //获取ListView显示区域的bottom
                final int listViewBottom = mLvSignIn.getBottom();
                return lastVisibleChildBottom <= listViewBottom;
            }
        }
        return false;
    }

    /**
     * 刷新headerView
     */
    private void refreshHeaderView() {
        // Sets footer text and progress bar for currentState; values outside the three states
        // leave them unchanged.
        switch (currentState) {
            case DOWN_PULL_REFRESH://下拉刷新
                mPullUpRefreshText.setText("上拉显示更多");
                mPullUpRefreshProgressbar.setVisibility(View.GONE);
                break;
            case RELEASE_REFRESH://松开刷新
                mPullUpRefreshText.setText("放开刷新");
                mPullUpRefreshProgressbar.setVisibility(View.GONE);
                break;
            case REFRESHING://正在刷新
                mPullUpRefreshText.setText("正在刷新...");
                mPullUpRefreshProgressbar.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 刷新和加载是否完成
     */
    protected void isLoadFinish() {
        // Hides the footer again, returns it to DOWN_PULL_REFRESH and redraws the list; called on
        // both success and failure of a page request.
        if (mLvSignIn.getAdapter() != null) {
            mRefreshSignIn.setPadding(0, 0, 0, -mRefreshSignInHeight);
            currentState = DOWN_PULL_REFRESH;
            refreshHeaderView();
            //如果adapter是BaseAdapter则刷新列表
            if (mLvSignIn.getAdapter() instanceof BaseAdapter) {
                ((BaseAdapter) mLvSignIn.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    public class MyLocationListener implements BDLocationListener { //所有LocationListener结果将被回调到这里

        @Override
        public void onReceiveLocation(BDLocation location) {

            // The client is stopped on every callback, so each start yields at most one handled
            // fix and a new attempt needs another start.
            MyApplication.mLocationClient.stop();
            // After a successful address load further fixes are ignored; loadingAdressShow sets
            // the state back to loading before restarting, so a sign-in click still gets a fresh
            // fix.
            if (positionLoadState != POSITION_LOAD_SUCCESS) {
                switch (location.getLocType()) {
                    case BDLocation.TypeGpsLocation:// GPS定位结果
                    case BDLocation.TypeNetWorkLocation://网络定位结果
                    case BDLocation.TypeOffLineLocation:// 离线定位结果
                        String addrStr = location.getAddrStr(); // 获取地址
                        isHaveLoactionJurisdiction = true;
                        signInData.Longitude = location.getLongitude();
                        signInData.Latitude = location.getLatitude();
                        signInData.Address = addrStr;
                        // Coordinates are stored first, then the reverse-geocode request is sent;
                        // its reply fills the region ids and switches the state to success.
                        okHttp.get(ConstantValues.uri.QQ_API("" + signInData.Latitude, "" + signInData.Longitude), GET_POSITION, okCallback);
                        break;
                    default:
                        // Any other result type marks an error and clears
                        // isHaveLoactionJurisdiction, so the next sign-in click opens the settings
                        // dialog.
                        if (isLoadingAdressSignIn) {
                            mBtnSignIn.setEnabled(true);
                            mTvSignIn.setEnabled(true);
                        }
                        positionLoadState = POSITION_LOAD_ERROR;
                        mPosition.setText("点击重新加载地址");
                        mPositionIcon.setBackgroundResource(R.drawable.icon_position_error);
                        isHaveLoactionJurisdiction = false;
                        break;
                }
            }
        }
    }

    /**
     * Parses an HTTP Date header in GMT and returns the query suffix for that day and the next in
     * yyyy-MM-dd, formatted in the device's default zone. An unparsable header yields an empty
     * suffix, so the list request then carries no date range.
     */
    private String disposeDate(String data) {
        DateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        DateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String s;
        try {
            s = "&StartDate=" + dateFormat2.format(dateFormat.parse(data)) + "&EndDate=" + dateFormat2.format(dateFormat.parse(data).getTime() + 24 * 60 * 60 * 1000);
        } catch (ParseException e) {
            e.printStackTrace();
            s = "";
        }
        return s;
    }

    /**
     * Milliseconds left until the next scheduled sign-in time; set by calculateSignInSurplusTime
     * and counted down by runnable.
     */
    private long countDown = 0;
    private Runnable runnable;

    /**
     * 获取签到相关设置
     */
    private void getSignInSet() {
        // The reply hides the loading overlay, takes the server's Date header as the current time,
        // builds nowTime from it and loads page 1 of the records.
        okHttp.get(ConstantValues.uri.SignInSet, ZERO, new OkStringCallBack(this) {
            @Override
            public void onResponse(Object tag, Response response, String s) {
                mLoading.setVisibility(View.GONE);
                SignInSetInfo info = GsonUtils.jsonToBean(s, SignInSetInfo.class);
                String nowtimes = response.headers().get("Date");
                if (info.Result != null) {
                    signInData.IsAutoSign = false;
                    if (signInData.IsAutoSign) {
                        calculateSignInSurplusTime(nowtimes, info.Result.SignTime, info.Result.SignWeekDays);
                    }
                }
                nowTime = disposeDate(nowtimes);
                // Restores the normal layout in case an earlier failure showed the error screen.
                goneError(false);
                currentPage = 1;
                getSignInList(currentPage);
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                mLoading.setVisibility(View.GONE);
                // Before the first address has loaded, a failure replaces the screen with the
                // error layout and its refresh link; afterwards only a toast appears.
                if (isLoadingAdressSignIn) {
                    PromptManager.showToast(SignInActivity.this, R.string.fail_message);
                } else {
                    showError();
                }
            }
        });

    }

    /**
     * Computes countDown from the server's Date header, a sign time in HH:mm and a comma list of
     * weekday numbers from 0 for Sunday to 6, then restarts the countdown tick.
     */
    protected void calculateSignInSurplusTime(String nowTime, String signInTime, String dayOfWeek) {
        countDown = 0;
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("EEE");
        try {
            Log.i("111", dateFormat.parse(nowTime.substring(0, nowTime.indexOf(":") - 2) + signInTime + ":00 GMT").toLocaleString());
            // The header is cut two characters before its first colon and the sign time plus ":00
            // GMT" appended, giving today's sign moment in milliseconds.
            long signTimer = dateFormat.parse(nowTime.substring(0, nowTime.indexOf(":") - 2) + signInTime + ":00 GMT").getTime();
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            int nowWeekDay = -1;
            // The weekday name is formatted with the default locale and matched against Chinese
            // short names; a name that matches none leaves nowWeekDay at -1.
            String weekDayName = dateFormat2.format(dateFormat.parse(nowTime));
            if (weekDayName.equals("周日")) {
                nowWeekDay = 0;
            } else if (weekDayName.equals("周一")) {
                nowWeekDay = 1;
            } else if (weekDayName.equals("周二")) {
                nowWeekDay = 2;
            } else if (weekDayName.equals("周三")) {
                nowWeekDay = 3;
            } else if (weekDayName.equals("周四")) {
                nowWeekDay = 4;
            } else if (weekDayName.equals("周五")) {
                nowWeekDay = 5;
            } else if (weekDayName.equals("周六")) {
                nowWeekDay = 6;
            }
            long nowTimer = dateFormat.parse(nowTime).getTime();
            Log.i("111", dateFormat.parse(nowTime).toLocaleString());
            String[] signInWeekDays = dayOfWeek.split(",");
            // If today is a sign day and the sign time is still ahead, the wait is just today's
            // gap; contains is a substring test on the raw list.
            if (dayOfWeek.contains("" + nowWeekDay) && nowTimer <= signTimer) {
                countDown = signTimer - nowTimer;
            } else {
                // Otherwise the first listed day after today, in list order, is used; e.g. today 3
                // with days 1,3,5 adds 2 days to the time gap.
                for (String day : signInWeekDays) {
                    if (Integer.parseInt(day) > nowWeekDay) {
                        countDown = ((Integer.parseInt(day) - nowWeekDay) * 24 * 3600 * 1000) + signTimer - nowTimer;
                        break;
                    }
                }
                // With no later day this week it wraps to the first listed day, e.g. today 5 with
                // days 1,3,5 adds 1 + 7 - 5 = 3 days; at most 7 × 86,400,000 ms, within int range.
                if (countDown == 0) {
                    countDown = ((Integer.parseInt(signInWeekDays[0]) + 7 - nowWeekDay) * 24 * 3600 * 1000) + signTimer - nowTimer;
                }
            }
            // Removing before posting keeps a single tick chain running when the settings load
            // again.
            if (runnable != null) {
                handler.removeCallbacks(runnable);
            }
            handler.post(runnable);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits milliseconds into zero-padded hh:mm:ss, e.g. 3,723,000 gives 01:02:03; hours are not
     * capped at 24, so 180,000,000 shows as 50:00:00.
     */
    private String analysisTime(long countDown) {
        long hour = (countDown / 3600) / 1000;
        long minute = (countDown / 60) / 1000 - (60 * hour);
        long second = (countDown / 1000) - (3600 * hour) - (60 * minute);
        return (hour > 9 ? hour : ("0" + hour)) + ":" + (minute > 9 ? minute : ("0" + minute)) + ":" + (second > 9 ? second : ("0" + second));
    }

    /**
     * Hides the sign-in area, address, date and count, and shows the error layout whose refresh
     * link reruns getSignInSet.
     */
    private void showError() {
        mLayoutPromptEmpty2.setVisibility(View.VISIBLE);
        mllSignIn.setVisibility(View.GONE);
        mBtnSignIn.setVisibility(View.GONE);
        mRlSignIn.setVisibility(View.GONE);

        mTime.setVisibility(View.GONE);
        mPosition.setVisibility(View.GONE);
        mPositionIcon.setVisibility(View.GONE);
        mLlSignInCount.setVisibility(View.GONE);
        mLine.setVisibility(View.GONE);
    }

    /**
     * Shows the normal layout; the flag picks the button layout when true or the wave layout when
     * false.
     */
    private void goneError(boolean isAutoSignIn) {
        mLayoutPromptEmpty2.setVisibility(View.GONE);
        mTime.setVisibility(View.VISIBLE);
        mPosition.setVisibility(View.VISIBLE);
        mPositionIcon.setVisibility(View.VISIBLE);
        mLlSignInCount.setVisibility(View.VISIBLE);
        mLine.setVisibility(View.VISIBLE);
        if (isAutoSignIn) {
            mllSignIn.setVisibility(View.VISIBLE);
            mBtnSignIn.setVisibility(View.VISIBLE);
            mRlSignIn.setVisibility(View.GONE);
        } else {
            mllSignIn.setVisibility(View.GONE);
            mBtnSignIn.setVisibility(View.GONE);
            mRlSignIn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 点击签到或者点击地址的时候展示地址加载
     */
    private void loadingAdressShow() {
        // Sets the loading state before start so MyLocationListener will accept the next fix.
        positionLoadState = POSITION_LOADING;
        mPosition.setText("位置加载中...");
        mPositionIcon.setBackgroundResource(R.drawable.icon_position_white);
        MyApplication.mLocationClient.start();
    }


    @Override
    protected void onDestroy() {
        // Cancelling all four tags keeps late replies from updating views once the screen is
        // destroyed.
        okHttp.cancelTag(GET_POSITION);
        okHttp.cancelTag(GET_LIST);
        okHttp.cancelTag(SAVE);
        okHttp.cancelTag(ZERO);

        super.onDestroy();
        MyApplication.mLocationClient.unRegisterLocationListener(mMyLocationListener);
        // The countdown tick is removed here so it stops reposting itself after the screen is
        // gone.
        handler.removeCallbacks(runnable);
    }

    private void setAlarmTime(Context context, long timeInMillis) {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("a.b.c");
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 60000, 1000, sender);
    }
}
