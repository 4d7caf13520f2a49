/*
 * Shows the result of a WeChat payment. onCreate and onNewIntent hand the launching intent to the
 * IWXAPI, which calls back onResp. onResp sends the payment's error code, together with the static
 * odcds, to the server through DataUtil.PayNotify. It then sets the pay_result screen's title,
 * image and button according to whether the code is 0, -1 or -2. The static ifstart decides
 * whether the failure and cancel buttons also open MainTabActivity.
 */
package com.zj.foot_city.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.MainTabActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.util.PayUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler{
	
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;
	public static PayUtil.IPayCallBack payCallBack;
	/**
	 * When false, the failure or cancel button only finishes this screen without opening
	 * MainTabActivity; each such click resets it to true, so a false value affects only one click.
	 */
	public static boolean ifstart=true;
		
	/**
	 * Passed as the first argument of PayNotify, so it must be set before a payment response
	 * arrives.
	 */
	public static String odcds;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pay_result);
		
		// Looked up before handleIntent because onResp, invoked from handleIntent, writes to these
		// views.
		img=(ImageView) findViewById(R.id.img);
		button=(Button) findViewById(R.id.button);
    	
    	api = WXAPIFactory.createWXAPI(this, APP_ID);
    	api.handleIntent(getIntent(), this);
    	
    	setLeftButton(R.drawable.tit_back, new OnClickListener() {
			
			@Override
			public void onClick(View v) {


		        WXPayEntryActivity.this.finish();
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent() returning the latest intent after the activity is reused.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	String type;
	Button button;
	ImageView img;
	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		
		// 5: response type of a WeChat payment
		if(resp.getType()==5){

			
			// 通知服务器支付结果
			DataUtil data = new DataUtil();
			// Runs for every payment response, whatever the code; the callbacks are empty, so the
			// server's reply or failure is ignored.
			data.PayNotify(odcds, resp.errCode+"", new TaskCallback() {
				
				@Override
				public void start() {
					
				}
				
				@Override
				public void processResp(String resp) {
					
				}
				
				@Override
				public void fail() {
					
				}
			}, WXPayEntryActivity.this);
			
			
			// An errCode of 0 becomes "0" and selects the success branch. Any code other than 0,
			// -1 or -2 leaves the layout unchanged.
			type=resp.errCode+"";
			if(type.equals("0")){
				setTopText("付款成功");
				img.setImageResource(R.drawable.null_bg3);
				button.setText("返回首页");
				button.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						
				    	Intent i = new Intent(WXPayEntryActivity.this,MainTabActivity.class);
				    	startActivity(i);
						
						finish();
					}
				});
				//支付成功
			}else if(type.equals("-1")){
				setTopText("付款失败");
				img.setImageResource(R.drawable.null_bg4);
				button.setText("订单列表");
				button.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(ifstart)
						{						
							Intent i = new Intent(WXPayEntryActivity.this,MainTabActivity.class);
							startActivity(i);
						}
						ifstart=true;
						finish();
					}
				});
				// 支付失败
			}else if(type.equals("-2")){
				setTopText("取消付款");
				img.setImageResource(R.drawable.null_bg4);
				button.setText("订单列表");
				button.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(ifstart)
						{
							Intent i = new Intent(WXPayEntryActivity.this,MainTabActivity.class);
							startActivity(i);
						}
						ifstart=true;
						finish();
					}
				});
			}
			
		}
	}
}
