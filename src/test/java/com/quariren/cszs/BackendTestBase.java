package com.quariren.cszs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import com.quariren.cszs.config.Configuration;
import com.quariren.cszs.data.DataUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import backend.BackendServer;
import backend.Store;

/** Starts the backend stand-in on 127.0.0.1 and points the app's DataUtil at it; runs the app's tasks. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {

	protected BackendServer server;
	protected PausedExecutorService executor;

	@Before
	public void startBackend() throws Exception {
		server = new BackendServer(Store.load());
		int port = server.start("127.0.0.1", 0);
		DataUtil.BASE_URL = "http://127.0.0.1:" + port;
		DataUtil.URL = DataUtil.BASE_URL + "/cktx/service/";
		Configuration.ACC = "";
		executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
	}

	@After
	public void stopBackend() {
		server.stop();
		executor.shutdownNow();
	}

	/** Runs every pending background task (real HTTP included) and the main-thread work they post, until none is left. */
	protected void settle() {
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (executor.runAll() > 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A session for the seeded merchant, stored as LoginActivity stores it. */
	protected void loginSession() throws Exception {
		Configuration.setSID(server.store.openSession(server.store.find("merchants", "acc", "13800138000")));
		Configuration.ACC = "13800138000";
	}

	/** What the backend stand-in answers for a URL the app was given (a page, or a picture's bytes read as text). */
	protected static String read(Object url) throws Exception {
		try (java.util.Scanner in = new java.util.Scanner(new java.net.URL((String) url).openStream(), "UTF-8")) {
			return in.useDelimiter("\\A").next();
		}
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Pulls the list down (refresh) or up (next page) as the user's drag does: through the listener the screen set. */
	protected <T extends View> void pull(PullToRefreshBase<T> ptr, boolean down) throws Exception {
		org.junit.Assert.assertTrue("that pull is switched off", down ? ptr.getMode().showHeaderLoadingLayout() : ptr.getMode().showFooterLoadingLayout());
		java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		@SuppressWarnings("unchecked")
		PullToRefreshBase.OnRefreshListener2<T> l = (PullToRefreshBase.OnRefreshListener2<T>) f.get(ptr);
		if (down)
			l.onPullDownToRefresh(ptr);
		else
			l.onPullUpToRefresh(ptr);
		settle();
	}

	/** The screen the activity started last, built and resumed. */
	protected <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertNotNull("no screen started from " + from, intent);
		org.junit.Assert.assertEquals(cls.getName(), intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return a;
	}

	/** The content of the popup window shown last. */
	protected static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}
}
