/*
 * Drives the merchant's purchase-order screens and checks each action against the orders, cart,
 * stock and evaluations in server.store. It covers MyOrderActivity's five status tabs with their
 * counts and paging, OrderInfo's detail actions, after-sales filing through CustomService, and
 * rating through AppriseActivity. Each tab is a fragment tagged "myorder" plus its index, whose
 * view holds a PullToRefreshListView. tab and list read a tab's label and its list by that same
 * index, and orderIds reduces the per-goods rows to distinct order ids. Several tests reopen
 * MyOrderActivity after an action to check what a fresh load shows.
 */
package com.quariren.cszs.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quariren.cszs.R;
import com.quariren.cszs.classify.ChooseClassify;
import com.quariren.cszs.goods.GoodsInfoforPurchaseActivity;
import com.quariren.cszs.my.AppriseActivity;
import com.quariren.cszs.my.CustomService;
import com.quariren.cszs.my.MyOrderActivity;
import com.quariren.cszs.my.OrderInfo;
import com.quariren.cszs.order.PayResultActivity;
import com.zj.foot_city.view.StarBarForApprise;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** B7–B10: purchase orders by status, an order's detail and actions, after-sales and rating. */
public class PurchaseOrdersTest extends PurchaseTestBase {

	/**
	 * Tab view ids by index 0 to 4, matching the fragment tags myorder0 to myorder4. Index 1 lists
	 * the unpaid orders, and index 3 lists the orders that can be rated or taken to after-sales.
	 */
	static final int[] TABS = { R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab5 };

	@Test
	public void ordersByStatusWithCountsAndPaging() throws Exception {
		// Six copies of a stored order, each with a new id and an earlier time, join the six
		// orders already seeded. That makes twelve, which is more than the first page of ten.
		JSONObject old = stored("purchaseOrders", "odid", "P2024022001");
		for (int i = 1; i <= 6; i++)
			server.store.list("purchaseOrders").add(((JSONObject) old.clone()).fluentPut("odid", "P20240101" + i).fluentPut("odt", "2024-01-0" + i + " 10:00:00"));
		// The result page's button opens MyOrderActivity, and this is how the test reaches the
		// order list.
		PayResultActivity failed = start(PayResultActivity.class, "type", "2");
		click(failed.getWindow().getDecorView(), R.id.button);
		MyOrderActivity orders = next(failed, MyOrderActivity.class);
		assertEquals("全部(12)", tab(orders, 0));
		assertEquals("待付款(1)", tab(orders, 1));
		assertEquals("待收货(2)", tab(orders, 2));
		assertEquals("待评价(1)", tab(orders, 3));
		assertEquals("已完成(1)", tab(orders, 4));
		// The all tab first loads ten orders with the newest at the top. Pulling up adds the last
		// two. With nothing left to load, the list only allows pulling from the start.
		PullToRefreshListView all = list(orders, 0);
		assertEquals(10, orderIds(all).size());
		assertEquals("P2024050301", text(row(all.getRefreshableView(), 0), R.id.ddh));
		assertEquals("金田粮油", text(row(all.getRefreshableView(), 0), R.id.spn));
		// The row summary gives the order's goods count (3) and its total (287.00).
		assertEquals("共3件商品  总计：￥287.00", text(row(all.getRefreshableView(), 0), R.id.gdtol));
		pull(all, false);
		assertEquals(12, orderIds(all).size());
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, all.getMode());

