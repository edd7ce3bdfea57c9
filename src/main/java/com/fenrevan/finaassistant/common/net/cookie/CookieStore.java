/*
 * Contract for caching OkHttp cookies by HttpUrl: add stores them, get returns a URL's cookies,
 * getCookies returns all, and both removals report success.
 */
package com.fenrevan.finaassistant.common.net.cookie;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public interface CookieStore {

    /**
     * 将Cookie添加到缓存
     */
    void add(HttpUrl uri, List<Cookie> cookies);

    /**
     * 根据url，从缓存中获取Cookie
     */
    List<Cookie> get(HttpUrl uri);

    /**
     * 获取所有的Cookie
     */
    List<Cookie> getCookies();

    /**
     * 根据url和Cookie移除对应的Cookie
     */
    boolean remove(HttpUrl uri, Cookie cookie);

    /**
     * 移除所有的Cookie
     */
    boolean removeAll();
}
