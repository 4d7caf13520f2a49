/*
 * Robolectric tests of the coupon, factory coupon, member grade and catering member screens, built
 * on PromotionTestBase helpers. Each flow opens a manager activity, either from the promotion tab
 * or built directly, reads its list rows, opens the edit activity through top_right_text or a row
 * click, fills and submits the form, then checks the toast and the record in the server store.
 * back(home) returns to the manager, which reloads its list before the next check, and deletions
 * go through the "是否删除?" confirmation. Separate tests cover the checks a form makes on the device,
 * the server's refusals and paging of the grade list.
 */
package com.quariren.cszs.promotion;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quariren.cszs.R;
import com.quariren.cszs.v2.AddCYHY;
import com.quariren.cszs.v2.AddHYJB;
import com.quariren.cszs.v2.BrandCouponsEditActivity;
import com.quariren.cszs.v2.BrandCouponsManagerActivity;
import com.quariren.cszs.v2.ChooseBrandAcitivity;
import com.quariren.cszs.v2.ChooseBrandGoodsActivity;
import com.quariren.cszs.v2.ChooseCYAYAcitivity;
import com.quariren.cszs.v2.CouponsEditActivity;
import com.quariren.cszs.v2.CouponsManagerActivity;
import com.quariren.cszs.v2.HYJBAcitivity;
import com.quariren.cszs.v2.HYZDAcitivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** P8, P9, P11, P12: merchant and factory coupons, member grades, catering members. */
public class CouponsMembersTest extends PromotionTestBase {

	/**
	 * The six card fields are joined with "|" into one string, so a whole card can be compared at
	 * once and a failure shows every field.
	 */
	static String card(ListView list, int index) {
		View row = row(list, index);
		return text(row, R.id.VoucherType) + "|" + text(row, R.id.VoucherLimitName) + "|" + text(row, R.id.VoucherDenoMoney) + "|"
				+ text(row, R.id.VoucherConsumeMoney) + "|" + text(row, R.id.ValidDay) + "|" + text(row, R.id.ValidEndTime);
	}

	/**
	 * The selection is followed by settle(), like other interactions, before the next step reads
	 * the screen.
	 */
	void select(android.app.Activity a, int spinner, int position) {
		((Spinner) a.findViewById(spinner)).setSelection(position);
		settle();
	}

	@Test
	public void p8MerchantCouponsAreListedAddedEditedAndDeleted() throws Exception {
		openTab();
		ActivityController<CouponsManagerActivity> home = fromTab(R.id.shjt_lay, CouponsManagerActivity.class);
		ListView list = list(home.get());
		// Wrapping the single card in a list makes a failure print the whole expected and actual
		// text.
		assertEquals(asList("商家抵用券|仅限在便民小店使用|￥5|满50元使用|有效天数：7天|领取截止：2027-01-31 23:59:59"), asList(card(list, 0)));

		click(home.get(), R.id.top_right_text);
		CouponsEditActivity add = started(home.get(), CouponsEditActivity.class).get();
		assertEquals("抵用券新增", text(add, R.id.top_text));
		View form = add.getWindow().getDecorView();
		type(form, R.id.yhje, "10");
		type(form, R.id.qyje, "100");
		type(form, R.id.yxts, "15");
		type(form, R.id.kcl, "30");
		// pickDay returns the chosen end day, here 30 days ahead, which later appears on the card
		// with " 23:59:59" appended.
		String to = pickDay(form, R.id.time2, 30);
		pickDay(form, R.id.time1, 0);
		((CheckBox) form.findViewById(R.id.xyh)).setChecked(true);
		click(form, R.id.submit);
		assertEquals("新增成功", toast());
		// The stock of 30 is unique to the new coupon, so it picks the record out of the store.
		JSONObject saved = stored("merchantCoupons", "stock", "30");
		assertEquals(asList(ACC, "10", "100", "15", "1", "1"), asList(saved.getString("acc"), saved.getString("mny"), saved.getString("cl"),
				saved.getString("day"), saved.getString("isnew"), saved.getString("st")));

		back(home);
		assertEquals("商家抵用券(新用户专享)|仅限在便民小店使用|￥10|满100元使用|有效天数：15天|领取截止：" + to + " 23:59:59", card(list, 0));
		clickRow(list, 0);
		CouponsEditActivity edit = started(home.get(), CouponsEditActivity.class).get();
		assertEquals(asList("10", "100", "15", "30", to + " 23:59:59"),
				asList(text(edit, R.id.yhje), text(edit, R.id.qyje), text(edit, R.id.yxts), text(edit, R.id.kcl), text(edit, R.id.time2)));
		assertTrue(((CheckBox) edit.findViewById(R.id.xyh)).isChecked());
		type(edit, R.id.kcl, "25");
		((RadioGroup) edit.findViewById(R.id.radio)).check(R.id.radiobutton2);
		click(edit, R.id.submit);
		assertEquals("修改成功", toast());
		// saved is read again after the edit without a new lookup, so this relies on the store
		// updating the same record object; choosing radiobutton2 turned st from "1" into "0".
		assertEquals(asList("25", "0"), asList(saved.getString("stock"), saved.getString("st")));

		back(home);
		clickRow(list, 0);
		CouponsEditActivity again = started(home.get(), CouponsEditActivity.class).get();
		click(again, R.id.top_right_text);
		confirm("是否删除?");
		assertEquals("删除成功", toast());
		// After deletion no record with that cid is left.
		assertNull(stored("merchantCoupons", "cid", saved.getString("cid")));
	}

