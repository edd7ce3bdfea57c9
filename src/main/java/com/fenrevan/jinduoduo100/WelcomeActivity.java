/*
 * Splash screen that decides which screen opens next and shows advertisement images before opening
 * it. On a normal launch, onCreate calls checkVersion, which also fetches the transfer table. When
 * the update manager reports that it has finished, init either shows the guide or tries an
 * automatic login, and then posts a delayed message to mHandler. The handler stores the chosen
 * target in currentStartActivityType and then shows the guide or the ads; toMessage later opens
 * that target. When the activity is opened with ACTION_VIEW, it sets no layout: it only loads the
 * transfer table and opens the landing page. The ad rotation, the skip button and ad clicks share
 * advertisements, currentAdIndex and isClickAd.
 */
package com.fenrevan.jinduoduo100;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.baidu.android.pushservice.PushSettings;
import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.activity.GuidanceActivity;
import com.fenrevan.finaassistant.activity.LoginActivity;
import com.fenrevan.finaassistant.activity.UnlockActivity;
import com.fenrevan.finaassistant.common.CommonActivity;
import com.fenrevan.finaassistant.common.net.OkHttpHelp;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.LoginInfo;
import com.fenrevan.finaassistant.entity.UpdateApp;
import com.fenrevan.finaassistant.utils.AppManager;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.LandingPageUtil;
import com.fenrevan.finaassistant.utils.LockPatternUtils;
import com.fenrevan.finaassistant.utils.Network;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.UpdateManager;
import com.fenrevan.finaassistant.widget.FinaManagerDialog;
import com.ui.visual.apply.CreditApplyActivity;
import com.ui.visual.apply.ProductDetailActivity;
import com.ui.visual.apply.ProductListNewActivity;
import com.ui.visual.main.activity.MainPageActivity;
import com.ui.visual.main.bean.AdvertisementBean;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 欢迎界面
 *
 * @ClassName WelcomeActivity
 */
public class WelcomeActivity extends Activity {
    /**
     * Tag used to label the update-check request.
     */
    private static final String VERSION = "WelcomeActivity.VERSION";//更新版本
    /**
     * Handler message codes for the next screen. GO_GUIDE also serves as the request code for the
     * guide activity.
     */
    private static final int GO_MAIN = 200;
    private static final int GO_LOCK = 1000;
    private static final int GO_GUIDE = 1001;
    private static final int GO_LOGIN = 3000;
    private static final long SPLASH_DELAY_MILLIS = 2000;
    /**
     * Tag used to label the automatic-login request.
     */
    private static final String LOGIN = "WelcomeActivity.LOGIN";
    /**
     * Stays -1 until the handler receives a message. toMessage has no case for -1, so it does
     * nothing while this value is unset.
     */
    private int currentStartActivityType = -1; // GO_MAIN跳转主页,GO_LOCK加载手势解锁,GO_GUIDE显示引导页,GO_LOGIN加载登录界面

    private Dialog dialog;
    private LockPatternUtils patternUtils;
    private Context context;
    private ImageView welcome_iv_pass;

