/*
 * Lets the user photograph a commitment letter, preview it, and submit it in two network steps:
 * upload the image file, then post the name the server returns together with the stored user id.
 * The last captured path is kept in Preferences under "commitment_letter"/"commitment_unupload",
 * so an unsubmitted photo reappears when the screen is reopened, and a successful save clears it.
 * Both requests share one callback, which tells them apart by tag. The save request is only sent
 * from a successful upload response. onDestroy cancels any pending request by tag.
 */
package com.fenrevan.finaassistant.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.Photo;
import com.fenrevan.finaassistant.utils.AppManager;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TextBorderView;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.ReferralTransitionActivity;
import com.ui.visual.main.activity.MainPageActivity;
import com.ui.visual.warning.TakePohoto;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CommitmentLetterAddActivity extends BaseActivity {
    private ImageView iv_pic;
    private TextBorderView tv_btn;
    private String filePath;
    private DisplayImageOptions options;
    private SimpleImageLoadingListener simpleImageLoadingListener;
    private TextView tv_shoot_tip;
    /**
     * These tags route each response in the shared callback and are also the keys used to cancel
     * the requests in onDestroy.
     */
    private static String TAG_UPLOAD = "CommitmentLetterAddActivity.Upload";
    private static String TAG_SAVE = "CommitmentLetterAddActivity.ValidationTool.Save";
    /**
     * Server-side name taken from the upload response's "Result"; savePhoto appends it to the save
     * URL, so it must be set before that call.
     */
    private String fileName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_commitment_letter_add);
        initView();
        initListener();

    }

    @Override
    protected void onDestroy() {
        okHttp.cancelTag(TAG_SAVE);
        okHttp.cancelTag(TAG_UPLOAD);
        super.onDestroy();
    }

    private ToolBarUtil toolBarUtil;

    private void initListener() {
        tv_btn.setOnClickListener(this);
        iv_pic.setOnClickListener(this);
    }

    /**
     * @des  初始化view
     */
    private void initView() {
        toolBarUtil = new ToolBarUtil(this);
        toolBarUtil.setToolBar("添加电商金融服务承诺函",this);
        tv_btn = (TextBorderView) findViewById(R.id.tb_bottom);
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        tv_shoot_tip = (TextView) findViewById(R.id.commotment_letter_tv_shoot_tip);
        // Memory and disk caching are off, so each display decodes the file from disk again, and a
        // retaken photo is not served from a cache.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false).cacheOnDisk(false).considerExifParams(false)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();
        simpleImageLoadingListener=new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The submit button is enabled and recoloured only after an image has actually
                // loaded; a failed load leaves the button as it was.
                tv_btn.setEnabled(true);
                tv_shoot_tip.setVisibility(View.VISIBLE);
                tv_btn.setBackground_Color(getResources().getColor(R.color.main_btn_bg_normal));
            }
        };
        // Restores a photo taken earlier but never submitted; the empty default skips the display.
        filePath= Preferences.getString(this,"commitment_letter","commitment_unupload","");
        if (StringUtil.isNotEmpty(filePath)) {
            ImageLoader.getInstance().displayImage("file://" + filePath,iv_pic,options,simpleImageLoadingListener);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tb_bottom:
      // Starts the upload; the save request follows only if the upload response reports success.
      startUpload();
                break;
            case R.id.iv_pic:
            TakePohoto.takePhoto(this);
                break;
            case R.id.toolbar_iv_back:
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * 重写返回获取图片路径
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the capture request is handled; a cancelled capture keeps
        // the current photo and path.
        if (resultCode == RESULT_OK && requestCode == TakePohoto.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {//拍照返回
            ArrayList<String> fileNames=data.getExtras().getStringArrayList("ChoiceImageMainActivity.ResultData");
            if (fileNames!=null&&fileNames.size()>0) {
           // The Photo built by savePicture supplies the raw path that is displayed, uploaded
           // later and stored.
           Photo  createPhoto = TakePohoto.savePicture(CommitmentLetterAddActivity.this,  fileNames,0);
                filePath = createPhoto.RawURL;
                ImageLoader.getInstance().displayImage("file://" + createPhoto.RawURL, iv_pic,options, simpleImageLoadingListener);
                // Persisting the path keeps the photo across closing the screen until a successful
                // save resets it to "".
                Preferences.putString(this,"commitment_letter","commitment_unupload",filePath);
            }
        }
    }

    /**
     * 上传图片
     */
    private void startUpload() {
        // The dialog stays open across both requests. It is closed on either failure, on an
        // unsuccessful or unparsable upload reply, or when the save reply arrives.
        PromptManager.showProgressDialog(this, null, "提交审核中...");

        // detailName derives the filename sent in the multipart part from the local path.
        String photoName = TakePohoto.detailName(filePath);
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", photoName, RequestBody.create(null, new File(filePath)))
                .build();
        okHttp.post(ConstantValues.uri.UPLOAD_FILE, requestBody, TAG_UPLOAD,okCallback);
    }

    private OkStringCallBack okCallback = new OkStringCallBack(this) {
        @Override
        public void onFailure(Object tag, IOException e) {
            if(tag.equals(TAG_UPLOAD)||tag.equals(TAG_SAVE)){
                PromptManager.closeProgressDialog();
                PromptManager.ToastMessage(CommitmentLetterAddActivity.this, R.string.prompt_fail);
            }
        }

        @Override
        public void onResponse(Object tag, Response response, String t) {
            if (tag.equals(TAG_UPLOAD)) {
                try {
                    JSONObject obj = new JSONObject(t);
                    // A reply without "Status" is treated the same as Status false.
                    if (obj.has("Status") && obj.getBoolean("Status")) {
                        fileName = obj.getString("Result");
                        // The dialog is left open here on purpose, because the save step continues
                        // the same submit.
                        savePhoto();
                    } else {
                        PromptManager.closeProgressDialog();
                        // getString throws when "Message" is absent, which lands in the catch
                        // below and shows the generic failure toast instead.
                        if (StringUtil.isNotEmpty(obj.getString("Message")))
                            PromptManager.ToastMessage(CommitmentLetterAddActivity.this, obj.getString("Message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    PromptManager.closeProgressDialog();
                    PromptManager.ToastMessage(CommitmentLetterAddActivity.this, R.string.prompt_fail);
                }

            } else if (tag.equals(TAG_SAVE)) {
                // The save reply closes the dialog first, so every outcome below runs without it.
                PromptManager.closeProgressDialog();
                JSONObject obj = null;
                try {
                    obj = new JSONObject(t);
                    if (obj.has("Status") && obj.getBoolean("Status")) {
                     PromptManager.ToastMessage(CommitmentLetterAddActivity.this, "提交审核成功");
                        Preferences.putString(CommitmentLetterAddActivity.this,"commitment_letter","commitment_unupload","");
                        setResult(RESULT_OK);
                     //申请资料完善处理
                        if (AppManager.getAppManager().isActivityExist(ReferralTransitionActivity.class)) {
                            Intent intentMain=new Intent(CommitmentLetterAddActivity.this, MainPageActivity.class);
                            startActivity(intentMain);
                        }
                        finish();
                    } else {
                        if (StringUtil.isNotEmpty(obj.getString("Message")))
                            PromptManager.ToastMessage(CommitmentLetterAddActivity.this, obj.getString("Message"));
                    }
                } catch (JSONException e) {
                    // A save reply that cannot be parsed is only logged; the dialog is already
                    // closed at this point.
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 提交图片
     */
    private void savePhoto() {
        // The user id comes from Preferences "UserInfo"/"USERID"; if it is missing, an empty
        // string is sent.
        String customerPersonInfoId = Preferences.getString(this, "UserInfo", "USERID", "");
        IFormbody.Builder builder = new IFormbody.Builder();
        builder.add("CustomerPersonInfoId", customerPersonInfoId);
        okHttp.post(ConstantValues.uri.COMMITMENTlETTERUPLOAD + fileName, builder.build(), TAG_SAVE, okCallback);
    }

}
