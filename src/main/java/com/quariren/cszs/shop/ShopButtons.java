/*
 * Collects the TextView children of the R.id.shop_buttons layout into shop_button, tags each with
 * its position and gives all of them one click listener. That listener recolors the buttons and
 * then passes the tapped position to onButtonsCLick. setButtons calls getView(), so it must run
 * after the fragment's view exists.
 */
package com.quariren.cszs.shop;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quariren.cszs.R;

public class ShopButtons extends ShopInfoTop {
	LinearLayout shop_button_lay;
	protected TextView shop_button[] = new TextView[6];

	/**
	 * Empty hook that subclasses override to react to the tapped button's index.
	 */
	protected void onButtonsCLick(int index) {

	}

	protected void setButtons() {
		shop_button_lay = (LinearLayout) getView().findViewById(
				R.id.shop_buttons);
		int j = 0;
		for (int i = 0; i < shop_button_lay.getChildCount(); i++) {
			if (shop_button_lay.getChildAt(i) instanceof TextView) {
				shop_button[j] = (TextView) shop_button_lay.getChildAt(i);
				// The tag counts only TextView children, so non-TextView children are skipped.
				// onClick reads this tag back to find the button.
				shop_button[j].setTag(j);
				shop_button[j].setOnClickListener(new setClick());
				j++;
			}
		}
	}

	private class setClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			for (int i = 0; i < 4; i++) {
				int index = (Integer) v.getTag();
				if (i == index) {
					shop_button[i].setTextColor(Color.WHITE);
					shop_button[i].setBackgroundColor(0xFFFF9501);
				} else {
					shop_button[i].setTextColor(0xFF222222);
					shop_button[i].setBackgroundColor(0xFF9501);
				}
			}

			onButtonsCLick((Integer) v.getTag());
		}
	}

}
