/*
 * Drives the 资讯 tab of MainTabActivity against the local backend and reads results both from the
 * screens and from server.store, where purchases, quota and balance land. Helpers open the tab,
 * scroll a row into view before reading it, pull lists through the screen's own refresh listener
 * and tap through the latest dialog. The tests cover paging, the article page, buying from the
 * balance, buying a package and then spending its quota, sharing, a reused package row, refusals,
 * and the PayTask and WXPayEntryActivity pay routes.
 */
package com.quariren.cszs.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.quariren.cszs.BackendTestBase;
import com.quariren.cszs.MainTabActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.data.DataUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zj.foot_city.wxapi.WXPayEntryActivity;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** I1–I5: the 资讯 tab, from MainTabActivity, against the backend stand-in. */
public class InformationTest extends BackendTestBase {

	/**
	 * Set by openTab; next(main, ...) reads the screens main starts, so openTab or firstPage must
	 * run first.
	 */
	MainTabActivity main;
	InformationListFragment page;

	/** Logs in, opens the main screen behind its expiry notice and switches to the 资讯 tab. */
	InformationFragment openTab() throws Exception {
		loginSession();
		main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		settle();
		main.mTabHost.setCurrentTabByTag("资讯");
		settle();
		return (InformationFragment) main.getSupportFragmentManager().findFragmentByTag("资讯");
	}

	InformationListFragment firstPage() throws Exception {
		// The cache means a second call in the same test reuses the open tab instead of building
		// another MainTabActivity.
		if (page == null)
			page = (InformationListFragment) openTab().fragmentsList.get(0);
		return page;
	}

	/** The article row at index i of a type's list, scrolled into view. */
	View row(InformationListFragment page, int i) {
		ListView lv = page.listview.getRefreshableView();
		// Header views come before the rows, so row i sits at list position headers + i.
		// setSelection scrolls it in, and subtracting the first visible position turns that into a
		// child index. For example, with one header and position 3 at the top, row 5 is child 1 +
		// 5 - 3 = 3.
		lv.setSelection(lv.getHeaderViewsCount() + i);
		settle();
		return lv.getChildAt(lv.getHeaderViewsCount() + i - lv.getFirstVisiblePosition());
	}

	int rowCount(InformationListFragment page) {
		ListView lv = page.listview.getRefreshableView();
		// getCount includes the banner header and any footers, so they are subtracted to leave
		// only the article rows.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	void pull(InformationListFragment page, boolean up) throws Exception {
		// up means the next page, which is a pull that is not down.
		pull(page.listview, !up);
	}

	/** Taps a view of the latest dialog. */
	Dialog tapInDialog(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(id).performClick();
		// Settling after each tap lets the next getLatestDialog see any dialog that tap opened.
		settle();
		return d;
	}

	InformationDetailActivity openDetail(int index) throws Exception {
		row(firstPage(), index).performClick();
		return next(main, InformationDetailActivity.class);
	}

