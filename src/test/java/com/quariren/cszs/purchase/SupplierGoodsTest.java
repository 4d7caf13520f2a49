/*
 * Drives the supplier goods screens and checks what each shows and which cart lines end up in
 * server.store. It covers a shop's home tab with its quick-view and SKU dialogs, the shop's goods
 * list, a goods' detail, the category tree, and paging of goods and reviews. home opens
 * PurchaseActivity for a shop and returns the first fragment of its FranchiseFragment, whose list
 * and totals the tests read directly. Refusals for short stock and a closed shop are checked by
 * the toast they raise and by the cart staying empty.
 */
package com.quariren.cszs.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.quariren.cszs.R;
import com.quariren.cszs.classify.ChooseClassify;
import com.quariren.cszs.goods.GoodsInfoforPurchaseActivity;
import com.quariren.cszs.shopingcard.OrderForSubmit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** B3, B4, B11: supplier goods into the cart from the shop's list, its quick view and the goods list; a goods' detail; the category tree. */
public class SupplierGoodsTest extends PurchaseTestBase {

	@Test
	public void shopRowsQuickViewAndGoodsListPutGoodsInTheCart() {
		// pop_add on s1's first row adds one k101 to the cart. The footer shows 48.00, the shop's
		// 100.00 minimum and one goods.
		ShopInfo_item1 home = home("s1");
		ListView list = home.listview.getRefreshableView();
		row(list, 0).findViewById(R.id.pop_add).performClick();
		settle();
		assertEquals(1, cartQuantity("k101"));
		assertEquals("1", text(row(list, 0), R.id.text_count1));
		assertEquals("￥48.00", text(home.getView(), R.id.all_price));
		assertEquals("满100起送", text(home.getView(), R.id.enough));
		assertEquals("1", text(home.getView(), R.id.goods_count));

		// Tapping the row opens the quick view with the same count. Its add raises the cart to 2
		// and the footer to 2 × 48.00 = 96.00.
		tapRow(list, 0);
		Dialog quick = ShadowDialog.getLatestDialog();
		assertEquals("清泉可乐", text(quick.getWindow().getDecorView(), R.id.GoodsName));
		assertEquals("1", text(quick.getWindow().getDecorView(), R.id.text_count1));
		quick.findViewById(R.id.pop_add).performClick();
		settle();
		assertEquals(2, cartQuantity("k101"));
		assertEquals("the shop's row shows the quick view's count", "2", text(row(list, 0), R.id.text_count1));
		assertEquals("￥96.00", text(home.getView(), R.id.all_price));
		// Row 5 is g105, which has SKUs. add_card on the quick view opens the SKU dialog, where
		// child 0 picks k105a.
		tapRow(list, 5);
		quick = ShadowDialog.getLatestDialog();
		assertEquals("鲜榨橙汁", text(quick.getWindow().getDecorView(), R.id.GoodsName));
		quick.findViewById(R.id.add_card).performClick();
		Dialog skus = ShadowDialog.getLatestDialog();
		((ViewGroup) skus.findViewById(R.id.type_lay)).getChildAt(0).performClick();
		skus.findViewById(R.id.submit).performClick();
		settle();
		assertEquals(1, cartQuantity("k105a"));

		// In the goods list the same goods is added through a single dialog. Child 1 picks k105b
		// at 72.00, one pop_add raises the count from 1 to 2, and submit stores 2.
		PurchaseGoodsListActivity goods = start(PurchaseGoodsListActivity.class, "type", "1", "id", "s1");
		ListView glist = ((PullToRefreshListView) goods.findViewById(R.id.listview)).getRefreshableView();
		assertEquals("鲜榨橙汁", text(row(glist, 5), R.id.name));
		row(glist, 5).findViewById(R.id.add_card).performClick();
		Dialog pop = ShadowDialog.getLatestDialog();
		((ViewGroup) pop.findViewById(R.id.type_lay)).getChildAt(1).performClick();
		assertEquals("￥72.00/箱", text(pop.getWindow().getDecorView(), R.id.cp));
		pop.findViewById(R.id.pop_add).performClick();
		pop.findViewById(R.id.submit).performClick();
		settle();
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, cartQuantity("k105b"));
	}

	@Test
	public void goodsDetailFollowsAddsToTheCartAndBuysNow() {
		// g105's detail shows the cp price 66.00 and the pp price 80.00. mark_img follows the
		// goods, which is recorded in purchaseMarks, and kd_info opens the delivery-text dialog.
		GoodsInfoforPurchaseActivity g = start(GoodsInfoforPurchaseActivity.class, "id", "g105", "type", "1");
		assertEquals("鲜榨橙汁", text(g.getWindow().getDecorView(), R.id.name));
		assertEquals("￥66.00/箱", text(g.getWindow().getDecorView(), R.id.cp));
		assertEquals("￥80.00/箱", text(g.getWindow().getDecorView(), R.id.pp));
		click(g.getWindow().getDecorView(), R.id.mark_img);
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertNotNull(stored("purchaseMarks", "gdid", "g105"));
		click(g.getWindow().getDecorView(), R.id.kd_info);
		assertEquals("德邦物流：下单后48小时内发货\r\n南京市区次日送达\r\n", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.title));

		// add_shopcard with child 1 stores one k105b.
		click(g.getWindow().getDecorView(), R.id.add_shopcard);
		View pop = popup();
		((ViewGroup) pop.findViewById(R.id.type_lay)).getChildAt(1).performClick();
		pop.findViewById(R.id.submit).performClick();
		settle();
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, cartQuantity("k105b"));

		// Buy-now is priced at k105b, so one add makes 2 and the order totals 2 × 72.00 + 10.00
		// postage = 154.00.
		click(g.getWindow().getDecorView(), R.id.onekey_buy);
		pop = popup();
		pop.findViewById(R.id.pop_add).performClick();
		pop.findViewById(R.id.submit).performClick();
		settle();
		OrderForSubmit order = next(g, OrderForSubmit.class);
		assertEquals("2 × 72.00 with postage 10.00", "￥154.00", text(order.getWindow().getDecorView(), R.id.total_price));

		// shop_lay opens PurchaseActivity for s1, the shop that sells the goods.
		click(g.getWindow().getDecorView(), R.id.shop_lay);
		Intent shop = shadowOf(g).getNextStartedActivity();
		assertEquals(PurchaseActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("s1", shop.getStringExtra("id"));
	}

	@Test
	public void categoryTreeShowsTheShopsSubcategories() {
		// s1 has five top categories. Row 1 holds no goods and only raises a toast. Row 0 opens
		// into three rows, and top_left goes back to the five.
		ChooseClassify c = start(ChooseClassify.class, "id", "s1");
		ListView list = (ListView) c.findViewById(R.id.listview);
		assertEquals(5, rows(list));
		assertEquals("饮料", text(row(list, 0), R.id.name));
		tapRow(list, 1);
		assertEquals("该分类下无商品", ShadowToast.getTextOfLatestToast());
		tapRow(list, 0);
		assertEquals(3, rows(list));
		assertEquals("果汁", text(row(list, 1), R.id.name));
		click(c.getWindow().getDecorView(), R.id.top_left);
		assertEquals(5, rows(list));
	}

	// ---- faults and refusals

	@Test
	public void pullingUpAddsTheNextPageOfGoods() throws Exception {
		// The home list loads ten goods first. Pulling up appends the last two and keeps the first
		// row in place. In the goods list, pulling down reloads only the first ten.
		ShopInfo_item1 home = home("s1");
		assertEquals(10, home.listviewAdapter1.getCount());
		pull(home.listview, false);
		assertEquals(12, home.listviewAdapter1.getCount());
		assertEquals("清泉可乐", text(row(home.listview.getRefreshableView(), 0), R.id.name));
		assertEquals("桶装饮用水", text(row(home.listview.getRefreshableView(), 11), R.id.name));

		PurchaseGoodsListActivity goods = start(PurchaseGoodsListActivity.class, "type", "1", "id", "s1");
		PullToRefreshListView glist = (PullToRefreshListView) goods.findViewById(R.id.listview);
		assertEquals(10, rows(glist.getRefreshableView()));
		pull(glist, false);
		assertEquals(12, rows(glist.getRefreshableView()));
		pull(glist, true);
		assertEquals(10, rows(glist.getRefreshableView()));

		// Adds twelve reviews of g105 with rising rvtime. The detail shows ten reviews plus a
		// closing empty row. Pulling the scroll view adds the other two at the end, so rows 10 and
		// 11 hold the two oldest reviews.
		for (int i = 1; i <= 12; i++)
			server.store.list("evaluations").add(new JSONObject().fluentPut("evid", "t" + i).fluentPut("gdid", "g105").fluentPut("usern", "买家" + i)
					.fluentPut("userp", "").fluentPut("userc", "1").fluentPut("rvs", "8").fluentPut("rvc", "评价" + i)
					.fluentPut("rvtime", String.format("2024-05-%02d 10:00", i)).fluentPut("_rpiclst", new JSONArray()));
		GoodsInfoforPurchaseActivity detail = start(GoodsInfoforPurchaseActivity.class, "id", "g105", "type", "1");
		click(detail.getWindow().getDecorView(), R.id.choose_apprise);
		ListView reviews = detail.findViewById(R.id.listview);
		assertEquals("ten reviews and the closing empty row", 11, rows(reviews));
		pull((PullToRefreshScrollView) detail.findViewById(R.id.pull_refresh_scrollview), false);
		assertEquals(13, rows(reviews));
		assertEquals("评价2", text(row(reviews, 10), R.id.content));
		assertEquals("评价1", text(row(reviews, 11), R.id.content));
	}

	@Test
	public void shopInfoTabKeepsItsRowsWhenItsViewIsRebuilt() {
		// Switching tabs 2, 0, 2 brings tab 2 back after leaving it, and ShopInfo_item4's list
		// must still show its two rows.
		PurchaseActivity a = start(PurchaseActivity.class, "id", "s1");
		FranchiseFragment shop = (FranchiseFragment) a.getSupportFragmentManager().findFragmentById(R.id.content);
		for (int tab : new int[] { 2, 0, 2 }) {
			shop.shop_button[tab].performClick();
			settle();
		}
		assertEquals(2, rows(((ShopInfo_item4) shop.fragmentsList.get(2)).listview));
	}

	@Test
	public void cartRefusesBeyondStockAndGoodsOfAClosedShop() {
		// Five adds ask for more of g203 than its 5 in stock, so the cart refuses with a toast and
		// stores nothing.
		GoodsInfoforPurchaseActivity g = start(GoodsInfoforPurchaseActivity.class, "id", "g203", "type", "2");
		click(g.getWindow().getDecorView(), R.id.add_shopcard);
		View pop = popup();
		for (int i = 0; i < 5; i++)
			pop.findViewById(R.id.pop_add).performClick();
		pop.findViewById(R.id.submit).performClick();
		settle();
		assertEquals("每日混合坚果库存不足，仅剩5盒", ShadowToast.getTextOfLatestToast());
		assertEquals(0, cartQuantity("k203a"));

		// Shop s3 is closed, so adding from its home row is refused and no k301 line is stored.
		ShopInfo_item1 closed = home("s3");
		row(closed.listview.getRefreshableView(), 0).findViewById(R.id.pop_add).performClick();
		settle();
		assertEquals("金田粮油暂停营业", ShadowToast.getTextOfLatestToast());
		assertEquals(0, cartQuantity("k301"));
	}

	private ShopInfo_item1 home(String spid) {
		// The shop screen hosts FranchiseFragment in R.id.content, and entry 0 of its
		// fragmentsList is the home tab.
		PurchaseActivity a = start(PurchaseActivity.class, "id", spid);
		return (ShopInfo_item1) ((FranchiseFragment) a.getSupportFragmentManager().findFragmentById(R.id.content)).fragmentsList.get(0);
	}
}
