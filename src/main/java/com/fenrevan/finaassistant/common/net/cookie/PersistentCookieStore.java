/*
 * Keeps cookies in SharedPreferences under a key built from domain, path and name, so a cookie
 * with the same three values replaces the earlier one. add writes or deletes entries. getCookies
 * parses every stored entry and prunes the expired or unreadable ones, and get filters that list
 * by url. Only keys with the cookie_ prefix are read or cleared, so other entries in the file are
 * left alone.
 */
package com.fenrevan.finaassistant.common.net.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * 登录cookie：保存在 SharedPreferences "CookiePrefsFile" 中（会话 Cookie 也保存），
 * 每个 OkHttpHelp 新建的 store 读写同一个文件，所以各界面共用同一登录状态。
 * 每个 Cookie 一个键（域名|路径|名称），值为 Set-Cookie 形式的文本。
 */
public class PersistentCookieStore implements CookieStore {

    private static final String COOKIE_PREFS = "CookiePrefsFile";
    private static final String COOKIE_NAME_PREFIX = "cookie_";

    private final SharedPreferences cookiePrefs;

    public PersistentCookieStore(Context context) {
        cookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public void add(HttpUrl uri, List<Cookie> cookies) {
        SharedPreferences.Editor editor = cookiePrefs.edit();
        for (Cookie cookie : cookies) {
            // An expired cookie in a response is how a server deletes a cookie, so its stored
            // entry is removed instead of written.
            if (isExpired(cookie)) {
                editor.remove(getCookieToken(cookie));
            } else {
                editor.putString(getCookieToken(cookie), cookie.toString());
            }
        }
        // commit writes synchronously before add returns.
        editor.commit();
    }

    @Override
    public List<Cookie> get(HttpUrl uri) {
        List<Cookie> ret = new ArrayList<>();
        for (Cookie cookie : getCookies()) {
            // Cookie.matches checks the domain, the path and the secure flag against the url.
            if (cookie.matches(uri)) {
                ret.add(cookie);
            }
        }
        return ret;
    }

    @Override
    public List<Cookie> getCookies() {
        List<Cookie> ret = new ArrayList<>();
        List<String> expired = new ArrayList<>();
        for (Map.Entry<String, ?> entry : cookiePrefs.getAll().entrySet()) {
            // Skips other keys and any non-string values in the same file.
            if (!entry.getKey().startsWith(COOKIE_NAME_PREFIX) || !(entry.getValue() instanceof String)) {
                continue;
            }
            Cookie cookie = decodeCookie(entry.getKey(), (String) entry.getValue());
            // Entries that no longer parse are pruned along with the expired ones.
            if (cookie == null || isExpired(cookie)) {
                expired.add(entry.getKey());
            } else {
                ret.add(cookie);
            }
        }
        if (!expired.isEmpty()) {
            SharedPreferences.Editor editor = cookiePrefs.edit();
            for (String key : expired) {
                editor.remove(key);
            }
            // apply removes the entries in the background; the returned list already leaves them
            // out.
            editor.apply();
        }
        return ret;
    }

    @Override
    public boolean remove(HttpUrl uri, Cookie cookie) {
        String token = getCookieToken(cookie);
        if (!cookiePrefs.contains(token)) {
            return false;
        }
        // Returns false when there is no entry; otherwise it returns the result of commit.
        return cookiePrefs.edit().remove(token).commit();
    }

    @Override
    public boolean removeAll() {
        SharedPreferences.Editor editor = cookiePrefs.edit();
        for (String key : cookiePrefs.getAll().keySet()) {
            if (key.startsWith(COOKIE_NAME_PREFIX)) {
                editor.remove(key);
            }
        }
        return editor.commit();
    }

    private static boolean isExpired(Cookie cookie) {
        // expiresAt and currentTimeMillis are both in epoch milliseconds.
        return cookie.expiresAt() < System.currentTimeMillis();
    }

    private static String getCookieToken(Cookie cookie) {
        return COOKIE_NAME_PREFIX + cookie.domain() + "|" + cookie.path() + "|" + cookie.name();
    }

    /**
     * The key carries the domain, so the Set-Cookie text is parsed against a url on that domain.
     */
    private static Cookie decodeCookie(String key, String value) {
        // For a key cookie_<domain>|<path>|<name>, the domain is the text between the prefix and
        // the first '|'.
        String domain = key.substring(COOKIE_NAME_PREFIX.length(), key.indexOf('|'));
        HttpUrl url = HttpUrl.parse("http://" + domain + "/");
        return url == null ? null : Cookie.parse(url, value);
    }
}
