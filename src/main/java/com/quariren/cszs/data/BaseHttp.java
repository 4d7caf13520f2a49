package com.quariren.cszs.data;

import android.app.Activity;

import com.quariren.cszs.App;
import com.quariren.cszs.config.Configuration;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseHttp {

	Activity activity;
	/**
	 * Every instance shares this pool, so at most three requests run at once and the rest wait in
	 * a queue.
	 */
	private static ExecutorService LIMITED_TASK_EXECUTOR = Executors
			.newFixedThreadPool(3);

	private BaseHttp(Activity mActivity) {
		this.activity = mActivity;
	}
	
	/**
	 * Each call makes a new instance bound to the given activity; it is not kept in a static
	 * reference.
	 */
	public static BaseHttp get(Activity mActivity)
	{
		return new BaseHttp(mActivity);
	}

	/**
	 * http发送请求
	 * 
	 * @param url
	 *            http地址
	 * @param obj
	 *            请求参数
	 * @param callback
	 *            回调函数
	 */
	public void post(String url, Map<String, String> obj, TaskCallback callback) {
		// Defaults are added only for keys the caller left unset, and the caller's map is changed
		// in place. A null map is passed on unchanged.
		if (obj != null) {
			if (obj.get("acc") == null)
				obj.put("acc", Configuration.ACC);
			if (obj.get("sid") == null)
				obj.put("sid", Configuration.getSID());
			if (obj.get("appv") == null)
				obj.put("appv", App.getAppVersionName());
			if (obj.get("apptp") == null)
				obj.put("apptp", "5");
			if (obj.get("dt") == null)
				obj.put("dt", Configuration.DT);
			if (obj.get("city") == null)
				obj.put("city", Configuration.CURRENTCITY);
		}
		HttpTask task = new HttpTask(callback,activity);
		task.executeOnExecutor(LIMITED_TASK_EXECUTOR, url, obj);
	}
	
}
