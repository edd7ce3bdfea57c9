/*
 * Shows a swipeable full-screen pager of photos passed in through the launching intent, with a
 * toolbar and a bottom caption that a tap on the image slides away or back. From the toolbar a
 * photo can be deleted, either as a local database row plus file or through one of three server
 * endpoints, or rotated in a locked-pager mode and saved as a new JPEG. Delete results reach the
 * main-thread handler, which broadcasts the removal, drops the photo from the list and refreshes
 * the pager; a saved rotation likewise updates the database row and broadcasts the new file path.
 * Fields picId, picPath and picAngele remember the last saved photo, so saving it again re-rotates
 * from the same source and removes the intermediate file. updateView must run whenever the shown
 * page changes, since currentPosition, the title and button visibility all come from it.
 */
package com.fenrevan.finaassistant.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.db.CreditDao;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.Credit;
import com.fenrevan.finaassistant.entity.Photo;
import com.fenrevan.finaassistant.entity.PreviewInfo;
import com.fenrevan.finaassistant.entity.ResultInfo;
import com.fenrevan.finaassistant.utils.AppManager;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.FileUtils;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.FinaManagerDialog;
import com.fenrevan.finaassistant.widget.HackyViewPager;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.photooptimize.activity.PhotoUtils;
import com.ui.visual.upload.UploadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * @desc 预览图片
 */
