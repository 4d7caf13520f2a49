/*
 * Builds the header of the shop screens. initTop looks up the top layout and image in the
 * fragment's view, then sizes the layout to the full Configuration.SCWIDTH wide and a quarter of
 * that high.
 */
package com.quariren.cszs.shop;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quariren.cszs.NormalFragment;
import com.quariren.cszs.R;
import com.quariren.cszs.config.Configuration;

public class ShopInfoTop extends NormalFragment {
	RelativeLayout shop_top_lay;
	protected ImageView shop_top_img;

	protected void initTop() {
		shop_top_lay = (RelativeLayout) getView().findViewById(
				R.id.shop_top_lay);
		shop_top_img = (ImageView) getView().findViewById(R.id.shop_top_img);
		// Example: SCWIDTH 1080 gives a 1080 by 270 header.
		shop_top_lay.setLayoutParams(new LinearLayout.LayoutParams(
				Configuration.SCWIDTH, Configuration.SCWIDTH / 4));
	}
}
