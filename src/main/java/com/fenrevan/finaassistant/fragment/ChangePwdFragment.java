/*
 * A password-change screen: it checks the old, new and repeated passwords on the client and, if
 * they pass, posts the old and new values to the server. initView binds the widgets and wires the
 * focus and text listeners, which show a per-field clear button. The save click runs validation
 * and then changepassword. changepassword shows a progress dialog and stores it in mDialog so that
 * okCallback can dismiss it when the reply arrives. On success the callback sends the user to the
 * login screen and wipes the saved user info; onDestroy cancels any pending request by its tag.
 */
package com.fenrevan.finaassistant.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.activity.LoginActivity;
import com.fenrevan.finaassistant.base.BaseFragment;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkCallBack;
import com.fenrevan.finaassistant.entity.LoginInfo;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.EditTextUtil;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.widget.FinaManagerDialog;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;

public class ChangePwdFragment extends BaseFragment implements
		View.OnFocusChangeListener, View.OnClickListener {

	/**
	 * Tag attached to the change-password request, so that onDestroy can cancel it by the same
	 * value.
	 */
	private static final String GET = "ChangePwdFragment.Get";
	private ImageView top_menu;
	private TextView top_name;

	private EditText et_old_password;
	private EditText et_newPassword;
	private EditText et_new_re_edit_pwd; // 重复输入密码

	/**
	 * Clear buttons, one paired with each password field above; setFocusChanged shows or hides
	 * each one and makes it empty its own field.
	 */
	private ImageButton ib_old_password;
	private ImageButton ib_newPassword;
	private ImageButton ib_new_re_edit_pwd; // 重复输入密码
	private Button btn_save;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fg_changepwd, null);
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * Must run before the two listener helpers at its end, because they use the fields assigned
	 * here. The back icon gets 10/9/10/11 dp of padding, converted to pixels for this screen's
	 * density.
	 */
	private void initView(View view) {
		top_menu = (ImageView) view.findViewById(R.id.top_back);
		top_menu.setImageResource(R.drawable.generic_icon_back_click);
		top_menu.setPadding(DensityUtil.dip2px(getActivity(), 10),
				DensityUtil.dip2px(getActivity(), 9),
				DensityUtil.dip2px(getActivity(), 10),
				DensityUtil.dip2px(getActivity(), 11));
		top_name = (TextView) view.findViewById(R.id.top_title);

		top_menu.setOnClickListener(this);
		top_name.setText("修改密码");

		et_old_password = (EditText) view.findViewById(R.id.et_old_password);
		et_newPassword = (EditText) view.findViewById(R.id.et_newPassword);
		et_new_re_edit_pwd = (EditText) view
				.findViewById(R.id.et_new_re_edit_pwd);

		ib_old_password = (ImageButton) view.findViewById(R.id.ib_old_password);
		ib_newPassword = (ImageButton) view.findViewById(R.id.ib_newPassword);
		ib_new_re_edit_pwd = (ImageButton) view
				.findViewById(R.id.ib_new_re_edit_pwd);
		btn_save = (Button) view.findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);
		setOnFocusChangeListener();
		addTextChangeListener();
	

	}

	// 显示只有一个确认按钮的提示对话框
	private void showDialog(String PositiveButtonText, String message) {
		Dialog loginDialog;
		// A new dialog is built on every call, and its single button only dismisses it, so the
		// user stays on the form to correct the input.
		FinaManagerDialog.Builder loginBuilder = new FinaManagerDialog.Builder(getActivity());
		loginBuilder.setPositiveButton(PositiveButtonText,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		loginBuilder.setMessage(message);
		loginDialog = loginBuilder.create();
		loginDialog.show();
	}

	/**
	 * 添加输入文本改变监听
	 */
	private void addTextChangeListener() {
		// Each watcher gets its own field and clear-button pair, so typing in one field only
		// affects that field's button.
		et_old_password.addTextChangedListener(new EditTextUtil(
				et_old_password, ib_old_password));

		et_newPassword.addTextChangedListener(new EditTextUtil(et_newPassword,
				ib_newPassword));

		et_new_re_edit_pwd.addTextChangedListener(new EditTextUtil(
				et_new_re_edit_pwd, ib_new_re_edit_pwd));
	}

	/**
	 * 添加焦点改变监听
	 */
	private void setOnFocusChangeListener() {
		et_old_password.setOnFocusChangeListener(this);
		et_newPassword.setOnFocusChangeListener(this);
		et_new_re_edit_pwd.setOnFocusChangeListener(this);

	}

	/**
	 * All three fields share this listener, so the view id selects which field and clear-button
	 * pair to update; other ids are ignored.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.et_old_password:
			setFocusChanged(v, et_old_password, ib_old_password);
			break;
		case R.id.et_newPassword:
			setFocusChanged(v, et_newPassword, ib_newPassword);
			break;
		case R.id.et_new_re_edit_pwd:
			setFocusChanged(v, et_new_re_edit_pwd, ib_new_re_edit_pwd);
			break;
		default:
			break;
		}
	}

	/**
	 * 焦点改变的集中处理
	 */
	private void setFocusChanged(View v, final EditText editText,
			final ImageButton imageButton) {
		// Reads focus from the view itself rather than the hasFocus argument. The button appears
		// only if the field already has text when it gains focus; a click listener that empties
		// that same field is attached again on each such focus. Losing focus always hides the
		// button.
		if (v.hasFocus()) {
			if (!TextUtils.isEmpty(editText.getText().toString())) {
				imageButton.setVisibility(View.VISIBLE);
				imageButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						editText.setText("");
					}
				});
			}
		} else {
			imageButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			// The keyboard is hidden only when some view holds focus, because getCurrentFocus can
			// return null and its window token is needed. Only then does the screen go back.
			InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
					.getSystemService("input_method");
			if (getActivity().getCurrentFocus() != null) {
				inputMethodManager.hideSoftInputFromWindow(getActivity()
						.getCurrentFocus().getWindowToken(),
						2);
			}
			getActivity().onBackPressed();
			break;
		// Every click routed here other than the back icon lands in this branch, which in this
		// class means btn_save. The clear buttons have their own listeners and never reach it.
		default:
			String et_old_passwordStr = et_old_password.getText().toString();
			String et_newPasswordStr = et_newPassword.getText().toString();
			String et_new_re_edit_pwdStr = et_new_re_edit_pwd.getText()
					.toString();
			// Checks run in a fixed order: old, new and repeated fields non-empty, then the two
			// new values equal, then the format. The first failure shows a dialog and returns, so
			// no request is sent.
			if (TextUtils.isEmpty(et_old_passwordStr)) {
				showDialog("知道了", "请输入原密码");
				return;
			}
			if (TextUtils.isEmpty(et_newPasswordStr)) {
				showDialog("知道了", "请输入新密码");
				return;
			}
			if (TextUtils.isEmpty(et_new_re_edit_pwdStr)) {
				showDialog("知道了", "请输入确认密码");
				return;
			}

			if (!et_newPasswordStr.equals(et_new_re_edit_pwdStr)) {
				showDialog("知道了", "两次输入密码不一致");
				return;
			}
			// Only the new password is checked against the format; the repeated one is already
			// known to be equal.
			boolean passwordFlag = checkpassword(et_newPasswordStr);
			if (passwordFlag) {
				changepassword(et_old_passwordStr, et_newPasswordStr,
						et_new_re_edit_pwdStr);
			} else {
				PromptManager
						.showKownDialog(getActivity(), "密码为6到18位的字母与数字组合", "我知道了");
			}
		}
	}

	/**
	 * 验证密码：6到18位，字母与数字组合
	 */
	public boolean checkpassword(String mobileNumber) {
		// The two lookaheads reject strings made only of digits or only of letters, and the body
		// allows just ASCII letters and digits, 6 to 18 long. For example, "abc123" passes, while
		// "123456", "abcdef", "ab12" (too short) and "abc_123" (underscore) fail.
		boolean flag = false;
		try {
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
	 * 修改密码
	 */
	public void changepassword(String oldpassword, String password,
			String repeatpasswd) {
		// The dialog must be stored before the post, because both callback branches call
		// mDialog.dismiss().
		mDialog = showProcressDialog();
		IFormbody iFormbody = new IFormbody.Builder()
				.add("oldpassword", oldpassword).add("password", password)
				.build();
		okHttp.post(ConstantValues.uri.CHANGE_PASSWORD, iFormbody,
				GET, okCallback);
	}

	private ProgressDialog mDialog;

	private ProgressDialog showProcressDialog() {
		// This local shadows the field; the caller assigns the returned dialog to the field. The
		// dialog is cancelable, so the user can close it while the request is still running.
		ProgressDialog mDialog = new ProgressDialog(getActivity());
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setMessage("提交数据中，请稍后。。。");
		mDialog.setCancelable(true);
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.setIndeterminate(false);
		mDialog.show();
		return mDialog;
	}

	/**
	 * 自定义网络请求回调
	 */
	private OkCallBack<LoginInfo> okCallback = new OkCallBack<LoginInfo>(this,LoginInfo.class) {

		@Override
		public void onResponse(Object tag, Response response, LoginInfo loginfo) {    //成功回调
			// Dismissed first in both outcomes, so the spinner never outlives the request.
			mDialog.dismiss();
			// On success the login screen opens with extra "isForget" before the stored user
			// info is wiped.
			if (loginfo.Status) {
				Intent LoginIntent = new Intent(getActivity(),
						LoginActivity.class);
				LoginIntent.putExtra(LoginActivity.ISFORGET, true);
				
				startActivity(LoginIntent);
				
				Preferences.clear(getActivity(), "UserInfo");

			} else {
				// The server's own Message text explains the refusal, for example a wrong old
				// password.
				showDialog("知道了", loginfo.Message);
			}
		}

		@Override
		public void onFailure(Object tag, IOException e) {
			// Called for I/O failures such as no network; the form keeps its contents, so the user
			// can tap save again.
			mDialog.dismiss();
			PromptManager.showToast(getActivity(), R.string.fail_message);
		}

		
	};
	
	
	@Override
	public void onDestroy() {  //销毁
		// Cancels before super.onDestroy so that no reply tagged GET is handed to okCallback after
		// the fragment is torn down.
		okHttp.cancelTag(GET);
		super.onDestroy();
	}


}
