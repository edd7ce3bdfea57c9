/*
 * Reacts only to broadcasts with action a.b.c, which AutoSignInService sets on its alarms, and
 * starts that service again with the same extras.
 */
package com.fenrevan.finaassistant.ui.sign.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 自动签到闹钟广播类
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("a.b.c".equals(intent.getAction())){
            Log.i("111","闹钟响了");
            startAutoSignIn(context, intent);
        }
    }

    /**
     * 启动自动签到服务
     *
     * @param context
     */

    private void startAutoSignIn(Context context, Intent intent) {
        Log.i("111","启动了服务");
        Intent service = new Intent(context, AutoSignInService.class);
        // Copying the extras passes SignTime and SignWeekDays on, so the service can compute the
        // next alarm.
        service.putExtras(intent);
        context.startService(service);
    }


}
