/*
 * Fetches network images for Universal Image Loader with the given OkHttpClient, so they use that
 * client's settings, and returns the body as the stream the loader reads.
 */
package com.fenrevan.finaassistant.common.net;

import android.content.Context;

import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * ImageLoader 的下载器：http/https 图片经由应用的 OkHttpClient 获取（共用请求头和 Cookie），
 * 其它来源（file、assets、drawable、content）由 BaseImageDownloader 处理。
 */
public class OkhttpImageDownloader extends BaseImageDownloader {

    private OkHttpClient client;

    public OkhttpImageDownloader(Context context, OkHttpClient client) {
        super(context);
        this.client = client;
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        Request request = new Request.Builder().url(imageUri).build();
        // execute blocks; the loader runs downloads on its own worker threads.
        Response response = client.newCall(request).execute();
        // A response that is not successful is closed and turned into an IOException naming the
        // code and the url.
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Image request failed with HTTP " + response.code() + ": " + imageUri);
        }
        ResponseBody body = response.body();
        long length = body.contentLength();
        // contentLength is -1 when the length is unknown, and then the raw stream is returned.
        // Otherwise ContentLengthInputStream makes available() report the length.
        return length < 0 ? body.byteStream() : new ContentLengthInputStream(body.byteStream(), (int) length);
    }
}
