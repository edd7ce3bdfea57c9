/*
 * Runs the screen where the user composes a red envelope, in either fixed mode (per-envelope
 * amount times a count) or floating mode (one total), and asks the server to prepare it. Text
 * watchers clean up the typed amounts, recompute the displayed total and enable or grey the send
 * button. They also set flag1 and flag2, which later decide the mode sent to the server and the
 * next screen. The send click validates the input and posts the form under the PREPAREBURSE tag;
 * the shared callback then refreshes the wallet balance, broadcasts an update and opens a dialog
 * leading to recipient choice. The wallet balance comes from the launching intent or, when absent,
 * from a request under the GETTOTALWALLETAMOUNT tag.
 */
package com.fenrevan.finaassistant.ui.burse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.manager.DialogManager;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.burse.bean.Burse;
import com.fenrevan.finaassistant.ui.burse.bean.BursePark;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.IButton;
import com.fenrevan.finaassistant.widget.SingleChoiceDialog;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Response;

public class SendRedEnvelopeActivity extends BaseActivity{
	/**
	 * Request tags: the shared callback branches on them, and onDestroy cancels by them.
	 */
	private static final String PREPAREBURSE = "SendRedEnvelopeActivity.PREPAREBURSE";
	private static final String GETTOTALWALLETAMOUNT = "SendRedEnvelopeActivity.GETTOTALWALLETAMOUNT";
	
	/**
	 * Single callback instance shared by both requests; it must be built in initCallBack before
	 * initView can start the balance request.
	 */
	private OkStringCallBack okStringCallBack;
	
	private ToolBarUtil barUtil;
	private RelativeLayout rl_red_choiceway;
	private RelativeLayout rl_red_number;
	private RelativeLayout rl_red_envelope_amount;
	private RelativeLayout rl_red_envelope_single_amount;
	private EditText et_red_envelope_single_amount;
	private EditText et_red_envelope_number;
	private EditText et_red_envelope_remark;
	private TextView tv_red_envelope_total_amount;
	private IButton ib_send_red_envelope;
	private TextView tv_red_choice_way;
	private EditText et_red_envelope_amount;
	private TextView total_wallet_amount;
	/**
	 * flag1 is true when the visible amount field (per-envelope or total) is non-empty; both the
	 * per-envelope and the floating-total watchers write it.
	 */
	boolean flag1;
	/**
	 * flag2 is true when the count field is non-empty; together with flag1 it selects fixed mode
	 * (AmountType 1), otherwise floating mode (AmountType 2).
	 */
	boolean flag2;
	/**
	 * Set while a prepare request is in flight so a second click shows a toast instead of posting
	 * again; cleared by every response and failure path.
	 */
	boolean flagpack=false;
    private View loading;
    private View empty;
    private TextView emptyText;
    
