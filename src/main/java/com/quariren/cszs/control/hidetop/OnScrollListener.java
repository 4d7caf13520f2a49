/*
 * Callback that receives a scroll view's current vertical offset.
 */
package com.quariren.cszs.control.hidetop;

public interface OnScrollListener {
	public void onScroll(int scrollY);
}
