/*
 * Shows the photos of one attachment category in three tabs: index 0 holds photos already on the
 * server, 1 holds photos saved locally and waiting for upload, and 2 holds local photos whose
 * upload failed. The server list comes back through the okHttp callback, the two local lists are
 * read from CreditDao on worker threads, and screen updates go through mHandler messages (0
 * removes one local photo, 1 ends a delete, 10 redraws). A local broadcast receiver follows
 * upload-service events and edits the lists in step. The flags isMotegage and isPatch pick the
 * endpoints, DAO queries, JSON shapes and saved fields, with isMotegage checked first. onCreate
 * must read the intent before building views, because initView reads the flags and info.
 */
package com.ui.visual.apply.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.image.ChoiceImageMainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.db.CreditDao;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.Attachment;
import com.fenrevan.finaassistant.entity.AttachmentSampleImage;
import com.fenrevan.finaassistant.entity.Credit;
import com.fenrevan.finaassistant.entity.Photo;
import com.fenrevan.finaassistant.entity.PreviewInfo;
import com.fenrevan.finaassistant.entity.ResultInfo;
import com.fenrevan.finaassistant.entity.UploadPhoto;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.DateUtil;
import com.fenrevan.finaassistant.utils.FileUtils;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.ImageOptions;
import com.fenrevan.finaassistant.utils.Network;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.adapter.MaterialPhotoAdapterNew;
import com.ui.visual.apply.bean.CarPhoto;
import com.ui.visual.apply.bean.Patch;
import com.ui.visual.apply.bean.PatchUpload;
import com.ui.visual.photooptimize.activity.MaterialPhotographUploadListActivity;
import com.ui.visual.upload.UploadActivity;
import com.ui.visual.upload.UploadService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;

public class MaterialPhotoActivityNew extends BaseActivity implements TransitionLayout.ReloadListener {
    /**
     * Request tags: callBack routes each response by them, and onDestroy cancels every request
     * started under them.
     */
    private static final String GET_DATA = "MaterialPhotoActivity.GET_DATA";
    private static final String DELETE = "MaterialPhotoActivity.Delete";
    private static final String COMMIT = "MaterialPhotoActivity.Commit";

    /**
     * Read from preferences with an empty default; it marks every local photo as owned by the
     * current user and limits select-all to photos with this uploader.
     */
    public String userId;
    public boolean isEdit;//是否可编辑
    /**
     * Defaults to true when the extra is absent; when false, the take-photo icon and the bottom
     * button are hidden.
     */
    public boolean CanAdd;//能否添加照片
    public boolean isPreview;//是否是预览列表
    public boolean isSignInfo;//是否是合同信息
    public boolean isMotegage;
    /**
     * Patch mode: photos are tied to patchItem's notice id, the server list is filtered by
     * attachment name, and tab 0 gets a "提交补件" button.
     */
    public boolean isPatch;
    private ToolBarUtil barUtil;
    private TransitionLayout transitionLayout;
    private TextView speed, upload, succsess, wait, fail;
    private View material_photo_rl_speed, material_photo_ll_top, material_photo_rl_upload;
    private ListView listView;
    /**
     * Index order matches the tab index used by change, setTop and curIndex: 0 uploaded, 1
     * waiting, 2 failed.
     */
    private TextView[] tvs = new TextView[3];
    private MaterialPhotoAdapterNew adapter;
    public PreviewInfo info;
    public AttachmentSampleImage attachmentSampleImage;
    public Patch.PatchItem patchItem;
    public CreditDao dao;
    /**
     * The three lists keep the same objects for the activity's lifetime; loaders clear and refill
     * them in place, and setCurrentList hands one of them to the adapter.
     */
    public ArrayList<Photo> ServicePhoto = new ArrayList<>();
    private ArrayList<Photo> LocalPhoto = new ArrayList<>();
    private ArrayList<Photo> FailPhoto = new ArrayList<>();
    /**
     * Selected tab; initView sets the first value, change updates it, and the handler and receiver
     * use it to decide which list an index or delete refers to.
     */
    public int curIndex = 0;
    /**
     * Assigned only by initPatch, so it stays null outside patch mode.
     */
    private View patch;

    @Override

    protected void onDestroy() {
        // Cancels requests under all three tags before the activity goes away, then unregisters
        // the receiver that registerBroadCast added.
        okHttp.cancelTag(GET_DATA);
        okHttp.cancelTag(DELETE);
        okHttp.cancelTag(COMMIT);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initData fills the flags and info that initView reads, and the
        // receiver is registered before getData so upload events that arrive during loading still
        // update the lists.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_material_photo_new);
        initData();
        initView();
        registerBroadCast();
        getData();
    }

