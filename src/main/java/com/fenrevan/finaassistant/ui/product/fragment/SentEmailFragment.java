/*
 * Takes an email address from the user and passes the fragment's "content" argument to a mail app.
 * onCreate reads the argument and sets the host's title, and onCreateView wires the send button.
 * onClick validates the address before firing an ACTION_SENDTO intent.
 */
package com.fenrevan.finaassistant.ui.product.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseFragment;
import com.fenrevan.finaassistant.common.CommonActivity;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

/**
 * 发送到邮箱：填写邮箱地址，把参数 content（链接等文字）交给邮件应用发送
 */
public class SentEmailFragment extends BaseFragment implements View.OnClickListener {
	private View root;
	private String content;
	private TextView save;
	private EditText email;

	private CommonActivity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires a CommonActivity host. getArguments() must also be non-null; if it
		// lacks a "content" key, content stays null.
		activity = (CommonActivity) getActivity();
		activity.setTitle("发送到邮箱");
		content = getArguments().getString("content");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fg_sent_email, container, false);
		email = (EditText) root.findViewById(R.id.et_email);
		save = (TextView) root.findViewById(R.id.tv_btn);
		save.setOnClickListener(this);
		return root;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_btn:
				String address = email.getText().toString().trim();
				// Checks run in order, emptiness before format, so an empty field gets its own
				// prompt instead of the format error.
				if (StringUtil.isEmpty(address)) {
					PromptManager.showKownDialog(activity, "请输入邮箱地址", "我知道了");
				} else if (!Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
					PromptManager.showKownDialog(activity, "邮箱地址格式不正确，请重新输入", "我知道了");
				} else {
					// A mailto URI with ACTION_SENDTO only matches apps that handle email. The
					// subject is the app name and the body is content.
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
					intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
					intent.putExtra(Intent.EXTRA_TEXT, content);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						PromptManager.showToast(activity, "未找到可发送邮件的应用");
					}
				}
				break;
		}
	}
}
