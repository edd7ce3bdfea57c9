/*
 * Shows a preview for a signing video whose URL comes in the "VideoPlayUrl" intent extra. When a
 * network is up, a MediaPlayer is prepared asynchronously only to read the duration. A background
 * thread then grabs a frame and shows it with the duration as mm:ss. Tapping the preview opens
 * VideoShowActivity with the same URL: at once on Wi-Fi, or after a confirmation dialog on any
 * other connection. If preparation failed, the tap only shows a notice. The player is released
 * after preparing, on error, and again when leaving through the back arrow or the back key.
 */
package com.fenrevan.finaassistant.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.LoadingUtil;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.FinaManagerDialog;
import com.fenrevan.jinduoduo100.R;

import java.util.HashMap;

/**
 * 签约视频示例
 * 
 */

public class VideoSampleActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Its setListShown is called with the loading layout and the layout to show in its place,
	 * either the preview or the empty layout.
	 */
	private LoadingUtil loadingUtil;
	/** 签约视频布局展示 */
	private RelativeLayout mVideoLoad;
	/**
	 * Preview container, swapped in for the loading layout once preparation either succeeds or
	 * fails.
	 */
	private RelativeLayout mVideorl;
	/** 签约视频图标 */
	private ImageView mVideoIv;
	/** 签约视频时长*/
	private TextView mVideoTv;
	/** 签约视频资源*/
	private String URI;
	/** 是否值截图*/
	private boolean isBitamp=false;
	/** 视频时长*/
	private int time;
	/** 是否获取时间*/
	private boolean isTime=false;
	/**返回图标*/
	private ImageView mTopBack;
	private TextView mTopTitle;
	/** 空布局*/
	private RelativeLayout mEmpty;
	private TextView mEmptyValue;
	private TextView mEmptyButton;
	/**
	 * Written on the background thread in showVideoFirstFrameImage and read on the UI thread
	 * through runOnUiThread.
	 */
	private Bitmap bitmap;
	/**
	 * Used only to read the duration; it never plays anything here.
	 */
	private MediaPlayer player;
	/**
	 * Set only when preparing the player fails; it turns a tap on the preview into a notice
	 * instead of opening the player.
	 */
	private boolean isError;
	/**
	 * Kept in a field so the button listeners, built before create() returns the dialog, can
	 * dismiss it.
	 */
	private Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_video_sample);
		
		// Created before initData, because the empty-URL branch there already uses it.
		loadingUtil = new LoadingUtil(this);
		// Must run before initData and initListener, since both dereference the views it looks up.
		initView();
		initData();
		initListener();
		initTopBar();
	}
	
