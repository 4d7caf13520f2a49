/*
 * Shows one tab of the user's order list as a pull-to-refresh list, with one fragment kept per tab
 * slot 0 to 4 in a static array so that newInstance hands back the same instance for a slot until
 * destroy clears the array. onResume calls reLoad, which resets paging and calls load. load asks
 * DataUtil for one page of orders of the tab's type. The response callback flattens each order's
 * goods into rows of the shared dataList, which the adapter built in init displays. Pull-down
 * restarts from page 1 and pull-up fetches the next page, and tapping a row opens OrderInfo for
 * that row's order id.
 */
package com.quariren.cszs.my;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.quariren.cszs.R;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderFragment extends Fragment {
	private static final String ARG_POSITION = "position";
	/**
	 * Cache of one fragment per tab position. The position must lie in 0 to 4, or indexing this
	 * array throws.
	 */
	private static MyOrderFragment[] staticShopListFragment = new MyOrderFragment[5];
	public static boolean[] needflush = new boolean[5];
	private int position;
	private View view;
	/**
	 * Maps the tab position to the order type sent to the server, so position 0 requests type "1".
	 */
	private String[] types = new String[] { "1", "2", "3", "4", "5" };
	PullToRefreshListView listview;
	OrderForAllAdapter adapter;
	public String tid;
	List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	/**
	 * The next page to request, starting at 1. It rises by one after each successful page and goes
	 * back to 1 on pull-down or reLoad.
	 */
	int pagindex = 1;

	public static void destroy() {
		staticShopListFragment = new MyOrderFragment[5];
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public static MyOrderFragment newInstance(int position,
			PullToRefreshScrollView scrollciew) {
		// Builds a fragment only for an empty slot, so repeated calls with the same position
		// return the cached fragment and its kept view.
		if (staticShopListFragment[position] == null) {

			MyOrderFragment f = new MyOrderFragment();
			Bundle b = new Bundle();
			b.putInt(ARG_POSITION, position);
			f.setArguments(b);

			staticShopListFragment[position] = f;
		}
		return staticShopListFragment[position];
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments are always set by newInstance. A fragment built another way would have
		// none, and this line would fail.
		position = getArguments().getInt(ARG_POSITION);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls. It must be detached from its
		// previous parent, if it still has one, before it is returned, because a view can have
		// only one parent.
		if (view != null) {
			if (view.getParent() != null)
				((ViewGroup) view.getParent()).removeView(view);
		} else {

			// listview must be found before init, because init attaches the adapter to it.
			view = inflater.inflate(R.layout.myorder_list, container, false);
			listview = (PullToRefreshListView) view
					.findViewById(R.id.listview);
			init();
			listview.setMode(Mode.BOTH);
			listview.setOnRefreshListener(new OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {

					pagindex = 1;
					// Turns pull-up back on, since the last page of an earlier load may have
					// limited the list to pull-down only.
					listview.setMode(Mode.BOTH);
					load();
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					load();
				}

			});
			listview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					Intent intent = new Intent(getActivity(), OrderInfo.class);
					// Position 1 maps to dataList entry 0. The first list row is not a data row,
					// so position 0 is never used here.
					intent.putExtra("id",
							(String) dataList.get(position - 1).get("odid"));
					startActivity(intent);
				}
			});
		}
		return view;
	}

	public void reLoad() {

		pagindex = 1;
		listview.setMode(Mode.BOTH);
		load();
		((MyOrderActivity) getActivity()).flushCnt();
	}

	private void init() {
		// Each key in the string array fills the view at the same index in the id array. For
		// example, "odid" fills R.id.ddh and "paytpn" fills R.id.zffs.
		adapter = new OrderForAllAdapter(getActivity(), dataList,
				R.layout.order_for_all_item, new String[] { "odid", "odt",
						"spn", "gpurl", "gdn", "desc", "cp", "pp", "qut",
						"tolm", "gdtol", "arvtime", "paytpn" }, new int[] {
						R.id.ddh, R.id.jysj, R.id.spn, R.id.icon, R.id.name,
						R.id.type, R.id.cp, R.id.pp, R.id.count, R.id.tolmny,
						R.id.gdtol, R.id.zwsd, R.id.zffs }, this);
		adapter.setViewBinder();

		listview.setAdapter(adapter);

	}

	private void load() {
		new DataUtil().GetOrderList(types[position], pagindex + "",
				new TaskCallback() {
					// Assigned in start. processResp and fail both dismiss it, so they depend on
					// start having run first.
					Dialog dialog;

					@Override
					public void start() {
						dialog = DialogUtil.showProgressDialog(getActivity(),
								"", "正在加载中...");
					}

					@Override
					public void processResp(String resp) {
						dialog.dismiss();
						listview.onRefreshComplete();
						// Clears before parsing, so on a first-page request old rows vanish even
						// if the response then fails to parse.
						if (pagindex == 1)
							dataList.clear();
						try {
							JSONObject obj = new JSONObject(resp);
							if (obj.getInt("result") == 0) {

								obj = obj.getJSONObject("data");
								JSONArray array = obj.getJSONArray("_olst");
								JSONObject _pgi = obj.getJSONObject("_pgi");
								// Stops pull-up once the last page arrives. With pcnt 3, pages 1
								// and 2 keep both directions. Page 3 gives 3 >= 3, so only
								// pull-down stays, and pagindex moves on to 4.
								if (pagindex >= _pgi.getInt("pcnt"))
									listview.setMode(Mode.PULL_FROM_START);
								pagindex++;
								for (int i = 0; i < array.length(); i++) {

									obj = array.getJSONObject(i);
									String odid = obj.getString("odid");
									String odt = obj.getString("odt");
									String state = obj.getString("state");
									String opsts = obj.getString("opsts");
									String spid = obj.getString("spid");
									String spn = obj.getString("spn");
									String toln = obj.getString("toln");
									String tolm = obj.getString("tolm");
									String paym = obj.getString("paym");
									String distel = obj.getString("distel");
									String sptel = obj.getString("sptel");
									String arvtime = obj.getString("arvtime");
									String paytpn = obj.getString("paytpn");
									JSONArray _gdlst = obj
											.getJSONArray("_gdlst");
									// Keeps the whole goods array as raw JSON text on every row
									// built from this order.
									String json = obj.getString("_gdlst");
									// Each goods item becomes its own row that repeats the order's
									// fields. An order with two goods yields two rows with the
									// same odid.
									for (int j = 0; j < _gdlst.length(); j++) {
										Map<String, Object> tm = new HashMap<String, Object>();
										tm.put("odid", odid);
										tm.put("odt", odt);
										tm.put("state", state);
										tm.put("json", json);
										tm.put("distel", distel);
										tm.put("sptel", sptel);
										tm.put("arvtime", arvtime);
										tm.put("paytpn", paytpn);
										tm.put("opsts", opsts);
										tm.put("spid", spid);
										tm.put("spn", spn);
										tm.put("toln", toln);
										tm.put("tolm", "￥" + tolm);
										// For example, toln 3 and paym 12.5 give "共3件商品
										// 总计：￥12.5".
										tm.put("gdtol", "共" + toln
												+ "件商品  总计：￥" + paym);
										tm.put("paym", paym);
										obj = _gdlst.getJSONObject(j);
										tm.put("gdn", obj.getString("gdn"));
										tm.put("desc", obj.getString("desc"));
										tm.put("gpurl", obj.getString("gpurl"));
										tm.put("desc", obj.getString("desc"));
										// Combines price and unit, so cp 5 with unit kg reads
										// "￥5/kg".
										tm.put("cp", "￥" + obj.getString("cp")
												+ "/" + obj.getString("unit"));
										tm.put("pp", "￥" + obj.getString("pp")
												+ "/" + obj.getString("unit"));
										tm.put("qut", "X " + obj.getString("qut"));
										dataList.add(tm);
									}
								}
							}
						} catch (JSONException e) {
						}
						// With no rows, the list shows the no-data drawable and hides the
						// dividers. Otherwise it restores full width, no padding and a white
						// background.
						if (dataList.size() == 0) {
							listview.getRefreshableView().setBackgroundResource(
									R.drawable.nodata_);
							listview.getRefreshableView().setDivider(
									getResources().getDrawable(
											R.color.transparent));
						} else {
							ViewGroup.LayoutParams params = listview
									.getRefreshableView().getLayoutParams();
							params.width = LayoutParams.MATCH_PARENT;
							listview.getRefreshableView().setPadding(0, 0, 0, 0);
							listview.getRefreshableView().setLayoutParams(
									params);
							listview.getRefreshableView().setBackgroundColor(
									Color.WHITE);
						}
						adapter.notifyDataSetChanged();
					}

					@Override
					public void fail() {
						dialog.dismiss();
						listview.onRefreshComplete();
					}

				}, getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		reLoad();
	}
}
