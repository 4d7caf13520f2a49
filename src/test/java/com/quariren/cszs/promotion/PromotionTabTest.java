/*
 * Tests the 促销 tab of the main screen under Robolectric. Each test calls openTab to log in and
 * show the tab, then taps its rows and checks views, toasts and the records the server store
 * holds. Screens that the tab starts are built from the intent the main activity recorded, through
 * fromTab and started. So one test can check both what the screen drew and what a click saved,
 * read back with stored. Backgrounds are compared as the drawable resource ids they were created
 * from, which lets switch and star states be checked without pixels.
 */
package com.quariren.cszs.promotion;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.quariren.cszs.R;
import com.quariren.cszs.shop.ActiveActivity;
import com.quariren.cszs.shop.ActivityFragment;
import com.quariren.cszs.shop.GiftActivity;
import com.quariren.cszs.v2.ActivityGoodsManagerActivity;
import com.quariren.cszs.v2.MSRelease;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** P1, P2, P3, P7, P10: the 促销 tab's header, review vouchers, brand storms, activity goods, red packets. */
public class PromotionTabTest extends PromotionTestBase {

	/**
	 * Reads the resource id the view's background drawable was inflated from, using its
	 * Robolectric shadow, so it can be compared with R.drawable constants.
	 */
	static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void p1TabHeaderClosesAndOpensTheShop() throws Exception {
		openTab();
		assertEquals("促销", text(tab, R.id.top_text));
		assertEquals("便民小店", text(tab, R.id.shop_title));
		assertEquals(R.drawable.star_m1, background(tab.findViewById(R.id.tv_s4))); // spcre 8: four stars
		assertEquals(R.drawable.star_m3, background(tab.findViewById(R.id.tv_s5)));
		// Looks the fragment up by the same "促销" tag that openTab uses, then reads its private
		// title field by reflection.
		ActivityFragment fragment = (ActivityFragment) main.getSupportFragmentManager().findFragmentByTag("促销");
		assertEquals("便民小店", ReflectionHelpers.getField(fragment, "title")); // the share data is loaded
		View bizButton = tab.findViewById(R.id.top_right);
		assertEquals(View.VISIBLE, bizButton.getVisibility());
		assertEquals(R.drawable.titlebar9, background(bizButton)); // open now: the button closes the shop

		// The click only opens a confirmation dialog. The isbiz flag and the drawable change only
		// after confirm checks the message and presses the dialog's negativeButton.
		bizButton.performClick();
		confirm("您确定将店铺进入打烊状态？营业需要手动开启。");
		assertEquals("0", stored("shops", "acc", ACC).getString("isbiz"));
		assertEquals(R.drawable.titlebar10, background(bizButton));
		// A second click asks the opposite question and restores isbiz "1", so the button toggles
		// between the two states.
		bizButton.performClick();
		confirm("您确定将店铺进入营业状态？");
		assertEquals("1", stored("shops", "acc", ACC).getString("isbiz"));
		assertEquals(R.drawable.titlebar9, background(bizButton));
	}

	@Test
	public void p2ReviewVoucherSwitchesOnWithItsAmountsAndOff() throws Exception {
		openTab();
		View sw = page.findViewById(R.id.sov_switch);
		assertEquals(R.drawable.switch_close, background(sw));
		assertEquals(View.GONE, page.findViewById(R.id.sov_text_lay).getVisibility());

		// Tapping the row rather than the switch view turns the voucher on locally and reveals the
		// amount fields. Nothing is stored until submit.
		click(page, R.id.sov_lay);
		assertEquals(View.VISIBLE, page.findViewById(R.id.sov_text_lay).getVisibility());
		type(page, R.id.mny, "5");
		type(page, R.id.least, "30");
		click(page, R.id.submit);
		assertEquals("评论送券设置成功", toast());
		// The switch-off check further down reads this same object again without a new lookup, so
		// it relies on the store updating the record in place.
		JSONObject v = stored("voucherSettings", "acc", ACC);
		assertEquals(asList("1", "5", "30"), asList(v.getString("isov"), v.getString("mny"), v.getString("least")));
		// The fields are blanked before the tab is rebuilt, so any 5 and 30 shown afterwards can
		// only come from the stored setting.
		type(page, R.id.mny, "");
		type(page, R.id.least, "");
		openTab(); // the tab opened again reads the setting back
		assertEquals(R.drawable.switch_open, background(page.findViewById(R.id.sov_switch)));
		assertEquals("5", text(page, R.id.mny));
		assertEquals("30", text(page, R.id.least));

		click(page, R.id.sov_lay); // switching off is sent at once
		assertEquals("0", v.getString("isov"));
		assertEquals(R.drawable.switch_close, background(page.findViewById(R.id.sov_switch)));
		assertEquals(View.GONE, page.findViewById(R.id.sov_text_lay).getVisibility());
	}

