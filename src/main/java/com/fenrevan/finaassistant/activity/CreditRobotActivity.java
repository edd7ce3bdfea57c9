/*
 * Runs a product-recommendation screen for the customer and company ids passed in the Intent.
 * onCreate starts a robot animation and a GET request, and okCallback stores the parsed result and
 * posts to the handler. The handler waits until at least five seconds have passed since
 * currentTime, then shows one of four outcomes. The result button's label decides what a click
 * does: rerun the request, open the form screen, or close. The product dialog's apply button
 * writes the "Apply" Preferences that onDestroy clears, and okCallback also handles responses
 * tagged CREATEAPPLY.
 */
package com.fenrevan.finaassistant.activity;

import android.support.v4.content.LocalBroadcastManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.manager.RobotAnimManager;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.EvaluateResult;
import com.fenrevan.finaassistant.ui.apply.RobotFormActivity;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.LoadingUtil;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.widget.FinaManagerDialog;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.CreateApplyCoreLogic;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditRobotActivity extends BaseActivity implements View.OnClickListener {
	// 推荐结果状态
	private static final int OTHER = -1;
	/**
	 * Compared against result.getData().ResultStatus in the handler; OTHER (-1) is also the
	 * productType used when the Intent has no "productType" extra.
	 */
	private static final int HAVEONE = 0;
	private static final int NOPRODUCT = 1;
	private static final int NOTFINISH = 2;
	// 请求标记
	private static final String GET = "CreditRobotActivity.Get";
	/**
	 * Tags passed to okHttp.get and compared in okCallback, so one callback can route responses
	 * from different requests.
	 */
	private static final String CREATEAPPLY = "CreditRobotActivity.CreateApply";
	/**
	 * onActivityResult reruns the recommendation only when this code comes back with RESULT_OK.
	 */
	private static final int REQUESTCODE = 10;
	public static final int CODE_REGULAR = 17;
	private static final int CODE_SAVA = 12;

	private RobotAnimManager animManager;
	private LoadingUtil loadingUtil;
	private EvaluateResult result;
	private View animView;

	// 布局初始化
	private RelativeLayout topView;// 最顶端的界面
	private Button btnClick;//重新评估 or 完善核心资料
	private View resultLayout;// header页数据展现
	private ImageView resultIcon;
	private TextView resultPrompt;

	private ImageView back;
	private TextView title;

	public String customerCompanyInfoId;// 传递进来的企业
	public String customerPersonInfoId;// 传递进来的人ID

	/**
	 * 以下是属性
	 */

	private long currentTime;
	private int productType = OTHER;

	// 动画至少展示5秒后再显示推荐结果
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Polling loop: before 5000 ms it reposts message 100 after 200 ms. For example, a
			// response at 1.2 s is shown at roughly 5.0–5.2 s, while a response at 6 s is shown at
			// once.
			if (System.currentTimeMillis() - currentTime >= 5000) {
				// With a null result, the animation still stops and the title changes, but no
				// result view is shown.
				if (result != null) {
					String code = result.getStatusCode();
					if ("OK".equals(code)) {
						// ResultStatus values other than -1, 0, 1 and 2 fall to default, which
						// leaves no result view while the animation stops.
						switch (result.getData().ResultStatus) {
						case OTHER:
							toError(result.getMessage());
							break;
						case HAVEONE:
							toReuslt();
							break;
						case NOTFINISH:
							toNotFinish();
							break;
						case NOPRODUCT:
							toFinish();
							break;
						default:
							break;
						}
					} else {
						toError(result.getMessage());
					}
				}

				animManager.stopAnim();
				title.setText("推荐结果");
			} else {
				// Message 100 is the one onDestroy removes, so polling cannot touch views after
				// destroy.
				handler.sendEmptyMessageDelayed(100, 200);
			}

		}

	};
	private OkStringCallBack okCallback = new OkStringCallBack(this) {

		@Override
		public void onResponse(Object tag, Response response, String t) {
			if (tag.equals(GET)) {
				// The result is kept in a field because the handler reads it later, and so do the
				// form launch and the apply button.
				result = GsonUtils.jsonToBean(t, EvaluateResult.class);
				// The response is not rendered here; the handler decides whether the five-second
				// minimum has passed.
				handler.sendEmptyMessage(0);
			} else if (tag.equals(CREATEAPPLY)) {
				try {
					JSONObject j = new JSONObject(t);
					boolean status = j.getBoolean("Status");
					if (status) {
						//隐藏Dialog
						if(dialog!=null&&dialog.isShowing()){
							dialog.dismiss();	
						}
						PromptManager.showToast(CreditRobotActivity.this,"恭喜您，借款申请创建成功");
						Intent intent = new Intent("com.fenrevan.finaassistant.apply.update");
						// A local broadcast, so only receivers in this process registered for this
						// action hear of the new application.
						LocalBroadcastManager.getInstance(CreditRobotActivity.this).sendBroadcast(intent);
					}else {
						String message= j.getString("Message");
						// On a false Status, a modal dialog shows the server's Message, and both
						// its button and the back key close the activity.
						FinaManagerDialog.Builder builder = new FinaManagerDialog.Builder(CreditRobotActivity.this);
						builder.setMessage(message)
						.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 创建失败点击弹窗后关闭页面
								dialog.dismiss();
								finish();
							}
						});
						Dialog dialog = builder.create();
						dialog.setCanceledOnTouchOutside(false);
						dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
							
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK) {	//模态对话框拦截返回事件
									dialog.dismiss();
									finish();
									return true;
								}
								return false;
							}
						});
						dialog.show();
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
		}

		@Override
		public void onFailure(Object tag, IOException e) {
			if (tag.equals(GET)) {
				// A network failure on GET shows the error immediately, without the five-second
				// wait.
				title.setText("推荐结果");
				toError("网络连接失败，请检查您的网络设置。");
				animManager.stopAnim();
			} else if (tag.equals(CREATEAPPLY)) {
				PromptManager.closeProgressDialog();
				PromptManager.showToast(CreditRobotActivity.this,"借款申请创建失败，请重新尝试创建");
			}
			
		}
	};
	private CreateApplyCoreLogic createApplyCoreLogic;


	/**
	 * 以下是生命周期
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_apply_robot);
		initView();
		initData();
		initListener();

	}

	@Override
	protected void onDestroy() {
		// Drops pending polls so a message still queued cannot run after the activity is gone.
		handler.removeMessages(100);
		if (dialog != null) {
			dialog.dismiss();
		}
		// 借款申请缓存清除
		Preferences.putString(this, "Apply", "FundProductId", "");
		Preferences.putString(this, "Apply", "CreateChannel", "");
		Preferences.putString(this, "Apply", "CustomerCompanyInfoId", "");
		if(createApplyCoreLogic!=null){
			createApplyCoreLogic.cancleTag();
		}
		super.onDestroy();
	}

	/**
	 * 以下是方法
	 */

	private void initView() {
		topView = (RelativeLayout) findViewById(R.id.layout_ac_apply_robot);
		// #7DF5F5F5 is ARGB, giving a light grey with about half opacity.
		topView.setBackgroundColor(Color.parseColor("#7DF5F5F5"));
		back = (ImageView) findViewById(R.id.top_back);
		title = (TextView) findViewById(R.id.top_title);
		ImageView topRight = (ImageView) findViewById(R.id.iv_help);
		View topLine = findViewById(R.id.line_view);
		topRight.setVisibility(View.GONE);
		topLine.setVisibility(View.GONE);
		title.setText("机器人正在推荐产品");
		back.setImageResource(R.drawable.generic_icon_back_click);
		back.setBackgroundColor(Color.parseColor("#00000000"));
		// Padding of 10, 9, 10 and 11 dp (left, top, right, bottom) converted to pixels for the
		// current screen density.
		back.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 9),DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 11));
		resultLayout = findViewById(R.id.rl_apply_robot_result);
		resultIcon = (ImageView) findViewById(R.id.iv_apply_robot_result_content);
		resultPrompt = (TextView) findViewById(R.id.tv_apply_robot_result_prompt);
		btnClick = (Button) findViewById(R.id.btn_apply_robot_result);
		animView = findViewById(R.id.rl_robot_anim_root);

	}

	private void initData() {

		loadingUtil = new LoadingUtil(this);
		animManager = new RobotAnimManager(this, animView);
		// The animation starts before the request, so it covers the whole wait.
		animManager.startAnim();	//开始动画

		customerCompanyInfoId = getIntent().getStringExtra("CustomerCompanyInfoId");

		customerPersonInfoId = getIntent().getStringExtra("CustomerPersonInfoId");
		productType = getIntent().getIntExtra("productType", -1);

		// Start time for the five-second minimum, which reappraise resets on each rerun.
		currentTime = System.currentTimeMillis();
		// The response arrives in okCallback under the GET tag.
		okHttp.get(ConstantValues.uri.CanAppalyBusiness(customerCompanyInfoId, customerPersonInfoId, productType), GET, okCallback);
		createApplyCoreLogic = new CreateApplyCoreLogic(this, 0, 6);

	}

	private void initListener() {
		btnClick.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		// The button's action comes from comparing its current label with literal strings. A label
		// set from a string resource matches only if the resource text equals one of them.
		switch (v.getId()) {
		case R.id.btn_apply_robot_result:
			if ("重新推荐".equals(btnClick.getText())) {
				reappraise(resultLayout, animView);
			} else if ("完善核心资料".equals(btnClick.getText())) {
				Intent intent = new Intent(this, RobotFormActivity.class);
				// Passes the last recommendation result to the form screen under "Data".
				intent.putExtra("Data", result);
				intent.putExtra("CustomerCompanyInfoId", customerCompanyInfoId);
				intent.putExtra("CustomerPersonInfoId", customerPersonInfoId);
				startActivityForResult(intent, REQUESTCODE);
				overridePendingTransition(R.anim.enter_bottom, R.anim.empty);
			} else if ("返回".equals(btnClick.getText())) {
				finish();
			}

			break;
		case R.id.top_back:
			finish();
			break;
		default:
			break;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed return from the form leaves the current result view in place.
		if (requestCode == REQUESTCODE && resultCode == RESULT_OK) {
			reappraise(resultLayout, animView);
		}
	}

	/**
	 * Holds the product dialog; both onDestroy and the CREATEAPPLY success branch dismiss it.
	 */
	private Dialog dialog;


	/**
	 * 
	 * 以下是转换
	 * 
	 */
	// 第一种错误
	private void toError(String context) {
		// Failure view. It hands animView and resultLayout to setFontViewGone in the order that
		// reappraise reverses when restarting.
		resultLayout.setBackgroundResource(R.drawable.ic_bg_robot_fail);
		resultIcon.setImageResource(R.drawable.ic_robot_result_fail);
		resultPrompt.setText(context);
		btnClick.setText(R.string.robot_repeat_check);
		btnClick.setTextColor(Color.parseColor("#f26824"));
		loadingUtil.setFontViewGone(this, animView, resultLayout);
	}

	// 第二种完成
	private void toFinish() {
		resultLayout.setBackgroundResource(R.drawable.ic_bg_robot_noresult);
		resultIcon.setImageResource(R.drawable.ic_robot_result_finish_gray);
		resultPrompt.setText(R.string.robot_result_finish);
		// Setting this label makes the next click rerun the recommendation via reappraise.
		btnClick.setText("重新推荐");
		btnClick.setTextColor(Color.parseColor("#84aed8"));
		loadingUtil.setFontViewGone(this, animView, resultLayout);
	}

	// 第三种 没有完善
	private void toNotFinish() {
		resultLayout.setBackgroundResource(R.drawable.ic_bg_robot_default);
		resultIcon.setImageResource(R.drawable.ic_robot_result_finish_blue);
		resultPrompt.setText("抱歉！当前信贷机器人没有找到适合您的金融产品，请完善我的核心资料后再试试");
		// Setting this label makes the next click open RobotFormActivity, whose RESULT_OK return
		// triggers a rerun.
		btnClick.setText("完善核心资料");
		btnClick.setTextColor(Color.parseColor("#699dfb"));
		loadingUtil.setFontViewGone(this, animView, resultLayout);
	}



	// 最后有结果
	private void toReuslt() {
		// The product case uses a dialog instead of resultLayout, so the header view is hidden and
		// topView is passed on.
		resultLayout.setVisibility(View.GONE);
		loadingUtil.setFontViewGone(this, animView, topView);
		// 加载弹窗
		dialog = new Dialog(this, R.style.Dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_robot_result, null);
		dialog.setContentView(view);
		view.findViewById(R.id.rl_robot_header);

		TextView tv_type = (TextView) view.findViewById(R.id.tv_robot_type);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_robot_name);
		ListView listview = (ListView) view.findViewById(R.id.lv_dialog_robot_content);
		Button button = (Button) view.findViewById(R.id.bt_robotresult_apply);
		listview.setDividerHeight(1);

		// 添加点击事件设置
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 借款申请基本数据保存
				Preferences.putString(CreditRobotActivity.this, "Apply", "FundProductId", result.Data.Product.get(0).FundProductId);
				Preferences.putString(CreditRobotActivity.this, "Apply", "CreateChannel", "1");
				Preferences.putString(CreditRobotActivity.this, "Apply", "CustomerCompanyInfoId", customerCompanyInfoId);
                createApplyCoreLogic.start();
			}
		});

		// 适配listview
		String[] content = null;
		listview.setAdapter(new MyAdapter(this, content));

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		// Fixes the dialog window at 419 dp, converted to pixels.
		p.height = DensityUtil.dip2px(this, 419);
		dialogWindow.setAttributes(p);
		dialog.setCanceledOnTouchOutside(false);
		// Back is intercepted, and it closes both the dialog and the activity rather than only the
		// dialog.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {	//模态对话框拦截返回事件
					dialog.dismiss();
					finish();
					return true;
				}
				return false;
			}
		});
		dialog.show();
		

	}

	// 转换颜色
	private int switchColor(int type) {
		// Maps type 0–5 to a colour, and any other value gets the same colour as 0. It pairs by
		// index with switchText, so type 3 gives #e27557 with "票".
		int color;
		switch (type) {
		case 0:
			color = Color.parseColor("#6cbcff");
			break;
		case 1:
			color = Color.parseColor("#73d380");
			break;
		case 2:
			color = Color.parseColor("#00c176");
			break;
		case 3:
			color = Color.parseColor("#e27557");
			break;
		case 4:
			color = Color.parseColor("#1da696");
			break;
		case 5:
			color = Color.parseColor("#feac72");
			break;
		default:
			color = Color.parseColor("#6cbcff");
			break;
		}
		return color;

	}

	// 转换文字
	private String switchText(int type) {
		String string;
		// Maps type 0–5 to one character, and any other value falls back to "企" like type 0.
		switch (type) {
		case 0:
			string = "企";
			break;
		case 1:
			string = "个";
			break;
		case 2:
			string = "过";
			break;
		case 3:
			string = "票";
			break;
		case 4:
			string = "房";
			break;
		case 5:
			string = "车";
			break;
		default:
			string = "企";
			break;
		}
		return string;

	}

	// 重新评估调用

	private void reappraise(View disView, View showView) {
		// Restores the waiting state, restarts the animation and resets currentTime, so each rerun
		// again waits at least five seconds. It resends the same ids and productType.
		title.setText("机器人正在推荐产品");
		loadingUtil.setFontViewGone(this, disView, showView);
		animManager.startAnim();
		currentTime = System.currentTimeMillis();
		okHttp.get(ConstantValues.uri.CanAppalyBusiness(customerCompanyInfoId, customerPersonInfoId, productType), GET, okCallback);
	}

	// List适配器
	class MyAdapter extends BaseAdapter {
		/**
		 * Row icons cycle by position % 4; row 5, for example, uses index 1 (yellow).
		 */
		private int[] res = { R.drawable.ic_robotresult_blue, R.drawable.ic_robotresult_yellow, R.drawable.ic_robotresult_orange, R.drawable.ic_robotresult_red };
		private LayoutInflater inflater;
		private String[] content;

		public MyAdapter(Context context, String[] content) {
			this.content = content;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null array counts as zero rows, so getItem and getView are never called on it.
			return content == null ? 0 : content.length;
		}

		@Override
		public Object getItem(int position) {
			return content[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their old background and text, so both are set on every call.
			// Even rows get #F1F1F1 and odd rows #F6F6F6.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_lv_robotresult_content, null);
			}
			convertView.setBackgroundColor(position % 2 == 0 ? Color.parseColor("#F1F1F1") : Color.parseColor("#F6F6F6"));
			ImageView iv = (ImageView) convertView.findViewById(R.id.iv_item_robotresult_tag);
			TextView tv = (TextView) convertView.findViewById(R.id.tv_item_robotresult_content);
			iv.setImageResource(res[position % 4]);
			tv.setText(content[position]);

			return convertView;
		}

	}

}