	@Test
	public void couponFormsGiveTheirOwnMessagesAndTheServersRefusals() throws Exception {
		loginSession();
		CouponsEditActivity add = build(CouponsEditActivity.class, new Intent()).get();
		click(add, R.id.submit);
		// Checks run in form order: the empty amount is reported first, then the empty stock once
		// amounts and days are filled.
		assertEquals("优惠金额不能为空", toast());
		type(add, R.id.yhje, "20");
		type(add, R.id.qyje, "20");
		type(add, R.id.yxts, "7");
		click(add, R.id.submit);
		assertEquals("库存量不能为空", toast());
		type(add, R.id.kcl, "9");
		pickDay(add.getWindow().getDecorView(), R.id.time1, 0);
		pickDay(add.getWindow().getDecorView(), R.id.time2, 3);
		click(add, R.id.submit);
		// Equal amounts (20 and 20) are refused, so the discount must be strictly below the
		// minimum spend.
		assertEquals("优惠金额须小于起用金额", toast());

		BrandCouponsEditActivity factory = build(BrandCouponsEditActivity.class, new Intent()).get();
		click(factory, R.id.submit);
		assertEquals("请选择工厂", toast());
		// The store still holds only its one seeded merchant coupon, so no refused form saved
		// anything.
		assertEquals(1, server.store.list("merchantCoupons").size());
	}

