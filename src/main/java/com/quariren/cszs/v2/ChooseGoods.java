/*
 * Lets the user choose base goods from a list grouped by top tabs, with a left column of sections
 * that jumps the right-hand goods list to each section. load sends the filter text and the "scan"
 * extra and feeds the "_gdlst" array to GoodsInfo_V2. It then fills listviewData and leftData with
 * the "全部" group; a tab click swaps both lists to that tab's group. Chosen goods live in choseIds,
 * keyed by goods id, and go back to the caller as a list of ViewEntity under "entity" with result
 * code 22. With the "index" extra set to 3, taps toggle a multi-selection that the submit button
 * returns; with any other value, the first tap returns at once.
 */
package com.quariren.cszs.v2;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.adapter.MyBaseAdapter;
import com.quariren.cszs.config.Configuration;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.util.DialogUtil;
import com.quariren.cszs.util.GoodsInfo_V2;
import com.zj.foot_city.local.ClearEditText;
import com.zj.foot_city.view.PagerSlidingTabStrip_new;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseGoods extends BaseActivity {

	protected MyBaseAdapter adapter;

	ListView listview;
	boolean first = true;
	boolean chooseFirst = false;// 第一个选择
	Button submit;
	Button search_button;
	ClearEditText filter_edit;
	String[] names, ids;
	/**
	 * Value of the "index" extra, 0 when absent. A value of 3 turns on multi-selection; any other
	 * value makes one tap finish the screen.
	 */
	int chooseindex;
	/**
	 * The "scan" extra, sent with each goods request; it is null when the extra is missing.
	 */
	String scan = "";
	/**
	 * Selected goods keyed by id, so choosing the same id twice keeps one entry. load and tab
	 * changes never clear it, so selections survive a new search.
	 */
	Map<String, ViewEntity> choseIds = new HashMap<String, ViewEntity>();
	private List<Map<String, Object>> listviewData = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> finalData = new ArrayList<Map<String, Object>>();

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_goods);
		listview = (ListView) findViewById(R.id.rightlistview);
		setV2View();
		submit = (Button) findViewById(R.id.submit);
		search_button = (Button) findViewById(R.id.search_button);
		chooseindex = getIntent().getIntExtra("index", 0);
		filter_edit = (ClearEditText) findViewById(R.id.filter_edit);
		// Sets the default title only when no "title" extra came in; otherwise nothing here sets a
		// title.
		if (getIntent().getStringExtra("title") == null) {
			setTopText("选择商品");
		}

		adapter = new MyBaseAdapter(this, listviewData, R.layout.choose_goods_item, new String[] { "name" }, new int[] { R.id.name }) {
			@Override
			public void iniview(View view, int i, List<? extends Map<String, ?>> data) {
				ImageView img = (ImageView) view.findViewById(R.id.img);
				String id = (String) data.get(i).get("id");
				// Marks selected rows with but_bg2 when the row's id is in choseIds and but_bg1
				// otherwise, so notifyDataSetChanged after a toggle redraws the marks.
				if (choseIds.keySet().contains(id)) {
					img.setBackgroundResource(R.drawable.but_bg2);
				} else {
					img.setBackgroundResource(R.drawable.but_bg1);
				}
			}
		};
		search_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
		listview.setAdapter(adapter);

		setLeftButton(R.drawable.tit_back, new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		scan = getIntent().getStringExtra("scan");
		load();
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Single-choice path: the tapped item is added to choseIds and every entry there
				// is returned at once.
				if (chooseindex != 3) {
					ViewEntity e = new ViewEntity();
					e.setId((String) listviewData.get(position).get("id"));
					e.setName((String) listviewData.get(position).get("name"));
					choseIds.put((String) listviewData.get(position).get("id"), e);

					List<ViewEntity> list = new ArrayList<ViewEntity>();

					// The returned list follows HashMap iteration order, not the order in which
					// items were tapped.
					Iterator<String> iterator = choseIds.keySet().iterator();
					while (iterator.hasNext()) {
						String key = (String) iterator.next();
						list.add(choseIds.get(key));
					}

					Bundle b = new Bundle();
					b.putSerializable("entity", (Serializable) list);
					Intent intent = new Intent();
					intent.putExtras(b);
					setResult(22, intent);
					finish();
					return;
				}

				// Multi-choice path: tapping a chosen id removes it and tapping any other id adds
				// it. Nothing is returned until submit.
				if (choseIds.keySet().contains(listviewData.get(position).get("id"))) {
					choseIds.remove(listviewData.get(position).get("id"));
				} else {
					ViewEntity e = new ViewEntity();
					e.setId((String) listviewData.get(position).get("id"));
					e.setName((String) listviewData.get(position).get("name"));
					choseIds.put((String) listviewData.get(position).get("id"), e);
				}
				adapter.notifyDataSetChanged();
			}
		});

		submit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Returns every chosen item, or an empty list when none were picked, with the same
				// result code 22 as the single-choice path.
				List<ViewEntity> list = new ArrayList<ViewEntity>();

				Iterator<String> iterator = choseIds.keySet().iterator();
				while (iterator.hasNext()) {
					String key = (String) iterator.next();
					list.add(choseIds.get(key));
				}

				Bundle b = new Bundle();
				b.putSerializable("entity", (Serializable) list);
				Intent intent = new Intent();
				intent.putExtras(b);
				setResult(22, intent);
				finish();
			}
		});
	}

	private void load() {

		DataUtil util = new DataUtil();
		util.GetBaseGoodsList(filter_edit.getText().toString(), scan, new TaskCallback() {
			Dialog dialog;

			public void start() {

				// The dialog opened here is closed in processResp or fail.
				dialog = DialogUtil.showProgressDialog(ChooseGoods.this, "", "加载中...");
			}

			public void processResp(String resp) {

				dialog.dismiss();
				// Both lists are cleared before parsing, so a result other than 0 or a parse error
				// leaves them empty.
				listviewData.clear();
				leftData.clear();

				try {

					JSONObject obj = new JSONObject(resp);
					if (obj.getInt("result") == 0) {
						JSONArray json = obj.getJSONObject("data").getJSONArray("_gdlst");

						// The tab titles, the right-hand rows and the left sections below are all
						// read back from goodsInfo_V2 after it is given this array.
						goodsInfo_V2.initListview8(json);

						tabs.setViewPager(goodsInfo_V2.getTopTitle(), listener);

						// Resets the highlighted left row to the first section for the new data.
						index = 0;
						rightIndex = 0;
						listviewData.addAll(goodsInfo_V2.getEntityByIdn("全部"));
						leftData.addAll(goodsInfo_V2.getLeftTitle("全部"));
						leftAdapter.notifyDataSetChanged();
					}

				} catch (JSONException e) {

				}
				adapter.notifyDataSetChanged();
				leftAdapter.notifyDataSetChanged();
			}

			public void fail() {
				dialog.dismiss();
			}

		}, this);
	}

	private List<Map<String, String>> leftData = new ArrayList<Map<String, String>>();
	ListView leftlistview;
	GoodsInfo_V2 goodsInfo_V2;
	MyBaseAdapter leftAdapter;
	int index = 0;
	PagerSlidingTabStrip_new tabs;

	private void setV2View() {
		goodsInfo_V2 = new GoodsInfo_V2();
		leftlistview = (ListView) findViewById(R.id.leftlistview);
		tabs = (PagerSlidingTabStrip_new) findViewById(R.id.tabs);

		// Highlights only the left row at index, using classify_bg and padding of 10 by 15 scaled
		// by Configuration.DENSITY. At a density of 2 that gives 20 px left and right and 30 px
		// top and bottom.
		leftAdapter = new MyBaseAdapter(this, leftData, R.layout.classify_left_item, new String[] { "name" }, new int[] { R.id.name }) {
			@Override
			public void iniview(View view, int i, List<? extends Map<String, ?>> data) {
				if (i == index) {
					view.setBackgroundResource(R.drawable.classify_bg);
					view.setPadding((int) (10 * Configuration.DENSITY), (int) (15 * Configuration.DENSITY), (int) (10 * Configuration.DENSITY), (int) (15 * Configuration.DENSITY));
				} else {
					// fully transparent white
					view.setBackgroundColor(0x00FFFFFF);
				}
			}
		};
		leftlistview.setAdapter(leftAdapter);
		leftlistview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each left row's "index" must be a decimal string giving the right-list position
				// to scroll to. Tapping a row whose index is "12" scrolls the goods list to row 12
				// and highlights that left row.
				int countIndex = Integer.parseInt((String) leftData.get(position).get("index"));
				listview.setSelection(countIndex);
				index = position;
				leftAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Tab clicks swap both lists to the group of the clicked top title. The parameter hides the
	 * field index, so the field is reached through ChooseGoods.this.
	 */
	private PagerSlidingTabStrip_new.OnTabClickListener listener = new PagerSlidingTabStrip_new.OnTabClickListener() {
		@Override
		public void click(int index) {
			listviewData.clear();
			leftData.clear();
			ChooseGoods.this.index = 0;
			rightIndex = 0;
			listviewData.addAll(goodsInfo_V2.getEntityByIdn(goodsInfo_V2.getTopTitle()[index]));
			leftData.addAll(goodsInfo_V2.getLeftTitle(goodsInfo_V2.getTopTitle()[index]));
			leftAdapter.notifyDataSetChanged();
			adapter.notifyDataSetChanged();
			// Both lists scroll back to the top so the new group is seen from its start.
			leftlistview.setSelection(0);
			listview.setSelection(0);
		}
	};

	float mStartY = 0;
	float mLastY = 0;
	int rightIndex = 0;
}
