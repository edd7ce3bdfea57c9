/*
 * Turns deep links into screen launches. initTransferData loads a mapping JSON with four tables
 * keyed by a link's path name. className gives the target activity class, parameters maps query
 * keys to 'name;type', values holds fixed extras as 'value;type', and loginStatus uses '1' to mean
 * login is needed. goToPage sends any URL outside the app's scheme to the system viewer and passes
 * the rest to parseUri. parseUri builds an Intent and an IFormbody from the link and tables, then
 * redirects to login, runs the DirectedCreateApply flow, or starts the mapped activity.
 * initTransferData must run first, because without className no link resolves to an activity.
 */
package com.fenrevan.finaassistant.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.activity.LoginActivity;
import com.fenrevan.finaassistant.common.net.OkHttpHelp;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.userimage.WriteIdCardActivity;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LandingPageUtil {

    /**
     * Prefix that marks in-app links; getActivityName skips its length plus one separator
     * character.
     */
    private static String FLAG_ASSISTANT = "financeassistant://financeassistant";
    private static String PKG_ASSISTANT = "com.fenrevan.finaassistant";
    /**
     * Filled by initTransferData and null until it runs. A missing key stops the load part-way,
     * leaving the tables after it unset.
     */
    private static JSONObject className, parameters, values, loginStatus;

    /**
     * Text found between single quotes in the last parsed link. directedCreateApply opens it after
     * the POST, and each parseUri resets it to empty first.
     */
    public static String url = "";
    /**
     * Held while WriteIdCardActivity collects an ID card, then used and cleared by the no-argument
     * directedCreateApply.
     */
    public static Context mContext;
    public static IFormbody mIFormbody;

    /**
     * Only ACTION_VIEW intents are handled; a null data string ends quietly in goToPage's catch.
     */
    public static void loadLandingPageActivity(Context context, Intent intent) {
        try {
            if (StringUtil.isSame(intent.getAction(), Intent.ACTION_VIEW)) {
                String data = intent.getDataString();
                goToPage(context, data);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Expects an object with className, parameters, values and loginStatus sub-objects. A missing
     * key throws at that point, so tables read before it keep their new values.
     */
    public static void initTransferData(String json) {
        try {
            JSONObject data = new JSONObject(json);
            className = data.getJSONObject("className");
            parameters = data.getJSONObject("parameters");
            values = data.getJSONObject("values");
            loginStatus = data.getJSONObject("loginStatus");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A quoted part of the link is removed before parsing: for a link ending in 'X', X is saved in
     * url and dropped from uriString together with its quotes.
     */
    public static void parseUri(Context context, String uriString) {
        try {
            url = "";
            if (uriString.contains("'")) {
                url = uriString.substring(uriString.indexOf("'") + 1, uriString.lastIndexOf("'"));
                uriString = uriString.replace("'" + url + "'", "");
            }
            Uri uri = Uri.parse(uriString);
            if (uri != null) {
                String activityName = getActivityName(uriString);
                // An activity name absent from className gives an empty package name, and the link
                // is ignored.
                String activityPkgName = getActivityPkgName(activityName);
                if (StringUtil.isNotEmpty(activityPkgName)) {

                    Set<String> set = uri.getQueryParameterNames();
                    Intent intent2 = new Intent();
                    IFormbody.Builder builder = new IFormbody.Builder();
                    intent2.setComponent(new ComponentName(PKG_ASSISTANT, activityPkgName));
                    // Each query parameter is renamed and typed from the parameters table, then
                    // added to both the intent and the form body; a key named url is skipped.
                    for (String key : set) {
                        String value = uri.getQueryParameter(key);
                        String paramerName = getParamerName(activityName, key);
                        if (!StringUtil.isSame(key, "url")) {
                            try {
                                // Type codes: 0 or any unknown code keeps the string, 1 is
                                // Boolean, 2 Integer, 3 Float, 4 Double. For example, a key mapped
                                // to 'amount;2' with value 15 adds Integer 15 under the name
                                // amount.
                                switch (getDataType(activityName, key)) {
                                    case "0":
                                        builder.add(paramerName, value);
                                        intent2.putExtra(paramerName, value);
                                        break;
                                    case "1":
                                        builder.add(paramerName, Boolean.valueOf(value));
                                        intent2.putExtra(paramerName, Boolean.valueOf(value));
                                        break;
                                    case "2":
                                        builder.add(paramerName, Integer.valueOf(value));
                                        intent2.putExtra(paramerName, Integer.valueOf(value));
                                        break;
                                    case "3":
                                        builder.add(paramerName, Float.valueOf(value));
                                        intent2.putExtra(paramerName, Float.valueOf(value));
                                        break;
                                    case "4":
                                        builder.add(paramerName, Double.valueOf(value));
                                        intent2.putExtra(paramerName, Double.valueOf(value));
                                        break;
                                    default:
                                        builder.add(paramerName, value);
                                        intent2.putExtra(paramerName, value);
                                        break;
                                }
                            } catch (Exception e) {
                                builder.add(paramerName, value);
                                intent2.putExtra(paramerName, value);
                            }
                        }
                    }

                    // Fixed extras come from the values entry whose key equals activityName. Each
                    // one is 'value;type' and uses the same type codes as query parameters.
                    Iterator<String> keys = values.keys();

                    while (keys.hasNext()) {
                        String next = keys.next();
                        if (StringUtil.isSame(activityName, next)) {
                            JSONObject js = values.getJSONObject(activityName);
                            Iterator<String> keys2 = js.keys();
                            while (keys2.hasNext()) {
                                String key2 = keys2.next();
                                String rawValue2 = js.getString(key2);
                                // A raw value without ';' is used whole and treated as type 0.
                                String value2 = getParamerValues(rawValue2);
                                try {
                                    switch (getValuesType(rawValue2)) {
                                        case "0":
                                            builder.add(key2, value2);
                                            intent2.putExtra(key2, value2);
                                            break;
                                        case "1":
                                            builder.add(key2, Boolean.valueOf(value2));
                                            intent2.putExtra(key2, Boolean.valueOf(value2));
                                            break;
                                        case "2":
                                            builder.add(key2, Integer.valueOf(value2));
                                            intent2.putExtra(key2, Integer.valueOf(value2));
                                            break;
                                        case "3":
                                            builder.add(key2, Float.valueOf(value2));
                                            intent2.putExtra(key2, Float.valueOf(value2));
                                            break;
                                        case "4":
                                            builder.add(key2, Double.valueOf(value2));
                                            intent2.putExtra(key2, Double.valueOf(value2));
                                            break;
                                        default:
                                            builder.add(key2, value2);
                                            intent2.putExtra(key2, value2);
                                            break;
                                    }
                                } catch (Exception e) {
                                    builder.add(key2, value2);
                                    intent2.putExtra(key2, value2);
                                }
                            }
                            // Only one key can equal activityName, so scanning stops after it.
                            break;
                        }
                    }

                    // The login check runs after both sources are collected, so a redirect
                    // discards the built intent and form body.
                    boolean isLogin = Preferences.getBoolean(context, "UserInfo", "LOGINSTATUS", false);

                    if (isNeedLogin(activityName) && !isLogin) {
                        // The exit broadcast is delivered synchronously before finishAllActivity,
                        // so receivers run first; the login screen is then started from the given
                        // context.
                        LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent("com.fenrevan.finaassistant.exit"));
                        AppManager.getAppManager().finishAllActivity();
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                        return;
                    }

                    // For DirectedCreateApply, intent2 is never started; only the form body is
                    // used, through isHaveIdCard.
                    if (StringUtil.isSame(activityName, "DirectedCreateApply")) {
                        isHaveIdCard(context, builder.build());
                        return;
                    }

                    context.startActivity(intent2);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Guards on className but reads loginStatus; a missing entry or any JSON error counts as no
     * login needed.
     */
    private static boolean isNeedLogin(String activityName) {
        try {
            if (className != null) {
                return StringUtil.isSame(loginStatus.getString(activityName), "1");
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns the class name mapped to activityName, or an empty string on any lookup error.
     */
    private static String getActivityPkgName(String activityName) {
        try {
            if (className != null) {
                return className.getString(activityName);
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Looks up the 'name;type' entry for key under activityName. Only entries with at least two
     * parts rename the key; otherwise the query key is kept.
     */
    private static String getParamerName(String activityName, String key) {
        String paramerName = key;
        try {
            if (parameters != null) {
                JSONObject js = parameters.getJSONObject(activityName);
                Iterator<String> keys = js.keys();
                while (keys.hasNext()) {
                    String key2 = keys.next();
                    if (StringUtil.isSame(key2, key)) {
                        String value = js.getString(key2);
                        String[] array = value.split(";");
                        if (array.length > 1) {
                            paramerName = array[0];
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return paramerName;
    }

    /**
     * Mirrors getParamerName but returns the second part, defaulting to "0", the plain-string
     * type.
     */
    private static String getDataType(String activityName, String key) {
        String dataType = "0";
        try {
            if (parameters != null) {
                JSONObject js = parameters.getJSONObject(activityName);
                Iterator<String> keys = js.keys();
                while (keys.hasNext()) {
                    String key2 = keys.next();
                    if (StringUtil.isSame(key2, key)) {
                        String value = js.getString(key2);
                        String[] array = value.split(";");
                        if (array.length > 1) {
                            dataType = array[1];
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return dataType;
    }

    /**
     * Returns the part before the first ';' when there are two or more parts, else the input
     * unchanged: "true;1" gives "true", and "a;" stays "a;" because split drops the empty trailing
     * part.
     */
    private static String getParamerValues(String key) {
        String paramerName = key;
        try {
            if (key != null) {
                String[] array = key.split(";");
                if (array.length > 1) {
                    paramerName = array[0];
                }
            }
        } catch (Exception e) {
        }
        return paramerName;
    }

    /**
     * Companion of getParamerValues: "true;1" gives "1", while a value without a type gives "0".
     */
    private static String getValuesType(String key) {
        String dataType = "0";
        try {
            if (key != null) {
                String[] array = key.split(";");
                if (array.length > 1) {
                    dataType = array[1];
                }
            }
        } catch (Exception e) {
        }
        return dataType;
    }

    /**
     * Returns the text after the prefix and one separator, up to the first '?' or the end. The
     * prefix itself is not checked, only skipped by length; for example, the prefix followed by
     * /Apply?id=3 yields Apply.
     */
    private static String getActivityName(String urlString) {
        String activityName = "";
        if (StringUtil.isEmpty(urlString)) {
            return activityName;
        }

        int x = FLAG_ASSISTANT.length() + 1;
        if (x == -1) {
            return activityName;
        }
        activityName = urlString.substring(x, urlString.indexOf("?") > 0 ? urlString.indexOf("?") : urlString.length());
        return activityName;
    }

    /**
     * Uses the cached IDCARD preference when present; otherwise it fetches the personal record for
     * the stored USERID. A non-empty IDCard is cached and the apply continues. An empty one opens
     * WriteIdCardActivity with CreateApply set to true, and a JSON error or request failure
     * proceeds with the apply anyway.
     */
    public static void isHaveIdCard(final Context context, final IFormbody iFormbody) {
        final String userId = Preferences.getString(context, "UserInfo", "USERID", "");
        if (StringUtil.isEmpty(Preferences.getString(context, "UserInfo", "IDCARD", ""))) {
            new OkHttpHelp(context).getOkHttp().get(ConstantValues.uri.getArchivesPersonalBasicUri(userId, true), "", new OkStringCallBack(null) {
                @Override
                public void onResponse(Object tag, Response response, String t) {
                    try {
                        JSONObject jsonObject = new JSONObject(t);
                        String IDCard = jsonObject.getString("IDCard");
                        if (StringUtil.isNotEmpty(IDCard)) {
                            Preferences.putString(context, "UserInfo", "IDCARD", IDCard);
                            LandingPageUtil.directedCreateApply(context, iFormbody);
                        } else {
                            // The no-argument directedCreateApply later reads these two fields and
                            // clears them.
                            LandingPageUtil.mContext = context;
                            LandingPageUtil.mIFormbody = iFormbody;
                            Intent intent = new Intent(context, WriteIdCardActivity.class);
                            intent.putExtra("CreateApply", true);
                            context.startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LandingPageUtil.directedCreateApply(context, iFormbody);
                    }
                }

                @Override
                public void onFailure(Object tag, IOException e) {
                    LandingPageUtil.directedCreateApply(context, iFormbody);
                }
            });
        } else {
            directedCreateApply(context, iFormbody);
        }
    }

    /**
     * Uses the context and form body saved by isHaveIdCard and clears both after the call, so a
     * second call passes nulls.
     */
    public static void directedCreateApply() {
        directedCreateApply(mContext, mIFormbody);
        mContext = null;
        mIFormbody = null;
    }

    /**
     * Sends the form body and opens the saved url without waiting; the POST's response and failure
     * are both ignored.
     */
    private static void directedCreateApply(final Context context, IFormbody iFormbody) {
        new OkHttpHelp(context).getOkHttp().post(ConstantValues.uri.directedCreateApply(), iFormbody, "", new OkStringCallBack(null) {
            @Override
            public void onResponse(Object tag, Response response, String t) {
            }

            @Override
            public void onFailure(Object tag, IOException e) {
            }
        });
        // If the starting link had no quoted part, url is empty here, and any failure to open it
        // is swallowed inside goToPage.
        goToPage(context, url);
    }

    /**
     * A URL outside the app's scheme opens in whatever handles ACTION_VIEW; one inside it becomes
     * an in-app launch. Every exception, including one from a null url, is swallowed.
     */
    public static void goToPage(Context context, String url) {
        try {
            if (!url.startsWith(FLAG_ASSISTANT)) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                context.startActivity(intent);
            } else {
                parseUri(context, url);
            }
        } catch (Exception e) {
        }
    }
}
