/*
 * Background service that watches screen-on, Home-key and wake-up broadcasts to show the gesture
 * unlock screen, and downloads and unpacks a resource zip. onCreate builds the pattern helper,
 * registers one receiver and starts a download, and onDestroy unregisters that receiver. The
 * Home-key and wake-up handlers share isHomePress and homePressTime: the first press stamps a
 * time, and a wake-up ten or more minutes later opens UnlockActivity. The zip is fetched through
 * OkHttpHelp, its entries are checked so none leaves the target folder, it is extracted on a
 * separate thread, and its LastModifiedTicks header is saved for the next request.
 */
package com.fenrevan.finaassistant.common.servers;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.activity.UnlockActivity;
import com.fenrevan.finaassistant.common.net.OkHttpHelp;
import com.fenrevan.finaassistant.common.net.callback.OkFileCallBack;
import com.fenrevan.finaassistant.utils.Configuration;
import com.fenrevan.finaassistant.utils.LockPatternUtils;
import com.fenrevan.finaassistant.utils.Preferences;

import io.dcloud.common.util.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okhttp3.Response;

public class GestureService extends Service {
    /**
     * Tag passed with the zip request to OkHttpHelp.get.
     */
    private static final String GETZIPS = "GestureService.GETZIPS";
    private LockPatternUtils patternUtils;
    /**
     * Set from a Home press until the next wake-up broadcast; while set, further Home presses keep
     * the first timestamp.
     */
    private boolean isHomePress;
    private long homePressTime;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    @Override
    public void onDestroy() {
        destroy_2();
        super.onDestroy();
    }

    private void init() {
        patternUtils = new LockPatternUtils(this);
        registerReceiver();
        checkZipIsUpdate();
    }

