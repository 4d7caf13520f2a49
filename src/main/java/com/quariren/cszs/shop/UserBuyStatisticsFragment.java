/*
 * Shows a user's purchase statistics as a horizontal bar chart, with three tab buttons that pick
 * which statistic set to request. The inflated view is cached in rootView, so the buttons and
 * chart are set up only on the first onCreateView. Every later onCreateView detaches the cached
 * view from its old parent and requests data again for the selected tab. loadData2 sends the
 * request, reads the `_glst` array from a successful reply, and passes labels and values to
 * setData, which sizes and fills the chart.
 */
package com.quariren.cszs.shop;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.quariren.cszs.NormalFragment;
import com.quariren.cszs.R;
import com.quariren.cszs.config.Configuration;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.util.JSonPrase;
import com.zj.foot_city.view.MyScrollView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserBuyStatisticsFragment extends NormalFragment {
	MyScrollView pull_refresh_scrollview;
	LinearLayout chart_lay1;
	HorizontalBarChart chart2;
	Button[] lay2_buts = new Button[3];
	private View rootView;
	/**
	 * Zero-based index of the selected tab; requests send index2 + 1, so the first tab asks for
	 * "1" and the third for "3".
	 */
	private int index2 = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflation and listener setup run once per fragment instance, so tab state and chart
		// settings survive later onCreateView calls.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.layout_userbuy_statistics,
					null);
			pull_refresh_scrollview = (MyScrollView) rootView
					.findViewById(R.id.pull_refresh_scrollview);
			initListview(rootView);
		}
		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// Runs on every onCreateView, so returning to the fragment refreshes the chart for
		// whichever tab was last selected.
		loadData2(index2 + 1 + "");
		return rootView;
	}

	private void loadData2(final String stp) {
		DataUtil util = new DataUtil();
		util.UserBuyStatistics(stp, new TaskCallback() {
			public void processResp(String resp) {
				JSONObject obj = JSonPrase.convert(resp, getActivity());
				try {
					// Only result 0 updates the chart; any other result leaves the previous bars
					// in place.
					if (obj.getInt("result") == 0) {
						JSONArray array = obj.getJSONObject("data")
								.getJSONArray("_glst");
						String ss[] = new String[array.length()];
						float ff[] = new float[array.length()];
						// Fills the arrays back to front, so with three items the server's item 0
						// lands at index 2 and item 2 at index 0.
						for (int i = 0; i < array.length(); i++) {
							ss[array.length() - i - 1] = array.getJSONObject(i)
									.getString("buyn");
							ff[array.length() - i - 1] = Float.parseFloat(array
									.getJSONObject(i).getString("buyt"));
						}
						setData(chart2, ss, ff);
						chart2.animateY(1500);
					}
				} catch (JSONException e) {
				}
			}

			public void start() {

			}

			public void fail() {

			}
		}, getActivity());
	}

	/**
	 * An empty label array clears the chart. Otherwise the chart height becomes (count + 1) *
	 * DENSITY * 35, so 4 labels with DENSITY 2.0 give 5 * 2.0 * 35 = 350.
	 */
	private void setData(HorizontalBarChart lay, String ss[], float range[]) {
		if (ss.length != 0) {
			ViewGroup.LayoutParams params = lay.getLayoutParams();
			params.height = (int) ((ss.length + 1) * Configuration.DENSITY * 35);
			lay.setLayoutParams(params);
			ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();

			ArrayList<String> xVals = new ArrayList<String>();
			for (int i = 0; i < ss.length; i++) {
				// Labels longer than five characters are cut to five plus "...", and this changes
				// the caller's array in place.
				if (ss[i].length() > 5)
					ss[i] = ss[i].substring(0, 5) + "...";
				xVals.add(ss[i]);
				// Each value is paired with the x index of the label at the same position, which
				// keeps bars and labels aligned.
				yVals1.add(new BarEntry(range[i], i));
			}

			BarDataSet set1 = new BarDataSet(yVals1, "");
			ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
			dataSets.add(set1);

			BarData data = new BarData(xVals, dataSets);
			data.setValueTextSize(10f);
			lay.setData(data);
		} else {
			lay.clear();
		}
	}

	// 选择上部tag
	private void setButtonBG(int index, Button[] buts) {
		// Paints buts[index] orange with white text and every other button light grey; an index
		// outside the array leaves none highlighted.
		for (int i = 0; i < buts.length; i++) {
			if (index == i) {
				buts[i].setBackgroundColor(0xffff4400);
				buts[i].setTextColor(Color.WHITE);
			} else {
				buts[i].setBackgroundColor(0xfff8f8f8);
				buts[i].setTextColor(0xff222222);
			}
		}
	}

	// 初始化上部按钮和图表
	protected void initListview(View view) {
		lay2_buts[0] = (Button) view.findViewById(R.id.lay2_button1);
		lay2_buts[1] = (Button) view.findViewById(R.id.lay2_button2);
		lay2_buts[2] = (Button) view.findViewById(R.id.lay2_button3);
		lay2_buts[0].setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Tapping the tab that is already selected does nothing, which avoids a duplicate
				// request.
				if (index2 == 0)
					return;
				index2 = 0;
				setButtonBG(index2, lay2_buts);
				loadData2(index2 + 1 + "");
			}
		});

		lay2_buts[1].setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (index2 == 1)
					return;
				index2 = 1;
				setButtonBG(index2, lay2_buts);
				loadData2(index2 + 1 + "");
			}
		});

		lay2_buts[2].setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (index2 == 2)
					return;
				index2 = 2;
				setButtonBG(index2, lay2_buts);
				loadData2(index2 + 1 + "");
			}
		});
		// Starts with the first tab highlighted, matching the initial index2 of 0.
		setButtonBG(0, lay2_buts);

		chart2 = (HorizontalBarChart) view.findViewById(R.id.chart2);
		chart2.setDoubleTapToZoomEnabled(false);
		chart2.setDrawBarShadow(false);
		chart2.setDrawValueAboveBar(true);
		chart2.setFocusable(false);

		chart2.setDescription("");

		// if more than 60 entries are displayed in the chart, no values will be
		// drawn
		chart2.setMaxVisibleValueCount(60);

		// scaling can now only be done on x- and y-axis separately
		chart2.setPinchZoom(false);

		chart2.setDrawGridBackground(false);

		XAxis xl = chart2.getXAxis();
		xl.setPosition(XAxis.XAxisPosition.BOTTOM);
		xl.setDrawAxisLine(true);
		xl.setDrawGridLines(true);
		xl.setGridLineWidth(0.3f);

		YAxis yl = chart2.getAxisLeft();
		yl.setDrawAxisLine(true);
		yl.setDrawGridLines(true);
		yl.setGridLineWidth(0.3f);

		// The right axis shows its line but no grid, so grid lines come only from the left axis
		// and the x axis.
		YAxis yr = chart2.getAxisRight();
		yr.setDrawAxisLine(true);
		yr.setDrawGridLines(false);

		Legend l = chart2.getLegend();
		l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
		l.setFormSize(8f);
		l.setXEntrySpace(4f);
	}
}
