/* Stand-in for the WeChat SDK (a billing service: answers unpaid); outside code not served here, see README. */
package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's response base class: what IWXAPI.handleIntent delivers to
 * IWXAPIEventHandler.onResp. errCode 0 is success, -1 failure, -2 cancelled by the user.
 */
public abstract class BaseResp {

	public int errCode;

	public String errStr;

	public String transaction;

	/** The command type; 5 is a payment. */
	public abstract int getType();
}
