/*
 * Hosts MainCart on its own screen, with "ismain" false so the cart shows a back button that
 * closes this activity.
 */
package com.quariren.cszs.shopingcard;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;

public class ShopCardActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopcard_activity);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		MainCart cartFragment = new MainCart();
		Bundle bundle = new Bundle();  
		bundle.putBoolean("ismain", false);
		cartFragment.setArguments(bundle);  
		// The fragment is added only on first creation; after recreation the fragment manager
		// restores the earlier instance, so no second copy is stacked.
		if (savedInstanceState == null) {
			transaction.add(R.id.content,cartFragment);
			transaction.commit();
		}
	}
}
