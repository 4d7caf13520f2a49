/*
 * Shows a searchable list of cities and lets the user tick several of them, then hands the choice
 * back to the caller as a result. On create it reads the "selectCitys" extra and requests the city
 * list through DataUtil; when a successful response arrives, initViews builds SortModel rows, the
 * adapter, the search filter and both buttons. Row clicks toggle each model's selection flag.
 * "Select checked" joins the flagged rows' ids and names with commas. "Select all" returns id "-1"
 * with a fixed name.
 */
package com.zj.foot_city.local;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.util.LocalUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择城市
 */
public class MuiltSelectCityByProvinceActivity extends BaseActivity {

	private TextView localname;
	/**
	 * Parsed city codes, filled in the same index order as the rows built from them.
	 */
	String ids[];
	LocalUtil util = null;
	private ClearEditText mClearEditText;
	/**
	 * Previously chosen cities passed in by the caller; a row starts selected when its id occurs
	 * anywhere in this string.
	 */
	private String selectCitys;
	private TextView btnSelectChecked;
	private TextView btnSelectAll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_muitl_select_city);
		setTopText("选择城市");
		localname = (TextView) findViewById(R.id.localname);
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Read before load() so that filledData can see it once the response arrives.
		selectCitys = getIntent().getStringExtra("selectCitys");
		load();
	}

	/**
	 * Parses the "_alst" array into four parallel arrays: "an" is the name, "ac" the id, "key" the
	 * sort letters and "msg" the message. A non-zero result, a JSONException or a failed request
	 * leaves the screen without a list.
	 */
	private void load() {
		new DataUtil().GetCityListByProvince(new TaskCallback() {
			@Override
			public void start() {
			}

			@Override
			public void processResp(String resp) {
				try {
					JSONObject res = new JSONObject(resp);
					if (res.getInt("result") == 0) {
						JSONArray all = res.getJSONObject("data").getJSONArray(
								"_alst");
						String[] cityName = new String[all.length()];
						String[] cityMsg = new String[all.length()];
						String[] key = new String[all.length()];
						ids = new String[all.length()];
						for (int i = 0; i < all.length(); i++) {
							cityName[i] = all.getJSONObject(i).getString("an");
							ids[i] = all.getJSONObject(i).getString("ac");
							key[i] = all.getJSONObject(i).getString("key");
							cityMsg[i] = all.getJSONObject(i).getString("msg");
						}
						// The list, search box and buttons are wired only here, so none of them
						// work until a successful response has been parsed.
						initViews(ids, cityName, key, cityMsg);
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void fail() {
			}
		}, this);
	}

	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private List<SortModel> SourceDateList;

	private ListView sortListView;

	/**
	 * l_id 为城市id l_name 城市名称
	 * 
	 */
	private void initViews(String[] l_id, String[] l_name, String[] key,
			String[] msg) {
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		// The side bar stays hidden, but its letter listener is still installed below.
		sideBar.setVisibility(View.GONE);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// A position of -1 means no row starts with that letter, so the list is left where
				// it is.
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});

		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Filtering only ever reuses the SortModel objects from SourceDateList, so
				// toggling this row's flag also changes the entry that doSelectCheckedCity reads
				// later.
				SortModel city = (SortModel) adapter.getItem(position);

				city.setIsSelect(!city.getIsSelect());
				adapter.updateListView();
			}
		});

		// SourceDateList stays the full, unfiltered list for the life of the screen; filtering
		// never replaces it.
		SourceDateList = filledData(l_id, l_name, key, msg);

		adapter = new SortAdapter(this, SourceDateList, true,true);
		sortListView.setAdapter(adapter);

		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);

		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		btnSelectChecked = (TextView) findViewById(R.id.select_checked);
		btnSelectChecked.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSelectCheckedCity();
			}
		});
		btnSelectAll = (TextView) findViewById(R.id.select_all);
		btnSelectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				// Returns immediately without looking at any row's selection flag.
				intent.putExtra("id", "-1");
				intent.putExtra("name", "不限城市");
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/**
	 * 为ListView填充数据
	 */
	private List<SortModel> filledData(String[] id, String[] name,
			String[] key, String[] msg) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < name.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setCode(id[i]);
			sortModel.setName(name[i]);
			sortModel.setMsg(msg[i]);
			// With no incoming selection, the flag is left at whatever default SortModel has.
			if(selectCitys != null && !"".equals(selectCitys)){
				sortModel.setIsSelect(selectCitys.contains(id[i])?true : false);				
			}
			// The server-supplied "key" becomes the row's sort letters, which the side bar and
			// section lookup use.
			String sortString = key[i];
			sortModel.setSortLetters(sortString);
			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		String lowerFilter = filterStr.toLowerCase();

		// An empty filter hands the adapter the original list object, which restores every row.
		if (TextUtils.isEmpty(lowerFilter)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				// A row matches when the filter occurs in its name; otherwise its
				// getAllsortLetters text is checked.
				if (name.indexOf(lowerFilter.toString()) != -1) {
					filterDateList.add(sortModel);
				} else {
					String sortStr = sortModel.getAllsortLetters();
					if (sortStr.indexOf(lowerFilter.toString()) != -1) {
						filterDateList.add(sortModel);
					}
				}
			}
		}

		adapter.updateListView(filterDateList);
	}
	
	/**
	 * Walks the full SourceDateList rather than the filtered view, so rows hidden by the search
	 * box are still returned. Each hit is prefixed with a comma, and the first comma is dropped
	 * afterwards: selected ids 12 and 34 give ",12,34", which becomes "12,34".
	 */
	private void doSelectCheckedCity() {
		String cityIds = "";
		String cityNames = "";
		for(int i = 0 ;i< SourceDateList.size() ;i++){
			SortModel modle = SourceDateList.get(i);
			if(modle.getIsSelect()){
				cityIds += ","+modle.getCode();
				cityNames += ","+modle.getName();
			}
		}
		
		// With nothing selected, a toast is shown and the screen stays open.
		if("".equals(cityIds) || "".equals(cityNames)){
			Toast.makeText(MuiltSelectCityByProvinceActivity.this, "请选择城市！", Toast.LENGTH_SHORT).show();
		}else {
			cityIds = cityIds.substring(1);
			cityNames = cityNames.substring(1);
			// The launching intent is reused as the result, so any extras it already carried go
			// back along with the new id and name.
			Intent intent = getIntent();
			intent.putExtra("id", cityIds);
			intent.putExtra("name", cityNames);
			setResult(RESULT_OK, intent);
			finish();
		}

	}
}