    private void registerBroadCast() {
        // The six actions cover upload finish, upload progress speed, upload stop, a photo update,
        // and two delete actions; onReceive handles each one.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fenrevan.finaassistant.action.upload.finish");
        filter.addAction("com.fenrevan.finaassistant.update.attachment.delete");
        filter.addAction("com.fenrevan.finaassistant.action.upload.delete");
        filter.addAction("com.fenrevan.finaassistant.action.upload.update");
        filter.addAction("com.fenrevan.finaassistant.action.upload.speed");
        filter.addAction("com.fenrevan.finaassistant.action.upload.stop");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    private void initData() {
        userId = Preferences.getString(this, "UserInfo", "USERID", "");
        CanAdd = getIntent().getBooleanExtra("CanAdd", true);
        info = (PreviewInfo) getIntent().getSerializableExtra("PreviewInfo");
        // The sample image and patch item are taken from the extras as they are; patchItem is read
        // without a null check in patch mode only.
        attachmentSampleImage = (AttachmentSampleImage) getIntent().getExtras().get("AttachmentSampleImage");
        patchItem = (Patch.PatchItem) getIntent().getExtras().get("PatchItem");
        isPreview = getIntent().getBooleanExtra("isPreview", false);
        isSignInfo = getIntent().getBooleanExtra("isSignInfo", false);
        isMotegage = getIntent().getBooleanExtra("isMotegage", false);
        isPatch = getIntent().getBooleanExtra("isPatch", false);
        dao = new CreditDao(this);
    }

    private void initView() {
        barUtil = new ToolBarUtil(this);
        // The back icon and the take-photo icon both click through to this activity's onClick.
        barUtil.setToolBar("", R.drawable.generic_icon_back_click, this, R.drawable.signing_photos_ic_take_pohoto, this);
        // The "取消" and "全选" buttons are used only in edit mode; Edit toggles their visibility.
        barUtil.getLeft().setText("取消");
        barUtil.getRight().setText("全选");
        barUtil.getLeft().setOnClickListener(this);
        barUtil.getRight().setOnClickListener(this);

        transitionLayout = (TransitionLayout) findViewById(R.id.transitionLayout);

        succsess = (TextView) findViewById(R.id.material_photo_tv_succsess);
        wait = (TextView) findViewById(R.id.material_photo_tv_wait);
        fail = (TextView) findViewById(R.id.material_photo_tv_fail);
        speed = (TextView) findViewById(R.id.material_photo_tv_speed);

        upload = (TextView) findViewById(R.id.material_photo_tv_upload);
        material_photo_ll_top = findViewById(R.id.material_photo_ll_top);
        material_photo_rl_speed = findViewById(R.id.material_photo_rl_speed);
        material_photo_rl_upload = findViewById(R.id.material_photo_rl_upload);

        // Filling tvs here lets setTop restyle the three tabs by index.
        tvs[0] = succsess;
        tvs[1] = wait;
        tvs[2] = fail;

        listView = (ListView) findViewById(R.id.material_photo_lv);

        succsess.setOnClickListener(this);
        wait.setOnClickListener(this);
        fail.setOnClickListener(this);
        upload.setOnClickListener(this);

        // initPatch must run before the isPatch branch below calls patch.setVisibility, because it
        // is the only place that assigns patch.
        if (isPatch)
            initPatch();

        // Adding disabled or preview mode both remove the take-photo icon and the bottom button;
        // later calls to Edit(false) or setBottom can show the bottom button again.
        if (!CanAdd) {
            material_photo_rl_upload.setVisibility(View.GONE);
            barUtil.getRight1().setVisibility(View.GONE);
        }

        if (isPreview) {
            barUtil.getRight1().setVisibility(View.GONE);
            material_photo_rl_upload.setVisibility(View.GONE);
        }

        // The adapter starts without a list; noData gives it one once the first redraw message
        // arrives.
        adapter = new MaterialPhotoAdapterNew(this);
        listView.setAdapter(adapter);

        String title = getIntent().getStringExtra("title");
        // In patch mode a notice in ReattachState 1 opens on the waiting tab with the camera; any
        // other state opens on tab 0 with the camera hidden. Outside patch mode the screen opens
        // on tab 1, and tapping the title opens the help page.
        if (isPatch) {
            patch.setVisibility(View.VISIBLE);
            barUtil.getTitle().setText("补件-" + info.getAttachmentName());
            if (patchItem != null && patchItem.ReattachState == 1) {
                curIndex = 1;
            } else {
                barUtil.getRight1().setVisibility(View.GONE);
                curIndex = 0;
            }
        } else {
            curIndex = 1;
            barUtil.setFollow(R.drawable.generic_icon_question_click, this);
            if (StringUtil.isEmpty(title))//没有传入标题时使用材料名称
                barUtil.getTitle().setText(info.getAttachmentName());
            else
                barUtil.getTitle().setText(title);
        }

        // The local list is still empty at this point because it loads later on a worker thread,
        // so this always shows the empty text first.
        if (LocalPhoto == null || LocalPhoto.size() == 0) {
            speed.setText("暂无材料上传");
        }
    }

    /**
     * Fills the patch header from patchItem, which must not be null here; the image loads from
     * OriginalFileUrl.
     */
    private void initPatch() {
        patch = findViewById(R.id.patch_list_item);

        ImageView image = (ImageView) findViewById(R.id.patch_list_iv_image);
        TextView name = (TextView) findViewById(R.id.patch_list_tv_name);
        TextView patchType = (TextView) findViewById(R.id.patch_list_tv_patch_type);
        TextView createTime = (TextView) findViewById(R.id.patch_list_tv_create_time);
        TextView patchDes = (TextView) findViewById(R.id.patch_list_tv_patch_des);

        ImageLoader.getInstance().displayImage(patchItem.OriginalFileUrl, image, ImageOptions.OPTION1);
        name.setText(patchItem.AttachmentClass);
        // ReattachType 1 is labelled as overwrite, and any other value as add.
        patchType.setText(patchItem.ReattachType == 1 ? "补件方式：覆盖" : "补件方式：新增");
        // The server timestamp uses the 'T' separator form and is reformatted to minutes for
        // display.
        createTime.setText("创建时间：" + DateUtil.format(patchItem.CreateDateTime, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm"));
        patchDes.setText(StringUtil.isEmpty(patchItem.Comment) ? "补件说明：" : "补件说明：" + patchItem.Comment);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.toolbar_iv_back:
                finish();
                break;
            case R.id.material_photo_tv_succsess:
                change(0);
                break;
            case R.id.material_photo_tv_wait:
                change(1);
                break;
            case R.id.material_photo_tv_fail:
                change(2);
                break;
            case R.id.material_photo_tv_upload:
                // The bottom button's action is chosen by its current label, which Edit and
                // setBottom set; if any label string changes, these comparisons must change with
                // it.
                String text = upload.getText().toString();
                if (text.equals("立即上传")) {
                    uploadPhoto();
                } else if (text.equals("删除")) {
                    deletePhoto();
                } else if (text.equals("提交补件")) {
                    commitPatch();
                }
                break;
            case R.id.toolbar_tv_left:
                Edit(false);
                break;
            case R.id.toolbar_iv_right1:
                // For overwrite patches the camera is blocked while waiting photos remain, so that
                // uploads and new shots cannot mix.
                if (isPatch && patchItem.ReattachType == 1 && LocalPhoto != null && LocalPhoto.size() > 0) {//覆盖方式的补件还有待上传照片时不能拍摄
                    PromptManager.showKownDialog(this, "该补件有未上传照片，不能拍摄", "我知道了");
                    return;
                }
                takePhoto();
                break;
            case R.id.toolbar_ll_title:
                // The help page is opened even without a sample, with an empty
                // AttachmentSampleImage.
                if (attachmentSampleImage == null) {
                    attachmentSampleImage = new AttachmentSampleImage();
                }
                intent = new Intent(this, AttachmentHelpActivity.class);
                intent.putExtra("AttachmentSampleImage", attachmentSampleImage);
                startActivity(intent);
                break;
            case R.id.toolbar_tv_right:
                choiceAll(false);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves edit mode first; only a second press closes the screen.
        if (isEdit) {
            Edit(false);//点击返回，首先判断是否是编辑状态，是就退出编辑状态
        } else {
            finish();
        }
    }

    /**
     * 重新加载数据
     */
    @Override
    public void reload() {
        // Shows the loading state and refetches all three lists; TransitionLayout calls this from
        // its reload view.
        transitionLayout.showLoading();
        getData();
    }

    /**
     * 全选和全不选
     */
    public void choiceAll(boolean click) {
        // Counts the selected rows. With click false the method toggles: if every row is selected
        // it clears them and shows "全选", otherwise it selects only rows whose UploadPerson equals
        // userId and shows "全不选". With click true it only syncs the label. An empty list counts as
        // all selected, because 0 equals 0.
        int count = 0;
        for (int i = 0; i < adapter.lists.size(); i++) {
            if (adapter.lists.get(i).isPressLong) {
                count += 1;
            }
        }
        if (count == adapter.lists.size()) {
            if (!click) {
                for (int i = 0; i < adapter.lists.size(); i++) {
                    adapter.lists.get(i).isPressLong = false;
                }
                barUtil.getRight().setText("全选");
            } else {
                barUtil.getRight().setText("全不选");
            }
        } else {
            if (!click) {

                for (int i = 0; i < adapter.lists.size(); i++) {
                    // Rows uploaded by someone else are never selected here. For example, with 3
                    // rows of which 2 are the user's own, the count after selecting is 2, not 3.
                    if (adapter.lists.get(i).UploadPerson.equals(userId)) {
                        adapter.lists.get(i).isPressLong = true;
                    }
                }
                barUtil.getRight().setText("全不选");
            } else {
                barUtil.getRight().setText("全选");
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 编辑
     */
    public void Edit(boolean flag) {
        // With true, hides back and camera, shows cancel and select-all, and turns the bottom
        // button into "删除". With false, clears every selection and rebuilds the normal bar; the
        // later checks below override the earlier ones.
        if (flag) {
            barUtil.getBack().setVisibility(View.GONE);
            barUtil.getLeft().setVisibility(View.VISIBLE);
            barUtil.getRight().setVisibility(View.VISIBLE);
            barUtil.getRight1().setVisibility(View.GONE);
            upload.setText("删除");
            material_photo_rl_upload.setVisibility(View.VISIBLE);
        } else {
            for (int i = 0; i < adapter.lists.size(); i++) {
                adapter.lists.get(i).isPressLong = false;
            }
            adapter.notifyDataSetChanged();
            barUtil.getBack().setVisibility(View.VISIBLE);
            barUtil.getLeft().setVisibility(View.GONE);
            barUtil.getRight().setVisibility(View.GONE);
            if (CanAdd) {
                // On the patch uploaded tab, the normal bottom action is submitting the patch, not
                // uploading.
                if (isPatch && curIndex == 0) {
                    upload.setText("提交补件");
                } else {
                    upload.setText("立即上传");
                }
                material_photo_rl_upload.setVisibility(View.VISIBLE);
                barUtil.getRight1().setVisibility(View.VISIBLE);
            } else {
                material_photo_rl_upload.setVisibility(View.GONE);
                barUtil.getRight1().setVisibility(View.GONE);
            }

            // The patch state overrides the CanAdd result: only ReattachState 1 keeps the bottom
            // button.
            if (isPatch) {
                if (patchItem.ReattachState == 1) {
                    material_photo_rl_upload.setVisibility(View.VISIBLE);
                } else {//其他补件状态隐藏底部按钮
                    material_photo_rl_upload.setVisibility(View.GONE);
                }
            }

            // The failed tab is checked last, so it hides both controls whatever was decided
            // above.
            if (curIndex == 2) {//失败的时候不能再去上传了
                barUtil.getRight1().setVisibility(View.GONE);
                material_photo_rl_upload.setVisibility(View.GONE);
            }
        }
        // Set last; change() refuses to switch tabs while this is true.
        isEdit = flag;
    }

    /**
     * 上传图片
     */
    private void uploadPhoto() {
        // An empty waiting list only shows a notice. On Wi-Fi the upload starts right away; on
        // another connection a confirm dialog asks first; with no connection a toast is shown.
        if (LocalPhoto.size() == 0) {
            PromptManager.showKownDialog(this, "当前没有需要上传的图片", "我知道了");
        } else {
            if (Network.isConnected(this) && Network.isWifiAvailable(this)) {
                //在wifi环境下直接上传
                if (isPatch) {
                    // Patch uploads go through the upload list screen with request code 200, and
                    // ReattachState 2 opens that screen in preview mode. Other modes open
                    // UploadActivity without waiting for a result.
                    Intent intent = new Intent(this, MaterialPhotographUploadListActivity.class);
                    intent.putExtra("data", info);
                    intent.putExtra("PatchItem", patchItem);
                    intent.putExtra("uploadType", MaterialPhotographUploadListActivity.PATCH_UPLOAD);
                    if (patchItem.ReattachState == 2) {
                        intent.putExtra("isPreview", true);
                    }
                    startActivityForResult(intent, 200);
                } else {
                    Intent upload = new Intent(this, UploadActivity.class);
                    startActivity(upload);
                }
            } else if (Network.isConnected(this) && !Network.isWifiAvailable(this)) {
                // The positive button repeats the Wi-Fi branch's navigation, and the negative
                // button only closes the dialog.
                PromptManager.showSureDialog(this, "在当前网络环境中上传会耗费大量流量，建议在Wifi环境中上传", "继续上传", "等待Wifi上传", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (isPatch) {
                            Intent intent = new Intent(MaterialPhotoActivityNew.this, MaterialPhotographUploadListActivity.class);
                            intent.putExtra("data", info);
                            intent.putExtra("PatchItem", patchItem);
                            intent.putExtra("uploadType", MaterialPhotographUploadListActivity.PATCH_UPLOAD);
                            if (patchItem.ReattachState == 2) {
                                intent.putExtra("isPreview", true);
                            }
                            startActivityForResult(intent, 200);
                        } else {
                            Intent upload = new Intent(MaterialPhotoActivityNew.this, UploadActivity.class);
                            startActivity(upload);
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            } else {
                PromptManager.showToast(this, R.string.fail_message);
            }
        }
    }

    /**
     * 删除图片
     */
    private void deletePhoto() {
        // Counts the selected rows so that the dialog can state how many, and so that
        // showDeleteDialog is only reached with at least one selection.
        int count = 0;
        for (int i = 0; i < adapter.lists.size(); i++) {
            if (adapter.lists.get(i).isPressLong) {
                count += 1;
            }
        }
        if (count > 0) {
            showDeleteDialog(count);
        } else {
            PromptManager.showKownDialog(this, "请先选择要删除的照片", "我知道了");
        }
    }

    /**
     * 显示删除对话框
     */
    public void showDeleteDialog(int count) {
        // Tab 0 deletes on the server after confirmation; tab 1 deletes local rows after
        // confirmation unless an upload is running; tab 2 deletes local rows at once with no
        // dialog.
        String msg = "您确定删除这" + count + "项吗？\n删除后将无法恢复";
        if (curIndex == 0) {
            PromptManager.showSureDialog(this, msg, "确定", "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Mortgage and patch endpoints take a JSON array of ids in the body. Other
                    // modes take ids joined by commas, for example ids a and b give "a,b" once the
                    // trailing comma is cut.
                    if (isMotegage || isPatch) {
                        JSONArray datas = new JSONArray();
                        for (int i = 0; i < adapter.lists.size(); i++) {
                            if (adapter.lists.get(i).isPressLong) {
                                datas.put(adapter.lists.get(i).id);
                            }
                        }
                        deleteServer(datas.toString());
                    } else {
                        String params = "";
                        for (int i = 0; i < adapter.lists.size(); i++) {
                            if (adapter.lists.get(i).isPressLong) {
                                params += adapter.lists.get(i).id + ",";
                            }
                        }
                        // deletePhoto only calls this with at least one selected row, so params
                        // ends with a comma for substring to remove.
                        params = params.substring(0, params.length() - 1);
                        deleteServer(params);
                    }
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else if (curIndex == 1) {
            PromptManager.showSureDialog(this, msg, "确定", "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Local rows must not be removed while UploadService reports an upload in
                    // progress, so the user is told to retry later.
                    if (UploadService.isUploading) {
                        PromptManager.showKownDialog(MaterialPhotoActivityNew.this, "照片正在上传中，请稍后操作", "我知道了");
                        return;
                    }
                    deleteMaterail();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            deleteMaterail();
        }
    }

    /**
     * Queues one message 0 for each selected row and then one message 1. The handler runs them in
     * order, so the redraw follows all removals, and nothing is removed from the list while this
     * loop walks it.
     */
    private void deleteMaterail() {
        for (int i = 0; i < adapter.lists.size(); i++) {
            Photo photo = adapter.lists.get(i);
            if (adapter.lists.get(i).isPressLong) {
                sendDeleteMessage(photo, false);
            }
        }
        Message message = new Message();
        message.what = 1;
        mHandler.sendMessage(message);
    }

    /**
     * With sendM true, message 1 is also scheduled 100 ms later, which lets a caller delete a
     * single photo and get the same end-of-delete redraw.
     */
    public void sendDeleteMessage(Photo photo, boolean sendM) {
        Message message = new Message();
        message.what = 0;
        message.obj = photo;
        mHandler.sendMessage(message);
        if (sendM) {
            mHandler.sendEmptyMessageDelayed(1, 100);
        }
    }

    /**
     * 调用接口删除服务器端数据
     */
    public void deleteServer(String params) {
        // Shows a progress dialog that callBack closes in both its DELETE success and failure
        // branches. Mortgage and patch post JSON to their own endpoints; other modes append the id
        // list to the URL.
        PromptManager.showProgressDialog(this, null, "删除中...");
        if (isMotegage) {
            okHttp.postJson(ConstantValues.uri.DELETEMORTGAGEPHOTO, params, DELETE, callBack);
        } else if (isPatch) {
            okHttp.postJson(ConstantValues.uri.DELETEPATCHUPLOAD, params, DELETE, callBack);
        } else {
            okHttp.post(ConstantValues.uri.DELETEMETLS + params, null, DELETE, callBack);
        }
    }

    /**
     * 提交补件
     */
    private void commitPatch() {
        // Posts the patch notice id; the COMMIT branch of callBack clears local copies and closes
        // the screen on success.
        PromptManager.showProgressDialog(this, null, "提交中...");
        okHttp.post(ConstantValues.uri.COMMITPATCHUPLOAD + patchItem.CreditApplicationAttachmentReattachNoticeId, null, COMMIT, callBack);
    }


    /**
     * 更改分类
     */
    private void change(int index) {
        // Restyles the bottom and top bars for the new index before storing it, then shows that
        // index's list.
        if (isEdit) return;//编辑状态下，不能更换状态
        if (curIndex == index) return;//已经在当前页面了
        setBottom(index);
        setTop(index);
        curIndex = index;
        setCurrentList(curIndex);
    }

    /**
     * 更新顶部状态
     */
    private void setTop(int index) {
        // The selected tab gets the highlighted colours and the other two get the plain ones.
        for (int i = 0; i < tvs.length; i++) {
            if (index == i) {
                tvs[i].setTextColor(Color.parseColor("#ffffff"));
                tvs[i].setBackgroundColor(Color.parseColor("#46afff"));
            } else {
                tvs[i].setTextColor(Color.parseColor("#808080"));
                tvs[i].setBackgroundColor(Color.parseColor("#ffffff"));
            }
        }
    }

    /**
     * 更新底部状态
     */
    private void setBottom(int index) {
        // Patch rules: tab 0 shows submit only in ReattachState 1; tab 1 shows upload unless
        // ReattachState is 2; tab 2 hides the button. Outside patch mode only tab 1 shows the
        // upload button.
        if (isPatch) {
            if (index == 0 && patchItem.ReattachState == 1) {//已上传列表，可提交补件
                upload.setText("提交补件");
                material_photo_rl_upload.setVisibility(View.VISIBLE);
            } else if (index == 1) {//待上传列表
                upload.setText("立即上传");
                if (patchItem.ReattachState == 2) {
                    material_photo_rl_upload.setVisibility(View.GONE);
                } else {
                    material_photo_rl_upload.setVisibility(View.VISIBLE);
                }
            } else {//其他列表不显示底部按钮
                material_photo_rl_upload.setVisibility(View.GONE);
            }
        } else {
            if (index == 1) {//其他情况只有待上传才能进行上传操作
                material_photo_rl_upload.setVisibility(View.VISIBLE);
                upload.setText("立即上传");
            } else {
                material_photo_rl_upload.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps a tab index to its list; any index other than 0, 1 or 2 does nothing.
     */
    public void setCurrentList(int index) {
        switch (index) {
            case 0:
                noData(ServicePhoto, index);
                break;
            case 1:
                noData(LocalPhoto, index);
                break;
            case 2:
                noData(FailPhoto, index);
                break;
        }
    }


    /**
     * A non-empty list shows content, a null list shows the reload view, and an empty list shows a
     * message chosen by mode and title. Whatever the tab, the speed bar follows the waiting list.
     */
    private void noData(ArrayList<Photo> current, int index) {
        if (current != null && current.size() > 0) {
            transitionLayout.showContent();
        } else {
            if (current == null) {
                transitionLayout.showReload();
            } else {
                String emptyText = "";
                String title = barUtil.getTitle().getText().toString();
                if (isPatch) {
                    if (index == 0) {
                        emptyText = "暂无已上传的补件";
                    } else if (index == 1) {
                        emptyText = "暂无未上传的补件";
                    } else if (index == 2) {
                        emptyText = "暂无损坏的补件";
                    }
                } else {
                    // These titles are compared as fixed strings, so the empty message depends on
                    // the exact title passed in the intent.
                    if ("《双方终签版》".equals(title) || "《借款人单签版》".equals(title)) {
                        emptyText = "暂无签约协议";
                    } else if ("借款签约照片".equals(title) || "签约快递单照片".equals(title)) {
                        emptyText = "暂无" + title;
                    } else {
                        emptyText = "暂无" + info.getAttachmentName();
                    }
                }
                transitionLayout.showEmpty(emptyText);
            }
        }
        adapter.setList(current);
        adapter.notifyDataSetChanged();
        // The speed bar shows whenever waiting photos exist, even while another tab is shown.
        if (LocalPhoto == null || LocalPhoto.size() == 0) {
            material_photo_rl_speed.setVisibility(View.GONE);
            speed.setText("暂无材料上传");
        } else {
            material_photo_rl_speed.setVisibility(View.VISIBLE);
            speed.setText("等待上传...");
        }
    }

    /**
     * The server list arrives asynchronously through callBack, and the pending and failed lists
     * are read on two worker threads, which hand them to the main thread. The screen is redrawn
     * only by message 10 from the GET_DATA response or from later broadcasts. The threads only
     * notify the adapter.
     */
    private void getData() {
        getServicePhoto();
        getLocalPhoto();
        getFaliPhoto();
    }


    /**
     * 获得服务器端数据
     */
    public void getServicePhoto() {
        // Mortgage mode: attachment type "7" maps to extension type "1" and any other type to "2".
        // An isArchives of "true" queries by customer id, and anything else by application id.
        if (isMotegage) {
            String extObjextType;
            if (info.getAttachmentType().equals("7")) {
                extObjextType = "1";
            } else {
                extObjextType = "2";
            }
            boolean isCustomer;
            if (info.isArchives.equals("true")) {
                isCustomer = true;
            } else {
                isCustomer = false;
            }
            String uri1 = ConstantValues.uri.GetServerData(isCustomer ? info.getCustomerPersonInfoId() : info.getCreditApplicationId(), info.CreditMortgageId, isCustomer, extObjextType, info.getAttachmentName());
            okHttp.get(uri1, GET_DATA, callBack);
        } else if (isPatch) {
            okHttp.get(ConstantValues.uri.GETPATCHUPLOAD + patchItem.CreditApplicationAttachmentReattachNoticeId, GET_DATA, callBack);
        } else {
            // Outside mortgage and patch modes, isArchives "true" queries by customer, "false" by
            // application, and any other value adds the contract config id.
            if ("true".equals(info.isArchives)) {
                okHttp.get(ConstantValues.uri.SERVICE_PHOTO + "?CustomerPersonInfoId=" + info.getCustomerPersonInfoId() + "&" + "AttachmentClass=" + info.getAttachmentName(), GET_DATA, callBack);
            } else if ("false".equals(info.isArchives)) {
                okHttp.get(ConstantValues.uri.SERVICE_PHOTO + "?CreditApplicationId=" + info.getCreditApplicationId() + "&" + "AttachmentClass=" + info.getAttachmentName(), GET_DATA, callBack);
            } else {
                //合同配置ID
                okHttp.get(ConstantValues.uri.SERVICE_PHOTO + "?CreditApplicationId=" + info.getCreditApplicationId() + "&" + "AttachmentClass=" + info.getAttachmentName() + "&" + "FundProductContractNameConfigId=" + info.contractConfigId, GET_DATA, callBack);
            }
        }
    }

    /**
     * 获得本地数据
     */
    private void getLocalPhoto() {
        // Status "0" marks waiting rows, matching the isuploaded "0" that savePicture stores. The
        // contract query is used only when isArchives is "0", and every other value outside "true"
        // queries by application id.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Credit> temp;
                if (isMotegage) {
                    temp = dao.queryMortgage(info.getCreditApplicationId(), info.CreditMortgageId, info.getAttachmentType(), info.getAttachmentName(), "0", userId);
                } else if (isPatch) {
                    // Logs the patch lookup keys and the number of rows returned.
                    Log.i("111", "CreditApplicationId1 : " + info.getCreditApplicationId());
                    Log.i("111", "ReattachNoticeId1 : " + patchItem.CreditApplicationAttachmentReattachNoticeId);
                    Log.i("111", "ReattachType1 : " + patchItem.ReattachType);
                    temp = dao.queryPatch(info.getCreditApplicationId(), patchItem.CreditApplicationAttachmentReattachNoticeId, info.getAttachmentType(), info.getAttachmentName(), "0", userId);
                    Log.i("111", "size : " + temp.size());
                } else {
                    if ("true".equals(info.isArchives)) {
                        temp = dao.queryAttachment(info.getCustomerPersonInfoId(), info.getAttachmentType(), info.getAttachmentName(), "0", "true", userId);
                    } else {
                        if ("0".equals(info.isArchives)) {
                            temp = dao.queryContract(info.getCreditApplicationId(), info.getContractConfigId(), info.getAttachmentType(), info.getAttachmentName(), "0");
                        } else {
                            temp = dao.queryAttachment(info.getCreditApplicationId(), info.getAttachmentType(), info.getAttachmentName(), "0", "false", userId);
                        }
                    }
                }
                setLocalPhoto(temp);
            }
        }).start();
    }

    /**
     * 获得本地失败数据
     */
    private void getFaliPhoto() {
        // Same branching as getLocalPhoto, but with status "2", which selects the rows recorded as
        // failed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Credit> temp;
                if (isMotegage) {
                    temp = dao.queryMortgage(info.getCreditApplicationId(), info.CreditMortgageId, info.getAttachmentType(), info.getAttachmentName(), "2", userId);
                } else if (isPatch) {
                    temp = dao.queryPatch(info.getCreditApplicationId(), patchItem.CreditApplicationAttachmentReattachNoticeId, info.getAttachmentType(), info.getAttachmentName(), "2", userId);
                } else {
                    if ("true".equals(info.isArchives)) {
                        temp = dao.queryAttachment(info.getCustomerPersonInfoId(), info.getAttachmentType(), info.getAttachmentName(), "2", "true", userId);
                    } else {
                        if ("0".equals(info.isArchives)) {
                            temp = dao.queryContract(info.getCreditApplicationId(), info.getContractConfigId(), info.getAttachmentType(), info.getAttachmentName(), "2");
                        } else {
                            temp = dao.queryAttachment(info.getCreditApplicationId(), info.getAttachmentType(), info.getAttachmentName(), "2", "false", userId);
                        }
                    }
                }
                setFailPhoto(temp);
            }
        }).start();
    }

    /**
     * 设置本地数据
     */
    private void setLocalPhoto(List<Credit> bean) {
        // This runs on a worker thread. The list contents are replaced in place on the main
        // thread, keeping the same list object that the adapter and the other methods hold.
        final ArrayList<Photo> loaded = new ArrayList<>();
        // Each DAO row becomes a local Photo (imageType 1) whose id is the row id as text; message
        // 0 and the upload-finish broadcast match and delete by this id.
        for (Credit credit : bean) {
            Photo photo = new Photo();
            photo.id = "" + credit.id;
            photo.imageType = 1;
            photo.RawURL = credit.filePath;
            photo.photoName = detailName(credit.filePath);
            photo.phtotoTime = credit.PhotoTime;
            photo.longitude = credit.PhotoLongitude;
            photo.latitude = credit.PhotoLatitude;
            photo.PhotoAddress = credit.PhotoAddress;
            photo.PhotoBytes = credit.Photosize;
            photo.UploadPerson = userId;//本地照片都属于当前登录人
            loaded.add(photo);
        }
        // The list is swapped on the thread that owns mHandler, so the adapter never sees a
        // half-filled list.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LocalPhoto.clear();
                LocalPhoto.addAll(loaded);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 设置本地失败数据
     */
    private void setFailPhoto(List<Credit> bean) {
        // Builds the failed list exactly as setLocalPhoto builds the waiting list, then swaps
        // FailPhoto on the handler's thread.
        final ArrayList<Photo> loaded = new ArrayList<>();
        for (Credit credit : bean) {
            Photo photo = new Photo();
            photo.id = "" + credit.id;
            photo.imageType = 1;
            photo.RawURL = credit.filePath;
            photo.photoName = detailName(credit.filePath);
            photo.phtotoTime = credit.PhotoTime;
            photo.longitude = credit.PhotoLongitude;
            photo.latitude = credit.PhotoLatitude;
            photo.PhotoAddress = credit.PhotoAddress;
            photo.PhotoBytes = credit.Photosize;
            photo.UploadPerson = userId;//本地照片都属于当前登录人
            loaded.add(photo);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                FailPhoto.clear();
                FailPhoto.addAll(loaded);
                adapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Makes a display name from a file path. After the last slash, dashes, colons and spaces are
     * removed and the result is cut to 14 characters, then ".jpg" is added if missing. For example
     * "/d/IMG-12 34:56.jpg" gives "IMG123456.jpg", and "/d/abcdefghijklmnop.jpg" gives
     * "abcdefghijklmn.jpg".
     */
    public static String detailName(String str) {
        String s;
        if (StringUtil.isNotEmpty(str)) {
            if (str.contains("/")) {
                int index = str.lastIndexOf("/");
                s = str.substring(index + 1, str.length()).replaceAll("-", "").replaceAll(":", "").replaceAll(" ", "");
                if (s.length() > 14) {
                    s = s.substring(0, 14);
                }
                if (!s.contains(".jpg")) {
                    s = s + ".jpg";
                }
            } else {
                // A path with no slash is kept whole, with ".jpg" added when absent, so "x"
                // becomes "x.jpg"; an input that StringUtil.isNotEmpty rejects gives ".jpg".
                if (str.contains(".jpg")) {
                    s = str;
                } else {
                    s = str + ".jpg";
                }
            }
        } else {
            s = ".jpg";
        }
        return s;
    }

    /**
     * 设置服务器端数据
     */
    private void setServicePhoto(List<Attachment.AttachmentCell> attachments) {
        // Clearing first means an empty or null response leaves tab 0 empty rather than stale.
        ServicePhoto.clear();
        if (attachments == null || attachments.size() == 0) return;
        // Walking from the end and inserting at the front keeps the server's order: for [A,B,C], C
        // goes in, then B at 0, then A at 0, giving [A,B,C].
        for (int temp = attachments.size() - 1; temp >= 0; temp--) {
            Attachment.AttachmentCell attach = attachments.get(temp);
            Photo photo = new Photo();
            photo.id = attach.getCreditApplicationAttachmentId();
            photo.imageType = 2;
            photo.RawURL = attach.getRawURL();
            photo.PhotoBytes = "" + attach.getPhotoBytes();
            photo.PhotoAddress = attach.getPhotoAddress();
            photo.longitude = attach.getPhotoLongitude();
            photo.latitude = attach.getPhotoLatitude();
            photo.photoName = attach.getRawFileName();
            // The 'T' of the server timestamp becomes a space, and a missing time becomes a single
            // space.
            photo.phtotoTime = StringUtil.isEmpty(attach.getPhotoTime()) ? " " : attach.getPhotoTime().replace("T", " ");
            photo.ThumbnailURL = attach.getThumbnailURL();
            photo.UploadPerson = attach.getUploadPerson();
            ServicePhoto.add(0, photo);
        }
    }

    /**
     * 设置抵押物服务器端数据
     */
    private void setServicePhoto(CarPhoto[] cars) {
        // The mortgage variant maps CarPhoto fields the same way, using FileUrl for both the raw
        // and the thumbnail URL.
        ServicePhoto.clear();
        if (cars == null || cars.length == 0) return;
        for (int temp = cars.length - 1; temp >= 0; temp--) {
            CarPhoto attach = cars[temp];
            Photo photo = new Photo();
            photo.id = attach.CreditApplicationAttachmentId;
            photo.imageType = 2;
            photo.RawURL = attach.FileUrl;
            photo.PhotoBytes = attach.PhotoBytes;
            photo.PhotoAddress = attach.PhotoAddress;
            photo.longitude = attach.PhotoLongitude;
            photo.latitude = attach.PhotoLatitude;
            photo.photoName = attach.RawFileName;
            photo.phtotoTime = StringUtil.isEmpty(attach.PhotoTime) ? " " : attach.PhotoTime.replace("T", " ");
            photo.ThumbnailURL = attach.FileUrl;
            photo.UploadPerson = attach.UploadPerson;
            ServicePhoto.add(0, photo);
        }
    }

    /**
     * Like the mortgage variant, but it keeps only entries whose AttachmentClass equals this
     * screen's attachment name, because one notice can hold several categories.
     */
    private void setPatchPhoto(PatchUpload[] pu) {
        ServicePhoto.clear();
        if (pu == null || pu.length == 0) return;
        for (int temp = pu.length - 1; temp >= 0; temp--) {
            if (pu[temp].AttachmentClass.equals(info.getAttachmentName())) {//根据AttachmentClass筛选
                PatchUpload attach = pu[temp];
                Photo photo = new Photo();
                photo.id = attach.CreditApplicationAttachmentId;
                photo.imageType = 2;
                photo.RawURL = attach.FileUrl;
                photo.PhotoBytes = attach.PhotoBytes;
                photo.PhotoAddress = attach.PhotoAddress;
                photo.longitude = attach.PhotoLongitude;
                photo.latitude = attach.PhotoLatitude;
                photo.photoName = attach.RawFileName;
                photo.phtotoTime = StringUtil.isEmpty(attach.PhotoTime) ? " " : attach.PhotoTime.replace("T", " ");
                photo.ThumbnailURL = attach.FileUrl;
                photo.UploadPerson = attach.UploadPerson;
                ServicePhoto.add(0, photo);
            }
        }
    }

    /**
     * Handles all three request tags. Callbacks reach a live activity only while its tags are not
     * cancelled in onDestroy.
     */
    private OkStringCallBack callBack = new OkStringCallBack(this) {
        @Override
        public void onResponse(Object tag, Response response, String t) {
            if (tag.equals(GET_DATA)) {
                // The mortgage list is replaced only when the array is non-empty and its first
                // element prints as non-empty; otherwise the previous ServicePhoto stays as it
                // was.
                if (isMotegage) {
                    CarPhoto[] infos = GsonUtils.jsonToBean(t, CarPhoto[].class);
                    if (infos != null && infos.length > 0 && StringUtil.isNotEmpty(infos[0].toString())) {
                        setServicePhoto(infos);
                    }
                } else if (isPatch) {
                    PatchUpload[] pu = GsonUtils.jsonToBean(t, PatchUpload[].class);
                    setPatchPhoto(pu);
                } else {
                    Attachment attachment = GsonUtils.jsonToBean(t, Attachment.class);
                    // When the data list is null the previous ServicePhoto is kept; an empty list
                    // clears it.
                    List<Attachment.AttachmentCell> attachments = attachment.getData();
                    if (attachments != null) {
                        setServicePhoto(attachments);
                    }
                }
                // Every successful load ends in message 10 100 ms later, which redraws the current
                // tab.
                mHandler.sendEmptyMessageDelayed(10, 100);
            } else if (tag.equals(DELETE)) {
                PromptManager.closeProgressDialog();
                ResultInfo[] result = GsonUtils.jsonToBean(t, ResultInfo[].class);
                String error = "";
                // Each result with Status true removes the server photo whose id equals Result.
                // For failed results only the last Message is kept and shown as a single toast.
                for (int i = 0; i < result.length; i++) {
                    if (result[i].Status) {
                        for (int j = 0; j < ServicePhoto.size(); j++) {
                            if (result[i].Result.equals(ServicePhoto.get(j).id)) {
                                ServicePhoto.remove(j);
                                break;
                            }
                        }
                    } else {
                        error = result[i].Message;
                    }
                }
                if (!StringUtil.isEmpty(error)) {
                    PromptManager.showToast(MaterialPhotoActivityNew.this, error);
                }
                // Message 1 leaves edit mode and redraws after the server list is pruned.
                mHandler.sendEmptyMessageDelayed(1, 100);
            } else if (tag.equals(COMMIT)) {//提交补件
                PromptManager.closeProgressDialog();
                ResultInfo result = GsonUtils.jsonToBean(t, ResultInfo.class);
                if (result != null) {
                    // On success the local files and DAO rows of both the waiting and failed lists
                    // are deleted, so no local copy outlives the submitted patch; then the result
                    // is set and the screen closes.
                    if (result.Status) {
                        PromptManager.showToast(MaterialPhotoActivityNew.this, "提交补件成功");
                        int i;
                        for (i = 0; i < LocalPhoto.size(); i++) {
                            Photo photo = LocalPhoto.get(i);
                            FileUtils.deleteFile(photo.RawURL);
                            dao.delete(Long.valueOf(photo.id));
                        }
                        for (i = 0; i < FailPhoto.size(); i++) {
                            Photo photo = FailPhoto.get(i);
                            FileUtils.deleteFile(photo.RawURL);
                            dao.delete(Long.valueOf(photo.id));
                        }
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        PromptManager.showToast(MaterialPhotoActivityNew.this, result.Message);
                    }
                } else {
                    PromptManager.showToast(MaterialPhotoActivityNew.this, "提交补件失败");
                }
            }
        }

        @Override
        public void onFailure(Object tag, IOException e) {
            // A failed load shows the reload view, whose reload() refetches; delete and commit
            // failures close the progress dialog and show a toast.
            if (tag.equals(GET_DATA)) {
                transitionLayout.showReload();
            } else if (tag.equals(DELETE)) {
                PromptManager.closeProgressDialog();
                PromptManager.showToast(MaterialPhotoActivityNew.this, R.string.fail_message);
            } else if (tag.equals(COMMIT)) {//提交补件
                PromptManager.closeProgressDialog();
                PromptManager.showToast(MaterialPhotoActivityNew.this, R.string.fail_message);
            }
        }
    };

    /**
     * Created during field initialization, so it is bound to the thread that builds the activity.
     * List changes from worker threads and broadcasts are funnelled through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Deletes the DAO row and the file, removes the photo from the waiting list
                    // when tab 1 is shown and from the failed list otherwise, and broadcasts the
                    // id. This activity's own receiver also gets that broadcast with no position,
                    // so it only schedules a redraw.
                    Photo photo = (Photo) msg.obj;
                    dao.delete(Integer.parseInt(photo.id));
                    FileUtils.deleteFile(photo.RawURL);
                    if (curIndex == 1) {
                        LocalPhoto.remove(photo);
                    } else {
                        FailPhoto.remove(photo);
                    }
                    Intent intent = new Intent("com.fenrevan.finaassistant.action.upload.delete");
                    intent.putExtra("id", photo.id);
                    LocalBroadcastManager.getInstance(MaterialPhotoActivityNew.this).sendBroadcast(intent);
                    break;
                case 1:
                    // Ends a delete: marks the result as changed, leaves edit mode, then restores
                    // the bottom bar and list for the current tab.
                    setResult(RESULT_OK);
                    Edit(false);
                    setBottom(curIndex);
                    setCurrentList(curIndex);
                    break;
                case 10:
                    // Plain redraw of the current tab's bars and list, used after loads, uploads
                    // and broadcasts.
                    setResult(RESULT_OK);
                    setBottom(curIndex);
                    setTop(curIndex);
                    setCurrentList(curIndex);
                    break;
            }
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The position in these delete broadcasts refers to the tab that is currently shown,
            // so it is removed from that tab's list; without a position the list is only redrawn.
            if ("com.fenrevan.finaassistant.action.upload.delete".equals(intent.getAction()) || "com.fenrevan.finaassistant.update.attachment.delete".equals(intent.getAction())) {
                int position = intent.getIntExtra("position", -1);
                if (position != -1) {
                    if (curIndex == 0) {
                        ServicePhoto.remove(position);
                    } else if (curIndex == 1) {
                        LocalPhoto.remove(position);
                    } else if (curIndex == 2) {
                        FailPhoto.remove(position);
                    }
                }
                mHandler.sendEmptyMessageDelayed(10, 100);
            } else if ("com.fenrevan.finaassistant.action.upload.update".equals(intent.getAction())) {
                // Reloads the path and size of the photo at index in the current tab from the DAO
                // row with the same id, then redraws.
                int index = intent.getIntExtra("index", -1);
                if (index != -1) {
                    Photo photo = null;
                    if (curIndex == 0) {
                        photo = ServicePhoto.get(index);
                    } else if (curIndex == 1) {
                        photo = LocalPhoto.get(index);
                    } else if (curIndex == 2) {
                        photo = FailPhoto.get(index);
                    }
                    UploadPhoto uploadPhoto = dao.queryPhotoById(Integer.parseInt(photo.id), userId);
                    photo.RawURL = uploadPhoto.photoPath;
                    photo.PhotoBytes = uploadPhoto.PhotoBytes + "";
                    mHandler.sendEmptyMessageDelayed(10, 100);
                }
            } else if ("com.fenrevan.finaassistant.action.upload.finish".equals(intent.getAction())) {
                // The id arrives as a long with default 0, so the text is never empty. It is
                // matched against the waiting list, for example 42 becomes "42" and matches a row
                // added with id 42.
                String id = "" + intent.getLongExtra("id", 0);
                boolean successful = intent.getBooleanExtra("Status", false);
                Photo p = null;
                if (!StringUtil.isEmpty(id)) {
                    for (int j = 0; j < LocalPhoto.size(); j++) {
                        if (LocalPhoto.get(j).id.equals(id)) {
                            p = LocalPhoto.get(j);//找到后记录这个photo对象，并从待上传列表移除
                            LocalPhoto.remove(LocalPhoto.get(j));
                            break;
                        }
                    }
                }
                if (p != null) {
                    MaterialPhotoActivityNew.this.setResult(RESULT_OK);
                    // A photo that uploaded successfully is not moved locally; the server list is
                    // refetched, and its response sends its own message 10. A failed photo moves
                    // to the failed list.
                    if (successful) {
                        getServicePhoto();
                    } else {
                        FailPhoto.add(p);
                    }
                }
                mHandler.sendEmptyMessageDelayed(10, 100);
            } else if ("com.fenrevan.finaassistant.action.upload.stop".equals(intent.getAction())) {
                // Upload stopped: the speed bar reflects only whether waiting photos remain.
                if (LocalPhoto == null || LocalPhoto.size() == 0) {
                    material_photo_rl_speed.setVisibility(View.GONE);
                    speed.setText("暂无材料上传");
                } else {
                    material_photo_rl_speed.setVisibility(View.VISIBLE);
                    speed.setText("等待上传...");
                }
            } else if ("com.fenrevan.finaassistant.action.upload.speed".equals(intent.getAction())) {
                // Speed updates are shown only while UploadService reports an upload in progress.
                if (UploadService.isUploading) {
                    String speedNum = intent.getStringExtra("speed");
                    speed.setText("上传速度：" + speedNum);
                }
            }
        }
    };


    /**
     * Request code for the image chooser, matched in onActivityResult.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;

    /**
     * 拍照
     */
    private void takePhoto() {
        Intent intent = new Intent(this, ChoiceImageMainActivity.class);
        // Overwrite patches (ReattachType 1) open the chooser with TAKETYPE_SINGLE. Everything else
        // uses TAKETYPE_MORE.
        if (patchItem != null && patchItem.ReattachType == 1) {
            intent.putExtra("ChoiceImageMainActivity.TakeType", ChoiceImageMainActivity.TAKETYPE_SINGLE);
        } else {
            intent.putExtra("ChoiceImageMainActivity.TakeType", ChoiceImageMainActivity.TAKETYPE_MORE);
        }
        startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful chooser result is handled; any other request code or result is
        // ignored.
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            //拍照或选图后保存到本地并切换到待上传列表
            ArrayList<String> urls = data.getExtras().getStringArrayList("ChoiceImageMainActivity.ResultData");
            if (urls != null && urls.size() > 0) {
                savePicture(urls);
                // Setting curIndex to 0 first stops change(1) from returning early when tab 1 is
                // already shown. change still returns early in edit mode, and the delayed message
                // 10 redraws anyway.
                curIndex = 0;
                change(1);
                mHandler.sendEmptyMessageDelayed(10, 300);
            }
        }
    }

    /**
     * Each chosen path that still exists becomes a DAO row marked isuploaded "0", with the last
     * stored location from preferences. Missing files are skipped silently.
     */
    private void savePicture(ArrayList<String> urls) {
        for (int i = 0; i < urls.size(); i++) {
            File file = new File(urls.get(i));
            if (file.exists()) {
                String photoBytes = Long.toString(file.length());
                String latitude = Preferences.getString(this, "Location", "Latitude", "");
                String longitude = Preferences.getString(this, "Location", "Longitude", "");
                String radius = Preferences.getString(this, "Location", "Radius", "");
                String addr = Preferences.getString(this, "Location", "Addr", "");
                // The hash covers size and coordinates, not file content; for example 2048 bytes
                // at longitude 120.1 and latitude 30.2 hashes "2048|120.1|30.2".
                String photoMD5 = CharUtil.makeMD5(photoBytes + "|" + longitude + "|" + latitude);
                Credit photo = new Credit();
                photo.attachmentclass = info.getAttachmentName();
                photo.attachmenttype = info.getAttachmentType();
                photo.ApplyProductName = info.getApplyProductName();
                photo.PhotoName = file.getName();
                photo.PhotoLatitude = latitude;
                photo.PhotoLongitude = longitude;
                photo.PhotoRadius = radius;
                photo.PhotoAddress = addr;
                photo.filePath = file.getAbsolutePath();
                photo.PhotoTime = DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
                photo.Photosize = photoBytes;
                photo.PhotoMd5Hash = photoMD5;
                photo.CurrentuserId = userId;
                photo.isuploaded = "0";
                if (isMotegage) {
                    photo.MortgageId = info.CreditMortgageId;
                    // In mortgage mode an isArchives other than "true" or "false" leaves
                    // creditapplicationid unset.
                    if ("true".equals(info.isArchives)) {
                        photo.creditapplicationid = info.getCustomerPersonInfoId();
                        photo.isArchives = "true";
                    } else if ("false".equals(info.isArchives)) {
                        photo.creditapplicationid = info.getCreditApplicationId();
                        photo.isArchives = "false";
                    }
                } else if (isPatch) {
                    Log.i("111", "CreditApplicationId : " + info.getCreditApplicationId());
                    Log.i("111", "ReattachNoticeId : " + patchItem.CreditApplicationAttachmentReattachNoticeId);
                    Log.i("111", "ReattachType : " + patchItem.ReattachType);
                    photo.creditapplicationid = info.getCreditApplicationId();
                    photo.isArchives = "false";
                    photo.ReattachNoticeId = patchItem.CreditApplicationAttachmentReattachNoticeId;
                    // The patch type is stored as text, alongside the notice id that queryPatch
                    // filters on.
                    photo.ReattachType = patchItem.ReattachType + "";
                } else {
                    if ("true".equals(info.isArchives)) {
                        photo.creditapplicationid = info.getCustomerPersonInfoId();
                        photo.isArchives = "true";
                    } else if ("false".equals(info.isArchives)) {
                        photo.creditapplicationid = info.getCreditApplicationId();
                        photo.isArchives = "false";
                    } else if ("0".equals(info.isArchives)) {
                        photo.creditapplicationid = info.getCreditApplicationId();
                        photo.isArchives = "false";
                        photo.contractConfigId = info.contractConfigId;
                    }
                }
                long inserId = dao.add(photo);
                // A -1 insert id means the row was not stored, so the photo is not shown either.
                if (inserId != -1) {
                    addPhoto(inserId, photo);
                }
            }
        }
        // The result is set even if no file was saved.
        setResult(RESULT_OK);
    }

    /**
     * 添加照片记录
     */
    private void addPhoto(long id, Credit credit) {
        // Mirrors setLocalPhoto's mapping, so a freshly taken photo carries the same fields and
        // DAO id as one loaded later from the database.
        Photo photo = new Photo();
        photo.id = "" + id;
        photo.photoName = detailName(credit.filePath);
        photo.imageType = 1;
        photo.RawURL = credit.filePath;
        photo.phtotoTime = credit.PhotoTime;
        photo.longitude = credit.PhotoLongitude;
        photo.latitude = credit.PhotoLatitude;
        photo.PhotoBytes = credit.Photosize;
        photo.PhotoAddress = credit.PhotoAddress;
        photo.UploadPerson = userId;
        LocalPhoto.add(photo);
    }


}
