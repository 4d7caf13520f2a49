package com.zj.foot_city.local;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.quariren.cszs.R;

import java.util.List;

/**
 * Rows of the city picker (layout local_sort_item): the index letter above the first city of each
 * letter, the name, the note when showMsg is set, and a tick when muiltSelect is set.
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {

	private List<SortModel> list;
	private Context mContext;
	private boolean muiltSelect;
	private boolean showMsg;

	public SortAdapter(Context mContext, List<SortModel> list, boolean muiltSelect, boolean showMsg) {
		this.mContext = mContext;
		this.list = list;
		this.muiltSelect = muiltSelect;
		this.showMsg = showMsg;
	}

	/** Redraws the rows, e.g. after a tick changed. */
	public void updateListView() {
		notifyDataSetChanged();
	}

	/** Shows list instead, e.g. the rows left by the search filter. */
	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		final SortModel model = list.get(position);
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.local_sort_item, null);
			holder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			holder.tvTitle = (TextView) view.findViewById(R.id.title);
			holder.tvMsg = (TextView) view.findViewById(R.id.msg);
			holder.check = (CheckBox) view.findViewById(R.id.check);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// The letter heads only the first row of its section.
		int section = getSectionForPosition(position);
		if (section != 0 && position == getPositionForSection(section)) {
			holder.tvLetter.setVisibility(View.VISIBLE);
			holder.tvLetter.setText(String.valueOf((char) section));
		} else {
			holder.tvLetter.setVisibility(View.GONE);
		}

		holder.tvTitle.setText(model.getName());
		if (showMsg && !TextUtils.isEmpty(model.getMsg())) {
			holder.tvMsg.setVisibility(View.VISIBLE);
			holder.tvMsg.setText(model.getMsg());
		} else {
			holder.tvMsg.setVisibility(View.GONE);
		}
		if (muiltSelect) {
			holder.check.setVisibility(View.VISIBLE);
			holder.check.setChecked(model.getIsSelect());
		} else {
			holder.check.setVisibility(View.GONE);
		}
		return view;
	}

	static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		TextView tvMsg;
		CheckBox check;
	}

	/**
	 * The section of a row is the upper-case first index letter, as a char code; 0 when it has none.
	 */
	@Override
	public int getSectionForPosition(int position) {
		String letters = list.get(position).getSortLetters();
		if (letters == null || letters.length() == 0) {
			return 0;
		}
		return Character.toUpperCase(letters.charAt(0));
	}

	/**
	 * The first row whose index letter is section (compared in upper case), or -1 when there is none.
	 */
	@Override
	public int getPositionForSection(int section) {
		int wanted = Character.toUpperCase((char) section);
		for (int i = 0; i < getCount(); i++) {
			if (getSectionForPosition(i) == wanted) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
