/*
 * Drives the goods tab of the main screen: the shop header, the own-goods page with banners, type
 * tabs and categories, publishing and editing goods in MSRelease, scanning and price comparison,
 * and putting purchased goods on sale. Helpers from the base class reach each screen, and results
 * are checked both in the server store and in the list rows. Where a list has to show server
 * changes, the main activity is paused and resumed through mainCtl and settle() runs, so the list
 * is reloaded before it is read.
 */
package com.quariren.cszs.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.client.android.CaptureActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quariren.cszs.R;
import com.quariren.cszs.control.MyGridView;
import com.quariren.cszs.v2.BJQListActivity;
import com.quariren.cszs.v2.ChooseGoods;
import com.quariren.cszs.v2.MSRelease;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The 商品 tab, G1–G4: from MainTabActivity's 商品 tab against the backend stand-in. */
public class GoodsTabTest extends GoodsTestBase {

	// ---- G1

	@Test
	public void headerShowsTheShopWhichClosesAndOpensAfterTheConfirmAndSharesItsShareData() throws Exception {
		View tab = goodsTab().getView();
		assertEquals("便民小店", text(tab, R.id.shop_title));
		View right = tab.findViewById(R.id.top_right);
		// The background of top_right shows the shop state: titlebar9 while open and titlebar10
		// after closing.
		assertEquals(R.drawable.titlebar9, shadowOf(right.getBackground()).getCreatedFromResId());

		right.performClick();
		// confirm() accepts the dialog with this message, after which the shop's isbiz is "0"; the
		// second toggle sets it back to "1".
		confirm("您确定将店铺进入打烊状态？营业需要手动开启。");
		assertEquals("0", shop().getString("isbiz"));
		assertEquals(R.drawable.titlebar10, shadowOf(right.getBackground()).getCreatedFromResId());
		right.performClick();
		confirm("您确定将店铺进入营业状态？");
		assertEquals("1", shop().getString("isbiz"));

		tab.findViewById(R.id.top_left).performClick();
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("便民小店", shadowOf(share).getTitle().toString());
		// The share message begins with the shop's share text, then a newline, then the shop page
		// URL built from base() and ACC.
		assertTrue(shadowOf(share).getMessage().toString().startsWith(shop().getString("share") + "\n" + base() + "/cktx/page/shop_" + ACC));
		// The shared URL really serves a page that shows the shop name.
		assertTrue(read(base() + "/cktx/page/shop_" + ACC).contains("<h3>便民小店</h3>"));
	}

	// ---- G2

	@Test
	public void ownGoodsShowWithBannerTypeTabsAndCategories() throws Exception {
		GoodsManagerFragment f = page(goodsTab(), 0, GoodsManagerFragment.class);
		ListView right = (ListView) f.getView().findViewById(R.id.rightlistview);
		assertEquals(names("可口可乐", "农夫山泉饮用天然水", "奥利奥夹心饼干", "康师傅红烧牛肉面"), column(right, "gdn"));
		View cola = row(right, 0);
		assertEquals("￥3/罐", text(cola, R.id.cp));
		assertEquals("月销量:36", text(cola, R.id.sovl));
		assertEquals(View.GONE, cola.findViewById(R.id.state_icon).getVisibility());
		// Row 2 shows the state_icon badge, while the cola row does not.
		assertEquals(View.VISIBLE, row(right, 2).findViewById(R.id.state_icon).getVisibility());
		assertEquals("特价 corner", View.VISIBLE, row(right, 3).findViewById(R.id.icon_jb).getVisibility());
		assertEquals(View.GONE, cola.findViewById(R.id.icon_jb).getVisibility());
		assertEquals(names("碳酸饮料", "饮用水", "饼干", "方便面"), column((ListView) f.getView().findViewById(R.id.leftlistview), "name"));
		ViewGroup dots = (ViewGroup) f.getView().findViewById(R.id.dot);
		// Counts only visible dots; the dot container may hold more children than there are banner
		// ads.
		int shown = 0;
		for (int i = 0; i < dots.getChildCount(); i++)
			shown += dots.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		assertEquals("one dot per banner ad", 2, shown);

		// The first child of the tabs container holds the type tab views, so index 2 is the third
		// type.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) f.getView().findViewById(R.id.tabs)).getChildAt(0);
		assertEquals("休闲零食", ((TextView) tabs.getChildAt(2)).getText().toString());
		tabs.getChildAt(2).performClick();
		// The list is filtered without settle(), so the filter applies to the goods already
		// loaded.
		assertEquals(names("奥利奥夹心饼干"), column(right, "gdn"));
	}

