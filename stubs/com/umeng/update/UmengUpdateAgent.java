/* Stand-in for Umeng update (answers that there is no update); outside code not served here, see README. */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Umeng's update agent: there is no update service here, so update() answers the
 * listener, on the main thread, that there is no update (status 1, null response).
 */
public class UmengUpdateAgent {

	private static boolean updateAutoPopup = true;
	private static UmengUpdateListener updateListener;

	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void update(Context context) {
		final UmengUpdateListener listener = updateListener;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onUpdateReturned(1, null);
			}
		});
	}

	/** Never reached here (no update is ever reported); shows nothing. */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}

	public static boolean isIgnore(Context context, UpdateResponse response) {
		return false;
	}
}
