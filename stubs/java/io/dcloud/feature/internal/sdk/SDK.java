// Stand-in for the DCloud H5+ runtime: creates pages as plain android.webkit.WebViews and reports
// their state to the host's IWebviewStateListener.
package io.dcloud.feature.internal.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IFrameView;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;

public class SDK {

    public enum IntegratedMode {
        WEBVIEW
    }

    /**
     * This stub does nothing here, unlike the DCloud runtime, where this call initializes the SDK
     * with the given core.
     */
    public static void initSDK(ICore core) {
    }

    /**
     * This stub's body is empty, so pages get no H5+ feature APIs, unlike the DCloud runtime,
     * where this call makes every feature available.
     */
    public static void requestAllFeature() {
    }

    /**
     * Reports the new page (-1) at once; the url is loaded after the caller has returned, so the
     * settings and cookies it sets on the WebView apply to the load.
     */
    public static IWebview createWebview(Activity activity, final String url, final IWebviewStateListener listener) {
        final WebView webView = new WebView(activity);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                listener.onCallBack(0, null);
            }

            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                listener.onCallBack(1, null);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                listener.onCallBack(3, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                listener.onCallBack(4, title);
            }
        });
        IWebview page = new IWebview() {
            private final IFrameView frame = new IFrameView() {
                @Override
                public View obtainMainView() {
                    return webView;
                }
            };

            @Override
            public IFrameView obtainFrameView() {
                return frame;
            }

            @Override
            public WebView obtainWebview() {
                return webView;
            }
        };
        listener.onCallBack(-1, page);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
        return page;
    }

    public static void attach(ViewGroup rootView, IWebview webview) {
        rootView.addView(webview.obtainFrameView().obtainMainView(),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
