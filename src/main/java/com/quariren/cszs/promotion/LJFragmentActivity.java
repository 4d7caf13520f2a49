package com.quariren.cszs.promotion;

import android.support.v4.app.Fragment;

/**
 * Home of the cumulative rebate promotions: DZFragmentActivity's two tabs over the list (LJManagerFragment) and the form for
 * a new one (LJAddFragment).
 */
public class LJFragmentActivity extends DZFragmentActivity {

	@Override
	protected String title() {
		return "累计返利";
	}

	@Override
	protected Fragment newManagerFragment() {
		return new LJManagerFragment();
	}

	@Override
	protected Fragment newAddFragment() {
		return LJAddFragment.newInstance("");
	}
}
