/*
 * Lists the user's addresses and lets them pick a default. Each visit reloads the list from the
 * server into listviewData, which the adapter reads directly. The data holds enabled addresses,
 * which carry a default flag, and disabled ones, which are shown greyed out. Tapping the default
 * icon sends the choice to the server and, on success, updates the flags locally without a reload.
 * Tapping a row opens EditAddress with that address's raw fields, and the add button opens
 * AddAddress.
 */
package com.quariren.cszs.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.adapter.MyBaseAdapter;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.shopingcard.EditAddress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressList extends BaseActivity {
	ListView listView;

	Button add;

	/**
	 * Each row map holds "name", "id", "ac", "an" and "enable". It also holds raw
	 * "phone1"/"address1" and label-prefixed "phone"/"address" for display. Only enabled rows
	 * carry "def".
	 */
	private List<Map<String, Object>> listviewData = new ArrayList<Map<String, Object>>();

	MyBaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_list);
		setTopText("地址管理");
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		listView = (ListView) findViewById(R.id.listview);
		add = (Button) findViewById(R.id.add);
		add.setVisibility(View.VISIBLE);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(AddressList.this, AddAddress.class));
			}
		});
		// The adapter binds the prefixed "phone" and "address" strings, while the item click
		// passes the raw "phone1" and "address1" values on.
		adapter = new MyBaseAdapter(this, listviewData, R.layout.address_list_item, new String[] { "name", "phone", "address" }, new int[] { R.id.name, R.id.phone, R.id.address }) {
			@Override
			public void iniview(View mview, final int position, final List<? extends Map<String, ?>> data) {
				boolean enable = (Boolean) data.get(position).get("enable");
				LinearLayout lay = (LinearLayout) mview.findViewById(R.id.lay);
				ImageView default_img = (ImageView) mview.findViewById(R.id.default_img);
				// Disabled rows have no "def" key, so they get no icon image or click listener;
				// their icon is also hidden below.
				Object def = data.get(position).get("def");
				if (def != null) {
					if (def.equals("1")) {
						default_img.setBackgroundResource(R.drawable.lit_icon53);
					} else {
						default_img.setBackgroundResource(R.drawable.lit_icon54);
					}
					default_img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The row id and position come from the adapter's own data, which is
							// the same listviewData list that SetDefaultAddress updates.
							SetDefaultAddress((String)data.get(position).get("id"), position);
						}
					});
				}
				if (enable == true) {
					default_img.setVisibility(View.VISIBLE);
					lay.setBackgroundColor(0xffffff);
				} else {
					lay.setBackgroundColor(0xffaaaaaa);
					default_img.setVisibility(View.GONE);
				}
			}
		};
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AddressList.this, EditAddress.class);
				intent.putExtra("id", (String) listviewData.get(position).get("id"));
				intent.putExtra("name", (String) listviewData.get(position).get("name"));
				intent.putExtra("address", (String) listviewData.get(position).get("address1"));
				intent.putExtra("phone", (String) listviewData.get(position).get("phone1"));
				intent.putExtra("ac", (String) listviewData.get(position).get("ac"));
				intent.putExtra("an", (String) listviewData.get(position).get("an"));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		load();
	}

	/**
	 * On result 0, marks the tapped row "1" and every other enabled row "0", leaving disabled rows
	 * untouched. For example, tapping row 2 of three enabled rows gives flags 0, 0, 1. No reload
	 * is made.
	 */
	private void SetDefaultAddress(String aid, final int position) {
		new DataUtil().SetDefaultAddress(aid, new TaskCallback() {
			public void start() {
			}

			public void processResp(String data) {
				try {
					JSONObject obj = new JSONObject(data);
					if (obj.getInt("result") == 0) {
						for (int i = 0; i < listviewData.size(); i++) {
							if (i == position && (Boolean) listviewData.get(i).get("enable"))
								listviewData.get(i).put("def", "1");
							else if ((Boolean) listviewData.get(i).get("enable"))
								listviewData.get(i).put("def", "0");
						}
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {

				}
			}

			public void fail() {
			}
		}, this);
	}

	private void load() {
		new DataUtil().GetAddressList( new TaskCallback() {
			public void start() {
			}

			public void processResp(String data) {
				try {
					// Cleared before parsing, so a failed parse leaves only the rows added before
					// the failure.
					listviewData.clear();
					JSONObject obj = new JSONObject(data);
					if (obj.getInt("result") == 0) {
						obj = obj.getJSONObject("data");
						JSONArray array = obj.getJSONArray("_ulst");
						for (int j = 0; j < array.length(); j++) {
							Map<String, Object> tm = new HashMap<String, Object>();
							tm.put("name", array.getJSONObject(j).getString("pes"));
							tm.put("id", array.getJSONObject(j).getString("aid"));
							tm.put("phone1", array.getJSONObject(j).getString("pho"));
							tm.put("phone", "电话:" + array.getJSONObject(j).getString("pho"));
							tm.put("address1",  array.getJSONObject(j).getString("addr"));
							tm.put("address", "地址:" + array.getJSONObject(j).getString("addr"));
							tm.put("enable", true);
							tm.put("ac",  array.getJSONObject(j).getString("ac"));
							tm.put("an",  array.getJSONObject(j).getString("an"));
							tm.put("def",  array.getJSONObject(j).getString("def"));
							listviewData.add(tm);
						}

						// The second array holds disabled addresses: enable is false and no "def"
						// is stored.
						array = obj.getJSONArray("_uulst");
						for (int j = 0; j < array.length(); j++) {
							Map<String, Object> tm = new HashMap<String, Object>();
							tm.put("name", array.getJSONObject(j).getString("pes"));
							tm.put("id", array.getJSONObject(j).getString("aid"));
							tm.put("phone1", array.getJSONObject(j).getString("pho"));
							tm.put("phone", "电话:" + array.getJSONObject(j).getString("pho"));
							tm.put("address1", array.getJSONObject(j).getString("addr"));
							tm.put("address", "地址:" + array.getJSONObject(j).getString("addr"));
							tm.put("enable", false);
							tm.put("ac",  array.getJSONObject(j).getString("ac"));
							tm.put("an",  array.getJSONObject(j).getString("an"));
							listviewData.add(tm);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Runs whether or not parsing succeeded, so the list always shows the current
					// contents of listviewData.
					adapter.notifyDataSetChanged();
				}
			}

			public void fail() {
			}
		}, this);
	}
}
