/*
 * Binds each order row of a list: a payment-method text colour, a state badge, up to four action
 * buttons chosen from the comma-separated codes in the row's "opsts" value, and a header or footer
 * shown only on the first or last row that shares an order id. Each button either starts a dial or
 * activity intent, or opens a confirm dialog whose handler sends a DataUtil request wrapped in a
 * progress dialog. A successful cancel or sign-for, and the server reply to a successful Alipay
 * payment report, call the owning fragment's reLoad to refresh the list. Payment first asks the
 * server for a payment string, then runs the Alipay PayTask off the main thread. The context is
 * cast to Activity for requests and payment, so the adapter must be built with an Activity.
 */
package com.quariren.cszs.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.quariren.cszs.R;
import com.quariren.cszs.adapter.MyBaseAdapter;
import com.quariren.cszs.config.Configuration;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.shopingcard.PayResult;
import com.quariren.cszs.util.DialogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderForAllAdapter extends MyBaseAdapter{
	/**
	 * The same list handed to the superclass; rows are read from it by position and scanned by
	 * "odid", so the adapter's count and this list must stay in step.
	 */
	List<Map<String, Object>> data;
	Context context;
	/**
	 * Formats chosen arrival times to minute precision on a 24-hour clock.
	 */
	private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * May be null, in which case myNotify skips the reload.
	 */
	MyOrderFragment fragment;

	public OrderForAllAdapter(Context context, List<Map<String, Object>> data,int resource, String[] from, int[] to,MyOrderFragment fragment) {
		super(context, data, resource, from, to);
		this.data=data;
		this.context=context;
		this.fragment=fragment;
	}

	@Override
	public void iniview(View view, final int position, List<? extends Map<String, ?>> data) {
		LinearLayout title_lay=(LinearLayout)view.findViewById(R.id.title_lay);
		LinearLayout bottom_lay=(LinearLayout)view.findViewById(R.id.bottom_lay);
		
		TextView button1=(TextView)view.findViewById(R.id.button1);
		TextView button2=(TextView)view.findViewById(R.id.button2);
		TextView button3=(TextView)view.findViewById(R.id.button3);
		TextView button4=(TextView)view.findViewById(R.id.button4);
		// All four buttons start hidden so that a recycled row never keeps a button from its
		// previous order; only slots filled by the loop below become visible again.
		button1.setVisibility(View.GONE);
		button2.setVisibility(View.GONE);
		button3.setVisibility(View.GONE);
		button4.setVisibility(View.GONE);
		TextView[] btns={button1,button2,button3,button4};		
		
		String opsts=(String)this.data.get(position).get("opsts");
		TextView zffs=(TextView)view.findViewById(R.id.zffs);
		String paytpn=(String)this.data.get(position).get("paytpn");
		// A payment type whose text contains the Alipay name is drawn orange; every other type,
		// including an empty one, is grey.
		if(paytpn.indexOf("支付宝")>-1){
			zffs.setTextColor(0xFFF94301);
		}else {
			zffs.setTextColor(0xFF929292);
		}
		// For example opsts "2,1,9" fills button1 with pay, button2 with cancel and button3 with
		// contact platform, leaving button4 hidden.
		String[] aopsts=opsts.split(",");
		int ti=0;
		for(final String sopst:aopsts)
		{
			// At most four codes are used; a fifth stops the loop. An empty code also stops it, so
			// "1,,3" shows only the cancel button.
			if(ti>3)
				break;
			if(sopst.equals(""))
				break;
			final String distel=(String)this.data.get(position).get("distel");
			final String sptel=(String)this.data.get(position).get("sptel");
			final String odid=(String)this.data.get(position).get("odid");
			final String json=(String)this.data.get(position).get("json");
			// A code outside "1" to "9" matches no branch but still makes its slot visible and
			// uses it up, keeping whatever text and listener that view had before.
			if(sopst.equals("1")){
				btns[ti].setText("取消订单");
				btns[ti].setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						cancelOrder(odid);
					}
				});
			}
			else if(sopst.equals("2")){
				btns[ti].setText("订单付款");
				btns[ti].setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						payOrder(odid);
					}
				});
			}
			else if(sopst.equals("3")){
				btns[ti].setText("联系商家");
				btns[ti].setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						callMerchant(sptel);
					}
				});
			}
			else if(sopst.equals("4")){
				btns[ti].setText("联系配送");
				btns[ti].setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						callDistribution(distel);
					}
				});
			}
			else if(sopst.equals("5")){
				btns[ti].setText("申请售后");
				btns[ti].setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						customService(odid);
					}
				});
			}
			else if(sopst.equals("6")){
				btns[ti].setText("订单签收");
				btns[ti].setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						signPay(odid);
					}
				});
			}
			else if(sopst.equals("7")){
				btns[ti].setText("订单评价");
				btns[ti].setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						evaPay(odid,json);
					}
				});
			}
			else if(sopst.equals("8")){
				btns[ti].setText("再次购买");
				btns[ti].setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						addCart(odid);
					}
				});
			}
			else if(sopst.equals("9")){//联系平台
				btns[ti].setText("联系平台");
				btns[ti].setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						callPlatform();
					}
				});
			}										
			btns[ti].setVisibility(View.VISIBLE);
			ti++;
		}
		
		ImageView state=(ImageView)view.findViewById(R.id.state);
		String sstate=(String)this.data.get(position).get("state");
		// States "2" to "6" each map to their own badge; any other value, such as "1", falls back
		// to label7.
		if(sstate.equals("2"))
			state.setBackgroundResource(R.drawable.label9);
		else if(sstate.equals("3"))
			state.setBackgroundResource(R.drawable.label6);
		else if(sstate.equals("4"))
			state.setBackgroundResource(R.drawable.label10);
		else if(sstate.equals("5"))
			state.setBackgroundResource(R.drawable.label11);
		else if(sstate.equals("6"))
			state.setBackgroundResource(R.drawable.label12);
		else
			state.setBackgroundResource(R.drawable.label7);
		
		// Rows of one order share an odid and are expected to sit next to each other; the header
		// shows only on the group's first row, with a 10dp gap scaled by screen density except at
		// the top of the list.
		if(getPositionForSection((String) data.get(position).get("odid"))==position){
			title_lay.setVisibility(View.VISIBLE);
			
			if(position!=0){
				title_lay.setPadding(0, (int)(10 * Configuration.DENSITY), 0, 0);
			}
			else{
				title_lay.setPadding(0, 0, 0, 0);
			}
		}
		else{
			title_lay.setVisibility(View.GONE);
		}	
		
		// The footer shows only on the group's last row, so a single-row order shows both header
		// and footer.
		if(getPositionForLast((String) data.get(position).get("odid"))==position){
			bottom_lay.setVisibility(View.VISIBLE);
		}
		else
			bottom_lay.setVisibility(View.GONE);
	}
	
    /**
     * Triggers a full reload through the fragment instead of editing this list in place.
     */
    private void myNotify() {
        if (fragment != null) {
        	fragment.reLoad();
        }
    }	
	
	 /**
	  * Linear scan returning the first index whose odid equals id, or -1 when none matches; since
	  * each bind calls this and getPositionForLast, binding a row costs two passes over the list.
	  */
	 public int getPositionForSection(String id) {
	        for (int i = 0; i < getCount(); i++) {
	            String sortStr = ((String) data.get(i).get("odid"));
	            if (id.equals(sortStr)) {
	                return i;
	            }
	        }
	        return -1;
	 }
	 
	 /**
	  * Same scan as getPositionForSection but keeps overwriting a, so it returns the last matching
	  * index, or -1.
	  */
	 public int getPositionForLast(String id) {
		 int a=-1;
	        for (int i = 0; i < getCount(); i++) {
	            String sortStr = ((String) data.get(i).get("odid"));
	            if (id.equals(sortStr)) {
	                a= i;
	            }
	        }
	        return a;
	  }	
	/**
	 * The request is sent only when the confirm dialog's handler receives msg.what equal to 1; any
	 * other message does nothing.
	 */
	private void cancelOrder(final String odcode) {
		DialogUtil.showDialogFromConfig(context, "提醒", "是否取消订单？", "放弃", "确定", new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					new DataUtil().CancelOrder(odcode, new TaskCallback() {
						Dialog dialog;

						@Override
						public void start() {
							dialog = DialogUtil.showProgressDialog(context, "", "正在取消订单...");
						}

						@Override
						public void processResp(String resp) {
							dialog.dismiss();
							try {
								JSONObject obj = new JSONObject(resp);
								// A result of 0 means success; the server's "data" text is shown
								// if present and non-empty, otherwise the default success text,
								// and the list is then reloaded.
								if (obj.getInt("result") == 0) {
									String alertMsg = "";
									try {
										alertMsg = obj.getString("data");
									} catch (Exception e) {
										e.printStackTrace();
									}

									Toast.makeText(context, alertMsg.equals("") ? "订单取消成功" : alertMsg, Toast.LENGTH_SHORT).show();
									myNotify();
								} else {
									Toast.makeText(context, obj.getString("data"), Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
							}
						}

						@Override
						public void fail() {
							dialog.dismiss();
						}
					}, (Activity) context);
				}
			}
		});
	}

	/**
	 * Two steps: the server is asked for a payment string for the order, and only on success is
	 * the Alipay payment started.
	 */
	private void payOrder(final String odcode) {
		DialogUtil.showDialogFromConfig(context, "提醒", "是否立即付款？", "取消", "确定", new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					new DataUtil().OrderPay(odcode, new TaskCallback() {
						Dialog dialog;

						@Override
						public void start() {
							dialog = DialogUtil.showProgressDialog(context, "", "正在付款...");
						}

						@Override
						public void processResp(String resp) {
							dialog.dismiss();
							try {
								JSONObject obj = new JSONObject(resp);
								if (obj.getInt("result") == 0) {
									// On success "data" is an object whose "ali_pm" string is
									// passed unchanged to the Alipay SDK along with the order id
									// for the later status report.
									String ali_pm = obj.getJSONObject("data").getString("ali_pm");
									pay(ali_pm,odcode);
								} else {
									Toast.makeText(context, obj.getString("data"), Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
							}
						}

						@Override
						public void fail() {
							dialog.dismiss();
						}
					}, (Activity) context);
				}
			}
		});
	}

	/**
	 * ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to the
	 * user.
	 */
	private void callMerchant(String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		Uri data = Uri.parse("tel:" + phone);
		intent.setData(data);
		context.startActivity(intent);
	}

	private void callDistribution(String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		Uri data = Uri.parse("tel:" + phone);
		intent.setData(data);
		context.startActivity(intent);
	}

	/**
	 * Opens the after-sales screen with the order id under the "oid" extra.
	 */
	private void customService(String oid) {
		Intent intnet=new Intent(context,CustomService.class);
		intnet.putExtra("oid", oid);
		context.startActivity(intnet);
	}

	/**
	 * On success the list is only reloaded, with no toast; a failed result shows the server's
	 * "data" text.
	 */
	private void signPay(final String odcode) {
		DialogUtil.showDialogFromConfig(context, "提醒", "是否签收？", "取消", "确定", new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					new DataUtil().ConfirmReceipt(odcode, new TaskCallback() {
						Dialog dialog;

						@Override
						public void start() {
							dialog = DialogUtil.showProgressDialog(context, "", "正在签收...");
						}

						@Override
						public void processResp(String resp) {
							dialog.dismiss();
							try {
								JSONObject obj = new JSONObject(resp);
								if (obj.getInt("result") == 0) {
									myNotify();
								} else {
									Toast.makeText(context, obj.getString("data"), Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
							}
						}

						@Override
						public void fail() {
							dialog.dismiss();
						}
					}, (Activity) context);
				}
			}
		});
	}

	/**
	 * Passes the row's "json" string through unchanged next to the order id.
	 */
	private void evaPay(final String odcode,String json) {
		Intent intnet=new Intent(context,AppriseActivity.class);
		intnet.putExtra("oid", odcode);
		intnet.putExtra("json",json);
		context.startActivity(intnet);
	}	
	
	
	/**
	 * Runs one Alipay payment and reports its outcome to the server as "0", "-2" or "-1" for the
	 * order id odcds.
	 */
	private void pay(final String info,final String odcds)
	{
		AsyncTask<Void, Void, String> task=new AsyncTask<Void, Void, String>() {
			Dialog dialog;
			@Override
            protected void onPreExecute(){
                super.onPreExecute();
                dialog=DialogUtil.showProgressDialog(context, "", "正在付款...");
            }
			@Override
			protected String doInBackground(Void... params) {
				// PayTask.pay blocks until the payment UI finishes, which is why it runs in
				// doInBackground rather than on the main thread.
				PayTask alipay = new PayTask((Activity) context);
                String result = alipay.pay(info);
        		return result;
			}
			@Override
            protected void onPostExecute(String result){
                super.onPostExecute(result);
                // PayResult splits the raw SDK result into a status code and a memo message shown
                // in the failure toasts.
                final PayResult payResult = new PayResult(result);
				String resultInfo = payResult.getMemo();
				String resultStatus = payResult.getResultStatus();
				// 9000 is Alipay success. The server is told "0" and, once it has that, the list is
				// reloaded.
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();

					new DataUtil().PayNotify(odcds, "0", new TaskCallback() {						
						@Override
						public void start() {
							
						}
						
						@Override
						public void processResp(String resp) {
							myNotify();
						}
						
						@Override
						public void fail() {
							
						}
					},(Activity)context);
					
				}else if (TextUtils.equals(resultStatus, "8000")) {
					// Status 8000 only shows a pending message; nothing is reported to the server
					// and the list is not reloaded.
					Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();

				}  else if (TextUtils.equals(resultStatus, "6001")) {
					// Status 6001 shows the SDK memo and reports "-2"; the empty callback means
					// the list is not reloaded.
					Toast.makeText(context, resultInfo, Toast.LENGTH_SHORT).show();
					new DataUtil().PayNotify(odcds, "-2", new TaskCallback() {						
						@Override
						public void start() {
							
						}
						
						@Override
						public void processResp(String resp) {
							
						}
						
						@Override
						public void fail() {
							
						}
					},(Activity)context);
				}else {
					// 其他值视为支付失败
					new DataUtil().PayNotify(odcds, "-1", new TaskCallback() {						
						@Override
						public void start() {
							
						}
						
						@Override
						public void processResp(String resp) {
							
						}
						
						@Override
						public void fail() {
							
						}
					},(Activity)context);
					Toast.makeText(context, resultInfo, Toast.LENGTH_SHORT).show();
				}
                // The progress dialog closes right after the branch is chosen; the status reports
                // above finish later on their own.
                dialog.dismiss();
            }
		};
		task.execute();
	}

	/**
	 * Asks the server to add the order's goods to the shopping cart; the order list itself is not
	 * reloaded.
	 */
	private void addCart(final String odcode) {
		DialogUtil.showDialogFromConfig(context, "提醒", "添加到购物车？", "取消", "确定", new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					new DataUtil().AddShoppingCart4Order(odcode, new TaskCallback() {
						Dialog dialog;

						@Override
						public void start() {
							dialog = DialogUtil.showProgressDialog(context, "", "正在添加...");
						}

						@Override
						public void processResp(String resp) {
							dialog.dismiss();
							try {
								JSONObject obj = new JSONObject(resp);
								if (obj.getInt("result") == 0) {
									Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(context, obj.getString("data"), Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
							}
						}

						@Override
						public void fail() {
							dialog.dismiss();
						}
					}, (Activity) context);
				}
			}
		});
	}	
	
	/**
	 * Dials the service number held in Configuration.servicetel instead of a number from the row.
	 */
	private void callPlatform(){
		Intent intent = new Intent(Intent.ACTION_DIAL);  
        Uri data = Uri.parse("tel:"+ Configuration.servicetel); 
        intent.setData(data); 
        context.startActivity(intent); 		
	}
	/**
	 * Date-time picker callback tied to one row index: a chosen time is written as "arvtime" into
	 * every row that shares that row's "spid", and the list is then redrawn.
	 */
	class MySlideDateTimeListener extends SlideDateTimeListener {
		
		int index=-1;
      public MySlideDateTimeListener(int index){
    	  this.index=index;
      }
      @Override
      public void onDateTimeSet(Date date) {
    	  
    	  // index must be a valid row position; every row is expected to hold a non-null "spid",
    	  // since each one is compared by calling equals on it.
    	  String spid=(String)data.get(index).get("spid");
    	  for(Map<String, Object> tm:data){
    		  if(tm.get("spid").equals(spid))
    		  {
    			  tm.put("arvtime", mFormatter.format(date));
    		  }
    	  }
    	  notifyDataSetChanged();
      }

      @Override
      public void onDateTimeCancel() {
    	  

      }
  }
}
