/*
 * Collects a new delivery address and submits it to the server. On creation it fetches the full
 * province, city and district tree and flattens it into a province list plus two maps keyed by
 * parent id. Tapping the region field opens a CityPicker fed from those three collections.
 * Confirming the picker turns the chosen indices into a display string and an id, stored as the
 * field's text and tag. Submit checks that every field is filled, then sends the tag id with the
 * typed values and closes the screen when the server reports result 0.
 */
package com.quariren.cszs.my;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.shopingcard.CityPicker;
import com.quariren.cszs.shopingcard.Cityinfo;
import com.quariren.cszs.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AddAddress extends BaseActivity {
	/**
	 * area1 is opened by a tap rather than typed into: its text holds the concatenated region
	 * names and its tag holds the id of the deepest region level chosen.
	 */
	EditText name, phone, area1, area3;
	Button submit;
	/**
	 * Filled only by getCityData: province_list keeps the server's province order, city_map maps a
	 * province id to its cities, and couny_map maps a city id to its districts.
	 */
	private List<Cityinfo> province_list = new ArrayList<Cityinfo>();//省
	private HashMap<String, List<Cityinfo>> city_map = new HashMap<String, List<Cityinfo>>();//市
	private HashMap<String, List<Cityinfo>> couny_map = new HashMap<String, List<Cityinfo>>();//县
	/**
	 * Picker indices copied on confirm; -1 means nothing chosen yet, and setAerea then leaves both
	 * the text and the tag as empty strings.
	 */
	private int tempProvinceIndex = -1;
	private int temCityIndex = -1;
	private int tempCounyIndex = -1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_address);
		setTopText("新增地址");
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		init();
		getCityData();
	}

	private void init() {
		name = (EditText) findViewById(R.id.name);
		phone = (EditText) findViewById(R.id.phone);
		area1 = (EditText) findViewById(R.id.area1);
		area1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				chooseDate();
			}
		});
		area3 = (EditText) findViewById(R.id.area3);

		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submit("");
			}
		});
	}

	/**
	 * Checks the region first, then name, phone and detailed address; the first empty one shows
	 * its toast and no request is sent.
	 */
	protected void submit(String id) {
		if (area1.getText().toString().equals("")) {
			Toast.makeText(this, "所在地区不能为空", Toast.LENGTH_SHORT).show();
		} else if (name.getText().toString().equals("")) {
			Toast.makeText(this, "收件人姓名不能为空", Toast.LENGTH_SHORT).show();
		} else if (phone.getText().toString().equals("")) {
			Toast.makeText(this, "联系号码不能为空", Toast.LENGTH_SHORT).show();
		} else if (area3.getText().toString().equals("")) {
			Toast.makeText(this, "详细地址不能为空", Toast.LENGTH_SHORT).show();
		} else {
			// The region is sent twice: the id from area1's tag and the display names from its
			// text.
			new DataUtil().EditAddress("1", id, name.getText().toString(), phone.getText().toString(), (String)area1.getTag(), area1.getText().toString(), area3.getText().toString(),
					new TaskCallback() {
						// Assigned in start() and dismissed in processResp() or fail(), so both
						// rely on start() having run first.
						Dialog dialog;
						public void start() {
							dialog = DialogUtil.showProgressDialog(AddAddress.this, "", "新增地址...");
						}
						public void processResp(String data) {
							dialog.dismiss();
							try {
								JSONObject obj = new JSONObject(data);
								// Any result other than 0 closes the dialog but keeps the form
								// open for another try.
								if (obj.getInt("result") == 0) {
									Toast.makeText(AddAddress.this, "新增成功", Toast.LENGTH_SHORT).show();
									AddAddress.this.finish();
								}
							} catch (JSONException e) {

							}
						}
						public void fail() {
							dialog.dismiss();
						}
					}, this);
		}
	}

	/**
	 * Expects data._alst as an array of provinces, each with _citylst cities, each with _distlst
	 * districts. Every level needs an id and a name field, so a missing key stops parsing at that
	 * point. Entries read before that point stay in the collections.
	 */
	private void getCityData() {
		new DataUtil().GetAllList( new TaskCallback() {
			Dialog dialog;
			public void start() {
				dialog = DialogUtil.showProgressDialog(AddAddress.this, "", "");
			}
			public void processResp(String data) {
				dialog.dismiss();
				try {
					JSONObject obj = new JSONObject(data);
					if (obj.getInt("result") == 0) {
						obj = obj.getJSONObject("data");
						JSONArray array = obj.getJSONArray("_alst");
						for (int j = 0; j < array.length(); j++) {
							obj = array.getJSONObject(j);
							Cityinfo info = new Cityinfo();
							String provid = obj.getString("provid");
							String provn = obj.getString("provn");
							info.setCity_name(provn);
							info.setId(provid);
							province_list.add(info);

							JSONArray _citylst = obj.getJSONArray("_citylst");
							List<Cityinfo> cityList = new ArrayList<Cityinfo>();
							for (int index = 0; index < _citylst.length(); index++) {
								// A new list is made for each city so that each city id in
								// couny_map maps to only its own districts.
								List<Cityinfo> cList = new ArrayList<Cityinfo>();
								obj = _citylst.getJSONObject(index);
								Cityinfo cityInfo = new Cityinfo();
								String cityid = obj.getString("cityid");
								String cityn = obj.getString("cityn");
								cityInfo.setCity_name(cityn);
								cityInfo.setId(cityid);
								cityList.add(cityInfo);

								JSONArray _distlst = obj.getJSONArray("_distlst");
								for (int t = 0; t < _distlst.length(); t++) {
									obj = _distlst.getJSONObject(t);
									Cityinfo distInfo = new Cityinfo();
									String distid = obj.getString("distid");
									String distn = obj.getString("distn");
									distInfo.setCity_name(distn);
									distInfo.setId(distid);
									cList.add(distInfo);

								}
								couny_map.put(cityid, cList);

							}
							city_map.put(provid, cityList);
						}
					}
				} catch (JSONException e) {

				}
			}
			public void fail() {
				dialog.dismiss();
			}
		}, this);

	}

	CityPicker picker;

	/**
	 * Reads the collections as they are when tapped, so the picker is empty if the region data has
	 * not arrived yet. The indices are copied only when the positive button is pressed.
	 */
	private void chooseDate() {
		View mview = getLayoutInflater().inflate(R.layout.cities_layout, null);
		picker = (CityPicker) mview.findViewById(R.id.picker);
		picker.setData(province_list, city_map, couny_map);

		new AlertDialog.Builder(this, R.style.Dialog).setView(mview).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				tempProvinceIndex = picker.gettempProvinceIndex();//在布局中获取对应下标
				temCityIndex = picker.gettemCityIndex();
				tempCounyIndex = picker.gettempCounyIndex();
				setAerea();
			}
		}).setNegativeButton("取消", null).show();
	}

	/**
	 * Walks down province, city and district by index and joins the names with no separator.
	 * Example: indices 2, 0 and 1 give province_list[2]'s name, then the name of its first city,
	 * then that city's second district; the tag ends as the district id. If a level has no map
	 * entry, the walk stops there and the tag keeps the id of the last level reached. If a lookup
	 * throws, the text keeps the names appended before it.
	 */
	private void setAerea() {
		String str = "";
		String str2 = "";
		try {
			if (tempProvinceIndex != -1) {
				Cityinfo info = province_list.get(tempProvinceIndex);
				str += info.getCity_name();
				str2 = info.getId();
				if (city_map.get(str2)!=null) {
					info = city_map.get(str2).get(temCityIndex);
					str += info.getCity_name();
					str2 = info.getId();
					if (couny_map.get(str2)!=null) {
						info = couny_map.get(str2).get(tempCounyIndex);
						str += info.getCity_name();
						str2 = info.getId();
					}
				}
			}
		} catch (Exception e) {
			
		}
		
		area1.setText(str);
		area1.setTag(str2);
	}

}
