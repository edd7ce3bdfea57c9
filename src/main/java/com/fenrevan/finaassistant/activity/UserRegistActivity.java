/*
 * Registration form that collects name, ID card, phone, SMS code, the password twice and an
 * optional referrer, with toolbar actions for cancel and customer phone. onCreate fills the view
 * fields in initToolbar and initView before initListener, which dereferences them. onClick routes
 * every tap to one of five handlers. These are the agreement dialog, the password visibility
 * toggle, the agreement flag, a countdown on the code button driven by handler messages, and
 * checkInput. checkInput gates first on that flag and then on the required fields.
 */
package com.fenrevan.finaassistant.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.widget.IButton;
import com.fenrevan.jinduoduo100.R;

/**
 * 
 * 类描述：注册用户页面
 */
public class UserRegistActivity extends BaseActivity implements View.OnClickListener {
	private EditText name;
	private EditText idcard;
	private EditText number;
	private EditText code;
	private EditText psd;
	private EditText repsd;
	private EditText sponsor;// 推荐人
	private EditText sponsorNum;// 推荐人手机号
	private TextView agreement;
	private Button bt_regist;
	
	/**
	 * cb_switch drives isVisible and cb_sure flips haveSure; the checked state of either box is
	 * never read.
	 */
	private CheckBox cb_switch;
	private CheckBox cb_sure;
	/** 标题 */
	private TextView title;
	/**返回*/
	private TextView back;
	/** 返回 */
	private ImageView iv_back;
	/** 右边按钮 */
	private TextView right;
	/**获取验证码按钮*/
	private IButton bt_code;
	// 确认查看用户使用协议
	private boolean haveSure = true;
	// 密码明暗文
	private boolean haveSwitch = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_user_regist);
		initToolbar();
		initView();
		initListener();
	}
	
	private void initListener() {
		back.setOnClickListener(this);
		right.setOnClickListener(this);
		bt_code.setOnClickListener(this);
		bt_regist.setOnClickListener(this);
		agreement.setOnClickListener(this);
		cb_switch.setOnClickListener(this);
		cb_sure.setOnClickListener(this);
	}

	private void initView() {
		name = (EditText) findViewById(R.id.user_regist_et_name);
		idcard = (EditText) findViewById(R.id.user_regist_et_idcard);
		number = (EditText) findViewById(R.id.user_regist_et_number);
		code = (EditText) findViewById(R.id.user_regist_et_code);
		psd = (EditText) findViewById(R.id.user_regist_et_psd);
		repsd = (EditText) findViewById(R.id.user_regist_et_repsd);
		sponsor = (EditText) findViewById(R.id.user_regist_et_sponsor);
		sponsorNum = (EditText) findViewById(R.id.user_regist_et_sponsorNum);
		agreement = (TextView) findViewById(R.id.user_regist_tv_agreement);
		bt_code = (IButton) findViewById(R.id.user_regist_bt_code);
		bt_regist = (Button) findViewById(R.id.user_regist_bt_regist);	
		cb_switch = (CheckBox) findViewById(R.id.user_regist_cb_switch);
		cb_sure = (CheckBox) findViewById(R.id.user_regist_cb_sure);
	}

	private void initToolbar() {
		iv_back = (ImageView) findViewById(R.id.top_back);
		iv_back.setVisibility(View.GONE);
		back = (TextView) findViewById(R.id.tv_toolbar_left);
		back.setText("取消");
		back.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.top_title);
		title.setText("注册");
		right = (TextView) findViewById(R.id.tv_top_right);
		right.setText("客服电话");
		right.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_toolbar_left:
			finish();
			break;
		case R.id.tv_top_right:
			ServicePhone();
			break;
		case R.id.user_regist_tv_agreement:
			showauthorizeTip();
			break;
		case R.id.user_regist_cb_switch:
			isVisible();
			break;
		case R.id.user_regist_cb_sure:
			// This is the same as haveSure = !haveSure. Because the flag starts true, the first
			// tap on the checkbox lets checkInput move on to the field check.
			haveSure = !haveSure ? true:false;
			break;
		case R.id.user_regist_bt_code:
			// The button is disabled before the countdown starts, so further taps cannot start a
			// second chain of handler messages. Only the handler's final step enables it again.
			bt_code.setEnabled(false);
			bt_code.setButtonColor(Color.parseColor("#BBE0FD"));
			setCodeButton(60);
			break;
		case R.id.user_regist_bt_regist:
			checkInput();
			break;
		default:
			break;
		}
	}

	private void checkInput() {
		if (haveSure) {
			PromptManager.showKownDialog(this, "请先确认《用户使用协议》", "我知道了");
		} else {	
			String input_name = name.getText().toString();
			String input_idcard = idcard.getText().toString();
			String input_number = number.getText().toString();
			String input_code = code.getText().toString();
			String input_psd = psd.getText().toString();
			String input_repsd = repsd.getText().toString();
			String input_sponsor = sponsor.getText().toString();
			String input_sponsorNum = sponsorNum.getText().toString();
			// Only these six fields are required, so the two referrer values may be empty. Text
			// made only of spaces counts as filled, because it is compared to an empty string
			// without trimming.
			if ("".equals(input_name)||"".equals(input_idcard)||"".equals(input_number)||"".equals(input_code)||"".equals(input_psd)||"".equals(input_repsd)) {
				PromptManager.showKownDialog(this, "请填写完整注册信息", "我知道了");
			}else {

			}
		}
	}

	/**
	 * 显示用户使用协议对话框
	 */
	private void showauthorizeTip() {
		// A new Dialog is built on each tap of the agreement link, and its close icon dismisses
		// it.
		final Dialog dialog = new Dialog(this, R.style.Dialog);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_authrize, null);
		ImageView close = (ImageView) view.findViewById(R.id.iv_close);
		TextView title = (TextView) view
				.findViewById(com.netease.nis.captcha.R.id.title);
		title.setText("《用户使用协议》");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		PromptManager.setDialogHeight(this, dialog, 0.85F, 0.8F);
		dialog.show();
	}
	
	/**
	 *  设置获取验证码倒计时
	 * @param count
	 */
	private void setCodeButton(int count) {
		// Each call shows the current count and schedules one message carrying it a second later,
		// and the handler calls back with one less. Starting from 60, the label steps 60, 59 … 0.
		// The message carrying 0 then restores the button, about 61 seconds after the tap.
		bt_code.setText(count+"秒后重新获取");
		Message msg = handler.obtainMessage();  
		msg.what = 0;
		msg.obj = count;
		handler.sendMessageDelayed(msg, 1000);
	}
	
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				int count = (Integer) msg.obj;
				if (count>0) {
					count--;
					setCodeButton(count);
				}else {
					// The final step restores the original colour and label and enables the button
					// again so a new code can be requested.
					bt_code.setButtonColor(Color.parseColor("#77C1FE"));
					bt_code.setText("获取验证码");
					bt_code.setEnabled(true);
				}
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 *    密码明暗文切换
	 */
	public void isVisible() {
		// When haveSwitch is true the password shows as plain text, and when it is false the
		// characters are masked. Both password fields always share the same mode, and since the
		// flag starts false, the first tap reveals them.
		haveSwitch = !haveSwitch;
		cb_switch.setFocusable(haveSwitch);
		if (haveSwitch) {
			psd.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
			repsd.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
		} else {
			psd.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			repsd.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
		}
	}
	
	private void ServicePhone() {
		PromptManager.showSureDialog(this, "示例客服：400-000-0000", "取消", "拨打",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_CALL places the call directly and throws SecurityException when
						// the app lacks the call permission. The catch falls back to ACTION_DIAL
						// with the same tel: URI, which only opens the dialer with the number
						// filled in.
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:"+ "400-000-0000"));
						try {
							startActivity(intent);
						} catch (SecurityException e) {
							startActivity(new Intent(Intent.ACTION_DIAL, intent.getData()));
						}
						dialog.dismiss();
					}
				});
	}
}
