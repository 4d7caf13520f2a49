/*
 * Lists promotions from GetDZPromotionList and opens DZEditActivity, either blank from the 新增
 * button or with a tapped row's promid. There is no paging. Each load runs on every onResume and
 * on a pull, clears dataList and refills it from a single response, so returning from the edit
 * screen shows the current list.
 */
package com.quariren.cszs.v2;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.adapter.MyBaseAdapter;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.promotion.DZEditActivity;
import com.quariren.cszs.util.JSonPrase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionDZActivity extends BaseActivity {
	
	private PullToRefreshListView listview;
	MyBaseAdapter adapter;
	/**
	 * Holds the row maps the adapter reads; each load clears and rebuilds it, so it reflects only
	 * the latest response.
	 */
	List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.air_list);
		setTopText("订货搭赠管理");
		setLeftButton(R.drawable.tit_back, new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		setRightText("新增", new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(PromotionDZActivity.this,DZEditActivity.class));
			}
		});
		init();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// This also runs right after onCreate, which gives the first load, and again after each
		// return from DZEditActivity.
		load();
	}
	
	
	
	private void init(){
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		
		// The title and name keys are passed with their view ids in the same order; the state
		// label is set separately in iniview.
		adapter = new MyBaseAdapter(this, dataList,
				R.layout.active_item_, new String[] {"title","name"}, new int[] {R.id.title,R.id.name}) {
			@Override
			public void iniview(View convertView, int position,List<? extends Map<String, ?>> data) {
				TextView state = (TextView) convertView.findViewById(R.id.state);
				// isopen comes from the server field st: "1" shows 已上架 and any other value shows
				// 未上架.
				if(((String)data.get(position).get("isopen")).equals("1")){
					state.setText("已上架");
				}else{
					state.setText("未上架");
				}
			}
		};
		listview.setOnRefreshListener(new OnRefreshListener<ListView>() {
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				load();
			}
		});
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PromotionDZActivity.this,DZEditActivity.class);
				// The list header takes position 0, so the tapped row is dataList entry position -
				// 1; only its id goes to the edit screen.
				intent.putExtra("id", (String) dataList.get(position - 1).get("id"));
				startActivity(intent);
			}
			
		});
		
	}
	
	private void load(){
		new DataUtil().GetDZPromotionList(new TaskCallback(){

			@Override
			public void start() {}

			@Override
			public void processResp(String resp) {
				listview.onRefreshComplete();
				// The list is cleared before parsing, so a response that fails to parse or carries
				// a nonzero result leaves it empty with the nodata_ background.
				dataList.clear();
				try {
					JSONObject obj = JSonPrase.convert(resp,PromotionDZActivity.this);
					if(obj.getInt("result") == 0){
						JSONArray array = obj.getJSONObject("data").getJSONArray("_prlst");
						for(int i=0;i< array.length();i++){
							JSONObject obj1 = array.getJSONObject(i);
							Map<String, Object> tm = new HashMap<String, Object>();
							
							// Every field is read with getString, which throws on a missing key;
							// the catch below then ends the loop, keeping only the rows added
							// before it.
							tm.put("id", obj1.getString("promid"));
							tm.put("name", obj1.getString("promn"));
							tm.put("mny", obj1.getString("mny"));
							tm.put("giftn", obj1.getString("giftn"));
							tm.put("giftq", obj1.getString("giftq"));
							tm.put("promt", obj1.getString("promt"));
							tm.put("btm", obj1.getString("btm"));
							tm.put("etm", obj1.getString("etm"));
							tm.put("isopen", obj1.getString("st"));
							// The title joins the start and end values, e.g. btm "A" and etm "B"
							// give "A - B".
							tm.put("title", obj1.getString("btm") + " - " + obj1.getString("etm"));
							dataList.add(tm);
						}
					}
				} catch (JSONException e) { 
				}
				if(dataList.size() == 0){
					((ListView)listview.getRefreshableView()).setBackgroundResource(R.drawable.nodata_);
					((ListView)listview.getRefreshableView()).setPadding(1, 1, 1, 1);
				}else{
					((ListView)listview.getRefreshableView()).setBackgroundColor(Color.WHITE);
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void fail() {
				// A failure ends the refresh indicator and keeps the rows from the previous load.
				listview.onRefreshComplete();
			}
		},this);
	}
}
