package com.zj.foot_city.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Sideways-scrolling strip of title tabs. setViewPager builds one tab per title (again on every
 * call, with the first one selected); a tap selects the tab, underlines it and reports its index to
 * the OnTabClickListener.
 */
public class PagerSlidingTabStrip_new extends HorizontalScrollView {

	private static final int COLOR_NORMAL = 0xff333333;
	private static final int COLOR_SELECTED = 0xffff9501;

	private LinearLayout tabsContainer;
	private OnTabClickListener listener;
	private int selectedIndex = 0;
	private final Paint indicatorPaint = new Paint();
	private int indicatorHeight;
	private int tabPadding;

	public PagerSlidingTabStrip_new(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip_new(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		setWillNotDraw(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		float density = getResources().getDisplayMetrics().density;
		indicatorHeight = (int) (2 * density);
		tabPadding = (int) (12 * density);
		indicatorPaint.setColor(COLOR_SELECTED);
		indicatorPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Replaces the tabs with one per title and selects the first. The listener is called with the
	 * index of each tapped tab.
	 */
	public void setViewPager(String[] titles, OnTabClickListener listener) {
		this.listener = listener;
		tabsContainer.removeAllViews();
		selectedIndex = 0;
		if (titles != null) {
			for (int i = 0; i < titles.length; i++) {
				addTab(i, titles[i]);
			}
		}
		updateTabStyles();
		scrollTo(0, 0);
	}

	private void addTab(final int position, String title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(position);
				if (listener != null) {
					listener.click(position);
				}
			}
		});
		// Tabs share the width when they fit, and scroll when they do not.
		tabsContainer.addView(tab, position, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f));
	}

	private void selectTab(int position) {
		selectedIndex = position;
		updateTabStyles();
		View tab = tabsContainer.getChildAt(position);
		if (tab != null) {
			// The tapped tab is brought to the middle of the strip where possible.
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setTextColor(i == selectedIndex ? COLOR_SELECTED : COLOR_NORMAL);
			tab.setSelected(i == selectedIndex);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = tabsContainer.getChildAt(selectedIndex);
		if (tab == null) {
			return;
		}
		// Underline of the selected tab, along the bottom edge.
		int height = getHeight();
		canvas.drawRect(tab.getLeft(), height - indicatorHeight, tab.getRight(), height, indicatorPaint);
	}

	/**
	 * Told the index of the tab the user tapped.
	 */
	public interface OnTabClickListener {
		void click(int index);
	}
}
