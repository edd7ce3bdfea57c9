/*
 * Wraps OkHttp for the app. The constructor prepares the shared inputs once: a JSON client-info
 * header, the WebView user-agent string, a TLS context and a persistent cookie jar. Every request
 * method then builds a fresh OkHttpUtils from those inputs and delegates to it. All clients share
 * one cookie jar and one header interceptor, so cookies and headers are common to every call. Each
 * client built is kept in a list, so cancelling by tag or cancelling everything reaches calls on
 * any of them.
 */
package com.fenrevan.finaassistant.common.net;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fenrevan.finaassistant.common.net.cookie.CookieJarImpl;
import com.fenrevan.finaassistant.common.net.cookie.PersistentCookieStore;
import com.fenrevan.finaassistant.utils.AppUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpHelp {

    private SSLContext sslContext;
    private CookieJarImpl cookieJar;
    private String appClient;
    private OkHttpUtils ok;
    /**
     * Gains one entry per request made through this helper, and it is the only record that
     * cancelTag and cancelAll iterate.
     */
    private List<OkHttpUtils> oks = new ArrayList<OkHttpUtils>();
    private Context context;
    private String userAgent;

    public OkHttpHelp(Context context) {
        this.context = context;
        try {
            initClient();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call builds a new OkHttpUtils with its own OkHttpClient and keeps it in oks, so
     * cancelTag and cancelAll reach every call made through this helper.
     */
    public OkHttpUtils getOkHttp() {
        try {
            // The ok field always holds the most recently built client.
            ok = new OkHttpUtils(context, sslContext, cookieJar, interceptor);
            oks.add(ok);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ok;
    }

    /**
     * Field initializers run before the constructor body, but appClient and userAgent are read
     * only when a request passes through, so the values set by initClient are the ones sent.
     */
    private Interceptor interceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request().newBuilder()
                    .addHeader("AppClient", appClient)
                    .addHeader("User-Agent", userAgent)
                    .build();
            return chain.proceed(request);
        }
    };

    /**
     * The match is on the request tag that OkHttpUtils attaches to every request, checked across
     * every client in oks.
     */
    public void cancelTag(Object tag) {
        for (OkHttpUtils ok : oks) {
            ok.cancelTag(tag);
        }
    }

    public void cancelAll() {
        for (OkHttpUtils ok : oks) {
            ok.cancelAll();
        }
    }


    /**
     * Each convenience method creates a new client through getOkHttp and enqueues the call
     * asynchronously, returning the Call at once.
     */
    public <T> Call get(String uri, Object tag, Callback okCallback) {
        return getOkHttp().get(uri, tag, okCallback);
    }

    public <T> Call post(final String uri, final RequestBody body, Object tag, Callback okCallback) {
        return getOkHttp().post(uri, body, tag, okCallback);
    }

    public <T> Call postJson(String uri, String jsonBody, Object tag, Callback okCallback) {
        return getOkHttp().postJson(uri, jsonBody, tag, okCallback);
    }

    public <T> Call delete(String uri, RequestBody body, Object tag, Callback okCallback) {
        return getOkHttp().delete(uri, body, tag, okCallback);
    }

    public <T> Call deleteJson(String uri, String jsonBody, Object tag, Callback okCallback) {
        return getOkHttp().deleteJson(uri, jsonBody, tag, okCallback);
    }


    private void initClient() throws Exception {
        appClient = getAppClientHeader(context);
        // A WebView is created only to read the system's default user-agent string and is
        // destroyed right after.
        WebView mwebView = new WebView(context);
        WebSettings set = mwebView.getSettings();
        userAgent = set.getUserAgentString();
        mwebView.destroy();

        sslContext = SSLContext.getInstance("TLS");
        // null trust managers: the platform's default certificate validation is used
        sslContext.init(null, null, null);
        // This single jar, backed by a PersistentCookieStore built from the context, is handed to
        // every client that getOkHttp creates.
        cookieJar = new CookieJarImpl(new PersistentCookieStore(context));
    }


    /**
     * app客户端信息 json 格式
     */
    public static String getAppClientHeader(Context context) {
        // Stays null if a JSONException is thrown, and null is then returned.
        String json = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Platform", "Android");
            jsonObject.put("PlatformVersion", android.os.Build.VERSION.RELEASE + "");
            // Brand and model are joined with a pipe, so brand X and model Y give "X|Y".
            jsonObject.put("DeviceName", android.os.Build.BRAND + "|" + android.os.Build.MODEL);
            // The device id is embedded in a plain string of the form {IMEI:id}, not as a nested
            // JSON object.
            jsonObject.put("DeviceCode", "{IMEI:" + AppUtil.getDeviceId(context) + "}");
            jsonObject.put("AppName", "financeAssistant");
            jsonObject.put("AppVersion", AppUtil.getVersionName(context));
            json = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
