/*
 * Shows one shop's details: the layout is inflated once and cached, the shop id comes from the
 * fragment arguments, and each view creation requests that shop's data through DataUtil. The
 * response fills five text views and rebuilds a list of names. The list rows live in the shared
 * `data` list that the adapter from initListview reads, so loadData changes that list in place,
 * notifies the adapter and then resizes the ListView to fit its rows.
 */
package com.quariren.cszs.purchase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quariren.cszs.NormalFragment;
import com.quariren.cszs.R;
import com.quariren.cszs.adapter.MyBaseAdapter;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.util.JSonPrase;
import com.quariren.cszs.control.ListViewFuns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopInfo_item4 extends NormalFragment {
	TextView address, name, phone, dis, dis_;
	ListView listview;
	String id;
	private View rootView;
	List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	MyBaseAdapter adapter;

	/**
	 * This factory supplies the "id" argument that onCreateView reads on first inflation.
	 */
	public static ShopInfo_item4 newInstance(String id) {
		ShopInfo_item4 newFragment = new ShopInfo_item4();
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 第一次加载时执行
		if (rootView == null) {
			// The views are looked up and id is read only here, so both happen once per instance,
			// on the first view creation.
			rootView = inflater.inflate(R.layout.franchiseshopinfo_item4, null);
			initListview(rootView);
			id = getArguments().getString("id");
		}
		// 缓存的rootView需要判断是否已被加载过parent,如果有则需要从parent中删除
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// This runs on every view creation, including when the cached rootView is reused, so each
		// return to this fragment sends a new request with the same id.
		loadData();
	}

	private void loadData() {
		DataUtil du = new DataUtil();
		du.GetShopData(id, new TaskCallback() {

			@Override
			public void start() {
			}

			@Override
			public void processResp(String result) {
				JSONObject resp = JSonPrase.convert(result, getActivity());
				try {
					// Only result 0 fills the text views and replaces the rows. Any other code, or a
					// JSONException, leaves them as they were, but the adapter is still refreshed.
					if (resp.getInt("result") == 0) {
						resp = resp.getJSONObject("data");
						address.setText(resp.getString("spaddr"));
						name.setText(resp.getString("mg"));
						phone.setText(resp.getString("tel"));
						dis.setText(resp.getString("intro"));
						dis_.setText(resp.getString("rtu"));
						// Each element of "_eplst" becomes a one-entry map under "name", the key
						// the adapter binds to R.id.name; for example, two elements give two rows.
						JSONArray _eplst = resp.getJSONArray("_eplst");
						// The old rows are cleared only after all five text keys parse, so a
						// missing text key keeps the old rows. A bad element partway through the
						// loop leaves only the rows added before it.
						data.clear();
						for (int i = 0; i < _eplst.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("name", _eplst.getJSONObject(i).getString(
									"eps"));
							data.add(map);
						}
					}
				} catch (JSONException localJSONException) {

				}
				adapter.notifyDataSetChanged();
				// The height is recomputed after the notify so it reflects the rows just added.
				ListViewFuns.SetListViewHeight(listview);
			}

			@Override
			public void fail() {
			}

		}, getActivity());
	}

	protected void initListview(View view) {
		address = (TextView) view.findViewById(R.id.address);
		name = (TextView) view.findViewById(R.id.name);
		phone = (TextView) view.findViewById(R.id.phone);
		dis = (TextView) view.findViewById(R.id.dis);
		dis_ = (TextView) view.findViewById(R.id.dis_);

		listview = (ListView) view.findViewById(R.id.listview);
		// The adapter holds this same list object, so loadData must clear and refill `data` rather
		// than assign a new list.
		adapter = new MyBaseAdapter(getActivity(), data,
				R.layout.franchise_item4_item, new String[] { "name" },
				new int[] { R.id.name }) {

			@Override
			public void iniview(View view, int position,
					List<? extends Map<String, ?>> data) {

			}

		};
		listview.setAdapter(adapter);
	}
}
