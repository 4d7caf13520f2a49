/*
 * Application subclass that keeps the one process-wide instance, sets up the image loader and the
 * ActiveAndroid database at start, and tracks activities so the app can be shut down in one call.
 * onCreate must run initImageLoader before intImageUtil. The first configures the shared
 * ImageLoader singleton. The second stores that singleton and the default display options in the
 * fields that display, loadImage and clearCache use. Activities deriving from BaseActivity
 * register through addActivity. exit clears the stored SID, finishes each registered activity,
 * then ends the process.
 */
package com.quariren.cszs;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.activeandroid.ActiveAndroid;
import com.quariren.cszs.config.Configuration;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.LinkedList;
import java.util.List;

public class App extends Application {
	
	/**
	 * Set in onCreate. Until then get() returns null, and getAppVersionName's lookup throws and
	 * yields an empty string.
	 */
	private static App app;

	/*** ImageLoader配置属性 ***/
	public DisplayImageOptions options;
	public ImageLoader imageLoader;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;

		initImageLoader(this);
		intImageUtil();
		ActiveAndroid.initialize(this);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		
		ActiveAndroid.dispose();
	}
	
	public static App get() {
		return app;
	}

	/**
	 * Activities are only ever added, never removed, so finished ones stay referenced until exit
	 * finishes them in insertion order.
	 */
	private List<Activity> mList = new LinkedList<Activity>();

	public void addActivity(Activity activity) {

		mList.add(activity);
	}

	public void exit() {
		// The SID is blanked first so that the next launch finds no session; SplashActivity checks
		// for an empty SID.
		Configuration.setSID("");
		try {
			for (Activity activity : mList) {
				if (activity != null)
					activity.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// System.exit sits in finally so the process ends even if finishing an activity
			// throws.
			System.exit(0);
		}
	}

	private void intImageUtil() {

		imageLoader = ImageLoader.getInstance();

		// Failed loads show lit_img. Images are scaled exactly to the view, decoded as RGB_565 at
		// 2 bytes per pixel instead of 4, and cached on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.lit_img)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).build();

	}

	public void initImageLoader(Context context) {
		// The memory cache is an LRU of 20 MB (20*1024*1024 = 20,971,520 bytes). The disk cache is
		// capped at 200 MB and 1000 files named by URL hash. Three loader threads take tasks
		// first-in first-out.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.memoryCacheExtraOptions(480, 800)
				.diskCacheExtraOptions(480, 800, null).threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(20 * 1024 * 1024))
				.memoryCacheSize(20 * 1024 * 1024)
				.memoryCacheSizePercentage(50)
				.diskCacheSize(200 * 1024 * 1024)
				.diskCacheFileCount(1000)
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(context))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Relies on intImageUtil having set imageLoader and options, so every view gets the fallback
	 * drawable and exact scaling.
	 */
	public void display(ImageView imgview, String url) {

		imageLoader.displayImage(url, imgview, options);
	}

	public void clearCache() {

		imageLoader.clearMemoryCache();
		imageLoader.clearDiskCache();

	}

	public void loadImage(String url, ImageLoadingListener listener) {
		imageLoader.loadImage(url, listener);
	}

	/**
	 * Returns the package versionCode as a string, so versionCode 12 gives "12". It returns an
	 * empty string if the lookup throws.
	 */
	public static String getAppVersionName() {
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = app.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(app.getPackageName(), 0);
			versionName = "" + pi.versionCode;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
		}
		return versionName;
	}
}
