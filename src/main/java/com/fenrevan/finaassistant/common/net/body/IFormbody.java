/*
 * Wraps an OkHttp FormBody so that fields can be added as any object. Every RequestBody method
 * forwards to the wrapped body, and only Builder.build creates one.
 */
package com.fenrevan.finaassistant.common.net.body;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * application/x-www-form-urlencoded 表单请求体。值可以是字符串、数字或布尔值等，统一按文本提交；
 * null 值提交为空字符串。
 */
public class IFormbody extends RequestBody {

    private final FormBody body;

    private IFormbody(FormBody body) {
        this.body = body;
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
        body.writeTo(sink);
    }

    public static class Builder {
        /**
         * Fields keep insertion order, and a name that is added twice is sent twice.
         */
        private final FormBody.Builder builder = new FormBody.Builder();

        /**
         * value is sent as its text: a String as it is, a number or boolean through String.valueOf.
         */
        public Builder add(String name, Object value) {
            // For example, add("n", 3) sends n=3, add("b", true) sends b=true, and add("s", null)
            // sends s with an empty value.
            builder.add(name, value == null ? "" : String.valueOf(value));
            return this;
        }

        public IFormbody build() {
            return new IFormbody(builder.build());
        }
    }
}
