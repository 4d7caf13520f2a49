/*
 * Hosts a FranchiseFragment in R.id.content and passes it the "id" extra of the launching intent
 * as its "id" argument.
 */
package com.quariren.cszs.purchase;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;

public class PurchaseActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopcard_activity);
		// On re-creation the fragment manager restores the earlier fragment, so adding another
		// would show two.
		if (savedInstanceState != null) {
			return;
		}
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        FranchiseFragment CartFragment = new FranchiseFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", getIntent().getStringExtra("id"));
        CartFragment.setArguments(bundle);
        transaction.add(R.id.content,CartFragment);
        transaction.commit();
	}
	
}
