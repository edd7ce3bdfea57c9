/*
 * Builds the app's common dialogs. Prompt and confirm dialogs are passed to PromptManager and the
 * phone dialog to PhoneUtils; the rest are FinaManagerDialogs built here. The three agreement
 * variants each wrap their content in a view and share showAgreementView, which gives that view a
 * fixed height and a single 我知道了 button.
 */
package com.fenrevan.finaassistant.common.manager;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenrevan.finaassistant.utils.FileUtils;
import com.fenrevan.finaassistant.utils.PhoneUtils;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.widget.FinaManagerDialog;

import java.io.File;

/**
 * 常用对话框：提示、确认、拨打电话和协议
 */
public class DialogManager {

    /**
     * 显示只有一个按钮（点击关闭）的提示框，点击外部也可关闭
     */
    public static void showKnowDialog(Context context, CharSequence msg, String know) {
        PromptManager.showKownDialog(context, msg, know);
    }

    /**
     * 显示两个按钮的确认框，左右按钮各自回调对应的监听
     */
    public static void showSureDialog(Context context, CharSequence msg, String leftBtnTxt, String rightBtnTxt,
                                      DialogInterface.OnClickListener leftBtnListener,
                                      DialogInterface.OnClickListener rightBtnListener) {
        PromptManager.showSureDialog(context, msg, leftBtnTxt, rightBtnTxt, leftBtnListener, rightBtnListener);
    }

    /**
     * 显示只能通过按钮关闭的提示框（返回键和点击外部都不关闭）
     */
    public static void showNoCancelKnowDialog(Context context, String msg, String know) {
        // The default listener only dismisses; since the dialog cannot be cancelled, the button is
        // what closes it.
        showNoCancelKnowDialog2(context, msg, know, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 同 showNoCancelKnowDialog，按钮点击交给 listener 处理
     */
    public static void showNoCancelKnowDialog2(Context context, String msg, String know,
                                               DialogInterface.OnClickListener listener) {
        FinaManagerDialog.Builder builder = new FinaManagerDialog.Builder(context);
        builder.setMessage(msg).setPositiveButton(know, listener);
        Dialog dialog = builder.create();
        // Both flags are off, so neither the back key nor an outside touch closes the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 确认后拨打 phone，title 为号码前的说明（如联系人姓名、"咨询电话"）
     */
    public static void callPhone(Context context, String title, String phone) {
        // Note the order: PhoneUtils takes the phone first and the title second.
        PhoneUtils.callPhone(context, phone, title);
    }

    /**
     * 显示文字协议，content 较长时可滚动
     */
    public static void showAgreement(Context context, String title, String content) {
        TextView textView = new TextView(context);
        // 16 dp in pixels; at density 2.0 that is 32 px on each side.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(content);
        // The ScrollView lets text taller than the fixed dialog height scroll.
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(textView);
        showAgreementView(context, title, scrollView);
    }

    /**
     * 显示本地H5资源包中的协议页面，path 为资源包 CustomerApp 目录下的相对路径（如 H5Page/xx.html）
     */
    public static void showHtmlAgreement(Context context, String title, String path) {
        // Same bundle directory as H5Utils: the downloaded bundle unless NotDownload is set.
        File filesDir;
        // When the setting was never stored it defaults to true, so the FileUtils.DOWNLOAD
        // directory is used. Only when NotDownload is saved as false does the page load from the
        // app-private CustomerRes directory.
        if (Preferences.getBoolean(context, "Setting", "NotDownload", true)) {
            filesDir = new File(FileUtils.DOWNLOAD);
        } else {
            filesDir = context.getDir("CustomerRes", Context.MODE_PRIVATE);
        }
        WebView webView = new WebView(context);
        webView.loadUrl("file://" + filesDir.getAbsolutePath() + "/CustomerApp/" + path);
        showAgreementView(context, title, webView);
    }

    /**
     * 显示网络上的协议页面，加载失败时显示失败提示
     */
    public static void showHtmlAgreementWithError(Context context, String title, String url) {
        FrameLayout frameLayout = new FrameLayout(context);
        final WebView webView = new WebView(context);
        final TextView error = new TextView(context);
        error.setText("协议加载失败，请检查网络后重试");
        error.setGravity(android.view.Gravity.CENTER);
        error.setVisibility(View.GONE);
        // Both children fill the same frame, so the error text takes the page's place when it is
        // shown.
        frameLayout.addView(webView);
        frameLayout.addView(error);
        // Setting a WebViewClient also keeps link clicks inside this WebView rather than opening a
        // browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                webView.setVisibility(View.GONE);
                error.setVisibility(View.VISIBLE);
            }
        });
        webView.loadUrl(url);
        showAgreementView(context, title, frameLayout);
    }

    private static void showAgreementView(Context context, String title, View view) {
        // The content takes 60% of the screen height whatever its length; for example, 1152 px on
        // a 1920 px screen.
        int height = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.6f);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        FinaManagerDialog.Builder builder = new FinaManagerDialog.Builder(context);
        builder.setTitle(title).setView(view).setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create();
        // Unlike the no-cancel prompt, agreements also close on an outside touch.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
