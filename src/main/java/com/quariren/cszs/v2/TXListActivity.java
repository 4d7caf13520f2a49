/*
 * A paged list of balance movements, filtered by a flow-type spinner. onCreate sets up the list
 * and its pull listeners in init, then loadInfo fetches the flow types into names and ids and
 * fills the spinner. The list itself loads only through the spinner's selection callback and the
 * pull gestures. Each of these calls load, which requests page pagindex for ids[chooseid] and
 * appends the rows to dataList, the list the adapter reads. pagindex moves forward after each
 * successful page. A response for page 1 replaces the list, and later pages extend it.
 */
package com.quariren.cszs.v2;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.adapter.MyBaseAdapter;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.util.DialogUtil;
import com.quariren.cszs.util.JSonPrase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TXListActivity extends BaseActivity {
    /**
     * Shared with the adapter; load changes it and then calls notifyDataSetChanged.
     */
    List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
    private PullToRefreshListView listview;
    MyBaseAdapter adapter;
    /**
     * The next page to request, counting from 1. The pull-down listener and a type change reset it
     * to 1, and each result-0 response increments it.
     */
    int pagindex=1;
    private ArrayAdapter<String> adapter1;
    Spinner spinner1;
    private String[] names,ids;
    /**
     * Spinner position used to index ids; stays 0 until a selection arrives.
     */
    int chooseid=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.air_list);
        setTopText("收支明细");
        spinner1=(Spinner)this.findViewById(R.id.spinner1);
        spinner1.setVisibility(View.VISIBLE);
        setLeftButton(R.drawable.tit_back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        init();
        // Runs after init because the spinner callback it installs calls load, which uses listview
        // and adapter.
        loadInfo();
    }

    private void init() {
        listview = (PullToRefreshListView) findViewById(R.id.listview);
        // The keys title, time, bal and balch bind in order to tv1 to tv4.
        adapter = new MyBaseAdapter(this, dataList,
                R.layout.tx_item, new String[] {"title",
                "time","bal","balch" }, new int[] {R.id.tv1,R.id.tv2,R.id.tv3,R.id.tv4 }){
            @Override
            public void iniview(View view, int position, List<? extends Map<String, ?>> dataList) {
                TextView tv4 = (TextView) view.findViewById(R.id.tv4);
                if (((String) dataList.get(position).get("balch")).startsWith("-")) {
                    tv4.setTextColor(0xffd75250);
                } else{
                    tv4.setTextColor(0xff009d0e);
                    String ss=tv4.getText().toString();
                    tv4.setText("+" + ss);
                }
            }
        };
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Restarts at page 1; the old rows stay until the response arrives and clears
                // them.
                pagindex=1;
                load();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // pagindex already points at the page after the last one loaded, so no increment
                // happens here.
                load();
            }
        });
        adapter.setViewBinder();
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }
    private void load() {
        // Without the flow types (not yet arrived, or refused) there is no type to ask for.
        if (ids == null) {
            listview.onRefreshComplete();
            return;
        }
        new DataUtil().GetFlowList(pagindex+"",ids[chooseid],
                new TaskCallback() {

                    @Override
                    public void start() {

                    }

                    @Override
                    public void processResp(String resp) {
                        // Ends the refresh indicator before parsing, so a bad response still stops
                        // the spinner animation.
                        listview.onRefreshComplete();
                        // Cleared even when the result is non-zero or parsing fails, so a failed
                        // first page leaves an empty list and the no-data background.
                        if (pagindex == 1) {
                            dataList.clear();
                        }
                        try {
                            JSONObject obj = JSonPrase.convert(resp, TXListActivity.this);
                            if (obj.getInt("result") == 0) {
                                obj = obj.getJSONObject("data");
                                JSONObject _pgi=obj.getJSONObject("_pgi");
                                // Pull-up is turned off once the current page reaches the page
                                // count. With pcnt 3, pages 1 and 2 set BOTH and page 3 sets
                                // PULL_FROM_START.
                                if(pagindex>=_pgi.getInt("pcnt")){
                                    listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }else{
                                    listview.setMode(PullToRefreshBase.Mode.BOTH);
                                }
                                // Increments only on result 0, so a failed page is requested again
                                // on the next pull-up.
                                pagindex++;
                                JSONArray array = obj.getJSONArray("_fllst");
                                for(int i = 0; i < array.length(); i++){
                                    JSONObject obj1 = array.getJSONObject(i);
                                    Map<String, Object> tm = new HashMap<String, Object>();
                                    tm.put("title", obj1.getString("title"));
                                    tm.put("time", obj1.getString("time"));
                                    // The balance is stored with its label already prefixed, so
                                    // the view shows it verbatim.
                                    tm.put("bal", "余额:"+obj1.getString("bal"));
                                    tm.put("balch", obj1.getString("balch"));
                                    dataList.add(tm);
                                }
                            }
                        } catch (JSONException e) {
                        }
                        // Switches between the no-data image and a plain white background after
                        // every response, including failed ones.
                        if(dataList.size()==0){
                            ((ListView)listview.getRefreshableView()).setBackgroundResource(R.drawable.nodata_);
                            ((ListView)listview.getRefreshableView()).setPadding(1, 1, 1, 1);
                        }else{
                            ((ListView)listview.getRefreshableView()).setBackgroundColor(Color.WHITE);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void fail() {
                        listview.onRefreshComplete();
                    }
                }

                ,
                TXListActivity.this);
    }
    private void loadInfo() {
        new DataUtil().GetFlowTypeList("1",
                new TaskCallback() {

                    // Created in start and dismissed in processResp and fail, which rely on start
                    // running first.
                    Dialog dialog;

                    @Override
                    public void start() {
                        dialog = DialogUtil.showProgressDialog(
                                TXListActivity.this, "", "");
                    }

                    @Override
                    public void processResp(String resp) {
                        dialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(resp);
                            // Here the result is read as a string and must equal "0" exactly.
                            if (obj.getString("result").equals("0")) {
                                JSONArray array=obj.getJSONObject("data").getJSONArray("_ftlst");
                                names=new String[array.length()];
                                ids=new String[array.length()];
                                int tchoose=0;
                                for (int i = 0; i < array.length(); i++) {
                                    names[i] = array.getJSONObject(i).getString("ftn");
                                    try {
                                        ids[i] = array.getJSONObject(i).getString("ftcd");
                                    } catch (Exception e) {
                                    }
                                }
                                adapter1 = new ArrayAdapter<String>(
                                        TXListActivity.this,
                                        R.layout.simple_spinner_item_null, names);
                                // 设置下拉样式
                                adapter1.setDropDownViewResource(R.layout.select_down_item);

                                spinner1.setAdapter(adapter1);
                                // Each selection resets paging and reloads, so switching type
                                // replaces the list from page 1.
                                spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                    @Override
                                    public void onItemSelected(
                                            AdapterView<?> parent, View view,
                                            int position, long id) {
                                        chooseid = position;
                                        pagindex=1;
                                        load();
                                    }

                                    @Override
                                    public void onNothingSelected(
                                            AdapterView<?> parent) {

                                    }
                                });
                                // Selects the first type. The list's first load comes through the
                                // selection callback, since nothing else calls load at startup.
                                spinner1.setSelection(tchoose);
                            }
                        } catch (JSONException e) {
                        }

                    }

                    @Override
                    public void fail() {
                        dialog.dismiss();
                    }
                }, TXListActivity.this

        );
    }


}
