/*
 * Delivers the raw body string instead of a parsed object. On OkHttp's worker thread it drops
 * cancelled calls and treats only status 200 as success. It routes the server's not-logged-in and
 * no-permission messages to the RYHttpListener, and posts everything else to the main looper for
 * the abstract onResponse or onFailure, keyed by the request tag.
 */
package com.fenrevan.finaassistant.common.net.callback;

import android.os.Handler;
import android.os.Looper;

import com.fenrevan.finaassistant.common.net.listener.RYHttpListener;
import com.fenrevan.jinduoduo100.MyApplication;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class OkStringCallBack implements Callback {

    private Handler handler = new Handler(Looper.getMainLooper());
    private RYHttpListener listener;

    public OkStringCallBack(RYHttpListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(Call call, final Response response) throws IOException {
        if (call.isCanceled()) {
            // Closing the body releases the connection for a call whose result is discarded.
            response.body().close();
            return;
        }
        if (response.code() == 200) {
            //请求成功
            final String json = response.body().string();

            // Both markers must match, and with a null listener the message is silently dropped.
            if (json.contains("NoLogin") && json.contains("未登录或登录超时")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onLogin(json);
                        }
                    }
                });
                return;
            }

            if (json.contains("NoPermission") && json.contains("无此功能权限")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.noPermission(json);
                        }
                    }
                });
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //在线
                    MyApplication.isOffLine = false;
                    // The success path is the only place that marks the app online.
                    onResponse(call.request().tag(), response, json);
                }
            });
        } else {
            //服务器异常
            response.body().close();
            // Non-200 statuses are turned into an IOException so subclasses handle them like
            // network errors.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onFailure(call.request().tag(), new IOException("服务器异常"));
                }
            });
        }
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        // Cancellation also arrives here, and it is ignored so that a cancelled request reports
        // nothing.
        if (call.isCanceled()) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(call.request().tag(), e);
            }
        });
    }

    public abstract void onFailure(Object tag, IOException e);

    public abstract void onResponse(Object tag, Response response, String json);

}
