/*
 * Collects a phone number for changing the login password, checks that it is eleven digits
 * starting with 1, and opens ValidationSetpsdActivity with it. The screen remembers, per number,
 * when a code was last sent. onActivityResult reads the number, send time and sent flag that the
 * next screen returns, and checktime stores the time. nextpage then turns that time into the
 * seconds left of a 60-second wait, so the next screen can resume its countdown.
 */
package com.fenrevan.finaassistant.ui.usersafe;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.widget.IButton;
import com.fenrevan.jinduoduo100.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetPasswodActivity extends BaseActivity implements
		View.OnClickListener {
	private View view;
	private ImageView back, right;
	private TextView title;
	EditText tv_phonenumber;
	IButton ib_next;
	ImageView iv_cancel;
	/**
	 * Maps each phone number to the millisecond time its code was last sent; a value of 0 or no
	 * entry means there is no pending wait.
	 */
	Map<String, Long> maptimecount = new HashMap<String, Long>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_forget_passwod);
		init();
		listener();

	}

	private void init() {
		view = findViewById(R.id.top_bar_rv);
		back = (ImageView) findViewById(R.id.top_back);
		right = (ImageView) findViewById(R.id.iv_help);
		title = (TextView) findViewById(R.id.top_title);
		tv_phonenumber = ((EditText) findViewById(R.id.tv_phonenumber));
		ib_next = ((IButton) findViewById(R.id.ib_next));
		iv_cancel = (ImageView)findViewById(R.id.iv_cancel1);
		back.setImageResource(R.drawable.generic_icon_back_click);
		title.setText("修改登录密码");
		right.setImageResource(R.drawable.customer_service_telephone);
		right.setVisibility(View.VISIBLE);
		back.setPadding(DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 11));
		right.setPadding(DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 11));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The returned timecount is a send timestamp in milliseconds, and isenabled says whether a
		// code was sent.
		String number = data.getStringExtra("number");
		long timecount = data.getLongExtra("timecount", 0);
		boolean flag = data.getBooleanExtra("isenabled", false);
		tv_phonenumber.setText(number);
		if (flag) {
			checktime(number, timecount);
		}
	}

	private void listener() {
		back.setOnClickListener(this);
		ib_next.setOnClickListener(this);
		right.setOnClickListener(this);
		iv_cancel.setOnClickListener(this);
		tv_phonenumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Next and the clear icon appear only while the number field has text.
				if (!s.toString().equals("")) {
					ib_next.setButtonColor(Color.parseColor("#008ECC"));
					iv_cancel.setVisibility(View.VISIBLE);
					ib_next.setEnabled(true);
				} else {
					ib_next.setButtonColor(Color.parseColor("#DDDCE1"));
					iv_cancel.setVisibility(View.GONE);
					ib_next.setEnabled(false);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_cancel1:
				tv_phonenumber.setText("");
				break;
		case R.id.ib_next:
			String num = tv_phonenumber.getText().toString();
			if (checkMobileNumber(num)) {
				nextpage(num);
			} else {
				PromptManager.showKownDialog(this, "手机号码输入错误", "我知道了");
			}

			break;
		case R.id.iv_help:
			gotell();
			break;
		case R.id.top_back:
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (getCurrentFocus() != null) {
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			finish();
			break;
		default:
			break;
		}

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

	private void nextpage(String number) {
		Intent intent = new Intent(this, ValidationSetpsdActivity.class);
		intent.putExtra("number", number);

		// A stored time of 0 counts as never sent.
		if (maptimecount.get(number) != null
				&& maptimecount.get(number) != 0) {
			// 设置60秒限制
			Long l1 = Calendar.getInstance().getTime().getTime();
			Long l2 = maptimecount.get(number);
			// Example: a code sent 20 s ago gives time 20, so 40 seconds are passed on. After more
			// than 60 s, 0 is passed but sended stays true.
			int time = (int) ((l1 - l2) / 1000);
			if (time > 60) {
				intent.putExtra("timecount", 0);
			} else {
				intent.putExtra("timecount", 60 - time);
			}
			intent.putExtra("sended", true);
		} else {
			intent.putExtra("timecount", 0);
			intent.putExtra("sended", false);
		}
		// Request code 1; onActivityResult does not check it.
		startActivityForResult(intent, 1);
	}

	/**
	 * 
	 * 验证联系方式号码
	 */
	public static boolean checkMobileNumber(String phonenum) {
		boolean flag = false;
		try {
			// With matches() the whole string must fit: a 1 followed by ten digits. For example,
			// 13800000000 passes and a ten-digit number fails.
			String regex = "^[1][0-9]{10}";
			Pattern regextest = Pattern.compile(regex);
			Matcher typecheck = regextest.matcher(phonenum);
			flag = typecheck.matches();
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	private void checktime(String number, long timecount) {
		// The first time seen for a number is always stored. Later times replace it only when the
		// stored time is more than 60 s old, so a running wait is not cut short. A stored 0 makes
		// the difference huge, so it is always replaced.
		if (maptimecount.get(number) == null) {
			maptimecount.put(number, timecount);
		} else {
			Long time = Calendar.getInstance().getTime().getTime();
			Long time2 = maptimecount.get(number);
			Long timecount1 = time - time2;
			if (timecount1 > 60 * 1000) {
				maptimecount.put(number, timecount);
			}
		}
	}

}
