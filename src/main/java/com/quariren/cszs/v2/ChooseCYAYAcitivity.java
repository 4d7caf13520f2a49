/*
 * Lets the user search the catering businesses returned by GetRestList, using the typed text, and
 * pick one, returning its "rid" as "id" and its "rn" as "name" with RESULT_OK. Loading is paged.
 * load sends the text and pagindex and appends the rows of "_mlst" to dataList. It then advances
 * pagindex and sets the pull mode from the server's page count, so pulling up requests the next
 * page. Pulling down, the submit button and every onResume start again from page 1. Because
 * onCreate only builds the views, the first request comes from onResume.
 */
package com.quariren.cszs.v2;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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

public class ChooseCYAYAcitivity extends BaseActivity {

    private PullToRefreshListView listview;

    List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
    MyBaseAdapter adapter;
    /**
     * Next page to request. It is reset to 1 before a fresh search and incremented by load after
     * each successful page.
     */
    int pagindex = 1;
    Button submit;
    EditText text;

    int chooseid = 0;

    private ArrayAdapter<String> adapter1;

    private String[] names, ids;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.choose_cyqy_list);
        setTopText("选择餐饮企业");

        setLeftButton(R.drawable.tit_back, new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // No load here, because onResume runs right after onCreate and makes the first request.
        init();

    }

    protected void onResume() {

        super.onResume();

        // Reloads from page 1 on every resume, using the current text.
        pagindex = 1;
        load();

    }

    private void init() {

        text = (EditText) findViewById(R.id.text);
        submit = (Button) findViewById(R.id.submit);

        // Starts a new search from page 1 with whatever is in the text field. load clears the old
        // rows when the page-1 response arrives.
        submit.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                pagindex = 1;
                load();
            }
        });

        listview = (PullToRefreshListView) findViewById(R.id.listview);
        // Each row shows the business name "rn" in tv1 and the "address" value, taken from "radd",
        // in tv2.
        adapter = new MyBaseAdapter(this, dataList, R.layout.choose_cyqy_item,
                new String[]{"rn", "address"}, new int[]{R.id.tv1, R.id.tv2}) {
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

                // Requests the page in pagindex, which load has already advanced, so its rows are
                // appended rather than replacing the list.
                load();
            }
        });
        adapter.setViewBinder();
        // Pull gestures start disabled. load switches the mode once the first page reports how
        // many pages exist.
        listview.setMode(Mode.DISABLED);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                Intent intent = new Intent();

                // The list reports its first data row at position 1, so position - 1 maps the
                // clicked row to dataList.
                intent.putExtra("id", (String) dataList.get(position - 1).get("rid"));
                intent.putExtra("name", (String) dataList.get(position - 1).get("rn"));

                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }

    private void load() {
        DataUtil util = new DataUtil();
        // The text is read at call time and sent with the page number as a string, so editing the
        // field between pages changes what later pages ask for.
        util.GetRestList(text.getText().toString(), pagindex + "",

                new TaskCallback() {

                    public void start() {
                    }

                    public void processResp(String resp) {

                        listview.onRefreshComplete();
                        // Only a page-1 response replaces the list; later pages append to it.
                        if (pagindex == 1) {
                            dataList.clear();
                        }

                        try {

                            JSONObject obj = JSonPrase.convert(resp,
                                    ChooseCYAYAcitivity.this);
                            if (obj.getInt("result") == 0) {

                                JSONObject jsonObject = obj
                                        .getJSONObject("data");
                                JSONObject _pgi = jsonObject
                                        .getJSONObject("_pgi");
                                // Worked case with pcnt 3: page 1 or 2 sets BOTH, so pulling up
                                // can fetch more. Page 3 sets PULL_FROM_START, so only a fresh
                                // reload is left.
                                if (pagindex >= _pgi.getInt("pcnt")) {
                                    listview.setMode(Mode.PULL_FROM_START);
                                } else {
                                    listview.setMode(Mode.BOTH);
                                }

                                // Advanced only after a result of 0 with readable paging data, so
                                // a failed or unparsable response leaves the same page to be asked
                                // for again.
                                pagindex++;
                                JSONArray json = jsonObject
                                        .getJSONArray("_mlst");

                                for (int i = 0; i < json.length(); i++) {
                                    JSONObject obj1 = json.getJSONObject(i);

                                    Map<String, Object> tm = new HashMap<String, Object>();

                                    tm.put("rid", obj1.getString("rid"));

                                    tm.put("rn", obj1.getString("rn"));
                                    // "radd" may be absent; the row then gets an empty address
                                    // rather than failing the whole page.
                                    try {
                                        tm.put("address", obj1.getString("radd"));
                                    } catch (Exception e) {
                                        tm.put("address", "");
                                    }
                                    dataList.add(tm);
                                }
                            }

                        } catch (JSONException e) {

                        }

                        // An empty list, from a search with no matches or a failed parse of page
                        // 1, shows the no-data image as the background.
                        if (dataList.size() == 0) {
                            ((ListView) listview.getRefreshableView())
                                    .setBackgroundResource(R.drawable.nodata_);
                            ((ListView) listview.getRefreshableView())
                                    .setPadding(1, 1, 1, 1);
                        } else {
                            ((ListView) listview.getRefreshableView())
                                    .setBackgroundColor(Color.WHITE);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    public void fail() {
                        // A failed request only ends the refresh animation. pagindex and the rows
                        // stay, so the same page can be pulled again.
                        listview.onRefreshComplete();
                    }
                }, this);
    }
}