	@Test
	public void p9FactoryCouponsPickAFactoryAndOneOfItsGoods() throws Exception {
		loginSession();
		ActivityController<BrandCouponsManagerActivity> home = build(BrandCouponsManagerActivity.class, new Intent());
		ListView list = list(home.get());
		assertEquals(asList("工厂抵用券(新用户专享)|仅限在金田粮油使用|￥10|满118元使用|有效天数：15天|领取截止：2027-01-31 23:59:59"), asList(card(list, 0)));

		click(home.get(), R.id.top_right_text);
		BrandCouponsEditActivity add = started(home.get(), BrandCouponsEditActivity.class).get();
		View form = add.getWindow().getDecorView();
		click(form, R.id.xzpp);
		picker(add, ChooseBrandAcitivity.class, p -> {
			assertEquals(asList("清泉饮品厂", "金田粮油", "洁净日化"), column(list(p), R.id.tv_name));
			clickRow(list(p), 0);
		});
		assertEquals("清泉饮品厂", text(form, R.id.xzpp));
		// The goods list offers only the chosen factory's goods, and choosing one fills kyje with
		// that item's face value of 48.
		ChooseBrandGoodsActivity goods = pickGoods(add, form, R.id.xzsp, "清泉可乐 330ml×24罐");
		assertEquals(asList("清泉可乐 330ml×24罐", "清泉矿泉水 550ml×24瓶", "鲜榨橙汁 1L×12瓶"), column(list(goods), R.id.tv_name)); // that factory's goods
		assertEquals("48", text(form, R.id.kyje));
		type(form, R.id.yhje, "60");
		type(form, R.id.qyje, "100");
		type(form, R.id.yxts, "10");
		type(form, R.id.kcl, "20");
		pickDay(form, R.id.time1, 0);
		pickDay(form, R.id.time2, 10);
		click(form, R.id.submit);
		// A discount of 60 exceeds the available 48 and is refused on the device; 8 then passes.
		assertEquals("优惠金额不能超过可用金额", toast());
		type(form, R.id.yhje, "8");
		click(form, R.id.submit);
		assertEquals("新增成功", toast());
		JSONObject saved = stored("factoryCoupons", "gid", "pg1");
		// bid "b1" is the factory chosen first in the picker, and isnew is "0" because xyh was
		// never checked.
		assertEquals(asList("b1", "8", "100", "10", "20", "0"), asList(saved.getString("bid"), saved.getString("mny"), saved.getString("cl"),
				saved.getString("day"), saved.getString("stock"), saved.getString("isnew")));

		back(home);
		// day(10) gives the same day that pickDay chose 10 days ahead.
		assertEquals("工厂抵用券|仅限在清泉饮品厂使用|￥8|满100元使用|有效天数：10天|领取截止：" + day(10) + " 23:59:59", card(list, 0));
		clickRow(list, 0);
		BrandCouponsEditActivity edit = started(home.get(), BrandCouponsEditActivity.class).get();
		assertEquals(asList("清泉饮品厂", "清泉可乐 330ml×24罐", "48", "8"),
				asList(text(edit, R.id.xzpp), text(edit, R.id.xzsp), text(edit, R.id.kyje), text(edit, R.id.yhje)));
		click(edit, R.id.kyje_desc);
		// Tapping kyje_desc only explains the limit in a toast, quoting the item's face value.
		assertEquals("可用金额为该商品面值48元，优惠金额不能超过可用金额", toast());
		type(edit, R.id.yhje, "12");
		click(edit, R.id.submit);
		assertEquals("修改成功", toast());
		assertEquals("12", saved.getString("mny"));

		back(home);
		clickRow(list, 0);
		BrandCouponsEditActivity again = started(home.get(), BrandCouponsEditActivity.class).get();
		click(again, R.id.top_right_text);
		confirm("是否删除?");
		assertEquals("删除成功", toast());
		assertNull(stored("factoryCoupons", "gid", "pg1"));
	}

