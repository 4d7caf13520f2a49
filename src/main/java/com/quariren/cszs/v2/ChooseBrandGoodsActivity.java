/*
 * Shows a list of factory goods for the cities in the "citys" extra and hands the tapped item back
 * to the caller. onCreate builds the list through init and then calls load once. load fetches the
 * goods and, when a "bid" extra was passed, keeps only rows whose "bid" matches it. It then
 * refills dataList, which the adapter shows. Pull gestures are turned off, so that first request
 * is the only load the screen makes.
 */
package com.quariren.cszs.v2;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quariren.cszs.BaseActivity;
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
 * Lets the user pick one factory goods item and returns its "gid" as "id", its "gn" as "name" and
 * its face value "bmny" as "money" with RESULT_OK.
 */
public class ChooseBrandGoodsActivity extends BaseActivity {

    private PullToRefreshListView listview;

    List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
    MyBaseAdapter adapter;
    /**
     * Page number. load clears dataList before adding rows only while this is 1, so a response for
     * any later page would append instead.
     */
    int pagindex = 1;
    /**
     * City list from the "citys" extra, passed unchanged to the goods request.
     */
    private String mCitys;
    private String mBid;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.choose_brand_list);

        setTopText("选择工厂商品");

        setLeftButton(R.drawable.tit_back, new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        init();

        load();
    }

    private void init() {

        mCitys = getIntent().getStringExtra("citys");
        // The factory coupon form hands the chosen factory as "bid": only its goods are listed.
        mBid = getIntent().getStringExtra("bid");

        listview = (PullToRefreshListView) findViewById(R.id.listview);
        // Binds each row's "gn" text to tv_name and its "gpic" value to iv_pic. iniview adds
        // nothing, so rows show just those two fields.
        adapter = new MyBaseAdapter(this, dataList, R.layout.choose_brand_item, new String[]{
                "gn", "gpic"}, new int[]{R.id.tv_name, R.id.iv_pic}) {
            public void iniview(View view, int i,
                                List<? extends Map<String, ?>> data) {


            }
        };

        listview.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {// 下拉刷新
                pagindex = 1;
                load();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {// 上拉加载

                load();
            }
        });
        adapter.setViewBinder();
        // With the mode DISABLED, neither pull direction fires the refresh listener above, so the
        // list is filled only by the load from onCreate.
        listview.setMode(Mode.DISABLED);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                Intent intent = new Intent();

                // The list reports its first data row at position 1, so position - 1 picks the
                // matching dataList entry; tapping row 3 reads dataList.get(2).
                intent.putExtra("id", (String) dataList.get(position - 1).get(
                        "gid"));
                intent.putExtra("name", (String) dataList.get(position - 1).get(
                        "gn"));
                intent.putExtra("money", (String) dataList.get(position - 1).get("bmny"));

                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }

    private void load() {

        DataUtil util = new DataUtil();
        util.GetBrandGoodsList(mCitys, new TaskCallback() {

            public void start() {
            }

            public void processResp(String resp) {

                // Ends any refresh animation first, so it stops even when the response holds no
                // goods or fails to parse.
                listview.onRefreshComplete();
                if (pagindex == 1) {
                    dataList.clear();
                }

                try {

                    JSONObject obj = JSonPrase.convert(resp,
                            ChooseBrandGoodsActivity.this);
                    // Any result other than 0 adds no rows, which leaves the list empty after the
                    // clear and shows the no-data background.
                    if (obj.getInt("result") == 0) {

                        JSONArray json = obj.getJSONObject("data")
                                .getJSONArray("_glst");

                        for (int i = 0; i < json.length(); i++) {
                            JSONObject obj1 = json.getJSONObject(i);
                            // With no "bid" extra, every goods row is kept. With "bid" set to 7, a
                            // row with bid 9 is skipped and one with bid 7 is added.
                            if (mBid != null && !mBid.equals(obj1.getString("bid")))
                                continue;

                            Map<String, Object> tm = new HashMap<String, Object>();
                            tm.put("gid", obj1.getString("gid"));
                            tm.put("gn", obj1.getString("gn"));
                            tm.put("gpic", obj1.getString("gpic"));
                            tm.put("bmny", obj1.getString("bmny"));
                            dataList.add(tm);
                        }
                    }

                } catch (JSONException e) {

                }

                // A JSONException stops parsing silently, so rows added before the bad element
                // stay and later ones are dropped. The no-data image appears when nothing was
                // kept, including when a "bid" filter matched no row.
                if (dataList.size() == 0) {
                    ((ListView) listview.getRefreshableView())
                            .setBackgroundResource(R.drawable.nodata_);
                    ((ListView) listview.getRefreshableView()).setPadding(1, 1,
                            1, 1);
                } else {
                    ((ListView) listview.getRefreshableView())
                            .setBackgroundColor(Color.WHITE);
                }
                adapter.notifyDataSetChanged();
            }

            public void fail() {
                // On a failed request the refresh state ends, but dataList and the list are left
                // as they were.
                listview.onRefreshComplete();
            }
        }, ChooseBrandGoodsActivity.this);
    }
}
