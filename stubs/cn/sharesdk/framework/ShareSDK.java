/* Stand-in for ShareSDK (shows what would be shared); outside code not served here, see README. */
package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK's entry point. No sharing platforms are reachable here, so there is
 * nothing to set up; OnekeyShare shows what would be shared.
 */
public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
