/*
 * Shows a searchable, paged goods list with pull-to-refresh. The list is grouped by top tabs and a
 * left category column that follows the scroll position, and the user can edit each goods item's
 * SKU stock and price. load() fetches a page for the current search text and appends its items to
 * pages. init(JSONArray) then regroups all pages through goodsInfo_V2 into dataList and leftData,
 * which the two adapters display. Tab clicks, left-row clicks and scrolling keep the two lists in
 * step through leftindex and rightIndex, and saving edits from the SKU dialog posts them with
 * editGoodsState and reloads from page one.
 */
package com.quariren.cszs.shop;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quariren.cszs.App;
import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.adapter.MyBaseAdapter;
import com.quariren.cszs.config.Configuration;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.goods.GoodsInfoActivity;
import com.quariren.cszs.shop.PurchaseGoodsOnFragment.typeEntity;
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

public class ManagefPurchaseListActivity extends BaseActivity{
	private PullToRefreshListView listview;
	/**
	 * Page number for the next GetGoodsList request; it is reset to 1 for a fresh search and
	 * incremented after each successful page.
	 */
	int pagindex=1;
	MyBaseAdapter adapter;   //商品列表
	
	ClearEditText filter_edit;
	private Button search_button;
	
	GoodsInfo_V2 goodsInfo_V2;
	ListView leftlistview;
	PagerSlidingTabStrip_new tabs;
	
	MyBaseAdapter leftAdapter;
	/**
	 * Goods rows of the selected tab, rebuilt by init(JSONArray) and the tab listener; the main
	 * adapter, the row click and the SKU dialog all read it by position.
	 */
	List<Map<String, Object>> dataList = new ArrayList<Map<String,Object>>();
	/**
	 * Categories of the selected tab; each map's "index" entry is parsed as the dataList position
	 * where that category begins.
	 */
	private List<Map<String, String>> leftData = new ArrayList<Map<String,String>>();
	
