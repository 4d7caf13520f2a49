/*
 * Tests the splash routing, password and SMS-code login, registration and the two-step password
 * reset against BackendServer, whose account calls are in AccountEndpoints. Each test starts from
 * device(), which grants the phone-state permission and sets a fixed device id; AccountEndpoints
 * lets a password login through without a code only when that id is among the account's known
 * devices. Codes are read back from the store's smsCodes map, which keeps the last code sent to
 * each phone until one is used. Screens are reached through the intent each activity started last,
 * via assertStarted() or next().
 */
package com.quariren.cszs.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.quariren.cszs.BackendTestBase;
import com.quariren.cszs.MainTabActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.SplashActivity;
import com.quariren.cszs.config.Configuration;
import com.quariren.cszs.util.ShareUtil;
import com.zj.foot_city.ADActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** S1–S4: start routing with a server, log in, the SMS-code login, register, reset the password. */
public class AccountTest extends BackendTestBase {

	static final String PHONE = "13800138000";

	@Before
	public void device() {
		// Granted so the app may read the device id set below through TelephonyManager.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		setDevice("860000000000001");
		ShareUtil.set("firstshow", "1");
	}

	/**
	 * An id other than the one device() sets counts as a new device, and the login then asks for
	 * an SMS code (result 1012) before it opens a session.
	 */
	void setDevice(String id) {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId(id);
	}

	LoginActivity login(String phone, String pwd) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.phone)).setText(phone);
		((EditText) a.findViewById(R.id.password)).setText(pwd);
		a.onViewClick(null); // the button's android:onClick
		settle();
		return a;
	}

	/**
	 * getNextStartedActivity takes the intent off the shadow's queue, so each call checks the next
	 * start in turn and never sees an earlier one again.
	 */
	void assertStarted(Activity from, Class<?> cls) {
		assertEquals(cls.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void storedUserAutoLogsInAndStoredSessionGoesStraightToTheTabs() {
		ShareUtil.set("login_username", PHONE);
		ShareUtil.set("login_pwd", "123456");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		settle();
		assertStarted(splash, MainTabActivity.class);
		// The auto-login fills Configuration.ACC, stores the city from the login reply's _mbi
		// block, and its session id is open in the store.
		assertEquals(PHONE, Configuration.ACC);
		assertEquals("3210", ShareUtil.get("city"));
		assertNotNull(server.store.session(Configuration.getSID()));

		// No settle() here: with the session stored by the first start, the second splash starts
		// the tabs during setup and finishes itself.
		SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertStarted(again, MainTabActivity.class);
		assertTrue(again.isFinishing());
	}

	@Test
	public void adImageInTheConfigShowsTheAdThenTheLogin() {
		// GetConfig4App turns every config value starting with /cktx/ into a full URL on the
		// server's own address, so this path becomes a fetchable ad image.
		server.store.root.getJSONObject("config").put("rsurl", "/cktx/file/ad");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		settle();
		ADActivity ad = next(splash, ADActivity.class);
		// The ad screen moves on after a delay; idling the main looper four seconds lets it run
		// out before the login start is checked.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
		settle();
		assertStarted(ad, LoginActivity.class);
	}

	@Test
	public void rightPasswordOpensTheTabsWithTheSessionStored() {
		LoginActivity a = login(PHONE, "123456");
		assertStarted(a, MainTabActivity.class);
		assertEquals(PHONE, ShareUtil.get("login_username"));
		assertNotNull(server.store.session(Configuration.getSID()));
	}

	@Test
	public void wrongPasswordOrEmptyFieldShowsTheMessageAndStoresNoSession() {
		LoginActivity a = login(PHONE, "654321");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// A refused login leaves no session id and starts no screen; each empty-field case after
		// it gets its own message.
		assertEquals("", Configuration.getSID());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		login(PHONE, "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		login("", "123456");
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newDeviceLogsInWithTheSmsCode() {
		setDevice("860000000000002");
		LoginActivity a = login(PHONE, "123456");
		Dialog codeDialog = ShadowDialog.getLatestDialog();
		assertTrue(codeDialog.isShowing());
		// sendCount is static, so it is reset before the code is asked for, keeping other tests'
		// counts out of this one.
		LoginActivity.sendCount = 0;
		codeDialog.findViewById(R.id.getcode).performClick();
		settle();
		assertEquals("已向" + PHONE + "发送验证码", ShadowToast.getTextOfLatestToast());
		String code = server.store.smsCodes.get(PHONE);
		((EditText) codeDialog.findViewById(R.id.code)).setText("000000".equals(code) ? "111111" : "000000");
		codeDialog.findViewById(R.id.negativeButton).performClick();
		settle();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		// a wrong code spends nothing: logging in again with the right one goes through
		a.onViewClick(null);
		settle();
		codeDialog = ShadowDialog.getLatestDialog();
		((EditText) codeDialog.findViewById(R.id.code)).setText(code);
		codeDialog.findViewById(R.id.negativeButton).performClick();
		settle();
		assertStarted(a, MainTabActivity.class);
		// The code login added the new id to the account's known devices in the store.
		assertTrue(server.store.find("merchants", "acc", PHONE).getJSONArray("mids").contains("860000000000002"));
	}

	@Test
	public void registerWithTheSmsCodeThenLogIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.register(null);
		RegisterActivity reg = next(login, RegisterActivity.class);
		// ifsend is static like sendCount and is reset before the register screen sends its code.
		RegisterActivity.ifsend = 0;
		((EditText) reg.findViewById(R.id.phone)).setText("13900000001");
		reg.findViewById(R.id.reSendVer).performClick();
		settle();
		((EditText) reg.findViewById(R.id.verification)).setText(server.store.smsCodes.get("13900000001"));
		((EditText) reg.findViewById(R.id.pwd)).setText("abc123");
		((EditText) reg.findViewById(R.id.pwd2)).setText("abc124");
		// The mismatch is caught on the screen: its toast is read with no settle() between the
		// call and the check.
		reg.Register(null);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		((EditText) reg.findViewById(R.id.pwd2)).setText("abc123");
		reg.Register(null);
		settle();
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(reg.isFinishing());

		// Any id is new to this account, since registration stores it with an empty device list.
		setDevice("860000000000009");
		login("13900000001", "abc123");
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // a new account's first device asks for a code
	}

	@Test
	public void forgottenPasswordInTwoStepsThenTheNewOneLogsIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.forgotPWD(null);
		ForgetPasswordStep1 step1 = next(login, ForgetPasswordStep1.class);
		((EditText) step1.findViewById(R.id.phone)).setText(PHONE);
		// sendVer asks for a code and opens step 2, which shows the phone the code went to.
		step1.sendVer(null);
		settle();
		ForgetPasswordStep2 step2 = next(step1, ForgetPasswordStep2.class);
		assertTrue(((TextView) step2.findViewById(R.id.send_phone)).getText().toString().contains(PHONE));
		((EditText) step2.findViewById(R.id.verification)).setText(server.store.smsCodes.get(PHONE));
		((EditText) step2.findViewById(R.id.pwd)).setText("newpass1");
		step2.ResetPassword(null);
		settle();
		assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());

		// The reset replaced the stored password, so the old one is now refused and the new one
		// opens the tabs.
		login(PHONE, "123456");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertStarted(login(PHONE, "newpass1"), MainTabActivity.class);
	}
}
