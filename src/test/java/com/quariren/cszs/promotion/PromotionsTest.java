/*
 * Tests the 订货搭赠 (DZ), 累计返利 (LJ) and 工厂抵用券 (DYQ) promotions. Most tests add one through a form,
 * find the saved record in the server store, then open it from the list. There they edit one
 * field, save, and finally delete it after confirming. The tab rows open a home screen whose list
 * tab and form tab draw into one frame layout. Separate tests build the DZ and LJ list screens
 * directly from an empty Intent and add through their own add screens. depositPaid marks the
 * promotion module as paid. In the test that skips it, the tab rows and the LJ save open
 * DepositActivity instead. Cities and goods are chosen in picker screens whose results the base
 * class hands back to the form.
 */
package com.quariren.cszs.promotion;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.quariren.cszs.R;
import com.quariren.cszs.user.DepositActivity;
import com.quariren.cszs.v2.PromotionDZActivity;
import com.quariren.cszs.v2.PromotionLJActivity;
import com.quariren.cszs.v2.PromotionLJAddActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** P4, P5, P6: 订货搭赠 and 累计返利 promotions and the promotion tab's 工厂抵用券, from the tab and from their manifest-started lists. */
public class PromotionsTest extends PromotionTestBase {

	/** The list tab and the form tab of a DZ/LJ/DYQ home (promotion_fragment_activity). */
	static View content(android.app.Activity home) {
		// Both tabs draw into this frame. Callers must therefore look it up again after switching
		// tabs, as the tests do with list and form.
		return home.findViewById(R.id.frame_layout);
	}

	/**
	 * Maps the radio group to the st value the server stores: "1" when radiobutton1 is checked,
	 * otherwise "0".
	 */
	static String checked(View form) {
		return ((RadioGroup) form.findViewById(R.id.radio)).getCheckedRadioButtonId() == R.id.radiobutton1 ? "1" : "0";
	}

	@Test
	public void p4OrderGiftPromotionsAreListedAddedEditedAndDeleted() throws Exception {
		openTab();
		// The deposit is marked paid after openTab logs in but before the row is tapped, because
		// the row checks it.
		depositPaid();
		ActivityController<DZFragmentActivity> home = fromTab(R.id.dhdz_lay, DZFragmentActivity.class);
		ListView list = list(content(home.get()));
		assertEquals(asList("可乐订十赠一"), column(list, R.id.name));
		assertEquals(asList("2026-12-01 00:00:00 - 2027-01-31 23:59:59"), column(list, R.id.title));
		assertEquals(asList("已上架"), column(list, R.id.state));

		click(home.get(), R.id.tab2);
		View form = content(home.get());
		type(form, R.id.et_promotion_name, "花生油订五赠一");
		pickCities(home.get(), form, "扬州市", "南京市");
		// The picker returns the cities in its own order, not the order they were ticked: 扬州市 was
		// picked first but shows second.
		assertEquals("南京市,扬州市", text(form, R.id.city));
		pickGoods(home.get(), form, R.id.goods, "压榨花生油 5L");
		type(form, R.id.et_goods_quantity, "5");
		type(form, R.id.et_gift_quantity, "1");
		type(form, R.id.et_promotion_quantity, "40");
		// Both dates are picked through the dialog. The stored times add 00:00:00 to the start day
		// and 23:59:59 to the end day.
		String from = pickDay(form, R.id.time1, 1), to = pickDay(form, R.id.time2, 20);
		((RadioGroup) form.findViewById(R.id.radio)).check(R.id.radiobutton2);
		click(form, R.id.submit);
		assertEquals("保存成功", toast());
		assertEquals("", text(form, R.id.et_promotion_name)); // the form is cleared for the next one
		JSONObject saved = stored("dzPromotions", "promn", "花生油订五赠一");
		// The two displayed cities are sent as codes in the same order (3201 for 南京市, 3210 for
		// 扬州市, as p5 and p6 also show). The picked good is sent as gid pg4, and radiobutton2 gives
		// st "0".
		assertEquals(asList(ACC, "3201,3210", "pg4", "5", "1", "40", from + " 00:00:00", to + " 23:59:59", "0"),
				asList(saved.getString("acc"), saved.getString("citys"), saved.getString("gid"), saved.getString("gqty"), saved.getString("giftqty"),
						saved.getString("pqty"), saved.getString("btm"), saved.getString("etm"), saved.getString("st")));

		click(home.get(), R.id.tab1);
		list = list(content(home.get()));
		// The new promotion is listed first, ahead of the older one.
		assertEquals(asList("花生油订五赠一", "可乐订十赠一"), column(list, R.id.name));
		// State 未上架 matches the st "0" saved from radiobutton2.
		assertEquals("未上架", column(list, R.id.state).get(0));
		clickRow(list, 0);
		ActivityController<DZEditActivity> edit = started(home.get(), DZEditActivity.class);
		View e = edit.get().getWindow().getDecorView();
		assertEquals(asList("花生油订五赠一", "南京市,扬州市", "压榨花生油 5L", "5", "1", "40", from + " 00:00:00", to + " 23:59:59", "0"),
				asList(text(e, R.id.et_promotion_name), text(e, R.id.city), text(e, R.id.goods), text(e, R.id.et_goods_quantity),
						text(e, R.id.et_gift_quantity), text(e, R.id.et_promotion_quantity), text(e, R.id.time1), text(e, R.id.time2), checked(e)));
		type(e, R.id.et_promotion_quantity, "80");
		click(e, R.id.submit);
		assertEquals("修改成功", toast());
		assertTrue(edit.get().isFinishing());
		// saved was read before the edit and is checked again without a new lookup, so the update
		// must land in that same record.
		assertEquals("80", saved.getString("pqty"));

		// Resuming the home reloads its list. The same ListView object is then reused to open the
		// edit screen again.
		back(home);
		clickRow(list, 0);
		DZEditActivity again = started(home.get(), DZEditActivity.class).get();
		click(again, R.id.top_right_text);
		confirm("是否删除该订货搭赠活动?");
		assertEquals("删除成功", toast());
		assertNull(stored("dzPromotions", "promn", "花生油订五赠一"));
		back(home);
		// After the delete the list holds only the original promotion.
		assertEquals(asList("可乐订十赠一"), column(list, R.id.name));
	}

