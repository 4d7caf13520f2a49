/*
 * Runs an IAsyncDoBackground's doBack() on the AsyncTask worker thread, then calls the callback's
 * OperatedSuccess with null on the main thread once it finishes.
 */
package com.quariren.cszs.control;

import android.os.AsyncTask;

import java.util.Map;

public class BackgroundAsyncTask<T> extends AsyncTask<Void, Void, Map<String, Object>> {
	private IAsyncDoBackground<T> dologic = null;
	private IAsyncCallBack<T> callback = null;

	public BackgroundAsyncTask(IAsyncDoBackground<T> logic,
			IAsyncCallBack<T> callback) {
		dologic = logic;
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Map<String, Object> doInBackground(Void... params) {
		Map<String, Object> returnValue = null;
		try {
			// Exceptions from doBack are printed and swallowed, and onPostExecute still runs
			// afterwards. The result handed on is the null returnValue.
			dologic.doBack();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return returnValue;
	}

	@Override
	protected void onPostExecute(Map<String, Object> result) {
		try {
			if (callback != null) {
				// Success is reported even if doBack threw; the callback's failure methods are
				// never called from here.
				callback.OperatedSuccess(null);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
