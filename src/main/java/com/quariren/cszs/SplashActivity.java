/*
 * Launch screen that decides where the user goes. With a stored SID it goes straight to
 * MainTabActivity. Otherwise it requests app config (splash image URL and time, about text, phone,
 * guide) and the corner icon list. After a fixed 3-second wait it picks the next screen from
 * whatever has arrived by then.
 */
package com.quariren.cszs;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import com.quariren.cszs.config.Configuration;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.user.LoginActivity;
import com.quariren.cszs.util.AutoLogin;
import com.quariren.cszs.util.ShareUtil;
import com.zj.foot_city.ADActivity;
import com.zj.foot_city.FirstShowActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
	String imgURL;
	String time;
	ImageView img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-empty SID means a session is kept; App.exit blanks it.
		if (!Configuration.getSID().equals("")) {
			startActivity(new Intent(this, MainTabActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.splash);
		img = (ImageView) findViewById(R.id.img);
		new DataUtil().getConfig4App(ShareUtil.get("city"), new TaskCallback() {
			
			@Override
			public void start() {
				
			}
			
			@Override
			public void processResp(String resp) {
				JSONObject jobj;
				try {
					jobj = new JSONObject(resp);
					if (jobj.getInt("result") == 0) {
						jobj = jobj.getJSONObject("data");
						SplashActivity.this.imgURL = jobj.getString("rsurl");
						SplashActivity.this.time = jobj.getString("rst");
						Configuration.ABOUT_US = jobj.getString("about");
						Configuration.servicetel = jobj.getString("servicetel");
						Configuration.GUIDE = jobj.getString("hurl");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void fail() {
				
			}
		}, this);
		loading();
		GetCornerImgList();
	}

	private void GetCornerImgList() {
		new DataUtil().GetCornerImgList(new TaskCallback() {
			
			@Override
			public void start() {
				
			}
			
			@Override
			public void processResp(String resp) {
				try {
					JSONObject jobj = new JSONObject(resp);
					if (jobj.getInt("result") == 0) {
						JSONArray jarr = jobj.getJSONObject("data").getJSONArray("_clst");
						for(int i = 0;i<jarr.length(); i++){
							// Fills the shared ICONLIST with each entry's code and url.
							Configuration.ICONLIST.put(jarr.getJSONObject(i).getString("code"), jarr.getJSONObject(i).getString("url"));
						}
					}
				} catch (JSONException e) {
				}
			}
			
			@Override
			public void fail() {
				
			}
		}, this);
	}

	public void loading() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// The config request races this delay. If it has not answered within 3
					// seconds, imgURL is still null and the ad screen is skipped.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Order: a first run shows FirstShowActivity once, with the flag set before
				// navigating. Next comes the ad if config supplied one, then login if no username
				// is stored. Otherwise AutoLogin runs with the stored credentials, and only that
				// branch leaves this activity unfinished here.
				if (ShareUtil.get("firstshow").equals("")) {
					ShareUtil.set("firstshow", "1");
					startActivity(new Intent(SplashActivity.this, FirstShowActivity.class));
					finish();
				} else if (imgURL != null && !imgURL.equals("")) {
					Intent intent = new Intent(SplashActivity.this, ADActivity.class);
					intent.putExtra("url", imgURL);
					intent.putExtra("time", time);
					startActivity(intent);
					finish();
				} else if (ShareUtil.get("login_username").equals("")) {
					startActivity(new Intent(SplashActivity.this, LoginActivity.class));
					finish();
				} else {
					AutoLogin.method(ShareUtil.get("login_username"), ShareUtil.get("login_pwd"), SplashActivity.this);
				}
			}

		}.execute();
	}
}
