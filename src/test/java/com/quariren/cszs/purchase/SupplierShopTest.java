/*
 * Drives the supplier purchase screens through Robolectric. The Purchase fragment, hosted in
 * FragmentContainerActivity, lists categories in its list and suppliers in its grid, and filters
 * the grid either by a category tap or by the search box. A grid tap starts PurchaseActivity with
 * the supplier id. The shop tests start PurchaseActivity or FlagshipActivity directly with an id
 * extra and take the shop fragment from R.id.content. They walk its tabs by clicking shop_button
 * entries and calling settle() before reading the tab fragment from fragmentsList. Follow state is
 * checked both by the toast and by the stored "purchaseMarks" record.
 */
package com.quariren.cszs.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.quariren.cszs.R;
import com.quariren.cszs.shop.FragmentContainerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** B1, B2: supplier brands by category and search; a supplier's shop with its header, follow and four tabs. */
public class SupplierShopTest extends PurchaseTestBase {

	@Test
	public void brandsByCategoryAndSearchOpenTheShop() {
		Purchase p = openPurchase();
		assertEquals(4, rows(p.listview));
		assertEquals("全部", text(row(p.listview, 0), R.id.name));
		assertEquals("粮油调味", text(row(p.listview, 3), R.id.name));
		GridView grid = p.gridview.getRefreshableView();
		assertEquals(4, rows(grid));
		assertEquals("清泉饮品厂", text(row(grid, 0), R.id.name));
		assertEquals("the closed shop shows its badge", View.VISIBLE, row(grid, 2).findViewById(R.id.state_icon).getVisibility());

		// Category row 3 narrows the grid to that category's single supplier. The grid object is
		// the same one fetched above, so the earlier reference sees the new rows.
		tapRow(p.listview, 3);
		assertEquals(1, rows(grid));
		assertEquals("金田粮油", text(row(grid, 0), R.id.name));

		// Row 0 is tapped first so the search runs over all categories rather than inside the
		// category picked above.
		tapRow(p.listview, 0);
		p.filter_edit.setText("可乐");
		click(p.getView(), R.id.search_button);
		assertEquals(1, rows(grid));
		assertEquals("清泉饮品厂", text(row(grid, 0), R.id.name));
		// The search also saves the keyword under the account in "searchKeys"; the last assertion
		// depends on a fresh Purchase restoring it from there.
		assertEquals("可乐", stored("searchKeys", "acc", "13800138000").getString("sewd"));

		tapRow(grid, 0);
		// Robolectric records started activities instead of launching them, so the shop intent is
		// read from the activity's shadow.
		Intent shop = shadowOf(p.getActivity()).getNextStartedActivity();
		assertEquals(PurchaseActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("s1", shop.getStringExtra("id"));

		assertEquals("the next visit starts from the last search", "可乐", openPurchase().filter_edit.getText().toString());
	}

	@Test
	public void franchiseShopShowsHeaderFollowsAndItsFourTabs() {
		PurchaseActivity a = start(PurchaseActivity.class, "id", "s1");
		FranchiseFragment shop = (FranchiseFragment) a.getSupportFragmentManager().findFragmentById(R.id.content);
		assertEquals("清泉饮品厂", text(shop.getView(), R.id.shop_title));
		assertEquals("清泉饮品厂", text(shop.getView(), R.id.top_text));
		click(shop.getView(), R.id.shop_coll);
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertNotNull(stored("purchaseMarks", "spid", "s1"));

		ShopInfo_item1 home = (ShopInfo_item1) shop.fragmentsList.get(0);
		assertEquals("清泉可乐", text(row(home.listview.getRefreshableView(), 0), R.id.name));
		assertEquals("￥48.00/箱", text(row(home.listview.getRefreshableView(), 0), R.id.cp));

		// Each tab click switches the shown fragment; settle() lets the switch and the tab's load
		// finish before its fragmentsList entry is read.
		shop.shop_button[1].performClick();
		settle();
		ListView promotions = ((ShopInfo_item2) shop.fragmentsList.get(1)).listview;
		assertEquals("满额赠", text(row(promotions, 0), R.id.title));
		shop.shop_button[2].performClick();
		settle();
		assertEquals("江苏省南京市江宁区饮品路8号", text(shop.fragmentsList.get(2).getView(), R.id.address));
		assertEquals(2, rows(((ShopInfo_item4) shop.fragmentsList.get(2)).listview));
		shop.shop_button[3].performClick();
		settle();
		WebView story = ((ShopInfo_item5) shop.fragmentsList.get(3)).webview;
		// Only the path end is compared because the start of the URL depends on the base address
		// used by the test setup.
		assertTrue(shadowOf(story).getLastLoadedUrl().endsWith("/cktx/page/story_s1"));
	}

	@Test
	public void flagshipShopUnfollowsAndAStorylessShopSaysSo() {
		// The s2 shop opens the flagship layout and is already followed, so the same shop_coll
		// click here unfollows it and removes its mark.
		FlagshipActivity a = start(FlagshipActivity.class, "id", "s2");
		FlagshipFragment shop = (FlagshipFragment) a.getSupportFragmentManager().findFragmentById(R.id.content);
		assertEquals("香脆食品旗舰店", text(shop.getView(), R.id.shop_title));
		click(shop.getView(), R.id.shop_coll);
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		assertNull(stored("purchaseMarks", "spid", "s2"));
		shop.shop_button[3].performClick();
		settle();
		// The s2 shop has no story, so its story tab shows the nodata view instead.
		assertEquals(View.VISIBLE, ((ShopInfo_item5) shop.fragmentsList.get(3)).nodata.getVisibility());
	}

	/**
	 * Each call starts a new host, so anything carried from an earlier visit, such as the last
	 * search keyword, can only come from storage.
	 */
	private Purchase openPurchase() {
		FragmentContainerActivity host = start(FragmentContainerActivity.class, "title", "云工厂", "fragmentname", Purchase.class.getName());
		return (Purchase) host.getSupportFragmentManager().findFragmentById(R.id.fragmentLinear);
	}
}
