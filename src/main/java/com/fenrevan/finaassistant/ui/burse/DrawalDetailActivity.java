/*
 * Shows one wallet transaction as an amount header above a stack of label/value rows built from
 * the names array. When the Intent carries a CashRecord.Record, the withdrawal rows are drawn at
 * once. Otherwise getData requests the detail by PersonWalletDetailId, and okCallback keeps the
 * response's Result as raw JSON text. loadView then parses that text into the bean matching
 * ChangeType before the rows are inflated. For red-packet types 2 and 3 the header becomes
 * clickable, and onClick routes the parsed packet to SingleBurseActivity with an index chosen from
 * its state.
 */
package com.fenrevan.finaassistant.ui.burse;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.burse.bean.CashRecord;
import com.fenrevan.finaassistant.ui.burse.bean.DrawalDetail;
import com.fenrevan.finaassistant.ui.burse.bean.Received;
import com.fenrevan.finaassistant.ui.burse.bean.Sent;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.DateUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易详情
 */
public class DrawalDetailActivity extends BaseActivity implements TransitionLayout.ReloadListener {

	private ToolBarUtil barUtil;
	private CashRecord.Record record;
	private Received.Data receivedData;
	private Sent.Data sentData;
	private DrawalDetail.Pay pay;
	private DrawalDetail detail;
	private LayoutInflater inflater;

	private TextView tv_amount, tv_unit, tv_type;
	private ImageView iv_type, iv_right;
	private LinearLayout ll_container, ll_bruse;

	/**
	 * Row labels by position: 0 name, 1 card number, 2 type, 3 status, 4 time, 5 remark, 6
	 * rejection reason. showWithdrawalsDetail rewrites entries 0, 1 and 6 in place, and those
	 * changes stay on this instance.
	 */
	private String[] names = { "姓    名", "卡    号", "类    型", "状    态", "时    间", "备    注", "驳回原因" };
	private TransitionLayout transitionLayout;
	/**
	 * Tag shared by getData and onDestroy's cancelTag, so a pending request is cancelled when the
	 * screen is destroyed.
	 */
	private static String GET_DATA = "DrawalDetailActivity.getData";

