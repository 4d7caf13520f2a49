/*
 * Drives the goods tab's sales-chart page and its delivery-settings menu through Robolectric
 * against BackendServer, checking what each screen shows and what the server's store holds after a
 * save. Each test opens the tab with goodsTab(), reaches a page by its button index through
 * page(), and follows the screens it starts. After a save, a list screen is paused and resumed
 * through its controller so it loads again, and the same list view is read a second time. Charts
 * are compared through bars(), which prints a chart's labels and values as two strings.
 */
package com.quariren.cszs.shop;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.quariren.cszs.R;
import com.quariren.cszs.control.table.MyTableView;
import com.quariren.cszs.my.AddExpress;
import com.quariren.cszs.my.EditExpress;
import com.quariren.cszs.my.ExpressLIstActivity;
import com.quariren.cszs.my.MySaleActivity;
import com.quariren.cszs.v2.DeliveryTimeRewardActivity;
import com.quariren.cszs.v2.EditDeliveryTimeActivity;
import com.quariren.cszs.v2.SXSPActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** G6 the sales charts (销售统计) and G7 the delivery settings (配送设置), pages of the 商品 tab. */
public class SalesAndDeliveryTest extends GoodsTestBase {

	// ---- G6

	@Test
	public void chartsSumTheStoredSalesPerGoodAndPerBuyerForThePeriodChosen() throws Exception {
		// Button index 2 of the tab's button row is the charts page; chart1 holds per-good sums
		// and chart2 per-buyer sums.
		ShopInfo_item3 charts = page(goodsTab(), 2, ShopInfo_item3.class);
		HorizontalBarChart goods = (HorizontalBarChart) charts.getView().findViewById(R.id.chart1);
		HorizontalBarChart buyers = (HorizontalBarChart) charts.getView().findViewById(R.id.chart2);
		// Long good names come back cut and ended with "...", and bars run in rising order of
		// value, so each expected string fixes that order as well as the sums.
		assertEquals("[康师傅红烧..., 农夫山泉饮..., 可口可乐]", bars(goods).get(0));
		assertEquals("[1.0, 6.0, 12.0]", bars(goods).get(1));
		assertEquals("[张伟, 李娜]", bars(buyers).get(0));
		assertEquals("[24.5, 36.0]", bars(buyers).get(1));

		// lay1_ buttons belong to chart1 and lay2_ buttons to chart2; this other period for chart1
		// adds a fourth good and raises the sums, the top one going from 12.0 to 36.0.
		charts.getView().findViewById(R.id.lay1_button3).performClick();
		settle();
		assertEquals("[奥利奥夹心..., 康师傅红烧..., 农夫山泉饮..., 可口可乐]", bars(goods).get(0));
		assertEquals("[2.0, 5.0, 30.0, 36.0]", bars(goods).get(1));
		charts.getView().findViewById(R.id.lay2_button2).performClick();
		settle();
		assertEquals("[张伟, 王芳, 李娜]", bars(buyers).get(0));
		assertEquals("[24.5, 50.0, 84.0]", bars(buyers).get(1));
	}

	/**
	 * MySaleActivity's per-good and per-buyer entries each open FragmentContainerActivity with a
	 * chart page inside, so the first values match the tab's [1.0, 6.0, 12.0].
	 */
	@Test
	public void theSalesScreensOfMySalesShowTheSameSums() throws Exception {
		loginSession();
		MySaleActivity sales = Robolectric.buildActivity(MySaleActivity.class).setup().get();
		settle();
		sales.findViewById(R.id.dptj_lay).performClick();
		FragmentContainerActivity perGood = next(sales, FragmentContainerActivity.class);
		assertEquals("单品销量统计", text(perGood, R.id.top_text));
		assertEquals("[1.0, 6.0, 12.0]", bars((HorizontalBarChart) perGood.findViewById(R.id.chart1)).get(1));
		sales.findViewById(R.id.yhtj_lay).performClick();
		FragmentContainerActivity perBuyer = next(sales, FragmentContainerActivity.class);
		// lay2_button3 brings a fourth buyer into chart2, one more than lay2_button2 gave on the
		// tab.
		perBuyer.findViewById(R.id.lay2_button3).performClick();
		settle();
		assertEquals("[张伟, 刘洋, 王芳, 李娜]", bars((HorizontalBarChart) perBuyer.findViewById(R.id.chart2)).get(0));
	}

