/*
 * Shows a registration-invite QR code for the signed-in user and lets them share it. Creation
 * starts a GET request tagged GET. okStringCallBack parses the reply and keeps its Result string
 * in result. On success, a worker thread renders that string as a bitmap, saves it as a JPEG in
 * file, then returns to the UI thread to show it. The share button needs both result and a
 * non-empty file, so sharing works only after that save. An SMS content observer, registered in
 * onCreate and removed in onDestroy, brings this screen forward when the last outbox row read
 * carries the invite link text.
 */
package com.ui.visual.home.activity;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.CommonActivity;
import com.fenrevan.finaassistant.common.manager.DialogManager;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.qrcode.utils.QRCodeUtil;
import com.fenrevan.finaassistant.ui.burse.bean.LoginInfo;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.FileUtils;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Response;

/**
 * 注册邀请二维码分享页面
 */
public class CloudShareRegisterByQrcodeActivity extends BaseActivity implements TransitionLayout.ReloadListener {

    /**
     * Built in initCallBack and handed to every GET request, so it must exist before
     * getTwoDimensionCode runs.
     */
    private OkStringCallBack okStringCallBack;
    /**
     * Tag for the QR request: the callback matches replies on it and onDestroy cancels by it.
     */
    private final String GET = "CloudShareRegisterByQrcodeActivity.Get";
    private ImageView mTwoDimensionImage;
    private TextView mTvAdvisoryNumber, mBtn;
    private final String phone = "4000-000-000";
    /**
     * Result string from the last reply, set even when Status is false. It serves both as the QR
     * content and as the link given to the share sheet.
     */
    private String result;
    /**
     * Written on the worker thread and read by the UI runnable queued after the write.
     */
    private Bitmap createQrcode = null;
    /**
     * Saved QR image. It is null until the first successful reply and is deleted on back
     * navigation.
     */
    private File file;
    private SmsObserver observer;
    /**
     * Share text plus link, built in sendInvitation and forwarded by sendEmail. It stays empty
     * until a share has been started.
     */
    String msg = "";
    /**
     * Click gate: a click closes it and a 1500 ms timer reopens it, so taps inside that window are
     * dropped.
     */
    private boolean isCanButton = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_cloud_apply_two_dimension_code);
        // Observer callbacks are delivered through this Handler, which is created on the main
        // thread.
        observer = new SmsObserver(new Handler());

        //注册短信变化监听
        getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, observer);
        // Order matters. The callback must exist before initData sends the request, and views must
        // be bound before initData writes to them.
        initCallBack();
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate. Cancelling by tag drops a pending reply so it
        // cannot touch the views of a destroyed screen.
        getContentResolver().unregisterContentObserver(observer);
        okHttp.cancelTag(GET);
        super.onDestroy();
    }

    private void initCallBack() {
        okStringCallBack = new OkStringCallBack(this) {
            @Override
            public void onResponse(Object o, Response response, String json) {
                if (GET.equals(o)) {
                    // A failed parse yields null, which falls through to the reload branch below.
                    LoginInfo dataBBean = GsonUtils.jsonToBean(json, LoginInfo.class);
                    if (dataBBean != null) {
                        result = dataBBean.Result;
                    }
                    // Success needs non-empty JSON, a parsed bean and Status true. Anything else
                    // shows the reload view, from which reload() retries.
                    if (StringUtil.isNotEmpty(json) && dataBBean != null && dataBBean.Status) {
                        // QR rendering and file writing run off the UI thread.
                        new Thread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // The side length is 169 dp converted to pixels, for
                                        // example 507 px at a density of 3.
                                        createQrcode = QRCodeUtil.createQrcode(
                                                result,
                                                DensityUtil.dip2px(CloudShareRegisterByQrcodeActivity.this, 169),
                                                DensityUtil.dip2px(CloudShareRegisterByQrcodeActivity.this, 169));
                                        File  dir = new File(FileUtils.QRCODE);
                                        if (!dir.exists()) {
                                            dir.mkdirs();
                                        }
                                        file = new File(dir, "qrcode.jpg");
                                        // The previous image is removed so the new one replaces
                                        // it, and createNewFile then starts from an empty file.
                                        file.delete();
                                        FileOutputStream out = null;
                                        try {
                                            file.createNewFile();
                                            out = new FileOutputStream(file);
                                            createQrcode.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                            out.flush();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            if (out != null) {
                                                try {
                                                    out.close();
                                                } catch (IOException ignored) {
                                                }
                                            }
                                        }
                                        // View updates must happen on the UI thread, hence the
                                        // post back.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mTwoDimensionImage.setImageBitmap(createQrcode);
                                                mTLLoading.showContent();
                                            }
                                        });
                                    }
                                }
                        ).start();
                    } else {
                        mTLLoading.showReload();
                    }
                }
            }

            @Override
            public void onFailure(Object o, final IOException e) {
                if (GET.equals(o)) {
                    mTLLoading.showReload();
                }
            }
        };
    }

    private void initView() {
        ToolBarUtil toolBarUtil = new ToolBarUtil(this);
        toolBarUtil.setToolBar("我的二维码",
                R.drawable.generic_icon_go_back_click,
                this);
        mTwoDimensionImage = (ImageView) findViewById(R.id.two_dimension_image);
        mTLLoading = (TransitionLayout) findViewById(R.id.transitionLayout);
        mTvAdvisoryNumber = (TextView) findViewById(R.id.tv_advisory_number);
        mBtn = (TextView) findViewById(R.id.tv_btn);
    }

    private void initData() {
        mTvAdvisoryNumber.setText("咨询电话  : " + phone);
        getTwoDimensionCode();
        mBtn.setOnClickListener(this);
        mTvAdvisoryNumber.setOnClickListener(this);
        mTLLoading.setReloadListener(this);
    }

    private void getTwoDimensionCode() {
        // The URL template is filled with 31, and the reply goes to okStringCallBack under tag
        // GET.
        okHttp.get(String.format(ConstantValues.uri.QRCODE, 31), GET, okStringCallBack);
    }

    /**
     * Requires file to be non-null, which onClick checks before calling.
     */
    private void sendInvitation() {
        // Falls back to an empty name when none is stored, so the text then starts directly with
        // the invite phrase.
        String userName = Preferences.getString(this,
                "UserInfo", "PERSONNAME", "");
        String title = "注册邀请";
        String text = userName + "正在邀请您成为示例金融的借款人!";
        msg = text + "\r\n" + result;
        showShare(R.drawable.ico_sharex40,
                getString(R.string.app_name),title,result,text,
                file.getAbsolutePath(),result,result);
    }

    private void showShare(int icon,String tName,String title,String titleUrl,String text
            ,String path,String url,String siteUrl) {
        // The SDK is initialised on every share, before the share sheet is built.
        ShareSDK.initSDK(this);
            OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题，微信、QQ和QQ空间等平台使用
        oks.setTitle(title);
        // titleUrl QQ和QQ空间跳转链接
        oks.setTitleUrl(titleUrl);
        // text是分享文本，所有平台都需要这个字段
        oks.setText(text);
        // imagePath是图片的本地路径
        oks.setImagePath(path);
        oks.setUrl(url);
        oks.setSiteUrl(siteUrl);
        //启动分享
        oks.show(CloudShareRegisterByQrcodeActivity.this);

    }

    @Override
    public void onClick(View v) {
        // Every click closes the gate and starts the timer, whether or not its view id matches a
        // case below.
        if (isCanButton) {
            isCanButton = false;
            switch (v.getId()) {
                case R.id.tv_btn:
                    // Shares only once the QR image has been written with content.
                    if (file != null && file.length() > 0) {
                        sendInvitation();
                    }
                    break;
                case R.id.tv_advisory_number:
                    DialogManager.callPhone(this, "咨询电话", phone);
                    break;
                case R.id.toolbar_iv_back:
                    // The toolbar back button removes the saved image before closing, as
                    // onBackPressed does.
                    if (file != null){
                        file.delete();
                    }
                    finish();
                    break;
            }
            // This Handler is made on the main thread, so the reset also runs there.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isCanButton = true;
                }
            }, 1500);
        }
    }


    @Override
    public void onBackPressed() {
        // The system back key removes the saved image too.
        if (file != null) {
            file.delete();
        }
        super.onBackPressed();
    }

    /**
     * Forwards msg to CommonActivity's email screen. msg is empty unless sendInvitation ran first.
     */
    public void sendEmail() {
        Intent intent = new Intent(this, CommonActivity.class);
        intent.putExtra("content", msg);
        intent.putExtra("fg_key", CommonActivity.FG_SENT_EMAIL);
        startActivity(intent);
    }

    @Override
    public void reload() {
        mTLLoading.showLoading();
        getTwoDimensionCode();
    }

    /**
     * 监听已发送短信，发现邀请短信后切回本页面
     */
    public class SmsObserver extends ContentObserver{


        public SmsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {


            // Reads every outbox row in the provider's default order. The loop leaves address and
            // body holding the values from the last row returned.
            Cursor cursor = getContentResolver().query(Uri.parse("content://sms/outbox"), null, null, null, null);
            String address = null;
            String body = null;
            while (cursor.moveToNext()) {
                address = cursor.getString(cursor.getColumnIndex("address"));
                body = cursor.getString(cursor.getColumnIndex("body"));
            }
            cursor.close();
            // Only a body containing the fixed invite link text triggers the switch. An empty
            // outbox leaves both values null, so nothing happens.
            if (address != null && body != null && body.contains("http://m.lender.example")) {
                //把程序切换回当前分享页面
                Intent intent = new Intent(Intent.ACTION_MAIN);//"android.intent.action.MAIN"全局的
                intent.setClass(CloudShareRegisterByQrcodeActivity.this, CloudShareRegisterByQrcodeActivity.class);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);//"android.intent.category.LAUNCHER"全局的
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // Started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is
                // set; the MAIN and LAUNCHER pair aims the intent at this screen.
                getApplication().startActivity(intent);
            }
        }
    }

}
