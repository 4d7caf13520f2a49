/* Stand-in for the Alipay SDK (a billing service: answers unpaid); outside code not served here, see README. */
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask: the billing service is not available here, so pay()
 * opens nothing and answers unpaid (user cancelled), in the result format the app's PayResult
 * parses. A test may set nextResultStatus to "9000" to act paid.
 */
public class PayTask {

	/** Status of every following answer: "6001" (cancelled, the default), "9000" paid, "8000" pending. */
	public static String nextResultStatus = "6001";

	/** The order string of the last pay() call, so a test can read what would have been paid. */
	public static String lastOrderInfo;

	public PayTask(Activity activity) {
	}

	/** Blocks in the real SDK; here it answers at once. */
	public String pay(String orderInfo) {
		lastOrderInfo = orderInfo;
		String status = nextResultStatus;
		String memo;
		if ("9000".equals(status)) {
			memo = "支付成功";
		} else if ("8000".equals(status)) {
			memo = "正在处理中";
		} else if ("6001".equals(status)) {
			memo = "用户取消";
		} else {
			memo = "支付失败";
		}
		return "resultStatus={" + status + "};result={};memo={" + memo + "}";
	}
}
