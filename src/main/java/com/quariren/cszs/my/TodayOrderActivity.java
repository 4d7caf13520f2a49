/*
 * Shows today's orders in a pull-to-refresh list, ten per page, loaded from
 * DataUtil.GetTodayOrderList. The pagindex field holds the next page to request, and every load
 * reads it. A pull-down resets it to 1 and re-enables pulling up, while a pull-up just loads the
 * next page. processResp turns each order into one row per goods entry, copying the order's own
 * fields into every row. It appends the rows to dataList, which the adapter displays. Once the
 * last page reported by the server has loaded, pull-up is switched off.
 */
package com.quariren.cszs.my;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.order.OrderForAllAdapter;
import com.quariren.cszs.order.OrderInfo;
import com.quariren.cszs.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodayOrderActivity extends BaseActivity
{
	private PullToRefreshListView listview;
	/**
	 * Next page to request, starting at 1; it is incremented after each page with result 0 and
	 * reset by pull-down.
	 */
	int pagindex = 1;
	OrderForAllAdapter adapter;
	/**
	 * The adapter is given this same list, so rows added here appear after notifyDataSetChanged.
	 */
	List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_today_order);
		setTopText("本日订单");
		setLeftButton(R.drawable.tit_back, new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		init();
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up may have been disabled after the last page, so the mode is restored
                // along with the page number.
                pagindex = 1;
                listview.setMode(PullToRefreshBase.Mode.BOTH);
                load();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
              load();
            }
        });
  
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				Intent intent = new Intent(TodayOrderActivity.this, OrderInfo.class);
				// The list's refresh header takes position 0, so position 1 maps to dataList index
				// 0.
				intent.putExtra("id", (String)dataList.get(position-1).get("odid"));
				startActivity(intent);
			}
		});
		load();
	}
	private void init(){
		// Keys and view IDs pair by position, so "odid" goes to R.id.ddh and "buyaddr" to
		// R.id.address; both arrays hold 14 entries and must stay aligned.
		adapter = new OrderForAllAdapter(
				TodayOrderActivity.this,
				dataList,
				R.layout.order_for_all_item,
				new String[] {"odid","odt","spn","gpurl","gdn","cp","pp","qut","tolm","gdtol","dtnmy","paytpn","skun","buyaddr"},
				new int[] { R.id.ddh, R.id.jysj,R.id.spn,R.id.icon,R.id.name, R.id.cp,R.id.pp,R.id.count,R.id.tolmny,R.id.gdtol,R.id.sxsp,R.id.zffs,R.id.type,R.id.address}, null);
		adapter.setViewBinder();
		listview.setAdapter(adapter);
	}
	private void load(){
		new DataUtil().GetTodayOrderList(pagindex + "", "10", new TaskCallback()
		{
			// Created in start and dismissed in processResp or fail, which relies on start being
			// called first.
			Dialog dialog;
			@Override
			public void start()
			{
				dialog = DialogUtil.showProgressDialog(TodayOrderActivity.this, "", "正在加载中...");
			}
			
			@Override
			public void processResp(String resp)
			{
				dialog.dismiss();
				listview.onRefreshComplete();
				// Page 1 replaces the whole list; later pages append to it.
				if(pagindex == 1){
					dataList.clear();
				}
				try
				{
					JSONObject root = new JSONObject(resp);
					if(root.getInt("result")==0)
					{
						root = root.getJSONObject("data");
						JSONArray array = root.getJSONArray("_olst");
						JSONObject pageInfo = root.getJSONObject("_pgi");
						// With pcnt 3, loading page 3 gives 3 >= 3, so pull-up is turned off;
						// pagindex then becomes 4.
						if(pagindex>=pageInfo.getInt("pcnt")){
							listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						pagindex++;
						
						// An order with three goods yields three rows that share the same order
						// fields, and an order with an empty _gdlst yields no row.
						for(int i=0;i<array.length();i++)
						{
							JSONObject item = array.getJSONObject(i);
							String odid = item.getString("odid");
							String odt = item.getString("odt");
							String state = item.getString("state");
							String opsts = item.getString("opsts");
							String spid = item.getString("buyid");
							String spn = item.getString("buyn");
							String toln = item.getString("toln");
							String tolm = item.getString("tolm");
							String paym = item.getString("paym");
							String coms = item.getString("coms");
							String distel = item.getString("distel");
							String buytel = item.getString("buytel");
							String dtn = item.getString("dtn");
							String dtmy = item.getString("dtmy");
							String paytpn = item.getString("paytpn");
							String mastel = item.getString("mastel");
							String buyaddr = item.getString("buyaddr");
							JSONArray _gdlst = item.getJSONArray("_gdlst");
							// The raw goods array text is also kept in each row under "json".
							String json = item.getString("_gdlst");
							for(int j=0;j<_gdlst.length();j++)
							{
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("odid", odid);
								map.put("odt", odt);
								map.put("state", state);
								map.put("json", json);
								map.put("distel", distel);
								String dtnmy = "";
								// With dtn "A" and dtmy "5" the result is "A(5)"; an empty dtn
								// leaves dtnmy empty.
								if(!"".equals(dtn)){
									dtnmy = dtn+"("+dtmy+")"; 
								}
								map.put("dtnmy", dtnmy);
								map.put("paytpn", paytpn);
								map.put("mastel", mastel);
								map.put("opsts", opsts);
								map.put("spid", spid);
								map.put("spn", spn);
								map.put("buytel", buytel);
								map.put("toln", toln);
								map.put("tolm", "￥"+tolm);
								// With toln 3 and paym 25.00 this reads "共3件商品  总计：￥25.00".
								map.put("gdtol", "共"+toln+"件商品  总计：￥"+paym);
								map.put("paym", paym);
								map.put("buyaddr", buyaddr);
								map.put("coms", coms);
								// item now refers to the goods entry; the order fields were
								// already copied into locals, so the later rows of this order are
								// unaffected.
								item = _gdlst.getJSONObject(j);
								map.put("gdn", item.getString("gdn"));
								map.put("gpurl", item.getString("gpurl"));
								map.put("cp", "￥"+item.getString("cp")+"/"+item.getString("unit"));
								map.put("pp", "￥"+item.getString("pp")+"/"+item.getString("unit"));
								map.put("qut", "X "+item.getString("qut"));
								map.put("skun", item.getString("skun"));
								dataList.add(map);
							}
						}
						
						
					}
				}
				catch (JSONException e)
				{
				}
				// Also reached after a JSON error, so any rows added before the error stay. An
				// empty list shows the no-data background; otherwise the list is made full width,
				// unpadded and white.
				if(dataList.size() == 0){
					((ListView)listview.getRefreshableView()).setBackgroundResource(R.drawable.nodata_);
					((ListView)listview.getRefreshableView()).setDivider(getResources().getDrawable(R.color.transparent));
				}else{
					ViewGroup.LayoutParams params = ((ListView)listview.getRefreshableView()).getLayoutParams();
					params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					((ListView)listview.getRefreshableView()).setPadding(0, 0, 0, 0);
					((ListView)listview.getRefreshableView()).setLayoutParams(params);
					((ListView)listview.getRefreshableView()).setBackgroundColor(Color.WHITE);
				}
				adapter.notifyDataSetChanged();
				
			}
			
			@Override
			public void fail()
			{
				// pagindex is not changed on failure, so the next pull-up requests the same page
				// again.
				dialog.dismiss();
				listview.onRefreshComplete();
			}
		}, this);
	}
}
