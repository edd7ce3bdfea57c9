/*
 * Shows a grid of the images in the folder that holds a ChoicePicturesFolder's ImagePath, and
 * returns the tapped image's path to the caller as the "path" extra. Images are listed on a
 * background thread by ImageResourcesTools and handed to the adapter through mhandler on the main
 * thread, with a progress dialog shown meanwhile. When the "isCrop" extra is true, a tap first
 * opens a square Crop into a new file, and that file's path is returned instead. A local
 * "Image.Updata" broadcast reloads the list while the screen is alive.
 */
package com.image;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.crop.Crop;
import com.fenrevan.finaassistant.utils.FileUtils;
import com.fenrevan.jinduoduo100.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PreviewImageActivity extends Activity implements AdapterView.OnItemClickListener {
	private GridView preview_image_gv;
	private ProgressDialog progressDialog;
	private List<ChoicePicture> lists = new ArrayList<ChoicePicture>();
	private PreviewImageAdapter adapter;
	private ChoicePicturesFolder pf;
	private boolean isCrop = false;
	//裁剪后图片的地址
	private Uri fileUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_image_image);
		isCrop = getIntent().getBooleanExtra("isCrop", false);
		pf = (ChoicePicturesFolder) getIntent().getExtras().get(
				"PicturesFolder");
		preview_image_gv = (GridView) findViewById(R.id.preview_image_gv);
		adapter = new PreviewImageAdapter(this);
		preview_image_gv.setAdapter(adapter);
		preview_image_gv.setOnItemClickListener(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("Image.Updata");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				intentFilter);
		// Runs after the receiver is registered; each call, including each broadcast, starts a new
		// loading thread and a new progress dialog.
		getLists();
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super so no broadcast triggers a reload after destruction.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void getLists() {
		progressDialog = ProgressDialog.show(this, "加载中...", "正在加载图片，请耐心等待");
		new Thread() {
			@Override
			public void run() {
				File file = new File(pf.ImagePath);
				String path;
				// Example: an ImagePath of /a/b/c.jpg lists /a/b; a path with no parent is used as
				// it stands.
				if (file.getParentFile() != null) {
					path = file.getParentFile().getPath();
				} else {
					path = file.getPath();
				}
				ImageResourcesTools utils = new ImageResourcesTools(
						PreviewImageActivity.this);
				// Assigned on the worker thread; the adapter only receives it later, on the main
				// thread, in mhandler.
				lists = utils.getImages(path);
				mhandler.sendEmptyMessage(1);
			}
		}.start();
	}

	private Handler mhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Message 1 is the only one sent, from the loading thread once the list is ready.
			case 1:
				progressDialog.dismiss();
				adapter.setList(lists);
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (isCrop) {
			// The target is kept in fileUri so onActivityResult can return its path once cropping
			// succeeds.
			fileUri = FileUtils.createImageFile(this);
			Crop.of(Uri.parse("file://" + lists.get(position).filepath),
					fileUri).asSquare().start(this);
		} else {
			Intent intent = new Intent();
			intent.putExtra("path", lists.get(position).filepath);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent result) {
		// Other request codes and a cancelled crop fall through, so the screen stays open for
		// another pick.
		if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {
			Intent intent = new Intent();
			intent.putExtra("path", fileUri.getPath());
			setResult(RESULT_OK, intent);
			finish();
		} else if (requestCode == Crop.REQUEST_CROP
				&& resultCode == Crop.RESULT_ERROR) {
			Toast.makeText(this, Crop.getError(result).getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("Image.Updata")) {
				getLists();
			}
		}
	};
}
