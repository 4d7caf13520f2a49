/*
 * Shows a horizontal bar chart of goods sales volumes and lets the user switch between three
 * periods with a row of three buttons. onCreateView builds the view once through initListview,
 * which wires the buttons and configures chart1, and then calls loadData1 with the selected
 * period, so chart1 exists before any response arrives. loadData1 requests the statistics, turns
 * the response's "_glst" items into name and volume arrays, and hands them to setData, which
 * resizes the chart to the item count and binds the bars. index1 is the selection that both the
 * buttons and onCreateView read.
 */
package com.quariren.cszs.shop;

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

public class GoodsSalesStatisticsFragment extends NormalFragment{
	/**
	 * Assigned in initListview; the callback in loadData1 draws into it.
	 */
	HorizontalBarChart chart1;
	Button[] lay1_buts =new Button[3];
	/** 下拉刷新显示 */
	MyScrollView pull_refresh_scrollview;
	private View rootView;
	
	LinearLayout chart_lay1;
	
	int pagindex=1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls, so the buttons and chart are wired
		// only on the first creation.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.layout_goodssales_statistics,
					null);
			pull_refresh_scrollview = (MyScrollView) rootView.findViewById(R.id.pull_refresh_scrollview);
			initListview(rootView);
		}
        // The cached view may still be attached to a container from an earlier creation, and a
        // view that already has a parent cannot be added again, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();  
        if (parent != null) {  
            parent.removeView(rootView);  
        }
        // Reloads on every view creation; index1 values 0..2 become the request values "1".."3".
        loadData1(index1+1+"");
		return rootView;
	}
	
	private int index1 = 0;// 0-2
	
	/**
	 * Fetches the statistics for the period string. When the response's result is 0, it redraws
	 * chart1 and animates it; other results and JSON errors leave the chart as it was.
	 */
	private void loadData1(String où) {
		
				new DataUtil().GoodsSalesVolStatistics(où,new TaskCallback() {
					
					@Override
					public void start() {
					
					}
					
					@Override
					public void processResp(String resp) {
				    JSONObject	object=JSonPrase.convert(resp, getActivity());
					
						try {
							if(object!=null && object.getInt("result")==0){
								
								JSONArray glst = object.getJSONObject("data").getJSONArray("_glst");
								
								String[] xValues =new String[glst.length()];
								float[] yValues =new float[glst.length()];
								
								for(int i=0;i<glst.length();i++){
									// Items are stored in reverse: with three items A, B, C the
									// arrays become [C, B, A], so the first response item gets the
									// last index.
									xValues[glst.length()-i-1]=glst.getJSONObject(i).getString("gdn");
									yValues[glst.length()-i-1]=Float.parseFloat(glst.getJSONObject(i).getString("svol"));
								}
								
								 setData(chart1, xValues, yValues);
								 // Bars grow along the value axis over 1500 ms.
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
	 * Binds names and values as a single bar data set; xValues and yValues must have the same
	 * length, and bar i is labelled by xValues[i].
	 */
	private void setData(HorizontalBarChart hchart,String[] xValues,float[] yValues){
		

		// With no items, the chart is cleared instead of being given an empty data set.
		if(xValues.length==0){
			hchart.clear();
			return;
		}
		ViewGroup.LayoutParams p = hchart.getLayoutParams();
		// Height is 35 density-scaled units per bar plus one spare row; 4 items at density 2 give
		// (4+1)*2*35 = 350 pixels.
		p.height=(int) (( xValues.length+1)*Configuration.DENSITY*35);
		hchart.setLayoutParams(p);

        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        ArrayList<String> xVals = new ArrayList<String>();

		for(int i=0;i<xValues.length;i++){
			// Names longer than 5 characters keep their first 5 plus "...", and this rewrites the
			// caller's array in place.
			if(xValues[i].length()>5){
				xValues[i] = xValues[i].substring(0, 5)+"...";
			}
			xVals.add(xValues[i]);
			
			yVals1.add(new BarEntry(yValues[i], i));
		}
        

        
        // create a dataset and give it a type
        BarDataSet set1 = new BarDataSet(yVals1,"");
        
        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(set1);
        
        // create a data object with the datasets
        BarData data = new BarData(xVals, dataSets);
        data.setValueTextSize(10f);
        
        // set data
        hchart.setData(data);
      
	}
	
	/**
	 * Gives buts[index] an orange background and white text and resets every other button to light
	 * grey with dark text; an index outside the array highlights none.
	 */
	private void setButtonBG(int index,Button[] buts){
		for(int i=0;i<buts.length;i++){
			if(index==i){
				buts[i].setBackgroundColor(0xFFFF4400);
				buts[i].setTextColor(0xffffffff);
			}else{
				buts[i].setBackgroundColor(0xFFF8F8F8);
				buts[i].setTextColor(0xFF222222);
			}
			
		}
		
	}
	
	
	protected void initListview(View view) {
		lay1_buts[0]=(Button) view.findViewById(R.id.lay1_button1);
		lay1_buts[1]=(Button) view.findViewById(R.id.lay1_button2);
		lay1_buts[2]=(Button) view.findViewById(R.id.lay1_button3);
		lay1_buts[0].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Tapping the period that is already selected does nothing, which avoids a
				// repeated request.
				if(index1==0)
				return;
				setButtonBG(0, lay1_buts);
				index1=0;
				loadData1(index1+1+"");
			}
		});
		lay1_buts[1].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(index1==1)
				return;
				setButtonBG(1, lay1_buts);
				index1=1;
				loadData1(index1+1+"");
			}
		});
		lay1_buts[2].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(index1==2)
				return;
				setButtonBG(2, lay1_buts);
				index1=2;
				loadData1(index1+1+"");
			}
		});
		// The initial highlight matches index1's starting value of 0.
		setButtonBG(0, lay1_buts);
        chart1 = (HorizontalBarChart) view.findViewById(R.id.chart1);
        chart1.setDoubleTapToZoomEnabled(false); //双击放大
        chart1.setDrawBarShadow(false);
        chart1.setDrawValueAboveBar(true);
        chart1.setFocusable(false);

        chart1.setDescription("");

        // The chart stops drawing value labels once more than 60 entries are visible.
        chart1.setMaxVisibleValueCount(60);

        // scaling can now only be done on x- and y-axis separately
        chart1.setPinchZoom(false);

         chart1.setDrawGridBackground(false);

        XAxis xl = chart1.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setDrawAxisLine(true);
        xl.setDrawGridLines(true);
        xl.setGridLineWidth(0.3f);

        YAxis yl = chart1.getAxisLeft();
        yl.setDrawAxisLine(true);
        yl.setDrawGridLines(true); 
        
        yl.setGridLineWidth(0.3f);
        
        

        YAxis yr = chart1.getAxisRight();
        yr.setDrawAxisLine(true);
        yr.setDrawGridLines(false);


        Legend l = chart1.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setFormSize(8f);
        l.setXEntrySpace(4f);


		
	}
}
