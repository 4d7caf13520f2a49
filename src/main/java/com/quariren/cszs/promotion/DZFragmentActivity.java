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
 * Home of the order-and-gift promotions. Two tabs share one container: the list
 * (DZManagerFragment) and the form for a new promotion (DZAddFragment). The homes of the other
 * kinds (LJ, DYQ) are this screen with their own title, list and form.
 */
public class DZFragmentActivity extends BaseActivity {

	private FragmentManager fmg = null;
	private Fragment managerFragment;
	private Fragment addFragment;
	private TextView tab1, tab2;
	/**
	 * -1 until the first tab is shown.
	 */
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotion_fragment_activity);
		setTopText(title());
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		fmg = getSupportFragmentManager();
		managerFragment = newManagerFragment();
		addFragment = newAddFragment();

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

	protected String title() {
		return "订货搭赠";
	}

	protected Fragment newManagerFragment() {
		return new DZManagerFragment();
	}

	/** An empty id puts the form in create mode, which clears it after each save. */
	protected Fragment newAddFragment() {
		return DZAddFragment.newInstance("");
	}

	/**
	 * The fragments are replaced, not hidden, so the list's onResume runs again when its tab comes
	 * back and what was just saved in the form shows up.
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