	@Test
	public void p4TheOrderGiftListStartedByItsManifestEntryAddsThroughDZEditActivity() throws Exception {
		loginSession();
		depositPaid();
		// Started from an empty Intent, as the manifest entry would start it. This home has its
		// own list and an add button in the title bar.
		ActivityController<PromotionDZActivity> home = build(PromotionDZActivity.class, new Intent());
		assertEquals("订货搭赠管理", text(home.get(), R.id.top_text));
		assertEquals(asList("可乐订十赠一"), column(list(home.get()), R.id.name));
		click(home.get(), R.id.top_right_text);
		DZEditActivity add = started(home.get(), DZEditActivity.class).get();
		View form = add.getWindow().getDecorView();
		type(form, R.id.et_promotion_name, "洗衣液订三赠一");
		pickCities(add, form, "上海市");
		pickGoods(add, form, R.id.goods, "薰衣草洗衣液 3kg");
		type(form, R.id.et_goods_quantity, "3");
		type(form, R.id.et_gift_quantity, "1");
		type(form, R.id.et_promotion_quantity, "30");
		// Start today and end in seven days, so the range is valid.
		pickDay(form, R.id.time1, 0);
		pickDay(form, R.id.time2, 7);
		click(form, R.id.submit);
		assertEquals("新增成功", toast());
		assertTrue(add.isFinishing());
		back(home);
		assertEquals(asList("洗衣液订三赠一", "可乐订十赠一"), column(list(home.get()), R.id.name));
		// No radio button is touched here, so the form's default state is what yields 已上架.
		assertEquals("已上架", column(list(home.get()), R.id.state).get(0));
	}

