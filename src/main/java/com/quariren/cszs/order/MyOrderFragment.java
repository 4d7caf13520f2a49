/*
 * Shows one tab of a paged order list; each of the four tab positions picks an order type from
 * types. Instances are cached in a static array per position, and the OrderFragment that receives
 * count refreshes is kept in a static field. load() asks for page pagindex. Page 1 clears
 * dataList, later pages append to it, and each order is flattened into one row for every goods
 * item it holds. A pull down resets to page 1, a pull up asks for the next page, and every
 * onResume calls reLoad(), which also asks the OrderFragment to refresh its counts.
 */
package com.quariren.cszs.order;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.quariren.cszs.R;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderFragment extends Fragment {

	OrderForAllAdapter adapter;
	PullToRefreshListView listview;

	private View view;
	private static final String ARG_POSITION = "position";
	/**
	 * Holds one instance per tab position 0 to 3. newInstance hands back the cached one, and
	 * destroy() empties the array so that the next calls build fresh fragments.
	 */
	private static MyOrderFragment[] staticShopListFragment = new MyOrderFragment[4];
	public static boolean[] needflush = new boolean[9];
	private int position;

	/**
	 * Indexed by position, so tab 0 asks for type "1" and tab 3 for type "7". Position must stay
	 * within 0 to 3.
	 */
	private String[] types = new String[]{"1", "2", "5", "7"};
	
	public static void destroy() {
		staticShopListFragment = new MyOrderFragment[4];
	}
    
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * A fragment is built only on the first call for a position. orderFragment is replaced on
	 * every call, and since it is static, all tabs send flushCnt to the OrderFragment passed last.
	 */
	public static MyOrderFragment newInstance(OrderFragment oder_fragment, int position, PullToRefreshScrollView scrollciew) {

		if (staticShopListFragment[position] == null) {
			MyOrderFragment f = new MyOrderFragment();
			Bundle b = new Bundle();
			b.putInt(ARG_POSITION, position);
			f.setArguments(b);
			staticShopListFragment[position] = f;		
		}
		orderFragment = oder_fragment;
		return staticShopListFragment[position];
	}
	
	private static OrderFragment orderFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		// Position is read from the arguments set in newInstance, which the framework keeps when
		// it recreates the fragment.
		position = args.getInt(ARG_POSITION);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View parentView;

		// The inflated view is kept across onCreateView calls. It must be removed from its old
		// parent, if it still has one, before it is returned, because a view that still has a
		// parent cannot be added to a new container.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) parent.removeView(view);
			parentView = view;
		} else {
			parentView = inflater.inflate(R.layout.order_list_normal, container, false);

			listview = (PullToRefreshListView) parentView.findViewById(R.id.listview);
			
			init();

			// BOTH allows pull down and pull up; load() narrows this to PULL_FROM_START once the
			// last page has arrived.
			listview.setMode(PullToRefreshBase.Mode.BOTH);
			listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					// Going back to page 1 makes processResp clear the list before it adds rows,
					// and resetting BOTH turns pull up on again.
					pagindex = 1;
					listview.setMode(PullToRefreshBase.Mode.BOTH);
					load();
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					// No reset here: pagindex was already moved past the last loaded page, so this
					// asks for the next one and the rows are appended.
					load();
				}

			});
			
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent it = new Intent(getActivity(),OrderInfo.class);
					// The list's item position runs one ahead of dataList, so a click on position
					// 1 opens the order of dataList index 0.
					it.putExtra("id", (String)dataList.get(position-1).get("odid"));
					startActivity(it);
				}
			});
			
			view = parentView;
		}

		return parentView;
	}
	
	/**
	 * Same reset as a pull down, plus a count refresh on the shared OrderFragment when one has
	 * been set.
	 */
	public void reLoad() {
		pagindex = 1;
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		load();
		
		if( orderFragment != null ){
			orderFragment.flushCnt();
		}		
	}
	
	/**
	 * Holds one map per goods item, not per order, and the adapter shares it, so every change has
	 * to be followed by notifyDataSetChanged.
	 */
	List<Map<String,Object>> dataList = new ArrayList<Map<String,Object>>();
	
	
	private void init() {
		// Keys and view ids pair up by index, 14 each: "odid" goes to ddh, "gpurl" to icon,
		// "buyaddr" to address.
		adapter = new OrderForAllAdapter(getActivity(), dataList, R.layout.order_for_all_item, new String[] { "odid", "odt", "spn", "gpurl", "gdn", "cp","pp", "qut", "tolm", "gdtol", "dtnmy", "paytpn", "desc", "buyaddr" }, new int[] { R.id.ddh, R.id.jysj, R.id.spn, R.id.icon, R.id.name, R.id.cp,R.id.pp, R.id.count, R.id.tolmny, R.id.gdtol, R.id.sxsp, R.id.zffs, R.id.type, R.id.address },MyOrderFragment.this);
		adapter.setViewBinder();
		listview.setAdapter(adapter);		
	}

	/**
	 * The next page to request, starting at 1.
	 */
	int pagindex = 1;

	private void load() {
		DataUtil du = new DataUtil();
		du.GetOrderList(pagindex+"", types[position], "", new TaskCallback() {
			Dialog dialog;
			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(getActivity(), "", "正在加载中...");
			}

			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				listview.onRefreshComplete();
				
				// The list is cleared only for page 1, so later pages append to the rows already
				// shown.
				if(pagindex==1){
					dataList.clear();
				}
				
				try {
					JSONObject obj = new JSONObject(resp);

					if (obj.getInt("result") == 0) {
						obj = obj.getJSONObject("data");
						JSONArray array = obj.getJSONArray("_olst");
						JSONObject _pgi = obj.getJSONObject("_pgi");
						// pcnt is the page count. With pcnt 3, loading page 3 gives 3 >= 3, which
						// turns pull up off; pagindex then becomes 4.
						if (pagindex >= _pgi.getInt("pcnt")) {
							listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}

						// pagindex moves on before the rows are read, so a parse error inside the
						// loop still leaves the next pull up asking for the following page.
						pagindex++;
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj1 = array.getJSONObject(i);
							String odid = obj1.getString("odid");          //订单id
							String odt = obj1.getString("odt");            //创建订单时间                    
							String state = obj1.getString("state");        //订单状态
							String opsts = obj1.getString("opsts");        //操作状态
							String spid = obj1.getString("buyid");
							String spn = obj1.getString("buyn");           //购买者名字
							String toln = obj1.getString("toln");          //商品总数量
							String tolm = obj1.getString("tolm");          //商品应付金额
							String paym = obj1.getString("paym");          //商品实付金额
							String coms = obj1.getString("coms");          //运费
							String distel = obj1.getString("distel");      //配送电话
							String buytel = obj1.getString("buytel");      //购买者电话
							String dtn = obj1.getString("dtn");            //   配送员
							String dtmy = obj1.getString("dtmy");          //配送预计时间
							String paytpn = obj1.getString("paytpn");      //支付方式
							String mastel = obj1.getString("mastel");      //船主电话
							
							String buyaddr = obj1.getString("buyaddr");    //购买者地址
							
							JSONArray _gdlst = obj1.getJSONArray("_gdlst");
							// The raw goods-list text of the whole order; every row of that order
							// gets this same string.
							String json = obj1.getString("_gdlst");
							for (int j = 0; j < _gdlst.length(); j++) {
								Map<String, Object> tm = new HashMap<>();
								tm.put("odid", odid);
								tm.put("odt", odt);
								tm.put("state", state);
								tm.put("json", json);
								tm.put("distel", distel);
								// When there is a courier, this shows the name with the expected
								// time in brackets, e.g. dtn "A" and dtmy "B" give "A(B)"; with no
								// courier it is empty.
								tm.put("dtnmy", !"".equals(dtn) ? dtn + "(" + dtmy + ")" : "");
								tm.put("paytpn", paytpn);
								tm.put("mastel", mastel);
								tm.put("opsts", opsts);
								tm.put("spid", spid);
								tm.put("spn", spn);
								tm.put("buytel", buytel);
								tm.put("toln", toln);
								tm.put("tolm", "￥"+tolm );
								// E.g. toln "3" and paym "25.5" give "共3件商品  总计：￥25.5".
								tm.put("gdtol", "共"+toln+"件商品  总计：￥"+paym);
								tm.put("paym", paym);
								tm.put("buyaddr", buyaddr);
								tm.put("coms", coms);
								
								JSONObject o = _gdlst.getJSONObject(j);
								tm.put("gdn", o.getString("gdn"));
								tm.put("gpurl", o.getString("gpurl"));
								tm.put("cp","￥"+o.getString("cp")+"/"+o.getString("unit"));
								tm.put("pp","￥"+o.getString("pp")+"/"+o.getString("unit"));
								tm.put("qut", "X "+o.getString("qut"));
								tm.put("desc", o.getString("desc"));
								
								dataList.add(tm);								
							}
						}
					}

				} catch (JSONException e) {
				}
				
				// An empty list shows the nodata_ background with a clear divider; otherwise the
				// list gets a white background, zero padding and full width.
				if(dataList.size()==0){
					listview.getRefreshableView().setBackgroundResource(R.drawable.nodata_);
					listview.getRefreshableView().setDivider(getResources().getDrawable(R.color.transparent));
				}else{
					ViewGroup.LayoutParams params = listview.getRefreshableView().getLayoutParams();  
					params.width=ViewGroup.LayoutParams.FILL_PARENT;              
					listview.getRefreshableView().setPadding(0, 0, 0, 0);
					listview.getRefreshableView().setLayoutParams(params);
					listview.getRefreshableView().setBackgroundColor(0xFFFFFFFF);
				}
				// This runs even when parsing failed, so a list cleared for page 1 is redrawn
				// empty.
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void fail() {
				dialog.dismiss();
				listview.onRefreshComplete();
			}
		}, getActivity());
	}


	@Override
	public void onResume() {
		super.onResume();
		
		// The list reloads from page 1 on every resume, so coming back from OrderInfo shows fresh
		// data.
		reLoad();
	}
}
