package com.image;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenrevan.jinduoduo100.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览文件夹
 */
public class PreviewFolderActivity extends Activity implements
		AdapterView.OnItemClickListener {

	/**
	 * Has the same value as ChoiceImageMainActivity's FOLDER_REQUEST_CODE. This one is used only
	 * between this activity and PreviewImageActivity.
	 */
	public final static int IMAGE_REQUEST_CODE = 200;

	private ListView preview_folder_gv;
	private PreviewFolderAdapter adapter;
	private ProgressDialog progressDialog;

	private List<ChoicePicturesFolder> lists = new ArrayList<ChoicePicturesFolder>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_image_folder);
		preview_folder_gv = (ListView) findViewById(R.id.preview_folder_lv);
		adapter = new PreviewFolderAdapter(this);
		preview_folder_gv.setAdapter(adapter);
		preview_folder_gv.setOnItemClickListener(this);
		IntentFilter intentFilter = new IntentFilter();
		// A local broadcast with exactly this action reloads the folder list.
		intentFilter.addAction("Image.Updata");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				intentFilter);
		getLists();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onDestroy();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("Image.Updata")) {
				getLists();
			}
		}
	};

	private void getLists() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = ProgressDialog.show(this, "加载中...", "正在加载文件，请耐心等待");
		new Thread() {
			public void run() {
				ImageResourcesTools utils = new ImageResourcesTools(
						PreviewFolderActivity.this);
				// Assigned on the worker thread. The adapter receives it only through message 1 on
				// the main thread.
				lists = utils.getImages();
				mhandler.sendEmptyMessage(1);
			};
		}.start();
	}

	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				adapter.setList(lists);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(PreviewFolderActivity.this,
				PreviewImageActivity.class);
		intent.putExtra("PicturesFolder", lists.get(position));
		// The crop flag is forwarded unchanged from the caller.
		intent.putExtra("isCrop", getIntent().getBooleanExtra("isCrop", false));
		startActivityForResult(intent, IMAGE_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is passed up. Any other result keeps this screen open so another folder
		// can be picked.
		if (requestCode == IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {
			String path = data.getStringExtra("path");
			Intent intent = new Intent();
			intent.putExtra("path", path);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// RESULT_CANCELED makes the caller's request-200 cancel branch finish it.
		setResult(RESULT_CANCELED);
		finish();
	}

}