    /**
     * Created while the activity is constructed, so it runs on the main thread's looper. It
     * handles the delayed GO_* messages from init and Login and also runs the ad-rotation
     * runnables.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            currentStartActivityType = msg.what;
            if (currentStartActivityType == GO_GUIDE) {//设置启动引导页面跳转标记 并且显示引导页面
                // Stores false under the key that init reads with a default of true, so the guide
                // appears only on the first launch.
                Preferences.putBoolean(WelcomeActivity.this, "First", "USERPICTURE", false);
                Intent intent = new Intent(WelcomeActivity.this, GuidanceActivity.class);
                startActivityForResult(intent, GO_GUIDE);
            } else {
                displayADImg();
            }
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The ads are shown only when the guide returns RESULT_OK; any other result code leaves
        // the splash screen as it is.
        if (requestCode == GO_GUIDE) {
            if (resultCode == RESULT_OK) {
                displayADImg();
            }
        }
    }

    /**
     * Opens the screen chosen by the last handler message. GO_GUIDE leads to the main page, just
     * like GO_MAIN, because the guide has already been shown by then.
     */
    private void toMessage() {
        switch (currentStartActivityType) {
            case GO_MAIN:
                // Finishes the MainPageActivity that AppManager tracks before a new one is
                // started.
                AppManager.getAppManager().finishActivity(MainPageActivity.class);
                Intent intent = new Intent(WelcomeActivity.this, MainPageActivity.class);
                startActivity(intent);
                finish();
                break;
            case GO_LOCK:
                intent = new Intent(WelcomeActivity.this, UnlockActivity.class);
                startActivity(intent);
                finish();
                break;
            case GO_GUIDE:
                AppManager.getAppManager().finishActivity(MainPageActivity.class);
                intent = new Intent(WelcomeActivity.this, MainPageActivity.class);
                startActivity(intent);
                finish();
                break;
            case GO_LOGIN:
                intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                intent.putExtra(LoginActivity.ISFORGET, true);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Ad images are cached neither in memory nor on disk, so every showing downloads the image
     * again. Each image fades in over 500 ms.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.ARGB_8888).cacheOnDisk(false).cacheInMemory
            (false).resetViewBeforeLoading(false).considerExifParams(true).displayer(new FadeInBitmapDisplayer(500)).build();

    private void displayADImg() {
        // If an earlier call already filled the list, no new request is made and display resumes
        // at the current index.
        if (advertisements != null && advertisements.size() > 0) {
            ImageLoader.getInstance().cancelDisplayTask(mWelcome);
            loadAdImage();
        } else {
            OkHttpHelp okHttpHelp = new OkHttpHelp(this);
            okHttpHelp.getOkHttp().get(ConstantValues.uri.GET_ADVERTISEMENT_NEW, ConstantValues.uri.GET_ADVERTISEMENT, new OkStringCallBack(null) {
                @Override
                public void onResponse(Object tag, Response response, String result) {
                    try {
                        JSONArray jsonArray = new JSONArray(result);
                        if (jsonArray != null) {
                            // Cleared before refilling so a repeated fetch does not add the same
                            // ads twice. Only entries with ShowPositionType 2 are kept.
                            advertisements.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                AdvertisementBean advertisementBean = GsonUtils.jsonToBean(jsonArray.get(i).toString(), AdvertisementBean.class);
                                if (advertisementBean != null) {
                                    if (advertisementBean.ShowPositionType == 2) {
                                        advertisements.add(GsonUtils.jsonToBean(jsonArray.get(i).toString(), AdvertisementBean.class));
                                    }
                                }
                            }
                        }
                        // Restarts at the first ad. If nothing was kept, loadAdImage finds the
                        // list empty and goes straight to toMessage.
                        currentAdIndex = 0;
                        loadAdImage();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that is not a JSON array skips the ads and opens the chosen
                        // screen.
                        toMessage();
                    }
                }

                @Override
                public void onFailure(Object tag, IOException e) {
                    toMessage();
                }
            });
        }
    }

