/*
 * Shows a searchable, paged list of goods to manage, grouped into top tabs and a left category
 * list, and lets each item's on/off state and per-SKU stock and price be edited. onCreate wires
 * the goods list in init(), builds the grouping views in setV2View() and only then calls load(),
 * because load's reply runs init(JSONArray), which uses goodsInfo_V2, tabs and leftAdapter. load
 * adds each page of results to pages and rebuilds dataList and leftData from all pages so far
 * through GoodsInfo_V2. The edit dialog writes its choices into state and a SKU list,
 * editGoodsState sends them, and a successful reply reloads from page 1.
 */
package com.quariren.cszs.shop;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.quariren.cszs.util.JSonPrase;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.zj.foot_city.local.ClearEditText;
import com.zj.foot_city.view.PagerSlidingTabStrip_new;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagefGoodsListActivity extends BaseActivity {
	private PullToRefreshListView listview;
	MyBaseAdapter adapter;
	GoodsInfo_V2 goodsInfo_V2;
	PagerSlidingTabStrip_new tabs;
	MyBaseAdapter leftAdapter;
	ClearEditText filter_edit;
	private Button search_button;
	ListView leftlistview;
	/**
	 * Next page number to request; load increments it after each successful reply, and search,
	 * pull-down and a successful edit reset it to 1.
	 */
	int pagindex=1;
	/**
	 * Rows shown by adapter; init(JSONArray) and the tab listener clear and refill this list in
	 * place, and the field is never reassigned.
	 */
	List<Map<String, Object>> dataList=new ArrayList<Map<String,Object>>();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_normal_list);
		filter_edit=(ClearEditText)findViewById(R.id.filter_edit);
		search_button=(Button)findViewById(R.id.search_button);
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		setTopText("商品管理");
		init();
		setV2View();
		load();
		search_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back to page 1 with the current filter text; mode BOTH turns pull-up back on
				// after load has turned it off for a short page.
				pagindex = 1;
				listview.setMode(PullToRefreshBase.Mode.BOTH);
				load();
			}
		});
	}
	private void init() {
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pagindex = 1;
				listview.setMode(PullToRefreshBase.Mode.BOTH);
				load();
			}
			// Pull-up requests pagindex, which already points past the last loaded page.
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				load();
			}
		});
		// Each key in the String array fills the view id at the same index, e.g. "gdn" goes to
		// R.id.name and "sovl" goes to R.id.sovl.
		adapter=new MyBaseAdapter(this, dataList, R.layout.shopinfo_item2_item_row2,
				new String[]{"gpurl","gdn","spec","cp","pp","sovl"}, new int[]{R.id.icon,R.id.name,R.id.type,R.id.cp,R.id.pp,R.id.sovl}) {
			@Override
			public void iniview(final View view, final int position,List<? extends Map<String, ?>> data) {
				// A failure while setting the footer from "ats" is only printed, so the rest of
				// the row is still bound.
				try {
					GoodsFootUtil.set(view, data.get(position).get("ats"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				TextView count_txt=(TextView) view.findViewById(R.id.count_txt);
				LinearLayout count_lay=(LinearLayout)view.findViewById(R.id.count_lay);
				// The count box is shown only for items that carry a count and is hidden for the
				// rest.
				if (data.get(position).get("count") != null) {
					count_lay.setVisibility(View.VISIBLE);
					count_txt.setText((String) data.get(position).get("count"));
				} else {
					count_lay.setVisibility(View.GONE);
				}
				try {
					GoodsFootUtil.setGoodsState(view, data.get(position));
				} catch (Exception e) {
					e.printStackTrace();
				}
				TextView add_card=(TextView)view.findViewById(R.id.add_card);
				// position here is the data index with no header offset, unlike onItemClick below.
				add_card.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showEditDialog(position);
					}
				});
			}
		};
		adapter.setViewBinder();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// the pull-to-refresh header occupies position 0
				Intent intent=new Intent(ManagefGoodsListActivity.this,GoodsInfoActivity.class);
				intent.putExtra("id", (String)dataList.get(position-1).get("id"));
				startActivity(intent);
			}
		}); 
	}
	private void showEditDialog(final int posi){
		// Copies the item's state into the shared state field, which the toggle below flips and
		// the confirm button sends.
		state=(String) dataList.get(posi).get("state");
		LayoutInflater inflater=(LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final Dialog dialog = new Dialog(this,R.style.Dialog);
		View layout = inflater.inflate(R.layout.goods_manager_dialog_, null);
		dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		final Button cancel_btn=(Button)layout.findViewById(R.id.cancelButton);
		cancel_btn.setText("取消");
		final Button confirm_btn=(Button)layout.findViewById(R.id.negativeButton);
		confirm_btn.setText("确定");
		final ListView listview=(ListView)layout.findViewById(R.id.listview);
		final List<Map<String,Object>> tList=new ArrayList<Map<String,Object>>();
		// Each SKU becomes one dialog row: name, stock, cp and pnum in text1 to text4, with its id
		// kept for the request.
		List<PurchaseGoodsOnFragment.typeEntity> _skulst=(List<PurchaseGoodsOnFragment.typeEntity>) dataList.get(posi).get("_skulst");
		for(PurchaseGoodsOnFragment.typeEntity type:_skulst){
			Map<String,Object> tm=new HashMap<String, Object>();
			tm.put("text1", type.name);
			tm.put("text2", type.stock + "");
			tm.put("text3", type.cp);
			tm.put("text4", type.pnum);
			tm.put("id", type.id);
			tList.add(tm);
		}
		// iniview is empty, so dialog rows only show the bound text values.
		final MyBaseAdapter adapter=new MyBaseAdapter(this, tList, R.layout.goods_manager_dialog_item_, 
				new String[]{"text1","text2","text3","text4"}, new int[]{R.id.text1,R.id.text2,R.id.text3,R.id.text4}) {
			@Override
			public void iniview(View view, int position,List<? extends Map<String, ?>> data) {
			}
		};
		listview.setAdapter(adapter);
		final LinearLayout state_lay=(LinearLayout)layout.findViewById(R.id.state_lay);
		final ImageView state_img=(ImageView)layout.findViewById(R.id.state_img);
		final TextView state_name=(TextView)layout.findViewById(R.id.state_name);
		// State "1" shows the first label with but_bg3; any other value shows the second label
		// with but_bg1.
		if(state.equals("1")){
			state_name.setText("商品上架");
			state_img.setBackgroundResource(R.drawable.but_bg3);
		}else{
			state_name.setText("商品下架");
			state_img.setBackgroundResource(R.drawable.but_bg1);
		}
		state_lay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips between "1" and "0"; any value other than "1" becomes "1".
				if(state.equals("1")){
					state="0";
				}else{
					state="1";
				}
				if(state.equals("1")){
					state_name.setText("商品上架");
					state_img.setBackgroundResource(R.drawable.but_bg3);
				}else{
					state_name.setText("商品下架");
					state_img.setBackgroundResource(R.drawable.but_bg1);
				}
			}
		});
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm_btn.setEnabled(false);
				dialog.dismiss();
				// The typed stock and price are copied from each visible row's EditTexts into text2
				// and text3, so editGoodsState sends the edited values.
				for(int i=0;i<listview.getChildCount();i++){
					View view=listview.getChildAt(i);
					// Child i sits at adapter position firstVisible + i, e.g. child 0 with first
					// visible position 3 writes entry 3 of tList; rows with no child view keep
					// their original values.
					int p=listview.getFirstVisiblePosition()+i;
					EditText text2=(EditText)view.findViewById(R.id.text2);
					EditText text3=(EditText)view.findViewById(R.id.text3);
					tList.get(p).put("text2", text2.getText().toString());
					tList.get(p).put("text3", text3.getText().toString());
				}
				editGoodsState((String)dataList.get(posi).get("id"),state, tList);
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
	 * State being edited in the open dialog, "1" or "0"; showEditDialog overwrites it from the
	 * item each time the dialog opens.
	 */
	String state="1";
	/**
	 * Turns the dialog rows into skuid, stock, price and ori_stock maps, with price from text3 and
	 * ori_stock from text4 (pnum), serialises them with fastjson and sends them with the goods id
	 * and state.
	 */
	private void editGoodsState(String gdid,String state,List<Map<String,Object>> tList){
		List<Map<String,String>> skList=new ArrayList<Map<String,String>>();
		for(Map<String, Object> tm:tList){
			Map<String,String> m=new HashMap<String, String>();
			m.put("skuid", (String)tm.get("id"));
			m.put("stock", (String)tm.get("text2"));
			m.put("price", (String)tm.get("text3"));
			m.put("ori_stock", (String)tm.get("text4"));
			skList.add(m);
		}
		new DataUtil().GoodsManage(gdid, state, JSON.toJSONString(skList), new TaskCallback() {
			Dialog dialog;
			@Override
			public void start() {
				dialog=DialogUtil.showProgressDialog(ManagefGoodsListActivity.this, "", "");
			}
			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				try {
					JSONObject obj=JSonPrase.convert(resp, ManagefGoodsListActivity.this);
					// A result of 0 means success, and the list reloads from page 1 so the edited
					// values show; otherwise the server's data text is shown as the message.
					if(obj.getInt("result")==0){
						Toast.makeText(ManagefGoodsListActivity.this, "更新成功", Toast.LENGTH_SHORT).show();
						pagindex=1;
						listview.setMode(PullToRefreshBase.Mode.BOTH);
						load();
					}else{
						Toast.makeText(ManagefGoodsListActivity.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
				}
			}
			
			@Override
			public void fail() {
				dialog.dismiss();
			}
		}, this);
	}
	private void load() {
		// Sends the page number and the current search text; the reply's data._gdlst holds one
		// page of goods.
		new DataUtil().GetManageList4Normal(pagindex+"",filter_edit.getText().toString(), new TaskCallback() {
			Dialog dialog;
			@Override
			public void start() {
				dialog=DialogUtil.showProgressDialog(ManagefGoodsListActivity.this, "", "正在加载中...");
			}
			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				// onRefreshComplete runs on every reply, so the pull indicator stops even when
				// result is not "0".
				listview.onRefreshComplete();
				try {
					JSONObject obj=new JSONObject(resp);
					if(obj.getString("result").equals("0")){
						JSONArray array=obj.getJSONObject("data").getJSONArray("_gdlst");
						// Page 1 starts a fresh accumulation, so a search or refresh drops the
						// pages loaded earlier.
						if(pagindex==1){
							dataList.clear();
							pages=new JSONArray();
						}
						// Every page loaded so far is kept, so the next page is added to the list.
						for(int i=0;i<array.length();i++){
							pages.put(array.get(i));
						}
						// Fewer than 10 items is taken as the last page: PULL_FROM_START turns
						// pull-up off until a reset sets BOTH again.
						if(array.length()<10){
							listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						pagindex++;
						// The whole pages array is regrouped, not just this page, so the view goes
						// back to the first tab after every load.
						init(pages);
						// With no goods, the nodata_ image becomes the list background.
						if(dataList.size()==0){
							listview.getRefreshableView().setBackgroundResource(R.drawable.nodata_);
							listview.getRefreshableView().setPadding(1, 1, 1, 1);
						}else{
							listview.getRefreshableView().setBackgroundColor(Color.WHITE);
						}
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
				}
			}
			@Override
			public void fail() {
				dialog.dismiss();
				listview.onRefreshComplete();
			}
		}, this);
	}
	/**
	 * Every item loaded since the last page-1 request, in load order.
	 */
	JSONArray pages=new JSONArray();

	private void init(JSONArray array) {
		leftData.clear();
		dataList.clear();
		// GoodsInfo_V2 regroups all items; its top titles feed the tabs, and the "全部" group fills
		// dataList and leftData with the first left row selected.
		goodsInfo_V2.initListview(null,array);
		tabs.setViewPager(goodsInfo_V2.getTopTitle(),listener);
		leftindex = 0;
		rightIndex=0;
		dataList.addAll(goodsInfo_V2.getEntityByIdn("全部"));
		leftData.addAll(goodsInfo_V2.getLeftTitle("全部"));
		leftAdapter.notifyDataSetChanged();
	}
	/**
	 * Position of the highlighted row in the left list.
	 */
	int leftindex = 0;

	/**
	 * On a tab click, both lists are replaced with the group named by the tapped top title, the
	 * first left row is selected again and both lists scroll to the top.
	 */
	private PagerSlidingTabStrip_new.OnTabClickListener listener = new PagerSlidingTabStrip_new.OnTabClickListener() {

		@Override
		public void click(int index) {
			dataList.clear();
			leftData.clear();
			leftindex = 0;
			rightIndex=0;
			dataList.addAll(goodsInfo_V2.getEntityByIdn(goodsInfo_V2.getTopTitle()[index]));
			leftData.addAll(goodsInfo_V2.getLeftTitle(goodsInfo_V2.getTopTitle()[index]));
			leftAdapter.notifyDataSetChanged();
			adapter.notifyDataSetChanged();
			leftlistview.setSelection(0);
			listview.getRefreshableView().setSelection(0);
		}

	};
	private void setV2View() {
		goodsInfo_V2 = new GoodsInfo_V2();
		leftlistview = (ListView) findViewById(R.id.leftlistview);
		tabs = (PagerSlidingTabStrip_new) findViewById(R.id.tabs);
		leftAdapter = new MyBaseAdapter(this, leftData,
				R.layout.classify_left_item, new String[] { "name" },
				new int[] { R.id.name }) {
			@Override
			public void iniview(View view, int position,
					List<? extends Map<String, ?>> data) {
				// The selected left row gets classify_bg and padding of 10 and 15 density-scaled
				// pixels, e.g. 20 and 30 at density 2.
				if (position == leftindex) {
					view.setBackgroundResource(R.drawable.classify_bg);
					view.setPadding((int) (10 * Configuration.DENSITY),
							(int) (15 * Configuration.DENSITY),
							(int) (10 * Configuration.DENSITY),
							(int) (15 * Configuration.DENSITY));
				} else {
					// fully transparent white
					view.setBackgroundColor(0x00FFFFFF);
				}
			}
		};
		leftlistview.setAdapter(leftAdapter);
		leftlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// index is where this category starts in dataList; the +1 skips the
				// pull-to-refresh header row.
				int i = Integer.parseInt(leftData.get(position).get("index"));
				listview.getRefreshableView().setSelection(i + 1);
				leftindex = position;
				leftAdapter.notifyDataSetChanged();
			}
		});
		// With true and false, PauseOnScrollListener pauses image loading while touch-scrolling
		// but not while flinging; the overrides also keep the left list in step with the goods
		// list.
		listview.setOnScrollListener(new PauseOnScrollListener(App.get().imageLoader, true, false){
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				super.onScrollStateChanged(view, scrollState);
				if (scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if(rightIndex<0){
						rightIndex=0;
					}
					// Picks the last left row whose start index is at or before rightIndex; with
					// starts 0, 5 and 12 and rightIndex 7, leftindex becomes 1.
					for(int i=0;i<leftData.size();i++){
						int c=Integer.parseInt(leftData.get(i).get("index"));
						if(rightIndex>=c){
							leftindex=i;
						}
					}
					leftAdapter.notifyDataSetChanged();
					leftlistview.setSelection(leftindex);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				// Minus one for the header row, so this is -1 while the header is visible; the
				// idle handler clamps it to 0.
				rightIndex=firstVisibleItem-1;
			}
		});
	};
	/**
	 * Data index of the first visible goods row, updated on every scroll.
	 */
	int rightIndex=0;
	/**
	 * Left category rows, each with a name to show and an index string giving the category's first
	 * position in dataList.
	 */
	private List<Map<String, String>> leftData = new ArrayList<Map<String, String>>();
}