	// ---- G7

	@Test
	public void couriersAreListedAddedAfterTheChecksAndEdited() throws Exception {
		// Button index 3 is the delivery-settings menu; the courier list is kept as a controller
		// so it can be paused and resumed after the add.
		ShopInfo_item4V2 menu = page(goodsTab(), 3, ShopInfo_item4V2.class);
		menu.getView().findViewById(R.id.kdgl_lay).performClick();
		ActivityController<ExpressLIstActivity> listed = started(main, ExpressLIstActivity.class);
		ExpressLIstActivity couriers = listed.get();
		ListView list = (ListView) couriers.findViewById(R.id.listview);
		assertEquals(names("孙强", "周敏"), column(list, "name"));

		// An empty form is refused on the ID card field, before name or phone are looked at.
		couriers.findViewById(R.id.add).performClick();
		AddExpress add = next(couriers, AddExpress.class);
		add.findViewById(R.id.submit).performClick();
		assertEquals("身份证号不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.idcard)).setText("321002199505051234");
		((EditText) add.findViewById(R.id.name)).setText("吴刚");
		((EditText) add.findViewById(R.id.phone)).setText("1351111");
		// A seven-digit phone passes the earlier checks and is refused as not a valid mobile
		// number.
		add.findViewById(R.id.submit).performClick();
		settle();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.phone)).setText("13555556666");
		add.findViewById(R.id.submit).performClick();
		settle();
		assertEquals("新增成功", ShadowToast.getTextOfLatestToast());

