package com.fenrevan.finaassistant.ui.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;

/**
 * 消息中心
 */
public class MsgCentreActivity extends BaseActivity implements View.OnClickListener {

	private TextView[] tabText = new TextView[3];
	private View[] tabLayout = new View[3];
	private ImageView[] tabImg = new ImageView[3];
	/**
	 * Parallel to the tab arrays by index; imgNormal[i] and imgPress[i] belong to tab i.
	 */
	private static final int[] imgNormal = {R.drawable.generic_icon_messege_normal, R.drawable.generic_icon_messege_normal, R.drawable.generic_icon_messege_normal};
	private static final int[] imgPress = {R.drawable.generic_icon_messege_press, R.drawable.generic_icon_messege_press, R.drawable.generic_icon_messege_press};
	/**
	 * Starts at -1 so the first changeTab(0) never matches and always applies the tab styling.
	 */
	private int curIndex = -1;

	private MessageFragment fragment;
	private ToolBarUtil barUtil;
	private View newMsgTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fg_msg_main);
		initView();
		initData();
		initListener();
		// Must run after initData, which creates the MessageFragment that the replace below needs.
		regitsterBroadCast();
		getSupportFragmentManager().beginTransaction().replace(R.id.fg_msgcentre_container, fragment).commit();
	}

	private void regitsterBroadCast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.fenrevan.rh_app.msg.do.have.unread.msg");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
	}

	private void initView() {
		barUtil = new ToolBarUtil(this);
		barUtil.setToolBar("消息", this);

		tabLayout[0] = findViewById(R.id.rl_msg);
		tabLayout[1] = findViewById(R.id.rl_hang);
		tabLayout[2] = findViewById(R.id.rl_customer);

		tabImg[0] = (ImageView) findViewById(R.id.iv_msg);
		tabImg[1] = (ImageView) findViewById(R.id.iv_hang);
		tabImg[2] = (ImageView) findViewById(R.id.iv_customer);
		
		tabText[0] = (TextView) findViewById(R.id.tv_msg);
		tabText[1] = (TextView) findViewById(R.id.tv_hang);
		tabText[2] = (TextView) findViewById(R.id.tv_customer);
		newMsgTip = findViewById(R.id.view_new_message);
	}

	private void initData() {
		fragment = new MessageFragment();
		// Relies on initView having filled tabText and tabImg already; onCreate calls initView
		// first.
		changeTab(0);
	}

	private void initListener() {

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.toolbar_iv_back:
			finish();
			break;
		case R.id.rl_msg:
			changeTab(0);
			break;
		case R.id.rl_hang:
			changeTab(1);
			break;
		case R.id.rl_customer:
			changeTab(2);
			break;

		default:
			break;
		}

	}

	/**
	 * Index must be 0 to 2 to match the three tab arrays. Choosing the current tab again changes
	 * nothing.
	 */
	private void changeTab(final int index) {
		if (curIndex != index) {
			curIndex = index;
			for (int i = 0; i < 3; i++) {
				tabText[i].setTextColor(Color.parseColor("#576473"));
				tabImg[i].setImageResource(imgNormal[i]);
			}
			tabText[index].setTextColor(Color.parseColor("#028DCE"));
			tabImg[index].setImageResource(imgPress[index]);
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Must match the action registered in regitsterBroadCast. A missing extra counts as
			// false and hides the tip.
			if ("com.fenrevan.rh_app.msg.do.have.unread.msg".equals(action)){
				boolean haveNewMessage = intent.getBooleanExtra("haveNewMessage", false);
				newMsgTip.setVisibility(haveNewMessage ? View.VISIBLE : View.GONE);
			}
		}
	};
}
