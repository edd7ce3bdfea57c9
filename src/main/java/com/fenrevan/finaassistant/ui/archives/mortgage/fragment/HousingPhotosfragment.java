/*
 * Lists the two mortgaged-house photo categories for the house held by the host activity. It
 * fetches that house's attachment records from the server and merges each matching record with a
 * count of photos stored locally in CreditDao. onCreateView builds placeholder rows and starts the
 * GET request. callBack fills mPhotoDatas, then setContent rebuilds mRealPhotoDatas, the list
 * given to the grid adapter. Upload broadcasts, a result from the detail screen and each stored
 * picked image all lead to reload, which shows loading and fetches again.
 */
package com.fenrevan.finaassistant.ui.archives.mortgage.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.image.ChoiceImageMainActivity;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseFragment;
import com.fenrevan.finaassistant.common.db.CreditDao;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.AttachmentSampleImage;
import com.fenrevan.finaassistant.entity.Credit;
import com.fenrevan.finaassistant.entity.PreviewInfo;
import com.fenrevan.finaassistant.ui.archives.mortgage.CanMortgageHouseActivity;
import com.fenrevan.finaassistant.ui.archives.mortgage.adpater.CanMortgagePhotoAdapter;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.DateUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.MyGridView;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.bean.AttachmentResult;
import com.ui.visual.apply.bean.AttachmentResult.Attachment;
import com.ui.visual.photooptimize.activity.MaterialPhotographUploadDetailActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements ReloadListener so the TransitionLayout can call reload(), the same method the
 * broadcast receiver and onActivityResult use.
 */
public class HousingPhotosfragment extends BaseFragment implements TransitionLayout.ReloadListener {

    /**
     * Cached across onCreateView calls, so the layout is inflated and the first fetch started only
     * once per fragment instance.
     */
    private View rootView;
    /**
     * Source of the ids, the isCustomer and isPreview flags, the house record, Materials and the
     * bottom bar rl_bottom used throughout.
     */
    private CanMortgageHouseActivity activity;
    private TransitionLayout transitionLayout;
    private MyGridView my_grid_view;
    /**
     * Built over mRealPhotoDatas; setContent clears and refills that same list object and then
     * calls notifyDataSetChanged.
     */
    private CanMortgagePhotoAdapter canMortgagePhotoAdapter;
    // 需要上传照片的数据
    ArrayList<Attachment> mRealPhotoDatas;
    // 接口返回的照片数据Key-value关系
    private ArrayList<Attachment> mPhotoDatas = new ArrayList<Attachment>();
    /**
     * Request tag that callBack checks to route responses, and that onDestroy cancels.
     */
    private static final String GETPHOTO = "VehiclePhotoFragment.GetPhoto";

