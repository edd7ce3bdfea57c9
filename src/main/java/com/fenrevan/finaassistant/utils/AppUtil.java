/*
 * Static helpers that read device and app identity. Each returns an empty string rather than null
 * when nothing is available.
 */
package com.fenrevan.finaassistant.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备与应用信息
 */
public class AppUtil {

	/**
	 * 设备号：IMEI，没有权限或取不到时用 ANDROID_ID
	 */
	public static String getDeviceId(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				// getDeviceId throws SecurityException without the phone-state permission; that
				// case falls through to ANDROID_ID.
				id = tm.getDeviceId();
			}
		} catch (SecurityException e) {
			id = null;
		}
		if (StringUtil.isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id == null ? "" : id;
	}

	/**
	 * 应用版本名；取不到时为""
	 */
	public static String getVersionName(Context context) {
		try {
			// Flag 0 asks for basic package info, which already includes versionName.
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
