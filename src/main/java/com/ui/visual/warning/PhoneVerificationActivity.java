/*
 * Runs a phone real-name verification screen with two modes: photographing both sides of an ID
 * card, or typing a name and ID number. Clicks, text changes and local broadcasts all feed
 * checkAllShoot, which enables the bottom button only when the chosen mode's inputs are present.
 * In photo mode the button leads to a cost check, then a dialog callback that uploads each photo
 * in turn. The handler stores each returned file name and advances curIndex until startRecognition
 * posts the phone number and both photo URLs, and the validation response opens the result screen.
 * In info mode the typed data goes to a voice-authorization screen instead, and a RESULT_OK from
 * either result screen finishes this activity.
 */
package com.ui.visual.warning;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.manager.DialogManager;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.Photo;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.IdCard;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TextBorderView;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.warning.bean.VerifyPhoneBean;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件描述：手机实名验证
 */
public class PhoneVerificationActivity extends BaseActivity implements DialogInterface.OnClickListener {
    /**
     * Both tags are passed with every request so okCallback can tell upload responses from
     * validation responses, and so onDestroy can cancel each group.
     */
    private static String TAG_UPLOAD = "PhoneVerificationActivity.Upload"; // 上传图片的TAG
    private static String TAG_VALIDATE = "PhoneVerificationActivity.ValidationTool.Phone"; // 验证手机的TAG
    /**
     * Request code for both the result screen and the voice-authorization screen; onActivityResult
     * finishes this activity when either returns RESULT_OK.
     */
    private static int PHONE_VERIFICATION = 101;
    private TextBorderView tv_bottom; // 底部的TextView
    private ImageView id_iv_just; // 身份证正面的ImageView
    private ImageView id_iv_back; // 身份证反面的ImageView
    private EditText phone_verification_et_phoneno; // 手机号码的EditText
    private ToolBarUtil barUtil; // Toolbar的帮助类
    /**
     * Index 0 is the front of the card and index 1 the back, the same indices curIndex takes when
     * an image is clicked.
     */
    private boolean[] isShoot = {false, false}; // 拍照状态的集合
    /**
     * Holds the latest upload's "Result" value only until the handler copies it into the front or
     * back URL.
     */
    private String fileName; // 文件上传后的文件名称
    private String IDCardFrontsidePhotoUrl; // 身份证正面的URL
    private String IDCardBacksidePhotoUrl; // 身份证反面的URL
    /**
     * Keeps at most one Photo per id, because setPhoto drops an entry with the same id before
     * adding.
     */
    private ArrayList<Photo> LocalPhoto = new ArrayList<>(); // 用于包装本地图片的数组
    /**
     * Shared by two flows: it picks the image slot while shooting, and it walks LocalPhoto while
     * uploading, so the upload start resets it to 0.
     */
    private int curIndex = 0; // 当前点击ImageView的索引

    private DisplayImageOptions options; // 用于加载图片的参数

    private ImageView phone_verification_idcard_pic_iv_select; // 身份证拍照的单选框
    private TextView phone_verification_idcard_pic_tv_tip; // 身份证拍照的提示文字
    private TextView phone_verification_idcard_example; // 身份证拍照的查看示例的按钮
    private TextView id_tv_just_pic; // 身份证正面的提示文字
    private TextView id_tv_back_pic; // 身份证反面的提示文字
    /**
     * Set on each image click before the camera opens, so a later result or preview broadcast
     * draws into the slot the user last tapped.
     */
    private ImageView curImageView; // 当前点击ImageView

    private ImageView phone_verification_idcard_info_iv_select; // 身份证信息单选框
    private TextView phone_verification_idcard_info_tv_tip; // 身份证信息提示文字
    private TextView phone_verification_tv_name; // 姓名提示文字
    private EditText phone_verification_et_name; // 姓名编辑框
    private TextView phone_verification_tv_idcard; // 身份证号码提示文字
    private EditText phone_verification_et_idcard; // 身份证号码编辑框

