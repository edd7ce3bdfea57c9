/*
 * Static helpers for the photo screens. They build PreviewPhotoActivity intents from server photos
 * or local upload records, shorten a path into a display name, and map an UploadPhoto to a
 * PreviewInfo. They also fetch patch notices before opening the matching patch detail screen. The
 * isCanButton flag is set back to true when a preview has nothing to show.
 */
package com.ui.visual.photooptimize.activity;

import android.app.Activity;
import android.content.Intent;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.activity.PreviewPhotoActivity;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.Photo;
import com.fenrevan.finaassistant.entity.PreviewInfo;
import com.fenrevan.finaassistant.entity.UploadPhoto;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.bean.Patch;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

public class PhotoUtils {

    public static boolean isUploading = false;
    public static boolean isCanButton = true;

    /**
     * Opens the preview with isPreview false and waits for a result under tag. photoType 1 sets
     * isMotegage, 2 sets isPactch and 4 sets isSignInfo; any other value leaves all three false.
     * isContract is true only when info.isArchives is "0".
     */
    public static void PreViewImage(Activity activity, ArrayList<Photo> datas, int position, PreviewInfo info, int tag, int photoType) {
        // Nothing to show: the flag is reset and no activity starts.
        if (datas == null || datas.size() == 0) {
            isCanButton = true;
            return;
        }
        Intent intent = new Intent(activity, PreviewPhotoActivity.class);
        intent.putExtra("Data", datas);
        intent.putExtra("isPreview", false);
        intent.putExtra("position", position);
        intent.putExtra("PreviewInfo", info);
        intent.putExtra("isMotegage", false);
        intent.putExtra("isPactch", false);
        intent.putExtra("isSignInfo", false);
        switch (photoType) {
            case 1:
                intent.putExtra("isMotegage", true);
                break;
            case 2:
                intent.putExtra("isPactch", true);
                break;
            case 4:
                intent.putExtra("isSignInfo", true);
                break;
        }
        if ("0".equals(info.isArchives)) {
            intent.putExtra("isContract", true);
        } else {
            intent.putExtra("isContract", false);
        }
        activity.startActivityForResult(intent, tag);

    }

    /**
     * Same extras as PreViewImage, except that isPreview is true.
     */
    public static void PreViewImage2(Activity activity, ArrayList<Photo> datas, int position, PreviewInfo info, int tag, int photoType) {
        if (datas == null || datas.size() == 0) {
            isCanButton = true;
            return;
        }
        Intent intent = new Intent(activity, PreviewPhotoActivity.class);
        intent.putExtra("Data", datas);
        intent.putExtra("isPreview", true);
        intent.putExtra("position", position);
        intent.putExtra("PreviewInfo", info);
        intent.putExtra("isMotegage", false);
        intent.putExtra("isPactch", false);
        intent.putExtra("isSignInfo", false);
        switch (photoType) {
            case 1:
                intent.putExtra("isMotegage", true);
                break;
            case 2:
                intent.putExtra("isPactch", true);
                break;
            case 4:
                intent.putExtra("isSignInfo", true);
                break;
        }
        if ("0".equals(info.isArchives)) {
            intent.putExtra("isContract", true);
        } else {
            intent.putExtra("isContract", false);
        }
        activity.startActivityForResult(intent, tag);

    }


    /**
     * Turns local UploadPhoto records into Photo entries and opens the preview without waiting for
     * a result. Each entry gets imageType 1, RawURL set to the local file path and the current
     * user as uploader. No PreviewInfo or type flags are sent.
     */
    public static void PreViewImage(Activity activity, ArrayList<UploadPhoto> datas, int position) {
        final String userId = Preferences.getString(activity, "UserInfo", "USERID", "");
        ArrayList<Photo> asd = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            UploadPhoto uploadPhoto = datas.get(i);
            Photo photo = new Photo();
            photo.id = uploadPhoto.id + "";
            photo.RawURL = uploadPhoto.getFilePath();
            photo.photoName = uploadPhoto.RawFileName;
            photo.imageType = 1;
            photo.isPressLong = uploadPhoto.isPress;
            photo.phtotoTime = uploadPhoto.getPhotoTime();
            photo.latitude = uploadPhoto.getPhotoLatitude();
            photo.longitude = uploadPhoto.getPhotoLongitude();
            photo.PhotoAddress = uploadPhoto.getPhotoAddress();
            // The byte count is carried as text.
            photo.PhotoBytes = uploadPhoto.getPhotoBytes() + "";
            photo.UploadPerson = userId;
            asd.add(photo);
        }

