/*
 * Shows the installed version and checks for an update on demand. A click opens a progress dialog
 * and fetches RYUPDATEAPP under the VERSION tag. The reply is parsed into UpdateApp and handed to
 * the shared UpdateManager, whose finish callback tells the user when no newer version exists.
 * onDestroy cancels the tagged request.
 */
package com.fenrevan.finaassistant.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseFragment;
import com.fenrevan.finaassistant.common.CommonActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.UpdateApp;
import com.fenrevan.finaassistant.utils.AppUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.UpdateManager;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;

import okhttp3.Response;

/**
 * 关于App：显示当前版本，检查更新交给 UpdateManager（与启动页相同的接口和对话框）
 */
public class AppVersionFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Tag shared by the update request and its cancellation.
	 */
	private static final String VERSION = "AppVersionFragment.VERSION";
	private View root;
	private String versionName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assumes CommonActivity as the host; the cast below fails under any other activity.
		super.onCreate(savedInstanceState);
		((CommonActivity) getActivity()).setTitle("关于App");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fg_app_version, container, false);
		// Kept in a field so the finish callback can compare it with the server's maximum version.
		versionName = AppUtil.getVersionName(getActivity());
		TextView version = (TextView) root.findViewById(R.id.tv_app_version);
		version.setText("当前版本：V" + versionName);
		root.findViewById(R.id.tv_app_version_update).setOnClickListener(this);
		return root;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_app_version_update:
				PromptManager.showProgressDialog(getActivity(), null, "检查中...");
				okHttp.get(ConstantValues.uri.RYUPDATEAPP, VERSION, new OkStringCallBack(this) {
					@Override
					public void onResponse(Object tag, Response response, String json) {
						// Closed before parsing, so the dialog is gone whatever the reply holds.
						PromptManager.closeProgressDialog();
						final UpdateApp app = GsonUtils.jsonToBean(json, UpdateApp.class);
						// A reply that yields no UpdateApp ends with the failure toast, and
						// UpdateManager is never started.
						if (app == null) {
							PromptManager.showToast(getActivity(), R.string.fail_message);
							return;
						}
						// The listener is set before init so it is already in place when
						// UpdateManager finishes.
						UpdateManager.getInstance().setOnFinishListener(new UpdateManager.onFinish() {
							@Override
							public void onFinish() {
								// 选择暂不更新时也会回到这里，只有不低于最高版本才提示已是最新
								if (UpdateManager.getInstance().compareTo(versionName, app.getMaxVersion()) != -1) {
									PromptManager.showToast(getActivity(), "当前已是最新版本");
								}
							}
						});
						UpdateManager.getInstance().init(app, getActivity());
					}

					@Override
					public void onFailure(Object tag, IOException e) {
						PromptManager.closeProgressDialog();
						PromptManager.showToast(getActivity(), R.string.fail_message);
					}
				});
				break;
		}
	}

	@Override
	public void onDestroy() {
		// Cancels by the same tag the request was sent with, before the fragment is torn down.
		okHttp.cancelTag(VERSION);
		super.onDestroy();
	}
}
