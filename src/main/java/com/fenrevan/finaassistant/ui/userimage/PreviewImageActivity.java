/*
 * Shows a chosen avatar and, on the toolbar's confirm tap, makes it the user's picture. A cropped
 * local file (no Avatar extra) goes through a chain: the base activity's location step, an address
 * request, a multipart file upload, then a form post of the returned file name with coordinates,
 * address and shot time. A previously used avatar instead takes a single post of its id. The
 * shared okCallback routes responses by tag, and the fields address and fileName record how far
 * the chain got, so a retry resumes where it stopped. A successful save stores the new URL in
 * preferences, broadcasts a local head-image change and closes the picker screens along with this
 * one.
 */
package com.fenrevan.finaassistant.ui.userimage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.LoginInfo;
import com.fenrevan.finaassistant.ui.userimage.bean.AddHeadResult;
import com.fenrevan.finaassistant.ui.userimage.bean.GetAvatar;
import com.fenrevan.finaassistant.utils.AppManager;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.Network;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.jinduoduo100.R;

import java.io.File;
import java.io.IOException;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

public class PreviewImageActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request tags: okCallback branches on them and onDestroy cancels by them, so each must stay
	 * distinct.
	 */
	private static final String LOCATION = "PreviewImageActivity.LOCATION";
	private static final String UPLOADING = "PreviewImageActivity.UPLOADING";
	private static final String HISTORY = "PreviewImageActivity.HISTORY";

	private TextView title, right;
	private PhotoView imageView;

	private ImageView back;

	private ProgressBar spinner;

	/**
	 * Null means the screen previews a local cropped file at path; otherwise it is an avatar
	 * already on the server.
	 */
	private GetAvatar.Avatar info;
	private String path = "";
	private String dataTaken = "";
	/**
	 * Server-side name returned by the file upload; it stays empty until the upload succeeds,
	 * after which retries skip re-uploading.
	 */
	private String fileName = "";
	private String latitude, longitude;
	/**
	 * Filled only when the lookup answers with status 0; otherwise it stays empty and the next tap
	 * repeats the location step.
	 */
	private String address = "";

	private OkStringCallBack okCallback = new OkStringCallBack(this) {

		@Override
		public void onResponse(Object tag, Response response, String t) {
			// Any location answer, including an unparseable one, moves on to the file upload, and
			// isCanButtons stays false because the chain is still running.
			if (LOCATION.equals(tag)) {
				try {
					JSONObject obj = new JSONObject(t);
					int statu = obj.getInt("status");
					if (statu == 0) {
						JSONObject result = obj.getJSONObject("result");
						address = result.getString("address");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				StartUploadFile();
			} else if (UPLOADING.equals(tag)) {
				// Final step of the local-file chain: re-enable the confirm button and close the
				// dialog before acting on the result.
				isCanButtons = true;
				PromptManager.closeProgressDialog();
				AddHeadResult info = GsonUtils.jsonToBean(t, AddHeadResult.class);
				if (info.Status) {
					Preferences.putString(PreviewImageActivity.this, "UserInfo", "USERPICTURE",
							info.Result.AvatarUrl);
					Intent intent = new Intent("com.fenrevan.finaassistant.set.headimage");
					LocalBroadcastManager.getInstance(PreviewImageActivity.this).sendBroadcast(intent);

					// Closing the photo picker and history screens too returns the user past the
					// whole selection flow; the broadcast goes out only after the new URL is
					// stored.
					AppManager.getAppManager().finishActivity(SelectPhotoActivity.class);
					AppManager.getAppManager().finishActivity(HistoryHeadActivity.class);
					PreviewImageActivity.this.finish();
				} else {
					PromptManager.showToast(PreviewImageActivity.this, "" + info.Message);
				}
			} else if (HISTORY.equals(tag)) {
				isCanButtons = true;
				PromptManager.closeProgressDialog();
				LoginInfo result = GsonUtils.jsonToBean(t, LoginInfo.class);
				if (result.Status) {
					// The history post returns no URL, so the stored picture is the selected
					// avatar's own AvatarUrl.
					Preferences.putString(PreviewImageActivity.this, "UserInfo", "USERPICTURE",
							PreviewImageActivity.this.info.AvatarUrl);
					Intent intent = new Intent("com.fenrevan.finaassistant.set.headimage");
					LocalBroadcastManager.getInstance(PreviewImageActivity.this).sendBroadcast(intent);

					AppManager.getAppManager().finishActivity(SelectPhotoActivity.class);
					AppManager.getAppManager().finishActivity(HistoryHeadActivity.class);
					PreviewImageActivity.this.finish();
				} else {
					PromptManager.showToast(PreviewImageActivity.this, result.Message);
				}
			}

		}

		@Override
		public void onFailure(Object tag, IOException e) {
			// A failed lookup still uploads the file, with address left empty.
			if (LOCATION.equals(tag)) {
				StartUploadFile();
			} else if (UPLOADING.equals(tag)) {
				isCanButtons = true;
				PromptManager.closeProgressDialog();
				if (Network.isConnected(PreviewImageActivity.this)) {
					PromptManager.showToast(PreviewImageActivity.this, "上传失败");
				} else {
					PromptManager.showToast(PreviewImageActivity.this, R.string.fail_message);
				}
			} else if (HISTORY.equals(tag)) {
				isCanButtons = true;
				PromptManager.closeProgressDialog();
				if (Network.isConnected(PreviewImageActivity.this)) {
					PromptManager.showToast(PreviewImageActivity.this, "上传失败");
				}else{
					PromptManager.showToast(PreviewImageActivity.this, R.string.fail_message);
				}
			}

		}
	};
	/**
	 * Blocks overlapping submissions: it is cleared when a chain starts and set back by each
	 * handled ending (success, rejection or network failure).
	 */
	private boolean isCanButtons = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_preview_image);
		// SelectPhotoActivity passes only FilePath and DataTaken, so a launch from there leaves
		// info null.
		info = (GetAvatar.Avatar) getIntent().getExtras().get("Avatar");
		path = getIntent().getExtras().getString("FilePath");
		dataTaken = getIntent().getExtras().getString("DataTaken");

		initToolbar();
		initView();
	}

	private void initToolbar() {

		title = (TextView) findViewById(R.id.top_title);
		right = (TextView) findViewById(R.id.tv_top_right);
		back = (ImageView) findViewById(R.id.top_back);
		back.setImageResource(R.drawable.generic_icon_back_click);
		back.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 11));
		right.setVisibility(View.VISIBLE);
		title.setText("照片");
		right.setText("使用照片");
		right.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	private void initView() {
		imageView = (PhotoView) findViewById(R.id.preview_image_pv);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setMinimumScale(0.5f);
		spinner = (ProgressBar) findViewById(R.id.preview_image_pb);

		String uri;
		if (info == null) {
			uri = "file://" + path;
		} else {
			uri = ConstantValues.HOST + info.AvatarUrl;
		}

		// The spinner is shown while loading and hidden on both completion and failure.
		ImageLoader.getInstance().displayImage(uri, imageView, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				spinner.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				spinner.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				spinner.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.tv_top_right:
			PromptManager.showProgressNoCancleDialog(this, null, "正在上传中...");
			// Example: the location lookup and file upload succeed but the parameter post fails,
			// so isCanButtons is reset; the next tap finds address and fileName both set and goes
			// straight to UploadParams.
			if (isCanButtons) {
				isCanButtons = false;
				if (info == null) {// 说明是上传文件和参数
					// An empty address means no location lookup has finished yet. Once one has,
					// later taps upload the file if it has no stored name yet, else post the parameters.
					if ("".equals(address)) {
						StartLocation();
					} else if ("".equals(fileName)) {
						StartUploadFile();
					} else {
						UploadParams();
					}
				} else {
					// A history avatar is already stored on the server, so only its id is sent.
					ResetHead();
				}
			}
			break;
		}
	}

	@Override
	public void LocationFinish() {
		super.LocationFinish();
		// Coordinates are read back from preferences and kept in fields, so UploadParams can send
		// them later.
		longitude = Preferences.getString(this, "Location", "Longitude", "");
		latitude = Preferences.getString(this, "Location", "Latitude", "");

		// The answer is handled under the LOCATION tag in okCallback, which reads result.address
		// and then starts the upload.
		okHttp.get(ConstantValues.uri.QQ_API(latitude, longitude), LOCATION, okCallback);
	}

	/**
	 * 回传使用过的头像id
	 */
	private void ResetHead() {
		okHttp.post(ConstantValues.uri.USEHISTORYAVATAR + info.UserAvatarId, null, HISTORY, okCallback);
	}

	@Override
	protected void onDestroy() {
		// Stops requests still in flight under each tag this screen uses; tag 0 is the multipart
		// upload in StartUploadFile.
		okHttp.cancelTag(LOCATION);
		okHttp.cancelTag(UPLOADING);
		okHttp.cancelTag(HISTORY);
		okHttp.cancelTag(0);
		super.onDestroy();
	}

	/**
	 * 上传文件
	 */
	public void StartUploadFile() {
		// 上传文件部分并返回fileName
		File file = new File(path);
		// The whole file is sent as one form part named file, with no media type.
		RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
				.addFormDataPart("file", file.getName(), RequestBody.create(null, file)).build();
		// This upload uses its own callback rather than okCallback: on a true Status the Result
		// string becomes fileName, which UploadParams sends as AvatarUrl.
		okHttp.post(ConstantValues.uri.UPLOAD_FILE, requestBody, 0, new OkStringCallBack(this) {
			@Override
			public void onResponse(Object tag, Response response, String t) {
				try {
					JSONObject obj = new JSONObject(t);
					boolean status = obj.getBoolean("Status");
					if (status) {
						fileName = obj.getString("Result");
						// 上传提交参数
						UploadParams();
					} else {
						isCanButtons = true;
						PromptManager.closeProgressDialog();
						if (Network.isConnected(PreviewImageActivity.this)) {
							PromptManager.showToast(PreviewImageActivity.this, "上传失败");
						} else {
							PromptManager.showToast(PreviewImageActivity.this, R.string.fail_message);
						}
					}
				} catch (Exception e) {
					// Any parse error, such as a missing Status or Result key, ends the chain with
					// a failure toast.
					e.printStackTrace();
					isCanButtons = true;
					PromptManager.closeProgressDialog();
					PromptManager.showToast(PreviewImageActivity.this, "上传失败");
				}
			}

			@Override
			public void onFailure(Object tag, IOException e) {
				isCanButtons = true;
				PromptManager.closeProgressDialog();
				if (Network.isConnected(PreviewImageActivity.this)) {
					PromptManager.showToast(PreviewImageActivity.this, "上传失败");
				} else {
					PromptManager.showToast(PreviewImageActivity.this, R.string.fail_message);
				}
			}
		});
	}

	/**
	 * 上传其他参数
	 */
	private void UploadParams() {
		// Latitude and longitude are the values read in LocationFinish, and dataTaken is the shot
		// time passed in by the launching screen.
		IFormbody body = new IFormbody.Builder().add("AvatarUrl", fileName).add("Latitude", "" + latitude)
				.add("Longitude", "" + longitude).add("Address", address).add("ShotTime", dataTaken).build();
		okHttp.post(ConstantValues.uri.ADDUSERAVATAR, body, UPLOADING, okCallback);
	}
}
