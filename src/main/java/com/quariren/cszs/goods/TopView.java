/*
 * Base activity that runs an auto-advancing, looping banner pager. initTopView builds one page per
 * ad, plus a copy of the last ad in front and a copy of the first ad at the end. onPageSelected
 * jumps silently from a copy to its real page, so swiping wraps around. A Handler advances
 * currentItem on a timer, and a row of dots marks the current page. Subclasses call initTopView
 * with the ad list, and onDestroy stops the timer.
 */
package com.quariren.cszs.goods;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quariren.cszs.App;
import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.config.Configuration;
import com.quariren.cszs.entity.AdvInfo;
import com.quariren.cszs.entity.JsonEntity;
import com.zj.foot_city.view.InsideViewPager;

import java.util.ArrayList;
import java.util.List;

public class TopView extends BaseActivity implements ViewPager.OnPageChangeListener{
	
	InsideViewPager mPager;//页卡内容
	private ArrayList<View> views;// Tab页面列表
	private View view1;
	protected List<AdvInfo> topViewList = new ArrayList<AdvInfo>();
	private LinearLayout main_top_lay,dot;
	/**
	 * Pager index of the shown ad, from 1 to the ad count; 0 and count+1 are the copy pages.
	 */
	private int currentItem = 1;//记录当前的界面，1表示第一幅图片
	TaggleHandler taggletHandler;
	private List<ImageView> dotList = new ArrayList<ImageView>(); 
	
	protected myPagerAdapter topViewAdapter;
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	@Override
	public void onPageSelected(int arg0) {
		// Maps the copy pages to real ones: with 3 ads, page 0 becomes 3 and page 4 becomes 1.
		if (arg0 == 0) {
			arg0 = topViewList.size();
		} else if (arg0 == (topViewList.size() + 1)) {
			arg0 = 1;
		}
		if (arg0 != currentItem) {
			currentItem = arg0;
		} else {
			currentItem = arg0;
		}
		// Jumping without animation hides the swap from a copy page to the real page.
		mPager.setCurrentItem(currentItem, false);
		// dotList is indexed like the pages, so the dot at currentItem is highlighted and the rest
		// are reset.
		for(int i=0; i<dotList.size(); i++){
			if(i == currentItem){
				dotList.get(i).setBackgroundResource(R.drawable.banner_but1);
			}else{
				dotList.get(i).setBackgroundResource(R.drawable.banner_but2);
			}
		}
	}

	class myPagerAdapter extends PagerAdapter{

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
			// POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so the
			// pages rebuilt by initTopView are shown.
			return POSITION_NONE;
		}
		@Override
		public Object instantiateItem(View container, final int position) {
			((ViewPager)container).addView(views.get(position));
			if(views.get(position) != null){
				// Page 0 shows the last ad, the final page shows the first ad, and page p shows
				// the ad at p-1.
				if(position == 0){
					((App)getApplication()).display((ImageView)views.get(position), topViewList.get(topViewList.size()-1).getImagesrc());
					}else if(position == (views.size()-1)){
					((App)getApplication()).display((ImageView)views.get(position), topViewList.get(0).getImagesrc());
					}else{
					((App)getApplication()).display((ImageView)views.get(position), topViewList.get(position-1).getImagesrc());
					}
    			views.get(position).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}
			return views.get(position);
		}
	}
	// 构造广告图片显示Handler
	class TaggleHandler extends Handler {
		/**
		 * Cleared to stop a handler; a stopped handler ignores messages still queued.
		 */
		private boolean run = true;
		@Override
		public void handleMessage(Message msg) {
			if (run) {
				// Shows currentItem, schedules the next tick after TOPADVSLEEPTIME, then moves
				// currentItem on, wrapping to 1 once it reaches the page count.
				mPager.setCurrentItem(currentItem);
				taggletHandler.sleep(Configuration.TOPADVSLEEPTIME);
				if (currentItem >= views.size() ) {
					currentItem = 1;
				} else {
					currentItem++;
				}
			}
		}
		public void setRun(boolean run){
			this.run=run;
		}
		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(this.obtainMessage(0), delayMillis);
		}
	};

	@Override
	protected void onDestroy() {
		if(taggletHandler!=null){
			// Stopping the timer before destroy keeps ticks from moving the pager of a finished
			// activity.
			taggletHandler.setRun(false);
			taggletHandler.removeMessages(0);
		}
		super.onDestroy();
	}
	
	protected void initTopView(List<JsonEntity> list){
		// Views and the page listener are looked up only on the first call; later calls just
		// rebuild the adapter and pages.
		if(topViewAdapter == null){
		mPager = (InsideViewPager) findViewById(R.id.viewPager);
		main_top_lay = (LinearLayout) findViewById(R.id.main_top_lay);
		// Sizes the banner area to the screen width by half that width.
		main_top_lay.setLayoutParams(new LinearLayout.LayoutParams(Configuration.SCWIDTH, Configuration.SCWIDTH/2));
		views = new ArrayList<View>();
		mPager.setOnPageChangeListener(this);
		}
		topViewAdapter = new myPagerAdapter();
		mPager.setAdapter(topViewAdapter);
		topViewList.clear();
		views.clear();
		for(JsonEntity jsonEntity:list){
			AdvInfo info=new AdvInfo();
			info.setImagesrc(jsonEntity.getUrl());
			topViewList.add(info);
		}
		LayoutInflater mInflater =LayoutInflater.from(this);
		// 首尾各多一页，用于循环滚动
		for(int i=0;i<topViewList.size()+2;i++){
			view1 = mInflater.inflate(R.layout.view1, null);
			views.add(view1);
		}
		initDot();
		topViewAdapter.notifyDataSetChanged();
		mPager.setCurrentItem(1);
		// The old handler is only flagged off, so its queued tick does nothing; a new handler
		// starts the timer.
		if(taggletHandler!=null){
			taggletHandler.setRun(false);
		}
		taggletHandler = new TaggleHandler();
		taggletHandler.sleep(Configuration.TOPADVSLEEPTIME);
	}
	//设置小圆点
	private void initDot(){
		dot = (LinearLayout) findViewById(R.id.dot);
		dot.removeAllViews();
		dotList.clear();
		for(int i=0;i<views.size();i++){
			LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(
					(int) (8f * Configuration.DENSITY),
					(int) (8f * Configuration.DENSITY));
			params.setMargins(12, 0, 12, 0);	        
			ImageView m = new ImageView(this);
			// One dot per page; the two copy pages get hidden dots so that dot indices match page
			// indices.
			if (i == 0) {// 左边界
				m.setVisibility(View.GONE);//左边不显示
			}else if (i == 1) {//第一张
				m.setVisibility(View.VISIBLE);
				m.setBackgroundResource(R.drawable.banner_but1);
			} else if (i > 1 && i < views.size()-1) {//中间几张
				m.setVisibility(View.VISIBLE);
				m.setBackgroundResource(R.drawable.banner_but2);
			} else {// 右边界
				m.setVisibility(View.GONE);
			}
			m.setLayoutParams(params);
			dot.addView(m);
			dotList.add(m);
		}
	}
	
}
