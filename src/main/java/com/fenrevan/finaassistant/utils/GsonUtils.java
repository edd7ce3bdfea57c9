/*
 * Holds one shared Gson instance, created when the class loads, and wraps its fromJson so that a
 * JSON syntax error becomes a printed stack trace and a null result.
 */
package com.fenrevan.finaassistant.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * 相应结果转化为对象
 */

public class GsonUtils {

    /**
     * jsonToBean reads this field on every call.
     */
    public static Gson gson;//gson对象

    /**
     * 双重锁保证gson对象的安全
     */
    static {
        if (gson == null) {
            synchronized (GsonUtils.class) {
                if (gson == null) {
                    gson = new Gson();
                }
            }
        }
    }

    //私有化GsonUtils类
    private GsonUtils() {
    }

    public static Gson getGsonInstance() {
        return gson;
    }

    /**
     * json字符串转成对象
     *
     * @param jsonResult 结果
     * @param clz        类（传入对象）
     */
    public static <T> T jsonToBean(String jsonResult, Class<T> clz) {
        T t = null;
        try {
            // Returns null on JsonSyntaxException, so callers such as GetTypeUtil must handle a
            // null result.
            t = gson.fromJson(jsonResult, clz);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return t;
    }
}
