/*
 * Lets the user change the login password using a verification code requested for the phone number
 * passed in by the launching screen. Tapping the get-code button opens a captcha; its callbacks
 * post to a Handler, which calls getcode to start a 60-second resend countdown and post the code
 * request tagged TEN. Three text watchers enable the confirm button only while all three fields
 * hold text, and confirm validates the input before posting the reset tagged TWELVE. okCallback
 * routes both replies by tag. After a successful reset a short timer closes every activity and
 * opens the login screen; leaving by back instead hands the countdown state back to the caller.
 */
package com.fenrevan.finaassistant.ui.usersafe;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.activity.LoginActivity;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.ResultInfo;
import com.fenrevan.finaassistant.ui.customPay.dialog.WYCallBackInterface;
import com.fenrevan.finaassistant.ui.customPay.dialog.WYCaptcha;
import com.fenrevan.finaassistant.utils.AppManager;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.widget.IButton;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;

public class ValidationSetpsdActivity extends BaseActivity implements View.OnClickListener {
	private ImageView back;
	private ImageView right;
	private TextView title;
	IButton ib_getcode;
	IButton ib_sure;
	EditText et_getcode;
	EditText et_password;
	EditText et_repassword;
	private View view;
	private ImageView iv_open;
	TextView tv_getphonenumber;
	LinearLayout send_info;
	/**
	 * Phone number from the launch Intent; it is shown on screen, appended to both request URLs
	 * and returned to the caller on exit.
	 */
	String number = "";
	MyCount count;
	MyCount2 count2;
	/**
	 * Seconds left on a countdown the caller already started; a value of 0 means no countdown is
	 * resumed in onCreate.
	 */
	int timecount = 0;
	/**
	 * Wall-clock milliseconds of the latest code request, set by getcode and returned by goback
	 * under the "timecount" key.
	 */
	long recordtime = 0;
	Boolean passwordflag = false;
	/**
	 * True once a code is known to be sent: it comes from the Intent, is set on a successful TEN
	 * reply and is cleared by failed().
	 */
	Boolean sended = false;
	/**
	 * Blocks a second reset request while one is pending; it is reset on local validation failure
	 * or a failed reply, but stays true after success because the screen is about to close.
	 */
	Boolean modify = false;
	/**
	 * et1, et2 and et3 record whether the code, password and repeat fields are non-empty.
	 */
	Boolean et1 = false;
	Boolean et2 = false;
	Boolean et3 = false;
	private static final String TEN = "ValidationSetpsdActivity.TEN";
	private static final String TWELVE = "ValidationSetpsdActivity.TWELVE";
	/**
	 * Both requests share this callback, so every branch first checks the tag that the matching
	 * okHttp.post was given.
	 */
	private OkStringCallBack okCallback = new OkStringCallBack(this) {
		@Override
		public void onResponse(Object tag, Response response, String t) {
			if(TEN.equals(tag)) {
				ResultInfo info = GsonUtils.jsonToBean(t, ResultInfo.class);
				// A false Status means the server refused to send a code, so the countdown is
				// stopped and the button is re-armed before the server's message is shown.
				if (!info.Status) {
					failed();
					PromptManager.showKownDialog(ValidationSetpsdActivity.this, info.Message, "我知道了");
				} else {
					if (info.Status) {
						sended = true;
					}
				}
			} else if(TWELVE.equals(tag)) {
				// The progress dialog opened in setpassword is closed first on every TWELVE
				// outcome, including onFailure.
				PromptManager.closeProgressDialog();
				ResultInfo info = GsonUtils.jsonToBean(t, ResultInfo.class);
				
				if (info.Status) {
					PromptManager.showToast(ValidationSetpsdActivity.this,
							"登录密码修改成功，请用新的密码重新登录");
					// Waits 1500 ms with 1000 ms ticks so the toast is visible before
					// MyCount2.onFinish leaves for the login screen.
					count2 = new MyCount2(1500, 1000);
					count2.start();
				} else {
					// Clearing modify and re-enabling confirm lets the user correct the input and
					// submit again.
					modify = false;
					ib_sure.setEnabled(true);
					PromptManager.showKownDialog(ValidationSetpsdActivity.this,
							info.Message, "我知道了");
				}
			}
		}
		@Override
		public void onFailure(Object tag,IOException e) {

			if(TEN.equals(tag)) {
				failed();
				PromptManager.showToast(ValidationSetpsdActivity.this, R.string.fail_message);
			} else if(TWELVE.equals(tag)) {
				PromptManager.closeProgressDialog();
				modify = false;
				ib_sure.setEnabled(true);
				PromptManager.showToast(ValidationSetpsdActivity.this,
						R.string.fail_message);
			}
		}
	};

