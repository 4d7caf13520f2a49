/*
 * Shows a deposit screen: it loads deposit items, categories and brands for a module, lets the
 * user pick one amount per item plus a category, brand and payment method, and submits the
 * payment. LoadInfo fills typeList, brandList and depositList from the server, then installs the
 * adapter, header and footer. The amount rows share the maps held in depositList, so a tap on an
 * amount flips their "checked" flag through CheckedDepositMoney, and calculateMoney rebuilds the
 * total and the id string. submit sends those fields and, by mPayType, either finishes at once or
 * hands off to the Alipay SDK in pay or the WeChat SDK in paywx.
 */
package com.quariren.cszs.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.MainTabActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.control.ListViewFuns;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.shopingcard.PayResult;
import com.quariren.cszs.util.DialogUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zj.foot_city.BaseWebview;
import com.zj.foot_city.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that keeps all screen state in fields; the selection fields below are exactly what
 * submit sends.
 */
public class DepositActivity extends BaseActivity {
	TextView tvDesc;
	ListView lvDeposit;
	LinearLayout layType;
	LinearLayout layBrand;
	ImageView pay_img1;
	ImageView pay_img2;
	ImageView pay_img3;
	LinearLayout pay_lay1;
	LinearLayout pay_lay2;
	LinearLayout pay_lay3;
	Button btn_pay;
	TextView protocol;
	TextView tvTypeName;
	TextView tvBrandName;
	TextView tvTotalMoney;
	
	String mModuleId = "";
	String mModuleTitle = "";
	String mFromPage = "";
	/**
	 * Payment method code sent to the server: "2" for the first pay row, "1" for the second, "3"
	 * for the third. It is seeded from the server's paytp in LoadInfo and changed by the pay_lay
	 * click handlers.
	 */
	String mPayType = "";
	/**
	 * Category and brand ids chosen in the picker dialogs; they stay empty when the user picks
	 * nothing and are sent that way.
	 */
	String mTypeId = "";
	String mBrandId = "";
	/**
	 * Comma-separated ids of the checked amounts and their sum, both rebuilt from scratch on every
	 * calculateMoney call.
	 */
	String mDepositMoneyIds = "";
	double mTotalDepositMoney = 0;

	View headerView;
	View footerView;
	