    private void loadAdImage() {
        // If any check fails, the next screen opens at once. For example, with two ads where the
        // second has an empty PicUrl, the first ad is shown for 3 s, the index moves to 1, this
        // check fails, and toMessage runs.
        if (advertisements != null && advertisements.size() > 0 && currentAdIndex < advertisements.size() && StringUtil.isNotEmpty(advertisements.get(currentAdIndex).PicUrl)) {
            ImageLoader.getInstance().displayImage(advertisements.get(currentAdIndex).PicUrl, mWelcome, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    toMessage();
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // The skip button appears only once an ad image has loaded.
                    welcome_iv_pass.setVisibility(View.VISIBLE);
                    //每张广告显示3秒后切换下一张
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Once a skip or an ad click has set isClickAd, a pending runnable
                            // does nothing, so the rotation stops. Example: with two ads, index 0
                            // becomes 1 and the second ad loads; 3 s later index 2 reaches the
                            // size, so toMessage runs.
                            if (!isClickAd) {
                                currentAdIndex++;
                                if (currentAdIndex >= advertisements.size()) {
                                    toMessage();
                                } else {
                                    loadAdImage();
                                }
                            }
                        }
                    }, 3000);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    toMessage();
                }
            });
        } else {
            toMessage();
        }
    }

    private ImageView mWelcome;
    private ArrayList<AdvertisementBean> advertisements = new ArrayList<>();
    private int currentAdIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A link launch does not set a layout or start the splash flow; it only loads the transfer
        // table.
        if (StringUtil.isSame(getIntent().getAction(), Intent.ACTION_VIEW)) {
            getAdvertisement();
        } else {

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            PushSettings.enableDebugMode(getApplicationContext(), true);
            context = this;
            setContentView(R.layout.welcome);
            mWelcome = (ImageView) findViewById(R.id.welcome);

            welcome_iv_pass = (ImageView) findViewById(R.id.welcome_iv_pass);
            welcome_iv_pass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImageLoader.getInstance().cancelDisplayTask(mWelcome);
                    // Set before toMessage so that any pending rotation runnable does nothing when
                    // it fires.
                    isClickAd = true;
                    toMessage();
                }
            });

            mWelcome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adListviewOnClick();
                }
            });
            // Created before checkVersion because init, reached after the update check, asks it
            // whether a pattern is saved.
            patternUtils = new LockPatternUtils(this);
            checkVersion();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Handles a link that arrives while this activity is already running by opening the
        // matching landing page.
        LandingPageUtil.loadLandingPageActivity(this, intent);
        super.onNewIntent(intent);
    }


    private boolean isClickAd = false;

    public void adListviewOnClick() {
        if (advertisements != null && advertisements.size() > 0) {
            ImageLoader.getInstance().cancelDisplayTask(mWelcome);
            isClickAd = true;
            // Takes the ad at the current rotation index and acts on its AdType. Types 1 to 5 open
            // a URL, a product, credit apply, the about page or the product list; any other type
            // opens HrefUrl only if it contains "http". Because isClickAd is set, onResume calls
            // toMessage when the user comes back to this screen.
            AdvertisementBean data = advertisements.get(currentAdIndex);
            if (data.AdType == 1) {
                try {
                    Uri uri = Uri.parse(data.HrefUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    // If the URL viewer cannot be started, the app goes on to the chosen screen
                    // instead.
                    toMessage();
                }
            } else if (data.AdType == 2) {
                // The ad's product detail is shown only to a logged-in user; otherwise every
                // screen is closed and the login screen opens.
                boolean isLogin = Preferences.getBoolean(this, "UserInfo", "LOGINSTATUS", false);
                if (!isLogin) {
                    // The broadcast is sent synchronously, so its receivers run before AppManager
                    // finishes all activities.
                    LocalBroadcastManager.getInstance(this).sendBroadcastSync(new Intent("com.fenrevan.finaassistant.exit"));
                    AppManager.getAppManager().finishAllActivity();
                    Intent login = new Intent(this, LoginActivity.class);
                    startActivity(login);
                    finish();
                } else {
                    Intent intent = new Intent(this, ProductDetailActivity.class);
                    // For this ad type, HrefUrl carries the product id rather than a web address.
                    intent.putExtra("FundProductId", data.HrefUrl);
                    intent.putExtra("AllowApply", false);
                    startActivity(intent);
                }
            } else if (data.AdType == 3) {
                Intent intent = new Intent(this, CreditApplyActivity.class);
                startActivity(intent);
            } else if (data.AdType == 4) {
                Intent intent = new Intent(WelcomeActivity.this, CommonActivity.class);
                intent.putExtra("fg_key", CommonActivity.FG_ABOUT_RY100);
                intent.putExtra("title", "金融助手100");
                startActivity(intent);
            } else if (data.AdType == 5) {
                Intent intent = new Intent(this, ProductListNewActivity.class);
                intent.putExtra("title", "快贷及信用卡");
                intent.putExtra("ProductListNewFragment.FLAG", "ProductListNewFragment.GET_CARD");
                startActivity(intent);
            } else if (StringUtil.isNotEmpty(data.HrefUrl) && data.HrefUrl.contains("http")) {
                try {
                    Uri uri = Uri.parse(data.HrefUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Used by both launch paths. On a normal launch the action is not ACTION_VIEW, so the
     * callbacks only load the transfer table.
     */
    private void getAdvertisement() {
        OkHttpHelp okHttpHelp = new OkHttpHelp(this);
        okHttpHelp.get(ConstantValues.uri.getTransfer(), "", new OkStringCallBack(null) {
            @Override
            public void onResponse(Object tag, Response response, String result) {
                LandingPageUtil.initTransferData(result);
                // 外部链接打开时，跳转表加载后再打开对应页面
                if (StringUtil.isSame(getIntent().getAction(), Intent.ACTION_VIEW)) {
                    LandingPageUtil.loadLandingPageActivity(WelcomeActivity.this, getIntent());
                    finish();
                }
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                // A failed request in link mode closes the activity without opening any landing
                // page.
                if (StringUtil.isSame(getIntent().getAction(), Intent.ACTION_VIEW)) {
                    finish();
                }
            }
        });
    }

    /**
     * 检查版本
     */
    private void checkVersion() {
        // The transfer table request is started first, and the version check does not wait for its
        // reply.
        getAdvertisement();
        OkHttpHelp okHttpHelp = new OkHttpHelp(this);
        okHttpHelp.getOkHttp().get(ConstantValues.uri.RYUPDATEAPP, VERSION, new OkStringCallBack(null) {
            @Override
            public void onResponse(Object tag, Response response, String result) {
                UpdateApp updateAPP = GsonUtils.jsonToBean(result, UpdateApp.class);
                // A reply that cannot be parsed is handled like a network failure, showing the
                // retry dialog.
                if (updateAPP == null) {
                    showFailDoalog();
                } else {
                    // The listener is set before the update manager starts, so its finish callback
                    // is what moves the flow on to init.
                    UpdateManager.getInstance().setOnFinishListener(new UpdateManager.onFinish() {
                        @Override
                        public void onFinish() {
                            init();
                        }
                    });
                    UpdateManager.getInstance().init(updateAPP, WelcomeActivity.this);
                }
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                showFailDoalog();
            }
        });
    }

    private void init() {
        // The default of true sends a fresh install to the guide.
        boolean isFirstIn = Preferences.getBoolean(this, "First", "USERPICTURE", true);
        String username = Preferences.getString(this, "UserInfo", "USERNAME", "");
        String password = Preferences.getString(this, "UserInfo", "PASS", "");
        if (!isFirstIn) {
            // Automatic login needs both a saved lock pattern and a stored password; the stored
            // username may be empty.
            if (patternUtils.savedPatternExists() && StringUtil.isNotEmpty(password)) Login(username, password);
            else {
                mHandler.sendEmptyMessageDelayed(GO_MAIN, SPLASH_DELAY_MILLIS);
            }
        } else {
            mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
        }
    }

    public void Login(String account, String pass) {
        IFormbody IFormbody = new IFormbody.Builder().add("username", account).add("password", pass).build();
        OkHttpHelp okHttpHelp = new OkHttpHelp(this);
        okHttpHelp.getOkHttp().post(ConstantValues.uri.ONLOGIN, IFormbody, LOGIN, new OkStringCallBack(null) {
            @Override
            public void onResponse(Object tag, Response response, String result) {
                // The raw reply text is checked for the two failure markers before any JSON
                // parsing, and both markers of a pair must appear.
                if (result.contains("NoLogin") && result.contains("未登录或登录超时")) {
                    PromptManager.showToast(WelcomeActivity.this, "自动登录失败");
                    mHandler.sendEmptyMessageDelayed(GO_LOGIN, SPLASH_DELAY_MILLIS);
                } else if (result.contains("NoPermission") && result.contains("无此功能权限")) {
                    PromptManager.showToast(WelcomeActivity.this, "自动登录失败");
                    mHandler.sendEmptyMessageDelayed(GO_LOGIN, SPLASH_DELAY_MILLIS);
                } else {
                    LoginInfo loginInfo = GsonUtils.jsonToBean(result, LoginInfo.class);
                    // On success the credentials are saved again, and the have_Gesture flag
                    // decides between the unlock screen and the main page.
                    if (loginInfo != null && loginInfo.Status) {
                        loginInfo.saveUserInfo(WelcomeActivity.this, loginInfo);
                        Preferences.putString(WelcomeActivity.this, "UserInfo", "USERNAME", account);
                        Preferences.putString(WelcomeActivity.this, "UserInfo", "PASS", pass);
                        if (Preferences.getBoolean(WelcomeActivity.this, "have_Gesture", "have_Gesture", false))
                            mHandler.sendEmptyMessageDelayed(GO_LOCK, SPLASH_DELAY_MILLIS);
                        else mHandler.sendEmptyMessageDelayed(GO_MAIN, SPLASH_DELAY_MILLIS);
                    } else {
                        PromptManager.showToast(WelcomeActivity.this, "自动登录失败");
                        mHandler.sendEmptyMessageDelayed(GO_LOGIN, SPLASH_DELAY_MILLIS);
                    }
                }
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                PromptManager.showToast(WelcomeActivity.this, "自动登录失败");
                mHandler.sendEmptyMessageDelayed(GO_LOGIN, SPLASH_DELAY_MILLIS);
            }
        });
    }

    /**
     * The dialog cannot be dismissed by back or by an outside touch. Retry runs checkVersion again
     * only while the network is connected, and Exit closes the activity. Any exception thrown
     * while building or showing the dialog is only printed.
     */
    public void showFailDoalog() {
        try {
            FinaManagerDialog.Builder builder = new FinaManagerDialog.Builder(context);
            builder.setTitle("温馨提醒").setMessage("连接服务器失败，请检查网络后重试").setNegativeButton("重试", new DialogInterface.OnClickListener
                    () {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (Network.isConnected(context)) {
                        dialog.dismiss();
                        checkVersion();
                    } else {
                        PromptManager.showToast(context, "请检查网络后重试...");
                    }
                }
            }).setPositiveButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            dialog = builder.create(1);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes pending GO_* messages and ad-rotation runnables so that none of them run after
        // the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // When the user returns from a screen opened by an ad click, the app moves on to the
        // chosen next screen.
        if (isClickAd){
            toMessage();
        }
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

}
