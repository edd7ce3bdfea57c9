/*
 * Runs an identity check in which the user captures five photos (ID card front and back, and face
 * front, left and right), uploads them one by one, and submits the returned server file names for
 * face recognition. Each capture is kept in LocalPhoto with its slot number as its id, and isShoot
 * marks which slots are filled. The confirm button calls VerifyNeedCostAndIsEnough with this
 * activity as the dialog listener, and that dialog's click starts the upload chain. Each upload
 * reply goes through handler, which stores the file name and uploads the next photo. After the
 * last one, startRecognition posts all five names and the reply opens
 * FaceRecognitionResultActivity.
 */
package com.ui.visual.warning;

import android.animation.Animator;
import android.animation.ObjectAnimator;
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
import com.ui.visual.warning.bean.VerifyFaceDiscernBean;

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
 * @category 人脸识别
 *
 */
public class FaceRecognitionActivity extends BaseActivity implements android.content.DialogInterface.OnClickListener {

    /**
     * Request tags, used both to cancel pending calls in onDestroy and to tell the two kinds of
     * reply apart in okCallback.
     */
    private static String TAG_UPLOAD = "FaceRecognitionActivity.Upload",
            TAG_VALIDATE = "FaceRecognitionActivity.ValidationTool.Face";
    /**
     * Request code for the result page; when that page returns RESULT_OK, onActivityResult
     * finishes this screen too.
     */
    private static int FACE_RECOGNITION = 101;
    private ToolBarUtil barUtil;
    /**
     * 确认按钮
     */
    private TextBorderView tv_bottom;
    /**
     * 构建DisplayImageOption对象
     */
    private DisplayImageOptions options;
    /**
     * 身份证正面照、背面照、人脸正面照、左侧照片、右侧照片、Url、路径
     */
    private String FaceFrontsidePhotoUrl, FaceLeftsidePhotoUrl, FaceRightsidePhotoUrl,
            IDCardBacksidePhotoUrl, IDCardFrontsidePhotoUrl, fileName;
    /**
     * 身份证正面照、背面照、人脸正面照、左侧照片、右侧照片
     */
    private ImageView id_iv_just, id_iv_back, face_iv_just, face_iv_left, face_iv_right;
    /**
     * 是否拍摄，order（0号，身份证正面；1号，身份证背面；2号，人脸正面；3号，左侧照片；4号，右侧照片）
     */
    private boolean[] isShoot = { false, false, false, false, false };
    /**
     * Captured photos, at most one per slot id; list order follows capture or replacement order,
     * not slot order.
     */
    private ArrayList<Photo> LocalPhoto = new ArrayList<>();
    /**
     * While capturing, the slot (0 to 4) of the image last tapped; while uploading, the position
     * in LocalPhoto of the photo being sent.
     */
    private int curIndex = 0;
    /**
     * 关闭按钮和解释说明
     */
    private View face_recognition_iv_close, face_recognition_iv_cover,
            face_recognition_idcard_example, face_recognition_face_example;
    private LinearLayout face_recognition_ll_explain;
    /**
     * 解释说明的动画
     */
    private ObjectAnimator oa1, oa2;
    /**
     * 解释说明的flag
     */
    private boolean isClose = false;
    /**
     * Lets initExplainAnimation's pre-draw listener build the animators only on its first call.
     */
    private boolean isRefushContenTag = true;
    /**
     * 解释说明的高度
     */
    private int heightExplain = 0;
    /**
     * 全局动画执行的时长
     */
    private final int animationTime = 500;

    /**
     * 需要比对的费用
     */
    private double cost;

    /**
     * Parsed recognition result passed to the result page; set to null when the server reports a
     * false Status.
     */
    private VerifyFaceDiscernBean.VerifyFaceDiscernInfo result;

