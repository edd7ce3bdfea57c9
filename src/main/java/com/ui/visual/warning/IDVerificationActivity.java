/*
 * Collects photos of both sides of an ID card and submits them for verification. Tapping a side
 * opens the capture flow, or a preview once that side has been shot. Each captured Photo replaces
 * any earlier one with the same id in LocalPhoto, and the submit button is enabled once two photos
 * are held. Submitting calls VerifyNeedCostAndIsEnough with this activity as the dialog listener;
 * its confirm callback uploads the photos one at a time through okCallback and handler, posts the
 * two returned file names for validation and opens the result page for a result. A collapsible
 * explanation panel is animated by two ObjectAnimators that are built after the first layout pass.
 */
package com.ui.visual.warning;

import android.animation.Animator;
import android.animation.ObjectAnimator;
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
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.Photo;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TextBorderView;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.warning.bean.VerifyIdCardBean;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class IDVerificationActivity extends BaseActivity implements DialogInterface.OnClickListener {
    /**
     * Request tags used by the posts, by okCallback, which routes each response by comparing its
     * tag, and by onDestroy, which cancels both in-flight requests.
     */
    private static String TAG_UPLOAD = "IDVerificationActivity.Upload";
    private static String TAG_VALIDATE = "IDVerificationActivity.ValidationTool.IDCard";
    /**
     * Request code for the result page; a RESULT_OK from it finishes this activity as well.
     */
    private static int ID_VERIFICATION = 101;

    private ToolBarUtil barUtil;
    private TextBorderView tv_bottom;
    private ImageView iv_just, iv_back, curImageView;
    /**
     * Server file name from the latest successful upload, written in okCallback and read by
     * handler message 0.
     */
    private String fileName;
    /**
     * Holds at most one Photo per id because setPhoto drops the old entry first; order follows
     * capture order, not side, so the upload chain maps results by id rather than by position.
     */
    private ArrayList<Photo> LocalPhoto = new ArrayList<Photo>();
    /**
     * Per-side flag, index 0 for the front and 1 for the back, telling previewPhoto whether to
     * preview or shoot.
     */
    private boolean[] isShoot = {false, false};
    /**
     * Serves both as the side last tapped, used when saving a capture, and as the position in
     * LocalPhoto during the upload chain, so it is reset to 0 before uploading.
     */
    private int curIndex = 0;
    private String IDCardFrontsidePhotoUrl, IDCardBacksidePhotoUrl;
    private DisplayImageOptions options;
    private LinearLayout id_verification_ll_explain;
    private View id_verification_iv_cover;//蒙版
    private View id_verification_iv_close;//关闭按钮
    private View id_verification_just_example;//举例
    private View id_verification_back_example;//举例
    private boolean isClose = false;//说明区域是否已收起
    private ObjectAnimator oa1, oa2;
    /**
     * Makes the pre-draw listener in initExplainAnimation build the animators only once.
     */
    private boolean isRefushContenTag = true;

    /**
     * Negative translationY that hides the panel, computed from its measured height once it is
     * laid out.
     */
    private int heightExplain = 0;//说明区域动画高度
    private final int animationTime = 500;//说明区域动画时间
    private boolean showType = false;//true 时验证本人身份
    /**
     * Price read from the intent, default 0, handed to VerifyNeedCostAndIsEnough.verify on submit
     * and after a recharge broadcast.
     */
    private double cost;

    /**
     * Views are looked up in initView before initExplainAnimation and initListener use them, and
     * the receiver is registered last so onDestroy can unregister it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_id_verification);
        initView();
        initExplainAnimation();
        initListener();

        registerReceiver();
    }

    // 销毁时取消上传请求和验证请求
    @Override
    protected void onDestroy() {
        okHttp.cancelTag(TAG_UPLOAD);
        okHttp.cancelTag(TAG_VALIDATE);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * 注册广播事件
     */
    private void registerReceiver() {
        // Listens for a Photo sent from the preview flow and for a recharge action that repeats
        // the cost check.
        IntentFilter filter = new IntentFilter();
        filter.addAction(TakePohoto.PREVIEW_TO_PHOTO);
        filter.addAction("com.fenrevan.finaassistant.action.recharge");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    private void initListener() {
        tv_bottom.setOnClickListener(this);
        iv_just.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        id_verification_iv_cover.setOnClickListener(this);
        id_verification_iv_close.setOnClickListener(this);
        id_verification_just_example.setOnClickListener(this);
        id_verification_back_example.setOnClickListener(this);
    }

    /**
     * 控件初始化
     */
    private void initView() {
        barUtil = new ToolBarUtil(this);
        barUtil.setToolBar("身份证信息获取", R.drawable.generic_icon_go_back_click, this, "历史记录", this);
        barUtil.setFollow(R.drawable.generic_icon_question_click, this);

        Intent mIntent = getIntent();
        // True switches the title here and makes startValidation use the own-identity endpoint
        // with the stored user id.
        showType = mIntent.getBooleanExtra("ActivityTransmitKey.SHOW_TYPE", false);
        if (showType) {
            barUtil.getTitle().setText("验证我的身份");
        }

        tv_bottom = (TextBorderView) findViewById(R.id.id_verification_tb_bottom);
        iv_just = (ImageView) findViewById(R.id.iv_just_pic);
        iv_back = (ImageView) findViewById(R.id.iv_back_pic);
        id_verification_ll_explain = (LinearLayout) findViewById(R.id.id_verification_ll_explain);
        id_verification_iv_cover = findViewById(R.id.id_verification_iv_cover);
        id_verification_iv_close = findViewById(R.id.id_verification_iv_close);
        id_verification_just_example = findViewById(R.id.id_verification_just_example);
        id_verification_back_example = findViewById(R.id.id_verification_back_example);

        // Memory and disk caching are off, so each display decodes the file again.
        options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).considerExifParams(false).bitmapConfig(Bitmap.Config.ARGB_8888).build();

        cost = getIntent().getDoubleExtra("cost", 0);
    }

    /**
     * Routes every view click registered here; toolbar_ll_title toggles the explanation panel and,
     * when the panel is open, falls through to the collapse cases.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_iv_back:
                finish();
                break;
            case R.id.toolbar_tv_right:
                Intent intent = new Intent(this, HistoryForVerifyActivity.class);
                intent.putExtra("type", HistoryForVerifyActivity.id_card_for_history);
                startActivity(intent);
                break;
            case R.id.id_verification_tb_bottom:
                // Passes this activity as the dialog listener, so confirming leads to
                // onClick(DialogInterface) and the upload.
                VerifyNeedCostAndIsEnough.verify(this, 1, cost, this);
                break;
            case R.id.iv_just_pic:
                curIndex = 0;
                curImageView = (ImageView) v;
                previewPhoto();
                break;
            case R.id.iv_back_pic:
                curIndex = 1;
                curImageView = (ImageView) v;
                previewPhoto();
                break;
            case R.id.toolbar_ll_title:
                // If the panel is collapsed, oa2 slides it back to 0 and the break skips the
                // collapse below.
                if (isClose) {
                    isClose = false;
                    oa2.start();
                    break;
                }
                // 已展开时继续执行下面的收起逻辑
            case R.id.id_verification_iv_cover:
            case R.id.id_verification_iv_close:
                isClose = true;
                oa1.start();
                break;
            case R.id.id_verification_just_example:
                showExampleDialog(1);
                break;
            case R.id.id_verification_back_example:
                showExampleDialog(2);
                break;
        }
    }

    /**
     * 对话框点击事件，处理用户想继续上传
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Confirming restarts the chain from the first list entry whatever button value arrives;
        // the progress dialog stays up until a response or failure closes it.
        dialog.dismiss();
        curIndex = 0;
        PromptManager.showProgressDialog(this, null, "验证中...");
        startUpload();
    }

    /**
     * 预览图片
     */
    private void previewPhoto() {
        // A shot side opens the preview of the Photo whose id equals curIndex as text, for example
        // "1" for the back; an unshot side starts the capture flow.
        if (isShoot[curIndex]) {
            for (int i = 0; i < LocalPhoto.size(); i++) {
                if (StringUtil.isSame(curIndex + "", LocalPhoto.get(i).id)) {
                    Intent intent = new Intent(IDVerificationActivity.this,
                            PreviewPhotoActivity.class);
                    intent.putExtra("Photo", LocalPhoto.get(i));
                    intent.putExtra("FilePath", LocalPhoto.get(i).RawURL);
                    startActivity(intent);
                    break;
                }
            }
        } else {
            TakePohoto.takePhoto(IDVerificationActivity.this);
        }
    }


    /**
     * 页面返回接收返回值
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled capture leaves the slot unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == TakePohoto.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
                Bundle bundle = data.getExtras();
                ArrayList<String> photoList = bundle.getStringArrayList("ChoiceImageMainActivity.ResultData");
                if (photoList != null && photoList.size() > 0) {
                    // The capture is saved for the side in curIndex, then shown and counted.
                    Photo photo = TakePohoto.savePicture(this, photoList, curIndex);
                    setPhoto(photo);
                    updateShoot();
                }
            } else if (requestCode == ID_VERIFICATION) {
                finish();
            }
        }
    }


    /**
     * Removes at most one earlier Photo with the same id, appends the new one and loads its file
     * into curImageView, the view last tapped, which the broadcast path also relies on.
     */
    public void setPhoto(Photo photo) {
        for (int i = 0; i < LocalPhoto.size(); i++) {
            if (StringUtil.isSame(photo.id, LocalPhoto.get(i).id)) {
                LocalPhoto.remove(i);
                break;
            }
        }

        LocalPhoto.add(photo);
        if (StringUtil.isNotEmpty(photo.RawURL)) {
            ImageLoader.getInstance().displayImage("file://" + photo.RawURL, curImageView, options);
        }
    }

    /**
     * 更新拍摄事件图片状态
     */
    private void updateShoot() {
        // The button is enabled only when both ids are present: front then back gives size 2, and
        // retaking the front keeps size 2 because setPhoto replaces it.
        if (!isShoot[curIndex]) isShoot[curIndex] = true;
        if (LocalPhoto.size() == 2) {
            tv_bottom.setBackground_Color(Color.parseColor("#008ECC"));
            tv_bottom.setTextColor(Color.WHITE);
            tv_bottom.setEnabled(true);
        }
    }

    OkStringCallBack okCallback = new OkStringCallBack(IDVerificationActivity.this) {
        @Override
        public void onResponse(Object tag, Response response, String t) {
            // For uploads, a true Status stores Result as fileName and lets handler advance.
            // Otherwise message 101 closes the progress dialog and the server Message is shown if
            // present; a missing Message key throws and lands in the catch.
            if (tag.equals(TAG_UPLOAD)) {
                try {
                    JSONObject obj = new JSONObject(t);
                    if (obj.has("Status") && obj.getBoolean("Status")) {
                        fileName = obj.getString("Result");
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessage(101);
                        if (StringUtil.isNotEmpty(obj.getString("Message")))
                            PromptManager.ToastMessage(IDVerificationActivity.this, obj.getString("Message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    PromptManager.closeProgressDialog();
                    PromptManager.ToastMessage(IDVerificationActivity.this, R.string.prompt_fail);
                }
            } else if (tag.equals(TAG_VALIDATE)) {
                // Validation replies always close the progress dialog. A true Status parses Result
                // into the bean passed to the result page, while unparsable JSON only shows the
                // failure toast.
                PromptManager.closeProgressDialog();
                try {
                    JSONObject obj = new JSONObject(t);
                    if (obj != null && obj.getBoolean("Status")) {
                        result = GsonUtils.jsonToBean(obj.getString("Result"), VerifyIdCardBean.VerifyIdCardInfo.class);
                        openVerificationActivity();
                    } else {
                        // The result page opens even when Status is false; result is then passed
                        // as null.
                        result = null;
                        openVerificationActivity();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    PromptManager.ToastMessage(IDVerificationActivity.this, R.string.prompt_fail);
                }
            }
        }

        @Override
        public void onFailure(Object tag, IOException e) {
            if (tag.equals(TAG_UPLOAD)) {
                PromptManager.closeProgressDialog();
                PromptManager.ToastMessage(IDVerificationActivity.this, R.string.prompt_fail);
            } else if (tag.equals(TAG_VALIDATE)) {
                // A validation timeout, or a failure whose message equals the server-error text,
                // still opens the result page with whatever result currently holds; other failures
                // only show the failure toast.
                if ((e.getCause() != null) && (e.getCause() instanceof SocketTimeoutException)) {
                    PromptManager.closeProgressDialog();
                    openVerificationActivity();
                } else if (StringUtil.isSame(e.getMessage(), "服务器异常")) {
                    PromptManager.closeProgressDialog();
                    openVerificationActivity();
                } else {
                    PromptManager.closeProgressDialog();
                    PromptManager.ToastMessage(IDVerificationActivity.this, R.string.prompt_fail);
                }
            }
        }
    };

    /**
     * 开始上传文件到服务器
     */
    private void startUpload() {
        // The recursion ends when curIndex passes the last entry: with two photos it uploads index
        // 0, then 1, then validates at 2.
        if (curIndex >= LocalPhoto.size()) {
            startValidation();
        } else {
            Photo photo = LocalPhoto.get(curIndex);
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", photo.photoName, RequestBody.create(null, new File(photo.RawURL)))
                    .build();
            okHttp.post(ConstantValues.uri.UPLOAD_FILE, requestBody, TAG_UPLOAD, okCallback);
        }
    }

    /**
     * 进行身份证验证
     */
    private void startValidation() {
        // The stored user id, empty if none, is appended as a query parameter only on the
        // own-identity path.
        String customerPersonInfoId = Preferences.getString(IDVerificationActivity.this, "UserInfo", "USERID", "");
        IFormbody.Builder builder = new IFormbody.Builder();
        builder.add("IDCardFrontsidePhotoUrl", IDCardFrontsidePhotoUrl);
        builder.add("IDCardBacksidePhotoUrl", IDCardBacksidePhotoUrl);
        if (showType) {
            okHttp.post(ConstantValues.uri.VALIDATIONMYIDENTITY + "?customerPersonInfoId=" + customerPersonInfoId, builder.build(), TAG_VALIDATE, okCallback);
        } else {
            okHttp.post(ConstantValues.uri.VALIDATIONIDCARD, builder.build(), TAG_VALIDATE, okCallback);
        }
    }

    /**
     * Set by the validation callback and read by openVerificationActivity; it keeps the value from
     * an earlier attempt unless overwritten.
     */
    private VerifyIdCardBean.VerifyIdCardInfo result;

    /**
     * 打开身份证验证结果展示页面
     */
    private void openVerificationActivity() {
        Intent intent = new Intent(IDVerificationActivity.this, IDVerificationResultActivity.class);
        // The result page is launched for a result, so a RESULT_OK return finishes this activity
        // too.
        intent.putExtra("isOver", false);
        intent.putExtra("result", result);
        startActivityForResult(intent, ID_VERIFICATION);
    }

    /**
     * 处理上传结果，继续上传下一张图片
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 assigns fileName to the front or back URL by the id of the photo just
            // uploaded, then advances curIndex and uploads the next; message 101 only closes the
            // progress dialog.
            switch (msg.what) {
                case 0:
                    if (StringUtil.isSame("0", LocalPhoto.get(curIndex).id)) {
                        IDCardFrontsidePhotoUrl = fileName;
                    } else if (StringUtil.isSame("1", LocalPhoto.get(curIndex).id)) {
                        IDCardBacksidePhotoUrl = fileName;
                    }
                    curIndex++;
                    startUpload();
                    break;
                case 101:
                    PromptManager.closeProgressDialog();
                    break;
            }
        }
    };

    /**
     * 显示样例对话框
     *
     * @param type (1.身份证正面 其他.身份证反面)
     */
    private void showExampleDialog(int type) {
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        // The dialog is 85% of the display wide and at most 80% high; on a 1080 by 1920 display
        // that gives a width of 918 and a cap of 1536, so content measuring 1700 is clipped to
        // 1536.
        final int width = (int) (d.getWidth() * 0.85);
        final int height = (int) (d.getHeight() * 0.8);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.look_example_dialog, null);
        View dialog_close = layout.findViewById(R.id.look_example_close);
        View idcard_just = layout.findViewById(R.id.look_example_idcard_just);
        View idcard_back = layout.findViewById(R.id.look_example_idcard_back);
        View face = layout.findViewById(R.id.look_example_face);
        // Type 1 shows only the front sample, any other value shows the back sample, and the face
        // sample is always hidden.
        if (type == 1) {
            idcard_just.setVisibility(View.VISIBLE);
            idcard_back.setVisibility(View.GONE);
            face.setVisibility(View.GONE);
        } else {
            idcard_just.setVisibility(View.GONE);
            idcard_back.setVisibility(View.VISIBLE);
            face.setVisibility(View.GONE);
        }
        final AlertDialog alertDialog = new AlertDialog.Builder(IDVerificationActivity.this).create();
        alertDialog.show();
        alertDialog.getWindow().setContentView(layout);
        dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // The size is applied on every pre-draw because the layout height is only known after
        // layout; returning true lets each frame draw.
        ViewTreeObserver vto = layout.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int linearHeight = layout.getHeight();
                if (linearHeight > height) linearHeight = height;
                alertDialog.getWindow().setLayout(width, linearHeight);
                return true;
            }
        });
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // A Photo from the preview flow replaces the stored one with its id and is shown in
            // the last tapped view; a recharge repeats the cost check with this activity as the
            // listener.
            if (action.equals(TakePohoto.PREVIEW_TO_PHOTO)) {
                Photo photo = (Photo) intent.getSerializableExtra("Photo");
                if (photo != null)
                    setPhoto(photo);
            } else if (action.equals("com.fenrevan.finaassistant.action.recharge")) {
                VerifyNeedCostAndIsEnough.verify(IDVerificationActivity.this, 1, cost, IDVerificationActivity.this);
            }
        }
    };

    /**
     * 初始化说明区域动画
     */
    private void initExplainAnimation() {
        //测量说明区域动画高度
        ViewTreeObserver vto = id_verification_ll_explain.getViewTreeObserver();
        // The height is read in pre-draw because it is zero before layout; the flag makes the
        // setup run once even though the listener stays attached.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (isRefushContenTag) {
                    isRefushContenTag = false;
                    // The panel height plus 50dp, negated: for example, 400px plus 150px at
                    // density 3 gives -550.
                    heightExplain = -id_verification_ll_explain.getHeight() - DensityUtil.dip2px(IDVerificationActivity.this, 50);
                    oa1 = ObjectAnimator.ofFloat(id_verification_ll_explain, "translationY", 0.0f, heightExplain);
                    // The 10ms duration makes the initial hide nearly instant; onAnimationEnd then
                    // sets it to animationTime for later collapses.
                    oa1.setDuration(10);
                    boolean isFirstIn = Preferences.getBoolean(IDVerificationActivity.this, "first_in", "verify_idcard", true);
                    oa1.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            id_verification_iv_cover.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            id_verification_iv_cover.setVisibility(View.GONE);
                            // The panel becomes visible only after it is off screen, so the
                            // instant hide on later visits never flashes.
                            id_verification_ll_explain.setVisibility(View.VISIBLE);
                            oa1.setDuration(animationTime);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }
                    });
                    // On the first visit the panel stays expanded and the preference is set to
                    // false; later visits hide it at once and mark it closed.
                    if (isFirstIn) {
                        oa1.setDuration(animationTime);
                        Preferences.putBoolean(IDVerificationActivity.this, "first_in", "verify_idcard", false);
                    } else {
                        id_verification_ll_explain.setVisibility(View.INVISIBLE);
                        isClose = true;
                        oa1.start();
                    }
                    // oa2 reverses oa1: the cover is hidden while the panel slides and shown once
                    // it is fully open, and clicking the cover collapses it again.
                    oa2 = ObjectAnimator.ofFloat(id_verification_ll_explain, "translationY", heightExplain, 0.0f);
                    oa2.setDuration(animationTime);
                    oa2.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            id_verification_iv_cover.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            id_verification_iv_cover.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }
                    });
                }
                return true;
            }
        });
    }
}
