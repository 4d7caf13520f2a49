/*
 * Lists goods page by page from GetGoodsList and lets GoodsInfo_V2 group them into top tabs, a
 * left category list and the right goods list. Each successful response appends to pages, and the
 * tabs and both lists are then refilled from that accumulated array. Tab and left-row taps only
 * change which group is shown or where the right list is scrolled. Each row's button opens a
 * dialog for editing every SKU's stock and price. Confirming sends these through
 * ManageGoods4Purchase and reloads from page 1.
 */
package com.quariren.cszs.shop;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quariren.cszs.NormalFragment;
import com.quariren.cszs.R;
import com.quariren.cszs.adapter.MyBaseAdapter;
import com.quariren.cszs.config.Configuration;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.util.DialogUtil;
import com.quariren.cszs.util.GoodsFootUtil;
import com.quariren.cszs.util.GoodsInfo_V2;
import com.quariren.cszs.util.JSonPrase;
import com.zj.foot_city.view.PagerSlidingTabStrip_new;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment用来显示商品管理——进货商品——上架商品
 */
public class PurchaseGoodsOnFragment extends NormalFragment {

	protected PullToRefreshListView listview;
	protected MyBaseAdapter listviewAdapter;
	private View rootView;
	GoodsInfo_V2 goodsInfo_V2;
	ListView leftlistview;
	MyBaseAdapter leftAdapter;
	PagerSlidingTabStrip_new tabs;
	/**
	 * 请求页码，用于分页
	 */
	int pagindex = 1;
	/**
	 * 保存listview数据
	 */
	private List<Map<String, Object>> listviewData = new ArrayList<Map<String, Object>>();
	/**
	 * 商品状态
	 */
	String state = "1";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is inflated and filled only once and reused when the fragment view is
		// recreated. It is detached from any previous parent first because a view can have only
		// one parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.shopinfo_item2_v2, null);
			initListview(rootView);
			setV2View(rootView);
			loadData();
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// 为listview设置刷新监听器
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			// 如果用户下拉刷新，则从第一页重新加载数据
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pagindex = 1;
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// pagination
				loadData();
			}

		});
		return rootView;
	}

	long loadTime = 0;
	/**
	 * Holds every goods entry received since page 1 was last loaded; goodsInfo_V2 regroups the
	 * whole array on each response.
	 */
	JSONArray pages = new JSONArray();

	/**
	 * 请求服务器，刷新数据
	 */
	private void loadData() {

		// Requests page pagindex, and the counter advances only after a response with result "0"
		// parses fully, so a failed or rejected request asks for the same page next time.
		new DataUtil().GetGoodsList(pagindex + "", "", new TaskCallback() {

			@Override
			public void start() {
			}

			@Override
			public void processResp(String resp) {
				listview.onRefreshComplete();
				System.out.println(resp);
				try {
					JSONObject obj = new JSONObject(resp);
					if (obj.getString("result").equals("0")) {
						JSONArray array = obj.getJSONObject("data")
								.getJSONArray("_gdlst");
						leftData.clear();
						listviewData.clear();
						// Page 1 starts a fresh array, which is how pull-down and the reload after
						// an edit drop older pages. If pages 1 and 2 each returned 10 items, pages
						// holds 20 entries and pagindex is 3.
						if (pagindex == 1)
							pages = new JSONArray();
						// Every page loaded so far is kept, so the next page is added to the list.
						for (int i = 0; i < array.length(); i++)
							pages.put(array.get(i));
						pagindex++;
						// The tab strip is rebuilt from the top titles, and both lists are
						// refilled from the “全部” group with the first left row highlighted.
						goodsInfo_V2.initListview6(pages);
						tabs.setViewPager(goodsInfo_V2.getTopTitle(), listener);
						{
							index = 0;
							rightIndex = 0;
							listviewData.addAll(goodsInfo_V2.getEntityByIdn("全部"));
							leftData.addAll(goodsInfo_V2.getLeftTitle("全部"));
							leftAdapter.notifyDataSetChanged();
							listviewAdapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
				}
				// 根据数据是否为空来确定列表页面的背景图片
				if (listviewData.size()==0) {
					listview.getRefreshableView().setBackgroundResource(
							R.drawable.nodata_);
					listview.getRefreshableView().setDivider(
							getResources().getDrawable(R.color.transparent));
				} else {
					// A non-empty list gets full width, no padding and a white background instead
					// of the placeholder image.
					ViewGroup.LayoutParams params = listview.getRefreshableView().getLayoutParams();
					params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					listview.getRefreshableView().setPadding(0, 0, 0, 0);
					listview.getRefreshableView().setLayoutParams(params);
					listview.getRefreshableView().setBackgroundColor(
							0xffffffff);
				}
			}

			@Override
			public void fail() {
				// 请求失败也要结束下拉刷新
				listview.onRefreshComplete();
			}
		}, getActivity());
	}

	/**
	 * 初始化listview
	 * 
	 * @param view
	 */
	protected void initListview(View view) {

		// The null check keeps the adapter and its row handlers from being built a second time.
		if (listview == null) {
			listview = (PullToRefreshListView) view.findViewById(R.id.listview);
			// 商品列表项使用布局文件shopinfo_item2_item_row
			listviewAdapter = new MyBaseAdapter(getActivity(), listviewData,
					R.layout.shopinfo_item2_item_row, new String[] { "gpurl",
							"gdn", "spec", "cp", "pp", "sovl" }, new int[] {
							R.id.icon, R.id.name, R.id.type, R.id.cp, R.id.pp,
							R.id.sovl }) {
				// Runs for each row: errors from GoodsFootUtil are only printed so the row still
				// gets its click handler, and the captured position picks the listviewData entry
				// whose SKUs the dialog edits.
				@Override
				public void iniview(View view, final int position,
						List<? extends Map<String, ?>> data) {
					try {
						GoodsFootUtil.set(view, null);

					} catch (Exception e) {
						e.printStackTrace();
					}
					// 商品管理按钮，用于编辑上架商品信息
					TextView add_card = (TextView) view
							.findViewById(R.id.add_card);
					add_card.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showEditDialog1(position);
						}

					});
				}
			};
			// 为集合数据data设置特定视图
			listviewAdapter.setViewBinder();
			// 为listview设置适配器
			listview.setAdapter(listviewAdapter);
		}
	}

	/**
	 * 编辑上架商品的对话框
	 * 
	 * @param position
	 */
	private void showEditDialog1(final int position) {
		// Builds an editor listing every SKU of the row at position, with editable stock and price
		// fields; confirming sends the edited values for that row's goods id.
		loadTime = System.currentTimeMillis();
		LayoutInflater mLayoutInflate = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final Dialog dialog = new Dialog(getActivity(), R.style.Dialog);
		View layout = mLayoutInflate.inflate(R.layout.goods_manager_dialog,
				null);
		dialog.addContentView(layout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// 设置取消返回按钮
		Button cancel_btn = (Button) layout.findViewById(R.id.cancelButton);
		cancel_btn.setText("取消");
		// 设置确定按钮
		final Button confirm_btn = (Button) layout
				.findViewById(R.id.negativeButton);
		confirm_btn.setText("确定");
		final ListView listview = (ListView) layout.findViewById(R.id.listview);
		final List<Map<String, Object>> tList = new ArrayList<Map<String, Object>>();
		// _skulst must hold typeEntity objects. Each becomes a map with text1 as name, text2 as
		// stock text, text3 as price, text4 as pnum, ori_stock as the int stock and id as the SKU
		// id.
		final List<typeEntity> _skulst = (List<typeEntity>) listviewData.get(
				position).get("_skulst");
		for (final typeEntity type : _skulst) {
			Map<String, Object> tm = new HashMap<String, Object>();
			tm.put("text1", type.name);
			tm.put("text2", type.stock + "");
			tm.put("text3", type.cp);
			tm.put("text4", type.pnum);
			tm.put("ori_stock", type.stock);
			tm.put("id", type.id);
			tList.add(tm);
		}
		final MyBaseAdapter adapter = new MyBaseAdapter(getActivity(), tList,
				R.layout.goods_manager_dialog_item, new String[] { "text1" },
				new int[] { R.id.text1 }) {

			@Override
			public void iniview(View view, int position,
					List<? extends Map<String, ?>> data) {
				// Only text1 goes through the key mapping; stock and price are written into the
				// EditTexts here, so a row view is reset to its tList values whenever it is
				// rebound.
				EditText text2 = (EditText) view.findViewById(R.id.text2);
				EditText text3 = (EditText) view.findViewById(R.id.text3);
				String stext2 = data.get(position).get("text2") + "";
				String stext3 = data.get(position).get("text3") + "";

				text2.setText(stext2);
				text3.setText(stext3);
			}

		};
		listview.setAdapter(adapter);

		LinearLayout layout1 = (LinearLayout) layout
				.findViewById(R.id.state_lay);
		ImageView state_img = (ImageView) layout.findViewById(R.id.state_img);
		TextView state_name = (TextView) layout.findViewById(R.id.state_name);
		state_name.setText("商品上架");
		state_img.setVisibility(View.GONE);

		confirm_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabling first keeps a second tap from submitting again before the dialog
				// closes.
				confirm_btn.setEnabled(false);
				dialog.dismiss();
				// Rows are read back from the visible child views, each at its own row of tList.
				for (int i = 0; i < listview.getChildCount(); i++) {
					View view = listview.getChildAt(i);
					// Visible child i is adapter row getFirstVisiblePosition() + i, so with row 3
					// at the top, child 1 writes into tList row 4. Only rows that currently have a
					// child view are updated.
					int p = listview.getFirstVisiblePosition() + i;
					EditText text2 = (EditText) view.findViewById(R.id.text2);
					EditText text3 = (EditText) view.findViewById(R.id.text3);
					tList.get(p).put("text2", text2.getText().toString());
					tList.get(p).put("text3", text3.getText().toString());
				}
				editGoodsState((String) listviewData.get(position).get("id"), tList);
			}
		});

		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * 编辑已上架商品
	 * 
	 * @param gdid
	 * @param state
	 * @param tList
	 */
	private void editGoodsState(String gdid, String state,
			final List<Map<String, Object>> tList) {
		// Turns each tList row into skuid, stock, price and ori_stock strings, serialises them as
		// a JSON array with fastjson and sends them with gdid and state to GoodsManage. On result
		// 0 it shows a success toast and reloads from page 1.
		List<Map<String, String>> skList = new ArrayList<Map<String, String>>();
		for (Map<String, Object> tm : tList) {
			Map<String, String> m = new HashMap<String, String>();
			m.put("skuid", (String) tm.get("id"));
			m.put("stock", (String) tm.get("text2"));
			m.put("price", (String) tm.get("text3"));
			// ori_stock was stored as an int, so concatenating with "" turns it into text.
			m.put("ori_stock", "" + tm.get("ori_stock"));
			skList.add(m);
		}
		new DataUtil().GoodsManage(gdid, state, JSON.toJSONString(skList),
				new TaskCallback() {
					Dialog dialog;

					@Override
					public void start() {
						dialog = DialogUtil.showProgressDialog(getActivity(),
								"", "");
					}

					@Override
					public void processResp(String resp) {
						dialog.dismiss();
						try {
							JSONObject obj = JSonPrase.convert(resp,
									getActivity());

							int result = obj.getInt("result");
							if (result == 0) {
								Toast.makeText(getActivity(), "更新成功", Toast.LENGTH_SHORT).show();
								pagindex = 1;
								loadData();
							} else {
								Toast.makeText(getActivity(),
										obj.getString("data"), 0).show();
							}
						} catch (JSONException e) {
						}
					}

					@Override
					public void fail() {
						dialog.dismiss();
					}
				}, getActivity());
	}

	/**
	 * 上架商品
	 * 
	 * @param gdid
	 * @param tList
	 */
	private void editGoodsState(String gdid,
			final List<Map<String, Object>> tList) {
		// Same conversion without ori_stock, sent to ManageGoods4Purchase. On result 0 the list
		// reloads from page 1 with no message; otherwise the server's data text is shown.
		List<Map<String, String>> skList = new ArrayList<Map<String, String>>();
		for (Map<String, Object> tm : tList) {
			Map<String, String> m = new HashMap<String, String>();
			m.put("skuid", (String) tm.get("id"));
			m.put("stock", (String) tm.get("text2"));
			m.put("price", (String) tm.get("text3"));
			skList.add(m);
		}
		new DataUtil().ManageGoods4Purchase(gdid, JSON.toJSONString(skList),
				new TaskCallback() {
					Dialog dialog;

					@Override
					public void start() {
						dialog = DialogUtil.showProgressDialog(getActivity(),
								"", "");
					}

					@Override
					public void processResp(String resp) {
						dialog.dismiss();
						try {
							JSONObject obj = JSonPrase.convert(resp,
									getActivity());
							int result = obj.getInt("result");
							if (result == 0) {
								pagindex = 1;
								loadData();
							} else {
								Toast.makeText(getActivity(),
										obj.getString("data"), 0).show();
							}
						} catch (JSONException e) {
						}
					}

					@Override
					public void fail() {
						dialog.dismiss();
					}
				}, getActivity());
	}

	// 商品类型实体类
	public static class typeEntity {
		public String id;
		public String name;
		public String cp;
		public String pnum;
		/**
		 * The only numeric field, and the source of both the editable stock text and ori_stock in
		 * the edit dialog.
		 */
		public int stock;
		public String mp;
		public String unit;
	}

	/**
	 * Switching tabs refills both lists from the group named by that tab's title, highlights the
	 * first left row and scrolls both lists to the top. The field is written through
	 * PurchaseGoodsOnFragment.this because the parameter index hides it.
	 */
	private PagerSlidingTabStrip_new.OnTabClickListener listener = new PagerSlidingTabStrip_new.OnTabClickListener() {

		@Override
		public void click(int index) {
			listviewData.clear();
			leftData.clear();
			{
				PurchaseGoodsOnFragment.this.index = 0;
				rightIndex = 0;
				listviewData.addAll(goodsInfo_V2.getEntityByIdn(goodsInfo_V2
						.getTopTitle()[index]));
				leftData.addAll(goodsInfo_V2.getLeftTitle(goodsInfo_V2
						.getTopTitle()[index]));
			}
			leftAdapter.notifyDataSetChanged();
			listviewAdapter.notifyDataSetChanged();
			leftlistview.setSelection(0);
			listview.getRefreshableView().setSelection(0);
		}
	};

	/**
	 * 设置2级分类购物车样式
	 * 
	 * @param view
	 */
	private void setV2View(View view) {
		// Sets up the left category list: the row whose position equals index gets the highlight
		// background and padding, the others are transparent, and a tap scrolls the right list to
		// that category.
		goodsInfo_V2 = new GoodsInfo_V2();
		leftlistview = (ListView) view.findViewById(R.id.leftlistview);
		tabs = (PagerSlidingTabStrip_new) view.findViewById(R.id.tabs);
		leftAdapter = new MyBaseAdapter(getActivity(), leftData,
				R.layout.classify_left_item, new String[] { "name" },
				new int[] { R.id.name }) {

			@Override
			public void iniview(View view, int position,
					List<? extends Map<String, ?>> data) {
				if (position == PurchaseGoodsOnFragment.this.index) {
					view.setBackgroundResource(R.drawable.classify_bg);
					view.setPadding((int) (10f * Configuration.DENSITY),
							(int) (15f * Configuration.DENSITY),
							(int) (10f * Configuration.DENSITY),
							(int) (15f * Configuration.DENSITY));
				} else {
					view.setBackgroundColor(0x00ffffff);
				}
			}

		};
		leftlistview.setAdapter(leftAdapter);
		leftlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each left entry stores as a string under "index" the position of its first item
				// in the right list. The header count is added because the pull-to-refresh list
				// counts its headers, so "7" with one header selects row 8.
				int countIndex = Integer.parseInt((String) leftData
						.get(position).get("index"));
				listview.getRefreshableView().setSelection(countIndex + listview.getRefreshableView().getHeaderViewsCount());
				index = position;
				leftAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Highlighted left row, reset to 0 on every reload and tab change.
	 */
	int index = 0;
	float mStartY = 0;
	float mLastY = 0;
	int rightIndex = 0;
	/**
	 * One map per left category with its "name" and the "index" used for scrolling the right list.
	 */
	private List<Map<String, String>> leftData = new ArrayList<Map<String, String>>();
}
