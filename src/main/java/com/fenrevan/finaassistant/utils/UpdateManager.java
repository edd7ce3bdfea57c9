/*
 * Checks the installed app version against the minimum and maximum versions held in an UpdateApp
 * and runs the matching update flow. A single shared instance holds the UpdateApp, the Context,
 * the downloaded file and a finish listener, so setOnFinishListener and init must be called on it
 * before any dialog is used. The flow is a forced dialog below the minimum, an optional dialog
 * between minimum and maximum, or the finish callback otherwise. Accepting an update shows a
 * progress dialog and downloads the APK. A finished download starts the system installer, and a
 * failed one offers retry or exit.
 */
package com.fenrevan.finaassistant.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrevan.finaassistant.common.net.OkHttpHelp;
import com.fenrevan.finaassistant.common.net.callback.OkFileCallBack;
import com.fenrevan.finaassistant.entity.UpdateApp;
import com.fenrevan.finaassistant.widget.FinaManagerDialog;
import com.fenrevan.jinduoduo100.R;

import java.io.File;
import java.io.IOException;

import okhttp3.Response;

/**
 * 
 *        1、初始化最小最大版本之后调用init()
 *        2、显示是否强制更新，传入当前activity实例
 *        
 * 1.获取当前版本号
 * 2.根据服务器返回的最小最大版本号比较当前版本号，检查版本更新
 * 3.下载最新的Apk
 *
 */
public class UpdateManager {

	/**
	 * Created lazily by getInstance with no locking, so the state below is shared by every caller
	 * on that one object.
	 */
	private static UpdateManager manager;
	private UpdateApp app; 
	private Context context;
	private File apk;
	private onFinish finish;
	
	private UpdateManager(){};
	
	/**
	 * The listener is invoked without a null check in init and in the optional dialog, so it must
	 * be set before init runs.
	 */
	public void setOnFinishListener(onFinish finish){
		this.finish = finish;
	}
	
	public static UpdateManager getInstance() {
		if(manager == null) {
			manager = new UpdateManager();
		}
		return manager;
	}
	
	/**
	 * Stores app and context first, because every later dialog and the download read them from
	 * these fields.
	 */
	public void init(UpdateApp app,Context context) {
		//1.获取当前版本号
		try {
			this.app = app;
			this.context = context;
			PackageManager pm = context.getPackageManager();
			PackageInfo pkInfo = pm.getPackageInfo(context.getPackageName(), 0);
			//当前版本号
			String versionName = pkInfo.versionName;
			//2.根据服务器返回的最小最大版本号比较当前版本号，检查版本更新
			//当前版本低于最低版本，强制更新
			int min = compareTo(versionName, app.getMinVersion());
			// The result is -1 when the installed version is below the minimum, for example "1.0"
			// against "1.2".
			if( min == -1 ) {
				// Passes the NotDownload flag as true to Preferences before the forced dialog
				// appears.
				Preferences.putBoolean(context, "Setting", "NotDownload",true);
				showForcedDialog();
			}else if( min >= 0 ){
				//处于最小与最大版本中间，选择更新
				if(compareTo(versionName, app.getMaxVersion()) == -1) {
					// The installed version is at least the minimum but below the maximum, so the
					// user may skip the update.
					showOptionalDialog();
				}else{
					finish.onFinish();
					//不是这两种情况就是当前版本高于最大版本，无需更新
				}
			}else {
				// Reached only when compareTo returns -2, which happens only if its comparison
				// loop runs zero times.
				finish.onFinish();
			}
			
		} catch (PackageManager.NameNotFoundException e) {
			// Only a failed package lookup is caught here; a NumberFormatException from compareTo
			// on a non-numeric segment propagates to the caller.
			e.printStackTrace();
		}
			
	}
	
	/**
	 * Reads versionName the same way init does, but returns an empty string when the package
	 * lookup fails.
	 */
	private String getVerson(Context context){
		String version = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pkInfo = pm.getPackageInfo(context.getPackageName(), 0);
			version = pkInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        return version;
	}

	public static interface onFinish{
		void onFinish();
	}
	
