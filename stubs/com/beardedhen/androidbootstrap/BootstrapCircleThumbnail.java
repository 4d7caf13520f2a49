/* Stand-in for Android-Bootstrap's BootstrapCircleThumbnail (small replacement view); outside code not served here, see README. */
package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for Android-Bootstrap's round thumbnail: a plain ImageView whose setImage(Bitmap)
 * shows the bitmap, scaled to fill (no round clip).
 */
public class BootstrapCircleThumbnail extends ImageView {

	public BootstrapCircleThumbnail(Context context) {
		super(context);
		setScaleType(ScaleType.CENTER_CROP);
	}

	public BootstrapCircleThumbnail(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
	}

	public void setImage(Bitmap bitmap) {
		setImageBitmap(bitmap);
	}
}
