/*
 * Shows one chat group member's profile. onCreate binds the views first, then initData reads
 * "userId" and "groupId" from the launching intent. It hides the bottom view when the profile
 * belongs to the signed-in user and requests the member's details under the GET tag. The callback
 * fills in name, phone and avatar from the first returned record, and a failure shows a toast. The
 * pending request is cancelled by the same tag in onDestroy, and the back button finishes the
 * screen.
 */
package com.fenrevan.finaassistant.ui.message;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkCallBack;
import com.fenrevan.finaassistant.ui.message.entity.Employee;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.ImageOptions;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.CircleImageView;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;

import okhttp3.Response;

/**
 * 群聊中显示用户信息
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

	/** 网络访问Flag **/
	private static final String GET = "UserInfoActivity.Get";

	private ImageView back;
	private TextView title;
	private View bottom;

	private CircleImageView icon;
	private TextView name;
	private TextView phone;

	/**
	 * initView must run before initData, because initData hides bottom and the request callback
	 * writes into the views found there.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_msgcentre_userinfo);
		initView();
		initData();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.top_back);
		title = (TextView) findViewById(R.id.top_title);
		title.setText("用户信息");
		back.setImageResource(R.drawable.generic_icon_back_click);
		// The padding is given in dp and converted to pixels, so the back icon's touch area scales
		// with screen density.
		back.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 11));

		bottom = findViewById(R.id.tv_bottom);

		icon = (CircleImageView) findViewById(R.id.iv_usericon);
		name = (TextView) findViewById(R.id.tv_username);
		phone = (TextView) findViewById(R.id.tv_userphone);

		back.setOnClickListener(this);
	}

	private void initData() {
		String userId = getIntent().getStringExtra("userId");
		String groupId = getIntent().getStringExtra("groupId");
		// The stored id of the signed-in user defaults when absent; equals returns false for a
		// null userId extra, so in that case the bottom view stays visible.
		String myUserId = Preferences.getString(this, "UserInfo", "USERID", "");
		if (myUserId.equals(userId)) {
			bottom.setVisibility(View.GONE);
		}

		// The GET tag is what onDestroy passes to cancelTag, so the request must keep this tag for
		// the cancel to reach it.
		okHttp.get(ConstantValues.uri.getUserInfo(groupId, userId), GET, okCallback);

	}

	/**
	 * Built with Employee[].class so the response is handed over as an Employee array rather than
	 * a raw body.
	 */
	private OkCallBack<Employee[]> okCallback = new OkCallBack<Employee[]>(this, Employee[].class) {
		@Override
		public void onResponse(Object tag, Response response, Employee[] users) {
			// Only the first element is used; an empty array leaves the views as the layout drew
			// them.
			if (users.length > 0) {
				Employee user = users[0];
				
				Log.i("111", user.toString());
				
				// Empty or missing name and phone are shown as blank text.
				name.setText(StringUtil.isEmpty(user.MsgGroupMemberName) ? "" : user.MsgGroupMemberName);
				phone.setText(StringUtil.isEmpty(user.PhoneNo) ? "" : user.PhoneNo);
				ImageLoader.getInstance().displayImage(user.Avatar, icon, ImageOptions.OPTION1);
			}


		};

		@Override
		public void onFailure(Object tag, IOException e) {
			Toast.makeText(UserInfoActivity.this, "获取用户信息失败，请检查网络", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onDestroy() {
		// Cancelling before super.onDestroy stops work tagged GET for this screen before teardown.
		okHttp.cancelTag(GET);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;

		default:
			break;
		}

	}
}