	/**
	 * Maps hold tpid/tpn, brid/brn, or name, desc and _mnylst respectively; the amount maps inside
	 * _mnylst are the same objects the amount rows edit, which is how a tap reaches the total.
	 */
	List<Map<String, Object>> typeList = new ArrayList<Map<String, Object>>();
	List<Map<String, Object>> brandList = new ArrayList<Map<String, Object>>();
	List<Map<String, Object>> depositList = new ArrayList<Map<String, Object>>();
	DepositListAdapter adapter;
	/**
	 * WeChat API handle, created in submit only when mPayType is "3" and then used by paywx.
	 */
	private IWXAPI api;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_deposit);
		
		tvDesc = (TextView)findViewById(R.id.tv_desc);
		lvDeposit = (ListView)findViewById(R.id.lv_deposit);
		
		LayoutInflater inflater = getLayoutInflater();
		
		// Header and footer are inflated here but attached to lvDeposit only after a successful
		// load, so the pickers, total and pay buttons stay hidden until then.
		headerView = inflater.inflate(R.layout.merchant_deposit_header, null);
		
		footerView = inflater.inflate(R.layout.merchant_deposit_footer, null);
		
		tvTypeName = (TextView)headerView.findViewById(R.id.tv_type_name);
		tvBrandName = (TextView)headerView.findViewById(R.id.tv_brand_name);
		
		layType = (LinearLayout)headerView.findViewById(R.id.lay_type);
		layType.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog reports the tapped index, which maps straight back into typeList
				// because ShowChoise lists the names in list order; the brand picker below works
				// the same way.
				ShowChoise("选择品类", typeList, "tpn", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						tvTypeName.setText(typeList.get(which).get("tpn").toString());
						mTypeId = typeList.get(which).get("tpid").toString();
					}
				});
			}
		});
		
		layBrand = (LinearLayout)headerView.findViewById(R.id.lay_brand);
		layBrand.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowChoise("选择品牌", brandList, "brn", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						tvBrandName.setText(brandList.get(which).get("brn").toString());
						mBrandId = brandList.get(which).get("brid").toString();
					}
				});
			}
		});
		
		tvTotalMoney = (TextView)footerView.findViewById(R.id.tv_total_money);
		pay_img1 = (ImageView)footerView.findViewById(R.id.pay_img1);
		pay_img2 = (ImageView)footerView.findViewById(R.id.pay_img2);
		pay_img3 = (ImageView)footerView.findViewById(R.id.pay_img3);
		pay_lay1 = (LinearLayout)footerView.findViewById(R.id.pay_lay1);
		pay_lay2 = (LinearLayout)footerView.findViewById(R.id.pay_lay2);
		pay_lay3 = (LinearLayout)footerView.findViewById(R.id.pay_lay3);
		btn_pay = (Button)footerView.findViewById(R.id.btn_pay);
		protocol = (TextView)footerView.findViewById(R.id.protocol);
		
		mFromPage = getIntent().getStringExtra("from");
		mModuleId = getIntent().getStringExtra("MODULE_ID");
		mModuleTitle = getIntent().getStringExtra("MODULE_TITLE");
		setTopText(mModuleTitle);
		
		tvDesc.setText(getIntent().getStringExtra("MODULE_DESC"));
		
		//设置右上角
		if(mFromPage == null || "".equals(mFromPage)){
			setRightText("跳过", new OnClickListener() {
				@Override
				public void onClick(View v) {
					MainTabActivity.CurrentTabIndex = 4;
					startActivity(new Intent(DepositActivity.this, MainTabActivity.class));
					DepositActivity.this.finish();
				}
			});
		}
		else if("my".equals(mFromPage)){
			setLeftButton(R.drawable.tit_back, new OnClickListener() {
				@Override
				public void onClick(View v) {
					DepositActivity.this.finish();
				}
			});
		}
		
		// Each pay row highlights its own image with but_bg3, resets the other two to but_bg1 and
		// records its code; the first row maps to "2" and the second to "1".
		pay_lay1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pay_img1.setBackgroundResource(R.drawable.but_bg3);
				pay_img2.setBackgroundResource(R.drawable.but_bg1);
				pay_img3.setBackgroundResource(R.drawable.but_bg1);
				mPayType = "2";
			}
		});
		pay_lay2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pay_img2.setBackgroundResource(R.drawable.but_bg3);
				pay_img1.setBackgroundResource(R.drawable.but_bg1);
				pay_img3.setBackgroundResource(R.drawable.but_bg1);
				mPayType = "1";
			}
		});
		pay_lay3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pay_img2.setBackgroundResource(R.drawable.but_bg1);
				pay_img1.setBackgroundResource(R.drawable.but_bg1);
				pay_img3.setBackgroundResource(R.drawable.but_bg3);
				mPayType = "3";
			}
		});

		btn_pay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		
		//选择协议
		protocol.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DepositActivity.this,BaseWebview.class);
				intent.putExtra("url", DataUtil.BASE_URL + "/cktx/app/about/deposit_protocol_cszs.html");
				intent.putExtra("title", "保证金协议");
				startActivity(intent);
			}
		});
		
		// Loading starts only after every view and listener exists, since the callback writes to
		// them.
		LoadInfo();
	}
	
	/**
	 * Fetches the module's deposit data and builds the three lists, the adapter and the payment
	 * panel. The progress dialog field is set in start, so the callback relies on start running
	 * before processResp or fail. Only a result of "0" changes the screen; any other result or a
	 * JSONException dismisses the dialog and leaves the list empty, with no header or footer.
	 */
	private void LoadInfo()
	{
		new DataUtil().GetDeposit(mModuleId, new TaskCallback() {
			Dialog dialog;
			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(DepositActivity.this, "", "");
			}
			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				JSONObject obj;
				try {
					obj = new JSONObject(resp);
					String res = obj.getString("result");
					if(res.equals("0"))
					{
						obj = obj.getJSONObject("data");
						JSONArray typeArray = obj.getJSONArray("_types");//品类
						// An empty _types array hides the category row; brands below follow the
						// same rule.
						if(typeArray != null && typeArray.length() > 0){
							for (int i = 0; i < typeArray.length(); i++) {
								JSONObject type = typeArray.getJSONObject(i);
								Map<String, Object> tm = new HashMap<String, Object>();
								tm.put("tpid", type.getString("tpid"));
								tm.put("tpn", type.getString("tpn"));
								typeList.add(tm);
							}
						}
						if(typeList.size()>0){
							layType.setVisibility(View.VISIBLE);
						}else{
							layType.setVisibility(View.GONE);
						}
						
						JSONArray brandArray = obj.getJSONArray("_brands");//品牌
						if(brandArray != null && brandArray.length() > 0){
							for (int i = 0; i < brandArray.length(); i++) {
								JSONObject brand = brandArray.getJSONObject(i);
								Map<String, Object> tm = new HashMap<String, Object>();
								tm.put("brid", brand.getString("brid"));
								tm.put("brn", brand.getString("brn"));
								brandList.add(tm);
							}
						}
						if(brandList.size()>0){
							layBrand.setVisibility(View.VISIBLE);
						}else{
							layBrand.setVisibility(View.GONE);
						}
						
						JSONArray array = obj.getJSONArray("_items");//保证金列表
						for (int i = 0; i < array.length(); i++) {
							JSONObject item = array.getJSONObject(i);
							Map<String, Object> tm = new HashMap<String, Object>();
							tm.put("name", item.getString("name"));
							tm.put("desc", item.getString("desc"));
							
							List<Map<String, Object>> mnyList = new ArrayList<Map<String, Object>>();
							JSONArray moneyList = item.getJSONArray("_mnylst");//保证金金额列表，默认选中最后一项
							for (int j = 0; j < moneyList.length(); j++) {
								JSONObject money = moneyList.getJSONObject(j);
								Map<String, Object> moneyMap = new HashMap<String, Object>();
								moneyMap.put("mnyid", money.getString("mnyid"));
								moneyMap.put("mny", money.getString("mny"));
								moneyMap.put("desc", money.getString("desc"));
								// Marks the last amount of each item as checked: with three
								// amounts only j == 2 starts true, so each item with amounts
								// begins with one selection.
								moneyMap.put("checked", j == moneyList.length() - 1);
								mnyList.add(moneyMap);
							}
							tm.put("_mnylst", mnyList);
							depositList.add(tm);
						}
						
						adapter = new DepositListAdapter(DepositActivity.this, depositList);
						lvDeposit.setAdapter(adapter);
						
						// Computes the initial total from those default selections before the
						// footer is shown.
						calculateMoney();
						
						//面板设置
						String upaytps = obj.getString("upaytps");
						// paytp picks the highlighted method; an unknown code highlights the first
						// row while mPayType keeps the server's string unchanged.
						mPayType = obj.getString("paytp");
						if(mPayType.equals("1")){
							pay_img2.setBackgroundResource(R.drawable.but_bg3);
							pay_img1.setBackgroundResource(R.drawable.but_bg1);
							pay_img3.setBackgroundResource(R.drawable.but_bg1);
						}
						else if(mPayType.equals("2")){
							pay_img1.setBackgroundResource(R.drawable.but_bg3);
							pay_img2.setBackgroundResource(R.drawable.but_bg1);
							pay_img3.setBackgroundResource(R.drawable.but_bg1);
						}
						else if(mPayType.equals("3")){
							pay_img1.setBackgroundResource(R.drawable.but_bg1);
							pay_img2.setBackgroundResource(R.drawable.but_bg1);
							pay_img3.setBackgroundResource(R.drawable.but_bg3);
						}
						else{
							pay_img1.setBackgroundResource(R.drawable.but_bg3);
							pay_img2.setBackgroundResource(R.drawable.but_bg1);
							pay_img3.setBackgroundResource(R.drawable.but_bg1);
						}
						// upaytps is searched for each code as a substring, e.g. "1,3" shows the
						// second and third rows and hides the first.
						if(upaytps.indexOf("1") > -1){
							pay_lay2.setVisibility(View.VISIBLE);
						}else{
							pay_lay2.setVisibility(View.GONE);
						}
						if(upaytps.indexOf("2") > -1){
							pay_lay1.setVisibility(View.VISIBLE);
						}else{
							pay_lay1.setVisibility(View.GONE);
						}
						if(upaytps.indexOf("3") > -1){
							pay_lay3.setVisibility(View.VISIBLE);
						}else{
							pay_lay3.setVisibility(View.GONE);
						}
						
						// Attached last, after the lists, adapter and panel are filled.
						lvDeposit.addHeaderView(headerView);//面板
						lvDeposit.addFooterView(footerView);//面板
						
						return;
					}
				} catch (JSONException e) {
				}
			}
			@Override
			public void fail() {
				dialog.dismiss();
			}
		}, this);
	}
	
	/**
	 * Sends the current selections to PayDeposit. On result "0" the data object carries ali_pm,
	 * ordercodes and, for WeChat, wx_pm, and the flow is routed by mPayType; a non-"0" result
	 * shows the server's data string as a toast. If mPayType matches none of the three codes,
	 * nothing happens after the dialog closes.
	 */
	private void submit() {
		new DataUtil().PayDeposit(mModuleId,  mTypeId, mBrandId,  mDepositMoneyIds, mPayType, new TaskCallback() {
			Dialog dialog;

			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(DepositActivity.this,
						"", "");
			}

			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				JSONObject obj;
				try {
					obj = new JSONObject(resp);
					String res = obj.getString("result");
					if (res.equals("0")) {
						obj = obj.getJSONObject("data");
						// Both keys are read whatever the method, so a success response must carry
						// them even for balance or WeChat payments, or the JSONException skips all
						// routing.
						String ali_pm = obj.getString("ali_pm");
						String odcds = obj.getString("ordercodes");
						// "2" (Alipay through pay) and "3" (WeChat through paywx) start a payment
						// here; "1" was paid from the balance by this request.
						if(mPayType.equals("1")){
							Toast.makeText(DepositActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
							MainTabActivity.CurrentTabIndex = 4;
							startActivity(new Intent(DepositActivity.this, MainTabActivity.class));
							DepositActivity.this.finish();
						}else if(mPayType.equals("2")){
							pay(ali_pm, odcds);
						}else if(mPayType.equals("3")){
							// The API is created and registered just before paywx, which sends
							// through it.
							api = WXAPIFactory.createWXAPI(DepositActivity.this, "YOUR_WECHAT_APP_ID");
							api.registerApp("YOUR_WECHAT_APP_ID");
							paywx(obj.getJSONObject("wx_pm"),odcds);
						}
					}else{
						Toast.makeText(DepositActivity.this,obj.getString("data"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void fail() {
				dialog.dismiss();
			}
		}, DepositActivity.this);
	}
	
	/**
	 * Copies the server's wx_pm fields (appid, partid, ppid, nons, tsp, pag, sign) into a PayReq
	 * and hands it to the WeChat client. The order codes are first stored in a static field on
	 * WXPayEntryActivity, so they stay reachable after this activity finishes right after sending.
	 * A missing key throws before sendReq, and the activity then stays open.
	 */
	private void paywx(JSONObject json,final String odcds) {

		PayReq request;
		try {
			request = new PayReq();
			request.appId = json.getString("appid");
			request.partnerId = json.getString("partid");
			request.prepayId = json.getString("ppid");
			request.nonceStr = json.getString("nons");
			request.timeStamp = json.getString("tsp");
			request.packageValue = json.getString("pag");
			request.sign = json.getString("sign");
			request.extData = "app data";
			WXPayEntryActivity.odcds = odcds;
			api.sendReq(request);
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs the Alipay PayTask on a background thread, since its pay call blocks until the user is
	 * done, then reports the outcome with PayNotify and navigates. Status "9000" reports "0" and
	 * opens tab 4; "8000" only shows a toast and stays here; "6001" reports "-2" and opens tab 3;
	 * any other status reports "-1" and opens the main screen with extra type "2". The PayNotify
	 * callbacks ignore the reply.
	 */
	private void pay(final String info,final String odcds) {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			Dialog dialog;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = DialogUtil.showProgressDialog(DepositActivity.this, "", "正在付款...");
			}
			@Override
			protected String doInBackground(Void... params) {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(DepositActivity.this);
	            // 调用支付接口获取支付结果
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
                    Toast.makeText(DepositActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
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
					}, DepositActivity.this);
                    MainTabActivity.CurrentTabIndex = 4;
                    startActivity(new Intent(DepositActivity.this, MainTabActivity.class));
                    DepositActivity.this.finish();
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    Toast.makeText(DepositActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.equals(resultStatus, "6001")) {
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
					}, DepositActivity.this);
                    MainTabActivity.CurrentTabIndex = 3;
                    startActivity(new Intent(DepositActivity.this, MainTabActivity.class));
                    DepositActivity.this.finish();
                } else {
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
					}, DepositActivity.this);
                	Intent intent = new Intent(DepositActivity.this, MainTabActivity.class);
                	intent.putExtra("type", "2");
                    startActivity(intent);
                    DepositActivity.this.finish();
                }
				// Reached in every branch, after startActivity and finish have been called.
				dialog.dismiss();
			}
		};
		task.execute();
	}
	
	/**
	 * Makes depositMoneyId the only checked amount within its own deposit item, leaving other
	 * items' choices alone, then recomputes the total. It walks only rows currently attached to
	 * lvDeposit: the first inner loop finds the row whose amount list contains the id, the second
	 * flips the checked flag and image of each amount in that row, and the outer loop then stops.
	 */
	public void CheckedDepositMoney(String depositMoneyId){
		//在同一保证金项内单选被点击的金额
		boolean isDepositClikPostion = false;
		int count = lvDeposit.getChildCount();
		for(int i=0;i<count;i++){
			View depositItem = lvDeposit.getChildAt(i);
			DepositViewHolder depositHolder = (DepositViewHolder)depositItem.getTag();
			// Rows with a null tag are skipped.
			if(depositHolder != null){
				int moneyCount = depositHolder.lvMoney.getChildCount();
				for(int j=0;j<moneyCount;j++){
					View moneyItem = depositHolder.lvMoney.getChildAt(j);
					DepositMoneyViewHolder holder = (DepositMoneyViewHolder)moneyItem.getTag();
					if(depositMoneyId.equals(holder.depositMoney.get("mnyid").toString())){
						isDepositClikPostion = true;
						break;
					}
				}
				if(isDepositClikPostion){
					for(int j=0;j<moneyCount;j++){
						View moneyItem = depositHolder.lvMoney.getChildAt(j);
						DepositMoneyViewHolder holder = (DepositMoneyViewHolder)moneyItem.getTag();
						if(depositMoneyId.equals(holder.depositMoney.get("mnyid").toString())){
							// Writing into holder.depositMoney changes the shared map in
							// depositList, which is what calculateMoney reads next.
							holder.depositMoney.put("checked", true);
							holder.checkbox.setBackgroundResource(R.drawable.but_bg3);
						}
						else{
							holder.depositMoney.put("checked", false);
							holder.checkbox.setBackgroundResource(R.drawable.but_bg1);
						}
					}
					break;
				}
			}
		}
		
		calculateMoney();
	}
	
	/**
	 * Sums the checked amounts across all items and joins their ids. E.g. checked ids 11 and 22
	 * with mny 500 and 1000 build ",11,22" and show "￥1500.0", then the leading comma is cut to
	 * give "11,22". With nothing checked the ids stay "" and the total shows "￥0.0". Each mny must
	 * parse as a double or parseDouble throws.
	 */
	public void calculateMoney(){
		mDepositMoneyIds = "";
		mTotalDepositMoney = 0;
		int count = depositList.size();
		for(int i=0;i<count;i++){
			List<Map<String, Object>> depositMoney = (List<Map<String, Object>>)depositList.get(i).get("_mnylst");
			int moneyCount = depositMoney.size();
			for(int j=0;j<moneyCount;j++){
				Map<String, Object> money = depositMoney.get(j);
				if((Boolean)money.get("checked")){
					mDepositMoneyIds += "," + money.get("mnyid").toString();
					mTotalDepositMoney += Double.parseDouble(money.get("mny").toString());
				}
			}
		}
		
		// The total is shown before the comma trim, which only affects the id string.
		tvTotalMoney.setText("￥" + mTotalDepositMoney);
		if(!"".equals(mDepositMoneyIds)){
			mDepositMoneyIds = mDepositMoneyIds.substring(1);
		}
	}
	
	/**
	 * Shows a list dialog of each map's nameKey value in list order, so the index passed to
	 * clickListener indexes the same list. The constructor taking a theme id is an API 11 call,
	 * which the NewApi suppression covers.
	 */
	@SuppressLint("NewApi")
	private void ShowChoise(String title, List<Map<String, Object>> items, String nameKey, DialogInterface.OnClickListener clickListener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
		builder.setTitle(title);
		List<String> selectItems = new ArrayList<String>();
		for (int i=0;i<items.size();i++)
		{
			Map<String, Object> item = items.get(i);
			selectItems.add(item.get(nameKey).toString());
		}
		builder.setItems(selectItems.toArray(new String[selectItems.size()]),clickListener);
		AlertDialog dialog = builder.create();
		// Clears the window background behind the themed dialog before it is shown.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.show();
	}
	
	/**
	 * One row per deposit item: title, description and a nested ListView of its amounts. Views are
	 * recycled through a DepositViewHolder stored as the row's tag, which CheckedDepositMoney also
	 * reads.
	 */
	class DepositListAdapter extends ArrayAdapter<Map<String, Object>>
	{
		public DepositListAdapter(Activity activity, List<Map<String, Object>> listItems)
		{
			super(activity, 0, listItems);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Activity activity = (Activity) getContext();
			final Map<String, Object> deposit = this.getItem(position);
			DepositViewHolder viewHolder;
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.merchant_deposit_item, null);
				viewHolder = new DepositViewHolder();
				viewHolder.tvDepositTitle = (TextView)convertView.findViewById(R.id.tv_deposit_title);
				viewHolder.tvDepositDesc = (TextView)convertView.findViewById(R.id.tv_deposit_desc);
				viewHolder.lvMoney = (ListView)convertView.findViewById(R.id.lv_money);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (DepositViewHolder) convertView.getTag();
			}
			// The money adapter is created on every bind, using the list of the item being bound
			// at that moment.
			viewHolder.moneyAdapter = new DepositMoneyAdapter(activity, (List<Map<String, Object>>) deposit.get("_mnylst"));
			
			viewHolder.tvDepositTitle.setText(deposit.get("name").toString());
			viewHolder.tvDepositDesc.setText(deposit.get("desc").toString());
			viewHolder.lvMoney.setAdapter(viewHolder.moneyAdapter);
			// The nested list's height is set after the new adapter is attached, so it is computed
			// from this item's amounts.
			ListViewFuns.SetListViewHeight(viewHolder.lvMoney);
			return convertView;
		}
	}
	
	/**
	 * Tag of each deposit row; CheckedDepositMoney reaches lvMoney's children through it.
	 */
	static class DepositViewHolder {
		private TextView tvDepositTitle;
		private TextView tvDepositDesc;
		private ListView lvMoney;
		private DepositMoneyAdapter moneyAdapter;
	}
	
	/**
	 * One row per amount, showing mny and desc with an image acting as a radio mark: but_bg3 when
	 * checked, but_bg1 otherwise.
	 */
	class DepositMoneyAdapter extends ArrayAdapter<Map<String, Object>>
	{
		public DepositMoneyAdapter(Activity activity, List<Map<String, Object>> listItems)
		{
			super(activity, 0, listItems);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Activity activity = (Activity) getContext();
			final Map<String, Object> deposit = this.getItem(position);
			DepositMoneyViewHolder viewHolder;
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.merchant_deposit_money_item, null);
				viewHolder = new DepositMoneyViewHolder();
				viewHolder.checkbox = (ImageView)convertView.findViewById(R.id.cb_money);
				viewHolder.tvDepositMoney = (TextView)convertView.findViewById(R.id.tv_deposit_money);
				viewHolder.tvDepositMoneyDesc = (TextView)convertView.findViewById(R.id.tv_deposit_money_desc);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (DepositMoneyViewHolder) convertView.getTag();
			}
			// Keeps the bound map on the holder so CheckedDepositMoney can change its checked flag
			// through the view.
			viewHolder.depositMoney = deposit;
			viewHolder.tvDepositMoney.setText(deposit.get("mny").toString());
			viewHolder.tvDepositMoneyDesc.setText(deposit.get("desc").toString());
			if((Boolean)deposit.get("checked")){
				viewHolder.checkbox.setBackgroundResource(R.drawable.but_bg3);
			}else{
				viewHolder.checkbox.setBackgroundResource(R.drawable.but_bg1);
			}
			// The listener is reset on every bind so a recycled row reports the id of the amount
			// it now shows.
			viewHolder.checkbox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckedDepositMoney(deposit.get("mnyid").toString());
				}
			});
			
			return convertView;
		}
	}
	
	/**
	 * Tag of each amount row, linking the view to its map inside depositList.
	 */
	static class DepositMoneyViewHolder {
		private Map<String, Object> depositMoney;
		private ImageView checkbox;
		private TextView tvDepositMoneyDesc;
		private TextView tvDepositMoney;
	}
}
