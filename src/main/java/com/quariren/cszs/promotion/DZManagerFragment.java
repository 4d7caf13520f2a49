/*
 * Shows promotions fetched from DataUtil.GetDZPromotionList in a pull-to-refresh list and opens
 * DZEditActivity for the row tapped. onCreateView inflates or reuses the root view and calls init,
 * which wires the adapter and listeners. The list is fetched again on every onResume and on every
 * pull. dataList is the one list shared by the adapter and the load callback, which clears it,
 * refills it from the JSON response and then notifies the adapter.
 */
package com.quariren.cszs.promotion;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quariren.cszs.NormalFragment;
import com.quariren.cszs.R;
import com.quariren.cszs.adapter.MyBaseAdapter;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.util.JSonPrase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DZManagerFragment extends NormalFragment{
	private View rootView;

	MyBaseAdapter adapter;
	/**
	 * The adapter holds this same instance, so load() must refill it in place rather than replace
	 * it, or the adapter would keep showing the old rows.
	 */
	List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private PullToRefreshListView listview;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuse the inflated view; detach it from any previous parent first
		if (rootView==null) {
			rootView = inflater.inflate(R.layout.air_list, null);	
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		
		
		// Runs on every onCreateView, even when rootView is reused, so the list lookup, the
		// adapter and the listeners are set up again each time.
		init();
		
		return rootView;
	}
	@Override
    public void onResume() {
    	super.onResume();
    	// Because the fetch happens on resume, the list is reloaded each time the user comes back
    	// from DZEditActivity.
    	load();
    }

	private void init() {
		listview = (PullToRefreshListView) rootView.findViewById(R.id.listview);
		// Rows bind "title" to R.id.title and "name" to R.id.name. iniview also fills R.id.state
		// from "isopen", which holds the server's "st" field: "1" picks the first label and any
		// other value picks the second.
		adapter = new MyBaseAdapter(getActivity(), dataList,R.layout.active_item_, new String[]{"title","name"}, new int[]{R.id.title,R.id.name}){
			public void iniview(View convertview,int position,List<? extends Map<String, ?>> dataList){
				TextView state=(TextView)convertview.findViewById(R.id.state);
				if(dataList.get(position).get("isopen").equals("1")){
					state.setText("已上架");
				}else{
					state.setText("未上架");
				}
			}
		};
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				load();
			}
		});
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getActivity(),DZEditActivity.class);
				// position is offset by one for the pull-to-refresh header
				intent.putExtra("id", (String) dataList.get(position-1).get("id"));
				startActivity(intent);
			}
		});
	}

	private void load() {
		new DataUtil().GetDZPromotionList(new TaskCallback() {
			@Override
			public void start() {
			}

			@Override
			public void processResp(String resp) {
				
				// Stops the refresh indicator before parsing, so it ends even when parsing throws.
				listview.onRefreshComplete();
				// Cleared first, so a non-zero result or a JSON error leaves the list empty and
				// the no-data background appears.
				dataList.clear();
				
				try {
					JSONObject obj = JSonPrase.convert(resp,getActivity());
					if (obj.getInt("result") == 0) {
						JSONArray array = obj.getJSONObject("data").getJSONArray("_prlst");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj1 = array.getJSONObject(i);
							Map<String, Object> tm = new HashMap<String, Object>();
							tm.put("id", obj1.getString("promid"));
							tm.put("name", obj1.getString("promn"));
							tm.put("mny", obj1.getString("mny"));
							tm.put("giftn", obj1.getString("giftn"));
							tm.put("giftq", obj1.getString("giftq"));
							tm.put("promt", obj1.getString("promt"));
							tm.put("btm", obj1.getString("btm"));
							tm.put("etm", obj1.getString("etm"));
							tm.put("isopen", obj1.getString("st"));
							// Combines start and end for display. For example, btm "A" and etm "B"
							// give the title "A - B".
							tm.put("title", obj1.getString("btm")+" - "+obj1.getString("etm"));
							dataList.add(tm);
						}
					}
				} catch (JSONException e) {
				}
				
				// With no rows, the no-data drawable shows behind the ListView. Otherwise the
				// background is plain white.
				if(dataList.size() == 0){
					((ListView)listview.getRefreshableView()).setBackgroundResource(R.drawable.nodata_);
					((ListView)listview.getRefreshableView()).setPadding(1,1,1,1);;
				}else{
					((ListView)listview.getRefreshableView()).setBackgroundColor(Color.WHITE);
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void fail() {
				// On failure only the refresh indicator stops, and dataList keeps its previous
				// rows.
				listview.onRefreshComplete();
			}
		}, getActivity());

	}
}
