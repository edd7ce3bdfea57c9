/*
 * Shows the page named by the intent's URI inside a web view created through the DCloud SDK.
 * onCreate reads the views and extras, then starts EntryProxy with WebViewModeListener. When the
 * core is ready, the listener initializes the SDK; at init end it creates the web view, configures
 * caching and JavaScript, copies the OkHttp cookies for the login URL into the platform
 * CookieManager, and installs back-key handling. The web view's state callback attaches it hidden,
 * drives the progress bar, reveals it when loading ends, and fills the title from the page. The
 * static myActivity lets webgetRequestHead build a device and app description string from the live
 * instance.
 */
package com.fenrevan.finaassistant.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.H5Utils;
import com.fenrevan.jinduoduo100.R;

import io.dcloud.EntryProxy;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.feature.internal.sdk.SDK;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * DCloud webview显示Activity
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class DCloudWebActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Assigned in onCoreInitEnd and null before that, so the callbacks test it before use.
     */
    private IWebview webview = null;// 一个标准webview
    /**
     * Created once in initWebSDK. onPause, onResume and onDestroy dereference it, so they rely on
     * onCreate having run first.
     */
    private EntryProxy mEntryProxy = null;
    private FrameLayout webContent;
    private ProgressBar loadProgress;
    private String uri_2;//页面路径
    public static final String KEY_URI = "uri";
    public static final String KEY_TITLE = "title";
    private String title;
    /**
     * Defaults to true; passing false hides the whole top bar.
     */
    public static final String KEY_SHOWTITLE = "isVisiableTitle";
    private View toolbar;//actionbar
    private ImageView back;
    private TextView tv_title;
    /**
     * Points to the most recently created instance so the static webgetRequestHead can reach it.
     */
    public static DCloudWebActivity myActivity = null;

    /**
     * Set when the user leaves through the top back button or a back key with no history left. It
     * stops the load-finished callback from revealing the page while closing.
     */
    private boolean finish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the SDK starts, so header requests made during page load already find this
        // instance.
        myActivity = this;
        setContentView(R.layout.ac_common_web);
        initView();
        initData();
        initWebSDK(savedInstanceState);
    }

    private void initView() {
        webContent = (FrameLayout) findViewById(R.id.webcontent);
        loadProgress = (ProgressBar) findViewById(R.id.pb_progress);
        toolbar = findViewById(R.id.top_bar_rv);
        back = (ImageView) findViewById(R.id.top_back);
        tv_title = (TextView) findViewById(R.id.top_title);
        back.setImageResource(R.drawable.generic_icon_back_click);
        back.setPadding(DensityUtil.dip2px(this, 10f), DensityUtil.dip2px(this, 9f),
                DensityUtil.dip2px(this, 10f), DensityUtil.dip2px(this, 11f));
        back.setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        uri_2 = intent.getStringExtra(KEY_URI);
        title = intent.getStringExtra(KEY_TITLE);
        boolean isVisiableTitle = intent.getBooleanExtra(KEY_SHOWTITLE, true);
        if (!isVisiableTitle) {
            toolbar.setVisibility(View.GONE);
        }
        // An empty title leaves the bar blank; the page's own title may fill it later through
        // callback type 4.
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        } else {
            tv_title.setText("");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mEntryProxy.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mEntryProxy.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        H5Utils.isCanClick = true;
        // Clears the static only if it still points here, so destroying an older instance doesn't
        // drop a newer one.
        if (myActivity == this) {
            myActivity = null;
        }
        mEntryProxy.onStop(this);
    }

    /**
     * 初始化WebView SDK
     *
     * @param savedInstanceState 保存的界面参数
     */
    private void initWebSDK(Bundle savedInstanceState) {
        // Guards against creating a second EntryProxy for the same activity.
        if (mEntryProxy == null) {
            // 这个监听器监听什么时候CoreReady，当回调后执行初始化webview的动作
            ICore.ICoreStatusListener wm = new WebViewModeListener(this, webContent);
            mEntryProxy = EntryProxy.init(this, wm);
            mEntryProxy.onCreate(this, savedInstanceState, SDK.IntegratedMode.WEBVIEW, null);
        }
    }

    /**
     * Returns "" when no instance is alive.
     */
    public static String webgetRequestHead() {
        if (myActivity != null) {
            return myActivity.getRequestHead();
        } else return "";

    }

    /**
     * Builds text of the form
     * {Platform:"Android",PlatformVersion:"<release>",DeviceName:"<BRAND>|<MODEL>",DeviceCode:{IMEI:"<id>"},AppName:...,AppVersion:"<versionName>"}
     * with unquoted keys.
     */
    public String getRequestHead() {

        TelephonyManager mTm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        // TelephonyManager.getDeviceId requires the READ_PHONE_STATE permission.
        String imei = mTm.getDeviceId();
        PackageManager packageManager = getPackageManager();
        String packName = getPackageName();
        PackageInfo packinfo;
        // Stays "" if the package lookup fails, leaving AppVersion empty.
        String versionName = "";
        try {
            packinfo = packageManager.getPackageInfo(packName, 0);
            versionName = packinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }

        String jsonStr = "{Platform:\"Android\",PlatformVersion:\"" + Build.VERSION.RELEASE + "\",DeviceName:\""
                + Build.BRAND
                + "|" + Build.MODEL
                + "\",DeviceCode:{IMEI:\"" + imei
                + "\"},AppName:\"financeManager\",AppVersion:\"" + versionName + "\"}";
        return jsonStr;
    }


    /**
     * 继承DCloud的IcoreStatusListener监听，我们要做的是在监听改变时，处理我们想要的东东
     */
    private class WebViewModeListener implements ICore.ICoreStatusListener {
        Activity activity = null;
        ViewGroup mRootView = null;

        public WebViewModeListener(Activity hostActivity, ViewGroup rootView) {
            activity = hostActivity;
            mRootView = rootView;
            // 作为webview中的内容区域，初始化时背景色改为白色，防止黑屏
            mRootView.setBackgroundColor(Color.WHITE);
        }

        @Override
        public void onCoreReady(ICore coreHandler) {
            // A failure during SDK init is only printed; the core callbacks still continue.
            try {
                //SDK 初始化
                SDK.initSDK(coreHandler);
                //请求所有feature
                SDK.requestAllFeature();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        /**
         * onCoreInitEnd CorHandler全部实现准备好了，可以做最后的webview的处理工作
         */
        public void onCoreInitEnd(ICore core) {
            webview = SDK.createWebview(activity, uri_2,
                    new IWebviewStateListener() {
                        @Override
                        public Object onCallBack(int pType, Object pArgs) {
                            Object ret = null;
                            switch (pType) {
                                // The attached view is kept invisible until type 1 reports loading
                                // ended, so a half-drawn page isn't shown.
                                case -1:
                                    // 5+引擎已经准备好了webview了，需要将其放入我们的webview容器中
                                    IWebview theWv = (IWebview) pArgs;
                                    theWv.obtainFrameView().obtainMainView().setVisibility(View.INVISIBLE);
                                    SDK.attach(mRootView, theWv);
                                    break;
                                case 0:
                                    // 页面开始刷新
                                    loadProgress.setVisibility(View.VISIBLE);
                                    loadProgress.setProgress(0);
                                    break;
                                case 3:
                                    // pArgs是当前通过的百分比(Integer)
                                    loadProgress.setProgress((int) pArgs);
                                    break;
                                case 1:
                                    // 此事件会在网页加载完成或加载失败时各调一次，故在外面无法根据此事件判断是否完全加载
                                    loadProgress.setVisibility(View.INVISIBLE);
                                    // Skipped once finish is set, so a page closing during load
                                    // stays hidden.
                                    if (webview != null && !finish)
                                        webview.obtainFrameView().obtainMainView().setVisibility(View.VISIBLE);
                                    break;
                                case 4:
                                    // 收到页面标题
                                    if (TextUtils.isEmpty(title))
                                        tv_title.setText((String) pArgs);
                                    break;
                            }
                            return ret;
                        }

                    });

            android.webkit.WebView webviewInstance = webview.obtainWebview();
            // 设置webView缓存模式
            webviewInstance.getSettings().setCacheMode(
                    WebSettings.LOAD_NO_CACHE);
            webviewInstance.getSettings().setAppCacheEnabled(false);
            webviewInstance.getSettings().setJavaScriptEnabled(true);
            webviewInstance.getSettings().setAllowFileAccess(true);

            // 同步cookie
            CookieSyncManager.createInstance(activity);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);

            // Each cookie the OkHttp side holds for the login URL is written as name=value under
            // its own domain. That lets the web page share the app's session, and sync() flushes
            // them to the web view store.
            List<Cookie> cookie = okHttp.getOkHttp().getCookie(HttpUrl.parse(ConstantValues.uri.ONLOGIN));
            for (Cookie e : cookie) {
                cookieManager.setCookie(e.domain(), e.name() + "=" + e.value());
            }
            CookieSyncManager.getInstance().sync();

            webviewInstance.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Walks back through page history first and consumes the key. With no history
                    // it marks finish and returns false so the activity's own back handling runs.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (webviewInstance.canGoBack()) {
                            webviewInstance.goBack();
                            return true;
                        } else {
                            finish = true;
                            return false;
                        }
                    }
                    // Other keys are not consumed.
                    return false;
                }
            });
        }

        @Override
        public boolean onCoreStop() {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                // finish is set before finish() so a load completing during teardown doesn't make
                // the page visible.
                finish = true;
                finish();
                break;
            default:
                break;
        }
    }
}
