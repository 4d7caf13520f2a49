/*
 * Lists entries from GetBrandStormList in a pull-to-refresh list. Each row shows an icon, a name,
 * an open or closed switch image and up to three text lines. load parses the response into
 * dataList, which the adapter reads, and pulling down calls load again. Tapping a row calls open,
 * which asks the server to flip that entry's isopen flag and reloads the list when a response
 * arrives.
 */
package com.quariren.cszs.shop;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.adapter.MyBaseAdapter;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.util.DialogUtil;
import com.quariren.cszs.util.JSonPrase;
import com.zj.foot_city.view.StarBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveActivity extends BaseActivity {
	private PullToRefreshListView listview;
	/**
	 * Each map holds the strings "id", "icon", "name" and "isopen", plus "list", a List of maps
	 * keyed "name". Both the adapter and open read these keys.
	 */
	List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	MyBaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.air_list);
		setTopText("品牌风暴");
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		init();
		load();
	}

	private void init() {
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		adapter = new MyBaseAdapter(this, dataList, R.layout.air_item,
				new String[] { "icon", "name" }, new int[] { R.id.icon,
						R.id.name }) {

			@Override
			public void iniview(View view, int position,
					List<? extends Map<String, ?>> data) {
				@SuppressWarnings("unused")
				StarBar ratingBar = (StarBar) view
						.findViewById(R.id.room_ratingbar);
				TextView item1 = (TextView) view.findViewById(R.id.item1);
				TextView item2 = (TextView) view.findViewById(R.id.item2);
				TextView item3 = (TextView) view.findViewById(R.id.item3);
				// All three lines are hidden first so the loop below can use visibility to mark
				// which lines are already filled.
				item1.setVisibility(View.GONE);
				item2.setVisibility(View.GONE);
				item3.setVisibility(View.GONE);
				ImageView state = (ImageView) view.findViewById(R.id.state);
				// Only the string "1" shows the open switch; any other value shows the closed one.
				if (data.get(position).get("isopen").equals("1")) {
					state.setBackgroundResource(R.drawable.switch_open);
				} else {
					state.setBackgroundResource(R.drawable.switch_close);
				}
				@SuppressWarnings("unchecked")
				List<Map<String, String>> tlist = (List<Map<String, String>>) data
						.get(position).get("list");
				// Only the first three messages are shown and the rest are ignored. An entry with
				// one message leaves item2 and item3 hidden.
				for (Map<String, String> map : tlist) {
					String name = map.get("name");
					if (item1.getVisibility() != View.VISIBLE) {
						item1.setText(name);
						item1.setVisibility(View.VISIBLE);
					} else if (item2.getVisibility() != View.VISIBLE) {
						item2.setText(name);
						item2.setVisibility(View.VISIBLE);
					} else {
						if (item3.getVisibility() != View.VISIBLE) {
							item3.setText(name);
							item3.setVisibility(View.VISIBLE);
						}
					}
				}
			}

		};
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				load();
			}
		});

		adapter.setViewBinder();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position is treated as one ahead of the dataList index, so row
				// position 1 opens index 0.
				open(position - 1);
			}
		});
	}

	private void open(int index) {
		String bgid = (String) dataList.get(index).get("id");
		// The request asks for the opposite of the current flag: "1" sends "0", and anything else
		// sends "1". The initial "0" is always overwritten.
		String isopen = "0";
		if (dataList.get(index).get("isopen").equals("1")) {
			isopen = "0";
		} else {
			isopen = "1";
		}
		DataUtil du = new DataUtil();
		du.OpenBrandStorm(bgid, isopen, new TaskCallback() {
			Dialog dialog;

			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(ActiveActivity.this, "",
						"");
			}

			@Override
			public void processResp(String result) {
				// dialog is created in start, which this relies on having run first. The response
				// body is not parsed; any response counts as done, and the reload shows the
				// server's current flag.
				dialog.dismiss();
				Toast.makeText(ActiveActivity.this, "操作成功", Toast.LENGTH_SHORT)
						.show();
				load();
			}

			@Override
			public void fail() {
				dialog.dismiss();
			}

		}, ActiveActivity.this);
	}

	private void load() {
		DataUtil du = new DataUtil();
		du.GetBrandStormList(new TaskCallback() {

			@Override
			public void start() {
			}

			@Override
			public void processResp(String result) {
				listview.onRefreshComplete();
				// The list is cleared before parsing, so a non-zero result or an early JSON error
				// leaves it empty and the no-data background shows. An error partway through keeps
				// the rows parsed before it.
				dataList.clear();
				try {
					JSONObject resp = JSonPrase.convert(result,
							ActiveActivity.this);
					if (resp.getInt("result") == 0) {
						JSONArray _bglst = resp.getJSONObject("data")
								.getJSONArray("_bglst");
						for (int i = 0; i < _bglst.length(); i++) {
							JSONObject object = _bglst.getJSONObject(i);
							Map<String, Object> tm = new HashMap<String, Object>();
							tm.put("id", object.getString("bgid"));
							tm.put("icon", object.getString("bgurl"));
							tm.put("name", object.getString("gdn"));
							tm.put("isopen", object.getString("isopen"));
							JSONArray tarray = object.getJSONArray("_bslst");
							List<Map<String, String>> tlist = new ArrayList<Map<String, String>>();
							for (int j = 0; j < tarray.length(); j++) {
								Map<String, String> ttm = new HashMap<String, String>();
								ttm.put("name", tarray.getJSONObject(j)
										.getString("msg"));
								tlist.add(ttm);
							}
							tm.put("list", tlist);
							dataList.add(tm);
						}
					}
				} catch (JSONException localJSONException) {
				}
				// An empty list gets the nodata_ background with 1-pixel padding; otherwise the
				// background is set back to white.
				if (dataList.size() == 0) {
					((ListView) listview.getRefreshableView())
							.setBackgroundResource(R.drawable.nodata_);
					((ListView) listview.getRefreshableView()).setPadding(1, 1,
							1, 1);
				} else {
					((ListView) listview.getRefreshableView())
							.setBackgroundColor(Color.WHITE);

				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void fail() {
				// On failure only the refresh indicator stops; the previous rows stay shown.
				listview.onRefreshComplete();
			}

		}, ActiveActivity.this);
	}
}
