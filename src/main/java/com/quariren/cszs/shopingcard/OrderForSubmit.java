/*
 * Shows an order confirmation screen built from a balance-info JSON response passed in the intent.
 * The user can pick a delivery address and one of up to three payment methods, and the screen then
 * creates the order on the server and starts payment. Two flows share the views and the row list:
 * a cart checkout parsed by initData (buy_type 0) and a single-item purchase parsed by initData1
 * (buy_type 1), and buy_type then routes refreshes and submission. Each response is flattened into
 * dataList, one map per good carrying copies of its shop's fields; a coupon or address change
 * re-queries the server and rebuilds that list, with tempMap carrying the user's remark, arvtime
 * and invhed across the rebuild. After the order is created, pay_type "2" pays through the Alipay
 * PayTask, "3" through the WeChat API, and any other value goes straight to PayResultActivity.
 */
package com.quariren.cszs.shopingcard;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.order.PayResultActivity;
import com.quariren.cszs.util.DialogUtil;
import com.quariren.cszs.control.ListViewFuns;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zj.foot_city.wxapi.WXPayEntryActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderForSubmit extends BaseActivity {
	
	TextView name,phone,address;
	TextView total_price,balance;
	
	/**
	 * Selection markers for pay_lay1..3: the chosen method's image gets but_bg3 and the other two
	 * get but_bg1.
	 */
	ImageView pay_img1,pay_img2,pay_img3;
	LinearLayout pay_lay1,pay_lay2,pay_lay3;
	
	ListView listview;

	OrderForSubmitAdapter adapter;
	
	LinearLayout address_lay;
	
	private IWXAPI api;
	
	/**
	 * Set only by initData from the cart response; sent back on cart refresh and cart order
	 * creation, and not used by the single-buy flow.
	 */
	String scids;
	
	/**
	 * Payment code sent to the server. pay_lay2 sets "1", pay_lay1 sets "2" and pay_lay3 sets "3".
	 * It is overwritten by the server's paytp every time a response is parsed.
	 */
	private String pay_type="1";
	
	/**
	 * 0 means cart flow and 1 means single purchase. It is set by whichever parser ran last and
	 * selects the submit and refresh calls.
	 */
	private int buy_type=0;
	
	/**
	 * Address id taken from the response's _adi.aid and replaced by the aid returned from
	 * ChooseAddressList (request code 4).
	 */
	String adid;
	
	/**
	 * Sum of every shop's tolmny in the current response; reset to zero at the start of each
	 * parse.
	 */
	double total=0;
	
	/**
	 * The adapter holds this same list instance, so it is cleared and refilled in place and never
	 * reassigned.
	 */
	List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.order_for_submit);

		name=(TextView)findViewById(R.id.name);
		phone=(TextView)findViewById(R.id.phone);
		address=(TextView)findViewById(R.id.address);
		total_price=(TextView)findViewById(R.id.total_price);
		
		pay_img1=(ImageView)findViewById(R.id.pay_img1);
		pay_img2=(ImageView)findViewById(R.id.pay_img2);
		pay_img3=(ImageView)findViewById(R.id.pay_img3);
		
		pay_lay1=(LinearLayout)findViewById(R.id.pay_lay1);
		pay_lay2=(LinearLayout)findViewById(R.id.pay_lay2);
		pay_lay3=(LinearLayout)findViewById(R.id.pay_lay3);
		
		address_lay=(LinearLayout)findViewById(R.id.address_lay);

		// The chosen address comes back through onActivityResult with request code 4, which
		// re-queries prices for the new address.
		address_lay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(OrderForSubmit.this,ChooseAddressList.class);
				OrderForSubmit.this.startActivityForResult(intent, 4);
			}
		});

		// The first layout maps to code "2" and the second to "1"; the upaytps visibility checks
		// in both parsers use the same pairing.
		pay_lay1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pay_img1.setBackgroundResource(R.drawable.but_bg3);				
				pay_img2.setBackgroundResource(R.drawable.but_bg1);
				pay_img3.setBackgroundResource(R.drawable.but_bg1);	
				pay_type="2";
			}
		});

		pay_lay2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pay_img2.setBackgroundResource(R.drawable.but_bg3);				
				pay_img1.setBackgroundResource(R.drawable.but_bg1);
				pay_img3.setBackgroundResource(R.drawable.but_bg1);	
				pay_type="1";
			}
		});

		pay_lay3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pay_img2.setBackgroundResource(R.drawable.but_bg1);				
				pay_img1.setBackgroundResource(R.drawable.but_bg1);
				pay_img3.setBackgroundResource(R.drawable.but_bg3);	
				pay_type="3";
			}
		});

		
		balance=(TextView)findViewById(R.id.balance);
		balance.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cart checkout sends every shop in one request, while single purchase sends only
				// the first row.
				if(buy_type==0)
					submit();
				else
					submitForOnekey();
			}
		});
		
		setTopText("确认结算");
		
		
		setLeftButton(R.drawable.tit_back, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaving goes back to a fresh ShopCardActivity rather than relying on the back
				// stack.
				OrderForSubmit.this.finish();
				startActivity(new Intent(OrderForSubmit.this, ShopCardActivity.class));
			}
		});

		// Either extra holds a balance-info response. init() must run first because both parsers
		// end in mynotify(), which needs the adapter. If both extras are present, initData1 runs
		// last and leaves buy_type at 1.
		String json=getIntent().getStringExtra("json");
		String json1=getIntent().getStringExtra("json1");
		init();
		if(json!=null){
			initData(json);			
		}
		if(json1!=null){
			initData1(json1);			
		}
	}
		
	/**
	 * Parses a single-purchase response, which has one shop object "_mgdi" rather than the array
	 * "_mgdlst" used by initData. It emits one row per good with the shop fields copied in, then
	 * fills the address views and the total.
	 */
	private void initData1(String resp) {
		buy_type=1;
		try {
			total=0.00;
			dataList.clear();
			JSONObject obj=new JSONObject(resp);
			int result=obj.getInt("result");
			if(result==0){
				obj=obj.getJSONObject("data");
				String upaytps=obj.getString("upaytps");
				pay_type=obj.getString("paytp");
				// An unrecognised paytp still highlights pay_img1, but pay_type keeps the server's
				// raw value.
				if(pay_type.equals("1")){
					pay_img2.setBackgroundResource(R.drawable.but_bg3);				
					pay_img1.setBackgroundResource(R.drawable.but_bg1);
					pay_img3.setBackgroundResource(R.drawable.but_bg1);									
				}else if(pay_type.equals("2")){
					pay_img1.setBackgroundResource(R.drawable.but_bg3);				
					pay_img2.setBackgroundResource(R.drawable.but_bg1);
					pay_img3.setBackgroundResource(R.drawable.but_bg1);									
				}else if(pay_type.equals("3")){
					pay_img1.setBackgroundResource(R.drawable.but_bg1);				
					pay_img2.setBackgroundResource(R.drawable.but_bg1);
					pay_img3.setBackgroundResource(R.drawable.but_bg3);									
				}else{
					pay_img1.setBackgroundResource(R.drawable.but_bg3);				
					pay_img2.setBackgroundResource(R.drawable.but_bg1);
					pay_img3.setBackgroundResource(R.drawable.but_bg1);									
				}

				// upaytps is searched for each digit character, so "13" shows the second and third
				// layouts and hides the first.
				if(upaytps.indexOf("1")>-1){pay_lay2.setVisibility(View.VISIBLE);}else{pay_lay2.setVisibility(View.GONE);}
				if(upaytps.indexOf("2")>-1){pay_lay1.setVisibility(View.VISIBLE);}else{pay_lay1.setVisibility(View.GONE);}
				if(upaytps.indexOf("3")>-1){pay_lay3.setVisibility(View.VISIBLE);}else{pay_lay3.setVisibility(View.GONE);}


				JSONObject array=obj.getJSONObject("_mgdi");
			    String spid=array.getString("spid");
				String spn=array.getString("spn");
				String cpids=array.getString("cpids");
				String gdtol=array.getString("gdtol")+"件";						
				String cpmny="-￥"+array.getString("cpmny");						
				String tolmny="￥"+array.getString("tolmny");						
				String _cplst=obj.getString("_cplst");
				// The total adds the numeric tolmny, while the row keeps the "￥"-prefixed text; a
				// non-numeric value throws NumberFormatException, which the JSONException catch
				// does not handle.
				total=total+Double.parseDouble(array.getString("tolmny"));			
				String postage="￥"+array.getString("postage");						
				String ptgdesc=array.getString("ptgdesc");						
				JSONArray goodArray=array.getJSONArray("_gdlst");
				for(int j=0;j<goodArray.length();j++){
					Map<String, Object> tm=new HashMap<String, Object>();
					tm.put("ptgdesc", ptgdesc);
					tm.put("spid", spid);
					tm.put("cpids", cpids);
					tm.put("spn", spn);
					tm.put("gdtol", gdtol);
					tm.put("cpmny", cpmny);
					tm.put("tolmny", tolmny);
					tm.put("postage", postage);
					tm.put("_cplst", _cplst);
					
					// tempMap keeps the values the user entered before a refresh; shops with no
					// saved entry get empty strings so that submit always reads non-null values.
					if(tempMap.get(spid)!=null){
						tm.put("remark", tempMap.get(spid).get("remark"));
						tm.put("arvtime", tempMap.get(spid).get("arvtime"));
						tm.put("invhed", tempMap.get(spid).get("invhed"));
					}else{
						tm.put("remark", "");
						tm.put("arvtime", "");
						tm.put("invhed", "");

					}
					tm.put("gdn", goodArray.getJSONObject(j).getString("gdn"));
					tm.put("gpurl", goodArray.getJSONObject(j).getString("gpurl"));
					tm.put("skuid", goodArray.getJSONObject(j).getString("skuid"));
					// desc is optional in this response, so a missing key leaves the row without
					// one instead of aborting the parse.
					try{
						tm.put("desc", goodArray.getJSONObject(j).getString("desc"));
					}catch(Exception e){

					}
					tm.put("cp", "￥"+goodArray.getJSONObject(j).getString("cp")+"/"+goodArray.getJSONObject(j).getString("unit"));						
					tm.put("pp", "￥"+goodArray.getJSONObject(j).getString("pp")+"/"+goodArray.getJSONObject(j).getString("unit"));						
					tm.put("qut", "X "+goodArray.getJSONObject(j).getString("qut"));						
					// "qua" keeps the bare quantity that submitForOnekey sends, while "qut" is the
					// "X n" display text.
					tm.put("qua", goodArray.getJSONObject(j).getString("qut"));					
					tm.put("unit", goodArray.getJSONObject(j).getString("unit"));					
					
					String cx="";
					// Gift messages are joined with "<br />", so messages A and B give "A<br />B";
					// the same data-level list is rebuilt for every good.
					JSONArray _gflst=obj.getJSONArray("_gflst");
					for(int k=0;k<_gflst.length();k++){
						if(!cx.equals("")) cx=cx+"<br />";
						cx=cx+_gflst.getJSONObject(k).getString("gfmsg");
					}				
					tm.put("cx", cx);


					dataList.add(tm);
				}

				// obj is reused to point at the address object after the goods have been read.
				obj=obj.getJSONObject("_adi");
				adid=obj.getString("aid");
				name.setText("收货人:"+obj.getString("pes"));
				phone.setText("联系电话:"+obj.getString("pho"));
				address.setText("收货地址:"+obj.getString("addr"));

				// The pattern always prints two decimals, so a total of 12.5 + 3 shows as
				// "￥15.50".
				DecimalFormat df = new DecimalFormat("######0.00");
				total_price.setText("￥"+df.format(total));
			}
		}catch (JSONException e) {		
		}
		// This also runs when result is nonzero or parsing throws, so the list shows whatever rows
		// were added before that point.
		mynotify();		
	}

	/**
	 * Parses a cart response: each entry of _mgdlst is a shop, and each good in its _gdlst becomes
	 * one row carrying that shop's fields. Rows of one shop are therefore adjacent, which the
	 * grouping in submit and updateForcart depends on.
	 */
	private void initData(String resp) {
		buy_type=0;
		dataList.clear();
		try {
			total=0.00;
			JSONObject obj=new JSONObject(resp);
			int result=obj.getInt("result");
			if(result==0){
				obj=obj.getJSONObject("data");
				String upaytps=obj.getString("upaytps");
				pay_type=obj.getString("paytp");
				if(pay_type.equals("1")){
					pay_img2.setBackgroundResource(R.drawable.but_bg3);				
					pay_img1.setBackgroundResource(R.drawable.but_bg1);
					pay_img3.setBackgroundResource(R.drawable.but_bg1);									
				}else if(pay_type.equals("2")){
					pay_img1.setBackgroundResource(R.drawable.but_bg3);				
					pay_img2.setBackgroundResource(R.drawable.but_bg1);
					pay_img3.setBackgroundResource(R.drawable.but_bg1);									
				}else if(pay_type.equals("3")){
					pay_img1.setBackgroundResource(R.drawable.but_bg1);				
					pay_img2.setBackgroundResource(R.drawable.but_bg1);
					pay_img3.setBackgroundResource(R.drawable.but_bg3);									
				}else{
					pay_img1.setBackgroundResource(R.drawable.but_bg3);				
					pay_img2.setBackgroundResource(R.drawable.but_bg1);
					pay_img3.setBackgroundResource(R.drawable.but_bg1);									
				}

				if(upaytps.indexOf("1")>-1){pay_lay2.setVisibility(View.VISIBLE);}else{pay_lay2.setVisibility(View.GONE);}
				if(upaytps.indexOf("2")>-1){pay_lay1.setVisibility(View.VISIBLE);}else{pay_lay1.setVisibility(View.GONE);}
				if(upaytps.indexOf("3")>-1){pay_lay3.setVisibility(View.VISIBLE);}else{pay_lay3.setVisibility(View.GONE);}
				scids=obj.getString("scids");
				

				JSONArray array=obj.getJSONArray("_mgdlst");
				for(int i=0;i<array.length();i++){
					String spid=array.getJSONObject(i).getString("spid");
					String spn=array.getJSONObject(i).getString("spn");
					String cpids=array.getJSONObject(i).getString("cpids");
					String gdtol=array.getJSONObject(i).getString("gdtol")+"件";						
					String _cplst=array.getJSONObject(i).getString("_cplst");
					String cpmny="-￥"+array.getJSONObject(i).getString("cpmny");						
					String tolmny="￥"+array.getJSONObject(i).getString("tolmny");						
					total=total+Double.parseDouble(array.getJSONObject(i).getString("tolmny"));						
					String postage="￥"+array.getJSONObject(i).getString("postage");						
					String ptgdesc=array.getJSONObject(i).getString("ptgdesc");						
					JSONArray goodArray=array.getJSONObject(i).getJSONArray("_gdlst");
					// Here the gift list belongs to each shop and is joined once per shop, not
					// once per good.
					JSONArray _gflst=array.getJSONObject(i).getJSONArray("_gflst");	
					String cx="";
					for(int k=0;k<_gflst.length();k++){
						if(!cx.equals("")) cx=cx+"<br />";
						cx=cx+_gflst.getJSONObject(k).getString("gfmsg");
					}
					for(int j=0;j<goodArray.length();j++){
						Map<String, Object> tm=new HashMap<String, Object>();
						tm.put("ptgdesc", ptgdesc);
						tm.put("cx", cx);
						tm.put("spid", spid);
						tm.put("cpids", cpids);
						tm.put("spn", spn);
						tm.put("gdtol", gdtol);
						tm.put("cpmny", cpmny);
						tm.put("tolmny", tolmny);
						tm.put("postage", postage);
						tm.put("_cplst", _cplst);

						if(tempMap.get(spid)!=null){
							tm.put("remark", tempMap.get(spid).get("remark"));
							tm.put("arvtime", tempMap.get(spid).get("arvtime"));
							tm.put("invhed", tempMap.get(spid).get("invhed"));
						}else{
							tm.put("remark", "");
							tm.put("arvtime", "");
							tm.put("invhed", "");
						}

						tm.put("gdn", goodArray.getJSONObject(j).getString("gdn"));
						// Unlike initData1, desc is required here, and a missing key aborts the
						// rest of the parse.
						tm.put("desc", goodArray.getJSONObject(j).getString("desc"));						
						tm.put("gpurl", goodArray.getJSONObject(j).getString("gpurl"));
						tm.put("cp", "￥"+goodArray.getJSONObject(j).getString("cp")+"/"+goodArray.getJSONObject(j).getString("unit"));						
						tm.put("pp", "￥"+goodArray.getJSONObject(j).getString("pp")+"/"+goodArray.getJSONObject(j).getString("unit"));						
						tm.put("qut", "X "+goodArray.getJSONObject(j).getString("qut"));						
						tm.put("unit", goodArray.getJSONObject(j).getString("unit"));					
						dataList.add(tm);
					}
				}

				obj=obj.getJSONObject("_adi");
				adid=obj.getString("aid");
				name.setText("收货人:"+obj.getString("pes"));
				phone.setText("联系电话:"+obj.getString("pho"));
				address.setText("收货地址:"+obj.getString("addr"));

				DecimalFormat df = new DecimalFormat("######0.00");
				total_price.setText("￥"+df.format(total));

			}

		}catch (JSONException e) {		
		}
		mynotify();

	}

	/**
	 * Builds the adapter over dataList and attaches it. The key array and the view-id array pair
	 * up by index, so "spn" fills R.id.spn, "invhed" fills R.id.fptt and so on; the two arrays
	 * must stay the same length and order.
	 */
	private void init() {
		listview = (ListView) findViewById(R.id.listview);
		listview.setFocusable(false);
		adapter = new OrderForSubmitAdapter(
				this, 
				dataList,
				R.layout.order_for_sbumit_item, 
				new String[]{"spn","gpurl","gdn","desc","pp","cp","qut","cpmny","postage","gdtol","tolmny","invhed","remark", "ptgdesc", "arvtime"},				
				new int[]{R.id.spn,R.id.icon,R.id.name,R.id.type,R.id.pp,R.id.cp,R.id.count,R.id.cpmny,R.id.postage,R.id.gdtol,R.id.tolmny,R.id.fptt,R.id.bz,R.id.ptgdesc,R.id.zwsdsj});	
		adapter.setViewBinder();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			}
		});	
	}
	
	/**
	 * Runs after every parse so that the list and its height reflect the rebuilt rows.
	 */
	private void mynotify(){
		adapter.notifyDataSetChanged();
		ListViewFuns.SetListViewHeight(listview);
	}
	
	
	/**
	 * Creates a single-purchase order from the first row only, with that row's sku, raw quantity,
	 * coupon and user-entered fields.
	 */
	private void submitForOnekey() {		
		if(dataList.isEmpty()){
			Toast.makeText(OrderForSubmit.this, "订单数据有误", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, Object> tm=dataList.get(0);
		new DataUtil().CreateOrder4SingleBuy((String)tm.get("skuid"), (String)tm.get("qua"), adid, (String)tm.get("cpids"), (String)tm.get("remark"), (String)tm.get("arvtime"), (String)tm.get("invhed"), pay_type, new TaskCallback() {
			Dialog dialog;
			@Override
			public void start() {
				dialog=DialogUtil.showProgressDialog(OrderForSubmit.this, "", "生成订单...");
			}
			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				try {
					JSONObject obj=new JSONObject(resp);
					int result=obj.getInt("result");
					if(result==0){
						obj=obj.getJSONObject("data");
						String ali_pm=obj.getString("ali_pm");
						// The single-buy response names the order code "odcd", whereas the cart
						// response uses "odcds".
						String odcds=obj.getString("odcd");
						if(pay_type.equals("2")){							
							pay(ali_pm,odcds);
						}else if(pay_type.equals("3")){
							api = WXAPIFactory.createWXAPI(OrderForSubmit.this, "WX_APP_ID_PLACEHOLDER");
							api.registerApp("WX_APP_ID_PLACEHOLDER");
							paywx(obj.getJSONObject("wx_pm"),odcds);
						}else {
							Intent intent=new Intent(OrderForSubmit.this,PayResultActivity.class);
							intent.putExtra("type", "1");
							OrderForSubmit.this.startActivity(intent);		
							OrderForSubmit.this.finish();													
						}
					}else{
						// On a nonzero result, "data" is read as the message to show.
						Toast.makeText(OrderForSubmit.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){

				}
			}
			@Override
			public void fail() {
				dialog.dismiss();				
			}
		}, OrderForSubmit.this);
	}
	
	/**
	 * Collapses the rows into one entry per shop and sends them to the server as a JSON string to
	 * create the cart order.
	 */
	private void submit() {		
		String tspid="";
		List<Map<String, String>> trlst=new ArrayList<Map<String, String>>();
		for(Map<String, Object> tm : dataList){			
			String cpids=(String)tm.get("cpids");
			String spid=(String)tm.get("spid");
			String remark=(String)tm.get("remark");
			String arvtime=(String)tm.get("arvtime");
			String invhed=(String)tm.get("invhed");
			// Grouping only compares with the previous row, so rows with spid A, A, B give two
			// entries. This relies on each shop's rows being adjacent, which initData guarantees.
			if(!tspid.equals(spid)){
				tspid=spid;
				Map<String, String> tmm=new HashMap<String, String>();
				tmm.put("cpids", cpids);
				tmm.put("spid", spid);
				tmm.put("remark", remark);
				tmm.put("arvtime", arvtime);
				tmm.put("invhed", invhed);
				trlst.add(tmm);
			}
		}
		
		// fastjson serialises the list of maps into the string sent as _mgdlst.
		String _mgdlst=JSON.toJSONString(trlst);
		//_mgdlst 二级json
		new DataUtil().CreateOrder4ShoppingCart(scids, adid, _mgdlst, pay_type, new TaskCallback() {
			Dialog dialog;
			@Override
			public void start() {
				dialog=DialogUtil.showProgressDialog(OrderForSubmit.this, "", "生成订单...");
			}
			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				try {
					JSONObject obj=new JSONObject(resp);
					int result=obj.getInt("result");
					if(result==0){
						obj=obj.getJSONObject("data");
						String ali_pm=obj.getString("ali_pm");
						String odcds=obj.getString("odcds");
						if(pay_type.equals("2")){
							pay(ali_pm,odcds);
						}else if(pay_type.equals("3")){							
							api = WXAPIFactory.createWXAPI(OrderForSubmit.this, "WX_APP_ID_PLACEHOLDER");
							api.registerApp("WX_APP_ID_PLACEHOLDER");
							paywx(obj.getJSONObject("wx_pm"),odcds);
						}else{
							Intent intent=new Intent(OrderForSubmit.this,PayResultActivity.class);
							intent.putExtra("type", "1");
							OrderForSubmit.this.startActivity(intent);		
							OrderForSubmit.this.finish();
						}
					}else{
						Toast.makeText(OrderForSubmit.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){

				}
			}
			@Override
			public void fail() {
				dialog.dismiss();				
			}
		}, OrderForSubmit.this);
	}
	
	/**
	 * Copies the server's WeChat prepay fields into a PayReq and sends it through the api created
	 * just before the call.
	 */
	private void paywx(JSONObject json,String odcds) {
		try {
			PayReq req = new PayReq();
			req.appId			= json.getString("appid");
			req.partnerId		= json.getString("partid");	
			req.prepayId		= json.getString("ppid");	
			req.nonceStr		= json.getString("nons");	
			req.timeStamp		= json.getString("tsp");	
			req.packageValue	= json.getString("pag");	
			req.sign			= json.getString("sign");
			req.extData			= "app data";
			// The order codes are stored in a static field of WXPayEntryActivity before sending,
			// because this activity finishes right away and does not receive the result itself.
			WXPayEntryActivity.odcds=odcds;
			api.sendReq(req);
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Runs the Alipay payment in an AsyncTask, because PayTask.pay blocks until the user finishes.
	 * It then reports the outcome to the server and opens PayResultActivity.
	 */
	private void pay(final String info,final String odcds) {

		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

			Dialog dialog;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog=DialogUtil.showProgressDialog(OrderForSubmit.this, "", "正在付款...");
			}

			@Override
			protected String doInBackground(Void... params) {
				PayTask alipay = new PayTask(OrderForSubmit.this);
				// 调用支付接口
				String result = alipay.pay(info);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				PayResult payResult = new PayResult(result);
				payResult.getMemo();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(OrderForSubmit.this, "支付成功", Toast.LENGTH_SHORT).show();
					// The notify callbacks are empty, so this is fire-and-forget and the activity
					// moves on without waiting for the server.
					new DataUtil().PayNotify(odcds, "0", new TaskCallback() {
						@Override
						public void start() {
						}
						@Override
						public void processResp(String resp) {
						}
						@Override
						public void fail() {
						}
					}, OrderForSubmit.this);
					Intent intent=new Intent(OrderForSubmit.this,PayResultActivity.class);
					intent.putExtra("type", "1");
					OrderForSubmit.this.startActivity(intent);		
					OrderForSubmit.this.finish();
				} else {
					// “8000”代表支付结果仍在确认中，“6001”通知为-2，其余通知为-1
					if (TextUtils.equals(resultStatus, "8000")) {
						// In this case nothing is reported and the activity stays open.
						Toast.makeText(OrderForSubmit.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else if(TextUtils.equals(resultStatus, "6001")){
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
						}, OrderForSubmit.this);
						Intent intent=new Intent(OrderForSubmit.this,PayResultActivity.class);
						// This case opens the result screen with type "3", and other failures use
						// "2".
						intent.putExtra("type", "3");
						OrderForSubmit.this.startActivity(intent);		
						OrderForSubmit.this.finish();
						
					}else {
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
						}, OrderForSubmit.this);
						Intent intent=new Intent(OrderForSubmit.this,PayResultActivity.class);
						intent.putExtra("type", "2");
						OrderForSubmit.this.startActivity(intent);		
						OrderForSubmit.this.finish();
					}
				}
				// The dialog is dismissed last, after any finish() call above.
				dialog.dismiss();
			}
		};
		task.execute();
	}

	/**
	 * Maps spid to a row snapshot taken before a refresh. The parsers read remark, arvtime and
	 * invhed back from it, so user entries survive dataList being rebuilt.
	 */
	private Map<String, Map<String, Object>> tempMap = new HashMap<String, Map<String, Object>>();
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			// If the extra is missing, position defaults to 1, not 0.
			int position=data.getIntExtra("position", 1);
			String text=data.getStringExtra("text");
			// Code 1 sets invhed and code 2 sets remark, on every row of the shop at position.
			if(requestCode==1){
				String spid=(String)dataList.get(position).get("spid");
				for(Map<String, Object> tm:dataList){
					if(tm.get("spid").equals(spid)){
						tm.put("invhed", text);
					}
				}
			}else if(requestCode==2){
				String spid=(String)dataList.get(position).get("spid");
				for(Map<String, Object> tm:dataList){
					if(tm.get("spid").equals(spid)){
						tm.put("remark", text);
					}
				}
			}else if(requestCode==3){
				String cpmny=data.getStringExtra("cpmny");
				String cpids=data.getStringExtra("cpids");
				// An empty cpids leaves the coupon unchanged and skips the refresh.
				if(!cpids.equals("")){
					String tspid=(String)dataList.get(position).get("spid");
					// Only the shop's first row, plus the row at position, get the new coupon. The
					// refresh below then replaces every row with server values.
					for(Map<String, Object> tm:dataList){
						String spid=(String)tm.get("spid");
						if(tspid.equals(spid)){
							tm.put("cpmny", cpmny);
							tm.put("cpids", cpids);
							break;
						}
					}
					dataList.get(position).put("cpmny", cpmny);
					dataList.get(position).put("cpids", cpids);
					// Re-queries the server so that prices and totals reflect the new coupon.
					if(buy_type==0)
						updateForcart();
					else
						updateForOnekey();
				}
			}else if(requestCode==4){
				// A new address can change postage, so prices are re-queried as well.
				adid=data.getStringExtra("aid");
				if(buy_type==0)
					updateForcart();
				else
					updateForOnekey();
			}
			// Shows the local edits at once; the server refresh arrives later and rebuilds the
			// list through the parser.
			adapter.notifyDataSetChanged();
		}
	}
	

	//单独购买
	private void updateForOnekey() {
		// Re-queries single-purchase pricing from the first row and rebuilds the screen with
		// initData1.
		if(dataList.isEmpty()){
			Toast.makeText(OrderForSubmit.this, "订单数据有误", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, Object> tm=dataList.get(0);
		// The snapshot preserves the row's user-entered fields through the rebuild.
		tempMap.put((String)tm.get("spid"), tm);
		new DataUtil().GetBalanceInfo4SingleBuy((String)tm.get("skuid"), (String)tm.get("qua"), adid, (String)tm.get("cpids"), pay_type, new TaskCallback() {
			Dialog dialog;
			@Override
			public void start() {
				dialog=DialogUtil.showProgressDialog(OrderForSubmit.this, "", "");
			}
			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				initData1(resp);
			}
			@Override
			public void fail() {
				dialog.dismiss();
			}
		}, OrderForSubmit.this);
	}

	
	//购物车页面刷新网络数据
	private void updateForcart() {
		// Re-queries cart pricing with one spid/cpids entry per shop, using the same adjacency
		// grouping as submit. The response is then parsed by initData, which rebuilds dataList.
		String tspid="";
		List<Map<String, String>> trlst=new ArrayList<Map<String, String>>();
		for(Map<String, Object> tm : dataList){
			String cpids=(String)tm.get("cpids");
			String spid=(String)tm.get("spid");
			String remark=(String)tm.get("remark");
			String arvtime=(String)tm.get("arvtime");
			String invhed=(String)tm.get("invhed");
			if(!tspid.equals(spid)){
				tspid=spid;
				Map<String, String> tmm=new HashMap<String, String>();
				tmm.put("cpids", cpids);
				tmm.put("spid", spid);
				trlst.add(tmm);
				// The first row of each shop is saved so that initData can restore that shop's
				// remark, arvtime and invhed.
				tempMap.put(spid, tm);
			}
		}
		String _mgdlst=JSON.toJSONString(trlst);
		new DataUtil().GetShoppingCartBalanceInfo(scids, adid, _mgdlst, pay_type, new TaskCallback() {
			Dialog dialog;
			@Override
			public void start() {
				dialog=DialogUtil.showProgressDialog(OrderForSubmit.this, "", "");
			}
			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				initData(resp);
			}
			@Override
			public void fail() {
				dialog.dismiss();
			}
		}, OrderForSubmit.this);
	}

	
}
