package com.quariren.cszs.control.viewflow;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * Horizontal pager in the form of an AdapterView: one adapter view fills the width, the user flings
 * to the next or previous one, and an optional timer moves on by itself. Only the current view and
 * mSideBuffer views on each side are kept, so an adapter with a huge count (an endless image loop)
 * works. Each switch is reported to the FlowIndicator.
 */
public class ViewFlow extends AdapterView<Adapter> {

	private static final int SNAP_VELOCITY = 1000;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	private static final int MSG_AUTO_FLOW = 1;
	private static final int FRAME_DELAY = 16;

	private LinkedList<View> mLoadedViews = new LinkedList<View>();
	private LinkedList<View> mRecycledViews = new LinkedList<View>();
	private int mCurrentBufferIndex;
	private int mCurrentAdapterIndex;
	private int mSideBuffer = 2;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchState = TOUCH_STATE_REST;
	private float mLastMotionX;
	private int mTouchSlop;
	private int mMaximumVelocity;
	private int mNextScreen = -1;
	private Adapter mAdapter;
	private AdapterDataSetObserver mDataSetObserver;
	private FlowIndicator mIndicator;

	private long mTimeSpan = 3000;
	private boolean mAutoFlow = false;

	/** Runs the auto flow, one view on every mTimeSpan, and the frames of the scroll animation. */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_AUTO_FLOW && mAutoFlow) {
				if (mTouchState == TOUCH_STATE_REST && mScroller.isFinished()) {
					showNext();
				}
				sendEmptyMessageDelayed(MSG_AUTO_FLOW, mTimeSpan);
			}
		}
	};

	/** Steps the scroll animation frame by frame until it ends, then completes the switch. */
	private Runnable mScrollFrame = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
				mHandler.postDelayed(this, FRAME_DELAY);
			} else if (mNextScreen != -1) {
				postViewSwitched(mNextScreen - mCurrentBufferIndex);
			}
		}
	};

	public ViewFlow(Context context) {
		super(context);
		init();
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ViewFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mScroller = new Scroller(getContext());
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	/**
	 * Views kept loaded on each side of the current one. Callers pass the real image count, which is
	 * also what the indicator reads as the number of dots.
	 */
	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
	}

	/** The number of distinct views, i.e. the side buffer the caller set. */
	public int getViewsCount() {
		return mSideBuffer;
	}

	public void setTimeSpan(long timeSpan) {
		mTimeSpan = timeSpan;
	}

	public void startAutoFlowTimer() {
		mAutoFlow = true;
		mHandler.removeMessages(MSG_AUTO_FLOW);
		mHandler.sendEmptyMessageDelayed(MSG_AUTO_FLOW, mTimeSpan);
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		mIndicator = flowIndicator;
		if (mIndicator != null) {
			mIndicator.setViewFlow(this);
		}
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (mAdapter != null && mDataSetObserver != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mDataSetObserver = new AdapterDataSetObserver();
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		if (mAdapter == null || mAdapter.getCount() == 0) {
			resetViews();
			return;
		}
		setSelection(0);
	}

	@Override
	public View getSelectedView() {
		return (mCurrentBufferIndex < mLoadedViews.size() ? mLoadedViews.get(mCurrentBufferIndex) : null);
	}

	@Override
	public int getSelectedItemPosition() {
		return mCurrentAdapterIndex;
	}

	/**
	 * Shows the adapter view at position at once, loading mSideBuffer views on each side of it.
	 */
	@Override
	public void setSelection(int position) {
		mNextScreen = -1;
		mScroller.forceFinished(true);
		mHandler.removeCallbacks(mScrollFrame);
		if (mAdapter == null) {
			return;
		}
		int count = mAdapter.getCount();
		if (count == 0) {
			resetViews();
			return;
		}
		position = Math.max(position, 0);
		position = Math.min(position, count - 1);

		recycleViews();
		View currentView = makeAndAddView(position, true);
		mLoadedViews.addLast(currentView);
		for (int offset = 1; offset <= mSideBuffer; offset++) {
			int leftIndex = position - offset;
			int rightIndex = position + offset;
			if (leftIndex >= 0) {
				mLoadedViews.addFirst(makeAndAddView(leftIndex, false));
			}
			if (rightIndex < count) {
				mLoadedViews.addLast(makeAndAddView(rightIndex, true));
			}
		}
		mCurrentBufferIndex = mLoadedViews.indexOf(currentView);
		mCurrentAdapterIndex = position;

		requestLayout();
		setVisibleView(mCurrentBufferIndex);
		notifySwitched();
	}

	/** Moves to the next adapter view with the scroll animation, or back to the first at the end. */
	private void showNext() {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		if (mCurrentAdapterIndex >= mAdapter.getCount() - 1) {
			setSelection(0);
		} else {
			snapToScreen(mCurrentBufferIndex + 1);
		}
	}

	private void resetViews() {
		recycleViews();
		mCurrentBufferIndex = 0;
		mCurrentAdapterIndex = 0;
		requestLayout();
	}

	private void recycleViews() {
		while (!mLoadedViews.isEmpty()) {
			recycleView(mLoadedViews.removeFirst());
		}
		removeAllViewsInLayout();
	}

	private void recycleView(View v) {
		if (v != null) {
			mRecycledViews.addFirst(v);
			detachViewFromParent(v);
		}
	}

	private View getRecycledView() {
		return mRecycledViews.isEmpty() ? null : mRecycledViews.removeFirst();
	}

	private View makeAndAddView(int position, boolean addToEnd) {
		View convertView = getRecycledView();
		View view = mAdapter.getView(position, convertView, this);
		if (view != convertView && convertView != null) {
			mRecycledViews.addFirst(convertView);
		}
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		if (view == convertView) {
			attachViewToParent(view, addToEnd ? -1 : 0, params);
		} else {
			addViewInLayout(view, addToEnd ? -1 : 0, params, true);
		}
		return view;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = heightMode == MeasureSpec.EXACTLY
				? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(height, heightMode);
		int maxChildHeight = 0;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, childHeightSpec);
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
		}
		// Without an exact height the pager takes the height of its tallest view.
		if (heightMode != MeasureSpec.EXACTLY) {
			height = heightMode == MeasureSpec.AT_MOST ? Math.min(maxChildHeight, height) : maxChildHeight;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				final int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
		// Keeps the current view in place after a relayout, e.g. when the width changes.
		if (mNextScreen == -1 && mScroller.isFinished()) {
			int target = mCurrentBufferIndex * getWidth();
			if (getScrollX() != target) {
				scrollTo(target, 0);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;
		final float x = ev.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(x - mLastMotionX) > mTouchSlop) {
				mTouchState = TOUCH_STATE_SCROLLING;
				mLastMotionX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		return mTouchState == TOUCH_STATE_SCROLLING;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		final int action = ev.getAction() & MotionEvent.ACTION_MASK;
		final float x = ev.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A touch stops a running animation where it is.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
				mHandler.removeCallbacks(mScrollFrame);
			}
			mLastMotionX = x;
			mTouchState = TOUCH_STATE_SCROLLING;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchState == TOUCH_STATE_REST && Math.abs(x - mLastMotionX) > mTouchSlop) {
				mTouchState = TOUCH_STATE_SCROLLING;
			}
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				final int deltaX = (int) (mLastMotionX - x);
				mLastMotionX = x;
				final int scrollX = getScrollX();
				final int maxScroll = (getChildCount() - 1) * getWidth();
				int newScroll = Math.max(0, Math.min(maxScroll, scrollX + deltaX));
				scrollBy(newScroll - scrollX, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int velocityX = (int) mVelocityTracker.getXVelocity();
				if (velocityX > SNAP_VELOCITY && mCurrentBufferIndex > 0) {
					snapToScreen(mCurrentBufferIndex - 1);
				} else if (velocityX < -SNAP_VELOCITY && mCurrentBufferIndex < getChildCount() - 1) {
					snapToScreen(mCurrentBufferIndex + 1);
				} else {
					snapToDestination();
				}
			}
			releaseTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToDestination();
			releaseTouch();
			break;
		}
		return true;
	}

	private void releaseTouch() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
		mTouchState = TOUCH_STATE_REST;
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(false);
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (mIndicator != null) {
			// The indicator gets the offset within the loop, as if the views were laid out once.
			int hPerceived = h + (mCurrentAdapterIndex - mCurrentBufferIndex) * getWidth();
			mIndicator.onScrolled(hPerceived, v, oldh, oldv);
		}
	}

	private void snapToDestination() {
		final int screenWidth = getWidth();
		if (screenWidth == 0) {
			return;
		}
		final int whichScreen = (getScrollX() + (screenWidth / 2)) / screenWidth;
		snapToScreen(whichScreen);
	}

	private void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mNextScreen = whichScreen;
		final int newX = whichScreen * getWidth();
		final int delta = newX - getScrollX();
		// Without a size (not laid out yet) the switch happens at once.
		if (getWidth() == 0 || delta == 0) {
			postViewSwitched(whichScreen - mCurrentBufferIndex);
			return;
		}
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		mHandler.removeCallbacks(mScrollFrame);
		mHandler.postDelayed(mScrollFrame, FRAME_DELAY);
	}

	private void setVisibleView(int indexInBuffer) {
		mCurrentBufferIndex = indexInBuffer;
		scrollTo(mCurrentBufferIndex * getWidth(), 0);
	}

	/**
	 * Called when the pager has moved by direction views: moves the indexes, drops a view from the
	 * far side and loads the next one on the near side, keeping mSideBuffer on each side.
	 */
	private void postViewSwitched(int direction) {
		mNextScreen = -1;
		if (direction == 0 || mAdapter == null) {
			setVisibleView(mCurrentBufferIndex);
			return;
		}
		int count = mAdapter.getCount();
		int steps = Math.abs(direction);
		for (int i = 0; i < steps; i++) {
			if (direction > 0) {
				mCurrentAdapterIndex++;
				mCurrentBufferIndex++;
				if (mCurrentBufferIndex > mSideBuffer) {
					recycleView(mLoadedViews.removeFirst());
					mCurrentBufferIndex--;
				}
				int rightCount = mLoadedViews.size() - 1 - mCurrentBufferIndex;
				int rightIndex = mCurrentAdapterIndex + rightCount + 1;
				if (rightCount < mSideBuffer && rightIndex < count) {
					mLoadedViews.addLast(makeAndAddView(rightIndex, true));
				}
			} else {
				mCurrentAdapterIndex--;
				mCurrentBufferIndex--;
				if (mLoadedViews.size() - 1 - mCurrentBufferIndex > mSideBuffer) {
					recycleView(mLoadedViews.removeLast());
				}
				int leftIndex = mCurrentAdapterIndex - mCurrentBufferIndex - 1;
				if (mCurrentBufferIndex < mSideBuffer && leftIndex >= 0) {
					mLoadedViews.addFirst(makeAndAddView(leftIndex, false));
					mCurrentBufferIndex++;
				}
			}
		}
		requestLayout();
		setVisibleView(mCurrentBufferIndex);
		notifySwitched();
	}

	private void notifySwitched() {
		if (mIndicator != null) {
			mIndicator.onSwitched(getSelectedView(), mCurrentAdapterIndex);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mAutoFlow) {
			mHandler.removeMessages(MSG_AUTO_FLOW);
			mHandler.sendEmptyMessageDelayed(MSG_AUTO_FLOW, mTimeSpan);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The timer pauses while the pager is off screen, and resumes when it is attached again.
		mHandler.removeMessages(MSG_AUTO_FLOW);
		mHandler.removeCallbacks(mScrollFrame);
		super.onDetachedFromWindow();
	}

	/** Reloads the views around the current position when the adapter's data changes. */
	private class AdapterDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			setSelection(mCurrentAdapterIndex);
		}

		@Override
		public void onInvalidated() {
		}
	}

	/**
	 * Told which view is now shown and its adapter position.
	 */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}
}
