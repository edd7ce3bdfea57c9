/*
 * Adapts OkHttp's Callback into a typed callback on the main thread. On OkHttp's worker thread it
 * reads the body, screens it for the server's not-logged-in and no-permission messages, and parses
 * other successful bodies into T with GsonUtils. The outcome is then posted to the main looper.
 * Screened messages go only to the RYHttpListener, while parsed results and failures go to the two
 * abstract methods, keyed by the request tag. Cancelled calls deliver nothing.
 */
package com.fenrevan.finaassistant.common.net.callback;

import android.os.Handler;
import android.os.Looper;

import com.fenrevan.finaassistant.common.net.listener.RYHttpListener;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.jinduoduo100.MyApplication;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class OkCallBack<T> implements Callback {

    /**
     * Bound to the main looper, so every result and failure below is delivered on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private RYHttpListener listener;
    private Class<T> clazz;

    public OkCallBack(RYHttpListener listener, Class<T> clazz) {
        this.listener = listener;
        this.clazz = clazz;
    }

    @Override
    public void onResponse(Call call, final Response response) throws IOException {
        if (call.isCanceled()) {
            // Closing the body releases the connection even though nothing is delivered.
            response.body().close();
            return;
        }
        // Only 200 counts as success, and any other status, even 201 or 204, reaches onFailure
        // with a generic server-error IOException.
        if (response.code() == 200) {
            //请求成功
            final String json = response.body().string();

            // Both markers must appear, and when the listener is null the message is dropped and
            // neither abstract method runs.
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
            // Parsing runs here on the worker thread, before the post, which keeps it off the main
            // thread.
            final T t = GsonUtils.jsonToBean(json, clazz);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //在线
                    MyApplication.isOffLine = false;
                    // The Object-typed tag selects the abstract overload rather than the Callback
                    // method.
                    onResponse(call.request().tag(), response, t);
                }
            });
        } else {
            //服务器异常
            response.body().close();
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
        if (call.isCanceled()) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(call.request().tag(), e);
            }
        });
    }

    public abstract void onFailure(Object tag, IOException e);

    public abstract void onResponse(Object tag, Response response, T t);

}
