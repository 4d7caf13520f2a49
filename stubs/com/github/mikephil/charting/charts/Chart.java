/* Stand-in for MPAndroidChart (a renderer: plain views that keep their data); outside code not served here, see README. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Stand-in for MPAndroidChart's chart view base (the chart library isn't available here): keeps
 * the data it is given (getData() returns it) and the settings; subclasses draw a plain picture
 * of the data. Animation is not done: the final state shows at once.
 */
public abstract class Chart<T extends ChartData<?>> extends View {

	private T data;
	private String description = "";
	private Legend legend = new Legend();
	private Highlight[] highlights;
	protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Chart(Context context) {
		super(context);
	}

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Chart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setData(T data) {
		this.data = data;
		invalidate();
	}

	public T getData() {
		return data;
	}

	/** Removes the data; the view then draws nothing. */
	public void clear() {
		data = null;
		highlights = null;
		invalidate();
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public Legend getLegend() {
		return legend;
	}

	/** null clears every highlight. */
	public void highlightValues(Highlight[] highs) {
		highlights = highs;
		invalidate();
	}

	public Highlight[] getHighlighted() {
		return highlights;
	}

	public void animateY(int durationMillis) {
		invalidate();
	}

	public void animateY(int durationMillis, Easing.EasingOption option) {
		invalidate();
	}

	/** The value text paint for the current data, sizes in sp. */
	protected Paint valuePaint() {
		paint.setStyle(Paint.Style.FILL);
		float size = data == null ? 10f : data.getValueTextSize();
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
				getResources().getDisplayMetrics()));
		paint.setColor(data == null ? Color.BLACK : data.getValueTextColor());
		return paint;
	}

	protected String format(float value) {
		if (data != null && data.getValueFormatter() != null) {
			return data.getValueFormatter().getFormattedValue(value);
		}
		return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
	}
}
