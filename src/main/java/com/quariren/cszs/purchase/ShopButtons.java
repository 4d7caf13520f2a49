/*
 * Turns the TextView children of the shop_buttons layout into a one-choice button group. Each
 * button is tagged with its position among the TextViews. A click shows that button white on
 * orange, dims the rest, then passes its index to onButtonsCLick for subclasses. setButtons needs
 * the fragment view to exist.
 */
package com.quariren.cszs.purchase;

import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quariren.cszs.R;

public class ShopButtons extends ShopInfoTop {

	/**
	 * Holds up to four buttons; a fifth TextView child would fall outside this array.
	 */
	protected TextView[] shop_button = new TextView[4];
	LinearLayout shop_button_lay;
	
	/**
	 * Hook for subclasses; it does nothing by default.
	 */
	protected  void onButtonsCLick(int index){};
	
	protected void setButtons(){
		shop_button_lay = (LinearLayout) getView().findViewById(R.id.shop_buttons);

		// j counts only TextViews, so other children are skipped and tags run 0, 1, 2 and so on.
		for (int i = 0, j = 0; i < shop_button_lay.getChildCount(); i ++) {
			
			if (shop_button_lay.getChildAt(i) instanceof TextView) {
				
				shop_button[j] = (TextView) shop_button_lay.getChildAt(i);
				shop_button[j].setTag(j);
				shop_button[j].setOnClickListener(new setClick());
				j++;
			}
		}
	}
	
	
	private class setClick implements OnClickListener{

		public void onClick(View v) {
			
			// The loop touches all four slots, so setButtons must have filled every one.
			for (int i = 0; i < shop_button.length; i++) {
				int index = (Integer) v.getTag();
				if (i == index) {
					shop_button[i].setTextColor(Color.WHITE);
					shop_button[i].setBackgroundColor(Color.rgb(255, 149, 1));
				} else {
					shop_button[i].setTextColor(Color.rgb(34, 34, 34));
					// same orange, fully transparent
					shop_button[i].setBackgroundColor(0x00FF9501);
				}
			}
			
			
			onButtonsCLick((Integer) v.getTag());
			
		 }
	} 



}