	/**
	 * Called only for TEN replies, which follow getcode, so count has already been created here.
	 */
	private void failed() {
		count.cancel();
		sended = false;
		ib_getcode.setButtonColor(Color.parseColor("#77C1FE"));
		ib_getcode.setText("获取验证码");
		ib_getcode.setEnabled(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_validation_setpsd);
		// The Intent must carry "sended", "timecount" and "number"; a missing extra makes these
		// casts or the int unboxing throw.
		sended = (Boolean) this.getIntent().getExtras().get("sended");
		timecount = (Integer) this.getIntent().getExtras().get("timecount");
		number = (String) this.getIntent().getExtras().get("number");
		init();
		listener();
		tv_getphonenumber.setText(number);
		// Resumes the caller's countdown, e.g. timecount 42 gives MyCount(42000, 1000), which
		// counts down from 42 seconds with the button disabled; with sended but no time left, only
		// the sent-info row is shown.
		if (timecount != 0 && sended) {
			send_info.setVisibility(View.VISIBLE);
			ib_getcode.setEnabled(false);
			count = new MyCount(timecount * 1000, 1000);
			count.start();
		} else if (sended) {
			send_info.setVisibility(View.VISIBLE);
		}
	}

	private void listener() {
		back.setOnClickListener(this);
		right.setOnClickListener(this);
		ib_getcode.setOnClickListener(this);
		iv_open.setOnClickListener(this);
		ib_sure.setOnClickListener(this);
		// All three watchers follow the same rule: update their own flag, then color and enable
		// confirm only when et1, et2 and et3 are all true, so clearing any field disables it
		// again.
		et_getcode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!s.toString().equals("")) {
					et1 = true;
				} else {
					et1 = false;
				}
				if (et1 && et2 && et3) {
					ib_sure.setButtonColor(Color.parseColor("#008ECC"));
					ib_sure.setEnabled(true);
				} else {
					ib_sure.setButtonColor(Color.parseColor("#EAEEF1"));
					ib_sure.setEnabled(false);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		et_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!s.toString().equals("")) {
					et2 = true;
				} else {
					et2 = false;
				}
				if (et1 && et2 && et3) {
					ib_sure.setButtonColor(Color.parseColor("#008ECC"));
					ib_sure.setEnabled(true);
				} else {
					ib_sure.setButtonColor(Color.parseColor("#EAEEF1"));
					ib_sure.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		et_repassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!s.toString().equals("")) {
					et3 = true;
				} else {
					et3 = false;
				}
				if (et1 && et2 && et3) {
					ib_sure.setButtonColor(Color.parseColor("#008ECC"));
					ib_sure.setEnabled(true);
				} else {
					ib_sure.setButtonColor(Color.parseColor("#EAEEF1"));
					ib_sure.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	/**
	 * Must run before listener() and before the field lookups in onCreate, because everything else
	 * uses the views found here.
	 */
	private void init() {
		view = findViewById(R.id.top_bar_rv);

		back = (ImageView) findViewById(R.id.top_back);
		right = (ImageView) findViewById(R.id.iv_help);
		title = (TextView) findViewById(R.id.top_title);
		ib_getcode = (IButton) findViewById(R.id.ib_getcode);
		ib_sure = (IButton) findViewById(R.id.ib_sure);
		tv_getphonenumber = (TextView) findViewById(R.id.tv_getphonenumber);
		send_info = (LinearLayout) findViewById(R.id.send_info);
		et_getcode = (EditText) findViewById(R.id.et_getcode);
		iv_open = (ImageView) findViewById(R.id.iv_open);
		et_password = (EditText) findViewById(R.id.et_password);
		et_repassword = (EditText) findViewById(R.id.et_repassword);

		view.setBackgroundColor(Color.parseColor("#ffffff"));
		back.setImageResource(R.drawable.generic_icon_back_click);
		back.setBackgroundColor(Color.parseColor("#ffffff"));
		title.setText("修改登录密码");
		right.setImageResource(R.drawable.customer_service_telephone);
		right.setBackgroundColor(Color.parseColor("#ffffff"));
		right.setVisibility(View.VISIBLE);

		// DensityUtil.dip2px converts dp to pixels so the touch area around both icons stays the
		// same size on any screen density.
		back.setPadding(DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 9),
				DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 11));
		right.setPadding(DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 9),
				DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 11));
	}

	// 101: captcha passed, request the code; 102: captcha failed, show the error
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 101:
				// Disabling first means any later tap falls through the isEnabled check in onClick
				// until MyCount.onFinish or failed() re-enables the button.
				ib_getcode.setEnabled(false);
				getcode();
				break;
			case 102:
				PromptManager.showToast(ValidationSetpsdActivity.this, errmsg);
				break;
			}
		}

	};
	/**
	 * Written by the captcha callbacks just before they post to the handler; case 102 reads it as
	 * the error text.
	 */
	String errmsg = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_getcode:
			// The captcha is shown only while no countdown or code request is in progress.
			if (ib_getcode.isEnabled()) {
				WYCaptcha captcha = new WYCaptcha(this);
				captcha.callBack = new WYCallBackInterface() {
					@Override
					public void verSuccess(String validate) {
						errmsg = validate;
						Message meg = new Message();
						meg.what = 101;
						handler.sendMessage(meg);
					}

					@Override
					public void verError(String msg) {
						Message mesg = new Message();
						mesg.what = 102;
						errmsg = msg;
						handler.sendMessage(mesg);
					}
				};
				captcha.show();
			}
			break;
		case R.id.iv_open:
			islook();
			break;
		case R.id.ib_sure:
			// modify makes a double tap send one reset request only.
			if (!modify) {
				modify = true;
				setpassword();
			}
			break;
		case R.id.iv_help:
			gotell();
			break;
		case R.id.top_back:
			goback();
			finish();
			break;

		}
	}

	/**
	 * Gives the caller the number, the request timestamp and the sent flag as the result, then
	 * hides the soft keyboard if a view still has focus.
	 */
	private void goback() {
		Intent intent = new Intent();
		intent.putExtra("number", number);
		intent.putExtra("timecount", recordtime);
		intent.putExtra("isenabled", sended);
		setResult(RESULT_OK, intent);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Records the request time, cancels any running countdown so two timers never write to the
	 * button, and starts a fresh 60-second one before posting the code request for number.
	 */
	private void getcode() {
		recordtime = getsystemtime();
		send_info.setVisibility(View.VISIBLE);
		ib_getcode.setButtonColor(Color.parseColor("#BBE0FD"));
		if (count != null) {
			count.cancel();
		}
		count = new MyCount(60000, 1000);
		count.start();
		okHttp.post(ConstantValues.uri.GETVERIFYCODE + number, null, TEN, okCallback);
	}

	/**
	 * Drives the resend button: each tick shows the remaining seconds, and onFinish restores its
	 * color and text and enables it.
	 */
	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, e.g. 59500 ms left shows 59.
			ib_getcode.setText((millisUntilFinished / 1000) + "秒后重新获取");
		}

		@Override
		public void onFinish() {
			ib_getcode.setButtonColor(Color.parseColor("#77C1FE"));
			ib_getcode.setText("获取验证码");
			ib_getcode.setEnabled(true);
		}

	}

	/**
	 * Asks before calling the support line; the second listener dials the number shown in the
	 * dialog text.
	 */
	private void gotell() {
		PromptManager.showSureDialog(this, "示例客服：4000-123-456", "取消",
				"拨打", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri
								.parse("tel:" + "4000-123-456"));
						// ACTION_CALL throws SecurityException without the call permission, so the
						// fallback opens the dialer with the same number and does not place the
						// call.
						try {
							startActivity(intent);
						} catch (SecurityException e) {
							startActivity(new Intent(Intent.ACTION_DIAL, intent.getData()));
						}
						dialog.dismiss();
					}
				});
	}

	/**
	 * Current time in milliseconds since the epoch.
	 */
	private long getsystemtime() {
		long time;
		Calendar calendar = Calendar.getInstance();
		time = calendar.getTime().getTime();
		return time;
	}

	/**
	 * Checks first that both entries match, then that the password is 6 to 18 characters and
	 * passes checkpassword; each rejection resets modify, re-enables confirm and shows a dialog.
	 */
	private void setpassword() {
		String code = et_getcode.getText().toString();
		String password = et_password.getText().toString();
		String repassword = et_repassword.getText().toString();
		if (password.equals(repassword)) {
			if (password.length() < 6
					|| password.length() > 18
					|| !checkpassword(password)) {
				modify = false;
				ib_sure.setEnabled(true);
				PromptManager.showKownDialog(this, "密码为6到18位的字母与数字组合",
						"我知道了");
			} else {
				PromptManager.showProgressDialog(this, null, "正在修改中...");
				// The code and password go through Uri.encode, so characters such as & or spaces
				// cannot break the query string.
				okHttp.post(ConstantValues.uri.RESETPASSWORD + number + "&verifyCode=" + Uri.encode(code) + "&newPassword=" + Uri.encode(password), null, TWELVE, okCallback);
			}
		} else {
			modify = false;
			ib_sure.setEnabled(true);
			PromptManager.showKownDialog(this, "两次密码输入不一致", "我知道了");

		}
	}

	/**
	 * Receives the password from setpassword and returns true only for a full regex match; any
	 * exception counts as a failure.
	 */
	public boolean checkpassword(String mobileNumber) {
		boolean flag = false;
		try {
			// The lookaheads reject all-digit and all-letter strings, and the class allows ASCII
			// letters and digits only, e.g. "abc123" passes while "123456", "abcdef" and "abc 123"
			// fail.
			String check = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,18}$";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(mobileNumber);
			flag = matcher.matches();
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	/**
	 * One-shot delay with no per-tick work; onFinish closes every activity tracked by AppManager
	 * and starts LoginActivity, so the user must sign in with the new password.
	 */
	class MyCount2 extends CountDownTimer {

		public MyCount2(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			AppManager.getAppManager().finishAllActivity();
			Intent intent = new Intent(ValidationSetpsdActivity.this,
					LoginActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * passwordflag true means both password fields show plain text; each call flips the flag, the
	 * icon and both fields together.
	 */
	public void islook() {
		if (passwordflag == true) {
			passwordflag = false;
			iv_open.setImageResource(R.drawable.ic_psw_close);
			// 隐藏密码
			et_password
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
			et_repassword
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
		} else {
			passwordflag = true;
			iv_open.setImageResource(R.drawable.ic_psw_open);
			// 显示密码
			et_password
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
			et_repassword
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of the back key is handled; it returns the result the same way
		// the top back arrow does and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goback();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Cancels requests still in flight by tag and stops the countdown so no callback or tick
		// touches this screen's views after it is destroyed.
		okHttp.cancelTag(TEN);
		okHttp.cancelTag(TWELVE);
		if (count != null) {
			count.cancel();
		}
		super.onDestroy();
	}
}
