/*
 * Drives the cart and checkout screens under Robolectric against the data held by server.store,
 * checking both what the screens show and what the store holds afterwards. Each test seeds cart
 * lines with inCart, then opens the cart through openCart or buys one goods through buyNow, and
 * clicks its way forward. next, forResult and returnResult carry the flow from a screen to the one
 * it starts and back. The payment outcome is chosen before checkout through
 * PayTask.nextResultStatus or WXAPIFactory.nextPayErrCode, and newestOrder reads back the order
 * the flow placed.
 */
package com.quariren.cszs.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.quariren.cszs.R;
import com.quariren.cszs.goods.GoodsInfoforPurchaseActivity;
import com.quariren.cszs.order.PayResultActivity;
import com.quariren.cszs.shopingcard.ChooseAddressList;
import com.quariren.cszs.shopingcard.MainCart;
import com.quariren.cszs.shopingcard.OrderForSubmit;
import com.quariren.cszs.shopingcard.SetTextActivity;
import com.quariren.cszs.shopingcard.ShopCardActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zj.foot_city.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** B5, B6: the cart (select, quantity, SKU, delete) and checking out (address, remark, delivery time, pay type, pay, result). */
public class CartCheckoutTest extends PurchaseTestBase {

	@Test
	public void cartSelectsChangesQuantityAndSkuAndDeletes() {
		// Two lines come from the same shop (g101 and g105, both in s1's goods list) and one comes
		// from another shop (g201), so the cart shows two shop groups.
		inCart("g101", "k101", 3);
		inCart("g105", "k105a", 2);
		inCart("g201", "k201", 1);
		MainCart cart = openCart();
		ListView list = cart.getView().findViewById(R.id.listview);
		// rows counts only the adapter's own lines, one per cart line, so header rows are left
		// out.
		assertEquals(3, rows(list));
		assertEquals("清泉饮品厂", text(row(list, 0), R.id.spn));
		// A shop's title bar shows only on its first line. Row 1 is g105, from the same shop as
		// row 0, so its title bar is hidden.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.title_lay).getVisibility());
		assertEquals("香脆食品旗舰店", text(row(list, 2), R.id.spn));
		// Selecting all adds up 3 × 48.00 for k101, 2 × 66.00 for k105a and 54.00 for k201, which
		// makes 330.00.
		click(cart.getView(), R.id.choose_all_lay);
		assertEquals("￥ 330.00", price(cart));

		// edit shows the quantity controls. pop_add then raises k101 to 4 in the store and adds
		// one more 48.00: 330.00 + 48.00 = 378.00.
		click(row(list, 0), R.id.edit);
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.right_lay2).getVisibility());
		click(row(list, 0), R.id.pop_add);
		assertEquals(4, cartQuantity("k101"));
		assertEquals("￥ 378.00", price(cart));
		// The row is kept in a variable so that the emptied count box and the add button that is
		// pressed belong to the same view, since row builds it through getView.
		View cleared = row(list, 0);
		((EditText) cleared.findViewById(R.id.text_count1)).setText("");
		click(cleared, R.id.pop_add);
		assertEquals("a cleared count is left alone", 4, cartQuantity("k101"));

		// type1 opens the SKU dialog for the k105a line. The dialog keeps the goods name while a
		// SKU is picked, and submitting child 1 moves both units onto k105b, priced at 72.00
		// instead of 66.00.
		click(row(list, 1), R.id.type1);
		Dialog sku = ShadowDialog.getLatestDialog();
		assertEquals("鲜榨橙汁", text(sku.getWindow().getDecorView(), R.id.pp));
		((ViewGroup) sku.findViewById(R.id.type_lay)).getChildAt(1).performClick();
		assertEquals("the name stays while the SKU's price shows", "鲜榨橙汁", text(sku.getWindow().getDecorView(), R.id.pp));
		sku.findViewById(R.id.submit).performClick();
		settle();
		assertEquals(2, cartQuantity("k105b"));
		assertEquals("4 × 48.00 + 2 × 72.00 + 54.00", "￥ 390.00", price(cart));
		assertEquals("300ml×24瓶", text(row(list, 1), R.id.type));
		assertEquals("￥90.00/箱", text(row(list, 1), R.id.pp));

		// Deleting k201 removes its line from the store and takes its 54.00 off the total: 390.00
		// − 54.00 = 336.00.
		click(row(list, 2), R.id.delete);
		assertNull(stored("cart", "skuid", "k201"));
		assertEquals(2, rows(list));
		assertEquals("￥ 336.00", price(cart));
		// After the first delete the remaining line moves up to row 0, so two deletes on row 0
		// empty the cart. The empty cart then shows the empty image and hides the bottom bar.
		click(row(list, 0), R.id.delete);
		click(row(list, 0), R.id.delete);
		assertEquals(View.VISIBLE, cart.getView().findViewById(R.id.null_img).getVisibility());
		assertEquals(View.GONE, cart.getView().findViewById(R.id.bottem_lay).getVisibility());
	}

	@Test
	public void cartShopNamesOpenTheirShops() {
		// Each cart line has its own shop. Clicking the shop name opens PurchaseActivity with id
		// s1 for g101's shop and FlagshipActivity for g201's shop.
		inCart("g101", "k101", 1);
		inCart("g201", "k201", 1);
		MainCart cart = openCart();
		ListView list = cart.getView().findViewById(R.id.listview);
		row(list, 0).findViewById(R.id.spn).performClick();
		// getNextStartedActivity takes the intent off the queue, so the later read sees only the
		// second click's intent.
		Intent franchise = shadowOf(cart.getActivity()).getNextStartedActivity();
		assertEquals(PurchaseActivity.class.getName(), franchise.getComponent().getClassName());
		assertEquals("s1", franchise.getStringExtra("id"));
		row(list, 1).findViewById(R.id.spn).performClick();
		assertEquals(FlagshipActivity.class.getName(), shadowOf(cart.getActivity()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void checkoutWithAddressRemarkAndBalancePlacesAPaidOrder() {
		// 5 × 48.00 for k101 and 1 × 60.00 for k106 make 300.00. The merchant's balance starts at
		// 500.00.
		inCart("g101", "k101", 5);
		inCart("g106", "k106", 1);
		MainCart cart = openCart();
		click(cart.getView(), R.id.choose_all_lay);
		click(cart.getView(), R.id.balance);
		// next returns the OrderForSubmit screen that the cart's balance button started.
		OrderForSubmit order = next(cart.getActivity(), OrderForSubmit.class);
		View screen = order.getWindow().getDecorView();
		assertEquals("收货人:王店长", text(screen, R.id.name));
		ListView list = screen.findViewById(R.id.listview);
		// Row 0 is the single shop group. It carries a 20.00 coupon and free postage.
		assertEquals("-￥20.00", text(row(list, 0), R.id.cpmny));
		assertEquals("￥0.00", text(row(list, 0), R.id.postage));
		assertEquals("300.00 less the 20.00 coupon, free postage", "￥280.00", text(screen, R.id.total_price));

		// Row 1 of the address list is refused with a toast and the chooser stays open. Row 0 is
		// accepted and returned, and the receiver name stays the same.
		click(screen, R.id.address_lay);
		ChooseAddressList addresses = forResult(order, ChooseAddressList.class);
		tapRow((ListView) addresses.findViewById(R.id.listview), 1);
		assertEquals("地址未审核", ShadowToast.getTextOfLatestToast());
		tapRow((ListView) addresses.findViewById(R.id.listview), 0);
		returnResult(order, addresses);
		assertEquals("收货人:王店长", text(screen, R.id.name));

		// The remark is typed in SetTextActivity, which was started for a result, and its text is
		// written back into the group's bz field.
		click(row(list, 0), R.id.bz_lay);
		SetTextActivity remark = forResult(order, SetTextActivity.class);
		((EditText) remark.findViewById(R.id.name)).setText("下午送到后门");
		click(remark.getWindow().getDecorView(), R.id.submit);
		returnResult(order, remark);
		assertEquals("下午送到后门", text(row(list, 0), R.id.bz));

		// pay_lay2 picks payment from the balance. On the order screen, R.id.balance is the submit
		// button.
		click(screen, R.id.pay_lay2);
		click(screen, R.id.balance);
		// Paying 280.00 from the balance does several things: it marks the order paid (state "2"),
		// leaves 500.00 − 280.00 = 220.00, marks coupon c1 as used, clears k101 from the cart and
		// takes 5 off g101's stock, from 200 down to 195.
		PayResultActivity result = next(order, PayResultActivity.class);
		assertEquals("付款成功", text(result.getWindow().getDecorView(), R.id.top_text));
		JSONObject placed = newestOrder();
		assertEquals("2", placed.getString("state"));
		assertEquals("下午送到后门", placed.getString("remark"));
		assertEquals(220.0, stored("merchants", "acc", "13800138000").getDoubleValue("balance"), 0.001);
		assertTrue(stored("supplierCoupons", "cid", "c1").getBooleanValue("used"));
		assertNull(stored("cart", "skuid", "k101"));
		assertEquals(195, stock("g101", 0));
	}

	// ---- delivery time, pay providers, refusals

	@Test
	public void anAfternoonDeliveryTimeIsSentAsAfternoon() {
		// buyNow returns an order screen for 3 of g101 alone.
		OrderForSubmit order = buyNow("g101", 3);
		ListView list = order.findViewById(R.id.listview);
		// time_lay opens a date dialog. Accepting the date opens a time dialog, which is set to
		// 15:30 here.
		click(row(list, 0), R.id.time_lay);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(15, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// The row shows the chosen time after the date, and the placed order stores the same time
		// in arvtime.
		assertTrue(text(row(list, 0), R.id.zwsdsj).endsWith(" 15:30"));
		click(order.getWindow().getDecorView(), R.id.pay_lay2);
		click(order.getWindow().getDecorView(), R.id.balance);
		assertTrue(newestOrder().getString("arvtime").endsWith(" 15:30"));
	}

	@Test
	public void singleBuyByAlipayIsPaidOnlyWhenThePaymentSucceeds() {
		// With the status set before each test, paying through Alipay (pay_lay1) ends on the
		// cancel page and the order stays unpaid (state "1").
		OrderForSubmit order = buyNow("g101", 3);
		click(order.getWindow().getDecorView(), R.id.pay_lay1);
		click(order.getWindow().getDecorView(), R.id.balance);
		assertEquals("取消付款", text(next(order, PayResultActivity.class).getWindow().getDecorView(), R.id.top_text));
		assertEquals("1", newestOrder().getString("state"));

		// Setting the status to "9000" before a fresh buy makes the same flow show the success
		// toast and mark the order paid. newestOrder now reads this second order.
		PayTask.nextResultStatus = "9000";
		order = buyNow("g101", 3);
		click(order.getWindow().getDecorView(), R.id.pay_lay1);
		click(order.getWindow().getDecorView(), R.id.balance);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals("付款成功", text(next(order, PayResultActivity.class).getWindow().getDecorView(), R.id.top_text));
		assertEquals("2", newestOrder().getString("state"));
	}

	@Test
	public void singleBuyByWeChatWaitsForWeChatsAnswer() {
		// Choosing WeChat (pay_lay3) places the order and finishes the order screen without
		// starting a result page. The order stays unpaid until WeChat's answer arrives.
		OrderForSubmit order = buyNow("g101", 3);
		click(order.getWindow().getDecorView(), R.id.pay_lay3);
		click(order.getWindow().getDecorView(), R.id.balance);
		assertNull("no paid page before WeChat answers", shadowOf(order).getNextStartedActivity());
		assertTrue(order.isFinishing());
		assertEquals("1", newestOrder().getString("state"));

		// The answer arrives at WXPayEntryActivity, which is built here with the command type in
		// its intent. With error code 0 it shows the paid page and sets the order to state "2".
		WXAPIFactory.nextPayErrCode = 0;
		Intent answer = new Intent().putExtra(WXAPIFactory.EXTRA_COMMAND_TYPE, 5);
		WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
		settle();
		assertEquals("付款成功", text(wx.getWindow().getDecorView(), R.id.top_text));
		assertEquals("2", newestOrder().getString("state"));
	}

	@Test
	public void checkoutRefusesBelowTheMinimumOrderAndBeyondTheBalance() {
		// Two of g112 fall below the shop's 100.00 minimum, so checkout stops at a toast. inCart
		// returns the line's scid so the line can be removed afterwards.
		String small = inCart("g112", "k112", 2);
		MainCart cart = openCart();
		click(cart.getView(), R.id.choose_all_lay);
		click(cart.getView(), R.id.balance);
		assertEquals("清泉饮品厂满100元起送", ShadowToast.getTextOfLatestToast());

		// With that line removed, only 9 of k105a remain: 9 × 66.00 = 594.00, less a 60.00 coupon,
		// is 534.00. That is more than the 500.00 balance.
		server.store.list("cart").remove(stored("cart", "scid", small));
		inCart("g105", "k105a", 9);
		cart = openCart();
		click(cart.getView(), R.id.choose_all_lay);
		click(cart.getView(), R.id.balance);
		OrderForSubmit order = next(cart.getActivity(), OrderForSubmit.class);
		assertEquals("594.00 less the 60.00 coupon", "￥534.00", text(order.getWindow().getDecorView(), R.id.total_price));
		click(order.getWindow().getDecorView(), R.id.pay_lay2);
		click(order.getWindow().getDecorView(), R.id.balance);
		// A refused balance payment changes nothing: the cart line and the balance stay as they
		// were.
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		assertEquals(9, cartQuantity("k105a"));
		assertEquals(500.0, stored("merchants", "acc", "13800138000").getDoubleValue("balance"), 0.001);
	}

	// ---- helpers

	private MainCart openCart() {
		// The cart is a MainCart fragment placed in R.id.content of ShopCardActivity.
		ShopCardActivity a = start(ShopCardActivity.class);
		return (MainCart) a.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	private static String price(MainCart cart) {
		return text(cart.getView(), R.id.price);
	}

	/**
	 * Opens the goods detail with type "1", taps buy-now, types the count into the popup and
	 * submits. The detail screen then starts the order screen, which is returned.
	 */
	private OrderForSubmit buyNow(String gdid, int count) {
		GoodsInfoforPurchaseActivity g = start(GoodsInfoforPurchaseActivity.class, "id", gdid, "type", "1");
		click(g.getWindow().getDecorView(), R.id.onekey_buy);
		View pop = popup();
		((EditText) pop.findViewById(R.id.text_count)).setText(String.valueOf(count));
		pop.findViewById(R.id.submit).performClick();
		settle();
		return next(g, OrderForSubmit.class);
	}

	/** The screen an activity started for a result, built from that intent. */
	private <T extends Activity> T forResult(Activity from, Class<T> cls) {
		// This only peeks, so the request stays queued for returnResult to take later. The caller
		// must therefore call forResult before returnResult for the same start.
		ShadowActivity.IntentForResult i = shadowOf(from).peekNextStartedActivityForResult();
		assertEquals(cls.getName(), i.intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, i.intent).setup().get();
		settle();
		return a;
	}

	/** Hands the result a finished screen set back to the screen that started it. */
	private void returnResult(Activity to, Activity finished) {
		// Takes the request that forResult only peeked at and hands the finished screen's result
		// code and intent to the starting screen's onActivityResult.
		ShadowActivity.IntentForResult i = shadowOf(to).getNextStartedActivityForResult();
		shadowOf(to).receiveResult(i.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		settle();
	}

	private JSONObject newestOrder() {
		// The last element is the order added to the store most recently. An empty list would
		// throw here.
		com.alibaba.fastjson.JSONArray orders = server.store.list("purchaseOrders");
		return orders.getJSONObject(orders.size() - 1);
	}
}