    private void destroy_2() {
        // Pairs with registerReceiver in init, so the receiver does not outlive the service.
        unregisterReceiver(ryService);
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);//开屏事件
        filter.addAction(Intent.ACTION_SCREEN_OFF);//锁屏事件
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);//监听Home键
        filter.addAction("com.fenrevan.finaassistant.action.wake.up");//监听唤醒程序
        registerReceiver(ryService, filter);
    }

    private BroadcastReceiver ryService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_ON)) {//开屏事件
                isScreenOff(false);
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {//锁屏事件
                isScreenOff(true);
            } else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if ("homekey".equals(reason)) {//Home键
                    homeKeyPress();
                }
            } else if ("com.fenrevan.finaassistant.action.wake.up".equals(action)) {//监听唤醒程序
                appBackforeground();
            }
        }
    };

    /**
     * 屏幕亮灭事件
     */
    protected void isScreenOff(boolean status) {
        // Only screen-on is handled, and only while this app's package owns the top task;
        // screen-off does nothing.
        if (!status) {
            if (isForeground(this)) {
                startUnlockActivity();
                checkZipIsUpdate();
            }
        }
    }

    /**
     * Home键事件
     */
    protected void homeKeyPress() {
        if (!isHomePress) {
            isHomePress = true;
            homePressTime = System.currentTimeMillis();
        }
    }

    /**
     * 唤醒App事件
     */
    protected void appBackforeground() {
        if (isHomePress && homePressTime != 0) {
            isHomePress = false;
            // 600000 ms is ten minutes: pressed at t and woken at t+12 min shows the unlock
            // screen, while t+5 min only clears the timestamp; after an unlock the stale time
            // stays but isHomePress is false, so the next press overwrites it.
            if (System.currentTimeMillis() - homePressTime >= 600000L) {
                startUnlockActivity();
            } else {
                homePressTime = 0;
            }
        }
    }

    /**
     * 如果存在Gesture,则打开Gesture页面
     */
    private void startUnlockActivity() {
        // Requires all three: the logged-in flag, a pattern saved in patternUtils, and the
        // have_Gesture preference.
        if (Preferences.getBoolean(getApplicationContext(), "UserInfo", "LOGINSTATUS", false)) {
            if (patternUtils.savedPatternExists() && Preferences.getBoolean(this, "have_Gesture", "have_Gesture", false)) {
                Intent intent = new Intent(this, UnlockActivity.class);
                // Needed because the activity is started from a Service context, which has no task
                // of its own.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("service", true);
                startActivity(intent);
            }
        }
    }

    /**
     * 判断应用是否在前台
     */
    public static boolean isForeground(Context activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks only for the most recent task, then compares its top activity's package with this
        // app's.
        java.util.List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return false;
        }
        ComponentName cn = tasks.get(0).topActivity;
        String packageName = cn.getPackageName();
        return packageName.equals(activity.getPackageName());
    }

    protected void checkZipIsUpdate() {
        // Every branch, including the logging fallback, calls downLoadZip, so each call starts a
        // download whatever the stage or DownloadSwitch value.
        if (Configuration.currentStage == 3) {
            downLoadZip();
        } else if (Configuration.currentStage == 0 && Preferences.getBoolean(this, "Setting", "DownloadSwitch", true)) {
            downLoadZip();
        } else if (Configuration.currentStage > 0 && Configuration.currentStage < 2) {
            downLoadZip();
        } else {
            Log.i("111","下载");
            downLoadZip();
        }

    }


    protected void downLoadZip() {

        // NotDownload defaults to true, so until one extraction succeeds the saved ModifiedTime is
        // dropped and the URL gets no time suffix.
        boolean NotDownload = Preferences.getBoolean(this, "Setting", "NotDownload", true);
        String time = Preferences.getString(this, "Setting", "ModifiedTime", "");

        if (NotDownload) {
            time = "";
        }

        // The saved LastModifiedTicks value is appended directly onto RESOURCE_UPDATE.
        String uri1 = ConstantValues.uri.RESOURCE_UPDATE + time;
        final File dir = getDir("CustomerRes", Context.MODE_PRIVATE);

        OkHttpHelp oHhelp = new OkHttpHelp(this);
        // The download lands in dir plus /customer.zip; progress, failure and finish are ignored.
        oHhelp.get(uri1, GETZIPS, new OkFileCallBack(dir.getAbsolutePath(), "/customer.zip") {
            @Override
            public void onProgress(float progress, long total) {

            }

            @Override
            public void onFailure(Object tag, IOException e) {

            }

            @Override
            public void onResponse(Object tag, final Response response, final File zip) {
                // Extraction moves onto a new thread so the response callback returns at once.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String destDir = dir.getAbsolutePath() + "/CustomerApp";
                            // Runs before upZipFile: a bad entry throws, which skips extraction
                            // and both preference writes, so the next call requests again with the
                            // old time.
                            checkZipEntries(zip, destDir);
                            ZipUtils.upZipFile(zip, destDir);
                            // Saved only after extraction succeeds, together with
                            // NotDownload=false, so the next request sends this value.
                            Preferences.putString(GestureService.this, "Setting", "ModifiedTime", response.headers().get("LastModifiedTicks"));
                            Preferences.putBoolean(GestureService.this, "Setting", "NotDownload", false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs whether or not extraction threw: the zip is deleted either way.
                        zip.delete();
                    }
                }).start();
            }

            @Override
            public void onFinish() {
            }
        });
    }

    private static void checkZipEntries(File zip, String destDir) throws IOException {
        // Canonical paths resolve .. segments and links, so the prefix test compares real
        // locations.
        File base = new File(destDir).getCanonicalFile();
        // The trailing separator stops a sibling such as CustomerApp2 from passing the prefix
        // check.
        String basePath = base.getPath() + File.separator;
        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Example: an entry named ../x resolves to x beside CustomerApp, fails both tests
                // and throws.
                File target = new File(base, entry.getName()).getCanonicalFile();
                if (!target.equals(base) && !target.getPath().startsWith(basePath)) {
                    throw new IOException("Invalid zip entry: " + entry.getName());
                }
            }
        } finally {
            // Closed in finally, so the zip handle is released whether the loop finishes or
            // throws.
            zipFile.close();
        }
    }
}
