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

/**
 * 我的收藏: two tabs, the marked goods (MyMarkgoodsFragment) and the marked shops
 * (MyMarkMerchantFragment), swapped in one content area.
 */
public class MyMark extends BaseActivity implements OnClickListener {
	private static final String TAG_GOODS = "mark_goods";
	private static final String TAG_SHOP = "mark_shop";
	TextView tab_goods, tab_shop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_mark);
		setTopText("我的收藏");
		setLeftButton(R.drawable.tit_back, new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The fragments are cached statically; this screen starts with fresh ones.
		MyMarkgoodsFragment.destroy();
		MyMarkMerchantFragment.destroy();

		tab_goods = (TextView) findViewById(R.id.tab_goods);
		tab_shop = (TextView) findViewById(R.id.tab_shop);
		tab_goods.setOnClickListener(this);
		tab_shop.setOnClickListener(this);
		showTab(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_goods:
			showTab(true);
			break;
		case R.id.tab_shop:
			showTab(false);
			break;
		}
	}

	/**
	 * Each fragment is added on first use and later only shown or hidden, so its list and loaded
	 * pages stay as they were.
	 */
	private void showTab(boolean goods) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment fgoods = fm.findFragmentByTag(TAG_GOODS);
		Fragment fshop = fm.findFragmentByTag(TAG_SHOP);
		if (goods) {
			if (fgoods == null)
				ft.add(R.id.content, MyMarkgoodsFragment.newInstance(0, null), TAG_GOODS);
			else
				ft.show(fgoods);
			if (fshop != null)
				ft.hide(fshop);
		} else {
			if (fshop == null)
				ft.add(R.id.content, MyMarkMerchantFragment.newInstance(0, null), TAG_SHOP);
			else
				ft.show(fshop);
			if (fgoods != null)
				ft.hide(fgoods);
		}
		ft.commit();
		tab_goods.setTextColor(goods ? 0xffff9501 : 0xff222222);
		tab_shop.setTextColor(goods ? 0xff222222 : 0xffff9501);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyMarkgoodsFragment.destroy();
		MyMarkMerchantFragment.destroy();
	}
}
