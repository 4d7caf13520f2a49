/* Stand-in for the WeChat SDK (a billing service: answers unpaid); outside code not served here, see README. */
package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's request base class: a request the app hands to IWXAPI.sendReq.
 */
public abstract class BaseReq {

	public String transaction;

	/** The command type; 5 is a payment. */
	public abstract int getType();
}
