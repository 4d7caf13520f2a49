/*
 * Lets the user pick coupons from a JSON array that the caller passes as the "resp" extra, then
 * returns the total discount and the chosen ids. load turns each array element into a display map
 * in dataList and preselects coupons whose issed is 1. cpMap holds the selection as coupon id to
 * cpsid. A tap swaps out any selected coupon with the same cpsid, so taps keep at most one
 * selection per cpsid. The confirm button sums den over the selected coupons and finishes with
 * RESULT_OK.
 */
package com.quariren.cszs.shopingcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择使用的抵用券
 *
 */
public class ChooseDYQActivity extends BaseActivity  {
	BaseAdapter adapter;
    private  ListView  listview;
    LayoutInflater mInflater;
    List<Map<String, Object>> dataList = new ArrayList<Map<String,Object>>();
    /**
     * Selected coupons, keyed by coupon id with the coupon's cpsid as value; the adapter reads it
     * to mark rows.
     */
    Map<String, String> cpMap = new HashMap<String, String>();
    Button top_right2;
    String resp;
    public String tid;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_dyq_list);
		listview=(ListView) findViewById(R.id.listview);
		top_right2=(Button) findViewById(R.id.top_right2);
		
		setTopText("选择抵用券");
		
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		resp=getIntent().getStringExtra("resp");
		init();
		load();
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position,long id) {
				String cid = (String) dataList.get(position).get("id");
				String cpsid = (String) dataList.get(position).get("cpsid");
				// Selecting is never undone by a tap. If A and B share a cpsid and A is selected,
				// tapping B removes A and adds B, and tapping B again keeps it.
				clearCP(cpsid);
				cpMap.put(cid, cpsid);
				adapter.notifyDataSetChanged();
			}
		});
		
		top_right2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = getIntent();
				int cpmny = 0;
				String cpids = "";
				for (Map<String, Object> tm : dataList) {
					// Visits coupons in list order. With selected ids "a" (den "5") and "b" (den
					// "10"), cpmny is 15 and cpids is "a,b".
					if (cpMap.containsKey(tm.get("id"))) {
						int d=Integer.parseInt((String) tm.get("den"));
						cpmny  = cpmny+d;
						if (!cpids.equals(""))
							cpids += ",";
						cpids += tm.get("id");
					}
				}
				// The total is sent as text, for example "-￥15", and not as a number.
				intent.putExtra("cpmny", "-￥" + cpmny);
				intent.putExtra("cpids", cpids);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
    }

	/**
	 * Removes only the first entry whose cpsid matches. The break right after remove stops
	 * iteration over a key set that has just changed, which would otherwise throw
	 * ConcurrentModificationException.
	 */
	private void clearCP(String cpsid) {
		for (String key : cpMap.keySet()) {
			String value = cpMap.get(key);
			if (cpsid.equals(value)) {
				cpMap.remove(key);
				break;
			}
		}
	}
	
	public void reLoad(String id) {
	    // Stores the id in tid and runs load again over the same resp string.
	    tid=id;
	    load();
    }
	
	int pagindex = 1;
	private  void init(){
		// Each row is inflated fresh without reusing convertView: coupons with cptp 2 use dyq_item
		// and all others use dyq_item1. Selected coupons show the but_money4 background.
		adapter = new BaseAdapter() {
			public View getView(int position, View convertView, ViewGroup parent) {
				View v;
				if ((Integer) dataList.get(position).get("cptp") == 2)
					v = mInflater.inflate(R.layout.dyq_item, null);
				else
					v = mInflater.inflate(R.layout.dyq_item1, null);
				ImageView top_img = (ImageView) v.findViewById(R.id.top_img);
				TextView cn = (TextView) v.findViewById(R.id.cn);
				TextView den = (TextView) v.findViewById(R.id.den);
				TextView cl = (TextView) v.findViewById(R.id.cl);
				TextView bt_et = (TextView) v.findViewById(R.id.bt_et);
				cn.setText((String) dataList.get(position).get("cn"));
				den.setText((String) dataList.get(position).get("den"));
				cl.setText((String) dataList.get(position).get("cl"));
				bt_et.setText((String) dataList.get(position).get("bt_et"));
				String id = (String) dataList.get(position).get("id");
				if (cpMap.containsKey(id))
					top_img.setBackgroundResource(R.drawable.but_money4);
				else
					top_img.setBackgroundColor(0xffffff);
				return v;
			}

			public long getItemId(int position) {
				return 0;
			}

			public Object getItem(int position) {
				return null;
			}

			public int getCount() {
				return dataList.size();
			}
		};
		listview.setAdapter(adapter);
    }

	private  void load(){
		try {
			// The selection is rebuilt from the issed flags, so earlier taps are dropped.
			cpMap.clear();
	        JSONArray array = new JSONArray(resp);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				Map<String, Object> tm = new HashMap<String, Object>();
				tm.put("id", obj.getString("cid"));
				tm.put("cn", obj.getString("cn"));
				tm.put("cpsid", obj.getString("cpsid"));
				// den is stored as the text of an int, and the confirm handler parses it back with
				// Integer.parseInt.
				tm.put("den", obj.getInt("den") + "");
				tm.put("cl", "满" + obj.getInt("cl") + "元可用");
				// Builds the validity text from the first ten characters of bt and et, replacing
				// each '-' with '.' and joining the two with '-'.
				tm.put(
						"bt_et",
						"期限:"
								+ obj.getString("bt").substring(0, 10)
										.replaceAll("-", ".")
								+ "-"
								+ obj.getString("et").substring(0, 10)
										.replaceAll("-", "."));
				tm.put("cptp", obj.getInt("cptp"));
				if (obj.getInt("issed") == 1)
					cpMap.put(obj.getString("cid"), obj.getString("cpsid"));
				dataList.add(tm);
			}
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
		}
	}
	
	
}