    private double TotalWalletAmount;
    /**
     * Last prepare response; the dialog's send button reads PersonLuckyMoneyId from it, so it is
     * only used after a successful PREPAREBURSE reply.
     */
    private BursePark info =null;
    AlertDialog alertDialog=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_send_red_envelope);
		initCallBack();
		initToolBar();
		initView();
		listener();
	}
	@Override
	protected void onDestroy() {
		// Cancels both tagged requests before teardown so their callbacks do not run against this
		// finished screen's views.
		okHttp.cancelTag(PREPAREBURSE);
		okHttp.cancelTag(GETTOTALWALLETAMOUNT);
		super.onDestroy();
	}
	
	private void initCallBack(){
		 okStringCallBack = new OkStringCallBack(this) {
			@Override
			public void onResponse(Object tag, Response response, String t) {
				// Prepare reply: on success the new balance replaces the local one, other screens
				// listening for the update action are notified and the follow-up dialog opens.
				if (tag.equals(PREPAREBURSE)) {
					PromptManager.closeProgressDialog();
					info=GsonUtils.jsonToBean(t, BursePark.class);
					if(info.Status){
						TotalWalletAmount = info.Result.TotalWalletAmount;
						setTotalWalletAmount();
						//发送广播通知钱包主界面更新
					    LocalBroadcastManager.getInstance(SendRedEnvelopeActivity.this).sendBroadcast(new Intent("com.fenrevan.finaassistant.action.burse.update.main"));
						showsendredenvelopedialog();
						ib_send_red_envelope.setEnabled(true);
					}else{
						// An unapproved-identity status gets a two-button dialog; both buttons
						// only dismiss and re-enable sending, and the early return skips the
						// generic message dialog.
						if (info.StatusCode!=null&&info.StatusCode.equals("FundPartner_Not_Approve")) {
							DialogManager.showSureDialog(SendRedEnvelopeActivity.this, "您的身份未验证，暂不能发红包", "取消", "立即验证", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									ib_send_red_envelope.setEnabled(true);
									
								}
							}, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
									dialog.dismiss();
									ib_send_red_envelope.setEnabled(true);
									
								}
							});
							flagpack = false;
							return;
						}
						DialogManager.showKnowDialog(SendRedEnvelopeActivity.this, info.Message, "我知道了");
					}
					flagpack = false;
				} else if (tag.equals(GETTOTALWALLETAMOUNT)) {
					Burse burse = GsonUtils.jsonToBean(t, Burse.class);
			        if (burse.isStatus()) {
			            // A missing result keeps the current balance (0 when the intent had none)
			            // but still redraws the label.
			            if (burse.getResult() != null && !burse.getResult().equals("null") && !burse.getResult().equals("")) {
			                TotalWalletAmount = burse.getResult().getTotalWalletAmount();
			            }
			            setTotalWalletAmount();
			        } else {
			            // 请求不成功或者数据有问题时的错误提示
			            PromptManager.ToastMessage(SendRedEnvelopeActivity.this, burse.getMessage());
			        }
			        // The loading view is hidden whether or not the status was successful.
			        loading.setVisibility(View.GONE);
				}			
			}
			@Override
			public void onFailure(Object tag, IOException e) {
				if (tag.equals(PREPAREBURSE)) {
					ib_send_red_envelope.setEnabled(true);
					PromptManager.closeProgressDialog();
					PromptManager.ToastMessage(SendRedEnvelopeActivity.this, R.string.prompt_fail);
					flagpack = false;				
				} else if (tag.equals(GETTOTALWALLETAMOUNT)) {
                    // On network failure the empty prompt text becomes a retry target; onClick
                    // restores the loading view and repeats the request.
                    empty.setVisibility(View.VISIBLE);
                    emptyText.setText("获取数据失败，点我重新获取");
					loading.setVisibility(View.GONE);
                }
						
			}
			
		};
	}
	
    private void getTotalWalletAmount() {
        okHttp.get(ConstantValues.uri.MY_BURSE, GETTOTALWALLETAMOUNT, okStringCallBack);
    }
	private void initView() {
		rl_red_choiceway = (RelativeLayout) findViewById(R.id.rl_red_choiceway);
		rl_red_number = (RelativeLayout) findViewById(R.id.rl_red_number);
		rl_red_envelope_amount = (RelativeLayout) findViewById(R.id.rl_red_envelope_amount);
		rl_red_envelope_single_amount = (RelativeLayout) findViewById(R.id.rl_red_envelope_single_amount);
		et_red_envelope_single_amount = (EditText) findViewById(R.id.et_red_envelope_single_amount);
		et_red_envelope_number = (EditText) findViewById(R.id.et_red_envelope_number);
		et_red_envelope_remark = (EditText) findViewById(R.id.et_red_envelope_remark);
		tv_red_envelope_total_amount = (TextView) findViewById(R.id.tv_red_envelope_total_amount);
		ib_send_red_envelope = (IButton) findViewById(R.id.ib_send_red_envelope);
		tv_red_choice_way = (TextView) findViewById(R.id.tv_red_choice_way);
		et_red_envelope_amount = (EditText) findViewById(R.id.et_red_envelope_amount);
		total_wallet_amount = (TextView) findViewById(R.id.total_wallet_amount);
		loading = findViewById(R.id.view_loading);
        empty = findViewById(R.id.layout_prompt_empty);
        
        emptyText = (TextView) findViewById(R.id.tv_prompt_empty_text);
        emptyText.setOnClickListener(this);
        // -1 is the sentinel for "no balance passed in"; the label shows 0 while the wallet
        // request runs and the loading view stays up until it answers.
        TotalWalletAmount = getIntent().getDoubleExtra("TotalWalletAmount",-1);
		if(TotalWalletAmount == -1){
			TotalWalletAmount=0;
			getTotalWalletAmount();
		}else{
			loading.setVisibility(View.GONE);
		}
		setTotalWalletAmount();
    }

	/**
	 * Renders the balance with Double's default text, e.g. 123.5 becomes "123.5", while exactly
	 * zero becomes "0.00"; size 12 is applied to the range covering the last character only.
	 */
	private void setTotalWalletAmount() {
		String totalMoney;
		if (TotalWalletAmount!=0.00) {
			totalMoney = TotalWalletAmount + "";
		}else {
			totalMoney = "0.00";
		}
		totalMoney=totalMoney.replace(",","");
		total_wallet_amount.setText(CharUtil.setTextSize(this, totalMoney, 12, totalMoney.length()-1, totalMoney.length()));
	}

	private void listener() {
		rl_red_choiceway.setOnClickListener(this);
		ib_send_red_envelope.setOnClickListener(this);
		// Fixed mode, per-envelope amount: the total is recomputed only when both this field and
		// the count are filled.
		et_red_envelope_single_amount.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				dealnumber(et_red_envelope_single_amount, s);
				if (!s.toString().equals("")) {
					flag1=true;
				}else {
					flag1=false;
				}
				if(flag1&&flag2){//常亮
					setStatus(1, true);
				}else{//灰色
					setStatus(1, false);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// Fixed mode, count: no decimal clean-up is applied here, only the flag and the enabled
		// state.
		et_red_envelope_number.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!s.toString().equals("")) {
					flag2=true;
				}else {
					flag2=false;
				}
				if(flag1&&flag2){//常亮
					setStatus(1, true);
				}else{//灰色
					setStatus(1, false);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// Floating mode: only flag1 matters, so a typed total alone enables sending.
		et_red_envelope_amount.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				dealnumber(et_red_envelope_amount, s);
				if (!s.toString().equals("")) {
					flag1=true;
				}else {
					flag1=false;
				}
				if(flag1){//常亮
					setStatus(2, true);
				}else{//灰色
					setStatus(2, false);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
	}
	/**
	 * type 1 shows per-envelope amount times count, e.g. 0.5 and 3 give 1.5, shown as "1.50"; type
	 * 2 shows the floating total as typed. A false status resets the total label to "0.00" and
	 * greys and disables the button.
	 */
	private void setStatus(int type, boolean status) {
		if (status) {
			//常亮
			if (type==1) {
				String singleAmount = et_red_envelope_single_amount.getText().toString();
				String number = et_red_envelope_number.getText().toString();
				double number1 = Double.valueOf(singleAmount)*Double.valueOf(number);
				if (number1==0) {
					tv_red_envelope_total_amount.setText("0.00");
				}else {
					String number2 =formatFloatNumber(number1);
					tv_red_envelope_total_amount.setText(number2+"");
				}
				
			}else if (type==2) {
				String amount1 = et_red_envelope_amount.getText().toString();
				Double amount=Double.valueOf(amount1);
				if (amount==0) {
					tv_red_envelope_total_amount.setText("0.00");
				}else {
					String amount2 =formatFloatNumber(amount);
					tv_red_envelope_total_amount.setText(amount2+"");
				}
				
			}
			
			ib_send_red_envelope.setButtonColor(Color.parseColor("#E95354"));
			ib_send_red_envelope.setEnabled(true);
		}else {
			//灰色
			tv_red_envelope_total_amount.setText("0.00");
			ib_send_red_envelope.setButtonColor(Color.parseColor("#DDDCE1"));
			ib_send_red_envelope.setEnabled(false);
		}
	}
	/**
	 * Keeps at most two decimal places and no superfluous leading zero. Each setText re-enters the
	 * watcher with the corrected text, which no longer matches any rule, so the recursion stops
	 * after one pass.
	 */
	public void dealnumber(EditText e,CharSequence s){
		   if(s.toString().contains(".")) {
			   // E.g. "12.345": the dot is at 2 and 6-1-2=3 digits follow it, so the text is cut
			   // to index 5, giving "12.34".
			   if (s.length() - 1 - s.toString().indexOf(".") > 2) {
				   s = s.toString().subSequence(0, s.toString().indexOf(".") + 2 + 1);
				   e.setText(s);
				   e.setSelection(s.length());
			   }
		   }
		   // A lone "." becomes "0." with the cursor after the dot.
		   if(s.toString().trim().substring(0).equals(".")) {
			   s= "0" + s;
			   e.setText(s);    
			   e.setSelection(2);   
		   }

		   // E.g. "05" becomes "0", while "0.5" is kept because its second character is the dot.
		   if(s.toString().startsWith("0") && s.toString().trim().length() > 1) {   
			   if(!s.toString().substring(1, 2).equals(".")) {
				   e.setText(s.subSequence(0, 1));  
				   e.setSelection(1);   
			   }
		   }
	   }
	// 小于1的数前面自动补零
	public static String formatFloatNumber(Double value) {
		String s = "";
		if (value != null) {
			if (value < 1) {
				DecimalFormat df = new DecimalFormat("########.00", new DecimalFormatSymbols(Locale.US));
				s = "0"+df.format(value);
			} else
				if(value != 0D ){
					DecimalFormat df = new DecimalFormat("########.00", new DecimalFormatSymbols(Locale.US));
					s = df.format(value);
				}else{
					s = "0.00";
				}
		}
		return s;

	}
	
	private void initToolBar() {
		barUtil = new ToolBarUtil(this);
		barUtil.setToolBar("发红包", this, R.drawable.icon_send_luck_money_explain, this);
		barUtil.setStyle(3);
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.toolbar_iv_back:
			finish();
			break;
		//点击选择方式
		case R.id.rl_red_choiceway:
			showchoicedialog();
			break;
		case R.id.ib_send_red_envelope:
			checkamount();
			break;
		case R.id.toolbar_iv_right1:
			// 点击发红包规则按钮
				intent=new Intent(SendRedEnvelopeActivity.this,SendLuckMoneyExplainActivity.class);
				startActivity(intent);
				break;
		// Retry after a failed balance request: the loading view is shown again and the empty
		// prompt hidden before re-requesting.
		case R.id.tv_prompt_empty_text:
            loading.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
            getTotalWalletAmount();
            break;
		default:
			break;
		}
		
	}
	private void checkamount() {
		// The total is read from the displayed label, which setStatus keeps in sync with the
		// inputs.
		String conut = tv_red_envelope_total_amount.getText().toString();
		String single=et_red_envelope_single_amount.getText().toString();
		String remark=et_red_envelope_remark.getText().toString();
		
		// Fixed mode requires each envelope to be at least 0.01 and the remark at most 20
		// characters; floating mode below requires the total to be at least 0.71 and the same
		// remark limit.
		if (flag1&&flag2) {//高级常规
			if (Double.valueOf(single)<0.01) {
				DialogManager.showKnowDialog(this, "单个红包金额不得小于0.01元", "我知道了");
				return;
			} else if(remark.length()>20){
				DialogManager.showKnowDialog(this, "祝福语不能超过20个字", "我知道了");
				return;
			}
			//判断有没有正在准备的红包
			if (flagpack==false) {
				flagpack=true;
				PromptManager.showProgressDialog(this, null, "准备红包中...");
				//向服务器传数据
				FormBody.Builder builder = new FormBody.Builder();
				Map<String, String> date = getdate();
				for (Map.Entry<String, String> e : date.entrySet()) {
					builder.add(e.getKey(), e.getValue());
				}
				// The button is disabled during the post but the delayed runnable re-enables it
				// after 1000 ms regardless of the reply; flagpack is what actually blocks a second
				// concurrent prepare.
				ib_send_red_envelope.setEnabled(false);
				okHttp.post(ConstantValues.uri.BURSE_PACK, builder.build(), PREPAREBURSE, okStringCallBack);
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						ib_send_red_envelope.setEnabled(true);
						
					}
				}, 1000);
			}else{
				PromptManager.ToastMessage(this, "当前有正在准备的红包，请稍等");
			}
			
			
		}else if (Double.valueOf(conut)<0.71) {
			DialogManager.showKnowDialog(this, "金额不得小于0.71元", "我知道了");
			return;
		}else if(remark.length()>20){
			DialogManager.showKnowDialog(this, "祝福语不能超过20个字", "我知道了");
			return;
		}else {
			//初级常规
			if (flagpack==false) {
				flagpack=true;
				PromptManager.showProgressDialog(this, null, "准备红包中...");
				//向服务器传数据
				FormBody.Builder builder = new FormBody.Builder();
				Map<String, String> date = getdate();
				for (Map.Entry<String, String> e : date.entrySet()) {
					builder.add(e.getKey(), e.getValue());
				}
				ib_send_red_envelope.setEnabled(false);
				okHttp.post(ConstantValues.uri.BURSE_PACK, builder.build(), PREPAREBURSE, okStringCallBack);
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						ib_send_red_envelope.setEnabled(true);
						
					}
				}, 1000);
			}else{
				PromptManager.ToastMessage(this, "当前有正在准备的红包，请稍等");
			}
		}
	}
	
	/**
	 * Sizes the dialog to 85% of the screen width and 70% of the height; show must come before
	 * setLayout and setContentView because the window content is replaced after showing.
	 */
	private void showsendredenvelopedialog() {
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		int width = (int) (display.getWidth() * 0.85);
		int heigth = (int) (display.getHeight() * 0.7);
		LayoutInflater inflater1 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater1.inflate(R.layout.send_red_envelope_dialog, null);
		IButton dialog_send_red_envelope = (IButton) layout.findViewById(R.id.dialog_send_red_envelope);
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		alertDialog.getWindow().setLayout(width, heigth);
		alertDialog.getWindow().setContentView(layout);
		// Also clears the in-flight guard here, so a new prepare may start while this dialog is
		// open.
		flagpack=false;
		dialog_send_red_envelope.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SendRedEnvelopeActivity.this,ChoiceSendUserActivity.class);
				// The mode passed on mirrors getdate: only an amount means floating (AmountType
				// 2); amount plus count means fixed (AmountType 1) with the count included.
				if (flag1&&!flag2) {
					//拼手气
					intent.putExtra("AmountType", 2);
				}else if (flag1&&flag2) {
					intent.putExtra("AmountType", 1);
					intent.putExtra("number", Integer.valueOf(et_red_envelope_number.getText().toString()));
				}
				intent.putExtra("PersonLuckyMoneyId", info.Result.PersonLuckyMoneyId);
				startActivity(intent);
				alertDialog.dismiss();
				
			}
		});
		
	}
	/**
	 * Builds the prepare form: a blank or whitespace-only remark is replaced by a default
	 * greeting, and the total comes from the label, already formatted to two decimals.
	 */
	private Map<String, String> getdate() {
		
		String remark = et_red_envelope_remark.getText().toString();
		if (remark.trim().equals("")) {
			remark="恭喜发财，万事如意！";
		}
		Map<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("TotalAmount", tv_red_envelope_total_amount.getText().toString());
		hashMap.put("Comment", remark);
		if (flag1&&flag2) {
			hashMap.put("AmountType", "1");
			hashMap.put("TotalCount", et_red_envelope_number.getText().toString());
		}else {
			hashMap.put("AmountType", "2");
			// Floating mode has no count field, so -1 is sent as TotalCount.
			hashMap.put("TotalCount", "-1");
		}
		return hashMap;
	}
	
	// 显示选择方式
	private void showchoicedialog() {
		final String[] items={"浮动金额","固定金额"};
		final SingleChoiceDialog singleChoiceDialog=new SingleChoiceDialog(this);
		singleChoiceDialog.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					rl_red_envelope_amount.setVisibility(View.VISIBLE);
					rl_red_number.setVisibility(View.GONE);
					rl_red_envelope_single_amount.setVisibility(View.GONE);
					tv_red_choice_way.setText(items[0]);
					et_red_envelope_single_amount.setText("");
					et_red_envelope_number.setText("");
					tv_red_envelope_total_amount.setText("0.00");
					break;
				case 1:
					rl_red_envelope_amount.setVisibility(View.GONE);
					rl_red_number.setVisibility(View.VISIBLE);
					rl_red_envelope_single_amount.setVisibility(View.VISIBLE);
					tv_red_choice_way.setText(items[1]);
					et_red_envelope_amount.setText("");
					tv_red_envelope_total_amount.setText("0.00");
					break;
				default:
					break;
				}
				
			}
		});
		singleChoiceDialog.show();
		
	}
	
}
