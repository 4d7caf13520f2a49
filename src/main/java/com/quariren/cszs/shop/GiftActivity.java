/*
 * Shows red-packet statistics. init sets up the four summary texts and two donut pie charts. A
 * single GiftStatistics request then fetches counts and amounts, fills the texts and passes each
 * three-slice breakdown to setData. A progress dialog covers the request from start until the
 * response or the failure.
 */
package com.quariren.cszs.shop;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.adapter.MyBaseAdapter;
import com.quariren.cszs.config.Configuration;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.util.DialogUtil;
import com.quariren.cszs.util.JSonPrase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftActivity extends BaseActivity {
	List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	MyBaseAdapter adapter;
	PieChart chart1,chart2;
	TextView text1,text2,text3,text4;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.gift_statistics);
		this.setTopText("红包统计");
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GiftActivity.this.finish();
			}
		});
		init();
		load();
	}

	/**
	 * Binds the four summary texts and sets both charts to a height of 7/9 of
	 * Configuration.SCWIDTH: for a width of 1080, 7560 divided by 9 gives 840. Both charts then
	 * get the same donut style and differ only in their centre text.
	 */
	private void init() {
		text1=(TextView) findViewById(R.id.text1);
		text2=(TextView) findViewById(R.id.text2);
		text3=(TextView) findViewById(R.id.text3);
		text4=(TextView) findViewById(R.id.text4);
		
		chart1 = (PieChart) findViewById(R.id.chart1);
		chart2 = (PieChart) findViewById(R.id.chart2);

		android.view.ViewGroup.LayoutParams params = chart1.getLayoutParams();
		params.height = Configuration.SCWIDTH * 7 / 9;
		chart1.setLayoutParams(params);
		
		params = chart2.getLayoutParams();
		params.height = Configuration.SCWIDTH * 7 / 9;
		chart2.setLayoutParams(params);
		

		chart1.setDescription("");

		chart1.setDrawHoleEnabled(true);
		chart1.setHoleColorTransparent(true);

		chart1.setTransparentCircleColor(Color.BLACK);
		chart1.setTransparentCircleAlpha(110);

		// The transparent circle reaches 3 percent beyond the hole radius, which draws a thin
		// shaded ring around the hole.
		chart1.setHoleRadius(58f);
		chart1.setTransparentCircleRadius(61f);

		chart1.setDrawCenterText(true);

		chart1.setRotationAngle(0);
		// enable rotation of the chart by touch
		chart1.setRotationEnabled(true);
		chart1.setCenterText("统计\n红包数量");
		
		chart2.setDescription("");

		chart2.setDrawHoleEnabled(true);
		chart2.setHoleColorTransparent(true);

		chart2.setTransparentCircleColor(Color.BLACK);
		chart2.setTransparentCircleAlpha(110);

		chart2.setHoleRadius(58f);
		chart2.setTransparentCircleRadius(61f);

		chart2.setDrawCenterText(true);

		chart2.setRotationAngle(0);
		// enable rotation of the chart by touch
		chart2.setRotationEnabled(true);
		chart2.setCenterText("统计\n红包金额");
		
		
	}

	/**
	 * The dialog is kept in the callback, so start must run before processResp or fail, since both
	 * of them dismiss it.
	 */
	private void load() {
		new DataUtil().GiftStatistics(new TaskCallback() {

			Dialog dialog;

			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(GiftActivity.this, "",
						"正在加载中...");
			}

			@Override
			public void processResp(String arg0) {
				dialog.dismiss();
				
				try {
					JSONObject obj = JSonPrase.convert(arg0, GiftActivity.this);
					// Only result 0 draws anything. Any other result leaves both charts empty and
					// the texts as laid out.
					if (obj.getInt("result") == 0) {
						obj = obj.getJSONObject("data");
						//图标1------------------------------------------------------------------------
						String[] labels1=new String[3];
						// Each slice defaults to 1, so a value that does not parse as a float
						// still draws a slice of weight 1. For example, unusedn "x", usedn "4" and
						// badn "2" give slices 1, 4 and 2.
						float[] values1={1,1,1};
						JSONObject _numi=obj.getJSONObject("_numi");
						try {
							values1[0]=Float.parseFloat(_numi.getString("unusedn"));
						} catch (NumberFormatException e) {}
						try {
							values1[1]=Float.parseFloat(_numi.getString("usedn"));
						} catch (NumberFormatException e) {}
						try {
							values1[2]=Float.parseFloat(_numi.getString("badn"));
						} catch (NumberFormatException e) {}
						//图标1文字信息
						text1.setText("红包发放数量"+_numi.getString("toln")+"个");
						// The texts show the raw strings, so a text can show a value different
						// from the slice drawn for it.
						text2.setText("已使用数量"+ _numi.getString("usedn")+"个，未使用数量"+_numi.getString("unusedn")+"个，过期数量"+_numi.getString("badn")+"个");
						
						labels1[0]="未使用数量";
						labels1[1]="已使用数量";
						labels1[2]="过期数量";
						
						setData(chart1, labels1, values1);
						
						//图标2------------------------------------------------------------------------
						String[] labels2=new String[3];
						float[] values2={1,1,1};
						// If _amounti or one of its keys is missing, the JSONException is ignored
						// after chart1 has already been drawn, which leaves chart2 empty.
						JSONObject _amounti=obj.getJSONObject("_amounti");
						try {
							// This chart puts used before unused, the reverse of the count chart,
							// and labels2 below follows the same order.
							values2[0]=Float.parseFloat(_amounti.getString("usedm"));
						} catch (NumberFormatException e) {}
						try {
							values2[1]=Float.parseFloat(_amounti.getString("unusedm"));
						} catch (NumberFormatException e) {}
						try {
							values2[2]=Float.parseFloat(_amounti.getString("badm"));
						} catch (NumberFormatException e) {}
						//图标2文字信息
						text3.setText("红包发放金额"+_amounti.getString("tolm")+"元");
						text4.setText("已使用金额"+ _amounti.getString("usedm")+"元，未使用金额"+_amounti.getString("unusedm")+"元，过期金额"+_amounti.getString("badm")+"元");
						
						labels2[0]="已使用金额";
						labels2[1]="未使用金额";
						labels2[2]="过期金额";
						setData(chart2, labels2, values2);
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

	/**
	 * Turns parallel labels and values into one pie data set, giving slice i the value values[i]
	 * at x index i, so values must be at least as long as labels. It then styles the data,
	 * replaces the chart's data, clears any highlight, redraws, animates and places the legend.
	 */
	private void setData(PieChart mChart,String[] labels,float[] values) {

		ArrayList<Entry> yVals1 = new ArrayList<Entry>();

		for (int i = 0; i < labels.length; i++) {
			yVals1.add(new Entry(values[i], i));
		}

		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < labels.length; i++)
			xVals.add(labels[i]);

		PieDataSet dataSet = new PieDataSet(yVals1, "");
		dataSet.setSliceSpace(3f);
		dataSet.setSelectionShift(5f);

		// add a lot of colors

		ArrayList<Integer> colors = new ArrayList<Integer>();

		// The colour list joins several template palettes end to end. With three slices, only the
		// first three colours, taken from VORDIPLOM_COLORS, are used.
		for (int c : ColorTemplate.VORDIPLOM_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.JOYFUL_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.COLORFUL_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.LIBERTY_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.PASTEL_COLORS)
			colors.add(c);

		colors.add(ColorTemplate.getHoloBlue());

		dataSet.setColors(colors);

		PieData data = new PieData(xVals, dataSet);
		data.setValueFormatter(new PercentFormatter());
		data.setValueTextSize(11f);
		data.setValueTextColor(Color.BLACK);
		mChart.setData(data);

		// undo all highlights
		mChart.highlightValues(null);

		mChart.invalidate();

		// Slices grow along the y axis over 1500 ms with quadratic ease-in-out easing.
		mChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);

		Legend l = mChart.getLegend();
		l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
		l.setXEntrySpace(7f);
		l.setYEntrySpace(0f);
		l.setYOffset(0f);
	}
}