    /**
     * initView must run first, since the animation and listener setup both use the views it finds.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_face_recognition);
        initView();
        initExplainAnimation();
        initListener();
        registerReceiver();
    }

    /**
     * Cancelling both tags keeps late replies from driving uploads or opening pages after the
     * screen is gone.
     */
    protected void onDestroy() {
        okHttp.cancelTag(TAG_UPLOAD);
        okHttp.cancelTag(TAG_VALIDATE);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Listens for a photo sent back from the preview screen and for a recharge notice; both go to
     * receiver.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(TakePohoto.PREVIEW_TO_PHOTO);
        filter.addAction("com.fenrevan.finaassistant.action.recharge");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    private void initListener() {
        tv_bottom.setOnClickListener(this);
        id_iv_just.setOnClickListener(this);
        id_iv_back.setOnClickListener(this);
        face_iv_just.setOnClickListener(this);
        face_iv_left.setOnClickListener(this);
        face_iv_right.setOnClickListener(this);
        face_recognition_iv_cover.setOnClickListener(this);
        face_recognition_iv_close.setOnClickListener(this);
        face_recognition_idcard_example.setOnClickListener(this);
        face_recognition_face_example.setOnClickListener(this);
    }

    private void initView() {
        // 初始化ToolBar
        barUtil = new ToolBarUtil(this);
        barUtil.setToolBar("人脸识别", R.drawable.generic_icon_go_back_click, this, "历史记录", this);
        barUtil.setFollow(R.drawable.generic_icon_question_click, this);
        // 确认按钮
        tv_bottom = (TextBorderView) findViewById(R.id.face_recognition_tb_bottom);
        // 身份证正面照、背面照
        id_iv_just = (ImageView) findViewById(R.id.id_iv_just_pic);
        id_iv_back = (ImageView) findViewById(R.id.id_iv_back_pic);
        // 采集人脸正面照、左侧照片、右侧照片
        face_iv_just = (ImageView) findViewById(R.id.face_iv_just_pic);
        face_iv_left = (ImageView) findViewById(R.id.face_iv_left_pic);
        face_iv_right = (ImageView) findViewById(R.id.face_iv_right_pic);
        // 解释说明和关闭按钮
        face_recognition_ll_explain = (LinearLayout) findViewById(R.id.face_recognition_ll_explain);
        face_recognition_iv_cover = findViewById(R.id.face_recognition_iv_cover);
        face_recognition_iv_close = findViewById(R.id.face_recognition_iv_close);
        face_recognition_idcard_example = findViewById(R.id.face_recognition_idcard_example);
        face_recognition_face_example = findViewById(R.id.face_recognition_face_example);
        // 设置显示的图片的设置信息
        options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false)
                .considerExifParams(false).bitmapConfig(Bitmap.Config.ARGB_8888).build();
        // 获取比对的费用
        cost = getIntent().getDoubleExtra("cost", 0);
    }

