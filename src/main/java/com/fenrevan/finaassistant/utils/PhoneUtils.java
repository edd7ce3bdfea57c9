/*
 * Starts phone calls through intents. callPhone asks for confirmation, then tries a direct call
 * and drops to the dialer if the app may not call. dialPhoneNumber opens the dialer at once. Both
 * go through start, which adds the task flag for non-Activity contexts and does nothing when no
 * app handles the intent.
 */
package com.fenrevan.finaassistant.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 打电话
 */
public class PhoneUtils {

	/**
	 * 确认后直接拨打 number（需要 CALL_PHONE 权限）
	 *
	 * @param title 对话框中号码前的说明，如"咨询电话"
	 */
	public static void callPhone(final Context context, final String number, String title) {
		// The first listener only dismisses the dialog; the second places the call.
		PromptManager.showSureDialog(context, title + ":" + number, "取消", "现在拨打",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
						try {
							start(context, intent);
						} catch (SecurityException e) {
							// ACTION_CALL without permission raises SecurityException. ACTION_DIAL
							// needs no permission and reuses the same tel: Uri.
							start(context, new Intent(Intent.ACTION_DIAL, intent.getData()));
						}
						dialog.dismiss();
					}
				});
	}

	/**
	 * 打开拨号界面并填入 number，由用户拨出
	 */
	public static void dialPhoneNumber(Context context, String number) {
		start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}

	private static void start(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// With no app to handle the intent, startActivity would throw, so the intent is dropped
		// quietly instead.
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
		}
	}
}
