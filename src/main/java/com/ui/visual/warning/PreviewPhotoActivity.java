/*
 * Shows a local image named by the "FilePath" extra in a zoomable PhotoView and lets the user
 * replace it. The right toolbar button goes straight to the camera. When the "Multiselect" extra
 * is true, it first offers a choice of camera or album. The returned file is turned into a Photo
 * by TakePohoto.savePicture, with the id taken from the incoming Photo. That Photo is displayed in
 * place and sent by local broadcast under PREVIEW_TO_PHOTO.
 */
package com.ui.visual.warning;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.entity.Photo;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.SingleChoiceDialog;
import com.fenrevan.jinduoduo100.R;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * ClassName: PreviewPhotoActivity<br>
 * FileName：PreviewPhotoActivity.java<br>
 * Description：图片预览<br>
 */
public class PreviewPhotoActivity extends BaseActivity {
	private ToolBarUtil barUtil;
	private String filePath = "";
	private Photo photo;
	private PhotoView imageView;
	private DisplayImageOptions options;
	/**
	 * Slot index given to the replacement Photo; stays 0 when no Photo extra arrives.
	 */
	private int curIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_preview_photos);
		// The launching intent must carry extras, since getExtras() is dereferenced directly.
		filePath = getIntent().getExtras().getString("FilePath");
		photo = (Photo) getIntent().getExtras().getSerializable("Photo");
		if (photo != null) {
			// photo.id is parsed as an integer, so a non-numeric id throws NumberFormatException
			// here.
			curIndex = Integer.valueOf(photo.id);
		}
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		barUtil = new ToolBarUtil(this);
		barUtil.setToolBar("预览", R.drawable.generic_icon_go_back_click, this,
				"重新拍摄", this);
		imageView = (PhotoView) findViewById(R.id.preview_image_pv);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Lets the user zoom out to half the fitted size.
		imageView.setMinimumScale(0.5f);
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
		ImageLoader.getInstance().displayImage("file://" + filePath, imageView,
				options);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera and album results are handled the same way; both deliver paths under
		// "ChoiceImageMainActivity.ResultData".
		if ((requestCode == TakePohoto.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE || requestCode == TakePohoto.FOLDER_REQUEST_CODE)
				&& resultCode == RESULT_OK) {
			ArrayList<String> selectedFiles = data.getExtras().getStringArrayList(
					"ChoiceImageMainActivity.ResultData");

			if (selectedFiles != null && selectedFiles.size() > 0) {
				// Passing curIndex keeps the new Photo in the same slot as the one being
				// previewed.
				Photo photo = TakePohoto.savePicture(PreviewPhotoActivity.this,
						selectedFiles, curIndex);
				// RawURL is assigned only when savePicture accepted the first file; otherwise the
				// old image stays on screen.
				if (StringUtil.isNotEmpty(photo.RawURL)) {
					ImageLoader.getInstance().displayImage(
							"file://" + photo.RawURL, imageView, options);
				}
				// Local receivers registered for PREVIEW_TO_PHOTO get the new Photo under the
				// "Photo" key.
				Intent intent = new Intent(TakePohoto.PREVIEW_TO_PHOTO);
				intent.putExtra("Photo", photo);
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_iv_back:
			finish();
			break;
		case R.id.toolbar_tv_right:
			if (getIntent().getBooleanExtra("Multiselect", false)) {
				final SingleChoiceDialog dialog = new SingleChoiceDialog(this);
				dialog.setItems(new String[] { "拍照", "从相册选取" },
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Item 0 is "拍照" (camera); any other choice opens the album
								// picker.
								if (which == 0) {
									TakePohoto.takePhoto(PreviewPhotoActivity.this);
								} else {
									TakePohoto.choicePhoto(PreviewPhotoActivity.this);
								}
							}
						});
				dialog.show();
			} else {
				TakePohoto.takePhoto(PreviewPhotoActivity.this);
			}
			break;
		}
	}
}
