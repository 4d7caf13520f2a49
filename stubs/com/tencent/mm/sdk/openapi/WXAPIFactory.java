/* Stand-in for the WeChat SDK (a billing service: answers unpaid); outside code not served here, see README. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * Stand-in for the WeChat SDK's factory. There is no WeChat client here to take a payment, so the
 * handle it makes answers unpaid: sendReq only records the request and returns false (nothing
 * was handed to a client, nothing opens); handleIntent, given an intent that carries a pay
 * response (int extra EXTRA_COMMAND_TYPE = 5), delivers a pay BaseResp with errCode
 * nextPayErrCode, -2 (cancelled) unless a test set it to 0 to make that one payment succeed.
 */
public class WXAPIFactory {

	/** Int extra naming the command an intent carries back; 5 is a payment. */
	public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";

	/** errCode of the next delivered pay response; reset to -2 after each delivery. */
	public static int nextPayErrCode = -2;

	/** The last request passed to sendReq, for a test to read. */
	public static BaseReq lastReq;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInApi();
	}

	private static class StandInApi implements IWXAPI {

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			lastReq = req;
			return false;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null
					|| intent.getIntExtra(EXTRA_COMMAND_TYPE, 0) != 5) {
				return false;
			}
			PayResp resp = new PayResp();
			resp.errCode = nextPayErrCode;
			nextPayErrCode = -2;
			handler.onResp(resp);
			return true;
		}
	}
}
