/*
 * Loads the delivery-time zones and their arrival slots from the server, lets the user pick a zone
 * in a spinner and enter an amount per arrival slot, and saves those amounts for the chosen zone.
 * On start, LoadTimeZone fills otzlist, the spinner and the description list, then calls
 * LoadTimeInfo, which replaces the slot rows with the saved record named by dtid. atzInfolist is
 * shared by the spinner listener, LoadTimeInfo, the row adapter and submit. Rows write edited
 * amounts back into its maps, and submit posts them under motid, which the spinner updates on each
 * selection.
 */
package com.quariren.cszs.v2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;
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

public class EditDeliveryTimeActivity extends BaseActivity {

    private Spinner spinner1;
    private Button submit;
    private ListView atlist;
    private ListView desclist;

    /**
     * Draws one row per map in atzInfolist; notifyDataSetChanged is called after each refill of
     * that list.
     */
    private ArriveTimeListAdapter atlistAdapter;

    /**
     * Id of the record that LoadTimeInfo fetches; an empty value skips that fetch.
     */
    String dtid;
    /**
     * motid starts as the "otzid" extra, is replaced by the zone id on each spinner selection, and
     * is the zone id that submit saves under.
     */
    String motid, otzid;

    private String[] mOtNames;
    String[] mDescs;

    /**
     * Penalty shown for a row whose amount is exactly 0; it comes from the "dpm" extra and
     * defaults to 0.
     */
    double dpmy = 0;

    /**
     * One map per zone with otzid, otzn and _atzlst (a list of atzid/atzn maps), kept in the same
     * order as mOtNames so a spinner position indexes both.
     */
    List<Map<String, Object>> otzlist = new ArrayList<Map<String, Object>>();
    /**
     * Backing list of the arrival-slot rows, with keys atzid, atzn, dtmy (amount) and pmy
     * (penalty).
     */
    List<Map<String, String>> atzInfolist = new ArrayList<Map<String, String>>();

