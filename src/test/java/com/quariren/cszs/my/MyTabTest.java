/*
 * Drives the 我的 tab of MainTabActivity, and each screen reachable from it, under Robolectric with
 * a logged-in session against BackendTestBase's server. Each test checks what the screens show and
 * what the server's store holds afterwards. Tests start from openMy and go screen to screen: a tap
 * queues a started Intent, started() checks it and builds the target activity from it, and
 * settle() is called before each assertion. Expected sums come from the store's seed orders
 * through today(), monthOrders() and paym(). Static payment fields are shared between tests, so
 * reset() and unpaid() set them back around each test.
 */
package com.quariren.cszs.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quariren.cszs.BackendTestBase;
import com.quariren.cszs.MainTabActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.SplashActivity;
import com.quariren.cszs.config.Configuration;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.goods.GoodsInfoActivity;
import com.quariren.cszs.shopingcard.EditAddress;
import com.quariren.cszs.user.DepositActivity;
import com.quariren.cszs.user.LoginActivity;
import com.quariren.cszs.util.ShareUtil;
import com.quariren.cszs.v2.RechargeActivity;
import com.quariren.cszs.v2.TXActivity;
import com.quariren.cszs.v2.TXListActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zj.foot_city.BaseWebview;
import com.zj.foot_city.wxapi.WXPayEntryActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The 我的 tab: each job from MainTabActivity's 我的 tab, against the backend stand-in. */
public class MyTabTest extends BackendTestBase {

	/**
	 * Account of the merchant that store lookups match on (merchants, orders, marks), and the
	 * phone typed into the login screen.
	 */
	static final String ACC = "13800138000";

	/**
	 * Both fields are set by openMy; my is the root view of the fragment tagged 我的.
	 */
	MainTabActivity main;
	View my;

	/**
	 * CurrentTabIndex is static and a deposit payment sets it to 4, so each test starts it at -1.
	 * The WXPayEntryActivity statics hold payment context between screens and would otherwise
	 * carry over from an earlier test.
	 */
	@Before
	public void reset() {
		MainTabActivity.CurrentTabIndex = -1;
		WXPayEntryActivity.odcds = null;
		WXPayEntryActivity.payCallBack = null;
	}

	/**
	 * Puts the next Alipay result and WeChat error code back after tests that set them. m6 relies
	 * on this default for its WeChat payment, which it expects to leave the deposit unpaid.
	 */
	@After
	public void unpaid() {
		PayTask.nextResultStatus = "6001";
		WXAPIFactory.nextPayErrCode = -2;
	}

	/** Logs in and opens the main screen, which opens on 我的, behind the expiry dialog. */
	private void openMy() throws Exception {
		loginSession();
		// setup() takes the activity through create, start and resume. The tab view is looked up
		// only after settle().
		main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		settle();
		// The tag must match the one MainTabActivity gives the tab; getView() would be null before
		// the fragment has made its view.
		my = main.getSupportFragmentManager().findFragmentByTag("我的").getView();
	}

	/** Builds the screen started last, keeping its controller (to pause and resume it). */
	private <T extends Activity> ActivityController<T> started(Activity starter, Class<T> cls) {
		// getNextStartedActivity consumes the queued Intent, so a second call returns the next
		// start or null.
		Intent i = shadowOf(starter).getNextStartedActivity();
		assertNotNull("nothing started", i);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// Building from the same Intent passes its extras to the new screen. The controller is
		// returned so callers can pause().resume() the screen to make it reload.
		ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
		settle();
		return c;
	}

	/** Taps a view and builds the screen it starts. */
	private <T extends Activity> ActivityController<T> tapTo(Activity from, int id, Class<T> cls) {
		click(from, id);
		return started(from, cls);
	}

	/** Taps a row of the 我的 tab and builds the screen it starts. */
	private <T extends Activity> T fromMy(int row, Class<T> cls) {
		my.findViewById(row).performClick();
		settle();
		return started(main, cls).get();
	}

	/**
	 * Looked up anew on each call. Tests also put values into the returned object to change what
	 * the server sees, as depositRefusals does with balance.
	 */
	private JSONObject account() {
		return server.store.find("merchants", "acc", ACC);
	}

	private void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	/**
	 * settle() follows every tap so that toasts, store changes and started screens caused by the
	 * tap can be asserted right after.
	 */
	private void click(Activity a, int id) {
		a.findViewById(id).performClick();
		settle();
	}

