/*
 * Opens the 结算 sub-tab of the 订单 tab on a logged-in MainTabActivity and checks the orders waiting
 * to be settled there. Orders are filtered by courier phone, ticked one by one or all at once, and
 * settled, after which their states are read from the store. The @Before method builds the screen
 * and keeps the child fragment tagged order4; every helper reads from or acts on that fragment's
 * view.
 */
package com.quariren.cszs.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quariren.cszs.BackendTestBase;
import com.quariren.cszs.MainTabActivity;
import com.quariren.cszs.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** O4: the 订单 tab's 结算 tab (OrderFragmentForExptel): orders to settle, searched by courier phone, ticked and settled together. */
public class OrderSettleTest extends BackendTestBase {

	MainTabActivity main;
	OrderFragmentForExptel settleTab;

	@Before
	public void openSettleTab() throws Exception {
		// destroy() is called on both fragment classes before the screen is built, so each test
		// starts from the same state.
		MyOrderFragment.destroy();
		OrderFragmentForExptel.destroy();
		loginSession();
		main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		settle();
		main.mTabHost.setCurrentTab(0);
		settle();
		OrderFragment orders = (OrderFragment) main.getSupportFragmentManager().findFragmentByTag("订单");
		// The sub-tab label shows the count of orders to settle, 5 before any search.
		assertEquals("结算(5)", ((TextView) orders.getView().findViewById(R.id.tab5)).getText().toString());
		orders.getView().findViewById(R.id.tab5).performClick();
		settle();
		// order4 is the tag of the 结算 child fragment.
		settleTab = (OrderFragmentForExptel) orders.getChildFragmentManager().findFragmentByTag("order4");
	}

	@Test
	public void searchACourierTickHisOrdersAndSettleThemTogether() throws Exception {
		((EditText) view(R.id.typeKeyword)).setText("13900000001");
		view(R.id.key_submit).performClick();
		settle();
		// The search keeps this courier's orders; D22 and D2 each show on two rows.
		assertEquals("D22 D22 D21 D2 D2", codes());
		// Select-all shows but_bg2. Unticking row 0 shows but_bg1, and ticking it again brings
		// but_bg2 back.
		view(R.id.choose_all_lay).performClick();
		assertEquals(R.drawable.but_bg2, allIcon());
		tick(0);
		assertEquals(R.drawable.but_bg1, allIcon());
		tick(0);
		assertEquals(R.drawable.but_bg2, allIcon());
		assertEquals("订单金额：￥ 124.90", text(R.id.price1));
		assertEquals("佣金金额：￥ 6.00", text(R.id.price2));
		// Five rows are ticked but three distinct orders are counted: D22, D21 and D2.
		assertEquals("结算 (3)", text(R.id.balance));

		view(R.id.balance).performClick();
		// The dialog's negativeButton is the one that goes ahead with settling.
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		settle();
		assertEquals("结算成功", ShadowToast.getTextOfLatestToast());
		for (String code : new String[] { "D22", "D21", "D2" })
			assertEquals("7", server.store.find("orders", "odcode", code).getString("state"));
		assertEquals(View.VISIBLE, view(R.id.nodata).getVisibility());
		assertEquals("结算 (0)", text(R.id.balance));
	}

	@Test
	public void firstDisplayShowsEachRowOnceAndAnOrderWhoseCodeHoldsAnotherStillCounts() throws Exception {
		assertEquals("D22 D22 D21 D12 D7 D7 D2 D2", codes());
		tick(2); // D21
		tick(6); // D2, whose code is part of D21's
		assertEquals("结算 (2)", text(R.id.balance));
		assertEquals("订单金额：￥ 98.90", text(R.id.price1));
	}

	@Test
	public void settlingWithNothingTickedOrAnOrderSettledMeanwhileIsRefused() throws Exception {
		view(R.id.balance).performClick();
		assertEquals("请先选择结算商品", ShadowToast.getTextOfLatestToast());

		tick(0);
		// The order is settled in the store behind the screen's back, so the server refuses and
		// names the order.
		server.store.find("orders", "odcode", "D22").put("state", "7");
		view(R.id.balance).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		settle();
		assertEquals("订单D22不是待结算状态", ShadowToast.getTextOfLatestToast());
	}

	View view(int id) {
		return settleTab.getView().findViewById(id);
	}

	String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** The order numbers the rows show, one per row. */
	String codes() {
		ListView lv = (ListView) view(R.id.listview);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			sb.append(i == 0 ? "" : " ").append(((TextView) row.findViewById(R.id.ddh)).getText());
		}
		return sb.toString();
	}

	int allIcon() {
		// The resource id the drawable was created from, as Robolectric's drawable shadow records
		// it.
		return shadowOf(((ImageView) view(R.id.shop_all_img)).getDrawable()).getCreatedFromResId();
	}

	void tick(int row) {
		ListView lv = (ListView) view(R.id.listview);
		// Passes a null view and id 0, so the list's click handler works from the position alone.
		lv.performItemClick(null, row, 0);
		assertTrue(row < lv.getAdapter().getCount());
	}
}
