/* Stand-in for the WeChat SDK (a billing service: answers unpaid); outside code not served here, see README. */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK's callback: IWXAPI.handleIntent reports a request or a response
 * carried by an intent here.
 */
public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
