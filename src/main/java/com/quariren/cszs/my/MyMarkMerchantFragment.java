/*
 * Shows a paged, pull-to-refresh list of merchants fetched through DataUtil, with one cached
 * fragment per position. newInstance returns the shared fragment for a position. onCreateView
 * inflates the list once, builds the adapter in init and starts the first load. Each load requests
 * page pagindex, and its callback turns the JSON reply into maps in dataList, advances the page on
 * success and refreshes the adapter. Pulling down restarts at page 1, which clears the rows, while
 * pulling up appends the next page.
 */
package com.quariren.cszs.my;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.quariren.cszs.R;
import com.quariren.cszs.adapter.MyBaseAdapter;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.util.DialogUtil;
import com.quariren.cszs.util.GoodsFootUtil;
import com.zj.foot_city.view.StarBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMarkMerchantFragment extends Fragment {
	private PullToRefreshListView listview;
	MyBaseAdapter adapter;
	private View view;
	private int position;
	private String[] types = { "1", "2", "3", "4", "6" };
	private static final String ARG_POSITION = "position";
	/**
	 * Replaces the cache with an empty array, so the next newInstance call for any position builds
	 * a new fragment instead of returning an old one.
	 */
	public static void destroy() {
		staticShopListFragment = new MyMarkMerchantFragment[5];
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Creates and stores a fragment on the first call for a position, and returns that same
	 * instance, with its view and rows, on later calls. Position must be 0 to 4 or the array
	 * access throws.
	 */
	public static MyMarkMerchantFragment newInstance(int position, PullToRefreshScrollView scrollciew) {
		if (staticShopListFragment[position] == null) {
			MyMarkMerchantFragment f = new MyMarkMerchantFragment();
			Bundle b = new Bundle();
			b.putInt(ARG_POSITION, position);
			f.setArguments(b);
			staticShopListFragment[position] = f;
		}
		return staticShopListFragment[position];
	}

	private static MyMarkMerchantFragment[] staticShopListFragment = new MyMarkMerchantFragment[5];
	public String tid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A reused view keeps its list and loaded rows. A view can have only one parent, so it is
		// detached from the old container, if it still has one, before being returned again.
		if (view != null) {
			if (view.getParent() != null)
				((ViewGroup) view.getParent()).removeView(view);
		}
		else {
			view = inflater.inflate(R.layout.mark_list, container, false);
			listview = (PullToRefreshListView) view.findViewById(R.id.listview);
			init();
			load();
			listview.setMode(PullToRefreshBase.Mode.BOTH);
			listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					// Restarting at page 1 also makes processResp clear the old rows before adding
					// the reply's rows.
					pagindex = 1;
					load();
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					// Requests the page after the last successful one, so the reply's rows are
					// appended.
					load();
				}
			});

			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				}

			});
		}
		return view;
	}

	public void reLoad(String id) {
		tid = id;
		load();
	}

	/**
	 * The adapter is given this same list in init, so load changes it in place and then calls
	 * notifyDataSetChanged.
	 */
	List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

	private void init() {
		adapter = new MyBaseAdapter(getActivity(), dataList, R.layout.shop_item, new String[] { "icon", "name", "distance", "address", "comm_count", "appraise_count" },
				new int[] { R.id.icon, R.id.name, R.id.distance, R.id.address, R.id.comm_count, R.id.appraise_count }) {

			@Override
			public void iniview(View view, final int position, List<? extends Map<String, ?>> data) {
				GoodsFootUtil.setShopState(view, data.get(position));
				StarBar room_ratingbar = (StarBar) view.findViewById(R.id.room_ratingbar);

				LinearLayout item1 = (LinearLayout) view.findViewById(R.id.lay_item1);
				LinearLayout item2 = (LinearLayout) view.findViewById(R.id.lay_item2);
				LinearLayout item3 = (LinearLayout) view.findViewById(R.id.lay_item3);
				item1.setVisibility(View.GONE);
				item2.setVisibility(View.GONE);
				item3.setVisibility(View.GONE);

				try {
					// The score is halved, so "8" shows 4 stars. A non-numeric score shows no
					// stars.
					room_ratingbar.setRating(Float.parseFloat(((String) data.get(position).get("spcre"))) / 2f);
				}
				catch (NumberFormatException e) {
					room_ratingbar.setRating(0f);
				}
			}

		};
		adapter.setViewBinder();
		listview.setAdapter(adapter);

	}

	/**
	 * Next page to request, starting at 1 and incremented by processResp after a reply with result
	 * 0.
	 */
	int pagindex = 1;

	private void load() {
		// start creates the progress dialog that processResp and fail both dismiss, so they rely
		// on start having run first.
		new DataUtil().GetMarkMerchantList(pagindex + "", new TaskCallback() {
			Dialog dialog;

			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(getActivity(), "", "正在加载中...");
			}

			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				listview.onRefreshComplete();
				// The clear happens before the reply is checked, so a failed page-1 reply still
				// leaves the list empty.
				if (pagindex == 1) {
					dataList.clear();
				}
				JSONObject obj;
				try {
					obj = new JSONObject(resp);
					// Only result 0 counts as success. pagindex advances as soon as _splst is
					// found, and a JSON error on a later item ends the loop but keeps the rows
					// already added.
					if (obj.getInt("result") == 0) {
						JSONArray array = obj.getJSONObject("data").getJSONArray("_splst");
						pagindex++;
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj1 = array.getJSONObject(i);
							Map<String, Object> tm = new HashMap<String, Object>();
							try {
								// A missing status only leaves that key out of the row. A missing
								// spid, apurl, spn, spaddr, gtol or spcre throws and ends the
								// loop.
								tm.put("status", array.getJSONObject(i).getString("status"));
							}
							catch (Exception e) {
							}
							tm.put("id", obj1.getString("spid"));
							tm.put("icon", obj1.getString("apurl"));
							tm.put("name", obj1.getString("spn"));
							tm.put("address", "地址：" + obj1.getString("spaddr"));
							tm.put("comm_count", obj1.getString("gtol"));
							tm.put("spcre", obj1.getString("spcre"));
							dataList.add(tm);
						}
					}
				}
				catch (JSONException e) {
				}
				// With no rows the list shows the nodata_ drawable and a transparent divider.
				// Otherwise it gets full width (-1 is MATCH_PARENT), no padding and an opaque
				// white background (-1 as a colour int).
				if (dataList.size() == 0) {
					((ListView) listview.getRefreshableView()).setBackgroundResource(R.drawable.nodata_);
					((ListView) listview.getRefreshableView()).setDivider(getResources().getDrawable(R.color.transparent));
				}
				else {
					android.view.ViewGroup.LayoutParams params = ((ListView) listview.getRefreshableView()).getLayoutParams();
					params.width = -1;
					((ListView) listview.getRefreshableView()).setPadding(0, 0, 0, 0);
					((ListView) listview.getRefreshableView()).setLayoutParams(params);
					((ListView) listview.getRefreshableView()).setBackgroundColor(-1);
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

}
