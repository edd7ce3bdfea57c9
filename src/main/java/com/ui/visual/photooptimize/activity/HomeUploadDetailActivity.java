/*
 * Lists the current user's locally stored photos that still wait for upload, and deletes those the
 * server no longer accepts. A worker thread loads rows from CreditDao into photoDatas and builds
 * an id query. The GET response fills two id lists, then deleteNoUseData removes rows and files
 * that no longer qualify. Handler message 0 copies photoDatas into the adapter's list on the main
 * thread. Upload starts from a button or the toolbar, with a Wi-Fi prompt, and local broadcasts
 * about finished uploads trigger cleanup and a reload. photoDatas is the lock shared by the worker
 * thread, the network callback and the UI.
 */
package com.ui.visual.photooptimize.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.db.CreditDao;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.UploadPhoto;
import com.fenrevan.finaassistant.utils.FileUtils;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.Network;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.photooptimize.adapter.HomeUploadDetailAdapter;
import com.ui.visual.photooptimize.bean.HomeUploadDetailBean;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 材料上传(首页上传详情)
 */
public class HomeUploadDetailActivity extends BaseActivity {

    /**
     * Request code for the upload list screen; onActivityResult checks it to reload the list
     * whatever the result code was.
     */
    public static final int UPLOAD_ALL = 100;// 上传全部回调值
    /**
     * Tag given to the GET request and compared in onResponse to choose the parsing branch.
     */
    private static final String GET_DATA = "MaterialPhotographUploadDetailActivity.GET_DATA";

    private OkStringCallBack okStringCallBack;
    private TextView mUpload;
    private ListView mListView;
    private TransitionLayout mLoading;
    private CreditDao dao;
    private ToolBarUtil toolBarUtil;
    private HomeUploadDetailAdapter adapter;
    /**
     * List bound to the adapter and read by the image preview; changed only inside the handler,
     * which runs on the main thread.
     */
    private ArrayList<UploadPhoto> datas = new ArrayList<>();
    /**
     * Working list filled by the worker thread from the database; every access that changes it
     * synchronizes on the list itself.
     */
    private ArrayList<UploadPhoto> photoDatas = new ArrayList<>();
    /**
     * Credit application ids whose CanAddAttach is false in the latest response; rebuilt on each
     * non-empty response.
     */
    private ArrayList<String> isCanDeleteDatas = new ArrayList<>();
    /**
     * Credit application ids whose IsEnd is true in the latest response.
     */
    private ArrayList<String> isEnd = new ArrayList<>();
    private String userId;
    /**
     * Query string of the form ids=a&ids=b, appended to the endpoint URL in getData.
     */
    private String params = "";

