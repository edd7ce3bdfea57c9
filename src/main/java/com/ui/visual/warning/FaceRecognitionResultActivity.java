/*
 * Shows the outcome of an identity and face verification passed in as a serialized "result" extra.
 * showResult turns the numeric ValidateResult into one of six local statuses, then picks which
 * panels are visible, the title, the result text and colour, and which remote images load.
 * initView must run first, because showResult uses the views, image options and load listener it
 * sets up. The boolean "isOver" extra decides whether the toolbar offers a back icon or a "完成"
 * action. It also decides whether leaving the screen reports RESULT_OK to the caller.
 */
package com.ui.visual.warning;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.warning.bean.VerifyFaceDiscernBean;

public class FaceRecognitionResultActivity extends BaseActivity {
    private ToolBarUtil barUtil;
    private View ll_error;
    private View rl_result;
    private TextView tv_result;
    private TextView tv_fail;
    private TextView tv_tip;
    private LinearLayout ll_tip;
    private ImageView iv_just;
    private ImageView iv_back;
    private TextView tv_name;
    private TextView tv_idcard;
    private ImageView iv_result;
    private TextView tv_fail_result;
    /**
     * Local status codes used only by showResult; their values match ValidateResult 0 to 5 one to
     * one.
     */
    private static final int STATUS_FAIL = 0;
    private static final int STATUS_OTHER = 1;
    private static final int STATUS_NOSAME = 2;
    private static final int STATUS_ERROR = 3;
    private static final int STATUS_PASS = 4;
    private static final int STATUS_NOPASS = 5;
    /**
     * Shared by every displayImage call in showResult, so all images use the same caching and
     * scale handling.
     */
    private DisplayImageOptions options;
    private ImageLoadingListener imageLoadingListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_recognition_result);
        initView();

        showResult();
    }

    private void initView() {
        barUtil = new ToolBarUtil(this);
        barUtil.setToolBar("识别结果", R.drawable.generic_icon_go_back_click, this, "完成", this);
        // isOver defaults to true when the extra is absent; this line and the next use opposite
        // conditions, so exactly one of the back icon and the right "完成" action is visible.
        barUtil.getBack().setVisibility(getIntent().getBooleanExtra("isOver", true) ? View.VISIBLE : View.GONE);
        barUtil.getRight().setVisibility(!getIntent().getBooleanExtra("isOver", true) ? View.VISIBLE : View.GONE);
        ll_error = findViewById(R.id.recognition_system_error);
        rl_result = findViewById(R.id.recognition_result);
        tv_result = (TextView) findViewById(R.id.recognition_result_tv_result);
        tv_fail = (TextView) findViewById(R.id.tv_just_pic_identify_fail);
        tv_tip = (TextView) findViewById(R.id.tv_just_pic_tip);
        ll_tip = (LinearLayout) findViewById(R.id.id_verification_tip);
        iv_just = (ImageView) findViewById(R.id.iv_just_pic);
        iv_back = (ImageView) findViewById(R.id.iv_back_pic);
        tv_name = (TextView) findViewById(R.id.recognition_result_tv_name);
        tv_idcard = (TextView) findViewById(R.id.recognition_result_tv_idcard);
        iv_result = (ImageView) findViewById(R.id.identify_result_iv_pic);
        // Bound to the same view id as tv_fail, so both fields refer to one label.
        tv_fail_result = (TextView) findViewById(R.id.tv_just_pic_identify_fail);
        // Images are cached in memory and on disk, rotated by their EXIF orientation, and decoded
        // at full 4-bytes-per-pixel quality.
        options=new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
        // Only a successful load changes the view; a failed or cancelled load leaves its scale
        // type as it was.
        imageLoadingListener=new ImageLoadingListener(){

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The view is always one of the ImageViews passed to displayImage, so the cast
                // holds.
                ImageView imageView = (ImageView) view;
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        };
    }

    /**
     * 显示结果
     */
    private void showResult() {
        // Default for a ValidateResult outside 0 to 5: a value such as 7 matches no branch and
        // keeps STATUS_OTHER, which shows the ID-card failure layout.
        int status = STATUS_OTHER;
        String name = "";
        String idcard = "";
        String just_pic = "";
        String back_pic = "";
        String check_pic="";
        VerifyFaceDiscernBean.VerifyFaceDiscernInfo result = (VerifyFaceDiscernBean.VerifyFaceDiscernInfo) getIntent().getSerializableExtra("result");
        if (result != null) {
            if (result.ValidateResult == 0) {
                status = STATUS_FAIL;
            } else if (result.ValidateResult == 1) {
                status = STATUS_OTHER;
            } else if (result.ValidateResult == 2) {
                status = STATUS_NOSAME;
            } else if (result.ValidateResult == 3) {
                status = STATUS_ERROR;
            } else if (result.ValidateResult == 4) {
                status = STATUS_PASS;
            } else if (result.ValidateResult == 5) {
                status = STATUS_NOPASS;
            }
            // Name and ID number come from OCR of the ID card and are shown only for the PASS and
            // NOPASS statuses.
            name=result.OCRPersonName;
            idcard=result.OCRIDCardNo;
            // Each URL is HOST plus a relative path from the result: the ID-card front photo, the
            // face photo and the validation photo.
            just_pic = ConstantValues.HOST + result.IDCardFrontsidePhotoUrl;
            back_pic = ConstantValues.HOST + result.FaceFrontsidePhotoUrl;
            check_pic=ConstantValues.HOST+result.ValidateResultPhotoUrl;
        } else {
            // A missing or wrongly typed extra makes getSerializableExtra return null, and the
            // screen shows the request-failed error panel.
            status = STATUS_FAIL;
        }
        switch (status) {
            case STATUS_FAIL:
                barUtil.getTitle().setText("请求失败");
                rl_result.setVisibility(View.GONE);
                ll_error.setVisibility(View.VISIBLE);
                break;
            case STATUS_OTHER:
                // OTHER, NOSAME and ERROR load only the ID-card front photo into iv_result; PASS
                // and NOPASS load the validation and face photos into iv_just and iv_back.
                ImageLoader.getInstance().displayImage(just_pic,iv_result,options,imageLoadingListener);
                barUtil.getTitle().setText("身份证信息获取失败");
                rl_result.setVisibility(View.VISIBLE);
                ll_error.setVisibility(View.GONE);
                // The cast requires this label's parent to be a LinearLayout; otherwise it throws
                // ClassCastException.
                LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) tv_fail_result.getLayoutParams();
                params.gravity= Gravity.LEFT;
                tv_fail_result.setLayoutParams(params);
                break;
            case STATUS_NOSAME:
                ImageLoader.getInstance().displayImage(just_pic,iv_result,options,imageLoadingListener);
                barUtil.getTitle().setText("验证结果");
                rl_result.setVisibility(View.VISIBLE);
                tv_tip.setVisibility(View.VISIBLE);
                ll_tip.setGravity(Gravity.CENTER);
                ll_error.setVisibility(View.GONE);
                tv_fail.setText(R.string.id_verification_result_fail);
                // Red marks a mismatch here; the ERROR case uses amber for an undetermined result.
                tv_fail.setTextColor(Color.parseColor("#FF0000"));
                setDrawableLeft(tv_fail, R.drawable.ic_verification_nosame);
                break;
            case STATUS_ERROR:
                ImageLoader.getInstance().displayImage(just_pic,iv_result,options,imageLoadingListener);
                barUtil.getTitle().setText("验证结果");
                rl_result.setVisibility(View.VISIBLE);
                tv_tip.setVisibility(View.VISIBLE);
                ll_tip.setGravity(Gravity.CENTER);
                ll_error.setVisibility(View.GONE);
                tv_fail.setText(R.string.id_verification_result_error);
                tv_fail.setTextColor(Color.parseColor("#EAC120"));
                setDrawableLeft(tv_fail, R.drawable.ic_verification_noresult);
                break;
            // PASS and NOPASS do not touch rl_result or ll_error, so those panels keep the
            // visibility set by the layout.
            case STATUS_PASS:
                tv_result.setText(R.string.id_verification_result_pass);
                tv_result.setTextColor(Color.parseColor("#3AAD26"));
                setDrawableLeft(tv_result, R.drawable.ic_verification_pass);

                tv_name.setText(name);
                tv_idcard.setText(idcard);
                ImageLoader.getInstance().displayImage(check_pic,iv_just,options,imageLoadingListener);
                ImageLoader.getInstance().displayImage(back_pic,iv_back,options,imageLoadingListener);
                break;
            case STATUS_NOPASS:
                tv_result.setText(R.string.id_verification_result_nopass);
                tv_result.setTextColor(Color.parseColor("#FF0000"));
                // Clears any compound drawable on tv_result, so no status icon is shown for a
                // failed check.
                tv_result.setCompoundDrawables(null, null, null, null);

                tv_name.setText(name);
                tv_idcard.setText(idcard);
                ImageLoader.getInstance().displayImage(check_pic,iv_just,options,imageLoadingListener);
                ImageLoader.getInstance().displayImage(back_pic,iv_back,options,imageLoadingListener);
                break;
        }
    }

    // 设置左侧图标
    private void setDrawableLeft(TextView tv, int id) {
        // Loads the icon from the app resources using the given drawable id.
        Drawable drawable = getResources().getDrawable(id);
        // setCompoundDrawables draws with the drawable's current bounds, so without this line the
        // icon would have zero size and not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    public void onClick(View view) {
        // Back just closes the screen; "完成" also reports RESULT_OK so the caller can tell the flow
        // finished.
        switch (view.getId()) {
            case R.id.toolbar_iv_back:
                finish();
                break;
            case R.id.toolbar_tv_right:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // With isOver false, the system back key behaves like "完成": it sets RESULT_OK before
        // finishing instead of using the default back handling.
        if (getIntent().getBooleanExtra("isOver", true))
            super.onBackPressed();
        else {
            setResult(RESULT_OK);
            finish();
        }
    }
}