	/**
	 * Only the most recent toast is returned, so each assertion must follow the action that shows
	 * it.
	 */
	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** A row view of a list, bound by its adapter (pull-to-refresh lists have one header row). */
	private static View row(ListView list, int position) {
		// A ListView has no child views until it is measured and laid out. A 4000px tall layout
		// puts the early rows on screen, so the bound child itself is returned.
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		// Child indexes count from the first visible position, not from the adapter's start.
		View v = list.getChildAt(position - list.getFirstVisiblePosition());
		// When the row is not on screen, the adapter binds a new view for that position; that view
		// is not attached to the list.
		return v != null ? v : list.getAdapter().getView(position, null, list);
	}

	private static ListView inner(Activity a) {
		// Rows from this inner list start at position 1 in the tests (m5, m8, m10).
		return ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
	}

	private void pickItem(int index) {
		// Acts on the latest AlertDialog, so it must come right after the tap that opened the list
		// dialog.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(index);
		settle();
	}

	private static String md5(String s) {
		// Compared with the store's pw after lower-casing it, so the case of the stored hex does
		// not matter.
		return com.quariren.cszs.util.MD5Util.MD5(s);
	}

	private static String money(double v) {
		// Two decimals, as the screens print amounts; for example 124.9 gives "124.90". The
		// default locale is used.
		return String.format("%.2f", v);
	}

	// ---- M1, S8 ----

	@Test
	public void m1ProfileShowsTheAccountAndTodaysSales() throws Exception {
		openMy();
		assertEquals("我的", text(my, R.id.top_text));
		assertEquals("便民小店", text(my, R.id.nik));
		assertEquals("品牌商户", text(my, R.id.tv_account_type));
		// today() returns the count as a double, so it is cast to int; for example 3.0 is expected
		// to show as "3".
		assertEquals(String.valueOf((int) today()[0]), text(my, R.id.copn));
		assertEquals(money(today()[1]), text(my, R.id.mkn));
	}

