/*
 * Receives WeChat SDK callbacks for payment. onCreate builds the API with APP_ID and passes it the
 * launching intent. onNewIntent does the same for intents that reach an existing instance. onResp
 * opens RechargeResultActivity with type 1 and a success flag, then closes this screen.
 */
package com.fenrevan.finaassistant.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fenrevan.finaassistant.pay.RechargeResultActivity;
import com.fenrevan.jinduoduo100.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	public static final String APP_ID ="YOUR_WX_APP_ID";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);

		api = WXAPIFactory.createWXAPI(this, APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls return this newest one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.i("111",
				"onPayFinish, errCode = " + resp.errCode);
		Log.i("111",
				"onPayFinish, errCode = " + resp.errStr);
		// 5: 微信支付结果
		if (resp.getType() == 5) {
			Log.i("111", "code" + resp.errCode);
			if (resp.errCode == 0) {// 支付成功
				Intent intent = new Intent(this, RechargeResultActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("status", true);
				startActivity(intent);

			} else if (resp.errCode == -1) {// 支付失败
				Intent intent = new Intent(this, RechargeResultActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("status", false);
				startActivity(intent);

			} else if (resp.errCode == -2) {// 取消支付
								
			}
		}
		// This runs for every response, including cancellation (errCode -2) and other error codes,
		// so this activity never stays open after a callback.
		finish();
	}
}
