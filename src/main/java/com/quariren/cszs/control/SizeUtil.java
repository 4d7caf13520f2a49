package com.quariren.cszs.control;

import android.content.Context;

/**
 * Converts sizes given in dp to pixels for the current screen density.
 */
public class SizeUtil {

	/**
	 * Rounds to the nearest pixel, e.g. 80dp at density 1.5 gives 120.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
