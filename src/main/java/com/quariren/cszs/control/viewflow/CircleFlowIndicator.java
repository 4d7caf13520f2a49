/*
 * Draws a centred row of dots, one per count from the attached ViewFlow's getViewsCount, with the
 * current dot in the active colour. The count is read from the flow on each measure and draw
 * rather than stored here. ViewFlow calls setViewFlow when the indicator is set and onSwitched
 * after each switch.
 */
package com.quariren.cszs.control.viewflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots under a ViewFlow, one per real view (the flow's side buffer); the dot of the view
 * shown is filled.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	private float radius;
	private float spacing;
	private int currentIndex = 0;
	private ViewFlow viewFlow;
	private final Paint paintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintActive = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context) {
		super(context);
		init();
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Sizes scale with density: at density 2 the radius is 8px and the gap between dots is 12px.
	 */
	private void init() {
		float density = getResources().getDisplayMetrics().density;
		radius = 4 * density;
		spacing = 6 * density;
		paintInactive.setStyle(Paint.Style.FILL);
		paintInactive.setColor(0x88ffffff);
		paintActive.setStyle(Paint.Style.FILL);
		paintActive.setColor(0xffff9501);
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		// A new flow restarts at the first dot, and the layout is redone because the measured
		// width depends on the dot count.
		currentIndex = 0;
		requestLayout();
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		int count = getCount();
		// Positions wrap round the count: position 7 with 3 dots fills dot 1.
		currentIndex = count > 0 ? position % count : 0;
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		// The filled dot moves on a switch only, so a drag does not change it.
	}

	private int getCount() {
		return viewFlow != null ? viewFlow.getViewsCount() : 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count <= 0) {
			return;
		}
		float diameter = 2 * radius;
		float totalWidth = count * diameter + (count - 1) * spacing;
		// The dots are centred in the view.
		float left = (getWidth() - totalWidth) / 2;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			float cx = left + radius + i * (diameter + spacing);
			canvas.drawCircle(cx, cy, radius, i == currentIndex ? paintActive : paintInactive);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// With 3 dots, radius 8 and spacing 12, the content width is 3*16 + 2*12 = 72 plus padding
		// and 1; zero dots give only the padding and 1.
		int desiredWidth = (int) (count * 2 * radius + Math.max(count - 1, 0) * spacing)
				+ getPaddingLeft() + getPaddingRight() + 1;
		int desiredHeight = (int) (2 * radius) + getPaddingTop() + getPaddingBottom() + 1;
		setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
				resolveSize(desiredHeight, heightMeasureSpec));
	}
}
