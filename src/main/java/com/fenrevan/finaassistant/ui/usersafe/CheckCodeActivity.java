/*
 * Confirms a phone number change by SMS code. A captcha must pass before a code is requested, and
 * a 60-second countdown then locks the request button. The code the user enters is posted to reset
 * the phone number. Both network calls share one callback that tells them apart by the TEN and
 * ELEVEN tags. Captcha results arrive through the handler, which starts getcode on success. After
 * a successful reset, MyCount2 waits about 1.5 seconds, then closes every tracked activity and
 * opens login. Leaving through back returns the number, the send time and the sent flag to the
 * caller so it can resume the countdown.
 */
package com.fenrevan.finaassistant.ui.usersafe;

import android.app.Activity;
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

import okhttp3.Response;

public class CheckCodeActivity extends BaseActivity implements View.OnClickListener {
	private View view;
	private ImageView back, right;
	private TextView title;
	IButton check_ib_getcode, check_ib_sure_final;
	TextView tv_sendcodetophone;
	private LinearLayout resetphone_code_to_phone;
	MyCount count;
	/**
	 * Request tags: TEN marks the code request and ELEVEN the phone reset. onResponse, onFailure
	 * and the cancelTag calls in onDestroy all key on them.
	 */
	private static final String TEN="CheckCodeActivity.TEN";
	private static final String ELEVEN="CheckCodeActivity.ELEVEN";
	EditText et_fillgetcode;
	/**
	 * Wall-clock milliseconds of the last code request made in this screen, or 0 if there was
	 * none. It is returned to the caller under the timecount key.
	 */
	long recordtime = 0;// 全局内记录时间的参数。
	/**
	 * Seconds still left on a countdown the caller started; it is only read in onCreate.
	 */
	int timecount = 0;// 倒计时
	String number = "";
	/**
	 * Set true once the code request succeeds and false again in failed(). It is returned to the
	 * caller as isenabled.
	 */
	boolean sended = false;// 标志网络请求是否成功
	/**
	 * Guards the confirm button against a second submission while the reset request is in flight.
	 * It is cleared only when the reset fails.
	 */
	boolean modify = false;
	private OkStringCallBack okCallback=new OkStringCallBack(this) {
		@Override
		public void onResponse(Object tag, Response response, String t) {
			// Code request reply: a false Status undoes the countdown through failed() and shows
			// the server message.
			if (TEN.equals(tag)) {
				ResultInfo info = GsonUtils.jsonToBean(t, ResultInfo.class);
				if (!info.Status) {
					failed();
					PromptManager.showKownDialog(CheckCodeActivity.this,info.Message, "我知道了");
				} else if (info.Status) {
					sended = true;
				}
			}else if (ELEVEN.equals(tag)) {
				PromptManager.closeProgressDialog();
				ResultInfo info = GsonUtils.jsonToBean(t, ResultInfo.class);
				if (info.Status) {
					PromptManager.showToast(CheckCodeActivity.this,
							"手机号码修改成功，请用新的手机号码重新登录");
					// 1500 ms in total with a 1000 ms interval; onTick is empty, so only onFinish,
					// after about 1.5 s, has any effect.
					count2 = new MyCount2(1500, 1000);
					count2.start();
				}else {
					modify=false;
					check_ib_sure_final.setEnabled(true);
					PromptManager.showKownDialog(CheckCodeActivity.this, info.Message, "我知道了");
				}
			}
		}

		@Override
		public void onFailure(Object tag, IOException e) {
			// For each tag, a network error undoes the same UI state as a rejected reply.
			if (TEN.equals(tag)) {
				failed();
				PromptManager.showToast(CheckCodeActivity.this, R.string.fail_notNetwork);
			}else if (ELEVEN.equals(tag)) {
				PromptManager.closeProgressDialog();
				modify=false;
				check_ib_sure_final.setEnabled(true);
				PromptManager.showToast(CheckCodeActivity.this, R.string.fail_notNetwork);
			}
		}
	};

	
	/**
	 * Message text from the captcha callback, read by case 102 of the handler.
	 */
	String errmsg = "";
	/**
	 * Captcha callbacks post here, so the button and toast changes run on the thread that built
	 * the activity. Message 101 means the captcha passed and 102 means it failed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 101:
				// 验证成功，获取验证码
				check_ib_getcode.setEnabled(false);
				getcode();
				break;
			case 102:
				// 验证失败，提示错误信息
				PromptManager.showToast(CheckCodeActivity.this,
						errmsg);
				break;
			default:
				break;

			}
		}
	};
	MyCount2 count2;

	/**
	 * Restores the request button after a failed send. count is non-null here because getcode
	 * creates it before posting TEN.
	 */
	private void failed() {
		count.cancel();
		sended = false;
		check_ib_getcode.setButtonColor(Color.parseColor("#77C1FE"));
		check_ib_getcode.setText("获取验证码");
		check_ib_getcode.setEnabled(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_check_code);
		// The caller passes whether a code was already sent and how many seconds remain, so the
		// countdown carries on across screens.
		sended = (boolean) getIntent().getExtras().get("sended");
		timecount = (int) getIntent().getExtras().get("timecount");
		number = (String) getIntent().getExtras().get("number");
		init();
		listener();
		tv_sendcodetophone.setText(number);
		// Example: sended true with timecount 45 starts a 45000 ms timer with the button disabled.
		// sended true with 0 only shows the sent-to line.
		if(sended==true && timecount!=0){//已经发送验证码，且在倒计时内
			resetphone_code_to_phone.setVisibility(View.VISIBLE);
			check_ib_getcode.setEnabled(false);
			count = new MyCount(timecount*1000, 1000);
			count.start();
			
		}else if (sended==true) {
			resetphone_code_to_phone.setVisibility(View.VISIBLE);
		}

	}