    /**
     * Index of the zone whose id equals motid; it stays -1 when no zone matches.
     */
    int otPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_deliverytime_edit);

        // dtid and the initial zone id come from the launching intent; a missing string extra
        // leaves the field null.
        dtid = getIntent().getStringExtra("dtid");
        motid=getIntent().getStringExtra("otzid");
        dpmy = getIntent().getDoubleExtra("dpm", 0);

        setTopText("编辑时效商品");
        setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditDeliveryTimeActivity.this.finish();
            }
        });

        spinner1 = (Spinner) this.findViewById(R.id.spinner1);
        atlist = (ListView) this.findViewById(R.id.ListView_AT);
        atlistAdapter = new ArriveTimeListAdapter(this, atzInfolist);
        atlist.setAdapter(atlistAdapter);

        desclist = (ListView) this.findViewById(R.id.ListView_DESC);
        submit = (Button) this.findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // Only the zone request starts here; the record request is chained from its success path.
        LoadTimeZone();
    }

    private void LoadTimeZone() {
        DataUtil dataUtil = new DataUtil();
        dataUtil.GetDeliveryTimeZoneList(new TaskCallback() {
            Dialog dialog;

            @Override
            public void start() {
                dialog = DialogUtil.showProgressDialog(EditDeliveryTimeActivity.this, "", "");
            }

            @Override
            public void processResp(String resp) {
                // The dialog is dismissed before parsing, so it closes even when the parse below
                // throws and the catch swallows the error.
                dialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(resp);
                    // Any result other than "0" leaves the spinner and lists empty and skips
                    // LoadTimeInfo.
                    if (obj.getString("result").equals("0")) {
                        JSONArray _otzArr = obj.getJSONObject("data").getJSONArray("_otzlst");
                        mOtNames = new String[_otzArr.length()];
                        for (int i = 0; i < _otzArr.length(); i++) {
                            JSONObject otz = _otzArr.getJSONObject(i);
                            final String otzid = otz.getString("otzid");
                            final String otzn = otz.getString("otzn");
                            mOtNames[i] = otzn;
                            
                            //粗略判断区域相等
                            if(motid != null && otzid.equals(motid)){
                            	otPosition = i;
                            }

                            // Each zone's slot maps carry only atzid and atzn; amounts and
                            // penalties are not read here.
                            List<Map<String, String>> _atzlst = new ArrayList<Map<String, String>>();
                            JSONArray _atzArr = otz.getJSONArray("_atzlst");
                            for (int j = 0; j < _atzArr.length(); j++) {
                                Map<String, String> map = new HashMap<String, String>();
                                JSONObject atz = _atzArr.getJSONObject(j);
                                map.put("atzid", atz.getString("atzid"));
                                map.put("atzn", atz.getString("atzn"));
                                _atzlst.add(map);
                            }

                            Map<String, Object> otzMap = new HashMap<String, Object>();
                            otzMap.put("otzid", otzid);
                            otzMap.put("otzn", otzn);
                            otzMap.put("_atzlst", _atzlst);
                            otzlist.add(otzMap);
                        }

                        ArrayAdapter adapter = new ArrayAdapter<String>(EditDeliveryTimeActivity.this, R.layout.simple_spinner_item, mOtNames);
                        adapter.setDropDownViewResource(R.layout.select_down_item);
                        spinner1.setAdapter(adapter);//设置选择框

                        AdapterView.OnItemSelectedListener spinnerSelectListener = new AdapterView.OnItemSelectedListener() {

                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // The position indexes otzlist, which was filled in the same order
                                // as the spinner's names.
                                motid = otzlist.get(position).get("otzid").toString();

                                List<Map<String, String>> _atzlst = (List<Map<String, String>>) otzlist
                                        .get(position).get("_atzlst");

                                // The zone's slot maps have no dtmy or pmy keys, so rows rebuilt
                                // here show an empty amount and a penalty of 0.
                                atzInfolist.clear();
                                for (int i = 0; i < _atzlst.size(); i++) {
                                    Map<String, String> atzMap = new HashMap<String, String>();
                                    atzMap.put("atzid", _atzlst.get(i).get("atzid"));
                                    atzMap.put("atzn", _atzlst.get(i).get("atzn"));
                                    atzMap.put("dtmy", _atzlst.get(i).get("dtmy"));
                                    atzMap.put("pmy", _atzlst.get(i).get("pmy"));
                                    atzInfolist.add(atzMap);
                                }
                                atlistAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        };
                        
                        //设置默认区域
                        if(motid != null && !"".equals(motid)){
                        	spinner1.setSelection(otPosition);
                        }
                        spinner1.setOnItemSelectedListener(spinnerSelectListener);

                        // The descriptions are shown as plain text rows and take no part in
                        // saving.
                        JSONArray _descArr = obj.getJSONObject("data").getJSONArray("_desclst");
                        mDescs = new String[_descArr.length()];
                        for (int i = 0; i < _descArr.length(); i++) {
                            mDescs[i] = _descArr.getJSONObject(i).getString("desc");
                        }

                        ArrayAdapter descAdapter = new ArrayAdapter<String>(EditDeliveryTimeActivity.this, R.layout.simple_textview_item, mDescs);
                        desclist.setAdapter(descAdapter);

                        // The record's own slot list, when it loads, replaces the rows built from
                        // the zone.
                        LoadTimeInfo();
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void fail() {
                dialog.dismiss();
            }
        }, this);
    }

    private void LoadTimeInfo() {
        // Runs the fetch unless dtid is the empty string.
        if (!"".equals(dtid)) {
            DataUtil dataUtil = new DataUtil();
            dataUtil.GetDeliveryTimeInfo(dtid, new TaskCallback() {
                Dialog dialog;

                @Override
                public void start() {
                    dialog = DialogUtil.showProgressDialog(EditDeliveryTimeActivity.this, "", "");
                }

                @Override
                public void processResp(String resp) {
                    dialog.dismiss();
                    try {
                        JSONObject obj = new JSONObject(resp);
                        if (obj.getString("result").equals("0")) {
                            // Each saved slot brings its amount (dtmy) and penalty (pmy), so these
                            // rows show stored values.
                            JSONArray _atzlst = obj.getJSONObject("data").getJSONObject("_dt").getJSONArray("_atzlst");
                            atzInfolist.clear();
                            for (int i = 0; i < _atzlst.length(); i++) {
                                Map<String, String> atzMap = new HashMap<String, String>();
                                atzMap.put("atzid", _atzlst.getJSONObject(i).getString("atzid"));
                                atzMap.put("atzn", _atzlst.getJSONObject(i).getString("atzn"));
                                atzMap.put("dtmy", _atzlst.getJSONObject(i).getString("dtmy"));
                                atzMap.put("pmy", _atzlst.getJSONObject(i).getString("pmy"));
                                atzInfolist.add(atzMap);
                            }
                            atlistAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                    }
                }

                @Override
                public void fail() {
                    dialog.dismiss();
                }
            }, this);
        }
    }

    private void submit() {
        // An empty zone id blocks the save and shows the toast in the else branch.
        if (!"".equals(motid)) {
            List<Map<String, String>> atzlst = new ArrayList<Map<String, String>>();
            // Amounts are read from atzInfolist, which the row EditTexts write their edits back
            // into, so rows scrolled out of view are included.
            for (int i = 0; i < atzInfolist.size(); i++) {
                Map<String, String> item = atzInfolist.get(i);
                String dtmy = item.get("dtmy");
                Map<String, String> map = new HashMap<String, String>();
                map.put("atzid", item.get("atzid"));
                // A slot with no amount is sent as an empty string rather than being left out, so
                // every row appears in the request.
                map.put("dtmy", dtmy == null ? "" : dtmy);
                atzlst.add(map);
            }

            DataUtil dataUtil = new DataUtil();
            // fastjson turns the list into a JSON array of objects, each with atzid and dtmy, sent
            // together with the zone id.
            dataUtil.SaveDeliveryTime(motid, JSON.toJSONString(atzlst), new TaskCallback() {
                Dialog dialog;

                @Override
                public void start() {
                    dialog = DialogUtil.showProgressDialog(EditDeliveryTimeActivity.this, "", "");
                }

                @Override
                public void processResp(String resp) {
                    dialog.dismiss();
                    try {
                        JSONObject obj = new JSONObject(resp);
                        if (obj.getString("result").equals("0")) {
                            Toast.makeText(EditDeliveryTimeActivity.this, "成功", Toast.LENGTH_SHORT).show();
                            EditDeliveryTimeActivity.this.finish();
                        } else {
                            // On a failed save, the server's "data" field is shown as the message
                            // and the screen stays open.
                            Toast.makeText(EditDeliveryTimeActivity.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                    }
                }

                @Override
                public void fail() {
                    dialog.dismiss();
                }
            }, this);
        } else {
            Toast.makeText(this, "时效商品抵达时间不能为空", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds each slot row and connects the row's amount field to its map, so typed values reach
     * submit.
     */
    class ArriveTimeListAdapter extends ArrayAdapter<Map<String, String>> {

        public ArriveTimeListAdapter(Context context, List<Map<String, String>> listItems) {
            super(context, 0, listItems);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Activity activity = (Activity) getContext();

            // This map is the list element itself, so writes made through it change atzInfolist.
            final Map<String, String> map = (Map<String, String>) getItem(position);

            // A new row is inflated on each call and convertView is ignored, so no row view
            // carries a watcher left over from another position.
            View view = activity.getLayoutInflater().inflate(R.layout.layout_deliverytime_atitem,
                    null);

            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.AtTime = (EditText) view.findViewById(R.id.AtTime);
            viewHolder.AtMoney = (EditText) view.findViewById(R.id.AtMoney);
            viewHolder.TvPunishMoney = (TextView) view.findViewById(R.id.TvPunishMoney);

            // Text is set before the watcher is added, so loading a row does not run the watcher
            // or rewrite its map.
            viewHolder.AtTime.setText(map.get("atzn"));
            viewHolder.AtMoney.setText(map.get("dtmy"));

            // A missing or empty pmy is shown as a penalty of 0.
            if (map.get("pmy") != null && !"".equals(map.get("pmy"))) {
                viewHolder.TvPunishMoney.setText("元,超时处罚" + map.get("pmy") + "元");
            } else {
                viewHolder.TvPunishMoney.setText("元,超时处罚0元");
            }

            viewHolder.AtMoney.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit, including clearing the field, is stored in the row's map at
                    // once.
                    map.put("dtmy", s.toString());
                    if ("".equals(s.toString())) {
                        viewHolder.TvPunishMoney.setText("元,超时处罚0元");
                    } else {
                        double money;
                        try {
                            money = Double.parseDouble(s.toString());
                        } catch (NumberFormatException e) {
                            viewHolder.TvPunishMoney.setText("元,超时处罚0元");
                            return;
                        }
                        // The penalty is recomputed from the typed amount. Typing "15" gives 2 *
                        // 15.0 and shows "元,超时处罚30.0元". Typing "0" shows dpmy, and text that is
                        // not a number shows 0.
                        if (money == 0) {
                            viewHolder.TvPunishMoney.setText("元,超时处罚" + dpmy + "元");
                        } else {
                            viewHolder.TvPunishMoney.setText("元,超时处罚" + 2 * money + "元");
                        }
                    }

                }
            });

            return view;
        }
    }

    /**
     * Groups a row's three views so the watcher can update the penalty label of the same row it
     * reads from.
     */
    static class ViewHolder {
        private EditText AtTime;
        private EditText AtMoney;
        private TextView TvPunishMoney;
    }
}
