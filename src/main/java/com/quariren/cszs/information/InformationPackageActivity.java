/*
 * Shows a server-supplied list of information packages, each with its own list of price options,
 * lets the user keep one checked option per package and pick one payment type, and submits the
 * checked option ids with that type. LoadInfo fills PackageList with maps whose "_mnylst" entries
 * carry a "checked" flag, and PackageListAdapter gives each package row a nested
 * PackageMoneyAdapter over that same option list. Tapping an option's checkbox goes through
 * CheckedPackageMoney, which rewrites the flags within that package, and then calculateMoney,
 * which rebuilds the total label and mMoneyIds from every flag. The payment footer is attached
 * only after a successful load, and submit sends whatever mMoneyIds and mPayType hold at that
 * moment.
 */
package com.quariren.cszs.information;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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

import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.control.ListViewFuns;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.util.DialogUtil;
import com.quariren.cszs.util.PayUtil;
import com.zj.foot_city.BaseWebview;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformationPackageActivity extends BaseActivity {

	String mTitle = "";
	/**
	 * Payment type code sent by submit, "1", "2" or "3" from the footer taps, or the server's
	 * "paytp" value after loading.
	 */
	String mPayType = "";
	/**
	 * Comma-separated mnyid values of every checked option, rebuilt by calculateMoney, for example
	 * "12,30"; empty when nothing is checked.
	 */
	String mMoneyIds = "";
	double mTotalMoney = 0;
	
	TextView tvDesc;
	ListView lvPackage;
	PackageListAdapter adapter;
	
	View footerView;
	TextView tvTotalMoney;
	
	/**
	 * The first, second and third images and layouts stand for payment types "2", "1" and "3" in
	 * that order, matching both their click listeners and the upaytps checks in LoadInfo.
	 */
	ImageView pay_img1,pay_img2,pay_img3;
	LinearLayout pay_lay1,pay_lay2,pay_lay3;
	Button btn_pay;
	TextView protocol;
	
	/**
	 * One map per package with "name", "desc" and "_mnylst"; the option maps inside are the same
	 * objects the row adapters bind, so flag changes made through the views are seen here.
	 */
	List<Map<String, Object>> PackageList = new ArrayList<Map<String,Object>>();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_package);
        
        setLeftButton(R.drawable.tit_back, new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        tvDesc = (TextView)findViewById(R.id.tv_desc);
        lvPackage = (ListView)findViewById(R.id.lv_package);
        
        // Inflated now but added to the list only in LoadInfo, so the payment controls stay out of
        // sight until the package list has loaded.
        footerView = getLayoutInflater().inflate(R.layout.merchant_deposit_footer, null);
        tvTotalMoney = (TextView)footerView.findViewById(R.id.tv_total_money);
        pay_img1 = (ImageView)footerView.findViewById(R.id.pay_img1);
        pay_img2 = (ImageView)footerView.findViewById(R.id.pay_img2);
        pay_img3 = (ImageView)footerView.findViewById(R.id.pay_img3);
        
        pay_lay1 = (LinearLayout)footerView.findViewById(R.id.pay_lay1);
        pay_lay2 = (LinearLayout)footerView.findViewById(R.id.pay_lay2);
        pay_lay3 = (LinearLayout)footerView.findViewById(R.id.pay_lay3);
        
        btn_pay = (Button)footerView.findViewById(R.id.btn_pay);
        protocol = (TextView)footerView.findViewById(R.id.protocol);
        
        protocol.setText("样例商城资讯套餐包协议");
        // Each payment layout highlights its own image, resets the other two and records its type
        // code.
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
        
        protocol.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the protocol page in BaseWebview, which receives the page address and
				// title as extras.
				Intent intent = new Intent(InformationPackageActivity.this, BaseWebview.class);
				intent.putExtra("url", DataUtil.BASE_URL + "/cktx/app/about/information_protocol.html");
				intent.putExtra("title", "资讯套餐包协议");
				startActivity(intent);
			}
		});
        
        
        LoadInfo();
    }
    
    /**
     * Requests the package list and, on result "0", fills the title, description, PackageList and
     * payment footer. The callback's start must run before processResp or fail, since both dismiss
     * the dialog it creates. A JSONException stops the fill wherever it was reached and is
     * swallowed.
     */
    private void LoadInfo() {
		DataUtil dataUtil = new DataUtil();
		dataUtil.GetInformationPackageList(new TaskCallback() {
			
			Dialog dialog;
			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(InformationPackageActivity.this, "", "");
			}
			
			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				try {
					JSONObject obj = new JSONObject(resp);
					if (obj.getString("result").equals("0")) {
						obj = obj.getJSONObject("data");
						setTopText(obj.getString("title"));
						tvDesc.setText(obj.getString("desc"));
						
						JSONArray array = obj.getJSONArray("_items");
						for(int i=0;i<array.length();i++) {
							JSONObject item = array.getJSONObject(i);
							Map<String, Object> tm = new HashMap<String, Object>();
							tm.put("name",item.getString("name"));
							tm.put("desc",item.getString("desc"));
							
							List<Map<String, Object>> mnyList = new ArrayList<Map<String, Object>>();
							JSONArray moneyList = item.getJSONArray("_mnylst");
							for(int j=0;j<moneyList.length();j++) {
								JSONObject money = moneyList.getJSONObject(j);
								
								Map<String, Object> moneyMap = new HashMap<String, Object>();
								moneyMap.put("mnyid",money.getString("mnyid"));
								moneyMap.put("mny",money.getString("mny"));
								moneyMap.put("desc",money.getString("desc"));
								
								// Only the last option of each package starts checked: with three
								// options only index 2 is, and a package with no options starts
								// with none.
								moneyMap.put("checked", j == moneyList.length() - 1);
								mnyList.add(moneyMap);
							}
							tm.put("_mnylst", mnyList);
							
							PackageList.add(tm);
						}
						
						adapter = new PackageListAdapter(InformationPackageActivity.this, PackageList);
						lvPackage.setAdapter(adapter);
						
						// Runs once all flags exist, so the footer total and mMoneyIds match the
						// preselected options before any tap.
						calculateMoney();
						
						// allowed payment types and the preselected one
				        String upaytps = obj.getString("upaytps");
						// The server's preselected type highlights the matching image; any value
						// other than "1", "2" or "3" highlights the first image.
						mPayType = obj.getString("paytp");
						if(mPayType.equals("1")){
                        	pay_img2.setBackgroundResource(R.drawable.but_bg3);
            				pay_img1.setBackgroundResource(R.drawable.but_bg1);
            				pay_img3.setBackgroundResource(R.drawable.but_bg1);
						}else if(mPayType.equals("2")){
							pay_img1.setBackgroundResource(R.drawable.but_bg3);
							pay_img2.setBackgroundResource(R.drawable.but_bg1);
							pay_img3.setBackgroundResource(R.drawable.but_bg1);
						}else if(mPayType.equals("3")){
							pay_img1.setBackgroundResource(R.drawable.but_bg1);
							pay_img2.setBackgroundResource(R.drawable.but_bg1);
							pay_img3.setBackgroundResource(R.drawable.but_bg3);
						}else{
							pay_img1.setBackgroundResource(R.drawable.but_bg3);
							pay_img2.setBackgroundResource(R.drawable.but_bg1);
							pay_img3.setBackgroundResource(R.drawable.but_bg1);
						}
						
						// upaytps is matched by substring, so "1,3" shows the second and third
						// layouts and hides the first.
						if(upaytps.indexOf("1") > -1 ){
							pay_lay2.setVisibility(View.VISIBLE);
						}else{
							pay_lay2.setVisibility(View.GONE);
						}
						
						if(upaytps.indexOf("2") > -1 ){
							pay_lay1.setVisibility(View.VISIBLE);
						}else{
							pay_lay1.setVisibility(View.GONE);
						}
						
						if(upaytps.indexOf("3") > -1 ){
							pay_lay3.setVisibility(View.VISIBLE);
						}else{
							pay_lay3.setVisibility(View.GONE);
						}
						
				        
						lvPackage.addFooterView(footerView);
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
     * Sends the checked option ids and payment type; on result "0" the reply's "ordercodes" go
     * down the path for mPayType, otherwise the reply's "data" text is shown as a toast. If
     * mPayType is none of the three codes, a successful reply triggers nothing further.
     */
    private void submit() {
    	DataUtil dataUtil = new DataUtil();
		dataUtil.PayPackage(mMoneyIds,mPayType, new TaskCallback() {
			
			Dialog dialog;
			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(InformationPackageActivity.this, "", "");
			}
			
			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				try {
					JSONObject obj = new JSONObject(resp);
					if (obj.getString("result").equals("0")) {
						obj = obj.getJSONObject("data");
						String odcds = obj.getString("ordercodes");
						// Types "2" and "3" hand the order codes to a payment SDK; type "1" is
						// paid from the balance already.
						if (mPayType.equals("1")) {
							Toast.makeText(InformationPackageActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
							finish();
						} else if (mPayType.equals("2")) {
							String ali_pm = obj.getString("ali_pm") ;
							PayUtil.AliPay(InformationPackageActivity.this, ali_pm, odcds, null);
						} else if (mPayType.equals("3")) {
							String wx_pm = obj.getString("wx_pm");
							PayUtil.WxPay(InformationPackageActivity.this, wx_pm, odcds, null);
						}
					}else{
						Toast.makeText(InformationPackageActivity.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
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
     * Makes the option with the given mnyid the only checked one in its package, then recomputes
     * the total. It finds the option through views: the package rows currently attached to
     * lvPackage and, inside each, the option rows attached to its nested list. The flags it writes
     * go into the same maps calculateMoney reads.
     */
    public void CheckedPackageMoney(String PackageMoneyId) {
    	boolean isPackageClikPostion = false;
    	int count = lvPackage.getChildCount();
    	for(int i = 0; i < count; i++) {
    		View PackageItem = lvPackage.getChildAt(i);
    		PackageViewHolder PackageHolder = (PackageViewHolder)PackageItem.getTag();
    		
    		if (PackageHolder != null) {
    			int moneyCount = PackageHolder.lvMoney.getChildCount();
    			for(int j = 0; j < moneyCount; j++) {
    				View moneyItem = PackageHolder.lvMoney.getChildAt(j);
    				PackageMoneyViewHolder holder = (PackageMoneyViewHolder)moneyItem.getTag();
    				
    				// This first pass only locates the package holding the clicked id; the break
    				// leaves just this inner loop.
    				if (PackageMoneyId.equals(holder.PackageMoney.get("mnyid").toString())) {
    					isPackageClikPostion = true;
    					break;
    				}
    			}
    			
    			// Second pass over the same package: the clicked option gets true and the checked
    			// image, its siblings false and the plain image, so each package keeps a single
    			// choice while other packages are untouched.
    			if (isPackageClikPostion) {
    				for(int j = 0; j < moneyCount; j++) {
        				View moneyItem = PackageHolder.lvMoney.getChildAt(j);
        				PackageMoneyViewHolder holder = (PackageMoneyViewHolder)moneyItem.getTag();
        				
        				if (PackageMoneyId.equals(holder.PackageMoney.get("mnyid").toString())) {
        					holder.PackageMoney.put("checked", true);
        					holder.checkbox.setBackgroundResource(R.drawable.but_bg3);
        				} else {
        					holder.PackageMoney.put("checked", false);
        					holder.checkbox.setBackgroundResource(R.drawable.but_bg1);
        				}
        			}
    				
    				// Ends the outer scan once the owning package has been updated.
    				break;
    			}
    		}
    	}
    	
    	calculateMoney();
    }
    
    /**
     * Rebuilds mMoneyIds and the total from every checked flag in PackageList, whether or not its
     * row is visible. Amounts are summed as BigDecimal from the trimmed "mny" strings, so decimal
     * prices add exactly; checked options 12 at "9.90" and 30 at "20" give ",12,30" and 29.90.
     */
    public void calculateMoney() {
    	mMoneyIds = "";
    	mTotalMoney = 0;
    	BigDecimal total = BigDecimal.ZERO;
    	int count = PackageList.size();
    	for(int i = 0; i < count; i++) {
    		List<Map<String, Object>> PackageMoney = (List<Map<String, Object>>)PackageList.get(i).get("_mnylst");
    		int moneyCount = PackageMoney.size();
    		for(int j = 0; j < moneyCount; j++) {
    			Map<String, Object> money = PackageMoney.get(j);
    			
    			if ((Boolean)money.get("checked")) {
    				mMoneyIds += "," + money.get("mnyid").toString();
        			total = total.add(new BigDecimal(money.get("mny").toString().trim()));
    			}
    		}
    	}
    	mTotalMoney = total.doubleValue();
    	
    	// stripTrailingZeros with toPlainString prints 29.90 as 29.9 and 30.00 as 30 rather than
    	// 3E+1.
    	tvTotalMoney.setText("\uffe5" + total.stripTrailingZeros().toPlainString());
    	// Drops the leading comma the loop adds, turning ",12,30" into "12,30"; with nothing
    	// checked the string stays empty.
    	if (!"".equals(mMoneyIds)) {
    		mMoneyIds = mMoneyIds.substring(1);
    	}
    }
    
    /**
     * Shows a list dialog whose entries are each item's nameKey value in list order, passing the
     * tapped index to clickListener. The Builder constructor taking a theme needs API 11, which is
     * what the NewApi suppression covers.
     */
    @SuppressLint("NewApi") private void ShowChoise(String title, List<Map<String, Object>> items, String nameKey, DialogInterface.OnClickListener clickListener) {
  		AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
  		builder.setTitle(title);
  		
  		List<String> selectItems = new ArrayList<String>();
  		for(int i = 0; i < items.size(); i++) {
  			Map<String, Object> item = items.get(i);
  			selectItems.add(item.get(nameKey).toString());
  		}
  		
  		builder.setItems(selectItems.toArray(new String[selectItems.size()]), clickListener);
  		AlertDialog dialog = builder.create();
  		
  		// Clears the dialog window's default background.
  		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
  		dialog.show();	
  	}
    
    /**
     * Outer adapter with one row per package map; getView inflates its own layout, so the resource
     * id 0 given to super is never used.
     */
    class PackageListAdapter extends ArrayAdapter<Map<String, Object>> {
		public PackageListAdapter(Activity activity, List<Map<String, Object>> listItems) {
			super(activity, 0, listItems);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Activity activity = (Activity)getContext();
			final Map<String, Object> Package = getItem(position);
			PackageViewHolder viewHolder;
			
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.activity_information_package_list_item, null);
				viewHolder = new PackageViewHolder();
				viewHolder.tvPackageTitle = (TextView) convertView.findViewById(R.id.tv_title);
				viewHolder.tvPackageDesc = (TextView) convertView.findViewById(R.id.tv_desc);
				viewHolder.lvMoney = (ListView) convertView.findViewById(R.id.lv_money);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (PackageViewHolder) convertView.getTag();
			}
			// A new option adapter is built on every bind because a recycled row may now show a
			// different package; it wraps that package's own "_mnylst" list.
			viewHolder.moneyAdapter = new PackageMoneyAdapter(activity, (List<Map<String, Object>>)Package.get("_mnylst"));
			
			viewHolder.tvPackageTitle.setText(Package.get("name").toString());
			viewHolder.tvPackageDesc.setText(Package.get("desc").toString());
			
			viewHolder.lvMoney.setAdapter(viewHolder.moneyAdapter);
			// Runs after setAdapter so it works on the options just bound.
			ListViewFuns.SetListViewHeight(viewHolder.lvMoney);
			
			return convertView;
		}
    }
	
	/**
	 * Cached views of a package row, stored as the row tag; CheckedPackageMoney reaches the nested
	 * option list through lvMoney.
	 */
	static class PackageViewHolder {
		private ListView lvMoney;
		private PackageMoneyAdapter moneyAdapter;
		private TextView tvPackageTitle;
		private TextView tvPackageDesc;
	}
	
	
	
	/**
	 * Inner adapter for one package's price options; each row shows the amount, the description
	 * and a checkbox image that follows the map's "checked" flag.
	 */
	class PackageMoneyAdapter extends ArrayAdapter<Map<String, Object>> {
		public PackageMoneyAdapter(Activity activity, List<Map<String, Object>> listItems) {
			super(activity, 0, listItems);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Activity activity = (Activity)getContext();
			final Map<String, Object> Package = getItem(position);
			PackageMoneyViewHolder viewHolder;
			
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.activity_information_package_money_item, null);
				viewHolder = new PackageMoneyViewHolder();
				viewHolder.checkbox = (ImageView) convertView.findViewById(R.id.cb_money);
				viewHolder.tvPackageMoney = (TextView) convertView.findViewById(R.id.tv_money);
				viewHolder.tvPackageMoneyDesc = (TextView) convertView.findViewById(R.id.tv_money_desc);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (PackageMoneyViewHolder) convertView.getTag();
			}
			
			// Binding the map to the holder lets CheckedPackageMoney read and write this option's
			// flag starting from its view.
			viewHolder.PackageMoney = Package;
			viewHolder.tvPackageMoney.setText(Package.get("mny").toString());
			viewHolder.tvPackageMoneyDesc.setText(Package.get("desc").toString());
			
			if ((Boolean)Package.get("checked")) {
				viewHolder.checkbox.setBackgroundResource(R.drawable.but_bg3);
			} else {
				viewHolder.checkbox.setBackgroundResource(R.drawable.but_bg1);
			}
			
			// Replaced on each bind so a recycled row reports the mnyid of the option it currently
			// shows.
			viewHolder.checkbox.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CheckedPackageMoney(Package.get("mnyid").toString());
				}
			});
			
			return convertView;
		}
	}	
	
	/**
	 * Row tag for an option view, pairing the option map with its checkbox image.
	 */
	static class PackageMoneyViewHolder {
		private Map<String, Object> PackageMoney;
		private ImageView checkbox;
		private TextView tvPackageMoney;
		private TextView tvPackageMoneyDesc;
	}
}
