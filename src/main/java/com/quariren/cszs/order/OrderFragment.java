package com.quariren.cszs.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quariren.cszs.NormalFragment;
import com.quariren.cszs.R;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单 tab of MainTabActivity. It hosts the four MyOrderFragment status tabs and the
 * OrderFragmentForExptel settle tab (orders awaiting settlement, searched by courier phone) in a
 * child container, one shown at a time, and shows each tab's order count on its button.
 */
public class OrderFragment extends NormalFragment {

	/**
	 * Tab names by position. MyOrderFragment requests order types "1", "2", "5" and "7" for
	 * positions 0 to 3; the last tab is OrderFragmentForExptel at its position 5, order type "6"
	 * (delivered, to settle). GetOrderList4Cnt gives the count of each type under "cnt" + type.
	 */
	private String[] names = new String[]{"新订单", "待发货", "配送中", "已完成", "结算"};
	private String[] types = new String[]{"1", "2", "5", "7", "6"};
	private String[] counts = new String[]{"", "", "", "", ""};

	private TextView[] tabs;
	private int current = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.order_fragment, container, false);

		tabs = new TextView[]{(TextView) view.findViewById(R.id.tab1), (TextView) view.findViewById(R.id.tab2),
				(TextView) view.findViewById(R.id.tab3), (TextView) view.findViewById(R.id.tab4),
				(TextView) view.findViewById(R.id.tab5)};
		for (int i = 0; i < tabs.length; i++) {
			final int index = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(index);
				}
			});
		}
		showTabText();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTopText("订单");
		// The child fragments outlive this view when the tab host detaches the tab, and come back
		// into the new container by themselves, so only a missing one is added.
		showTab(current);
	}

	/**
	 * Shows the tab at index and hides the others. A tab is added the first time it is shown; a
	 * tab shown again reloads its list, since a hidden fragment is not resumed again.
	 */
	private void showTab(int index) {
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment shown = null;
		for (int i = 0; i < types.length; i++) {
			Fragment f = fm.findFragmentByTag("order" + i);
			if (i == index) {
				if (f == null) {
					// Neither fragment uses the scroll view, so none is passed.
					f = i < 4 ? MyOrderFragment.newInstance(this, i, null) : OrderFragmentForExptel.newInstance(5, null);
					ft.add(R.id.order_content, f, "order" + i);
				} else {
					ft.show(f);
					if (i != current) {
						shown = f;
					}
				}
			} else if (f != null) {
				ft.hide(f);
			}
		}
		ft.commit();
		current = index;
		showTabText();
		if (shown instanceof MyOrderFragment) {
			((MyOrderFragment) shown).reLoad();
		} else if (shown != null) {
			((OrderFragmentForExptel) shown).reLoad();
		}
	}

	private void showTabText() {
		if (tabs == null) {
			return;
		}
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setText(names[i] + counts[i]);
			if (i == current) {
				tabs[i].setTextColor(0xFFFF9501);
			} else {
				tabs[i].setTextColor(0xFF222222);
			}
		}
	}

	/**
	 * Asks the server for the order count of each tab and shows it after the tab name, for
	 * example "新订单(3)". MyOrderFragment calls this whenever it reloads.
	 */
	public void flushCnt() {
		if (getActivity() == null) {
			return;
		}
		new DataUtil().GetOrderList4Cnt(new TaskCallback() {

			@Override
			public void start() {
			}

			@Override
			public void processResp(String resp) {
				try {
					JSONObject obj = new JSONObject(resp);
					if (obj.getInt("result") == 0) {
						obj = obj.getJSONObject("data");
						for (int i = 0; i < types.length; i++) {
							counts[i] = "(" + obj.getInt("cnt" + types[i]) + ")";
						}
						showTabText();
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void fail() {
			}
		}, getActivity());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		tabs = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The status tabs belong to this fragment's child manager, so a later 订单 tab needs new
		// ones.
		MyOrderFragment.destroy();
		OrderFragmentForExptel.destroy();
	}
}
