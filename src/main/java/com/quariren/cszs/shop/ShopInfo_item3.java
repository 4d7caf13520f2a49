/*
 * Shows two horizontal bar charts filled by DataUtil requests: chart1 from GoodsSalesVolStatistics
 * and chart2 from UserBuyStatistics. Each chart has a row of three buttons, and the selected
 * button's index plus one is sent as the page string. The response's data._glst array is turned
 * into reversed label and value arrays, which setData draws and uses to size the chart. The view
 * is inflated and wired once and then cached, but both charts are requested again on every
 * onCreateView.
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

public class ShopInfo_item3 extends NormalFragment {

	HorizontalBarChart chart1;
	HorizontalBarChart chart2;
	LinearLayout chart_lay1;
	MyScrollView pull_refresh_scrollview;
	private View rootView;
	/**
	 * Selector rows for chart1 and chart2; button i requests page i+1.
	 */
	Button[] lay1_buts = new Button[3];
	Button[] lay2_buts = new Button[3];
	int pagindex = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflation and listener wiring happen once; later calls reuse the cached rootView.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.shopinfo_item3, null);
			pull_refresh_scrollview = (MyScrollView) rootView
					.findViewById(R.id.pull_refresh_scrollview);
			initListview(rootView);
		}
		// 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// index1 and index2 live as long as the cached view, so the last chosen page is reloaded.
		// For example, index1 = 2 sends "3".
		loadData1(index1 + 1 + "");
		loadData2(index2 + 1 + "");
		return rootView;
	}

	/**
	 * Selected button of each row, from 0 to 2. A click on the button that is already selected
	 * sends no request.
	 */
	private int index1=0;
	private int index2=0;

	/**
	 * Requests the given page from UserBuyStatistics and, when result is 0, draws buyn names
	 * against buyt values on chart2. start and fail are empty, so a failed request leaves the
	 * chart as it was.
	 */
	private void loadData2(final String page) {
		DataUtil dataUtil = new DataUtil();
		dataUtil.UserBuyStatistics(page, new TaskCallback() {

			@Override
			public void start() {

			}

			@Override
			public void processResp(String response) {
				JSONObject jsresult = JSonPrase.convert(response, getActivity());
				try {
					if (jsresult.getInt("result") == 0) {
						JSONArray array = jsresult.getJSONObject("data")
								.getJSONArray("_glst");
						String[] nn = new String[array.length()];
						float[] ff = new float[array.length()];
						// Fills from the end so the order is reversed: with 3 items, item 0 goes
						// to slot 2 and item 2 goes to slot 0.
						for (int i = 0; i < array.length(); i++) {
							nn[array.length() - i - 1] = array.getJSONObject(i)
									.getString("buyn");
							ff[array.length() - i - 1] = Float
									.parseFloat(array.getJSONObject(i)
											.getString("buyt"));
						}
						setData(chart2, nn, ff);
						chart2.animateY(1500);
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void fail() {

			}
		}, getActivity());
	}

	/**
	 * Same flow as loadData2, but it uses GoodsSalesVolStatistics, the gdn and svol fields, and
	 * chart1.
	 */
	private void loadData1(String page) {
		DataUtil dataUtil = new DataUtil();
		dataUtil.GoodsSalesVolStatistics(page, new TaskCallback() {

			@Override
			public void start() {

			}

			@Override
			public void processResp(String response) {
				JSONObject jsresult = JSonPrase.convert(response, getActivity());
				try {
					if (jsresult.getInt("result") == 0) {
						JSONArray array = jsresult.getJSONObject("data")
								.getJSONArray("_glst");
						String[] nn = new String[array.length()];
						float[] ff = new float[array.length()];
						for (int i = 0; i < array.length(); i++) {
							nn[array.length() - i - 1] = array.getJSONObject(i)
									.getString("gdn");
							ff[array.length() - i - 1] = Float
									.parseFloat(array.getJSONObject(i)
											.getString("svol"));
						}
						setData(chart1, nn, ff);
						chart1.animateY(1500);
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void fail() {

			}
		}, getActivity());

	}

	/**
	 * An empty array clears the chart and leaves its height as it was. Otherwise the height is 35
	 * density-scaled units per row plus one extra row. For example, 4 rows at DENSITY 2 give
	 * (4+1)*2*35 = 350 pixels.
	 */
	private void setData(HorizontalBarChart chart, String[] nn, float[] ff) {
		if(nn.length==0){
			chart.clear();
			return;
		}
		ViewGroup.LayoutParams chart1_lay = chart.getLayoutParams();
		chart1_lay.height = (int) ((nn.length + 1) * Configuration.DENSITY * 35);
		chart.setLayoutParams(chart1_lay);
		int count = nn.length;
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
		for (int i = 0; i < count; i++) {

			// Labels longer than five characters keep their first five and gain "..."; nn is
			// changed in place.
			if (nn[i].length() > 5) {
				nn[i] = nn[i].substring(0, 5) + "...";
			}
			xVals.add((nn[i]));
			// The entry's x index i matches position i in xVals, which pairs each value with its
			// label.
			yVals1.add(new BarEntry(ff[i], i));
		}
		// A single data set with an empty label holds every bar.
		BarDataSet set1 = new BarDataSet(yVals1, "");
		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(set1);
		BarData data = new BarData(xVals, dataSets);
		data.setValueTextSize(10f);

		chart.setData(data);
	}

	/**
	 * Gives btns[index] the selected colors and the rest the normal ones. An index outside 0 to
	 * length-1 leaves every button in the normal colors.
	 */
	private void setButtonBG(int index, Button[] btns) {
		for (int i = 0; i < btns.length; i++) {
			if (index == i) {
				btns[i].setBackgroundColor(0xFFFF4400);
				btns[i].setTextColor(Color.WHITE);
			} else {
				btns[i].setBackgroundColor(0xFFF8F8F8);
				btns[i].setTextColor(0xFF222222);
			}
		}
	}

	/**
	 * Looks up both button rows and both charts in the given view and styles the charts the same
	 * way. onCreateView calls this before the first loads, so chart1 and chart2 are set before any
	 * response uses them.
	 */
	protected void initListview(View view) {

		lay1_buts[0] = (Button) view.findViewById(R.id.lay1_button1);
		lay1_buts[1] = (Button) view.findViewById(R.id.lay1_button2);
		lay1_buts[2] = (Button) view.findViewById(R.id.lay1_button3);
		// Each listener sets index1 before recoloring and requesting, so the highlight and the
		// page sent always match.
		lay1_buts[0].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (index1 != 0) {
					index1=0;
					setButtonBG(index1, lay1_buts);
					loadData1(index1 + 1 + "");
				}

			}
		});
		lay1_buts[1].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (index1 != 1) {
					index1=1;
					setButtonBG(index1, lay1_buts);
					loadData1(index1 + 1 + "");
				}

			}
		});
		lay1_buts[2].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (index1 != 2) {
					index1=2;
					setButtonBG(index1, lay1_buts);
					loadData1(index1 + 1 + "");
				}

			}
		});

		// Second row, same pattern, driven by index2 and loadData2 for chart2.
		lay2_buts[0] = (Button) view.findViewById(R.id.lay2_button1);
		lay2_buts[1] = (Button) view.findViewById(R.id.lay2_button2);
		lay2_buts[2] = (Button) view.findViewById(R.id.lay2_button3);
		lay2_buts[0].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (index2 != 0) {
					index2=0;
					setButtonBG(index2, lay2_buts);
					loadData2(index2 + 1 + "");
				}

			}
		});
		lay2_buts[1].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (index2 != 1) {
					index2=1;
					setButtonBG(index2, lay2_buts);
					loadData2(index2 + 1 + "");
				}

			}
		});
		lay2_buts[2].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (index2 != 2) {
					index2=2;
					setButtonBG(index2, lay2_buts);
					loadData2(index2 + 1 + "");
				}

			}
		});

		// Starts with the first button of each row highlighted, matching index1 and index2 at
		// their initial 0.
		setButtonBG(0, lay1_buts);
		setButtonBG(0, lay2_buts);

		chart1 = (HorizontalBarChart) view.findViewById(R.id.chart1);
		chart2 = (HorizontalBarChart) view.findViewById(R.id.chart2);
		chart1.setDoubleTapToZoomEnabled(false);
		chart2.setDoubleTapToZoomEnabled(false);

		// ///////设置样式
		chart1.setDrawBarShadow(false);

		chart1.setDrawValueAboveBar(true);

		chart1.setFocusable(false);

		chart1.setDescription("");

		// if more than 60 entires are displayed in the chart, no values will be
		// drawn
		chart1.setMaxVisibleValueCount(60);

		// scaling can now only be done on x- and y-axis separately
		chart1.setPinchZoom(false);

		chart1.setDrawGridBackground(false);

		XAxis xAxis = chart1.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawAxisLine(true);
		xAxis.setDrawGridLines(true);
		xAxis.setGridLineWidth(0.3f);

		YAxis leftAxis = chart1.getAxisLeft();
		leftAxis.setDrawAxisLine(true);
		leftAxis.setDrawGridLines(true);
		leftAxis.setGridLineWidth(0.3f);

		YAxis rightAxis = chart1.getAxisRight();
		rightAxis.setDrawAxisLine(true);
		rightAxis.setDrawGridLines(false);

		Legend l = chart1.getLegend();
		l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
		l.setFormSize(8f);
		l.setXEntrySpace(4f);

		// chart2 receives the same settings as chart1 so the two charts look alike.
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

		xAxis = chart2.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawAxisLine(true);
		xAxis.setDrawGridLines(true);
		xAxis.setGridLineWidth(0.3f);

		leftAxis = chart2.getAxisLeft();
		leftAxis.setDrawAxisLine(true);
		leftAxis.setDrawGridLines(true);
		leftAxis.setGridLineWidth(0.3f);

		rightAxis = chart2.getAxisRight();
		rightAxis.setDrawAxisLine(true);
		rightAxis.setDrawGridLines(false);

		l = chart2.getLegend();
		l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
		l.setFormSize(8f);
		l.setXEntrySpace(4f);

	}

}
