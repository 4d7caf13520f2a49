/*
 * Lists couriers and opens editors for them. load() fetches the list, rebuilds listviewData and
 * notifies the adapter, which shows each row's name. Tapping a row passes its id to EditExpress,
 * and the add button opens AddExpress. Because load() runs in every onResume(), changes made in
 * those screens show when the user returns. This request shows no progress dialog.
 */
package com.quariren.cszs.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.adapter.MyBaseAdapter;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpressLIstActivity extends BaseActivity {

    ListView                      listView;
    Button add;
    /**
     * Shared between load() and the adapter. load() clears and refills this same list object, so
     * the adapter created in onCreate() keeps seeing it.
     */
    private List<Map<String, Object>> listviewData = new ArrayList<Map<String, Object>>();
    MyBaseAdapter                      adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.express_list);
        setTopText("快递员管理");
        setLeftButton(R.drawable.tit_back, new OnClickListener() {

            @Override
            public void onClick(View v) {

                ExpressLIstActivity.this.finish();
            }
        });
        
        listView = (ListView) this.findViewById(R.id.listview);
        add = (Button) this.findViewById(R.id.add);
        add.setVisibility(View.VISIBLE);
        add.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {

                startActivity(new Intent(ExpressLIstActivity.this, AddExpress.class));
            }
        });
        // Only the name key is bound, to R.id.name; the item click listener reads the id key from
        // the same row map.
        adapter = new MyBaseAdapter(this, listviewData, R.layout.express_list_item, new String[] { "name" },
                new int[] { R.id.name }) {

            @Override
            public void iniview(View convertView, int position, List<? extends Map<String, ?>> data) {

            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(ExpressLIstActivity.this, EditExpress.class);
                // position indexes listviewData, the same list the adapter renders, so row and map
                // stay in step.
                intent.putExtra("id", (String) listviewData.get(position).get("id"));
                startActivity(intent);
            }
        });
    }
    
    @Override
    protected void onResume() {

        super.onResume();
        load();
    }
    
    private void load() {

        new DataUtil().GetExpressList(new TaskCallback() {
            
            // start() and fail() do nothing, so there is no dialog, and a failed request leaves
            // the list with its previous rows.
            @Override
            public void start() {}

            @Override
            public void processResp(String str) {

                try {
                    // Clearing comes first and sits inside the try, so a response that is not JSON
                    // or has a nonzero result leaves the list empty rather than stale.
                    listviewData.clear();
                    JSONObject obj = new JSONObject(str);
                    if (obj.getInt("result") == 0) {
                        // Couriers are read from data._explst; one malformed entry stops the loop
                        // and keeps only the rows read before it.
                        JSONArray data = obj.getJSONObject("data").getJSONArray("_explst");
                        for (int j = 0; j < data.length(); j++) {
                            Map<String, Object> tm = new HashMap<String, Object>();
                            tm.put("name", data.getJSONObject(j).getString("expn"));
                            tm.put("id", data.getJSONObject(j).getString("expid"));
                            tm.put("phone1", data.getJSONObject(j).getString("exptel"));
                            listviewData.add(tm);
                        }
                    }
                } catch (JSONException e) {
                } finally {
                    // Runs in finally so the view is told of the change on every path, including a
                    // parse failure that left the list cleared or partly filled.
                    adapter.notifyDataSetChanged();
                }
            }
            
            @Override
            public void fail() {}
        }, this);
    }
}
