package com.quariren.cszs.my;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purchase orders by status: a row of five tabs over one MyOrderFragment per tab. Tab i shows
 * order type i + 1, and each tab title carries that type's count from GetOrderList4Cnt.
 */
public class MyOrderActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = "myorder";
	/**
	 * Titles of the order types "1" to "5" that MyOrderFragment requests for tabs 0 to 4.
	 */
	private static final String[] TITLES = { "全部", "待付款", "待收货", "待评价", "已完成" };
	TextView[] tabs = new TextView[5];
	int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorder_activity);
		setTopText("订单管理");
		setLeftButton(R.drawable.tit_back, new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The tab fragments are cached statically, so a new screen drops those of an earlier one
		// that may still be added to another activity.
		MyOrderFragment.destroy();

		tabs[0] = (TextView) findViewById(R.id.tab1);
		tabs[1] = (TextView) findViewById(R.id.tab2);
		tabs[2] = (TextView) findViewById(R.id.tab3);
		tabs[3] = (TextView) findViewById(R.id.tab4);
		tabs[4] = (TextView) findViewById(R.id.tab5);
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setText(TITLES[i]);
			tabs[i].setTag(i);
			tabs[i].setOnClickListener(this);
		}
		showTab(0);
	}

	@Override
	public void onClick(View v) {
		showTab((Integer) v.getTag());
	}

	/**
	 * Adds the tab's fragment on first use and afterwards only shows it, so a fragment's view is
	 * created once. The fragment brings its own pull-to-refresh list, so no scroll view is passed.
	 * A tab shown again is reloaded, since an action in another tab may have moved its orders.
	 */
	private void showTab(int index) {
		if (index == current)
			return;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < tabs.length; i++) {
			Fragment f = fm.findFragmentByTag(TAG + i);
			if (i == index) {
				if (f == null) {
					ft.add(R.id.content, MyOrderFragment.newInstance(i, null), TAG + i);
				} else {
					ft.show(f);
					if (f.isResumed())
						((MyOrderFragment) f).reLoad();
				}
				tabs[i].setTextColor(0xffff9501);
			} else {
				if (f != null)
					ft.hide(f);
				tabs[i].setTextColor(0xff222222);
			}
		}
		ft.commit();
		current = index;
	}

	/**
	 * Loads the order count of each type and writes it after the tab title, e.g. "待付款(2)".
	 * The reply's data holds one count per order type, under "cnt" + type ("cnt1" to "cnt5"), as
	 * BrandOrder/GetOrderList4Cnt does for the sales orders.
	 */
	public void flushCnt() {
		new DataUtil().SpPurchaseOrderGetOrderList4Cnt(new TaskCallback() {

			@Override
			public void start() {
			}

			@Override
			public void processResp(String resp) {
				try {
					JSONObject obj = new JSONObject(resp);
					if (obj.getInt("result") == 0) {
						obj = obj.getJSONObject("data");
						for (int i = 0; i < tabs.length; i++) {
							tabs[i].setText(TITLES[i] + "(" + obj.getInt("cnt" + (i + 1)) + ")");
						}
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void fail() {
			}
		}, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyOrderFragment.destroy();
	}
}