		// Switching to the unpaid tab and back, then pulling up again, must not load the extra
		// orders twice, so the count stays at twelve.
		click(orders.getWindow().getDecorView(), R.id.tab2);
		assertEquals(1, orderIds(list(orders, 1)).size());
		View unpaid = row(list(orders, 1).getRefreshableView(), 0);
		assertEquals("取消订单", text(unpaid, R.id.button1));
		assertEquals("订单付款", text(unpaid, R.id.button2));
		click(orders.getWindow().getDecorView(), R.id.tab1);
		pull(all, false);
		assertEquals(12, orderIds(all).size());
	}

	@Test
	public void detailSignsForTheGoodsBuysAgainAndTheListCancels() {
		MyOrderActivity orders = start(MyOrderActivity.class);
		// Row 2 of the all tab opens OrderInfo for P2024050101. That order awaits receipt, so its
		// first button signs for the goods.
		tapRow(list(orders, 0).getRefreshableView(), 2);
		OrderInfo detail = next(orders, OrderInfo.class);
		View screen = detail.getWindow().getDecorView();
		assertEquals("P2024050101", text(screen, R.id.ddh));
		assertEquals("清泉饮品厂", text(screen, R.id.spn));
		assertEquals("+￥370.00", text(screen, R.id.tolmny));
		assertEquals("订单签收", text(screen, R.id.button1));
		// call_shop starts a dial intent with the shop's number as a tel: URI.
		click(screen, R.id.call_shop);
		assertEquals("tel:02566668888", shadowOf(detail).getNextStartedActivity().getData().toString());

		// Signing sets state "4", and the buttons change to rating and buying again. Buying again
		// leaves 5 of k101 and 2 of k106 in the cart.
		click(screen, R.id.button1);
		confirm();
		assertEquals("4", stored("purchaseOrders", "odid", "P2024050101").getString("state"));
		assertEquals("订单评价", text(screen, R.id.button1));
		assertEquals("再次购买", text(screen, R.id.button3));
		click(screen, R.id.button3);
		confirm();
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals(5, cartQuantity("k101"));
		assertEquals(2, cartQuantity("k106"));

		// Cancelling the unpaid P2024050301 from the list does several things: it sets state "6",
		// returns its goods to g302's stock (83 after), empties the unpaid tab and drops that
		// tab's count to zero.
		click(orders.getWindow().getDecorView(), R.id.tab2);
		click(row(list(orders, 1).getRefreshableView(), 0), R.id.button1);
		confirm();
		assertEquals("订单取消成功", ShadowToast.getTextOfLatestToast());
		assertEquals("6", stored("purchaseOrders", "odid", "P2024050301").getString("state"));
		assertEquals("the rice goes back into stock", 83, stock("g302", 0));
		assertEquals(0, orderIds(list(orders, 1)).size());
		assertEquals("待付款(0)", tab(orders, 1));
	}

	@Test
	public void afterSalesWithAChosenProblemTypeReplacesItsButton() {
		MyOrderActivity orders = start(MyOrderActivity.class);
		// Row 0 of tab index 3 is P2024042001. Its button2 opens after-sales with the order id and
		// a default problem type already filled in.
		click(orders.getWindow().getDecorView(), R.id.tab4);
		View row = row(list(orders, 3).getRefreshableView(), 0);
		assertEquals("申请售后", text(row, R.id.button2));
		click(row, R.id.button2);
		CustomService service = next(orders, CustomService.class);
		View screen = service.getWindow().getDecorView();
		assertEquals("P2024042001", text(screen, R.id.oid));
		assertEquals("商品破损", text(screen, R.id.cus_type));
		// cus_lay starts ChooseClassify for a result, and picking row 1 there changes the problem
		// type. That row is filed as pmtp "2", together with the typed description, on the order's
		// service object.
		click(screen, R.id.cus_lay);
		Intent pick = shadowOf(service).getNextStartedActivityForResult().intent;
		ChooseClassify types = Robolectric.buildActivity(ChooseClassify.class, pick).setup().get();
		tapRow((ListView) types.findViewById(R.id.listview), 1);
		shadowOf(service).receiveResult(pick, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
		assertEquals("少发漏发", text(screen, R.id.cus_type));
		((EditText) screen.findViewById(R.id.cust_bz)).setText("少了一盒坚果");
		click(screen, R.id.submit);
		assertEquals("成功申请售后", ShadowToast.getTextOfLatestToast());
		JSONObject filed = stored("purchaseOrders", "odid", "P2024042001").getJSONObject("service");
		assertEquals("2", filed.getString("pmtp"));
		assertEquals("少了一盒坚果", filed.getString("pmdesp"));

		// A fresh list shows that the filed order's button2 has changed to contacting the
		// platform.
		orders = start(MyOrderActivity.class);
		click(orders.getWindow().getDecorView(), R.id.tab4);
		assertEquals("联系平台", text(row(list(orders, 3).getRefreshableView(), 0), R.id.button2));
	}

	@Test
	public void ratingEachGoodsCompletesTheOrder() {
		MyOrderActivity orders = start(MyOrderActivity.class);
		click(orders.getWindow().getDecorView(), R.id.tab4);
		// button1 opens the rating screen with one block per goods, two here. Submitting before
		// any stars are set is refused with a toast.
		click(row(list(orders, 3).getRefreshableView(), 0), R.id.button1);
		AppriseActivity rate = next(orders, AppriseActivity.class);
		LinearLayout goods = rate.findViewById(R.id.goods_lay);
		assertEquals(2, goods.getChildCount());
		assertEquals("每日混合坚果", text(goods.getChildAt(1), R.id.name));
		click(rate.getWindow().getDecorView(), R.id.submit);
		assertEquals("请为每件商品评分", ShadowToast.getTextOfLatestToast());

		((StarBarForApprise) goods.getChildAt(0).findViewById(R.id.star)).setRating(5);
		((StarBarForApprise) goods.getChildAt(1).findViewById(R.id.star)).setRating(4);
		((EditText) goods.getChildAt(1).findViewById(R.id.content)).setText("坚果很新鲜");
		// With both goods rated, the order moves to state "5". A review for g203 is stored with
		// rvs "8" for the four stars and the typed text as rvc.
		click(rate.getWindow().getDecorView(), R.id.submit);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		assertEquals("5", stored("purchaseOrders", "odid", "P2024042001").getString("state"));
		JSONObject review = stored("evaluations", "gdid", "g203");
		assertEquals("8", review.getString("rvs"));
		assertEquals("坚果很新鲜", review.getString("rvc"));

		// A fresh list moves the order from awaiting rating to completed. g203's detail (type "2")
		// lists the review under the merchant's shop name.
		orders = start(MyOrderActivity.class);
		assertEquals("待评价(0)", tab(orders, 3));
		assertEquals("已完成(2)", tab(orders, 4));
		GoodsInfoforPurchaseActivity nuts = start(GoodsInfoforPurchaseActivity.class, "id", "g203", "type", "2");
		click(nuts.getWindow().getDecorView(), R.id.choose_apprise);
		View mine = row((ListView) nuts.findViewById(R.id.listview), 0);
		assertEquals("便民小店", text(mine, R.id.name));
		assertEquals("坚果很新鲜", text(mine, R.id.content));
	}

	@Test
	public void payingAnUnpaidOrderMarksItPaidOnlyWhenThePaymentSucceeds() {
		// Paying from the unpaid tab goes through Alipay after a confirm. With the default status
		// the order stays at state "1". With "9000" it becomes state "2" and leaves the unpaid
		// tab.
		MyOrderActivity orders = start(MyOrderActivity.class);
		click(orders.getWindow().getDecorView(), R.id.tab2);
		click(row(list(orders, 1).getRefreshableView(), 0), R.id.button2);
		confirm();
		assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
		assertEquals("1", stored("purchaseOrders", "odid", "P2024050301").getString("state"));

		PayTask.nextResultStatus = "9000";
		click(row(list(orders, 1).getRefreshableView(), 0), R.id.button2);
		confirm();
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals("2", stored("purchaseOrders", "odid", "P2024050301").getString("state"));
		assertEquals(0, orderIds(list(orders, 1)).size());
	}

	@Test
	public void aStatusTabKeepsWorkingWhenItsViewIsRebuilt() {
		MyOrderActivity orders = start(MyOrderActivity.class);
		// Detaching and attaching fragment myorder0 rebuilds its view, and the rebuilt list must
		// still load the six seeded orders.
		android.support.v4.app.Fragment all = orders.getSupportFragmentManager().findFragmentByTag("myorder0");
		orders.getSupportFragmentManager().beginTransaction().detach(all).commitNow();
		orders.getSupportFragmentManager().beginTransaction().attach(all).commitNow();
		settle();
		assertEquals(6, orderIds(list(orders, 0)).size());
	}

	// ---- helpers

	private static String tab(MyOrderActivity a, int i) {
		// i runs from 0 to 4, indexing TABS.
		return text(a.getWindow().getDecorView(), TABS[i]);
	}

	private static PullToRefreshListView list(MyOrderActivity a, int i) {
		// Finds the tab's fragment by tag "myorder" plus i. The fragment's view must already
		// exist, or getView returns null.
		return (PullToRefreshListView) a.getSupportFragmentManager().findFragmentByTag("myorder" + i).getView().findViewById(R.id.listview);
	}

	/** The distinct orders among a tab's rows (an order has one row per goods item). */
	@SuppressWarnings("unchecked")
	private static List<Object> orderIds(PullToRefreshListView list) {
		// Header and footer rows are skipped by index. Each remaining item is a map that carries
		// odid, and repeated ids are dropped while the first-seen order is kept.
		List<Object> ids = new ArrayList<Object>();
		ListView lv = list.getRefreshableView();
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			Object id = ((Map<String, Object>) lv.getAdapter().getItem(i)).get("odid");
			if (!ids.contains(id))
				ids.add(id);
		}
		return ids;
	}
}
