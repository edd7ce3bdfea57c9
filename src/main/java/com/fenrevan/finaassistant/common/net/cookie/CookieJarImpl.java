/*
 * Both hooks are synchronized on this jar, so concurrent saves and loads from OkHttp calls run one
 * at a time against the store.
 */
package com.fenrevan.finaassistant.common.net.cookie;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * OkHttp 的 CookieJar：响应里的 Cookie 存入 cookieStore，请求时从 cookieStore 取出匹配的 Cookie。
 */
public class CookieJarImpl implements CookieJar {

    private CookieStore cookieStore;

    public CookieJarImpl(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cookieStore.add(url, cookies);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        return cookieStore.get(url);
    }

    /**
     * Gives access to the same store used for requests, for example to call removeAll.
     */
    public CookieStore getCookieStore() {
        return cookieStore;
    }
}
