/*
 * Shows the brands from DataUtil.GetBrandList and returns the tapped one to the caller. Its bid
 * goes back as "id" and its bn as "name" with RESULT_OK, which BrandCouponsEditActivity reads for
 * request code 1000. The list loads once in onCreate. Pull gestures are turned off, so the refresh
 * listeners are not triggered by pulling.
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

public class ChooseBrandAcitivity extends BaseActivity {
    private PullToRefreshListView listview;
    MyBaseAdapter adapter;
    List<Map<String,Object>> dataList=new ArrayList<Map<String,Object>>();
    /**
     * When this is 1, the next reply replaces the list instead of adding to it. Nothing here sets
     * it to any other value, so every reply replaces the list.
     */
    int pagindex=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_brand_list);
        setTopText("选择工厂");
        setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        init();
        load();
    }
    private void init(){
        listview = (PullToRefreshListView) findViewById(R.id.listview);
        // The rows bind the brand name (bn) to tv_name and the picture value (bpic) to iv_pic.
        // iniview adds nothing beyond that.
        adapter = new MyBaseAdapter(this,dataList,R.layout.choose_brand_item, new String[]{ "bn", "bpic"},
                new int[]{ R.id.tv_name, R.id.iv_pic }
        ) {
            @Override
            public void iniview(View v, int position,
                                List<? extends Map<String, ?>> data) {

            }
        };
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> paramPullToRefreshBase) {
                // Do work to refresh the list here.
                pagindex=1;
                load();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> paramPullToRefreshBase) {

                load();
            }
        });
        adapter.setViewBinder();
        // DISABLED turns off pulling in both directions, so the list refreshes only through the
        // load call in onCreate.
        listview.setMode(PullToRefreshBase.Mode.DISABLED);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Rows are offset by one for the list's header. The brand's bid and bn go back as
                // "id" and "name", the keys onActivityResult reads.
                intent.putExtra("id",(String) dataList.get(position-1).get("bid"));
                intent.putExtra("name",(String) dataList.get(position-1).get("bn"));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
    private void load(){
        DataUtil d=new DataUtil();
        d.GetBrandList(new TaskCallback(){
            @Override
            public void start() {

            }

            @Override
            public void processResp(String paramString) {
                listview.onRefreshComplete();
                // Clearing only on page 1 would let later pages add to the list instead of
                // replacing it.
                if(pagindex==1){
                    dataList.clear();
                }
                try {
                    JSONObject obj=JSonPrase.convert(paramString,ChooseBrandAcitivity.this);
                    JSONArray array;
                    if(obj.getInt("result")==0){
                        // Brands arrive under data._blst. A non-zero result or an unreadable reply
                        // adds no rows.
                        array=obj.getJSONObject("data").getJSONArray("_blst");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj1=array.getJSONObject(i);
                            HashMap<String, Object> tm=new HashMap<String, Object>();
                            tm.put("bid", obj1.getString("bid"));
                            tm.put("bn", obj1.getString("bn"));
                            tm.put("bpic", obj1.getString("bpic"));
                            dataList.add(tm);
                        }

                    }
                } catch (JSONException e) {
                }
                // No rows shows the no-data image; otherwise the background is reset to white.
                if(dataList.size()==0){
                    ((ListView) listview.getRefreshableView()).setBackgroundResource(R.drawable.nodata_);
                    ((ListView) listview.getRefreshableView()).setPadding(1, 1, 1, 1);
                }else{
                    ((ListView) listview.getRefreshableView()).setBackgroundColor(Color.WHITE);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void fail() {
                // A failed request only stops the refresh indicator and keeps the current rows.
                listview.onRefreshComplete();
            }

        }, this);
    }
}
