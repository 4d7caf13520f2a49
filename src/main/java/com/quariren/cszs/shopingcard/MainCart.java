/*
 * Shows the shopping cart as a fragment. Each onResume asks the server for the cart through
 * DataUtil and flattens the nested reply (shops, then goods, then SKUs) into one map per goods row
 * in dataList, which a ShopcardAdapter draws. Selection lives as a Boolean "choose" flag inside
 * each row map. The select-all controls, the adapter's handler messages and balance() all read or
 * write that flag, and balance() recomputes the total and rebinds the checkout button. Checkout
 * sends the chosen cart ids to the server and, on success, opens OrderForSubmit with the raw
 * reply.
 */
package com.quariren.cszs.shopingcard;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quariren.cszs.NormalFragment;
import com.quariren.cszs.R;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.goods.GoodsInfoActivity;
import com.quariren.cszs.util.DialogUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainCart extends NormalFragment {

	/**
	 * Kept across onCreateView calls so the inflated layout is reused when the fragment's view is
	 * recreated.
	 */
	private View rootView;
	private TextView balance;

	private LinearLayout bottem_lay;
	ListView listview;
	/**
	 * True unless the arguments say otherwise; false adds a back button that finishes the host
	 * activity.
	 */
	private boolean ismain = true;

	ShopcardAdapter adapter;

	private ImageView null_img;

	private LinearLayout list_lay;

	ImageView shop_all_img;

	private TextView price;

	LinearLayout choose_all_lay;

	private TextView choose_all;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.cart, null);
		}
		// A reused rootView can still be attached to its old container, and the framework throws
		// when it adds a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		if (getArguments() != null) {
			ismain = getArguments().getBoolean("ismain", true);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTopText("购物车");
		if(!ismain){
			setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
		}
		null_img = (ImageView) getView().findViewById(R.id.null_img);
		// list_lay takes the bottem_lay view; mynotify shows it only while the cart has rows.
		list_lay = (LinearLayout) getView().findViewById(R.id.bottem_lay);
		price=(TextView) getView().findViewById(R.id.price);
		shop_all_img = (ImageView) getView().findViewById(R.id.shop_all_img);
		choose_all_lay = (LinearLayout) getView().findViewById(
				R.id.choose_all_lay);
		choose_all = (TextView) getView().findViewById(R.id.choose_all);
		choose_all_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// checkChoceAll also refreshes the select-all icon; if every row is chosen all are
				// cleared, otherwise all are set, e.g. 2 of 3 chosen makes all 3 chosen.
				boolean choose = checkChoceAll();
				if (choose) {
					for (Map<String, Object> tm : dataList) {
						tm.put("choose", false);
					}
				} else {
					for (Map<String, Object> tm : dataList) {
						tm.put("choose", true);
					}
				}
				adapter.notifyDataSetChanged();
				balance();
			}
		});
		// Unlike the layout above, this text only ever selects every row and never clears them.
		choose_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (Map<String, Object> tm : dataList) {
					tm.put("choose", true);
				}
				adapter.notifyDataSetChanged();
				balance();
			}
		});
		balance = (TextView) getView().findViewById(R.id.balance);
		init();
	}

	/**
	 * Returns true only when every row's flag is true, setting but_bg2, and stops at the first
	 * unchosen row with but_bg1; an empty list returns true. Each row must hold a Boolean
	 * "choose", or unboxing throws.
	 */
	private boolean checkChoceAll() {
		for (Map<String, Object> map : dataList) {
			if (!(Boolean) map.get("choose")) {
				shop_all_img.setImageResource(R.drawable.but_bg1);
				return false;
			}
		}
		shop_all_img.setImageResource(R.drawable.but_bg2);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// mynotify draws the current list right away. processResp calls it again once the reply
		// is read.
		load();
		mynotify();
	}

	/**
	 * Redraws the list and switches between the empty picture and the list with its bottom bar;
	 * the total is recomputed only when rows exist.
	 */
	private void mynotify() {
		adapter.notifyDataSetChanged();
		if (dataList.size() > 0) {
			null_img.setVisibility(View.GONE);
			list_lay.setVisibility(View.VISIBLE);
			balance();
		} else {
			null_img.setVisibility(View.VISIBLE);
			list_lay.setVisibility(View.GONE);
		}
	}

	/**
	 * One map per goods entry, handed by reference to the adapter, so filling or clearing it and
	 * then calling notifyDataSetChanged is how the list updates. Since every reload rebuilds the
	 * rows with "choose" false, selections are lost on each resume.
	 */
	List<Map<String, Object>> dataList = new ArrayList<>();

	private void load() {
		new DataUtil().GetShoppingCartInfo(new TaskCallback() {

			Dialog dialog;

			@Override
			public void start() {
			}

			@Override
			public void processResp(String resp) {
				// Cleared first, so a reply whose result is not 0 leaves the cart empty; on a
				// JSONException, rows parsed before the error remain.
				dataList.clear();
				try {
					JSONObject obj = new JSONObject(resp);
					if (obj.getInt("result") == 0) {
						// Shape read: data._sclst lists shops, each with _gdlst goods, each with
						// _skulst; the shop fields spid, spn and sptp are copied into every goods
						// row of that shop.
						JSONArray array = obj.getJSONObject("data").getJSONArray("_sclst");
						for (int i = 0; i < array.length(); i++) {
							JSONObject to = array.getJSONObject(i);
							String spid = to.getString("spid");
							String spn = to.getString("spn");
							String sptp = to.getString("sptp");
							JSONArray tarray = to.getJSONArray("_gdlst");
							for (int j = 0; j < tarray.length(); j++) {
								// Built fresh for each goods row and stored under "_skulst" for
								// the adapter.
								List<ShopcardAdapter.typeEntity> typeEntitys=new ArrayList<>();
								JSONArray typearray=tarray.getJSONObject(j).getJSONArray("_skulst");
								for (int k = 0; k < typearray.length(); k++) {
									ShopcardAdapter.typeEntity entity=new ShopcardAdapter.typeEntity();
									entity.id=typearray.getJSONObject(k).getString("skuid");
									entity.cp=typearray.getJSONObject(k).getString("cp");
									entity.mp=typearray.getJSONObject(k).getString("mp");
									entity.name=typearray.getJSONObject(k).getString("skun");
									entity.stock=	typearray.getJSONObject(k).getInt("stock");
									entity.unit=typearray.getJSONObject(k).getString("unit");
									typeEntitys.add(entity);
								}
								Map<String, Object> tm = new HashMap<>();
								tm.put("_skulst", typeEntitys);
								tm.put("id",tarray.getJSONObject(j).getString("scid"));
								tm.put("spid", spid);
								tm.put("spn", spn);
								tm.put("sptp", sptp);
								tm.put("gdid",tarray.getJSONObject(j).getString("gdid"));
								tm.put("gdn",tarray.getJSONObject(j).getString("gdn"));
								tm.put("gpurl",tarray.getJSONObject(j).getString("gpurl"));
								tm.put("cp",tarray.getJSONObject(j).getString("cp"));
								tm.put("skuid",tarray.getJSONObject(j).getString("skuid"));
								tm.put("ats",tarray.getJSONObject(j).getString("ats"));
								// Display strings, e.g. cp "12.50" and unit "kg" give "￥12.50/kg";
								// cp and qut are also kept raw because balance() parses them.
								tm.put("tcp","￥" + tarray.getJSONObject(j).getString("cp") + "/"  + tarray.getJSONObject(j).getString("unit"));
								tm.put("pp","￥" + tarray.getJSONObject(j).getString("pp") + "/"  + tarray.getJSONObject(j).getString("unit"));
								tm.put("qut",tarray.getJSONObject(j).getString("qut"));
								tm.put("unit",tarray.getJSONObject(j).getString("unit"));
								tm.put("choose", false);
								tm.put("desc",tarray.getJSONObject(j).getString("desc"));
								tm.put("edit", false);
								dataList.add(tm);
							}
						}
					}
				} catch (JSONException e) {
				}
				// Runs for every parsed or failed reply, so the view always follows dataList.
				mynotify();
			}

			@Override
			public void fail() {
			}
		}, getActivity());
	}

	/**
	 * The adapter reports row changes through this handler. Codes 0 and 1 recompute the total; 3
	 * (a delete) also shows the empty-cart picture once no row is left.
	 */
	private Handler flushHandler = new Handler() {
		// Codes other than 0, 1 and 3 are ignored.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				balance();
			} else if (msg.what == 1) {
				balance();
			} else if (msg.what == 3) {
				mynotify();
			}
		}

	};

	/**
	 * Called from onActivityCreated, which runs before onResume, so mynotify finds the adapter
	 * set. The two arrays pair row keys with view ids by index, e.g. "qut" feeds both count and
	 * text_count1.
	 */
	private void init() {
		listview = (ListView) getView().findViewById(R.id.listview);
		adapter = new ShopcardAdapter(getActivity(), dataList,
				R.layout.shopcard_item,
				new String[] { "spn", "gdn", "gpurl", "desc", "tcp", "pp","qut", "qut", "gdn", "skun" },
				new int[] {R.id.spn, R.id.name, R.id.icon, R.id.type, R.id.cp,
						R.id.pp, R.id.count, R.id.text_count1, R.id.name1,
						R.id.type1 }, flushHandler);
		adapter.setViewBinder();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(getActivity(), GoodsInfoActivity.class);
				// A tap opens the goods detail screen for the row's gdid.
				intent.putExtra("id", (String)dataList.get(position).get("gdid"));
				startActivity(intent);
			}
		});
	}

	/**
	 * Sums qut × cp over chosen rows, e.g. qut "2", cp "3.50" and qut "1", cp "10" give 17.00 and
	 * count 3. qut must parse as an int and cp as a double. The checkout listener is replaced on
	 * each call: a zero count only shows a toast asking to choose goods first, otherwise it runs
	 * submit().
	 */
	private void balance() {
		double all = 0;
		int count = 0;
		checkChoceAll();
		for (Map<String, Object> tm : dataList) {
			if (((Boolean) tm.get("choose"))) {
				int c = Integer.parseInt(((String) tm.get("qut")));
				double cp = Double.parseDouble(((String) tm.get("cp")));
				all += c * cp;
				count += c;
			}
		}
		// Always two decimals with at least one integer digit: 0 prints "0.00", 17 prints "17.00".
		DecimalFormat df = new DecimalFormat("######0.00");
		price.setText("￥ " + df.format(all));
		if (count == 0) {
			balance.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(getActivity(), "请先选择结算商品", Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			balance.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submit();
				}
			});
		}
	}

	/**
	 * Joins the chosen rows' cart ids as "a,b," and drops the trailing comma; the substring needs
	 * at least one chosen row, which balance() relies on by wiring submit only when the chosen
	 * count is above zero.
	 */
	private void submit() {
		String ids="";
		for(Map<String, Object> tm:dataList){
			if ((Boolean)tm.get("choose")) {
				String id=(String) tm.get("id");
				ids+=id+",";
			}
		}
		ids=ids.substring(0, ids.length()-1);
		new DataUtil().GetShoppingCartBalanceInfo(ids, "", "[]", "",new TaskCallback() {
			
			Dialog dialog;
			@Override
			public void start() {
				// The dialog is made in start and dismissed in processResp and fail, so start must
				// run before either.
				dialog=DialogUtil.showProgressDialog(getActivity(), "", "生成订单...");
			}
			
			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				try {
					JSONObject obj=new JSONObject(resp);
					// On result 0 the whole reply goes to OrderForSubmit as "json"; any other
					// result shows the reply's "data" text as a toast.
					if (obj.getInt("result")==0) {
						Intent intent = new Intent(getActivity(),
							OrderForSubmit.class);
							intent.putExtra("json", resp);
							startActivity(intent);
							// Closes the host activity, whether the cart is shown standalone or as
							// a main tab.
							getActivity().finish();
						
					} else {
						Toast.makeText(getActivity(), obj.getString("data"), Toast.LENGTH_SHORT).show();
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
}
