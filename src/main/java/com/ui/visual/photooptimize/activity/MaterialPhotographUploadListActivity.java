/*
 * Shows the photos waiting to be uploaded and drives their upload, either as a batch through
 * UploadService or one row at a time through UploadTask. The rows come from the launching intent
 * or, depending on the uploadType extra, from a CreditDao query run on a worker thread and handed
 * back to the main thread through mHandler. The static UploadService.isUploading flag is shared
 * with the upload side, and both start paths refuse to begin while it is set. Local broadcasts
 * report speed, per-file progress, completion, stop and login loss. A completion removes the row,
 * advances the progress bar and, when the file still exists, deletes its database record.
 */
package com.ui.visual.photooptimize.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.db.CreditDao;
import com.fenrevan.finaassistant.entity.UploadPhoto;
import com.fenrevan.finaassistant.utils.AppManager;
import com.fenrevan.finaassistant.utils.FileUtils;
import com.fenrevan.finaassistant.utils.Network;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.photooptimize.adapter.MaterialPhotographUploadListForHomeAdapter;
import com.ui.visual.upload.UploadService;
import com.ui.visual.upload.UploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 上传列表,显示所有上传的LIST
 */
public class MaterialPhotographUploadListActivity extends BaseActivity {

    private BaseAdapter adapter;
    /**
     * Backing list shared with the adapter and, after a batch start, with
     * UploadService.uploadList. It is only mutated in place, never reassigned, so all holders see
     * the same instance. Every mutation shown runs on the main thread.
     */
    private ArrayList<UploadPhoto> allSigleDatas = new ArrayList<>();
    private CreditDao dao;
    /**
     * One of the *_UPLOAD constants, read from the intent. It selects which query fills the list
     * and which filter getApplyAllPhoto applies.
     */
    private int uploadType = 1;
    private int alreadyTotal = 0;
    /**
     * True while the running upload was started from a single row. In that case the first
     * completion message ends the upload state, without waiting for a stop broadcast.
     */
    private boolean isSingleUpload = false;

    /**
     * Values for the uploadType extra. HOME_ALL_UPLOAD loads the user's rows through
     * queryUploadPhoto. APPLY_ALL_UPLOAD, contract_UPLOAD and patch_UPLOAD load one application's
     * materials and filter them. The others load nothing here when no upLoadDatas extra is passed.
     */
    public static final int HOME_ALL_UPLOAD = 1;
    public static final int APPLY_MANY_UPLOAD = 2;
    public static final int APPLY_ALL_UPLOAD = 3;
    public static final int PATCH_UPLOAD = 4;
    public static final int MORTGAGE_UPLOAD = 5;
    public static final int contract_UPLOAD = 6;
    public static final int patch_UPLOAD = 7;

    private TextView mUploadState;
    private TextView mUploadSpeed;
    private ProgressBar mUploadProgress;
    private TextView mPause;
    private TextView mStart;
    private ListView mList;
    private TransitionLayout mLoading;

