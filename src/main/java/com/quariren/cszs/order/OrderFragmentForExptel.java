/*
 * Shows one tab of order rows, fetched page by page from the server for the status code picked by
 * the tab's position and an optional keyword, and lets the user tick rows and settle the ticked
 * orders. onResume, the keyword button, pull-down and a successful settle all reset pagindex to 1
 * and call load. The load callback flattens each order into one row per goods item, replaces or
 * extends dataList, and ends in balance. balance sums the ticked orders, updates the totals and
 * the select-all icon, and rebinds the settle button so that addCart gets the comma-joined order
 * ids. Instances are cached per position in a static array until destroy clears it.
 */
package com.quariren.cszs.order;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.quariren.cszs.R;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.util.DialogUtil;
import com.quariren.cszs.control.ListViewFuns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderFragmentForExptel  extends Fragment{
	/**
	 * Key in the argument Bundle that carries the tab position from newInstance into onCreate.
	 */
	private static final String ARG_POSITION = "position";

	private int position;
	/**
	 * One cached fragment per tab position: newInstance fills a slot once and returns it
	 * afterwards, so positions 0 to 8 are valid and any other index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static OrderFragmentForExptel[] staticShopListFragment = new OrderFragmentForExptel[9];
	/**
	 * Status codes sent to the server, indexed by position: position 0 sends "1", position 8 sends
	 * "9".
	 */
	private String[] types = {"1","2","3","4","5","6","7","8","9"}; 
	private ListView listview;
	private View view;
	private TextView choose_all;
	private TextView price1;
	private TextView price2;
	private TextView balance;
	ImageView nodata;
	ImageView shop_all_img;
	LinearLayout choose_all_lay;
	
	private PullToRefreshScrollView push_lay;
	EditText typeKeyword;
	TextView key_submit;
	/**
	 * The adapter is built on this same list object, so load and the click handlers change it in
	 * place and then notify the adapter rather than replacing it.
	 */
	List<Map<String,Object>> dataList = new ArrayList<Map<String,Object>>();
	OrderForExptelAdapter adapter;
	/**
	 * Next page to request; load increments it after each page with result 0, so after a reset and
	 * one page it is 2.
	 */
	int pagindex = 1;
	public boolean ifload = false;
	public String tid;
	/**
	 * Replacing the array forgets every cached instance, so the next newInstance for any position
	 * builds a fresh fragment.
	 */
	public static void destroy() {
		staticShopListFragment = new OrderFragmentForExptel[9];
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
	}

	/**
	 * The scroll view argument is not used, and a cached fragment is returned as it is, without
	 * new arguments.
	 */
	public static OrderFragmentForExptel newInstance(int position,PullToRefreshScrollView scrollciew) {
		if(staticShopListFragment[position] == null){
			OrderFragmentForExptel f = new OrderFragmentForExptel();
			Bundle b = new Bundle();
			b.putInt(ARG_POSITION, position);
			f.setArguments(b);
			staticShopListFragment[position] = f;
			return f;
		}else{
			return staticShopListFragment[position];
		}
		
	}

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read back from the Bundle set in newInstance; it selects the status code in types for
		// every load.
		position = getArguments().getInt(ARG_POSITION);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view outlives onCreateView. It must be detached from its previous parent, if
		// it still has one, before it is returned again, because a view can have only one parent.
		// Listeners are set up only on first inflation; onResume makes the first load.
		if (view != null) {
			if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
		}else{
			view = inflater.inflate(R.layout.order_list , container, false);
			shop_all_img = (ImageView)view.findViewById(R.id.shop_all_img);
			choose_all_lay =(LinearLayout)view.findViewById(R.id.choose_all_lay);
			listview = (ListView)view.findViewById(R.id.listview);
			nodata = (ImageView)view.findViewById(R.id.nodata);
			push_lay = (PullToRefreshScrollView)view.findViewById(R.id.push_lay);
			
			typeKeyword = (EditText)view.findViewById(R.id.typeKeyword);
			key_submit = (TextView)view.findViewById(R.id.key_submit);
			choose_all = (TextView)view.findViewById(R.id.choose_all);
			price1 = (TextView)view.findViewById(R.id.price1);
			price2 = (TextView)view.findViewById(R.id.price2);
			balance = (TextView)view.findViewById(R.id.balance);
			key_submit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Page 1 makes load clear dataList before adding the reply, and BOTH turns
					// pull-up paging back on after a short page switched it off.
					pagindex = 1;
					load();
					push_lay.setMode(Mode.BOTH);
				}
			});
			init();
			push_lay.setMode(Mode.BOTH);
			push_lay.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ScrollView> refreshView) {
					pagindex = 1;
					load();
					push_lay.setMode(Mode.BOTH);
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ScrollView> refreshView) {
					// pagindex is kept here, so the next page is appended to the rows already
					// shown.
					load();
				}
			});
			
			listview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int itemPosition, long id) {
					// Flips only the tapped row, even when other rows belong to the same order.
					Boolean b = (Boolean)dataList.get(itemPosition).get("choose");
					dataList.get(itemPosition).put("choose", !b);
					adapter.notifyDataSetChanged();
					balance();
				}
			});
			
			
			// Sets the select-all icon for the current list; an empty list shows the unticked
			// icon.
			checkChoceAll();
			choose_all_lay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// If every row is already ticked the tap clears all of them, otherwise it
					// ticks all; for example 2 of 3 ticked becomes 3 of 3.
					boolean choose = checkChoceAll();
					if(choose){
						for(Map<String,Object> tm :dataList){
							tm.put("choose", false);
						}
					}else{
						for(Map<String,Object> tm :dataList){
							tm.put("choose", true);
						}
					}
					adapter.notifyDataSetChanged();
					balance();
				}
			});
		}
		return view;
	}
	/**
	 * Returns true only when the list is non-empty and every row's "choose" is true, and sets the
	 * icon to match: but_bg2 when all are ticked, but_bg1 otherwise, an empty list included.
	 */
	private boolean checkChoceAll() {
		if(dataList.size()!=0){
			for(Map<String,Object> tm : dataList){
				Boolean b = (Boolean)tm.get("choose");
				if(!b){
					shop_all_img.setImageResource(R.drawable.but_bg1);
					return false;
				}
			} 
			shop_all_img.setImageResource(R.drawable.but_bg2); 
			return true;
		}else{
			shop_all_img.setImageResource(R.drawable.but_bg1); 
			return false;
		}
	}
	
	
	/**
	 * Starts over from page 1; called on resume and after a successful settle.
	 */
	public void reLoad() {
		pagindex = 1;
		load();
		push_lay.setMode(Mode.BOTH);
	}
	
	
	/**
	 * The key and view-id arrays pair by index, so "odid" fills R.id.ddh and "paytpn" fills
	 * R.id.zffs; both must keep the same length and order.
	 */
	private void init() {
		adapter = new OrderForExptelAdapter(getActivity(), dataList,
				R.layout.order_for_exp_item, new String[] { "odid", "odt", "spn", "gpurl",
						"gdn", "cp", "pp", "qut", "tolm","gdtol","arvtime","paytpn" }, new int[] { R.id.ddh, R.id.jysj,
						R.id.spn, R.id.icon, R.id.name, R.id.cp, R.id.pp, R.id.count,R.id.tolmny,R.id.gdtol,R.id.zwsd,R.id.zffs },this);
		adapter.setViewBinder();
		listview.setAdapter(adapter);
	}
	private void load() {
		DataUtil du = new DataUtil();
		 
		// The page number goes as text, for example "1", and the keyword is read when the call is
		// made.
		du.GetOrderList(pagindex+"",types[position],typeKeyword.getText().toString(),new TaskCallback() {
			Dialog dialog;
			
			@Override
			public void start() {
				// The dialog is created here and dismissed in both processResp and fail.
				dialog = DialogUtil.showProgressDialog(getActivity(), "", "正在加载中...");
			}
			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				push_lay.onRefreshComplete();
				// On a reset the old rows are dropped only when a reply arrives, so a failed call
				// leaves the previous list in place.
				if(pagindex == 1){
					dataList.clear();
				}
				try {
					JSONObject obj = new JSONObject(resp);
					if(obj.getInt("result")==0){
						obj = obj.getJSONObject("data");
						JSONArray array = obj.getJSONArray("_olst");
						// A page of fewer than 10 orders is taken as the last one, so pull-up is
						// switched off; 10 or more keeps both directions.
						if(array.length()<10){
							push_lay.setMode(Mode.PULL_FROM_START);
						}
						// The page advances only on result 0, so an error reply asks for the same
						// page again.
						pagindex++;
						for(int i=0;i<array.length();i++){
							obj = array.getJSONObject(i);
							String odid =obj.getString("odid");
							String odt =obj.getString("odt");
							String state =obj.getString("state");
							String opsts = obj.getString("opsts");
							String spid = obj.getString("buyid");
							String spn = obj.getString("buyn");
							String toln = obj.getString("toln");
							String tolm = obj.getString("tolm");
							String paym = obj.getString("paym");
							String coms = obj.getString("coms");
							String distel = obj.getString("distel");
							String buytel = obj.getString("buytel");
							String arvtime = obj.getString("arvtime");
							String paytpn = obj.getString("paytpn");
							String mastel = obj.getString("mastel");
							JSONArray _gdlst = obj.getJSONArray("_gdlst");
							// The raw text of the goods list is stored on every row of the order
							// under "json".
							String json = obj.getString("_gdlst");
							// One row per goods item: an order with 3 items gives 3 rows repeating
							// its order fields, and an order with no items adds no row.
							for(int j=0;j<_gdlst.length();j++){
								Map<String, Object> tm = new HashMap<String, Object>(); 
								tm.put("odid", odid);
								tm.put("odt", odt);
								tm.put("state", state);
								tm.put("json", json);
								tm.put("distel", distel);
								tm.put("arvtime", arvtime);
								tm.put("paytpn", paytpn);
								tm.put("mastel", mastel);
								tm.put("opsts", opsts);
								tm.put("spid", spid);
								tm.put("spn", spn);
								tm.put("buytel", buytel);
								tm.put("toln", toln);
								tm.put("tolm", "￥"+tolm);
								// For example toln "3" and paym "25" give "共3件商品  总计：￥25".
								tm.put("gdtol", "共"+toln+"件商品  总计：￥"+paym);
								tm.put("paym", paym);
								tm.put("coms", coms);
								
								obj = _gdlst.getJSONObject(j);
								tm.put("gdn", obj.getString("gdn"));
								tm.put("gpurl", obj.getString("gpurl"));
								tm.put("cp", "￥"+obj.getString("cp")+"/"+obj.getString("unit")+"");
								tm.put("pp", "￥"+obj.getString("pp")+"/"+obj.getString("unit")+"");
								tm.put("qut", "X "+obj.getString("qut")+"");
								// New rows start unticked, so a page-1 reload clears the selection
								// and appended pages add unticked rows.
								tm.put("choose", false);
								dataList.add(tm);
							}
						}
					}else{
						// On a nonzero result the server's "data" text is shown; on page 1
						// dataList is already empty at this point.
						Toast.makeText(getActivity(), obj.getString("data"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
				}
				// A JSONException is swallowed, so a malformed reply also reaches here, keeping
				// any rows added before the error.
				if(dataList.size() == 0){
					nodata.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
					push_lay.setMode(Mode.PULL_FROM_START);
				}else{
					nodata.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
					ListViewFuns.SetListViewHeight(listview);
				}
				// Totals are recomputed for the new list, which also rebinds the settle button.
				balance();
			}
			@Override
			public void fail() {
				dialog.dismiss();
				push_lay.onRefreshComplete();
			}
		}, getActivity());
	}
	@Override
	public void onResume() {
		super.onResume();
		// Every return to the fragment reloads page 1, which also drops the ticks.
		reLoad();
	}
	
	private void balance() {
		// Every change of the selection ends here, so the select-all icon follows it.
		checkChoceAll();
		// all sums paym and coms sums the commissions of distinct ticked orders; count is the
		// number of those orders.
		double all = 0;
		int count = 0 ;
		double coms = 0;
		
		String ids ="";
		for(Map<String,Object> tm : dataList){
			Boolean choose = (Boolean)tm.get("choose");
			if(choose){
				String odid = (String)tm.get("odid");
				// an order spans several rows; count each order once
				if((","+ids+",").indexOf(","+odid+",") > -1){
					continue;
				}
				if(!ids.equals("")){
					ids += ",";
				}
				ids += (String)tm.get("odid");
				
				try{
					// An amount that does not parse is left out of the sum, but the order is still
					// counted.
					all += Double.parseDouble((String)tm.get("paym"));
				}catch(Exception e){
					e.printStackTrace();
				}
				
				try{
					coms += Double.parseDouble((String)tm.get("coms"));
				}catch(Exception e){
					e.printStackTrace();
				}
				
				// Counts orders, not rows: two ticked rows of one order give 1.
				count++;
			}
		}
		// Amounts are shown with two decimals, so 25 shows as "25.00".
		price1.setText("订单金额：￥ "+String.format("%.2f", all));
		price2.setText("佣金金额：￥ "+String.format("%.2f", coms));
		balance.setText("结算 ("+count+")");
		// Each balance call replaces the listener, so the button always acts on the latest
		// selection.
		final String fids = ids;
		// With nothing ticked the button only shows a prompt to choose goods.
		if(count == 0){
			balance.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) { 
					Toast.makeText(getActivity(), "请先选择结算商品", Toast.LENGTH_SHORT).show();
				}
			});
		}else{
			balance.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {   
					// The dialog text is both total labels joined by a comma.
					addCart(fids,price1.getText().toString()+","+price2.getText().toString());
				}
			});
		}
	}
	
	/**
	 * The confirm dialog reports through the Handler; only what == 1 starts OrderBalance with the
	 * comma-joined ids, for example "A1,B2".
	 */
	private void addCart(final String odcode,String content){
		DialogUtil.showDialogFromConfig(getActivity(),"提醒", content+"<br/>确认金额无误，立即结算？", "取消", "确定",new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == 1){
					DataUtil du = new DataUtil();
					du.OrderBalance(odcode, new TaskCallback() {
						Dialog dialog;
						
						@Override
						public void start() {
							dialog = DialogUtil.showProgressDialog(getActivity(), "", "正在结算...");
						}
						
						@Override
						public void processResp(String resp) {
							dialog.dismiss();
							try {
								JSONObject obj = new JSONObject(resp);
								if(obj.getInt("result")==0){
									Toast.makeText(getActivity(), "结算成功", Toast.LENGTH_SHORT).show();
									// On success the list is reloaded from page 1, so the shown
									// orders and ticks are refreshed.
									reLoad();
								}else{
									Toast.makeText(getActivity(), obj.getString("data"), Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
							}
						}
						
						@Override
						public void fail() {
							dialog.dismiss();
						}
					}, getActivity());
				}
			}
		});
	}
}