    /**
     * Created while the activity is built on the main thread, so handleMessage runs there and may
     * touch views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // With nothing left, the empty state is shown and the toolbar's right button,
                    // which also starts an upload, is hidden.
                    if (photoDatas.size() <= 0) {
                        mLoading.showEmpty("暂无上传材料");
                        toolBarUtil.getRight().setVisibility(View.GONE);
                    } else {
                        mLoading.showContent();
                    }

                    // The copy is made under the lock so the adapter never sees a list that the
                    // worker thread is clearing or refilling.
                    datas.clear();
                    synchronized (photoDatas) {
                        datas.addAll(photoDatas);
                    }
                    adapter.notifyDataSetChanged();
                    break;
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_home_upload_detail);

        // Order matters: getAllPhoto in initData ends in getData, which needs okStringCallBack,
        // and the adapter needs mListView from initView.
        initCallBack();
        initView();
        initData();
        initListener();
    }

    private void initCallBack() {
        okStringCallBack = new OkStringCallBack(this) {

            @Override
            public void onResponse(Object tag, Response response, String result) {
                if (tag.equals(GET_DATA)) {
                    try {
                        JSONArray array = new JSONArray(result);
                        // An empty array skips all deletions, but message 0 below still refreshes
                        // the list.
                        if (array != null && array.length() > 0) {
                            isCanDeleteDatas.clear();
                            isEnd.clear();
                            for (int j = 0; j < array.length(); j++) {
                                HomeUploadDetailBean data = GsonUtils.jsonToBean(
                                        array.getJSONObject(j).toString(), HomeUploadDetailBean.class);
                                // For example, an item with CanAddAttach false and IsEnd true puts
                                // its id in both lists.
                                if (!data.CanAddAttach) {
                                    isCanDeleteDatas.add(data.CreditApplicationId);
                                }
                                if (data.IsEnd) {
                                    isEnd.add(data.CreditApplicationId);
                                }
                            }

                            // Runs before message 0 is sent, so the refreshed list already lacks
                            // the deleted photos.
                            deleteNoUseData();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // Sent for every response, including one that failed to parse, so the loading view
                // is always replaced.
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                // The reload view's listener calls getAllPhoto again, which repeats the database
                // query and the request.
                mLoading.showReload();
                PromptManager.closeProgressDialog();
            }
        };

    }

    /**
     * Only rows whose IsArchives is "false" are considered. Without a ReattachNoticeId, a row is
     * deleted when its application is in isCanDeleteDatas, unless its class is one of the two
     * listed photo classes. With a ReattachNoticeId, a row is deleted when its application is in
     * isEnd. Each deletion removes the photo from the list, so i-- makes the loop read index i
     * again, where the next photo now sits.
     */
    private void deleteNoUseData() {
        synchronized (photoDatas) {
        if (photoDatas != null && photoDatas.size() > 0) {
            for (int i = 0; i < photoDatas.size(); i++) {
                UploadPhoto uploadParamsInfo = photoDatas.get(i);
                if ("false".equals(uploadParamsInfo.getIsArchives())) {
                    if (StringUtil.isEmpty(uploadParamsInfo.ReattachNoticeId)) {
                        if (!"签约照片".equals(uploadParamsInfo.getAttachmentclass())
                                && !"快递单号照片".equals(uploadParamsInfo.getAttachmentclass())) {
                            if (isCanDeleteDatas.contains(uploadParamsInfo.getCreditapplicationid())) {
                                sendDeleteMessage(uploadParamsInfo);
                                i--;
                            }
                        }
                    } else {
                        if (isEnd.contains(uploadParamsInfo.getCreditapplicationid())) {
                            sendDeleteMessage(uploadParamsInfo);
                            i--;

                        }
                    }
                }
            }
        }
        }
    }

    /**
     * Removes the database row, the local file and the list entry, so callers should hold the
     * photoDatas lock, as deleteNoUseData does.
     */
    public void sendDeleteMessage(UploadPhoto photo) {
        dao.delete(photo.getId());
        FileUtils.deleteFile(photo.getFilePath());
        photoDatas.remove(photo);
    }

    private void initView() {
        toolBarUtil = new ToolBarUtil(this);
        toolBarUtil.setToolBar("待上传列表", R.drawable.generic_icon_back_click, this, "上传列表", this);

        mListView = (ListView) findViewById(R.id.photo_lv_list);
        mUpload = (TextView) findViewById(R.id.photo_tv_upload);
        mLoading = (TransitionLayout) findViewById(R.id.loading_empty);
    }

    private void initData() {
        // Falls back to an empty string when no user id is stored; that value is then passed to
        // the database query.
        userId = Preferences.getString(this, "UserInfo", "USERID", "");
        adapter = new HomeUploadDetailAdapter(this, datas);
        mListView.setAdapter(adapter);
        dao = new CreditDao(this);
        getAllPhoto();
        registerBroadCast();
    }