public class PreviewPhotoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes for the handler: DELETESUCCESS carries the deleted Photo in obj, DELETEFAIL
     * carries the server message or null.
     */
    private static final int DELETESUCCESS = 600;
    private static final int DELETEFAIL = 700;
    /**
     * Tag put on all three delete requests so onDestroy can cancel any still running.
     */
    private static final String DELETE = "PreviewPhotoActivity.DELETE";
    //预览页面图片角标
    private int currentPosition;

    private TextView cancel;
    private TextView textRight;

    /**
     * Holds the delete icon set in initToolBar and opens the delete dialog; hidden in preview
     * mode, in rotate mode and for photos canDelete rejects.
     */
    private ImageView imgeRigth;

    /**
     * Enters rotate mode; updateView hides it for server photos (imageType 2) and in preview mode.
     */
    private ImageView imgeRight2;

    private TextView title;
    private TextView photoName;
    private TextView photoTime;

    private Animation outTopAnim;
    private Animation inTopAnim;
    private Animation outBottomAnim;
    private Animation inBottomAnim;

    private View line;
    private View bottom;
    /**
     * Container of the left and right rotate buttons, shown only while in rotate mode.
     */
    private View rorate;
    private View leftRorate;
    private View rightRorate;
    private HackyViewPager pager;

    /**
     * Loader options: disk cache on, memory cache off, EXIF orientation applied and the view
     * cleared before each load.
     */
    private DisplayImageOptions options;

    /**
     * Photos from the intent; getCount reads this list live, and a successful delete removes the
     * entry at currentPosition.
     */
    private List<Photo> datas;

    //图片预览适配器
    private ImageAdapter adapter;

    /**
     * Read from intent extras; deleteServicePhoto checks isMortgage first, then isPactch, and
     * otherwise uses the attachment endpoint.
     */
    private boolean isMortgage, isPactch;

    /**
     * Page view the pager last made primary, set in setPrimaryItem; rotate mode looks up its
     * PhotoView here.
     */
    private View currentView;

    private RelativeLayout toolbar;

    /**
     * True while in rotate mode: the pager is locked, taps do not toggle the bars and the delete
     * button stays hidden.
     */
    private boolean isRotate = false;
    /**
     * Whether toolbar and bottom bar are shown; flipped by each tap outside rotate mode.
     */
    private boolean isLayoutShow = true;

    /**
     * Current user id from preferences, compared with a photo's UploadPerson in canDelete.
     */
    private String userId = "";
    /**
     * Source path and id of the last photo saved after rotation; both stay empty until the first
     * save.
     */
    private String picPath = "";
    private String picId = "";
    /**
     * Read from the isPreview extra, which is separate from the Preview extra read in initToolBar;
     * canDelete checks both.
     */
    private boolean isPreview;
    private CreditDao dao;
    //旋转的角度
    private float mRotateAngele = 0;

    /**
     * A Handler built without a looper binds to the thread creating the activity, so these cases
     * run there whichever thread posts them.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Listeners get the photo id and its index before the entry is removed, so
                // currentPosition still names the deleted photo.
                case DELETESUCCESS:
                    PromptManager.showToast(PreviewPhotoActivity.this, "删除成功");
                    Photo photo = (Photo) msg.obj;
                    Intent intent = new Intent("com.fenrevan.finaassistant.action.upload.delete");
                    intent.putExtra("id", photo.id);
                    intent.putExtra("position", currentPosition);
                    LocalBroadcastManager.getInstance(PreviewPhotoActivity.this).sendBroadcast(intent);
                    datas.remove(currentPosition);
                    // getItemPosition returns POSITION_NONE, so this rebuilds every page against
                    // the shortened list; the pager's current item then drives the captions, and
                    // an empty list closes the screen.
                    adapter.notifyDataSetChanged();
                    if (datas.size() > 0) {
                        updateView(pager.getCurrentItem());
                    } else {
                        finish();
                    }
                    break;
                case DELETEFAIL:
                    String message = (String) msg.obj;
                    // onFailure posts an empty message, so obj is null and the default failure
                    // text is shown.
                    if (message == null) {
                        message = "删除失败";
                    }
                    PromptManager.showToast(PreviewPhotoActivity.this, message);
                    break;
                default:
                    break;
            }
            // Runs after every case, so the progress dialog shown for the delete is closed
            // whatever the outcome.
            PromptManager.closeProgressDialog();
        }
    };
    /**
     * Attachment info from the intent; supplies the caption prefix and, through isArchives, the
     * response shape of the attachment delete.
     */
    private PreviewInfo info;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_preview_photo);
        // Order matters: initData hides buttons created in initToolBar, and the page listener
        // attaches only after initData has set the start page and called updateView itself.
        initToolBar();
        initView();
        initData();
        initListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resets a flag held on PhotoUtils each time this screen pauses.
        PhotoUtils.isCanButton = true;
    }


    // 初始化toolbar
    private void initToolBar() {
        toolbar = (RelativeLayout) findViewById(R.id.top_bar_rv);
        cancel = (TextView) findViewById(R.id.tv_toolbar_left);
        cancel.setText("关闭");
        ImageView back = (ImageView) findViewById(R.id.top_back);
        back.setVisibility(View.GONE);
        title = (TextView) findViewById(R.id.top_title);
        imgeRigth = (ImageView) findViewById(R.id.iv_help);
        // The Preview extra hides the delete button here; canDelete also checks it on every page
        // change.
        boolean preview = getIntent().getBooleanExtra("Preview", false);
        if (preview) {
            imgeRigth.setVisibility(View.GONE);
        }

        imgeRight2 = (ImageView) findViewById(R.id.top_right_2);

        textRight = (TextView) findViewById(R.id.tv_top_right);
        textRight.setText("保存");
        textRight.setTextColor(Color.WHITE);

        line = findViewById(R.id.line_view);

        toolbar.setBackgroundColor(Color.parseColor("#7D000000"));
        textRight.setBackgroundColor(Color.parseColor("#00000000"));
        title.setTextColor(Color.WHITE);
        cancel.setTextColor(Color.WHITE);
        cancel.setVisibility(View.VISIBLE);
        imgeRigth.setImageResource(R.drawable.ic_image_delete);
        imgeRigth.setBackgroundColor(Color.parseColor("#00000000"));

        imgeRight2.setVisibility(View.VISIBLE);
        imgeRight2.setBackgroundColor(Color.parseColor("#00000000"));
        imgeRight2.setImageResource(R.drawable.ic_image_rotate);

        // The delete button's layout params get a right margin, and both toolbar icons get equal
        // padding converted from dp through DensityUtil.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imgeRigth.getLayoutParams();

        layoutParams.rightMargin = DensityUtil.dip2px(this, 10);
        imgeRigth.setPadding(DensityUtil.dip2px(this, 12),
                DensityUtil.dip2px(this, 12),
                DensityUtil.dip2px(this, 12),
                DensityUtil.dip2px(this, 12));
        imgeRight2.setPadding(DensityUtil.dip2px(this, 12),
                DensityUtil.dip2px(this, 12),
                DensityUtil.dip2px(this, 12),
                DensityUtil.dip2px(this, 12));
        line.setVisibility(View.GONE);
    }

    private void initView() {
        pager = (HackyViewPager) findViewById(R.id.vp_preview_pager);
        photoName = (TextView) findViewById(R.id.tv_previewphoto_name);
        photoTime = (TextView) findViewById(R.id.tv_previewphoto_time);

        bottom = findViewById(R.id.rl_preview_bottom);
        rorate = findViewById(R.id.rl_image_rotate);
        leftRorate = findViewById(R.id.iv_image_rotate_left);
        rightRorate = findViewById(R.id.iv_image_rotate_right);

        outTopAnim = AnimationUtils.loadAnimation(this, R.anim.anim_view_toolbar_out);
        inTopAnim = AnimationUtils.loadAnimation(this, R.anim.anim_view_toolbar_in);
        outBottomAnim = AnimationUtils.loadAnimation(this, R.anim.anim_view_bottom_out);
        inBottomAnim = AnimationUtils.loadAnimation(this, R.anim.anim_view_bottom_in);

        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.severpicture_default_1x)
                .showImageOnFail(R.drawable.ic_error).bitmapConfig(Bitmap.Config.ARGB_8888)
                .cacheOnDisk(true).resetViewBeforeLoading(true)
                .cacheInMemory(false).considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    private void initData() {
        userId = Preferences.getString(this, "UserInfo", "USERID", "");
        dao = new CreditDao(this);
        // getExtras() must be non-null, so the launching intent needs these extras; Data must
        // deserialize to a List of Photo.
        info = (PreviewInfo) getIntent().getExtras().get("PreviewInfo");
        datas = (List<Photo>) getIntent().getSerializableExtra("Data");
        currentPosition = getIntent().getIntExtra("position", 0);
        adapter = new ImageAdapter(this);

        pager.setAdapter(adapter);
        // No page listener is registered yet, so updateView is called directly below for the start
        // page.
        pager.setCurrentItem(currentPosition);
        isMortgage = getIntent().getBooleanExtra("isMotegage", false);
        isPactch = getIntent().getBooleanExtra("isPactch", false);
        isPreview = getIntent().getBooleanExtra("isPreview", false);
        // Preview mode hides both delete and rotate, and updateView keeps them hidden on later
        // pages.
        if (isPreview) {
            imgeRigth.setVisibility(View.GONE);
            imgeRight2.setVisibility(View.GONE);
        }
        updateView(currentPosition);
    }

    private void initListener() {
        imgeRigth.setOnClickListener(this);
        leftRorate.setOnClickListener(this);
        rightRorate.setOnClickListener(this);
        imgeRight2.setOnClickListener(this);
        textRight.setOnClickListener(this);
        cancel.setOnClickListener(this);

        pager.setOnPageChangeListener(pageChange);
    }

    /**
     * Guards the confirm button against a second tap; reset to true on both paths once the tap is
     * handled.
     */
    private boolean isCanButton = true;
    /**
     * Rotation of the shown PhotoView in degrees, a multiple of 90 within -270..270 because of the
     * modulo in rotatePhoto; copied to picAngele after a successful save.
     */
    private float rotateAngele = 0;
    //已保存照片的旋转角度
    private float picAngele = 0;

    //显示删除dialog
    private void showDeleteDialog() {
        FinaManagerDialog.Builder personnalBuilder = new FinaManagerDialog.Builder(this);
        // setNegativeButton carries the confirm string and does the delete, while
        // setPositiveButton carries cancel and only dismisses.
        personnalBuilder.setMessage(R.string.dialog_delete_message)
                .setNegativeButton(R.string.dialog_determine,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (isCanButton) {
                                    isCanButton = false;
                                    dialog.dismiss();
                                    // Deleting is refused while UploadService reports an upload in
                                    // progress.
                                    if (UploadService.isUploading) {
                                        PromptManager.showKownDialog(PreviewPhotoActivity.this, "照片正在上传中，请稍后操作", "我知道了");
                                        isCanButton = true;
                                    } else {
                                        // Deletes the photo at currentPosition, which updateView
                                        // keeps in step with the shown page.
                                        Photo photo = datas.get(currentPosition);
                                        PromptManager.showProgressDialog(PreviewPhotoActivity.this, null, "正在删除...");
                                        isCanButton = true;
                                        if (photo.imageType == 2) {
                                            //imageType为2是线上照片
                                            deleteServicePhoto(photo);
                                        } else {
                                            //本地照片
                                            deleteLocalPhoto(photo);
                                        }
                                    }
                                }
                            }
                        })
                .setPositiveButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                dialog.dismiss();
                            }
                        });
        Dialog dialog = personnalBuilder.create();
        // Not cancelable, so back or an outside touch cannot close it; one of the two buttons must
        // be chosen.
        dialog.setCancelable(false);
        dialog.show();
    }

    //删除本地照片
    private void deleteLocalPhoto(Photo photo) {
        String id = photo.id;
        // Local ids must be numeric; a non-numeric id throws NumberFormatException here.
        int mId = Integer.parseInt(id);

        // dao.delete returns the number of rows removed; only exactly one counts as success, after
        // which the image file is removed too.
        int c = dao.delete(mId);

        if (c == 1) {
            File file = new File(photo.RawURL);
            file.delete();
            // Success goes through the handler like the server deletes, so the broadcast and list
            // removal happen in one place.
            handler.sendMessage(handler.obtainMessage(DELETESUCCESS, photo));
        } else {
            PromptManager.showToast(this, "删除失败");
        }
        PromptManager.closeProgressDialog();
    }

    //删除服务器影像
    private void deleteServicePhoto(final Photo photo) {
        // Three server endpoints: mortgage and patch photos post a JSON array of ids, anything
        // else posts the attachment id in the query string.
        if (isMortgage) {
            //押品影像删除
            JSONArray datas = new JSONArray();
            datas.put(photo.id);
            // The body is a JSON array holding the single id, e.g. ["57"]; the reply is parsed as
            // an array of ResultInfo and only its first entry is read.
            okHttp.postJson(ConstantValues.uri.DELETEMORTGAGEPHOTO, datas.toString(), DELETE, new OkStringCallBack(PreviewPhotoActivity.this) {
                @Override
                public void onResponse(Object tag, Response response, String t) {
                    PromptManager.closeProgressDialog();
                    ResultInfo[] result = GsonUtils.jsonToBean(t, ResultInfo[].class);
                    // A null or empty parse posts nothing, so only the progress dialog closes and
                    // the list stays unchanged.
                    if (result != null && result.length > 0) {
                        boolean status = result[0].Status;
                        String message = result[0].Message;
                        if (status) {
                            handler.sendMessage(handler.obtainMessage(DELETESUCCESS, photo));
                        } else {
                            handler.sendMessage(handler.obtainMessage(DELETEFAIL, message));
                        }
                    }
                }

                @Override
                public void onFailure(Object tag, IOException e) {
                    PromptManager.closeProgressDialog();
                    handler.sendEmptyMessage(DELETEFAIL);
                }
            });
        } else if (isPactch) {
            //巡检照片删除
            JSONArray ids = new JSONArray();
            ids.put(photo.id);
            // Same request and reply handling as the branch above, posted to DELETEPATCHUPLOAD
            // instead.
            okHttp.postJson(ConstantValues.uri.DELETEPATCHUPLOAD, ids.toString(), DELETE, new OkStringCallBack(PreviewPhotoActivity.this) {
                @Override
                public void onResponse(Object tag, Response response, String t) {
                    PromptManager.closeProgressDialog();
                    ResultInfo[] result = GsonUtils.jsonToBean(t, ResultInfo[].class);
                    if (result != null && result.length > 0) {
                        boolean status = result[0].Status;
                        String message = result[0].Message;
                        if (status) {
                            handler.sendMessage(handler.obtainMessage(DELETESUCCESS, photo));
                        } else {
                            handler.sendMessage(handler.obtainMessage(DELETEFAIL, message));
                        }
                    }
                }

                @Override
                public void onFailure(Object tag, IOException e) {
                    PromptManager.closeProgressDialog();
                    handler.sendEmptyMessage(DELETEFAIL);
                }
            });
        } else {
            // The id travels in the query string, e.g. ...?allCreditApplicationAttachmentId=57,
            // with a null body.
            String uri = ConstantValues.uri.DELETEMETL + "?allCreditApplicationAttachmentId=" + photo.id;
            okHttp.post(uri, null, DELETE, new OkStringCallBack(PreviewPhotoActivity.this) {
                @Override
                public void onResponse(Object tag, Response response, String t) {
                    PromptManager.closeProgressDialog();

                    // isArchives "0" parses the reply as an array and reads its first entry; any
                    // other value parses a single ResultInfo object.
                    if (info.isArchives.equals("0")) {
                        ResultInfo[] result = GsonUtils.jsonToBean(t, ResultInfo[].class);
                        boolean status = result[0].Status;
                        String message = result[0].Message;
                        if (status) {
                            handler.sendMessage(handler.obtainMessage(DELETESUCCESS, photo));
                        } else {
                            handler.sendMessage(handler.obtainMessage(DELETEFAIL, message));
                        }
                    } else {
                        ResultInfo result = GsonUtils.jsonToBean(t, ResultInfo.class);
                        boolean status = result.Status;
                        String message = result.Message;
                        if (status) {
                            handler.sendMessage(handler.obtainMessage(DELETESUCCESS, photo));
                        } else {
                            handler.sendMessage(handler.obtainMessage(DELETEFAIL, message));
                        }
                    }
                }

                @Override
                public void onFailure(Object tag, IOException e) {
                    PromptManager.closeProgressDialog();
                    handler.sendEmptyMessage(DELETEFAIL);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels delete requests by tag before teardown, so their callbacks no longer run against
        // a destroyed screen.
        okHttp.cancelTag(DELETE);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_image_rotate_left:
                // photoView is assigned when rotate mode starts; these buttons sit in the rorate
                // container, which is shown only in that mode.
                rotatePhoto(photoView, true);
                break;
            case R.id.iv_image_rotate_right:
                rotatePhoto(photoView, false);
                break;
            case R.id.iv_help:
                showDeleteDialog();
                break;
            case R.id.top_back:
                AppManager.getAppManager().finishActivity(this);
                break;
            case R.id.tv_toolbar_left:
                // The label marks the mode: in rotate mode it reads the cancel text and undoes
                // unsaved turns, otherwise it closes the screen.
                if ("取消".equals(cancel.getText())) {
                    toRotateUpdateView(false);
                } else {
                    AppManager.getAppManager().finishActivity(this);
                }
                break;
            case R.id.top_right_2:
                //屏幕旋转
                toRotateUpdateView(true);
                break;
            case R.id.tv_top_right:
                //屏幕旋转保存
                saveImage();
                break;
            default:
                break;
        }
    }


    /**
     * 向左或向右旋转照片90度
     */
    private void rotatePhoto(PhotoView view, boolean isLeft) {
        // Adds or subtracts 90 from rotateAngele and turns the view by the same step; e.g. three
        // right turns give 90, 180, 270 and a fourth gives 360 % 360 = 0, while the view just
        // keeps turning.
        float angle = 0;
        if (isLeft) {
            angle = -90;
        } else {
            angle = 90;
        }
        rotateAngele += angle;
        rotateAngele = rotateAngele % 360;
        view.setRotationBy(angle);
    }

    /**
     * 设置允许旋转的view
     */
    private PhotoView photoView;

    /**
     * 根据屏幕状态管理view 的变化
     *
     * @param isRotate
     */
    private void toRotateUpdateView(boolean isRotate) {
        // Switches rotate mode on or off; entering snapshots rotateAngele into mRotateAngele so
        // leaving can undo unsaved turns.
        this.isRotate = isRotate;
        // A locked pager stops swiping while a photo is being rotated.
        pager.setLocked(this.isRotate);
        if (isRotate) {
            //转为可以旋转模式
            mRotateAngele = rotateAngele;

            // currentView comes from setPrimaryItem, so this is the PhotoView of the page on
            // screen.
            photoView = (PhotoView) currentView.findViewById(R.id.item_page_image);
            cancel.setText("取消");
            textRight.setVisibility(View.VISIBLE);
            imgeRight2.setVisibility(View.GONE);
            imgeRigth.setVisibility(View.GONE);
            rorate.setVisibility(View.VISIBLE);
            // Hides the bottom caption and makes sure the toolbar is shown, since an earlier tap
            // may have hidden it.
            bottomOutAnim(bottom);
            topInAnim(toolbar);

        } else {
            //转为非可旋转模式
            cancel.setText("关闭");
            textRight.setVisibility(View.GONE);
            imgeRight2.setVisibility(View.VISIBLE);
            // Leaving rotate mode shows delete again only if canDelete allows it for the shown
            // page.
            imgeRigth.setVisibility(canDelete(currentPosition) ? View.VISIBLE : View.GONE);
            rorate.setVisibility(View.GONE);
            bottomInAnim(bottom);
            // Undo: turning by snapshot minus current restores the view, e.g. entering at 0 and
            // turning right twice gives 180, so the view turns by -180 and rotateAngele returns to
            // 0.
            photoView.setRotationBy(mRotateAngele - rotateAngele);
            rotateAngele = mRotateAngele;
        }

    }

    /**
     * 点击photoview控制开关
     */
    private void showLayoutInfo() {
        // Toggles both bars together and records the new state in isLayoutShow.
        if (isLayoutShow) {
            startOutAnim(toolbar, bottom);
            isLayoutShow = false;
        } else {
            startInAnim(toolbar, bottom);
            isLayoutShow = true;
        }

    }

    private void startOutAnim(final View top, final View bottom) {
        topOutAnim(top);
        bottomOutAnim(bottom);
    }


    private void startInAnim(final View top, final View bottom) {
        topInAnim(top);
        bottomInAnim(bottom);
    }

    /**
     * imgeRight2 is enabled whenever the toolbar is brought in and disabled in topOutAnim, so the
     * rotate button takes no clicks while the toolbar is hidden.
     */
    private void topInAnim(final View top) {
        imgeRight2.setEnabled(true);
        // Animates only when the view is not already visible, so repeated calls do not replay;
        // visibility is set when the animation ends.
        if (top.getVisibility() != View.VISIBLE) {
            top.clearAnimation();
            top.startAnimation(inTopAnim);
            // The Animation object is shared, so each call replaces its listener with one bound to
            // the given view.
            inTopAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    top.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void bottomInAnim(final View bottom) {
        if (bottom.getVisibility() != View.VISIBLE) {
            bottom.clearAnimation();
            bottom.startAnimation(inBottomAnim);
            inBottomAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bottom.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        }
    }

    private void topOutAnim(final View top) {
        imgeRight2.setEnabled(false);
        if (top.getVisibility() != View.GONE) {
            top.clearAnimation();
            top.startAnimation(outTopAnim);
            outTopAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    top.setVisibility(View.GONE);
                }
            });
        }
    }

    private void bottomOutAnim(final View bottom) {
        // Same pattern as the other helpers: skip if already gone, hide the view when the
        // animation ends.
        if (bottom.getVisibility() != View.GONE) {
            bottom.clearAnimation();
            bottom.startAnimation(outBottomAnim);
            outBottomAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bottom.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        }
    }

    /**
     * 保存图片
     */
    private void saveImage() {
        // Rotation and file writing run on the AsyncTask's background thread; SavaTask restores
        // the toolbar when it finishes.
        new SavaTask().execute();
    }


    /**
     * 图片跳转变化
     */
    private ViewPager.OnPageChangeListener pageChange = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {
            // Keeps captions, buttons and currentPosition in step with the page swiped to.
            updateView(arg0);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    private void updateView(int position) {
        //如果不是一张照片就是重新加载旋转角度
        if (!StringUtil.isSame(picId, datas.get(position).id)) {
            // Returning to the photo saved last restores its saved angle, so a further save
            // rotates its source file by the total angle; any other photo starts at 0.
            rotateAngele = 0;
        } else {
            rotateAngele = picAngele;
        }

        // The title is one-based, e.g. position 2 of 5 photos shows "3 / 5".
        title.setText((position + 1) + " / " + datas.size());
        if (isPreview) {
            photoName.setText(datas.get(position).photoName);
        } else {
            // Outside preview mode info must be set, since its attachment name prefixes the photo
            // name.
            photoName.setText(info.getAttachmentName() + " (" + datas.get(position).photoName + ")");
        }
        photoTime.setText("拍摄时间：" + datas.get(position).phtotoTime);
        // Rotation is offered only for non-server photos outside preview mode.
        if (datas.get(position).imageType == 2||isPreview) {
            imgeRight2.setVisibility(View.GONE);
            //图片类别为服务器影像
        } else {
            imgeRight2.setVisibility(View.VISIBLE);
        }
        //如果照片不是上传时候用户的则不能删除
        if (canDelete(position)) {
            // A deletable photo still hides the delete button while rotate mode is on.
            imgeRigth.setVisibility(isRotate ? View.GONE : View.VISIBLE);
        } else {
            imgeRigth.setVisibility(View.GONE);
        }
        // Set last; the delete dialog and the handler rely on it naming the shown page.
        currentPosition = position;
    }

    /**
     * A photo may be deleted only by the user who uploaded it, and not when either preview extra
     * is set; UploadPerson must be non-null.
     */
    private boolean canDelete(int position) {
        return datas.get(position).UploadPerson.equals(userId) && !isPreview
                && !getIntent().getBooleanExtra("Preview", false);
    }


    /**
     * 图片浏览适配器
     */
    private class ImageAdapter extends PagerAdapter implements PhotoViewAttacher.OnViewTapListener {
        private LayoutInflater inflater;
        private Context context;

        ImageAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Pages are keyed by their own root view, so destroying a page just detaches that view.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        /**
         * Builds a page: inflates without attaching, starts the image load with a spinner, then
         * adds the view to the container and returns it as the key.
         */
        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
            assert imageLayout != null;
            PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.item_page_image);
            // Zoom can go down to 0.8; taps go to the activity's onViewTapListener, not to this
            // adapter's empty onViewTap.
            imageView.setMinimumScale(0.8f);
            //设置PhotoView 的点击事件
            imageView.setOnViewTapListener(onViewTapListener);

            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.item_pager_loading);
            String path;
            Photo photo = datas.get(position);
            if (photo.imageType == 1) {
                path = "file://" + photo.RawURL;
            } else {

                if (photo.RawURL.contains("http")) {
                    path = photo.RawURL;
                } else {
                    path = ConstantValues.HOST + photo.RawURL;
                }
            }

            // The spinner shows when loading starts and hides on failure or completion.
            ImageLoader.getInstance().displayImage(path, imageView, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    spinner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    spinner.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
                    spinner.setVisibility(View.GONE);
                }
            });
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Parcelable saveState() {
            return null;
        }


        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, which a
            // delete needs because later items shift down one index.
            return POSITION_NONE;
        }

        @Override
        public void onViewTap(View arg0, float arg1, float arg2) {
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Records the page on screen for rotate mode.
            currentView = (View) object;
            super.setPrimaryItem(container, position, object);
        }
    }

    /**
     * Taps toggle the bars only outside rotate mode.
     */
    private final PhotoViewAttacher.OnViewTapListener onViewTapListener = new PhotoViewAttacher.OnViewTapListener() {
        @Override
        public void onViewTap(View view, float x, float y) {
            if (!isRotate) {
                showLayoutInfo();
            }
        }
    };


    /**
     * Rotates the shown photo's source file by rotateAngele, writes a new JPEG, updates the
     * database row and broadcasts the new path; onPostExecute then leaves rotate mode.
     */
    private class SavaTask extends AsyncTask<Void, Void, Void> {
        /**
         * Set only after the file is written, the row updated and the broadcast sent;
         * onPostExecute reads it to pick the toast.
         */
        private boolean saveOk = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //加载中状态
            PromptManager.showProgressDialog(PreviewPhotoActivity.this, null, "保存中");
        }

        @Override
        protected Void doInBackground(Void... voids) {


            FileOutputStream fos = null;
            //当前 位置
            Photo photo = datas.get(pager.getCurrentItem());
            String path = "";
            String deletePicPath = "";
            // Saving the same photo again: read the source kept in picPath and delete the previous
            // rotated output, now in photo.RawURL, because rotateAngele is the total angle from
            // that source.
            if (StringUtil.isSame(picId, photo.id)) {
                //相同，则从picPath读取
                //如果角度变化就是  上个的路径
                path = picPath.replace("file://", "");
                deletePicPath = photo.RawURL;
            } else {
                // A different photo: the previously recorded path, if any, becomes the file to
                // delete, and tracking moves to this photo with its current file as source and the
                // saved angle reset.
                if (StringUtil.isNotEmpty(picPath)) {
                    deletePicPath = picPath.replace("file://", "");
                }
                picId = photo.id;
                picAngele = 0;
                picPath = photo.RawURL;
                path = photo.RawURL;
            }

            // Null when the file cannot be decoded, in which case nothing is written and saveOk
            // stays false.
            Bitmap rawBmp = loadRawImage(path);
            if (rawBmp != null) {
                int w = rawBmp.getWidth();
                int h = rawBmp.getHeight();
                Matrix matrix = new Matrix();
                // Rotation is about the bitmap centre; createBitmap fits the bounds of the result,
                // so a 4000x3000 image turned 90 degrees comes out 3000x4000.
                matrix.postRotate(rotateAngele, w / 2, h / 2);
                Bitmap newBmp = rotateImage(rawBmp, w, h, matrix, 1.0f);
                if (newBmp != null) {
                    // Output goes to a new file from FileUtils; the source file is not
                    // overwritten.
                    File tmpFile = FileUtils.CreateImageFile(PreviewPhotoActivity.this);
                    try {
                        fos = new FileOutputStream(tmpFile);
                        newBmp.compress(Bitmap.CompressFormat.JPEG, 95, fos);
                        // The in-memory Photo now points at the new file, which the next save of
                        // this photo deletes.
                        photo.RawURL = tmpFile.getAbsolutePath();
                        //更新文件大小
                        if (tmpFile.exists()) {
                            // The database row for this numeric id gets the new path and the size
                            // in bytes as a string.
                            Credit credit = new Credit();
                            credit.id = Integer.parseInt(photo.id);
                            credit.filePath = tmpFile.getAbsolutePath();
                            credit.Photosize = tmpFile.length() + "";
                            // The hash covers size, longitude and latitude joined by bars, e.g.
                            // "204800|lon|lat".
                            credit.PhotoMd5Hash = CharUtil.makeMD5(credit.Photosize + "|" + photo.longitude + "|" + photo.latitude);
                            dao.update(credit);
                            //发送更新广播
                            Intent intent = new Intent("com.fenrevan.finaassistant.action.upload.update");
                            // Listeners get the id, pager index and new path so they can refresh
                            // their own copy.
                            intent.putExtra("id", Integer.parseInt(photo.id));
                            intent.putExtra("index", pager.getCurrentItem());
                            intent.putExtra("uri", tmpFile.getAbsolutePath());
                            LocalBroadcastManager.getInstance(PreviewPhotoActivity.this).sendBroadcast(intent);
                            //删除图片
                            if (StringUtil.isNotEmpty(deletePicPath)) {
                                // Removes the file chosen above only after the new file and row
                                // are in place.
                                FileUtils.deleteFile(deletePicPath);
                            }
                            // Remembers the saved angle so updateView can restore it when the user
                            // comes back to this photo.
                            picAngele = rotateAngele;
                            saveOk = true;
                        }
                    } catch (Exception e) {
                        // The dialog is closed here and again in onPostExecute; saveOk stays false
                        // so the failure path runs.
                        PromptManager.closeProgressDialog();
                        e.printStackTrace();
                    } finally {
                        try {
                            if (fos != null) {
                                fos.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Both bitmaps are freed whether the write succeeded or failed.
                        newBmp.recycle();
                        rawBmp.recycle();
                    }
                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            //关闭加载框
            PromptManager.closeProgressDialog();
            // On failure toRotateUpdateView(false) undoes the unsaved turns and leaves rotate
            // mode.
            if (!saveOk) {
                PromptManager.showToast(PreviewPhotoActivity.this, "保存失败");
                toRotateUpdateView(false);
                return;
            }
            PromptManager.showToast(PreviewPhotoActivity.this, "保存成功");
            // On success the mode is left by hand instead of through toRotateUpdateView(false), so
            // the view keeps the rotation just saved.
            isRotate = false;
            pager.setLocked(isRotate);
            cancel.setText("关闭");
            textRight.setVisibility(View.GONE);
            imgeRight2.setVisibility(View.VISIBLE);
            imgeRigth.setVisibility(canDelete(currentPosition) ? View.VISIBLE : View.GONE);
            rorate.setVisibility(View.GONE);
            bottomInAnim(bottom);
        }
    }

    /**
     * 加载原图
     *
     * @return Bitmap 原图
     */
    private Bitmap loadRawImage(String path) {

        // Decodes the file at path, falling back to a downsampled decode on OutOfMemoryError;
        // returns null if decoding fails.
        Bitmap tmpBmp = null;

        try {
            // Full-size decode first; BitmapFactory returns null for a file it cannot read.
            tmpBmp = BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();

            // Reads only the image dimensions into opts, so the second decode can be downsampled.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // 只读取图片尺寸
            BitmapFactory.decodeFile(path, opts);

            // Target size is the screen size stored in preferences, 0 when not stored; see
            // calculateInSampleSize for that case.
            opts.inSampleSize = calculateInSampleSize(opts,
                    Preferences.getInt(this, "UserInfo", "WIDTHPIXELS", 0),
                    Preferences.getInt(this, "UserInfo", "HEIGHTPIXELS", 0));

            opts.inJustDecodeBounds = false;

            tmpBmp = BitmapFactory.decodeFile(path, opts);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tmpBmp;
    }


    /**
     * Applies matrix, scaled by scale, to the whole bitmap; each OutOfMemoryError retries with a
     * smaller scale.
     */
    private Bitmap rotateImage(Bitmap bm, int width, int height, Matrix matrix, float scale) {

        // 获得图片的宽高
        int scaleWidth = (int) (width * scale);
        int scaleHeight = (int) (height * scale);
        // Ends the retries: after about ten drops the truncated size reaches 0 and null is
        // returned.
        if (scaleWidth <= 0 || scaleHeight <= 0) {
            return null;
        }


        Bitmap resizedBitmap = null;
        try {
            // Copies the matrix so the caller's is not changed; the scale is applied after the
            // rotation.
            Matrix scaleMatrix = new Matrix(matrix);
            scaleMatrix.postScale(scale, scale);
            // 创建一个bitmap
            resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, scaleMatrix, true); // 旋转图片
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
            // Each retry lowers scale by 0.1. scale is applied to the matrix over the whole bitmap,
            // so 0.9 on a 4000x3000 bitmap gives a 3600x2700 result before rotation.
            return rotateImage(bm, width, height, matrix, scale - 0.1f);
        }

        return resizedBitmap;
    }

    /**
     * 获取图片的压缩比
     *
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Returns a power of two for inSampleSize from outWidth and outHeight; e.g. 8000x6000
        // against 1080x1920 halves to 4000 and 3000, and since 3000/1 > 1920 the factor becomes 2,
        // then 3000/2 = 1500 stops it at 2.
        int height = options.outHeight;
        int width = options.outWidth;

        int inSampleSize = 1;

        // An image no larger than the request on both sides keeps a factor of 1.
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = height / 2;
            final int widthRatio = width / 2;

            // Both halves must exceed the request to double again; with reqWidth and reqHeight
            // both 0, halves of 4000 and 3000 reach 4096 before 3000/4096 truncates to 0.
            while ((heightRatio / inSampleSize) > reqHeight && (widthRatio / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