    /**
     * Request code for the image chooser; the detail screen opened by takeMortgagePhoto uses 500
     * instead.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 105;

    /**
     * Attachment class written into every Credit row that savePicture creates; only setCurrentName
     * changes it.
     */
    private String currentName;// 当前选择的附件类型名称

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the host is any other activity; it must run before
        // registerBroadcast, which uses activity as its Context.
        activity = (CanMortgageHouseActivity) getActivity();
        registerBroadcast();
    }

    /**
     * 注册Broadcast
     */
    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        // Both actions lead to the same reload in receiver.
        intentFilter.addAction("com.fenrevan.finaassistant.action.upload.finish");
        intentFilter.addAction("com.fenrevan.finaassistant.action.upload.delete");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        // Stays registered from onCreate until onDestroy, so broadcasts trigger a refetch even
        // while the fragment is hidden.
        localBroadcastManager.registerReceiver(receiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and the first request happen only when no cached view exists.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fg_housing_photo, container, false);
            initView();
            getPhoto();
        }
        // A cached view can still be attached to an old container; detaching it avoids the "child
        // already has a parent" error when the view is added again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (null != parent) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initView() {
        transitionLayout = (TransitionLayout) rootView.findViewById(R.id.transitionLayout);
        transitionLayout.setReloadListener(this);
        my_grid_view = (MyGridView) rootView.findViewById(R.id.my_grid_view);
        mRealPhotoDatas = new ArrayList<>();
        // Placeholder rows let the grid show both categories before the server replies; the names
        // must match the keyName array in setContent.
        String keyName[] = {"抵押房屋房产证", "抵押房屋实物照片",};
        // Editing in the adapter is enabled only when the activity is not in preview mode.
        canMortgagePhotoAdapter = new CanMortgagePhotoAdapter(this, mRealPhotoDatas, !activity.isPreview);
        my_grid_view.setAdapter(canMortgagePhotoAdapter);
        for (int i = 0; i < keyName.length; i++) {
            // Attachment is an inner class, so an AttachmentResult instance is needed to create
            // one.
            Attachment item = new AttachmentResult().getAttachment();
            item.DisplayName = keyName[i];
            item.IsMust = false;
            item.FileCount = 0;
            item.UploadCount = 0;
            mRealPhotoDatas.add(item);
        }

    }

    /**
     * Requests multiple selection; the chosen paths come back in onActivityResult under request
     * code 105.
     */
    public void takePhoto() {
        Intent intent = new Intent(getActivity(), ChoiceImageMainActivity.class);
        intent.putExtra("ChoiceImageMainActivity.TakeType", ChoiceImageMainActivity.TAKETYPE_MORE);
        startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    private void getPhoto() {
        String url;
        // Customer archives are addressed by CustomerPersonInfoId with isCustomer=true,
        // applications by CreditApplicationId with isCustomer=false; both filter by mortgageType=1
        // and the house id.
        if (activity.isCustomer) {
            url = ConstantValues.HOST + "api_v2/CreditApplicationAttachment/" + activity.CustomerPersonInfoId + "/Types/Mortgage?isCustomer=true&mortgageType=1&extObjectId=" + activity.house.CreditMortgageHousingInfoId;
        } else {
            url = ConstantValues.HOST + "api_v2/CreditApplicationAttachment/" + activity.CreditApplicationId + "/Types/Mortgage?isCustomer=false&mortgageType=1&extObjectId=" + activity.house.CreditMortgageHousingInfoId;
        }
        // The reply arrives in callBack, tagged GETPHOTO.
        okHttp.get(url, GETPHOTO, callBack);
    }

    private OkStringCallBack callBack = new OkStringCallBack(this) {
        @Override
        public void onResponse(Object tag, Response response, String result) {
            // The bottom bar is shown on any response outside preview mode; a body that fails to
            // parse hides it again below.
            if (!activity.isPreview)
                activity.rl_bottom.setVisibility(View.VISIBLE);
            if (tag.equals(GETPHOTO)) {
                // Clearing first keeps repeated reloads from adding duplicates. On a
                // JSONException, the reload view is shown and setContent does not run.
                mPhotoDatas.clear();
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each array element is turned back into a JSON string and parsed
                        // separately with Gson.
                        Attachment jsonToBean = GsonUtils.jsonToBean(jsonArray.getJSONObject(i).toString(), Attachment.class);
                        mPhotoDatas.add(jsonToBean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    activity.rl_bottom.setVisibility(View.GONE);
                    transitionLayout.showReload();
                    return;
                }
                setContent();
            }
        }

        @Override
        public void onFailure(Object tag, IOException e) {
            if (tag.equals(GETPHOTO)) {
                activity.rl_bottom.setVisibility(View.GONE);
                transitionLayout.showReload();
            }
        }
    };

    /**
     * 将网络请求获得的数据拼接到本地照片的数据上
     */
    private void setContent() {
        // With an empty house id nothing is rebuilt, and the layout keeps its current state, such
        // as the loading view shown by reload().
        if (!StringUtil.isEmpty(activity.house.CreditMortgageHousingInfoId)) {
            String currentUserId = Preferences.getString(activity, "UserInfo", "USERID", "");
            String keyName[] = {"抵押房屋房产证", "抵押房屋实物照片",}; // 用于需要获取的照片类型
            mRealPhotoDatas.clear();
            for (int i = 0; i < keyName.length; i++) {
                int count = 0;// 已拍摄的照片张数
                if (StringUtil.isNotEmpty(activity.house.CreditMortgageHousingInfoId)) {

                    List<Credit> queryMortgage;
                    CreditDao creditDao = new CreditDao(activity);
                    if (activity.isCustomer) {
                        // The arguments mirror what savePicture stores: the same "7" passed to
                        // PreviewInfo, isuploaded "0" and the current user id. The resulting count
                        // is the number of such local rows for this category and house.
                        queryMortgage = creditDao.queryMortgage(activity.CustomerPersonInfoId, activity.house.CreditMortgageHousingInfoId, "7", keyName[i], "0", currentUserId);
                    } else {
                        queryMortgage = creditDao.queryMortgage(activity.CreditApplicationId, activity.house.CreditMortgageHousingInfoId, "7", keyName[i], "0", currentUserId);
                    }
                    if (queryMortgage != null && queryMortgage.size() > 0) {
                        count = queryMortgage.size();
                    }
                }
                // Only server records whose DisplayName equals the key are kept, in key order,
                // each with UploadCount replaced by the local count. Example: if the server
                // returns only "抵押房屋实物照片" and three local rows exist, the grid has one row with
                // UploadCount 3. Two records with the same name both appear.
                for (int y = 0; y < mPhotoDatas.size(); y++) {
                    Attachment attachment = mPhotoDatas.get(y);
                    if (keyName[i].equals(attachment.DisplayName)) {
                        attachment.UploadCount = count;
                        mRealPhotoDatas.add(attachment);
                    }
                }
            }
            canMortgagePhotoAdapter.notifyDataSetChanged();
            // If the server returned neither category, the empty message replaces the grid.
            if (mRealPhotoDatas == null || mRealPhotoDatas.size() <= 0) {
                transitionLayout.showEmpty("该申请无需可抵押房产照片");
            } else {
                transitionLayout.showContent();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // On becoming visible, the bottom bar is shown only outside preview mode and only when
            // the view returned by getEmptyReload is not visible; otherwise it is hidden.
            if (transitionLayout != null && transitionLayout.getEmptyReload().getVisibility() != View.VISIBLE && !activity.isPreview) {
                activity.rl_bottom.setVisibility(View.VISIBLE);
            } else {
                activity.rl_bottom.setVisibility(View.GONE);
            }
        }
        super.onHiddenChanged(hidden);
    }


    /**
     * Opens the upload detail screen for one category. For applications, the sample text and
     * CanAdd come from the Materials entry with the same DisplayName, and the last match wins.
     * Customers, or names with no match, keep an empty sample and CanAdd true.
     */
    public void takeMortgagePhoto(String attachmentClass) {
        Intent iTake;
        iTake = new Intent(getActivity(), MaterialPhotographUploadDetailActivity.class);
        iTake.putExtra("title", attachmentClass);
        boolean isDyBank = true;
        AttachmentSampleImage attachmentSampleImage = new AttachmentSampleImage();
        if (!activity.isCustomer) {
            for (int i = 0; i < activity.Materials.length; i++) {
                if (attachmentClass.equals(activity.Materials[i].DisplayName)) {
                    attachmentSampleImage.AttachmentClass = activity.Materials[i].DisplayName;
                    attachmentSampleImage.NoteOrDescription = activity.Materials[i].DisplayDescription;
                    isDyBank = activity.Materials[i].CanAdd;
                }
            }
        }
        iTake.putExtra("AttachmentSampleImage", attachmentSampleImage);
        iTake.putExtra("CanAdd", isDyBank);
        String name = Preferences.getString(activity, "UserInfo", "PERSONNAME", "");
        PreviewInfo info;
        if (activity.isCustomer) {
            // Customer archives use the fixed product name "档案材料", the signed-in user's name and
            // isArchives "true", and mark the screen as not an application.
            info = new PreviewInfo(activity.CustomerPersonInfoId, null, activity.CustomerPersonInfoId, attachmentClass, attachmentSampleImage.NoteOrDescription, "7", "档案材料", name, "true",null);
            iTake.putExtra("isApply",false);
        } else {
            info = new PreviewInfo(activity.CreditApplicationId, null, activity.CustomerPersonInfoId, attachmentClass, attachmentSampleImage.NoteOrDescription, "7", activity.ProductName, null, "false",null);
        }
        info.CreditMortgageId = activity.house.CreditMortgageHousingInfoId;
        iTake.putExtra("data", info);
        iTake.putExtra("type", 1);
        // Request code 500 makes onActivityResult reload the list when the screen returns
        // RESULT_OK.
        startActivityForResult(iTake, 500);
    }

    @Override
    public void onDestroy() {
        // Cancelling the tagged request keeps callBack from touching views after the fragment is
        // destroyed.
        okHttp.cancelTag(GETPHOTO);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        localBroadcastManager.unregisterReceiver(receiver);
        super.onDestroy();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Delete and finish are handled alike: both refetch so the counts reflect the change.
            if ("com.fenrevan.finaassistant.action.upload.delete".equals(action)) {
                reload();
            } else if ("com.fenrevan.finaassistant.action.upload.finish".equals(action)) {
                reload();
            }
        }
    };

    @Override
    public void reload() {
        // Shows the loading view until callBack calls setContent or shows the reload view.
        transitionLayout.showLoading();
        getPhoto();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 500 && resultCode == Activity.RESULT_OK) {
            reload();
        } else if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // On RESULT_OK the chooser is expected to return an Intent with extras; a missing or
            // empty path list ends here without saving.
            Intent extras = data;
            Bundle bundle = extras.getExtras();
            ArrayList<String> arrayList = bundle.getStringArrayList("ChoiceImageMainActivity.ResultData");
            if (arrayList == null || arrayList.size() <= 0) {
                return;
            }
            savePicture(arrayList);
        }
    }

    /**
     * Each selected path that exists on disk becomes one Credit row; missing files are skipped
     * without notice.
     */
    private void savePicture(ArrayList<String> arrayList) {
        for (int i = 0; i < arrayList.size(); i++) {
            String path = arrayList.get(i);
            File file = new File(path);
            if (file.exists()) {
                CreditDao queryScreen = new CreditDao(getActivity());
                String currentUserId = Preferences.getString(activity, "UserInfo", "USERID", "");
                String sizes = Long.toString(file.length());
                String PhotoLatitude = Preferences.getString(getActivity(), "Location", "Latitude", "");
                String PhotoLongitude = Preferences.getString(getActivity(), "Location", "Longitude", "");
                String PhotoRadius = Preferences.getString(getActivity(), "Location", "Radius", "");
                String PhotoAddres = Preferences.getString(getActivity(), "Location", "Addr", "");
                // The hash input joins the file size and the stored coordinates. For example, a
                // 204800-byte file with no saved location gives "204800||".
                String param = sizes + "|" + PhotoLongitude + "|" + PhotoLatitude;
                String newMd5 = CharUtil.makeMD5(param);
                String name = Preferences.getString(activity, "UserInfo", "PERSONNAME", "");
                PreviewInfo info = null;
                if (activity.isCustomer) {
                    info = new PreviewInfo(activity.CustomerPersonInfoId, null, activity.CustomerPersonInfoId, currentName, null, "7","档案材料", name, "true",null);
                } else {
                    info = new PreviewInfo(activity.CreditApplicationId, null, activity.CustomerPersonInfoId, currentName, null, "7", activity.ProductName, null, "false",null);
                }

                Credit picItem = new Credit();
                picItem.attachmentclass = info.getAttachmentName();
                picItem.attachmenttype = info.getAttachmentType();
                picItem.ApplyProductName = info.getApplyProductName();
                picItem.PhotoName = file.getName();
                picItem.PhotoLatitude = PhotoLatitude;
                picItem.PhotoLongitude = PhotoLongitude;
                picItem.PhotoRadius = PhotoRadius;
                picItem.PhotoAddress = PhotoAddres;
                picItem.filePath = file.getAbsolutePath();
                picItem.PhotoTime = DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
                picItem.Photosize = sizes;
                picItem.PhotoMd5Hash = newMd5;
                picItem.CurrentuserId = currentUserId;
                picItem.isuploaded = "0";
                picItem.MortgageId = activity.house.CreditMortgageHousingInfoId;
                // For archives, creditapplicationid holds the customer id rather than an
                // application id.
                if ("true".equals(info.isArchives)) {
                    picItem.creditapplicationid = info.getCustomerPersonInfoId();
                    picItem.isArchives = "true";
                } else if ("false".equals(info.isArchives)) {
                    picItem.creditapplicationid = info.getCreditApplicationId();
                    picItem.isArchives = "false";
                }
                long saveItem = queryScreen.add(picItem);
                // Any result other than -1 triggers a reload, so picking three images can start
                // three refetches.
                if (saveItem != -1) {
                    reload();
                }
            }
        }
    }

    public void setCurrentName(String currentName) {
        this.currentName = currentName;
    }
}