    /**
     * Image taps record the slot and its view before previewPhoto, because the capture result
     * arrives later in onActivityResult and relies on both fields.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.face_recognition_idcard_example:
                showExampleDialog(1);
                break;
            case R.id.id_iv_just_pic:
                curIndex = 0;
                curImageView = (ImageView) v;
                previewPhoto();
                break;
            case R.id.id_iv_back_pic:
                curIndex = 1;
                curImageView = (ImageView) v;
                previewPhoto();
                break;
            case R.id.face_recognition_face_example:
                showExampleDialog(2);
                break;
            case R.id.face_iv_just_pic:
                curIndex = 2;
                curImageView = (ImageView) v;
                previewPhoto();
                break;
            case R.id.face_iv_left_pic:
                curIndex = 3;
                curImageView = (ImageView) v;
                previewPhoto();
                break;
            case R.id.face_iv_right_pic:
                curIndex = 4;
                curImageView = (ImageView) v;
                previewPhoto();
                break;
            case R.id.face_recognition_tb_bottom:
                // 判断是否支付过费用或者充值
                VerifyNeedCostAndIsEnough.verify(this, 1, cost, this);
                break;
            // When the panel is closed, a title tap slides it back in; otherwise there is no break
            // and control falls through to the close cases, so the same tap hides it.
            case R.id.toolbar_ll_title:
                if (isClose) {
                    isClose = false;
                    oa2.start();
                    break;
                }
            // Closing marks isClose so the next title tap reopens the panel.
            case R.id.face_recognition_iv_close:
            case R.id.face_recognition_iv_cover:
                isClose = true;
                oa1.start();
                break;
            case R.id.toolbar_iv_back:
                finish();
                break;
            case R.id.toolbar_tv_right:
                Intent intent = new Intent(FaceRecognitionActivity.this, HistoryForVerifyActivity.class);
                intent.putExtra("type", HistoryForVerifyActivity.face_discern_for_history);
                intent.putExtra("isOver", false);
                startActivity(intent);
                break;
        }
    }

    /**
     * Resets curIndex to the first list position before uploading. The progress dialog stays up
     * until a failure, a failed upload reply or the recognition reply closes it.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        curIndex = 0;
        PromptManager.showProgressDialog(this, null, "识别中...");
        startUpload();
    }

    /**
     * 预览照片
     */
    private void previewPhoto() {
        // A slot already shot opens its stored photo for preview, matched by the slot number as a
        // string id. An empty slot starts a new capture, and onActivityResult handles that capture
        // under TakePohoto.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE.
        if (isShoot[curIndex]) {
            for (int i = 0; i < LocalPhoto.size(); i++) {
                if (StringUtil.isSame("" + curIndex, LocalPhoto.get(i).id)) {
                    Intent intent = new Intent(this, PreviewPhotoActivity.class);
                    intent.putExtra("Photo", LocalPhoto.get(i));
                    intent.putExtra("FilePath", LocalPhoto.get(i).RawURL);
                    startActivity(intent);
                    return;
                }
            }
        } else {
            TakePohoto.takePhoto(this);
        }
    }

    /**
     * Only RESULT_OK is handled; a cancelled capture leaves the slot and its flag unchanged.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == TakePohoto.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
                ArrayList<String> urls = data.getExtras().getStringArrayList("ChoiceImageMainActivity.ResultData");
                if (urls != null && urls.size() > 0) {
                    // savePicture receives curIndex, and previewPhoto and handler later look the
                    // photo up by id as that slot number.
                    Photo photo = TakePohoto.savePicture(this, urls, curIndex);
                    setPhoto(photo);
                    updateShoot();
                }
            } else if (requestCode == FACE_RECOGNITION) {
                finish();
            }
        }
    }

    /**
     * Replaces any earlier photo with the same id, so LocalPhoto never holds two photos for one
     * slot, then shows the file in curImageView. Example: retaking slot 2 removes the old id 2
     * entry and appends the new one at the end.
     */
    public void setPhoto(Photo photo) {
        for (int i = 0; i < LocalPhoto.size(); i++) {
            if (StringUtil.isSame(photo.id, LocalPhoto.get(i).id)) {
                LocalPhoto.remove(i);
                break;
            }
        }
        // Appending after removal moves a retaken photo to the end of the list, which is harmless
        // because handler maps each upload by id, not by position.
        LocalPhoto.add(photo);
        if (StringUtil.isNotEmpty(photo.RawURL))
            ImageLoader.getInstance().displayImage("file://" + photo.RawURL, curImageView, options);
    }

    /**
     * 更新是否拍摄过的照片的Flag
     */
    private void updateShoot() {
        // Only the first capture of a slot triggers the completeness check; a retake leaves the
        // flag already true.
        if (!isShoot[curIndex]) {
            isShoot[curIndex] = true;
            checkAllShoot();
        }
    }

    /**
     * 检查是否拍摄过全部照片
     */
    private void checkAllShoot() {
        // All five flags must be true before the button turns blue and becomes enabled; nothing
        // here disables it again.
        boolean isOk = true;
        for (int i = 0; i < isShoot.length; i++) {
            if (!isShoot[i]) {
                isOk = false;
                break;
            }
        }
        if (isOk) {
            tv_bottom.setBackground_Color(Color.parseColor("#008ECC"));
            tv_bottom.setTextColor(Color.WHITE);
            tv_bottom.setEnabled(true);
        }
    }

