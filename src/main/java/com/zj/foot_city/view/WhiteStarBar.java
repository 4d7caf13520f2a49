/*
 * Read-only five-star rating inflated from star_bar_white, with the same fill rule as StarBar but
 * using the star_m1, star_m2 and star_m3 drawables. setRating paints whole stars, then one half
 * star when there is a fractional part. The constructor shows zero stars.
 */
package com.zj.foot_city.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quariren.cszs.R;

public class WhiteStarBar extends FrameLayout {

	private TextView[] tvs = new TextView[5]; // 五颗星星布局数组
	private TextView tv_s1;
	private TextView tv_s2;
	private TextView tv_s3;
	private TextView tv_s4;
	private TextView tv_s5;

	public WhiteStarBar(Context context) {
		this(context, null);
	}

	public WhiteStarBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.star_bar_white, this, true); // 引用布局文件

		tv_s1 = (TextView) findViewById(R.id.tv_s1);
		tv_s2 = (TextView) findViewById(R.id.tv_s2);
		tv_s3 = (TextView) findViewById(R.id.tv_s3);
		tv_s4 = (TextView) findViewById(R.id.tv_s4);
		tv_s5 = (TextView) findViewById(R.id.tv_s5);
		tvs[0] = tv_s1;
		tvs[1] = tv_s2;
		tvs[2] = tv_s3;
		tvs[3] = tv_s4;
		tvs[4] = tv_s5;

		setRating(0); // 默认0颗星星
	}

	@SuppressWarnings("unused")
	public void setRating(float starRating) {
		
		// Example: a rating of 4.2 gives ti = 4. Stars 0 to 3 get star_m1 and star 4 gets star_m3,
		// and then star 4 becomes star_m2 because 0.2 is left over.
		int ti = (int) starRating;
		for (int i = 0; i < 5; i++) {
			if (i < ti) {
				tvs[i].setBackgroundResource(R.drawable.star_m1);
			} else {
				tvs[i].setBackgroundResource(R.drawable.star_m3);
			}
		}
		if(starRating - ti != 0){
			tvs[ti].setBackgroundResource(R.drawable.star_m2);			
		}
	}
	
}
