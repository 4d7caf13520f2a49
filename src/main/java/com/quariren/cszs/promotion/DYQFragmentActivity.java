package com.quariren.cszs.promotion;

import android.support.v4.app.Fragment;

/**
 * Home of the factory coupons: DZFragmentActivity's two tabs over the list (DYQManagerFragment) and the form for
 * a new one (DYQAddFragment).
 */
public class DYQFragmentActivity extends DZFragmentActivity {

	@Override
	protected String title() {
		return "工厂抵用券";
	}

	@Override
	protected Fragment newManagerFragment() {
		return new DYQManagerFragment();
	}

	@Override
	protected Fragment newAddFragment() {
		return DYQAddFragment.newInstance("");
	}
}