//====================================================初始化布局部分===============================================	
	private void initListener() {
		mVideoIv.setOnClickListener(this);
		mTopBack.setOnClickListener(this);
	}
	
	private void initView() {
		mVideoIv = (ImageView) findViewById(R.id.video_iv);
		mVideoTv = (TextView) findViewById(R.id.video_tv);
		mVideoLoad=(RelativeLayout) findViewById(R.id.view_loading);
		mVideorl=(RelativeLayout) findViewById(R.id.video_rl);
		mTopBack=(ImageView) findViewById(R.id.top_back);
		mTopTitle=(TextView) findViewById(R.id.top_title);
		mEmpty=(RelativeLayout) findViewById(R.id.layout_prompt_empty2);
		mEmptyValue=(TextView)findViewById(R.id.tv_prompt_empty_text2);
		mEmptyButton=(TextView) findViewById(R.id.tv_prompt_empty_refresh);
	}
	
	private void initData() {
		mEmptyButton.setVisibility(View.GONE);
		// The extras bundle must exist. An empty or missing URL switches straight to the empty
		// layout and never creates a player, so no duration or frame is shown.
		if (StringUtil.isNotEmpty(this.getIntent().getExtras().getString("VideoPlayUrl"))) {
			URI = this.getIntent().getExtras().getString("VideoPlayUrl");
			//判断网络是否可用
			if(isConnected(VideoSampleActivity.this)){
				setVideoTime();
			}else{
				// With no network nothing is prepared, so isError stays false and the duration
				// text keeps its layout default.
				PromptManager.showToast(VideoSampleActivity.this, R.string.robot_result_nonet);
				mVideoLoad.setVisibility(View.GONE);
			}
			
		}else{
			loadingUtil.setListShown(true, false, mVideoLoad, mEmpty);
			mEmptyValue.setText("暂无签约视频");
		}
	}
	
	/**顶部图标*/
	private void initTopBar() {
		mTopBack.setImageResource(R.drawable.generic_icon_back_click);
		mTopBack.setPadding(DensityUtil.dip2px(VideoSampleActivity.this, 10), DensityUtil.dip2px(VideoSampleActivity.this, 9), DensityUtil.dip2px(VideoSampleActivity.this, 10), DensityUtil.dip2px(VideoSampleActivity.this, 11));
		mTopTitle.setText("借款签约视频");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_iv:
			if(isError){
				PromptManager.showKownDialog(VideoSampleActivity.this,"当前无法播放该视频", "我知道了");
			}else{
				//判断当前网络是否可用
				if(isConnected(VideoSampleActivity.this)){
					// A mobile network gets the confirmation dialog and Wi-Fi opens the player
					// directly. Any other connected type, for example Ethernet, also falls through
					// to the dialog.
					if(isMobileConnected(VideoSampleActivity.this)){
						showDialog();
					}else if(isWifiConnected(VideoSampleActivity.this)){
						showVideoView();
					}else{
						showDialog();
					}
				}else{
					PromptManager.showToast(VideoSampleActivity.this, R.string.robot_result_nonet);
					mVideoLoad.setVisibility(View.GONE);
				}
			}
			
			break;
		case R.id.top_back:
			// Releases the preview player in case its preparation is still pending when the user
			// leaves.
			if(player!=null){
				player.release();
			}
			finish();
			break;
		}
	}