    /**
     * 上传图片
     */
    private void startUpload() {
        // Once curIndex reaches the list size, every photo has an uploaded name and recognition
        // starts. With five photos that happens after the fifth reply raises curIndex to 5.
        if (curIndex >= LocalPhoto.size()) {
            // 开始人脸识别
            startRecognition();
        } else {
            Photo photo = LocalPhoto.get(curIndex);
            // Multipart form with one part named file, carrying the photo's name and the raw file
            // at RawURL with no media type set.
            RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", photo.photoName, RequestBody.create(null, new File(photo.RawURL)))
                    .build();
            okHttp.post(ConstantValues.uri.UPLOAD_FILE, requestBody, TAG_UPLOAD, okCallback);
        }
    }

    /**
     * 开始人脸识别
     */
    private void startRecognition() {
        // Sends the five server file names stored by handler, keyed by the field names the server
        // expects.
        IFormbody.Builder builder = new IFormbody.Builder();
        builder.add("IDCardFrontsidePhotoUrl", IDCardFrontsidePhotoUrl);
        builder.add("IDCardBacksidePhotoUrl", IDCardBacksidePhotoUrl);
        builder.add("FaceFrontsidePhotoUrl", FaceFrontsidePhotoUrl);
        builder.add("FaceLeftsidePhotoUrl", FaceLeftsidePhotoUrl);
        builder.add("FaceRightsidePhotoUrl", FaceRightsidePhotoUrl);
        okHttp.post(ConstantValues.uri.VALIDATIONFACE, builder.build(), TAG_VALIDATE, okCallback);
    }

    /**
     * 打开人脸识别结果页面
     */
    private void openRecognitionActivity() {
        // Started for result so that the result page's RESULT_OK also finishes this screen through
        // FACE_RECOGNITION.
        Intent intent = new Intent(this, FaceRecognitionResultActivity.class);
        intent.putExtra("isOver", false);
        intent.putExtra("result", result);
        startActivityForResult(intent, FACE_RECOGNITION);
    }