	@Test
	public void p11MemberGradesAreListedAddedEditedAndDeleted() throws Exception {
		openTab();
		ActivityController<HYJBAcitivity> home = fromTab(R.id.hyjb_lay, HYJBAcitivity.class);
		ListView list = list(home.get());
		assertEquals(asList("银卡会员", "金卡会员"), column(list, R.id.tv1));
		assertEquals(asList("累计消费金额满1000元", "累计消费金额满5000元"), column(list, R.id.tv2));
		assertEquals(asList("9.5 折", "9 折"), column(list, R.id.tv3));

		click(home.get(), R.id.top_right_text);
		AddHYJB add = started(home.get(), AddHYJB.class).get();
		// The spinner offers 4 grades; position 3 is stored as mcd "4" with the name 钻石会员, one
		// above the position.
		assertEquals(4, ((Spinner) add.findViewById(R.id.spinner1)).getCount());
		select(add, R.id.spinner1, 3);
		type(add, R.id.ed2, "20000");
		type(add, R.id.ed3, "8.5");
		click(add, R.id.submit);
		assertEquals("成功", toast());
		assertTrue(add.isFinishing());
		JSONObject saved = stored("memberGrades", "mgn", "钻石会员");
		assertEquals(asList(ACC, "4", "20000", "8.5"), asList(saved.getString("acc"), saved.getString("mcd"), saved.getString("mny"), saved.getString("rate")));

		back(home);
		assertEquals(asList("银卡会员", "金卡会员", "钻石会员"), column(list, R.id.tv1));
		clickRow(list, 1);
		AddHYJB edit = started(home.get(), AddHYJB.class).get();
		assertEquals("金卡会员", ((Spinner) edit.findViewById(R.id.spinner1)).getSelectedItem());
		assertEquals(asList("5000", "9"), asList(text(edit, R.id.ed2), text(edit, R.id.ed3)));
		type(edit, R.id.ed3, "8.8");
		click(edit, R.id.submit);
		assertEquals("成功", toast());
		assertEquals("8.8", stored("memberGrades", "mgid", "mg2").getString("rate"));

		back(home);
		clickRow(list, 1);
		AddHYJB again = started(home.get(), AddHYJB.class).get();
		click(again, R.id.top_right_text);
		confirm("是否删除?");
		assertEquals("删除成功", toast());
		assertNull(stored("memberGrades", "mgid", "mg2"));
		// Deleting grade mg2 also clears the appointment of member cm4, which pointed to it.
		assertEquals("0", stored("cateringMembers", "mid", "cm4").getString("isapp")); // its appointment goes with it
		back(home);
		assertEquals(asList("银卡会员", "钻石会员"), column(list, R.id.tv1));
	}

	@Test
	public void gradeFormChecksItsFieldsAndTheServerRefusesASecondGradeAtTheSameAmount() throws Exception {
		loginSession();
		AddHYJB add = build(AddHYJB.class, new Intent()).get();
		click(add, R.id.submit);
		assertEquals("级别金额不能为空", toast());
		type(add, R.id.ed2, "1000");
		click(add, R.id.submit);
		assertEquals("级别折扣不能为空", toast());
		// 0, 10.5 and a lone dot are all refused, so the discount must parse as a number above 0
		// and at most 10.
		for (String rate : asList("0", "10.5", ".")) {
			type(add, R.id.ed3, rate);
			click(add, R.id.submit);
			assertEquals("折扣为大于0小于等于10的数值", toast());
		}
		type(add, R.id.ed3, "10");
		click(add, R.id.submit);
		// A rate of 10 passes the device checks, but the server refuses the grade because one with
		// amount 1000 already exists; the store still holds 2.
		assertEquals("已有级别金额相同的会员级别", toast());
		assertEquals(2, server.store.list("memberGrades").size());
	}

	@Test
	public void gradeListPullsUpToItsNextPageAndStartsAgainOnReturn() throws Exception {
		loginSession();
		// Ten extra grades plus the two seeded ones make 12, more than one page of 10.
		for (int i = 1; i <= 10; i++)
			server.store.list("memberGrades").add(new JSONObject().fluentPut("acc", ACC).fluentPut("mgid", "x" + i).fluentPut("mcd", "1")
					.fluentPut("mgn", "普通会员").fluentPut("mny", String.valueOf(i * 10)).fluentPut("rate", "9.9"));
		ActivityController<HYJBAcitivity> home = build(HYJBAcitivity.class, new Intent());
		ListView list = list(home.get());
		assertEquals(10, column(list, R.id.tv1).size());
		pullUp((PullToRefreshListView) home.get().findViewById(R.id.listview));
		assertEquals(12, column(list, R.id.tv1).size());
		// The two seeded grades come last, at indices 10 and 11, after the first page is filled by
		// the added ones.
		assertEquals(asList("银卡会员", "金卡会员"), column(list, R.id.tv1).subList(10, 12));
		back(home);
		// Returning reloads from page one, so the list drops back to 10 rows.
		assertEquals(10, column(list, R.id.tv1).size());
	}

