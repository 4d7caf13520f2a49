/*
 * An Android screen that lets the user pick a category, in one of two modes. If the launching
 * intent carries "ids" and "names" arrays, the names are shown as a flat list and a tap returns
 * the chosen pair through setResult. Otherwise load() fetches a two-level category tree for the
 * "id" extra and shows its top level. Tapping a top-level entry that has children swaps the list
 * to those children, and the back button swaps it back. All handlers share listviewData, the list
 * the adapter renders, and finalData, which keeps the top level.
 */
package com.quariren.cszs.classify;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.adapter.MyBaseAdapter;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseClassify extends BaseActivity {
    ListView listview;

    /**
     * True while the top level (or the flat list) is shown; the back button and the item click
     * handler both branch on it.
     */
    boolean first = true;
    /**
     * Set when the flat arrays were supplied, so a tap returns a result instead of drilling into
     * children.
     */
    boolean chooseFirst = false;
    String spid = "";

    /**
     * The adapter renders this list, so its contents are replaced in place with clear and addAll
     * and the same adapter is then notified.
     */
    private List<Map<String, Object>> listviewData = new ArrayList();
    /**
     * Top-level entries, each a map with "name", "id" and a "child" list of maps with "name" and
     * "id".
     */
    private List<Map<String, Object>> finalData = new ArrayList();

    protected MyBaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.choose_classify);

        listview = (ListView) findViewById(R.id.listview);

        // A "title" extra replaces the default heading.
        if (getIntent().getStringExtra("title") == null) {
            setTopText("选择分类");
        } else {
            setTopText(getIntent().getStringExtra("title"));
        }
        // The click handler indexes both arrays with the same position, so they must match in
        // order and length.
        ids = getIntent().getStringArrayExtra("ids");
        names = getIntent().getStringArrayExtra("names");


        // The adapter takes the key "name" and the view R.id.name, so every entry put into
        // listviewData needs a "name" value.
        adapter = new MyBaseAdapter(ChooseClassify.this, listviewData,
                R.layout.choose_classify_item, new String[]{"name"},
                new int[]{R.id.name}) {
            @Override
            public void iniview(View view, int position, List<? extends Map<String, ?>> data) {

            }
        };
        listview.setAdapter(adapter);

        setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the top level back closes the screen; one level down it restores the
                // top-level entries from finalData.
                if (first) {
                    ChooseClassify.this.finish();
                } else {
                    listviewData.clear();
                    listviewData.addAll(finalData);
                    adapter.notifyDataSetChanged();
                    first = true;
                }
            }
        });
        if (ids != null) {
            chooseFirst = true;

            // Each name is wrapped in a map under "name" so the adapter's key finds it.
            for (String name : names) {
                Map<String, Object> tm = new HashMap<String, Object>();
                tm.put("name", name);
                listviewData.add(tm);
            }
            adapter.notifyDataSetChanged();
        } else {
            // The "id" extra can be null when absent; it is passed as is to the category request.
            spid = getIntent().getStringExtra("id");
            load();
        }
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // For example, tapping position 2 returns names[2] as "cname" and ids[2] as "cid"
                // with result code 1.
                if (chooseFirst) {
                    Intent intent = new Intent();
                    intent.putExtra("cname", names[position]);
                    intent.putExtra("cid", ids[position]);
                    setResult(1, intent);
                    finish();
                } else if (first) {
                    // Position indexes finalData because at the top level listviewData holds the
                    // same entries in the same order. load() always stores a "child" list, so the
                    // cast holds. An empty list shows a toast instead of drilling down.
                    if (((List<Map<String, Object>>) (finalData.get(position)
                            .get("child"))).size() != 0) {
                        first = false;
                        listviewData.clear();
                        listviewData.addAll((List<Map<String, Object>>) (finalData
                                .get(position).get("child")));
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(ChooseClassify.this, "该分类下无商品",
                                Toast.LENGTH_SHORT).show();
                    }
                } else if (spid != null) {
                    if (!spid.equals("")) {
                    }
                }
            }
        });

    }

    String[] ids;
    String[] names;

    /**
     * Builds finalData and listviewData from the category response. start() assigns the dialog
     * that processResp and fail later dismiss, so those rely on start having run first.
     */
    private void load() {
        new DataUtil().GetTypeList4Merchant(spid, new TaskCallback() {
            Dialog dialog;

            @Override
            public void start() {
                dialog = DialogUtil.showProgressDialog(ChooseClassify.this, "",
                        "加载中...");
            }

            @Override
            public void processResp(String resp) {
                dialog.dismiss();
                try {
                    JSONObject object = new JSONObject(resp);
                    // Entries are added only when "result" is 0; the adapter is still notified
                    // afterwards either way.
                    if (object.getInt("result") == 0) {
                        JSONArray array = object.getJSONObject("data")
                                .getJSONArray("_tplst");
                        // Each "_tplst" element becomes a map using "tpn" as name and "tpid" as
                        // id, and its "_stplst" array becomes the child list.
                        for (int i = 0; i < array.length(); i++) {
                            Map<String, Object> tm = new HashMap<String, Object>();
                            tm.put("name", array.getJSONObject(i)
                                    .getString("tpn"));
                            tm.put("id", array.getJSONObject(i)
                                    .getString("tpid"));
                            List<Map<String, Object>> clist = new ArrayList();
                            JSONArray carray = array.getJSONObject(i)
                                    .getJSONArray("_stplst");
                            for (int j = 0; j < carray.length(); j++) {
                                // A bad child is skipped without losing the others. For example,
                                // if the second of three children lacks "tpid", the exception
                                // fires before clist.add and the child list ends with two entries.
                                try {
                                    Map<String, Object> ctm = new HashMap<String, Object>();
                                    ctm.put("name",
                                            carray.getJSONObject(j).getString(
                                                    "tpn"));
                                    ctm.put("id",
                                            carray.getJSONObject(j).getString(
                                                    "tpid"));
                                    clist.add(ctm);
                                } catch (Exception e) {
                                }
                            }
                            tm.put("child",
                                    clist);
                            // The same map object goes into both lists.
                            finalData.add(tm);
                            listviewData.add(tm);
                        }
                    }
                } catch (JSONException e) {
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void fail() {
                // On failure only the dialog is closed, and the list stays as it was.
                dialog.dismiss();
            }
        }, ChooseClassify.this);
    }
}