 	// 显示强制更新的对话框
	public void showForcedDialog() {
		FinaManagerDialog.Builder builder = new FinaManagerDialog.Builder(context);
		builder.setTitle("温馨提醒")
				.setMessage("发现新版本，请立即更新，更新完成后会自动安装！")
				.setPositiveButton("立即更新",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Without a network connection the dialog stays open and only a
								// toast is shown, because it offers no other way out.
								if (Network.isConnected(context)) {
									dialog.dismiss();
									updateImmediaJtely();
								}else {
									PromptManager.showToast(context, "请检查网络后重试...");
								}
							}
						});
		Dialog dialog = builder.create(1);
		// Cancel and outside-touch dismissal are both disabled, so the user cannot skip a forced
		// update.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	// 显示选择更新的对话框
	public void showOptionalDialog() {
		FinaManagerDialog.Builder builder = new FinaManagerDialog.Builder(context);
		builder.setTitle("温馨提醒")
				.setMessage("发现新版本，是否立即更新，更新完成后会自动安装！")
				.setNegativeButton("是",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(Network.isConnected(context)){
									dialog.dismiss();
									updateImmediaJtely();
								}else {
									PromptManager.showToast(context, "请检查网络后重试...");
								}
							}
						})
				.setPositiveButton("否",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish.onFinish();
							}
						});
		Dialog dialog = builder.create(1);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	public void showFailDoalog(){
		FinaManagerDialog.Builder builder = new FinaManagerDialog.Builder(context);
		builder.setTitle("温馨提醒")
				.setMessage("升级失败，您可以通过市场进行下载，或重新尝试升级")
				.setNegativeButton("重试",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(Network.isConnected(context)){
									dialog.dismiss();
									updateImmediaJtely();
								}else {
									PromptManager.showToast(context, "请检查网络后重试...");
								}
							}
						}).setPositiveButton("退出",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										// Exit finishes the host only when the context is an
										// Activity; with any other context, only the dialog
										// closes.
										if (context instanceof Activity) {
											dialog.dismiss();
											((Activity) context).finish();
										}
									}
								});
		Dialog dialog = builder.create(1);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Shows a non-cancelable progress dialog, then downloads app.getUrl() to FinaManager.apk in
	 * FileUtils.DOWNLOAD and updates the bar from the download callbacks.
	 */
	protected void updateImmediaJtely() {
		//对话框
		final Dialog dialog = new Dialog(context,R.style.Dialog);
		View view = View.inflate(context, R.layout.progress, null);
		final ProgressBar  pbProgress = (ProgressBar) view.findViewById(R.id.pb_update_progress);
		final TextView tvProgress =  (TextView) view.findViewById(R.id.tv_update_progress);
		
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		
		OkHttpHelp oKHttp = new OkHttpHelp(context);
		oKHttp.getOkHttp().get(app.getUrl(), 10, new OkFileCallBack(FileUtils.DOWNLOAD, "FinaManager.apk") {
			
			@Override
			public void onResponse(Object tag, Response response, File file) {
				//安装
				if (context instanceof Activity) {
					// The host activity is finished before the installer starts, so the installer
					// opens on top of a closed screen.
					dialog.dismiss();
					((Activity) context).finish();
				}

				apk = file;
				installApk();
			}
			
			@Override
			public void onProgress(float progress, long total) {
				// The progress value is treated as a fraction and scaled to a percentage; for
				// example, 0.437 becomes 43, shown as "43%".
				int p = (int) (progress * 100);
				pbProgress.setProgress(p);
				tvProgress.setText(p + "%");
			}
			
			@Override
			public void onFinish() {
					
			}
			
			@Override
			public void onFailure(Object tag, IOException e) {
				// The progress dialog is closed before the retry-or-exit dialog opens, so a retry
				// builds a fresh progress dialog.
				dialog.dismiss();
				showFailDoalog();
			}
		});
	}
	
	private void installApk() {
		Intent i = new Intent( Intent.ACTION_VIEW );
		i.setDataAndType( Uri.parse( "file://"+apk.getAbsolutePath() ), "application/vnd.android.package-archive" );
		// FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity, or may already
		// have been finished in onResponse.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity( i );
	}

	/**
	 * 演示结果：
	 * 
	 *     1.0 < 1.1
	 *     4.5 = 4.5
	 *     1.1.1 = 1.1.1
	 *     
	 * @param str1
	 * @param str2
	 * @return 返回 1 ，表示比较数大，-1表示被比较数大 ，0表示相等
	 */
	public int compareTo(String str1,String str2) {
		
		// Each segment is read with Integer.parseInt, and the shorter array is padded with "0".
		// For example, "2.1" against "2" becomes ["2","1"] against ["2","0"] and returns 1, while
		// "1.2" against "1.10" returns -1 because 2 is less than 10.
		String[] versioAArr = str1.split("\\.");
		String[] versioBArr = str2.split("\\.");
		
		int diffValue = versioAArr.length-versioBArr.length;
		
		//使两个字符数组的长度一致
		if( diffValue == 0 ) {
			
		}else if( diffValue > 0 ) {
			String[] temp = new String[versioAArr.length];
			for( int i = 0 ; i < temp.length ; i++ ) {
				if( i<versioBArr.length ) {
					temp[i] = versioBArr[i];
				}else{
					temp[i] = "0";
				}
			}
			versioBArr = temp;
		}else{
			String[] temp = new String[versioBArr.length];
			for( int i = 0 ; i < temp.length ; i++ ) {
				if( i<versioAArr.length ) {
					temp[i] = versioAArr[i];
				}else{
					temp[i] = "0";
				}
			}
			versioAArr = temp;
		}
		
		// After padding, both arrays have the same length, so size is just that common length.
		int size = versioAArr.length < versioBArr.length?versioAArr.length:versioBArr.length;
		for( int i = 0 ; i < size; i++ ) {
			if( Integer.parseInt(versioAArr[i]) != Integer.parseInt(versioBArr[i])) {
				return Integer.parseInt(versioAArr[i]) < Integer.parseInt(versioBArr[i])?-1:1;
			}else{
				//若走到此处则表明相等
				if(i==size-1){
					return 0;
				}
				continue;
			}
		}
		return -2; //异常
	}
}
