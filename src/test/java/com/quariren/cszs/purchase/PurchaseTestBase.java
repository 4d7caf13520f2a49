package com.quariren.cszs.purchase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.quariren.cszs.BackendTestBase;
import com.quariren.cszs.R;
import com.quariren.cszs.config.Configuration;
import com.quariren.cszs.goods.GoodsFuns;
import com.quariren.cszs.my.MyOrderFragment;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Helpers of the buying-from-suppliers tests: the seeded merchant logged in, screens, rows, dialogs and the stored state. */
public abstract class PurchaseTestBase extends BackendTestBase {

	@Before
	public void prepare() throws Exception {
		loginSession();
		Configuration.SCWIDTH = 480;
		Configuration.DENSITY = 1.5f;
		GoodsFuns.countMap.clear();
		GoodsFuns.scidMap.clear();
		MyOrderFragment.destroy();
		PayTask.nextResultStatus = "6001";
		WXAPIFactory.nextPayErrCode = -2;
	}

	/** A screen as Android starts it from its manifest entry, with the given extras (name, value, ...). */
	protected <T extends Activity> T start(Class<T> cls, String... extras) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls);
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return a;
	}

	/** Row i of a list as the list draws it (after any pull-to-refresh header). */
	protected static View row(AdapterView<?> list, int i) {
		ListAdapter a = (ListAdapter) list.getAdapter();
		int headers = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getHeadersCount() : 0;
		return a.getView(i + headers, null, (android.view.ViewGroup) list);
	}

	protected static int rows(AdapterView<?> list) {
		ListAdapter a = (ListAdapter) list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
	}

	/** Taps row i of a list (a pull-to-refresh list counts its header, as the app's handlers expect). */
	protected void tapRow(AdapterView<?> list, int i) {
		ListAdapter a = (ListAdapter) list.getAdapter();
		int headers = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getHeadersCount() : 0;
		list.performItemClick(row(list, i), i + headers, i);
		settle();
	}

	protected void click(View root, int id) {
		root.findViewById(id).performClick();
		settle();
	}

	/** Taps the confirming button of the app's confirm dialog (DialogUtil.showDialogFromConfig). */
	protected void confirm() {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.negativeButton).performClick();
		settle();
	}

	protected String startedClass(Activity from) {
		Intent i = shadowOf(from).peekNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	protected JSONObject stored(String list, String key, String value) {
		return server.store.find(list, key, value);
	}

	/** A line in the stand-in's cart for the seeded merchant, as adding to the cart leaves it. */
	protected String inCart(String gdid, String skuid, int qut) {
		String scid = server.store.newId();
		server.store.list("cart").add(new JSONObject().fluentPut("scid", scid).fluentPut("acc", "13800138000")
				.fluentPut("gdid", gdid).fluentPut("skuid", skuid).fluentPut("qut", qut));
		return scid;
	}

	protected int cartQuantity(String skuid) {
		JSONObject l = stored("cart", "skuid", skuid);
		return l == null ? 0 : l.getIntValue("qut");
	}

	protected int stock(String gdid, int sku) {
		return stored("supplierGoods", "gdid", gdid).getJSONArray("_skulst").getJSONObject(sku).getIntValue("stock");
	}
}