	private void listener() {
		back.setOnClickListener(this);
		right.setOnClickListener(this);
		check_ib_getcode.setOnClickListener(this);;
		check_ib_sure_final.setOnClickListener(this);;
		et_fillgetcode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Confirm is enabled only while the code field is non-empty.
				if (!s.toString().equals("")) {
					check_ib_sure_final.setButtonColor(Color.parseColor("#008ECC"));
					check_ib_sure_final.setEnabled(true);
				} else {
					check_ib_sure_final.setButtonColor(Color.parseColor("#DDDCE1"));
					check_ib_sure_final.setEnabled(false);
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

	private void init() {
		view = findViewById(R.id.top_bar_rv);
		back = (ImageView) findViewById(R.id.top_back);
		right = (ImageView) findViewById(R.id.iv_help);
		title = (TextView) findViewById(R.id.top_title);
		view.setBackgroundColor(Color.parseColor("#ffffff"));
		back.setImageResource(R.drawable.generic_icon_back_click);
		back.setBackgroundColor(Color.parseColor("#ffffff"));
		title.setText("修改手机号码");
		right.setImageResource(R.drawable.customer_service_telephone);
		right.setBackgroundColor(Color.parseColor("#ffffff"));
		right.setVisibility(View.VISIBLE);
		back.setPadding(DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 11));
		right.setPadding(DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 11));
		check_ib_getcode = ((IButton) findViewById(R.id.check_ib_getcode));
		check_ib_sure_final = ((IButton) findViewById(R.id.check_ib_sure_final));
		et_fillgetcode = ((EditText) findViewById(R.id.et_fillgetcode));
		tv_sendcodetophone = (TextView) findViewById(R.id.tv_sendcodetophone);
		resetphone_code_to_phone = (LinearLayout) findViewById(R.id.resetphone_code_to_phone);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_ib_getcode:
			// The button stays disabled during the countdown, so this check also blocks taps while
			// the timer runs.
			if(check_ib_getcode.isEnabled()){
				WYCaptcha wy=new WYCaptcha(this);
				wy.callBack=new WYCallBackInterface() {
					@Override
					public void verSuccess(String string) {
						errmsg = string;
						Message meg = new Message();
						meg.what = 101;
						handler.sendMessage(meg);
					}
					@Override
					public void verError(String string) {
						Message mesg = new Message();
						mesg.what = 102;
						errmsg = string;
						handler.sendMessage(mesg);
					}
				};
				wy.show();
			}
			break;
		case R.id.check_ib_sure_final:
			if(!modify && check_ib_sure_final.isEnabled()){//判断是否点击过修改手机号码，防止手快点击两次
				modify=true;
				check_ib_sure_final.setEnabled(false);
				setnewphone();
			}
			break;
		case R.id.iv_help:
			gotell();
			break;
		case R.id.top_back:
			// goback must set the result before finish so that the caller receives it.
			goback();
			finish();
			break;
		default:
			break;
		}
	}

	private void goback() {
		Intent intent = new Intent();
		intent.putExtra("number", number);
		// This carries the send timestamp in milliseconds, not the seconds left; the caller works
		// out the remaining time from it.
		intent.putExtra("timecount", recordtime);
		intent.putExtra("isenabled", sended);
		setResult(Activity.RESULT_OK,intent);
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void getcode() {
		recordtime = getsystemtime();
		resetphone_code_to_phone.setVisibility(View.VISIBLE);
		check_ib_getcode.setButtonColor(Color.parseColor("#BBE0FD"));
		// Any running timer is cancelled first so that two timers never write to the button text.
		if (count != null) {
			count.cancel();
		}
		// 60 s countdown that ticks every second. The request below runs alongside it, and
		// failed() cancels the timer if the send fails.
		count = new MyCount(60000, 1000);
		count.start();
		
		// The phone number is appended directly to the endpoint without any encoding.
		String uri1 = ConstantValues.uri.VERIFYPHONECODE + number;
		okHttp.post(uri1, null, TEN, okCallback);
	}

	private void setnewphone() {
		PromptManager.showProgressDialog(this, null, "正在修改中...");
		String code = et_fillgetcode.getText().toString();
		// The number and the code go in the query string, and the code is sent as typed with no
		// length check.
		String uri1 = ConstantValues.uri.RESETPHONE + number+"&verifyCode="+code;
		okHttp.post(uri1, null,ELEVEN, okCallback);
		
	}

	private void gotell() {
		PromptManager.showSureDialog(this, "示例客服：400-000-0000", "取消", "拨打",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_CALL needs call permission. If it is refused with a
						// SecurityException, the dialer opens with the same number instead.
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:400-000-0000"));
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
	 * One-shot delay after a successful reset, before the user is sent back to login.
	 */
	class MyCount2 extends CountDownTimer {
		public MyCount2(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// 返回到登录界面

			AppManager.getAppManager().finishAllActivity();
			Intent intent = new Intent(CheckCodeActivity.this,
					LoginActivity.class);
			startActivity(intent);

		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			check_ib_getcode.setButtonColor(Color.parseColor("#77C1FE"));
			check_ib_getcode.setText("获取验证码");
			check_ib_getcode.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Example: with 42000 ms left the button shows 42, because integer division drops the
			// remainder.
			check_ib_getcode.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}

	private long getsystemtime() {
		Calendar calendar = Calendar.getInstance();
		long time = calendar.getTime().getTime();
		return time;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean end = false;
		// Only the first back press is handled here; repeats from a held key go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goback();
			finish();
			end = true;
		} else {
			end = super.onKeyDown(keyCode, event);
		}
		return end;
	}
	@Override
	protected void onDestroy() {
		// Cancels pending requests and the countdown so that no callback touches the views after
		// the screen is gone.
		okHttp.cancelTag(TEN);
		okHttp.cancelTag(ELEVEN);
		if (count != null) {
			count.cancel();
		}
		super.onDestroy();
	}
}
