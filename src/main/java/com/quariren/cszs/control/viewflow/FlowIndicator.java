/*
 * Observes a ViewFlow it is attached to: view switches and scroll position changes.
 */
package com.quariren.cszs.control.viewflow;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	/**
	 * Set the current ViewFlow.
	 */
	public void setViewFlow(ViewFlow view);

	
	public void onScrolled(int h, int v, int oldh, int oldv);
}