	// ---- G3

	@Test
	public void publishedGoodWithCityBaseGoodAndPictureShowsInTheList() throws Exception {
		GoodsManagerFragment f = page(goodsTab(), 0, GoodsManagerFragment.class);
		f.getView().findViewById(R.id.fbsp).performClick();
		MSRelease release = next(main, MSRelease.class);
		assertEquals("发布商品", text(release, R.id.top_text));
		pickCity(release, "扬州市");
		chooseBaseGoods(release, "汇源100%橙汁");
		assertEquals("汇源100%橙汁", text(release, R.id.goodsName));
		// addPicture returns the local PNG whose bytes are later compared with the uploaded file.
		File png = addPicture(release);
		((EditText) release.findViewById(R.id.cp)).setText("6.5");
		((EditText) release.findViewById(R.id.count)).setText("30");
		((EditText) release.findViewById(R.id.goodsName)).setText("");
		release.findViewById(R.id.submit).performClick();
		settle();
		// An empty name is refused before anything is stored; the same form then succeeds once the
		// name is restored.
		assertEquals("商品名称不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) release.findViewById(R.id.goodsName)).setText("汇源100%橙汁");
		release.findViewById(R.id.submit).performClick();
		settle();
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
		assertTrue(release.isFinishing());

		JSONObject g = server.store.find("goods", "gdn", "汇源100%橙汁");
		// The city picked as 扬州市 is stored as citys "3210", and the base good's category is stored
		// as tpid "102".
		assertEquals("3210", g.getString("citys"));
		assertEquals("102", g.getString("tpid"));
		String picture = g.getJSONArray("imgs").getString(0);
		// The uploaded file in the store holds exactly the bytes of the local picture.
		assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(png.toPath()), server.store.files.get(picture)));

