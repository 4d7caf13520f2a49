/*
 * Holds two groups of helpers. showShare configures a ShareSDK OnekeyShare dialog with a title,
 * text, link, image and the app name as site and logo label, then shows it. The other methods read
 * and write strings in the app's "configuration" SharedPreferences file. bind and getBinder use
 * the fixed key "name", while set and get take any key. Both readers return "" when the key is
 * absent.
 */
package com.quariren.cszs.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.quariren.cszs.App;
import com.quariren.cszs.R;

public class ShareUtil {
	public static void showShare(Activity context, String title, String text,
			String url, String imageUrl) {
		// Because silent is true, setSilent receives false.
		boolean silent = true;
		OnekeyShare oks = new OnekeyShare();
		oks.setSilent(!silent);
		// 令编辑页面显示为Dialog模式
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		oks.setDialogMode();
		// 允许使用网页分享时跳过授权
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle(title);
		oks.setTitleUrl(url);
		// text是分享文本
		oks.setText(text);
		oks.setImageUrl(imageUrl);
		oks.setUrl(url);
		// comment是我对这条分享的评论
		oks.setComment("分享");
		// site是分享此内容的网站名称
		oks.setSite(context.getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(url);

		// The venue fields reuse the app name and the share text.
		oks.setVenueName(context.getString(R.string.app_name));
		oks.setVenueDescription(text);
		// 定制分享平台
		Bitmap enableLogo = BitmapFactory.decodeResource(context
				.getResources(), R.drawable.ic_launcher);
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
			}
		};
		String label = context.getString(R.string.app_name);
		oks.setCustomerLogo(enableLogo, label, listener);
		oks.show(context);
	}
	
	/**
	 * Writes under key "name", so bind(x) and set("name", x) overwrite the same entry.
	 */
	public static void bind(String mac){
		App app = App.get();
		String spFileName = "configuration";
		SharedPreferences settings = (SharedPreferences) app
				.getSharedPreferences(spFileName, 0);
		SharedPreferences.Editor ed = settings.edit();
		ed.putString("name", mac);
		// commit writes to disk synchronously before returning; its boolean result is ignored.
		ed.commit();
	}
	
	public static String getBinder(){
		App app = App.get();
		String spFileName = "configuration";
		SharedPreferences settings = (SharedPreferences) app
				.getSharedPreferences(spFileName, 0);
		// An unbound device yields "" rather than null.
		String name = settings.getString("name", "");
		return name;
	}
	
	public static void set(String key,String value){
		App app = App.get();
		String spFileName = "configuration";
		SharedPreferences settings = (SharedPreferences) app
				.getSharedPreferences(spFileName, 0);
		SharedPreferences.Editor ed = settings.edit();
		ed.putString(key, value);
		ed.commit();
	}
	
	public static String get(String key){
		App app = App.get();
		String spFileName = "configuration";
		SharedPreferences settings = (SharedPreferences) app
				.getSharedPreferences(spFileName, 0);
		String name = settings.getString(key, "");
		return name;
	}
	

}
