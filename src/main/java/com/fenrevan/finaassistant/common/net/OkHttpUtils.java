/*
 * Owns one OkHttpClient built from the caller's header interceptor, cookie jar and TLS context.
 * The client uses 120-second connect, read and write timeouts and does not retry automatically on
 * connection failure. Each request method records the tag, attaches it to the Request, enqueues
 * the call on the client's dispatcher and returns the Call, and results arrive later on the given
 * Callback. cancelTag and cancelAll walk the dispatcher's queued and running calls, which is why
 * every request carries its tag. The cookie helpers assume the client's jar is a CookieJarImpl
 * over a PersistentCookieStore, and two nested interceptors keep cookies in SharedPreferences
 * instead.
 */
package com.fenrevan.finaassistant.common.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrevan.finaassistant.common.net.cookie.CookieJarImpl;
import com.fenrevan.finaassistant.common.net.cookie.PersistentCookieStore;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OkHttp管理类管理类
 */
public class OkHttpUtils {
    /**
     * Declaring utf-8 makes RequestBody.create encode JSON strings as UTF-8.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final int DEFAULT_CONNECT_TIMEOUT = 120;
    private static final int DEFAULT_READ_TIMEOUT = 120;
    private static final int DEFAULT_WRITE_TIMEOUT = 120;
    private OkHttpClient mOkHttpClient;
    /**
     * Every tag passed to a request method is appended here, duplicates included.
     */
    public List<Object> tags = new ArrayList<Object>();

    public static boolean isOffLine = false;

    public OkHttpUtils(Context context, SSLContext sslContext, CookieJarImpl cookieJar, Interceptor interceptor)
            throws IOException, NoSuchAlgorithmException, KeyManagementException {
        // Added as an application interceptor, so it runs once per call, before the cookie jar and
        // network layers.
        mOkHttpClient = new OkHttpClient.Builder()
                .addInterceptor(interceptor)//统一添加的请求头
                .cookieJar(cookieJar)
                .connectTimeout(DEFAULT_CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)//超时不重连
                .sslSocketFactory(sslContext.getSocketFactory())
                .build();
    }

    /**
     * 获取cookie
     */
    public List<Cookie> getCookie(HttpUrl url) {
        // Both casts throw ClassCastException unless the client was built with a CookieJarImpl
        // whose store is a PersistentCookieStore, and the result is every stored cookie, not
        // filtered by url.
        CookieJarImpl cookieJar = (CookieJarImpl) mOkHttpClient.cookieJar();
        PersistentCookieStore cookieStore = (PersistentCookieStore) cookieJar.getCookieStore();
        List<Cookie> cookies = cookieStore.getCookies();
        return cookies;
    }

    /**
     * 清除cookie
     */
    public void clearCookie() {
        CookieJarImpl cookieJar = (CookieJarImpl) mOkHttpClient.cookieJar();
        PersistentCookieStore cookieStore = (PersistentCookieStore) cookieJar.getCookieStore();
        // Clears the store itself, so every client built with the same jar loses its cookies as
        // well.
        cookieStore.removeAll();
    }

    /**
     * 获取OkhttpClient对象
     */
    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public <T> Call delete(String url, RequestBody body, Object tag, Callback okCallback) {
        tags.add(tag);
        Request.Builder builder = new Request.Builder()
                .url(url).tag(tag);
        // A null body is replaced by an empty form body, so the DELETE is still sent with a body.
        if (body != null) {
            builder.delete(body);
        } else {
            builder.delete(new FormBody.Builder().build());
        }
        Call call = mOkHttpClient.newCall(builder.build());
        call.enqueue(okCallback);
        return call;
    }

    public <T> Call deleteJson(String url, String jsonBody, Object tag, Callback RYCallback) {
        tags.add(tag);
        Request.Builder builder = new Request.Builder()
                .url(url).tag(tag)
                .delete(RequestBody.create(JSON, jsonBody));
        Call call = mOkHttpClient.newCall(builder.build());
        call.enqueue(RYCallback);
        return call;
    }

    public <T> Call get(String url, Object tag, Callback okCallback) {
        tags.add(tag);
        Request request = new Request.Builder()
                .url(url).tag(tag)
                .build();
        Call call = mOkHttpClient.newCall(request);
        // enqueue returns at once, and okCallback runs later on an OkHttp worker thread, not on
        // the caller's thread.
        call.enqueue(okCallback);
        return call;
    }

    public <T> Call post(String url, RequestBody body, Object tag, Callback okCallback) {
        tags.add(tag);
        Request.Builder builder = new Request.Builder()
                .url(url).tag(tag);
        // OkHttp rejects a POST without a body, so an empty form body stands in when none is
        // given.
        if (body != null) {
            builder.post(body);
        } else {
            builder.post(new FormBody.Builder().build());
        }
        Call call = mOkHttpClient.newCall(builder.build());
        call.enqueue(okCallback);
        return call;
    }

    public <T> Call postJson(String url, String jsonBody, Object tag, Callback RYCallback) {
        tags.add(tag);
        Request request = new Request.Builder()
                .url(url).tag(tag)
                .post(RequestBody.create(JSON, jsonBody))
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(RYCallback);
        return call;
    }

    public void cancelTag(Object tag) {
        // tag.equals is called on the argument, so tag must be non-null. Queued calls are
        // cancelled before running ones, and each cancelled call reports through its Callback's
        // onFailure.
        for (Call call : mOkHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : mOkHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }

    public void cancelAll() {
        // Cancels every call of this client, whatever its tag.
        for (Call call : mOkHttpClient.dispatcher().queuedCalls()) {
            call.cancel();
        }
        for (Call call : mOkHttpClient.dispatcher().runningCalls()) {
            call.cancel();
        }
    }


    /**
     * Add The Cookie: all cookies saved in SharedPreferences are added to the request.
     */
    public class AddCookiesInterceptor implements Interceptor {
        private Context context;

        AddCookiesInterceptor(Context context) {
            this.context = context;
        }

        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder();
            // Reads the set that ReceivedCookiesInterceptor stores under COOKIES, and the empty
            // default means no Cookie header is added.
            SharedPreferences preferences = context.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE);
            HashSet<String> cookies = (HashSet<String>) preferences.getStringSet("COOKIES", new HashSet<String>());
            for (String cookie : cookies) {
                // Each stored value becomes its own Cookie header and is sent exactly as stored.
                builder.addHeader("Cookie", cookie);
            }
            return chain.proceed(builder.build());
        }
    }

    /**
     * Saving The Response Cookies: cookies of the response are saved to SharedPreferences.
     */
    public class ReceivedCookiesInterceptor implements Interceptor {
        private Context context;

        ReceivedCookiesInterceptor(Context context) {
            this.context = context;
        }

        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            okhttp3.Response originalResponse = chain.proceed(chain.request());
            // Responses without Set-Cookie leave the stored set unchanged.
            if (!originalResponse.headers("Set-Cookie").isEmpty()) {
                final HashSet<String> cookies = new HashSet<>();
                for (String header : originalResponse.headers("Set-Cookie")) {
                    cookies.add(header);
                }
                SharedPreferences preferences = context.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsWriter = preferences.edit();
                // putStringSet replaces the previous set, so only the cookies of the latest
                // response that set any are kept, and commit writes synchronously on the network
                // thread.
                prefsWriter.putStringSet("COOKIES", cookies);
                prefsWriter.commit();
            }
            return originalResponse;
        }
    }
}
