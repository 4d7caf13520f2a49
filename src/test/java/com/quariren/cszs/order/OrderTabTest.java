/*
 * Robolectric tests of the order tab in MainTabActivity, checking both the screen and the records
 * in the test server's store. Each test logs in, builds the activity, selects main tab 0 and then
 * works on the status sub-tabs, which are child fragments of OrderFragment tagged "order" plus
 * their index. A test taps a row's footer buttons or opens the order's detail, answers the dialog
 * that appears, then asserts toasts, button labels and the stored order's fields. The shared
 * controller and main fields are rebuilt before every test, and settle() follows each interaction
 * before anything is read.
 */
package com.quariren.cszs.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quariren.cszs.BackendTestBase;
import com.quariren.cszs.MainTabActivity;
import com.quariren.cszs.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** O1–O3: the 订单 tab's status lists, an order's detail and the actions its codes offer. */
public class OrderTabTest extends BackendTestBase {

	ActivityController<MainTabActivity> controller;
	MainTabActivity main;

	@Before
	public void openOrdersTab() throws Exception {
		// These static calls run before login and before the activity is built, so they happen
		// ahead of every fragment this test creates.
		MyOrderFragment.destroy();
		OrderFragmentForExptel.destroy();
		loginSession();
		controller = Robolectric.buildActivity(MainTabActivity.class).setup();
		main = controller.get();
		settle();
		// Tab 0 of the main tab host holds the fragment tagged "订单", which orders() looks up.
		main.mTabHost.setCurrentTab(0);
		settle();
	}

	@Test
	public void statusTabsShowCountsPageAndAnEmptyTabShowsItsPicture() throws Exception {
		assertEquals("新订单(12)", tabText(0));
		assertEquals("待发货(3)", tabText(1));
		assertEquals("配送中(0)", tabText(2));
		assertEquals("已完成(8)", tabText(3));
		MyOrderFragment tab = tab(0);
		// The first page holds 10 distinct orders even though an order can span several rows, so
		// the count goes through orderCount rather than dataList.size().
		assertEquals(10, orderCount(tab));
		assertEquals("D25", text(row(tab, 0), R.id.ddh));
		assertEquals("张伟", text(row(tab, 0), R.id.spn));
		assertEquals("农夫山泉饮用天然水", text(row(tab, 0), R.id.name));
		assertEquals("共7件商品  总计：￥24.50", text(row(tab, 1), R.id.gdtol));

		// Pulling up loads the next page: 10 orders become 12, and the mode drops to
		// PULL_FROM_START, so pulling up is switched off once the last page is in.
		pull(tab.listview, false);
		assertEquals(12, orderCount(tab));
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, tab.listview.getMode());
		// After the main screen comes back, pulling up again must still give 12, meaning no page
		// is loaded twice.
		comeBack();
		pull(tab.listview, false);
		assertEquals(12, orderCount(tab));
		// Pulling down starts over from page one (12 back to 10) and turns both pull directions on
		// again.
		pull(tab.listview, true);
		assertEquals(10, orderCount(tab));
		assertEquals(PullToRefreshBase.Mode.BOTH, tab.listview.getMode());

