/*
 * Handles the intent WeChat sends back: onCreate passes it to the SDK, which calls onResp, where
 * the response code picks a toast before the activity closes.
 */
package com.norderio.shop.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.norderio.shop.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信客户端回调activity
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String WEIXIN_APPID = "YOUR_WEIXIN_APPID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IWXAPI api = WXAPIFactory.createWXAPI(this, WEIXIN_APPID, false);
		// The SDK reads the incoming intent and calls onReq or onResp on this activity.
		api.handleIntent(getIntent(), this);
	}

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {

	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp resp) {
		// Only denied auth and success show a message; any other code closes without one.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Toast.makeText(this, R.string.share_fail, Toast.LENGTH_LONG).show();
			break;
		case BaseResp.ErrCode.ERR_OK:
			Toast.makeText(this, R.string.share_success, Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}

		// Runs for every response code.
		finish();
	}

}
