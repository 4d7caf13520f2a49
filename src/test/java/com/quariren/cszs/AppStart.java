package com.quariren.cszs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.quariren.cszs.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the program the way its host does (not a test; run it with `mvn test -Dtest=AppStart`):
 * SplashActivity against the backend stand-in on a fresh install, through the intro and the login
 * with the seeded account to the main tabs, printing each screen it passes through.
 */
public class AppStart extends BackendTestBase {

	@Test
	public void start() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		Activity screen = show(Robolectric.buildActivity(SplashActivity.class).setup().get());
		while (!(screen instanceof MainTabActivity)) {
			if (screen instanceof com.zj.foot_city.FirstShowActivity)
				screen.findViewById(R.id.start).performClick();
			if (screen instanceof LoginActivity) {
				((EditText) screen.findViewById(R.id.phone)).setText("13800138000");
				((EditText) screen.findViewById(R.id.password)).setText("123456");
				((LoginActivity) screen).onViewClick(null);
			}
			settle();
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next == null)
				throw new IllegalStateException("stopped at " + screen.getClass().getName());
			screen = show(Robolectric.buildActivity(activityClass(next), next).setup().get());
		}
		System.out.println("tabs: 订单 促销 商品 资讯 我的, open: " + ((MainTabActivity) screen).mTabHost.getCurrentTabTag());
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent i) {
		try {
			return (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private Activity show(Activity a) {
		settle();
		TextView title = (TextView) a.findViewById(R.id.top_text);
		System.out.println("screen: " + a.getClass().getSimpleName() + (title != null ? "  「" + title.getText() + "」" : ""));
		return a;
	}
}
