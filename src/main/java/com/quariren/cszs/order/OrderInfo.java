/*
 * Shows one order's details, loaded from the server by the "id" intent extra, and turns the
 * order's allowed operations into up to four action buttons. onResume calls load, whose
 * DataUtil.OrderDetail callback fills the goods list, address, payment and amount fields, gift
 * text and state badge. Each action either opens another screen or the dialer, or asks for
 * confirmation through a DialogUtil dialog whose Handler proceeds only on what==1 and then sends a
 * DataUtil request. Those request callbacks show a progress dialog in start and dismiss it in
 * processResp or fail. On a zero result most actions call myNotify, which reruns load so the
 * fields and buttons match the server's new order data.
 */
package com.quariren.cszs.order;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.adapter.MyBaseAdapter;
import com.quariren.cszs.config.Configuration;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.util.DialogUtil;
import com.quariren.cszs.util.JSonPrase;
import com.quariren.cszs.control.ListViewFuns;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfo extends BaseActivity{
	TextView name;
	TextView phone;
	TextView address;
	TextView spn;
	TextView jysj;
	TextView ddh;
	TextView bz;
	TextView fptt;
	TextView tolmny;
	TextView ptgdesc;
	TextView gdtol;
	TextView sxsp2;
	TextView sxsp1;
	TextView sxsp;
	TextView zffs;
	TextView cpmny;
	/**
	 * Raw text of the _gdlst array from the last successful load.
	 */
	String gJson="";
	TextView cx;
	ImageView state;
	ListView listview;
	/**
	 * Rows shared with the adapter; load clears and refills this same list, so the adapter sees
	 * changes after notifyDataSetChanged.
	 */
	List<Map<String,Object>> dataList=new ArrayList<Map<String,Object>>();
	/**
	 * Minute precision: the delay time shown for confirmation and the one sent to the server are
	 * both formatted here, so seconds are dropped from both.
	 */
	private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	MyBaseAdapter adapter;
	Button button1;
	Button button2;
	Button button3;
	Button button4;	
	/**
	 * Order id from the launching intent, used by load and by the delay request in
	 * MySlideDateTimeListener.
	 */
	String id;
	ImageView call_shop;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_info);
		setTopText("订单详情");
		setLeftButton(R.drawable.tit_back, new OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		id=getIntent().getStringExtra("id");
		
		name =(TextView) findViewById(R.id.name);
		phone =(TextView) findViewById(R.id.phone);		
		address =(TextView) findViewById(R.id.address);
		ddh =(TextView) findViewById(R.id.ddh);
		jysj =(TextView) findViewById(R.id.jysj);
		sxsp =(TextView) findViewById(R.id.sxsp);
		zffs =(TextView) findViewById(R.id.zffs);
		cpmny =(TextView) findViewById(R.id.cpmny);
		fptt =(TextView) findViewById(R.id.fptt);
		bz =(TextView) findViewById(R.id.bz);	
		cx =(TextView) findViewById(R.id.cx);
		state =(ImageView) findViewById(R.id.state);
		sxsp1 =(TextView) findViewById(R.id.sxsp1);
		sxsp2 =(TextView) findViewById(R.id.sxsp2);
		ptgdesc =(TextView) findViewById(R.id.ptgdesc);
		gdtol =(TextView) findViewById(R.id.gdtol);
		tolmny =(TextView) findViewById(R.id.tolmny);	
		spn =(TextView) findViewById(R.id.spn);
		button1 =(Button) findViewById(R.id.button1);
		button2 =(Button) findViewById(R.id.button2);
		button3 =(Button) findViewById(R.id.button3);
		button4 =(Button) findViewById(R.id.button4);
		call_shop=(ImageView) findViewById(R.id.call_shop);
		
		listview = (ListView) findViewById(R.id.listview);
		
		// The key and view-id arrays pair by position: gpurl to icon, gdn to name, cp to cp, pp to
		// pp, qut to count and desc to type.
		adapter=new MyBaseAdapter(this, dataList, R.layout.order_info_item, new String[]{"gpurl","gdn","cp","pp","qut","desc"}, new int[]{R.id.icon,R.id.name,R.id.cp,R.id.pp,R.id.count,R.id.type}){
			@Override
			public void iniview(View view, int position, List<? extends Map<String, ?>> data) {
				
			}					
		};
		adapter.setViewBinder();
		listview.setAdapter(adapter);
	}
	
	/**
	 * Reloading on every resume means returning from OrderAppoint, DistributionActivity or the
	 * dialer shows the order's current state.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		load();
	}
	
	/**
	 * The whole screen is rebuilt from one OrderDetail response; a non-zero result or a
	 * JSONException leaves the fields from the previous load in place.
	 */
	private void load(){
		new DataUtil().OrderDetail(id,new TaskCallback() {
			@Override
			public void start() {

			}

			@Override
			public void processResp(String resp) {				
				try {
					JSONObject obj = new JSONObject(resp);
					// The list is emptied before the result is checked, so a failed response shows
					// no goods while other fields keep their old text.
					dataList.clear();
					adapter.notifyDataSetChanged();
					if (obj.getInt("result") == 0) {
						obj = obj.getJSONObject("data");
						JSONObject _adi = obj.getJSONObject("_adi");
						JSONObject _odi = obj.getJSONObject("_odi");
						JSONArray array = obj.getJSONArray("_gdlst");
						JSONArray _gflst=obj.getJSONArray("_gflst");
						gJson=obj.getString("_gdlst");
						// This local shadows the cx TextView field, which is why the field is
						// reached through OrderInfo.this.cx further down.
						String cx="";
						// Each goods row gets display-ready strings: qut "3" becomes "X 3", and cp
						// "12.5" with unit "kg" becomes "12.5/kg"; pp is built the same way.
						for (int i = 0; i < array.length(); i++) {
							Map<String, Object> tm = new HashMap<String, Object>();
							tm.put("gdn", array.getJSONObject(i).getString("gdn"));
							tm.put("desc", array.getJSONObject(i).getString("desc"));
							tm.put("qut", "X "+array.getJSONObject(i).getString("qut"));
							tm.put("gpurl", array.getJSONObject(i).getString("gpurl"));
							tm.put("pp", array.getJSONObject(i).getString("pp")+"/"+array.getJSONObject(i).getString("unit"));
							tm.put("cp", array.getJSONObject(i).getString("cp")+"/"+array.getJSONObject(i).getString("unit"));
							dataList.add(tm);
						}
						adapter.notifyDataSetChanged();
						// Called after the rows are in place and the adapter notified, so it works
						// on the new row set.
						ListViewFuns.SetListViewHeight(listview);

						name.setText(_adi.getString("pes"));
						phone.setText(_adi.getString("pho"));
						address.setText(_adi.getString("addr"));
						// Wrapped in its own try so a missing buyn key only skips this field
						// instead of sending the outer catch past every later step.
						try {
							String spn=_odi.getString("buyn");
							OrderInfo.this.spn.setText(spn);
						}catch (Exception e) {
							e.printStackTrace();
						}
						
						ddh.setText(_odi.getString("odcode"));
						jysj.setText(_odi.getString("odtm"));
						// With dtn "A" and dtmy "8" the summary reads "A(8)"; an empty dtn leaves
						// it blank, while sxsp1 and sxsp2 below still show the raw parts.
						String dtn=_odi.getString("dtn");
						String dtmy=_odi.getString("dtmy");
						String dtnmy="";
						if(!"".equals(dtn)){
							dtnmy=dtn+"("+dtmy+")";
						}						
						sxsp.setText(dtnmy);
						zffs.setText(_odi.getString("paytpn"));
						String s=(String) _odi.get("paytpn");
						// Fully opaque ARGB color for the payment method text.
						zffs.setTextColor(0xfff94301);
						cpmny.setText("-￥"+_odi.getString("cpmny"));
						fptt.setText(_odi.getString("invhed"));
						set(_odi);
						bz.setText(_odi.getString("remark"));					
						sxsp1.setText(dtn);
						sxsp2.setText("+￥"+dtmy);
						ptgdesc.setText("+￥"+_odi.getString("postage"));
						gdtol.setText("商品："+_odi.getString("gdtol")+"件");	
						tolmny.setText("+￥"+_odi.getString("paymny"));
						// Gift lines are joined with HTML line breaks, e.g. prn "a" and "b" give
						// "a<br />b", rendered by Html.fromHtml further down.
						for(int i=0;i<_gflst.length();i++){
							if(!cx.equals("")){
								cx=cx+"<br />";
							}
							cx=cx+_gflst.getJSONObject(i).getString("prn");
						}
						
						// Hiding all four first keeps buttons from an earlier load from staying
						// visible when the order now allows fewer operations.
						button1.setVisibility(View.GONE);
						button2.setVisibility(View.GONE);
						button3.setVisibility(View.GONE);
						button4.setVisibility(View.GONE);
						
						// Index of the next button to fill; each comma-separated code in opsts
						// takes the next button in btns order, so "3,10" puts 取消订单 on button1 and
						// 联系买家 on button2.
						int ti=0;						
						Button[] btns={button1,button2,button3,button4};
						String opsts=_odi.getString("opsts");
						String[] aopsts=opsts.split(",");
						String mastel1="";
						// Read with get and a cast inside its own try, so a missing key or a
						// non-string value leaves the number empty.
						try {
							mastel1=(String) _odi.get("mastel");
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Final copies let the click listeners created below capture these values.
						final String mastel=mastel1;
						String buytel=(String) _odi.get("buytel");
						// Same key as buytel, so the call_shop icon dials the buyer's number.
						final String sptel=_odi.getString("buytel");
						final String odid=_odi.getString("odcode");
						call_shop.setOnClickListener(new OnClickListener() {							
							@Override
							public void onClick(View v) {
								evaPay(sptel);								
							}
						});
						
						// Every code, matched or not, makes the button at ti visible and advances
						// ti.
						for(String sopst:aopsts){
							if(sopst.equals("1")){
								btns[ti].setText("申请延后");
								btns[ti].setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										ApplyDelayed(odid);
									}
								});		
							}else if(sopst.equals("2")){
								btns[ti].setText("指派快递");
								btns[ti].setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										GiveGift(odid);
									}
								});	
							}else if(sopst.equals("3")){
								btns[ti].setText("取消订单");
								btns[ti].setOnClickListener(new OnClickListener() {									
									@Override
									public void onClick(View v) {
										callMerchant(odid);
									}
								});	
							}else if(sopst.equals("4")){
								btns[ti].setText("联系舵主");
								btns[ti].setOnClickListener(new OnClickListener() {									
									@Override
									public void onClick(View v) {
										callDistribution(mastel);
									}
								});	
							}else if(sopst.equals("5")){
								btns[ti].setText("配送信息");
								btns[ti].setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										customService(odid);
									}
								});	
							}else if(sopst.equals("6")){
								btns[ti].setText("订单发货");
								btns[ti].setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										signPay(odid);
									}
								});	
							}else if(sopst.equals("7")){
								btns[ti].setText("联系商家");
								btns[ti].setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										evaPay(buytel);
									}
								});	
							}else if(sopst.equals("8")){
								btns[ti].setText("订单结算");
								btns[ti].setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											// paym and coms are read from _odi at click time and
											// joined with <br /> for the HTML dialog; if either
											// key is missing the exception is swallowed and no
											// dialog opens.
											OrderInfo.this.addCart(odid,"订单金额"+_odi.getString("paym")+
													"<br />佣金金额"+_odi.getString("coms"));
										} catch (JSONException e) {

										}
									}
								});	
							}else if(sopst.equals("9")){
								btns[ti].setText("赠送红包");
								btns[ti].setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										callPlatform(odid);
									}
								});	
							}else if(sopst.equals("10")){
								btns[ti].setText("联系买家");
								btns[ti].setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										evaPay(buytel);
									}
								});	
							}else if(sopst.equals("11")){
								btns[ti].setText("联系平台");
								btns[ti].setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										callPlatform();
									}
								});	
							}else if(sopst.equals("12")){
								btns[ti].setText("订单打印");
								btns[ti].setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										print(odid);
									}
								});	
							}
							btns[ti].setVisibility(View.VISIBLE);
							ti++;
						}						
						OrderInfo.this.cx.setText(Html.fromHtml(cx));
						// States 2 to 8 each pick their own badge; any other value, including
						// missing mappings such as "1", falls back to label19.
						String sstate=_odi.getString("state");
						
						if(sstate.equals("2")){
							state.setBackgroundResource(R.drawable.label15);
						}else if(sstate.equals("3")){
							state.setBackgroundResource(R.drawable.label16);
						}else if(sstate.equals("4")){
							state.setBackgroundResource(R.drawable.label5);
						}else if(sstate.equals("5")){
							state.setBackgroundResource(R.drawable.label17);
						}else if(sstate.equals("6")){
							state.setBackgroundResource(R.drawable.label18);
						}else if(sstate.equals("7")){
							state.setBackgroundResource(R.drawable.label7);
						}else if(sstate.equals("8")){
							state.setBackgroundResource(R.drawable.label13);
						}else{
							state.setBackgroundResource(R.drawable.label19);
						}
					}
				} catch (JSONException e) {

				}
			}
			@Override
			public void fail() {

			}
		}, this);
	}
	
	
	//申请延后
	private void ApplyDelayed(final String odcode){		
		// The picker starts at the current time and cannot go earlier; the chosen time is handled
		// by MySlideDateTimeListener, which sends the activity's id field in its request.
		new SlideDateTimePicker.Builder(getSupportFragmentManager())
        .setListener(new MySlideDateTimeListener(0))
        .setInitialDate(new Date())
        .setMinDate(new Date())        
        .build()
        .show();
	}
	
	//商家指派快递
	private void GiveGift(String odcode){
		// Passes the order code, not the activity's id, under the "oid" extra.
		Intent intnet=new Intent(this,OrderAppoint.class);
		intnet.putExtra("oid", odcode);
		startActivity(intnet);
	}

	//取消订单
	private void callMerchant(final String odcode){
		// Only a Handler message with what==1 sends CancelOrder; any other value does nothing.
		DialogUtil.showDialogFromConfig(OrderInfo.this, "提醒", "是否取消订单", "放弃", "确定", new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if(msg.what==1){
					new DataUtil().CancelOrder(odcode, new TaskCallback() {
						Dialog dialog;
						@Override
						public void start() {
							dialog = DialogUtil.showProgressDialog(OrderInfo.this, "", "正在取消订单...");							
						}

						@Override
						public void processResp(String resp) {
							dialog.dismiss();
							try {
								JSONObject obj = new JSONObject(resp);
								if (obj.getInt("result") == 0) {
									// A successful cancel reloads the page so the new state and
									// button set come from the server.
									myNotify();
								}else{
									// On failure the server's text comes in the data field.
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
	
	//联系舵主
	private void callDistribution(String phone){
		// ACTION_DIAL opens the dialer with the number filled in; the user still places the call.
		Intent intent = new Intent(Intent.ACTION_DIAL);
		Uri data = Uri.parse("tel:" + phone);
		intent.setData(data);
		startActivity(intent);
	}
	
	//配送信息
	private void customService(String id){
		Intent intnet=new Intent(this,DistributionActivity.class);
		intnet.putExtra("id", id);
		startActivity(intnet);
	}
	
	//订单发货
	private void signPay(final String odcode){		
		// Two requests run in order: GetSendOutInfo fetches tolm, coms, expn and exptel for a
		// confirmation dialog, and only on confirm does OrderSendOut ship the order.
		new DataUtil().GetSendOutInfo(odcode, new TaskCallback() {
			
			Dialog dialog;
			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(OrderInfo.this, "", "");
			}
			
			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				JSONObject obj = JSonPrase.convert(resp, OrderInfo.this);
				try {
					// A non-zero result here shows nothing to the user; only the dialog from start
					// is dismissed.
					if (obj.getInt("result") == 0) {
						obj = obj.getJSONObject("data");
						DialogUtil.showDialogSendOutInfo(OrderInfo.this,obj.getString("tolm"),obj.getString("coms"),obj.getString("expn"),obj.getString("exptel"),"取消", "确定", new Handler(){
							public void handleMessage(android.os.Message msg) {
								super.handleMessage(msg);
								if(msg.what==1){
									new DataUtil().OrderSendOut(odcode, new TaskCallback() {
										Dialog dialog;
										@Override
										public void start() {
											dialog = DialogUtil.showProgressDialog(OrderInfo.this, "", "");											
										}
										
										@Override
										public void processResp(String resp) {
											dialog.dismiss();
											try {
												JSONObject obj = new JSONObject(resp);
												if (obj.getInt("result") == 0) {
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
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void fail() {
				dialog.dismiss();
			}
		}, this);
	}
	
	//拨打电话
	private void evaPay(String phone){
		// Shared by the call_shop icon and the 联系商家 and 联系买家 buttons, all given the buyer number.
		Intent intent = new Intent(Intent.ACTION_DIAL);
		Uri data = Uri.parse("tel:" + phone);
		intent.setData(data);
		startActivity(intent);
	}
	
	private void pay(final String info,final String odcds){
		// PayTask.pay blocks, so it runs in doInBackground off the main thread while onPreExecute
		// shows the progress dialog on it.
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			Dialog dialog;
			 protected void onPreExecute()
		     {
		      super.onPreExecute();		      
		      dialog = DialogUtil.showProgressDialog(OrderInfo.this, "", "正在付款...");
		     }			
			 @Override
			protected String doInBackground(Void... params) {
				PayTask alipay = new PayTask(OrderInfo.this);
				  // 调用pay接口，获取支付结果
				  String result = alipay.pay(info);
				  return result;			
			}	
			 
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
			}			
		};
		task.execute();
	}
	
	//商家结算
	private void addCart(final String odcode,String content) {
		// The content is HTML, so the caller's <br /> separators and the appended question render
		// on separate lines.
		DialogUtil.showDialogFromConfig(this,"提醒", content+"<br />确认金额无误，立即结算？", "取消", "确定", new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					new DataUtil().OrderBalance(odcode, new TaskCallback() {
						Dialog dialog;

						@Override
						public void start() {
							dialog = DialogUtil.showProgressDialog(OrderInfo.this, "", "正在结算...");
						}

						@Override
						public void processResp(String resp) {
							dialog.dismiss();
							try {
								JSONObject obj = new JSONObject(resp);
								if (obj.getInt("result") == 0) {
									// Confirms the settlement before the reload replaces the
									// buttons.
									Toast.makeText(OrderInfo.this, "添加结算", Toast.LENGTH_SHORT).show();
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
	
	//赠送红包
	private void callPlatform(final String odcode){		
		// The gift dialog hands back a comma-joined string in msg.obj; with "x,y" the first part
		// goes to GiveGift as ss[0] and the second as ss[1].
		DialogUtil.showDialogGift(this,"取消","确定", new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if(msg.what==1){
					String[] ss=((String)msg.obj).split(",");
					new DataUtil().GiveGift(odcode,ss[0], ss[1], new TaskCallback() {
						Dialog dialog;
						@Override
						public void start() {
							dialog = DialogUtil.showProgressDialog(OrderInfo.this, "", "");											
						}
						
						@Override
						public void processResp(String resp) {
							dialog.dismiss();
							try {
								JSONObject obj = new JSONObject(resp);
								if (obj.getInt("result") == 0) {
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
	
	//回调刷新页面
	private void myNotify(){
		// Reruns the full load, which re-hides and rebuilds the action buttons for the order's new
		// operations.
		load();
	}
	
	//拨打平台客服电话
	private void callPlatform(){
		// Unlike the other dial actions, the number comes from Configuration.servicetel rather
		// than the order data.
		Intent intent = new Intent(Intent.ACTION_DIAL);
		Uri data = Uri.parse("tel:" + Configuration.servicetel);
		intent.setData(data);
		startActivity(intent);
	}	
	
	
	/**
	 * Receives the time picked in ApplyDelayed and asks for a second confirmation before sending
	 * the delay request.
	 */
	class MySlideDateTimeListener extends SlideDateTimeListener {

		public MySlideDateTimeListener(int index) {
	
		}
		@Override
		public void onDateTimeSet(Date date) {
			final Date date1=date;
			// The fourth text warns that a delayed order cannot be delayed again; confirming sends
			// the same formatted time that is shown here.
			DialogUtil.showDialogFromConfig(OrderInfo.this,"请确认", "延后至：" + mFormatter.format(date),"延后的订单不能再进行延后","取消", "确定" ,new Handler(){
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					if(msg.what==1){
						// Uses the activity's id field as the order key, not the odcode handed to
						// ApplyDelayed.
						new DataUtil().ApplyDelayed(id,mFormatter.format(date1),new TaskCallback() {
							
							Dialog dialog;
							@Override
							public void start() {
								dialog = DialogUtil.showProgressDialog(OrderInfo.this, "", "");
							}
							
							@Override
							public void processResp(String resp) {
								dialog.dismiss();
								try {
									JSONObject obj = new JSONObject(resp);
									if (obj.getInt("result") == 0) {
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
		@Override
		public void onDateTimeCancel() {

		}
	}	
	
	/**
	 * Fills the two discount lines; if intmny is missing the exception stops both, leaving hyzk
	 * untouched as well.
	 */
	private void set(JSONObject _odi){
		TextView jfdy=(TextView) findViewById(R.id.jfdy);
		TextView hyzk=(TextView) findViewById(R.id.hyzk);
		try {
			jfdy.setText("-￥"+_odi.getString("intmny"));
			hyzk.setText("-￥"+_odi.getString("bmny"));
		} catch (JSONException e) {
			
		}
	}
	
	/**
	 * Only a confirm with what==1 sends OrderPrint, and no reload follows either way.
	 */
	private void print(String odcode){
		DialogUtil.showDialogFromConfig(OrderInfo.this, "提醒", "是否订单打印？", "取消", "确定", new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if(msg.what==1){
					new DataUtil().OrderPrint(odcode, new TaskCallback() {
						Dialog dialog;
						@Override
						public void start() {
							dialog = DialogUtil.showProgressDialog(OrderInfo.this, "", "正在打印...");							
						}

						@Override
						public void processResp(String resp) {
							dialog.dismiss();
							try {
								JSONObject obj = new JSONObject(resp);
								if (obj.getInt("result") == 0) {
									// On success the toast shows the response's message field; on
									// failure it shows the data field, as elsewhere in this class.
									Toast.makeText(OrderInfo.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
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
	
}