	@Test
	public void reviewVoucherAmountsAreCheckedByTheTabAndTheServer() throws Exception {
		// Three refused submits in turn: an amount of 0.5 is below the minimum, an empty threshold
		// is rejected, and an amount of 50 exceeds the threshold of 30.
		openTab();
		click(page, R.id.sov_lay);
		type(page, R.id.mny, "0.5");
		type(page, R.id.least, "30");
		click(page, R.id.submit);
		assertEquals("抵用金额必须大于1", toast());
		type(page, R.id.mny, "5");
		type(page, R.id.least, "");
		click(page, R.id.submit);
		assertEquals("起用金额不能为空", toast());
		type(page, R.id.mny, "50");
		type(page, R.id.least, "30");
		click(page, R.id.submit);
		assertEquals("抵用金额不能大于起用金额", toast());
		// After all three refusals the stored switch is still off, so no failed submit persisted
		// anything.
		assertEquals("0", stored("voucherSettings", "acc", ACC).getString("isov"));
	}

	@Test
	public void p3BrandStormCampaignsTurnOnAndOff() throws Exception {
		openTab();
		ActiveActivity storms = fromTab(R.id.active_lay, ActiveActivity.class).get();
		assertEquals("品牌风暴", text(storms, R.id.top_text));
		ListView list = list(storms);
		assertEquals(asList("清泉可乐夏日风暴", "金田粮油丰收季", "洁净日化焕新周"), column(list, R.id.name));
		View first = row(list, 0);
		assertEquals(asList("全场9折", "满300减30", "限时7天"), asList(text(first, R.id.item1), text(first, R.id.item2), text(first, R.id.item3)));
		// The third campaign has no second item, so its item2 view is hidden instead of showing
		// empty text.
		assertEquals(View.GONE, row(list, 2).findViewById(R.id.item2).getVisibility());
		assertEquals(asList(R.drawable.switch_close, R.drawable.switch_open), asList(state(list, 0), state(list, 1)));

		// Row 0 starts closed, so tapping it opens the campaign: the account is added to bs1's
		// openAccs and the row's switch redraws as open.
		clickRow(list, 0);
		assertEquals("操作成功", toast());
		assertTrue(stored("brandStorms", "bgid", "bs1").getJSONArray("openAccs").contains(ACC));
		assertEquals(R.drawable.switch_open, state(list, 0));
		// Row 1 starts open, so the same tap closes it and removes the account from bs2's
		// openAccs.
		clickRow(list, 1);
		assertFalse(stored("brandStorms", "bgid", "bs2").getJSONArray("openAccs").contains(ACC));
		assertEquals(R.drawable.switch_close, state(list, 1));
	}

	/**
	 * Draws data row index (after any header) and returns the drawable id of its switch view.
	 */
	private static int state(ListView list, int index) {
		return background(row(list, index).findViewById(R.id.state));
	}

