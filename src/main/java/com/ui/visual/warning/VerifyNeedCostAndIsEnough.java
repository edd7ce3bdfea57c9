/*
 * Checks whether the wallet balance covers a fee before a paid action, then shows a confirm
 * dialog. verify fetches the wallet over HTTP, reads the total balance from the parsed Burse and
 * compares it with cost. When the balance is short, the dialog's right button opens a recharge
 * screen; otherwise it runs the caller's listener. A static flag shared by every caller ignores
 * new calls for one second after each accepted call.
 */
package com.ui.visual.warning;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.manager.DialogManager;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.pay.RechargeAmountActivity;
import com.fenrevan.finaassistant.pay.RechargeTypeActivity;
import com.fenrevan.finaassistant.ui.burse.bean.Burse;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;

import okhttp3.Response;

/**
 * 钱包余额是否充足
 */
public abstract class VerifyNeedCostAndIsEnough {
	/**
	 * Tag sent with the GET and compared in onResponse, so the callback only acts on the answer to
	 * this request.
	 */
	private static final String GET_BURSR = "VerifyNeedCostAndIsEnough.GET_BURSR";
	/** 验证*/
	public static final int TAG_IS_VERIFY = 1;
	/** 查询*/
	public static final int TAG_IS_SEARCH = 2;
	/** 开通*/
	public static final int TAG_RECOMMEND = 3;
	/** 升级*/
	public static final int TAG_UP = 4;
	/** 申请*/
	public static final int TAG_APPLY = 5;
	
	/**
	 * Shared by all callers in the process. It is cleared when a call is accepted and set back by
	 * a timer one second later, whether or not the request has finished.
	 */
	private static boolean isCanClick = true;

