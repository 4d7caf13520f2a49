/*
 * Binds order-confirmation rows grouped by shop id "spid": the first row of a group shows the shop
 * header and the last shows the group footer, so each shop's rows are meant to be consecutive.
 * Tapping the invoice-title or remark row opens SetTextActivity for a result with request code 1
 * or 2 and the row position. Results go back to the Activity passed as context, which for the time
 * picker must also be a FragmentActivity. A picked delivery time is written as "arvtime" into
 * every row of the tapped row's shop, and the list is redrawn.
 */
package com.quariren.cszs.shopingcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.quariren.cszs.R;
import com.quariren.cszs.adapter.MyBaseAdapter;
import com.quariren.cszs.config.Configuration;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class OrderForSubmitAdapter extends MyBaseAdapter  {

	 /**
	  * Kept so the listeners and group lookups can read and edit the row maps.
	  */
	 List<Map<String, Object>> data;
	 Context context;
	 
	public OrderForSubmitAdapter(Context context, List<Map<String, Object>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.data=data;
		this.context=context;
	}

	@Override
	public void iniview(View view, final int position, final List<? extends Map<String, ?>> data) {
		LinearLayout title_lay=(LinearLayout) view.findViewById(R.id.title_lay);
		LinearLayout bottom_lay=(LinearLayout) view.findViewById(R.id.bottom_lay);
		LinearLayout fptt_lay=(LinearLayout) view.findViewById(R.id.fptt_lay);
		LinearLayout time_lay=(LinearLayout) view.findViewById(R.id.time_lay);
		TextView cx=(TextView) view.findViewById(R.id.cx);
		// "cx" holds HTML text, rendered with Html.fromHtml.
		cx.setText(Html.fromHtml((String)data.get(position).get("cx")));
		time_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens at the current time and allows no earlier date; the listener
				// remembers which row was tapped.
				new SlideDateTimePicker.Builder(((FragmentActivity)context).getSupportFragmentManager())
		         .setListener(new MySlideDateTimeListener(position))
		         .setInitialDate(new Date())
		         .setMinDate(new Date())
		         .build()
		         .show();
			}
		});
		
		fptt_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, SetTextActivity.class);
				intent.putExtra("position", position);
				// Type 1 makes SetTextActivity ask for an invoice title, type 2 for a remark.
				intent.putExtra("type", 1);
				((Activity)context).startActivityForResult(intent, 1);
			}
		});
		LinearLayout bz_lay=(LinearLayout) view.findViewById(R.id.bz_lay);
		bz_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, SetTextActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("type", 2);
				((Activity)context).startActivityForResult(intent,2);
			}
		});
		
		LinearLayout dyq_lay=(LinearLayout) view.findViewById(R.id.dyq_lay);
		// The coupon row is always hidden, so its click listener cannot be reached by a tap.
		dyq_lay.setVisibility(View.GONE);
		dyq_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, ChooseDYQActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("resp", (String)data.get(position).get("_cplst"));
				((Activity)context).startActivityForResult(intent,3);
			}
		});
		
		// The header shows only on the first row with this spid; the first list row gets no top
		// padding, others 10 dp scaled by Configuration.DENSITY, e.g. density 2 gives 20 px.
		if(getPositionForSection((String)data.get(position).get("spid"))==position){
			title_lay.setVisibility(View.VISIBLE);
			if (position==0) {
				title_lay.setPadding(0, 0, 0, 0);
			}else{
				title_lay.setPadding(0, (int)(10*Configuration.DENSITY), 0, 0);
			}
		}else{
			title_lay.setVisibility(View.GONE);
		}
		// The footer shows only on the last row with this spid.
		if(getPositionForLast((String)data.get(position).get("spid"))==position){
			bottom_lay.setVisibility(View.VISIBLE);
		}else{
			bottom_lay.setVisibility(View.GONE);
		}
	}

	private void myNotify() {
		notifyDataSetChanged();
	}
	
	/**
	 * Minute precision, 24-hour clock, year first.
	 */
	private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	class MySlideDateTimeListener extends SlideDateTimeListener{
		int index;
		public MySlideDateTimeListener(int index){
			this.index=index;
		}
		
        @Override
        public void onDateTimeSet(Date date)
        {
        	// Every row sharing the tapped row's shop gets the same time.
        	String spid=(String)data.get(index).get("spid");
        	for (Map<String, Object> tm : data) {
        		if (tm.get("spid").equals(spid)) {
        			tm.put("arvtime", mFormatter.format(date));
				}
			}
        	notifyDataSetChanged();
        }
 
        @Override
        public void onDateTimeCancel()
        {
        }
    }
	
	/**
	 * Linear scan that returns the first index with this spid, or -1; each bound row scans the
	 * list, so binding all rows costs quadratic time.
	 */
	public int getPositionForSection(String id) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = (String) data.get(i).get("spid");
			if (id.equals(sortStr)) {
				return i;
			}
		}
		return -1;
	}
	
	
	/**
	 * Keeps overwriting the index and so returns the last match, or -1.
	 */
	public int getPositionForLast(String id) {
		int index=-1;
		for (int i = 0; i < getCount(); i++) {
			String sortStr = (String) data.get(i).get("spid");
			if (id.equals(sortStr)) {
				index=i;
			}
		}
		return index;
	}
	
}
