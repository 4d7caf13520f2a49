/*
 * Lets the user set a rating by tapping one of five stars inflated from star_bar_for_apprise. Each
 * star is registered with this view as its click listener. onClick turns the tapped star's id into
 * a value from 1 to 5 and passes it to setRating, which stores it in rate and repaints the stars.
 * The constructor starts at zero, and getRate reads back the last value set, whether it came from
 * a tap or from code.
 */
package com.zj.foot_city.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quariren.cszs.R;

public class StarBarForApprise extends FrameLayout implements View.OnClickListener{

	private TextView[] tvs = new TextView[5]; // 五颗星星布局数组
	private TextView tv_s1;
	private TextView tv_s2;
	private TextView tv_s3;
	private TextView tv_s4;
	private TextView tv_s5;
	/**
	 * Last value given to setRating; it starts at 0 until the user taps or code sets it.
	 */
	private int rate = 0 ;

	public StarBarForApprise(Context context) {
		this(context, null);
	}
	
	public int getRate() {
		return rate;
	}

	public StarBarForApprise(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.star_bar_for_apprise, this, true); // 引用布局文件

		tv_s1 = (TextView) findViewById(R.id.tv_s1);
		tv_s2 = (TextView) findViewById(R.id.tv_s2);
		tv_s3 = (TextView) findViewById(R.id.tv_s3);
		tv_s4 = (TextView) findViewById(R.id.tv_s4);
		tv_s5 = (TextView) findViewById(R.id.tv_s5);
		
		tv_s1.setOnClickListener(this);
		tv_s2.setOnClickListener(this);
		tv_s3.setOnClickListener(this);
		tv_s4.setOnClickListener(this);
		tv_s5.setOnClickListener(this);
		
		tvs[0] = tv_s1;
		tvs[1] = tv_s2;
		tvs[2] = tv_s3;
		tvs[3] = tv_s4;
		tvs[4] = tv_s5;

		setRating(0); // 默认0颗星星
	}

	@SuppressWarnings("unused")
	public void setRating(int starRating) {
		// The value is stored before repainting, so getRate reflects even values set directly from
		// code.
		rate = starRating;
		int ti = (int) starRating;
		for (int i = 0; i < 5; i++) {
			// Whole-number scale: a rating of 2 paints stars 0 and 1 with star_m7 and the other
			// three with star_m9.
			if (i < ti) {
				tvs[i].setBackgroundResource(R.drawable.star_m7);
			} else {
				tvs[i].setBackgroundResource(R.drawable.star_m9);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Tapping star n sets the rating to n; any other id leaves it unchanged.
		switch (v.getId()) {
		case R.id.tv_s1:
			setRating(1);
			break;
		case R.id.tv_s2:
			setRating(2);
			break;
		case R.id.tv_s3:
			setRating(3);
			break;
		case R.id.tv_s4:
			setRating(4);
			break;
		case R.id.tv_s5:
			setRating(5);
			break;
		default:
			break;
		}
	}
	
	
}
