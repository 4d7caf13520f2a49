/*
 * Starts payments through the Alipay or WeChat SDK and reports the outcome through IPayCallBack.
 * AliPay runs the blocking PayTask.pay call on an AsyncTask background thread while a dialog is
 * shown. It then maps the returned status onto the callback on the UI thread, and falls back to
 * toasts when the callback is null. WxPay builds a PayReq from a JSON string and stores orderCodes
 * and the callback in static fields of WXPayEntryActivity before sending the request.
 */
package com.quariren.cszs.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alipay.sdk.app.PayTask;
import com.quariren.cszs.shopingcard.PayResult;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zj.foot_city.wxapi.WXPayEntryActivity;

import java.util.Map;

public class PayUtil {

	public static void AliPay(final Activity activity, final String info,
			final String orderCodes, final IPayCallBack payCallBack) {

		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

			Dialog dialog;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = new Dialog(activity);
				dialog.setTitle("正在付款...");
				dialog.show();
			}

			@Override
			protected String doInBackground(Void... params) {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(activity);
				// 调用支付接口,获取支付结果
				String result = alipay.pay(info);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				PayResult payResult = new PayResult(result);
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					if (payCallBack != null) {
						payCallBack.paySuccess();
					} else {
						Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
					}
				} else if (TextUtils.equals(resultStatus, "8000")) {
					// Status 8000 only shows a toast; no callback method is called, even when one
					// is given.
					Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT)
							.show();
				} else if (TextUtils.equals(resultStatus, "6001")) {
					// Status 6001 maps to payCancel, but without a callback its toast is the same
					// failure text used for other statuses.
					if (payCallBack != null) {
						payCallBack.payCancel();
					} else {
						Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					if (payCallBack != null) {
						payCallBack.payFail();
					} else {
						Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
					}
				}
				// The dialog is dismissed after the callback returns, on every status branch.
				dialog.dismiss();
			}
		};
		task.execute();

	}

	public static void WxPay(Activity activity, String info, String orderCodes,
			IPayCallBack payCallBack) {
		try {
			IWXAPI api = WXAPIFactory.createWXAPI(activity,
					"YOUR_WX_APP_ID");
			api.registerApp("YOUR_WX_APP_ID");
			// info must be a JSON object of string values under the short keys read below; a
			// missing key leaves that PayReq field null. A parse error or any other exception is
			// printed, and the activity is then not finished.
			Map<String, String> data = JSON.parseObject(info,
					new TypeReference<Map<String, String>>() {
					});
			PayReq req = new PayReq();
			req.appId = data.get("appid");
			req.partnerId = data.get("partid");
			req.prepayId = data.get("ppid");
			req.nonceStr = data.get("nons");
			req.timeStamp = data.get("tsp");
			req.packageValue = data.get("pag");
			req.sign = data.get("sign");
			req.extData = "app data";
			// These static fields are set before sendReq so they already hold this order when the
			// request goes out.
			WXPayEntryActivity.odcds = orderCodes;
			WXPayEntryActivity.payCallBack = payCallBack;
			api.sendReq(req);
			activity.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public interface IPayCallBack {
		public void paySuccess();

		public void payFail();

		public void payCancel();
	}
}
