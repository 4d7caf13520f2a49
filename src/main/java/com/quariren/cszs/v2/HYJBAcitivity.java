/*
 * Shows the member-grade list page by page with pull-to-refresh, and opens AddHYJB either to add a
 * grade or to edit the tapped one. pagindex is shared state: onResume and pull-down reset it to 1,
 * pull-up raises it, and fail steps it back. load fetches that page, clears dataList when a page-1
 * response arrives and then appends the rows. The adapter binds mgn, mgtit and the display rate to
 * the row's three text views.
 */
package com.quariren.cszs.v2;

import android.content.Intent;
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

public class HYJBAcitivity extends BaseActivity {


    private PullToRefreshListView listview;
    MyBaseAdapter adapter;
    List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
    /**
     * Page number sent to the server, starting at 1.
     */
    int pagindex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.air_list);

        setTopText("会员级别设置");
        setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setRightText("新增", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HYJBAcitivity.this, AddHYJB.class));
            }
        });

        init();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from page 1 on every resume so changes made in AddHYJB show up.
        pagindex = 1;
        load();
    }

    private void init() {
        listview = (PullToRefreshListView) findViewById(R.id.listview);
        // The three keys map in order to tv1, tv2 and tv3; iniview adds nothing to that binding.
        adapter = new MyBaseAdapter(this, dataList, R.layout.hyjb_item, new String[]{"mgn", "mgtit", "rate"}, new int[]{R.id.tv1, R.id.tv2, R.id.tv3}) {
            @Override
            public void iniview(View view, int position, List<? extends Map<String, ?>> data) {

            }
        };
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pagindex = 1;
                load();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pagindex++;
                load();
            }
        });
        adapter.setViewBinder();
        // BOTH enables pull-down to reload the first page and pull-up to load the next one.
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(HYJBAcitivity.this, AddHYJB.class);
                // The list counts a header row in the position, so position - 1 indexes dataList.
                intent.putExtra("id", (String) dataList.get(position - 1).get("mgid"));
                intent.putExtra("mgn", (String) dataList.get(position - 1).get("mgn"));
                // The amount is cut from the title text, so "累计消费金额满500元" is sent as "500".
                intent.putExtra("mny", ((String) dataList.get(position - 1).get("mgtit")).replace("累计消费金额满", "").replace("元", ""));
                intent.putExtra("rate", (String) dataList.get(position - 1).get("rate_"));
                startActivity(intent);
            }
        });
    }

    private void load() {
        DataUtil dataUtil = new DataUtil();
        dataUtil.GetMemberGradeList(pagindex + "", new TaskCallback() {
            @Override
            public void start() {

            }

            @Override
            public void processResp(String resp) {
                listview.onRefreshComplete();
                // Only a first-page response clears the list; later pages append to it.
                if (pagindex == 1) {
                    dataList.clear();
                }
                try {
                    JSONObject obj = JSonPrase.convert(resp, HYJBAcitivity.this);
                    if (obj.getInt("result") == 0) {
                        JSONArray array = obj.getJSONObject("data").getJSONArray("_mglst");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj1 = array.getJSONObject(i);
                            Map<String, Object> tm = new HashMap<String, Object>();
                            tm.put("mgid", obj1.getString("mgid"));
                            tm.put("mgn", obj1.getString("mgn"));
                            // The rate is stored twice: "rate" is the display text, such as "9.5
                            // 折", and "rate_" is the raw "9.5" passed on for editing.
                            tm.put("rate", obj1.getString("rate") + " 折");
                            tm.put("rate_", obj1.getString("rate"));
                            tm.put("mgtit", obj1.getString("mgtit"));
                            dataList.add(tm);
                        }
                    }
                } catch (JSONException e) {
                }
                // An empty result shows the no-data background in place of the white one.
                if (dataList.size() == 0) {
                    listview.getRefreshableView().setBackgroundResource(R.drawable.nodata_);
                    listview.getRefreshableView().setPadding(1, 1, 1, 1);
                } else {
                    listview.getRefreshableView().setBackgroundColor(Color.WHITE);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void fail() {
                listview.onRefreshComplete();
                // Undoes the increment from a failed pull-up, so the next pull-up asks for the
                // same page again; page 1 is never reduced.
                if (pagindex > 1) {
                    pagindex--;
                }
            }
        }, this);
    }


}
