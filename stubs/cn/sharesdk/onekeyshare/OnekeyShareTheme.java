/* Stand-in for ShareSDK (shows what would be shared); outside code not served here, see README. */
package cn.sharesdk.onekeyshare;

/**
 * Stand-in for ShareSDK's one-key-share look. The stand-in share dialog looks the same for each.
 */
public enum OnekeyShareTheme {
	CLASSIC
}