        Intent intent = new Intent(activity, PreviewPhotoActivity.class);
        intent.putExtra("Data", asd);
        intent.putExtra("isPreview", true);
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }

    /**
     * Builds a short .jpg name from a path. It takes the part after the last '/', strips
     * underscores, hyphens, colons and spaces, keeps at most 14 characters and appends .jpg if
     * missing. Example: "/p/ab_cd-ef.png" becomes "abcdef.png", then "abcdef.png.jpg". For
     * "x/longfilename123.jpg", the cut to "longfilename12" drops the suffix, so ".jpg" is added
     * again.
     */
    public static String detailName(String url) {
        if (StringUtil.isNotEmpty(url)) {
            if (url.contains("/")) {
                int index = url.lastIndexOf("/");
                url = url.substring(index + 1, url.length());
                url = url.replaceAll("_", "");
                url = url.replaceAll("-", "");
                url = url.replaceAll(":", "");
                url = url.replaceAll(" ", "");
                if (url.length() > 14) {
                    url = url.substring(0, 14);
                }
                if (!url.contains(".jpg")) {
                    url = url + ".jpg";
                }
            } else if (!url.contains(".jpg")) {
                url = url + ".jpg";
            }
        } else {
            // Otherwise the result is ".jpg" alone.
            url = ".jpg";
        }
        return url;
    }

    /**
     * 预览本地图片时，根据UploadPhoto设置previewInfo值
     */
    public static PreviewInfo uploadParamsInfoToPreviewInfo(UploadPhoto info) {
        // Stays null when isArchives is neither "false" nor "true".
        PreviewInfo previewInfo = null;
        if ("false".equals(info.getIsArchives())) {
            previewInfo = new PreviewInfo(info.getCreditapplicationid(), null, null, info.getAttachmentclass(), null,
                    info.getAttachmenttype(), "", info.getCustomerName(), info.getIsArchives(), info.contractConfigId);
        } else if ("true".equals(info.getIsArchives())) {
            // For archived items, the application id is also passed as the third argument,
            // contractConfigId is blank and CreditMortgageId comes from MortgageId.
            previewInfo = new PreviewInfo(info.getCreditapplicationid(), null, info.getCreditapplicationid(), info.getAttachmentclass(), null,
                    info.getAttachmenttype(), "", info.getCustomerName(), info.getIsArchives(), "");
            previewInfo.CreditMortgageId = info.MortgageId;
        }
        return previewInfo;
    }

    /**
     * 查询补件信息，进入对应的补件详情
     */
    public static void startPatchDetail(final BaseActivity activity, final UploadPhoto data) {

        // Requests the patch notices for the item's application, passing 100 and 1 to
        // getPatchInfo. The detail screen opens for the notice whose id equals
        // data.ReattachNoticeId.
        activity.okHttp.get(ConstantValues.uri.getPatchInfo(data.getCreditapplicationid(), 100, 1), "", new OkStringCallBack(activity) {
            @Override
            public void onResponse(Object tag, Response response, String t) {
                Patch patch = GsonUtils.jsonToBean(t, Patch.class);
                // A null parse result or an empty Data list opens nothing.
                if (patch != null && patch.Data != null && patch.Data.size() > 0) {
                    for (int i = 0; i < patch.Data.size(); i++) {
                        Patch.PatchItem patchItem = patch.Data.get(i);
                        String id = patchItem.CreditApplicationAttachmentReattachNoticeId;
                        // The loop does not stop at the first match; each matching notice starts
                        // its own detail activity.
                        if (StringUtil.isNotEmpty(id) && id.equals(data.ReattachNoticeId)) {
                            Intent intent = new Intent(activity, MaterialPhotographUploadDetailActivity.class);
                            PreviewInfo previewInfo = new PreviewInfo(data.getCreditapplicationid(), null, null, patchItem.AttachmentClass, null, "", "", data.getCustomerName(), "false", null);
                            intent.putExtra("data", previewInfo);
                            intent.putExtra("type", MaterialPhotographUploadDetailActivity.TAG_PATCH);
                            intent.putExtra("PatchItem", patchItem);
                            // CanAdd is set for every ReattachState except 2.
                            if (patchItem.ReattachState != 2) {

                                intent.putExtra("CanAdd", true);
                            }
                            // Request code 100 returns the detail screen's result to the calling
                            // activity.
                            activity.startActivityForResult(intent, 100);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                // A network failure only shows a toast.
                PromptManager.showToast(activity, R.string.fail_message);
            }
        });
    }
}
