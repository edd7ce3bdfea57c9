/*
 * Gesture-pattern unlock screen that checks a drawn pattern through LockPatternUtils and keeps a
 * failure count in Preferences, so the limit of five carries over between launches. onCreate binds
 * the views first, because initData and setHeadImage write into them. It then registers a local
 * receiver that reloads the avatar until onDestroy removes it. A correct pattern resets the count
 * and then either closes this screen or opens the main page. A wrong one increments the count,
 * updates the prompt and clears the grid two seconds later, and once the count is five the next
 * pattern sends the user to LoginActivity.
 */
package com.fenrevan.finaassistant.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.utils.AppManager;
import com.fenrevan.finaassistant.utils.ImageOptions;
import com.fenrevan.finaassistant.utils.LockPatternUtils;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.widget.CircleImageView;
import com.fenrevan.finaassistant.widget.LockPatternView;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.main.activity.MainPageActivity;

import java.util.List;

/**
 * 九宫格解锁界面
 * 
 */
public class UnlockActivity extends BaseActivity implements View.OnClickListener {
	private TextView prompt;
	private LockPatternView lock;
	private LockPatternUtils patternUtils;
	private Animation mShakeAnim;
	private TextView forgetPSW;
	private TextView otherLogin;
	private int failUnlcokCount = 0;
	private boolean isExit = false;
	private CircleImageView icon;
	private TextView customName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_unlock);
		initViews();
		initData();
		setHeadImage();
		registerbrodcast();
	}

	/**
	 * 设置新的头像
	 */
	private void setHeadImage() {
		// The stored picture path is appended to ConstantValues.HOST to build the image address,
		// and the default head drawable is handed to ImageOptions for the display options.
		String userPicture = Preferences.getString(this, "UserInfo",
				"USERPICTURE", "");
		ImageLoader.getInstance().displayImage(
				ConstantValues.HOST + userPicture, icon,
				ImageOptions.getOption(R.drawable.head_icon_default));
	}

	/**
	 * 注册广播
	 */
	private void registerbrodcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.fenrevan.finaassistant.set.headimage");
		LocalBroadcastManager.getInstance(this).registerReceiver(
				myBroadcastReceiver, intentFilter);
	}

	private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			// Only the head-image action is acted on, so any other action added to the filter
			// would be received but ignored here.
			if (intent.getAction()
					.equals("com.fenrevan.finaassistant.set.headimage")) {
				setHeadImage();
			}
		}
	};

	@Override
	public void onDestroy() {
		// This pairs with registerbrodcast in onCreate, so setHeadImage is no longer triggered
		// once the activity is destroyed.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				myBroadcastReceiver);
		super.onDestroy();
	}

	private void initViews() {
		prompt = (TextView) findViewById(R.id.tv_unlock_prompt);
		lock = (LockPatternView) findViewById(R.id.lp_unlock_lock);
		forgetPSW = (TextView) findViewById(R.id.tv_unlock_forget_psw);
		otherLogin = (TextView) findViewById(R.id.tv_unlock_other_login);
		icon = (CircleImageView) findViewById(R.id.civ_unlock_head);
		customName = (TextView) findViewById(R.id.tv_unlock_name);
		patternUtils = new LockPatternUtils(this);
		forgetPSW.setOnClickListener(this);
		otherLogin.setOnClickListener(this);
		lock.setOnPatternListener(patternListener);
		mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
	}

	private void initData() {
		customName.setText("您好，"
				+ Preferences.getString(this, "UserInfo", "PERSONNAME", ""));
		// The count comes from Preferences, so a value of 5 saved in an earlier session shows the
		// locked prompt before any drawing.
		failUnlcokCount = Preferences.getLockState(this);
		if (failUnlcokCount == 5) {
			prompt.setTextColor(Color.RED);
			prompt.setText("账户已锁定,请通过密码登录");
		}
	}

	@Override
	public void onBackPressed() {
		// Two presses within two seconds exit the whole app through AppManager. The first press
		// only arms isExit and schedules message 100, and the handler clears the flag on any
		// message regardless of its code.
		if (isExit) {
			AppManager.getAppManager().AppExit();
		} else {
			isExit = true;
			Toast.makeText(this, "再按一次退出金融助手", Toast.LENGTH_SHORT).show();
			handler.sendEmptyMessageDelayed(100, 2000);
		}
	}

	/** 重置退出标志*/
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			isExit = false;
		}

	};
	/**
	 * This is posted with a delay after a wrong pattern so the red pattern stays visible briefly.
	 * The start and cleared callbacks remove it, so a pending clear cannot wipe a pattern the user
	 * has begun redrawing.
	 */
	private Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			lock.clearPattern();
		}
	};
	private LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {

		/** 开始绘制的时候，要移除掉清空密码*/
		public void onPatternStart() {
			lock.removeCallbacks(mClearPatternRunnable);
		}

		/** 清空密码的时候，要移除掉清空密码*/
		public void onPatternCleared() {
			lock.removeCallbacks(mClearPatternRunnable);
		}

		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

		}

		/** 密码绘制完成的时候*/
		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			if (pattern != null) {
				//手势密码错误5次,跳到登录界面
				if (failUnlcokCount == 5) {
					/** 销毁所有的activity*/
					AppManager.getAppManager().finishAllActivity();
					Intent intent = new Intent(UnlockActivity.this,
							LoginActivity.class);
					//做一个是来重置手势密码的标志
					intent.putExtra("isForget", true);
					startActivity(intent);
				} else {
					if (patternUtils.checkPattern(pattern)) {
						lock.setDisplayMode(LockPatternView.DisplayMode.Correct);
						Preferences.clearLockState(UnlockActivity.this);
						/** 如果手势密码是后台activity做检查的话，就直接销毁掉UnlocActivty*/
						if (getIntent().getBooleanExtra("service", false)) {
							finish();
						} else {
							/** 解锁成功，打开主页面*/
							Intent intent = new Intent(UnlockActivity.this,
									MainPageActivity.class);
							startActivity(intent);
							finish();
						}
					} else {
						/**密码错误*/
						lock.setDisplayMode(LockPatternView.DisplayMode.Wrong);
						failUnlcokCount++;
						Preferences.setLockState(UnlockActivity.this,
								failUnlcokCount);
						// This is the number of tries left. For example, after the third failure
						// temp is 5 - 3 = 2 and the prompt offers two more tries. At the fifth
						// failure temp is 0, so the locked message is shown without the shake.
						// Larger counts give a negative temp and leave the prompt unchanged.
						int temp = 5 - failUnlcokCount;
						if (temp >= 0) {
							if (temp == 0) {
								prompt.setText("账户锁定,请通过密码解锁");
							} else {
								prompt.setTextColor(Color.RED);
								prompt.setText("密码错误，还可以再输入" + temp + "次");
								prompt.startAnimation(mShakeAnim);
							}
						}
						lock.postDelayed(mClearPatternRunnable, 2000);
					}
				}
			}

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_unlock_forget_psw:
			/** 忘记密码，则清除手势密码，并且跳转到登录界面*/
			patternUtils.clearLock();
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("isForget", true);
			startActivity(intent);
			finish();
			//销毁当前应用程序所有的activity
			AppManager.getAppManager().finishAllActivity();
			break;
		case R.id.tv_unlock_other_login:
			/**其他用户登录,跳转到登录界面,但不要清除手势密码*/
			Intent i = new Intent(this, LoginActivity.class);
			startActivity(i);
			//销毁当前应用程序所有的activity
			AppManager.getAppManager().finishAllActivity();
			break;

		default:
			break;
		}
	}
}
