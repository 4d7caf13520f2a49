package com.quariren.cszs.promotion;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;

/**
 * Home of the cumulative rebate promotions. Two tabs share one container: the list
 * (LJManagerFragment) and the form for a new promotion (LJAddFragment).
 */
public class LJFragmentActivity extends BaseActivity {

	private FragmentManager fmg = null;
	private LJManagerFragment managerFragment;
	private LJAddFragment addFragment;
	private TextView tab1, tab2;
	/**
	 * -1 until the first tab is shown.
	 */
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotion_fragment_activity);
		setTopText("累计返利");
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		fmg = getSupportFragmentManager();
		managerFragment = new LJManagerFragment();
		// An empty id puts the form in create mode, which clears it after each save.
		addFragment = LJAddFragment.newInstance("");

		tab1 = (TextView) findViewById(R.id.tab1);
		tab2 = (TextView) findViewById(R.id.tab2);
		tab1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(0);
			}
		});
		tab2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(1);
			}
		});
		showTab(0);
	}

	/**
	 * The fragments are replaced, not hidden, so the list's onResume runs again when its tab comes
	 * back and a promotion just saved in the form shows up.
	 */
	private void showTab(int index) {
		if (index == current) {
			return;
		}
		current = index;
		tab1.setTextColor(index == 0 ? 0xffff6600 : 0xff333333);
		tab2.setTextColor(index == 1 ? 0xffff6600 : 0xff333333);
		Fragment fragment = index == 0 ? managerFragment : addFragment;
		FragmentTransaction fts = fmg.beginTransaction();
		fts.replace(R.id.frame_layout, fragment, fragment.getClass().toString());
		fts.commit();
	}

}
