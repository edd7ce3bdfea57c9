/*
 * Lists the device's images in a grid and turns a tapped one into a square crop of at most 250 by
 * 250 pixels. The images are read on a background thread and handed to the adapter through the
 * handler on the main thread; until then the grid shows the empty list and the loading view. A
 * successful crop opens PreviewImageActivity with the cropped file's path and the DataTaken value,
 * and that screen closes this one once the avatar is saved.
 */
package com.fenrevan.finaassistant.ui.userimage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crop.Crop;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.ui.userimage.adapter.PhotoAdapter;
import com.fenrevan.finaassistant.ui.userimage.bean.MobileImage;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.MobileData;
import com.fenrevan.finaassistant.utils.MyIntent;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择照片
 */
public class SelectPhotoActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private TextView title;
	private ImageView back;
	private GridView gridView;// 图片列表
	private PhotoAdapter adapter;// 图片列表adapter
	private View loading;// 图片加载进度

	private MobileData mobileData;
	private List<MobileImage> lists = new ArrayList<MobileImage>();
	private Uri fileUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_select_photo);

		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		adapter = new PhotoAdapter(this);
		adapter.setList(lists);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);

		mobileData = new MobileData(this);
		new Thread() {
			@Override
			public void run() {
				// lists is replaced off the main thread; the adapter receives the new list only in
				// handleMessage, after a 100 ms delay.
				lists = mobileData.getImages();
				handler.sendEmptyMessageDelayed(0, 100);
			}
		}.start();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.top_title);
		back = (ImageView) findViewById(R.id.top_back);
		title.setText("照片");
		back.setImageResource(R.drawable.generic_icon_back_click);
		back.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 11));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		gridView = (GridView) findViewById(R.id.select_photo_gv);
		loading = findViewById(R.id.view_loading);
	}

	/** 加载数据 */
	Handler handler = new Handler() {
		// The handler is created during construction on the main thread, so the loader thread's
		// message is handled there, where views may be touched.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				adapter.setList(lists);
				adapter.notifyDataSetChanged();
				loading.setVisibility(View.GONE);
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Each tap creates a new destination file for the crop output; if that fails, the crop
			// is not started.
			fileUri = MyIntent.createImageFile();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "操作失败,请重试", Toast.LENGTH_SHORT).show();
			return;
		}
		// 启动图片裁剪
		Crop.of(Uri.parse("file://" + lists.get(position).path), fileUri).asSquare().withMaxSize(250, 250)
				.start(SelectPhotoActivity.this);
	}

	/**
	 * 页面回调结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		// Only crop results are handled; other request codes are ignored.
		if (requestCode == Crop.REQUEST_CROP) {
			// 页面回调设置头像
			handleCrop(resultCode, result);
		}
	}

	/**
	 * 页面回调设置头像
	 */
	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) {
			// 跳转到预览图片页面
			Intent intent = new Intent(this, PreviewImageActivity.class);
			intent.putExtra("FilePath", Crop.getOutput(result).getPath());
			intent.putExtra("DataTaken", MyIntent.getDataTaken());
			startActivity(intent);
		} else if (resultCode == Crop.RESULT_ERROR) {
			Toast.makeText(this, "操作失败,请重试", Toast.LENGTH_SHORT).show();
		}
	}
}
