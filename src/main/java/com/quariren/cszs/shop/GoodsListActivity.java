/*
 * Shows a paged, searchable goods list with top tabs, a left category column and a right
 * pull-to-refresh list of goods. load asks DataUtil for one page, filtered by the "isact" extra
 * and the search text. Each reply is appended to the shared pages array, and init(JSONArray) hands
 * that array to GoodsInfo_V2 to rebuild the tabs, categories and rows. dataList and leftData are
 * the lists the two adapters draw, so every refill changes them in place and then notifies.
 * leftindex and rightIndex keep the left highlight in step with the right list's scroll position.
 */
package com.quariren.cszs.shop;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quariren.cszs.App;
import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.adapter.MyBaseAdapter;
import com.quariren.cszs.config.Configuration;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.goods.GoodsInfoActivity;
import com.quariren.cszs.util.DialogUtil;
import com.quariren.cszs.util.GoodsFootUtil;
import com.quariren.cszs.util.GoodsInfo_V2;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.zj.foot_city.local.ClearEditText;
import com.zj.foot_city.view.PagerSlidingTabStrip_new;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsListActivity extends BaseActivity {

	ListView leftlistview;
	PagerSlidingTabStrip_new tabs;

	MyBaseAdapter adapter, leftAdapter;

	ClearEditText filter_edit;
	private PullToRefreshListView listview;

	private Button search_button;

	/**
	 * Read from the intent; "1" picks the activity-goods title, and the value is passed unchanged
	 * to every request.
	 */
	String isact = "0";

	/**
	 * Page number of the next request: reset to 1 for a fresh search or pull-down, and raised
	 * after each successful reply.
	 */
	int pagindex = 1;

	/**
	 * Rows drawn by the right adapter; it is always refilled in place because the adapter holds
	 * this same list.
	 */
	List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

	private List<Map<String, String>> leftData = new ArrayList<Map<String, String>>();

	// 左侧分类列表当前选中的位置
	int leftindex = 0;

	// 右侧商品列表首个可见项的位置
	int rightIndex = 0;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_normal_list);
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		isact = getIntent().getStringExtra("isact");

		filter_edit = (ClearEditText) findViewById(R.id.filter_edit);
		search_button = (Button) findViewById(R.id.search_button);

		if (isact.equals("1")) {
			setTopText("活动商品");
		} else {
			setTopText("普通商品");
		}

		// Order matters: init creates listview, setV2View attaches the scroll listener to it, and
		// load's reply uses the adapters from both.
		init();

		setV2View();

		load();

		search_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new search starts from page 1 and turns pull-up loading back on, since an
				// earlier short page may have switched it off.
				pagindex = 1;
				listview.setMode(PullToRefreshBase.Mode.BOTH);
				load();
			}
		});
	}

	private void init() {
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pagindex = 1;
				listview.setMode(PullToRefreshBase.Mode.BOTH);
				load();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-up keeps pagindex, which the last successful reply already moved to the
				// next page.
				load();
			}
		});

		adapter = new MyBaseAdapter(this, dataList,
				R.layout.shopinfo_item1_item_row, new String[] { "gpurl", "gdn",
						"spec", "cp", "pp", "sovl" }, new int[] { R.id.icon,
						R.id.name, R.id.type, R.id.cp, R.id.pp, R.id.sovl }) {

			@Override
			public void iniview(View view, final int position,
					final List<? extends Map<String, ?>> data) {
				try {
					// The "ats" value decorates the row; any error here is only logged, so the
					// rest of the row still binds.
					GoodsFootUtil.set(view, data.get(position).get("ats"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				TextView add_card = (TextView) view.findViewById(R.id.add_card);
				TextView count_txt = (TextView) view.findViewById(R.id.count_txt);
				LinearLayout count_lay = (LinearLayout) view.findViewById(R.id.count_lay);
				// The count badge appears only when the row has a "count" value.
				if (data.get(position).get("count") != null) {
					count_lay.setVisibility(View.VISIBLE);
					count_txt.setText((String) data.get(position).get("count"));
				} else {
					count_lay.setVisibility(View.GONE);
				}

				add_card.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens PopForGoodsList with this row's ccp, typeEntitys, gdn, gpurl, tcp
						// and id values; position is final, so the listener reads the row it was
						// bound to.
						PopForGoodsList popu = new PopForGoodsList();
						popu.showPop(
								(String) data.get(position)
										.get("ccp"),
								(List) data.get(position)
										.get("typeEntitys"),
								(String) data.get(position).get("gdn"),
								(String) data.get(position).get("gpurl"),
								(String) data.get(position).get("tcp"),
								(String) data.get(position).get("id"),
								GoodsListActivity.this, null);
					}
				});
			}
		};
		adapter.setViewBinder();
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(GoodsListActivity.this,
						GoodsInfoActivity.class);
				// The pull-to-refresh list counts its header row as position 0, so position 1 maps
				// to dataList index 0.
				intent.putExtra("id", (String) dataList.get(position - 1).get(
						"id"));

				startActivity(intent);
			}

		});
	}

	private void load() {
		// Sends isact, the page number as text and the current search text.
		new DataUtil().GetGoodsListV2(isact, pagindex + "", filter_edit
				.getText().toString(), new TaskCallback() {

			Dialog dialog;

			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(GoodsListActivity.this,
						"", "正在加载中...");
			}

			@Override
			public void processResp(String resp) {
				// The dialog and spinner are closed first, so they close even when the reply fails
				// to parse.
				dialog.dismiss();
				listview.onRefreshComplete();
				try {
					JSONObject obj = new JSONObject(resp);
					// Only a "result" of "0" changes the data; any other result, or a
					// JSONException, leaves the lists as they were.
					if (obj.getString("result").equals("0")) {

						JSONArray array = obj.getJSONObject("data")
								.getJSONArray("_gdlst");

						// Page 1 means a fresh query, so old rows and saved pages are dropped
						// before the new ones are added.
						if (pagindex == 1) {
							dataList.clear();
							pages = new JSONArray();
						}
						// Every page loaded so far is kept, so the next page is added to the list.
						for (int i = 0; i < array.length(); i++) {
							pages.put(array.get(i));
						}

						if ((array.length() < 10)) {// 如果返回的数据返回的信息小于规定的条数就不加载更多
							listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						// The page number rises only after a successful page, so a failed pull-up
						// retries the same page.
						pagindex++;

						// Regroups everything loaded so far and returns to the "全部" tab; for
						// example, after pages 1 and 2 with 10 items each, all 20 goods are
						// regrouped.
						init(pages);
					}
				} catch (JSONException e) {

				}
				
				//显示无数据的背景
				if(dataList.size() == 0 ){
					((ListView) listview.getRefreshableView()).setBackgroundResource(R.drawable.nodata_);
					((ListView) listview.getRefreshableView()).setPadding(1, 1, 1, 1);
				}else{
					((ListView) listview.getRefreshableView()).setBackgroundColor(Color.WHITE);
				}
				
				adapter.notifyDataSetChanged();
			}

			@Override
			public void fail() {
				dialog.dismiss();
				listview.onRefreshComplete();
			}
		}, this);
	}

	// ========================v2版本需要的
	GoodsInfo_V2 goodsInfo_V2;

	/**
	 * Every goods object received since the last page-1 load, in arrival order.
	 */
	JSONArray pages = new JSONArray();

	/**
	 * Rebuilds the tab strip from GoodsInfo_V2's titles, then fills both lists with the "全部" goods
	 * and categories and resets both positions.
	 */
	private void init(JSONArray array) {
		leftData.clear();
		dataList.clear();
		goodsInfo_V2.initListview(null, array);

		tabs.setViewPager(goodsInfo_V2.getTopTitle(), listener);

		leftindex = 0;
		rightIndex = 0;

		dataList.addAll(goodsInfo_V2.getEntityByIdn("全部"));
		leftData.addAll(goodsInfo_V2.getLeftTitle("全部"));
		leftAdapter.notifyDataSetChanged();
	}

	/**
	 * A tab click loads the goods and categories for the title at the same index in getTopTitle,
	 * then scrolls both lists back to the top.
	 */
	private PagerSlidingTabStrip_new.OnTabClickListener listener = new PagerSlidingTabStrip_new.OnTabClickListener() {

		@Override
		public void click(int index) {
			dataList.clear();
			leftData.clear();

			leftindex = 0;
			rightIndex = 0;

			dataList.addAll(goodsInfo_V2.getEntityByIdn(goodsInfo_V2
					.getTopTitle()[index]));
			leftData.addAll(goodsInfo_V2.getLeftTitle(goodsInfo_V2
					.getTopTitle()[index]));
			leftAdapter.notifyDataSetChanged();
			adapter.notifyDataSetChanged();
			leftlistview.setSelection(0);
			((ListView) listview.getRefreshableView()).setSelection(0);
		}
	};

	private void setV2View() {
		goodsInfo_V2 = new GoodsInfo_V2();

		leftlistview = (ListView) findViewById(R.id.leftlistview);
		tabs = (PagerSlidingTabStrip_new) findViewById(R.id.tabs);

		// Each left entry shows its "name"; its "index" is the dataList position where that
		// category's goods begin.
		leftAdapter = new MyBaseAdapter(this, leftData,
				R.layout.classify_left_item, new String[] { "name" },
				new int[] { R.id.name }) {

			@Override
			public void iniview(View view, int position,
					List<? extends Map<String, ?>> data) {

				// The selected row gets classify_bg and 10 by 15 dp padding scaled by
				// Configuration.DENSITY, which is 20 by 30 pixels at a density of 2; other rows
				// are transparent.
				if (position == leftindex) {
					view.setBackgroundResource(R.drawable.classify_bg);
					view.setPadding((int) (10 * Configuration.DENSITY),
							(int) (15 * Configuration.DENSITY),
							(int) (10 * Configuration.DENSITY),
							(int) (15 * Configuration.DENSITY));
				} else {
					view.setBackgroundColor(0x00FFFFFF);
				}
			}
		};

		leftlistview.setAdapter(leftAdapter);

		leftlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Jumps the right list to this category's first goods, adding 1 for the header
				// row, then highlights the clicked entry.
				int countIndex = Integer.parseInt(leftData.get(position).get(
						"index"));
				((ListView) listview.getRefreshableView()).setSelection(countIndex + 1);
				leftindex = position;
				leftAdapter.notifyDataSetChanged();
			}
		});

		listview.setOnScrollListener(new PauseOnScrollListener(
				App.get().imageLoader, true, false) {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				super.onScrollStateChanged(view, scrollState);
				if (scrollState == SCROLL_STATE_IDLE) {
					// At the very top, the header row makes rightIndex -1; clamping it to 0 lets
					// the first category match.
					if (rightIndex < 0) {
						rightIndex = 0;
					}
					// Picks the last category that starts at or before the first visible goods;
					// for example, with starts 0, 5 and 12 and rightIndex 7, leftindex becomes 1.
					for (int i = 0; i < leftData.size(); i++) {
						int countIndex = Integer.parseInt(leftData.get(i).get(
								"index"));
						if (rightIndex >= countIndex) {
							leftindex = i;
						}
					}
					leftAdapter.notifyDataSetChanged();
					leftlistview.setSelection(leftindex);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				super.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
				// Subtracts the header row to turn the list position into a dataList index.
				rightIndex = firstVisibleItem-1;
			}
		});
	}
}
