/*
 * Hosts one FlagshipFragment in the R.id.content container and copies the launching Intent's "id"
 * extra into the fragment's arguments under the same key.
 */
package com.quariren.cszs.purchase;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;

public class FlagshipActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopcard_activity);
		// On recreation the fragment manager restores the fragment added earlier, so adding
		// another one here would stack a second copy.
		if (savedInstanceState != null) return;
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		FlagshipFragment cart_fragment = new FlagshipFragment();
		Bundle args = new Bundle();
		args.putString("id",getIntent().getStringExtra("id"));
		cart_fragment.setArguments(args);
		fragmentTransaction.add(R.id.content, cart_fragment);
		fragmentTransaction.commit();
	}

}
