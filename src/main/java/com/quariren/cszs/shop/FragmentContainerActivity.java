/*
 * Hosts one fragment chosen at run time. The caller passes its class name in the fragmentname
 * extra and the bar title in the title extra. The back button finishes the activity.
 */
package com.quariren.cszs.shop;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;

import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;

public class FragmentContainerActivity extends BaseActivity {
	private FragmentManager fmg = null;
	private Fragment fragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.layout_fragment_container);
		String title = this.getIntent().getStringExtra("title");
		String fragmentname = this.getIntent().getStringExtra("fragmentname");
		setTopText(title);
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentContainerActivity.this.finish();
			}
		});
		fmg = this.getSupportFragmentManager();
		// the fragment to show is given by its class name
		try {
			// fragmentname must be the fully qualified name of a Fragment class with a public
			// no-argument constructor. A null or unknown name, or a failing constructor, is caught
			// and leaves the container empty.
			fragment = (Fragment) Class.forName(fragmentname).newInstance();
			FragmentTransaction fts = fmg.beginTransaction();
			fts.replace(R.id.fragmentLinear, fragment, fragment.getClass()
					.toString());
			fts.commit();
		} catch (Exception e) {

		}
	}

}
