/*
 * Checks where SplashActivity goes when no backend answers: the first start opens
 * FirstShowActivity and stores firstshow as 1, and a later start opens LoginActivity.
 */
package com.quariren.cszs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.user.LoginActivity;
import com.quariren.cszs.util.ShareUtil;
import com.zj.foot_city.FirstShowActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** S1: the start's routing. */
public class StartTest extends BackendTestBase {

	@Test
	public void withNoServerFirstRunShowsIntroThenLaterStartsShowLogin() throws Exception {
		// Binding port 0 takes a free port, and closing it straight away leaves a URL whose
		// connections are refused, so the start's request fails.
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		DataUtil.URL = "http://127.0.0.1:" + closed.getLocalPort() + "/cktx/service/";
		closed.close();

		SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
		settle();
		assertEquals(FirstShowActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1", ShareUtil.get("firstshow"));

		SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
		settle();
		assertEquals(LoginActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
	}
}
