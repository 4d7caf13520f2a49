/*
 * Drives an auto-advancing image banner that wraps around. initTopView turns entity URLs into
 * AdvInfo items and builds n+2 pages for n images, adding one extra page at each end, plus a row
 * of dots with matching indexes. Page i shows image i-1, page 0 shows the last image and the final
 * page shows the first. onPageSelected jumps from an edge copy to the matching real page without
 * animation and highlights the dot at that index. TaggleHandler posts delayed messages that move
 * the pager and re-arm themselves until stopped by onDestroy or replaced on the next initTopView
 * call.
 */
package com.quariren.cszs.purchase;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quariren.cszs.App;
import com.quariren.cszs.R;
import com.quariren.cszs.config.Configuration;
import com.quariren.cszs.entity.AdvInfo;
import com.quariren.cszs.entity.JsonEntity;
import com.zj.foot_city.view.InsideViewPager;

import java.util.ArrayList;
import java.util.List;

public class ShopInfo_item_top extends Fragment implements ViewPager.OnPageChangeListener {
	/**
	 * This is an index into the padded page list, where the real pages are 1..n, so 1 is the first
	 * image.
	 */
	private int currentItem = 1;
	private LinearLayout dot;
	InsideViewPager mPager;
	protected myPagerAdapter topViewAdapter;
	protected List<AdvInfo> topViewList = new ArrayList<AdvInfo>();
	private LinearLayout main_top_lay;
	private ArrayList<View> views;
	private View view1;
	TaggleHandler taggletHandler;
	// 底部小点
	private List<ImageView> dotList = new ArrayList<ImageView>();

	/**
	 * The pager, adapter and listener are set up only on the first call; later calls reuse them
	 * and rebuild only the pages, dots and timer. The banner height is a third of the screen
	 * width.
	 */
	protected void initTopView(View view, List<JsonEntity> advs) {
		if (topViewAdapter == null) {
			mPager = (InsideViewPager) view.findViewById(R.id.viewPager);
			main_top_lay = (LinearLayout) view.findViewById(R.id.main_top_lay);
			main_top_lay.setLayoutParams(new LinearLayout.LayoutParams(Configuration.SCWIDTH,
					Configuration.SCWIDTH / 3));
			main_top_lay.setVisibility(View.VISIBLE);
			views = new ArrayList<View>();
			topViewAdapter = new myPagerAdapter();
			mPager.setAdapter(topViewAdapter);
			mPager.setOnPageChangeListener(this);
		}
		topViewList.clear();
		views.clear();
		for (JsonEntity a : advs) {
			AdvInfo x = new AdvInfo();
			x.setImagesrc(a.getUrl());
			topViewList.add(x);
		}
		LayoutInflater mInflater = LayoutInflater.from(this.getActivity());
		// For example, 3 images give pages 0..4, where page 0 copies image 3 and page 4 copies
		// image 1.
		for (int i = 0; i < topViewList.size() + 2; i++) {
			view1 = mInflater.inflate(R.layout.view1, null);
			views.add(view1);
		}
		// 底部小点
		initDot(view);
		topViewAdapter.notifyDataSetChanged();
		// Page 1 is chosen because it is the first real image; page 0 is the wrap-around copy.
		mPager.setCurrentItem(1);
		// The old handler is stopped before it is replaced, so its pending message does nothing
		// and does not re-arm, and only the new handler keeps advancing pages.
		if (taggletHandler != null) {
			taggletHandler.setRun(false);
		}
		taggletHandler = new TaggleHandler();
		taggletHandler.sleep(Configuration.TOPADVSLEEPTIME);
	}

	@Override
	public void onDestroy() {
		// This stops the delayed message from firing after destruction and touching mPager.
		if (taggletHandler != null) {
			taggletHandler.setRun(false);
			taggletHandler.removeMessages(0);
		}
		super.onDestroy();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// With 3 images, selecting page 0 sets currentItem to 3 and selecting page 4 sets it to 1.
		// Real pages 1 to 3 keep their own index.
		int oldPos = arg0;
		if (arg0 == 0) {
			oldPos = topViewList.size();
		} else if (arg0 == topViewList.size() + 1) {
			oldPos = 1;
		}
		if (arg0 != oldPos) {
			currentItem = oldPos;
		} else {
			currentItem = arg0;
		}
		mPager.setCurrentItem(currentItem, false);
		// Dots use page indexes, so the dot at currentItem matches the real page shown.
		for (int i1 = 0; i1 < dotList.size(); i1++) {
			if (i1 == currentItem) {
				dotList.get(i1).setBackgroundResource(R.drawable.banner_but1);
			} else {
				dotList.get(i1).setBackgroundResource(R.drawable.banner_but2);
			}
		}
	}

	private void initDot(View view) {
		dot = (LinearLayout) view.findViewById(R.id.dot);
		dot.removeAllViews();
		dotList.clear();
		// One dot is made per page, including the two edge pages, whose dots stay hidden so only n
		// dots show. Dot 1 starts highlighted to match setCurrentItem(1).
		for (int i = 0; i < views.size(); i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					(int) (8 * Configuration.DENSITY),
					(int) (8 * Configuration.DENSITY));
			// The margins are raw pixels, while the dot size is scaled by Configuration.DENSITY.
			params.setMargins(12, 0, 12, 0);
			ImageView m = new ImageView(getActivity());
			if (i == 0) {
				m.setVisibility(View.GONE);
			} else if (i == 1) {
				m.setVisibility(View.VISIBLE);
				m.setBackgroundResource(R.drawable.banner_but1);
			} else if (i > 1 && i < views.size() - 1) {
				m.setVisibility(View.VISIBLE);
				m.setBackgroundResource(R.drawable.banner_but2);
			} else {
				m.setVisibility(View.GONE);
			}
			m.setLayoutParams(params);
			dot.addView(m);
			dotList.add(m);
		}
	}

	class myPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager discard and re-create every page on
			// notifyDataSetChanged, which is what lets initTopView swap in new page views.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(View container, final int positions) {
			((ViewPager) container).addView(views.get(positions));
			if (views.get(positions) != null) {
				if (positions == 0) {
					((App) getActivity().getApplication()).display(
							(ImageView) views.get(positions),
							topViewList.get(topViewList.size() - 1)
									.getImagesrc());
				} else if (positions == views.size() - 1) {
					((App) getActivity().getApplication()).display(
							(ImageView) views.get(positions), topViewList.get(0)
									.getImagesrc());
				} else {
					((App) getActivity().getApplication()).display(
							(ImageView) views.get(positions),
							topViewList.get(positions - 1).getImagesrc());
				}
				views.get(positions).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}

				});
			}
			return views.get(positions);
		}
	}

	class TaggleHandler extends Handler {
		private boolean run = true;

		@Override
		public void handleMessage(Message msg) {
			if (run) {
				// onPageSelected rewrites currentItem when an edge copy is reached, so with 3
				// images the ticks show pages 2, 3 and 4, then jump back to 1 without animation.
				// The check below only resets a value that has run past the last page.
				mPager.setCurrentItem(currentItem);
				taggletHandler.sleep(Configuration.TOPADVSLEEPTIME);
				if (currentItem >= views.size()) {
					currentItem = 1;
				} else {
					currentItem++;
				}
			}
		}

		public void setRun(boolean run) {
			this.run = run;
		}

		public void sleep(long delayMillis) {
			// Any queued tick is removed first, so each handler has at most one pending message
			// and repeated sleep calls don't speed up the cycle.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}
}
