/*
 * Logs a user in again without showing the login screen. It sends the username, the password and
 * the phone's device ID through DataUtil.Login, then parses the JSON reply in the callback. When
 * result is 0 it saves the credentials and city with ShareUtil, stores the session id and acc in
 * Configuration, and opens MainTabActivity. Any other result opens LoginActivity instead, and in
 * both cases the calling activity is finished 3000 ms later.
 */
package com.quariren.cszs.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.quariren.cszs.MainTabActivity;
import com.quariren.cszs.config.Configuration;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.user.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动登录
 *
 */
public class AutoLogin {
	public static void method(final String username, final String pwd,
			final Activity activity) {
		DataUtil req = new DataUtil();
		// start and fail are empty, so a request that fails leaves the calling activity where it
		// is with no navigation.
		req.Login(username, pwd, ((TelephonyManager) activity
				.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE))
				.getDeviceId(), "", new TaskCallback() {

			@Override
			public void start() {
			}

			@Override
			public void processResp(String resp) {
				try {
					JSONObject json = new JSONObject(resp);

					// Any result other than 0 counts as a failed login.
					if (json.getInt("result") == 0) {
						ShareUtil.set("login_username", username);
						ShareUtil.set("login_pwd", pwd);

						json = json.getJSONObject("data");

						Configuration.setSID(json.getString("sid"));
						json = json.getJSONObject("_mbi");
						Configuration.ACC = json.getString("acc");
						ShareUtil.set("city", json.getString("city"));

						activity.startActivity(new Intent(activity,
								MainTabActivity.class));
						// new Handler() binds to the current thread's Looper, so this callback
						// must run on a thread that has one.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								activity.finish();
							}
						}, 3000);
					} else {
						activity.startActivity(new Intent(activity,
								LoginActivity.class));
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								activity.finish();
							}
						}, 3000);
					}
				} catch (JSONException e) {
					// A malformed reply, or one missing sid, _mbi, acc or city, ends up here.
					// Values already saved before the failing key stay saved, and the caller is
					// not finished.
					activity.startActivity(new Intent(activity,
							LoginActivity.class));
				}
			}

			@Override
			public void fail() {
			}
		}, activity);
	}
}
