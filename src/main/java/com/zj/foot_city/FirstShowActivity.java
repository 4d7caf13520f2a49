/*
 * PAGES drives both the pager's page count and the "n/total" counter. The ViewPager calls
 * instantiateItem and destroyItem as pages scroll in and out. onPageSelected keeps the counter in
 * step with the current page.
 */
package com.zj.foot_city;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.user.LoginActivity;

/**
 * First-run intro, shown once (SplashActivity has already saved the flag). The user swipes through
 * a few pages about the app, and the start button opens the login screen.
 */
public class FirstShowActivity extends BaseActivity {

	/**
	 * Each entry is one page, with title and body split by line breaks. Adding an entry adds a
	 * page and raises the counter's total.
	 */
	private static final String[] PAGES = {
			"订单\n\n查看和处理店铺订单，\n安排配送。",
			"促销与商品\n\n管理商品，\n设置订货搭赠、累计返利与抵用券。",
			"资讯与我的\n\n阅读资讯，\n管理账户、余额与保证金。" };

	ViewPager pager;
	TextView pageNo;
	Button start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_show);
		pager = (ViewPager) findViewById(R.id.pager);
		pageNo = (TextView) findViewById(R.id.page_no);
		start = (Button) findViewById(R.id.start);

		pager.setAdapter(new IntroAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPageNo(position);
			}
		});
		// The listener fires only on a change of page, so the first label is set here.
		showPageNo(0);

		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(FirstShowActivity.this, LoginActivity.class));
				// Finishing means back from the login screen does not return to the intro.
				finish();
			}
		});
	}

	private void showPageNo(int position) {
		// position is 0-based: position 1 of 3 pages shows "2/3".
		pageNo.setText((position + 1) + "/" + PAGES.length);
	}

	/** One centred text page per entry of PAGES. */
	class IntroAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return PAGES.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so identity is the match.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			TextView page = new TextView(FirstShowActivity.this);
			page.setText(PAGES[position]);
			page.setGravity(Gravity.CENTER);
			page.setTextSize(18);
			page.setTextColor(0xff333333);
			// The pager needs the page added to the container here; destroyItem removes the same
			// view.
			container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
