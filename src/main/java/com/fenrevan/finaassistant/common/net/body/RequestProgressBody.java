/*
 * The wrapped body writes through a counting sink, so the listener runs on whichever thread OkHttp
 * writes the request body on.
 */
package com.fenrevan.finaassistant.common.net.body;

import com.fenrevan.finaassistant.common.net.listener.ProgressListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 带上传进度的请求体：包装另一个 RequestBody，每写出一段就把已写字节数和总长度报给 listener。
 */
public class RequestProgressBody extends RequestBody {

    private final RequestBody body;
    private final ProgressListener listener;

    public RequestProgressBody(RequestBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // total is -1 when the wrapped length is unknown, and the listener receives that value
        // unchanged.
        final long total = contentLength();
        // Each writeTo call gets a new counter, so a repeated write starts again at zero.
        BufferedSink progressSink = Okio.buffer(new ForwardingSink(sink) {
            private long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                // Counting after the delegate write means the reported bytes have already been
                // passed to the real sink.
                super.write(source, byteCount);
                written += byteCount;
                if (listener != null) {
                    listener.onProgress(written, total);
                }
            }
        });
        body.writeTo(progressSink);
        // Okio.buffer holds data back; without this flush the tail would not reach sink and the
        // last progress call would be lost.
        progressSink.flush();
    }
}
