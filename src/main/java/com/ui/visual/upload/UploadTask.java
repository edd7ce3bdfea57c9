/*
 * Uploads one photo in two stages and reports the outcome as local broadcasts that UploadService
 * listens for. start posts the file as a multipart form while broadcasting progress. When the
 * server answers with Status true, its Result becomes fileName, and uploadParams registers the
 * photo's details against that name at one of several endpoints. A reply to the second request is
 * broadcast as a finish carrying its Status. A network error, an unreadable reply or a refused
 * first stage instead broadcasts the error action that ends the whole queue.
 */
package com.ui.visual.upload;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.common.net.OkHttpHelp;
import com.fenrevan.finaassistant.common.net.body.RequestProgressBody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.common.net.listener.ProgressListener;
import com.fenrevan.finaassistant.common.net.listener.RYHttpListener;
import com.fenrevan.finaassistant.entity.UploadPhoto;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.StringUtil;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 文件上传类
 *
 */

public class UploadTask {
    private Context context;
    /**
     * Holds the first-stage call and then the second-stage one, so cancel acts on whichever stage
     * is current.
     */
    private Call call;
    /**
     * Server-side name taken from the first response. Only uploadParams reads it, after it has
     * been set.
     */
    private String fileName;
    private UploadPhoto photo;

    public UploadTask(Context context, UploadPhoto photo) {
        this.context = context;
        this.photo = photo;

    }

