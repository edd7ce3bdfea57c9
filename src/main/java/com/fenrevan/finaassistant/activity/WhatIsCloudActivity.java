/*
 * Shows an explanation page: a title bar, a zoomable image read from app-private storage and a
 * consultation phone link. The image loads through Universal Image Loader with no caching. Once
 * loaded, PhotoViewAttacher crops it to fill the view and shifts it by its display top. Tapping
 * the phone link opens a confirmation dialog. Confirming tries a direct call and falls back to the
 * dialer when a SecurityException is thrown.
 */
package com.fenrevan.finaassistant.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.jinduoduo100.R;

import java.io.File;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 什么是云顾问页面
 *
 */
@SuppressLint("NewApi")
public class WhatIsCloudActivity extends BaseActivity implements View.OnClickListener {

	/** 返回按钮 */
	private ImageView back;

	/** 标题 */
	private TextView title;

	/** 电话咨询 */
	private TextView phone;

	/** 显示的图片 */
	private PhotoView imageView;

	/**
	 * Adds pinch zoom to imageView; the load callback reconfigures it once the bitmap arrives.
	 */
	private PhotoViewAttacher mAttacher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_what_cloud);
		back = (ImageView) findViewById(R.id.top_back);
		back.setImageResource(R.drawable.generic_icon_back_click);
		back.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 11));
		title = (TextView) findViewById(R.id.top_title);
		title.setText("什么是借贷云顾问");
		title.setTextColor(Color.parseColor("#46AFFF"));
		back.setOnClickListener(this);
		phone = (TextView) findViewById(R.id.what_cloud_tv_phone);
		phone.setOnClickListener(this);
		imageView = (PhotoView) findViewById(R.id.what_cloud_iv);
		
		mAttacher= new PhotoViewAttacher(imageView);
		// getDir returns or creates this private directory. If the image file isn't there,
		// onLoadingFailed does nothing and the view stays empty.
		File dir = getDir("CustomerRes", Context.MODE_PRIVATE);
		String path = "file://"+ dir.getAbsolutePath() + "/CustomerApp/H5Page/images/LendingCloud/lendingCloudInfo.png";
		
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// With no memory or disk cache and ImageScaleType.NONE, the full-size ARGB_8888 bitmap is
		// decoded again on every visit.
		DisplayImageOptions options = builder.cacheInMemory(false)
				.cacheOnDisk(false).considerExifParams(false)
				.imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
		ImageLoader.getInstance().displayImage(path, imageView, options,new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// A minimum scale of 1 stops zooming out below the cropped size, and
						// CENTER_CROP fills the view by cutting the image's overflow.
						mAttacher.setMinimumScale(1.0F);
						mAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
						RectF rectF = mAttacher.getDisplayRect();
						Matrix matrix = mAttacher.getDisplayMatrix();
						// setTranslate replaces the whole matrix with a pure translation. If the
						// display rect's top is -300, the matrix becomes a 300px downward shift,
						// applied through setDisplayMatrix.
						matrix.setTranslate(0, -rectF.top);
						mAttacher.setDisplayMatrix(matrix);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.what_cloud_tv_phone:
			gotell();
			break;
		case R.id.top_back:
			finish();
			break;
		}
	}

	/**
	 * 拨打电话
	 */
	private void gotell() {
		// The first listener is for the cancel button and only dismisses; the second places the
		// call.
		PromptManager.showSureDialog(WhatIsCloudActivity.this, "咨询电话\n4000-000-000", "取消",
				"立即拨打", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A direct call needs the CALL_PHONE permission. Without it startActivity
						// throws SecurityException, and the catch opens the dialer with the same
						// number instead, which needs no permission.
						Intent intent = new Intent("android.intent.action.CALL",Uri.parse("tel:4000-000-000"));
						try {
							startActivity(intent);
						} catch (SecurityException e) {
							startActivity(new Intent(Intent.ACTION_DIAL, intent.getData()));
						}
						// Runs after either path, so the dialog closes whether the call or the
						// dialer was started.
						dialog.dismiss();
					}
				});
	}

}
