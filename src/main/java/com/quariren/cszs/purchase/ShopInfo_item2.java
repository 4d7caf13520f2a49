/*
 * Loads a shop's promotions and shows them as three nested lists: each promotion row holds a list
 * of groups, and each group holds a list of item names. loadData turns the _adlst, _bslst and
 * _prlst arrays into nested maps stored under "list" keys. initListview's adapters read those keys
 * back and create a fresh inner adapter each time they draw a row. The views are built once, but
 * the data is requested again on every onCreateView.
 */
package com.quariren.cszs.purchase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quariren.cszs.R;
import com.quariren.cszs.adapter.MyBaseAdapter;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.control.ListViewFuns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopInfo_item2 extends ShopInfo_item_top {
    private View rootView;
    ListView listview;
    MyBaseAdapter adapter;
    List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

    String id;

    public static ShopInfo_item2 newInstance(String id) {
        final ShopInfo_item2 fragment = new ShopInfo_item2();
        Bundle args = new Bundle();
        args.putString("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.franchiseshopinfo_item2,
                    null);
            initListview(rootView);
            id = getArguments().getString("id");
        }
        // This call sits outside the rootView guard, so returning to the fragment always refetches
        // while the views and adapter are reused.
        loadData();
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    private void loadData() {
        new DataUtil().GetPromotionInfo(id, new TaskCallback() {
            @Override
            public void start() {

            }

            @Override
            public void processResp(String resp) {
                try {
                    // data is cleared before parsing. An error result leaves the list empty, and a
                    // JSON error partway leaves only the promotions parsed so far.
                    data.clear();
                    JSONObject obj = new JSONObject(resp);
                    if (obj.getString("result").equals("0")) {
                        JSONArray array = obj.getJSONObject("data")
                                .getJSONArray("_adlst");
                        for (int i = 0; i < array.length(); i++) {
                            Map<String, Object> m = new HashMap<String, Object>();
                            // Promotion level: title and mean fill the row's title and name views.
                            m.put("title",
                                    array.getJSONObject(i).getString("title"));
                            m.put("name",
                                    array.getJSONObject(i).getString("mean"));
                            List<Map<String, Object>> list1 = new ArrayList<Map<String, Object>>();
                            JSONArray _bslst = array.getJSONObject(i)
                                    .getJSONArray("_bslst");
                            for (int j = 0; j < _bslst.length(); j++) {
                                Map<String, Object> m1 = new HashMap<String, Object>();
                                // Group level: the group's mean becomes its title, and its items
                                // go under "list".
                                m1.put("title", _bslst.getJSONObject(j)
                                        .getString("mean"));
                                JSONArray _prlst = _bslst.getJSONObject(j)
                                        .getJSONArray("_prlst");
                                List<Map<String, Object>> list2 = new ArrayList<Map<String, Object>>();
                                for (int k = 0; k < _prlst.length(); k++) {
                                    Map<String, Object> m2 = new HashMap<String, Object>();
                                    // Item level: only prn is kept, stored as title.
                                    m2.put("title", _prlst.getJSONObject(k)
                                            .getString("prn"));
                                    list2.add(m2);
                                }
                                m1.put("list", list2);
                                list1.add(m1);
                            }
                            m.put("list", list1);
                            data.add(m);
                        }
                    }
                } catch (JSONException e) {
                }
                // Runs whether or not parsing succeeded, so the list always reflects what is in
                // data.
                adapter.notifyDataSetChanged();
            }

            // A failed request leaves the current rows unchanged.
            @Override
            public void fail() {
            }
        }, getActivity());
    }

    protected void initListview(View view) {
        listview = (ListView) view.findViewById(R.id.listview);
        adapter = new MyBaseAdapter(getActivity(), data,
                R.layout.franchise_item2_item, new String[]{"title", "name"},
                new int[]{R.id.title, R.id.name}) {
            @Override
            public void iniview(View view, int position,
                                final List<? extends Map<String, ?>> data) {
                // Each promotion row holds its own ListView, whose adapter is rebuilt from that
                // row's "list" entry every time the row is bound.
                ListView listview1 = (ListView) view.findViewById(R.id.listview);
                final List<Map<String, Object>> list1 = (List<Map<String, Object>>) data
                        .get(position).get("list");
                MyBaseAdapter adapter1 = new MyBaseAdapter(getActivity(), list1,
                        R.layout.franchise_item2_item_item,
                        new String[]{"title"}, new int[]{R.id.name}) {
                    @Override
                    public void iniview(View view, int position,
                                        final List<? extends Map<String, ?>> data) {
                        // Each group row likewise holds a ListView of its items, also rebuilt on
                        // every bind.
                        ListView listview2 = (ListView) view
                                .findViewById(R.id.listview);
                        final List<Map<String, Object>> list2 = (List<Map<String, Object>>) data
                                .get(position).get("list");
                        MyBaseAdapter adapter2 = new MyBaseAdapter(
                                getActivity(), list2, R.layout.franchise_item4_item,
                                new String[]{"title"}, new int[]{R.id.name}) {
                            // Left empty, so item rows show only the title bound to R.id.name.
                            @Override
                            public void iniview(View view, int position,
                                                List<? extends Map<String, ?>> data) {
                            }
                        };
                        listview2.setAdapter(adapter2);
                        // Called once the adapter is attached, so the height is based on this
                        // group's items.
                        ListViewFuns.SetListViewHeight(listview2);
                    }
                };
                listview1.setAdapter(adapter1);
                // Called after adapter1 is set, so the height is based on this promotion's groups.
                ListViewFuns.SetListViewHeight(listview1);
            }
        };
        listview.setAdapter(adapter);
    }
}
