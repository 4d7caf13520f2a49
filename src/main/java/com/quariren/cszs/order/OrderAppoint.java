/*
 * Lets the user choose who delivers an order and sends that choice. load() fetches the options and
 * builds data: a fixed first row, then rows for couriers, self-delivery or a third-party
 * supervisor. It shows the postage in price1 and the fee of the selected row in price2. MyAdapter
 * draws each row from its "type" and highlights the row at chooseIndex. Submit sends that row's
 * type and id together with the order code.
 */
package com.quariren.cszs.order;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.util.DialogUtil;
import com.quariren.cszs.util.JSonPrase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderAppoint extends BaseActivity {

	private TextView price1;
	private TextView price2;
	private ListView listview;
	private Button submit;
	/**
	 * Index in data of the chosen row. Row 0 is the fixed entry and clicks on it are ignored;
	 * after a load this points at the last row whenever any options came back.
	 */
	int chooseIndex = 1;
	String odcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.orderappoint);
		
		listview = (ListView) findViewById(R.id.listview);
		price1 = (TextView) findViewById(R.id.price1);
		price2 = (TextView) findViewById(R.id.price2);
		submit = (Button) findViewById(R.id.submit);
		
		setTopText("指派快递");
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The order code comes from the "oid" extra and is read before load(), which sends it.
		odcode = getIntent().getStringExtra("oid");
		
		load();	
				
		// The from and to arrays are empty because getView binds every field itself.
		adapter = new MyAdapter(OrderAppoint.this, data,
				R.layout.express_item1, new String[] {},
				new int[] {});
		listview.setAdapter(adapter);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 0 cannot be chosen. Redrawing the list moves the highlight, and price2 shows
				// the fee of the new row.
				if (position != 0) {
					chooseIndex = position;
					adapter.notifyDataSetChanged();
					
					price2.setText("￥"+data.get(chooseIndex).get("coms"));
				}
				
			}
		});
		
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// If chooseIndex is outside data, get() throws and t stays "". Then the id lookup
				// below throws as well and t becomes "1", so the request goes out with type "1"
				// and an empty id.
				String t = "";
				try {
					t = (String) data.get(chooseIndex).get("type");
				} catch (Exception e) {
				}
				
				String tt = "";
				// Type "2" (self-delivery) is sent with an empty id; the other types send the
				// row's expid or mastid.
				if (!t.equals("2")) {
					try {
						tt = (String) data.get(chooseIndex).get("id");
					} catch (Exception e) {
						t = "1";
					}	
				}
				
				DataUtil du = new DataUtil();
				du.OrderAppoint(odcode, t, tt, new TaskCallback() {
					Dialog dialog;
					@Override
					public void start() {
						dialog = DialogUtil.showProgressDialog(OrderAppoint.this, "", "");
					}
					
					@Override
					public void processResp(String resp) {
						dialog.dismiss();
						try {
							JSONObject obj = new JSONObject(resp);
							// On success the screen closes; otherwise the server's message is
							// shown.
							if (obj.getInt("result") == 0) {
								Toast.makeText(OrderAppoint.this, "指派成功", Toast.LENGTH_SHORT).show();
								finish();
							}else {
								Toast.makeText(OrderAppoint.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
						}
					}
					
					@Override
					public void fail() {
						dialog.dismiss();
						Toast.makeText(OrderAppoint.this, "指派失败", Toast.LENGTH_SHORT).show();
					}
				}, OrderAppoint.this);
			}
		});
		
	}

	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	MyAdapter adapter;
	private void load() {
		DataUtil du = new DataUtil();
		du.GetAssignInfo(odcode, new TaskCallback() {
			@Override
			public void start() {
			}
			
			@Override
			public void processResp(String resp) {
				JSONObject obj = JSonPrase.convert(resp, OrderAppoint.this);
				
				try {
					if (obj.getInt("result") == 0) {
						obj = obj.getJSONObject("data");
						
						price1.setText("￥"+obj.getString("postage"));

						JSONArray array = obj.getJSONArray("_alst");
						
						// This fixed row is always at index 0, with type "1" and an empty id.
						Map<String, Object> tm = new HashMap<String, Object>();
						tm.put("name", "快鸟小哥.商户快递员");
						tm.put("msg", "");
						tm.put("icon", R.drawable.lit_icon33);
						tm.put("coms", "");
						tm.put("type", "1");
						tm.put("id", "");
						data.add(tm);
						
						for (int i = 0; i < array.length(); i++) {
							obj = array.getJSONObject(i);
							
							String astp = obj.getString("astp");
							String coms = obj.getString("coms");
							// astp "1" adds one row for each courier in _explst, and all of them
							// carry the group's fee.
							if (astp.equals("1")) {
								JSONArray array_ = obj.getJSONArray("_explst");
								for (int j = 0; j < array_.length(); j++) {
									obj = array_.getJSONObject(j);
									
									Map<String, Object> tm1 = new HashMap<String, Object>();
									tm1.put("id", obj.getString("expid"));
									tm1.put("name", "快鸟员:"+obj.getString("expn"));
									tm1.put("msg", "电话:"+obj.getString("exptel"));
									tm1.put("icon", R.drawable.but_bg1);
									tm1.put("coms", coms);
									tm1.put("type", "1");
									data.add(tm1);
								}
							}
							
							// astp "2" adds a single row with no id.
							if (astp.equals("2")) {
								Map<String, Object> tm1 = new HashMap<String, Object>();
								tm1.put("id", "");
								tm1.put("name", "快鸟大哥-自行配送");
								tm1.put("msg", "");
								tm1.put("icon", R.drawable.but_bg1);
								tm1.put("coms", coms);
								tm1.put("type", "2");
								data.add(tm1);
							}
							
							// astp "3" takes its id from mastid.
							if (astp.equals("3")) {
								Map<String, Object> tm1 = new HashMap<String, Object>();
								tm1.put("id", obj.getString("mastid"));
								tm1.put("name", "快鸟舵主-第三方快递主管");
								tm1.put("msg", "");
								tm1.put("icon", R.drawable.but_bg1);
								tm1.put("coms", coms);
								tm1.put("type", "3");
								data.add(tm1);
							}
						}
						
						// With options present, the last row is chosen: 1 fixed row plus 3 options
						// gives a size of 4, so chooseIndex is 3.
						if(data.size() != 1){
							chooseIndex = data.size()-1;
						}
						adapter.notifyDataSetChanged();
						
						// With only the fixed row, chooseIndex stays 1 and get(1) throws, so the
						// catch shows "￥0.0" instead.
						price2.setText("￥"+data.get(chooseIndex).get("coms"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					price2.setText("￥0.0");
				}
			}
			
			@Override
			public void fail() {
			}
		}, OrderAppoint.this);
	}

	private class MyAdapter extends SimpleAdapter {

		public MyAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row 0 is matched on its position first; every other row is drawn according to its
			// type.
			String s = (String) data.get(position).get("type");
			if (position == 0) {
				// A new view is inflated every time and convertView is ignored, so a highlight on
				// a recycled row is never carried over.
				convertView = LayoutInflater.from(OrderAppoint.this).inflate(R.layout.express_item1, null);
				TextView name = (TextView) convertView.findViewById(R.id.name);
				TextView msg = (TextView) convertView.findViewById(R.id.msg);
				ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
				
				name.setText((String) data.get(position).get("name"));
				
				icon.setBackgroundResource(R.drawable.lit_icon33);
			} else if (s.equals("1")) {
				convertView = LayoutInflater.from(OrderAppoint.this).inflate(R.layout.express_item2, null);
				TextView name = (TextView) convertView.findViewById(R.id.name);
				TextView msg = (TextView) convertView.findViewById(R.id.msg);
				ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
				
				name.setText((String) data.get(position).get("name"));
				msg.setText((String) data.get(position).get("msg"));
				
				icon.setBackgroundResource(R.drawable.but_bg1);
			} else if (s.equals("2")) {
				convertView = LayoutInflater.from(OrderAppoint.this).inflate(R.layout.express_item1, null);
				TextView name = (TextView) convertView.findViewById(R.id.name);
				TextView msg = (TextView) convertView.findViewById(R.id.msg);
				ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
				
				name.setText((String) data.get(position).get("name"));
				
				icon.setBackgroundResource(R.drawable.but_bg1);
			} else if (s.equals("3")) {
				convertView = LayoutInflater.from(OrderAppoint.this).inflate(R.layout.express_item1, null);
				TextView name = (TextView) convertView.findViewById(R.id.name);
				TextView msg = (TextView) convertView.findViewById(R.id.msg);
				ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
				
				name.setText((String) data.get(position).get("name"));
				icon.setBackgroundResource(R.drawable.but_bg1);
			} 
			
			// Set after the type branch, so the chosen row's but_bg3 replaces the icon it was just
			// given.
			if (chooseIndex == position) {
				ImageView ico = (ImageView) convertView.findViewById(R.id.icon);
				ico.setBackgroundResource(R.drawable.but_bg3);
			}

			return convertView;
		}
	}
}
