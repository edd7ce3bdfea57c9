package com.image;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

import com.crop.Crop;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.utils.FileUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.FinaManagerDialog;
import com.fenrevan.jinduoduo100.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Gets one or more images from the camera or the folder browser, compresses each, and returns the
 * compressed paths as an ArrayList under RESULT_DATA. Nothing is opened until location succeeds.
 */
public class ChoiceImageMainActivity extends BaseActivity {

	/**
	 * 图片选取结果集
	 */
	public static final String RESULT_DATA = "ChoiceImageMainActivity.ResultData";
	/**
	 * 是否需要裁剪
	 */
	public static final String ISCROP = "ChoiceImageMainActivity.IsCrop";
	/**
	 * 选取类型
	 */
	public static final String CHOICETYPE = "ChoiceImageMainActivity.ChoiceType";
	/**
	 * 0相机，1图库
	 */
	public static final int CHOICETYPE_TAKE = 0;
	public static final int CHOICETYPE_FOLDER = 1;

	/**
	 * 拍照类型
	 */
	public static final String TAKETYPE = "ChoiceImageMainActivity.TakeType";

	/**
	 * 0单拍，1连拍
	 */
	public static final int TAKETYPE_SINGLE = 0;
	public static final int TAKETYPE_MORE = 1;

	/**
	 * 图库请求码
	 */
	private static final int FOLDER_REQUEST_CODE = 200;
	/**
	 * 拍照请求码
	 */
	private static final int TAKE_REQUEST_CODE = 300;

	private int ChoiceType, TakeType;
	/**
	 * 是否需要裁剪
	 */
	private boolean isCrop;
	/**
	 * 相机路径
	 */
	private Uri fileUri;

