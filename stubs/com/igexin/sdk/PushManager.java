/* Stand-in for the Getui push SDK (plain stand-in); outside code not served here, see README. */
package com.igexin.sdk;

import android.content.Context;

/**
 * Stand-in for the Getui push service: there is no push server here, so initialize() does
 * nothing and no message ever arrives.
 */
public class PushManager {

	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
	}
}
