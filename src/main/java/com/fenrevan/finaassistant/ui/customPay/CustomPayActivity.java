/*
 * Shows the payment hub screen: a toolbar linking to the payment history, an advertisement image,
 * and three image buttons that each open a different payment activity. onCreate finds the views
 * first, then wires them, asks the shared PayInfoType to refresh its price data and loads its ad
 * image if one is set. A single onClick serves both the toolbar callbacks and the buttons,
 * choosing the target by view id.
 */
package com.fenrevan.finaassistant.ui.customPay;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;

/**
 * 类说明: 客户缴费
 */

public class CustomPayActivity extends BaseActivity implements View.OnClickListener {

    PayInfoType type;
    ImageView advImage;
    ImageButton verifBtn, protoBtn, xbzxBtn;
    /**
     * The img_error drawable is shown while loading, for an empty URI and on failure; images are
     * decoded to their exact target size and cached on disk only, not in memory.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            // 设置图片在下载期间显示的图片
            .showImageOnLoading(R.drawable.img_error)
            // 设置图片Uri为空或是错误的时候显示的图片
            .showImageForEmptyUri(R.drawable.img_error)
            // 设置图片加载/解码过程中错误时候显示的图片
            .showImageOnFail(R.drawable.img_error).bitmapConfig(Bitmap.Config.ARGB_8888)// 设置图片的解码类型
            // 设置下载的图片是否缓存在内存中
            .imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(false)
            // 设置下载的图片是否缓存在SD卡中
            .cacheOnDisk(true).considerExifParams(true)
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_customer_pay_main);
        // initView must run before initData, because initData registers listeners on the buttons
        // that initView finds.
        initCallBack();
        initView();
        initData();
    }

    private void initCallBack() {
    }

    private void initView() {
        // Passing this for both handlers makes this activity receive the back-arrow and right-text
        // clicks, which onClick routes by the toolbar view ids.
        new ToolBarUtil(this).setToolBar("付费", this, "付费记录", this);
        verifBtn = (ImageButton) findViewById(R.id.custom_verif_pay_imgbtn);
        protoBtn = (ImageButton) findViewById(R.id.custom_proto_pay_imgbtn);
        xbzxBtn = (ImageButton) findViewById(R.id.custom_xbzx_pay_imgbtn);
        advImage = (ImageView) findViewById(R.id.custom_pay_adv_image);
    }

    private void initData() {
        verifBtn.setOnClickListener(this);
        protoBtn.setOnClickListener(this);
        xbzxBtn.setOnClickListener(this);
        // instance returns one process-wide object, so this refresh updates the single shared copy
        // of the payment data.
        type = PayInfoType.instance(this);
        type.reflash(this);
        // ffMainAdv is read right after reflash is called, so it holds whatever the shared
        // instance has at that moment; when it is null the image view keeps its layout content.
        if (null != type.ffMainAdv)
            ImageLoader.getInstance().displayImage(type.ffMainAdv, advImage, options);
    }

    @Override
    public void onClick(View v) {
        Intent it;
        switch (v.getId()) {
            case R.id.toolbar_iv_back:
                finish();
                break;
            case R.id.toolbar_tv_right:
                it = new Intent(this, PayRecorderActivity.class);
                startActivity(it);
                break;
            case R.id.custom_verif_pay_imgbtn:
                it = new Intent(this, VerificationPayActivity.class);
                startActivity(it);
                break;
            case R.id.custom_proto_pay_imgbtn:
                it = new Intent(this, ProtocolPayActivity.class);
                startActivity(it);
                break;
            case R.id.custom_xbzx_pay_imgbtn:
                it = new Intent(this, XbZxPayActivity.class);
                startActivity(it);
                break;
        }
    }
}