		// After the pause and resume the same ListView shows the new courier third, so row index 2
		// is the one just added.
		listed.pause().resume();
		settle();
		assertEquals(names("孙强", "周敏", "吴刚"), column(list, "name"));
		clickRow(list, 2);
		EditExpress edit = next(couriers, EditExpress.class);
		assertEquals("13555556666", text(edit, R.id.phone));
		((EditText) edit.findViewById(R.id.name)).setText("吴刚强");
		edit.findViewById(R.id.save).performClick();
		settle();
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The edit is checked in the server store, where couriers keep the phone under exptel and
		// the name under expn.
		assertEquals("吴刚强", server.store.find("expresses", "exptel", "13555556666").getString("expn"));
	}

	@Test
	public void timedDeliveryAmountsAreSavedPerZoneAndTheRewardsAreTotalled() throws Exception {
		// The seeded store gives the timed-delivery table two rows, and the row at index 1 has pmy
		// "5".
		ShopInfo_item4V2 menu = page(goodsTab(), 3, ShopInfo_item4V2.class);
		menu.getView().findViewById(R.id.sxsp_lay).performClick();
		ActivityController<SXSPActivity> listed = started(main, SXSPActivity.class);
		SXSPActivity timed = listed.get();
		MyTableView table = (MyTableView) timed.findViewById(R.id.TableView);
		assertEquals(2, table.GetTableData().size());
		assertEquals("5", table.GetTableData().get(1).get("pmy"));

		timed.findViewById(R.id.top_right_text).performClick();
		EditDeliveryTimeActivity edit = next(timed, EditDeliveryTimeActivity.class);
		((Spinner) edit.findViewById(R.id.spinner1)).setSelection(1);
		settle();
		ListView zones = (ListView) edit.findViewById(R.id.ListView_AT);
		assertEquals("16:00-17:00", text(zones.getChildAt(0), R.id.AtTime));
		((EditText) zones.getChildAt(0).findViewById(R.id.AtMoney)).setText(".");
		assertEquals("元,超时处罚0元", text(zones.getChildAt(0), R.id.TvPunishMoney));
		((EditText) zones.getChildAt(0).findViewById(R.id.AtMoney)).setText("4");
		assertEquals("元,超时处罚8.0元", text(zones.getChildAt(0), R.id.TvPunishMoney));
		((EditText) zones.getChildAt(1).findViewById(R.id.AtMoney)).setText("0");
		assertEquals("元,超时处罚5.0元", text(zones.getChildAt(1), R.id.TvPunishMoney));
		edit.findViewById(R.id.submit).performClick();
		settle();
		assertEquals("成功", ShadowToast.getTextOfLatestToast());

		listed.pause().resume();
		settle();
		List<Map<String, String>> rows = table.GetTableData();
		// The table goes from two rows to four: one submit with two zones filled added two rows,
		// and index 2 is the first new one, amount 4 and penalty 8.
		assertEquals(4, rows.size());
		assertEquals("11:00-16:00 16:00-17:00 4 8", rows.get(2).get("otzn") + " " + rows.get(2).get("atzn") + " " + rows.get(2).get("dtmy") + " " + rows.get(2).get("pmy"));

		// The rewards screen totals the seeded orders: three of them, their sum and their combined
		// reward or penalty.
		menu.getView().findViewById(R.id.sxjl_lay).performClick();
		DeliveryTimeRewardActivity rewards = next(main, DeliveryTimeRewardActivity.class);
		assertEquals(3, ((MyTableView) rewards.findViewById(R.id.TableView)).GetTableData().size());
		assertEquals("合计:3单", text(rewards, R.id.TotalNum));
		assertEquals("总额:270.5元", text(rewards, R.id.TotalMoney));
		assertEquals("奖罚:1元", text(rewards, R.id.TotalRewardMoney));
	}

	@Test
	public void thePostageTemplateReadsBackWhatWasSavedAfterTheChecks() throws Exception {
		ShopInfo_item4V2 menu = page(goodsTab(), 3, ShopInfo_item4V2.class);
		menu.getView().findViewById(R.id.yfmb_lay).performClick();
		// The postage form is read inside fragmentLinear, the container the fragment is placed in.
		FragmentContainerActivity box = next(main, FragmentContainerActivity.class);
		assertEquals("运费模版", text(box, R.id.top_text));
		View form = box.findViewById(R.id.fragmentLinear);
		assertEquals("20", text(form, R.id.smny));
		assertEquals("10", text(form, R.id.mkm));

		((EditText) form.findViewById(R.id.smny)).setText("");
		// An empty start amount is refused first; then near distance 12 against the far distance
		// 10 already shown is refused, and 4 passes.
		form.findViewById(R.id.submit).performClick();
		assertEquals("起送金额不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.smny)).setText("30");
		((EditText) form.findViewById(R.id.lkm)).setText("12");
		form.findViewById(R.id.submit).performClick();
		settle();
		assertEquals("近距离不能大于远距离", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.lkm)).setText("4");
		form.findViewById(R.id.submit).performClick();
		settle();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		// Opening the template again builds a new screen, so the 30 and 4 read here come from the
		// save, not from the first form's fields.
		menu.getView().findViewById(R.id.yfmb_lay).performClick();
		FragmentContainerActivity again = next(main, FragmentContainerActivity.class);
		assertEquals("30", text(again.findViewById(R.id.fragmentLinear), R.id.smny));
		assertEquals("4", text(again.findViewById(R.id.fragmentLinear), R.id.lkm));
	}

	/** A bar chart's labels and values, as two printed lists. */
	static List<String> bars(HorizontalBarChart chart) {
		// Only the first data set is read; labels come from the x-value list and values from each
		// entry's getVal(), and List.toString over Float prints whole sums as "1.0", which the
		// expected strings follow.
		BarData data = chart.getData();
		List<Float> values = new ArrayList<>();
		for (BarEntry e : data.getDataSetByIndex(0).getYVals())
			values.add(e.getVal());
		List<String> out = new ArrayList<>();
		out.add(data.getXVals().toString());
		out.add(values.toString());
		return out;
	}
}