		showTab(2);
		// The 配送中 tab counts 0, so its list shows the nodata_ drawable as its background instead
		// of rows.
		assertEquals(R.drawable.nodata_, shadowOf(tab(2).listview.getRefreshableView().getBackground()).getCreatedFromResId());
	}

	@Test
	public void aTappedOrderOpensItsDetail() throws Exception {
		OrderInfo info = detail(0, "D24");
		assertEquals("王芳", text(info, R.id.name));
		assertEquals("南京市玄武区珠江路58号1单元502", text(info, R.id.address));
		assertEquals("D24", text(info, R.id.ddh));
		assertEquals("2小时达(3.00)", text(info, R.id.sxsp));
		assertEquals("满50减5", text(info, R.id.cx));
		assertEquals("-￥5.00", text(info, R.id.cpmny));
		assertEquals("+￥64.90", text(info, R.id.tolmny));
		assertEquals(2, ((ListView) info.findViewById(R.id.listview)).getAdapter().getCount());
		// Only visible buttons are listed, so this order matches the actions offered for this
		// order's state.
		assertEquals("[申请延后, 指派快递, 取消订单, 订单打印]", buttons(info.getWindow().getDecorView()));
	}

	@Test
	public void delayFromTheRowAndFromTheDetail() throws Exception {
		click(row(tab(0), "D25"), "申请延后");
		String when = pickTomorrow();
		// The dialog title ends with the chosen time in the same form pickTomorrow returns, which
		// is also what gets stored in dytm.
		assertTrue(dialogText(R.id.title).endsWith(when));
		confirm();
		assertEquals("4", stored("D25").getString("state"));
		assertEquals(when, stored("D25").getString("dytm"));
		// row() is called again after the action because each call builds a fresh view from the
		// adapter, which now reflects state "4".
		assertEquals("[指派快递, 取消订单, 联系买家, 订单打印]", buttons(row(tab(0), "D25")));

		OrderInfo info = detail(0, "D24");
		click(info.getWindow().getDecorView(), "申请延后");
		pickTomorrow();
		confirm();
		assertEquals("4", stored("D24").getString("state"));
		assertEquals("[指派快递, 取消订单, 联系买家, 订单打印]", buttons(info.getWindow().getDecorView()));
	}

	@Test
	public void assignADelivererFromTheRowAndFromTheDetail() throws Exception {
		click(row(tab(0), "D25"), "指派快递");
		OrderAppoint appoint = next(main, OrderAppoint.class);
		assertEquals("￥0.00", text(appoint, R.id.price1));
		ListView choices = (ListView) appoint.findViewById(R.id.listview);
		// The loop keeps the last index whose name matches; the row is picked by position, not by
		// view.
		int self = -1;
		for (int i = 0; i < choices.getAdapter().getCount(); i++)
			if ("快鸟大哥-自行配送".equals(text(choices.getAdapter().getView(i, null, choices), R.id.name)))
				self = i;
		choices.performItemClick(null, self, 0);
		assertEquals("￥0.00", text(appoint, R.id.price2));
		appoint.findViewById(R.id.submit).performClick();
		settle();
		assertEquals("指派成功", ShadowToast.getTextOfLatestToast());
		assertTrue(appoint.isFinishing());
		assertEquals("3", stored("D25").getString("state"));
		assertEquals("2", stored("D25").getString("destp"));
		comeBack();
		// Assigning moves the order out of the first status tab into the second: 12 becomes 11 and
		// 3 becomes 4.
		assertEquals("新订单(11)", tabText(0));
		assertEquals("待发货(4)", tabText(1));

		OrderInfo info = detail(0, "D24");
		click(info.getWindow().getDecorView(), "指派快递");
		assertEquals("D24", next(info, OrderAppoint.class).getIntent().getStringExtra("oid"));
	}

	@Test
	public void shipFromTheRowAndFromTheDetail() throws Exception {
		showTab(1);
		click(row(tab(1), "D10"), "订单发货");
		Dialog d = ShadowDialog.getLatestDialog();
		// The shipping dialog shows the order's amounts and the courier's name and phone before
		// anything is sent.
		assertEquals("64.00", text(d, R.id.text1));
		assertEquals("2.00", text(d, R.id.text2));
		assertEquals("李师傅", text(d, R.id.text3));
		assertEquals("13900000001", text(d, R.id.text4));
		confirm();
		assertEquals("发货成功", ShadowToast.getTextOfLatestToast());
		assertEquals("5", stored("D10").getString("state"));
		// Once shipped (state "5"), the order is counted in the third tab and appears as its first
		// row.
		assertEquals("配送中(1)", tabText(2));
		showTab(2);
		assertEquals("D10", text(row(tab(2), 0), R.id.ddh));
		click(row(tab(2), "D10"), "联系商家");
		assertEquals("tel:13611110003", dialed(main));

		OrderInfo info = detail(1, "D9");
		click(info.getWindow().getDecorView(), "订单发货");
		confirm();
		assertEquals("5", stored("D9").getString("state"));
		assertEquals("[配送信息, 联系商家, 联系平台]", buttons(info.getWindow().getDecorView()));
	}

	@Test
	public void cancelFromTheRowAndFromTheDetail() throws Exception {
		click(row(tab(0), "D25"), "取消订单");
		assertEquals("是否取消订单", dialogText(R.id.title));
		confirm();
		assertEquals("8", stored("D25").getString("state"));
		// The cancelled order (state "8") leaves the list, so the next order moves up to index 0.
		assertEquals("D24", text(row(tab(0), 0), R.id.ddh));
		assertEquals("新订单(11)", tabText(0));

		OrderInfo info = detail(0, "D23");
		click(info.getWindow().getDecorView(), "取消订单");
		confirm();
		assertEquals("8", stored("D23").getString("state"));
		assertEquals("[联系平台]", buttons(info.getWindow().getDecorView()));
	}

	@Test
	public void settleFromTheRowAndFromTheDetail() throws Exception {
		showTab(3);
		click(row(tab(3), "D22"), "订单结算");
		assertTrue(dialogText(R.id.title).startsWith("订单金额26.00\n佣金金额2.00"));
		confirm();
		assertEquals("添加结算", ShadowToast.getTextOfLatestToast());
		assertEquals("7", stored("D22").getString("state"));
		// The merchant's stored balance after settling is compared within a 0.001 tolerance
		// because it is a double.
		assertEquals(524.0, server.store.find("merchants", "acc", "13800138000").getDoubleValue("balance"), 0.001);
		assertEquals("[赠送红包, 配送信息, 联系平台]", buttons(row(tab(3), "D22")));

		OrderInfo info = detail(3, "D21");
		click(info.getWindow().getDecorView(), "订单结算");
		confirm();
		assertEquals("7", stored("D21").getString("state"));
		assertEquals("[赠送红包, 配送信息, 联系平台]", buttons(info.getWindow().getDecorView()));
	}

	@Test
	public void redPacketDialogRefusesBelowOneThenGivesFromTheDetailAndTheRow() throws Exception {
		OrderInfo info = detail(3, "D21");
		click(info.getWindow().getDecorView(), "赠送红包");
		Dialog gift = ShadowDialog.getLatestDialog();
		((TextView) gift.findViewById(R.id.text1)).setText("0");
		((TextView) gift.findViewById(R.id.text2)).setText("30");
		gift.findViewById(R.id.negativeButton).performClick();
		assertEquals("抵用金额必须大于0", ShadowToast.getTextOfLatestToast());
		((TextView) gift.findViewById(R.id.text1)).setText("5");
		gift.findViewById(R.id.negativeButton).performClick();
		settle();
		// The last element of the gifts list is the gift that was just added.
		JSONObject given = (JSONObject) server.store.list("gifts").get(server.store.list("gifts").size() - 1);
		assertEquals("D21", given.getString("odcode"));
		assertEquals(5, given.get("amt"));
		assertEquals(30, given.get("minamt"));
		// After a gift the buttons change to 订单结算, 配送信息, 联系买家, the same set the row shows below.
		assertEquals("[订单结算, 配送信息, 联系买家]", buttons(info.getWindow().getDecorView()));

		showTab(3);
		click(row(tab(3), "D22"), "赠送红包");
		gift = ShadowDialog.getLatestDialog();
		((TextView) gift.findViewById(R.id.text1)).setText("10");
		((TextView) gift.findViewById(R.id.text2)).setText("0");
		gift.findViewById(R.id.negativeButton).performClick();
		settle();
		// A gift given from the row is stored inside the order's own "gift" object, here with
		// amount 10 and minimum 0.
		assertEquals(10, stored("D22").getJSONObject("gift").get("amt"));
		assertEquals("[订单结算, 配送信息, 联系买家]", buttons(row(tab(3), "D22")));
	}

	@Test
	public void printFromTheRowAndFromTheDetail() throws Exception {
		click(row(tab(0), "D25"), "订单打印");
		assertEquals("是否订单打印？", dialogText(R.id.title));
		confirm();
		assertEquals("打印成功", ShadowToast.getTextOfLatestToast());
		// Each confirmed print raises the order's stored prints count by one, from 0 to 1.
		assertEquals(1, stored("D25").getIntValue("prints"));

		OrderInfo info = detail(0, "D24");
		click(info.getWindow().getDecorView(), "订单打印");
		confirm();
		assertEquals(1, stored("D24").getIntValue("prints"));
	}

	@Test
	public void deliveryInfoFromTheDetailDialsTheCourierAndOpensFromTheRow() throws Exception {
		OrderInfo info = detail(3, "D22");
		click(info.getWindow().getDecorView(), "配送信息");
		DistributionActivity delivery = next(info, DistributionActivity.class);
		assertEquals("D22", text(delivery, R.id.text1));
		assertEquals("张伟", text(delivery, R.id.text3));
		assertEquals("李师傅", text(delivery, R.id.text6));
		assertEquals("已送达", text(delivery, R.id.text8));
		// The arrival time shown must equal the stored arvtm exactly, so the screen formats
		// nothing in between.
		assertEquals(stored("D22").getString("arvtm"), text(delivery, R.id.text9));
		delivery.findViewById(R.id.call).performClick();
		assertEquals("tel:13900000001", dialed(delivery));

		showTab(3);
		click(row(tab(3), "D22"), "配送信息");
		assertEquals("D22", next(main, DistributionActivity.class).getIntent().getStringExtra("id"));
	}

	@Test
	public void dialActionsCarryTheRightNumbers() throws Exception {
		showTab(1);
		View d8 = row(tab(1), "D8");
		// The row label 联系船主 and the detail label 联系舵主 below dial the same number.
		click(d8, "联系船主");
		assertEquals("tel:13700000001", dialed(main));
		click(d8, "联系买家");
		assertEquals("tel:13611110005", dialed(main));
		showTab(3);
		click(row(tab(3), "D4"), "联系平台");
		assertEquals("tel:4000000000", dialed(main));

		OrderInfo info = detail(1, "D8");
		click(info.getWindow().getDecorView(), "联系舵主");
		assertEquals("tel:13700000001", dialed(info));
		info.findViewById(R.id.call_shop).performClick();
		assertEquals("tel:13611110005", dialed(info));
	}

	@Test
	public void comingBackToTheOrdersTabAfterAnotherTabKeepsItsLists() throws Exception {
		showTab(4);
		main.mTabHost.setCurrentTab(4);
		settle();
		main.mTabHost.setCurrentTab(0);
		settle();
		// tab(int) casts to MyOrderFragment, so the fifth sub-tab, an OrderFragmentForExptel, is
		// fetched here directly.
		OrderFragmentForExptel settleTab = (OrderFragmentForExptel) orders().getChildFragmentManager().findFragmentByTag("order4");
		assertTrue(settleTab.isVisible());
		// The fifth sub-tab still holds its 8 items after the main tab host switched away to tab 4
		// and back, so its list is not emptied by the switch.
		assertEquals(8, settleTab.adapter.getCount());
		showTab(0);
		assertTrue(tab(0).isVisible());
		assertEquals(10, orderCount(tab(0)));
	}

	// ---- helpers

	OrderFragment orders() {
		return (OrderFragment) main.getSupportFragmentManager().findFragmentByTag("订单");
	}

	String tabText(int i) {
		// Index i runs from 0 to 4; any other value throws ArrayIndexOutOfBoundsException.
		int[] ids = { R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab5 };
		return text(orders().getView(), ids[i]);
	}

	void showTab(int i) {
		int[] ids = { R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab5 };
		orders().getView().findViewById(ids[i]).performClick();
		settle();
	}

	MyOrderFragment tab(int i) {
		// Returns null if that sub-tab has not been created yet; detail() checks for this before
		// use.
		return (MyOrderFragment) orders().getChildFragmentManager().findFragmentByTag("order" + i);
	}

	/** The distinct orders among the tab's rows. */
	int orderCount(MyOrderFragment tab) {
		// Rows of one order share an odid, so only the first occurrence of each adds to the count.
		List<Object> ids = new ArrayList<Object>();
		for (java.util.Map<String, Object> m : tab.dataList)
			if (!ids.contains(m.get("odid")))
				ids.add(m.get("odid"));
		return ids.size();
	}

	/** The row at index i of the tab's list, as the list draws it. */
	View row(MyOrderFragment tab, int i) {
		ListView lv = tab.listview.getRefreshableView();
		// The adapter counts header views first, so the data index is shifted by the header count;
		// convertView is null, so each call builds a new row view.
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	/** The last row of an order, whose footer holds its action buttons. */
	View row(MyOrderFragment tab, String code) {
		// The last matching index is kept because the footer with the actions sits on an order's
		// last row.
		int last = -1;
		for (int i = 0; i < tab.dataList.size(); i++)
			if (code.equals(tab.dataList.get(i).get("odid")))
				last = i;
		assertTrue("no row of " + code, last >= 0);
		return row(tab, last);
	}

	/** Opens the detail of an order by tapping its first row in a status tab. */
	OrderInfo detail(int tabIndex, String code) {
		// The sub-tab is shown first if it does not exist yet or is hidden, so its list is filled
		// before a row is looked up.
		if (tab(tabIndex) == null || !tab(tabIndex).isVisible())
			showTab(tabIndex);
		ListView lv = tab(tabIndex).listview.getRefreshableView();
		lv.performItemClick(null, rowOf(tab(tabIndex), code) + lv.getHeaderViewsCount(), 0);
		return next(main, OrderInfo.class);
	}

	int rowOf(MyOrderFragment tab, String code) {
		// Unlike row(tab, code), this returns the first matching row, the one detail() taps.
		for (int i = 0; i < tab.dataList.size(); i++)
			if (code.equals(tab.dataList.get(i).get("odid")))
				return i;
		throw new AssertionError("no row of " + code);
	}

	/** The labels of the shown action buttons. */
	static String buttons(View root) {
		List<String> labels = new ArrayList<String>();
		for (int id : new int[] { R.id.button1, R.id.button2, R.id.button3, R.id.button4 }) {
			View b = root.findViewById(id);
			// Each of the four ids must exist under root, or b is null and this line throws.
			if (b.getVisibility() == View.VISIBLE)
				labels.add(((TextView) b).getText().toString());
		}
		return labels.toString();
	}

	/** Taps the shown view labelled so. */
	void click(View root, String label) {
		View v = find(root, label);
		assertNotNull("no " + label, v);
		v.performClick();
		settle();
	}

	static View find(View v, String label) {
		// Hidden views and everything under them are skipped, so a label that is present but
		// hidden counts as absent.
		if (v.getVisibility() != View.VISIBLE)
			return null;
		// Buttons extend TextView, so they match here by label; the search is depth-first and
		// returns the first match in child order.
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), label);
				if (f != null)
					return f;
			}
		return null;
	}

	/** Picks tomorrow at the offered time in the date and time pickers; gives it as sent. */
	String pickTomorrow() {
		java.util.Calendar c = java.util.Calendar.getInstance();
		// Adding one day through Calendar carries over into the next month or year, for example
		// from a month's last day to the 1st of the next.
		c.add(java.util.Calendar.DAY_OF_MONTH, 1);
		android.app.DatePickerDialog date = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH), c.get(java.util.Calendar.DAY_OF_MONTH));
		date.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		android.app.TimePickerDialog time = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(15, 30);
		time.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// The returned text must match the format the app sends, date then a space then 15:30.
		return new java.text.SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + " 15:30";
	}

	String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	/** Confirms the dialog shown last and lets its call finish. */
	void confirm() {
		// In these dialogs negativeButton is the confirming button; after it is clicked, the print
		// and ship tests see their success toasts.
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		settle();
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** The number in the dial screen the activity opened last. */
	static String dialed(Activity from) {
		// getNextStartedActivity removes the intent it returns, so each call reads the next screen
		// started after the previous read.
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, it.getAction());
		return it.getDataString();
	}

	/** The main screen comes back to the front (a screen it opened has closed). */
	void comeBack() {
		// The full lifecycle pass pause, stop, restart, start, resume mimics returning from a
		// screen that covered the main one.
		controller.pause().stop().restart().start().resume();
		settle();
	}

	JSONObject stored(String code) {
		// Orders are found in the store by odcode, the same code the rows show in ddh.
		return server.store.find("orders", "odcode", code);
	}
}
