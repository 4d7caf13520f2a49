/*
 * Shows one order's details, fetched from the server by the "id" intent extra, and offers up to
 * three action buttons chosen by the server. onCreate binds the views and a goods-list adapter,
 * then calls load(). load's callback refills dataList, fills the address, order and totals fields,
 * builds the promotion text, and turns each code in the comma-separated "opsts" field into a
 * button label and click handler. Cancel, sign-for and pay ask for confirmation, call the server,
 * and on success call myNotify(), which reloads the whole screen. Payment runs through the Alipay
 * SDK on a background AsyncTask, and the outcome is then reported back to the server.
 */
package com.quariren.cszs.my;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.adapter.MyBaseAdapter;
import com.quariren.cszs.config.Configuration;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.shopingcard.PayResult;
import com.quariren.cszs.util.DialogUtil;
import com.quariren.cszs.control.ListViewFuns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfo extends BaseActivity {
	/**
	 * These fields are filled from the "_adi" and "_odi" objects of the detail response. Inside
	 * processResp a local String cx hides the field cx, so that code reaches the field as
	 * OrderInfo.this.cx.
	 */
	TextView name,phone,address,ddh,jysj,zwsd,zffs,cpmny,fptt,bz,cx,ptgdesc,gdtol,tolmny,spn;
	ImageView state,call_shop;
	Button button1,button2,button3;
	/**
	 * Order id read from the launching intent and sent with every detail request. If the extra is
	 * absent, getStringExtra yields null, and that null is what load() sends.
	 */
	String id;
	MyBaseAdapter adapter;
	ListView listview;
	/**
	 * Backing rows for the goods list. Each map holds the keys gpurl, gdn, cp, pp, qut and desc
	 * that the adapter binds. load() clears the list and refills it each time.
	 */
	List<Map<String,Object>> dataList=new ArrayList<Map<String,Object>>();
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.order_info_);
		 setTopText("订单详情");
		 setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OrderInfo.this.finish();
				}
			});
		 id=this.getIntent().getStringExtra("id");
		 name=(TextView)findViewById(R.id.name);
		 phone=(TextView)findViewById(R.id.phone);
		 address=(TextView)findViewById(R.id.address);
		 ddh=(TextView)findViewById(R.id.ddh);
		 jysj=(TextView)findViewById(R.id.jysj);
		 zwsd=(TextView)findViewById(R.id.zwsd);
		 zffs=(TextView)findViewById(R.id.zffs);
		 cpmny=(TextView)findViewById(R.id.cpmny);
		 fptt=(TextView)findViewById(R.id.fptt);
		 bz=(TextView)findViewById(R.id.bz);
		 cx=(TextView)findViewById(R.id.cx);
		 state=(ImageView)findViewById(R.id.state);
		 ptgdesc=(TextView)findViewById(R.id.ptgdesc);
		 gdtol=(TextView)findViewById(R.id.gdtol);
		 tolmny=(TextView)findViewById(R.id.tolmny);
		 spn=(TextView)findViewById(R.id.spn);
		 button1=(Button)findViewById(R.id.button1);
		 button2=(Button)findViewById(R.id.button2);
		 button3=(Button)findViewById(R.id.button3);
		 call_shop=(ImageView)findViewById(R.id.call_shop);
		 
		 listview=(ListView)findViewById(R.id.listview);
		 // The key array and the view-id array pair up by index. For example, "gpurl" is bound to
		 // R.id.icon, "qut" to R.id.count and "desc" to R.id.type.
		 adapter=new MyBaseAdapter(this,
					dataList, R.layout.order_info_item,
					new String[]{"gpurl","gdn","cp","pp","qut","desc"},
					new int[]{R.id.icon,R.id.name,R.id.cp,R.id.pp,R.id.count,R.id.type}){

				// Empty override, so each row shows only what the key-to-view binding sets.
				@Override
				public void iniview(View view,int position,List<? extends Map<String, ?>> data) {
				}
		 };
		 
		 adapter.setViewBinder();
		 listview.setAdapter(adapter);
		 load();
	 }
	 
	 /**
	  * Raw "_gdlst" array text from the last successful load, passed to the evaluation screen by
	  * evaPay. It stays an empty string until a load succeeds.
	  */
	 String gJson="";
	 
	 /**
	  * Requests the order detail for id and renders it. It runs once from onCreate and again after
	  * each successful action through myNotify.
	  */
	 private void load(){
		 new DataUtil().OrderDetail1(id, new TaskCallback(){
			 @Override
			 public void start() {
			 }
			 @Override
			 public void processResp(String resp) {
				 JSONObject obj;
				try {
					obj = new JSONObject(resp);
					// The list is emptied and the adapter notified before the result code is
					// checked. A non-zero result or a parse error after this point leaves the
					// goods list empty while the text fields keep their earlier values.
					dataList.clear();
					adapter.notifyDataSetChanged();
					int result=obj.getInt("result");
					if(result==0){
						obj=obj.getJSONObject("data");
						JSONObject _adi=obj.getJSONObject("_adi");
						JSONObject _odi=obj.getJSONObject("_odi");
						JSONArray  array=obj.getJSONArray("_gdlst");
						JSONArray _gflst=obj.getJSONArray("_gflst");
						gJson=obj.getString("_gdlst");
						for(int i=0;i<array.length();i++){
							Map<String, Object> tm=new HashMap<String, Object>();
							tm.put("gdn", array.getJSONObject(i).getString("gdn"));
							// Example: qut "3" shows as "X 3". pp "12.5" with unit "斤" shows as
							// "￥12.5/斤", and cp is built the same way.
							tm.put("qut", "X " + array.getJSONObject(i).getString("qut"));
							tm.put("gpurl", array.getJSONObject(i).getString("gpurl"));
							tm.put("pp", "￥" + array.getJSONObject(i).getString("pp")
									+ "/" + array.getJSONObject(i).getString("unit"));
							tm.put("cp", "￥" + array.getJSONObject(i).getString("cp")
									+ "/" + array.getJSONObject(i).getString("unit"));
							tm.put("desc", array.getJSONObject(i).getString("desc"));
							dataList.add(tm);
						}
						adapter.notifyDataSetChanged();
						// Runs after notifyDataSetChanged, so it works on the refreshed rows.
						ListViewFuns.SetListViewHeight(listview);
						name.setText(_adi.getString("pes"));
						phone.setText(_adi.getString("pho"));
						address.setText(_adi.getString("addr"));
						String _spn = _odi.getString("spn");
						spn.setText(_spn);
						ddh.setText(_odi.getString("odcode"));
						jysj.setText(_odi.getString("odtm"));
						zwsd.setText(_odi.getString("arvtime"));
						zffs.setText(_odi.getString("paytpn"));
						// paytpn is read a second time only to pick the text colour. Any value
						// containing "支付宝" gets the first colour, and every other value gets the
						// second.
						String paytpn=(String) _odi.get("paytpn");
						if(paytpn.indexOf("支付宝")>-1){
							zffs.setTextColor(0xfff94301);
						}else{
							zffs.setTextColor(0xff929292);
						}	
						cpmny.setText("-￥"+_odi.getString("cpmny"));
						fptt.setText(_odi.getString("invhed"));
						bz.setText(_odi.getString("remark"));
						ptgdesc.setText("+￥"+_odi.getString("postage"));
						gdtol.setText( "商品：" + _odi.getString("gdtol") + "件");
						tolmny.setText("+￥"+_odi.getString("paymny"));
						// Joins every "gfmsg" entry with "<br />" between entries but not after
						// the last. For example, two messages A and B give "A<br />B", which
						// Html.fromHtml renders as two lines. An empty array gives an empty
						// string.
						String cx="";
						for(int i=0;i<_gflst.length();i++){
							if(!cx.equals("")){
								cx+="<br />";
							}
							cx+=_gflst.getJSONObject(i).getString("gfmsg");
						}
						// All three buttons are hidden first, so after a reload only the ones
						// named in the current opsts reappear.
						button1.setVisibility(View.GONE);
						button2.setVisibility(View.GONE);
						button3.setVisibility(View.GONE);
						final TextView[] btns={button1,button2,button3};
						final String opsts=_odi.getString("opsts");
						// Example: opsts "1,2,3" splits into three codes, giving button1 cancel,
						// button2 pay and button3 contact merchant. The loop stops at a fourth
						// code (ti > 2) or at an empty element. An empty opsts splits to a single
						// empty string, so no button is shown.
						String[] aopsts=opsts.split(",");
						int ti=0;
						final String distel=_odi.getString("distel");
						final String sptel=_odi.getString("sptel");
						final String odid=_odi.getString("odcode");
						// The shop icon always dials sptel, whichever codes opsts contains.
						call_shop.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								callMerchant(sptel);
							}
						});
						for(String sopst:aopsts){
							if(ti>2 || sopst.equals("")){
								break;
							}
							
							if(sopst.equals("1")){
								btns[ti].setText("取消订单");
								btns[ti].setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										//取消订单
										cancelOrder(odid);
									}
								});
							}else if(sopst.equals("2")){
								btns[ti].setText("订单付款");
								btns[ti].setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										//订单付款
										
										payOrder(odid);
									}
								});
							}else if(sopst.equals("3")){
								btns[ti].setText("联系商家");
								btns[ti].setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										//联系商家
										callMerchant(sptel);
									}
								});
							}else if(sopst.equals("4")){
								btns[ti].setText("联系配送");
								btns[ti].setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										//联系配送
										callDistribution(distel);
									}
								});
							}else if(sopst.equals("5")){
								btns[ti].setText("申请售后");
								btns[ti].setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										//申请售后
										customService(odid);
									}
								});
							}else if(sopst.equals("6")){
								btns[ti].setText("订单签收");
								btns[ti].setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										//订单签收
										signPay(odid);
									}
								});
							}else if(sopst.equals("7")){
								btns[ti].setText("订单评价");
								btns[ti].setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										//订单评价
										evaPay(odid);
									}
								});
							}else if(sopst.equals("8")){
								btns[ti].setText("再次购买");
								btns[ti].setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										//再次购买
										addCart(odid);
									}
								});
							}else if(sopst.equals("9")){
								btns[ti].setText("联系平台");
								btns[ti].setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										//联系平台
										callPlatform();
									}
								});
							}
							// ti is the next free slot, so each matched code takes the next button
							// in order.
							btns[ti].setVisibility(View.VISIBLE);
							ti++;
						}
					
						OrderInfo.this.cx.setText(Html.fromHtml(cx));
						// State codes "2" to "6" each pick their own label drawable. Any other
						// value falls through to label7.
						String sstate=	_odi.getString("state");
						if(sstate.equals("2")){
							state.setBackgroundResource(R.drawable.label9);
						}else if(sstate.equals("3")){
							state.setBackgroundResource(R.drawable.label6);
						}else if(sstate.equals("4")){
							state.setBackgroundResource(R.drawable.label10);
						}else if(sstate.equals("5")){
							state.setBackgroundResource(R.drawable.label11);
						}else if(sstate.equals("6")){
							state.setBackgroundResource(R.drawable.label12);
						}else{
							state.setBackgroundResource(R.drawable.label7);
						}
					}

				} catch (JSONException e) {
					
				}
				
			}
			 // Empty, so a failed request leaves the screen showing whatever it showed before.
			 @Override
			 public void fail() {
				 
			 }
		 },this);
	 }

	 /**
	  * Asks for confirmation before cancelling. Only a message with what == 1 starts the
	  * CancelOrder request; any other value does nothing.
	  */
	 private void cancelOrder(final String odcode){
			DialogUtil.showDialogFromConfig(this, "提醒", "是否取消订单？", "放弃", "确定", new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if(msg.what==1){
							new DataUtil().CancelOrder(odcode, new TaskCallback() {
								Dialog dialog;
								@Override
								public void start() {
									// The progress dialog is created in start and dismissed in
									// both processResp and fail.
									dialog=DialogUtil.showProgressDialog(OrderInfo.this, "", "正在取消订单...");
								}
								@Override
								public void processResp(String resp) {
									dialog.dismiss();
									try {
										JSONObject obj=new JSONObject(resp);
										// Result 0 reloads the screen so the state label and
										// buttons match the cancelled order. Otherwise "data"
										// holds the message text shown in the toast.
										if(obj.getInt("result")==0){
											myNotify();
										}else{
											Toast.makeText(OrderInfo.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
									}
								}

								@Override
								public void fail() {
									dialog.dismiss();
								}
							}, OrderInfo.this);
					}
				}
			});
		 }
	 
		/**
		 * Two-step payment. After confirmation, OrderPay returns the payment string "ali_pm" under
		 * "data", which is then handed to pay() together with the order code.
		 */
		private void payOrder(final String odcode) {
			DialogUtil.showDialogFromConfig(this, "提醒", "是否立即付款？", "取消", "确定", new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if(msg.what==1){
							new DataUtil().OrderPay(odcode, new TaskCallback() {
								Dialog dialog;
								@Override
								public void start() {
									dialog=DialogUtil.showProgressDialog(OrderInfo.this, "", "正在付款...");
								}
	
								@Override
								public void processResp(String resp) {
									dialog.dismiss();
									try {
										JSONObject obj=new JSONObject(resp);
										if(obj.getInt("result")==0){
											String ali_pm=obj.getJSONObject("data").getString("ali_pm");
											pay(ali_pm, odcode);
										}else{
											Toast.makeText(OrderInfo.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
									}
								}
	
								@Override
								public void fail() {
									dialog.dismiss();
								}
							}, OrderInfo.this);
					}
				}
			});
		}
		
		/**
		 * After confirmation, sends the order code to AddShoppingCart4Order. Success shows a toast
		 * and does not reload the screen.
		 */
		private void addCart(final String odcode){
			DialogUtil.showDialogFromConfig(this, "提醒", "添加到购物车？", "取消", "确定", new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if(msg.what==1){
							new DataUtil().AddShoppingCart4Order(odcode, new TaskCallback() {
								Dialog dialog;
								@Override
								public void start() {
									dialog=DialogUtil.showProgressDialog(OrderInfo.this, "", "正在添加...");
								}
	
								@Override
								public void processResp(String resp) {
									dialog.dismiss();
									try {
										JSONObject obj=new JSONObject(resp);
										if(obj.getInt("result")==0){
											Toast.makeText(OrderInfo.this, "添加成功", Toast.LENGTH_SHORT).show();
										}else{
											Toast.makeText(OrderInfo.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
									}
								}
	
								@Override
								public void fail() {
									dialog.dismiss();
								}
							}, OrderInfo.this);
					}
				}
			});
		}
	 
	 /**
	  * ACTION_DIAL opens the dialer with the number filled in but does not place the call. Here
	  * the number is Configuration.servicetel.
	  */
	 private void callPlatform(){
		 Intent intent=new Intent(Intent.ACTION_DIAL);
		 Uri data = Uri.parse("tel:" + Configuration.servicetel);
		 intent.setData(data);
		 startActivity(intent);
	 }
	 
	 /**
	  * Dials the merchant number sptel taken from the last loaded detail.
	  */
	 private void callMerchant(String phone){
		 Intent intent=new Intent(Intent.ACTION_DIAL);
		 Uri data = Uri.parse("tel:" + phone);
		 intent.setData(data);
		 startActivity(intent);
	 }
	 
	 /**
	  * Dials the delivery number distel taken from the last loaded detail.
	  */
	 private void callDistribution(String phone){
		 Intent intent=new Intent(Intent.ACTION_DIAL);
		 Uri data = Uri.parse("tel:" + phone);
		 intent.setData(data);
		 startActivity(intent);
	 }
	 
	 /**
	  * Opens CustomService with the order code as the "oid" extra.
	  */
	 private void customService(String oid){
		 Intent intnet=new Intent(this,CustomService.class);
		 intnet.putExtra("oid", oid);
		 startActivity(intnet);
	 }
	 /**
	  * After confirmation, calls ConfirmReceipt and, on result 0, reloads so the new state and
	  * buttons appear.
	  */
	 private void signPay(final String odcode) {
			DialogUtil.showDialogFromConfig(this, "提醒", "是否签收？", "取消", "确定", new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if(msg.what==1){
							new DataUtil().ConfirmReceipt(odcode, new TaskCallback() {
								Dialog dialog;
								@Override
								public void start() {
									dialog=DialogUtil.showProgressDialog(OrderInfo.this, "", "正在签收...");
								}
	
								@Override
								public void processResp(String resp) {
									dialog.dismiss();
									try {
										JSONObject obj=new JSONObject(resp);
										if(obj.getInt("result")==0){
											myNotify();
										}else{
											Toast.makeText(OrderInfo.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
									}
								}
	
								@Override
								public void fail() {
									dialog.dismiss();
								}
							}, OrderInfo.this);
					}
				}

			});
		}
			/**
			 * Opens AppriseActivity with the order code and the goods JSON kept by the last load.
			 */
			private void evaPay(final String odcode) {
				Intent intnet=new Intent(this,AppriseActivity.class);
				intnet.putExtra("oid", odcode);
				intnet.putExtra("json", gJson);
				startActivity(intnet);
			}
		/**
		 * PayTask.pay blocks, so it runs in doInBackground. The progress dialog is shown in
		 * onPreExecute and dismissed in onPostExecute on the main thread. The outcome is reported
		 * through PayNotify: "0" for status 9000, "-2" for 6001 and "-1" for any other status.
		 * PayNotify's callbacks ignore the server's reply.
		 */
		private void pay(final String info,final String odcds){
			AsyncTask<Void, Void,String> task=new AsyncTask<Void, Void, String>(){
				Dialog dialog;
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					dialog=DialogUtil.showProgressDialog(OrderInfo.this, "", "正在付款...");
				}
				@Override
				protected String doInBackground(Void... params) {
					PayTask alipay = new PayTask(OrderInfo.this);
					String result = alipay.pay(info);
					return result;
				}
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// PayResult splits the raw SDK result string into the status code and the memo
					// text that the failure toasts show.
					PayResult payResult = new PayResult(result);
					String resultInfo = payResult.getMemo();
					
					String resultStatus = payResult.getResultStatus();
					// resultStatus 为“9000”代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						Toast.makeText(OrderInfo.this, "支付成功", Toast.LENGTH_SHORT).show();
						myNotify();
						new DataUtil().PayNotify(odcds, "0", new TaskCallback(){
							@Override
							public void start() {
							}
							@Override
							public void processResp(String resp) {
							}
							@Override
							public void fail() {
							}
						}, OrderInfo.this);
						myNotify();
					} else {
						if(TextUtils.equals(resultStatus, "6001")){
							Toast.makeText(OrderInfo.this, resultInfo, Toast.LENGTH_SHORT).show();
							new DataUtil().PayNotify(odcds, "-2", new TaskCallback(){
								@Override
								public void start() {
								}
								@Override
								public void processResp(String resp) {
								}
								@Override
								public void fail() {
								}
							}, OrderInfo.this);
						}else{
							new DataUtil().PayNotify(odcds, "-1", new TaskCallback(){
								@Override
								public void start() {
								}
								@Override
								public void processResp(String resp) {
								}
								@Override
								public void fail() {
								}
							}, OrderInfo.this);
							Toast.makeText(OrderInfo.this, resultInfo, Toast.LENGTH_SHORT).show();
						}
					}
					// Reached after every branch, so the progress dialog always closes once a
					// result arrives.
					dialog.dismiss();
				}
			};
			task.execute();
		}
		/**
		 * Refreshes the screen by running load() again, which re-reads state, buttons and totals
		 * from the server.
		 */
		private void myNotify() {
			load();
		}
}
