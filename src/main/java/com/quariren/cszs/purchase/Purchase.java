/*
 * A fragment with a category list on the left and a paged, pull-to-refresh grid of brands beside
 * it, both filled from server JSON. loadLeft fetches the categories, puts an entry with an empty
 * id first, then loads the grid for position 0. loaddata requests one page of brands for a
 * category id and the search text. It replaces gridData when pagindex is 1 and appends otherwise.
 * The fields index (selected category) and pagindex (next page) are shared by every refresh path.
 * GetTypeKey pre-fills the search box from the server.
 */
package com.quariren.cszs.purchase;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.quariren.cszs.App;
import com.quariren.cszs.NormalFragment;
import com.quariren.cszs.R;
import com.quariren.cszs.adapter.MyBaseAdapter;
import com.quariren.cszs.config.Configuration;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.shopingcard.ShopCardActivity;
import com.quariren.cszs.util.DialogUtil;
import com.quariren.cszs.util.GoodsFootUtil;
import com.zj.foot_city.local.ClearEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Purchase extends NormalFragment{

	/**
	 * Kept across view re-creation so onCreateView inflates only once and later returns the same
	 * view.
	 */
	private View rootView;

	ClearEditText filter_edit;
	PullToRefreshGridView gridview;
	ListView listview;
	MyBaseAdapter leftAdapter, gridAdapter;
	/**
	 * Rows with "id" and "name"; after loadLeft, position 0 is the entry with an empty id.
	 */
	private List<Map<String, String>> leftData=new ArrayList<Map<String,String>>();
	/**
	 * Backing list of gridAdapter; each row holds id, name, bpurl, brtp, curl, and status when the
	 * server sent it.
	 */
	private List<Map<String, String>> gridData=new ArrayList<Map<String,String>>();
	private Map<String, List<Map<String, String>>> gridMap=new HashMap<String, List<Map<String,String>>>();
	Button search_button;
	/**
	 * Position in leftData of the selected category; read by the highlight and by every reload to
	 * pick the id.
	 */
	private int index=0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		if(rootView==null){
			rootView=inflater.inflate(R.layout.purchase_list, null);
		}
		// A reused view can still be attached to the previous container, and returning it attached
		// would make the framework throw when adding it again.
		ViewGroup parent=(ViewGroup)rootView.getParent();
		if(parent!=null){
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listview=(ListView) getView().findViewById(R.id.listview);
		gridview=(PullToRefreshGridView) getView().findViewById(R.id.grid1);
		search_button=(Button) getView().findViewById(R.id.search_button);
		// BOTH enables pull-down, which restarts at page 1, and pull-up, which fetches the next
		// page.
		gridview.setMode(PullToRefreshBase.Mode.BOTH);
		gridview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				pagindex=1;
				// Before categories arrive leftData is empty, so an empty id is sent instead of
				// indexing into it.
				loaddata(leftData.isEmpty()?"":leftData.get(index).get("id"));
				
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// pagindex is not reset here, so this requests the page after the last loaded one
				// and appends to the grid.
				loaddata(leftData.isEmpty()?"":leftData.get(index).get("id"));
			}
		});
		filter_edit=(ClearEditText) getView().findViewById(R.id.filter_edit);
		leftAdapter=new MyBaseAdapter(getActivity(), leftData, R.layout.classify_left_item, new String[]{"name"}, new int[]{R.id.name}){
			public void iniview(View view, int position,List<? extends Map<String, ?>> data) {
				// highlight the selected category
				if(position==index){
					view.setBackgroundResource(R.drawable.classify_bg);
					// Padding scales with density, e.g. DENSITY 2 gives 20 px left and right and
					// 30 px top and bottom.
					view.setPadding((int)(10*Configuration.DENSITY), (int)(15*Configuration.DENSITY), (int)(10*Configuration.DENSITY), (int)(15*Configuration.DENSITY));
				}
				else{
					// The alpha byte of this colour is zero, so unselected rows get a fully
					// transparent background.
					view.setBackgroundColor(0xffffff);
				}
			}
		};
		gridAdapter=new MyBaseAdapter(getActivity(), gridData, R.layout.classify_grid_item, new String[]{"name"}, new int[]{R.id.name}){
			public void iniview(View view, int position,List<? extends Map<String, ?>> data) {
				ImageView imgview=(ImageView) view.findViewById(R.id.imageview);
				ImageView ivCorner = (ImageView) view.findViewById(R.id.icon_jb);
				// Square image a quarter of the screen width minus 10 density units, e.g. SCWIDTH
				// 1080 and DENSITY 3 give 270 - 30 = 240 px.
				imgview.setLayoutParams(new RelativeLayout.LayoutParams((int)(Configuration.SCWIDTH/4-10*Configuration.DENSITY),(int)(Configuration.SCWIDTH/4-10*Configuration.DENSITY)));
				GoodsFootUtil.setShopState(view, data.get(position));
				((App)getActivity().getApplication()).display(imgview, (String) data.get(position).get("bpurl"));
				((App)getActivity().getApplication()).display(ivCorner, (String) data.get(position).get("curl"));
			}
		};
		gridview.setAdapter(gridAdapter);
		listview.setAdapter(leftAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Moves the highlight to the tapped row and reloads the grid from page 1 for its
				// id.
				index=position;
				leftAdapter.notifyDataSetChanged();
				pagindex=1;
				loaddata(leftData.get(index).get("id"));
			}
		});
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Map<String, String> tm=gridData.get(position);
				String brtp=tm.get("brtp");
				String tpid=tm.get("id");
				// A brtp of "1" opens PurchaseActivity, any other value opens FlagshipActivity;
				// both receive the brand id under "id".
				if (brtp.equals("1")) {
					Intent intent=new Intent(getActivity(),PurchaseActivity.class);
					intent.putExtra("id", tpid);
					startActivity(intent);
				} else {
					Intent intent=new Intent(getActivity(),FlagshipActivity.class);
					intent.putExtra("id", tpid);
					startActivity(intent);
				}
			}
		});
		setTopText("云工厂");
		// loaddata reads filter_edit when it is called, so the first grid load uses whatever text
		// GetTypeKey has set by then.
		loadLeft();
		GetTypeKey();
		
		search_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Searching restarts at page 1 with the current text and the selected category.
				pagindex=1;
				loaddata(leftData.isEmpty()?"":leftData.get(index).get("id"));
			}
		});
		setRightButton(R.drawable.titlebar7, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), ShopCardActivity.class));
			}
		});
	}
	
	private void loadLeft(){
		new DataUtil().GetSuperTypeList(new TaskCallback() {
			@Override
			public void start() {
			}
			@Override
			public void processResp(String resp) {
				try{
					JSONObject obj=new JSONObject(resp);
					// A result of 0 is treated as success; any other value leaves the lists as
					// they were.
					if(obj.getInt("result")==0){
						JSONArray array=obj.getJSONObject("data").getJSONArray("_ulst");
						leftData.clear();
						// The entry with an empty id is added first so that index 0 stands for no
						// category filter.
						Map<String, String> tm=new HashMap<String, String>();
						tm.put("id", "");
						tm.put("name", "全部");
						leftData.add(tm);
						for(int i=0;i<array.length();i++){
							tm=new HashMap<String, String>();
							tm.put("id", array.getJSONObject(i).getString("tpid"));
							tm.put("name", array.getJSONObject(i).getString("tpn"));
							leftData.add(tm);
						}
						leftAdapter.notifyDataSetChanged();
						if(leftData.size()>0){
							loaddata(leftData.get(0).get("id"));
						}
						
					}
				}catch(JSONException e){;}
			}
			@Override
			public void fail() {
			}
		}, getActivity());
	}
	/**
	 * Next page to request; the value 1 also tells processResp to clear the grid before adding
	 * rows.
	 */
	int pagindex=1;
	private void loaddata(String id){
		new DataUtil().GetBrandList(filter_edit.getText().toString(),id,pagindex+"", new TaskCallback() {
			
			// Kept on the callback so processResp and fail can close the dialog that start opened.
			Dialog dialog;
			@Override
			public void start() {
				dialog=DialogUtil.showProgressDialog(getActivity(), "", "正在加载中...");
			}

			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				gridview.onRefreshComplete();
				try{
					// Trace: search sets 1, the grid is cleared and page 1 added, pagindex becomes
					// 2; a pull-up then requests page 2 and appends, leaving 3.
					if(pagindex==1)
						gridData.clear();
					// Incremented before the result is checked, so the page number advances even
					// when the response is not a success.
					pagindex++;
					JSONObject obj=new JSONObject(resp);
					if(obj.getInt("result")==0){
						JSONArray array=obj.getJSONObject("data").getJSONArray("_brlst");
						for(int i=0;i<array.length();i++){
							Map<String, String> tm=new HashMap<String, String>();
							// status is optional; when it is missing the key is simply absent from
							// the row.
							try {
								tm.put("status", array.getJSONObject(i).getString("status"));
							} catch (Exception e) {}
							tm.put("id", array.getJSONObject(i).getString("brid"));
							tm.put("name", array.getJSONObject(i).getString("brn"));
							tm.put("bpurl", array.getJSONObject(i).getString("bpurl"));
							tm.put("brtp", array.getJSONObject(i).getString("brtp"));
							tm.put("curl", array.getJSONObject(i).getString("curl"));
							gridData.add(tm);
						}
					}
				}catch(JSONException e){;}
				gridAdapter.notifyDataSetChanged();
				// An empty grid shows a placeholder background in place of the white one.
				if(gridData.size()==0){
					gridview.getRefreshableView().setBackgroundResource(R.drawable.nodate2_);
					gridview.getRefreshableView().setPadding(1, 1, 1, 1);
				}else{
					gridview.getRefreshableView().setPadding(1, 1, 1, 1);
					gridview.getRefreshableView().setBackgroundColor(Color.WHITE);
				}
			}

			@Override
			public void fail() {
				if(dialog!=null){
					dialog.dismiss();
				}
				gridview.onRefreshComplete();
			}
		}, getActivity());
	}
	
	/**
	 * Replaces the grid with the list cached in gridMap under id, or with nothing when there is
	 * none.
	 */
	private void setGrid(String id,String name){
		gridData.clear();
		List<Map<String, String>> grid=gridMap.get(id);
		if(grid!=null){
			gridData.addAll(grid);
		}
		gridAdapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Fetches a search keyword and, on success, writes the "sewd" value into the search box.
	 */
	private void GetTypeKey(){
		new DataUtil().GetKey(new TaskCallback() {
			@Override
			public void start() {
			}
			@Override
			public void processResp(String resp) {
				try {
					JSONObject obj=new JSONObject(resp);
					if(obj.getInt("result")==0){
						filter_edit.setText(obj.getJSONObject("data").getString("sewd"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void fail() {
				
			}
		}, getActivity());
		
	}
}