    private VerifyPhoneBean.VerifyPhoneInfo result; // 验证结果
    /**
     * Read by changeSelect for the look of each section, by checkAllShoot for which inputs count,
     * and by the bottom button to choose between the cost check and voice authorization.
     */
    private boolean isDefault = true; // 判断当前验证方式 true 身份证拍照 false 身份证信息
    /**
     * Price passed to the cost check and to the voice-authorization screen.
     */
    private double cost; // 花费费用


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_phone_verification);

        // Views must be bound before listeners attach and before changeSelect styles them, so this
        // order is required.
        initView();
        initListener();
        registerReceiver();
        // Applies the default photo mode to the views on first display.
        changeSelect();
    }

    @Override
    protected void onDestroy() {
        // Requests still running under either tag are cancelled before the receiver is removed, so
        // their callbacks don't act on a destroyed screen.
        okHttp.cancelTag(TAG_UPLOAD);
        okHttp.cancelTag(TAG_VALIDATE);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * 描述： 注册广播
     */
    private void registerReceiver(){
        IntentFilter filter = new IntentFilter();
        // One action delivers a Photo from the preview screen, the other asks for the cost check
        // to run again.
        filter.addAction(TakePohoto.PREVIEW_TO_PHOTO);
        filter.addAction("com.fenrevan.finaassistant.action.recharge");
        // Registered locally in onCreate and removed in onDestroy, so the pair must stay matched.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,filter);
    }

    /**
     * 描述： 设置监听器
     */
    private void initListener() {
        tv_bottom.setOnClickListener(this);
        id_iv_just.setOnClickListener(this);
        id_iv_back.setOnClickListener(this);
        phone_verification_idcard_example.setOnClickListener(this);
        phone_verification_idcard_pic_iv_select.setOnClickListener(this);
        phone_verification_idcard_info_iv_select.setOnClickListener(this);
        // All three fields share one watcher, so any edit re-runs the button check.
        phone_verification_et_phoneno.addTextChangedListener(textWatcher);
        phone_verification_et_name.addTextChangedListener(textWatcher);
        phone_verification_et_idcard.addTextChangedListener(textWatcher);
    }

    /**
     * 描述： 初始化View
     */
    private void initView() {
        barUtil = new ToolBarUtil(this);
        // This activity is passed as the click listener, so the toolbar's back icon and right-hand
        // text arrive in onClick under their toolbar ids.
        barUtil.setToolBar("手机实名验证", R.drawable.generic_icon_go_back_click, this, "历史记录", this);
        tv_bottom = (TextBorderView) findViewById(R.id.phone_verification_tb_bottom);
        id_iv_just = (ImageView) findViewById(R.id.id_iv_just_pic);
        id_iv_back = (ImageView) findViewById(R.id.id_iv_back_pic);
        phone_verification_et_phoneno = (EditText) findViewById(R.id.phone_verification_et_phoneno);
        phone_verification_idcard_pic_iv_select = (ImageView) findViewById(R.id.phone_verification_idcard_pic_iv_select);
        phone_verification_idcard_pic_tv_tip = (TextView) findViewById(R.id.phone_verification_idcard_pic_tv_tip);
        phone_verification_idcard_example = (TextView) findViewById(R.id.phone_verification_idcard_example);
        id_tv_just_pic = (TextView) findViewById(R.id.id_tv_just_pic);
        id_tv_back_pic = (TextView) findViewById(R.id.id_tv_back_pic);
        phone_verification_idcard_info_iv_select = (ImageView) findViewById(R.id.phone_verification_idcard_info_iv_select);
        phone_verification_idcard_info_tv_tip = (TextView) findViewById(R.id.phone_verification_idcard_info_tv_tip);
        phone_verification_tv_name = (TextView) findViewById(R.id.phone_verification_tv_name);
        phone_verification_et_name = (EditText) findViewById(R.id.phone_verification_et_name);
        phone_verification_tv_idcard = (TextView) findViewById(R.id.phone_verification_tv_idcard);
        phone_verification_et_idcard = (EditText) findViewById(R.id.phone_verification_et_idcard);

        // Memory and disk caching are off, so a re-shot photo at a reused path is read from the
        // file again instead of coming from cache.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(false)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
        // Falls back to 0.00 when the launching intent carries no cost.
        cost = getIntent().getDoubleExtra("cost", 0.00);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_iv_just_pic: // 身份证正面
                // Index 0 marks the front slot, both in isShoot and in the id compared in
                // previewPhoto.
                curIndex = 0;
                curImageView = (ImageView) v;
                previewPhoto();
                break;
            case R.id.id_iv_back_pic: // 身份证反面
                curIndex = 1;
                curImageView = (ImageView) v;
                previewPhoto();
                break;
            case R.id.toolbar_iv_back: // 返回按钮
                this.finish();
                break;
            case R.id.phone_verification_idcard_pic_iv_select:
                // Switching mode restyles the sections and re-runs the button check, since each
                // mode needs different inputs.
                isDefault = true;
                changeSelect();
                checkAllShoot();
                break;
            case R.id.phone_verification_idcard_example:
                showExampleDialog(1);
                break;
            case R.id.phone_verification_idcard_info_iv_select:
                isDefault = false;
                changeSelect();
                checkAllShoot();
                break;
            case R.id.phone_verification_tb_bottom:
                // The button is only enabled once the inputs exist; ckeckForm then checks their
                // format and shows its own dialog on failure.
                if(ckeckForm()){
                    if (isDefault) {
                        // Photo mode passes this activity as the dialog listener, so a confirming
                        // click in the cost flow starts the upload in onClick(DialogInterface,
                        // int).
                        VerifyNeedCostAndIsEnough.verify(this, 1, cost, this);
                    } else {
                        // Info mode uploads nothing here; the typed data goes to the
                        // voice-authorization screen.
                        awardPower();
                    }
                }
                break;
            case R.id.toolbar_tv_right:
                Intent intent = new Intent(this, HistoryForVerifyActivity.class);
                intent.putExtra("type", HistoryForVerifyActivity.phone_name_history);
                intent.putExtra("isOver", false);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Resetting the index makes the upload chain start at the first stored photo.
        curIndex = 0;
        PromptManager.showProgressDialog(this, null, "验证中...");
        // Begins the chain startUpload, okCallback, handler, startUpload, which ends in
        // startRecognition when every photo is sent.
        startUpload();
    }

    /**
     * 描述： 预览图片
     */
    private void previewPhoto(){
        // 如果已经拍照过，可以预览当前的照片和信息
        if(isShoot[curIndex]){
            for (int i = 0; i < LocalPhoto.size(); i++) {
                if(StringUtil.isSame(curIndex + "", LocalPhoto.get(i).id)){
                    Intent intent = new Intent(this, PreviewPhotoActivity.class);
                    intent.putExtra("Photo", LocalPhoto.get(i));
                    intent.putExtra("FilePath", LocalPhoto.get(i).RawURL);
                    startActivity(intent);
                    break;
                }
            }
            return;
        }
        // The capture result comes back through onActivityResult with TakePohoto's request code.
        TakePohoto.takePhoto(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK) {
            if (requestCode == TakePohoto.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
                ArrayList<String> urls = data.getExtras().getStringArrayList("ChoiceImageMainActivity.ResultData");
                if (urls != null && urls.size() > 0) {
                    // The Photo is built for the current slot, so its id ties it to the front or
                    // back.
                    Photo photo = TakePohoto.savePicture(this, urls, curIndex);
                    setPhoto(photo);
                    // Runs after setPhoto so the button check sees the new photo.
                    updateShoot();
                }
            } else if (requestCode == PHONE_VERIFICATION) {
                this.finish();
            }
        }
    }

    /**
     * 描述： 设置照片
     * @param photo
     */
    public void setPhoto(Photo photo){
        // Replacing by id keeps one photo per side; the new photo goes to the end, so list order
        // follows the order of the latest shots.
        for (int i = 0; i < LocalPhoto.size(); i++) {
            if(StringUtil.isSame(photo.id, LocalPhoto.get(i).id)){
                LocalPhoto.remove(i);
                break;
            }
        }
        LocalPhoto.add(photo);
        if (StringUtil.isNotEmpty(photo.RawURL)) {
            // Drawn into curImageView, which is the slot last tapped, also for photos that arrive
            // by broadcast.
            ImageLoader.getInstance().displayImage("file://" + photo.RawURL, curImageView, options);
        }
    }

    /**
     * 描述： 更新拍照状态
     */
    private void updateShoot(){
        // Only the first shot of a slot changes its state; re-shooting leaves the button state as
        // it is.
        if (!isShoot[curIndex]) {
            isShoot[curIndex] = true;
            checkAllShoot();
        }
    }

    /**
     * 描述： 检查表单
     * @return
     */
    private boolean ckeckForm(){
        String phoneno = phone_verification_et_phoneno.getText().toString().trim();

        boolean valid = false;
        if (StringUtil.isMobile(phoneno)) {
            // The first four digits pick the number block; for example "17051234567" gives 1705,
            // which falls in 1701 to 1709, so the form is rejected with a dialog.
            int section = Integer.valueOf(phoneno.substring(0, 4));
            if (1701 <= section && section <= 1709) {
                DialogManager.showNoCancelKnowDialog(this, "手机号码不支持1701-1709号段", "我知道了");
            } else {
                // Name and ID number are checked only in info mode; photo mode needs just a valid
                // phone number.
                if (!isDefault) {
                    String name = phone_verification_et_name.getText().toString().trim();
                    if (!StringUtil.isName(name)) {
                        DialogManager.showNoCancelKnowDialog(this, "姓名输入错误", "我知道了");
                        return valid;
                    }
                    try {
                        String idCard = phone_verification_et_idcard.getText().toString().trim();
                        // A non-empty return means the ID number failed validation, and the dialog
                        // then shows the expected format.
                        String badId = IdCard.IDCardValidate(idCard);
                        if (StringUtil.isNotEmpty(badId)) {
                            DialogManager.showNoCancelKnowDialog(this, "身份证为18位字母与数字组合（仅支持二代身份证）", "我知道了");
                            return valid;
                        }
                    } catch (Exception e) {

                    }
                }
                valid = true;
            }
        } else {
            DialogManager.showNoCancelKnowDialog(this, "手机号码输入错误", "我知道了");
        }
        return valid;
    }

    /**
     * 描述： 判断表单
     */
    private void checkAllShoot() {
        String phoneno = phone_verification_et_phoneno.getText().toString().trim();
        if (StringUtil.isEmpty(phoneno)) {

        }
        // The phone field must be non-empty in both modes; the mode then adds its own conditions.
        boolean isOk = StringUtil.isNotEmpty(phone_verification_et_phoneno.getText().toString().trim());
        if (isDefault) {
            // Photo mode needs both sides shot: any false in isShoot keeps the button disabled.
            for (int i = 0; i < isShoot.length; i++) {
                if (!isShoot[i]) {
                    isOk = false;
                    break;
                }
            }
        } else {
            // Info mode only checks that name and ID are present; their format is checked by
            // ckeckForm on click.
            String name = phone_verification_et_name.getText().toString().trim();
            if (StringUtil.isEmpty(name)) {
                isOk = false;
            }
            String idCard = phone_verification_et_idcard.getText().toString().trim();
            if (StringUtil.isEmpty(idCard)) {
                isOk = false;
            }
        }

        // Colour and enabled state change together, so a grey button never accepts clicks.
        if(isOk){
            tv_bottom.setBackground_Color(getResources().getColor(R.color.main_btn_bg_normal));
            tv_bottom.setTextColor(Color.WHITE);
            tv_bottom.setEnabled(true);
        }else{
            tv_bottom.setBackground_Color(Color.parseColor("#CCCCCC"));
            tv_bottom.setTextColor(Color.parseColor("#808080"));
            tv_bottom.setEnabled(false);
        }
    }

    /**
     * 描述： 上传照片
     */
    private void startUpload(){
        // Once curIndex passes the last stored photo every upload has finished, and validation
        // starts; with no stored photos it starts at once.
        if(curIndex >= LocalPhoto.size()){
            startRecognition();
            return;
        }
        Photo photo = LocalPhoto.get(curIndex);
        // Each photo is sent alone as a multipart form field named "file" with the photo's name
        // and its local file.
        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", photo.photoName, RequestBody.create(null, new File(photo.RawURL)))
                .build();
        okHttp.post(ConstantValues.uri.UPLOAD_FILE, requestBody, TAG_UPLOAD, okCallback);
    }

    /**
     * 描述： 提交检测信息
     */
    private void startRecognition(){
        IFormbody.Builder builder = new IFormbody.Builder();
        builder.add("MobileNo", phone_verification_et_phoneno.getText().toString().trim());
        // These are the file names the server returned for each side; a side whose upload never
        // ran stays null.
        builder.add("IDCardFrontsidePhotoUrl", IDCardFrontsidePhotoUrl);
        builder.add("IDCardBacksidePhotoUrl", IDCardBacksidePhotoUrl);
        okHttp.post(ConstantValues.uri.VALIDATIONMOBILE, builder.build(), TAG_VALIDATE, okCallback);
    }

    /**
     * 描述： 打开验证结果的界面
     */
    private void openRecognitionActivity() {
        Intent intent = new Intent(this, PhoneVerificationResultActivity.class);
        intent.putExtra("isOver", false);
        intent.putExtra("result", result);
        // Started for result so that a RESULT_OK return lets onActivityResult close this screen
        // too.
        startActivityForResult(intent, PHONE_VERIFICATION);
    }

    /**
     * 描述： 语音授权
     */
    private void awardPower(){
        // The first button just closes the dialog; only the second starts voice authorization.
        DialogManager.showSureDialog(this, "手机实名验证需要语音授权方可验证", "取消", "去授权", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Name, ID number and phone go as one JSON string extra; a JSONException is only
                // printed, and the object keeps whatever fields were already put.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("PersonName", phone_verification_et_name.getText().toString().trim());
                    jsonObject.put("IDCardNo", phone_verification_et_idcard.getText().toString().trim());
                    jsonObject.put("MobileNo", phone_verification_et_phoneno.getText().toString().trim());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(PhoneVerificationActivity.this, AuthorizationVoiceActivity.class);
                intent.putExtra("json", jsonObject.toString());
                intent.putExtra("type", AuthorizationVoiceActivity.voice_for_phone_name);
                intent.putExtra("price", cost);
                // Uses the same request code as the result screen, so a RESULT_OK return also
                // finishes this activity.
                startActivityForResult(intent, PHONE_VERIFICATION);
            }
        });
    }

    /**
     * Type 1 shows the front and back ID card examples, and any other value shows only the face
     * example.
     */
    private void showExampleDialog(int type) {
        WindowManager manager = getWindowManager();
        Display display = manager.getDefaultDisplay();
        // Limits the dialog to 85% of screen width and 80% of height; for a 1080 by 1920 display
        // that is 918 by 1536 pixels.
        final int width = (int) (display.getWidth() * 0.85);
        final int height = (int) (display.getHeight() * 0.8);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.look_example_dialog, null);
        View dialog_close = layout.findViewById(R.id.look_example_close);

        View idcard_just = layout.findViewById(R.id.look_example_idcard_just);
        View idcard_back = layout.findViewById(R.id.look_example_idcard_back);
        View face = layout.findViewById(R.id.look_example_face);

        if (type == 1) {
            idcard_just.setVisibility(View.VISIBLE);
            idcard_back.setVisibility(View.VISIBLE);
            face.setVisibility(View.GONE);
        } else {
            idcard_just.setVisibility(View.GONE);
            idcard_back.setVisibility(View.GONE);
            face.setVisibility(View.VISIBLE);
        }

        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before its content is set, so the window exists when setContentView
        // is called.
        alertDialog.show();
        alertDialog.getWindow().setContentView(layout);//显示自定义的View

        dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        ViewTreeObserver vto = layout.getViewTreeObserver();
        // The listener stays registered, so the size is applied again before each draw using the
        // inflated layout's measured height.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // 获取Dialog布局的高，不超过屏幕高度的80%
                int layoutHeight = layout.getHeight();
                // For example a 2000-pixel layout on a 1920-pixel screen is capped at 1536, while
                // a 900-pixel layout keeps its own height.
                if (layoutHeight > height) {
                    layoutHeight = height;
                }
                alertDialog.getWindow().setLayout(width, layoutHeight);
                // Returning true lets the current draw go ahead with the new size.
                return true;
            }
        });
    }

    /**
     * 描述： 设置当前界面的验证方式
     */
    private void changeSelect(){
        // Each section gets dark text and enabled controls when its mode is chosen, and light
        // grey, disabled controls otherwise.
        phone_verification_idcard_pic_iv_select.setImageResource(isDefault ?
                R.drawable.ic_phone_verification_select : R.drawable.ic_phone_verification_unselect);
        phone_verification_idcard_pic_tv_tip.setTextColor(isDefault ? Color.parseColor("#1a1a1a") : Color.parseColor("#dadada"));
        phone_verification_idcard_example.setTextColor(isDefault ? Color.parseColor("#2477A3") : Color.parseColor("#dadada"));
        id_tv_just_pic.setTextColor(isDefault ? Color.parseColor("#828282") : Color.parseColor("#dadada"));
        id_tv_back_pic.setTextColor(isDefault ? Color.parseColor("#828282") : Color.parseColor("#dadada"));
        // Disabling the photo controls in info mode means taps on the images or example link do
        // nothing until photo mode is chosen again.
        phone_verification_idcard_example.setEnabled(isDefault);
        id_iv_just.setEnabled(isDefault);
        id_iv_back.setEnabled(isDefault);

        phone_verification_idcard_info_iv_select.setImageResource(isDefault ?
                R.drawable.ic_phone_verification_unselect : R.drawable.ic_phone_verification_select);
        phone_verification_idcard_info_tv_tip.setTextColor(isDefault ? Color.parseColor("#dadada") : Color.parseColor("#1a1a1a"));
        phone_verification_tv_name.setTextColor(isDefault ? Color.parseColor("#dadada") : Color.parseColor("#1a1a1a"));
        phone_verification_et_name.setTextColor(isDefault ? Color.parseColor("#dadada") : Color.parseColor("#1a1a1a"));
        phone_verification_tv_idcard.setTextColor(isDefault ? Color.parseColor("#dadada") : Color.parseColor("#1a1a1a"));
        phone_verification_et_idcard.setTextColor(isDefault ? Color.parseColor("#dadada") : Color.parseColor("#1a1a1a"));
        // The name and ID fields accept input only in info mode.
        phone_verification_et_name.setEnabled(!isDefault);
        phone_verification_et_idcard.setEnabled(!isDefault);
    }

    /**
     * 描述： 用于检测输入框状态的监听器
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Re-running the check after each edit keeps the button in step with every keystroke.
            checkAllShoot();
        }
    };

    /**
     * 描述： 图片上传结果的处理
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0: // 记录上传后的文件名并上传下一张
                    // The URL slot is chosen by the photo's id, not its list position, so the
                    // order in LocalPhoto doesn't matter for assignment.
                    if (StringUtil.isSame("0", LocalPhoto.get(curIndex).id)) {
                        IDCardFrontsidePhotoUrl = fileName;
                    } else if (StringUtil.isSame("1", LocalPhoto.get(curIndex).id)) {
                        IDCardBacksidePhotoUrl = fileName;
                    }
                    // Advancing the index and calling startUpload again sends the next photo, or
                    // starts validation after the last one.
                    curIndex++;
                    startUpload();
                    break;
                case 101:
                    // Ends the chain after a failed upload; no further photos are sent.
                    PromptManager.closeProgressDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 描述： 图片上传与验证的回调处理
     */
    private OkStringCallBack okCallback = new OkStringCallBack(this) {
        @Override
        public void onResponse(Object tag, Response response, String t) {
            // The tag the request was posted with decides whether the body is an upload reply or a
            // validation reply.
            if (tag.equals(TAG_UPLOAD)) { // 图片上传
                try {
                    JSONObject obj = new JSONObject(t);
                    // A missing or false "Status" counts as failure.
                    if (obj.has("Status") && obj.getBoolean("Status")) {
                        fileName = obj.getString("Result");
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessage(101);
                        // 显示服务器返回的提示信息
                        if (StringUtil.isNotEmpty(obj.getString("Message"))) {
                            PromptManager.ToastMessage(PhoneVerificationActivity.this, obj.getString("Message"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(101);
                    PromptManager.ToastMessage(PhoneVerificationActivity.this, R.string.prompt_fail);
                }
            } else if (tag.equals(TAG_VALIDATE)) { // 手机验证
                // The progress dialog closes before parsing, so it also goes away when the body is
                // not valid JSON.
                PromptManager.closeProgressDialog();
                try {
                    JSONObject obj = new JSONObject(t);
                    // The result screen opens whatever the status is. When the status is false,
                    // result is cleared to null so no earlier result is shown.
                    if (obj != null && obj.getBoolean("Status")) {
                        // The "Result" field is itself a JSON string, converted to the result bean
                        // that the result screen receives.
                        result = GsonUtils.jsonToBean(obj.getString("Result"), VerifyPhoneBean.VerifyPhoneInfo.class);
                        openRecognitionActivity();
                    } else {
                        result = null;
                        openRecognitionActivity();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(Object tag, IOException e) {
            if (tag.equals(TAG_UPLOAD)) {
                // An upload failure stops the chain; curIndex is reset when the user starts again.
                PromptManager.closeProgressDialog();
                PromptManager.ToastMessage(PhoneVerificationActivity.this, R.string.prompt_fail);
            } else if (tag.equals(TAG_VALIDATE)) {
                // A timeout still opens the result screen, passing whatever result currently
                // holds.
                if (e.getCause() != null && e.getCause() instanceof SocketTimeoutException) {
                    PromptManager.closeProgressDialog();
                    openRecognitionActivity();
                } else if (StringUtil.isSame(e.getMessage(), "服务器异常")) {
                    PromptManager.closeProgressDialog();
                    openRecognitionActivity();
                } else {
                    // Any other failure only closes the progress dialog and shows the generic
                    // prompt.
                    PromptManager.closeProgressDialog();
                    PromptManager.ToastMessage(PhoneVerificationActivity.this, R.string.prompt_fail);
                }
            }
        }
    };

    /**
     * 描述： 广播器
     */
    private BroadcastReceiver receiver =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(TakePohoto.PREVIEW_TO_PHOTO)){
                Photo photo = (Photo) intent.getSerializableExtra("Photo");
                if (photo != null) {
                    // A photo returned from the preview screen replaces the stored one for its id
                    // and is drawn into the last-tapped slot.
                    setPhoto(photo);
                }
            }else if(action.equals("com.fenrevan.finaassistant.action.recharge")){
                // Runs the cost check again with this activity as listener, so a confirming click
                // starts the upload as it does from the button.
                VerifyNeedCostAndIsEnough.verify(PhoneVerificationActivity.this, 1, cost, PhoneVerificationActivity.this);
            }
        }
    };
}
