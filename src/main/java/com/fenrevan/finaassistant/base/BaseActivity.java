/*
 * Base screen class that gives its subclasses a shared HTTP helper, handling for an expired or
 * kicked login session, and a location lookup cached for 15 minutes. onCreate adds the screen to
 * AppManager, makes the screen its own location listener and registers a local receiver for
 * location broadcasts; onDestroy undoes these steps. StartLocation either reports a fix saved
 * under the "Location" preferences in the last 15 minutes or starts the application's location
 * client and raises a flag. The receiver acts on a broadcast only while that flag is set: it
 * stores the fix and calls the listener, or it calls LocationFail.
 */
package com.fenrevan.finaassistant.base;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.baidu.location.BDLocation;
import com.baidu.mobstat.StatService;
import com.fenrevan.finaassistant.activity.LoginActivity;
import com.fenrevan.finaassistant.common.net.OkHttpHelp;
import com.fenrevan.finaassistant.common.net.listener.RYHttpListener;
import com.fenrevan.finaassistant.common.servers.GestureService;
import com.fenrevan.finaassistant.utils.AppManager;
import com.fenrevan.finaassistant.utils.Configuration;
import com.fenrevan.finaassistant.utils.DateUtil;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.FinaManagerDialog;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends FragmentActivity implements View.OnClickListener, RYHttpListener, LocationListener {

    /**
     * Shared HTTP helper taken from the application when the object is built; subclasses send
     * requests through it, and onLogin calls cancelAll on it.
     */
    public OkHttpHelp okHttp = MyApplication.getInstance().getOkHttpHelp();
    /**
     * Gets LocationFinish after a cached or fresh fix; onCreate sets it to this, and a subclass
     * may replace it through setListener. When it is null, a fresh fix is handled as a failure.
     */
    private LocationListener listener;
    private Dialog exitDialog;
    /**
     * True only between starting the location client in StartLocation and the first matching
     * broadcast, so broadcasts from requests made by other screens are ignored here.
     */
    private boolean isStartLocaltion = false;
    /**
     * Optional loading layout a subclass may assign; when it is set, noPermission shows its empty
     * state instead of a toast.
     */
    public TransitionLayout mTLLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        // The default listener is this screen, whose LocationFinish only closes the progress
        // dialog; subclasses override it or call setListener after super.onCreate.
        setListener(this);
        // Paired with unregisterReceiver in onDestroy; both use the same receiver instance.
        regesterBoadcast();
    }

    private void regesterBoadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fenrevan.finaassistant.action.location");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Intent intent = new Intent();
        intent.setAction("com.fenrevan.finaassistant.action.wake.up");
        // Uses the context-wide sendBroadcast rather than the local manager, so the wake-up action
        // goes out each time a stopped screen comes back.
        sendBroadcast(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs while the current focus can still be read, so an open soft keyboard is closed with
        // the screen.
        hideKeyboard();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        // Mirrors addActivity in onCreate, so finishAllActivity no longer reaches this destroyed
        // screen.
        AppManager.getAppManager().removeActivity(this);
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Unlike hideKeyboard, this does not check getCurrentFocus for null.
        imm.showSoftInput(getCurrentFocus(), 0);
    }

    public void hideKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * 被踢下线时弹出提示，确认后清除用户信息并返回登录页
     */
    private void exitDialog(String content) {
        FinaManagerDialog.Builder builder = new FinaManagerDialog.Builder(this);
        builder.setTitle("下线通知").setMessage(content)
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Order on confirm: clear the stored "UserInfo" data, finish every tracked
                        // screen, then open the login screen.
                        Preferences.clear(BaseActivity.this, "UserInfo");
                        AppManager.getAppManager().finishAllActivity();
                        Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                });
        exitDialog = builder.create();
        // Together with the key listener below, the positive button is the only way to close this
        // dialog.
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.show();
        exitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes Back, so the user cannot dismiss the notice without
                // confirming it.
                if(keyCode == KeyEvent.KEYCODE_BACK) {//监听回退键
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public synchronized void onLogin(String json) {
        PromptManager.closeProgressDialog();
        try {
            JSONObject obj = new JSONObject(json);
            // getString throws JSONException if a key is missing; the catch below only prints the
            // trace and nothing else happens.
            String statusCode = obj.getString("StatusCode");
            if ("NoLogin".equals(statusCode)) {
                // Pending requests are cancelled and the app-wide offline flag is set before the
                // kick details are examined.
                okHttp.cancelAll();
                MyApplication.isOffLine = true;
                String resultStr = obj.getString("Result");
                // An empty Result or the literal text "null" means there are no kick details, and
                // control goes to the else branch.
                if (StringUtil.isNotEmpty(resultStr) && !"null".equals(resultStr)) {
                    JSONObject result = new JSONObject(resultStr);
                    boolean isKicked = result.getBoolean("IsKicked");
                    String reason = result.getString("Reason");
                    String time = result.getString("Time");
                    // 去掉毫秒部分（如果有）
                    String timeStr = time.lastIndexOf(".") >= 0 ? time.substring(0, time.lastIndexOf(".")) : time;
                    // Only these two reasons open a dialog; with any other reason, or when
                    // IsKicked is false, the screen stays as it is, though requests are already
                    // cancelled.
                    if (isKicked && "LogonOtherClient".equals(reason)) {
                        exitDialog("当前账号于" + DateUtil.format(timeStr, "yyyy-MM-dd'T'HH:mm:ss",
                                "HH:mm") + "在其他设备上登录，如非本人操作，则密码可能已泄露，请及时修改密码，点击重新登录将中断其他设备的登录，紧急情况可联系示例平台运营：400-000-0000");
                    } else if (isKicked && "您的账号已经被停用！".equals(reason)) {
                        // The reason text itself is appended after the formatted time.
                        exitDialog(DateUtil.format(timeStr, "yyyy-MM-dd'T'HH:mm:ss",
                                "HH:mm") + reason);
                    }
                } else if (MyApplication.isOffLine) {
                    // GestureService is stopped only while Configuration.currentStage is below 3.
                    if (Configuration.currentStage < 3) {
                        Intent RYService = new Intent(this, GestureService.class);
                        stopService(RYService);
                    }
                    // Sets LOGINSTATUS to false instead of clearing "UserInfo" as the dialog path
                    // does, then logs out without any prompt.
                    Preferences.putBoolean(this, "UserInfo", "LOGINSTATUS", false);
                    AppManager.getAppManager().finishAllActivity();
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void noPermission(String json) {
        PromptManager.closeProgressDialog();
        if (mTLLoading != null) {
            mTLLoading.showEmpty("无此功能权限");
        } else {
            PromptManager.showToast(this, "无此功能权限");
        }
    }

    @Override
    public void onClick(View v) {

    }

    public void setListener(LocationListener listener) {
        this.listener = listener;
    }

    public void StartLocation() {
        if (Preferences.getBoolean(this, "Location", "isLocOk", false)) {
            long time = Preferences.getLong(this, "Location", "locTime", 0);
            // 1000 * 60 * 15 = 900000 ms; if locTime was saved at t, a call at t + 600000 reports
            // the cached fix at once, while a call at t + 960000 starts a new lookup.
            if (System.currentTimeMillis() < time + 1000 * 60 * 15) {
                listener.LocationFinish();
            } else {
                PromptManager.showProgressDialog(this, null, "定位中...");
                // The flag is set before the client starts, so the broadcast that follows is
                // accepted by this screen's receiver.
                isStartLocaltion = true;
                MyApplication.getInstance();
                MyApplication.mLocationClient.start();
            }
        } else {
            PromptManager.showProgressDialog(this, null, "定位中...");
            isStartLocaltion = true;
            MyApplication.mLocationClient.start();
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.fenrevan.finaassistant.action.location".equals(action) && isStartLocaltion) {
                // Cleared before anything else, so one request is answered by at most one
                // broadcast.
                isStartLocaltion = false;
                int locType = intent.getIntExtra("LocType", 0);
                // Only GPS, network and offline result types count as a fix; any other type goes
                // to LocationFail.
                if (locType == BDLocation.TypeGpsLocation || locType == BDLocation.TypeNetWorkLocation || locType == BDLocation.TypeOffLineLocation) {
                    if (listener != null) {
                        double Latitude = intent.getDoubleExtra("Latitude", 0.0);
                        double Longitude = intent.getDoubleExtra("Longitude", 0.0);
                        float radius = intent.getFloatExtra("Radius", 0);
                        String addrStr = intent.getStringExtra("AddrStr");
                        // Coordinates and radius are stored as strings by concatenation, e.g. 30.5
                        // becomes "30.5".
                        Preferences.putLong(BaseActivity.this, "Location", "locTime", System.currentTimeMillis());
                        Preferences.putString(BaseActivity.this, "Location", "Latitude", Latitude + "");
                        Preferences.putString(BaseActivity.this, "Location", "Longitude", Longitude + "");
                        Preferences.putString(BaseActivity.this, "Location", "Radius", radius + "");
                        Preferences.putString(BaseActivity.this, "Location", "Addr", addrStr);
                        // Written last, together with locTime above; it enables the 15-minute
                        // cache check in StartLocation.
                        Preferences.putBoolean(BaseActivity.this, "Location", "isLocOk", true);
                        listener.LocationFinish();
                    } else {
                        LocationFail();
                    }
                } else {
                    LocationFail();
                }
            }
        }
    };

    @Override
    public void LocationFinish() {
        PromptManager.closeProgressDialog();
    }

    @Override
    public void LocationFail() {
        PromptManager.closeProgressDialog();
        // A toast when no listener is set; otherwise a dialog whose second button dismisses it and
        // opens the system settings screen.
        if (listener == null) {
            PromptManager.showToast(this, "定位失败");
        } else {
            PromptManager.showSureDialog(this, "金融管家100无法获取当前位置，请查看网络环境或者定位权限后重试", "我知道了", "设置",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(intent);
                        }
                    });
        }
        // Clearing isLocOk makes the next StartLocation skip the cache and request a fresh fix.
        Preferences.putBoolean(this, "Location", "isLocOk", false);
    }
}
