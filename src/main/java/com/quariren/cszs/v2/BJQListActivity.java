/*
 * Shows a paged list of goods from CompareGoodsPrice for the "id" extra, with the "name" extra as
 * the title. pagindex is the next page to request. A pull-down resets it to 1 and reloads, while a
 * pull-up asks for the next page. Each successful response appends one row map per goods entry to
 * dataList, which MyBaseAdapter binds to the four text views of the item layout. When the list is
 * empty a no-data background is shown.
 */
package com.quariren.cszs.v2;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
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

public class BJQListActivity extends BaseActivity {
    private PullToRefreshListView listview;
    MyBaseAdapter adapter;
    List<Map<String,Object>> dataList = new ArrayList<Map<String, Object>>();
    /**
     * Next page to request, starting at 1. It only advances after a response with result 0, so a
     * failed page is requested again on the next pull-up.
     */
    int pagindex = 1;
    String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.air_list);
        setTopText(getIntent().getStringExtra("name"));
        id=getIntent().getStringExtra("id");
        setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        init();
        load();
    }

    private void init()
    {
        listview=(PullToRefreshListView) findViewById(R.id.listview);
        // The keys map pairwise onto the views: "title" to tv1, "time" to tv2, "bal" to tv3 and
        // "balch" to tv4.
        adapter=new MyBaseAdapter(this, dataList, R.layout.bjq_item,
                new String[] {"title","time","bal","balch"},new int[] {R.id.tv1,R.id.tv2,R.id.tv3,R.id.tv4}) {
            @Override
            public void iniview(View v, final int index, List<? extends Map<String, ?>> data) {

            }
        };

        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only the page number is reset here; the old rows stay on screen until the page-1
                // response arrives and clears them.
                pagindex = 1;
                load();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                load();
            }
        });
        adapter.setViewBinder();
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }



    private void load()
    {
        new DataUtil().CompareGoodsPrice(pagindex + "", id, new TaskCallback() {
            @Override
            public void start() {

            }

            @Override
            public void processResp(String content) {
                // The refresh indicator is stopped before parsing, so it stops even if the JSON is
                // malformed.
                listview.onRefreshComplete();

                // Clearing only for page 1 makes pull-down replace the list while pull-up appends
                // to it.
                if (pagindex == 1) {
                    dataList.clear();
                }
                try {
                    JSONObject jsObj = JSonPrase.convert(content, BJQListActivity.this);
                    if (jsObj.getInt("result") == 0) {
                        jsObj = jsObj.getJSONObject("data");
                        // The page advances even when "_gdlst" is empty. For example, page 1
                        // returns ten items, pagindex becomes 2, and the next pull-up requests
                        // page 2.
                        pagindex++;
                        JSONArray jsary = jsObj.getJSONArray("_gdlst");
                        for (int i = 0; i < jsary.length(); i++) {
                            JSONObject jsObj1 = jsary.getJSONObject(i);
                            Map<String, Object> map=new HashMap<String, Object>();
                            map.put("title", jsObj1.getString("spn"));
                            // "cp" is shown behind a yen sign and "svol" behind a fixed label, so
                            // the map values are display strings, not raw numbers.
                            map.put("time","￥"+jsObj1.getString("cp"));
                            map.put("bal",jsObj1.getString("gdn"));
                            map.put("balch","月销量："+jsObj1.getString("svol"));
                            dataList.add(map);
                        }
                    }
                } catch (JSONException e) {
                }
                // An empty list, including one left empty by an error on page 1, gets the no-data
                // background; otherwise the background is set back to white.
                if(dataList.size()==0)
                {
                    listview.getRefreshableView().setBackgroundResource(R.drawable.nodata_);
                    listview.getRefreshableView().setPadding(1, 1, 1, 1);
                }
                else
                {
                    listview.getRefreshableView().setBackgroundColor(Color.WHITE);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void fail() {
                // On failure only the indicator stops; pagindex and dataList keep their values.
                listview.onRefreshComplete();
            }
        }, this);

    }
}
