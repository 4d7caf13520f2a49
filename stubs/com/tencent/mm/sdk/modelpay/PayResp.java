/* Stand-in for the WeChat SDK (a billing service: answers unpaid); outside code not served here, see README. */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK's payment response: the BaseResp of type 5 (pay) that
 * IWXAPI.handleIntent delivers.
 */
public class PayResp extends BaseResp {

	public String prepayId;
	public String extData;

	@Override
	public int getType() {
		return 5;
	}
}