	/**
	 * initParamer fills these from the Intent; loadView may then overwrite Title and Comment with
	 * values from the parsed Result. Result holds the response's Result member as JSON text.
	 */
	private String Title, Comment, State, typeName, color, PersonWalletDetailId, CreateTime, Result;
	private int ChangeType, titleImage;
	private double ChangeAmount;
	private DrawalDetail.Validate validate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_drawal_detail);
		initParamer();
		initView();
		// A passed Record needs no network call. ChangeType then keeps whatever value was sent
		// with it, or -1 if none, and that value decides the sign and colors in
		// showWithdrawalsDetail.
		if (record != null) {
			transitionLayout.showContent();
			showWithdrawalsDetail();
		} else {
			getData();
		}
	}

	@Override
	protected void onDestroy() {
		okHttp.cancelTag(GET_DATA);
		super.onDestroy();
	}

	private OkStringCallBack okCallback = new OkStringCallBack(DrawalDetailActivity.this) {
		@Override
		public void onFailure(Object tag, IOException e) {
			// On network failure the reload view is shown; its ReloadListener is this activity's
			// reload().
			transitionLayout.showReload();
		}

		@Override
		public void onResponse(Object tag, Response response, String t) {
			// Content is shown before parsing, and loadView runs even after a JSONException or a
			// false Status. The header and rows are then drawn from whatever the fields already
			// hold.
			transitionLayout.showContent();
			try {
				JSONObject json = new JSONObject(t);
				detail = GsonUtils.jsonToBean(t, DrawalDetail.class);
				if (detail == null) detail = new DrawalDetail();
				if (detail.Status) {
					if (detail.Result != null) {
						// Result is read from the raw JSONObject rather than from the bean, so the
						// nested object stays as JSON text that loadView later parses into a type
						// chosen by ChangeType.
						Result = json.getString("Result");
					}
				} else {
					// When Status is false, Result stays null and only the server message, if any,
					// is toasted.
					if (StringUtil.isNotEmpty(detail.Message))
						PromptManager.ToastMessage(DrawalDetailActivity.this, detail.Message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			loadView();
		}
	};

	private void getData() {
		okHttp.get(ConstantValues.uri.getWalletDetail(PersonWalletDetailId), GET_DATA, okCallback);
	}

	private void initParamer() {
		// getExtras() must be non-null, since every read here goes through it. A missing
		// ChangeType defaults to -1 and a missing ChangeAmount to 0.
		record = (CashRecord.Record) getIntent().getExtras().get("Record");
		PersonWalletDetailId = getIntent().getExtras().getString("PersonWalletDetailId");
		ChangeType = getIntent().getExtras().getInt("ChangeType", -1);
		ChangeAmount = getIntent().getExtras().getDouble("ChangeAmount", 0);
		Title = getIntent().getExtras().getString("Title");
		CreateTime = getIntent().getExtras().getString("CreateTime");
		Comment = getIntent().getStringExtra("Comment");
	}

	private void initView() {
		inflater = LayoutInflater.from(this);
		barUtil = new ToolBarUtil(this);
		barUtil.setToolBar("详情", this);
		barUtil.setStyle(5);
		tv_amount = (TextView) findViewById(R.id.drawal_detail_tv_amount);
		tv_unit = (TextView) findViewById(R.id.drawal_detail_tv_unit);
		tv_type = (TextView) findViewById(R.id.drawal_detail_tv_type);
		iv_type = (ImageView) findViewById(R.id.drawal_detail_iv_type);
		ll_container = (LinearLayout) findViewById(R.id.drawal_detail_ll_container);
		transitionLayout = (TransitionLayout) findViewById(R.id.transitionLayout);
		transitionLayout.setReloadListener(this);
		iv_right = (ImageView) findViewById(R.id.drawal_detail_iv_right);
		ll_bruse = (LinearLayout) findViewById(R.id.drawal_detail_ll_bruse);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_iv_back:
			finish();
			break;
		case R.id.drawal_detail_ll_bruse:
			// showOtherDetail registers this listener only for types 2 and 3, so the else branch
			// here handles type 2, a sent packet.
			if (ChangeType == 3) {
				if (receivedData != null) {
					// The name is blanked on the object before it is handed to
					// SingleBurseActivity.
					receivedData.ViewLuckyMoney.LuckyMoneyName = "";
					// With no Result and the packet not expired, status 2 goes to toOpen (index 0)
					// when ReceiverAmount is 1, otherwise to toGrab (index 2). Status 3 goes to
					// toGrabDetails only for multi-receiver packets, and any other status does
					// nothing. Expired packets, or ones with Result set, go to toOpenDetails
					// (index 1) for a single receiver, otherwise to toGrabDetails (index 3).
					if (receivedData.Result == null) {
						if (receivedData.ViewLuckyMoney.IsExpire == 0) {
							switch (receivedData.ViewLuckyMoney.Status) {
							case 2:
								if (receivedData.ViewLuckyMoney.ReceiverAmount == 1) {
									toOpen(receivedData);
								} else {
									toGrab(receivedData);
								}
								break;
							case 3:
								if (receivedData.ViewLuckyMoney.ReceiverAmount != 1) {
									toGrabDetails(receivedData);
								}
								break;
							}
						} else {
							if (receivedData.ViewLuckyMoney.ReceiverAmount == 1) {
								toOpenDetails(receivedData);
							} else {
								toGrabDetails(receivedData);
							}
						}
					} else {
						if (receivedData.ViewLuckyMoney.ReceiverAmount == 1) {
							toOpenDetails(receivedData);
						} else {
							toGrabDetails(receivedData);
						}
					}
				}
			} else {
				if (sentData != null) {
					sentData.LuckyMoneyName = "";
					toSendDetails();
				}
			}
			break;
		}
	}

	private void loadView() {
		// Defaults applied before the per-type branches. State is never changed afterwards, so the
		// status row always reads 交易成功 on this path.
		State = "交易成功";
		color = "#ff0000";
		try {
			// Type 1 is a withdrawal: it uses showWithdrawalsDetail's rows and returns early, so
			// showOtherDetail never runs for it. If the record fails to parse, no rows are added.
			if (ChangeType == 1) {
				record = GsonUtils.jsonToBean(Result, CashRecord.Record.class);
				if (record != null) showWithdrawalsDetail();
				return;
			} else if (ChangeType == 2 || ChangeType == 3) {
				// The sign of ChangeAmount picks the sent or refund wording and color for both
				// packet types. For type 3, typeName is replaced with the received wording below.
				if (ChangeAmount < 0) {
					typeName = "发出的红包";
					color = "#ff0000";
				} else {
					typeName = "退款";
					color = "#019944";
				}
				if (ChangeType == 2) {
					titleImage = R.drawable.icon_bruse_send;
					sentData = GsonUtils.jsonToBean(Result, Sent.Data.class);
					Comment = sentData.Comment;
					if (StringUtil.isNotEmpty(sentData.LuckyMoneyName)) Title = sentData.LuckyMoneyName;
				} else {
					titleImage = R.drawable.icon_bruse_send;
					typeName = "收到的红包";
					receivedData = GsonUtils.jsonToBean(Result, Received.Data.class);
					Comment = receivedData.ViewLuckyMoney.Comment;
					if (StringUtil.isNotEmpty(receivedData.ViewLuckyMoney.LuckyMoneyName))
						Title = receivedData.ViewLuckyMoney.LuckyMoneyName;
					// Example: a received packet with Status 2 and ReceiverAmount 3 gets the share
					// icon, while Status 1 or a single receiver keeps the send icon.
					if (receivedData.ViewLuckyMoney.Status != 1 && receivedData.ViewLuckyMoney.ReceiverAmount != 1) {
						titleImage = R.drawable.icon_bruse_share;
					}
				}
			} else if (ChangeType == 4) {
				titleImage = R.drawable.icon_reward;
				color = "#019944";
			} else if (ChangeType == 5) {
				pay = GsonUtils.jsonToBean(Result, DrawalDetail.Pay.class);
				Comment = pay.DepositNote;
				if (pay.DepositType == 1) {
					titleImage = R.drawable.icon_alipay;
				} else {
					titleImage = R.drawable.icon_wxpay;
				}

				if (ChangeAmount < 0) {
					color = "#ff0000";
				} else {
					color = "#019944";
				}
			} else if (ChangeType == 6 || ChangeType == 10 || ChangeType == 7 || ChangeType == 11 || ChangeType == 8
					|| ChangeType == 12 || ChangeType == 9 || ChangeType == 13 || ChangeType == 14 || ChangeType == 15
					|| ChangeType == 16 || ChangeType == 17 || ChangeType == 18 || ChangeType == 19 || ChangeType == 20
					|| ChangeType == 21 || ChangeType == 31 || ChangeType == 32 || ChangeType == 34) {
				// For these fee and verification types, an optional Validate memo replaces
				// Comment. The sign of the amount then chooses either the fee icon with red or the
				// refund icon with #019944.
				if (StringUtil.isNotEmpty(Result)) {
					validate = GsonUtils.jsonToBean(Result, DrawalDetail.Validate.class);
					if (validate != null && validate.ValidateMemo != null) Comment = validate.ValidateMemo;
				}
				if (ChangeAmount < 0) {
					titleImage = R.drawable.icon_verify_fee;
					color = "#ff0000";
				} else {
					titleImage = R.drawable.icon_verify_back;
					color = "#019944";
				}
			} else if (ChangeType == 22 || ChangeType == 23 || ChangeType == 24 || ChangeType == 25 || ChangeType == 26
					|| ChangeType == 27 || ChangeType == 28 || ChangeType == 29 || ChangeType == 30) {
				// Types 22 to 30 follow the same pattern, using a Referral memo and the referral
				// icons.
				if (StringUtil.isNotEmpty(Result)) {
					DrawalDetail.Referral referral = GsonUtils.jsonToBean(Result, DrawalDetail.Referral.class);
					if (referral != null && referral.Memo != null) Comment = referral.Memo;
				}
				if (ChangeAmount < 0) {
					titleImage = R.drawable.icon_verify_referral_open;
					color = "#ff0000";
				} else {
					titleImage = R.drawable.icon_verify_referral_reward;
					color = "#019944";
				}
			} else {
				// Any other type, including -1 when no ChangeType was passed, falls back to
				// choosing the fee or refund icon by sign.
				if (ChangeAmount < 0) {
					titleImage = R.drawable.icon_verify_fee;
					color = "#ff0000";
				} else {
					titleImage = R.drawable.icon_verify_back;
					color = "#019944";
				}
			}
		} catch (Exception e) {

		}
		// Exceptions above are swallowed, so this still runs with whatever typeName, Comment,
		// color and titleImage were set before the failure.
		showOtherDetail();
	}

	private void showWithdrawalsDetail() {
		// DrawCashWay 2 relabels the first two rows, and rows 0 and 1 then show AccountNo then
		// AccountName instead of AccountName then AccountNo.
		if (record.DrawCashWay == 2) {
			names[0] = "账    户";
			names[1] = "昵    称";
			iv_type.setImageResource(R.drawable.icon_alipay);
		} else {
			iv_type.setImageResource(R.drawable.icon_bank);
		}
		tv_amount.setText(CharUtil.formatMoney(record.DrawCashAmount));
		// Status 1 or 2 with ChangeType 1 prefixes '-' in red; any other status with ChangeType 1
		// prefixes '+' in #019944. Example: status 3 shows "+amount", and row 3 reads 交易失败.
		// Without ChangeType 1 only the color changes, to black or #C7C7C7.
		if (record.ApplicationStatus == 1 || record.ApplicationStatus == 2) {
			if (ChangeType == 1) {
				tv_amount.setText("-" + tv_amount.getText().toString());
				tv_amount.setTextColor(Color.RED);
				tv_unit.setTextColor(Color.RED);
			} else {
				tv_amount.setTextColor(Color.BLACK);
				tv_unit.setTextColor(Color.BLACK);
			}
		} else {
			if (ChangeType == 1) {
				tv_amount.setText("+" + tv_amount.getText().toString());
				tv_amount.setTextColor(Color.parseColor("#019944"));
				tv_unit.setTextColor(Color.parseColor("#019944"));
			} else {
				tv_amount.setTextColor(Color.parseColor("#C7C7C7"));
				tv_unit.setTextColor(Color.parseColor("#C7C7C7"));
			}
		}
		tv_type.setText(record.BankName);

		for (int i = 0; i < names.length; i++) {
			// Each of the seven labels inflates one row. Rows 5 and 6 may be set to GONE but are
			// still added to the container.
			View itemView = inflater.inflate(R.layout.drawal_detail_ll_item, null);
			View rl_top = itemView.findViewById(R.id.drawal_detail_rl_top);
			View rl_bottom = itemView.findViewById(R.id.drawal_detail_rl_bottom);
			TextView tv_name = (TextView) itemView.findViewById(R.id.drawal_detail_tv_name);
			TextView tv_value = (TextView) itemView.findViewById(R.id.drawal_detail_tv_value);
			TextView tv_content = (TextView) itemView.findViewById(R.id.drawal_detail_tv_content);

			if (i == 0) {
				if (record.DrawCashWay == 2) {
					tv_value.setText(record.AccountNo);
				} else {
					tv_value.setText(record.AccountName);
				}
			} else if (i == 1) {
				if (record.DrawCashWay == 2) {
					tv_value.setText(record.AccountName);
				} else {
					tv_value.setText(record.AccountNo);
				}
			} else if (i == 2) {
				tv_value.setText("提现");
			} else if (i == 3) {
				if (record.ApplicationStatus == 2) {
					tv_value.setText("交易成功");
				} else if (record.ApplicationStatus == 1) {
					tv_value.setText("等待提现");
					// A pending status (1) still reads 交易成功 when the record came from the network
					// as type 1.
					if (ChangeType == 1) tv_value.setText("交易成功");
				} else {
					tv_value.setText("交易失败");
				}
			} else if (i == 4) {
				rl_top.setVisibility(View.VISIBLE);
				// With ChangeType 1 the time includes seconds; otherwise it shows minutes only.
				if (ChangeType == 1) {
					tv_value.setText(StringUtil.isEmpty(record.CreateTime) ? "" : DateUtil.format(record.CreateTime,
							"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss"));
				} else {
					tv_value.setText(StringUtil.isEmpty(record.CreateTime) ? "" : DateUtil.format(record.CreateTime,
							"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm"));
				}
			} else if (i == 5) {
				if (record.ApplierComments != null && record.ApplierComments.size() > 0) {
					tv_content.setText(record.ApplierComments.get(0).Comment);
					rl_bottom.setVisibility(View.VISIBLE);
				} else {
					itemView.setVisibility(View.GONE);
				}
			} else if (i == 6) {
				tv_content.setText(record.Comment);
				// The rejection row shows the record comment for any status other than 1 or 2. For
				// status 2 the row is relabeled before tv_name is set, and for status 1 it is
				// hidden.
				if (record.ApplicationStatus == 1 || record.ApplicationStatus == 2) {
					if (record.ApplicationStatus == 2) {
						rl_bottom.setVisibility(View.VISIBLE);
						names[i] = "提现批复";
					} else {
						itemView.setVisibility(View.GONE);
					}
				} else {
					rl_bottom.setVisibility(View.VISIBLE);
				}
			}
			tv_name.setText(names[i]);
			ll_container.addView(itemView);
		}
	}

	private void showOtherDetail() {
		iv_type.setImageResource(titleImage);
		tv_type.setText(Title);
		// Zero and negative amounts are formatted as they are, while positive ones get a leading
		// '+'. For example, ChangeAmount 5 shows '+' before the formatted 5.
		if (ChangeAmount <= 0) {
			tv_amount.setText(CharUtil.formatMoney(ChangeAmount));
		} else {
			tv_amount.setText("+" + CharUtil.formatMoney(ChangeAmount));
		}
		tv_amount.setTextColor(Color.parseColor(color));
		tv_unit.setTextColor(Color.parseColor(color));
		if (ChangeType == 2 || ChangeType == 3) {
			iv_right.setVisibility(View.VISIBLE);
			ll_bruse.setOnClickListener(this);
		}

		for (int i = 0; i < names.length; i++) {
			// Rows 0, 1 and 6 are skipped here. Row 2 appears only for packet types 2 and 3, the
			// only types for which loadView sets typeName.
			if (i == 0 || i == 1 || i == 6) continue;
			if (i == 2) {
				if (ChangeType != 2 && ChangeType != 3) continue;
			}
			View itemView = inflater.inflate(R.layout.drawal_detail_ll_item, null);
			View rl_top = itemView.findViewById(R.id.drawal_detail_rl_top);
			TextView tv_name = (TextView) itemView.findViewById(R.id.drawal_detail_tv_name);
			TextView tv_value = (TextView) itemView.findViewById(R.id.drawal_detail_tv_value);

			if (i == 2) {
				tv_value.setText(typeName);
			} else if (i == 3) {
				tv_value.setText(State);
			} else if (i == 4) {
				// The divider above the time row is shown for every type except 4 and 5.
				if (ChangeType != 5 && ChangeType != 4) rl_top.setVisibility(View.VISIBLE);
				tv_value.setText(StringUtil.isEmpty(CreateTime) ? "" : DateUtil.format(CreateTime,
						"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss"));
			} else if (i == 5) {
				tv_value.setText(Comment);
				// The remark row is still added, but hidden when Comment is empty.
				if (StringUtil.isEmpty(Comment)) itemView.setVisibility(View.GONE);
			}
			tv_name.setText(names[i]);
			ll_container.addView(itemView);
		}
	}

	private void toGrab(Received.Data data) {
		Intent GrabLM = new Intent(DrawalDetailActivity.this, SingleBurseActivity.class);
		GrabLM.putExtra("index", 2);
		GrabLM.putExtra("receiverData", data);
		startActivity(GrabLM);
	}

	private void toOpen(Received.Data data) {
		Intent openLM = new Intent(DrawalDetailActivity.this, SingleBurseActivity.class);
		openLM.putExtra("index", 0);
		openLM.putExtra("receiverData", data);
		startActivity(openLM);
	}

	private void toGrabDetails(Received.Data data) {
		Intent grab = new Intent(DrawalDetailActivity.this, SingleBurseActivity.class);
		grab.putExtra("index", 3);
		grab.putExtra("receiverData", data);
		startActivity(grab);
	}

	private void toOpenDetails(Received.Data data) {
		Intent open = new Intent(DrawalDetailActivity.this, SingleBurseActivity.class);
		open.putExtra("index", 1);
		open.putExtra("receiverData", data);
		startActivity(open);
	}

	private void toSendDetails() {
		Intent send = new Intent(DrawalDetailActivity.this, SingleBurseActivity.class);
		send.putExtra("index", 4);
		send.putExtra("receiverData", sentData);
		// Unlike the received-packet helpers, this one sends sentData and also adds
		// DrawalDetail=true.
		send.putExtra("DrawalDetail", true);
		startActivity(send);
	}

	@Override
	public void reload() {
		// Shows the loading state, then repeats the request; okCallback then switches to either
		// the content view or the reload view.
		transitionLayout.showLoading();
		getData();
	}
}