	@Test
	public void p7ActivityGoodsByKindOpenTheReleaseScreen() throws Exception {
		openTab();
		// The 一元秒杀 kind has no goods, so the list is empty and shows the empty-state background.
		ActivityController<ActivityGoodsManagerActivity> seckill = fromTab(R.id.yyms_lay, ActivityGoodsManagerActivity.class);
		assertEquals("一元秒杀", text(seckill.get(), R.id.top_text));
		ListView none = (ListView) seckill.get().findViewById(R.id.rightlistview);
		assertEquals(0, none.getAdapter().getCount());
		assertEquals(R.drawable.nodate2_, background(none));
		// Runs the rest of this screen's lifecycle so it is closed before the next kind is built
		// from the tab.
		seckill.pause().stop().destroy();

		ActivityGoodsManagerActivity special = fromTab(R.id.tjsp_lay, ActivityGoodsManagerActivity.class).get();
		assertEquals("特价商品", text(special, R.id.top_text));
		ListView goods = (ListView) special.findViewById(R.id.rightlistview);
		assertEquals(1, goods.getAdapter().getCount());
		View row = goods.getAdapter().getView(0, null, goods);
		assertEquals(asList("康师傅红烧牛肉面", "5连包", "￥12.5/包", "￥14/包"),
				asList(text(row, R.id.name), text(row, R.id.type), text(row, R.id.cp), text(row, R.id.pp)));
		assertTrue(text(row, R.id.sovl).startsWith("月销量:"));

		click(special, R.id.fbsp);
		// The publish button passes this kind to MSRelease as the ats extra "2".
		assertEquals("2", started(special, MSRelease.class).get().getIntent().getStringExtra("ats"));
		// Tapping a good instead opens MSRelease for that good, passing its id "m2".
		goods.performItemClick(row, 0, 0);
		assertEquals("m2", started(special, MSRelease.class).get().getIntent().getStringExtra("id"));

		ActivityGoodsManagerActivity packages = fromTab(R.id.yhtc_lay, ActivityGoodsManagerActivity.class).get();
		click(packages, R.id.fbsp);
		MSRelease pack = started(packages, MSRelease.class).get();
		pickCities(pack, pack.getWindow().getDecorView(), "扬州市");
		((Spinner) pack.findViewById(R.id.SPGoodsType)).setSelection(1);
		type(pack, R.id.goodsName, "早餐套餐");
		type(pack, R.id.cp, "9.9");
		type(pack, R.id.count, "10");
		// The package form is otherwise complete, so the refusal can only come from the missing
		// goods.
		click(pack, R.id.submit); // no goods picked
		assertEquals("套餐至少包含两件商品", toast());
	}

	@Test
	public void afterMSReleaseDeletesTheLastActivityGoodTheListIsRedrawnEmpty() throws Exception {
		openTab();
		ActivityController<ActivityGoodsManagerActivity> c = fromTab(R.id.tjsp_lay, ActivityGoodsManagerActivity.class);
		ListView goods = (ListView) c.get().findViewById(R.id.rightlistview);
		goods.performItemClick(goods.getAdapter().getView(0, null, goods), 0, 0);
		MSRelease release = started(c.get(), MSRelease.class).get();
		click(release, R.id.top_right_text);
		confirm("是否删除该商品?");
		assertEquals("删除成功", toast());
		// Pausing and resuming the list screen lets it reload. The now empty adapter then brings
		// back the empty-state background.
		back(c);
		assertEquals(0, goods.getAdapter().getCount());
		assertEquals(R.drawable.nodate2_, background(goods));
	}

	@Test
	public void p10RedPacketPiesComeFromTheStoredPackets() throws Exception {
		openTab();
		GiftActivity gifts = fromTab(R.id.gift_lay, GiftActivity.class).get();
		// Six packets are the sum of the three counts below: 2 + 2 + 2.
		assertEquals("红包发放数量6个", text(gifts, R.id.text1));
		assertEquals("已使用数量2个，未使用数量2个，过期数量2个", text(gifts, R.id.text2));
		// The total of 54 is 15 + 26 + 13, the used, unused and expired amounts shown on the next
		// line.
		assertEquals("红包发放金额54元", text(gifts, R.id.text3));
		assertEquals("已使用金额15元，未使用金额26元，过期金额13元", text(gifts, R.id.text4));
		// chart1 holds the counts per state, and chart2 holds the amounts in the same order.
		assertEquals(asList(2f, 2f, 2f), values((PieChart) gifts.findViewById(R.id.chart1)));
		assertEquals(asList(15f, 26f, 13f), values((PieChart) gifts.findViewById(R.id.chart2)));
		assertEquals(asList("已使用金额", "未使用金额", "过期金额"), ((PieChart) gifts.findViewById(R.id.chart2)).getData().getXVals());
	}

	/**
	 * Collects the y-values of the chart's first data set in entry order.
	 */
	private static List<Float> values(PieChart chart) {
		List<Float> out = new ArrayList<>();
		for (Entry e : chart.getData().getDataSetByIndex(0).getYVals())
			out.add(e.getVal());
		return out;
	}

	/**
	 * Gives the view's current text as a String, for comparison with expected strings.
	 */
	static String text(TextView v) {
		return v.getText().toString();
	}
}
