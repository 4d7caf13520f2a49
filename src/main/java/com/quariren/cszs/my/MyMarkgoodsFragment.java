/*
 * Shows a paged, pull-to-refresh list of goods fetched through DataUtil, with one cached fragment
 * per position. newInstance returns the shared fragment for a position, and onCreateView inflates
 * the list once, builds the adapter and starts the first load. Each reply becomes one map per
 * goods item in dataList, including its SKU entries, before the adapter is refreshed. Pulling down
 * restarts at page 1 and clears the rows, pulling up appends the next page, and tapping a row
 * opens GoodsInfoActivity for that item.
 */
package com.quariren.cszs.my;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.quariren.cszs.R;
import com.quariren.cszs.adapter.MyBaseAdapter;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.goods.GoodsInfoActivity;
import com.quariren.cszs.shop.PurchaseGoodsOnFragment;
import com.quariren.cszs.util.DialogUtil;
import com.quariren.cszs.util.GoodsFootUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMarkgoodsFragment extends Fragment {
	private PullToRefreshListView listview;
	MyBaseAdapter adapter;
	private View view;
	private int position;
	private static final String ARG_POSITION = "position";
	/**
	 * Empties the cache so later newInstance calls build new fragments.
	 */
	public static void destroy() {
		staticShopListFragment = new MyMarkgoodsFragment[5];
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Creates a fragment the first time a position is asked for and returns the same one
	 * afterwards. Positions outside 0 to 4 throw.
	 */
	public static MyMarkgoodsFragment newInstance(int position, PullToRefreshScrollView scrollciew) {
		if (staticShopListFragment[position] == null) {
			MyMarkgoodsFragment f = new MyMarkgoodsFragment();
			Bundle b = new Bundle();
			b.putInt(ARG_POSITION, position);
			f.setArguments(b);
			staticShopListFragment[position] = f;
		}
		return staticShopListFragment[position];
	}

	private static MyMarkgoodsFragment[] staticShopListFragment = new MyMarkgoodsFragment[5];
	public String tid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cached view keeps its rows across re-creation. It must leave its old parent, if it
		// still has one, before being attached again.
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
					// Page 1 makes processResp clear dataList before adding the new rows.
					pagindex = 1;
					load();
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					// pagindex already points past the last page that loaded, so this appends the
					// following page.
					load();
				}
			});

			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(getActivity(), GoodsInfoActivity.class);
					// List positions run one ahead of dataList indexes, so position 1 opens the
					// item at dataList index 0, with its gdid passed as the "id" extra.
					intent.putExtra("id", (String) dataList.get(position-1).get("id"));
					startActivity(intent);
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
	 * Shared with the adapter, so load updates it in place and then calls notifyDataSetChanged.
	 */
	List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

	private void init() {
		adapter = new MyBaseAdapter(getActivity(), dataList, R.layout.shopinfo_item1_item_row, new String[] { "gpurl", "gdn", "spec", "cp", "pp" }, new int[] {
				R.id.icon, R.id.name, R.id.type, R.id.cp, R.id.pp }) {

			@Override
			public void iniview(View view, final int position, List<? extends Map<String, ?>> data) {
				// Any exception from reading ats or from GoodsFootUtil.set is printed and ignored,
				// so the row still finishes binding.
				try {
					GoodsFootUtil.set(view, (String) data.get(position).get("ats"));
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				final TextView add_card = (TextView) view.findViewById(R.id.add_card);
				add_card.setVisibility(View.GONE);
				add_card.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
			}

		};
		adapter.setViewBinder();
		listview.setAdapter(adapter);

	}

	/**
	 * Page to request next, starting at 1. It only grows after a reply with result 0.
	 */
	int pagindex = 1;

	private void load() {
		// start opens the dialog that processResp and fail both dismiss, so start must run before
		// either of them.
		new DataUtil().GetMarkGoodsList(pagindex + "", new TaskCallback() {
			Dialog dialog;

			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(getActivity(), "", "正在加载中...");
			}

			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				listview.onRefreshComplete();

				// The old rows are cleared before the reply is checked, so a failed first page
				// leaves the list empty.
				if (pagindex == 1) {
					dataList.clear();
				}
				JSONObject obj;
				try {
					obj = new JSONObject(resp);
					// With result 0, pagindex advances once _gdlst is found. A JSON error on a
					// later item ends the loop but keeps the rows already added.
					if (obj.getInt("result") == 0) {
						JSONArray array = obj.getJSONObject("data").getJSONArray("_gdlst");
						pagindex++;
						for (int i = 0; i < array.length(); i++) {
							Map<String, Object> tm = new HashMap<String, Object>();
							tm.put("id", array.getJSONObject(i).get("gdid"));
							tm.put("gpurl", array.getJSONObject(i).get("gpurl"));
							tm.put("gdn", array.getJSONObject(i).get("gdn"));
							// spec is optional; if it is missing the row is kept without it.
							try {
								tm.put("spec", array.getJSONObject(i).get("spec"));
							}
							catch (Exception e) {
							}
							// Joins the currency sign, the price and the unit: cp 12.5 with unit
							// "kg" gives "￥12.5/kg". pp is built the same way.
							tm.put("cp", "￥" + array.getJSONObject(i).get("cp") + "/" + array.getJSONObject(i).get("unit"));
							tm.put("pp", "￥" + array.getJSONObject(i).get("pp") + "/" + array.getJSONObject(i).get("unit"));
							// rcp and ccp both keep the bare cp value, without the currency sign
							// or unit.
							tm.put("rcp", array.getJSONObject(i).get("cp"));
							tm.put("ccp", array.getJSONObject(i).get("cp"));
							List<PurchaseGoodsOnFragment.typeEntity> typeEntitys = new ArrayList<PurchaseGoodsOnFragment.typeEntity>();
							try {
								// A missing _skulst leaves typeEntitys empty. An error on one SKU
								// stops the loop but keeps the SKUs read before it, and each row
								// stores its own list under "typeEntitys".
								JSONArray _skulst = array.getJSONObject(i).getJSONArray("_skulst");
								for (int j = 0; j < _skulst.length(); j++) {
									PurchaseGoodsOnFragment.typeEntity entity = new PurchaseGoodsOnFragment.typeEntity();
									entity.id = _skulst.getJSONObject(j).getString("skuid");
									entity.cp = _skulst.getJSONObject(j).getString("cp");
									entity.mp = _skulst.getJSONObject(j).getString("mp");
									entity.name = _skulst.getJSONObject(j).getString("skun");
									entity.stock = _skulst.getJSONObject(j).getInt("stock");
									entity.unit = _skulst.getJSONObject(j).getString("unit");
									typeEntitys.add(entity);
								}
							}
							catch (Exception e) {
								e.printStackTrace();
							}
							tm.put("typeEntitys", typeEntitys);
							dataList.add(tm);
						}
					}
				}
				catch (JSONException e) {
				}
				// An empty list shows the nodata_ background and a transparent divider. Otherwise
				// the list gets full width (-1 is MATCH_PARENT), no padding and an opaque white
				// background.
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