    public void start() {
        // The form part is named file and labelled with RawFileName. Its content is read from
        // photoPath with a null media type.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", photo.RawFileName, RequestBody.create(null, new File(photo.photoPath))).build();
        call = new OkHttpHelp(context).getOkHttp().post(ConstantValues.uri.UPLOAD_FILE, new RequestProgressBody(body, new ProgressListener() {
            @Override
            public void onProgress(long totalBytes, long contentLength) {
                Intent intent = new Intent("com.fenrevan.finaassistant.action.upload.progress");
                // Progress is held at 99% once the written bytes pass photo.PhotoBytes or reach
                // the full length, because the photo is done only after the second request. For
                // example, 500000 of 500000 bytes shows 99%.
                if (photo.PhotoBytes < totalBytes || totalBytes == contentLength) {

                    intent.putExtra("progress", "99%");

                } else {
                    intent.putExtra("progress", CharUtil.parseProgress(totalBytes, contentLength) + "%");

                }
                // The id lets a screen match the progress to the photo's row.
                intent.putExtra("id", photo.id);

                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }), 0, new OkStringCallBack(new RYHttpListener() {
            @Override
            public void onLogin(String json) {
                // This path clears the service's shared state directly rather than through a stop
                // broadcast. It passes the server's JSON on with the nologin action.
                UploadService.isUploading = false;
                UploadService.uploadState = UploadService.STATE_COMMON_STOP;
                UploadService.uploadList = null;
                Intent intent = new Intent();
                intent.setAction("com.fenrevan.finaassistant.action.upload.nologin");
                intent.putExtra("json", json);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            @Override
            public void noPermission(String json) {

            }
        }) {
            @Override
            public void onResponse(Object tag, Response response, String t) {
                try {
                    JSONObject object = new JSONObject(t);
                    // A NoLogin key in the reply is handled like a failure: the error broadcast
                    // ends the queue.
                    if (object.has("NoLogin")) {
                        Intent intent = new Intent();
                        intent.setAction("com.fenrevan.finaassistant.action.stop.upload.error");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    } else {
                        // getBoolean throws if Status is missing or not a boolean. That lands in
                        // the catch and counts as a failure.
                        boolean isSuccess = object.getBoolean("Status");
                        if (isSuccess) {
                            fileName = object.getString("Result");
                            //上传参数
                            uploadParams(photo);
                        } else {
                            uploadFail();
                        }
                    }

                } catch (Exception e) {
                    uploadFail();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                // A network error in the first stage ends the whole queue, not just this photo.
                uploadFail();
            }
        });
    }

    private void uploadParams(final UploadPhoto photo) {
        final String uri;
        // The endpoint is chosen by precedence: a non-empty MortgageId wins, then
        // ReattachNoticeId, then the archive rules below. Only the mortgage branch sends JSON; the
        // others send a request body built by the photo.
        if (StringUtil.isNotEmpty(photo.MortgageId)) {
            uri = ConstantValues.uri.UPLOAD_MORTGAGE_PARAMS;
            call = new OkHttpHelp(context).getOkHttp().postJson(uri, photo.getJsonString(fileName), 0, new OkStringCallBack(null) {
                @Override
                public void onResponse(Object tag, Response response, String t) {
                    // The reply is handed to uploadSuccess, which decides by its JSON Status.
                    uploadSuccess(photo, t);
                }

                @Override
                public void onFailure(Object tag, IOException e) {
                    uploadFail();
                }
            });
        } else if (StringUtil.isNotEmpty(photo.ReattachNoticeId)) {
            // fileName is appended directly to the end of UPLOADPATCHPARAM.
            call = new OkHttpHelp(context).getOkHttp().post(ConstantValues.uri.UPLOADPATCHPARAM + fileName, photo.getPatchRequestBody(), 0, new OkStringCallBack(null) {
                @Override
                public void onResponse(Object tag, Response response, String t) {
                    uploadSuccess(photo, t);
                }

                @Override
                public void onFailure(Object tag, IOException e) {
                    uploadFail();
                }
            });
        } else {
            // isArchives "0" sends the contract config id. The two quoted attachment classes use
            // the same signing endpoint with that id left empty, and every other photo goes to
            // Create.
            if ("0".equals(photo.isArchives)) {
                uri = ConstantValues.uri.UPLOAD_PARAMS + "CreateSignInfoAttachment?fileName=" + fileName + "&fundProductContractNameConfigId=" + photo.contractConfigId;
            } else if ("签约照片".equals(photo.getAttachmentclass()) || "快递单号照片".equals(photo.getAttachmentclass())) {
                uri = ConstantValues.uri.UPLOAD_PARAMS + "CreateSignInfoAttachment?fileName=" + fileName + "&fundProductContractNameConfigId=";
            } else {
                uri = ConstantValues.uri.UPLOAD_PARAMS + "Create?fileName=" + fileName;
            }

            call = new OkHttpHelp(context).getOkHttp().post(uri, photo.getRequestBody(), 0, new OkStringCallBack(null) {
                @Override
                public void onResponse(Object tag, Response response, String t) {
                    uploadSuccess(photo, t);
                }

                @Override
                public void onFailure(Object tag, IOException e) {
                    uploadFail();
                }
            });

        }

    }

    /**
     * A readable reply always becomes a finish broadcast, even with Status false. The service then
     * marks the row failed and moves on to the next photo. Only an unreadable reply falls to
     * uploadFail and stops the queue.
     */
    private void uploadSuccess(UploadPhoto photo, String t) {
        try {
            JSONObject object = new JSONObject(t);
            boolean isSuccess = object.getBoolean("Status");
            Intent intent = new Intent("com.fenrevan.finaassistant.action.upload.finish");
            intent.putExtra("filePath", photo.getFilePath());
            intent.putExtra("Status", isSuccess);
            intent.putExtra("id", photo.id);
            intent.putExtra("CreditApplicationId", photo.getCreditapplicationid());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            uploadFail();
            e.printStackTrace();
        }
    }

    /**
     * Carries no id, so the service's handler leaves the photo's row unchanged and ends the queue.
     */
    private void uploadFail() {
        Intent intent = new Intent();
        intent.setAction("com.fenrevan.finaassistant.action.stop.upload.error");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Cancels whichever stage was posted last.
     */
    public void cancel() {
        call.cancel();
    }

    public UploadPhoto getUploadPhoto() {
        return photo;
    }
}