    /**
     * Current user's id from preferences, passed to both database queries.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_material_photograph_upload_list);

        // Order matters: initData calls startAll and sets the adapter on the views found by
        // initView.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        new ToolBarUtil(this).setToolBar("上传列表", this);
        mUploadState = (TextView) findViewById(R.id.photo_tv_upload_state);
        mUploadSpeed = (TextView) findViewById(R.id.photo_tv_upload_speed);
        mUploadProgress = (ProgressBar) findViewById(R.id.photo_pb_upload_progress);
        mPause = (TextView) findViewById(R.id.photo_tv_all_pause);
        mStart = (TextView) findViewById(R.id.photo_tv_all_start);
        mList = (ListView) findViewById(R.id.photo_lv_list);
        mLoading = (TransitionLayout) findViewById(R.id.loading_loading);
        mLoading.showContent();
    }

    private void initData() {
        userId = Preferences.getString(this, "UserInfo", "USERID", "");
        dao = new CreditDao(this);
        // A caller may pass the rows directly. When this extra is absent, the list is loaded from
        // the database according to uploadType.
        ArrayList<UploadPhoto> datas = (ArrayList<UploadPhoto>) getIntent().getSerializableExtra("upLoadDatas");
        // getInt returns 0 for a missing key, which matches none of the branches below.
        uploadType = getIntent().getExtras().getInt("uploadType");

        adapter = new MaterialPhotographUploadListForHomeAdapter(this, allSigleDatas);
        mList.setAdapter(adapter);
        Log.i("11111", "asd" + UploadService.isUploading);

        // If an upload is already running when the screen opens, the running-upload controls are
        // shown so the user can pause it.
        if (UploadService.isUploading) {
            startAll();
        }

        if (datas == null) {
            if (uploadType == HOME_ALL_UPLOAD) {
                getAllPhoto();
            } else if (uploadType == APPLY_MANY_UPLOAD) {

            } else if (uploadType == APPLY_ALL_UPLOAD) {
                getApplyAllPhoto();
            } else if (uploadType == PATCH_UPLOAD) {

            } else if (uploadType == MORTGAGE_UPLOAD) {

            } else if (uploadType == contract_UPLOAD) {
                getApplyAllPhoto();
            } else if (uploadType == patch_UPLOAD) {
                getApplyAllPhoto();
            }
        } else {
            Log.i("111", "datas.size : " + datas.size());
            allSigleDatas.addAll(datas);
            // Message 0 refreshes the adapter and switches between the list and the empty view.
            mHandler.sendEmptyMessage(0);
        }

        registerBroadCast();
    }

    private void initListener() {
        mStart.setOnClickListener(this);
        mPause.setOnClickListener(this);
        // Returning true consumes every touch on the loading layout, so taps on it are not handled
        // further.
        mLoading.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Called from a list row to upload only that item. It claims the shared isUploading flag first
     * and releases it on each path that starts no task: no network, or a position past the end of
     * the list. The progress maximum is 1 because a single completion ends the run.
     */
    public void sigleUpload(int position, TextView view) {
        if (!UploadService.isUploading && UploadService.isStop()) {
            Log.i("11111", "点击了");
            isSingleUpload = true;
            UploadService.isUploading = true;
            if (Network.isConnected(this)) {
                if (position < allSigleDatas.size()) {
                    startAll();
                    // Progress broadcasts are written into this row's text view.
                    currentUploadView = view;
                    mUploadProgress.setMax(1);

                    UploadPhoto uploadParamsInfo = allSigleDatas.get(position);
                    // UploadTask gets a File rebuilt from the stored path before it starts.
                    uploadParamsInfo.setMyFile(new File(uploadParamsInfo.getFilePath()));
                    UploadTask uploadTask = new UploadTask(this, uploadParamsInfo);
                    uploadTask.start();
                } else {
                    UploadService.isUploading = false;
                }
            } else {
                UploadService.isUploading = false;
                PromptManager.showToast(this, R.string.fail_message);
            }
        } else {
            PromptManager.showToast(this, "有材料正在上传，请稍后操作");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_iv_back:
                finish();
                break;
            case R.id.photo_tv_all_pause:
                stopAllPhoto();
                break;
            case R.id.photo_tv_all_start:
                startAllPhoto();
                break;
        }
    }

    /**
     * Queries one credit application's materials off the main thread and keeps rows by uploadType.
     * Contract uploads keep items with isArchives "0" whose contractConfigId equals the extra.
     * Patch uploads keep items that have a ReattachNoticeId. Apply-all keeps "false" items with no
     * patch or mortgage id that are neither signing photos nor courier-number photos.
     */
    private void getApplyAllPhoto() {
        new Thread() {
            public void run() {
                final ArrayList<UploadPhoto> loaded = new ArrayList<>();
                List<UploadPhoto> queryMaterial =
                        dao.queryMaterial(getIntent().getExtras().getString("CreditApplicationId"), userId);
                for (int i = 0; i < queryMaterial.size(); i++) {
                    UploadPhoto data = queryMaterial.get(i);
                    if (uploadType == contract_UPLOAD) {
                        String contractConfigId = getIntent().getExtras().getString("contractConfigId");
                        if ("0".equals(data.getIsArchives()) && StringUtil.isNotEmpty(contractConfigId) && contractConfigId.equals(data.contractConfigId)) {
                            loaded.add(data);
                        }
                    } else if (uploadType == patch_UPLOAD) {
                        if (StringUtil.isNotEmpty(data.ReattachNoticeId)) {
                            loaded.add(data);
                        }
                    } else if (uploadType == APPLY_ALL_UPLOAD && StringUtil.isEmpty(data.ReattachNoticeId) && StringUtil.isEmpty(data.MortgageId) && !"签约照片".equals(data.getAttachmentclass())
                            && !"快递单号照片".equals(data.getAttachmentclass()) && "false".equals(data.getIsArchives())) {
                        loaded.add(data);
                    }
                }
                // Only the finished list crosses to the main thread; this worker never touches
                // allSigleDatas.
                showRecords(loaded);
            }
        }.start();
    }

