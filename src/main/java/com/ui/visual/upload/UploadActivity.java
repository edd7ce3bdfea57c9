/*
 * Shows the current user's pending upload photos and drives a separate upload service through
 * local broadcasts. onCreate builds the views and loads rows from the database on a worker thread.
 * It then posts message 0 to the main-thread handler, which gives the list to the adapter and
 * picks the empty or content state. Start hands the list to UploadService's static field and
 * broadcasts a start action, and stop broadcasts a stop action. The receiver applies finish,
 * speed, progress and stop broadcasts to the list and controls. Edit mode lets the user mark rows
 * and delete them through handler messages 1 and 2. The same ArrayList object is held in
 * queryUploadPhoto, by the adapter after message 0 and by UploadService.uploadList after a start,
 * so removals here change what each of them sees.
 */
package com.ui.visual.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.db.CreditDao;
import com.fenrevan.finaassistant.entity.UploadPhoto;
import com.fenrevan.finaassistant.utils.Network;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TextBorderView;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;

import java.util.ArrayList;

public class UploadActivity extends BaseActivity implements TransitionLayout.ReloadListener {

	private ListView listView;
	private UploadAdapter adapter;
	private ToolBarUtil barUtil;
	private String userId;
	/**
	 * True means the next start hands queryUploadPhoto to the service. A start sets it false and a
	 * stop sets it back to true.
	 */
	public boolean isCopy = true;
	private TextView speed;
	private View upload_rl_control;
	private TextBorderView start, stop;
	/**
	 * Read by the adapter on every bind to choose between checkbox and delete icon and to decide
	 * whether a tap marks the row.
	 */
	public boolean isEdit;
	/**
	 * Null until the background query finishes; it is written on the worker thread and read on the
	 * main thread after message 0.
	 */
	private ArrayList<UploadPhoto> queryUploadPhoto;
	private TextBorderView delete;
	private CreditDao dao;
	private TransitionLayout transitionLayout;