	@Test
	public void s8NewHeadPhotoIsUploadedAndShown() throws Exception {
		openMy();
		ImageView thumbnail = (ImageView) my.findViewById(R.id.thumbnailThree);
		assertNull(thumbnail.getDrawable()); // no photo yet
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		thumbnail.performClick();
		pickItem(0); // 拍照
		// The camera result comes back with an empty Intent. The app then asks for a crop, and the
		// crop result carries the 180x180 bitmap in the "data" extra, which is the image that gets
		// uploaded.
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
		Bitmap photo = Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888);
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		settle();
		assertEquals("上传成功", toast());
		String path = account().getString("photo");
		// The stored path starts with the file route followed by head_ and the account. The rest
		// of the path is the key under which store.files holds the upload.
		assertTrue(path, path.startsWith("/cktx/file/head_" + ACC));
		assertNotNull(server.store.files.get(path.substring("/cktx/file/".length())));
		// The drawable appears asynchronously. The loop sleeps and drains the main looper for up
		// to 5 seconds until it does, and the assertion below fails if it never does.
		for (long end = System.currentTimeMillis() + 5000; thumbnail.getDrawable() == null && System.currentTimeMillis() < end;) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull("the uploaded photo is shown", thumbnail.getDrawable());
	}

	// ---- M2 ----

	@Test
	public void m2RenameTheShopChangeThePasswordAndLogOut() throws Exception {
		openMy();
		my.findViewById(R.id.account_lay).performClick();
		settle();
		// Kept as a controller so that after the nickname edit it can be paused and resumed, which
		// makes it show the new name.
		ActivityController<EditAccount> accountScreen = started(main, EditAccount.class);
		EditAccount account = accountScreen.get();
		assertEquals(ACC, text(account, R.id.zh));

		EditNik nik = tapTo(account, R.id.nik_lay, EditNik.class).get();
		type(nik, R.id.nik, "新名小店");
		click(nik, R.id.submit);
		assertEquals("修改成功", toast());
		assertTrue(nik.isFinishing());
		// Only after the resume does the nc row show the name just saved.
		accountScreen.pause().resume();
		settle();
		assertEquals("新名小店", text(account, R.id.nc));

		EditPwd pwd = tapTo(account, R.id.pwd_lay, EditPwd.class).get();
		type(pwd, R.id.old, "123456");
		type(pwd, R.id.new1, "abc888");
		type(pwd, R.id.new2, "abc888");
		click(pwd, R.id.submit);
		assertEquals("修改成功", toast());
		// The store keeps the MD5 of the new password, not the typed text.
		assertEquals(md5("abc888"), account().getString("pw").toLowerCase());

		LoginActivity login = tapTo(account, R.id.logout, LoginActivity.class).get();
		// Logging out clears the session id.
		assertEquals("", Configuration.getSID());
		// firstshow is set before SplashActivity is built. Its next screen must then be
		// LoginActivity, since the session is gone.
		ShareUtil.set("firstshow", "1");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		settle();
		assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		// The permission and a device id are provided before logging in, for the telephony lookup
		// the login makes.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("860000000000001");
		type(login, R.id.phone, ACC);
		type(login, R.id.password, "abc888");
		// The click handler is called directly with a null view instead of through a view tap.
		login.onViewClick(null);
		settle();
		assertEquals(MainTabActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void passwordChangeRefusesAWrongOldPasswordAndUnequalNewOnes() throws Exception {
		openMy();
		EditAccount account = fromMy(R.id.account_lay, EditAccount.class);
		EditPwd pwd = tapTo(account, R.id.pwd_lay, EditPwd.class).get();
		type(pwd, R.id.old, "000000");
		type(pwd, R.id.new1, "abc888");
		type(pwd, R.id.new2, "abc888");
		click(pwd, R.id.submit);
		assertEquals("原密码错误", toast());
		// The old password is now right but new2 no longer matches new1 (still abc888), so only
		// the mismatch is reported.
		type(pwd, R.id.old, "123456");
		type(pwd, R.id.new2, "abc889");
		click(pwd, R.id.submit);
		assertEquals("两次密码不一致", toast());
		assertFalse(pwd.isFinishing());
		// Neither refusal changed the stored password.
		assertEquals(md5("123456"), account().getString("pw").toLowerCase());
	}

	// ---- M3 ----

	@Test
	public void m3AddressesAreListedAddedEditedAndMadeDefault() throws Exception {
		openMy();
		EditAccount account = fromMy(R.id.account_lay, EditAccount.class);
		ActivityController<AddressList> listScreen = tapTo(account, R.id.address_lay, AddressList.class);
		AddressList list = listScreen.get();
		ListView rows = (ListView) list.findViewById(R.id.listview);
		// Two seeded addresses. This list has no header row, so the positions match the addresses.
		assertEquals(2, rows.getCount());
		assertEquals("王店长", text(row(rows, 0), R.id.name));
		assertEquals("地址:中山路12号", text(row(rows, 1), R.id.address));
		assertEquals(View.GONE, row(rows, 1).findViewById(R.id.default_img).getVisibility()); // outside the shop's city

		AddAddress add = tapTo(list, R.id.add, AddAddress.class).get();
		add.findViewById(R.id.area1).performClick();
		// Pressing the picker dialog's positive button keeps its initial selection, which the next
		// line expects.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("江苏省扬州市广陵区", text(add, R.id.area1));
		type(add, R.id.name, "赵收货");
		type(add, R.id.phone, "13700137000");
		type(add, R.id.area3, "汶河南路1号");
		click(add, R.id.submit);
		assertEquals("新增成功", toast());
		listScreen.pause().resume();
		settle();
		// After the reload the new address is at position 1, between the two seeded ones.
		assertEquals(3, rows.getCount());
		assertEquals("赵收货", text(row(rows, 1), R.id.name));

		// Tapping the default marker of the new row sets its def to "1" and clears def on the
		// previous default.
		row(rows, 1).findViewById(R.id.default_img).performClick();
		settle();
		// added is the store's own object, so the later edit can be checked on it without another
		// lookup.
		JSONObject added = server.store.find("addresses", "pes", "赵收货");
		assertEquals("1", added.getString("def"));
		assertEquals("0", server.store.find("addresses", "pes", "王店长").getString("def"));

		// Position and id are both 1, because the list has no header.
		rows.performItemClick(row(rows, 1), 1, 1);
		EditAddress edit = next(list, EditAddress.class);
		assertEquals("汶河南路1号", text(edit, R.id.area3));
		type(edit, R.id.area3, "汶河南路2号");
		click(edit, R.id.submit);
		// Saving an edit shows the same 新增成功 message as adding.
		assertEquals("新增成功", toast());
		assertEquals("汶河南路2号", added.getString("addr"));
		// The area code picked when adding is kept when only the street changes.
		assertEquals("321002", added.getString("ac"));
		listScreen.pause().resume();
		settle();
		assertEquals("地址:汶河南路2号", text(row(rows, 1), R.id.address));
	}

	// ---- M4, M5 ----

	/** What a sales order's buyer paid (seed "orders": goods at the prices paid, postage, delivery charge, less discounts). */
	private static double paym(JSONObject o) {
		// Absent numeric fields count as 0 with fastjson's getDoubleValue. For example, goods
		// 2×10.00 and 1×5.50, postage 3.00, dtmy 2.00, cpmny 1.00, and intmny and bmny absent: 3 +
		// 2 − 1 + 20 + 5.5 = 29.50.
		double sum = o.getDoubleValue("postage") + o.getDoubleValue("dtmy") - o.getDoubleValue("cpmny")
				- o.getDoubleValue("intmny") - o.getDoubleValue("bmny");
		for (Object g : o.getJSONArray("goods"))
			sum += ((JSONObject) g).getDoubleValue("cp") * ((JSONObject) g).getIntValue("qut");
		return sum;
	}

	/** The merchant's sales orders settled this month: { what the buyers paid, the deliverers' commission }. */
	private double[] monthOrders() {
		// The current month as a yyyy-MM prefix, in the JVM's default time zone.
		String month = new SimpleDateFormat("yyyy-MM").format(new java.util.Date());
		double total = 0, coms = 0;
		for (Object x : server.store.list("orders")) {
			JSONObject o = (JSONObject) x;
			// The settlement date is arvtm when present, otherwise the order date odt.
			String settled = o.getString("arvtm") != null ? o.getString("arvtm") : o.getString("odt");
			// Only state "7" counts, the state OrderSettleTest sees orders reach after 结算.
			if (ACC.equals(o.getString("acc")) && "7".equals(o.getString("state")) && settled.startsWith(month)) {
				total += paym(o);
				coms += o.getDoubleValue("coms");
			}
		}
		return new double[] { total, coms };
	}

	/** Today's sales orders that aren't cancelled: { count, what the buyers paid }. */
	private double[] today() {
		// Today as a yyyy-MM-dd prefix matched against each order's odt.
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		double n = 0, sum = 0;
		for (Object x : server.store.list("orders")) {
			JSONObject o = (JSONObject) x;
			// Orders in state "8" are left out; an order placed today in any other state counts.
			if (ACC.equals(o.getString("acc")) && o.getString("odt").startsWith(day) && !"8".equals(o.getString("state"))) {
				n++;
				sum += paym(o);
			}
		}
		return new double[] { n, sum };
	}

	@Test
	public void m4BalanceShowsThisMonthsSettlement() throws Exception {
		openMy();
		BalanceActivity balance = fromMy(R.id.mymoney_lay, BalanceActivity.class);
		SimpleDateFormat f = new SimpleDateFormat("yyyy.MM.dd");
		Calendar c = Calendar.getInstance();
		String today = f.format(c.getTime());
		// The range starts on the 1st of the current month and ends today.
		c.set(Calendar.DAY_OF_MONTH, 1);
		assertEquals("截至今日.本月结算：" + f.format(c.getTime()) + "-" + today, text(balance, R.id.title));
		double[] orders = monthOrders();
		assertEquals("￥" + money(orders[0]), text(balance, R.id.text1));
		assertEquals("￥" + money(orders[1]), text(balance, R.id.text2));
		assertEquals("￥30.00", text(balance, R.id.text4)); // the shop's ad plan
		assertEquals("￥0.00", text(balance, R.id.text6));
		// title2 switches the screen to a view whose text8 shows what buyers paid less the
		// commission; for example 400.00 paid and 20.00 commission give ￥380.00.
		click(balance, R.id.title2);
		assertEquals("￥" + money(orders[0] - orders[1]), text(balance, R.id.text8));
	}

	@Test
	public void m5SalesSummaryOpensTodaysSalesOrdersWithTheBuyersPhoneAndDetail() throws Exception {
		openMy();
		MySaleActivity sale = fromMy(R.id.mysale_lay, MySaleActivity.class);
		assertEquals(String.valueOf((int) today()[0]), text(sale, R.id.brdd_count));
		assertEquals("￥" + money(today()[1]), text(sale, R.id.brsr_money));
		TodayOrderActivity today = tapTo(sale, R.id.brdd_lay, TodayOrderActivity.class).get();
		ListView rows = inner(today);
		View delivered = null; // D22 was delivered today: its row dials the buyer
		int at = 0;
		// Position 0 and the last position are skipped. D22 can appear on several rows; the row
		// taken is the one whose bottom_lay is visible.
		for (int i = 1; i < rows.getCount() - 1 && delivered == null; i++)
			if ("D22".equals(text(row(rows, i), R.id.ddh)) && row(rows, i).findViewById(R.id.bottom_lay).getVisibility() == View.VISIBLE)
				delivered = row(rows, at = i);
		assertNotNull(delivered);
		// The 联系买家 button is found by its label rather than by a fixed button id.
		for (int b : new int[] { R.id.button1, R.id.button2, R.id.button3, R.id.button4 })
			if ("联系买家".equals(text(delivered, b)))
				delivered.findViewById(b).performClick();
		Intent dial = shadowOf(today).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial Intent carries the buytel stored on order D22.
		assertEquals("tel:" + server.store.find("orders", "odcode", "D22").getString("buytel"), dial.getDataString());

		// The same position, used as an item click, opens OrderInfo with the order code in the id
		// extra.
		rows.performItemClick(delivered, at, at);
		Intent detail = shadowOf(today).getNextStartedActivity();
		assertEquals(com.quariren.cszs.order.OrderInfo.class.getName(), detail.getComponent().getClassName());
		assertEquals("D22", detail.getStringExtra("id"));
	}

	// ---- S7, M6: deposits ----

	/** 我的 → 保证金 → 缴纳 opens the deposit of all modules. */
	private DepositActivity openDeposit() throws Exception {
		openMy();
		MyDepositActivity menu = fromMy(R.id.mydeposit_lay, MyDepositActivity.class);
		return tapTo(menu, R.id.jn_lay, DepositActivity.class).get();
	}

	/**
	 * Each call binds a new view for the last adapter position, which holds the total, the pay
	 * rows and the pay button.
	 */
	private static View footer(DepositActivity d) {
		ListView lv = (ListView) d.findViewById(R.id.lv_deposit);
		return lv.getAdapter().getView(lv.getCount() - 1, null, lv);
	}

	private static View header(DepositActivity d) {
		// Position 0 holds the category and brand pickers.
		ListView lv = (ListView) d.findViewById(R.id.lv_deposit);
		return lv.getAdapter().getView(0, null, lv);
	}

	/** Picks the first category and brand, then the pay row (0 = keep the server's default) and pays. */
	private void payDeposit(DepositActivity d, int payRow) {
		// Category first, then brand, each answered with the first item of its list dialog.
		header(d).findViewById(R.id.lay_type).performClick();
		pickItem(0);
		header(d).findViewById(R.id.lay_brand).performClick();
		pickItem(0);
		if (payRow != 0)
			footer(d).findViewById(payRow).performClick();
		footer(d).findViewById(R.id.btn_pay).performClick();
		settle();
	}

	private JSONObject onlyDeposit() {
		JSONArray all = server.store.list("deposits");
		// Fails if more or fewer than one deposit was recorded.
		assertEquals(1, all.size());
		return all.getJSONObject(0);
	}

	@Test
	public void s7DepositPaidFromTheBalanceIsRecorded() throws Exception {
		DepositActivity d = openDeposit();
		assertEquals("保证金", text(d, R.id.top_text));
		// The total for all modules is 300.0, printed with one decimal, unlike the store's
		// "300.00".
		assertEquals("￥300.0", text(footer(d), R.id.tv_total_money));
		payDeposit(d, 0); // the server's default: 余额支付
		assertEquals("支付成功", toast());
		assertEquals(MainTabActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		// After payment the main screen is started on tab index 4.
		assertEquals(4, MainTabActivity.CurrentTabIndex);
		assertEquals("1", onlyDeposit().getString("state"));
		assertEquals("300.00", onlyDeposit().getString("mny"));
		assertTrue(account().getJSONArray("paidModules").contains("1"));
		// The balance drops by the 300 deposit: 500 − 300 = 200, with the same seed balance of 500
		// that m7 shows.
		assertEquals(200.0, account().getDoubleValue("balance"), 0.001);
	}

	@Test
	public void depositRefusalsShowTheServersMessageAndRecordNothing() throws Exception {
		DepositActivity d = openDeposit();
		// Paying before picking a category is refused.
		footer(d).findViewById(R.id.btn_pay).performClick();
		settle();
		assertEquals("请选择品类", toast());
		// The balance is lowered below the 300 deposit, so paying from the balance is refused.
		account().put("balance", 100.0);
		payDeposit(d, 0);
		assertEquals("余额不足", toast());
		assertEquals(0, server.store.list("deposits").size());
		assertFalse(d.isFinishing());
	}

	/** The 订货搭赠 row of the 促销 tab, which asks the deposit state of its module before it opens. */
	private View promotionRow() {
		// Tab index 1 holds the 促销 fragment; its rows live in child fragments, and the right one
		// is found by type.
		main.mTabHost.setCurrentTab(1);
		settle();
		Fragment tab = main.getSupportFragmentManager().findFragmentByTag("促销");
		for (Fragment f : tab.getChildFragmentManager().getFragments())
			if (f instanceof com.quariren.cszs.shop.ShopInfo_item5V2)
				return f.getView().findViewById(R.id.dhdz_lay);
		throw new AssertionError("no ShopInfo_item5V2");
	}

	/**
	 * Drains every queued started Intent and returns the last one, or null if there is none. It is
	 * used where one tap can start more than one screen.
	 */
	private static Intent lastStarted(Activity a) {
		Intent last = null;
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null;)
			last = i;
		return last;
	}

	@Test
	public void s7LockedModuleOpensItsDepositAndAnAlipayPaymentUnlocksIt() throws Exception {
		openMy();
		promotionRow().performClick();
		settle();
		// The module is not in paidModules yet, so tapping the row starts DepositActivity.
		Intent locked = lastStarted(main);
		assertEquals(DepositActivity.class.getName(), locked.getComponent().getClassName());
		DepositActivity d = Robolectric.buildActivity(DepositActivity.class, locked).setup().get();
		settle();
		assertEquals("促销活动", text(d, R.id.top_text));
		// Opened from a module, the screen is titled for that module and offers 跳过.
		assertEquals("跳过", text(d, R.id.top_right_text));
		// Makes the next Alipay call answer with the status the app reports as 支付成功; unpaid() sets
		// it back afterwards.
		PayTask.nextResultStatus = "9000";
		payDeposit(d, R.id.pay_lay1); // 支付宝支付
		assertEquals("支付成功", toast());
		// The order info sent to Alipay carries the deposit's pdid.
		assertTrue(PayTask.lastOrderInfo.contains(onlyDeposit().getString("pdid")));
		assertEquals("1", onlyDeposit().getString("state"));
		assertTrue(account().getJSONArray("paidModules").contains("1"));
		// The balance stays at 500, because Alipay paid instead of the balance.
		assertEquals(500.0, account().getDoubleValue("balance"), 0.001);

		assertEquals(MainTabActivity.class.getName(), lastStarted(d).getComponent().getClassName());
		// Now that the module is in paidModules, the same row opens the promotion screen.
		promotionRow().performClick();
		settle();
		assertEquals(com.quariren.cszs.promotion.DZFragmentActivity.class.getName(), lastStarted(main).getComponent().getClassName());
	}

	@Test
	public void m6DepositRecordsRepayByWeChatAndRefund() throws Exception {
		DepositActivity d = openDeposit();
		payDeposit(d, R.id.pay_lay3); // 微信支付: the stand-in answers unpaid
		// The deposit screen finishes even though WeChat did not pay, and the deposit stays
		// recorded.
		assertTrue(d.isFinishing());
		String pdid = onlyDeposit().getString("pdid");

		// A new 保证金 menu is opened from 我的, because openDeposit does not keep its own.
		MyDepositActivity menu = fromMy(R.id.mydeposit_lay, MyDepositActivity.class);
		MyDepositPayListActivity records = tapTo(menu, R.id.jl_lay, MyDepositPayListActivity.class).get();
		ListView lv = (ListView) records.findViewById(R.id.lv_deposit_pay);
		View record = row(lv, 0);
		// An unpaid record shows its pdid followed by (未付款).
		assertEquals(pdid + "(未付款)", text(record, R.id.tv_deposit_state));
		assertEquals("￥ 300.00", text(record, R.id.tv_deposit_money));
		// Paying again from the record sends a WeChat request and closes the list.
		record.findViewById(R.id.btn_pay).performClick();
		settle();
		assertTrue(records.isFinishing());
		assertNotNull(WXAPIFactory.lastReq);

		// WeChat now answers with error code 0. The result screen is built as WeChat would launch
		// it, with the command type extra set to 5, and it marks the deposit paid.
		WXAPIFactory.nextPayErrCode = 0;
		Intent wechat = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
				.putExtra(WXAPIFactory.EXTRA_COMMAND_TYPE, 5);
		WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class, wechat).setup().get();
		settle();
		assertEquals("付款成功", text(result, R.id.top_text));
		assertEquals("1", onlyDeposit().getString("state"));
		assertTrue(account().getJSONArray("paidModules").contains("1"));

		// th_lay on the menu kept from before submits a refund request, which the store records in
		// a refund field.
		click(menu, R.id.th_lay);
		assertEquals("退还申请已提交，审核通过后保证金退回余额", toast());
		assertNotNull(onlyDeposit().getString("refund"));
	}

	// ---- M7, M8 ----

	@Test
	public void m7TopUpByAlipayRaisesTheBalance() throws Exception {
		openMy();
		RechargeActivity top = fromMy(R.id.cz_lay, RechargeActivity.class);
		// The seed balance is 500.00.
		assertEquals("当前可用余额 500.00 元", text(top, R.id.remind));
		type(top, R.id.money, "100");
		PayTask.nextResultStatus = "9000";
		click(top, R.id.submit);
		assertEquals("支付成功", toast());
		// 500 + 100 = 600 after the Alipay top-up.
		assertEquals(600.0, account().getDoubleValue("balance"), 0.001);
		assertEquals(MainTabActivity.class.getName(), shadowOf(top).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void m8WithdrawalLowersWhatCanBeWithdrawnAndShowsInTheFlow() throws Exception {
		openMy();
		TXActivity tx = fromMy(R.id.mycash_lay, TXActivity.class);
		// 320.00 can be withdrawn, less than the 500.00 balance.
		assertEquals("当前可提现金额 320.00 元", text(tx, R.id.remind));
		type(tx, R.id.money, "120");
		click(tx, R.id.submit);
		assertEquals("成功提交申请,提现将在3个工作日内到账", toast());
		assertTrue(tx.isFinishing());

		TXActivity again = fromMy(R.id.mycash_lay, TXActivity.class);
		// 320 − 120 = 200 left to withdraw.
		assertEquals("当前可提现金额 200.00 元", text(again, R.id.remind));
		TXListActivity flow = tapTo(again, R.id.top_right_text, TXListActivity.class).get();
		View line = row(inner(flow), 1);
		assertEquals("提现申请(银行卡)", text(line, R.id.tv1));
		// The flow line shows the balance after the withdrawal: 500 − 120 = 380.
		assertEquals("余额:380.00", text(line, R.id.tv3));
		assertEquals("-120.00", text(line, R.id.tv4));
	}

	@Test
	public void flowListPulledWithoutItsTypesStaysOpen() throws Exception {
		loginSession();
		// The server is stopped before the screen loads, so the list's types never arrive; the
		// pull must still leave the screen open.
		server.stop();
		TXListActivity flow = Robolectric.buildActivity(TXListActivity.class).setup().get();
		settle();
		pull((PullToRefreshListView) flow.findViewById(R.id.listview), true);
		assertFalse(flow.isFinishing());
	}

	@Test
	public void moneyFormsRefuseWhatTheyCannotSend() throws Exception {
		openMy();
		RechargeActivity top = fromMy(R.id.cz_lay, RechargeActivity.class);
		click(top, R.id.submit);
		assertEquals("充值金额不能为空", toast());
		TXActivity tx = fromMy(R.id.mycash_lay, TXActivity.class);
		// 320.5 is above the 320.00 that can be withdrawn, so the warning is visible right after
		// typing, with no settle().
		type(tx, R.id.money, "320.5");
		assertEquals(View.VISIBLE, tx.findViewById(R.id.warning).getVisibility());
		click(tx, R.id.submit);
		assertEquals("输入金额超过可提现金额 320.00 元", toast());
		// Neither refusal sent anything to the server.
		assertEquals(0, server.store.list("cashApplications").size());
	}

	// ---- M9, S9 ----

	@Test
	public void m9SettingsClearTheCacheCheckForAnUpdateAndShowAboutUs() throws Exception {
		openMy();
		SystemSetup setup = fromMy(R.id.setup_lay, SystemSetup.class);
		ViewGroup rows = (ViewGroup) setup.findViewById(R.id.main_lay);
		List<View> lays = new ArrayList<View>(); // its rows in order: clear the cache, check for an update, about us
		// Only LinearLayout children count as rows.
		for (int i = 0; i < rows.getChildCount(); i++)
			if (rows.getChildAt(i) instanceof LinearLayout)
				lays.add(rows.getChildAt(i));
		// The cache toast is checked with no settle(), so clearing finishes within the click.
		lays.get(0).performClick();
		assertEquals("成功清除缓存", toast());
		lays.get(1).performClick();
		settle();
		assertEquals("没有更新", toast());
		lays.get(2).performClick();
		BaseWebview about = next(setup, BaseWebview.class);
		assertEquals("关于我们", text(about, R.id.top_text));
		assertEquals(DataUtil.BASE_URL + "/cktx/page/about",
				shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void s9GuideAndDepositProtocolPagesOpenInTheWebView() throws Exception {
		openMy();
		BaseWebview guide = fromMy(R.id.guide_lay, BaseWebview.class);
		assertEquals("操作指引", text(guide, R.id.top_text));
		assertEquals(DataUtil.BASE_URL + "/cktx/page/guide",
				shadowOf((WebView) guide.findViewById(R.id.webview)).getLastLoadedUrl());

		MyDepositActivity menu = fromMy(R.id.mydeposit_lay, MyDepositActivity.class);
		DepositActivity d = tapTo(menu, R.id.jn_lay, DepositActivity.class).get();
		footer(d).findViewById(R.id.protocol).performClick();
		BaseWebview protocol = next(d, BaseWebview.class);
		assertEquals("保证金协议", text(protocol, R.id.top_text));
		assertEquals(DataUtil.BASE_URL + "/cktx/app/about/deposit_protocol_cszs.html",
				shadowOf((WebView) protocol.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	// ---- M10, M11 ----

	@Test
	public void m10FavouritesFromMyListTheMarkedGoodsAndShops() throws Exception {
		// Marks goods g101 before the screen opens, so the goods list holds that item.
		server.store.list("purchaseMarks").add(new JSONObject().fluentPut("acc", ACC).fluentPut("gdid", "g101"));
		openMy();
		MyMark mark = fromMy(R.id.wdsc, MyMark.class);
		assertEquals("我的收藏", text(mark, R.id.top_text));
		ListView goods = inner(mark);
		// Row 1 is the first item, after the header row.
		assertEquals("清泉可乐", text(row(goods, 1), R.id.name));
		assertEquals("￥48.0/箱", text(row(goods, 1), R.id.cp));
		goods.performItemClick(row(goods, 1), 1, 1);
		Intent detail = shadowOf(mark).getNextStartedActivity();
		assertEquals("g101", detail.getStringExtra("id"));
		GoodsInfoActivity info = Robolectric.buildActivity(GoodsInfoActivity.class, detail).setup().get();
		settle();
		// Tapping the mark icon on the detail screen unmarks the goods and removes the store
		// entry.
		click(info, R.id.mark_img);
		assertEquals("取消成功", toast());
		assertNull(server.store.find("purchaseMarks", "gdid", "g101"));

		click(mark, R.id.tab_shop);
		// The shop tab's fragment is tagged mark_shop; its first row must show supplier s2's name.
		Fragment shops = mark.getSupportFragmentManager().findFragmentByTag("mark_shop");
		ListView shopList = ((PullToRefreshListView) shops.getView().findViewById(R.id.listview)).getRefreshableView();
		JSONObject s2 = server.store.find("suppliers", "spid", "s2");
		assertEquals(s2.getString("spn"), text(row(shopList, 1), R.id.name));
	}

	@Test
	public void markListsKeepTheirRowsWhenDetachedAndAttachedAgain() throws Exception {
		openMy();
		MyMark mark = fromMy(R.id.wdsc, MyMark.class);
		click(mark, R.id.tab_shop);
		Fragment shops = mark.getSupportFragmentManager().findFragmentByTag("mark_shop");
		Fragment goods = mark.getSupportFragmentManager().findFragmentByTag("mark_goods");
		// Both fragments are detached and attached again, each committed at once, which recreates
		// their views. The rows must be shown again and the goods view must be back in the
		// hierarchy.
		mark.getSupportFragmentManager().beginTransaction().detach(shops).detach(goods).commitNow();
		mark.getSupportFragmentManager().beginTransaction().attach(shops).attach(goods).commitNow();
		settle();
		ListView shopList = ((PullToRefreshListView) shops.getView().findViewById(R.id.listview)).getRefreshableView();
		assertEquals(server.store.find("suppliers", "spid", "s2").getString("spn"), text(row(shopList, 1), R.id.name));
		assertNotNull(goods.getView().getParent());
	}

	@Test
	public void m11MoneyAndPurchaseMenusOpenTheirScreens() throws Exception {
		loginSession();
		// The two menu screens are built directly, without the main screen. tapTo asserts the
		// class that each row starts.
		MyMoneyActivity money = Robolectric.buildActivity(MyMoneyActivity.class).setup().get();
		assertEquals("我的金库", text(money, R.id.top_text));
		tapTo(money, R.id.tx_lay, TXActivity.class);
		tapTo(money, R.id.js_lay, BalanceActivity.class);
		MyPurchaseActivity purchase = Robolectric.buildActivity(MyPurchaseActivity.class).setup().get();
		tapTo(purchase, R.id.ddgl_lay, MyOrderActivity.class);
		tapTo(purchase, R.id.wdsc_lay, MyMark.class);
	}
}
