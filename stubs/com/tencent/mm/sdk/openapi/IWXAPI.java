/* Stand-in for the WeChat SDK (a billing service: answers unpaid); outside code not served here, see README. */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK's API handle, made by WXAPIFactory.createWXAPI. Only the members
 * the app calls.
 */
public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
