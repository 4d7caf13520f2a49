package com.quariren.cszs.adapter;

import java.util.List;
import java.util.Map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quariren.cszs.App;

/**
 * List adapter in the shape of SimpleAdapter: each row's values under "from" are bound to the
 * views with the ids in "to", then iniview() does the row's own work.
 * Text goes to TextViews (and EditTexts), an Integer to an ImageView as a drawable resource;
 * after setViewBinder() a String on an ImageView is an image URL loaded through App's loader.
 */
public abstract class MyBaseAdapter extends BaseAdapter {

	private List<? extends Map<String, ?>> mData;
	private int mResource;
	private String[] mFrom;
	private int[] mTo;
	private LayoutInflater mInflater;
	private boolean loadUrls = false;

	public MyBaseAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		mData = data;
		mResource = resource;
		mFrom = from;
		mTo = to;
		mInflater = LayoutInflater.from(context);
	}

	/** Image views take URL strings from now on, loaded through the image loader. */
	public void setViewBinder() {
		loadUrls = true;
	}

	public abstract void iniview(View view, int position, List<? extends Map<String, ?>> data);

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : mInflater.inflate(mResource, parent, false);
		Map<String, ?> row = mData.get(position);
		for (int i = 0; i < mTo.length && i < mFrom.length; i++) {
			View v = view.findViewById(mTo[i]);
			if (v == null)
				continue;
			Object value = row.get(mFrom[i]);
			if (v instanceof TextView) {
				((TextView) v).setText(value == null ? "" : value.toString());
			} else if (v instanceof ImageView) {
				if (value instanceof Integer) {
					((ImageView) v).setImageResource((Integer) value);
				} else if (loadUrls && value != null) {
					App.get().display((ImageView) v, value.toString());
				}
			}
		}
		iniview(view, position, mData);
		return view;
	}
}
