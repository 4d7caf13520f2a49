/*
 * Lists members page by page from GetMemberList, filtered by a member-grade spinner and a text
 * field, and opens AddCYHY either blank or filled with a tapped member's fields. onCreate wires
 * the views in init and starts the grade fetch in loadInfo. onResume, the submit button and both
 * pull gestures call load. load reads pagindex and chooseid, and each page response advances
 * pagindex; setting pagindex back to 1 makes the next response replace dataList instead of adding
 * to it.
 */
package com.quariren.cszs.v2;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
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

public class HYZDAcitivity extends BaseActivity {

	private PullToRefreshListView listview;
	MyBaseAdapter adapter;
	List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	Spinner spinner1;
	private ArrayAdapter<String> adapter1;
	EditText text;
	Button submit;
	
	/**
	 * Next page to request, starting at 1; a successful page response increments it after deciding
	 * whether more pages remain.
	 */
	int pagindex = 1;
	/**
	 * Spinner position of the chosen grade, used as an index into ids; 0 is the leading entry,
	 * whose id is empty.
	 */
	int chooseid = 0;
	
	/**
	 * names and ids are parallel arrays built together in loadInfo, and index 0 of each holds the
	 * all-grades entry.
	 */
	private String[] names;
	private String[] ids;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hyzd_list);
		setTopText("餐饮会员查看");
		setLeftButton(R.drawable.tit_back, new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		setRightText("指定", new OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HYZDAcitivity.this,AddCYHY.class));
			}
		});
		// init has to run before any load, because load reads the text field and drives listview
		// and adapter; the first member load comes from onResume, which follows onCreate.
		init();
		loadInfo();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Going back to the first page makes the response clear dataList, so returning from
		// AddCYHY shows a fresh list instead of appended duplicates.
		pagindex = 1;
		load();
	}
	
	@SuppressWarnings("unchecked")
	private void init(){
		spinner1 = (Spinner) findViewById(R.id.spinner1);
		text = (EditText) findViewById(R.id.text);
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				pagindex = 1;
				load();
			}
			
		});
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		adapter = new MyBaseAdapter(this, dataList,
				R.layout.hyzd_item, new String[] {"mn","md","tmny"}, new int[] {R.id.tv1,R.id.tv2,R.id.tv3}) {
			@Override
			public void iniview(View convertView, int position,List<? extends Map<String, ?>> data) {
				// Rows whose isapp is "1" show the img icon and all others hide it; load copies
				// isapp into every row map from the server field.
				String isapp = (String) data.get(position).get("isapp");
				final ImageView img = (ImageView) convertView.findViewById(R.id.img);
				if(isapp.equals("1")){
					img.setVisibility(View.VISIBLE);
				}else{
					img.setVisibility(View.GONE);
				}
			}
		};
		listview.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts at page 1, which replaces the list, while pull-up keeps
				// pagindex, so it fetches the next page and appends it.
				pagindex = 1;
				load();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				load();
			}
			
		});
		adapter.setViewBinder();
		// Pulling stays off until the first successful page response sets a mode from the page
		// count.
		listview.setMode(Mode.DISABLED);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent intent = new Intent(HYZDAcitivity.this,AddCYHY.class);
				// PullToRefreshListView puts its header row at position 0, so data rows are offset
				// by one; rid is null for rows whose response had no restid.
				intent.putExtra("id", (String) dataList.get(position - 1).get("mid"));
				intent.putExtra("mny", (String) dataList.get(position - 1).get("mn"));
				intent.putExtra("rid", (String) dataList.get(position - 1).get("rid"));
				intent.putExtra("mgid", (String)dataList.get(position - 1).get("mgid"));
				intent.putExtra("isapp", (String)dataList.get(position - 1).get("isapp"));
				startActivity(intent);
			}
			
		});
	}
	
	
	
	private void load(){
		String mgid = "";
		// Until loadInfo's response arrives, ids is null and the grade filter is sent empty, the
		// same as choosing index 0.
		if(ids != null)
			mgid = ids[chooseid];
		new DataUtil().GetMemberList(mgid,text.getText().toString(), pagindex + "", new TaskCallback(){

			@Override
			public void start() {
				
			}

			@Override
			public void processResp(String resp) {
				listview.onRefreshComplete();
				// Only a first-page load clears the list, and it does so before parsing, so a
				// first-page response that fails to parse leaves the list empty.
				if(pagindex == 1){
					dataList.clear();
				}
				try {
					JSONObject obj = JSonPrase.convert(resp, HYZDAcitivity.this);
					if(obj.getInt("result") == 0){
						obj = obj.getJSONObject("data");
						JSONObject _pgi = obj.getJSONObject("_pgi");
						// pcnt is the page count. With pcnt 3, pages 1 and 2 set BOTH so pull-up
						// can fetch more, and page 3 gives 3 >= 3, leaving only pull-down. A pcnt
						// of 0 or 1 turns pull-up off at once.
						if(pagindex >= _pgi.getInt("pcnt")){
							listview.setMode(Mode.PULL_FROM_START);
						}else{
							listview.setMode(Mode.BOTH);
						}
						pagindex ++;
						JSONArray array = obj.getJSONArray("_mlst");
						for(int i=0;i< array.length();i++){
							JSONObject obj1 = array.getJSONObject(i);
							Map<String, Object> tm = new HashMap<String, Object>();
							tm.put("mid", obj1.getString("mid"));
							tm.put("mn", obj1.getString("mn"));
							tm.put("md", obj1.getString("md"));
							tm.put("mgid", obj1.getString("mgid"));
							// getString throws when restid is absent; the catch lets the row be
							// added without a rid key.
							try{
								tm.put("rid", obj1.getString("restid"));
							}catch(Exception e){
								
							}
							// The amount is shown with a currency sign in front, e.g. "12.5"
							// becomes "￥12.5".
							tm.put("tmny", "￥" + obj1.getString("tmny"));
							tm.put("isapp", obj1.getString("isapp"));
							dataList.add(tm);
						}
					}
				} catch (JSONException e) { 
				}
				// An empty list shows the nodata_ drawable as the list background; otherwise the
				// background is white.
				if(dataList.size() == 0){
					((ListView)listview.getRefreshableView()).setBackgroundResource(R.drawable.nodata_);
					((ListView)listview.getRefreshableView()).setPadding(1, 1, 1, 1);
				}else{
					((ListView)listview.getRefreshableView()).setBackgroundColor(Color.WHITE);
				}
				// This runs on every response, including unparsable ones, so the view matches
				// whatever dataList now holds.
				adapter.notifyDataSetChanged();
			}

			@Override
			public void fail() {
				// A failed request only ends the refresh animation; dataList and pagindex stay as
				// they were.
				listview.onRefreshComplete();
			}
		},this);
	}
	
	
	
	
	/**
	 * Fetches member grades for the spinner and shows a progress dialog from start until
	 * processResp or fail dismisses it; the raw ArrayAdapter below is why unchecked warnings are
	 * suppressed.
	 */
	@SuppressWarnings("unchecked")
	private void loadInfo(){
		new DataUtil().GetMemberGradeList("1", new TaskCallback(){
			Dialog dialog;
			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(HYZDAcitivity.this, "", "");
			}

			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				try {
					// The response is parsed with JSONObject directly here, not through
					// JSonPrase.convert as in load.
					JSONObject obj = new JSONObject(resp);
					if(obj.getString("result").equals("0")){
						JSONArray array = obj.getJSONObject("data").getJSONArray("_mglst");
						// There is one extra slot for the leading entry: two grades give arrays of
						// length 3, with grade i stored at index i + 1.
						names = new String[array.length() + 1];
						ids = new String[array.length() + 1];
						// Index 0 pairs the 全部 label with an empty id, so selecting it sends no
						// grade filter.
						names[0] = "全部";
						ids[0] = "";
						int tchoose = 0;
						for(int i=0;i<array.length();i++){
							names[i + 1] = array.getJSONObject(i).getString("mgn");
							try {
								ids[i + 1] = array.getJSONObject(i).getString("mgid");
							} catch (Exception e) {
								ids[i + 1] = array.getJSONObject(i).getString("mgid");
							}
						}

						adapter1 = new ArrayAdapter(HYZDAcitivity.this ,R.layout.simple_spinner_item, names);
						adapter1.setDropDownViewResource(R.layout.select_down_item);

						spinner1.setAdapter(adapter1);
						spinner1.setOnItemSelectedListener(new OnItemSelectedListener(){

							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								// This only records the position; members are not reloaded until
								// submit, a pull or onResume.
								chooseid = position;
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
								
							}
							
						});
						// tchoose stays 0, so the spinner starts on the first entry.
						spinner1.setSelection(tchoose);
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void fail() {
				dialog.dismiss();
			}
		},this);
	}
}
