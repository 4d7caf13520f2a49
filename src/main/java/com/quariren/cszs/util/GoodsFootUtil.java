/*
 * Sets small status icons on a list-item view. One is a level badge whose image URL is looked up
 * in Configuration.ICONLIST and loaded with ImageLoader. The other is a shop or goods state icon
 * shown only when the map's status or state is present and not "1". Each method finds its
 * ImageView by id, so the view passed in must contain that id.
 */
package com.quariren.cszs.util;

import android.view.View;
import android.widget.ImageView;

import com.quariren.cszs.R;
import com.quariren.cszs.config.Configuration;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

/***
 * 角标展现工具
 * 
 */
public class GoodsFootUtil {
	/**设置等级角标*/
	public static void set(final View view, Object object) {
		ImageView iv = (ImageView) view.findViewById(R.id.icon_jb);
		if (object == null)
			iv.setVisibility(View.GONE);
		// This lookup alone decides the final visibility: no entry hides the badge, and any entry
		// shows it and loads that value as the image.
		if (Configuration.ICONLIST.get(object) == null)
			iv.setVisibility(View.GONE);
		else {
			iv.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(Configuration.ICONLIST.get(object), iv);
		}
	}
	/**设置店铺状态*/
	public static void setShopState(final View view, final Map<String, ?> map){
		ImageView iv = (ImageView) view.findViewById(R.id.state_icon);
		Object status = map.get("status");
		if (status == null){
			iv.setVisibility(View.GONE);
		}else if(status.equals("1")){
			iv.setVisibility(View.GONE);
		}else{
			iv.setVisibility(View.VISIBLE);
			iv.setBackgroundResource(R.drawable.bg_sell7);
		}
	}
	/**设置货品状态*/
	public static void setGoodsState(final View view, final Map<String, ?> map){
		ImageView iv = (ImageView) view.findViewById(R.id.state_icon);
		Object state = map.get("state");
		if (state == null){
			iv.setVisibility(View.GONE);
		}else if(state.equals("1")){
			iv.setVisibility(View.GONE);
		}else{
			iv.setVisibility(View.VISIBLE);
			iv.setBackgroundResource(R.drawable.bg_sell2);
		}
	}
}
