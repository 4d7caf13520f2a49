/*
 * Shows one information item whose id comes from the launching intent. It fetches the detail and
 * loads the returned content URL into a WebView. It shows either a buy area or a share area,
 * depending on the item's purchase state. A purchase runs from the buy click through a confirm
 * dialog to PayInformation, then to BuyInformation, and either reloads the page or hands order
 * codes to PayUtil. Each request goes through DataUtil with a TaskCallback: start opens a progress
 * dialog that processResp or fail later dismisses.
 */
package com.quariren.cszs.information;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.util.DialogUtil;
import com.quariren.cszs.util.PayUtil;
import com.quariren.cszs.util.ShareUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class InformationDetailActivity extends BaseActivity{

	WebView webView;
	TextView mMsg;
	LinearLayout mBuyLayout, mShareLayout;
	String infoId;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information_detail);

		setTopText("资讯");

		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		webView = (WebView)findViewById(R.id.webView);
		mMsg = (TextView)findViewById(R.id.tv_msg);
		mBuyLayout = (LinearLayout)findViewById(R.id.layout_buy);
		mShareLayout = (LinearLayout)findViewById(R.id.layout_share);
		
		// Returning true after loading the URL here keeps every followed link inside this WebView.
		webView.setWebViewClient(new WebViewClient() {
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        view.loadUrl(url);
		        return true;
		    }
		});
		
		// getStringExtra returns null when the extra is absent, and that null is passed on to the
		// request.
		infoId = getIntent().getStringExtra("infoId");
		
		loadData();
	}
	
	private void loadData() {
		DataUtil _data = new DataUtil();
		_data.GetInformationDetail(infoId, new TaskCallback() {
			// The dialog is only assigned in start, so DataUtil must call start before processResp
			// or fail, which both dismiss it.
			Dialog dialog;
			
			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(InformationDetailActivity.this, "", "正在加载中...");
			}

			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				JSONObject json;
				try {
					json = new JSONObject(resp);
					if(json.getInt("result") == 0)
					{
						json = json.getJSONObject("data");
						// This is final so the click listeners below can read it later, when the
						// user taps.
						final JSONObject info = json.getJSONObject("_info");

						String url =  info.getString("content");
						webView.loadUrl(url);
						
						String  msg = info.getString("msg");
						mMsg.setText(msg);
						
						// Any state other than "0" is treated as purchased.
						if("0".equals(info.getString("state").toString())){ // 未购买
							mShareLayout.setVisibility(View.GONE);
							mBuyLayout.setVisibility(View.VISIBLE);
							mBuyLayout.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									try {
										// This shadows the field and uses the id returned in the
										// response.
										final String infoId = info.getString("infoid");	
										final String infoTitle = info.get("title").toString();
										final String infoPrice = info.get("price").toString();	
										
										// A non-numeric avapagnum throws here, and the catch below
										// swallows it, so the click does nothing.
										int num = Integer.parseInt(info.get("avapagnum").toString());
										if(num > 0)
										{
											// With avapagnum above zero, confirming (what == 1)
											// buys with isPackage true, which skips the pay-info
											// request.
											DialogUtil.showDialogFromConfig(InformationDetailActivity.this, "确认", "确定购买此资讯？\r\n", "取消", "立即购买", new Handler(){
												 @Override
												public void handleMessage(Message msg) {							
													super.handleMessage(msg);
													if ( msg.what== 1) {
														PayInformation(infoId, infoTitle, infoPrice, true);
													}
												}
											});
										}
										else {
											// Here what == 0 starts a single purchase through the
											// pay dialog, and what == 1 opens the package screen
											// instead.
											DialogUtil.showDialogFromConfig(InformationDetailActivity.this, "提醒", "购买资讯后所有用户均可看到您的新闻，<Br>还有更优惠的套餐包哦！", "我要单买", "立即购买套餐包", new Handler(){
												 @Override
												public void handleMessage(Message msg) {							
													super.handleMessage(msg);
													if (msg.what == 0) {
														PayInformation(infoId, infoTitle, infoPrice, false);
													}
													else if ( msg.what== 1) {
														startActivity(new Intent(InformationDetailActivity.this, InformationPackageActivity.class));
													}
												}
											});
										}
									} catch (Exception e) {
									}
								}
							});
						}
						else { // 已购买
							mShareLayout.setVisibility(View.VISIBLE);
							mBuyLayout.setVisibility(View.GONE);
							
							mShareLayout.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									try {
										// The share fields are read at click time; a missing key
										// throws and is silently ignored.
										ShareUtil.showShare(InformationDetailActivity.this, 
												info.get("sharetitle").toString(), 
												info.get("sharetext").toString(), 
												info.get("shareurl").toString(), 
												info.get("sharepic").toString());
									} catch (Exception e) {
									}
									
								}
							});
						}
					}
				} 
				catch (JSONException e) {
				}
			}

			@Override
			public void fail() {
				// On failure only the dialog is closed, so the layouts keep their layout-file
				// visibility.
				dialog.dismiss();
			}
		}, this);
	}
	

	// 获取咨询支付信息
	private void PayInformation(final String infoId, final String infoTitle, final String infoPrice, final boolean isPackage)
	{
		// A package purchase needs no pay method, so it goes straight to BuyInformation with an
		// empty pay type.
		if(isPackage){
			BuyInformation(infoId, "", true);
			return;
		}
		
		DataUtil _data = new DataUtil();
		_data.GetInformationPayInfo(infoId, new TaskCallback() {
			Dialog dialog;
			
			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(InformationDetailActivity.this, "", "");
			}

			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				JSONObject json;
				try {
					json = new JSONObject(resp);
					// Unlike loadData, this compares result as a string.
					if(json.getString("result").equals("0")) {
						json = json.getJSONObject("data");
						// Both values go unchanged to the pay dialog, which reports the user's
						// choice back through the handler.
						final String upaytps = json.getString("upaytps");
						final String payType = json.getString("paytp");
						DialogUtil.showPayDialog(InformationDetailActivity.this, infoTitle, infoPrice, upaytps, payType, new Handler(){
							 @Override
							public void handleMessage(Message msg) {							
								super.handleMessage(msg);
								// The chosen pay type arrives as msg.what.
								BuyInformation(infoId, msg.what + "", false);
							}
						});
					}
					else {
						// When result is not "0", data holds a message that is shown as a toast.
						Toast.makeText(InformationDetailActivity.this, json.getString("data"), Toast.LENGTH_SHORT).show();
					}
				} 
				catch (JSONException e) {
				}
			}

			@Override
			public void fail() {
				dialog.dismiss();
			}
		}, this);
	}
	
	
	/**
	 * Submits the purchase. For a package or pay type "1" it reloads the page on success; for "2"
	 * or "3" it passes the returned order codes and payment parameters to PayUtil.
	 */
	private void BuyInformation(String infoId, final String payType, final boolean isPackage)
	{
		DataUtil _data = new DataUtil();
		_data.BuyInformation(infoId, payType, isPackage, new TaskCallback() {
			Dialog dialog;
			
			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(InformationDetailActivity.this, "", "");
			}

			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				JSONObject json;
				try {
					json = new JSONObject(resp);
					if(json.getString("result").equals("0")) {
						// A package or balance purchase finishes here, so the page is reloaded to
						// show the updated state.
						if(isPackage || payType.equals("1")){
							Toast.makeText(InformationDetailActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
							loadData();
						}
						else {
							// For the remaining pay types, data carries the order codes plus a
							// parameter specific to each payment method.
							json = json.getJSONObject("data");
							final String odcds = json.getString("ordercodes");
							// Pay types other than "2" or "3" read ordercodes but start no
							// payment.
							if(payType.equals("2")){
								String ali_pm =  json.getString("ali_pm");
								PayUtil.AliPay(InformationDetailActivity.this, ali_pm, odcds, null);
							} else if(payType.equals("3"))
							{
								String wx_pm =  json.getString("wx_pm");
								PayUtil.WxPay(InformationDetailActivity.this, wx_pm, odcds, null);
							}
						}
					}
					else {
						// On a non-zero result the server text in data is shown and nothing is
						// reloaded.
						Toast.makeText(InformationDetailActivity.this, json.getString("data"), Toast.LENGTH_SHORT).show();
					}
				} 
				catch (JSONException e) {
				}
			}

			@Override
			public void fail() {
				dialog.dismiss();
			}
		}, this);
	}
	
}