    private void registerBroadCast() {
        // Unregistering first keeps the receiver registered only once, since both initData and
        // onStart call this method.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fenrevan.finaassistant.action.upload.speed");
        intentFilter.addAction("com.fenrevan.finaassistant.action.upload.stop");
        intentFilter.addAction("com.fenrevan.finaassistant.action.upload.finish");
        intentFilter.addAction("com.fenrevan.finaassistant.action.upload.nologin");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    private void initListener() {
        mUpload.setOnClickListener(this);
        mLoading.setReloadListener(new TransitionLayout.ReloadListener() {
            @Override
            public void reload() {
                mLoading.showLoading();
                getAllPhoto();
            }
        });
        // 查看大图
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cleared before opening the preview so a second tap does nothing until the flag
                // is set true again.
                if (PhotoUtils.isCanButton) {
                    PhotoUtils.isCanButton = false;
                    PhotoUtils.PreViewImage(HomeUploadDetailActivity.this, datas, position);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the upload button and the toolbar's right text start the same upload flow.
            case R.id.photo_tv_upload:
                uploadPhoto();
                break;
            case R.id.toolbar_iv_back:
                finish();
                break;
            case R.id.toolbar_tv_right:
                uploadPhoto();
                break;
        }
    }

    private void getAllPhoto() {
        // The database query runs off the main thread; all view updates go through mHandler.
        new Thread() {

            public void run() {
                synchronized (photoDatas) {
                photoDatas.clear();
                photoDatas.addAll(dao.queryUploadPhoto(userId, "0"));
                Log.i("111", "size : " + photoDatas.size());
                if (photoDatas != null && photoDatas.size() > 0) {
                    params = "";
                    for (int i = 0; i < photoDatas.size(); i++) {
                        UploadPhoto uploadPhoto = photoDatas.get(i);
                        Log.i("111", "CreditApplicationId : " + uploadPhoto.getCreditapplicationid());
                        Log.i("111", "ReattachNoticeId : " + uploadPhoto.ReattachNoticeId);
                        Log.i("111", "ReattachType : " + uploadPhoto.ReattachType);
                        // For ids 12 and 34 this builds "ids=12&ids=34&", and the substring below
                        // drops the last "&", giving "ids=12&ids=34".
                        params += "ids=" + photoDatas.get(i).creditapplyid + "&";
                    }
                    params = params.substring(0, params.length() - 1);
                    getData();
                } else {
                    // With no local photos there is nothing to check on the server, so the list
                    // refreshes at once to show the empty state.
                    mHandler.sendEmptyMessage(0);
                }
                }
            }

            ;
        }.start();
    }

    private void getData() {
        // The response comes back in okStringCallBack.onResponse with tag GET_DATA; a failure
        // shows the reload view.
        okHttp.get(ConstantValues.uri.getPhotoIsCanUpload() + params, GET_DATA, okStringCallBack);
    }

    private void uploadPhoto() {
        // Three cases: on Wi-Fi the upload list opens directly; on another connection a dialog
        // warns about data use, and its confirm button opens the same screen; with no connection
        // only a toast is shown.
        if (Network.isConnected(this) && Network.isWifiAvailable(this)) {
            Intent intent = new Intent(this, MaterialPhotographUploadListActivity.class);
            intent.putExtra("uploadType", MaterialPhotographUploadListActivity.HOME_ALL_UPLOAD);
            startActivityForResult(intent, UPLOAD_ALL);
        } else if (Network.isConnected(this) && !Network.isWifiAvailable(this)) {
            PromptManager.showSureDialog(this, "在当前网络环境中上传会耗费大量流量，建议在Wifi环境中上传", "继续上传", "等待Wifi上传",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(HomeUploadDetailActivity.this,
                                    MaterialPhotographUploadListActivity.class);
                            intent.putExtra("uploadType", MaterialPhotographUploadListActivity.HOME_ALL_UPLOAD);
                            startActivityForResult(intent, UPLOAD_ALL);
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

    public String getUserId_2() {
        return userId;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.fenrevan.finaassistant.action.upload.finish".equals(action)) {
                PromptManager.closeProgressDialog();
                PromptManager.showToast(HomeUploadDetailActivity.this, "上传成功");
                // Defaults to -1 when the extra is absent.
                long id = intent.getLongExtra("id", -1);
                String path = intent.getStringExtra("filePath");

                File file = new File(path);
                // The file and its database row are removed only when the file still exists on
                // disk.
                if (file != null && file.exists()) {
                    FileUtils.deleteFile(path);
                    dao.delete(id);
                }

                // Reloads after every finished upload, so the server check runs again on the
                // remaining photos.
                getAllPhoto();
            } else if ("com.fenrevan.finaassistant.action.upload.stop".equals(action)) {
                // A stop broadcast only clears the shared uploading flag; the list is not
                // reloaded.
                PhotoUtils.isUploading = false;
            } else if ("com.fenrevan.finaassistant.action.upload.nologin".equals(action)) {
                String json = intent.getStringExtra("json");
                // The JSON extra carried by the broadcast is passed to onLogin.
                onLogin(json);
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Registers the receiver again on each start, because onStop unregisters it.
        registerBroadCast();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering again is harmless when onStop has already done it.
        LocalBroadcastManager.getInstance(HomeUploadDetailActivity.this).unregisterReceiver(receiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(HomeUploadDetailActivity.this).unregisterReceiver(receiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == UPLOAD_ALL) {
            synchronized (photoDatas) {
                // The list is emptied under the lock before the worker thread reloads it from the
                // database.
                photoDatas.clear();
            }
            getAllPhoto();
        }
    }

}
