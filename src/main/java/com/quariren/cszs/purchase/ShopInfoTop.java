/*
 * Base fragment that sizes the shop's top banner: initTop finds shop_top_lay and shop_top_img in
 * the fragment view, then sets the layout to full screen width and a quarter of that as its
 * height, so a width of 1080 gives 270. It must be called after the view exists.
 */
package com.quariren.cszs.purchase;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quariren.cszs.NormalFragment;
import com.quariren.cszs.R;
import com.quariren.cszs.config.Configuration;

public class ShopInfoTop extends NormalFragment{

	
	protected ImageView shop_top_img;
	protected RelativeLayout shop_top_lay;
	
	
	
	protected void initTop(){

		shop_top_lay = (RelativeLayout) getView().findViewById(R.id.shop_top_lay);
		shop_top_img = (ImageView) getView().findViewById(R.id.shop_top_img);
		shop_top_lay.setLayoutParams(new LinearLayout.LayoutParams(
				Configuration.SCWIDTH, Configuration.SCWIDTH/4));
		
	}
	
	
}