	@Test
	public void p12CateringMembersAreFilteredAppointedAndReleased() throws Exception {
		openTab();
		ActivityController<HYZDAcitivity> home = fromTab(R.id.zdhy_lay, HYZDAcitivity.class);
		ListView list = list(home.get());
		assertEquals(asList("福满楼酒家", "淮扬人家", "冶春食堂", "富春茶社", "东关街小馆"), column(list, R.id.tv1));
		assertEquals(asList("￥6800", "￥2300", "￥1200", "￥560", "￥300"), column(list, R.id.tv3));
		// The img marker is shown only on appointed members.
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.img).getVisibility()); // appointed
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.img).getVisibility());
		// Spinner position 2 filters to 金卡会员; one match reaches it by spend and the other by
		// appointment.
		select(home.get(), R.id.spinner1, 2); // 金卡会员: reached by spend, or appointed
		click(home.get(), R.id.submit);
		assertEquals(asList("福满楼酒家", "冶春食堂"), column(list, R.id.tv1));
		select(home.get(), R.id.spinner1, 0);
		type(home.get(), R.id.text, "富春");
		click(home.get(), R.id.submit);
		assertEquals(asList("富春茶社"), column(list, R.id.tv1));
		// The name filter is cleared so the later list checks see every member again.
		type(home.get(), R.id.text, "");

		click(home.get(), R.id.top_right_text);
		AddCYHY appoint = started(home.get(), AddCYHY.class).get();
		click(appoint, R.id.submit);
		assertEquals("餐饮企业不能为空", toast());
		click(appoint, R.id.ed2);
		picker(appoint, ChooseCYAYAcitivity.class, p -> {
			ListView rests = list(p);
			assertEquals(10, column(rests, R.id.tv1).size());
			// pullUp throws a checked exception that the lambda cannot pass on, so it is rethrown
			// as an AssertionError to fail the test.
			try {
				pullUp((PullToRefreshListView) p.findViewById(R.id.listview));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			// The restaurant picker pages like the grade list: 10 rows, then 12 after pulling up.
			assertEquals(12, column(rests, R.id.tv1).size());
			type(p, R.id.text, "瘦西湖");
			click(p, R.id.submit);
			assertEquals(asList("瘦西湖餐厅"), column(rests, R.id.tv1));
			assertEquals(asList("扬州市邗江区大虹桥路28号"), column(rests, R.id.tv2));
			clickRow(rests, 0);
		});
		assertEquals("瘦西湖餐厅", text(appoint, R.id.ed2));
		select(appoint, R.id.spinner1, 0); // 银卡会员
		click(appoint, R.id.submit);
		assertEquals("成功", toast());
		JSONObject m = stored("cateringMembers", "restid", "r6");
		// The appointment is stored with isapp "1" and the first spinner position's grade id, mg1.
		assertEquals(asList(ACC, "1", "mg1"), asList(m.getString("acc"), m.getString("isapp"), m.getString("mgid")));

		back(home);
		// The newly appointed restaurant appears as the sixth row, after the five seeded members.
		assertEquals("瘦西湖餐厅", column(list, R.id.tv1).get(5));
		clickRow(list, 2); // 冶春食堂, appointed
		AddCYHY release = started(home.get(), AddCYHY.class).get();
		// Opening an appointed member shows its stored grade already selected.
		assertEquals("金卡会员", ((Spinner) release.findViewById(R.id.spinner1)).getSelectedItem());
		click(release, R.id.top_right_text);
		confirm("是否删除?");
		assertEquals("删除成功", toast());
		// Releasing sets isapp back to "0" instead of removing the record, and the row's marker
		// disappears.
		assertEquals("0", stored("cateringMembers", "mid", "cm4").getString("isapp"));
		back(home);
		assertEquals(View.GONE, row(list, 2).findViewById(R.id.img).getVisibility());

		server.store.list("memberGrades").clear(); // the merchant has no grades left
		click(home.get(), R.id.top_right_text);
		AddCYHY ungraded = started(home.get(), AddCYHY.class).get();
		click(ungraded, R.id.ed2);
		picker(ungraded, ChooseCYAYAcitivity.class, p -> clickRow(list(p), 0));
		click(ungraded, R.id.submit);
		// With no grades in the store the spinner has nothing to select, so submitting is refused
		// even with a restaurant picked.
		assertEquals("会员等级不能为空", toast());
	}
}