	/**
	 * Built during field initialisation on the main thread, so it runs there and may touch views.
	 * Message 0 means loading is done, 1 removes one photo and 2 leaves edit mode.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				adapter.setList(queryUploadPhoto);
				adapter.notifyDataSetChanged();
				
				// The start, stop and delete bar appears only once the first load has finished.
				upload_rl_control.setVisibility(View.VISIBLE);

				if (queryUploadPhoto == null || queryUploadPhoto.size() == 0) {
					speed.setVisibility(View.GONE);
					speed.setText("暂无材料上传");
					stop.setBackground_Color(Color.parseColor("#fc4444"));
					start.setBackground_Color(Color.parseColor("#008ecc"));
					transitionLayout.showEmpty("暂无上传的材料");
					
				} else {
					speed.setVisibility(View.VISIBLE);
					speed.setText("等待上传...");
					transitionLayout.showContent();
				}
				
				break;
				
			case 1:
				// The posted photo comes from adapter.list, which is the same object as
				// queryUploadPhoto after message 0, so this removal also drops the row from the
				// list view.
				UploadPhoto photo = (UploadPhoto) msg.obj;
				queryUploadPhoto.remove(photo);
				
				// The id is sent as an int here, while finish and progress broadcasts carry it as
				// a long.
				Intent intent = new Intent(
						"com.fenrevan.finaassistant.action.upload.delete");
				intent.putExtra("id", (int) photo.id);
				LocalBroadcastManager.getInstance(UploadActivity.this).sendBroadcast(intent);
				
				adapter.notifyDataSetChanged();
				// Switches to the empty page when the last row has just been removed.
				checkData();
				break;
			case 2:
				// deleteMaterail queues this after every message 1, and the handler runs messages
				// in order, so edit mode ends only after all removals.
				Edit(false);
				break;
			default:
				break;
			}
		}
		
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_upload_new);
		// Views and the adapter must exist before loading, because message 0 writes to them.
		initView();
		getDataBaseData();
		registerBroadCast();
	}
	
	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void registerBroadCast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.fenrevan.finaassistant.action.upload.finish");
		filter.addAction("com.fenrevan.finaassistant.action.upload.speed");
		filter.addAction("com.fenrevan.finaassistant.action.upload.progress");
		filter.addAction("com.fenrevan.finaassistant.action.upload.stop");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
	}

	private void initView() {
		barUtil = new ToolBarUtil(this);
		// The left text is set to cancel here, but Edit keeps it hidden outside edit mode.
		barUtil.setToolBar("上传列表", R.drawable.generic_icon_back_click, this, "编辑", this);
		barUtil.getLeft().setText("取消");
		barUtil.getLeft().setOnClickListener(this);
		speed = (TextView) findViewById(R.id.upload_tv_speed);
		listView = (ListView) findViewById(R.id.upload_lv);
		start = (TextBorderView) findViewById(R.id.upload_tv_start);
		stop = (TextBorderView) findViewById(R.id.upload_tv_stop);
		delete = (TextBorderView) findViewById(R.id.upload_tv_delete);
		upload_rl_control = findViewById(R.id.upload_rl_control);
		transitionLayout = (TransitionLayout) findViewById(R.id.transitionLayout);
		transitionLayout.setReloadListener(this);

		adapter = new UploadAdapter(this);
		listView.setAdapter(adapter);

		userId = Preferences.getString(this, "UserInfo", "USERID", "");
		dao = new CreditDao(this);

		start.setOnClickListener(this);
		stop.setOnClickListener(this);
		delete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.toolbar_tv_right:
			// The first press enters edit mode; while editing, the same button toggles select all
			// or none through choiceAll(true).
			if (!isEdit) {
				isEdit = !isEdit;
				Edit(true);
			} else {
				choiceAll(true);
			}
			break;
		case R.id.toolbar_tv_left:
			onBackPressed();
			break;
		case R.id.toolbar_iv_back:
			onBackPressed();
			break;
		case R.id.upload_tv_start:
			if (queryUploadPhoto == null || queryUploadPhoto.size() <= 0) {
				PromptManager.showToast(this, "暂无材料上传");
				return;
			}
			
			if (!Network.isConnected(this)) {
				PromptManager.showToast(this, R.string.fail_message);
				return;
			}
			
			if (isCopy) {
				isCopy = false;
				// The service gets this same list, not a copy, on the first start after opening or a
				// stop. Starts in between reuse the list it already holds.
				UploadService.uploadList = queryUploadPhoto; // 给上传service传递要集合
			}
			startAll();
			// This static flag is read by the receiver, so speed broadcasts are shown only while
			// uploading.
			UploadService.isUploading = true;
			Intent start = new Intent("com.fenrevan.finaassistant.action.upload.start");
			LocalBroadcastManager.getInstance(this).sendBroadcast(
					start);
			break;
		case R.id.upload_tv_stop:
			// Setting this back to true makes the next start hand the current list to the service
			// again.
			isCopy = true;
			stopAll();
			UploadService.isUploading = false;
			Intent stop = new Intent("com.fenrevan.finaassistant.action.upload.stop");
			LocalBroadcastManager.getInstance(this).sendBroadcast(
					stop);
			break;
		case R.id.upload_tv_delete:
			// Counts marked rows for the confirmation text; for example, with 3 marked the dialog
			// asks to delete these 3 items.
			int size = 0;
			for (int i = 0; i < adapter.list.size(); i++) {
				if (adapter.list.get(i).isPress) {
					size++;
				}
			}
			if (size > 0) {
				PromptManager.showSureDialog(this, "您确定删除这" + size + "项吗？",
						"取消", "确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
													int which) {
								dialog.dismiss();
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
													int which) {
								dialog.dismiss();
								deleteMaterail();
							}
						});
			} else {
				PromptManager.showKownDialog(this, "您没有可删除的照片", "我知道了");
			}
			break;
		default:
			break;
		}

	}
	
	/**
	 * Only one of start and stop is enabled at a time, and the disabled one is greyed out.
	 */
	public void startAll() {
		start.setEnabled(false);
		stop.setEnabled(true);
		start.setBackground_Color(Color.parseColor("#e6e6e6"));
		stop.setBackground_Color(Color.parseColor("#fc4444"));
		speed.setText("上传速度：");
	}
	
	public void stopAll() {
		stop.setEnabled(false);
		start.setEnabled(true);
		
		stop.setBackground_Color(Color.parseColor("#e6e6e6"));
		start.setBackground_Color(Color.parseColor("#46afff"));
		// checkData can overwrite the colours just set when the list is empty.
		checkData();
	}
	
	/**
	 * Resets the speed text and, when there are no rows, recolours both buttons and shows the
	 * empty page. It is called after a stop, a deletion or a finished upload.
	 */
	public void checkData() {
		if (queryUploadPhoto == null || queryUploadPhoto.size() == 0) {
			speed.setVisibility(View.GONE);
			speed.setText("暂无材料上传");
		} else {
			speed.setVisibility(View.VISIBLE);
			speed.setText("等待上传...");
		}
		
		if (queryUploadPhoto == null || queryUploadPhoto.size() == 0) {
			stop.setBackground_Color(Color.parseColor("#fc4444"));
			start.setBackground_Color(Color.parseColor("#008ecc"));
			transitionLayout.showEmpty("暂无上传的材料");
		}
	}
	
	@Override
	public void onBackPressed() {
		// In edit mode, back only leaves edit mode and does not close the screen.
		if (!isEdit) {
			finish();
		} else {
			Edit(false);
		}
	}
	
	@Override
	public void reload() {
		transitionLayout.showLoading();
		getDataBaseData();
	}

