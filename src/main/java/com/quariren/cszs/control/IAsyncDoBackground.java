/*
 * Supplies the work that BackgroundAsyncTask runs off the main thread.
 */
package com.quariren.cszs.control;

public interface IAsyncDoBackground<T> {
	public void doBack();
}
