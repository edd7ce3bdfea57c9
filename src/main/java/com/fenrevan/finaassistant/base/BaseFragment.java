/*
 * Fragment counterpart of BaseActivity, with the same 15-minute cached location lookup that reads
 * and writes the same "Location" preference names and keys through the host activity. onCreate
 * makes the fragment its own listener and registers the local location receiver, and onDestroy
 * unregisters it. Analytics page start and end are reported under the fragment's own class name.
 * Login-expiry and no-permission callbacks are passed to the host when it is a BaseActivity.
 * Hidden and VisibleToUser hold the latest visibility callbacks for subclasses to check.
 */
package com.fenrevan.finaassistant.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.baidu.location.BDLocation;
import com.baidu.mobstat.StatService;
import com.fenrevan.finaassistant.common.net.OkHttpHelp;
import com.fenrevan.finaassistant.common.net.listener.RYHttpListener;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.jinduoduo100.MyApplication;

public class BaseFragment extends Fragment implements View.OnClickListener, RYHttpListener, LocationListener {

    /**
     * Last value passed to onHiddenChanged; true while the fragment is hidden by show or hide tab
     * switching.
     */
    public boolean Hidden; // tab页切换时判断第一个页是否显示
    /**
     * Last value passed to setUserVisibleHint, as a ViewPager sets it on page changes.
     */
    public boolean VisibleToUser;// viewPager+fregment切换第一页时判断是否显示
    public OkHttpHelp okHttp = MyApplication.getInstance().getOkHttpHelp();
    private LocationListener listener;
    /**
     * Same role as in BaseActivity: true only while this fragment waits for its own location
     * broadcast.
     */
    private boolean isStartLocaltion = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListener(this);
        // Registration goes through getActivity(), which needs the fragment to be attached; that
        // holds in onCreate.
        regesterBoadcast();
    }

    @Override
    public void onDestroy() {
        // The keyboard is hidden and the receiver unregistered before super.onDestroy, through the
        // same host context used to register it.
        hideKeyboard();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onDestroy();
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(getActivity().getCurrentFocus(), 0);
    }

    public void hideKeyboard() {
        // getActivity() is not null-checked here, so this needs an attached host.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void setListener(LocationListener listener) {
        this.listener = listener;
    }

    private void regesterBoadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fenrevan.finaassistant.action.location");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name is the runtime subclass's simple name, so each subclass is reported
        // separately; onPageEnd in onPause closes the same page.
        StatService.onPageStart(getActivity(), this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(), this.getClass().getSimpleName());
    }

    @Override
    public void onLogin(String json) {
        // When the host is missing or is not a BaseActivity, the callback is dropped and no
        // progress dialog is closed here.
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            BaseActivity ac = (BaseActivity) getActivity();
            ac.onLogin(json);
        }
    }

    @Override
    public void noPermission(String json) {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            BaseActivity ac = (BaseActivity) getActivity();
            ac.noPermission(json);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Hidden = hidden;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VisibleToUser = isVisibleToUser;
    }

    @Override
    public void onClick(View v) {
    }

    public void StartLocation() {
        if (Preferences.getBoolean(getActivity(), "Location", "isLocOk", false)) {
            long time = Preferences.getLong(getActivity(), "Location", "locTime", 0);
            // Same 900000 ms window as BaseActivity, measured against the locTime read through the
            // host activity.
            if (System.currentTimeMillis() < time + 1000 * 60 * 15) {
                listener.LocationFinish();
            } else {
                PromptManager.showProgressDialog(getActivity(), null, "定位中...");
                // Set before the client starts so this fragment's receiver accepts the broadcast
                // that follows.
                isStartLocaltion = true;
                MyApplication.getInstance();
                MyApplication.mLocationClient.start();
            }
        } else {
            PromptManager.showProgressDialog(getActivity(), null, "定位中...");
            isStartLocaltion = true;
            MyApplication.mLocationClient.start();
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.fenrevan.finaassistant.action.location".equals(action) && isStartLocaltion) {
                // Cleared first so a single request is answered by at most one broadcast.
                isStartLocaltion = false;
                int locType = intent.getIntExtra("LocType", 0);
                // Any result type other than GPS, network or offline goes to LocationFail.
                if (locType == BDLocation.TypeGpsLocation || locType == BDLocation.TypeNetWorkLocation || locType == BDLocation.TypeOffLineLocation) {
                    if (listener != null) {
                        double Latitude = intent.getDoubleExtra("Latitude", 0.0);
                        double Longitude = intent.getDoubleExtra("Longitude", 0.0);
                        float radius = intent.getFloatExtra("Radius", 0);
                        String addrStr = intent.getStringExtra("AddrStr");
                        Preferences.putLong(getActivity(), "Location", "locTime", System.currentTimeMillis());
                        Preferences.putString(getActivity(), "Location", "Latitude", Latitude + "");
                        Preferences.putString(getActivity(), "Location", "Longitude", Longitude + "");
                        Preferences.putString(getActivity(), "Location", "Radius", radius + "");
                        Preferences.putString(getActivity(), "Location", "Addr", addrStr);
                        // Written last, together with locTime, so a later StartLocation within 15
                        // minutes can report the cached fix.
                        Preferences.putBoolean(getActivity(), "Location", "isLocOk", true);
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
        // A toast without a listener; otherwise a dialog whose second button opens the system
        // settings through this fragment.
        if (listener == null) {
            PromptManager.showToast(getActivity(), "定位失败");
        } else {
            PromptManager.showSureDialog(getActivity(), "金融管家100无法获取当前位置，请查看网络环境或者定位权限后重试", "我知道了", "设置",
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
        // Clears the cache flag so the next StartLocation requests a fresh fix.
        Preferences.putBoolean(getActivity(), "Location", "isLocOk", false);
    }
}
