/*
 * Plays the device's default notification sound once. Does nothing when no default is set or no
 * ringtone can be created.
 */
package com.fenrevan.finaassistant.utils;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

/**
 * 新消息提示音
 */
public class TipHelper {

	/**
	 * 播放系统默认的通知提示音
	 */
	public static void playMediaVoice(Context context) {
		Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		if (uri == null) {
			return;
		}
		// The application context keeps the Ringtone from holding on to a short-lived Activity.
		Ringtone ringtone = RingtoneManager.getRingtone(context.getApplicationContext(), uri);
		if (ringtone != null) {
			ringtone.play();
		}
	}
}
