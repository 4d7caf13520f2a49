/*
 * Activity that pages through review photos given as a list of URLs in the intent. Each page is a
 * full-size ImageView loaded through App's image loader, and a position text under the pager
 * follows the selected page. The left title button closes it.
 */
package com.quariren.cszs.goods;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quariren.cszs.App;
import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;

import java.util.ArrayList;

/**
 * Shows the photos of one goods review, one page each, from the URLs in the extra "imgs". The line
 * under the pager tells which photo is shown, for example "2/3".
 */
public class ViewDetail extends BaseActivity {
	ViewPager viewpager;
	TextView index;
	private ArrayList<String> imgs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_detail);
		setTopText("评价图片");
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imgs = getIntent().getStringArrayListExtra("imgs");
		// Without the extra the list is empty, so the pager has no pages and the text shows the
		// no-images message instead of failing on null.
		if (imgs == null) {
			imgs = new ArrayList<String>();
		}
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		index = (TextView) findViewById(R.id.index);
		viewpager.setAdapter(new ImgPagerAdapter());
		viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// The page listener covers later changes; this sets the text for the first page.
		showIndex(0);
	}

	private void showIndex(int position) {
		if (imgs.size() == 0) {
			index.setText("暂无图片");
		} else {
			index.setText((position + 1) + "/" + imgs.size());
		}
	}

	class ImgPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imgs.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is its ImageView itself, as instantiateItem returns it.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new ImageView is made for every page, with no reuse.
			ImageView img = new ImageView(ViewDetail.this);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			container.addView(img, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			App.get().display(img, imgs.get(position));
			return img;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