//========================================================事件处理================================================	
	/**跳转到视频展示页面*/

	private void showVideoView() {
		Intent intent =new Intent(VideoSampleActivity.this,VideoShowActivity.class);
		intent.putExtra("VideoPlayUrl", URI);
		startActivity(intent);	
	}

	/**截取视频第一帧作为图片*/
	@SuppressLint("NewApi") 
    private Bitmap createVideoThumbnail(String url, int width, int height) {
        Bitmap bitmap = null; 
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int kind = MediaStore.Images.Thumbnails.MINI_KIND;
        try {
        	 int version = Build.VERSION.SDK_INT;  
        	 // API 14 added the overload that takes a header map, which lets the retriever open
        	 // network URLs; older versions get the plain path overload.
        	 if (version >= 14) {  
                 retriever.setDataSource(url, new HashMap<String, String>()); 
              } else {  
                 retriever.setDataSource(url);  
              }  
        	bitmap = retriever.getFrameAtTime(); 
        } catch(IllegalArgumentException ex) {
            
        } catch(RuntimeException ex) {
            
        } finally {
            // Runs on success and failure alike so the native retriever is always freed; errors
            // from release itself are ignored.
            try {
                retriever.release();
            } catch(Exception ex) {
            	
            }
        }
        if (kind == MediaStore.Images.Thumbnails.MICRO_KIND && bitmap != null) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }
	
	/**获取视频时长*/
	private void setVideoTime(){
		player = new MediaPlayer();
		try {
			player.setDataSource(VideoSampleActivity.this,Uri.parse(URI));
			// Returning true from onError tells MediaPlayer the error was handled, so no
			// completion callback follows.
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					isError=true;
					loadingUtil.setListShown(true, false, mVideoLoad, mVideorl);
					mp.release();
					return true;
				}
			});
			// The prepared callback is delivered later through the calling thread's looper, so
			// registering the listener right after this call still catches it on the UI thread.
			player.prepareAsync();
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			
				@Override
				public void onPrepared(final MediaPlayer mp) {
					loadingUtil.setListShown(true, false, mVideoLoad, mVideorl);
					// The frame grab uses its own MediaMetadataRetriever, so releasing this player
					// three lines later doesn't affect it.
					showVideoFirstFrameImage();
					time=mp.getDuration();
					setTime(time);
					player.release();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			isError=true;
			loadingUtil.setListShown(true, false, mVideoLoad, mVideorl);
			player.release();
		}
  	}

	/**
	 * Example: 125000 ms gives s=125, then m=2 and s=5, shown as "02:05". Minutes aren't capped,
	 * so 3723000 ms shows "62:03". A -1 duration gives 0 and shows "00:00".
	 */
	protected void setTime(int time2) {
		int s= (time2/1000);
		int m= s/60;
		s = s%60;
		if (m<10) {
			if (s<10) {
				mVideoTv.setText("0"+m+":0"+s);
			}else{
				mVideoTv.setText("0"+m+":"+s);
			}	
		}else{
			if (s<10) {
				mVideoTv.setText(m+":0"+s);
			}else{
				mVideoTv.setText(m+":"+s);
			}
		}
	}

	/**加载图片*/
	private void showVideoFirstFrameImage() {
		new Thread(new Runnable() {
			// These initializers run on the UI thread when the Runnable is constructed, so the
			// display size is read before the thread starts. On a 1080x1920 screen the image is
			// 1080x640.
			Display dp = getWindowManager().getDefaultDisplay();  
	 		int screenWidth = dp.getWidth();
	 		int screenHeight  = dp.getHeight();
	 		int imageWidth = screenWidth;
			int imageHeight=screenHeight/3;

			@Override
			public void run() {
				bitmap = createVideoThumbnail(URI, imageWidth, imageHeight);
				runOnUiThread(new Runnable() {				
					@Override
					public void run() {
						// The layout size is applied even when no frame was obtained, so the
						// preview always takes full width and a third of the screen height.
						RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(imageWidth, imageHeight);
						layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
						mVideoIv.setLayoutParams(layoutParams);
						if(null!=bitmap){
							mVideoIv.setImageBitmap(bitmap);
						}
					}
				});
			}				
		}).start();
	}
	/**判断网络是否可用*/
	public static boolean isConnected(Context context) {
		NetworkInfo net = getConnManager(context).getActiveNetworkInfo();
		// A null active network counts as not connected.
		return net == null ? false : net.isConnected();
	}
	
	public static ConnectivityManager getConnManager(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	public static boolean isWifiConnected(Context context) {
		NetworkInfo net = getConnManager(context).getActiveNetworkInfo();
		// True only when the active network is both Wi-Fi and connected.
		return net == null ? false : net.getType() == ConnectivityManager.TYPE_WIFI && net.isConnected();
	}
	
	public static boolean isMobileConnected(Context context) {
		NetworkInfo net = getConnManager(context).getActiveNetworkInfo();
		return net == null ? false : net.getType() == ConnectivityManager.TYPE_MOBILE && net.isConnected();
	}
	private void showDialog(){
		FinaManagerDialog.Builder builder = new FinaManagerDialog.Builder(VideoSampleActivity.this);
		builder.setMessage("未开启wifi，将用手机流量播放视频，是否确定播放");
		// The confirm text sits on the negative button and opens the player. The cancel text, on
		// the positive button, only dismisses the dialog.
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

		      @Override
		      public void onClick(DialogInterface arg0, int arg1) {
		       
		        showVideoView();
		        dialog.dismiss();
		        
		      }
		     });
		  
		     builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

		      @Override
		      public void onClick(DialogInterface arg0, int arg1) {
		       
		    	dialog.dismiss();
		      }
		     });
		     dialog = builder.create();
		     // Not cancelable, so the back key can't close it; only the two buttons can.
		     dialog.setCancelable(false);
		     dialog.show();
	}


	@Override
	public void onBackPressed() {
		// Same release as the back arrow, so both exit routes free the preview player.
		if(player!=null){
			player.release();
		}
		
		super.onBackPressed();
	}
}
