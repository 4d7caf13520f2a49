/*
 * Exercises the goods management lists, the goods detail screen and the catalogue goods list by
 * building each activity with Robolectric after loginSession() and checking both the screens and
 * the server store. Edits go through a dialog opened by a row's add_card button. Its first SKU row
 * holds editable stock (text2) and price (text3), and negativeButton submits. The store record and
 * the list row are then compared. Paging tests grow the seeded lists by cloning records, pull the
 * list up and expect the second page appended after the first. Most actions are followed by
 * settle() so queued network and UI work completes before the assertions.
 */
package com.quariren.cszs.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quariren.cszs.R;
import com.quariren.cszs.goods.GoodsInfoActivity;
import com.quariren.cszs.goods.ViewDetail;
import com.quariren.cszs.shopingcard.OrderForSubmit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * G5 own goods management, G8 the goods detail and G9 the catalogue goods list: screens nothing in
 * the code starts, so each runs from itself as its manifest entry lets Android start it.
 */
public class GoodsManageTest extends GoodsTestBase {

	// ---- G5

	@Test
	public void manageListSearchesAndPutsAGoodOnTheShelfWithNewStockAndPrice() throws Exception {
		ManagefGoodsListActivity screen = manageList();
		ListView list = list(screen);
		assertEquals(names("可口可乐", "农夫山泉饮用天然水", "奥利奥夹心饼干", "康师傅红烧牛肉面"), column(list, "gdn"));
		((EditText) screen.findViewById(R.id.filter_edit)).setText("饼干");
		screen.findViewById(R.id.search_button).performClick();
		settle();
		assertEquals(names("奥利奥夹心饼干"), column(list, "gdn"));
		// The state_icon badge is visible on this row before the edit and gone once the store
		// holds st "1" for it.
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.state_icon).getVisibility());

		Dialog dialog = editDialog(list, 0);
		assertEquals("商品下架", text(dialog.getWindow().getDecorView(), R.id.state_name));
		// Tapping state_lay only flips the label here; the store is checked after negativeButton
		// submits the dialog.
		dialog.findViewById(R.id.state_lay).performClick();
		assertEquals("商品上架", text(dialog.getWindow().getDecorView(), R.id.state_name));
		View sku = ((ListView) dialog.findViewById(R.id.listview)).getChildAt(0);
		assertEquals("388g", text(sku, R.id.text1));
		// text4 shows the current stock, 0, while text2 and text3 take the new stock and price.
		assertEquals("0", text(sku, R.id.text4));
		((EditText) sku.findViewById(R.id.text2)).setText("50");
		((EditText) sku.findViewById(R.id.text3)).setText("16.8");
		dialog.findViewById(R.id.negativeButton).performClick();
		settle();
		assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
		// m4 is the store record behind the filtered row. Its st and first SKU stock show what the
		// dialog sent.
		JSONObject g = server.store.find("goods", "gdid", "m4");
		assertEquals("1", g.getString("st"));
		assertEquals(50, g.getJSONArray("_skulst").getJSONObject(0).getIntValue("stock"));
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.state_icon).getVisibility());
		// The row shows the new price of 16.8 with its unit without the screen being reopened.
		assertEquals("￥16.8/盒", text(row(list, 0), R.id.cp));
	}

	@Test
	public void purchasedGoodsOpenTheirEditDialogAndKeepTheLoadedStockWhenOnlyThePriceChanges() throws Exception {
		// loginSession() comes first because this screen is built directly rather than through
		// manageList().
		loginSession();
		ManagefPurchaseListActivity screen = Robolectric.buildActivity(ManagefPurchaseListActivity.class).setup().get();
		settle();
		ListView list = list(screen);
		assertEquals(names("清泉可乐", "鲜榨橙汁", "苏打饼干"), column(list, "gdn"));
		// The stored stock is changed to 20 and the list is reloaded by searching again, so the
		// dialog must show the reloaded 20.
		server.store.find("purchasedGoods", "gdid", "p3").getJSONArray("_skulst").getJSONObject(0).put("stock", 20);
		screen.findViewById(R.id.search_button).performClick();
		settle();

		Dialog dialog = editDialog(list, 2);
		View sku = ((ListView) dialog.findViewById(R.id.listview)).getChildAt(0);
		assertEquals("20", text(sku, R.id.text2));
		((EditText) sku.findViewById(R.id.text3)).setText("14");
		dialog.findViewById(R.id.negativeButton).performClick();
		settle();
		JSONObject stored = server.store.find("purchasedGoods", "gdid", "p3").getJSONArray("_skulst").getJSONObject(0);
		// Only the price was typed, so the stock kept from the load stays 20 and the price becomes
		// 14.0, shown in the row as ￥14.
		assertEquals(20, stored.getIntValue("stock"));
		assertEquals(14.0, stored.getDoubleValue("cp"), 0.001);
		assertEquals("￥14/袋", text(row(list, 2), R.id.cp));
	}

	@Test
	public void refusedEditsShowTheServersMessageAndChangeNothing() throws Exception {
		ManagefGoodsListActivity own = manageList();
		Dialog dialog = editDialog(list(own), 0);
		((EditText) ((ListView) dialog.findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.text3)).setText("");
		dialog.findViewById(R.id.negativeButton).performClick();
		settle();
		assertEquals("330ml的价格须为数字", ShadowToast.getTextOfLatestToast());
		assertEquals(3.0, server.store.find("goods", "gdid", "m3").getJSONArray("_skulst").getJSONObject(0).getDoubleValue("cp"), 0.001);

		ManagefPurchaseListActivity bought = Robolectric.buildActivity(ManagefPurchaseListActivity.class).setup().get();
		settle();
		dialog = editDialog(list(bought), 0);
		((EditText) ((ListView) dialog.findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.text2)).setText("11");
		dialog.findViewById(R.id.negativeButton).performClick();
		settle();
		assertEquals("330ml×24罐上架数量不能超过采购数量10箱", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.store.find("purchasedGoods", "gdid", "p1").getJSONArray("_skulst").getJSONObject(0).getIntValue("stock"));
	}

	@Test
	public void pullingUpTheManageListsKeepsTheFirstPageAndAddsTheNext() throws Exception {
		// Adds 7 copies of m1 and 8 of p1, each with a new gdid, so both lists reach 11 goods: 4 +
		// 7 = 11 and 3 + 8 = 11. The first page shows 10 and the pull-up adds the remaining 1.
		for (String[] seeded : new String[][] { { "goods", "m1", "7" }, { "purchasedGoods", "p1", "8" } })
			for (int i = 0; i < Integer.parseInt(seeded[2]); i++)
				server.store.list(seeded[0]).add(((JSONObject) server.store.find(seeded[0], "gdid", seeded[1]).clone()).fluentPut("gdid", "copy" + i));
		ManagefGoodsListActivity own = manageList();
		ManagefPurchaseListActivity bought = Robolectric.buildActivity(ManagefPurchaseListActivity.class).setup().get();
		settle();
		for (android.app.Activity screen : new android.app.Activity[] { own, bought }) {
			assertEquals(10, column(list(screen), "gdn").size());
			pullUp((PullToRefreshListView) screen.findViewById(R.id.listview));
			settle();
			assertEquals("both pages", 11, column(list(screen), "gdn").size());
		}
	}

	// ---- G8

	@Test
	public void goodsDetailShowsTheGoodItsReviewsPageByPageTheShippingNoticeAndDialsTheShop() throws Exception {
		ManagefGoodsListActivity screen = manageList();
		// Bytes 1 to 3 of a PNG file read "PNG", so this checks that gpurl serves an image.
		assertEquals("PNG", read(item(list(screen), 1).get("gpurl")).substring(1, 4));
		clickRow(list(screen), 1);
		GoodsInfoActivity detail = next(screen, GoodsInfoActivity.class);
		assertEquals("农夫山泉饮用天然水", text(detail, R.id.name));
		assertTrue(read(shadowOf((android.webkit.WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl()).contains("<h3>农夫山泉饮用天然水</h3>"));
		assertEquals("天然弱碱性水", text(detail, R.id.des));
		assertEquals("30", text(detail, R.id.count));
		assertEquals("￥2/瓶", text(detail, R.id.cp));
		ViewGroup skus = (ViewGroup) detail.findViewById(R.id.type_lay);
		assertEquals(2, skus.getChildCount());
		// Clicking the second SKU switches the shown price from ￥2/瓶 to ￥45/箱.
		skus.getChildAt(1).performClick();
		assertEquals("￥45/箱", text(detail, R.id.cp));

		detail.findViewById(R.id.choose_apprise).performClick();
		settle();
		ListView reviews = (ListView) detail.findViewById(R.id.listview);
		// The first page gives ten reviews plus a closing row. After the pull-up there are 12
		// reviews plus that row, which makes 13, and the review at index 11 is the 12th.
		assertEquals("ten reviews and the closing row", 11, reviews.getAdapter().getCount());
		assertEquals("第1条评价：水质不错，送货快", text(row(reviews, 0), R.id.content));
		pullUp((PullToRefreshBase<?>) detail.findViewById(R.id.pull_refresh_scrollview));
		settle();
		assertEquals("the second page is added", 13, reviews.getAdapter().getCount());
		assertEquals("第12条评价：水质不错，送货快", text(row(reviews, 11), R.id.content));

		// Tapping a review opens ViewDetail on the first of its two photos.
		clickRow(reviews, 0);
		ViewDetail photos = next(detail, ViewDetail.class);
		assertEquals("1/2", text(photos, R.id.index));

		detail.findViewById(R.id.kefu_lay).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent uses the logged-in account number ACC.
		assertEquals("tel:" + ACC, dial.getDataString());

		detail.findViewById(R.id.kd_info).performClick();
		settle();
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals("快递详情", ((TextView) notice.findViewById(R.id.amount)).getText().toString());
		assertTrue(((TextView) notice.findViewById(R.id.title)).getText().toString().startsWith("本店自有快递员配送，3公里内1小时送达"));
	}

	// ---- G9

	@Test
	public void catalogueGoodsPageOnSearchAndGoIntoTheCart() throws Exception {
		loginSession();
		// The isact extra "0" gives the 普通商品 title.
		GoodsListActivity screen = Robolectric.buildActivity(GoodsListActivity.class, new Intent().putExtra("isact", "0")).setup().get();
		settle();
		assertEquals("普通商品", text(screen, R.id.top_text));
		ListView list = list(screen);
		assertEquals(10, column(list, "gdn").size());
		pullUp((PullToRefreshListView) screen.findViewById(R.id.listview));
		settle();
		// The second page adds 8 to the first 10, giving 18.
		assertEquals("both pages", 18, column(list, "gdn").size());
		// The count column joins the category name and its count in brackets.
		assertEquals("碳酸饮料(5)", column(list, "count").get(0));

		((EditText) screen.findViewById(R.id.filter_edit)).setText("果汁");
		screen.findViewById(R.id.search_button).performClick();
		settle();
		assertEquals(names("苹果汁", "芒果汁"), column(list, "gdn"));

		row(list, 0).findViewById(R.id.add_card).performClick();
		Dialog pop = ShadowDialog.getLatestDialog();
		assertEquals("苹果汁", text(pop.getWindow().getDecorView(), R.id.pp));
		// One pop_add press brings the stored quantity to 2.
		pop.findViewById(R.id.pop_add).performClick();
		pop.findViewById(R.id.submit).performClick();
		settle();
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		JSONObject line = server.store.find("cart", "gdid", "g106");
		assertEquals(2, line.getIntValue("qut"));

		clickRow(list, 0);
		GoodsInfoActivity detail = next(screen, GoodsInfoActivity.class);
		assertEquals("苹果汁", text(detail, R.id.name));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_bottom).getVisibility());
		// The detail adds to the same cart line: 2 + 3 gives 5.
		assertEquals("添加成功", buy(detail, R.id.add_shopcard, "3"));
		assertEquals("k106", server.store.find("cart", "gdid", "g106").getString("skuid"));
		assertEquals(5, server.store.find("cart", "gdid", "g106").getIntValue("qut"));
		// 66 alone is under 70, so the refusal counts the 5 already in the cart: 5 + 66 = 71. The
		// quantity stays 5.
		assertEquals("苹果汁库存不足，仅剩70箱", buy(detail, R.id.add_shopcard, "66"));
		assertEquals(5, server.store.find("cart", "gdid", "g106").getIntValue("qut"));
		detail.findViewById(R.id.add_shopcard).performClick();
		((EditText) popup().findViewById(R.id.text_count)).setText("");
		popup().findViewById(R.id.pop_add).performClick();
		assertEquals("+ on a cleared count", "1", text(popup(), R.id.text_count));

		buy(detail, R.id.onekey_buy, "2");
		OrderForSubmit order = next(detail, OrderForSubmit.class);
		assertEquals("2 × 60.00 with postage 10.00", "￥130.00", text(order, R.id.total_price));
	}

	/** Opens the detail's buy popup from the given button, sets the count, confirms and returns the toast. */
	private String buy(GoodsInfoActivity detail, int button, String count) {
		detail.findViewById(button).performClick();
		View pop = popup();
		((EditText) pop.findViewById(R.id.text_count)).setText(count);
		pop.findViewById(R.id.submit).performClick();
		// settle() lets the cart request finish, so the returned toast belongs to this submit.
		settle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void aSuppliersGoodShowsItsReviewsAndTheSuppliersShippingNotice() throws Exception {
		loginSession();
		// Id g101 opens a supplier's good directly, without going through a list.
		GoodsInfoActivity detail = Robolectric.buildActivity(GoodsInfoActivity.class, new Intent().putExtra("id", "g101")).setup().get();
		settle();
		assertEquals("清泉可乐", text(detail, R.id.name));
		detail.findViewById(R.id.choose_apprise).performClick();
		settle();
		ListView reviews = (ListView) detail.findViewById(R.id.listview);
		assertEquals(3, reviews.getAdapter().getCount());
		assertEquals("口感不错，物流很快", text(row(reviews, 0), R.id.content));
		detail.findViewById(R.id.kd_info).performClick();
		settle();
		// The notice shows the supplier's own shipping text, including its \r\n line breaks.
		assertEquals("德邦物流：下单后48小时内发货\r\n南京市区次日送达\r\n",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
	}

	// ---- helpers

	ManagefGoodsListActivity manageList() throws Exception {
		loginSession();
		ManagefGoodsListActivity screen = Robolectric.buildActivity(ManagefGoodsListActivity.class).setup().get();
		settle();
		return screen;
	}

	/** Opens a row's edit dialog (its 编辑 button) with its SKU rows laid out. */
	Dialog editDialog(ListView list, int position) {
		// settle() lets the dialog's SKU list lay out; without it, getChildAt(0) has no row to
		// return.
		row(list, position).findViewById(R.id.add_card).performClick();
		settle();
		return ShadowDialog.getLatestDialog();
	}
}
