/*
 * Lists the merchant's coupons in a pull-to-refresh list and opens CouponsEditActivity from two
 * places. The add action starts it with no extra, and tapping a row starts it with that row's map
 * as the "coupon" extra. load fetches the list with DataUtil.GetCouponsList, rebuilds dataList
 * from the response's data._cplst array and notifies the adapter. It runs on every onResume and on
 * every pull, so returning from the edit screen refreshes the list. The adapter binds each map to
 * a row and picks the label and background from ctp and isnew.
 */
package com.quariren.cszs.v2;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.adapter.MyBaseAdapter;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.util.JSonPrase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponsManagerActivity extends BaseActivity {

	MyBaseAdapter adapter;
	/**
	 * Shared backing list: the adapter renders it, the click handler reads from it, and load
	 * clears and refills it in place, so this same instance must be kept.
	 */
	List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private PullToRefreshListView listview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_coupon_manager);
		setTopText("商家抵用券管理");
		
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setRightText("新增", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CouponsManagerActivity.this,CouponsEditActivity.class));
			}
		});
		
		init();
		
	}
	
	/**
	 * Loading here rather than in onCreate covers the first display and every return from the edit
	 * screen.
	 */
	@Override
	public void onResume(){
		super.onResume();
		load();
	}

	private void init(){
		
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		
		adapter = new MyBaseAdapter(this, dataList, R.layout.layout_coupon_manager_item, 
				new String[] { "mny", "cl", "day", "et" }, 
				new int[] { R.id.VoucherDenoMoney, R.id.VoucherConsumeMoney, R.id.ValidDay, R.id.ValidEndTime }){
			
			@Override
			public void iniview(View view, int position, List<? extends Map<String, ?>> data) {
				// Row values are taken by position from the activity's dataList.
				final Map<String, Object> VoucherMap =dataList.get(position);
				TextView VoucherType=(TextView)view.findViewById(R.id.VoucherType);			
				LinearLayout VoucherBG = (LinearLayout)view.findViewById(R.id.VoucherBG);
				String typeText="";
				// ctp "1", "2" and "3" each get their own label and background. Any other value
				// leaves the label empty and the background unchanged.
				if("1".equals(VoucherMap.get("ctp"))){
					typeText="工厂抵用券";
					VoucherBG.setBackgroundResource(R.drawable.but_money3);
				}else if("2".equals(VoucherMap.get("ctp"))){
					typeText="商家抵用券";
					VoucherBG.setBackgroundResource(R.drawable.but_money2);
				}else if("3".equals(VoucherMap.get("ctp"))){
					typeText="平台抵用券";
					VoucherBG.setBackgroundResource(R.drawable.but_money1);
				}
				
				// An isnew value of "1" appends a new-user-only suffix to the type label.
				if("1".equals(VoucherMap.get("isnew"))){
					typeText+="(新用户专享)";
				}
				VoucherType.setText(typeText);
				
				String cln =VoucherMap.get("cln").toString();
				TextView VoucherLimitName=(TextView)view.findViewById(R.id.VoucherLimitName);
				// cln is wrapped in a big tag, which Html.fromHtml renders as larger text inside
				// the sentence.
				VoucherLimitName.setText(Html.fromHtml("仅限在<big>"+cln+"</big>使用"));
				TextView VoucherDenoMoney=(TextView)view.findViewById(R.id.VoucherDenoMoney);
				VoucherDenoMoney.setText("￥"+VoucherMap.get("mny"));
				TextView VoucherConsumeMoney =(TextView)view.findViewById(R.id.VoucherConsumeMoney);
				VoucherConsumeMoney.setText("满"+VoucherMap.get("cl")+"元使用");	
				TextView ValidDay =(TextView)view.findViewById(R.id.ValidDay);
				ValidDay.setText("有效天数："+VoucherMap.get("day")+"天");
				TextView ValidEndTime =(TextView)view.findViewById(R.id.ValidEndTime);
				ValidEndTime.setText("领取截止："+VoucherMap.get("et"));
			}
		};
		
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				load();
			}
		});
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(CouponsManagerActivity.this, CouponsEditActivity.class);
				// the list's header row takes position 0
				intent.putExtra("coupon", (Serializable)dataList.get(position-1));
				startActivity(intent);

			}
		});
	}

	private void load() {
		new DataUtil().GetCouponsList(new TaskCallback() {

			@Override
			public void start() {
			}
			@Override
			public void processResp(String resp) {
				// Stops the refresh spinner first, whatever the parse outcome.
				listview.onRefreshComplete();
    			// The list is cleared before parsing, so a nonzero result or a parse error leaves
    			// it empty, and the no-data background is shown.
    			dataList.clear();
    			try {
	    			JSONObject obj=JSonPrase.convert(resp, CouponsManagerActivity.this);
	    			if(obj.getInt("result")==0){
						// Each entry is copied field by field into a string map. These keys are
						// the ones the row binder and CouponsEditActivity.load read, so a missing
						// field aborts the rest of the loop.
						JSONArray array = obj.getJSONObject("data").getJSONArray("_cplst");
						for(int i =0;i<array.length();i++){
							JSONObject counp = array.getJSONObject(i);
							Map<String, Object> tm = new HashMap<String, Object>();
							tm.put("cid", counp.getString("cid"));
							tm.put("mny", counp.getString("mny"));
							tm.put("cl", counp.getString("cl"));
							tm.put("ctp", counp.getString("ctp"));
							tm.put("cln", counp.getString("cln"));
							tm.put("day", counp.getString("day"));
							tm.put("et", counp.getString("et"));
							tm.put("isnew", counp.getString("isnew"));
							tm.put("stock", counp.getString("stock"));
							tm.put("btm", counp.getString("btm"));
							tm.put("etm", counp.getString("etm"));
							tm.put("st", counp.getString("st"));
							dataList.add(tm);
						}
	    			}
    			}catch (JSONException e) {
				}
    			
    			// An empty list shows the no-data image as the list background, and a non-empty
    			// one gets a plain white background.
    			if(dataList.size()==0){
    				((ListView) listview.getRefreshableView()).setBackgroundResource(R.drawable.nodata_);
    				((ListView) listview.getRefreshableView()).setPadding(1, 1, 1, 1);
    			}else{
    				((ListView) listview.getRefreshableView()).setBackgroundColor(Color.WHITE);
    			}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void fail() {
				// On failure the current rows stay as they are; only the refresh indicator is
				// stopped.
				listview.onRefreshComplete();
			}
		}, this);
	}
}
