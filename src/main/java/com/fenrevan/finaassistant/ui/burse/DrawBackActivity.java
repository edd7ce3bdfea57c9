/*
 * Shows the detail of a single refund-style trade using only values passed in the launching
 * Intent: a signed price, a returned amount, an icon, a name, a time and a status text. onCreate
 * reads every extra before calling initView, because initView only formats those fields into
 * views. When a serialized Sent.Data extra is present, the entry row becomes clickable, and
 * onClick forwards that object to SingleBurseActivity.
 */
package com.fenrevan.finaassistant.ui.burse;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.manager.DialogManager;
import com.fenrevan.finaassistant.ui.burse.bean.Sent;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;

public class DrawBackActivity extends BaseActivity {

	private ToolBarUtil barUtil;
	private String price;
	private String time;
	private String words;
	private int icon;
	private TextView back_money;
	private TextView statues_word;
	private TextView money_numble;
	private TextView creat_time;
	private TextView yuan;
	private ImageView iv_left;
	private TextView tv_middle;
	private Sent.Data data;
	private RelativeLayout rl_enter_in;
	private String turn_back_money;
	private String statues_words;
	private String trimString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_burse_trade_detail_drawback);
		price = getIntent().getStringExtra("price");
		// Falls back to the red shake drawable when the caller passes no icon.
		icon = getIntent().getIntExtra("icon", R.drawable.ic_burse_red_shake);
		words = getIntent().getStringExtra("name");
		time = getIntent().getStringExtra("time");
		statues_words = getIntent().getStringExtra("statues_words");
		turn_back_money = getIntent().getStringExtra("turn_back_money");
		// The entry row gets a click listener only when a Sent.Data object was passed, so
		// onClick's rl_enter_in case never runs with data still null.
		if (((Sent.Data) getIntent().getSerializableExtra("data")) != null) {
			data = (Sent.Data) getIntent().getSerializableExtra("data");
			rl_enter_in = (RelativeLayout) findViewById(R.id.rl_enter_in);
			rl_enter_in.setOnClickListener(this);
		}
		initView();

	}

	public void initView() {
		barUtil = new ToolBarUtil(this);
		barUtil.setToolBar("交易详情", this);
		barUtil.setStyle(3);
		try {
			yuan = (TextView) findViewById(R.id.yuan);
			money_numble = (TextView) findViewById(R.id.money_numble);
			// A '-' anywhere in price selects #ff0000 for both the amount and the unit; otherwise
			// they use #48cfad. If price or turn_back_money is null, the call throws and the catch
			// below shows the server-data dialog, and the views after that point are not filled.
			if (price.contains("-")) {
				money_numble.setText(price);
				int colorblack = Color.parseColor("#ff0000");
				money_numble.setTextColor(colorblack);
				yuan.setTextColor(colorblack);
				back_money = (TextView) findViewById(R.id.back_money);
				// Both sign cases drop the first character and append 元, which assumes the sign
				// comes first: "-12.50" is shown as "12.50元". A value with no '-' or '+' is shown
				// whole.
				if (turn_back_money.contains("-")) {
					back_money.setText(turn_back_money.subSequence(1,
							turn_back_money.length()) + "元");
				} else if (turn_back_money.contains("+")) {
					back_money.setText(turn_back_money.subSequence(1,
							turn_back_money.length()) + "元");
				} else {
					back_money.setText(turn_back_money + "元");
				}

			} else {
				money_numble.setText(price);
				int colorred = Color.parseColor("#48cfad");
				money_numble.setTextColor(colorred);
				yuan.setTextColor(colorred);
				back_money = (TextView) findViewById(R.id.back_money);
				if (turn_back_money.contains("-")) {
					back_money.setText(turn_back_money.subSequence(1,
							turn_back_money.length()) + "元");
				} else if (turn_back_money.contains("+")) {
					back_money.setText(turn_back_money.subSequence(1,
							turn_back_money.length()) + "元");
				} else {
					back_money.setText(turn_back_money + "元");
				}
			}
			iv_left = (ImageView) findViewById(R.id.iv_left);
			iv_left.setImageResource(icon);
			tv_middle = (TextView) findViewById(R.id.tv_middle);
			tv_middle.setText(words);
			creat_time = (TextView) findViewById(R.id.creat_time);
			creat_time.setText(time);
			statues_word = (TextView) findViewById(R.id.statues_word_draw_back);
			statues_word.setText(statues_words);
		} catch (Exception e) {
			// Any exception stops filling at that view, so the views after it keep their layout
			// defaults while the user sees an acknowledge dialog.
			DialogManager.showKnowDialog(this, "服务器数据异常！！！", "我知道了");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_iv_back:
			finish();
			break;
		case R.id.rl_enter_in:
			try {
				Intent sent = new Intent(DrawBackActivity.this,
						SingleBurseActivity.class);
				// Sends the same extras as DrawalDetailActivity.toSendDetails (index 4 and the
				// Sent.Data under receiverData), but without its DrawalDetail flag.
				sent.putExtra("index", 4);
				sent.putExtra("receiverData", data);
				startActivity(sent);
			} catch (Exception e) {

			}
			break;
		}
	}

}