    private void getAllPhoto() {
        new Thread() {
            public void run() {
                // Loads the user's rows for the "0" argument on a worker thread and hands them to
                // showRecords.
                showRecords(dao.queryUploadPhoto(userId, "0"));
            }
        }.start();
    }

    /**
     * Called on a worker thread: the list the adapter reads is replaced on the main thread, and
     * message 0 then refreshes it.
     */
    private void showRecords(final List<UploadPhoto> loaded) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                allSigleDatas.clear();
                allSigleDatas.addAll(loaded);
                // handleMessage is called directly inside the posted runnable, so the refresh
                // happens in the same main-thread step as the list swap.
                mHandler.handleMessage(mHandler.obtainMessage(0));
            }
        });
    }

    /**
     * Starts a batch upload by giving the shared list to UploadService and sending the start
     * broadcast. The emptiness check counts visible child views of the list, not allSigleDatas.
     * Every refusal path resets isUploading to false.
     */
    private void startAllPhoto() {
        isSingleUpload = false;
        if (!UploadService.isUploading && UploadService.isStop()) {
            UploadService.isUploading = true;
            if (mList.getChildCount() > 0) {
                if (Network.isConnected(this)) {
                    startAll();
                    // Per-file progress text goes to the first visible row.
                    currentUploadView = (TextView) mList.getChildAt(0).findViewById(R.id.photo_tv_upload_progress);
                    // The maximum is the item count, and each completion message adds one. For
                    // example, 5 rows give a bar that fills after 5 finish broadcasts.
                    mUploadProgress.setMax(allSigleDatas.size());

                    // The service gets this same list instance, so rows removed by message 1 are
                    // also gone from its list.
                    UploadService.uploadList = allSigleDatas;
                    setResult(RESULT_OK);
                    Intent start_upload = new Intent("com.fenrevan.finaassistant.action.upload.start");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(start_upload);
                } else {
                    UploadService.isUploading = false;
                    PromptManager.showToast(this, R.string.fail_message);
                }
            } else {
                UploadService.isUploading = false;
                PromptManager.showToast(this, "暂无材料上传");
            }
        } else {
            PromptManager.showToast(this, "有材料正在上传，请稍后操作");
        }
    }

    private void stopAllPhoto() {
        if (UploadService.isUploading) {
            // Sets the shared uploadState to 2 and switches the controls to paused at once.
            // isUploading stays true until the stop broadcast arrives and message 3 clears it.
            UploadService.uploadState = 2;
            stopAll();
        }
    }

    /**
     * Row text view that receives progress broadcasts. It is set by sigleUpload or startAllPhoto
     * and is null until then.
     */
    TextView currentUploadView;

    public void startAll() {
        mStart.setEnabled(false);
        mPause.setEnabled(true);
        mUploadProgress.setVisibility(View.VISIBLE);
        mUploadSpeed.setVisibility(View.VISIBLE);
        mUploadState.setText("上传速度 :");
    }

    public void stopAll() {
        mPause.setEnabled(false);
        mStart.setEnabled(true);
        mUploadProgress.setVisibility(View.GONE);
        mUploadSpeed.setVisibility(View.GONE);
        mUploadState.setText("上传暂停...");
    }

    /**
     * Resets the controls only once isUploading is false, so callers clear the flag first, as
     * messages 1 and 3 do.
     */
    public void finishAll() {
        if (!UploadService.isUploading) {
            mPause.setEnabled(false);
            mStart.setEnabled(true);
            mUploadProgress.setMax(100);
            mUploadProgress.setProgress(0);
            mUploadSpeed.setText("0kb/s");
        }
    }

    /**
     * Main-thread handler. What 0 refreshes the list. What 1 marks one finished item: obj carries
     * its id as text, and the matching row is removed and the progress bar advanced. What 3 ends
     * the upload after a stop broadcast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    adapter.notifyDataSetChanged();
                    checkData();
                    break;
                case 1:
                    String id = (String) msg.obj;
                    for (int i = 0; i < allSigleDatas.size(); i++) {
                        UploadPhoto uploadParamsInfo = allSigleDatas.get(i);
                        // Ids are compared as strings because the receiver sends the long id as
                        // text. If no row matches, nothing is removed and progress does not move.
                        if (("" + uploadParamsInfo.getId()).equals(id)) {
                            mUploadProgress.setProgress(mUploadProgress.getProgress() + 1);
                            allSigleDatas.remove(i);
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    checkData();
                    // A single-row upload is over after its only completion.
                    if (isSingleUpload) {
                        Log.i("11111", "aaa");
                        UploadService.isUploading = false;
                        finishAll();
                    }
                    break;
                case 3:
                    Log.i("11111", "bbb");
                    UploadService.isUploading = false;
                    finishAll();

                    break;
            }
        }
    };

    public void checkData() {
        if (allSigleDatas.size() <= 0) {
            mLoading.showEmpty("暂无上传的材料");
        } else {
            mLoading.showContent();
        }
    }

    private void registerBroadCast() {
        // Unregistering first means a repeated call does not add a second registration.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fenrevan.finaassistant.action.upload.speed");
        filter.addAction("com.fenrevan.finaassistant.action.upload.stop");
        filter.addAction("com.fenrevan.finaassistant.action.upload.finish");
        filter.addAction("com.fenrevan.finaassistant.action.upload.progress");
        filter.addAction("com.fenrevan.finaassistant.action.upload.nologin");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.fenrevan.finaassistant.action.upload.finish".equals(action)) {
                // Any finished file makes the screen return RESULT_OK.
                MaterialPhotographUploadListActivity.this.setResult(RESULT_OK);
                PromptManager.closeProgressDialog();

                // Defaults to -1 when the extra is missing.
                long id = intent.getLongExtra("id", -1);
                String path = intent.getStringExtra("filePath");
                File file = new File(path);
                // The file and the database row are removed only when the file still exists. The
                // file itself is kept while MaterialPhotographUploadDetailActivity is on the
                // stack.
                if (!(file == null || !file.exists())) {
                    if (!isUploadDetailLoad()) {
                        FileUtils.deleteFile(path);
                    }
                    dao.delete(id);
                }
                Message message = new Message();
                message.what = 1;
                // The id is sent as text to match the string comparison in message 1.
                message.obj = id + "";
                mHandler.sendMessage(message);
            } else if ("com.fenrevan.finaassistant.action.upload.speed".equals(action)) {
                String speed = intent.getStringExtra("speed");
                mUploadSpeed.setText("上传速度：" + speed);
            } else if ("com.fenrevan.finaassistant.action.upload.stop".equals(action)) {
                // Message 3 runs 100 ms later, clearing isUploading and resetting the controls.
                mHandler.sendEmptyMessageDelayed(3, 100);
            } else if ("com.fenrevan.finaassistant.action.upload.progress".equals(action)) {
                if (currentUploadView != null) {
                    currentUploadView.setText("" + intent.getExtras().getString("progress"));
                }
            } else if ("com.fenrevan.finaassistant.action.upload.nologin".equals(action)) {
                String json = intent.getStringExtra("json");
                // The server's JSON is passed to onLogin.
                onLogin(json);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * Scans AppManager's activity stack for an instance of MaterialPhotographUploadDetailActivity,
     * skipping null entries.
     */
    private boolean isUploadDetailLoad() {
        boolean isDatailLoad;

        Stack<Activity> activityStack = AppManager.getAppManager().getStack();
        int size = activityStack.size();
        isDatailLoad = false;
        for (int i = 0; i < size; i++) {
            if (activityStack.get(i) != null
                    && activityStack.get(i).getClass().equals(MaterialPhotographUploadDetailActivity.class)) {
                isDatailLoad = true;
                break;
            }
        }

        return isDatailLoad;
    }
}