	/**
	 * leftindex is the highlighted left row; rightIndex is the dataList index of the top visible
	 * goods row, set in onScroll.
	 */
	int leftindex=0;
	int rightIndex=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_normal_list);
		
		filter_edit=(ClearEditText) findViewById(R.id.filter_edit);
		search_button=(Button) findViewById(R.id.search_button);
		
		setLeftButton(R.drawable.tit_back, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setTopText("菜酷通达");
		
		// init() must run before setV2View(), which attaches the scroll listener to the listview
		// that init() looks up, and both must run before load(), whose response uses the adapters
		// and goodsInfo_V2.
		init();
		setV2View();
		load();
		
		search_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new search starts over at page one and restores BOTH, because load() may have
				// limited the list to pull-down after a short page.
				pagindex=1;
				listview.setMode(Mode.BOTH);
				load();
			}
		});
	
	}

	private void init(){
		listview=(PullToRefreshListView) findViewById(R.id.listview);
		listview.setMode(Mode.BOTH);
		listview.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pagindex=1;
				listview.setMode(Mode.BOTH);
				load();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up requests the page held in pagindex without resetting it, so the new
				// items are appended to those already loaded.
				load();
			}
		});
		
		adapter=new MyBaseAdapter(ManagefPurchaseListActivity.this, dataList, R.layout.shopinfo_item2_item_row , new String[]{"gpurl","gdn","spec","cp","pp","sovl"}, 
				new int[]{R.id.icon,R.id.name,R.id.type,R.id.cp,R.id.pp,R.id.sovl}){
			@Override
			public void iniview(final View view,final int position,List<? extends Map<String, ?>> data) {
				try {
					// Failures in the footer helper are only logged, so the rest of the row still
					// binds.
					GoodsFootUtil.set(view, data.get(position).get("ats"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				TextView count_txt=(TextView) view.findViewById(R.id.count_txt);
				LinearLayout count_lay=(LinearLayout) view.findViewById(R.id.count_lay);
				// The count badge is shown only when the row has a "count" entry.
				if(data.get(position).get("count")!=null){
					count_lay.setVisibility(View.VISIBLE);
					count_txt.setText((String) data.get(position).get("count"));
				}else{
					count_lay.setVisibility(View.GONE);
				}
				
				TextView add_card=(TextView) view.findViewById(R.id.add_card);
				add_card.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showEditDialog1(position);
					}
				});
				
			}
		};
		adapter.setViewBinder();
		listview.setAdapter(adapter);
		
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(ManagefPurchaseListActivity.this,GoodsInfoActivity.class);
				// Subtracts one because the code treats list position 1 as dataList index 0;
				// onScroll and the left-list click use the same offset.
				intent.putExtra("id", (String)dataList.get(position-1).get("id"));
				startActivity(intent);
			}
		});
	}
	
	
	private void showEditDialog1(final int position) {
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);   
		final Dialog dialog=new Dialog(this, R.style.Dialog);
		View layout = inflater.inflate(R.layout.goods_manager_dialog, null);  
		dialog.addContentView(layout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		final Button cancel_btn=(Button) layout.findViewById(R.id.cancelButton);
		cancel_btn.setText("取消");
		final Button confirm_btn=(Button) layout.findViewById(R.id.negativeButton);
		confirm_btn.setText("确定");
		
		final ListView listview=(ListView) layout.findViewById(R.id.listview);
		// One editable row per SKU of the chosen goods item: text1 is the name, text2 the stock,
		// text3 the price, plus the SKU id that editGoodsState sends.
		final List<Map<String,Object>> tList=new ArrayList<Map<String, Object>>();
		List<typeEntity> _skulst=(List<typeEntity>) dataList.get(position).get("_skulst");
		for(typeEntity type:_skulst){
			Map<String,Object> tm=new HashMap<String, Object>();
			tm.put("text1", type.name);
			tm.put("text2", type.stock + "");
			tm.put("text3", type.cp);
			tm.put("id", type.id);
			tList.add(tm);
		}
		MyBaseAdapter adapter=new MyBaseAdapter(ManagefPurchaseListActivity.this, tList, R.layout.goods_manager_dialog_item,
				new String[]{"text1","text2","text3"}, new int[]{R.id.text1,R.id.text2,R.id.text3}) {
			@Override
			public void iniview(View view, final int position, List<? extends Map<String, ?>> data) {
				final EditText text2=(EditText) view.findViewById(R.id.text2);
				final EditText text3=(EditText) view.findViewById(R.id.text3);
				
				// Watchers copy each edit back into tList at this row's position, so the confirm
				// button sends the typed values rather than the originals.
				text2.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						tList.get(position).put("text2", text2.getText().toString());
					}
				});
				text3.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						tList.get(position).put("text3", text3.getText().toString());
					}
				});
			}
		};
		
		listview.setAdapter(adapter);
		
		LinearLayout layout1=(LinearLayout) layout.findViewById(R.id.state_lay);
		ImageView state_img=(ImageView) layout.findViewById(R.id.state_img);
		TextView state_name=(TextView) layout.findViewById(R.id.state_name);
		state_name.setText("商品上架");
		state_img.setVisibility(View.GONE);
		
		confirm_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disables the button before sending, so a second tap does not start another
				// request.
				confirm_btn.setEnabled(false);
				dialog.dismiss();
				editGoodsState((String) dataList.get(position).get("id"),tList);
			}
		});
		
		cancel_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/**
	 * Turns each dialog row into a map of skuid, stock and price and sends the list as one JSON
	 * array string built with fastjson. A result of 0 reloads the list from page one so the new
	 * values show; any other result shows the server's data text as a toast.
	 */
	private void editGoodsState(String gdid,final List<Map<String,Object>> tList){
		List<Map<String,String>> skList=new ArrayList<Map<String,String>>();
		for(Map<String,Object> tm:tList){
			Map<String,String> m=new HashMap<String, String>();
			m.put("skuid", (String)tm.get("id"));
			m.put("stock", (String)tm.get("text2"));
			m.put("price", (String)tm.get("text3"));
			skList.add(m);
		}
		
		new DataUtil().ManageGoods4Purchase(gdid, JSON.toJSONString(skList), new TaskCallback() {
			Dialog dialog;
			@Override
			public void start() {
				dialog=DialogUtil.showProgressDialog(ManagefPurchaseListActivity.this, "", "");
			}
			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				try {
					JSONObject obj=JSonPrase.convert(resp, ManagefPurchaseListActivity.this);
					if(obj.getInt("result")==0){
						pagindex=1;
						listview.setMode(Mode.BOTH);
						load();
					}else{
						Toast.makeText(ManagefPurchaseListActivity.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
				}
			}
			@Override
			public void fail() {
				
			}
		}, this);
	}
	
	private void load(){
		// Requests page pagindex, filtered by the current search text.
		new DataUtil().GetGoodsList(pagindex+"", filter_edit.getText().toString(), new TaskCallback() {
			Dialog dialog;
			@Override
			public void start() {
				dialog=DialogUtil.showProgressDialog(ManagefPurchaseListActivity.this, "","正在加载中...");
			}

			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				// Ends the pull animation before parsing, so it stops even when the JSON cannot be
				// read.
				listview.onRefreshComplete();
				try {
					JSONObject obj=new JSONObject(resp);
					if(obj.getString("result").equals("0")){
						JSONArray array=obj.getJSONObject("data").getJSONArray("_gdlst");
						// Page one replaces the list, so the pages accumulated so far are
						// discarded.
						if(pagindex==1){
							dataList.clear();
							pages=new JSONArray();
						}
						// Every page loaded so far is kept, so the next page is added to the list.
						for(int i=0;i<array.length();i++){
							pages.put(array.get(i));
						}
						
						// A page shorter than 10 items is taken as the last page and disables
						// pull-up; for example, a page of 7 items leaves only pull-down.
						if(array.length()<10)
							listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						pagindex++;
						
						// Regroups all pages loaded so far, not only this one, because
						// init(JSONArray) clears and rebuilds dataList and leftData.
						init(pages);
					}
				} catch (JSONException e) {
				}
				
				// An empty result shows the no-data image as the list background; otherwise the
				// list is reset to full width with no padding and a white background.
				if(dataList.size() == 0){
					((ListView)listview.getRefreshableView()).setBackgroundResource(R.drawable.nodata_);
					((ListView) listview.getRefreshableView()).setPadding(1, 1, 1, 1);
	        	}else{
	        		LayoutParams params=((ListView) listview.getRefreshableView()).getLayoutParams();
		        	params.width=LayoutParams.MATCH_PARENT;
		        	((ListView) listview.getRefreshableView()).setPadding(0, 0, 0, 0);
		        	((ListView) listview.getRefreshableView()).setLayoutParams(params);
		        	((ListView) listview.getRefreshableView()).setBackgroundColor(Color.WHITE);
	        	}
				
				// init(JSONArray) only notifies the left adapter, so the goods adapter is
				// refreshed here; this also runs after parse failures and non-zero results.
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void fail() {
				dialog.dismiss();
				listview.onRefreshComplete();
			}
		}, ManagefPurchaseListActivity.this);
	}
	
	/**
	 * Raw goods items from every page fetched since the last page-one load.
	 */
	JSONArray pages=new JSONArray();

	/**
	 * Feeds all pages into goodsInfo_V2, rebuilds the tab strip from its top titles, and shows the
	 * "全部" tab with its first category selected.
	 */
	private void init(JSONArray array) {
		leftData.clear();
		dataList.clear();
		
		goodsInfo_V2.initListview(null,array);
		tabs.setViewPager(goodsInfo_V2.getTopTitle(),listener);
		
		leftindex = 0;
		rightIndex=0;
		dataList.addAll(goodsInfo_V2.getEntityByIdn("全部"));
		leftData.addAll(goodsInfo_V2.getLeftTitle("全部"));
		leftAdapter.notifyDataSetChanged();
	}
	
	private PagerSlidingTabStrip_new.OnTabClickListener listener = new PagerSlidingTabStrip_new.OnTabClickListener() {
		@Override
		public void click(int index) {
			// Switching tabs replaces both lists with that tab's goods and categories and scrolls
			// both lists back to the top.
			dataList.clear();
			leftData.clear();
			
			leftindex=0;
			rightIndex=0;
			
			dataList.addAll(goodsInfo_V2.getEntityByIdn(goodsInfo_V2.getTopTitle()[index]));
			leftData.addAll(goodsInfo_V2.getLeftTitle(goodsInfo_V2.getTopTitle()[index]));
			leftAdapter.notifyDataSetChanged();
			adapter.notifyDataSetChanged();
			leftlistview.setSelection(0);
			listview.getRefreshableView().setSelection(0);
		}
	};
	
	private void setV2View(){
		goodsInfo_V2 = new GoodsInfo_V2();
		
		leftlistview = (ListView) findViewById(R.id.leftlistview);
		tabs = (PagerSlidingTabStrip_new) findViewById(R.id.tabs);
		leftAdapter = new MyBaseAdapter(this,leftData, R.layout.classify_left_item, new String[] { "name" }, new int[] { R.id.name }) {
			@Override
			public void iniview(View view, int position,List<? extends Map<String, ?>> data) {
				// Only the row at leftindex gets the highlight background and 10 by 15
				// density-scaled padding; for example, at density 2 that is 20 and 30 pixels.
				if (position == leftindex) {
					view.setBackgroundResource(R.drawable.classify_bg);
					view.setPadding((int) (10*Configuration.DENSITY),(int) (15*Configuration.DENSITY), (int) (10*Configuration.DENSITY), (int) (15*Configuration.DENSITY));
				} else {
					// fully transparent white
					view.setBackgroundColor(0x00FFFFFF);
				}
			}
		};

		leftlistview.setAdapter(leftAdapter);
		leftlistview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
				// Jumps the goods list to where the tapped category starts, adding one for the
				// same position offset the row click uses.
				int countIndex = Integer.parseInt(leftData.get(position).get("index"));
				listview.getRefreshableView().setSelection(countIndex+1);
				leftindex = position;
				leftAdapter.notifyDataSetChanged();
			}
		});
		
		// With pauseOnScroll true and pauseOnFling false, image loading pauses while the user
		// drags the list but continues during a fling.
		listview.setOnScrollListener(new PauseOnScrollListener(App.get().imageLoader, true, false) {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				super.onScrollStateChanged(view, scrollState);
				if (scrollState == SCROLL_STATE_IDLE) {
					// rightIndex is -1 when the first list row is at the top, so it is clamped to
					// 0.
					if (rightIndex < 0)
						rightIndex = 0;
					// Picks the last category whose start is at or before the top goods row; with
					// starts 0, 5 and 12 and a rightIndex of 7, leftindex becomes 1.
					for (int i = 0; i < leftData.size(); i++) {
						int countIndex = Integer.parseInt(leftData.get(i).get("index"));
						if (rightIndex >= countIndex) {
							leftindex = i;
						}
					}
					leftAdapter.notifyDataSetChanged();
					leftlistview.setSelection(leftindex);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				super.onScroll(view, firstVisibleItem, visibleItemCount,totalItemCount);
				// Records the dataList index of the top row, which is applied to the left list
				// only when scrolling stops.
				rightIndex = firstVisibleItem - 1;
			}
		});
	}
}
