package com.fenrevan.finaassistant.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenrevan.finaassistant.common.DCloudWebActivity;

import java.io.File;

public class H5Utils extends Activity {

    public static boolean isCanClick = true;

    public static void startH5(Context context, boolean isHaveTitle, String title, String H5Name, Class<?> cls) {

        // Concatenating with "" turns a null myActivity into "null", which is non-empty. So the
        // flag is re-enabled whenever the recorded activity's text does not contain cls's name.
        if (StringUtil.isNotEmpty(DCloudWebActivity.myActivity + "") && !(DCloudWebActivity.myActivity + "").contains(cls.getName())) {
            isCanClick = true;
        }

        if (isCanClick) {
            isCanClick = false;
            File filesDir = null;
            Intent intent = new Intent(context, cls);
            intent.putExtra("title", title);
            intent.putExtra("isVisiableTitle", isHaveTitle);
            // NotDownload defaults to true, so without a saved setting the page comes from
            // FileUtils.DOWNLOAD rather than the app-private CustomerRes directory.
            if (Preferences.getBoolean(context, "Setting", "NotDownload", true)) {
                filesDir = new File(FileUtils.DOWNLOAD);
                Log.i("111", "本地");
            } else {
                Log.i("111", "网络");
                filesDir = context.getDir("CustomerRes", Context.MODE_PRIVATE);
            }
            intent.putExtra("uri", "file://" + filesDir.getAbsolutePath() + "/CustomerApp/H5Page/" + H5Name + ".html");
            context.startActivity(intent);
        }
    }

    /**
     * Same flow as startH5, but launched for a result, so the calling Activity gets requestCode
     * back in onActivityResult.
     */
    public static void startH5ForResult(Activity context, boolean isHaveTitle, String title, String H5Name, Class<?> cls, int requestCode) {

        if (StringUtil.isNotEmpty(DCloudWebActivity.myActivity + "") && !(DCloudWebActivity.myActivity + "").contains(cls.getName())) {
            isCanClick = true;
        }

        if (isCanClick) {
            isCanClick = false;
            File filesDir = null;
            Intent intent = new Intent(context, cls);
            intent.putExtra("title", title);
            intent.putExtra("isVisiableTitle", isHaveTitle);
            if (Preferences.getBoolean(context, "Setting", "NotDownload", true)) {
                filesDir = new File(FileUtils.DOWNLOAD);
                Log.i("111", "本地");
            } else {
                Log.i("111", "网络");
                filesDir = context.getDir("CustomerRes", Context.MODE_PRIVATE);
            }
            intent.putExtra("uri", "file://" + filesDir.getAbsolutePath() + "/CustomerApp/H5Page/" + H5Name + ".html");
            context.startActivityForResult(intent, requestCode);
        }
    }


    /**
     * Single static slot: setJson overwrites it and getQusetionareJson returns the latest value,
     * or null if never set.
     */
    private static String json;

    public static void setJson(String json) {
        H5Utils.json = json;
    }

    public static String getQusetionareJson() {
        return json;
    }
}
