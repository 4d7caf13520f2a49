/*
 * Checks MainTabActivity against the local backend. A logged-in start opens on the 我的 tab, and
 * each of the five tags holds its own fragment. Two Back presses end the process and clear the
 * session, and a reply for an unknown session sends the user to LoginActivity. Each test begins
 * with open().
 */
package com.quariren.cszs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.quariren.cszs.config.Configuration;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.information.InformationFragment;
import com.quariren.cszs.my.My;
import com.quariren.cszs.order.OrderFragment;
import com.quariren.cszs.shop.ActivityFragment;
import com.quariren.cszs.shop.MainFragment;
import com.quariren.cszs.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** S5 and S6: the five tabs, Back twice, and the replies every screen shares (result 2). */
public class MainTabTest extends BackendTestBase {

	/**
	 * The session is stored before the activity is built, so the screen's first requests carry it;
	 * settle lets them answer before any check runs.
	 */
	MainTabActivity open() throws Exception {
		loginSession();
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		settle();
		return main;
	}

	@Test
	public void opensOnMyAndEachOfTheFiveTabsShowsItsScreen() throws Exception {
		MainTabActivity main = open();
		assertEquals("我的", main.mTabHost.getCurrentTabTag());
		// These are parallel arrays in tab order: setCurrentTab(i) must open the fragment tagged
		// tags[i], whose type is screens[i].
		String[] tags = { "订单", "促销", "商品", "资讯", "我的" };
		Class<?>[] screens = { OrderFragment.class, ActivityFragment.class, MainFragment.class, InformationFragment.class, My.class };
		for (int i = 0; i < tags.length; i++) {
			main.mTabHost.setCurrentTab(i);
			settle();
			Fragment f = main.getSupportFragmentManager().findFragmentByTag(tags[i]);
			assertTrue(tags[i], screens[i].isInstance(f));
			assertNotNull(tags[i], f.getView());
			assertTrue(tags[i], f.getView().isShown());
		}
	}

	@Test
	public void backTwiceEndsTheAppAndDropsTheSession() throws Exception {
		MainTabActivity main = open();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
		assertTrue(!main.isFinishing());
		SecurityManager before = System.getSecurityManager();
		// Every permission is let through, but checkExit throws a SecurityException that carries
		// the status. This makes System.exit catchable, so the JVM running the tests survives the
		// second Back.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			fail("the second Back within 5 s ends the process");
		} catch (SecurityException expected) {
			assertEquals("exit 0", expected.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// Both checks can pass only because the activity is finished and the session cleared
		// before System.exit is called.
		assertTrue(main.isFinishing());
		assertEquals("", Configuration.getSID());
	}

	@Test
	public void anUnknownSessionSendsTheUserToLogInAgain() throws Exception {
		MainTabActivity main = open();
		Configuration.setSID("expired");
		// A one-element array lets the anonymous callback record that it ran, since it can only
		// capture effectively final locals.
		final boolean[] answered = { false };
		new DataUtil().PayNotify("1", "0", new TaskCallback() {
			public void start() {
			}

			public void processResp(String resp) {
				answered[0] = true;
			}

			public void fail() {
				answered[0] = true;
			}
		}, main);
		settle();
		assertTrue("the screen's own callback is skipped", !answered[0]);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertEquals("", Configuration.getSID());
	}
}
