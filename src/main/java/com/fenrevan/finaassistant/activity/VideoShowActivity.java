/*
 * Plays the URL from the "VideoPlayUrl" extra in a VideoView with a MediaController. Playback is
 * asked to start as soon as the source is set, and a loading view covers buffering until rendering
 * begins. A connectivity receiver, registered in onCreate and unregistered in onDestroy, stops
 * playback when Network.isConnected reports false and shows a dialog. Playback errors show the
 * same dialog. Cancelling that dialog finishes the activity. onPause pauses and shows the play
 * button, which resumes playback through onClick.
 */
package com.fenrevan.finaassistant.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.utils.Network;
import com.fenrevan.finaassistant.widget.FinaManagerDialog;
import com.fenrevan.jinduoduo100.R;

public class VideoShowActivity extends BaseActivity implements View.OnClickListener {

	private VideoView mVideoView;
	/** 视频资源*/
	private String URI;
	/** 控制button*/
	private ImageButton ib_controll;
	/** 顶部与底部的返回按钮*/
	private ImageView mVideoIvTop;
	private ImageView mVideoIvBottom;
	private MediaController mediaController;
	private View mLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; requesting a window feature after content is set
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); //无标题栏
		setContentView(R.layout.ac_video_show);
		
		// initView must run first, because initData wires listeners onto the views it finds.
		// initData creates mediaController, which onPause and onClick depend on.
		initView();
		initData();
		
		registerReceiver();
		
	}
	
	@Override
	public void onPause(){
		// Pausing hides the controller and shows the play button, so returning to the activity
		// needs a tap on that button to resume.
		mVideoView.pause();
		ib_controll.setVisibility(View.VISIBLE);
		mediaController.setVisibility(View.GONE);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; the receiver is a field, so the same instance
		// is removed.
		unregisterReceiver();
		super.onDestroy();
	}
	
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(receiver, filter);
	}
	
	private void unregisterReceiver() {
		this.unregisterReceiver(receiver);
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every connectivity broadcast is checked, but playback stops only when the device is
			// reported offline.
			if (!Network.isConnected(context)) {
				mVideoView.stopPlayback();
				showErrorDialog();
			}
		}
	};
	
	
	
	/**初始化布局*/
	private void initView() {
		mVideoView=(VideoView)findViewById(R.id.video);
		mVideoIvTop=(ImageView) findViewById(R.id.video_iv_top);
		mVideoIvBottom=(ImageView) findViewById(R.id.video_iv_bottom);
		ib_controll=(ImageButton)findViewById(R.id.ib_controll);
		mLoading = findViewById(R.id.view_loading_rl);
		// Stays visible until buffering ends, rendering starts or an error occurs.
		mLoading.setVisibility(View.VISIBLE);
		ib_controll.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		// Only ib_controll is registered with this listener, so any click here means resume.
		ib_controll.setVisibility(View.GONE);
		mediaController.setVisibility(View.VISIBLE);
	    mVideoView.start();	
	}
	
	/**初始化数据*/
	@SuppressLint("NewApi") 
	private void initData() {
		// The extras bundle must be present, or this dereference fails.
		URI = this.getIntent().getExtras().getString("VideoPlayUrl");
		mVideoIvTop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mVideoIvBottom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Uri uri = Uri.parse(URI);
		mediaController =new MediaController(VideoShowActivity.this);
		mVideoView.setVideoURI(uri);
		//mediaController 是控制条
	    mVideoView.setMediaController(mediaController);  
	    
	    mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning true below marks the error as handled, so VideoView doesn't show its
				// own error dialog.
				mLoading.setVisibility(View.GONE);
				mVideoView.stopPlayback();
				showErrorDialog();
				return true;
			}
		});
	    
	    mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				switch (what) {
				case MediaPlayer.MEDIA_INFO_BUFFERING_START:  
                    mLoading.setVisibility(View.VISIBLE);  
                    break;  
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:  
                    mLoading.setVisibility(View.GONE);  
                    break;  
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:  
                	mLoading.setVisibility(View.GONE);  
                    break;  
                }  
				// Returning false leaves default info handling in place.
				return false;
			}
		});
	    
	    // VideoView holds the start request until the source is prepared, so calling it right
	    // after setVideoURI is allowed.
	    mVideoView.start();
	}
	
	private void showErrorDialog(){
		FinaManagerDialog.Builder builder = new FinaManagerDialog.Builder(
				VideoShowActivity.this);
		builder.setMessage("当前网络环境不好，请稍后查看")
		.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// cancel() rather than dismiss(), so the cancel listener below runs and the
				// activity finishes.
				dialog.cancel();
			}
		});
		Dialog dialog = builder.create();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface arg0) {
				finish();
			}
		});
		dialog.show();
	}
}
