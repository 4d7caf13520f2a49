package com.quariren.cszs.shopingcard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Three linked wheels, province, city and district, side by side. setData gives the regions;
 * turning a wheel refills the wheels to its right, starting at their first entry. The getters
 * return the selected index at each level, or -1 where that level has nothing to choose.
 */
public class CityPicker extends LinearLayout {
	private NumberPicker provincePicker, cityPicker, counyPicker;

	private List<Cityinfo> province_list = new ArrayList<Cityinfo>();
	private HashMap<String, List<Cityinfo>> city_map = new HashMap<String, List<Cityinfo>>();
	private HashMap<String, List<Cityinfo>> couny_map = new HashMap<String, List<Cityinfo>>();
	/**
	 * The lists the city and district wheels show now; null when the level above has none.
	 */
	private List<Cityinfo> city_list, couny_list;

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		provincePicker = addPicker(context);
		cityPicker = addPicker(context);
		counyPicker = addPicker(context);
		provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				fillCities();
			}
		});
		cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				fillCounies();
			}
		});
		fillProvinces();
	}

	private NumberPicker addPicker(Context context) {
		NumberPicker picker = new NumberPicker(context);
		// The wheels only scroll; tapping one does not open the keyboard.
		picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	/**
	 * city_map is keyed by province id and couny_map by city id. The lists are kept, not copied.
	 */
	public void setData(List<Cityinfo> province_list, HashMap<String, List<Cityinfo>> city_map,
			HashMap<String, List<Cityinfo>> couny_map) {
		this.province_list = province_list;
		this.city_map = city_map;
		this.couny_map = couny_map;
		fillProvinces();
	}

	private void fillProvinces() {
		setValues(provincePicker, province_list);
		fillCities();
	}

	private void fillCities() {
		city_list = null;
		int index = gettempProvinceIndex();
		if (index != -1) {
			city_list = city_map.get(province_list.get(index).getId());
		}
		setValues(cityPicker, city_list);
		fillCounies();
	}

	private void fillCounies() {
		couny_list = null;
		int index = gettemCityIndex();
		if (index != -1) {
			couny_list = couny_map.get(city_list.get(index).getId());
		}
		setValues(counyPicker, couny_list);
	}

	/**
	 * Shows the names of list with the first one selected. A null or empty list shows one blank,
	 * disabled entry.
	 */
	private static void setValues(NumberPicker picker, List<Cityinfo> list) {
		int size = list == null ? 0 : list.size();
		String[] names = new String[Math.max(size, 1)];
		names[0] = "";
		for (int i = 0; i < size; i++) {
			String name = list.get(i).getCity_name();
			names[i] = name == null ? "" : name;
		}
		// The old names go first: NumberPicker refuses a range longer than its displayed values.
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(names.length - 1);
		picker.setDisplayedValues(names);
		picker.setValue(0);
		picker.setWrapSelectorWheel(false);
		picker.setEnabled(size > 0);
	}

	private static int getIndex(NumberPicker picker, List<Cityinfo> list) {
		if (list == null || list.isEmpty()) {
			return -1;
		}
		return picker.getValue();
	}

	public int gettempProvinceIndex() {
		return getIndex(provincePicker, province_list);
	}

	public int gettemCityIndex() {
		return getIndex(cityPicker, city_list);
	}

	public int gettempCounyIndex() {
		return getIndex(counyPicker, couny_list);
	}
}
