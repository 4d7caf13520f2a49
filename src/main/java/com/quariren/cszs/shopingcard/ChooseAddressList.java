/*
 * Lists the user's delivery addresses and returns the chosen one to the calling activity. Each
 * onResume calls load, which rebuilds listviewData from the `_ulst` and `_uulst` arrays and
 * refreshes the adapter. Entries from `_ulst` are selectable and show a default or non-default
 * icon. Entries from `_uulst` are greyed out, and tapping them only shows a toast. A tap on a
 * selectable row puts its id, name, raw phone and raw address on the launching intent and finishes
 * with RESULT_OK.
 */
package com.quariren.cszs.shopingcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.adapter.MyBaseAdapter;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.my.AddAddress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseAddressList extends BaseActivity {
	Button add;
	MyBaseAdapter adapter;
	ListView listView;
	/**
	 * Shared by the adapter and the click listener. Each map holds name, id, phone, phone1,
	 * address, address1 and enable; only selectable entries also carry default_img.
	 */
	private List<Map<String, Object>> listviewData = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_list);
		setTopText("选择地址");

		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		listView = (ListView) findViewById(R.id.listview);
		add = (Button) findViewById(R.id.add);
		add.setVisibility(android.view.View.VISIBLE);
		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// No result is read back here: after AddAddress closes, onResume reloads the list,
				// so the new address appears.
				startActivity(new Intent(ChooseAddressList.this,
						AddAddress.class));
			}
		});

		// Binds name, phone, address and default_img by key to the row views; iniview then shades
		// each row by its enable flag.
		adapter = new MyBaseAdapter(this, listviewData,
				R.layout.address_list_item, new String[] { "name", "phone",
						"address", "default_img" }, new int[] { R.id.name,
						R.id.phone, R.id.address, R.id.default_img }) {
			@Override
			public void iniview(View view, int position,
					List<? extends Map<String, ?>> data) {
				boolean enable = (Boolean) data.get(position).get("enable");
				LinearLayout lay = (LinearLayout) view.findViewById(R.id.lay);
				if (enable) {
					// 0xffffff has a zero alpha byte, so selectable rows get a transparent
					// background, while 0xffaaaaaa gives opaque grey.
					lay.setBackgroundColor(0xffffff);
				} else {
					lay.setBackgroundColor(0xffaaaaaa);
				}
			}
		};

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if ((Boolean) listviewData.get(position).get("enable")) {
					// The result goes back on the launching intent and uses the unprefixed phone1
					// and address1 values, not the labelled display strings.
					Intent intent = getIntent();
					intent.putExtra("aid", (String) listviewData.get(position)
							.get("id"));
					intent.putExtra("pes", (String) listviewData.get(position)
							.get("name"));
					intent.putExtra("pho",
							(String) listviewData.get(position).get("phone1"));
					intent.putExtra("addr",
							(String) listviewData.get(position).get("address1"));
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Toast.makeText(ChooseAddressList.this, "地址未审核", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here, not in onCreate, keeps the list current after returning from AddAddress
		// or any other screen.
		load();
	}

	private void load() {
		DataUtil util = new DataUtil();
		util.GetAddressList(new TaskCallback() {
			public void processResp(String resp) {
				try {
					// Clearing first stops a reload from duplicating rows; when result is not 0,
					// the list stays empty.
					listviewData.clear();
					JSONObject obj = new JSONObject(resp);
					if (obj.getInt("result") == 0) {
						obj = obj.getJSONObject("data");
						JSONArray array = obj.getJSONArray("_ulst");
						for (int i = 0; i < array.length(); i++) {
							Map<String, Object> tm = new HashMap<String, Object>();
							tm.put("name", array.getJSONObject(i).getString(
									"pes"));
							tm.put("id", array.getJSONObject(i).getString("aid"));
							tm.put("phone1", array.getJSONObject(i).getString(
									"pho"));
							tm.put(
									"phone",
									"电话:"
											+ array.getJSONObject(i).getString(
													"pho"));
							tm.put("address1", array.getJSONObject(i).getString(
									"addr"));
							tm.put(
									"address",
									"地址:"
											+ array.getJSONObject(i).getString(
													"addr"));
							tm.put("enable", true);
							// A def value of "1" marks the default address with lit_icon53; any
							// other value gets lit_icon54.
							if (array.getJSONObject(i).getString("def")
									.equals("1")) {
								tm.put("default_img", R.drawable.lit_icon53);
							} else {
								tm.put("default_img", R.drawable.lit_icon54);
							}
							listviewData.add(tm);
						}

						// Entries in this second array are stored with enable false and no icon,
						// so they show grey and cannot be chosen.
						array = obj.getJSONArray("_uulst");
						for (int i = 0; i < array.length(); i++) {
							Map<String, Object> tm = new HashMap<String, Object>();
							tm.put("name", array.getJSONObject(i).getString(
									"pes"));
							tm.put("id", array.getJSONObject(i).getString("aid"));
							tm.put("phone1", array.getJSONObject(i).getString(
									"pho"));
							tm.put(
									"phone",
									"电话:"
											+ array.getJSONObject(i).getString(
													"pho"));
							tm.put("address1", array.getJSONObject(i).getString(
									"addr"));
							tm.put(
									"address",
									"地址:"
											+ array.getJSONObject(i).getString(
													"addr"));
							tm.put("enable", false);
							listviewData.add(tm);
						}
					}
				} catch (JSONException e) {
					// Rows parsed before the failing field stay in the list.
					e.printStackTrace();
					Toast.makeText(ChooseAddressList.this, "地址加载失败", Toast.LENGTH_SHORT)
							.show();
				} finally {
					// Notifies the adapter whether parsing succeeded, failed or produced nothing,
					// so the view always matches listviewData.
					adapter.notifyDataSetChanged();
				}
			}

			public void start() {

			}

			public void fail() {

			}
		}, ChooseAddressList.this);
	}
}
