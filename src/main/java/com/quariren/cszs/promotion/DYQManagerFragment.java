/*
 * Lists brand coupons in a pull-to-refresh list that reloads on every onResume and on every pull.
 * load fetches the list, rebuilds dataList as maps and notifies the adapter. The adapter binds the
 * title and name, plus a status label taken from "isopen". Tapping a row opens DYQEditActivity
 * with that coupon's id, and the reload in onResume then shows any edit or deletion.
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

/**
 * 代用券管理列表
 *
 */
public class DYQManagerFragment extends NormalFragment {
	private View rootView;
	/**
	 * The adapter and the click listener share this list, and load rebuilds it in place so the
	 * adapter keeps the same reference.
	 */
	List<Map<String, Object>> dataList = new ArrayList<Map<String,Object>>();
	private PullToRefreshListView listview;
	MyBaseAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		if (rootView == null) {  
            rootView = inflater.inflate(R.layout.air_list, null);  
        }  
        
        ViewGroup parent = (ViewGroup) rootView.getParent();      
        if (parent != null) {  
            parent.removeView(rootView);  
        } 
        
        // init runs on every onCreateView, so a reused view gets a new adapter and new listeners
        // each time.
        init();
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		load();
	}
	
	private void init() {
		listview = (PullToRefreshListView) rootView.findViewById(R.id.listview);
		adapter = new MyBaseAdapter(getActivity(), dataList, R.layout.active_item_,
				new String[] {"title","name"}, new int[] {R.id.title,R.id.name}) {
			@Override
			public void iniview(View view, int position, List<? extends Map<String, ?>> data) {
				TextView state = (TextView) view.findViewById(R.id.state);
				// An "isopen" of "1" shows the first label and any other value shows the second;
				// the value comes from the server's "st" field.
				if (((String)data.get(position).get("isopen")).equals("1")) {
					state.setText("已上架");
				}else {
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
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent =new Intent(getActivity(),DYQEditActivity.class);
				// position counts the pull-to-refresh header row, so subtracting one gives the
				// index into dataList.
				intent.putExtra("id", (String)dataList.get(position-1).get("id"));
				startActivity(intent);
			}
		});
	}
	
	private void load() {
		new DataUtil().GetBrandCouponList(new TaskCallback() {
			@Override
			public void start() {
			}

			@Override
			public void processResp(String resp) {
				// Stopping the refresh indicator first means it stops even if parsing fails.
				listview.onRefreshComplete();
				// The list is cleared before parsing. A non-zero result leaves it empty, and a
				// JSON error midway keeps only the rows added before the error.
				dataList.clear();
				try {
					JSONObject obj = JSonPrase.convert(resp, getActivity());
					if (obj.getInt("result") == 0) {
						JSONArray array = obj.getJSONObject("data").getJSONArray("_clst");
						for (int i = 0; i < array.length(); i++) {
							obj = array.getJSONObject(i);
							
							Map<String, Object> tm = new HashMap<String, Object>();
							tm.put("id", obj.getString("couponid"));
							tm.put("name", obj.getString("couponname"));
							tm.put("mny", obj.getString("rmny"));
							tm.put("promt", obj.getString("cqty"));
							tm.put("btm", obj.getString("btm"));
							tm.put("etm", obj.getString("etm"));
							tm.put("isopen", obj.getString("st"));
							// The title joins begin and end times, for example "btm - etm" values
							// separated by " - ".
							tm.put("title", obj.getString("btm") + " - " + obj.getString("etm"));
							
							dataList.add(tm);
						}
					}
				} catch (JSONException e) {
				}
				
				// An empty list shows a no-data background in place of the plain white one.
				if (dataList.size()==0) {
					((ListView)listview.getRefreshableView()).setBackgroundResource(R.drawable.nodata_);
					((ListView)listview.getRefreshableView()).setPadding(1, 1, 1, 1);
				}else {
					((ListView)listview.getRefreshableView()).setBackgroundColor(Color.WHITE);
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void fail() {
				// On failure, dataList is left unchanged, so the previously loaded rows stay
				// visible.
				listview.onRefreshComplete();
			}

		}, getActivity());
		
	}
}
