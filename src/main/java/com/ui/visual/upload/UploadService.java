/*
 * Runs a queue of photo uploads one at a time, driven entirely by local broadcasts. The static
 * uploadList, isUploading and uploadState are shared with other classes, including UploadTask,
 * which changes them directly when login fails. A start broadcast sets the uploading state, starts
 * the head of the queue through startUpload and starts a one-second speed timer. Each finish
 * broadcast from an UploadTask records the row's status in CreditDao, drops the head and starts
 * the next. A stop, an error or an emptied queue clears the list, stops the timer and ends in
 * STATE_COMMON_STOP.
 */
package com.ui.visual.upload;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.TrafficStats;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.fenrevan.finaassistant.common.db.CreditDao;
import com.fenrevan.finaassistant.entity.UploadPhoto;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.Preferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 图片上传Service类
 *
 */
public class UploadService extends Service {
    /**
     * Queue of pending photos. Only index 0 is uploaded at a time, so the finish handler can
     * remove index 0 as the photo just done. Setting it to null ends the queue, because
     * startUpload then takes its stop branch.
     */
    public static List<UploadPhoto> uploadList = new ArrayList<>();
    public static boolean isUploading = false;

    /**
     * STATE_PAUSE is a pause request. The next start broadcast or startUpload call clears the
     * queue and turns it into the settled STATE_PAUSE_STOP.
     */
    public static int uploadState = UploadService.STATE_COMMON_STOP;
    // 正常停止任务
    public static final int STATE_COMMON_STOP = 0;
    // 正在上传中
    public static final int STATE_UPLOADING = 1;
    // 暂停状态
    public static final int STATE_PAUSE = 2;
    // 暂停还未完全停止
    public static final int STATE_PAUSE_STOP = 3;
    /**
     * Holds the task for the current head. Clearing it on stop releases the reference but does not
     * cancel its request.
     */
    private UploadTask uploadTask;
    private CreditDao dao;
    /**
     * Transmit byte count at the previous timer tick. Only startTimer and the timer thread write
     * it.
     */
    private long lastTraffic;
    /**
     * Null means no speed timer is running. startTimer and stopTimer keep that rule, so at most
     * one timer exists.
     */
    private Timer timer;
    private String currentUserId;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dao = new CreditDao(this);
        currentUserId = Preferences.getString(this, "UserInfo", "USERID", "");
        // The receiver field is already set here, because field initializers run before onCreate.
        registerBroadCast();
    }

    private void registerBroadCast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fenrevan.finaassistant.action.upload.start");
        filter.addAction("com.fenrevan.finaassistant.action.upload.stop");
        filter.addAction("com.fenrevan.finaassistant.action.upload.finish");
        filter.addAction("com.fenrevan.finaassistant.action.stop.upload.error");
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, filter);
    }

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.fenrevan.finaassistant.action.upload.finish".equals(action)) {
                // the photo's row leaves the pending state: "1" uploaded, "2" failed (the failed lists read "2")
                dao.update(intent.getLongExtra("id", -1), intent.getBooleanExtra("Status", false) ? "1" : "2");
                // After a stop or an error the list is null, so a late finish from a request still
                // in flight only records its row and starts nothing.
                if (uploadList != null && uploadList.size() > 0) {
                    uploadList.remove(0);
                    startUpload();
                }
            } else if ("com.fenrevan.finaassistant.action.upload.start".equals(action)) {
                Log.i("111", "start");

                // A pending pause takes effect here instead of a start: the queue is dropped and
                // the state becomes the settled pause.
                if (uploadState == UploadService.STATE_PAUSE) {
                    uploadState = UploadService.STATE_PAUSE_STOP;
                    isUploading = false;
                    uploadList = null;
                    stopTimer();
                } else {
                    // A second start while already uploading must not launch a parallel task, so
                    // startUpload runs only on a fresh start. startTimer does nothing if a timer
                    // already exists.
                    boolean running = uploadState == UploadService.STATE_UPLOADING;
                    isUploading = true;
                    uploadState = UploadService.STATE_UPLOADING;
                    if (!running) {
                        startUpload();
                    }
                    startTimer();
                }

            } else if ("com.fenrevan.finaassistant.action.upload.stop".equals(action)) {
                isUploading = false;
                uploadState = UploadService.STATE_COMMON_STOP;
                // The in-flight task keeps running. Its later finish broadcast is handled as
                // described above.
                uploadTask = null;
                uploadList = null;
                stopTimer();
            } else if ("com.fenrevan.finaassistant.action.stop.upload.error".equals(action)) {
                // a failed upload ends the queue: startUpload with no list stops and tells the screens
                uploadList = null;
                startUpload();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreate and cancels the timer thread, so speed
        // broadcasts stop.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        stopTimer();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    private void startUpload() {
        if (uploadList != null && uploadList.size() > 0) {
            if (uploadState == UploadService.STATE_PAUSE) {
                uploadState = UploadService.STATE_PAUSE_STOP;
                isUploading = false;
                uploadList = null;
                stopTimer();
                // Tells the screens that the pause has settled. This action is not in this
                // service's own filter.
                Intent intent = new Intent("com.fenrevan.finaassistant.action.stop.pause.upload.stop");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            } else {
                // The loop body always ends in break, so only index 0 is handled. A missing file
                // has its DB row deleted and is removed, and the recursive call moves on to the
                // new head. Example: with [a missing, b present], a is deleted and then b is
                // uploaded.
                for (int i = 0; i < uploadList.size(); i++) {
                    File file = new File(uploadList.get(i).getFilePath());
                    if (!file.exists()) {
                        dao.delete(uploadList.get(i).getId());
                        uploadList.remove(i);
                        startUpload();
                    } else {
                        uploadList.get(i).setMyFile(file);
                        uploadTask = new UploadTask(this, uploadList.get(i));
                        uploadTask.start();
                    }
                    break;
                }

            }

        } else {
            uploadState = UploadService.STATE_COMMON_STOP;
            isUploading = false;
            uploadList = null;
            stopTimer();
            // This action is also in the service's own filter, so the receiver gets it back and
            // repeats the same reset.
            Intent intent = new Intent("com.fenrevan.finaassistant.action.upload.stop");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    private void startTimer() {
        if (timer == null) {
            // The baseline is taken when the timer starts, so the first tick measures only bytes
            // sent since then.
            lastTraffic = TrafficStats.getUidTxBytes(android.os.Process.myUid());
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    long nowTraffic = TrafficStats.getUidTxBytes(android.os.Process.myUid());
                    // Bytes sent by the whole app uid in the last second, in KiB: 2,097,152 bytes
                    // between ticks gives 2048. The counter covers all of the app's outgoing
                    // traffic, not only this upload.
                    long speed = (nowTraffic - lastTraffic) / 1024;
                    lastTraffic = nowTraffic;
                    Intent intent = new Intent("com.fenrevan.finaassistant.action.upload.speed");
                    intent.putExtra("speed", CharUtil.parseSpeed(speed));
                    LocalBroadcastManager.getInstance(UploadService.this).sendBroadcast(intent);
                }
            };
            // Runs at once and then every 1000 ms on the Timer's own thread, not the main thread.
            timer.schedule(task, 0, 1000);
        }
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * True in either settled state. STATE_UPLOADING and the pending STATE_PAUSE both count as not
     * stopped.
     */
    public static boolean isStop() {
        return uploadState == UploadService.STATE_COMMON_STOP
                || uploadState == UploadService.STATE_PAUSE_STOP;
    }

}