	@Test
	public void promotionsAreLockedUntilThePromotionDepositIsPaid() throws Exception {
		openTab();
		page.findViewById(R.id.dhdz_lay).performClick();
		settle();
		Intent deposit = shadowOf(main).getNextStartedActivity();
		assertEquals(DepositActivity.class.getName(), deposit.getComponent().getClassName());
		// The module id "1" is the same value depositPaid adds to the account's paid modules.
		assertEquals(asList("1", "促销活动"), asList(deposit.getStringExtra("MODULE_ID"), deposit.getStringExtra("MODULE_TITLE")));
		page.findViewById(R.id.ljfl_lay).performClick();
		settle();
		assertEquals(DepositActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// The list started by its manifest entry shows, but saving is refused with the deposit screen.
		ActivityController<PromotionLJActivity> lj = build(PromotionLJActivity.class, new Intent());
		click(lj.get(), R.id.top_right_text);
		PromotionLJAddActivity add = started(lj.get(), PromotionLJAddActivity.class).get();
		fillLJ(add.getWindow().getDecorView(), add, "不该保存的返利");
		click(add, R.id.submit);
		// Saving without the deposit starts DepositActivity instead of storing anything, which the
		// null lookup below confirms.
		assertEquals(DepositActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
		assertNull(stored("ljPromotions", "promn", "不该保存的返利"));
	}

	@Test
	public void promotionFormsGiveTheirOwnMessagesAndTheServersRefusals() throws Exception {
		loginSession();
		depositPaid();
		// The DZ form is built alone, so each empty field can be submitted in turn to reach the
		// next message.
		DZEditActivity add = build(DZEditActivity.class, new Intent()).get();
		View form = add.getWindow().getDecorView();
		click(form, R.id.submit);
		assertEquals("促销名称不能为空", toast());
		type(form, R.id.et_promotion_name, "倒挂的活动");
		click(form, R.id.submit);
		assertEquals("请选择促销支持城市。", toast());
		// The goods picker needs cities first; tapping the goods field before any city is picked
		// only gives a toast.
		click(form, R.id.goods);
		assertEquals("请先选择城市。", toast());
		pickCities(add, form, "扬州市");
		click(form, R.id.submit);
		assertEquals("请选择促销商品。", toast());
		pickGoods(add, form, R.id.goods, "五常大米 10kg");
		click(form, R.id.submit);
		assertEquals("促销商品数量满足条件不能为空", toast());
		type(form, R.id.et_goods_quantity, "2");
		type(form, R.id.et_gift_quantity, "1");
		type(form, R.id.et_promotion_quantity, "9");
		click(form, R.id.submit);
		assertEquals("请选择开始时间", toast()); // the form sends the dates unchecked; the server asks for them
		pickDay(form, R.id.time1, 10);
		// The end date (2 days ahead) falls before the start date (10 days ahead), so the server
		// refuses the range.
		pickDay(form, R.id.time2, 2);
		click(form, R.id.submit);
		assertEquals("结束时间不能早于开始时间", toast());
		pickCities(add, form, "扬州市", "上海市"); // ticks toggle: only 上海市 now, where the rice is not sold
		assertEquals("上海市", text(form, R.id.city));
		// Moving the end to 12 days ahead makes the dates valid, so the next refusal can only come
		// from the city.
		pickDay(form, R.id.time2, 12);
		click(form, R.id.submit);
		assertEquals("所选商品不在促销城市销售", toast());
		// Only the promotion that existed before the test remains; none of the refused submits
		// saved one.
		assertEquals(1, server.store.list("dzPromotions").size());
	}

	/**
	 * Fills the LJ form the same way whether it sits in the tab home or a standalone add screen.
	 * Spinner position 1 is saved as type "6", and the dates run from 1 to 90 days ahead.
	 */
	private void fillLJ(View form, android.app.Activity host, String name) {
		type(form, R.id.et_promotion_name, name);
		pickCities(host, form, "扬州市");
		((Spinner) form.findViewById(R.id.spinner1)).setSelection(1); // 季度
		settle();
		type(form, R.id.et_promotion_money, "3000");
		type(form, R.id.et_return_money, "60");
		type(form, R.id.et_promotion_quantity, "20");
		pickDay(form, R.id.time1, 1);
		pickDay(form, R.id.time2, 90);
	}

	@Test
	public void p5CumulativeRebatesAreListedAddedEditedAndDeleted() throws Exception {
		openTab();
		depositPaid();
		ActivityController<LJFragmentActivity> home = fromTab(R.id.ljfl_lay, LJFragmentActivity.class);
		ListView list = list(content(home.get()));
		assertEquals(asList("月度订货返利"), column(list, R.id.name));

		click(home.get(), R.id.tab2);
		View form = content(home.get());
		fillLJ(form, home.get(), "季度订货返利");
		click(form, R.id.submit);
		assertEquals("保存成功", toast());
		JSONObject saved = stored("ljPromotions", "promn", "季度订货返利");
		// Worked values: spinner position 1 gives type "6", and 扬州市 gives citys "3210". The form
		// saves st "1" without any radio choice in fillLJ.
		assertEquals(asList("3210", "6", "3000", "60", "20", day(1) + " 00:00:00", day(90) + " 23:59:59", "1"),
				asList(saved.getString("citys"), saved.getString("type"), saved.getString("mny"), saved.getString("rmny"), saved.getString("pqty"),
						saved.getString("btm"), saved.getString("etm"), saved.getString("st")));

		click(home.get(), R.id.tab1);
		list = list(content(home.get()));
		assertEquals(asList("季度订货返利", "月度订货返利"), column(list, R.id.name));
		clickRow(list, 0);
		LJEditActivity edit = started(home.get(), LJEditActivity.class).get();
		// The LJ edit screen draws its form into frame_layout, so fields are looked up there.
		View e = edit.findViewById(R.id.frame_layout);
		assertEquals(asList("季度订货返利", "扬州市", "3000", "60", "20"), asList(text(e, R.id.et_promotion_name), text(e, R.id.city),
				text(e, R.id.et_promotion_money), text(e, R.id.et_return_money), text(e, R.id.et_promotion_quantity)));
		// The edit screen restores the saved type as spinner position 1.
		assertEquals(1, ((Spinner) e.findViewById(R.id.spinner1)).getSelectedItemPosition());
		type(e, R.id.et_return_money, "90");
		click(e, R.id.submit);
		// Unlike the DZ edit screen, which shows 修改成功, the LJ edit screen reports 保存成功.
		assertEquals("保存成功", toast());
		assertTrue(edit.isFinishing());
		assertEquals("90", saved.getString("rmny"));

		back(home);
		clickRow(list, 0);
		LJEditActivity again = started(home.get(), LJEditActivity.class).get();
		click(again, R.id.top_right_text);
		confirm("是否删除该累计返利活动?");
		assertEquals("删除成功", toast());
		assertNull(stored("ljPromotions", "promn", "季度订货返利"));
	}

	@Test
	public void p5TheRebateListStartedByItsManifestEntrySavesRebatesNotOrderGifts() throws Exception {
		loginSession();
		depositPaid();
		ActivityController<PromotionLJActivity> home = build(PromotionLJActivity.class, new Intent());
		assertEquals("累计返利促销管理", text(home.get(), R.id.top_text));
		click(home.get(), R.id.top_right_text);
		PromotionLJAddActivity add = started(home.get(), PromotionLJAddActivity.class).get();
		fillLJ(add.getWindow().getDecorView(), add, "年中返利");
		((Spinner) add.findViewById(R.id.spinner1)).setSelection(2); // 年度
		settle();
		click(add, R.id.submit);
		assertEquals("新增成功", toast());
		JSONObject saved = stored("ljPromotions", "promn", "年中返利");
		// Spinner position 2 is saved as type "7". The other values are the ones fillLJ entered.
		assertEquals(asList("7", "3000", "60", day(90) + " 23:59:59"),
				asList(saved.getString("type"), saved.getString("mny"), saved.getString("rmny"), saved.getString("etm")));
		// The standalone rebate screen stores into ljPromotions only, never into the order-gift
		// list.
		assertNull(stored("dzPromotions", "promn", "年中返利"));

		back(home);
		ListView list = list(home.get());
		assertEquals(asList("年中返利", "月度订货返利"), column(list, R.id.name));
		// Row 1 is the promotion that existed before, because the new one is listed first.
		clickRow(list, 1);
		PromotionLJAddActivity edit = started(home.get(), PromotionLJAddActivity.class).get();
		assertEquals(asList("月度订货返利", "扬州市", "5000", "100", "50"), asList(text(edit, R.id.et_promotion_name), text(edit, R.id.city),
				text(edit, R.id.et_promotion_money), text(edit, R.id.et_return_money), text(edit, R.id.et_promotion_quantity)));
		assertEquals(0, ((Spinner) edit.findViewById(R.id.spinner1)).getSelectedItemPosition()); // 月度
		type(edit, R.id.et_return_money, "6000"); // more than the amount it rebates on
		click(edit, R.id.submit);
		// 6000 is more than the 5000 this rebate applies to, so the form refuses it.
		assertEquals("返利金额须小于促销金额", toast());
		type(edit, R.id.et_return_money, "150");
		click(edit, R.id.submit);
		assertEquals("修改成功", toast());
		// The edit updated the existing record l1 rather than adding a new one.
		assertEquals("150", stored("ljPromotions", "promid", "l1").getString("rmny"));
	}

	@Test
	public void p6FactoryVouchersOfTheTabAreListedAddedEditedAndDeleted() throws Exception {
		openTab();
		// Unlike the DZ and LJ tests, this one never calls depositPaid before opening the voucher
		// home from the tab.
		ActivityController<DYQFragmentActivity> home = fromTab(R.id.csdyq_lay, DYQFragmentActivity.class);
		ListView list = list(content(home.get()));
		assertEquals(asList("清泉可乐抵用券"), column(list, R.id.name));

		click(home.get(), R.id.tab2);
		View form = content(home.get());
		type(form, R.id.et_coupon_name, "花生油抵用券");
		pickCities(home.get(), form, "南京市");
		pickGoods(home.get(), form, R.id.goods, "压榨花生油 5L");
		type(form, R.id.et_goods_quantity, "2");
		type(form, R.id.et_goods_limit_price, "110");
		type(form, R.id.et_rebate_money, "15");
		type(form, R.id.et_valid_days, "30");
		type(form, R.id.et_coupon_quantity, "100");
		pickDay(form, R.id.time1, 0);
		pickDay(form, R.id.time2, 31);
		click(form, R.id.submit);
		assertEquals("保存成功", toast());
		assertEquals(asList("", ""), asList(text(form, R.id.et_goods_limit_price), text(form, R.id.et_valid_days))); // cleared for the next one
		JSONObject saved = stored("brandCoupons", "couponname", "花生油抵用券");
		// 南京市 is sent as citys "3201" and the picked good as gid "pg4". st is "1" with no radio
		// choice made.
		assertEquals(asList("3201", "pg4", "2", "110", "15", "30", "100", "1"), asList(saved.getString("citys"), saved.getString("gid"),
				saved.getString("gqty"), saved.getString("glp"), saved.getString("rmny"), saved.getString("vdays"), saved.getString("cqty"), saved.getString("st")));

		click(home.get(), R.id.tab1);
		list = list(content(home.get()));
		assertEquals(asList("花生油抵用券", "清泉可乐抵用券"), column(list, R.id.name));
		clickRow(list, 0);
		DYQEditActivity edit = started(home.get(), DYQEditActivity.class).get();
		View e = edit.findViewById(R.id.frame_layout);
		assertEquals(asList("花生油抵用券", "南京市", "压榨花生油 5L", "110", "30"),
				asList(text(e, R.id.et_coupon_name), text(e, R.id.city), text(e, R.id.goods), text(e, R.id.et_goods_limit_price), text(e, R.id.et_valid_days)));
		// Zero valid days is refused; the days must be a positive integer.
		type(e, R.id.et_valid_days, "0");
		click(e, R.id.submit);
		assertEquals("有效天数须为正整数", toast());
		type(e, R.id.et_valid_days, "45");
		click(e, R.id.submit);
		assertEquals("保存成功", toast());
		assertTrue(edit.isFinishing());
		// saved is the record read before the edit, so the new value must land in that same
		// record.
		assertEquals("45", saved.getString("vdays"));

		back(home);
		clickRow(list, 0);
		DYQEditActivity again = started(home.get(), DYQEditActivity.class).get();
		click(again, R.id.top_right_text);
		confirm("是否删除该抵用券?");
		assertEquals("删除成功", toast());
		assertNull(stored("brandCoupons", "couponname", "花生油抵用券"));
	}
}