		// Pausing and resuming the main activity reloads the own-goods list so that the new good
		// appears.
		mainCtl.pause().resume();
		settle();
		ListView right = (ListView) f.getView().findViewById(R.id.rightlistview);
		int at = column(right, "gdn").indexOf("汇源100%橙汁");
		assertEquals("￥6.5/盒", text(row(right, at), R.id.cp));
		// gpurl is built from base() plus /cktx/file/ and the stored picture name.
		assertEquals(base() + "/cktx/file/" + picture, item(right, at).get("gpurl"));
	}

	@Test
	public void theScannerFindsTheBaseGoodWhosePricesTheComparisonLists() throws Exception {
		GoodsManagerFragment f = page(goodsTab(), 0, GoodsManagerFragment.class);
		f.getView().findViewById(R.id.fbsp).performClick();
		MSRelease release = next(main, MSRelease.class);
		release.findViewById(R.id.bjq).performClick();
		// Comparison needs a scanned or chosen good, so the first tap only shows a toast.
		assertEquals("非扫码或选择商品无法进行比价。", ShadowToast.getTextOfLatestToast());

		release.findViewById(R.id.scan_goods).performClick();
		ShadowActivity.IntentForResult started = shadowOf(release).getNextStartedActivityForResult();
		// The scanner is built from the intent MSRelease started. Child 1 of its form takes the
		// code and child 2 submits it, and the result is handed back through receiveResult.
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
		ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(1)).setText("6901234500011");
		form.getChildAt(2).performClick();
		settle();
		shadowOf(release).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		assertEquals("可口可乐", text(release, R.id.goodsName));

		release.findViewById(R.id.bjq).performClick();
		BJQListActivity compare = next(release, BJQListActivity.class);
		assertEquals("可口可乐", text(compare, R.id.top_text));
		ListView list = ((PullToRefreshListView) compare.findViewById(R.id.listview)).getRefreshableView();
		// The comparison lists three shops, with ￥2.8 shown on the first.
		assertEquals(names("邻家超市", "便民小店", "惠民便利店"), column(list, "title"));
		assertEquals("￥2.8", text(row(list, 0), R.id.tv2));
		pullUp((PullToRefreshListView) compare.findViewById(R.id.listview));
		settle();
		// The pull-up adds no rows because all three fit on one page.
		assertEquals("no second page", 3, column(list, "title").size());
	}

	@Test
	public void aListedGoodOpensForEditingSavesAndIsDeleted() throws Exception {
		GoodsManagerFragment f = page(goodsTab(), 0, GoodsManagerFragment.class);
		ListView right = (ListView) f.getView().findViewById(R.id.rightlistview);
		clickRow(right, column(right, "gdn").indexOf("农夫山泉饮用天然水"));
		MSRelease edit = next(main, MSRelease.class);
		assertEquals("修改商品", text(edit, R.id.top_text));
		// Editing opens MSRelease prefilled with the good's city, price, stock and its two
		// pictures.
		assertEquals("扬州市", text(edit, R.id.city));
		assertEquals("2", text(edit, R.id.cp));
		assertEquals("120", text(edit, R.id.count));
		assertEquals(2, ((MyGridView) edit.findViewById(R.id.gv_picture)).getAdapter().getCount());
		((EditText) edit.findViewById(R.id.cp)).setText("2.2");
		((EditText) edit.findViewById(R.id.count)).setText("100");
		edit.findViewById(R.id.submit).performClick();
		settle();
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
		JSONObject sku = server.store.find("goods", "gdid", "m1").getJSONArray("_skulst").getJSONObject(0);
		assertEquals(2.2, sku.getDoubleValue("cp"), 0.001);
		assertEquals(100, sku.getIntValue("stock"));
		// The first picture name is kept, because only the price and stock were changed.
		assertEquals("goods_water.png", server.store.find("goods", "gdid", "m1").getJSONArray("imgs").getString(0));
		// The other own goods are removed, leaving m1 as the only one before the delete.
		for (String other : names("m2", "m3", "m4"))
			server.store.list("goods").remove(server.store.find("goods", "gdid", other));

		mainCtl.pause().resume();
		settle();
		clickRow(right, column(right, "gdn").indexOf("农夫山泉饮用天然水"));
		MSRelease again = next(main, MSRelease.class);
		again.findViewById(R.id.top_right_text).performClick();
		confirm("是否删除该商品?");
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(server.store.find("goods", "gdid", "m1"));
		mainCtl.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowChoreographer.setPaused(true);
		settle();
		// After the reload the deleted good's name is no longer in the list data.
		assertEquals(-1, column(right, "gdn").indexOf("农夫山泉饮用天然水"));
		right.layout(0, 0, right.getWidth(), right.getHeight() + 1);
	}

	@Test
	public void publishingChecksCityPriceAndStockFirst() throws Exception {
		GoodsManagerFragment f = page(goodsTab(), 0, GoodsManagerFragment.class);
		f.getView().findViewById(R.id.fbsp).performClick();
		MSRelease release = next(main, MSRelease.class);
		int before = server.store.list("goods").size();
		release.findViewById(R.id.city).performClick();
		// A cancelled city pick leaves the city empty, so the next submit asks for it.
		shadowOf(release).receiveResult(shadowOf(release).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// The checks run in order: city, then category, then price, then stock. Each submit stops
		// at the first missing field.
		release.findViewById(R.id.submit).performClick();
		assertEquals("请选择发布城市", ShadowToast.getTextOfLatestToast());
		pickCity(release, "扬州市");
		release.findViewById(R.id.submit).performClick();
		assertEquals("请选择所属分类", ShadowToast.getTextOfLatestToast());
		chooseBaseGoods(release, "雪碧");
		release.findViewById(R.id.submit).performClick();
		assertEquals("现价不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) release.findViewById(R.id.cp)).setText("3");
		release.findViewById(R.id.submit).performClick();
		assertEquals("库存不能为空", ShadowToast.getTextOfLatestToast());
		settle();
		// None of the refused submits adds a goods record.
		assertEquals(before, server.store.list("goods").size());
	}

	@Test
	public void theActivityTypeGivenByTheStarterIsSelectedAndASeckillGoodNeedsNoPrice() throws Exception {
		loginSession();
		// The ats extra "1" selects the one-yuan seckill type out of four. That shows yyms_lay,
		// hides xsjg_lay and picks the 10:00 session.
		MSRelease release = Robolectric.buildActivity(MSRelease.class, new Intent().putExtra("ats", "1")).setup().get();
		settle();
		Spinner type = (Spinner) release.findViewById(R.id.spinner1);
		assertEquals(4, type.getAdapter().getCount());
		assertEquals("一元秒杀", type.getSelectedItem());
		assertEquals(View.VISIBLE, release.findViewById(R.id.yyms_lay).getVisibility());
		assertEquals(View.GONE, release.findViewById(R.id.xsjg_lay).getVisibility());
		assertEquals("10:00场", ((Spinner) release.findViewById(R.id.spinner2)).getSelectedItem());

		pickCity(release, "扬州市");
		chooseBaseGoods(release, "雪碧");
		((EditText) release.findViewById(R.id.count)).setText("5");
		release.findViewById(R.id.submit).performClick();
		settle();
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
		JSONObject g = server.store.find("goods", "gdn", "雪碧");
		assertEquals("1", g.getString("at"));
		assertEquals("t1", g.getString("atid"));
		// No price was typed, yet the stored good has at "1", atid "t1" and a SKU price of 1.0.
		assertEquals(1.0, g.getJSONArray("_skulst").getJSONObject(0).getDoubleValue("cp"), 0.001);
	}

	// ---- G4

	@Test
	public void thePublishMenuPutsAPurchasedGoodOnSaleWithItsStockAndPrice() throws Exception {
		MainFragment tab = goodsTab();
		// Page 1 of the goods tab is the publish menu.
		GoodsPublishEnterFragment menu = page(tab, 1, GoodsPublishEnterFragment.class);
		menu.getView().findViewById(R.id.sssj_lay).performClick();
		MSRelease search = next(main, MSRelease.class);
		// sssj_lay opens MSRelease, which right away starts ChooseGoods.
		assertEquals(ChooseGoods.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

		menu.getView().findViewById(R.id.tdsj_lay).performClick();
		FragmentContainerActivity box = next(main, FragmentContainerActivity.class);
		assertEquals("采购上架", text(box, R.id.top_text));
		PurchaseGoodsOnFragment on = (PurchaseGoodsOnFragment) box.getSupportFragmentManager().getFragments().get(0);
		ListView list = ((PullToRefreshListView) on.getView().findViewById(R.id.listview)).getRefreshableView();
		assertEquals(names("清泉可乐", "鲜榨橙汁", "苏打饼干"), column(list, "gdn"));
		// shown() counts the rows on screen, while column() reads the adapter data.
		assertEquals(3, shown(list));
		pullUp((PullToRefreshListView) on.getView().findViewById(R.id.listview));
		settle();
		assertEquals("no second page", 3, shown(list));
		assertEquals("￥58/箱", text(shownRow(list, 0), R.id.cp));
		row(list, 0).findViewById(R.id.add_card).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView skus = (ListView) dialog.findViewById(R.id.listview);
		// settle() lets the dialog's SKU list lay out before its first row is read.
		settle();
		((EditText) skus.getChildAt(0).findViewById(R.id.text2)).setText("3");
		((EditText) skus.getChildAt(0).findViewById(R.id.text3)).setText("65");
		dialog.findViewById(R.id.negativeButton).performClick();
		settle();
		JSONObject sku = server.store.find("purchasedGoods", "gdid", "p1").getJSONArray("_skulst").getJSONObject(0);
		assertEquals(3, sku.getIntValue("stock"));
		assertEquals("￥65/箱", text(shownRow(list, 0), R.id.cp));

		// Putting p1 on sale creates a goods record linked through pgdid, with st "1" and the new
		// price of 65.
		JSONObject onSale = server.store.find("goods", "pgdid", "p1");
		assertEquals("1", onSale.getString("st"));
		assertEquals(65.0, onSale.getJSONArray("_skulst").getJSONObject(0).getDoubleValue("cp"), 0.001);
	}
}
