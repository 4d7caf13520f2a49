package com.zj.foot_city;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quariren.cszs.App;
import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.user.LoginActivity;
import com.quariren.cszs.util.AutoLogin;
import com.quariren.cszs.util.ShareUtil;

/**
 * Start-up ad. Shows the image of extra "url" for the seconds in extra "time" (3 when it is missing
 * or not a number), or until the user taps skip, then routes on as SplashActivity does after its
 * ad: login if no username is stored, otherwise auto-login.
 */
public class ADActivity extends BaseActivity {

	private static final int DEFAULT_SECONDS = 3;

	ImageView img;
	TextView skip;
	private Handler handler = new Handler();
	private boolean routed = false;

	private Runnable goOn = new Runnable() {
		@Override
		public void run() {
			route();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad);
		img = (ImageView) findViewById(R.id.img);
		skip = (TextView) findViewById(R.id.skip);

		String url = getIntent().getStringExtra("url");
		if (url != null && !url.equals("")) {
			App.get().display(img, url);
		}

		skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.removeCallbacks(goOn);
				route();
			}
		});

		handler.postDelayed(goOn, seconds(getIntent().getStringExtra("time")) * 1000L);
	}

	private int seconds(String time) {
		try {
			int s = Integer.parseInt(time.trim());
			return s > 0 ? s : DEFAULT_SECONDS;
		} catch (Exception e) {
			return DEFAULT_SECONDS;
		}
	}

	/** Runs once: the login screen, or auto-login with the stored account, as SplashActivity does. */
	private void route() {
		if (routed) {
			return;
		}
		routed = true;
		if (ShareUtil.get("login_username").equals("")) {
			startActivity(new Intent(ADActivity.this, LoginActivity.class));
			finish();
		} else {
			// AutoLogin finishes this screen once the login reply arrives.
			AutoLogin.method(ShareUtil.get("login_username"), ShareUtil.get("login_pwd"), ADActivity.this);
		}
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(goOn);
		super.onDestroy();
	}
}
