/* Stand-in for MPAndroidChart (a renderer: plain views that keep their data); outside code not served here, see README. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

/**
 * Stand-in for MPAndroidChart's PieChart: draws the slices in their colours, each labelled with
 * its share of the total in percent (through the data's formatter), and the centre text in a
 * hole. Touch rotation is not done; the settings are kept.
 */
public class PieChart extends Chart<PieData> {

	private boolean drawHoleEnabled = true;
	private boolean holeColorTransparent;
	private int transparentCircleColor = Color.WHITE;
	private int transparentCircleAlpha = 100;
	private float holeRadius = 50f;
	private float transparentCircleRadius = 55f;
	private boolean drawCenterText = true;
	private float rotationAngle = 270f;
	private boolean rotationEnabled = true;
	private String centerText;

	public PieChart(Context context) {
		super(context);
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PieChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDrawHoleEnabled(boolean enabled) {
		drawHoleEnabled = enabled;
	}

	public void setHoleColorTransparent(boolean enabled) {
		holeColorTransparent = enabled;
	}

	public void setTransparentCircleColor(int color) {
		transparentCircleColor = color;
	}

	public void setTransparentCircleAlpha(int alpha) {
		transparentCircleAlpha = alpha;
	}

	/** Percent of the pie's radius. */
	public void setHoleRadius(float percent) {
		holeRadius = percent;
	}

	public void setTransparentCircleRadius(float percent) {
		transparentCircleRadius = percent;
	}

	public void setDrawCenterText(boolean enabled) {
		drawCenterText = enabled;
	}

	/** Degrees, clockwise from three o'clock, where the first slice starts. */
	public void setRotationAngle(float angle) {
		rotationAngle = angle;
	}

	public void setRotationEnabled(boolean enabled) {
		rotationEnabled = enabled;
	}

	public void setCenterText(String text) {
		centerText = text;
	}

	public String getCenterText() {
		return centerText;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		PieData data = getData();
		PieDataSet set = data == null ? null : data.getDataSet();
		if (set == null || set.getEntryCount() == 0) {
			return;
		}
		float total = 0;
		for (Entry e : set.getYVals()) {
			total += e.getVal();
		}
		if (total <= 0) {
			return;
		}
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
		Paint p = valuePaint();
		float angle = rotationAngle;
		for (int i = 0; i < set.getEntryCount(); i++) {
			float sweep = 360f * set.getYVals().get(i).getVal() / total;
			p.setColor(set.getColor(i));
			canvas.drawArc(oval, angle, sweep, true, p);
			angle += sweep;
		}
		if (drawHoleEnabled) {
			p.setColor(transparentCircleColor);
			p.setAlpha(transparentCircleAlpha);
			canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, p);
			p.setAlpha(255);
			// Painting Color.TRANSPARENT with this Paint's default blending leaves the pixels
			// unchanged, so a transparent hole here still shows the slices, covered only by the
			// translucent circle drawn just above. MPAndroidChart instead clears the hole, so the
			// view's background shows through it.
			p.setColor(holeColorTransparent ? Color.TRANSPARENT : Color.WHITE);
			canvas.drawCircle(cx, cy, radius * holeRadius / 100f, p);
		}
		p = valuePaint();
		float textRadius = drawHoleEnabled ? radius * (1 + holeRadius / 100f) / 2 : radius * 0.6f;
		angle = rotationAngle;
		for (int i = 0; i < set.getEntryCount(); i++) {
			float value = set.getYVals().get(i).getVal();
			float sweep = 360f * value / total;
			double middle = Math.toRadians(angle + sweep / 2);
			String text = format(value / total * 100f);
			float x = cx + (float) Math.cos(middle) * textRadius - p.measureText(text) / 2;
			float y = cy + (float) Math.sin(middle) * textRadius;
			canvas.drawText(text, x, y, p);
			angle += sweep;
		}
		if (drawCenterText && centerText != null) {
			String[] lines = centerText.split("\n");
			float lineHeight = p.getTextSize() * 1.2f;
			float y = cy - lineHeight * (lines.length - 1) / 2 + p.getTextSize() / 3;
			for (String line : lines) {
				canvas.drawText(line, cx - p.measureText(line) / 2, y, p);
				y += lineHeight;
			}
		}
	}
}