	/**
	 * Must run on a thread with a Looper, such as the main thread, because the timer below uses
	 * new Handler() with no argument. listener is attached only to the right button of the
	 * enough-balance dialog.
	 */
	public static void verify(final BaseActivity activity,final int msgType,
			final double cost,final DialogInterface.OnClickListener listener) {
		// A call that arrives within one second of the last accepted one returns at once, with no
		// request and no dialog.
		if(!isCanClick){
			return;
		}
		isCanClick = false;
		PromptManager.showProgressNoCancleDialog(activity, "", "数据加载中...");
		activity.okHttp.get(ConstantValues.uri.MY_BURSE, GET_BURSR, new OkStringCallBack(activity) {
			@Override
			public void onResponse(Object tag, Response response, String t) {
				PromptManager.closeProgressDialog();
				if (GET_BURSR.equals(tag)) {
					Burse burse = GsonUtils.jsonToBean(t, Burse.class);
					double wallet = 0;
					// If status is false or result is null, wallet stays 0, so any positive cost
					// takes the shortfall branch.
					if (burse.isStatus() && burse.getResult() != null) {
						wallet = burse.getResult().getTotalWalletAmount();
					}
					// The test is strictly less, so a balance equal to the cost counts as enough:
					// wallet 10 with cost 10 goes to the else branch.
					if (wallet < cost) {
						String leftButtonName = "";
						String rightButtonName = "";
						String htmlMsg = "";
						// The shortfall: cost 30 with wallet 12.5 gives 17.5. It is held in a
						// final local so the click listener can read it.
						final double finalWallet = cost - wallet;
						// A msgType outside 1-5 hits default and leaves the message and both
						// button labels as empty strings.
						switch (msgType) {
						case TAG_IS_VERIFY:
							leftButtonName = "取消";
							rightButtonName = "立即充值";
							htmlMsg = "本次验证需要收取<font color=\"#ff0000\">" + cost + "</font>元的费用，您的钱包余额不足！";

							break;
						case TAG_IS_SEARCH:
							leftButtonName = "取消";
							rightButtonName = "立即充值";
							htmlMsg = "本次查询需要收取<font color=\"#ff0000\">" + cost + "</font>元的费用，您的钱包余额不足！";
							break;
						case TAG_RECOMMEND:
							leftButtonName = "取消";
							rightButtonName = "立即充值";
							// Open, upgrade and apply show the current balance rather than the
							// fee.
							htmlMsg = "您的钱包余额(钱包余额:<font color=\"#ff0000\">" + wallet + "</font>）不足！";
							break;
						case TAG_UP:
							leftButtonName = "取消";
							rightButtonName = "立即充值";
							htmlMsg = "您的钱包余额(钱包余额:<font color=\"#ff0000\">" + wallet + "</font>）不足！";
							break;
						case TAG_APPLY:
							leftButtonName = "取消";
							rightButtonName = "立即充值";
							htmlMsg = "您的钱包余额(钱包余额:<font color=\"#ff0000\">" + wallet + "</font>）不足！";
							break;

						default:
							break;
						}

						DialogManager.showSureDialog(activity, Html.fromHtml(htmlMsg), leftButtonName, rightButtonName, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Intent intent = new Intent();
								if (msgType == TAG_APPLY || msgType == TAG_RECOMMEND || msgType == TAG_UP) {
									// 申请、开通和升级时，充值金额为所差的费用
									intent.putExtra("amount", finalWallet);
									intent.setClass(activity, RechargeTypeActivity.class);
								} else {
									// Verify, search and any other type pass the full cost rather
									// than the shortfall, so cost 30 with wallet 12.5 sends 30.
									// They open the amount screen instead of the type screen.
									intent.putExtra("amount", cost);
									intent.setClass(activity, RechargeAmountActivity.class);
								}
								activity.startActivity(intent);
							}
						});
					} else {
						String leftButtonName = "";
						String rightButtonName = "";
						String htmlMsg = "";
						switch (msgType) {
						case TAG_IS_VERIFY:
							leftButtonName = "取消";
							rightButtonName = "验证";
							htmlMsg = "本次验证需要收取<font color=\"#ff0000\">" + cost + "</font>元的费用。<br><font color=#808080 >(费用将从您的钱包余额中扣除)</font>";
							break;
						case TAG_IS_SEARCH:
							leftButtonName = "取消";
							rightButtonName = "查询";
							htmlMsg = "本次查询需要收取<font color=\"#ff0000\">" + cost + "</font>元的费用。<br><font color=#808080 >(费用将从您的钱包余额中扣除)</font>";
							break;
						case TAG_RECOMMEND:
							leftButtonName = "取消";
							rightButtonName = "确认";
							htmlMsg = "本次开通需要收取<font color=\"#ff0000\">" + cost + "元</font>的费用。<br><font color=#808080 >(费用将从您的钱包余额中扣除)</font>";
							break;
						case TAG_UP:
							leftButtonName = "取消";
							rightButtonName = "确认";
							htmlMsg = "本次升级需要收取<font color=\"#ff0000\">" + cost + "元</font>的费用。<br><font color=#808080 >(费用将从您的钱包余额中扣除)</font>";
							break;
						case TAG_APPLY:
							leftButtonName = "取消";
							rightButtonName = "确认";
							htmlMsg = "本次申请需要收取<font color=\"#ff0000\">" + cost + "元</font>的费用。<br><font color=#808080 >(费用将从您的钱包余额中扣除)</font>";
							break;
						default:
							break;
						}

						// The right button runs the caller's listener as given; the left button
						// only dismisses.
						DialogManager.showSureDialog(activity, Html.fromHtml(htmlMsg), leftButtonName, rightButtonName, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}, listener);
					}
				}

			}

			@Override
			public void onFailure(Object tag, IOException e) {
				PromptManager.closeProgressDialog();
				// No dialog is shown on failure, and the guard flag is still reset by the timer
				// below.
				PromptManager.ToastMessage(activity, R.string.prompt_fail);

			}
		});
		// 1秒后才允许再次点击
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Runs 1000 ms after being posted, on the Looper of the thread that called verify.
				isCanClick = true;
			}
		}, 1000);
	
	}
}