    /**
     * Image view of the slot last tapped; setPhoto draws into it, including photos returned by the
     * preview broadcast.
     */
    private ImageView curImageView;
    /**
     * okHttp的回调函数
     */
    private OkStringCallBack okCallback = new OkStringCallBack(this) {
        // A failed upload stops the chain with a toast. A failed recognition call that timed out,
        // or whose message matches the server error text, still opens the result page with
        // whatever result currently holds; any other failure only shows a toast.
        public void onFailure(Object tag, IOException e) {
            if (tag.equals(TAG_UPLOAD)) {
                PromptManager.closeProgressDialog();
                PromptManager.ToastMessage(FaceRecognitionActivity.this, R.string.prompt_fail);
            } else if (tag.equals(TAG_VALIDATE)) {
                // 如果是超时导致的失败
                if (e.getCause() != null && e.getCause() instanceof SocketTimeoutException) {
                    PromptManager.closeProgressDialog();
                    openRecognitionActivity();
                } else if (StringUtil.isSame(e.getMessage(), "服务器异常")) {
                    PromptManager.closeProgressDialog();
                    openRecognitionActivity();
                } else {
                    PromptManager.closeProgressDialog();
                    PromptManager.ToastMessage(FaceRecognitionActivity.this, R.string.prompt_fail);
                }
            }
        }

        // Upload replies carry Status and Result (the stored file name); recognition replies carry
        // Status and a JSON Result parsed into result.
        public void onResponse(Object tag, Response response, String t) {
            if (tag.equals(TAG_UPLOAD)) {
                try {
                    JSONObject obj = new JSONObject(t);
                    // On success the name is saved in fileName and the next step goes through
                    // handler, which was created with the activity on the main thread, so the
                    // upload chain continues there.
                    if (obj.has("Status") && obj.getBoolean("Status")) {
                        fileName = obj.getString("Result");
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessage(101);
                        // If the reply has no Message key, getString throws and the catch below
                        // sends a second close message and shows the generic failure toast.
                        if (StringUtil.isNotEmpty(obj.getString("Message")))
                            PromptManager.ToastMessage(FaceRecognitionActivity.this, obj.getString("Message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(101);
                    PromptManager.ToastMessage(FaceRecognitionActivity.this, R.string.prompt_fail);
                }
            } else if (tag.equals(TAG_VALIDATE)) {
                PromptManager.closeProgressDialog();
                try {
                    JSONObject obj = new JSONObject(t);
                    // A missing Status key throws here and only shows a toast; the progress dialog
                    // has already been closed above.
                    if (obj != null && obj.getBoolean("Status")) {
                        result = GsonUtils.jsonToBean(obj.getString("Result"),
                                VerifyFaceDiscernBean.VerifyFaceDiscernInfo.class);

                        openRecognitionActivity();

                    } else {
                        // A false Status also opens the result page, with result cleared to null.
                        result = null;
                        openRecognitionActivity();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    PromptManager.ToastMessage(FaceRecognitionActivity.this, R.string.prompt_fail);
                }
            }
        }
    };
    /**
     * 消息处理机制
     */
    private Handler handler = new Handler() {
        // Message 0 is a finished upload and message 101 is a failed one; 101 here only closes the
        // progress dialog and is unrelated to the FACE_RECOGNITION request code.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The photo's id picks which of the five name fields gets fileName, so a list
                    // out of slot order still fills each field correctly.
                    if (StringUtil.isSame("0", LocalPhoto.get(curIndex).id))
                        IDCardFrontsidePhotoUrl = fileName;
                    else if (StringUtil.isSame("1", LocalPhoto.get(curIndex).id))
                        IDCardBacksidePhotoUrl = fileName;
                    else if (StringUtil.isSame("2", LocalPhoto.get(curIndex).id))
                        FaceFrontsidePhotoUrl = fileName;
                    else if (StringUtil.isSame("3", LocalPhoto.get(curIndex).id))
                        FaceLeftsidePhotoUrl = fileName;
                    else if (StringUtil.isSame("4", LocalPhoto.get(curIndex).id))
                        FaceRightsidePhotoUrl = fileName;
                    // Moves to the next list position; startUpload either sends that photo or,
                    // past the end, starts recognition.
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
     * 广播接收器
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // A photo coming back from preview only replaces the stored copy, since its slot is
        // already marked as shot. A recharge notice reruns the cost check with the same listener
        // as the confirm button.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(TakePohoto.PREVIEW_TO_PHOTO)) {
                Photo photo = (Photo) intent.getSerializableExtra("Photo");
                if (photo != null) {
                    setPhoto(photo);
                }
            } else if (action.equals("com.fenrevan.finaassistant.action.recharge")) {
                // 判断是否支付过费用或者已经充值
                VerifyNeedCostAndIsEnough.verify(FaceRecognitionActivity.this, 1, cost, FaceRecognitionActivity.this);
            }
        }
    };

    /**
     * Shows the ID card examples for type 1 and the face example for any other value. The custom
     * layout is set after show(), so the AlertDialog's own content, installed when it is shown,
     * does not cover it.
     */
    private void showExampleDialog(int type) {
        WindowManager manager = getWindowManager();
        Display display = manager.getDefaultDisplay();
        // Example: a 1080 by 1920 screen gives a width of 918 and a height cap of 1536.
        final int width = (int) (display.getWidth() * 0.85), height = (int) (display.getHeight() * 0.8);
        // 获取布局
        final View layout = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.look_example_dialog, null);
        // 关闭按钮
        final View dialog_close = layout.findViewById(R.id.look_example_close);
        // 实例正反面的布局
        final View idcard_just = layout.findViewById(R.id.look_example_idcard_just);
        final View idcard_back = layout.findViewById(R.id.look_example_idcard_back);
        final View face = layout.findViewById(R.id.look_example_face);
        // 是否显示示例
        if (type == 1) {
            idcard_just.setVisibility(View.VISIBLE);
            idcard_back.setVisibility(View.VISIBLE);
            face.setVisibility(View.GONE);
        } else {
            idcard_just.setVisibility(View.GONE);
            idcard_back.setVisibility(View.GONE);
            face.setVisibility(View.VISIBLE);
        }
        // 创建dialog
        final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this).create();
        // 显示dialog
        alertDialog.show();
        // 设置布局
        alertDialog.getWindow().setContentView(layout);
        // 设置监听器
        dialog_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // 获得视图树
        ViewTreeObserver vto = layout.getViewTreeObserver();
        // Resizes the window before each draw once the layout's real height is known, using its
        // height up to the cap. For example, a 2000 px layout is drawn 1536 px tall and a 900 px
        // layout stays 900.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int i = layout.getHeight() > height ? height : layout.getHeight();
                alertDialog.getWindow().setLayout(width, i);
                return true;
            }

        });
    }

    /**
     * 初始化说明布局的动画
     */
    private void initExplainAnimation() {
        // 获取ViewTree
        ViewTreeObserver vto = face_recognition_ll_explain.getViewTreeObserver();
        // The panel's height is known only after layout, so the animators are built in the first
        // pre-draw call rather than directly in onCreate.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // 只执行一次
                if (isRefushContenTag) {
                    isRefushContenTag = false;
                    // Hiding offset is the panel height plus 50 dp, upward. For example, a 600 px
                    // panel at density 3 gives 600 + 150 = 750, so heightExplain is -750.
                    heightExplain = -face_recognition_ll_explain.getHeight()
                            - DensityUtil.dip2px(FaceRecognitionActivity.this, 50);
                    // 动画一
                    oa1 = ObjectAnimator.ofFloat(face_recognition_ll_explain, "translationY",
                            new float[] { 0, heightExplain });
                    // The short 10 ms duration hides the panel almost at once on later visits;
                    // onAnimationEnd then restores the full duration for user-driven closes.
                    oa1.setDuration(10);
                    // 是否第一次进来，不是则直接收起说明
                    boolean isFirstIn = Preferences.getBoolean(FaceRecognitionActivity.this, "first_in", "verify_face", true);
                    // Closing hides the cover view at both start and end, and makes the panel
                    // visible again after the quick hide, where it now sits off screen.
                    oa1.addListener(new Animator.AnimatorListener() {
                        public void onAnimationStart(Animator animation) {
                            face_recognition_iv_cover.setVisibility(View.GONE);
                        }

                        public void onAnimationRepeat(Animator animation) {

                        }

                        public void onAnimationEnd(Animator animation) {
                            face_recognition_iv_cover.setVisibility(View.GONE);
                            face_recognition_ll_explain.setVisibility(View.VISIBLE);
                            oa1.setDuration(animationTime);
                        }

                        public void onAnimationCancel(Animator animation) {

                        }
                    });
                    // On the first visit the panel stays open and the preference is cleared so it
                    // will not open again. On later visits it is made invisible and closed at
                    // once, with isClose set so a title tap can reopen it.
                    if (isFirstIn) {
                        oa1.setDuration(animationTime);
                        Preferences.putBoolean(FaceRecognitionActivity.this, "first_in", "verify_face", false);
                    } else {
                        face_recognition_ll_explain.setVisibility(View.INVISIBLE);
                        isClose = true;
                        oa1.start();
                    }
                    // 动画二
                    oa2 = ObjectAnimator.ofFloat(face_recognition_ll_explain, "translationY", new float[] { heightExplain, 0 });
                    // Reopening slides the panel from heightExplain back to 0 and shows the cover
                    // view only once it is fully in place.
                    oa2.setDuration(animationTime);
                    oa2.addListener(new Animator.AnimatorListener() {
                        public void onAnimationStart(Animator animation) {
                            face_recognition_iv_cover.setVisibility(View.GONE);
                        }

                        public void onAnimationRepeat(Animator animation) {

                        }

                        public void onAnimationEnd(Animator animation) {
                            face_recognition_iv_cover.setVisibility(View.VISIBLE);
                        }

                        public void onAnimationCancel(Animator animation) {

                        }
                    });
                }
                // Returning true lets every frame draw; the listener is never removed, and only
                // the flag keeps its setup from running again.
                return true;
            }

        });
    }
}