	/** Detail buy bar → "我要单买" → the pay dialog's type row → pay. */
	void buyAlone(InformationDetailActivity d, int payRow) {
		d.findViewById(R.id.layout_buy).performClick();
		settle();
		// Cancel on this 提醒 notice is the 我要单买 choice that leads to the pay dialog.
		assertEquals("提醒", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.amount));
		tapInDialog(R.id.cancelButton);
		tapInDialog(payRow);
		tapInDialog(R.id.btn_pay);
	}

	JSONObject account() {
		return server.store.find("merchants", "acc", "13800138000");
	}

	JSONObject purchase(String infoid) {
		return server.store.find("infoPurchases", "infoid", infoid);
	}

	int quota() {
		JSONObject q = server.store.find("infoQuota", "acc", "13800138000");
		// A missing infoQuota record counts as 0 articles left.
		return q == null ? 0 : q.getIntValue("num");
	}

	@Test
	public void typesAndArticlesLoadInPagesOfTenWithBanner() throws Exception {
		InformationFragment tab = openTab();
		ViewGroup strip = (ViewGroup) tab.tabs.getChildAt(0);
		// Each label holds the type name and its article count; children 0 and 2 are the first and
		// third types.
		assertEquals("行业动态(12)", ((TextView) strip.getChildAt(0)).getText().toString());
		assertEquals("政策法规(1)", ((TextView) strip.getChildAt(2)).getText().toString());

		InformationListFragment page = (InformationListFragment) tab.fragmentsList.get(0);
		// A page holds ten rows, so the first load shows 10 of the first type's 12 articles.
		assertEquals(10, rowCount(page));
		assertNotNull(page.listview.getRefreshableView().findViewById(R.id.VFImage));
		View first = row(page, 0);
		assertEquals("社区生鲜店迎来销售旺季", text(first, R.id.tv_title));
		assertEquals("节前一周果蔬订单明显增多", text(first, R.id.tv_subtitle));
		assertEquals("本地商报", text(first, R.id.tv_source));
		assertEquals(View.VISIBLE, first.findViewById(R.id.iv_stateicon).getVisibility());

		// Pulling up fetches the next page: 10 + 2 = 12. A second pull up finds nothing more and
		// stays at 12, and a pull down reloads only the first page, back to 10.
		pull(page, true);
		assertEquals(12, rowCount(page));
		assertEquals("小店数字化经营成趋势", text(row(page, 11), R.id.tv_title));
		pull(page, true);
		assertEquals(12, rowCount(page));
		pull(page, false);
		assertEquals(10, rowCount(page));

		strip.getChildAt(1).performClick();
		settle();
		InformationListFragment other = (InformationListFragment) tab.fragmentsList.get(1);
		assertEquals(2, rowCount(other));
		assertEquals("如何摆放货架提升客单价", text(row(other, 0), R.id.tv_title));
	}

	@Test
	public void aRowOpensTheArticle() throws Exception {
		InformationDetailActivity d = openDetail(0);
		String url = shadowOf((WebView) d.findViewById(R.id.webView)).getLastLoadedUrl();
		// The article page is the backend's page URL for the row's info id, and read fetches it to
		// check its content.
		assertEquals(DataUtil.BASE_URL + "/cktx/page/info_101", url);
		assertTrue(read(url).contains("社区生鲜店迎来销售旺季"));
		assertEquals("本资讯售价￥5，购买后您的顾客均可看到", text(d, R.id.tv_msg));
		assertEquals(View.VISIBLE, d.findViewById(R.id.layout_buy).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.layout_share).getVisibility());
	}

	@Test
	public void buyingAnArticleFromTheBalanceShowsItBought() throws Exception {
		InformationDetailActivity d = openDetail(0);
		d.findViewById(R.id.layout_buy).performClick();
		settle();
		tapInDialog(R.id.cancelButton);
		View pay = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("社区生鲜店迎来销售旺季", text(pay, R.id.tv_title));
		assertEquals("￥ 5", text(pay, R.id.tv_total_money));
		tapInDialog(R.id.pay_lay2);
		tapInDialog(R.id.btn_pay);

		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, d.findViewById(R.id.layout_share).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.layout_buy).getVisibility());
		assertEquals("您已购买此资讯，您的顾客均可看到，快分享给他们吧", text(d, R.id.tv_msg));
		// The balance route records paytp 1, and a price of 5 taken from 500 leaves 495.
		assertEquals("1", purchase("101").getString("paytp"));
		assertEquals(495.0, account().getDoubleValue("balance"), 0.001);
	}

	@Test
	public void aPackageBoughtAddsTheQuotaTheNextPurchaseUses() throws Exception {
		InformationListFragment page = firstPage();
		// With no quota, the negative button of the buy dialog opens InformationPackageActivity.
		// Once quota exists the dialog reads 确认, and the same button buys with the quota instead.
		row(page, 1).findViewById(R.id.iv_stateicon).performClick();
		settle();
		tapInDialog(R.id.negativeButton);
		InformationPackageActivity pkg = next(main, InformationPackageActivity.class);
		assertEquals("资讯套餐包", text(pkg, R.id.top_text));
		assertEquals("套餐包每篇可抵一次单篇购买，您当前剩余0篇", text(pkg, R.id.tv_desc));
		View basic = pkg.lvPackage.getChildAt(0);
		assertEquals("基础套餐包", text(basic, R.id.tv_title));
		assertEquals("￥186", text(pkg.footerView, R.id.tv_total_money));
		ListView options = (ListView) basic.findViewById(R.id.lv_money);
		options.getChildAt(0).findViewById(R.id.cb_money).performClick();
		// Ticking the first option of the basic package changes the footer total from ￥186 to
		// ￥170.
		assertEquals("￥170", text(pkg.footerView, R.id.tv_total_money));
		pkg.footerView.findViewById(R.id.pay_lay2).performClick();
		pkg.footerView.findViewById(R.id.btn_pay).performClick();
		settle();
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertTrue(pkg.isFinishing());
		// Paying ￥170 from the balance leaves 500 - 170 = 330, and the quota becomes 55.
		assertEquals(55, quota());
		assertEquals(330.0, account().getDoubleValue("balance"), 0.001);

		// The first page is refreshed before the second buy, so row 1 is rebuilt from a fresh
		// load.
		pull(page, false);
		row(page, 1).findViewById(R.id.iv_stateicon).performClick();
		settle();
		assertEquals("确认", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.amount));
		tapInDialog(R.id.negativeButton);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		View bought = row(page, 1);
		assertEquals(View.VISIBLE, bought.findViewById(R.id.lay_share).getVisibility());
		assertEquals(View.GONE, bought.findViewById(R.id.iv_stateicon).getVisibility());
		// One article is spent, 55 - 1 = 54, and the purchase is recorded with paytp package
		// rather than a balance code.
		assertEquals(54, quota());
		assertEquals("package", purchase("102").getString("paytp"));
	}

	@Test
	public void aBoughtArticleSharesItsShareData() throws Exception {
		// Writing the purchase straight into the store marks article 103 as bought before the list
		// loads, so row 2 offers sharing.
		server.store.list("infoPurchases").add(new JSONObject().fluentPut("acc", "13800138000").fluentPut("infoid", "103"));
		View r = row(firstPage(), 2);
		assertEquals("8", text(r, R.id.tv_sharenum));
		r.findViewById(R.id.lay_share).performClick();
		settle();
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("乳制品春季价格平稳", shadowOf(share).getTitle().toString());
		// The message is the article's subtitle, a newline, then its page URL.
		assertEquals("主要品牌出厂价保持不变\n" + DataUtil.BASE_URL + "/cktx/page/info_103", shadowOf(share).getMessage().toString());
	}

	@Test
	public void reusedPackageRowShowsItsOwnPrices() throws Exception {
		row(firstPage(), 0).findViewById(R.id.iv_stateicon).performClick();
		settle();
		tapInDialog(R.id.negativeButton);
		InformationPackageActivity pkg = next(main, InformationPackageActivity.class);
		ListAdapter rows = pkg.lvPackage.getAdapter();
		// Row 0's view is passed as convertView for row 1, so the recycled row must show row 1's
		// title and its own price list.
		View reused = rows.getView(1, rows.getView(0, null, pkg.lvPackage), pkg.lvPackage);
		assertEquals("超值套餐包", text(reused, R.id.tv_title));
		ListView options = (ListView) reused.findViewById(R.id.lv_money);
		assertEquals("80", text(options.getAdapter().getView(0, null, options), R.id.tv_money));
	}

	@Test
	public void refusalsShowTheServersMessage() throws Exception {
		// A balance of 1 is below the price of 5, so the balance route is refused and the buy bar
		// stays.
		account().put("balance", 1.0);
		InformationDetailActivity d = openDetail(0);
		buyAlone(d, R.id.pay_lay2);
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, d.findViewById(R.id.layout_buy).getVisibility());

		// A quota of 1 at load time shows in the article's message. Dropping it to 0 before paying
		// makes the package route fail, and no purchase is recorded for either article.
		server.store.find("infoQuota", "acc", "13800138000").put("num", 1);
		d = openDetail(1);
		assertEquals("本资讯售价￥5，购买后您的顾客均可看到；套餐包剩余1篇", text(d, R.id.tv_msg));
		server.store.find("infoQuota", "acc", "13800138000").put("num", 0);
		d.findViewById(R.id.layout_buy).performClick();
		settle();
		tapInDialog(R.id.negativeButton);
		assertEquals("套餐包余量不足，请先购买套餐包", ShadowToast.getTextOfLatestToast());
		assertEquals(null, purchase("101"));
		assertEquals(null, purchase("102"));
	}

	@Test
	public void providersAnswerUnpaidUntilAPaidWeChatResultBuysTheArticle() throws Exception {
		// PayTask answers the next pay call with this status; the app then reports 支付失败 and no
		// purchase is stored.
		PayTask.nextResultStatus = "6001";
		InformationDetailActivity d = openDetail(0);
		buyAlone(d, R.id.pay_lay1);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertTrue(PayTask.lastOrderInfo.contains("total_fee=\"5.00\""));
		assertEquals(null, purchase("101"));

		buyAlone(d, R.id.pay_lay3);
		// The pay_lay3 route finishes the article screen and leaves the order code in
		// WXPayEntryActivity.odcds, and the prepay id it sends is wx followed by that code.
		assertTrue(d.isFinishing());
		String code = WXPayEntryActivity.odcds;
		assertEquals("wx" + code, ((PayReq) WXAPIFactory.lastReq).prepayId);
		// With error code 0, the result intent with command type 5 makes WXPayEntryActivity
		// confirm the payment. The backend then stores paytp 3 and removes the code from awaiting.
		WXAPIFactory.nextPayErrCode = 0;
		Intent back = new Intent(d, WXPayEntryActivity.class).putExtra(WXAPIFactory.EXTRA_COMMAND_TYPE, 5);
		WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class, back).setup().get();
		settle();
		assertEquals("付款成功", text(result, R.id.top_text));
		assertEquals("3", purchase("101").getString("paytp"));
		assertFalse(server.store.awaiting.containsKey(code));
	}
}
