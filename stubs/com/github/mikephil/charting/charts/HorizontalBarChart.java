/* Stand-in for MPAndroidChart (a renderer: plain views that keep their data); outside code not served here, see README. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/**
 * Stand-in for MPAndroidChart's HorizontalBarChart: one row per x label, the label on the left
 * and a bar as long as its share of the largest value, with the value after it. Touch, zoom and
 * axis drawing are not done; their settings are kept.
 */
public class HorizontalBarChart extends Chart<BarData> {

	private XAxis xAxis = new XAxis();
	private YAxis axisLeft = new YAxis();
	private YAxis axisRight = new YAxis();
	private boolean doubleTapToZoomEnabled = true;
	private boolean drawBarShadow;
	private boolean drawValueAboveBar = true;
	private int maxVisibleValueCount = 100;
	private boolean pinchZoom;
	private boolean drawGridBackground = true;

	public HorizontalBarChart(Context context) {
		super(context);
	}

	public HorizontalBarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HorizontalBarChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public void setDoubleTapToZoomEnabled(boolean enabled) {
		doubleTapToZoomEnabled = enabled;
	}

	public void setDrawBarShadow(boolean enabled) {
		drawBarShadow = enabled;
	}

	public void setDrawValueAboveBar(boolean enabled) {
		drawValueAboveBar = enabled;
	}

	/** Values are written only while the entries number fewer than this. */
	public void setMaxVisibleValueCount(int count) {
		maxVisibleValueCount = count;
	}

	public void setPinchZoom(boolean enabled) {
		pinchZoom = enabled;
	}

	public void setDrawGridBackground(boolean enabled) {
		drawGridBackground = enabled;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		BarData data = getData();
		if (data == null || data.getDataSetCount() == 0) {
			return;
		}
		BarDataSet set = data.getDataSetByIndex(0);
		int rows = Math.max(data.getXVals().size(), set.getEntryCount());
		if (rows == 0) {
			return;
		}
		float max = 0;
		for (BarEntry e : set.getYVals()) {
			max = Math.max(max, e.getVal());
		}
		Paint p = valuePaint();
		float rowHeight = getHeight() / (float) (rows + 1);
		float labelWidth = getWidth() / 4f;
		float barSpace = getWidth() - labelWidth - p.getTextSize() * 4;
		boolean writeValues = set.getEntryCount() < maxVisibleValueCount;
		for (BarEntry e : set.getYVals()) {
			int i = e.getXIndex();
			float top = rowHeight * i + rowHeight * 0.2f;
			float bottom = rowHeight * (i + 1) - rowHeight * 0.2f;
			float textY = (top + bottom) / 2 + p.getTextSize() / 3;
			p.setColor(data.getValueTextColor());
			if (i < data.getXVals().size()) {
				canvas.drawText(data.getXVals().get(i), 0, textY, p);
			}
			float length = max <= 0 ? 0 : barSpace * e.getVal() / max;
			p.setColor(set.getColor(i));
			canvas.drawRect(labelWidth, top, labelWidth + length, bottom, p);
			if (writeValues) {
				p.setColor(data.getValueTextColor());
				canvas.drawText(format(e.getVal()), labelWidth + length + 4, textY, p);
			}
		}
	}
}