	private void getDataBaseData() {
		new Thread(){
			@Override
			public void run() {
				// Runs on a worker thread; the views are updated only later, through message 0 on
				// the main thread.
				queryUploadPhoto = dao.queryUploadPhoto(userId, "0");
				mHandler.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * Posts one message per marked row instead of removing rows inside the loop. adapter.list
	 * therefore stays unchanged while it is indexed, and the removals run afterwards on the
	 * handler.
	 */
	private void deleteMaterail() {
		for (int i = 0; i < adapter.list.size(); i++) {
			UploadPhoto photo = adapter.list.get(i);
			if (adapter.list.get(i).isPress) {
				sendDeleteMessage(photo);
			}
		}
		Message message = new Message();
		message.what = 2;
		mHandler.sendMessage(message );
	}
	
	/**
	 * Also used by the adapter's per-row delete button.
	 */
	public void sendDeleteMessage(UploadPhoto photo){
		Message message = new Message();
		message.what = 1;
		message.obj = photo;
		mHandler.sendMessage(message);
	}

	/**
	 * Counts marked rows. With click true, all rows are cleared if every row is marked and
	 * otherwise all are marked. With click false only the button label is refreshed. For example,
	 * with 5 rows and 2 marked, a click marks all 5 and sets the label to select none. An empty
	 * list counts as fully marked, since 0 equals 0.
	 */
	public void choiceAll(boolean click) {
		int flag = 0;
		for (int i = 0; i < adapter.list.size(); i++) {
			if (adapter.list.get(i).isPress) {
				flag++;
			}
		}
		if (flag == adapter.list.size()) {
			if (click) {
				for (int i = 0; i < adapter.list.size(); i++) {
					adapter.list.get(i).isPress = false;
				}
				barUtil.getRight().setText("全选");
			} else {
				barUtil.getRight().setText("全不选");
			}
		} else {
			if (click) {
				for (int i = 0; i < adapter.list.size(); i++) {
					adapter.list.get(i).isPress = true;
				}
				barUtil.getRight().setText("全不选");
			} else {
				barUtil.getRight().setText("全选");
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Entering edit mode calls choiceAll(false) so the right button shows the correct select
	 * label. Leaving it clears every mark and restores the edit label.
	 */
	public void Edit(boolean flag) {
		isEdit = flag;
		if (isEdit) {
			choiceAll(false);
			barUtil.getLeft().setVisibility(View.VISIBLE);
			barUtil.getBack().setVisibility(View.GONE);
			delete.setVisibility(View.VISIBLE);
			speed.setVisibility(View.GONE);
		} else {
			for (int i = 0; i < adapter.list.size(); i++) {
				adapter.list.get(i).isPress = false;
			}
			adapter.notifyDataSetChanged();
			barUtil.getRight().setText("编辑");
			barUtil.getLeft().setVisibility(View.GONE);
			barUtil.getBack().setVisibility(View.VISIBLE);
			delete.setVisibility(View.GONE);
			
			if (queryUploadPhoto.size() == 0) {
				speed.setVisibility(View.GONE);
				speed.setText("暂无材料上传");
			} else {
				speed.setVisibility(View.VISIBLE);
				speed.setText("等待上传...");
			}
		}
	}
	
	/**
	 * finish removes the row with the given id, speed updates the text only while uploading,
	 * progress stores the string on the matching row, and stop resets the controls.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.fenrevan.finaassistant.action.upload.finish".equals(action)) {
				// A missing id defaults to 0 here and to -1 for progress. The loops check for null
				// because a broadcast can arrive before loading finishes.
				long id = intent.getLongExtra("id", 0);
				for (int i = 0; queryUploadPhoto != null && i < queryUploadPhoto.size(); i++) {
					if (queryUploadPhoto.get(i).id == id) {
						queryUploadPhoto.remove(queryUploadPhoto.get(i));
						adapter.notifyDataSetChanged();
						// Stops at the first row with a matching id.
						break;
					}
				}
				checkData();
			} else if ("com.fenrevan.finaassistant.action.upload.speed".equals(action)) {
				if (UploadService.isUploading) {
					String s = intent.getStringExtra("speed");
					speed.setText("上传速度：" + s);
				}
			} else if ("com.fenrevan.finaassistant.action.upload.progress".equals(action)) {
				String progress = intent.getStringExtra("progress");
				long id = intent.getLongExtra("id", -1);
				for (int i = 0; queryUploadPhoto != null && i < queryUploadPhoto.size(); i++) {
					if (queryUploadPhoto.get(i).id == id) {
						queryUploadPhoto.get(i).progress = progress;
						adapter.notifyDataSetChanged();
						break;
					}
				}
			} else if ("com.fenrevan.finaassistant.action.upload.stop".equals(action)) {
				stopAll();
			}
		}
	};
}
