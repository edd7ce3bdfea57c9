/*
 * Lets the sender pick recipients for the red envelope named by PersonLuckyMoneyId and then posts
 * their user ids. Contacts load 20 per page into list, which SendUserListAdapter displays. The
 * adapter's list2 holds the chosen rows, and a chosen row 0 stands for all users. A contact added
 * by mobile number is inserted at index 1. Sending goes through a confirm dialog, then a post to
 * BURSE_SURE_USER with /true or /false appended; on success this screen and related ones are
 * closed. The add button and the toolbar's right text are disabled while their action runs.
 */
package com.fenrevan.finaassistant.ui.burse;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.manager.DialogManager;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.burse.adapter.SendUserListAdapter;
import com.fenrevan.finaassistant.ui.burse.bean.FindUser;
import com.fenrevan.finaassistant.ui.burse.bean.SendUser;
import com.fenrevan.finaassistant.utils.AppManager;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.IButton;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;

import org.json.JSONObject;

public class ChoiceSendUserActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	private ToolBarUtil barUtil;
	private TextView tv_choice_need_user; // 需要用户几位的数值
	private EditText choice_user_mobile_number; // 添加用户手机号的编辑框
	private IButton ib_choice_send_user; // 添加用户的按钮
	private PullToRefreshListView lv_choice_get_all_user; // 获取所有抢红包用户的ListView
	private LinearLayout ll_choice_user_need_more; // 用户需要几位的布局
	private SendUserListAdapter adapter;
	/**
	 * Read from the intent extras. Only the value 1 turns on the minimum-recipient check and the
	 * count hint.
	 */
	private int AmountType = 0; // 为 1 时至少需要 num 位用户
	private int num = 0; // 总共需要用户的数量

	private String PersonLuckyMoneyId = ""; // 红包的ID
	private static final String GET = "ChoiceSendUserActivity.Get"; // 获取用户的访问标识
	private static final String ADD = "ChoiceSendUserActivity.Add"; // 添加用户的访问标识
	/**
	 * Starts at 1. It is incremented before each pull-up request and decremented again if that
	 * request fails.
	 */
	private int CurrentPage = 1;
	/**
	 * Set true when a page request answers or fails. It stays false until the first page returns,
	 * so pull-ups before then are ignored, and it keeps page requests to one at a time.
	 */
	private boolean flag = false;
	private OkStringCallBack okStringCallBack;
	/**
	 * The adapter is given this same list. It receives each fetched page appended at the end and
	 * each added contact at index 1.
	 */
	private List<SendUser.Data> list = new ArrayList<SendUser.Data>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_choice_send_user);

		// Order matters. The callback must exist before getuserlist, getvalue must set AmountType
		// and num before showattation, and listener creates the adapter that showattation reads.
		initCallBack();
		getvalue();
		init();
		listener();
		showattation();
		getuserlist();
	}

	@Override
	protected void onDestroy() {
		okHttp.cancelTag(GET);
		okHttp.cancelTag(ADD);
		super.onDestroy();
	}

	private void initCallBack() {
		okStringCallBack = new OkStringCallBack(this) {

			@Override
			public void onResponse(Object tag, Response response, String t) {
				// One callback serves both tagged requests, and the tag tells a page load apart
				// from an add.
				if (tag.equals(GET)) {

					SendUser users = GsonUtils.jsonToBean(t, SendUser.class);
					// A non-empty page is appended and pushed to the adapter. An empty page only
					// shows a toast.
					if (users.Data.size() > 0) {
						list.addAll(users.Data);
						adapter.setList(list);
						adapter.notifyDataSetChanged();
					} else {
						PromptManager.showToast(ChoiceSendUserActivity.this,
								"没有更多的好友用户了");
					}
					flag = true;
					lv_choice_get_all_user.onRefreshComplete();
				} else if (tag.equals(ADD)) {
					PromptManager.closeProgressDialog();
					FindUser info = GsonUtils
							.jsonToBean(t, FindUser.class);
					if (info.Status) {
						// A successful reply with no Result is treated as a contact that was
						// already added.
						if (info.Result == null) {
							PromptManager.showKownDialog(
									ChoiceSendUserActivity.this, "你已添加过该联系人",
									"我知道了");
						} else {
							// Inserts right after row 0, the row checkUser treats as all users.
							// Index 1 needs at least one row to be loaded already.
							list.add(1, info.Result);
							adapter.notifyDataSetChanged();
							PromptManager.showToast(ChoiceSendUserActivity.this,
									"用户添加成功");
						}

					} else {
						PromptManager.showKownDialog(
								ChoiceSendUserActivity.this, info.Message,
								"我知道了");
					}
					// Re-enables the add button on any ADD reply, success or not.
					ib_choice_send_user.setEnabled(true);
				}
			}

			@Override
			public void onFailure(Object tag, IOException e) {
				if (tag.equals(GET)) {
					PromptManager.showToast(ChoiceSendUserActivity.this,
							R.string.fail_message);
					// The failed page is requested again on the next pull-up.
					CurrentPage--;
					flag = true;
					lv_choice_get_all_user.onRefreshComplete();
				} else if (tag.equals(ADD)) {
					PromptManager.closeProgressDialog();
					PromptManager.showToast(ChoiceSendUserActivity.this,
							R.string.fail_message);
					ib_choice_send_user.setEnabled(true);
				}
			}
		};
	}

	private void getuserlist() {
		// Fixed page size of 20. For example, CurrentPage 3 asks for rows 41 to 60.
		okHttp.get(ConstantValues.uri.BURSE_USER_LIST + "?Paging.PageSize=20"
				+ "&Paging.CurrentPage=" + CurrentPage, GET, okStringCallBack);
	}

	private void getvalue() {
		PersonLuckyMoneyId = (String) getIntent().getExtras().get(
				"PersonLuckyMoneyId");
		// The cast unboxes the stored Integer. "number" is read only when AmountType is 1, so num
		// stays 0 otherwise.
		AmountType = (int) getIntent().getExtras().get("AmountType");
		if (AmountType == 1) {
			num = (int) getIntent().getExtras().get("number");
		}

	}

	private void init() {
		barUtil = new ToolBarUtil(this);
		barUtil.setToolBar("选择用户", this, "发红包", this);
		barUtil.setStyle(3);
		tv_choice_need_user = (TextView) findViewById(R.id.tv_choice_need_user);
		choice_user_mobile_number = (EditText) findViewById(R.id.choice_user_mobile_number);
		ib_choice_send_user = (IButton) findViewById(R.id.ib_choice_send_user);
		ll_choice_user_need_more = (LinearLayout) findViewById(R.id.ll_choice_user_need_more);
		lv_choice_get_all_user = (PullToRefreshListView) findViewById(R.id.lv_choice_get_all_user);
		// PULL_FROM_END means only pull-up fires, which is why onPullDownToRefresh is empty.
		lv_choice_get_all_user.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}

	private void listener() {
		ib_choice_send_user.setOnClickListener(this);
		lv_choice_get_all_user.setOnRefreshListener(this);
		adapter = new SendUserListAdapter(this);
		adapter.setList(list);
		lv_choice_get_all_user.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_choice_send_user:
			// The button's enabled state doubles as an in-flight flag. checknumber re-enables it
			// on every validation failure, and the callback re-enables it when the reply or
			// failure arrives.
			if (ib_choice_send_user.isEnabled()) {
				ib_choice_send_user.setEnabled(false);
				checknumber();
			} else {
				PromptManager.showToast(this, "正在添加中，请稍后操作");
			}
			break;
		case R.id.toolbar_tv_right:
			if (barUtil.getRight().isEnabled()) {
				barUtil.getRight().setEnabled(false);
				checkUser();
			} else {
				PromptManager.showKownDialog(this, "正在发送红包，请稍后操作",
						"我知道了");
			}
			break;
		case R.id.toolbar_iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void checknumber() {
		String number = choice_user_mobile_number.getText().toString();
		boolean checknumber = false;
		// matches() must cover the whole input: a 1 followed by exactly ten digits. For example,
		// 12345678901 passes, while 1234567890 (ten digits) or any trailing space fails.
		String check = "^[1][0-9]{10}";
		// Empty input skips the regex and stays invalid.
		if (!number.equals("")) {
			try {

				Pattern regex = Pattern.compile(check);
				Matcher matcher = regex.matcher(number);
				checknumber = matcher.matches();
			} catch (Exception ex) {
			}
		}
		// Compared with the stored USERNAME to stop users adding themselves. The default "" can
		// never equal a number that passed the regex.
		String string = getSharedPreferences("UserInfo", MODE_PRIVATE).getString("USERNAME", "");// 获取sharepreference存储的用户手机号
		if (checknumber) {
			if (!string.equals(number)) {
				PromptManager.showProgressDialog(this, null, "正在添加中...");
				okHttp.get(ConstantValues.uri.BURSE_ADD_USER + number, ADD, okStringCallBack);
			} else {
				ib_choice_send_user.setEnabled(true);
				PromptManager.showKownDialog(this, "不能添加自己", "我知道了");
			}
		} else {
			ib_choice_send_user.setEnabled(true);
			PromptManager.showKownDialog(this, "手机号码输入错误", "我知道了");
		}
	}

	private void checkUser() {
		// When row 0 is chosen, the confirmation names all users, and both the empty-selection
		// check and the minimum count are skipped.
		if (list.get(0).choice) {
			String msg = "您确定发送给：\n全体用户吗？";
			sendredenvelope(msg, true);
		} else {
			if (adapter.list2.size() == 0) {
				PromptManager.showKownDialog(this, "抱歉，您还没有添加接收红包的联系人",
						"我知道了");
				barUtil.getRight().setEnabled(true);
			} else {
				// For example, with num 5 and 3 chosen, the dialog asks for at least 2 more and
				// the right text is re-enabled.
				if (AmountType == 1 && num > adapter.list2.size()) {
					PromptManager.showKownDialog(this, "您至少还需要添加"
							+ (num - adapter.list2.size()) + "位用户", "我知道了");
					barUtil.getRight().setEnabled(true);
				} else {
					String msg = "";
					// With more than three chosen, the first three names are joined by 、 and the
					// final 、 is replaced by 等N个人吗？. For example, 5 chosen gives A、B、C等5个人吗？.
					if (adapter.list2.size() > 3) {
						for (int i = 0; i < adapter.list2.size(); i++) {
							if (i >= 3) {
								msg = msg.substring(0, msg.length() - 1)
										+ "等" + adapter.list2.size() + "个人吗？";
								break;
							}
							msg += adapter.list2.get(i).PersonName + "、";
						}
						msg = "您确定发送给：\n" + msg;
					} else {
						// With one to three chosen, the names are joined by 、 and the last one
						// ends in 吗？. For example, 2 chosen gives A、B吗？.
						for (int i = 0; i < adapter.list2.size(); i++) {
							if (i < adapter.list2.size() - 1) {
								msg += adapter.list2.get(i).PersonName + "、";
							} else {
								msg += adapter.list2.get(i).PersonName + "吗？";
							}
						}
						msg = "您确定发送给：\n" + msg;
					}
					sendredenvelope(msg, false);
				}

			}
		}

	}

	public void sendredenvelope(String msg, final boolean isall) {
		// Cancel re-enables the right text. Confirm leaves it disabled until sendLM's callback
		// runs.
		PromptManager.showSureNoCancleDialog(this, msg, "取消", "确定",

		new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				barUtil.getRight().setEnabled(true);
			}
		}, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String uri1;
				// Only the path suffix differs. Both branches post the same body built from list2.
				if (isall) {
					uri1 = ConstantValues.uri.BURSE_SURE_USER + PersonLuckyMoneyId
							+ "/true";
					sendLM(uri1);
				} else {
					uri1 = ConstantValues.uri.BURSE_SURE_USER + PersonLuckyMoneyId
							+ "/false";
					sendLM(uri1);
				}
				dialog.dismiss();
			}
		});
	}

	private void sendLM(String uri1) {
		okHttp.postJson(uri1, getBody(), 10, new OkStringCallBack(this) {

			@Override
			public void onResponse(Object tag, Response response, String t) {
				try {
					JSONObject obj = new JSONObject(t);
					if (obj.getBoolean("Status")) {

						// With DrawalDetail set, this screen, SingleBurseActivity and
						// DrawalDetailActivity are closed. Otherwise an lmsent update broadcast
						// goes out, this screen and SendRedEnvelopeActivity are closed, and
						// MyLuckyMoneyActivity opens with goSent true.
						if (getIntent().getBooleanExtra("DrawalDetail", false)) {
							AppManager.getAppManager().finishActivity(
									ChoiceSendUserActivity.class);
							AppManager.getAppManager().finishActivity(
									SingleBurseActivity.class);
							AppManager.getAppManager().finishActivity(
									DrawalDetailActivity.class);
						} else {
							LocalBroadcastManager.getInstance(
									ChoiceSendUserActivity.this).sendBroadcast(
									new Intent(
											"com.fenrevan.finaassistant.action.burse.lmsent.update.data"));
							AppManager.getAppManager().finishActivity(
									ChoiceSendUserActivity.class);
							AppManager.getAppManager().finishActivity(
									SendRedEnvelopeActivity.class);
							Intent intent = new Intent(
									ChoiceSendUserActivity.this,
									MyLuckyMoneyActivity.class);
							intent.putExtra("goSent", true);
							startActivity(intent);
						}
						PromptManager
								.ToastMessage(ChoiceSendUserActivity.this,
										"发送成功");
					} else {
						DialogManager.showKnowDialog(
								ChoiceSendUserActivity.this,
								obj.getString("Message"), "知道了");
					}
				} catch (Exception e) {
					// A reply that is not JSON, or that lacks Status or Message, ends here with
					// the generic failure toast.
					e.printStackTrace();
					PromptManager.ToastMessage(ChoiceSendUserActivity.this,
							R.string.prompt_fail);
				}
				// Re-enabled on every path of onResponse, including after the screens above were
				// closed.
				barUtil.getRight().setEnabled(true);
			}

			@Override
			public void onFailure(Object tag, IOException e) {
				PromptManager.ToastMessage(ChoiceSendUserActivity.this,
						R.string.prompt_fail);
				barUtil.getRight().setEnabled(true);
			}
		});
	}

	private String getBody() {
		// Builds a JSON array of the chosen UserIds in list2 order, for example ["a","b"]. An
		// empty selection gives [].
		List<SendUser.Data> choices = adapter.list2;
		String UserIds[] = new String[choices.size()];
		for (int i = 0; i < choices.size(); i++) {
			UserIds[i] = choices.get(i).UserId;
		}
		Gson json = new Gson();
		return json.toJson(UserIds);
	}

	public void showattation() {
		if (AmountType == 1) { // 根据数值来显示提示需要添加的用户
			ll_choice_user_need_more.setVisibility(View.VISIBLE);
			// Shows how many recipients are still missing, never below zero. It shows 0 when all
			// users are chosen; otherwise it is num minus the chosen count, so num 4 with 1 chosen
			// shows 3位.
			if (list.get(0).choice) {
				tv_choice_need_user.setText(0 + "位");
			} else {
				if (adapter.list2.size() < num) {
					tv_choice_need_user.setText((num - adapter.list2.size())
							+ "位");
				} else {
					tv_choice_need_user.setText(0 + "位");
				}

			}

		} else {
			ll_choice_user_need_more.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Clearing flag before the request blocks further pull-ups until this page's callback sets
		// it again.
		if (flag) {
			flag = false;
			CurrentPage++;
			getuserlist();
		}

	}
}
