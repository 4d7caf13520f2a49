/*
 * Shows a paged, searchable goods list for the shop given by the intent's "id" extra, with a tab
 * strip, a left group list and a right goods list kept in step. load() asks for page pagindex with
 * the search text. Page 1 replaces the collected goods and later pages append. Each response then
 * regroups all goods through goodsInfo_V2 into dataList and leftData. Pulling down, searching and
 * a successful edit restart at page 1, and pulling up fetches the next page. onCreate must call
 * init() before setV2View(), which puts a scroll listener on listview, and both before load().
 */
package com.quariren.cszs.purchase;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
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
import com.quariren.cszs.shop.PopForGoodsList;
import com.quariren.cszs.shopingcard.ShopCardActivity;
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

public class PurchaseGoodsListActivity extends BaseActivity {

	private PullToRefreshListView listview;
	private Button  search_button;
	ClearEditText filter_edit;
	MyBaseAdapter adapter;
	/**
	 * Next page to request, starting at 1; it is set back to 1 to reload from the start and goes
	 * up by one after each successful response.
	 */
	int pagindex = 1;
	/** The goods of every page loaded so far. */
	JSONArray goods = new JSONArray();
	/**
	 * Rows of the right list; it is refilled in place rather than replaced, because both the
	 * adapter and the tab listener hold this same list.
	 */
	List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	GoodsInfo_V2 goodsInfo_V2;
	String state = "1";
	/**
	 * id is passed unchanged as the first argument of every load request.
	 */
	String type,id;
	
