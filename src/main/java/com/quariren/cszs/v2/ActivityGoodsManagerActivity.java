/*
 * Lists the goods of one promotion type, chosen by the "ats" intent extra, and opens MSRelease to
 * add or edit them. Each item from DataUtil.GetActivityGoods becomes a map whose keys feed
 * MyBaseAdapter's key-to-view binding. GoodsFootUtil then adjusts each row's footer. The "新增"
 * title button and fbsp open MSRelease with "ats" for a new item, while tapping a row or its
 * add_card opens it with that goods "id".
 */
package com.quariren.cszs.v2;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.adapter.MyBaseAdapter;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.util.DialogUtil;
import com.quariren.cszs.util.GoodsFootUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityGoodsManagerActivity extends BaseActivity {

	/**
	 * This is a public static flag shared by all instances. onResume loads only while it is true
	 * and clears it, and onDestroy sets it back. Setting it to true elsewhere makes the next
	 * onResume reload the list.
	 */
	public static boolean IFLOAD = true;
	ListView rightlistview;
	protected MyBaseAdapter listviewAdapter;
	private View rootView;
	TextView all_brand, release;
	Button fbsp;
	String activitytype = "";
	private List<Map<String, Object>> listviewData = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = getLayoutInflater().inflate(
				R.layout.layout_activity_goods, null);
		setContentView(rootView);
		// The extra may be null. Values "1", "2" and "3" pick a title, any other value leaves the
		// title unset, and the value is still sent as the request argument.
		activitytype = getIntent().getStringExtra("ats");
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if("1".equals(activitytype)){
			setTopText("一元秒杀");
		}else if("2".equals(activitytype)){
			setTopText("特价商品");
		}else if("3".equals(activitytype)){
			setTopText("优惠套餐");
		}
		setRightText("新增", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityGoodsManagerActivity.this,
						MSRelease.class);
				intent.putExtra("ats", activitytype);
				startActivity(intent);
			}
		});
		// The adapter and list are set up here, before onResume can start loadData, which uses
		// both.
		initListview(rootView);
		
	}
	
	private void loadData(){
		new DataUtil().GetActivityGoods(activitytype, new TaskCallback() {
			Dialog dialog;

			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(
						ActivityGoodsManagerActivity.this, "", "");

			}

			@Override
			public void processResp(String result) {
				try {
					JSONObject json = new JSONObject(result);
					// result is compared as the string "0"; only then is the list rebuilt.
					if (json.getString("result").equals("0")) {
						JSONArray cat_array = json.getJSONObject("data")
								.getJSONArray("_agdlst");
						// Rows are cleared only after a successful reply, so a failed or malformed
						// reply keeps the previous rows.
						listviewData.clear();
						for (int i = 0; i < cat_array.length(); i++) {
							final Map<String, Object> tm = new HashMap<String, Object>();
							tm.put("id", cat_array.getJSONObject(i).get("gdid"));
							tm.put("gpurl", cat_array.getJSONObject(i)
									.get("gpurl"));
							tm.put("gdn", cat_array.getJSONObject(i).get("gdn"));
							tm.put("spec", cat_array.getJSONObject(i)
									.get("spec"));
							// Prices display as price and unit, for example cp 2.5 and unit "kg"
							// give "￥2.5/kg". The bare cp is kept under "ccp".
							tm.put("cp","￥"+ cat_array.getJSONObject(i)
									.get("cp")+"/"+cat_array.getJSONObject(i).getString("unit"));
                            // svol is optional; when it is absent the map gets no "sovl" entry and
                            // the other fields are still filled.
                            try {
                            	tm.put("sovl", "月销量:"+cat_array.getJSONObject(i).get("svol"));
							} catch (Exception e) {
							}
							tm.put("pp", "￥"+cat_array.getJSONObject(i).get(
									"pp")+"/"+cat_array.getJSONObject(i).getString("unit"));
							tm.put("ats", cat_array.getJSONObject(i).get(
									"ats"));
							tm.put("ccp", cat_array.getJSONObject(i).get(
									"cp"));
							listviewData.add(tm);
						}
					}
				} catch (JSONException e) {
				}
				// An empty list shows the no-data background with a transparent divider; otherwise
				// the background becomes opaque white (alpha ff).
				if (listviewData.size() == 0) {
					rightlistview.setBackgroundResource(R.drawable.nodate2_);
					rightlistview.setDivider(getResources().getDrawable(
							R.color.transparent));
				} else {
					rightlistview.setBackgroundColor(0xffffffff);
				}
				listviewAdapter.notifyDataSetChanged();
				// The dialog is created in start, so start must run before processResp or fail
				// dismiss it.
				dialog.dismiss();
			}

			@Override
			public void fail() {
				dialog.dismiss();
			}
		}, ActivityGoodsManagerActivity.this);
	}

	protected void initListview(final View view) {
		rightlistview = (ListView) view.findViewById(R.id.rightlistview);
		fbsp = (Button) view.findViewById(R.id.fbsp);
		fbsp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityGoodsManagerActivity.this,
						MSRelease.class);
				intent.putExtra("ats", activitytype);
				startActivity(intent);
			}
		});
		// The key and id arrays pair by index: gpurl to icon, gdn to name, spec to type, cp to cp,
		// pp to pp and sovl to sovl.
		listviewAdapter = new MyBaseAdapter(this, listviewData,		R.layout.shopinfo_item1_item_row_v2, new String[] { "gpurl",
				"gdn", "spec", "cp","pp", "sovl" }, new int[] { R.id.icon, R.id.name, R.id.type,
				R.id.cp, R.id.pp, R.id.sovl }) {

			@Override
			public void iniview(final View view, final int position,
						final List<? extends Map<String, ?>> data) {
				GoodsFootUtil.setGoodsState(view, data.get(position));
				try {
					// A failure here is printed, so the row still gets its add_card listener
					// below.
					GoodsFootUtil.set(view,data.get(position).get("ats"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				TextView add_card = (TextView) view.findViewById(R.id.add_card);
				add_card.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ActivityGoodsManagerActivity.this,MSRelease.class);
						// The cast requires gdid to have arrived as a JSON string; a numeric gdid
						// would throw ClassCastException on click.
						intent.putExtra("id", (String) data.get(position).get("id"));
						startActivity(intent);
					}
				});
			}
		};
		listviewAdapter.setViewBinder();
		rightlistview.setAdapter(listviewAdapter);
		rightlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ActivityGoodsManagerActivity.this,MSRelease.class);
				intent.putExtra("id", (String) listviewData.get(position).get("id"));
				startActivity(intent);
			}
		});

	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(IFLOAD){
			IFLOAD = false;
			// Clearing the flag first means a later resume of this instance does not reload.
			loadData();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resetting the flag lets the next instance of this screen load on its first resume.
		IFLOAD = true;
	}
}
