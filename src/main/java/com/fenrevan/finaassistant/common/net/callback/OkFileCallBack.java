/*
 * Runs on OkHttp's callback thread. A cancelled call ends with no callbacks at all, a non-200
 * status or a save error goes to onFailure, and a saved file is reported. Each outcome reaches the
 * subclass on the main looper through one Handler. Because the progress posts are queued before
 * the result post, every onProgress runs before onResponse and onFinish.
 */
package com.fenrevan.finaassistant.common.net.callback;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Saves the response body to dir/fileName on the OkHttp worker thread and hands progress, the
 * result and the end of the call to the main thread. onFinish follows onResponse or onFailure.
 */
public abstract class OkFileCallBack implements Callback {

    private Handler handler = new Handler(Looper.getMainLooper());
    private String dir;
    private String fileName;

    public OkFileCallBack(String dir, String fileName) {
        this.dir = dir;
        this.fileName = fileName;
    }

    @Override
    public void onResponse(final Call call, final Response response) throws IOException {
        // A cancelled call only closes the body; neither onFailure nor onFinish is called.
        if (call.isCanceled()) {
            response.body().close();
            return;
        }
        // Only status 200 counts as success; any other code, including other 2xx codes, goes to
        // onFailure.
        if (response.code() != 200) {
            response.body().close();
            onFailure(call, new IOException("服务器异常"));
            return;
        }
        final File file;
        try {
            file = saveFile(response);
        } catch (IOException e) {
            // Save errors take the same path as network errors, including the cancellation check.
            onFailure(call, e);
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The tag is the request's tag, which lets the subclass tell calls apart.
                onResponse(call.request().tag(), response, file);
                onFinish();
            }
        });
    }

    @Override
    public void onFailure(final Call call, final IOException e) {
        if (call.isCanceled()) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(call.request().tag(), e);
                onFinish();
            }
        });
    }

    private File saveFile(Response response) throws IOException {
        File parent = new File(dir);
        if (!parent.exists()) {
            parent.mkdirs();
        }
        // An existing file with the same name is overwritten.
        File file = new File(parent, fileName);
        final long total = response.body().contentLength();
        long sum = 0;
        byte[] buf = new byte[2048];
        int len;
        InputStream is = response.body().byteStream();
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
        } catch (IOException e) {
            // Closes the input when the output cannot be opened, since the finally below covers
            // only the copy.
            is.close();
            throw e;
        }
        try {
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                // With an unknown length (-1) or an empty body, no progress is posted. With a
                // total of 4096, two full 2048-byte reads post 0.5 and then 1.0; shorter reads
                // give more steps.
                if (total > 0) {
                    final float progress = sum * 1.0f / total;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onProgress(progress, total);
                        }
                    });
                }
            }
            fos.flush();
        } finally {
            fos.close();
            is.close();
        }
        return file;
    }

    /**
     * progress is the fraction saved so far, from 0 to 1, of total bytes.
     */
    public abstract void onProgress(float progress, long total);

    public abstract void onResponse(Object tag, Response response, File file);

    public abstract void onFinish();

    public abstract void onFailure(Object tag, IOException e);

}
