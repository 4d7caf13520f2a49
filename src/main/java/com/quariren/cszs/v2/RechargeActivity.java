/*
 * Lets a factory top up its account through Alipay or WeChat Pay. init fetches the available
 * balance and the list of payment types into the parallel arrays m and ids, and only then calls
 * initView, so the remaining views and the spinner are built after that request succeeds. submit
 * validates the amount, asks the server for an order with PayRecharge, and hands the returned
 * signed parameters to the payment channel picked in the spinner. For Alipay the outcome is
 * reported back with PayNotify and the user is sent to MainTabActivity; for WeChat the order codes
 * go into a static field on WXPayEntryActivity and this screen closes at once.
 */
package com.quariren.cszs.v2;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.MainTabActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.shopingcard.PayResult;
import com.quariren.cszs.util.DialogUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zj.foot_city.wxapi.WXPayEntryActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends BaseActivity {

	/**
	 * Created only on the payment-type "3" path, just before paywx uses it.
	 */
	private IWXAPI api;
	Spinner spinner1;
	Button submit;
	EditText money;
	LinearLayout remid_lay;
	TextView all_but,warning,warning1,remind;
	private ArrayAdapter<String> adapter;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        setTopText("工厂充值");
        // The spinner is bound here, before the data request, because initView later sets its
        // adapter.
        spinner1=(Spinner) findViewById(R.id.spinner1); 
        setLeftButton(R.drawable.tit_back,new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        init();
	}
	/**
	 * Available balance as sent by the server, shown in the reminder text.
	 */
	String rmny;
	/**
	 * Runs only from the successful info callback, since it needs rmny and m filled first.
	 */
	private void initView(){
		remid_lay=(LinearLayout) findViewById(R.id.remid_lay);
		remind=(TextView) findViewById(R.id.remind);
		all_but=(TextView) findViewById(R.id.all_but);
		warning=(TextView) findViewById(R.id.warning);
		warning1=(TextView) findViewById(R.id.warning1);
		submit=(Button) findViewById(R.id.submit);
		money=(EditText) findViewById(R.id.money);
		remind.setText("当前可用余额 "+rmny+" 元");
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submit();
			}
		});
		// Spinner items are the payment names in m; the chosen position indexes the matching id in
		// ids.
		adapter=new ArrayAdapter<String>(this,R.layout.simple_spinner_item, m);  
    	adapter.setDropDownViewResource(R.layout.select_down_item); 
    	spinner1.setAdapter(adapter);  
    	spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){  
               public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {  
            	   spinner1index=position;
               }  
               public void onNothingSelected(AdapterView<?> parent) {  
              
               } 
    	});  
	}
	/**
	 * Selected spinner position, used as an index into ids; it starts at 0, the first payment
	 * type.
	 */
	int spinner1index;
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void init(){
		DataUtil dataUtil=new DataUtil();
		dataUtil.GetRechargeInfo(new TaskCallback() {
			 public void start(){}
			 public void processResp(String resp){
				 try {
					 JSONObject obj=new JSONObject(resp);
					 int r=obj.getInt("result");
					 if(r==0){
						 obj=obj.getJSONObject("data");
						 rmny=obj.getString("rmny");
						 // Each entry supplies a display name "ptn" and an id "ptid" stored at the
						 // same index, which keeps m and ids aligned.
						 JSONArray _ptlst=obj.getJSONArray("_ptlst");
						 m=new String[_ptlst.length()];
						 ids=new String[_ptlst.length()];
						 for(int j=0;j<_ptlst.length();j++){
							 m[j]=_ptlst.getJSONObject(j).getString("ptn");
							 ids[j]=_ptlst.getJSONObject(j).getString("ptid");
						 }
						 initView();
					 }
				 } catch (JSONException e) {}
			 }
			 public void fail(){}
		}, this); 
	}
	
	private void submit(){
		final String payType=ids[spinner1index];
		String ts=money.getText().toString();
		try {
			 // The amount must parse as a number above zero: "0" or "-5" show the must-be-positive
			 // toast, while an empty or non-numeric entry throws and shows the cannot-be-empty
			 // toast. The text itself, not the parsed value, is sent.
			 Double tb=Double.parseDouble(ts);
			 if(tb<=0){
				 Toast.makeText(RechargeActivity.this, "充值金额必须大于0", Toast.LENGTH_SHORT).show();
				 return;
			 }
		} catch (NumberFormatException e) {
			Toast.makeText(RechargeActivity.this, "充值金额不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		DataUtil dataUtil=new DataUtil();
		dataUtil.PayRecharge(payType,ts, new TaskCallback() {
			Dialog dialog;
			 public void start(){
				 dialog=DialogUtil.showProgressDialog(RechargeActivity.this, "", "");
			 }
			 public void processResp(String resp){
				 dialog.dismiss();
				 try {
					 JSONObject obj=new JSONObject(resp);
					 String r=obj.getString("result");
					 if(r.equals("0")){
						 obj=obj.getJSONObject("data");
						 String ali_pm=obj.getString("ali_pm");
						 String odcds=obj.getString("ordercodes");
						 // Only ids "2" (Alipay) and "3" (WeChat) start a payment; for any other
						 // id a successful order response does nothing further.
						 if(payType.equals("2")){
							 pay(ali_pm,odcds);
						 }else if(payType.equals("3")){
							 api = WXAPIFactory.createWXAPI(RechargeActivity.this, "YOUR_WECHAT_APP_ID");    
							 api.registerApp("YOUR_WECHAT_APP_ID");
							 paywx(obj.getJSONObject("wx_pm"),odcds);
						 }
					 }else{
						 Toast.makeText(RechargeActivity.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
					 }					 
				 } catch (JSONException e) {}
			 }
			 public void fail(){
				 dialog.dismiss();
			 }
		}, this);
	}
	
	/**
	 * Copies the server-signed fields from "wx_pm" into a WeChat PayReq and sends it; this screen
	 * closes right after sending, so the result is handled elsewhere.
	 */
	private void paywx(JSONObject json,String odcds) {
		try {
						
		PayReq req=new PayReq();
		req.appId = json.getString("appid");
		req.partnerId = json.getString("partid");
		req.prepayId =json.getString("ppid");
		req.nonceStr = json.getString("nons");
		req.timeStamp = json.getString("tsp");
		req.packageValue =json.getString("pag");
		req.sign = json.getString("sign");
		req.extData = "app data";
		// Static field shared with WXPayEntryActivity, set before sending so the order codes are
		// available when the WeChat result arrives.
		WXPayEntryActivity.odcds=odcds;
		api.sendReq(req);
		finish();
	} catch (JSONException e) {
			e.printStackTrace();	
			}
	}
	
	private void pay(final String info, final String odcds){
		// PayTask.pay blocks until the user finishes paying, so it runs in doInBackground and the
		// result is handled on the UI thread in onPostExecute.
		AsyncTask<Void,Void,String> task = new AsyncTask<Void,Void,String>(){
			Dialog dialog;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog=DialogUtil.showProgressDialog(RechargeActivity.this, "", "正在付款...");
			}
			protected String doInBackground(Void... params) {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(RechargeActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(info);
				return result;
			}
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// PayResult splits the raw result string so its status code can be compared below.
				PayResult payResult = new PayResult(result);
				payResult.getMemo();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(RechargeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					DataUtil dataUtil=new DataUtil();
					// Reports status "0" for these order codes and ignores the reply, then opens
					// the main screen on tab 4.
					dataUtil.PayNotify(odcds, "0", new TaskCallback() {
						 public void start(){}
						 public void processResp(String resp){}
						 public void fail(){}
					},RechargeActivity.this);
					// The static tab index is set before starting MainTabActivity so that screen
					// opens on the chosen tab.
					MainTabActivity.CurrentTabIndex=4;
					startActivity(new Intent(RechargeActivity.this, MainTabActivity.class));
					RechargeActivity.this.finish();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						// This branch reports nothing to the server and leaves the screen open.
						Toast.makeText(RechargeActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
					} else {
						if (TextUtils.equals(resultStatus, "6001")) {
							// 用户中途取消 
							DataUtil dataUtil=new DataUtil();
							// A cancelled payment is reported as "-2" and the main screen opens on
							// tab 3.
							dataUtil.PayNotify(odcds, "-2", new TaskCallback() {
								 public void start(){}
								 public void processResp(String resp){}
								 public void fail(){}
							},RechargeActivity.this);
							MainTabActivity.CurrentTabIndex=3;
							startActivity(new Intent(RechargeActivity.this, MainTabActivity.class));
							RechargeActivity.this.finish();
						}else{
							DataUtil dataUtil=new DataUtil();
							// Every other status is reported as "-1"; the main screen is opened
							// with the extra "type" set to "2" instead of a tab index.
							dataUtil.PayNotify(odcds, "-1", new TaskCallback() {
								 public void start(){}
								 public void processResp(String resp){}
								 public void fail(){}
							},RechargeActivity.this);
							 Intent intent =new Intent(RechargeActivity.this, MainTabActivity.class);
							 intent.putExtra("type", "2");
							 startActivity(intent);
							RechargeActivity.this.finish();
						}			
					}
				}
				dialog.dismiss();
			}
		};
		task.execute();
	}
	
	/**
	 * Payment type names and ids at matching indexes, filled by init.
	 */
	private String[] m,ids;
}