	/**
	 * 图片路径结果集
	 */
	private ArrayList<String> urls = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_image_main);
		init();
	}

	private void init() {
		// Missing extras mean camera, single shot and no crop.
		ChoiceType = getIntent().getIntExtra(CHOICETYPE, CHOICETYPE_TAKE);
		TakeType = getIntent().getIntExtra(TAKETYPE, TAKETYPE_SINGLE);
		isCrop = getIntent().getBooleanExtra(ISCROP, false);

		// 定位权限检测
		String permission = "android.permission.ACCESS_COARSE_LOCATION";
		// Location permission is checked before any image source opens. If it is denied, a dialog
		// is shown and every button ends the activity.
		if (selfPermissionGranted(permission)) {

			StartLocation();

		} else {
			// 用户关闭了定位权限
			displayLocationBugMessageAndExit();
		}

	}

	@Override
	public void LocationFinish() {
		super.LocationFinish();

		// A ChoiceType other than 0 or 1 starts nothing and leaves the activity open.
		if (ChoiceType == CHOICETYPE_TAKE) {
			TakePhoto();
		} else if (ChoiceType == CHOICETYPE_FOLDER) {
			ChoicePhoto();
		}

	}

	@Override
	public void LocationFail() {
		PromptManager.showToast(this, "定位失败");
		finish();
	}

	/**
	 * 选取照片
	 */
	private void ChoicePhoto() {
		// The plain "isCrop" key is used, not ISCROP, because PreviewFolderActivity reads
		// "isCrop".
		Intent choice = new Intent(this, PreviewFolderActivity.class);
		choice.putExtra("isCrop", isCrop);
		startActivityForResult(choice, FOLDER_REQUEST_CODE);
	}

	/**
	 * 拍摄照片
	 */
	private void TakePhoto() {
		//首先检测相机是否可以使用
		if (!isCameraCanUse()) {
			// Camera.open throws or returns null when the camera is held or denied, so this dialog
			// ends the activity.
			displayFrameworkBugMessageAndExit();
			return;
		}

		boolean hasCamera = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
		if (hasCamera) {
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// If no app handles the capture intent, nothing starts and the activity stays open
			// with no result.
			if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
				// Kept in a field because the camera and crop callbacks compress from fileUri when
				// given an empty path.
				fileUri = FileUtils.createImageFile(ChoiceImageMainActivity.this);
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
				startActivityForResult(takePictureIntent, TAKE_REQUEST_CODE);
			}
		} else {
			PromptManager.showToast(this, "没有找到相机");
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes through message 4, so images collected so far still return as RESULT_OK.
		handler.sendEmptyMessageDelayed(4, 100);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// PreviewFolderActivity always puts "path" in a non-null Intent on RESULT_OK.
		if (requestCode == FOLDER_REQUEST_CODE && resultCode == RESULT_OK) {
			// 文件夹选择回调
			String path = data.getStringExtra("path");
			Compress(path);
		} else if (requestCode == FOLDER_REQUEST_CODE && resultCode == RESULT_CANCELED) {
			handler.sendEmptyMessageDelayed(4, 100);
		} else if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {
			// 裁剪回调
			Compress("");
		} else if (requestCode == Crop.REQUEST_CROP && resultCode == Crop.RESULT_ERROR) {
			handler.sendEmptyMessageDelayed(4, 100);
		} else if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_CANCELED) {
			handler.sendEmptyMessageDelayed(4, 100);
		} else if (requestCode == TAKE_REQUEST_CODE && resultCode == RESULT_OK) {
			// 拍照回调
			if (fileUri != null) {
				// 判断是否需要裁剪
				if (isCrop) {
					// Source and output are the same Uri, so the crop overwrites the captured
					// file. Its result then comes back as Crop.REQUEST_CROP.
					Crop.of(fileUri, fileUri).asSquare().start(this);
				} else {
					Compress("");
				}
			} else {
				// With no capture file, only the images already collected are returned.
				handler.sendEmptyMessageDelayed(4, 100);
			}
		} else if (requestCode == TAKE_REQUEST_CODE && resultCode == RESULT_CANCELED) {
			handler.sendEmptyMessageDelayed(4, 100);
		}

	}

	/**
	 * 是否继续拍摄下一张
	 */
	private void IsUntill() {
		// "结束" returns the collected images. "继续拍摄" loops back into TakePhoto.
		showSureDialog(this, "是否继续拍摄下一张照片", "结束", "继续拍摄", new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				handler.sendEmptyMessageDelayed(4, 100);
			}
		}, new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				TakePhoto();
			}
		});
	}

	// 自定义的询问对话框
	private void showSureDialog(Context context, String context_txt, String leftTxt, String rightTxt,
			OnClickListener lefyButtonListener, OnClickListener rightButtonListener) {
		FinaManagerDialog.Builder builder = new FinaManagerDialog.Builder(context);
		// The right text and listener go on the negative button and the left ones on the positive
		// button.
		builder.setMessage(context_txt).setNegativeButton(rightTxt, rightButtonListener)
				.setPositiveButton(leftTxt, lefyButtonListener);
		Dialog dialog = builder.create();
		// The dialog cannot be dismissed, so the user must pick one of the two buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Runs after each compression. Multi-shot camera mode always asks whether to continue. Single
	 * shot returns when cropping or when urls is non-empty. Folder mode always returns.
	 */
	private void ResultOK() {
		if (ChoiceType == CHOICETYPE_TAKE) {
			if (TakeType == TAKETYPE_MORE) {
				// 连拍，问一下是否继续
				IsUntill();
			} else {
				if (isCrop) {
					handler.sendEmptyMessageDelayed(4, 100);
				} else {
					if (urls.size() > 0) {
						handler.sendEmptyMessageDelayed(4, 100);
					} else {
						IsUntill();
					}
				}
			}
		} else {
			handler.sendEmptyMessageDelayed(4, 100);
		}
	}

	/**
	 * 开始压缩照片
	 *
	 * @param filePath 为空时使用相机路径
	 */
	private void Compress(final String filePath) {
		PromptManager.showProgressNoCancleDialog(this, null, "照片处理中...");
		String path;
		if (StringUtil.isEmpty(filePath)) {
			// An empty filePath means the camera or crop file, so fileUri must be set here.
			path = fileUri.getPath();
		} else {
			path = filePath;
		}
		// Compression runs off the main thread. The result comes back as message 0, and the
		// progress dialog is closed there.
		new Thread() {
			@Override
			public void run() {
				if (StringUtil.isEmpty(filePath)) {
					// The camera file and a folder path use different FileUtils.Compress
					// overloads.
					File file = FileUtils.Compress(ChoiceImageMainActivity.this, path);
					urls.add(file.getPath());
				} else {
					File file = FileUtils.Compress(ChoiceImageMainActivity.this, path, false);
					urls.add(file.getPath());
				}

				Message message = handler.obtainMessage();
				message.what = 0;
				message.obj = path;
				handler.sendMessage(message);
			};
		}.start();
	}

	/**
	 * Created on the main thread, so messages run there. 0 means compression is done. 4 means
	 * return and finish. Other values are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 压缩成功
				PromptManager.closeProgressDialog();
				ResultOK();
				break;

			case 4:
				// 返回结果并关闭
				if (urls.size() > 0) {
					Intent data = new Intent();
					// An ArrayList<String> goes in through the Serializable putExtra overload.
					data.putExtra(RESULT_DATA, urls);
					setResult(RESULT_OK, data);
				}
				finish();
				break;
			}
		}
	};

	/**
	 * 显示相机权限被禁止
	 */
	private void displayFrameworkBugMessageAndExit() {
		FinaManagerDialog.Builder builder = new FinaManagerDialog.Builder(this);
		builder.setMessage("金融助手100相机权限已被禁止，您可以通过设置解除该权限");
		builder.setNegativeButton("设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Opens the general settings screen and ends the activity, so a retry starts from
				// scratch.
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				startActivity(intent);
				finish();
			}
		});
		builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});

		FinaManagerDialog create = builder.create();
		create.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		create.show();
	}

	/**
	 * 显示定位权限被禁止
	 */
	private void displayLocationBugMessageAndExit() {
		FinaManagerDialog.Builder builder = new FinaManagerDialog.Builder(this);
		builder.setMessage("金融管家100获取位置权限已被禁止，不能拍摄材料，您可以通过设置开放该权限");
		builder.setNegativeButton("设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				startActivity(intent);
				finish();
			}
		});
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});

		FinaManagerDialog create = builder.create();
		create.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		create.show();
	}

	// 检测Camera是否可被使用
	private boolean isCameraCanUse() {
		// Opens the default camera and round-trips its parameters. Any exception, including the
		// NPE when open returns null, counts as unusable. The camera is released in every case so
		// the capture app can open it.
		boolean canUse = true;
		Camera mCamera = null;
		try {
			mCamera = Camera.open();
			Camera.Parameters mParameters = mCamera.getParameters();
			mCamera.setParameters(mParameters);
		} catch (Exception e) {
			canUse = false;
		}
		if (mCamera != null) {
			mCamera.release();
		}
		return canUse;
	}

	/**
	 * Stays true below Android M, and also when the package lookup throws. A pre-M target on an M+
	 * device goes through PermissionChecker, which also reflects app-ops.
	 */
	private boolean selfPermissionGranted(String permission) {
		// For Android < Android M, self permissions are always granted.
		boolean result = true;

		try {
			final PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			int targetSdkVersion = info.applicationInfo.targetSdkVersion;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (targetSdkVersion >= Build.VERSION_CODES.M) {
					// targetSdkVersion >= 23(M)
					// 这里一定要注意是ContextCompat中的方法
					result = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
				} else {
					// targetSdkVersion < 23(M)
					result = PermissionChecker.checkSelfPermission(this, permission) == PermissionChecker.PERMISSION_GRANTED;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

}
