package com.quariren.cszs.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quariren.cszs.BackendTestBase;
import com.quariren.cszs.MainTabActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.v2.ActivityGoodsManagerActivity;
import com.quariren.cszs.v2.ChooseBrandGoodsActivity;
import com.zj.foot_city.local.MuiltSelectCityByProvinceActivity;
import com.zj.foot_city.local.SortModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The 促销 tab against the backend stand-in: opening the tab, its screens, pickers and lists. */
public abstract class PromotionTestBase extends BackendTestBase {

	static final String ACC = "13800138000";

	MainTabActivity main;
	/** The tab's page (ShopInfo_item5V2) and the tab itself (ActivityFragment). */
	View page, tab;

	@Before
	public void resetStatics() {
		MainTabActivity.CurrentTabIndex = -1;
		ActivityGoodsManagerActivity.IFLOAD = true;
	}

	/** Logs in and opens the main screen (behind its expiry dialog) on the 促销 tab. */
	void openTab() throws Exception {
		loginSession();
		main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		settle();
		main.mTabHost.setCurrentTab(1);
		settle();
		tab = main.getSupportFragmentManager().findFragmentByTag("促销").getView();
		page = tab;
	}

	/** Taps a row of the tab's page and builds the screen it starts. */
	<T extends Activity> ActivityController<T> fromTab(int row, Class<T> cls) {
		page.findViewById(row).performClick();
		settle();
		return started(main, cls);
	}

	/** Builds the screen the activity started last, keeping its controller. */
	<T extends Activity> ActivityController<T> started(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), i);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return build(cls, i);
	}

	/** Starts a screen as Android does from its manifest entry (or from the given intent). */
	<T extends Activity> ActivityController<T> build(Class<T> cls, Intent i) {
		ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
		settle();
		return c;
	}

	/** Goes back to a screen after another one on top of it closed. */
	void back(ActivityController<?> c) {
		c.pause().resume();
		settle();
	}

	JSONObject account() {
		return server.store.find("merchants", "acc", ACC);
	}

	/** What paying the 促销活动 deposit leaves on the account (the 我的 tab's job). */
	void depositPaid() {
		JSONArray paid = account().getJSONArray("paidModules");
		if (!paid.contains("1"))
			paid.add("1");
	}

	JSONObject stored(String list, String key, String value) {
		return server.store.find(list, key, value);
	}

	static void type(View root, int id, String value) {
		((EditText) root.findViewById(id)).setText(value);
	}

	static void type(Activity a, int id, String value) {
		type(a.getWindow().getDecorView(), id, value);
	}

	void click(View root, int id) {
		root.findViewById(id).performClick();
		settle();
	}

	void click(Activity a, int id) {
		click(a.getWindow().getDecorView(), id);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
	}

	static ListView list(View root) {
		return ((PullToRefreshListView) root.findViewById(R.id.listview)).getRefreshableView();
	}

	/** The rows' text in view id, in list order (without the pull-to-refresh header). */
	static List<String> column(ListView list, int id) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (i >= list.getHeaderViewsCount() && i < list.getAdapter().getCount() - list.getFooterViewsCount())
				out.add(text(row(list, i - list.getHeaderViewsCount()), id));
		return out;
	}

	/** The view of data row index, as the list draws it. */
	static View row(ListView list, int index) {
		int position = index + list.getHeaderViewsCount();
		return list.getAdapter().getView(position, null, list);
	}

	void clickRow(ListView list, int index) {
		int position = index + list.getHeaderViewsCount();
		list.performItemClick(row(list, index), position, list.getAdapter().getItemId(position));
		settle();
	}

	/** Pulls a list up to its next page, as the finger does, when its mode lets it. */
	void pullUp(PullToRefreshListView view) throws Exception {
		org.junit.Assert.assertTrue("pull-up is switched off", view.getMode().showFooterLoadingLayout());
		java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		@SuppressWarnings("unchecked")
		PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(view);
		l.onPullUpToRefresh(view);
		settle();
	}

	/** Confirms the DialogUtil dialog shown last, after checking its message. */
	void confirm(String message) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(message, text(d.getWindow().getDecorView(), R.id.title));
		d.findViewById(R.id.negativeButton).performClick();
		settle();
	}

	/** Taps a date field and picks the day that many days from today; gives the day as shown. */
	String pickDay(View form, int field, int days) {
		click(form, field);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** Hands the result of the picker the host started last back to the host. */
	<T extends Activity> T picker(Activity host, Class<T> cls, PickerAction<T> action) {
		ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		assertNotNull("no picker started", started);
		assertEquals(cls.getName(), started.intent.getComponent().getClassName());
		T p = Robolectric.buildActivity(cls, started.intent).setup().get();
		settle();
		action.act(p);
		shadowOf(host).receiveResult(started.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		settle();
		return p;
	}

	interface PickerAction<T> {
		void act(T picker);
	}

	/** Ticks the cities in the city picker a form opens with its city field, and takes them. */
	void pickCities(Activity host, View form, String... names) {
		click(form, R.id.city);
		picker(host, MuiltSelectCityByProvinceActivity.class, p -> {
			ListView cities = (ListView) p.findViewById(R.id.country_lvcountry);
			for (String name : names)
				for (int i = 0; i < cities.getAdapter().getCount(); i++)
					if (name.equals(((SortModel) cities.getAdapter().getItem(i)).getName()))
						cities.performItemClick(null, i, i);
			p.findViewById(R.id.select_checked).performClick();
		});
	}

	/** Picks a factory good in the goods picker a form opens with the given field. */
	ChooseBrandGoodsActivity pickGoods(Activity host, View form, int field, String name) {
		click(form, field);
		return picker(host, ChooseBrandGoodsActivity.class, p -> {
			ListView goods = list(p);
			clickRow(goods, column(goods, R.id.tv_name).indexOf(name));
		});
	}

	/** Today's date that many days on, as the forms send it with a time of day. */
	static String day(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}
}
