package com.quariren.cszs.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quariren.cszs.BackendTestBase;
import com.quariren.cszs.MainTabActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.config.Configuration;
import com.quariren.cszs.control.MyGridView;
import com.quariren.cszs.v2.ChooseGoods;
import com.quariren.cszs.v2.MSRelease;
import com.quariren.cszs.v2.PictureFuns;
import com.zj.foot_city.local.MuiltSelectCityByProvinceActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** What the 商品 tab's tests share: the tab from MainTabActivity, its pages, lists, dialogs and pickers. */
public abstract class GoodsTestBase extends BackendTestBase {

	static final String ACC = "13800138000";

	ActivityController<MainTabActivity> mainCtl;
	MainTabActivity main;

	@Before
	public void reset() {
		GoodsManagerFragment.IFLOAD = true;
		MainTabActivity.CurrentTabIndex = -1;
		Configuration.ICONLIST.clear();
	}

	MainFragment goodsTab() throws Exception {
		loginSession();
		mainCtl = Robolectric.buildActivity(MainTabActivity.class).setup();
		main = mainCtl.get();
		settle();
		main.mTabHost.setCurrentTab(2);
		settle();
		return (MainFragment) main.getSupportFragmentManager().findFragmentByTag("商品");
	}

	<T extends Fragment> T page(MainFragment tab, int button, Class<T> cls) {
		((ViewGroup) tab.getView().findViewById(R.id.shop_buttons)).getChildAt(button).performClick();
		settle();
		for (Fragment c : tab.getChildFragmentManager().getFragments())
			if (cls.isInstance(c) && c.getView() != null)
				return cls.cast(c);
		throw new AssertionError("no page " + cls.getSimpleName());
	}

	/** The screen the activity started last, built and resumed, with its controller (to pause and resume it later). */
	<T extends Activity> ActivityController<T> started(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		settle();
		return c;
	}

	JSONObject shop() {
		return server.store.find("shops", "acc", ACC);
	}

	static String base() {
		return com.quariren.cszs.data.DataUtil.BASE_URL;
	}

	/** Pulls a pull-to-refresh view up, as the finger does, when its mode lets it. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static void pullUp(PullToRefreshBase view) throws Exception {
		assertTrue("pull-up is switched off", view.getMode().showFooterLoadingLayout());
		java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2) f.get(view)).onPullUpToRefresh(view);
	}

	/** The rows a list shows (its own count, without header and footer rows). */
	static int shown(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** A row as the list shows it now (its laid-out child view). */
	static View shownRow(ListView list, int position) {
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
	}

	/** Taps the confirm button of the latest DialogUtil dialog, after checking its message. */
	void confirm(String message) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(message, ((TextView) d.findViewById(R.id.title)).getText().toString());
		d.findViewById(R.id.negativeButton).performClick();
		settle();
	}

	/** Picks a city in the city picker MSRelease opens (MuiltSelectCityByProvinceActivity). */
	void pickCity(MSRelease release, String name) {
		release.findViewById(R.id.city).performClick();
		ShadowActivity.IntentForResult started = shadowOf(release).getNextStartedActivityForResult();
		MuiltSelectCityByProvinceActivity picker = Robolectric.buildActivity(MuiltSelectCityByProvinceActivity.class, started.intent).setup().get();
		settle();
		ListView cities = (ListView) picker.findViewById(R.id.country_lvcountry);
		for (int i = 0; i < cities.getAdapter().getCount(); i++)
			if (name.equals(((com.zj.foot_city.local.SortModel) cities.getAdapter().getItem(i)).getName()))
				clickRow(cities, i);
		picker.findViewById(R.id.select_checked).performClick();
		shadowOf(release).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(name, text(release, R.id.city));
	}

	/** Chooses a base good in ChooseGoods, the picker behind the + of 关联商品. */
	void chooseBaseGoods(MSRelease release, String name) {
		release.findViewById(R.id.add_goods).performClick();
		ShadowActivity.IntentForResult started = shadowOf(release).getNextStartedActivityForResult();
		ChooseGoods chooser = Robolectric.buildActivity(ChooseGoods.class, started.intent).setup().get();
		settle();
		ListView goods = (ListView) chooser.findViewById(R.id.rightlistview);
		clickRow(goods, column(goods, "name").indexOf(name));
		assertEquals(22, shadowOf(chooser).getResultCode());
		shadowOf(release).receiveResult(started.intent, 22, shadowOf(chooser).getResultIntent());
	}

	/** Adds a picture from the gallery through the grid's add cell. */
	File addPicture(MSRelease release) throws Exception {
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shelf.png");
		FileOutputStream out = new FileOutputStream(png);
		out.write(java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
		out.close();
		MyGridView grid = (MyGridView) release.findViewById(R.id.gv_picture);
		clickRow(grid, grid.getAdapter().getCount() - 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult started = shadowOf(release).getNextStartedActivityForResult();
		assertEquals(PictureFuns.REQUEST_CODE_FOR_SELECTPIC, started.requestCode);
		shadowOf(release).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		assertEquals(2, grid.getAdapter().getCount());
		return png;
	}

	static List<String> names(String... names) {
		return java.util.Arrays.asList(names);
	}

	/** The screen's own adapter of a list (a pull-to-refresh list's header rows left out). */
	static android.widget.Adapter rows(AdapterView<?> list) {
		android.widget.Adapter a = list.getAdapter();
		return a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> item(AdapterView<?> list, int position) {
		return (Map<String, Object>) rows(list).getItem(position);
	}

	/** One key of every row. */
	static List<String> column(AdapterView<?> list, String key) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < rows(list).getCount(); i++)
			out.add(String.valueOf(item(list, i).get(key)));
		return out;
	}

	/** A row as the list's adapter draws it. */
	static View row(AdapterView<?> list, int position) {
		return rows(list).getView(position, null, list);
	}

	/** Taps a row (a pull-to-refresh list counts its header row, as the screens expect). */
	static void clickRow(AdapterView<?> list, int position) {
		int at = position + (list.getAdapter() instanceof android.widget.HeaderViewListAdapter
				? ((android.widget.HeaderViewListAdapter) list.getAdapter()).getHeadersCount() : 0);
		list.performItemClick(list.getAdapter().getView(at, null, list), at, list.getAdapter().getItemId(at));
	}
}