	ListView leftlistview;
	PagerSlidingTabStrip_new tabs;
	MyBaseAdapter leftAdapter;
	/**
	 * Each entry holds a "name" to show and an "index", parsed as the row position in the right
	 * list where that group starts.
	 */
	private List<Map<String, String>>  leftData = new ArrayList<Map<String, String>>();
	/**
	 * Position in leftData that is drawn highlighted.
	 */
	int leftindex=0;
	/**
	 * First visible data row of the right list, one less than the first visible item because of
	 * the header row; it is -1 at the very top.
	 */
	int rightIndex=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_normal_list);
		filter_edit = (ClearEditText)findViewById(R.id.filter_edit);
		search_button = (Button)findViewById(R.id.search_button);
		
		setLeftButton(R.drawable.tit_back, new OnClickListener() {
			public void onClick(View v) {
				PurchaseGoodsListActivity.this.finish();
			}
		});
		type = this.getIntent().getStringExtra("type");
		id = this.getIntent().getStringExtra("id");
		
		setTopText("全部商品");
		init(); 
		setV2View();
		load();
		
		search_button.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				// Restarting at page 1 makes the response replace the collected goods instead of
				// being added to them.
				pagindex = 1;
				listview.setMode(Mode.BOTH);
				
				load();
			}
		});
		
		 
		setRightButton(R.drawable.titlebar7, new OnClickListener() {
			
			public void onClick(View v) {
					startActivity(new Intent(PurchaseGoodsListActivity.this, ShopCardActivity.class));
			}
		});
	}
	
	
	private void init(){
		
		listview = (PullToRefreshListView)findViewById(R.id.listview);
		// BOTH lets pull-down reload from page 1 and pull-up fetch the next page.
		listview.setMode(Mode.BOTH);
		listview.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				pagindex = 1;
				listview.setMode(Mode.BOTH);
				load();
			}

			// pagindex is left as is: it was already raised after the last good page, so this asks
			// for the page after it.
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				load();
			}
		});
		
		// Binds the keys to views in order: gpurl to icon, gdn to name, spec to type, and cp, pp
		// and sovl to the views of the same names.
		adapter = new MyBaseAdapter(this, dataList, R.layout.shopinfo_item1_item_row_v2, 
				 new String[] {"gpurl","gdn","spec","cp","pp","sovl"}, new int[] {
				R.id.icon,R.id.name,R.id.type,R.id.cp,R.id.pp,R.id.sovl}) {

			@Override
			 public void iniview(View view, final int position,final  List<? extends Map<String, ?>> data) {
				 
				 try{
					 
					 // A failure here is printed and ignored, so the add button below is still set
					 // up for the row.
					 GoodsFootUtil.set(view, data.get(position).get("ats"));
				 }
				 catch (Exception e) {
					e.printStackTrace();
				}

					TextView  add_card = (TextView)view.findViewById(R.id.add_card);
					add_card.setVisibility(View.VISIBLE);

					add_card.setOnClickListener(new OnClickListener() {
						
						public void onClick(View v) {
					
							// The row's position and data are final captures, so the popup opens
							// with the values of the tapped row.
							new PopForGoodsList().showPop(
									(String)data.get(position).get("ccp"),
									(List) data.get(position).get("typeEntitys"), 
									(String)data.get(position).get("gdn"),
									(String)data.get(position).get("gpurl"),
									(String)data.get(position).get("tcp"),
									(String)data.get(position).get("id"),
									PurchaseGoodsListActivity.this,
									null);
						}
					});
				
			}
				
		};
		adapter.setViewBinder();
		listview.setAdapter(adapter);
		
		listview.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}
	
	/**
	 * Turns each row into a sku map (id to skuid, text2 to stock, text3 to price) and sends it as
	 * a JSON string with the goods id and state. For example {id:"7",text2:"10",text3:"2.5"}
	 * becomes {"skuid":"7","stock":"10","price":"2.5"}.
	 */
	private void editGoodsState(String gdid,String state,List<Map<String, Object>> tList){
		
		List<Map<String, String>> skList = new ArrayList<Map<String,String>>();
		
		for (Map<String, Object> tm:tList){
			
				Map<String, String> m = new HashMap<String, String>();
				
				m.put("skuid", (String)tm.get("id"));
				m.put("stock", (String)tm.get("text2"));
				m.put("price", (String)tm.get("text3"));
				
				skList.add(m);
			
		}
		
		new DataUtil().GoodsManage(gdid, state, JSON.toJSONString(skList), new TaskCallback() {
			Dialog dialog;
			public void start() {
				
				// The dialog is made in start(), and processResp and fail dismiss it, so they
				// depend on start having run first.
				dialog = DialogUtil.showProgressDialog(PurchaseGoodsListActivity.this,"", "");
			}
			
			public void processResp(String resp) {
				 dialog.dismiss();
				try {
					JSONObject obj = JSonPrase.convert(resp,PurchaseGoodsListActivity.this);
					
					// On success the list reloads from page 1 to show the change; otherwise the
					// server's "data" text is shown.
					if (obj.getInt("result") == 0) {
						
						
						Toast.makeText(PurchaseGoodsListActivity.this, "更新成功", Toast.LENGTH_SHORT).show();
						pagindex = 1;
						
						load();
						
						
					}else{
						Toast.makeText(PurchaseGoodsListActivity.this,obj.getString("data"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					
				}
			}
			
			public void fail() {
				dialog.dismiss();
			}
		},this);
		
	}
	
	
	private void load() {
		
		new DataUtil().GetPurchaseShopHomeV2(id, "0",pagindex+"", filter_edit.getText().toString(), new TaskCallback() {
			
			public void start() {
				
			}
			
			public void processResp(String resp) {
				// The refresh indicator is stopped first, so it stops even when result is not "0"
				// or the JSON fails to parse.
				listview.onRefreshComplete();
				System.out.println(resp);
				try {
					JSONObject obj = new JSONObject(resp);
					if (obj.getString("result").equals("0")) {
						
						JSONArray array  = obj.getJSONObject("data").getJSONArray("_gdlst");
						// Say pages 1 and 2 gave 20 and 15 goods, so goods holds 35. A pull-down
						// then sets pagindex to 1, a 20-item reply replaces all 35, and pagindex
						// becomes 2.
						if (pagindex==1) {
							
							dataList.clear();
							goods = new JSONArray();
						}
						for (int i = 0; i < array.length(); i++)
							goods.put(array.get(i));
						
						// init(goods) rebuilds dataList from the goods of every page loaded so
						// far.
						pagindex++;
						
						init(goods);
					} 
				} catch (JSONException e) {
					
				}

				// This runs after any parse error as well, so a reply that can't be read while
				// nothing is loaded shows the no-data background.
				if (dataList.size()==0) {
					
					((ListView)listview.getRefreshableView()).setBackgroundResource(R.drawable.nodata_);
					
					((ListView)listview.getRefreshableView()).setPadding(1, 1, 1, 1);
				}else {
					
					// With rows present, the full width, zero padding and white background are set
					// back, undoing the empty-state look.
					ViewGroup.LayoutParams params = ((ListView)listview.getRefreshableView()).getLayoutParams();
					 params.width = ViewGroup.LayoutParams.FILL_PARENT;
					((ListView)listview.getRefreshableView()).setPadding(0, 0, 0, 0);
					((ListView)listview.getRefreshableView()).setLayoutParams(params);
					
					((ListView)listview.getRefreshableView()).setBackgroundColor(Color.WHITE);
				}
				
				adapter.notifyDataSetChanged();
			}
			
			public void fail() {
				listview.onRefreshComplete();
			}
		},this);
	}
	
	/**
	 * Regroups all collected goods and shows the "全部" tab with the highlight reset. Only
	 * leftAdapter is notified here; load() notifies the right adapter after this returns.
	 */
	private void init(JSONArray array) {
		
			leftData.clear();
			dataList.clear();
			
			goodsInfo_V2.initListview2(array);
			// The tab strip gets the regrouped top titles, and its clicks go to the listener
			// below.
			tabs.setViewPager(goodsInfo_V2.getTopTitle(),listener);
			leftindex=0;
			rightIndex=0;
			
			dataList.addAll(goodsInfo_V2.getEntityByIdn("全部"));
			leftData.addAll(goodsInfo_V2.getLeftTitle("全部"));
			
			leftAdapter.notifyDataSetChanged();
		}
	
	
	
	/**
	 * On a tab click, both lists are refilled with that title's goods and left entries, the
	 * highlights reset and both lists scroll back to the top.
	 */
	private PagerSlidingTabStrip_new.OnTabClickListener listener = new PagerSlidingTabStrip_new.OnTabClickListener() {

		public void click(int index) {
				dataList.clear();
				leftData.clear();
				
				leftindex=0;
				rightIndex=0;
				dataList.addAll(goodsInfo_V2.getEntityByIdn(goodsInfo_V2.getTopTitle()[index]));
				leftData.addAll(goodsInfo_V2.getLeftTitle(goodsInfo_V2.getTopTitle()[index]));
				
				leftAdapter.notifyDataSetChanged();
				adapter.notifyDataSetChanged();
				leftlistview.setSelection(0);
				 ((ListView)listview.getRefreshableView()).setSelection(0);
		}
	};

	private void setV2View() {
		
		goodsInfo_V2 = new GoodsInfo_V2();
		leftlistview=(ListView) findViewById(R.id.leftlistview);
		tabs=(PagerSlidingTabStrip_new) findViewById(R.id.tabs);
		
		 leftAdapter = new MyBaseAdapter(this, leftData, R.layout.classify_left_item,
                 new String[] { "name" }, new int[] {
                         R.id.name }
         ) {

             @Override
             public void iniview(View view, int position,List<? extends Map<String, ?>> data) {

            	 // The highlighted row gets the selected background and padding of 10 units across
            	 // and 15 down, scaled by Configuration.DENSITY; at density 2 that is 20 and 30
            	 // pixels.
            	 if (position == leftindex) {
 	                view.setBackgroundResource(R.drawable.classify_bg);
 	               view.setPadding((int)(10*Configuration.DENSITY),(int)(15*Configuration.DENSITY), (int)(10*Configuration.DENSITY),(int)(15*Configuration.DENSITY));
 	            } else {
 	                // fully transparent white
 	                view.setBackgroundColor(0x00FFFFFF);
 	            }

             }
         };
         
         
         leftlistview.setAdapter(leftAdapter);
       
 
         leftlistview.setOnItemClickListener(new OnItemClickListener() {

             public void onItemClick(AdapterView<?> parent, View view,
                     int position, long id) {

                // Throws NumberFormatException if "index" is missing or not a number. An index of
                // 12 scrolls to item 13, which is data row 12.
                int countIndex = Integer.parseInt(leftData.get(position).get("index"));
               
                // +1 skips the pull-to-refresh header row
                ((ListView)listview.getRefreshableView()).setSelection(countIndex+1);
             	
 				leftindex = position;
 				leftAdapter.notifyDataSetChanged();
             }
         });
         

        
          // The flags pause image loading while dragging but not while flinging; the super calls
          // keep that behavior.
          listview.setOnScrollListener(new PauseOnScrollListener(App.get().imageLoader, true, false){
         	  
         	 
         	 @Override
         	public void onScrollStateChanged(AbsListView view, int scrollState) {
         		 super.onScrollStateChanged(view, scrollState);
                // The left highlight is worked out only when scrolling stops, not on every scroll
                // event.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                		
	           // At the top, rightIndex is -1 because of the header row; 0 puts it in range for
	           // the comparisons below.
	           if (rightIndex < 0) {
	        	   rightIndex = 0;
		  	}
	          
		  	// Picks the last entry in list order whose index is at most rightIndex. With indexes
		  	// 0, 8 and 20 and rightIndex 10, leftindex becomes 1. If no entry matches, leftindex
		  	// stays as it was.
		  	for (int i = 0; i < leftData.size(); i ++) {
			
		  		int countIndex = Integer.parseInt(leftData.get(i).get("index"));
			
				if (rightIndex >= countIndex) {
					
					leftindex = i;
				}
			}
		  	leftAdapter.notifyDataSetChanged();
		  	leftlistview.setSelection(leftindex);
                }
         	};
             
             
         	@Override
         	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
         		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
     			 
         		// Subtracts one for the pull-to-refresh header, so rightIndex counts data rows
         		// like the "index" values do.
         		rightIndex = firstVisibleItem-1;
         		  
         	}
         	 
          });

	}
	
	
	
	
}
