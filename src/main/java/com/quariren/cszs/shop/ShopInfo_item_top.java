/*
 * Runs a looping, auto-advancing image banner in a ViewPager. initTopView builds one page per ad
 * plus a copy at each end, and the adapter loads each page's image. onPageSelected jumps without
 * animation from either copy to the real page it mirrors and highlights the matching dot.
 * TaggleHandler moves the pager on a timer using the shared currentItem. initTopView must run
 * first, since it creates the adapter, page list, dots and timer the other members use.
 */
package com.quariren.cszs.shop;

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

public class ShopInfo_item_top extends Fragment implements ViewPager.OnPageChangeListener  {
	
	/**
	 * Pager index of the page to show; page 0 and the last page are loop copies, so real pages run
	 * from 1 to the ad count.
	 */
	private int currentItem = 1;
	TaggleHandler taggletHandler;

	InsideViewPager mPager;
	private ArrayList<View> views;

	protected myPagerAdapter topViewAdapter;
	protected List<AdvInfo> topViewList = new ArrayList<AdvInfo>();

	private View view1;

	private LinearLayout dot;
	// dot list
	private List<ImageView> dotList = new ArrayList<ImageView>();


	private LinearLayout main_top_lay;

	/*
	 * init top view
	 */
	protected void initTopView(View view, List<JsonEntity> entityList) {
		// Views and adapter are created only on the first call; later calls reuse them and replace
		// only the content. The banner height is a third of Configuration.SCWIDTH, so 1080 gives
		// 360.
		if (topViewAdapter == null) {
			mPager = (InsideViewPager) view.findViewById(R.id.viewPager);
			main_top_lay = (LinearLayout) view.findViewById(R.id.main_top_lay);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Configuration.SCWIDTH,
					Configuration.SCWIDTH / 3); 
			main_top_lay.setLayoutParams(params);
			main_top_lay.setVisibility(View.VISIBLE);
			views = new ArrayList<View>();
			topViewAdapter = new myPagerAdapter();
			mPager.setAdapter(topViewAdapter);
			mPager.setOnPageChangeListener(this);
		}
		topViewList.clear();
		views.clear();
		for (JsonEntity je : entityList) {
			AdvInfo adv = new AdvInfo();
			adv.setImagesrc(je.getUrl());
			topViewList.add(adv);
		}

		// creat view list, with one extra page at each end for looping
		LayoutInflater mInflater = LayoutInflater.from(getActivity());
		// For 3 ads this makes 5 pages.
		for (int i = 0; i < topViewList.size() + 2; i++) {
			view1 = mInflater.inflate(R.layout.view1, null);
			views.add(view1);
		}

		initDot(view);

		topViewAdapter.notifyDataSetChanged();

		// Starts on index 1, the first real ad, not the copy at 0.
		mPager.setCurrentItem(1);
		
		// The previous timer is stopped before a new one is made; its pending message then finds
		// run false and does nothing.
		if(taggletHandler!=null)
			taggletHandler.setRun(false);
		taggletHandler = new TaggleHandler();
		taggletHandler.sleep(Configuration.TOPADVSLEEPTIME);

	}

	

	// viewpager数据适配器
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
			// POSITION_NONE makes the pager drop and re-create every page on notifyDataSetChanged,
			// so new images appear after a reload.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			((ViewPager) container).addView(views.get(position));
			if (views.get(position) != null) {
				// With 3 ads A, B, C the five pages show C, A, B, C, A: page 0 repeats the last
				// ad, the last page repeats the first, and page n shows ad n-1. The root of
				// R.layout.view1 is cast to ImageView, so it must be one.
				if (position == 0)
					((App) getActivity().getApplication()).display(
							(ImageView) views.get(position), topViewList
									.get(topViewList.size() - 1).getImagesrc());
				else if (position == views.size() - 1)
					((App) getActivity().getApplication()).display(
							(ImageView) views.get(position),
							topViewList.get(0).getImagesrc());
				else
					((App) getActivity().getApplication()).display(
							(ImageView) views.get(position),
							topViewList.get(position - 1).getImagesrc());

				views.get(position).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}

			return views.get(position);
		}

	}




	@Override
	public void onDestroy() {
		// Removing the pending tick as well as clearing run means no message reaches the pager
		// after the fragment is destroyed.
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
	public void onPageSelected(int position) {
		int idx = position;
		// With 3 ads, landing on 0 jumps to 3 and landing on 4 jumps to 1. The jump has no
		// animation, so the loop looks continuous.
		if (position == 0)
			idx = topViewList.size();
		else if (position == (topViewList.size() + 1))
			idx = 1;
		if (position != idx) {
			currentItem = idx;
		} else
			currentItem = position;

		mPager.setCurrentItem(currentItem, false);

		// Dot indices match pager indices, because initDot makes one dot per page and hides the
		// first and last.
		for (int i = 0; i < dotList.size(); i++) {
			if (i == currentItem)
				dotList.get(i).setBackgroundResource(
						R.drawable.banner_but1);
			else
				dotList.get(i).setBackgroundResource(
						R.drawable.banner_but2);
		}
	}

	/**
	 * 创建小圆点列表
	 * 
	 * @param view
	 */
	private void initDot(View view) {
		dot = (LinearLayout) view.findViewById(R.id.dot);
		dot.removeAllViews();
		dotList.clear();
		for (int i = 0; i < views.size(); i++) {
			// Dots are 8 density-scaled pixels square, while the 12 side margins are raw pixels.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					(int)(Configuration.DENSITY*8), (int)(Configuration.DENSITY*8));
			params.setMargins(12, 0, 12, 0);
			ImageView im = new ImageView(getActivity());
			if (i == 0)
				im.setVisibility(View.GONE);
			else if (i == 1) {
				im.setVisibility(View.VISIBLE);
				im.setBackgroundResource(R.drawable.banner_but1);
			} else if (i > 1 && i < views.size() - 1) {
				im.setVisibility(View.VISIBLE);
				im.setBackgroundResource(R.drawable.banner_but2);
			} else
				im.setVisibility(View.GONE);

			im.setLayoutParams(params);
			
			dot.addView(im);
			dotList.add(im);
		}
	}

	/**
	 * 处理轮播
	 * 
	 */
	class TaggleHandler extends Handler {
		private boolean run = true;
		@Override
		public void handleMessage(Message msg) {
			// Moves to currentItem, schedules the next tick, then advances the counter, wrapping
			// it to 1 once it reaches views.size().
			if(run){
				mPager.setCurrentItem(currentItem);
				taggletHandler.sleep(Configuration.TOPADVSLEEPTIME);
				if (currentItem >= views.size())
					currentItem = 1;
				else
					currentItem++;
			}

		}
		/**
		 * 是否执行
		 * @param r
		 */
		public void setRun(boolean r){
			this.run = r;
		}
		/**
		 * 延迟n毫秒执行
		 * @param delayMillis
		 */
		public void sleep(long delayMillis) {
			// Removing the pending tick first keeps at most one scheduled, so repeated calls do
			// not stack into a faster rotation.
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}
}
